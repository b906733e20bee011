package dba.ir.moviehouse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, as the launcher does it (README: the start command). Not named like a test, so `mvn test` skips
 * it; run it with -Dtest=StartApp (and -Dstart.args=-Dsaved=NAME to start with a backend user saved as signed in).
 * Prints the screen it reached and its texts, and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        if (System.getProperty("log") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
        if (System.getProperty("saved") != null) Host.savedUser(System.getProperty("saved"));
        Host host = Host.splash();
        host.followAll();
        System.out.println("Reached: " + host.top.getClass().getSimpleName());
        for (String text : host.texts()) System.out.println("  " + text);
        System.out.println("Saved: " + host.snapshot("target/start.png"));
    }
}
