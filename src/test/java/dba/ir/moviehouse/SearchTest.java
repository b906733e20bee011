package dba.ir.moviehouse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import static org.junit.Assert.*;

/** Film search, actor search, an actor's films, the box office and favourites, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /** A saved user signed in through Splash, on Main, which sets the statics these screens read. */
    static Host signIn(String name) {
        Host.savedUser(name);
        Host host = Host.splash().followAll();
        assertTrue(host.top instanceof Main);
        return host;
    }

    /** frg_manager with the task extra, as Main's drawer and rows start it (after setting its statics). */
    static Activity open(Host host, String task) {
        return host.launch(new Intent(RuntimeEnvironment.getApplication(), frg_manager.class).putExtra("task", task));
    }

    /** The Search screen over all films, as Main's search entry opens it, with a query. */
    static void search(Host host, String query) {
        frg_manager.SearchType = -1;
        frg_manager.Cat = -1;
        frg_manager.SearchQuery = query;
        open(host, "Search");
    }

    static RecyclerView list(Host host) { return host.top.findViewById(R.id.mainList); }

    static int count(Host host) { return list(host).getAdapter() == null ? -1 : list(host).getAdapter().getItemCount(); }

    /** The title on row i, as the user reads it. */
    static String title(Host host, int i) { return ((TextView) row(host, i).findViewById(R.id.Title)).getText().toString(); }

    static String message(Host host, int child) {
        LinearLayout load = host.top.findViewById(R.id.Load);
        return load.getVisibility() == View.VISIBLE ? ((TextView) load.getChildAt(child)).getText().toString() : null;
    }

    static String str(int id) { return RuntimeEnvironment.getApplication().getString(id); }

    /** A scroll of the list that ends (state back to idle), as a user's fling does. */
    static void scroll(Host host) {
        list(host).smoothScrollBy(0, 4000);
        host.settle();
    }


    static void select(Host host, int spinner, int i) {
        ((AdapterView<?>) host.top.findViewById(spinner)).setSelection(i);
        host.settle();
    }

    static View row(Host host, int i) {
        list(host).scrollToPosition(i);
        host.settle();
        return list(host).findViewHolderForAdapterPosition(i).itemView;
    }

    // Main's search button: all films, 20 at a time; text and each filter narrow what comes back; pull; open a film.
    @Test
    public void searchFiltersPagesAndOpensFilm() throws Exception {
        Host host = signIn("sara_k");
        search(host, "");
        assertEquals(20, count(host));
        list(host).smoothScrollBy(0, 30);   // a scroll that stops near the top asks for nothing
        host.settle();
        assertEquals(20, count(host));
        scroll(host);
        assertEquals(22, count(host));   // the next page appended
        scroll(host);
        assertEquals(22, count(host));
        host.click(R.id.back);           // the filter panel
        select(host, R.id.Category, 4);  // the 4th category in the DB: Id 4, science fiction
        assertEquals(5, count(host));
        select(host, R.id.Age, 2);       // 13+: films rated 13 to 15
        assertEquals(3, count(host));
        select(host, R.id.Score, 5);     // site score 7 and up (Score 3.3 is 6.6)
        assertEquals(2, count(host));
        select(host, R.id.IMDB, 5);      // IMDb 7 and up
        assertEquals(1, count(host));
        assertEquals("Iron Horizon 2023", title(host, 0));
        select(host, R.id.Category, 0);
        ((EditText) host.top.findViewById(R.id.Search_EditText)).setText("harbor's");   // cut at the apostrophe
        host.click(R.id.searches);
        assertEquals(2, count(host));    // and the series Harbor Lights
        assertEquals("The Quiet Harbor 2022", title(host, 0));
        ((EditText) host.top.findViewById(R.id.Search_EditText)).setText("'");   // nothing before the apostrophe: an empty text
        host.click(R.id.searches);
        assertEquals(6, count(host));   // every film the filters still set let through
        ((EditText) host.top.findViewById(R.id.Search_EditText)).setText("harbor's");
        host.click(R.id.searches);
        host.pull();
        assertEquals(2, count(host));
        row(host, 0).performClick();
        assertEquals("Film_Detail", Host.next().getStringExtra("task"));
        assertEquals("The Quiet Harbor", frg_manager.film.Name);
    }

    // The tag on a card toggles the favourite on the server; Favourites shows it, and untags it; its retry works.
    @Test
    public void tagShowsInFavouritesAndUntags() throws Exception {
        Host host = signIn("sara_k");
        search(host, "Frostline");
        row(host, 0).findViewById(R.id.tag).performClick();
        host.settle();
        assertTrue(Main.sharedPrefs.getBoolean("FavFilm5", false));
        open(host, "FavFilm");
        assertEquals(1, count(host));
        assertEquals("Frostline 2023", title(host, 0));
        row(host, 0).findViewById(R.id.tag).performClick();
        host.settle();
        host.pull();
        assertEquals(str(R.string.Error_Empty_Search), message(host, 0));
        backend.Backend.stop();
        host.pull();
        assertEquals(str(R.string.Error_Failed), message(host, 0));
        backend.Backend.start();
        host.click(R.id.Load);   // retry
        assertEquals(str(R.string.Error_Empty_Search), message(host, 0));
    }

    // No match shows the empty message and retry repeats it; a dropped connection shows the failure, and retry recovers.
    @Test
    public void searchEmptyAndFailedRetry() {
        Host host = signIn("reza_m");
        frg_manager.SearchType = 28;   // IMDb top 250 (Main's IMDB entry)
        frg_manager.Cat = -1;
        frg_manager.SearchQuery = "zzz";
        open(host, "Search");
        assertEquals(str(R.string.Error_Empty_Search), message(host, 0));
        ((EditText) host.top.findViewById(R.id.Search_EditText)).setText("");
        backend.Backend.stop();
        host.click(R.id.Load);
        assertEquals(str(R.string.Error_Failed), message(host, 0));
        backend.Backend.start();
        host.click(R.id.Load);
        assertNull(message(host, 0));
        assertEquals(5, count(host));
        assertEquals("The Long Verdict 2018", title(host, 0));   // in the list's own order
        scroll(host);
        assertEquals(5, count(host));   // fewer than 20: no next page
    }

    // Main's actor entry: people 20 at a time; by name; one's films (ActorFilms) and a film from there.
    @Test
    public void actorsPageAndOpenTheirFilms() {
        Host host = signIn("sara_k");
        frg_manager.GenderType = -1;
        frg_manager.SearchQuery = "";
        open(host, "SearchActor");
        assertEquals(20, count(host));
        list(host).smoothScrollBy(0, 30);   // not at the end yet
        host.settle();
        assertEquals(20, count(host));
        scroll(host);
        assertEquals(21, count(host));
        ((EditText) host.top.findViewById(R.id.Search_EditText)).setText("clara");
        host.click(R.id.searches);
        assertEquals(1, count(host));
        assertEquals(str(R.string.Films) + " 4", ((TextView) row(host, 0).findViewById(R.id.Films)).getText().toString());
        row(host, 0).performClick();
        Intent films = Host.next();
        assertEquals("ActorFilms", films.getStringExtra("task"));
        host.launch(films);
        assertEquals("Clara Whitmore", ((TextView) host.top.findViewById(R.id.ActorName)).getText().toString());
        assertEquals(4, count(host));
        assertEquals("Echoes of Rain 2017", title(host, 2));
        row(host, 2).performClick();
        assertEquals("Film_Detail", Host.next().getStringExtra("task"));
        assertEquals(11, frg_manager.film.Id);
    }

    // Directors only (Gender 2); no match; an actor with no films; an actress search (Gender 1) leaves the men out.
    @Test
    public void actorSearchKindsAndEmptyResults() {
        Host host = signIn("reza_m");
        frg_manager.GenderType = 2;
        frg_manager.SearchQuery = "";
        open(host, "SearchActor");
        assertEquals(str(R.string.Hint_SearchDir), ((EditText) host.top.findViewById(R.id.Search_EditText)).getHint().toString());
        assertEquals(3, count(host));
        frg_manager.GenderType = 1;
        frg_manager.SearchQuery = "a";
        open(host, "SearchActor");
        assertEquals(9, count(host));   // the actresses with an "a"; not the director Mira Solis
        ((EditText) host.top.findViewById(R.id.Search_EditText)).setText("nobody");
        host.click(R.id.searches);
        assertEquals(str(R.string.Error_Empty_SearchActor), message(host, 0));
        ((EditText) host.top.findViewById(R.id.Search_EditText)).setText("nora");
        host.click(R.id.Load);   // retry
        row(host, 0).performClick();
        host.launch(Host.next());
        assertEquals(str(R.string.Error_Empty_Search), message(host, 0));
    }

    // Main's box office entry: the chart with its date and source, each film's week and sales; tag and open a film.
    @Test
    public void boxOfficeChartTagsAndOpensFilm() {
        Host host = signIn("sara_k");
        open(host, "BoxOffice");
        assertEquals("هفته 5 تا 7 دسامبر", ((TextView) host.top.findViewById(R.id.Date)).getText().toString());
        assertEquals("آمار فروش سینماهای آمریکای شمالی", ((TextView) host.top.findViewById(R.id.Address)).getText().toString());
        assertEquals(5, count(host));
        View first = row(host, 0);
        assertEquals("Crimson Vanguard", ((TextView) first.findViewById(R.id.Title)).getText().toString());
        assertEquals(str(R.string.Week) + " 1", ((TextView) first.findViewById(R.id.Week)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.WeekSell)).getText().toString().contains("42.5 میلیون دلار"));
        View fourth = row(host, 3);
        assertTrue(((TextView) fourth.findViewById(R.id.AllSell)).getText().toString().contains("12.4 میلیون دلار"));
        fourth.findViewById(R.id.tag).performClick();
        host.settle();
        open(host, "FavFilm");
        assertEquals("Frostline 2023", title(host, 0));
        open(host, "BoxOffice");
        row(host, 1).performClick();
        assertEquals("Film_Detail", Host.next().getStringExtra("task"));
        assertEquals("Iron Horizon", frg_manager.film.Name);
    }
}
