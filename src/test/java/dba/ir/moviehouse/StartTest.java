package dba.ir.moviehouse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** Without a saved user: Splash waits, gets the domain from GetDirect and opens the sign-in screen. */
    @Test
    public void newUserReachesSignIn() {
        Host host = Host.splash();
        host.followAll();
        assertEquals("media-app.example", Main.Domain);
        assertTrue(host.top instanceof frg_manager);
        assertTrue(((frg_manager) host.top).getSupportFragmentManager().findFragmentById(R.id.frgs) instanceof Sign);
    }
}
