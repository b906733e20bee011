/*
 * Runs the app's home screen. It fetches five film rows, the ads and a user record from a SOAP
 * service on a background task, and shows them as horizontal rows inside a vertical RecyclerView,
 * with an auto-scrolling banner pager above the first row. A side drawer, several dialogs and the
 * row buttons open other screens in frg_manager. Those screens get their parameters through
 * frg_manager's static fields and a "task" extra. The load path is init, then
 * LoadJobs.DoLoadDetail, WebServices.ReadFromWebService, ReadDatabase, calculate, GetClassesObj,
 * Succsessful and finally a new BaseRy adapter. State is shared through static fields (Me,
 * TopBanner, Cat_List, the preferences) and through the instance fields MainRowList, Adv_List and
 * LOAD.
 */
package dba.ir.moviehouse;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.ronash.pushe.Pushe;

import com.bumptech.glide.Glide;
import com.kosalgeek.asynctask.AsyncResponse;
import com.kosalgeek.asynctask.PostResponseAsyncTask;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.zarinpal.ewallets.purchase.ZarinPal;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Most shared state lives in static fields, so it is visible to other classes and outlives any
 * single instance of this activity.
 */
public class Main extends AppCompatActivity {
    /**
     * Holds the profile used by the whole process. init fills its user from preferences, a
     * successful home-list load can replace that user, and its user Id goes into every request
     * built here.
     */
    public static ItemsClass.Profile Me = new ItemsClass.Profile();
    /**
     * Holds the pages for the top banner pager. This class only reads the list: CheckAdv uses its
     * size and CustomPagerAdapter creates one page per entry.
     */
    public static List<ItemsClass.Top> TopBanner = new ArrayList<>();
    /**
     * Set once in init from the default display, and used to size the banners and the pager. For
     * example, a width of 1080 gives a pager 600 pixels high.
     */
    public static int ScreenWidth, ScreenHeight;
    /**
     * Domain is used to build both SERVER and the update-check URL. SERVERHOST is handed to
     * WebServices as the SOAP namespace and SERVER as the endpoint. prefix holds a film id that
     * onCreate consumes, and packName is filled in initDraw.
     */
    public static String Domain = "media-app.example", SERVERHOST = "http://shop-app.example/", SERVER = "https://wser." + Domain + "/WSV7/ShopApp.asmx", prefix, packName;
    /**
     * Refers to the private preferences file "sharedBuyApp". The code here reads and writes the
     * keys Id, Name, Date, Email, PM, lan and REQ in it.
     */
    public static SharedPreferences sharedPrefs;
    /**
     * Each write in this class is followed by commit(), which stores the change synchronously.
     */
    public static SharedPreferences.Editor editor;
    /**
     * Parsed from the installed versionName in initDraw, then sent to the update check and
     * compared with the server's version.
     */
    public static Float verCode;
    /**
     * Refers to the full-screen support dialog. onBackPressed dismisses it before doing anything
     * else, and a successful SendSupport response also dismisses it.
     */
    public static DialogPlus Detail_Dialog;
    /**
     * When true, onResume or onActivityResult rebuilds the home adapter and then resets the flag
     * to false.
     */
    public static boolean Change = false;
    /**
     * Rebuilt by GetDB with an "All" entry (Id -1) first, then one entry per database row. OpenCat
     * displays it.
     */
    public static List<ItemsClass.Category> Cat_List = new ArrayList<>();
    public static Buy.PayCl payment;
    public static ZarinPal purchase;
    public static int key;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    /**
     * Created in init, which must happen before LoadJobs uses it for the first home-list request.
     */
    WebServices WS;
    ItemsClass.Top MainTop;
    /**
     * Written from a Timer thread 20 seconds after onPause. If it is true when the activity
     * resumes, onResume rebuilds the list.
     */
    public boolean wasInBackground;
    /**
     * Filled from element 5 of the home-list result. Rows of types 1, 4, 2 and 3 show the ads at
     * indexes 0, 1, 2 and 3.
     */
    public List<ItemsClass.Adv> Adv_List = new ArrayList<>();
    /**
     * While true, onBindViewHolder returns at once without binding. Binding a type-4 row sets it;
     * DoLoadDetail, onResume and a successful home-list load clear it.
     */
    public boolean LOAD = false;
    /**
     * Holds the five home rows built in init. Succsessful fills their Films lists by position, and
     * BaseRy reads this list directly.
     */
    ArrayList<ItemsClass.MainRow> MainRowList = new ArrayList<>();
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Set by the banner runnable when the last page is showing, so that the same tick jumps back
     * to page 0.
     */
    boolean Backward = false;
    private Context context;
    private RecyclerView MainList;
    private BaseRy adapter;
    /**
     * Shared by OpenReqFilm and OpenCat. It always refers to the dialog opened most recently, and
     * the SetReq success path dismisses whatever it currently holds.
     */
    public static DialogPlus DialogP;
    private LinearLayout LoadLayout;
    private SwipeRefreshLayout MainSwipe;
    private LinearLayout linlaHeaderProgress;
    private List<ItemsClass.Film> Film_Array = new ArrayList<>();
    public static EditText codeField;
    private DrawerLayout drawer;
    private LayoutInflater inflater;
    /**
     * Replaced with a new empty list each time a home-list response is parsed. onBackPressed calls
     * the player's back handling once per entry.
     */
    private List<JCVideoPlayerStandard> mainjv = new ArrayList<>();
    private DialogTip DialogT;
    /**
     * CheckAdv creates a new runnable and handler on every call, after removing the pending
     * callback of the previous pair.
     */
    private Runnable BannerRun;
    private Handler customHandler;
    private Timer mActivityTransitionTimer;
    private TimerTask mActivityTransitionTimerTask;
    /**
     * Equals 20,000 ms, or 20 seconds. An absence longer than this counts as having been in the
     * background.
     */
    private final long MAX_ACTIVITY_TRANSITION_TIME_MS = 1000 * 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature and fullscreen flags must be set before setContentView, because the
        // platform rejects requestWindowFeature once content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main);
        context = Main.this;
        init();
        // Treats the static prefix as a film id and opens that film's detail screen, then resets
        // prefix so the same value is not used again.
        if (MTC.isTextValid(prefix)) {
            Find(prefix);
            prefix = "";
        }
    }

    /**
     * Looks up a single film by id through the separate WebService class, and opens its detail
     * screen when the lookup succeeds.
     */
    private void Find(String Id) {
        WebService WS = new WebService(context, null, null, null);
        WS.addListener(new WebService.ReadListener() {
            @Override
            public void done(ItemsClass.ResultReadDataBase result) {
                // Only a successful result does anything. Every other result, and the failed
                // callback, is ignored without any message to the user.
                switch (result.result) {
                    case Succsess:
                        // Expects the first result object to be a Film. The film is passed to the
                        // detail screen through the static frg_manager.film field, not through an
                        // intent extra.
                        ItemsClass.Film F = (ItemsClass.Film) result.resultObjects.get(0);
                        JCVideoPlayerStandard.releaseAllVideos();
                        Intent intent = new Intent(context, frg_manager.class);
                        frg_manager.film = F;
                        intent.putExtra("task", "Film_Detail");
                        context.startActivity(intent);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void failed() {
            }
        });
        // The request carries two keys: FilmId, which is the id passed in, and UserId, which is
        // the current profile's id.
        ItemsClass.CreateRequest req = new ItemsClass.CreateRequest(ItemsClass.Requests.Find, ItemsClass.CreateRequest.LoadType.Progress);
        req.AddKey("FilmId", Id);
        req.AddKey("UserId", Me.user.Id);
        WS.ReadFromWebService(req);
    }

    /**
     * Sets up preferences, the profile, the database, the rows, the web client and the views, then
     * starts the first home-list load. Screen size, WS and MainRowList all have to be ready before
     * that load runs, because its result is bound using them.
     */
    public void init() {
        // For the account whose Id is 10012, shows the device's push id as a toast. This check
        // runs before the saved Id is read from preferences below.
        if (Me.user.Id == 10012)
            MTC.Toast_Print(context, Pushe.getPusheId(context));
        sharedPrefs = context.getSharedPreferences("sharedBuyApp", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();
        purchase = ZarinPal.getPurchase(Main.this);
        ZarinPal.getPaymentRequest();
        // The default category is Id -1 with the "All" label, the same values GetDB gives the
        // first entry of Cat_List.
        Me.cat.Id = -1;
        Me.cat.Name = MTC.StringValue(context, R.string.All);
        // An Id of 0 means no user was saved. Elsewhere, Id != 0 is the test for showing a
        // greeting.
        Me.user.Id = sharedPrefs.getInt("Id", 0);
        Me.user.Name = sharedPrefs.getString("Name", "");
        Me.user.Date = sharedPrefs.getString("Date", "");
        Me.user.Email = sharedPrefs.getString("Email", "");
        // setStatusBarColor exists from API 21 onward. The block at 224 repeats the color and also
        // clears the translucent flag, which setStatusBarColor needs in order to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.Color_A));
        }
        // Opens the local database once per process, before GetDB queries it on its background
        // thread.
        if (ConnectToSQL.database == null)
            ConnectToSQL.SetConnectDB(context);
        new GetDB().execute(ItemsClass.Requests.FavCat);
        // Reads the first five entries of the rows array, so that array must have at least five
        // items. Each entry's index is passed to MainRow together with its title.
        MainRowList = new ArrayList<>();
        String[] STR_RowList = context.getResources().getStringArray(R.array.rows);
        for (int a = 0; a < 5; a++) {
            ItemsClass.MainRow m = new ItemsClass.MainRow(STR_RowList[a], a);
            MainRowList.add(m);
        }
        MainList = (RecyclerView) findViewById(R.id.mainList);
        TextView Penam_Text = (TextView) findViewById(R.id.Pm);
        // Shows the profile's Pm text, if there is any, and saves it under "PM".
        if (MTC.isTextValid(Me.user.Pm)) {
            Penam_Text.setText(Me.user.Pm);
            Penam_Text.setVisibility(View.VISIBLE);
            editor.putString("PM", Me.user.Pm);
            editor.commit();
        }
        linlaHeaderProgress = (LinearLayout) findViewById(R.id.linlaHeaderProgress);
        LoadLayout = (LinearLayout) findViewById(R.id.Load);
        MainSwipe = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        // SERVERHOST becomes the SOAP namespace and SERVER the endpoint address. The three views
        // passed in are the indicators used by requests with Pro 0.
        WS = new WebServices(context, SERVERHOST, SERVER, linlaHeaderProgress, LoadLayout, MainSwipe);
        Window window = this.getWindow();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(Main.this, R.color.Color_A));
        }
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // Width and height come from the default display. They are stored before the first load
        // because binding uses ScreenWidth to size the banners.
        ScreenWidth = display.getWidth();
        ScreenHeight = display.getHeight();
        // The first load passes false, so the header progress bar is shown while it runs.
        new LoadJobs(Main.this).DoLoadDetail(false);
        MainSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe passes true, so only the swipe spinner is shown and the header bar stays
                // hidden.
                new LoadJobs(Main.this).DoLoadDetail(true);
            }
        });
        // LoadLayout is the panel onPostExecute shows when the home list is empty or fails.
        // Tapping it runs the load again.
        LoadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new LoadJobs(Main.this).DoLoadDetail(false);
            }
        });
        initDraw();
        initUpdate();   // after initDraw, which reads the installed verCode that the check sends
    }

    /**
     * Posts the installed version to the update endpoint. If the server reports a newer version,
     * it shows a download dialog.
     */
    private void initUpdate() {
        HashMap<String, String> postData = new HashMap<String, String>();
        // The version is sent as the Float's text, so a versionName of "2.5" is sent as "2.5".
        postData.put("Version", "" + verCode);
        @SuppressLint("StaticFieldLeak") PostResponseAsyncTask task = new PostResponseAsyncTask(context, postData, false,
                new AsyncResponse() {
                    @Override
                    public void processFinish(String s) {
                        try {
                            // Expects a JSON array and reads only its first object into an Update.
                            JSONArray json = new JSONArray(s);
                            ItemsClass.Update up = new ItemsClass.Update();
                            final ItemsClass.Update finalUp = up.SetIn(json.getJSONObject(0));
                            DialogT = new DialogTip(context);
                            DialogT.SetLay(R.layout.alert_black);
                            // The download button opens the update's Address with a VIEW intent,
                            // which is handled by whatever app accepts that URI.
                            DialogT.SetPositive(StringValue(R.string.download), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(finalUp.Address)));
                                }
                            });
                            // The dialog appears only for a strictly higher server version. For
                            // example, installed 2.1 and server 2.3 shows it, while 2.3 against
                            // 2.3 does not.
                            if (finalUp.Version > verCode)
                                DialogT.DialogTip(finalUp.Name, finalUp.Description, -1);
                        } catch (JSONException e) {
                            // A response that is not valid JSON only prints a stack trace, and no
                            // dialog appears.
                            e.printStackTrace();
                        }
                    }
                });
        task.execute("https://" + Main.Domain + "/Update.php");
    }

    /**
     * Reads the installed version, fills the drawer labels, and sends every drawer and toolbar tap
     * to one shared click listener. Sharing is handled by its own listener.
     */
    private void initDraw() {
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ImageView Menu = (ImageView) findViewById(R.id.menu);
        ImageView search = (ImageView) findViewById(R.id.search);
        LinearLayout Login = (LinearLayout) findViewById(R.id.Login);
        TextView Cost = (TextView) findViewById(R.id.Cost);
        TextView Name = (TextView) findViewById(R.id.Name);
        TextView version = (TextView) findViewById(R.id.version);
        LinearLayout Best = (LinearLayout) findViewById(R.id.Best);
        LinearLayout IMDBL = (LinearLayout) findViewById(R.id.IMDB);
        LinearLayout Doubl = (LinearLayout) findViewById(R.id.Double);
        LinearLayout Marvel = (LinearLayout) findViewById(R.id.Marvel);
        LinearLayout DC = (LinearLayout) findViewById(R.id.DC);
        LinearLayout BoxOffice = (LinearLayout) findViewById(R.id.BoxOffice);
        LinearLayout ActorL = (LinearLayout) findViewById(R.id.Actors);
        LinearLayout ActorD = (LinearLayout) findViewById(R.id.ActorsDir);
        LinearLayout DirectL = (LinearLayout) findViewById(R.id.Director);
        LinearLayout Actor1 = (LinearLayout) findViewById(R.id.Actors1);
        LinearLayout Actor2 = (LinearLayout) findViewById(R.id.Actors2);
        LinearLayout Actor3 = (LinearLayout) findViewById(R.id.Actors3);
        LinearLayout Download = (LinearLayout) findViewById(R.id.Downloads);
        LinearLayout ReqFilm = (LinearLayout) findViewById(R.id.ReqFilm);
        LinearLayout Support = (LinearLayout) findViewById(R.id.Support);
        LinearLayout shareing = (LinearLayout) findViewById(R.id.Shareing);
        Name.setVisibility(View.GONE);
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // versionName must parse as a float, such as "2.5". A name with two dots, like "2.5.1",
        // makes Float.valueOf throw.
        verCode = Float.valueOf(pInfo.versionName);
        packName = pInfo.packageName;
        version.setText(StringValue(R.string.Version) + " " + verCode);
        version.setVisibility(View.GONE);
        // The greeting prefers UserName when it holds valid text and falls back to Name. It stays
        // blank for a user with Id 0.
        if (Me.user.Id != 0)
            Name.setText(StringValue(R.string.Hello) + " " + (MTC.isTextValid(Me.user.UserName) ? Me.user.UserName : Me.user.Name));
        // Every screen this listener opens first stops inline video with releaseAllVideos.
        // Parameters go through frg_manager's static fields, and the intent carries only the
        // "task" name.
        View.OnClickListener OC = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap closes the open drawer unless it hit the Actors or ActorsDir header. Those
                // two only expand or collapse a sub-list inside the drawer, so the drawer has to
                // stay open.
                if (drawer.isDrawerOpen(Gravity.RIGHT) && v.getId() != R.id.Actors
                        && v.getId() != R.id.ActorsDir)
                    drawer.closeDrawers();
                switch (v.getId()) {
                    case R.id.Actors:
                        LinearLayout Actor = (LinearLayout) findViewById(R.id.ActorLay);
                        // Flips the sub-list between VISIBLE and GONE on each tap.
                        Actor.setVisibility(Actor.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
                        break;
                    // Actors1, Actors2, Actors3 and Director all open the same SearchActor task.
                    // They differ only in the GenderType they set: -1, 0, 1 and 2.
                    case R.id.Actors1:
                        JCVideoPlayerStandard.releaseAllVideos();
                        Intent myIntent1 = new Intent(context, frg_manager.class);
                        frg_manager.GenderType = -1;
                        frg_manager.SearchQuery = "";
                        myIntent1.putExtra("task", ItemsClass.Requests.SearchActor.name());
                        startActivityForResult(myIntent1, 0);
                        break;
                    case R.id.Actors2:

                        JCVideoPlayerStandard.releaseAllVideos();
                        Intent myIntent2 = new Intent(context, frg_manager.class);
                        frg_manager.GenderType = 0;
                        frg_manager.SearchQuery = "";
                        myIntent2.putExtra("task", ItemsClass.Requests.SearchActor.name());
                        startActivityForResult(myIntent2, 0);

                        break;
                    case R.id.Actors3:
                        JCVideoPlayerStandard.releaseAllVideos();
                        Intent myIntent3 = new Intent(context, frg_manager.class);
                        frg_manager.GenderType = 1;
                        frg_manager.SearchQuery = "";
                        myIntent3.putExtra("task", ItemsClass.Requests.SearchActor.name());
                        startActivityForResult(myIntent3, 0);
                        break;
                    case R.id.ActorsDir:
                        LinearLayout ActorDir = (LinearLayout) findViewById(R.id.ActorDirLay);
                        ActorDir.setVisibility(ActorDir.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
                        break;
                    // The DC, Marvel, IMDB, Double and Best entries all open the Search task. Each
                    // sets its own SearchType code, with Cat set to the None code and an empty
                    // query.
                    case R.id.DC:
                        JCVideoPlayerStandard.releaseAllVideos();
                        Intent myIntent = new Intent(context, frg_manager.class);
                        frg_manager.SearchType = ItemsClass.ItemType.DC.getCode();
                        frg_manager.Cat = ItemsClass.ItemType.None.getCode();
                        frg_manager.SearchQuery = "";
                        myIntent.putExtra("task", ItemsClass.Requests.Search.name());
                        startActivityForResult(myIntent, 0);
                        break;
                    case R.id.Marvel:
                        JCVideoPlayerStandard.releaseAllVideos();
                        Intent myIntent25 = new Intent(context, frg_manager.class);
                        frg_manager.SearchType = ItemsClass.ItemType.Marvel.getCode();
                        frg_manager.Cat = ItemsClass.ItemType.None.getCode();
                        frg_manager.SearchQuery = "";
                        myIntent25.putExtra("task", ItemsClass.Requests.Search.name());
                        startActivityForResult(myIntent25, 0);
                        break;
                    case R.id.IMDB:
                        JCVideoPlayerStandard.releaseAllVideos();
                        Intent myIntent21 = new Intent(context, frg_manager.class);
                        frg_manager.SearchType = ItemsClass.ItemType.IMDBFilm.getCode();
                        frg_manager.Cat = ItemsClass.ItemType.None.getCode();
                        frg_manager.SearchQuery = "";
                        myIntent21.putExtra("task", ItemsClass.Requests.Search.name());
                        startActivityForResult(myIntent21, 0);
                        break;
                    case R.id.Double:
                        JCVideoPlayerStandard.releaseAllVideos();
                        Intent myIntent22 = new Intent(context, frg_manager.class);
                        frg_manager.SearchType = ItemsClass.ItemType.DoubleFilm.getCode();
                        frg_manager.Cat = ItemsClass.ItemType.None.getCode();
                        frg_manager.SearchQuery = "";
                        myIntent22.putExtra("task", ItemsClass.Requests.Search.name());
                        startActivityForResult(myIntent22, 0);
                        break;
                    case R.id.Best:
                        JCVideoPlayerStandard.releaseAllVideos();
                        Intent myIntent23 = new Intent(context, frg_manager.class);
                        frg_manager.SearchType = ItemsClass.ItemType.BestFilm.getCode();
                        frg_manager.Cat = ItemsClass.ItemType.None.getCode();
                        frg_manager.SearchQuery = "";
                        myIntent23.putExtra("task", ItemsClass.Requests.Search.name());
                        startActivityForResult(myIntent23, 0);
                        break;
                    // BoxOffice sets no frg_manager statics, so the target screen sees whatever
                    // values earlier navigation left there.
                    case R.id.BoxOffice:
                        JCVideoPlayerStandard.releaseAllVideos();
                        Intent myIntent24 = new Intent(context, frg_manager.class);
                        myIntent24.putExtra("task", ItemsClass.Requests.BoxOffice.name());
                        startActivityForResult(myIntent24, 0);
                        break;
                    case R.id.Director:
                        JCVideoPlayerStandard.releaseAllVideos();
                        Intent myIntent234 = new Intent(context, frg_manager.class);
                        frg_manager.GenderType = 2;
                        frg_manager.SearchQuery = "";
                        myIntent234.putExtra("task", ItemsClass.Requests.SearchActor.name());
                        startActivityForResult(myIntent234, 0);
                        break;
                    case R.id.Downloads:
                        JCVideoPlayerStandard.releaseAllVideos();
                        Intent myIntent5 = new Intent(context, frg_manager.class);
                        myIntent5.putExtra("task", ItemsClass.Requests.FavFilm.name());
                        frg_manager.SearchQuery = "";
                        // This is the only drawer entry that uses request code 1301.
                        // onActivityResult treats every request code the same way.
                        startActivityForResult(myIntent5, 1301);
                        break;
                    case R.id.menu:
                        // Refreshes the greeting with Name, not UserName, each time the menu
                        // opens. The drawer is anchored to the right edge.
                        if (Me.user.Id != 0)
                            Name.setText(StringValue(R.string.Hello) + " " + Me.user.Name);
                        drawer.openDrawer(Gravity.RIGHT);
                        break;
                    case R.id.search:
                        JCVideoPlayerStandard.releaseAllVideos();
                        Intent myIntent6 = new Intent(context, frg_manager.class);
                        frg_manager.SearchType = ItemsClass.ItemType.None.getCode();
                        frg_manager.Cat = ItemsClass.ItemType.None.getCode();
                        frg_manager.SearchQuery = "";
                        myIntent6.putExtra("task", ItemsClass.Requests.Search.name());
                        startActivityForResult(myIntent6, 0);
                        break;
                    case R.id.ReqFilm:
                        // OpenReqFilm runs only if CheckSign passes, and it repeats the same check
                        // itself.
                        if (Me.CheckSign(context))
                            OpenReqFilm();
                        break;
                    case R.id.Login:
                        JCVideoPlayerStandard.releaseAllVideos();
                        Intent myLogin = new Intent(context, frg_manager.class);
                        // Login opens the SetToken task.
                        myLogin.putExtra("task", ItemsClass.Requests.SetToken.name());
                        startActivityForResult(myLogin, 0);
                        break;
                    case R.id.Support:
                        initSupport();
                        break;
                }
            }
        };
        // Share is not in this list; it gets its own listener below.
        Menu.setOnClickListener(OC);
        search.setOnClickListener(OC);
        Login.setOnClickListener(OC);
        Best.setOnClickListener(OC);
        IMDBL.setOnClickListener(OC);
        Doubl.setOnClickListener(OC);
        Marvel.setOnClickListener(OC);
        DC.setOnClickListener(OC);
        BoxOffice.setOnClickListener(OC);
        ActorL.setOnClickListener(OC);
        ActorD.setOnClickListener(OC);
        DirectL.setOnClickListener(OC);
        Actor1.setOnClickListener(OC);
        Actor2.setOnClickListener(OC);
        Actor3.setOnClickListener(OC);
        ReqFilm.setOnClickListener(OC);
        Download.setOnClickListener(OC);
        Support.setOnClickListener(OC);

        // Shares the app's description text through the system chooser. Any exception while
        // starting the chooser is ignored.
        shareing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    String StrURI = StringValue(R.string.ShareApp_Des);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, StrURI);
                    context.startActivity(Intent.createChooser(shareIntent, StringValue(R.string.Share_KhanBar)));
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Back is handled in order: first an open detail dialog is dismissed, then an open drawer is
     * closed, and only after that does the double-press exit run.
     */
    @Override
    public void onBackPressed() {
        if (Detail_Dialog != null && Detail_Dialog.isShowing())
            Detail_Dialog.dismiss();
        else if (drawer.isDrawerOpen(Gravity.RIGHT))
            drawer.closeDrawers();
        else {
            // Calls the player library's static back handling once for each entry in mainjv before
            // the exit check.
            if (mainjv.size() > 0) {
                for (JCVideoPlayerStandard player : mainjv)
                    JCVideoPlayerStandard.backPress();
            }
            // A second press within the window stops video, finishes this activity and brings up
            // the home screen. For example, presses at 0 s and 1.5 s exit, but presses at 0 s and
            // 2.5 s only show the toast twice.
            if (doubleBackToExitPressedOnce) {
                JCVideoPlayerStandard.releaseAllVideos();
                finish();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return;
            }
            // The first press only sets the flag and shows a toast that explains a second press is
            // needed.
            doubleBackToExitPressedOnce = true;
            MTC.Toast_Print(context, StringValue(R.string.EXITTWOTIME), R.drawable
                    .error);
            // The flag resets after 2000 ms, so the second press has to come within two seconds.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Shows a full-screen support dialog with a chat entry and external contact links. It is
     * stored in Detail_Dialog so that back and a SendSupport success can dismiss it.
     */
    private void initSupport() {
        View view = getLayoutInflater().inflate(R.layout.support_layout, null);
        Detail_Dialog = DialogPlus.newDialog(context)
                .setContentHolder(new ViewHolder(view))
                .setContentWidth(LinearLayout.LayoutParams.MATCH_PARENT)
                .setContentHeight(LinearLayout.LayoutParams.MATCH_PARENT)
                .create();
        Detail_Dialog.show();
        ImageView tlg = (ImageView) view.findViewById(R.id.tlg);
        ImageView insta = (ImageView) view.findViewById(R.id.insta);
        ImageView gmail = (ImageView) view.findViewById(R.id.gmail);
        ImageView mh = (ImageView) view.findViewById(R.id.mh);
        ImageView Ticket = (ImageView) view.findViewById(R.id.Ticket);
        Ticket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JCVideoPlayerStandard.releaseAllVideos();
                Intent intent = new Intent(context, frg_manager.class);
                // The chat partner is passed as a new User with Id 10012 through the static
                // frg_manager.user.
                frg_manager.user = new ItemsClass.User();
                frg_manager.user.Id = 10012;
                // A user whose own Id is 10012 gets the ChatList task. Everyone else gets Chats.
                intent.putExtra("task", Me.user.Id == 10012 ? ItemsClass.Requests.ChatList.name() : ItemsClass.Requests.Chats.name());
                frg_manager.SearchQuery = "";
                startActivity(intent);
            }
        });
        tlg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each social icon opens a fixed web address with a VIEW intent, which a browser
                // or a matching app handles.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_app")));
            }
        });
        mh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_app_support")));
            }
        });
        insta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/example_app")));
            }
        });
        gmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a mailto URI for the fixed address with an empty subject, and shows a
                // chooser that has no title.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "example_app@mail.example", null));
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                context.startActivity(Intent.createChooser(intent, null));
            }
        });
    }

    /**
     * Opens a bottom dialog where a signed-in user types the name of a film to request. The text
     * is sent as a SetReq call.
     */
    private void OpenReqFilm() {
        if (!Me.CheckSign(context))
            return;
        View view = getLayoutInflater().inflate(R.layout.abuse_dialog, null);
        DialogP = DialogPlus.newDialog(context)
                .setContentHolder(new ViewHolder(view))
                .setGravity(Gravity.BOTTOM)
                .setContentWidth(LinearLayout.LayoutParams.MATCH_PARENT)
                .setContentHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                .setBackgroundColorResId(R.color.BlackLight)
                .create();
        TextView Send = (TextView) view.findViewById(R.id.done);
        ImageView Back = (ImageView) view.findViewById(R.id.back);
        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the dialog also closes the soft keyboard, which the focused field had
                // opened.
                DialogP.dismiss();
                MTC.CloseKeyboard(context);
            }
        });
        EditText Abuse = (EditText) view.findViewById(R.id.Abuse);
        Abuse.requestFocus();
        MTC.BackEvent(Abuse);
        Send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sending is limited by a counter kept on the device under "REQ". It allows two
                // sends: 0 becomes 1, 1 becomes 2, and at 2 sending is refused.
                if (sharedPrefs.getInt("REQ", 0) > 1) {
                    MTC.Toast_Print(context, StringValue(R.string.Error_EnoughReq));
                    return;
                }
                ItemsClass.CreateRequest ReqData = new ItemsClass.CreateRequest(ItemsClass.Requests.SetReq, ItemsClass.CreateRequest.LoadType.Progress);
                // Empty text shows an error and sends nothing. The request object built above is
                // then dropped.
                if (!MTC.isTextValid(Abuse)) {
                    MTC.Toast_Print(context, StringValue(R.string.Error_Req));
                    return;
                }
                // The counter goes up before the call is made, so a request that later fails still
                // counts toward the limit.
                editor.putInt("REQ", sharedPrefs.getInt("REQ", 0) + 1);
                editor.commit();
                ReqData.AddKey("UserId", Me.user.Id);
                ReqData.AddKey("Name", Abuse.getText().toString());
                MTC.CloseKeyboard(context);
                // The request goes out with the shared WS. On success, Succsessful dismisses
                // DialogP and closes the keyboard.
                WS.ReadFromWebService(ReqData);
            }
        });
        DialogP.show();
    }

    /**
     * Shows Cat_List in a centered grid dialog. Tapping a category opens Search for that category.
     */
    private void OpenCat() {

        View view = getLayoutInflater().inflate(R.layout.cat_list, null);
        DialogP = DialogPlus.newDialog(context)
                .setContentHolder(new ViewHolder(view))
                .setGravity(Gravity.CENTER)
                .setContentWidth(LinearLayout.LayoutParams.WRAP_CONTENT)
                .setContentHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                .setBackgroundColorResId(android.R.color.transparent)
                .create();
        GridView list = (GridView) view.findViewById(R.id.list);
        TextView Des = (TextView) view.findViewById(R.id.Des);
        Des.setVisibility(View.GONE);
        CatAdapter Adapter = new CatAdapter(context, android.R.layout.simple_list_item_1, Cat_List);
        list.setAdapter(Adapter);
        DialogP.show();
    }

    private String StringValue(int ID) {
        return context.getResources().getString(ID);
    }

    /**
     * Resets the top banner pager for the first row and starts a 6-second auto-advance loop. Each
     * call replaces the handler and runnable from the previous bind.
     */
    public void CheckAdv(BaseHolder MainHolder) {
        Log.i("BOOKS", "onBindViewHolder: TOPBanner1");
        // Removes any page views left from an earlier bind before a new adapter is attached.
        MainHolder.viewPager.removeAllViews();
        if (customHandler != null) customHandler.removeCallbacks(BannerRun);   // the timer of the last bind
        customHandler = new Handler();
        // Auto-scrolls the top banner and jumps back to the first page after the last one
        BannerRun = new Runnable() {
            @Override
            public void run() {
                // Compares page objects by reference. With three banners the pager shows page 0,
                // then 1, then 2; at 2 the current item is the last one, so Backward is set.
                if (TopBanner.size() > 0 && TopBanner.get(MainHolder.viewPager.getCurrentItem()) == TopBanner.get(TopBanner.size() - 1))
                    Backward = true;
                // On the last page, the right scroll has nothing to move to, and the reset below
                // takes over.
                MainHolder.viewPager.arrowScroll(ViewPager.FOCUS_RIGHT);
                // The next tick is queued before the jump back, so the loop keeps running after
                // the reset.
                customHandler.postDelayed(this, 6000);
                if (Backward) {
                    Backward = false;
                    MainHolder.viewPager.setCurrentItem(0);
                }
            }
        };
        customHandler.removeCallbacks(BannerRun);
        // The first advance happens 6000 ms after the bind.
        customHandler.postDelayed(BannerRun, 6000);
        // The pager gets an adapter and indicator only when there are banners. The loop above
        // still runs when TopBanner is empty.
        if (TopBanner.size() > 0) {
            Log.i("BOOKS", "onBindViewHolder: TOPBanner2");
            // The pager height follows the screen width. For example, 1080 / 1.80 gives 600
            // pixels.
            MainHolder.viewPager.getLayoutParams().height = (int) (ScreenWidth / 1.80f);
            MainHolder.viewPager.setAdapter(new CustomPagerAdapter(Main.this));
            MainHolder.viewPager.setSoundEffectsEnabled(false);
            CircleIndicator indicator = (CircleIndicator) MainHolder.itemView.findViewById(R.id.indicator);
            if (indicator != null) {
                // The indicator is optional in the layout and is attached only when the view
                // exists.
                indicator.setViewPager(MainHolder.viewPager);
                indicator.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * When a screen opened for a result returns with Change set, the adapter is rebuilt. It is
     * attached only if rows exist.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (adapter != null && Change) {
            adapter = new BaseRy(MainRowList);
            if (MainRowList.size() > 0)
                MainList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            Change = false;
        }
    }

    /**
     * Applies the saved language, updates the profile button, makes or rebuilds the home adapter,
     * and cancels the background timer that onPause started.
     */
    @Override
    public void onResume() {
        super.onResume();
        Configuration config = getResources().getConfiguration();
        String lang = sharedPrefs.getString("lan", "fa-rIR");
        // Only "en-rUS" selects English. Every other saved value, including the default "fa-rIR",
        // selects "fa".
        lang = lang.equals("en-rUS") ? "en" : "fa";
        Locale locale;
        // Before API 22 the locale also gets a country: US for English and IR for Persian.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            locale = new Locale(lang.equals("en") ? "en" : "fa", lang.equals("en") ? "US" : "IR");
        } else
            locale = new Locale(lang.equals("en") ? "en" : "fa");
        Locale.setDefault(locale);
        Configuration c = new Configuration();
        c.locale = locale;
        // Pushes the new locale into the resources, so strings loaded from now on use that
        // language.
        getResources().updateConfiguration(c, getResources().getDisplayMetrics());
        ImageView Profile_Img = (ImageView) findViewById(R.id.Profile_Logo);
        // A signed-in user sees the profile icon and label in white. Otherwise the buy icon and
        // label appear, with the label in yellow.
        Profile_Img.setImageResource(Me.Sign(context) ? R.drawable.ic_profile : R.drawable.ic_dollar);
        TextView ProfileTxt = (TextView) findViewById(R.id.Cost);
        ProfileTxt.setText(Me.Sign(context) ? R.string.Profile : R.string.BuyShare);
        ProfileTxt.setTextColor(Me.Sign(context) ? 0xffffffff : context.getResources().getColor(R.color.yellow));
        // The first resume creates the adapter. It is attached only once there are rows to show.
        if (adapter == null) {
            adapter = new BaseRy(MainRowList);
            if (MainRowList.size() > 0)
                MainList.setAdapter(adapter);
        }
        // After Change is set, or after more than 20 seconds away, the rows are rebound from a
        // fresh adapter.
        if (Change || wasInBackground) {
            adapter = new BaseRy(MainRowList);
            if (MainRowList.size() > 0)
                MainList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            Change = false;
        }
        // Clears the LOAD gate so the next bind is not skipped.
        LOAD = false;
        stopActivityTransitionTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Starts the countdown that marks the activity as having been in the background.
        startActivityTransitionTimer();
    }

    /**
     * Each pause creates a new Timer with a single task, which sets wasInBackground after 20,000
     * ms.
     */
    public void startActivityTransitionTimer() {
        this.mActivityTransitionTimer = new Timer();
        this.mActivityTransitionTimerTask = new TimerTask() {
            public void run() {
                wasInBackground = true;
            }
        };

        this.mActivityTransitionTimer.schedule(mActivityTransitionTimerTask,
                MAX_ACTIVITY_TRANSITION_TIME_MS);
    }

    /**
     * Cancels the task and the timer if they exist, and clears the flag. Coming back after 5
     * seconds therefore leaves wasInBackground false.
     */
    public void stopActivityTransitionTimer() {
        if (this.mActivityTransitionTimerTask != null) {
            this.mActivityTransitionTimerTask.cancel();
        }

        if (this.mActivityTransitionTimer != null) {
            this.mActivityTransitionTimer.cancel();
        }

        this.wasInBackground = false;
    }

    /**
     * Fills the category grid and opens a category search when an item is tapped.
     */
    private class CatAdapter extends ArrayAdapter<ItemsClass.Category> {
        List<ItemsClass.Category> list = new ArrayList<>();

        public CatAdapter(Context context, int item, List<ItemsClass.Category> list) {
            super(context, item, list);
            this.list = list;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a new view on every call and does not reuse convertView.
            View view = getLayoutInflater().inflate(R.layout.cat_item, null);
            TextView Name = (TextView) view.findViewById(R.id.Title);
            Name.setText(list.get(position).Name);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JCVideoPlayerStandard.releaseAllVideos();
                    Intent myIntent6 = new Intent(context, frg_manager.class);
                    // Passes the tapped category's Id as Cat. The "All" entry passes -1.
                    frg_manager.Cat = list.get(position).Id;
                    frg_manager.SearchType = ItemsClass.ItemType.None.getCode();
                    frg_manager.SearchQuery = "";
                    myIntent6.putExtra("task", ItemsClass.Requests.Search.name());
                    startActivity(myIntent6);
                    // Dismisses DialogP, which is the category dialog when OpenCat was the last to
                    // set it.
                    DialogP.dismiss();
                }
            });
            return view;
        }
    }

    /**
     * Provides one pager page per TopBanner entry. Tapping a page opens that film's detail screen.
     */
    public class CustomPagerAdapter extends PagerAdapter {

        private Context mContext;

        public CustomPagerAdapter(Context context) {
            mContext = context;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, final int position) {
            // Pages map directly to TopBanner indexes, so the list must not shrink while the pager
            // is showing.
            final ItemsClass.Top top = TopBanner.get(position);
            View view = getLayoutInflater().inflate(R.layout.slider_item_backup, collection, false);
            ImageView Image = (ImageView) view.findViewById(R.id.Image);
            RelativeLayout root = (RelativeLayout) view.findViewById(R.id.root);
            TextView Name = (TextView) view.findViewById(R.id.Name);
            Image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JCVideoPlayerStandard.releaseAllVideos();
                    Intent myIntent5 = new Intent(context, frg_manager.class);
                    frg_manager.film = top.film;
                    myIntent5.putExtra("task", "Film_Detail");
                    // Opens the detail screen with request code 1301. The film is passed through
                    // the static frg_manager.film field.
                    startActivityForResult(myIntent5, 1301);
                }
            });
            Name.setText(top.film.Name + " " + top.film.Year);
            // The frame is half the screen width high and the image is width / 1.80. At 1080 wide
            // that gives 540 and 600 pixels.
            root.getLayoutParams().height = (int) (ScreenWidth / 2.0f);
            Image.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            Image.getLayoutParams().height = (int) (ScreenWidth / 1.80f);
            collection.addView(view);
            // Loads the film's second banner image with 12 dp rounded corners, showing a
            // placeholder while it loads.
            Glide.with(context)
                    .load(top.film.getBanner2())
                    .placeholder(R.drawable.ic_thump_top)
                    .bitmapTransform(new RoundedCornersTransformation(context, MTC.dpToPixel(context, 12), 0))
                    .into(Image);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            // Removes exactly the view that instantiateItem added for this page.
            collection.removeView((View) view);
        }

        @Override
        public int getCount() {
            return TopBanner.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so the page key and the view are the
            // same object.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Pages have no titles.
            return "";
        }
    }

    /**
     * Runs SOAP calls on AsyncTasks and sends their results to screen updates. The Pro field of
     * each request chooses the indicator mode: 0 uses the main-screen views, 1 a modal progress
     * dialog, and 2 views carried inside the request.
     */
    class WebServices {
        /**
         * Both start as empty requests, so the reference comparison in onPostExecute always has an
         * object to compare against.
         */
        private ItemsClass.CreateRequest LastRequest = new ItemsClass.CreateRequest(), ProLastRequest = new ItemsClass.CreateRequest();
        private LinearLayout linlaHeaderProgress;
        private LinearLayout LoadLayout;
        private RecyclerView ProGrid;
        private SwipeRefreshLayout Swip;
        private Context mContext;
        /**
         * Both defaults are replaced by the constructor arguments.
         */
        String WebServiceAddress = "" + SERVER;
        String NAMESPACE = "";
        private ListView ProList;

        WebServices(Context context, String NAMESPACE, String WebServiceAddress, LinearLayout linlaHeaderProgress, LinearLayout LoadLayout, SwipeRefreshLayout Swip) {
            this.NAMESPACE = NAMESPACE;
            this.WebServiceAddress = WebServiceAddress;
            this.linlaHeaderProgress = linlaHeaderProgress;
            this.LoadLayout = LoadLayout;
            this.Swip = Swip;
            mContext = context;
        }

        /**
         * Only Pro 0 requests are recorded as LastRequest. For that mode, a response to any older
         * request is dropped in onPostExecute.
         */
        void ReadFromWebService(ItemsClass.CreateRequest data) {
            if (data.Pro == 0) {
                LastRequest = data;
            }
            new ReadDatabase(data).execute(data);

        }

        /**
         * Forces mode 2 and places the caller's own progress, retry and swipe views on the
         * request, so the main-screen indicators are not touched.
         */
        void ReadFromWebService(ItemsClass.CreateRequest data, LinearLayout linlaHeaderProgress1, LinearLayout LoadLayout1, SwipeRefreshLayout Swip1, ListView ProList) {
            data.Pro = 2;
            data.ProlinlaHeaderProgress = linlaHeaderProgress1;
            data.ProLoadLayout = LoadLayout1;
            data.ProSwip = Swip1;
            ProLastRequest = data;
            this.ProList = ProList;
            new ReadDatabase(data).execute(data);
        }

        /**
         * Does the same as the list variant, but records a RecyclerView instead.
         */
        void ReadFromWebService(ItemsClass.CreateRequest data, LinearLayout linlaHeaderProgress1, LinearLayout LoadLayout1, SwipeRefreshLayout Swip1, RecyclerView grid) {
            data.Pro = 2;
            data.ProlinlaHeaderProgress = linlaHeaderProgress1;
            data.ProLoadLayout = LoadLayout1;
            data.ProSwip = Swip1;
            ProLastRequest = data;
            ProGrid = grid;
            new ReadDatabase(data).execute(data);
        }

        /**
         * Rejects null, empty text and the literal text "null", which counts as no data.
         */
        private boolean isTextValid(String text) {
            return !TextUtils.isEmpty(text) && text != null && text != "" && !text.equals("null") && !text.equals(null);
        }

        private String StringValue(int ID) {
            return mContext.getResources().getString(ID);
        }

        /**
         * Makes one SOAP call and sorts its text reply into a result status with parsed objects.
         * Every exception inside becomes ERROR_Failed.
         */
        private ItemsClass.ResultReadDataBase calculate(ItemsClass.CreateRequest Do) {
            ItemsClass.ResultReadDataBase ret = new ItemsClass.ResultReadDataBase();
            ret.MyReq = Do;
            ItemsClass.Requests We = Do.MyReq;
            ret.result = ItemsClass.ResultReadDataBase.Error.Succsess;
            try {
                String WE = We.name();
                // The SOAP action is the namespace followed by the request's enum name, and the
                // same name is used as the method element.
                String SOAP_ACTION = NAMESPACE + WE;
                SoapObject Request = new SoapObject(NAMESPACE, WE);
                for (Pair<String, Object> request : Do.listKey)
                    Request.addProperty(request.first, request.second instanceof Integer ? (int) request.second : (String) request.second);
                // Uses a SOAP 1.1 envelope with .NET-style encoding, as an ASMX endpoint expects.
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(Request);
                HttpTransportSE httpTransport = new HttpTransportSE(WebServiceAddress);
                httpTransport.call(SOAP_ACTION, envelope);
                // The reply must be a single primitive value. Its text is parsed as JSON below.
                SoapPrimitive ResultMy = (SoapPrimitive) envelope.getResponse();
                String result = String.valueOf(ResultMy);
                // Text longer than 3 characters that has no "Result" key is parsed as data, either
                // as an object or as an array depending on isObject. For example, "[]" has length
                // 2 and becomes ERROR_Empty.
                if (isTextValid(result) && result.length() > 3 && !result.contains("Result"))
                    if (!Do.isObject)
                        ret.resultObjects = GetClasses(ret, result);
                    else
                        ret.resultObjects = GetClassesObj(ret, result);
                else {
                    // A status reply such as [{"Result":"1"}] gives Succsessful. Any other number
                    // gives ERROR_Failed.
                    if (result.contains("Result")) {
                        JSONArray rss = new JSONArray(result);
                        JSONObject c = rss.getJSONObject(0);
                        int my = Integer.parseInt(c.getString("Result"));
                        if (my == 1)
                            ret.result = ItemsClass.ResultReadDataBase.Error.Succsess;
                        else ret.result = ItemsClass.ResultReadDataBase.Error.ERROR_Failed;
                    } else if (!isTextValid(result) || result.length() <= 3)
                        ret.result = ItemsClass.ResultReadDataBase.Error.ERROR_Empty;
                }
            } catch (Exception e) {
                // Network errors, casts and JSON parse failures all land here, including a missing
                // key in a home-list response.
                ret.result = ItemsClass.ResultReadDataBase.Error.ERROR_Failed;
            }
            return ret;
        }

        /**
         * Parses an array reply. Only Banner requests produce objects; any other request type
         * returns an empty list while still counting as a success.
         */
        private List<Object> GetClasses(ItemsClass.ResultReadDataBase ret, String Res) throws JSONException {
            List<Object> ResList = new ArrayList<>();
            JSONArray rss = new JSONArray(Res);
            Log.d("RESULTMY_" + ret.MyReq.MyReq.name(), Res + ":::");
            for (int a = 0; a < rss.length(); a++) {
                JSONObject c = rss.getJSONObject(a);
                switch (ret.MyReq.MyReq) {
                    case Banner:
                        ItemsClass.Top T = new ItemsClass.Top();
                        ResList.add(T.SetIn(c));
                        break;
                }
            }
            return ResList;
        }

        /**
         * Parses an object reply into a list with fixed positions. Succsessful relies on these
         * positions, so their order must not change.
         */
        private List<Object> GetClassesObj(ItemsClass.ResultReadDataBase ret, String Res) throws JSONException {
            List<Object> ResList = new ArrayList<>();
            JSONObject rss = new JSONObject(Res);
            Log.d("RESULTMY_" + ret.MyReq.MyReq.name(), Res + ":::");
            switch (ret.MyReq.MyReq) {
                case GetHomeList:
                    // Parsing a new home list also resets the player list used by back handling.
                    mainjv = new ArrayList<>();
                    // Each section is read as a string and parsed again as a JSON array. A missing
                    // key throws, and calculate turns that into ERROR_Failed.
                    JSONArray Row1 = new JSONArray(rss.getString("List1"));
                    List<ItemsClass.Film> list1 = new ArrayList<>();
                    for (int b = 0; b < Row1.length(); b++) {
                        JSONObject c = Row1.getJSONObject(b);
                        ItemsClass.Film m1 = new ItemsClass.Film();
                        m1 = m1.SetInFilm(c);
                        list1.add(m1);
                    }
                    // The output order is List1, List2, List4, List5, List3, Adv, User. So row 2
                    // gets List4, row 3 gets List5 and row 4 gets List3.
                    ResList.add(list1);
                    JSONArray Row2 = new JSONArray(rss.getString("List2"));
                    List<ItemsClass.Film> list2 = new ArrayList<>();
                    for (int b = 0; b < Row2.length(); b++) {
                        JSONObject c = Row2.getJSONObject(b);
                        ItemsClass.Film m1 = new ItemsClass.Film();
                        m1 = m1.SetInFilm(c);
                        list2.add(m1);
                    }
                    ResList.add(list2);
                    JSONArray Row4 = new JSONArray(rss.getString("List4"));
                    List<ItemsClass.Film> list4 = new ArrayList<>();
                    for (int b = 0; b < Row4.length(); b++) {
                        JSONObject c = Row4.getJSONObject(b);
                        ItemsClass.Film m1 = new ItemsClass.Film();
                        m1 = m1.SetInFilm(c);
                        list4.add(m1);
                    }
                    ResList.add(list4);
                    JSONArray Row5 = new JSONArray(rss.getString("List5"));
                    List<ItemsClass.Film> list5 = new ArrayList<>();
                    for (int b = 0; b < Row5.length(); b++) {
                        JSONObject c = Row5.getJSONObject(b);
                        ItemsClass.Film m1 = new ItemsClass.Film();
                        m1 = m1.SetInFilm(c);
                        list5.add(m1);
                    }
                    ResList.add(list5);
                    JSONArray Row3 = new JSONArray(rss.getString("List3"));
                    List<ItemsClass.Film> list3 = new ArrayList<>();
                    for (int b = 0; b < Row3.length(); b++) {
                        JSONObject c = Row3.getJSONObject(b);
                        ItemsClass.Film m1 = new ItemsClass.Film();
                        m1 = m1.SetInFilm(c);
                        list3.add(m1);
                    }
                    ResList.add(list3);
                    // Position 5 holds the ads. Each row's banner reads its ad by index.
                    JSONArray Adv = new JSONArray(rss.getString("Adv"));
                    List<ItemsClass.Adv> Advlist = new ArrayList<>();
                    for (int b = 0; b < Adv.length(); b++) {
                        JSONObject c = Adv.getJSONObject(b);
                        ItemsClass.Adv F = new ItemsClass.Adv();
                        F = F.SetIn(c);
                        Advlist.add(F);
                    }
                    ResList.add(Advlist);
                    // Position 6 holds the user list. Only its first entry is used, and the list
                    // may be empty.
                    JSONArray user = new JSONArray(rss.getString("User"));
                    List<ItemsClass.User> Userlist = new ArrayList<>();
                    for (int b = 0; b < user.length(); b++) {
                        JSONObject c = user.getJSONObject(b);
                        ItemsClass.User u = new ItemsClass.User();
                        u = u.SetIn(c);
                        Userlist.add(u);
                    }
                    ResList.add(Userlist);
                    break;
            }
            return ResList;
        }

        /**
         * Applies a successful result to the screen. It runs on the UI thread from onPostExecute.
         */
        private void Succsessful(ItemsClass.ResultReadDataBase ret) {
            switch (ret.MyReq.MyReq) {
                case GetHomeList:
                    JCVideoPlayerStandard.releaseAllVideos();
                    // Positions 0 to 4 of the parsed list become the Films of rows 0 to 4. For
                    // example, position 2, which holds List4, fills row 2.
                    MainRowList.get(0).Films = (List) ret.resultObjects.get(0);
                    MainRowList.get(1).Films = (List) ret.resultObjects.get(1);
                    MainRowList.get(2).Films = (List) ret.resultObjects.get(2);
                    MainRowList.get(3).Films = (List) ret.resultObjects.get(3);
                    MainRowList.get(4).Films = (List) ret.resultObjects.get(4);
                    List<ItemsClass.Adv> Advlist = (List) ret.resultObjects.get(5);
                    List<ItemsClass.User> Userlist = (List) ret.resultObjects.get(6);
                    // A returned user replaces the whole Me.user, and its Date is saved. Later
                    // requests then use that user's Id.
                    if (Userlist.size() > 0) {
                        ItemsClass.User u = Userlist.get(0);
                        editor.putString("Date", u.Date);
                        editor.commit();
                        Me.user = u;
                    }
                    // The ads are copied into a new list instead of the parsed one being shared.
                    Adv_List = new ArrayList<>();
                    for (Object item : Advlist)
                        Adv_List.add((ItemsClass.Adv) item);
                    LOAD = false;
                    // A fresh adapter is set even when rows are empty, and it rebinds every row.
                    adapter = new BaseRy(MainRowList);
                    MainList.setAdapter(adapter);
                    break;
                case SetReq:
                    MTC.Snack_Print(context, StringValue(R.string.Done_SetReq));
                    // Dismisses DialogP, which is the film-request dialog, and hides the keyboard.
                    DialogP.dismiss();
                    MTC.CloseKeyboard(context);
                    break;
                case SendSupport:
                    MTC.Toast_Print(context, StringValue(R.string.Done_sendSupprt));
                    Detail_Dialog.dismiss();
                    break;
            }
        }

        /**
         * Runs one request off the UI thread and restores its indicators afterwards.
         */
        private class ReadDatabase extends AsyncTask<ItemsClass.CreateRequest, Void, ItemsClass.ResultReadDataBase> {
            Dialog mProgress;

            /**
             * The constructor runs on the caller's thread before execute, so the indicators appear
             * at once.
             */
            public ReadDatabase(ItemsClass.CreateRequest Req) {
                switch (Req.Pro) {
                    case 0:
                        // Mode 0 skips the header bar during a swipe, then resets IsSwipRefresh so
                        // a reused request shows the bar again.
                        if (linlaHeaderProgress != null && !Req.IsSwipRefresh)
                            linlaHeaderProgress.setVisibility(View.VISIBLE);
                        Req.IsSwipRefresh = false;
                        if (LoadLayout != null)
                            LoadLayout.setVisibility(View.GONE);
                        break;
                    case 1:
                        // Mode 1 shows a modal progress dialog with no title on a transparent
                        // background. onPostExecute dismisses it.
                        mProgress = new Dialog(mContext);
                        mProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        mProgress.setContentView(R.layout.progress);
                        mProgress.getWindow().setBackgroundDrawableResource(R.drawable.transparent_style);
                        mProgress.show();
                        break;
                    case 2:
                        // Mode 2 changes only the views carried inside the request.
                        if (Req.ProlinlaHeaderProgress != null && !Req.IsSwipRefresh)
                            Req.ProlinlaHeaderProgress.setVisibility(View.VISIBLE);
                        if (Req.ProLoadLayout != null)
                            Req.ProLoadLayout.setVisibility(View.GONE);
                        break;
                }
            }

            /**
             * calculate already catches failures in the call and in parsing. This catch only
             * covers exceptions thrown outside its try.
             */
            @Override
            protected ItemsClass.ResultReadDataBase doInBackground(ItemsClass.CreateRequest... Do) {
                try {
                    return calculate(Do[0]);
                } catch (Exception e) {
                    ItemsClass.ResultReadDataBase R = new ItemsClass.ResultReadDataBase();
                    R.MyReq = Do[0];
                    R.result = ItemsClass.ResultReadDataBase.Error.ERROR_UnKnowenResult;
                    return R;
                }
            }

            /**
             * Hides the indicators for the request's mode, drops stale mode-0 replies, and then
             * acts on the status.
             */
            @Override
            protected void onPostExecute(ItemsClass.ResultReadDataBase result) {
                ItemsClass.Requests type = result.MyReq.MyReq;
                switch (result.MyReq.Pro) {
                    case 0:
                        if (linlaHeaderProgress != null)
                            linlaHeaderProgress.setVisibility(View.GONE);
                        if (Swip != null)
                            Swip.setRefreshing(false);
                        // Compares by reference. If a refresh starts before an earlier load
                        // finishes, the earlier reply only hides the spinners and is ignored.
                        if (LastRequest != result.MyReq)
                            return;
                        break;
                    case 1:
                        if (mProgress != null && mProgress.isShowing())
                            mProgress.dismiss();
                        break;
                    case 2:
                        if (result.MyReq.ProlinlaHeaderProgress != null)
                            result.MyReq.ProlinlaHeaderProgress.setVisibility(View.GONE);
                        if (result.MyReq.ProSwip != null)
                            result.MyReq.ProSwip.setRefreshing(false);
                        break;
                }
                if (result != null) {
                    switch (result.result) {
                        case Succsess:
                            // Success is passed to Succsessful, which handles each request type.
                            Succsessful(result);
                            break;
                        case ERROR_Empty:
                            switch (type) {
                                case GetHomeList:
                                    // An empty or failed home list shows the retry panel. The
                                    // panel's first child must be a TextView to receive the
                                    // message.
                                    LoadLayout.setVisibility(View.VISIBLE);
                                    ((TextView) LoadLayout.getChildAt(0)).setText(StringValue(R.string.Error_Empty_GetHomeList));
                                    break;
                                default:
                                    // Other request types report an empty result in a plain alert
                                    // dialog.
                                    new AlertDialog.Builder(context).setMessage(StringValue(R.string.Error_Empty)).setPositiveButton(R.string.OK, null).show();
                                    break;
                            }
                            break;
                        case ERROR_Failed:
                            switch (type) {
                                case GetHomeList:
                                    LoadLayout.setVisibility(View.VISIBLE);
                                    ((TextView) LoadLayout.getChildAt(0)).setText(StringValue(R.string.Error_Failed_GetHomeList));
                                    break;
                                default:
                                    new AlertDialog.Builder(context).setMessage(StringValue(R.string.Error_Failed)).setPositiveButton(R.string.OK, null).show();
                                    break;
                            }
                            break;
                        // An unknown result shows nothing, whatever the request type.
                        case ERROR_UnKnowenResult:
                            switch (type) {
                                case GetHomeList:
                                    break;
                                default:
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Looks up the views of one home row. Header and CategoryList are shown only for position 0.
     */
    class BaseHolder extends RecyclerView.ViewHolder {
        private final TextView More;
        private final LinearLayout CategoryList;
        private final ViewPager viewPager;
        private final ImageView banner;
        View icon;
        private final LinearLayout header;
        private final RecyclerView row;
        private TextView Title;
        private LinearLayout MainLay;

        public BaseHolder(View itemView) {
            super(itemView);
            row = (RecyclerView) itemView.findViewById(R.id.row);
            More = (TextView) itemView.findViewById(R.id.More);
            viewPager = (ViewPager) itemView.findViewById(R.id.viewPager);
            CategoryList = (LinearLayout) itemView.findViewById(R.id.CategoryList);
            MainLay = (LinearLayout) itemView.findViewById(R.id.MainLay);
            banner = (ImageView) itemView.findViewById(R.id.banner);
            icon = itemView.findViewById(R.id.icon);
            Title = (TextView) itemView.findViewById(R.id.MainTitle);
            header = (LinearLayout) itemView.findViewById(R.id.Header);
        }
    }

    /**
     * Binds the five home rows. Each row type decides which ad, which "More" search target and
     * which empty-state rules apply.
     */
    private class BaseRy extends RecyclerView.Adapter<BaseHolder> {
        private List<ItemsClass.MainRow> list;

        public BaseRy(ArrayList<ItemsClass.MainRow> List) {
            // The list is stored, but binding and the item count read MainRowList directly.
            list = List;
        }

        @Override
        public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(context).inflate(R.layout.item_ry, parent, false);

            return new BaseHolder(view);
        }

        @Override
        public void onBindViewHolder(final BaseHolder Holder, int position) {
            // While LOAD is true the holder is left exactly as it was. Binding a type-4 row turns
            // this gate on.
            if (LOAD)
                return;
            final ItemsClass.MainRow mainRow = MainRowList.get(position);
            Holder.Title.setText(mainRow.Name);
            // A row with no films hides its whole item view.
            if (mainRow.Films.size() == 0)
                Holder.itemView.setVisibility(View.GONE);
            if (mainRow.Type == 3) {
                List<ItemsClass.Film> F5 = new ArrayList<>();
                Holder.banner.setVisibility(View.VISIBLE);
                // Type 3 shows the ad at index 3 when at least four ads exist, and hides the
                // banner otherwise.
                if (Adv_List.size() > 3)
                    Glide.with(context)
                            .load(Adv_List.get(3).Image)
                            .placeholder(R.drawable.banner)
                            .error(R.drawable.banner)
                            .into(Holder.banner);
                else
                    Holder.banner.setVisibility(View.GONE);
                Holder.banner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (MTC.isTextValid(Adv_List.get(3).Site)) {
                                if (Adv_List.get(3).Site.toLowerCase().contains("http"))
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Adv_List.get(3).Site)));
                                else
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + Adv_List.get(3).Site)));
                            }
                        } catch (Exception E) {
                            E.printStackTrace();
                        }
                    }
                });
                // Row banners are one fifth of the screen width high, for example 216 pixels at
                // 1080.
                Holder.banner.getLayoutParams().height = (int) (ScreenWidth / 5.0f);
                List<ItemsClass.Film> m = (List) mainRow.Films;
                for (ItemsClass.Film m1 : m)
                    F5.add(m1);
                FilmAdapterHor f = new FilmAdapterHor(F5, context, 1, 5);
                Holder.row.setAdapter(f);
                if (F5.size() == 0)
                    Holder.MainLay.setVisibility(View.GONE);
                if (F5.size() == 0)
                    Holder.icon.setVisibility(View.GONE);
                // "More" appears only for rows with 15 or more films. A row of 14 hides it.
                if (F5.size() < 15)
                    Holder.More.setVisibility(View.GONE);
                else
                    Holder.More.setVisibility(View.VISIBLE);
                Holder.More.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JCVideoPlayerStandard.releaseAllVideos();
                        Intent myIntent7 = new Intent(context, frg_manager.class);
                        frg_manager.SearchType = ItemsClass.ItemType.Seris.getCode();
                        frg_manager.Cat = ItemsClass.ItemType.None.getCode();
                        frg_manager.SearchQuery = "";
                        myIntent7.putExtra("task", ItemsClass.Requests.Search.name());
                        startActivityForResult(myIntent7, 0);
                    }
                });
            }
            if (mainRow.Type == 2) {
                // Type 2 always hides MainLay and its banner, and its "More" opens the DoubleFilm
                // search.
                Holder.MainLay.setVisibility(View.GONE);
                List<ItemsClass.Film> F4 = new ArrayList<>();
                Holder.banner.setVisibility(View.GONE);
                if (Adv_List.size() > 2)
                    Glide.with(context)
                            .load(Adv_List.get(2).Image)
                            .placeholder(R.drawable.banner)
                            .error(R.drawable.banner)
                            .into(Holder.banner);
                else
                    Holder.banner.setVisibility(View.GONE);
                Holder.banner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses the same http rule as type 3, but without the size check or the
                        // try.
                        if (Adv_List.get(2).Site.toLowerCase().contains("http"))
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Adv_List.get(2).Site)));
                        else
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + Adv_List.get(2).Site)));
                    }
                });
                Holder.banner.getLayoutParams().height = (int) (ScreenWidth / 5.0f);
                List<ItemsClass.Film> m = (List) mainRow.Films;
                for (ItemsClass.Film m1 : m)
                    F4.add(m1);
                FilmAdapterHor f = new FilmAdapterHor(F4, context, 1, 5);
                Holder.row.setAdapter(f);
                if (F4.size() < 15)
                    Holder.More.setVisibility(View.GONE);
                else
                    Holder.More.setVisibility(View.VISIBLE);
                Holder.More.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JCVideoPlayerStandard.releaseAllVideos();
                        Intent myIntent72 = new Intent(context, frg_manager.class);
                        frg_manager.SearchType = ItemsClass.ItemType.DoubleFilm.getCode();
                        frg_manager.Cat = ItemsClass.ItemType.None.getCode();
                        frg_manager.SearchQuery = "";
                        myIntent72.putExtra("task", ItemsClass.Requests.Search.name());
                        startActivity(myIntent72);
                    }
                });
            }
            if (mainRow.Type == 4) {
                // Binding this row sets LOAD, so later binds return early until LOAD is cleared
                // again.
                LOAD = true;
                List<ItemsClass.Film> F2 = new ArrayList<>();
                Holder.banner.setVisibility(View.VISIBLE);
                // Type 4 uses the ad at index 1, and its "More" opens the TDFilm search.
                if (Adv_List.size() > 1)
                    Glide.with(context)
                            .load(Adv_List.get(1).Image)
                            .placeholder(R.drawable.banner)
                            .error(R.drawable.banner)
                            .into(Holder.banner);
                else
                    Holder.banner.setVisibility(View.GONE);
                Holder.banner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Adv_List.get(1).Site.toLowerCase().contains("http"))
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Adv_List.get(1).Site)));
                        else
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + Adv_List.get(1).Site)));
                    }
                });
                Holder.banner.getLayoutParams().height = (int) (ScreenWidth / 5.0f);
                List<ItemsClass.Film> m = (List) mainRow.Films;
                for (ItemsClass.Film m1 : m)
                    F2.add(m1);

                FilmAdapterHor f = new FilmAdapterHor(F2, context, 1, 5);
                Holder.row.setAdapter(f);
                if (F2.size() == 0)
                    Holder.MainLay.setVisibility(View.GONE);
                if (F2.size() < 15)
                    Holder.More.setVisibility(View.GONE);
                else
                    Holder.More.setVisibility(View.VISIBLE);
                Holder.More.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent myIntent7 = new Intent(context, frg_manager.class);
                        frg_manager.SearchType = ItemsClass.ItemType.TDFilm.getCode();
                        frg_manager.Cat = ItemsClass.ItemType.None.getCode();
                        frg_manager.SearchQuery = "";
                        myIntent7.putExtra("task", ItemsClass.Requests.Search.name());
                        startActivity(myIntent7);
                    }
                });
            }
            // Type 1 uses the first ad, and its "More" opens the AnimationFilm search.
            if (mainRow.Type == 1) {
                List<ItemsClass.Film> F1 = new ArrayList<>();
                Holder.banner.setVisibility(View.VISIBLE);
                Holder.banner.getLayoutParams().height = (int) (ScreenWidth / 5.0f);
                List<ItemsClass.Film> m = (List) mainRow.Films;
                for (ItemsClass.Film m1 : m)
                    F1.add(m1);
                if (Adv_List.size() > 0)
                    Glide.with(context)
                            .load(Adv_List.get(0).Image)
                            .placeholder(R.drawable.banner)
                            .error(R.drawable.banner)
                            .into(Holder.banner);
                else
                    Holder.banner.setVisibility(View.GONE);
                if (F1.size() == 0)
                    Holder.MainLay.setVisibility(View.GONE);
                if (F1.size() < 15)
                    Holder.More.setVisibility(View.GONE);
                else
                    Holder.More.setVisibility(View.VISIBLE);
                Holder.banner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Adv_List.get(0).Site.toLowerCase().contains("http"))
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Adv_List.get(0).Site)));
                        else
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + Adv_List.get(0).Site)));
                    }
                });
                FilmAdapterHor f = new FilmAdapterHor(F1, context, 1, 5);
                Holder.row.setAdapter(f);
                Holder.More.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent myIntent7 = new Intent(context, frg_manager.class);
                        frg_manager.SearchType = ItemsClass.ItemType.AnimationFilm.getCode();
                        frg_manager.Cat = ItemsClass.ItemType.None.getCode();
                        frg_manager.SearchQuery = "";
                        myIntent7.putExtra("task", ItemsClass.Requests.Search.name());
                        startActivity(myIntent7);
                    }
                });
            }
            // Type 0 never shows a banner, and its "More" opens the ForeignFilm search.
            if (mainRow.Type == 0) {
                List<ItemsClass.Film> F = new ArrayList<>();
                Holder.banner.setVisibility(View.GONE);
                Holder.banner.getLayoutParams().height = (int) (ScreenWidth / 5.0f);
                List<ItemsClass.Film> m = (List) mainRow.Films;
                for (ItemsClass.Film m1 : m)
                    F.add(m1);
                FilmAdapterHor f = new FilmAdapterHor(F, context, 1, 5);
                Holder.row.setAdapter(f);
                Holder.row.clearFocus();
                if (F.size() == 0)
                    Holder.MainLay.setVisibility(View.GONE);
                if (F.size() < 15)
                    Holder.More.setVisibility(View.GONE);
                else
                    Holder.More.setVisibility(View.VISIBLE);
                Holder.More.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent myIntent7 = new Intent(context, frg_manager.class);
                        frg_manager.SearchType = ItemsClass.ItemType.ForeignFilm.getCode();
                        frg_manager.Cat = ItemsClass.ItemType.None.getCode();
                        frg_manager.SearchQuery = "";
                        myIntent7.putExtra("task", ItemsClass.Requests.Search.name());
                        startActivity(myIntent7);
                    }
                });
            }
            // The first row also shows the header, the category button and the banner pager.
            if (position == 0) {
                Holder.header.setVisibility(View.VISIBLE);
                Holder.CategoryList.setVisibility(View.VISIBLE);
                Log.i("BOOKS", "onBindViewHolder: OMAD");
                Holder.CategoryList.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OpenCat();
                    }
                });
                CheckAdv(Holder);
            }
        }

        @Override
        public int getItemCount() {
            // The count always matches MainRowList, which has five rows after init.
            return MainRowList.size();
        }
    }

    /**
     * Loads the category list from the local database and publishes it as Cat_List on the UI
     * thread.
     */
    class GetDB extends AsyncTask<ItemsClass.Requests, String, ItemsClass.ResultReadDataBase> {
        @Override
        protected ItemsClass.ResultReadDataBase doInBackground(ItemsClass.Requests... Do) {
            ItemsClass.Requests T = Do[0];
            ItemsClass.ResultReadDataBase ret = new ItemsClass.ResultReadDataBase();
            ret.MyReq.MyReq = T;
            ret.result = ItemsClass.ResultReadDataBase.Error.Succsess;
            String TableName = null;
            switch (T) {
                case FavCat:
                    // The English table has the suffix "En" and is chosen when the saved language
                    // is "en-rUS".
                    TableName = "tblCategory" + (sharedPrefs.getString("lan", "fa-rIR").equals("en-rUS") ? "En" : "");
                    break;
            }

            String sqlQuery = "SELECT * FROM " + TableName;
            // Queries the connection that init opened. That connection has to exist before this
            // task runs.
            Cursor cursor = ConnectToSQL.database.rawQuery(sqlQuery, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        switch (T) {
                            case FavCat:
                                ItemsClass.Category Fav = new ItemsClass.Category();
                                // Column 0 is the category Id and column 1 is its display name.
                                Fav.Id = cursor.getInt(0);
                                Fav.Name = cursor.getString(1);
                                ret.resultObjects.add(Fav);
                                break;
                        }
                    } while (cursor.moveToNext());
                    cursor.close();
                }
            }

            // If there are no rows, the status is ERROR_Empty and Cat_List keeps its previous
            // contents.
            if (ret.resultObjects.size() == 0)
                ret.result = ItemsClass.ResultReadDataBase.Error.ERROR_Empty;
            return ret;
        }

        @Override
        protected void onPostExecute(ItemsClass.ResultReadDataBase result) {

            if (result != null)
                switch (result.result) {
                    case Succsess:
                        switch (result.MyReq.MyReq) {
                            case FavCat:
                                // Builds a new list with "All" (Id -1) first, followed by the
                                // database categories in cursor order.
                                Cat_List = new ArrayList<>();
                                ItemsClass.Category cat = new ItemsClass.Category();
                                cat.Id = -1;
                                cat.Name = StringValue(R.string.All);
                                Cat_List.add(cat);
                                for (Object Object : result.resultObjects)
                                    Cat_List.add((ItemsClass.Category) Object);
                                break;
                        }
                        break;
                    case ERROR_Empty:
                        break;
                }
        }
    }
}
