package dba.ir.moviehouse;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Consumer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The film detail screen reached through the app's film link, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class FilmDetailTest {
    Host host;
    final Context app = RuntimeEnvironment.getApplication();

    /** Signs `user` in as a saved user (after `setup` changes that user on the backend) and opens the app's film link
     *  https://app.example/film/`imdb` from Splash: Main finds the film and opens its detail screen. */
    Host open(String user, String imdb, boolean reset, Consumer<Map<String, Object>> setup) {
        backend.Backend.start();
        if (reset) backend.Backend.reset();
        for (Map<String, Object> u : backend.Backend.users())
            if (user.equals(u.get("Name"))) {
                if (setup != null) setup.accept(u);
                app.getSharedPreferences("sharedBuyApp", Context.MODE_PRIVATE).edit().putString("Name", user).putInt("Id", (Integer) u.get("Id")).commit();
            }
        host = Host.prepare();
        host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/film/" + imdb), app, Splash.class));
        host.followAll();
        assertTrue(host.top + " " + host.texts(), host.top instanceof frg_manager);
        ShadowToast.reset();
        return host;
    }

    Host open(String user, String imdb) {
        return open(user, imdb, true, null);
    }

    View v(int id) {
        return host.top.findViewById(id);
    }

    static List<View> all(View v, int id, List<View> out) {
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), id, out);
        return out;
    }

    List<View> all(int id) {
        return all(host.top.getWindow().getDecorView(), id, new ArrayList<>());
    }

    static View withText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = withText(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** Taps a view and waits for the requests it sends, without moving the clock (a snack bar stays up). */
    void tap(View view) {
        view.performClick();
        run();
    }

    void run() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0, quiet = 0; i < 300 && quiet < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = tasks.getActiveCount() == 0 ? quiet + 1 : 0;
            try { Thread.sleep(40); } catch (InterruptedException e) { throw new IllegalStateException(e); }
        }
    }

    String str(int id) {
        return app.getString(id);
    }

    /** The row of a RecyclerView (or ListView) that shows `text`. */
    View item(String text) {
        return row(host.top.getWindow().getDecorView(), text);
    }

    static View row(View v, String text) {
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View c = ((ViewGroup) v).getChildAt(i);
                View f = row(c, text);
                if (f == null && (v instanceof RecyclerView || v instanceof ListView) && withText(c, text) != null) f = c;
                if (f != null) return f;
            }
        return null;
    }

    void assertStartsAccount() {
        Intent next = Host.next();
        assertEquals(frg_manager.class.getName(), next.getComponent().getClassName());
        assertEquals("SetToken", next.getStringExtra("task"));
    }

    Intent viewed(Intent chooser) {
        return chooser.getAction().equals(Intent.ACTION_CHOOSER) ? chooser.getParcelableExtra(Intent.EXTRA_INTENT) : chooser;
    }

    /** Facts, genres, links, actors, director, related films and comments of a film. */
    @Test
    public void details() {
        open("sara_k", "tt9100001");
        List<String> texts = host.texts();
        for (String t : new String[]{"Iron Horizon", "2023", "128", "1080p BluRay", "آمریکا", "اکشن", "علمی تخیلی", "Daniel Reyes", "Clara Whitmore",
                "Arthur Vance", "BluRay 720p", "2.3 GB", "Crimson Vanguard 2024", "رتبه در ۲۵۰ فیلم برتر 41", "زیرنویس کمی با صدا فاصله دارد."})
            assertTrue(t, texts.contains(t));
        assertEquals("8.4", ((TextView) v(R.id.ScoreNum)).getText().toString());   // the 0-5 score shown out of 10
        assertEquals(2, ((ViewGroup) v(R.id.ScoreLay)).getChildCount());
        assertEquals(View.GONE, v(R.id.AlertMe).getVisibility());
    }

    /** The IMDb page's newer scores replace the film's, and IMDBSetFilm stores them (the next film's list shows them). */
    @Test
    public void imdbRefresh() {
        open("sara_k", "tt9100001");
        assertEquals("8.0", ((TextView) v(R.id.IMDI)).getText().toString());
        assertEquals("76", ((TextView) v(R.id.PeopleScore)).getText().toString());
        tap(item("Crimson Vanguard 2024"));
        host.followAll();
        assertEquals("Crimson Vanguard", frg_manager.film.Name);
        assertEquals("8.0", ((TextView) item("Iron Horizon 2023").findViewById(R.id.IMDB)).getText().toString());
    }

    /** Pull to refresh resets the header and teaser; the teaser plays inline and fades the header; poster full
     *  screen; story and dubbers expand. */
    @Test
    public void teaserPosterTexts() throws Exception {
        open("support", "tt9100002");
        JCVideoPlayerStandard jv = (JCVideoPlayerStandard) v(R.id.videoplayer);
        assertEquals("https://dl.media-app.example/video/teaser-2.mp4", jv.url);
        host.pull();
        assertEquals((int) (Main.ScreenWidth * 0.565 + MTC.dpToPixel(app, 100)), v(R.id.MainHeaderLay).getLayoutParams().height);
        assertFalse(((SwipeRefreshLayout) v(R.id.refresh_layout)).isRefreshing());
        jv.startButton.performClick();
        if (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing())   // not on Wi-Fi
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals(View.GONE, v(R.id.TopLay).getVisibility());

        tap(v(R.id.sld));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.img));
        TextView pm = (TextView) v(R.id.Pm), dublers = (TextView) v(R.id.Dublers);
        assertEquals(str(R.string.GIFTS), pm.getText().toString());
        tap(pm);
        tap(dublers);
        assertEquals("برندهٔ جایزهٔ بهترین فیلم جشنوارهٔ لندن", pm.getText().toString());
        assertEquals("گویندگان: مریم رادپور، کسری کیانی", dublers.getText().toString());
    }

    /** The player library keeps the last playing teaser in statics, which outlive the test's activities. */
    @After
    public void forgetPlayer() {
        JCVideoPlayerManager.FIRST_FLOOR_JCVD = null;
        JCVideoPlayerManager.SECOND_FLOOR_JCVD = null;
    }

    /** The admin rates the film, posts a comment, reports a comment and reports a problem. */
    @Test
    public void rateCommentReport() {
        open("support", "tt9100001");
        tap(v(R.id.Star));
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_list);
        list.performItemClick(null, 7, 7);
        run();
        assertTrue(host.texts().contains(str(R.string.Done_SetScoreAddad)));

        ((EditText) v(R.id.EText)).setText("پایانش غافلگیرکننده بود");
        tap(v(R.id.Send));
        assertTrue(host.texts().contains(str(R.string.Done_SetScore)));
        ViewGroup scores = (ViewGroup) v(R.id.ScoreLay);
        assertEquals(3, scores.getChildCount());
        assertEquals("پایانش غافلگیرکننده بود", ((TextView) scores.getChildAt(0).findViewById(R.id.description)).getText().toString());

        tap(scores.getChildAt(1).findViewById(R.id.abuse));
        assertTrue(host.texts().contains(str(R.string.Done_SetAbuseScore)));

        tap(v(R.id.Sad));
        Dialog report = ShadowDialog.getLatestDialog();
        ((EditText) report.findViewById(R.id.Pay)).setText("لینک 1080 خراب است");
        tap(report.findViewById(R.id.Done));
        assertFalse(report.isShowing());
        assertTrue(host.texts().contains(str(R.string.Done_SetAbuse)));
    }

    /** No comment without text; an expired user's comment stops at the subscription check; a report needs text. */
    @Test
    public void commentNeedsTextAndSubscription() {
        open("sara_k", "tt9100001");
        tap(v(R.id.Send));
        assertNull(Host.toast());
        ((EditText) v(R.id.EText)).setText("نظر من");
        tap(v(R.id.Send));
        assertEquals(str(R.string.SetSTR), Host.toast());
        assertEquals(2, ((ViewGroup) v(R.id.ScoreLay)).getChildCount());
        tap(v(R.id.Sad));
        Dialog report = ShadowDialog.getLatestDialog();
        tap(report.findViewById(R.id.Done));
        assertTrue(report.isShowing());
        assertFalse(host.texts().contains(str(R.string.Done_SetAbuse)));
    }

    /** The admin downloads and copies a link, sees its sample image, opens its subtitle and the film-wide subtitle. */
    @Test
    public void links() {
        open("support", "tt9100001");
        View row = all(R.id.Root).get(0);
        tap(row.findViewById(R.id.Download));
        assertEquals("https://dl.media-app.example/video/1-720.mp4", Host.next().getDataString());
        tap(row.findViewById(R.id.Sample));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.img));
        tap(row.findViewById(R.id.Srt));
        assertEquals("https://dl.media-app.example/subs/1.srt", Host.next().getDataString());
        assertEquals(View.VISIBLE, v(R.id.SRT).getVisibility());
        tap(v(R.id.DownloadSrt));
        assertEquals("https://dl.media-app.example/subs/1.srt", Host.next().getDataString());
        all(R.id.Root).get(1).findViewById(R.id.Download).performLongClick();
        run();
        assertEquals(str(R.string.Copyed), Host.toast());
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://dl.media-app.example/video/1-1080.mp4", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** A series shows its seasons; opening a season shows its episodes, whose links open. */
    @Test
    public void seriesSeasons() {
        open("support", "tt9100021");
        List<View> rows = all(R.id.head);
        assertEquals("فصل اول", ((TextView) rows.get(0)).getText().toString());
        List<View> tops = all(R.id.top);
        assertEquals(View.VISIBLE, tops.get(0).getVisibility());
        assertEquals(View.GONE, tops.get(1).getVisibility());     // second episode of season 1
        assertEquals("فصل دوم", ((TextView) rows.get(2)).getText().toString());
        tap(tops.get(2));
        ViewGroup season2 = (ViewGroup) tops.get(2).getParent();
        assertEquals(View.VISIBLE, season2.getChildAt(1).getVisibility());
        assertEquals(View.GONE, ((ViewGroup) tops.get(0).getParent()).getChildAt(1).getVisibility());
        tap(season2.findViewById(R.id.Download1080));
        assertEquals("https://dl.media-app.example/video/21-s2e1-1080.mp4", Host.next().getDataString());
    }

    /** Without a subscription, links, subtitles and watching online lead to the account screen;
     *  a blocked user gets the block dialog. */
    @Test
    public void subscriptionAndBlock() {
        open("sara_k", "tt9100001");
        tap(all(R.id.Download).get(0));
        assertEquals(str(R.string.SetSTR), Host.toast());
        assertStartsAccount();
        tap(all(R.id.Srt).get(0));
        assertStartsAccount();
        tap(v(R.id.ShowOnline));
        assertStartsAccount();

        open("reza_m", "tt9100001", true, u -> u.put("Block", 1));
        tap(all(R.id.Download).get(0));
        assertNull(Host.next());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.NoMore));   // block_dialog
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** Watch online asks which player; the in-app one opens Live, another player is chosen, and a kept choice skips the question. */
    @Test
    public void watchOnline() {
        open("support", "tt9100001");
        tap(v(R.id.ShowOnline));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        tap(ask.findViewById(R.id.Free));
        Intent live = Host.next();
        assertEquals(Live.class.getName(), live.getComponent().getClassName());
        assertEquals("https://dl.media-app.example/video/1-720.mp4", live.getStringExtra("video_uri"));

        tap(v(R.id.ShowOnline));
        ask = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) ask.findViewById(R.id.NoMore)).setChecked(true);
        tap(ask.findViewById(R.id.Done));
        Intent outside = viewed(Host.next());
        assertEquals("video/*", outside.getType());
        assertEquals("https://dl.media-app.example/video/1-720.mp4", outside.getDataString());
        assertEquals(2, Main.sharedPrefs.getInt("NoMoreShow", 0));
        tap(v(R.id.ShowOnline));
        assertSame(ask, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("video/*", viewed(Host.next()).getType());
    }

    /** The favourite mark toggles the film in the user's favourites on the server; a subscriber asks to be told
     *  when a coming film is out, and the admin's tap pushes to them. */
    @Test
    public void favouriteAndNotify() {
        open("reza_m", "tt9100019", true, u -> u.put("Date", backend.Backend.netDate(java.time.LocalDateTime.now().plusDays(30))));
        tap(v(R.id.tag));
        assertTrue(Main.sharedPrefs.getBoolean("FavFilm19", false));
        assertTrue(backend.Backend.tags().get(Main.Me.user.Id).contains(19));
        tap(v(R.id.tag));
        assertFalse(Main.sharedPrefs.getBoolean("FavFilm19", true));
        assertFalse(backend.Backend.tags().get(Main.Me.user.Id).contains(19));
        assertEquals(View.VISIBLE, v(R.id.AlertMe).getVisibility());
        assertEquals(View.GONE, v(R.id.LinkHolder).getVisibility());
        tap(v(R.id.AlertMe));
        assertTrue(Main.sharedPrefs.getBoolean("Alert19", false));
        String reza = co.ronash.pushe.Pushe.getPusheId(app);

        open("support", "tt9100019", false, null);
        ShadowLog.clear();
        tap(v(R.id.AlertMe));
        List<ShadowLog.LogItem> pushes = ShadowLog.getLogsForTag("Pushe");
        assertEquals(1, pushes.size());
        assertTrue(pushes.get(0).msg.startsWith("notification to " + reza));
    }

    /** Share sends the film's text with its poster through the FileProvider; the IMDb button opens its page. */
    @Test
    public void shareAndImdb() {
        open("sara_k", "tt9100001");
        assertEquals(View.VISIBLE, v(R.id.Share).getVisibility());
        tap(v(R.id.Share));
        Intent send = viewed(Host.next());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://app.example/film/tt9100001"));
        assertEquals("dba.ir.moviehouse.provider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        tap(v(R.id.IMDBLink));
        assertEquals("https://www.imdb.com/title/tt9100001/", Host.next().getDataString());
    }

    /** An actor's and the director's films, and a genre in Search. */
    @Test
    public void actorDirectorGenre() {
        open("sara_k", "tt9100001");
        tap(item("Daniel Reyes"));
        Intent films = Host.next();
        assertEquals("ActorFilms", films.getStringExtra("task"));
        assertEquals("Daniel Reyes", frg_manager.actor.Name);
        tap(item("Arthur Vance"));
        assertEquals("ActorFilms", Host.next().getStringExtra("task"));
        assertEquals("Arthur Vance", frg_manager.actor.Name);
        tap(item("علمی تخیلی"));
        assertEquals("Search", Host.next().getStringExtra("task"));
        assertEquals(4, frg_manager.Cat);
        host.launch(films);
        assertTrue(host.texts().contains("Night Circuit 2021"));
    }

    /** The detail screen's comments button opens Comments; post with stars, report. */
    @Test
    public void comments() {
        open("support", "tt9100001");
        tap(v(R.id.rate));
        Intent comments = Host.next();
        assertEquals("Score", comments.getStringExtra("task"));
        host.launch(comments);
        ListView list = (ListView) v(R.id.MainList);
        assertEquals(2, list.getCount());
        ((SimpleRatingBar) v(R.id.rateBar)).setRating(4);
        ((EditText) v(R.id.EText)).setText("دوباره می‌بینمش");
        tap(v(R.id.Send));
        assertTrue(host.texts().contains(str(R.string.Done_SetScore)));
        assertEquals(3, list.getCount());
        assertEquals("دوباره می‌بینمش", ((ItemsClass.Score) list.getItemAtPosition(0)).Description);
        assertEquals(View.GONE, v(R.id.rateBar).getVisibility());
        tap(item("دوباره می‌بینمش").findViewById(R.id.abuse));
        assertTrue(host.texts().contains(str(R.string.Done_SetAbuseScore)));
        org.robolectric.android.controller.ActivityController<frg_manager> turned = org.robolectric.Robolectric.buildActivity(frg_manager.class, comments).setup();
        turned.recreate();   // the phone is turned: the system makes Comments again
        host.top = turned.get();
        host.settle();
        assertEquals(3, ((ListView) v(R.id.MainList)).getCount());

        open("support", "tt9100001", false, null);      // the comment comes back with the film
        assertTrue(host.texts().contains("دوباره می‌بینمش"));
    }

    /** A film without comments still opens Comments, with a note; an expired user stays on the film. */
    @Test
    public void noCommentsAndExpiredUser() {
        open("support", "tt9100002");
        tap(v(R.id.rate));
        assertEquals(str(R.string.Error_Empty_Score), Host.toast());
        assertEquals("Score", Host.next().getStringExtra("task"));
        open("sara_k", "tt9100001");
        tap(v(R.id.rate));
        assertEquals(str(R.string.SetSTR), Host.toast());
        assertNull(Host.next());
    }

    /** A film the server has no details for shows the app's notice. */
    @Test
    public void unknownFilm() {
        open("sara_k", "tt9100001");
        frg_manager.film = new ItemsClass.Film();
        frg_manager.film.Id = 999;
        frg_manager.film.IMDBLink = "https://www.imdb.com/title/tt0000999/";
        host.launch(new Intent(app, frg_manager.class).putExtra("task", "Film_Detail"));
        assertEquals(str(R.string.Error_Empty_Detail), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
