package dba.ir.moviehouse;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part under Robolectric: starts the backend replacement, launches an activity as Android would,
 * runs its looper and background work until the flow settles, and launches each activity the app starts in turn.
 */
public class Host {
    public Activity top;
    static final AtomicInteger busy = new AtomicInteger();

    public static Host start(Intent intent) {
        backend.Backend.start();
        backend.Backend.reset();
        Host host = prepare();
        host.launch(intent);
        return host;
    }

    /** A host for the app's process: storage granted, touch mode, and the app's AsyncTasks counted as they run. */
    public static Host prepare() {
        try {   // FileProvider keeps the first test's storage root in a static cache; each test has its own folder
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        busy.set(0);   // counts the app's AsyncTasks, run as usual by AsyncTask's serial executor, until each has finished
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            busy.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { r.run(); } finally { busy.decrementAndGet(); } });
        });
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);   // a user touches the screen
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return new Host();
    }

    /** Saves a user of the backend's data as signed in on this phone (as Sign does), so Splash signs them in. */
    public static void savedUser(String name) {
        backend.Backend.start();
        backend.Backend.reset();
        for (java.util.Map<String, Object> u : backend.Backend.users())
            if (name.equals(u.get("Name")))
                RuntimeEnvironment.getApplication().getSharedPreferences("sharedBuyApp", Context.MODE_PRIVATE).edit()
                        .putString("Name", name).putInt("Id", ((Number) u.get("Id")).intValue()).commit();
    }

    public static Host splash() {
        return start(new Intent(RuntimeEnvironment.getApplication(), Splash.class));
    }

    /** Builds the activity an intent names, as the system does, and settles. */
    public Activity launch(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            top = Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        settle();
        return top;
    }

    /** Runs the main looper (its clock too, for delayed posts) and waits for background work, until nothing moves. */
    public Host settle() {
        for (int i = 0, quiet = 0; i < 400 && quiet < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            try { Thread.sleep(40); } catch (InterruptedException e) { throw new IllegalStateException(e); }
            quiet = shadowOf(Looper.getMainLooper()).isIdle() && busy.get() == 0 ? quiet + 1 : 0;
        }
        return this;
    }

    /** Launches the next activity of this app that the app started; null if none (other intents stay to be read). */
    public Activity follow() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent next = app.peekNextStartedActivity();
        if (next == null || next.getComponent() == null) return null;
        return launch(app.getNextStartedActivity());
    }

    /** Follows every activity the app starts until it starts no more. */
    public Host followAll() {
        while (follow() != null) { }
        return this;
    }

    /** The next intent the app started (and takes it off the list). */
    public static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The text of the latest toast, plain or built with an icon (MTC's). */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null || !(t.getView() instanceof ViewGroup)) return ShadowToast.getTextOfLatestToast();
        ViewGroup v = (ViewGroup) t.getView();
        for (int i = 0; i < v.getChildCount(); i++)
            if (v.getChildAt(i) instanceof TextView) return ((TextView) v.getChildAt(i)).getText().toString();
        return null;
    }

    /** The swipe-down gesture on the screen's refresh_layout: its listener's callback. */
    public Host pull() throws ReflectiveOperationException {
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(top.findViewById(R.id.refresh_layout))).onRefresh();
        return settle();
    }

    public Host click(int id) {
        top.findViewById(id).performClick();
        return settle();
    }

    /** The texts a user sees on the top activity's window. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(top.getWindow().getDecorView(), out);
        return out;
    }

    static void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** Draws the top activity's window into a PNG. */
    public File snapshot(String path) throws Exception {
        View root = top.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(path);
        try (FileOutputStream out = new FileOutputStream(file)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
        return file;
    }
}
