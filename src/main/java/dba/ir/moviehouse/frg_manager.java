/*
 * Hosts one full-screen screen whose content fragment is chosen by the "task" string extra of the
 * launching intent. The fragments get their inputs from public static fields (film, actor,
 * SearchQuery, SearchType, GenderType), not from the intent, so a caller must set these before
 * starting the activity. Most tasks replace the content of R.id.frgs and push it on the back
 * stack. The payment fragment is also kept so that activity results with codes 103 and 104 can be
 * passed to it. Each resume re-applies the language saved in shared preferences, and a back press
 * returns a result to the caller unless the film detail task blocked it.
 */
package dba.ir.moviehouse;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.veer.exvidplayer.VideoPlayer.ExVpCompleteFragment;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class frg_manager extends AppCompatActivity {
    /**
     * Search inputs read by the Search and SearchActor branches of onCreate; being static, they
     * keep their values from one launch to the next.
     */
    public static int GenderType;
    public static int Cat;
    public static String SearchQuery;
    public static int SearchType;
    /**
     * Film and actor set by the caller: the Film_Detail, Score and TEST branches build from film,
     * and the ActorFilms branch builds from actor.
     */
    public static ItemsClass.Film film;
    public static ItemsClass.Actor actor;
    public static ItemsClass.Link link = new ItemsClass.Link();
    public static ItemsClass.User user;
    /**
     * Kept so onActivityResult can forward payment results; only the CheckPay and SetToken
     * branches set it.
     */
    Buy BuyFrg;
    /**
     * Recreated in every onCreate with this activity, replacing any instance left from an earlier
     * launch.
     */
    public static UploadFile fl;
    public static Object obj;
    /**
     * Cleared only by the Film_Detail task; while it is false, onBackPressed does nothing.
     */
    boolean backAllow = true;
    /**
     * Holds the int "Request" extra, or 0 when that extra is missing.
     */
    int result = 0;

    static {
        GenderType = -1;
        Cat = -1;
        SearchQuery = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.frg_manager_layout);
        final Bundle bundle = getIntent().getExtras();
        // Main's preferences and editor are static, so they are rebound to this activity's context
        // here and again in onResume.
        Main.sharedPrefs = getSharedPreferences("sharedBuyApp", MODE_PRIVATE);
        Main.editor = Main.sharedPrefs.edit();
        backAllow = true;
        fl = new UploadFile(frg_manager.this);
        if (bundle != null) {
            // Each branch compares the task extra with an enum constant's name or a literal; an
            // unmatched task leaves the container empty, but Request is still read below.
            if (bundle.getString("task").equals(ItemsClass.Requests.Search.name())) {
                Search frg = new Search(SearchType, SearchQuery, frg_manager.this);
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.frgs, frg);
                // Because onBackPressed does not call super, the back key finishes the activity
                // instead of popping this entry.
                ft.addToBackStack("next");
                ft.commit();
            } else if (bundle.getString("task").equals(ItemsClass.Requests.SearchActor.name())) {
                SearchActor frg = new SearchActor(GenderType, SearchQuery, frg_manager.this);
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.frgs, frg);
                ft.addToBackStack("next");
                ft.commit();
            } else if (bundle.getString("task").equals("LIVE")) {
                // the live task opens no fragment
            } else if (bundle.getString("task").equals(ItemsClass.Requests.ActorFilms.name())) {
                ActorFilms frg = new ActorFilms(actor, frg_manager.this);
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.frgs, frg);
                ft.addToBackStack("next");
                ft.commit();
            } else if (bundle.getString("task").equals(ItemsClass.Requests.BoxOffice.name())) {
                // BoxOffice gets a new empty Actor, not the static actor field.
                BoxOffice frg = new BoxOffice(new ItemsClass.Actor(), frg_manager.this);
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.frgs, frg);
                ft.addToBackStack("next");
                ft.commit();
            } else if (bundle.getString("task").equals("Film_Detail")) {
                // With backAllow false, the back key is ignored for the whole life of this
                // activity instance.
                backAllow = false;
                Film_Detail frg = new Film_Detail(film, frg_manager.this);
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.frgs, frg);
                ft.addToBackStack("next");
                ft.commit();

                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }else if (bundle.getString("task").equals(ItemsClass.Requests.Score.name())) {
                Comments frg = new Comments(film, frg_manager.this);
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.frgs, frg);
                ft.addToBackStack("next");
                ft.commit();
            } else if (bundle.getString("task").equals(ItemsClass.Requests.Chats.name())) {
                FaqChat frg = new FaqChat(frg_manager.this);
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.frgs, frg);
                ft.addToBackStack("next");
                ft.commit();
            } else if (bundle.getString("task").equals(ItemsClass.Requests.ChatList.name())) {
                frg_ChatList frg = new frg_ChatList(frg_manager.this);
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.frgs, frg);
                ft.addToBackStack("next");
                ft.commit();
            } else if (bundle.getString("task").equals(ItemsClass.Requests.CheckPay.name())) {
                // The Buy instance is kept in BuyFrg so later activity results can reach it.
                BuyFrg = new Buy(frg_manager.this);
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.frgs, BuyFrg);
                ft.addToBackStack("next");
                ft.commit();
            } else if (bundle.getString("task").equals(ItemsClass.Requests.FavFilm.name())) {
                Tags frg = new Tags(frg_manager.this);
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.frgs, frg);
                ft.addToBackStack("next");
                ft.commit();
            }else if (bundle.getString("task").equals("TEST")) {

                ArrayList<String> links = new ArrayList<>();
                // Needs film to be set with at least one link, since get(0) throws on an empty
                // list.
                links.add(film.ListLink.get(0).Link);
                ArrayList<String> linkTypes = new ArrayList<>();
                linkTypes.add("others");
                String[] streamUrls = {"http://playertest.longtailvideo.com/adaptive/bbbfull/bbbfull.m3u8",
                        "http://cdnapi.kaltura.com/p/1878761/sp/187876100/playManifest/entryId/1_usagz19w/flavorIds/1_5spqkazq,1_nslowvhp,1_boih5aji,1_qahc37ag/format/applehttp/protocol/http/a.m3u8"};
                String[] streamTypes = {"hls", "hls"};

                // Two equal-length lists go in as arguments, with one format entry for each
                // address, and currentIndex 0 points at the first pair.
                ArrayList<String> urls = new ArrayList<>(Arrays.asList(streamUrls));
                ArrayList<String> type = new ArrayList<>(Arrays.asList(streamTypes));

                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction ft = manager.beginTransaction();
                ExVpCompleteFragment fragment = new ExVpCompleteFragment();
                Bundle mBundle = new Bundle();
                mBundle.putStringArrayList("urls", urls);
                mBundle.putStringArrayList("type", type);
                mBundle.putInt("currentIndex", 0);
                fragment.setArguments(mBundle);
                // Unlike the other tasks, this one adds the fragment without a back stack entry.
                ft.add(R.id.frgs, fragment);
                ft.commit();

            } else if (bundle.getString("task").equals(ItemsClass.Requests.SignInV1.name())) {
                Sign frg = new Sign(frg_manager.this);
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.frgs, frg);
                ft.addToBackStack("next");
                ft.commit();
            }else if (bundle.getString("task").equals(ItemsClass.Requests.SetToken.name())) {
                // Shares the Buy fragment with CheckPay, so both tasks route results 103 and 104
                // to it.
                BuyFrg = new Buy(frg_manager.this);
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.frgs, BuyFrg);
                ft.addToBackStack("next");
                ft.commit();
            }


            // Read after the fragment is chosen, for every task including unmatched ones.
            result = bundle.getInt("Request", 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Codes 103 and 104 go to the Buy fragment's Done with the same code; any other code gets
        // no handling here beyond the super call.
        if (requestCode == 103) {
            if (BuyFrg != null)
                BuyFrg.Done(103);
        } else if (requestCode == 104)
            BuyFrg.Done(104);

    }

    /**
     * Turns a content URI into a path: with no cursor it falls back to the URI's own path,
     * otherwise it reads the DATA column of the first row and closes the cursor.
     */
    private String getRealPathFromURI(Uri contentURI) {
        String result;
        Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null) {
            result = contentURI.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            result = cursor.getString(idx);
            cursor.close();
        }
        return result;
    }


    @Override
    protected void onResume() {
        // Rebinding before the lookup makes the language check below read preferences through this
        // activity's context.
        Main.sharedPrefs = getSharedPreferences("sharedBuyApp", MODE_PRIVATE);
        Main.editor = Main.sharedPrefs.edit();

        super.onResume();
        try {
            final Configuration currentConfig = getResources().getConfiguration();


            String lang = "fa";
            // Only a saved value of en-rUS switches to English; a missing key defaults to fa-rIR,
            // so any other value gives fa.
            if (Main.sharedPrefs.getString("lan", "fa-rIR").equals("en-rUS")) {
                lang = "en";
            }

            Locale locale = new Locale(lang);
            // Below API 22 a country is added (en-US or fa-IR); from 22 on, the locale carries the
            // language only.
            if (Build.VERSION.SDK_INT < 22)
                if (lang.equals("en"))
                    locale = new Locale("en", "US");
                else
                    locale = new Locale("fa", "IR");
            Locale.setDefault(locale);
            // A fresh Configuration holding only the locale is applied, so resources resolved
            // after this use the chosen language.
            Configuration config = new Configuration();
            config.locale = locale;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        } catch (Exception e) {
            // A failure while switching the locale is printed and does not stop the resume.
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // When back is blocked the press is swallowed, with no result and no finish.
        if (backAllow) {
            // Stops any playing jcvideoplayer videos before the activity closes.
            JCVideoPlayerStandard.releaseAllVideos();
            Intent intent = new Intent();
            // The caller receives RESULT_OK with Back set to 1301.
            intent.putExtra("Back", 1301);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
