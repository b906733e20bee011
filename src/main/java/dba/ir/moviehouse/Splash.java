/*
 * Runs the launch screen, which sets the app locale from a saved preference, plays an animated
 * logo, records a deep-link prefix and checks for a network. If a network is up, after 4 seconds
 * it may ask for storage permission, then posts to a stored URL to get a domain and either signs
 * the saved user in over SOAP or opens frg_manager for sign-in. The inner WebServices runs each
 * SOAP call on an AsyncTask and sorts the reply into a result code. A successful SignInV1 chains
 * into a Banner request, and a successful Banner opens Main. Shared state lives in Main's static
 * fields: prefs and editor, Me.user, Domain, SERVER and key.
 */
package dba.ir.moviehouse;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.ronash.pushe.Pushe;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.kosalgeek.asynctask.AsyncResponse;
import com.kosalgeek.asynctask.PostResponseAsyncTask;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Splash extends Activity {

    /**
     * Holds the WebServices built for the first sign-in; Succsessful calls this field for the
     * Banner follow-up, so a retried sign-in (which builds its own local instance) still chains
     * through this one.
     */
    private WebServices WS;
    /**
     * Hosts that Main.key indexes when the domain lookup comes back empty; the chosen host becomes
     * the next stored URLA.
     */
    String[] MainKey = {"primary-host.example","backup-host.example"};
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Preferences are opened this early because the locale below is read from them; the same
        // "sharedBuyApp" file is reopened twice more later on.
        Main.sharedPrefs = getSharedPreferences("sharedBuyApp", Context.MODE_PRIVATE);
        Main.editor = Main.sharedPrefs.edit();
        //*****some Activity initialization*****
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);
        ImageView imageView = (ImageView) findViewById(R.id.myLogo);
        Configuration config = new Configuration();
        // Only the exact stored value "en-rUS" gives English; the default "fa-rIR" or any other
        // value gives "fa".
        String lang = Main.sharedPrefs.getString("lan","fa-rIR").equals("en-rUS") ? "en" : "fa";
        Locale locale = new Locale(lang);
        // Below API 22 the locale also gets a country (en-US or fa-IR); from 22 up it is
        // language-only.
        if (android.os.Build.VERSION.SDK_INT < 22) {
            if (lang.equals("en")) locale = new Locale("en", "US");
            else locale = new Locale("fa", "IR");
        }
        Locale.setDefault(locale);
        config.locale = locale;
        // Sets both the JVM default and the resource configuration, so later resource lookups such
        // as StringValue use the chosen language.
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Wrapping the ImageView in a Glide drawable target lets the animated splash drawable play
        // in the logo view.
        GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(imageView);
        Glide.with(this)
                .load(R.drawable.splash_newgif)
                .into(imageViewTarget);
        // Stops any video the JCVideoPlayer library still has playing before this screen
        // continues.
        JCVideoPlayerStandard.releaseAllVideos();
        initBug();

        Intent intent =  getIntent();
        // Only URIs whose scheme contains "http" (so http and https) are read; the last path
        // segment becomes Main.prefix, e.g. a path /x/y/abc gives "abc", and an empty path leaves
        // the prefix unchanged.
        if (intent != null && intent.getData() != null && intent.getData().getScheme().contains("http")) {
            List<String> list = intent.getData().getPathSegments();
            if(list.size()>0 ) {
                Main.prefix = list.get(list.size() - 1);
                Log.i("BOOKSPr", "onCreate: " + Main.prefix);
            }
        }
        // Pushe must be initialised here because its id is sent as the "Key" of every sign-in
        // request below.
        Pushe.initialize(this,true);



        Log.d("PUSHE",Pushe.getPusheId(this));


        Main.sharedPrefs = getSharedPreferences("sharedBuyApp", Context.MODE_PRIVATE);
        Main.editor = Main.sharedPrefs.edit();

        // Only a connected mobile or wifi network counts; with neither, Error_Activity opens and
        // none of the delayed work is scheduled.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A phone without one of the two radios has no NetworkInfo for it.
        if (!(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED || cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)) {
            Intent i = new Intent(this, Error_Activity.class);
            startActivity(i);
        } else {

            // Kept as a named reference because inside the anonymous Runnable and callback "this"
            // would mean those objects.
            final Activity thisActivity = this;

            Handler handler = new Handler();
            // The Runnable runs on the main thread 4000 ms later, after the logo has been shown.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    RelativeLayout lay = (RelativeLayout) findViewById(R.id.background);
                    lay.setBackgroundColor(getResources().getColor(R.color.Splash));

                    // Asks for write-storage only on API above 22, when it is not yet granted and
                    // no rationale would be shown; the run then stops and
                    // onRequestPermissionsResult takes over, skipping the domain lookup. If a
                    // rationale would be shown, it carries on without asking.
                    if (Build.VERSION.SDK_INT > 22 && ContextCompat.checkSelfPermission(Splash.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(Splash.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        ActivityCompat.requestPermissions(Splash.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                101);
                        return;
                    }


                    Main.sharedPrefs = getSharedPreferences("sharedBuyApp", Context.MODE_PRIVATE);
                    Main.editor = Main.sharedPrefs.edit();

                    // Reloads the saved user; an Id of 0 means nobody is saved, which later
                    // chooses between signing in and opening frg_manager.
                    Main.Me.user.Id = Main.sharedPrefs.getInt("Id", 0);
                    Main.Me.user.Name = Main.sharedPrefs.getString("Name", "");
                    Main.Me.user.Date = (String) Main.sharedPrefs.getString("Date", "");
                    // The domain-lookup URL comes from URLA, which the empty-reply branch below
                    // rewrites; it is wrapped in a one-element array for task.execute.
                    String[] url ={Main.sharedPrefs.getString("URLA","https://primary-host.example/GetDirect.php")};

                    HashMap<String, String> postData = new HashMap<String, String>();
                    // Posts an empty form to the lookup URL; the callback gets the reply text on
                    // the main thread.
                    PostResponseAsyncTask task = new PostResponseAsyncTask(thisActivity,
                            postData, false,
                            new AsyncResponse() {
                                @Override
                                public void processFinish(String result) {
                                    // An empty reply moves to the next host. With Main.key 0 it
                                    // becomes 1 and URLA points at MainKey[1]; with key 1 it is
                                    // set to -1, the prefs are wiped, and the increment makes it
                                    // 0, so URLA returns to MainKey[0].
                                    if(result.length()==0) {
                                        if(Main.key==1 ) {
                                            Main.key = -1;
                                            ItemsClass.User user = Main.Me.user;
                                            // clear removes every stored key, URLA and lan
                                            // included; the five user fields are put back so the
                                            // saved login survives the wipe.
                                            Main.editor.clear();
                                            Main.editor.commit();

                                            Main.editor.putString("Name", user.Name);
                                            Main.editor.putString("Date", (String) user.Date);
                                            Main.editor.putString("Email", user.Email);
                                            Main.editor.putString("Pass", user.Pass);
                                            Main.editor.putInt("Id", user.Id);
                                            Main.editor.commit();
                                        }
                                        Main.key++;
                                        Log.d("NOTIF","NOTIF: KEY  , "+Main.key+":"+result);

                                        Main.editor.putString("URLA","https://"+MainKey[Main.key]+"/GetDirect.php");
                                        Main.editor.commit();
                                        // The new URLA is only read on the next launch, so this
                                        // attempt ends on Error_Activity.
                                        Intent i = new Intent(Splash.this, Error_Activity.class);
                                        startActivity(i);
                                        return;
                                    }
                                    Main.Domain=result;
                                    Log.d("NOTIF","NOTIF:   , "+result);
                                    // SERVER has to be built before WebServices is constructed,
                                    // since the constructor takes it as the endpoint address.
                                    if (Main.Me.user.Id != 0) {
                                        Main.SERVER = "https://wser." + Main.Domain + "/WSV7/BuyApp.asmx";

                                        // Sign-in sends the saved Name as "Phone" and the Pushe id
                                        // as "Key".
                                        ItemsClass.CreateRequest request = new ItemsClass.CreateRequest(ItemsClass.Requests.SignInV1, ItemsClass.CreateRequest.LoadType.None);
                                        request.AddKey("Phone", Main.Me.user.Name);
                                        request.AddKey("Key", Pushe.getPusheId(thisActivity));
                                        request.Info.add(0);
                                        // Built with Main.SERVERHOST as the SOAP namespace and no
                                        // progress views, so the Pro 0 progress handling in
                                        // ReadDatabase has nothing to show or hide.
                                        WS = new WebServices(Splash.this, Main.SERVERHOST, Main.SERVER, null, null, null);
                                        WS.ReadFromWebService(request);
                                    } else {
                                        Main.SERVER = "https://wser." + Main.Domain + "/WSV7/BuyApp.asmx";

                                        // With no saved user, frg_manager is started with the
                                        // SignInV1 request name as its "task" extra.
                                        Intent i = new Intent(Splash.this, frg_manager.class).putExtra("task", ItemsClass.Requests.SignInV1.name());
                                        startActivity(i);
                                    }
                                }
                            });

                    task.execute(url);



                }
            }, 4000 );

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Goes on only when the first result is a grant; otherwise a toast appears and the splash
        // stays where it is.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // This path uses whatever Main.Domain already holds, since the permission request
            // returned before the domain lookup ran.
            Main.SERVER = "https://wser." + Main.Domain + "/WSV7/BuyApp.asmx";
            Intent i = new Intent(Splash.this, frg_manager.class).putExtra("task", ItemsClass.Requests.SignInV1.name());
            startActivity(i);
        } else Toast.makeText(this, "Permission denied to read your External storage", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Either code equal to 101 opens frg_manager the same way as a granted permission.
        if (requestCode == 101 || resultCode == 101) {
            Main.SERVER = "https://wser." + Main.Domain + "/WSV7/BuyApp.asmx";

            Intent i = new Intent(Splash.this, frg_manager.class).putExtra("task", ItemsClass.Requests.SignInV1.name());
            startActivity(i);
        }
    }

    private void initBug() {
    }


    /**
     * Sends SOAP requests on a background task, shows and hides progress views by the request's
     * Pro value, sorts replies into result codes and reacts to them on the main thread.
     */
    class WebServices {
        private RecyclerView ProGrid;
        private ListView ProList;
        private SwipeRefreshLayout Swip;
        private Context mContext;
        private LinearLayout LoadLayout;
        private LinearLayout linlaHeaderProgress;
        /**
         * The newest Pro 0 request; onPostExecute drops Pro 0 results whose request is not this
         * exact object.
         */
        private ItemsClass.CreateRequest LastRequest = new ItemsClass.CreateRequest();
        private ItemsClass.CreateRequest ProLastRequest = new ItemsClass.CreateRequest();

        /**
         * This initial value is overwritten by the constructor's address argument.
         */
        String WebServiceAddress = "" + Main.SERVER;
        String NAMESPACE = "";

        WebServices(Context context, String nameSpace, String address, LinearLayout linlaHeaderProgress, LinearLayout LoadLayout, SwipeRefreshLayout Swip) {
            this.NAMESPACE = nameSpace;
            this.WebServiceAddress = address;
            this.linlaHeaderProgress = linlaHeaderProgress;
            this.LoadLayout = LoadLayout;
            this.Swip = Swip;
            this.mContext = context;
        }

        /**
         * Only Pro 0 requests become LastRequest; the ReadDatabase constructor updates progress
         * views on the calling thread before the work starts.
         */
        void ReadFromWebService(ItemsClass.CreateRequest Req) {
            if (Req.Pro == 0) LastRequest = Req;
            new ReadDatabase(Req).execute(Req);
        }

        /**
         * Forces Pro 2 and attaches the caller's own progress views to the request, so they are
         * hidden on completion regardless of LastRequest.
         */
        void ReadFromWebService(ItemsClass.CreateRequest Req, LinearLayout ProlinlaHeaderProgress, LinearLayout ProLoadLayout, SwipeRefreshLayout ProSwip, ListView ProList) {
            Req.Pro = 2;

            Req.ProlinlaHeaderProgress = ProlinlaHeaderProgress;
            Req.ProLoadLayout = ProLoadLayout;
            Req.ProSwip = ProSwip;
            ProLastRequest = Req;
            this.ProList = ProList;
            new ReadDatabase(Req).execute(Req);
        }

        void ReadFromWebService(ItemsClass.CreateRequest Req, LinearLayout ProlinlaHeaderProgress, LinearLayout ProLoadLayout, SwipeRefreshLayout ProSwip, RecyclerView ProGrid) {
            Req.Pro = 2;
            Req.ProlinlaHeaderProgress = ProlinlaHeaderProgress;
            Req.ProLoadLayout = ProLoadLayout;
            Req.ProSwip = ProSwip;
            ProLastRequest = Req;
            this.ProGrid = ProGrid;
            new ReadDatabase(Req).execute(Req);
        }


        private class ReadDatabase extends AsyncTask<ItemsClass.CreateRequest, Void, ItemsClass.ResultReadDataBase> {

            Dialog mProgress;

            /**
             * Runs on the caller's thread before execute. Pro 0 shows the header progress unless
             * this is a swipe refresh and then clears that flag; Pro 1 shows a modal, untitled
             * progress dialog; Pro 2 uses the request's own views; any other Pro shows nothing.
             */
            public ReadDatabase(ItemsClass.CreateRequest Req) {
                switch (Req.Pro) {
                    case 0:
                        if (linlaHeaderProgress != null && !Req.IsSwipRefresh) {
                            linlaHeaderProgress.setVisibility(View.VISIBLE);
                        }
                        Req.IsSwipRefresh = false;
                        if (LoadLayout != null) LoadLayout.setVisibility(View.GONE);
                        break;
                    case 1:
                        mProgress = new Dialog(mContext);
                        mProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        mProgress.setContentView(R.layout.progress);
                        mProgress.getWindow().setBackgroundDrawableResource(R.drawable.transparent_style);
                        mProgress.show();
                        break;
                    case 2:
                        if (Req.ProlinlaHeaderProgress != null && !Req.IsSwipRefresh) {
                            Req.ProlinlaHeaderProgress.setVisibility(View.VISIBLE);
                        }
                        if (Req.ProLoadLayout != null) Req.ProLoadLayout.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            protected ItemsClass.ResultReadDataBase doInBackground(ItemsClass.CreateRequest... Reqs) {
                try {
                    return WebServices.this.calculate(Reqs[0]);
                } catch (Exception er) {
                    ItemsClass.ResultReadDataBase resultReadDataBase = new ItemsClass.ResultReadDataBase();
                    resultReadDataBase.MyReq = Reqs[0];
                    resultReadDataBase.result = ItemsClass.ResultReadDataBase.Error.ERROR_UnKnowenResult;
                    return resultReadDataBase;
                }
            }

            @Override
            protected void onPostExecute(ItemsClass.ResultReadDataBase resultReadDataBase) {
                ItemsClass.Requests req = resultReadDataBase.MyReq.MyReq;

                // Progress is hidden first so it clears even when the result is then dropped as
                // stale.
                switch (resultReadDataBase.MyReq.Pro) {
                    case 0:
                        if (WebServices.this.linlaHeaderProgress != null) {
                            WebServices.this.linlaHeaderProgress.setVisibility(View.GONE);
                        }
                        if (WebServices.this.Swip != null) WebServices.this.Swip.setRefreshing(false);
                        // Compared by reference: if a newer Pro 0 request has replaced
                        // LastRequest, this older result is ignored.
                        if (WebServices.this.LastRequest != resultReadDataBase.MyReq) return;
                        break;
                    case 1:
                        if (mProgress != null && mProgress.isShowing()) mProgress.dismiss();
                        break;
                    case 2:
                        if (resultReadDataBase.MyReq.ProlinlaHeaderProgress != null) {
                            resultReadDataBase.MyReq.ProlinlaHeaderProgress.setVisibility(View.GONE);
                        }
                        if (resultReadDataBase.MyReq.ProSwip != null) {
                            resultReadDataBase.MyReq.ProSwip.setRefreshing(false);
                        }
                        break;
                }
                if (resultReadDataBase != null) {
                    // ERROR_Empty opens Error_Activity for SignInV1 and an alert for other
                    // requests; Succsess goes to Succsessful; Succsess_Two opens Error_Activity;
                    // ERROR_Failed shows the retry image except for Details.
                    switch (resultReadDataBase.result) {
                        case ERROR_Empty:
                            switch (req) {

                                case SignInV1:
                                    Intent i = new Intent(Splash.this, Error_Activity.class);
                                    startActivity(i);
                                    break;
                                default:
                                    new AlertDialog.Builder(Splash.this)
                                            .setMessage(StringValue(R.string.Error_Failed))
                                            .setPositiveButton(R.string.OK, null)
                                            .show();
                                    break;
                            }
                            break;
                        case Succsess:
                            Succsessful(resultReadDataBase);
                            break;
                        case Succsess_Two: {
                            Intent i = new Intent(Splash.this, Error_Activity.class);
                            startActivity(i);
                            break;
                        }
                        case ERROR_Failed:
                            switch (req) {
                                case Details:
                                    break;
                                default:
                                    ImageView Dis = (ImageView) ((Activity) Splash.this).findViewById(R.id.Dis);
                                    Dis.setVisibility(View.VISIBLE);
                                    // Tapping the retry image repeats the sign-in request
                                    Dis.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Hiding the image on tap means each failure gives one
                                            // retry until the next failure shows it again.
                                            Dis.setVisibility(View.GONE);

                                            ItemsClass.CreateRequest request = new ItemsClass.CreateRequest(ItemsClass.Requests.SignInV1, ItemsClass.CreateRequest.LoadType.None);
                                            request.AddKey("Phone", Main.Me.user.Name);
                                            request.AddKey("Key", Pushe.getPusheId(Splash.this));
                                            request.Info.add(0);
                                            // A fresh local instance is used, so the field WS
                                            // keeps its own LastRequest.
                                            WebServices WS = new WebServices(Splash.this, Main.SERVERHOST, Main.SERVER, null, null, null);
                                            WS.ReadFromWebService(request);
                                        }
                                    });

                            }
                            break;
                    }

                }
            }
        }

        private boolean isTextValid(String Text) {
            // True only for non-empty text that is not the literal "null"; String.valueOf of a
            // null SOAP response yields "null", so a missing response counts as invalid.
            return !TextUtils.isEmpty(Text) && Text != null && Text != "" && !Text.equals("null") && !Text.equals(null);
        }

        private String StringValue(int ID) {
            return this.mContext.getResources().getString(ID);
        }

        /**
         * Builds a SOAP 1.1 call named after the request enum, with action NAMESPACE plus that
         * name, and classifies the reply text. For example "[{"Result":"-1"}]" gives Succsess_Two,
         * "[]" (length 2) gives ERROR_Empty, and a longer JSON array without "Result" is parsed
         * into objects under Succsess.
         */
        private ItemsClass.ResultReadDataBase calculate(ItemsClass.CreateRequest Req) {
            ItemsClass.ResultReadDataBase resultReadDataBase = new ItemsClass.ResultReadDataBase();
            resultReadDataBase.MyReq = Req;
            ItemsClass.Requests InternRequests = Req.MyReq;
            resultReadDataBase.result = ItemsClass.ResultReadDataBase.Error.Succsess;

            try {
                String methodName = InternRequests.name();
                String SOAP_ACTION = NAMESPACE + methodName;

                SoapObject request = new SoapObject(NAMESPACE, methodName);
                for (Pair<String, Object> key : Req.listKey) {
                    // Integer values are sent as int and all others are cast to String, so a value
                    // of another type throws and the call ends as ERROR_Failed.
                    request.addProperty(key.first, key.second instanceof Integer ? (int) key.second : (String) key.second);
                }
                SoapSerializationEnvelope env = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // dotNet makes ksoap2 serialise in the form .NET ASMX services expect.
                env.dotNet = true;
                env.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(WebServiceAddress);
                androidHttpTransport.call(SOAP_ACTION, env);

                SoapPrimitive response = (SoapPrimitive) env.getResponse();
                String reply = String.valueOf(response);

                // The "Result" test is a substring check over the whole reply, so any reply
                // containing that word takes the status branch rather than being parsed into
                // items.
                if (isTextValid(reply) && reply.length() > 3 && !reply.contains("Result")) {
                    if (!Req.isObject) resultReadDataBase.resultObjects = GetClasses(resultReadDataBase, reply);
                    else resultReadDataBase.resultObjects = GetClassesObj(resultReadDataBase, reply);

                } else if (reply.contains("Result")) {
                    JSONArray Array = new JSONArray(reply);
                    JSONObject json = Array.getJSONObject(0);
                    // Only the first object's Result is read: -1 maps to Succsess_Two, 1 to
                    // Succsess, and any other number to ERROR_Failed; a non-numeric value throws
                    // and is caught below.
                    switch (Integer.parseInt(json.getString("Result"))) {
                        case -1:
                            resultReadDataBase.result = ItemsClass.ResultReadDataBase.Error.Succsess_Two;
                            break;
                        case 1:
                            resultReadDataBase.result = ItemsClass.ResultReadDataBase.Error.Succsess;
                            break;
                        default:
                            resultReadDataBase.result = ItemsClass.ResultReadDataBase.Error.ERROR_Failed;
                            break;
                    }


                } else if (!isTextValid(reply) || reply.length() <= 3) resultReadDataBase.result = ItemsClass.ResultReadDataBase.Error.ERROR_Empty;
            } catch (Exception er) {
                // Transport faults, a non-primitive response and JSON errors thrown from the
                // parsers all end here as ERROR_Failed.
                resultReadDataBase.result = ItemsClass.ResultReadDataBase.Error.ERROR_Failed;
            }
            return resultReadDataBase;
        }


        /**
         * Maps each array element by request type: Banner to Top and SignInV1 to User, adding
         * whatever SetIn returns; other request types add nothing, so the list stays empty.
         */
        private List<Object> GetClasses(ItemsClass.ResultReadDataBase resultReadDataBase, String reply) throws JSONException {
            List<Object> tempArray = new ArrayList();
            JSONArray Array = new JSONArray(reply);
            Log.d("RESULTMY_" + resultReadDataBase.MyReq.MyReq.name(), reply + ":::");
            for (int i = 0; i < Array.length(); i++) {

                JSONObject json = Array.getJSONObject(i);
                ItemsClass.Film film = new ItemsClass.Film();
                ItemsClass.User user = null;
                ItemsClass.Top top = null;

                switch (resultReadDataBase.MyReq.MyReq) {


                    case Banner:
                        top = new ItemsClass.Top();
                        tempArray.add(top.SetIn(json));
                        break;
                    case SignInV1:
                        user = new ItemsClass.User();
                        tempArray.add(user.SetIn(json));

                        break;

                }
            }
            return tempArray;
        }

        private List<Object> GetClassesObj(ItemsClass.ResultReadDataBase resultReadDataBase, String reply) throws JSONException {
            List<Object> tempArray = new ArrayList();
            // A reply that is not a JSON object throws here, which calculate turns into
            // ERROR_Failed.
            JSONObject jsonObj = new JSONObject(reply);
            Log.d("RESULTMY_" + resultReadDataBase.MyReq.MyReq.name(), reply + ":::");
            switch (resultReadDataBase.MyReq.MyReq) {
            }
            return tempArray;
        }

        /**
         * SignInV1 saves the first returned user to Main.Me.user and the prefs, then requests
         * banners; Banner fills Main.TopBanner and opens Main, which ends the launch chain.
         */
        private void Succsessful(ItemsClass.ResultReadDataBase resultReadDataBase) {
            switch (resultReadDataBase.MyReq.MyReq) {
                case Banner:
                    // A new list replaces any earlier one, so a repeated Banner result does not
                    // append.
                    Main.TopBanner = new ArrayList<>();
                    for (Object item : resultReadDataBase.resultObjects)
                        Main.TopBanner.add((ItemsClass.Top) item);
                    // SERVER is rebuilt from Main.Domain just before Main opens.
                    Main.SERVER = "https://wser." + Main.Domain + "/WSV7/BuyApp.asmx";
                    Intent i = new Intent(Splash.this, Main.class);
                    startActivity(i);

                    break;

                case SignInV1:
                    ItemsClass.User user = (ItemsClass.User) resultReadDataBase.resultObjects.get(0);
                    Main.Me.user = user;
                    Main.editor.putString("Name", user.Name);
                    Main.editor.putString("Date", (String) user.Date);
                    Main.editor.putString("Email", user.Email);
                    Main.editor.putString("Pass", user.Pass);
                    Main.editor.putInt("Id", user.Id);
                    Main.editor.commit();

                    // The Banner request carries the newly saved user's Id as "UserId".
                    ItemsClass.CreateRequest request = new ItemsClass.CreateRequest(ItemsClass.Requests.Banner, ItemsClass.CreateRequest.LoadType.None);
                    request.AddKey("UserId", Main.Me.user.Id);
                    // Goes through the field WS set in onCreate's callback; as a Pro 0 request it
                    // becomes that instance's LastRequest.
                    WS.ReadFromWebService(request);
                    break;


            }

        }
    }

}
