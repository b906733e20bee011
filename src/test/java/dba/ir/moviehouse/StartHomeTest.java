/*
 * Robolectric tests that start the app at Splash and follow it through sign-in, registration and
 * the home screen, checking what each screen shows and which Intent it starts next. Each test
 * drives activities through Host (splash, home, follow, followAll, settle, click, next, launch)
 * and reads results through the static helpers below, the sharedBuyApp preferences and statics
 * such as Main.Me or frg_manager.film. Some tests reset statics before starting so that values
 * left by an earlier test do not carry over. Tests that need a request to fail stop
 * backend.Backend and restart it in a finally block, so the next steps and later tests find it
 * running.
 */
package dba.ir.moviehouse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.ereza.customactivityoncrash.activity.DefaultErrorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.security.Permission;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Start, sign-in and the home screen, from Splash against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class StartHomeTest {
    /**
     * The Robolectric application, used as the Context for resources, system services and the
     * sharedBuyApp preferences in every test.
     */
    static Context app() { return RuntimeEnvironment.getApplication(); }

    /**
     * Resolves a string resource, so assertions compare against the app's own text and not a copy
     * that could drift from it.
     */
    static String str(int id) { return app().getString(id); }

    /**
     * Robolectric's shadow of the application; its peekNextStartedActivity shows the next started
     * Intent without removing it from the queue.
     */
    static ShadowApplication shadowApp() { return shadowOf(RuntimeEnvironment.getApplication()); }

    /** Splash with a signed-in user, settled. */
    static Host splash(String user) {
        // Cleared before savedUser and Host.splash, so a dialog or alert held in these statics by
        // an earlier test does not carry into this one.
        Main.Detail_Dialog = null;   // as in a new process
        DialogTip.LastAlert = null;
        Host.savedUser(user);
        return Host.splash();
    }

    /** Splash with a signed-in user, followed into Main. */
    static Host home(String user) {
        // The assertion makes every test built on home fail here, not later, when the saved user
        // does not end on Main.
        Host host = splash(user).followAll();
        assertTrue(host.top instanceof Main);
        return host;
    }

    /**
     * The fragment in the R.id.frgs container; the cast requires the activity to be a frg_manager,
     * otherwise it throws ClassCastException.
     */
    static Fragment screen(Activity a) {
        return ((frg_manager) a).getSupportFragmentManager().findFragmentById(R.id.frgs);
    }

    static void type(Activity a, int id, String text) { ((EditText) a.findViewById(id)).setText(text); }

    /**
     * Message of the latest AlertDialog Robolectric recorded; callers use it right after a server
     * refusal has shown one.
     */
    static String alert() { return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString(); }

    static RecyclerView.ViewHolder row(Host host, int position) {
        RecyclerView list = host.top.findViewById(R.id.mainList);
        // Scroll and settle first: RecyclerView binds holders only for laid-out positions, so
        // findViewHolderForAdapterPosition would give null for a row never shown.
        list.scrollToPosition(position);
        host.settle();
        return list.findViewHolderForAdapterPosition(position);
    }

    // A saved user is signed in again (SignInV1), the banner films are loaded, then Main opens as that user.
    @Test
    public void savedUserIsSignedInAndReachesHome() {
        // Network state is set on the shadow before Splash is built, so the app's connectivity
        // check sees a single connected Wi-Fi network.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);   // a phone with Wi-Fi alone
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // splash settles without following, so the logo on Splash can be checked before the flow
        // moves on.
        Host host = splash("sara_k");
        assertNotNull(((ImageView) host.top.findViewById(R.id.myLogo)).getDrawable());   // the logo shows
        host.followAll();
        assertTrue(host.top instanceof Main);
        // 10020 is the id the backend gives this user; together with the stored Name and Date, it
        // shows the sign-in response itself was saved, not only the earlier preference.
        assertEquals(10020, Main.Me.user.Id);
        assertEquals("sara_k", app().getSharedPreferences("sharedBuyApp", Context.MODE_PRIVATE).getString("Name", ""));
        // The banner films are already in the static TopBanner when Main opens: 4 of them, checked
        // by the first one's name.
        assertEquals(4, Main.TopBanner.size());
        assertEquals("Iron Horizon", Main.TopBanner.get(0).film.Name);
        assertEquals(Main.Me.user.Date, app().getSharedPreferences("sharedBuyApp", Context.MODE_PRIVATE).getString("Date", ""));
    }

    // No network, and a saved user the server refuses, both end on Error_Activity; its tap starts Splash again.
    @Test
    public void refusedSignInOrNoNetworkShowErrorScreenThatGoesBackToSplash() {
        // Written straight to sharedBuyApp instead of through Host.savedUser, so Splash tries to
        // sign in a user the server does not know.
        app().getSharedPreferences("sharedBuyApp", Context.MODE_PRIVATE).edit().putString("Name", "ghost_user").putInt("Id", 10099).commit();
        // settle, then a single follow: the first activity Splash starts must already be
        // Error_Activity.
        Host host = Host.splash().settle();
        host.follow();
        assertTrue(host.top instanceof Error_Activity);
        // R.id.sc is the retry control; Host.next gives the Intent it started, compared by class
        // name only.
        host.click(R.id.sc);
        assertEquals(Splash.class.getName(), Host.next().getComponent().getClassName());

        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Types 0 and 1 are TYPE_MOBILE and TYPE_WIFI; both disconnected means no network at all,
        // and Splash goes to Error_Activity without asking the server.
        for (int type = 0; type < 2; type++)
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        Host.splash();
        assertEquals(Error_Activity.class.getName(), Host.next().getComponent().getClassName());
    }

    // The sign-in request fails (connection dropped after GetDirect); the retry image sends it again.
    @Test
    public void failedSignInShowsRetryThatSignsInAgain() throws Exception {
        Host.savedUser("reza_m");
        // prepare plus buildActivity instead of Host.splash, so the test can act between the start
        // of Splash and its settled state.
        Host host = Host.prepare();
        host.top = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));   // GetDirect is under way
        // Waits until no AsyncTask is active on the pool; stopping the backend before GetDirect
        // ends would fail GetDirect instead of the sign-in request after it.
        Thread.sleep(200);
        while (((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0) Thread.sleep(20);
        // With the backend down the sign-in fails during settle; finally restarts it so the retry
        // tap below and later tests reach it.
        backend.Backend.stop();
        try {
            host.settle();
        } finally {
            backend.Backend.start();
        }
        // The domain was set by GetDirect before the backend stopped, which confirms only the
        // later request failed.
        assertEquals("media-app.example", Main.Domain);
        View dis = host.top.findViewById(R.id.Dis);
        assertEquals(View.VISIBLE, dis.getVisibility());
        // No activity was started: the failure keeps the user on Splash with the Dis retry image
        // showing.
        assertNull(shadowApp().peekNextStartedActivity());
        host.click(R.id.Dis);
        assertEquals(View.GONE, dis.getVisibility());
        host.followAll();
        assertTrue(host.top instanceof Main);
        // 10021 is the id the test expects for this saved user once the retry sign-in succeeds.
        assertEquals(10021, Main.Me.user.Id);
    }

    // GetDirect fails: Error_Activity, and the next start asks the backup host, which signs the user in.
    @Test
    public void failedGetDirectTurnsToTheBackupHost() {
        Main.key = 0;   // as in a new process
        Host.savedUser("sara_k");
        Host host = Host.prepare();
        // Stopped before the activity is built, so the very first request, GetDirect, fails.
        backend.Backend.stop();
        try {
            host.top = Robolectric.buildActivity(Splash.class).setup().get();
            host.settle();
        } finally {
            backend.Backend.start();
        }
        // After the failure the backup host's GetDirect address is stored under URLA; the Splash
        // start from the Error_Activity button then reaches Main through it.
        assertEquals("https://backup-host.example/GetDirect.php", app().getSharedPreferences("sharedBuyApp", Context.MODE_PRIVATE).getString("URLA", ""));
        host.follow();
        assertTrue(host.top instanceof Error_Activity);
        host.click(R.id.sc);
        host.followAll();
        assertTrue(host.top instanceof Main);
        assertEquals(10020, Main.Me.user.Id);
    }

    // A web link to a film opens Splash; Main finds the film (Find) and opens its detail screen.
    @Test
    public void webLinkOpensTheFilmsDetailScreen() {
        Host.savedUser("sara_k");
        Host host = Host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/film/999")).setClassName(app(), Splash.class.getName())).followAll();
        assertTrue(host.top instanceof Main);   // an unknown film leaves the user on the home screen

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/film/3"));
        // Checks the manifest: the film link resolves to Splash, so setting the class name below
        // matches what the system would pick.
        assertEquals(Splash.class.getName(), app().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        host = Host.start(view.setClassName(app(), Splash.class.getName()));
        // settle, follow into Main, then settle again so Main's Find request finishes before the
        // detail Intent is read.
        host.settle().follow();
        host.settle();
        Intent detail = Host.next();
        assertEquals("Film_Detail", detail.getStringExtra("task"));
        // The film is read from the static frg_manager.film; id 3 from the link and its name show
        // Find resolved it from the server.
        assertEquals(3, frg_manager.film.Id);
        assertEquals("Night Circuit", frg_manager.film.Name);
        // Building frg_manager with that Intent shows its task extra selects the Film_Detail
        // fragment.
        assertTrue(screen(Robolectric.buildActivity(frg_manager.class, detail).setup().get()) instanceof Film_Detail);
    }

    // A new user registers on Sign; the app saves them and relaunches into the home screen as that user.
    @Test
    public void registeringCreatesTheUserAndRelaunchesIntoHome() {
        // No saved user, so the flow ends on the sign-in screen, where R.id.link switches to
        // registration.
        Host host = Host.splash().followAll();
        host.click(R.id.link);
        type(host.top, R.id.UserName, "nima_r");
        type(host.top, R.id.Email, "nima@mail.example");
        type(host.top, R.id.Pass, "nima4321");
        type(host.top, R.id.RePass, "nima4321");
        host.click(R.id.go);
        // Reads the backend's user list to confirm the account was created on the server.
        assertTrue(backend.Backend.users().stream().anyMatch(u -> "nima_r".equals(u.get("Name"))));
        Intent relaunch = shadowApp().peekNextStartedActivity();
        assertEquals(Splash.class.getName(), relaunch.getComponent().getClassName());
        // The relaunch carries FLAG_ACTIVITY_CLEAR_TOP; following it from Splash must reach Main
        // signed in as the new user.
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        host.followAll();
        assertTrue(host.top instanceof Main);
        assertEquals("nima_r", Main.Me.user.Name);
        assertFalse(Main.Me.Sign(host.top));   // a new user has no subscription
    }

    // Sign's own checks, and the server's refusals of a taken name and a wrong password; then a good log-in.
    @Test
    public void signChecksAndRefusals() {
        Host host = Host.splash().followAll();
        Activity sign = host.top;
        // A three-letter name is refused by Sign before any request, with the error set on the
        // UserName field.
        type(sign, R.id.UserName, "abc");
        host.click(R.id.go);
        assertEquals(str(R.string.userislow), ((EditText) sign.findViewById(R.id.UserName)).getError().toString());
        type(sign, R.id.UserName, "sara_k");
        // Right name, wrong password: the server refuses and Sign shows its message in an
        // AlertDialog.
        type(sign, R.id.Pass, "sara12");
        host.click(R.id.go);
        assertEquals(str(R.string.Error_SingNo), alert());

        host.click(R.id.link);   // register
        // In register mode the checks run field by field: email format, password length, then the
        // repeat; each correction moves the error to the next field.
        type(sign, R.id.Email, "sara-mail");
        host.click(R.id.go);
        assertEquals(str(R.string.insert_error), ((EditText) sign.findViewById(R.id.Email)).getError().toString());
        type(sign, R.id.Email, "sara2@mail.example");
        type(sign, R.id.Pass, "sara1");
        host.click(R.id.go);
        assertEquals(str(R.string.passislow), ((EditText) sign.findViewById(R.id.Pass)).getError().toString());
        type(sign, R.id.Pass, "sara1234");
        type(sign, R.id.RePass, "sara4321");
        host.click(R.id.go);
        assertEquals(str(R.string.insert_NotMatch), ((EditText) sign.findViewById(R.id.RePass)).getError().toString());
        type(sign, R.id.RePass, "sara1234");
        host.click(R.id.go);
        // Every local check passes but the name is taken, so the server refuses and no activity is
        // started.
        assertEquals(str(R.string.Error_SingRepeat), alert());
        assertNull(shadowApp().peekNextStartedActivity());

        host.click(R.id.link);   // log in
        // The fields still hold the name and the last password typed, which log in: the id is
        // saved and Splash starts again.
        host.click(R.id.go);
        assertEquals(10020, app().getSharedPreferences("sharedBuyApp", Context.MODE_PRIVATE).getInt("Id", 0));
        assertEquals(Splash.class.getName(), Host.next().getComponent().getClassName());
    }

    // The rows of films, the ads and the banner slider from GetHomeList; pulling down loads them again.
    @Test
    public void homeShowsRowsAdsAndSliderAndRefreshes() throws Exception {
        Host host = home("sara_k");
        RecyclerView.ViewHolder first = row(host, 0);
        RecyclerView films = first.itemView.findViewById(R.id.row);
        assertEquals(16, films.getAdapter().getItemCount());   // the films on list 24
        // The first row's title is the first entry of R.array.rows, and the same row holds the
        // banner ViewPager with 4 pages.
        assertEquals(app().getResources().getStringArray(R.array.rows)[0], ((TextView) first.itemView.findViewById(R.id.MainTitle)).getText().toString());
        assertEquals(4, ((ViewPager) first.itemView.findViewById(R.id.viewPager)).getAdapter().getCount());
        // The second row holds 3 films and shows an ad banner; Main keeps 4 ads in Adv_List.
        assertEquals(3, ((RecyclerView) row(host, 1).itemView.findViewById(R.id.row)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(host, 1).itemView.findViewById(R.id.banner).getVisibility());
        assertEquals(4, ((Main) host.top).Adv_List.size());

        // Changes this user's Date on the server so the refresh can be seen re-reading the user:
        // Main.Me and the saved Date both take the new value.
        for (Map<String, Object> u : backend.Backend.users()) if (u.get("Id").equals(10020)) u.put("Date", "1/2/2030 10:00:00 AM");
        SwipeRefreshLayout swipe = host.top.findViewById(R.id.refresh_layout);
        host.pull();
        assertEquals("1/2/2030 10:00:00 AM", Main.Me.user.Date);
        assertEquals("1/2/2030 10:00:00 AM", app().getSharedPreferences("sharedBuyApp", Context.MODE_PRIVATE).getString("Date", ""));
        // The refresh indicator must be off once loading ends.
        assertFalse(swipe.isRefreshing());
        // Holders are fetched again after the refresh, since the list may have been rebound.
        first = row(host, 0);
        assertEquals(16, ((RecyclerView) first.itemView.findViewById(R.id.row)).getAdapter().getItemCount());
        ViewPager pager = first.itemView.findViewById(R.id.viewPager);
        int page = pager.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The slider wraps: from the last of 4 pages, (3 + 1) % 4 gives page 0.
        assertEquals((page + 1) % 4, pager.getCurrentItem());   // the slider moves on one page every 6 s
    }

    // A failed home request shows the retry text; tapping it loads the rows.
    @Test
    public void failedHomeLoadShowsRetry() throws Exception {
        Host host = home("sara_k");
        View load = host.top.findViewById(R.id.Load);
        RecyclerView list = host.top.findViewById(R.id.mainList);
        // Kept to show that a failed refresh leaves the old list in place and a successful retry
        // replaces it.
        RecyclerView.Adapter<?> before = list.getAdapter();
        backend.Backend.stop();
        try {
            host.pull();
        } finally {
            backend.Backend.start();
        }
        assertEquals(View.VISIBLE, load.getVisibility());
        // The retry message is the first child of the Load layout.
        assertEquals(str(R.string.Error_Failed_GetHomeList), ((TextView) ((android.view.ViewGroup) load).getChildAt(0)).getText().toString());
        assertSame(before, list.getAdapter());
        host.click(R.id.Load);
        assertEquals(View.GONE, load.getVisibility());
        assertNotSame(before, list.getAdapter());
        assertEquals(16, ((RecyclerView) row(host, 0).itemView.findViewById(R.id.row)).getAdapter().getItemCount());
    }

    // A film opens from the slider and from a row; More opens the row's list in Search; an ad opens its site.
    @Test
    public void filmsMoreAndAdsOpenFromHome() {
        Host host = home("sara_k");
        RecyclerView.ViewHolder first = row(host, 0);
        ViewPager pager = first.itemView.findViewById(R.id.viewPager);
        // First page of the banner slider; its Name text should read the film's name, a space,
        // then its year.
        View page = pager.getChildAt(0);
        page.findViewById(R.id.Image).performClick();
        Intent film = Host.next();
        assertEquals("Film_Detail", film.getStringExtra("task"));
        assertEquals(((TextView) page.findViewById(R.id.Name)).getText().toString(), frg_manager.film.Name + " " + frg_manager.film.Year);

        ((RecyclerView) first.itemView.findViewById(R.id.row)).findViewHolderForAdapterPosition(0).itemView.performClick();
        film = Host.next();
        assertEquals("Film_Detail", film.getStringExtra("task"));
        assertEquals("Iron Horizon", frg_manager.film.Name);

        // More opens Search with the row's list type 24 in SearchType and -1 in Cat, the reverse
        // of the category search below.
        first.itemView.findViewById(R.id.More).performClick();
        assertEquals("Search", Host.next().getStringExtra("task"));
        assertEquals(24, frg_manager.SearchType);
        assertEquals(-1, frg_manager.Cat);

        // Rows 1 and 4 each carry an ad banner; the started Intent's data is the ad's site.
        row(host, 1).itemView.findViewById(R.id.banner).performClick();
        assertEquals("https://media-app.example/offer/1", Host.next().getDataString());
        row(host, 4).itemView.findViewById(R.id.banner).performClick();
        assertEquals("https://media-app.example/offer/2", Host.next().getDataString());   // "https://" is put before a bare site
    }

    // The category list comes from assets/MovieDB; picking one opens Search for that category.
    @Test
    public void categoriesComeFromTheDatabaseAndOpenSearch() {
        Host host = home("sara_k");
        // CategoryList opens the category grid; settle lets its list load.
        row(host, 0).itemView.findViewById(R.id.CategoryList).performClick();
        host.settle();
        GridView grid = host.top.findViewById(R.id.list);
        // 11 entries: the first is the All string from resources, and Cat_List backs the grid, so
        // the child at 2 is Cat_List entry 2.
        assertEquals(11, grid.getAdapter().getCount());
        assertEquals(str(R.string.All), Main.Cat_List.get(0).Name);
        assertEquals("درام", Main.Cat_List.get(2).Name);
        grid.getChildAt(2).performClick();
        Intent search = Host.next();
        assertEquals("Search", search.getStringExtra("task"));
        // A category search sets Cat and leaves SearchType at -1.
        assertEquals(2, frg_manager.Cat);
        assertEquals(-1, frg_manager.SearchType);
        assertTrue(screen(host.launch(search)) instanceof Search);
    }

    // Each drawer entry opens frg_manager with its task and the statics its screen reads.
    @Test
    public void drawerEntriesOpenTheirScreens() {
        Host host = home("sara_k");
        Activity main = host.top;
        // Opening the menu and the Actors and ActorsDir headers makes their sub-layouts visible,
        // so the entries inside can be clicked.
        host.click(R.id.menu);
        host.click(R.id.Actors);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ActorLay).getVisibility());
        host.click(R.id.ActorsDir);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ActorDirLay).getVisibility());
        // Each row holds the clicked id, the expected task extra, the expected SearchType or
        // GenderType (checked only for Search and SearchActor) and the fragment class frg_manager
        // shows for that Intent.
        Object[][] entries = {{R.id.search, "Search", -1, Search.class}, {R.id.DC, "Search", 33, Search.class},
                {R.id.Marvel, "Search", 31, Search.class}, {R.id.IMDB, "Search", 28, Search.class},
                {R.id.Double, "Search", 29, Search.class}, {R.id.Best, "Search", 27, Search.class},
                {R.id.Actors1, "SearchActor", -1, SearchActor.class}, {R.id.Actors2, "SearchActor", 0, SearchActor.class},
                {R.id.Actors3, "SearchActor", 1, SearchActor.class}, {R.id.Director, "SearchActor", 2, SearchActor.class},
                {R.id.BoxOffice, "BoxOffice", 0, BoxOffice.class}, {R.id.Downloads, "FavFilm", 0, Tags.class},
                {R.id.Login, "SetToken", 0, Buy.class}};
        // Child 1 of the drawer layout is the drawer panel; an id not found there is looked up in
        // the whole window.
        View panel = ((android.view.ViewGroup) main.findViewById(R.id.drawer_layout)).getChildAt(1);
        for (Object[] e : entries) {
            (panel.findViewById((int) e[0]) != null ? panel : main.getWindow().getDecorView()).findViewById((int) e[0]).performClick();
            Intent intent = Host.next();
            assertNotNull("entry " + e[1] + " " + e[2], intent);
            assertEquals(e[1], intent.getStringExtra("task"));
            if (e[1].equals("Search")) assertEquals(e[2], frg_manager.SearchType);
            if (e[1].equals("SearchActor")) assertEquals(e[2], frg_manager.GenderType);
            assertEquals(e[3], screen(host.launch(intent)).getClass());
            // Each launched frg_manager is finished before the next entry is clicked.
            host.top.finish();
        }
    }

    // A film request needs a running subscription; the admin's request has an empty-text error and a limit of two.
    @Test
    public void filmRequestChecksSubscriptionTextAndLimit() {
        Host host = home("sara_k");
        // This user has no running subscription, so ReqFilm only shows a toast and no request
        // dialog with an Abuse field opens.
        host.click(R.id.ReqFilm);
        assertEquals(str(R.string.SetSTR), Host.toast());
        assertNull(host.top.findViewById(R.id.Abuse));

        // The support account may request films; done with empty text gives the Error_Req toast.
        host = home("support");
        host.click(R.id.ReqFilm);
        host.click(R.id.done);
        assertEquals(str(R.string.Error_Req), Host.toast());
        type(host.top, R.id.Abuse, "Dune: Part Three");
        // performClick and then a poll: the loop idles the main looper every 40 ms, at most 100
        // times (about 4 s), until the Done_SetReq text appears.
        host.top.findViewById(R.id.done).performClick();
        for (int i = 0; i < 100 && host.texts().stream().noneMatch(str(R.string.Done_SetReq)::equals); i++) {
            try { Thread.sleep(40); } catch (InterruptedException e) { throw new IllegalStateException(e); }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(host.texts().contains(str(R.string.Done_SetReq)));
        host.settle();
        assertNull(host.top.findViewById(R.id.Abuse));   // the dialog closes after the request is stored
        host.click(R.id.ReqFilm);
        type(host.top, R.id.Abuse, "Another film");
        host.click(R.id.done);   // the empty try was not counted: this second request is sent
        assertNull(host.top.findViewById(R.id.Abuse));
        host.click(R.id.ReqFilm);
        type(host.top, R.id.Abuse, "A third film");
        // The third sent request passes the limit of two, so Error_EnoughReq is shown.
        host.click(R.id.done);
        assertEquals(str(R.string.Error_EnoughReq), Host.toast());
    }

    // The support links, and the ticket: the support chat for a user, the chat list for the admin.
    @Test
    public void supportLinksAndTicket() {
        Host host = home("sara_k");
        // Support opens a dialog of links; each one starts an Intent whose data is that link.
        host.click(R.id.Support);
        Object[][] links = {{R.id.tlg, "https://t.me/example_app"}, {R.id.mh, "https://t.me/example_app_support"},
                {R.id.insta, "https://instagram.com/example_app"}};
        for (Object[] l : links) {
            host.top.findViewById((int) l[0]).performClick();
            assertEquals(l[1], Host.next().getDataString());
        }
        host.top.findViewById(R.id.gmail).performClick();
        // The mail link comes inside a chooser: the mail Intent is its EXTRA_INTENT, and %40 in
        // the address is turned back into @ before comparing.
        assertEquals("mailto:example_app@mail.example", ((Intent) Host.next().getParcelableExtra(Intent.EXTRA_INTENT)).getData().toString().replace("%40", "@"));
        host.click(R.id.Ticket);
        Intent chat = Host.next();
        assertEquals("Chats", chat.getStringExtra("task"));
        // For an ordinary user Ticket opens Chats, with frg_manager.user expected to hold id
        // 10012, not the signed-in user's 10020.
        assertEquals(10012, frg_manager.user.Id);
        assertTrue(screen(host.launch(chat)) instanceof FaqChat);

        // The support account's Ticket opens the chat list instead.
        host = home("support");
        host.click(R.id.Support);
        host.click(R.id.Ticket);
        Intent list = Host.next();
        assertEquals("ChatList", list.getStringExtra("task"));
        assertTrue(screen(host.launch(list)) instanceof frg_ChatList);
    }

    // Share the app, the update dialog (Update.php has 7.6, the app is 7.5), and exit on a second Back within 2 s.
    @Test
    public void shareUpdateAndDoubleBackExit() {
        Host host = home("sara_k");
        Main main = (Main) host.top;
        host.click(R.id.Shareing);
        Intent chooser = Host.next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(str(R.string.Share_KhanBar), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(str(R.string.ShareApp_Des), send.getStringExtra(Intent.EXTRA_TEXT));

        // The update dialog was shown as Main opened; its yes button starts the download of the
        // newer apk.
        assertTrue(DialogTip.LastAlert.isShowing());
        assertEquals("نسخه 7.6", ((TextView) DialogTip.LastAlert.findViewById(R.id.Title)).getText().toString());
        DialogTip.LastAlert.findViewById(R.id.yes).performClick();
        assertEquals("https://media-app.example/app/moviehouse-7.6.apk", Host.next().getDataString());

        main.onBackPressed();
        assertEquals(str(R.string.EXITTWOTIME), Host.toast());
        // 2.1 s of clock passes, so the next Back counts as a first press again and the one right
        // after it finishes Main and starts the home screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse(main.isFinishing());   // more than 2 s apart: only the hint again
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertTrue(Host.next().hasCategory(Intent.CATEGORY_HOME));
    }

    // A crash shows CustomActivityOnCrash's screen (App's config), whose restart button starts Splash.
    @Test
    public void crashScreenRestartsAtSplash() {
        // Kept because install replaces the default uncaught handler; finally restores it so later
        // tests are not routed into the crash library.
        Thread.UncaughtExceptionHandler jvm = Thread.getDefaultUncaughtExceptionHandler();
        CustomActivityOnCrash.install(app());   // what the library's CaocInitProvider does when the process starts
        Host host = Host.splash().followAll();
        SecurityManager keep = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {   // the library ends the process with System.exit
            // Permission checks all pass so the test runs on; only exit is turned into an
            // exception.
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkPermission(Permission perm, Object context) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            try {
                // The installed handler is called directly, and its SecurityException marks where
                // the library would end the process.
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
                fail("the process should end");
            } catch (SecurityException expected) { }
            // Before ending, the library starts DefaultErrorActivity with its config in the
            // Intent; that config names Splash as the restart activity.
            Intent error = Host.next();
            assertEquals(DefaultErrorActivity.class.getName(), error.getComponent().getClassName());
            assertEquals(Splash.class, CustomActivityOnCrash.getConfigFromIntent(error).getRestartActivityClass());
            host.launch(error);
            try {
                // The restart button also ends the process after starting Splash, so a
                // SecurityException is expected again.
                host.click(R.id.customactivityoncrash_error_activity_restart_button);
                fail("the process should end");
            } catch (SecurityException expected) { }
        } finally {
            System.setSecurityManager(keep);
            Thread.setDefaultUncaughtExceptionHandler(jvm);
        }
        Intent restart = Host.next();
        assertEquals(Splash.class.getName(), restart.getComponent().getClassName());
        host.launch(restart);
        host.followAll();
        // No user was saved in this test, so the restarted flow ends on Sign.
        assertTrue(screen(host.top) instanceof Sign);
    }
}
