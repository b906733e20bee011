/*
 * Shows one actor's films in a three-column grid under the actor's name and photo. ActorFilmsJobs
 * builds the request, and the nested WebServices helper runs a SOAP call on a background
 * AsyncTask. The JSON reply is parsed into Film items, and onPostExecute then either installs a
 * new FilmAdapterHor or shows LoadLayout with an error text. Swipe-to-refresh and a tap on
 * LoadLayout both send the same request again. WS must exist before ActorFilmsJobs runs, because
 * the jobs class reads films.WS, and init builds WS before the first load.
 */
package dba.ir.moviehouse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.orhanobut.dialogplus.DialogPlus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * The no-argument constructor leaves asSearch false, which hides the back button. The two-argument
 * constructor sets asSearch, the actor and the context that the back button finishes.
 */
public class ActorFilms extends Fragment {

    private OnFragmentInteractionListener mListener;
    /**
     * Package-visible because ActorFilmsJobs calls films.WS.ReadFromWebService. It is null until
     * init runs in onCreateView.
     */
    WebServices WS;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    int Type = -1;

    private Context context;
    private LayoutInflater inflater;
    public View rootView;

    private RecyclerView MainList;
    /**
     * Starts as an empty Actor and is replaced only by the two-argument constructor. init reads
     * its Name, Image and Gender, and ActorFilmsJobs sends its Id.
     */
    ItemsClass.Actor actor  = new ItemsClass.Actor();
    private LinearLayout linlaHeaderProgress, LoadLayout;
    private SwipeRefreshLayout MainSwipe;
    private FilmAdapterHor FilmAdapter;
    private List<ItemsClass.Film> Film_Array = new ArrayList<>();
    AutoCompleteTexWithFont searchView;
    private DialogPlus Detail_Dialog;
    boolean asSearch = false;
    /**
     * Set only by the two-argument constructor. The back button casts it to Activity and finishes
     * it, and the button is visible only in that same case.
     */
    private Context mContext;
    public ActorFilms(){}

    public ActorFilms(ItemsClass.Actor actor,Context c){
        asSearch = true;
        this.actor = actor;
        mContext = c;
    }
    /**
     * Packs both strings into the fragment arguments, and onCreate copies them back into mParam1
     * and mParam2.
     */
    public static ActorFilms newInstance(String param1, String param2) {
        ActorFilms fragment = new ActorFilms();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every later step keeps using this context: the Glide loads, the WebServices helper and
        // each MTC.CloseKeyboard call.
        context = getContext();
        this.inflater = inflater;
        // Reuses the search layout. init hides the search field and search icon and shows the
        // actor name and image views instead.
        rootView = this.inflater.inflate(R.layout.fragment_search, container, false);
        init();
        return rootView;
    }


    /**
     * The order of steps matters here. The views are looked up first, then WS is built from the
     * progress, load and swipe views, and only after that does the first DoLoadDetail call run,
     * which needs WS.
     */
    private void init() {

        MainList = (RecyclerView) rootView.findViewById(R.id.mainList);
        searchView = (AutoCompleteTexWithFont)rootView.findViewById(R.id.Search_EditText);
        TextView actorName = (TextView) rootView.findViewById(R.id.ActorName);
        ImageView checked = (ImageView) rootView.findViewById(R.id.searches);
        ImageView img = (ImageView) rootView.findViewById(R.id.ActorImage);
        img.setVisibility(View.VISIBLE);
        // Gender 0 or 2 picks men_holder for both placeholder and error, and any other value picks
        // women_holder, so Gender 1 shows women_holder. The listener returns false in both
        // callbacks, so Glide still handles the result itself.
        Glide.with(context).load(actor.Image).placeholder((actor.Gender == 0 || actor.Gender == 2)?R.drawable.men_holder:R.drawable.women_holder).error((actor.Gender == 0 || actor.Gender == 2)?R.drawable.men_holder:R.drawable.women_holder).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // Once the first load succeeds, the same URL is loaded again into img with the
                // same placeholder rules.
                Glide.with(context).load(actor.Image).placeholder((actor.Gender == 0 || actor.Gender == 2)?R.drawable.men_holder:R.drawable.women_holder).error((actor.Gender == 0 || actor.Gender == 2)?R.drawable.men_holder:R.drawable.women_holder).into(img);
                return false;
            }
        }).into(img);
        linlaHeaderProgress = (LinearLayout) rootView.findViewById(R.id.linlaHeaderProgress);
        LoadLayout = (LinearLayout) rootView.findViewById(R.id.Load);
        MainSwipe = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        // The constructor takes the namespace before the address, so Main.SERVERHOST becomes the
        // SOAP namespace and Main.SERVER becomes the endpoint URL.
        WS = new WebServices(context, Main.SERVERHOST, Main.SERVER, linlaHeaderProgress, LoadLayout, MainSwipe);
        checked.setVisibility(View.GONE);
        actorName.setVisibility(View.VISIBLE);
        actorName.setText(actor.Name);
        ImageView back = (ImageView) rootView.findViewById(R.id.back);
        if(!asSearch)back.setVisibility(View.GONE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity)mContext).finish();
            }
        });
        MainList.setLayoutManager(new GridLayoutManager(rootView.getContext(), 3));
        MainSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passing true marks the request as a swipe refresh. ReadDatabase then skips the
                // header progress bar, since the swipe spinner is already showing.
                new ActorFilmsJobs(ActorFilms.this).DoLoadDetail(true);
            }
        });

        LoadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // LoadLayout is shown only after a failed or empty reply, so tapping it is a
                // retry. The false flag lets the header progress bar appear.
                new ActorFilmsJobs(ActorFilms.this).DoLoadDetail(false);
            }
        });
        searchView.setVisibility(View.GONE);

        // The first load runs as soon as the views are wired, with no swipe flag set.
        new ActorFilmsJobs(this).DoLoadDetail(false);
        MTC.CloseKeyboard(context);
    }

    private String StringValue(int Id) {
        return context.getResources().getString(Id);
    }

    /**
     * Forwards the uri only if onAttach found that the host implements
     * OnFragmentInteractionListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves mListener null, so onButtonPressed
        // does nothing.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Runs web requests and shows their outcome in the views it was given. It remembers the latest
     * mode-0 request in LastRequest, and onPostExecute uses that to drop replies that arrive late.
     */
    class WebServices {
        /**
         * These starting values are always replaced by the constructor arguments.
         */
        String WebServiceAddress = "" + Main.SERVER, NAMESPACE = "";
        private ItemsClass.CreateRequest LastRequest = new ItemsClass.CreateRequest(), ProLastRequest = new ItemsClass.CreateRequest();
        private ListView ProList;
        private GridView ProGrid;
        private LinearLayout linlaHeaderProgress, LoadLayout;
        private SwipeRefreshLayout Swip;
        private Context mContext;
        WebServices(Context mContext, String NAMESPACE, String WebServiceAddress, LinearLayout linlaHeaderProgress,
                    LinearLayout LoadLayout, SwipeRefreshLayout Swip) {
            this.NAMESPACE = NAMESPACE;
            this.WebServiceAddress = WebServiceAddress;
            this.linlaHeaderProgress = linlaHeaderProgress;
            this.LoadLayout = LoadLayout;
            this.Swip = Swip;
            this.mContext = mContext;
        }

        /**
         * Only mode 0 (Pro == 0) records LastRequest. A later call replaces it, so an earlier
         * reply that is still running gets ignored when it finishes.
         */
        void ReadFromWebService(ItemsClass.CreateRequest Request) {
            if (Request.Pro == 0) {
                LastRequest = Request;
            }
            // The ReadDatabase constructor switches the progress views on the calling thread
            // before execute starts the background work.
            ReadDatabase Reader = new ReadDatabase(Request);
            Reader.execute(Request);
        }

        /**
         * Forces mode 2 and stores the caller's own progress, load and swipe views in the request.
         * ReadDatabase then toggles those views instead of the fragment's.
         */
        void ReadFromWebService(ItemsClass.CreateRequest Request, LinearLayout linlaHeaderProgress,
                                LinearLayout LoadLayout, SwipeRefreshLayout refresh_layout, ListView list) {
            Request.Pro = 2;
            Request.ProlinlaHeaderProgress = linlaHeaderProgress;
            Request.ProLoadLayout = LoadLayout;
            Request.ProSwip = refresh_layout;
            ProLastRequest = Request;
            ProList = list;
            ReadDatabase Reader = new ReadDatabase(Request);
            Reader.execute(Request);
        }

        /**
         * Same as the ListView overload, but it keeps a GridView instead.
         */
        void ReadFromWebService(ItemsClass.CreateRequest Request, LinearLayout linlaHeaderProgress,
                                LinearLayout LoadLayout, SwipeRefreshLayout refresh_layout, GridView grid) {
            Request.Pro = 2;
            Request.ProlinlaHeaderProgress = linlaHeaderProgress;
            Request.ProLoadLayout = LoadLayout;
            Request.ProSwip = refresh_layout;
            ProLastRequest = Request;
            ProGrid = grid;
            ReadDatabase Reader = new ReadDatabase(Request);
            Reader.execute(Request);
        }

        /**
         * Accepts text only if it is non-empty and not the literal "null". So "" and "null" both
         * return false, and "[]" returns true.
         */
        private boolean isTextValid(String Text) {
            if (!TextUtils.isEmpty(Text) && Text != null && Text != "" && !Text.equals("null") && !Text.equals(null))
                return true;
            return false;
        }
        private String StringValue(int Id) {
            return mContext.getResources().getString(Id);
        }

        /**
         * Runs on the background thread. The SOAP method name is the request enum's name and the
         * action is namespace plus that name. Any exception, including network and JSON errors,
         * ends as ERROR_Failed.
         */
        private ItemsClass.ResultReadDataBase calculate(ItemsClass.CreateRequest Request) {
            ItemsClass.ResultReadDataBase result = new ItemsClass.ResultReadDataBase();
            result.MyReq = Request;
            ItemsClass.Requests myRequest = Request.MyReq;
            result.result = ItemsClass.ResultReadDataBase.Error.Succsess;
            try {
                String METHOD_NAME = "" + myRequest.name();
                String SOAP_ACTION = NAMESPACE + (METHOD_NAME);
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                // Integer values are sent as int and every other value is cast to String. A value
                // of any other type throws ClassCastException, which the catch below turns into
                // ERROR_Failed.
                for (Pair<String, Object> item : Request.listKey)
                    request.addProperty(item.first, (item.second instanceof Integer) ? (int) item.second : (String) item.second);
                SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                soapEnvelope.setOutputSoapObject(request);
                // The dotNet flag makes ksoap2 encode the envelope the way .NET SOAP services
                // expect.
                soapEnvelope.dotNet = true;
                HttpTransportSE transport = new HttpTransportSE(WebServiceAddress);
                transport.call(SOAP_ACTION, soapEnvelope);
                // A reply that is not a SoapPrimitive fails this cast and ends up in the catch. A
                // null response becomes the text "null" through String.valueOf.
                SoapPrimitive response = (SoapPrimitive) soapEnvelope.getResponse();
                String Res = String.valueOf(response);
                // The reply is sorted three ways. A film array longer than three characters
                // without "Result" is parsed as data. "[{\"Result\":\"1\"}]" counts as success and
                // "[{\"Result\":\"0\"}]" as ERROR_Failed. Both "[]" (two characters) and "null"
                // give ERROR_Empty.
                if (isTextValid(Res) && Res.length() > 3 && !Res.contains("Result")) {
                    if (!Request.isObject)
                        result.resultObjects = (GetClasses(result, Res));
                    else
                        result.resultObjects = (GetClassesObj(result, Res));
                } else if (Res.contains("Result")) {
                    JSONArray JArr = new JSONArray(Res);
                    // Only the first element's Result is read. A value that is not a number throws
                    // NumberFormatException and becomes ERROR_Failed.
                    int success = Integer.parseInt(JArr.getJSONObject(0).getString("Result"));
                    if (success == 1) {
                        result.result = ItemsClass.ResultReadDataBase.Error.Succsess;
                    } else result.result = ItemsClass.ResultReadDataBase.Error.ERROR_Failed;
                } else if (!isTextValid(Res) || Res.length() <= 3) {
                    result.result = ItemsClass.ResultReadDataBase.Error.ERROR_Empty;
                }
            } catch (Exception e) {
                result.result = ItemsClass.ResultReadDataBase.Error.ERROR_Failed;
            }
            return result;
        }
        /**
         * Parses the reply as a JSON array. For ActorFilms requests, each element becomes a Film
         * through SetInFilm, in reply order. Other request kinds add nothing.
         */
        private List<Object> GetClasses(ItemsClass.ResultReadDataBase result, String res) throws JSONException {
            List<Object> resultObj = new ArrayList<>();
            JSONArray JArr = new JSONArray(res);
            int size = JArr.length();
            // Logs the raw reply under a tag built from the request kind.
            Log.d("RESULTMY_" + result.MyReq.MyReq.name(), "" + res + ":::");
            for (int i = 0; i < size; i++) {
                JSONObject JObj = JArr.getJSONObject(i);
                ItemsClass.Film Film = new ItemsClass.Film();
                switch (result.MyReq.MyReq) {
                    case ActorFilms:
                        resultObj.add(Film.SetInFilm(JObj));
                        break;
                }
            }
            return resultObj;
        }
        /**
         * Used when Request.isObject is set. Text that is not a single JSON object throws
         * JSONException, which calculate turns into ERROR_Failed.
         */
        private List<Object> GetClassesObj(ItemsClass.ResultReadDataBase result, String res) throws JSONException {
            List<Object> resultObj = new ArrayList<>();
            JSONObject JObj = new JSONObject(res);
            Log.d("RESULTMY_" + result.MyReq.MyReq.name(), "" + res + ":::");
            switch (result.MyReq.MyReq) {

            }
            return resultObj;
        }
        /**
         * The constructor runs on the UI thread, doInBackground calls calculate off it, and
         * onPostExecute hides the progress and routes the result.
         */
        private class ReadDatabase extends AsyncTask<ItemsClass.CreateRequest, Void, ItemsClass.ResultReadDataBase> {
            /**
             * Created only in mode 1, and dismissed in the matching branch of onPostExecute.
             */
            Dialog mProgress;

            public ReadDatabase(ItemsClass.CreateRequest Request) {
                // Pro picks where progress is shown: 0 uses the fragment's views, 1 uses a modal
                // dialog, and 2 uses the views stored in the request.
                switch (Request.Pro) {
                    case 0:
                        // The header bar is skipped for a swipe refresh, where the swipe spinner
                        // already shows, and when offset is set.
                        if (linlaHeaderProgress != null && !Request.IsSwipRefresh && !Request.offset) {
                            linlaHeaderProgress.setVisibility(View.VISIBLE);
                        }
                        // The flag is cleared once it has been read, so running the same request
                        // object again shows the header bar.
                        Request.IsSwipRefresh = false;
                        // Hides the error panel while the request is in flight, so a retry does
                        // not leave the old message showing.
                        if (LoadLayout != null)
                            LoadLayout.setVisibility(View.GONE);
                        break;
                    case 1:
                        mProgress = new Dialog(mContext);
                        mProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        mProgress.setContentView(R.layout.progress);
                        mProgress.getWindow().setBackgroundDrawableResource(R.drawable.transparent_style);
                        mProgress.show();
                        break;
                    case 2:
                        if (Request.ProlinlaHeaderProgress != null && !Request.IsSwipRefresh && !Request.offset) {
                            Request.ProlinlaHeaderProgress.setVisibility(View.VISIBLE);

                        }
                        if (Request.ProLoadLayout != null)
                            Request.ProLoadLayout.setVisibility(View.GONE);
                        break;
                }
            }
            @Override
            protected ItemsClass.ResultReadDataBase doInBackground(ItemsClass.CreateRequest... Request) {
                // An unexpected exception that escapes calculate is reported as
                // ERROR_UnKnowenResult and keeps the original request attached.
                try {
                    return calculate(Request[0]);
                } catch (Exception e) {
                    ItemsClass.ResultReadDataBase Result = new ItemsClass.ResultReadDataBase();
                    Result.MyReq = Request[0];
                    Result.result = ItemsClass.ResultReadDataBase.Error.ERROR_UnKnowenResult;
                    return Result;
                }
            }
            @Override
            protected void onPostExecute(ItemsClass.ResultReadDataBase ResultDB) {
                // The request kind decides below which view gets the error message.
                ItemsClass.Requests MyRequest = ResultDB.MyReq.MyReq;
                switch (ResultDB.MyReq.Pro) {
                    case 0:
                        if (linlaHeaderProgress != null)
                            linlaHeaderProgress.setVisibility(View.GONE);
                        if (Swip != null)
                            Swip.setRefreshing(false);
                        // Compares by reference. If a second mode-0 request started first, for
                        // example a swipe refresh and then a retry tap, the older reply only hides
                        // the progress and is then dropped.
                        if (LastRequest != ResultDB.MyReq)
                            return;
                        break;
                    case 1:
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        break;
                    case 2:
                        if (ResultDB.MyReq.ProlinlaHeaderProgress != null)
                            ResultDB.MyReq.ProlinlaHeaderProgress.setVisibility(View.GONE);
                        if (ResultDB.MyReq.ProSwip != null)
                            ResultDB.MyReq.ProSwip.setRefreshing(false);
                        break;
                }
                if (ResultDB != null) {
                    switch (ResultDB.result) {
                        case Succsess:
                            Succsessful(ResultDB);
                            break;
                        case ERROR_Failed:
                            switch (MyRequest) {
                                case ActorFilms:
                                    MTC.CloseKeyboard(context);
                                    // Shows LoadLayout again with the failure text, which makes
                                    // its retry tap available. Its first child must be a TextView
                                    // for the cast.
                                    LoadLayout.setVisibility(View.VISIBLE);
                                    ((TextView) LoadLayout.getChildAt(0)).setText(StringValue(R.string.Error_Failed));
                                    break;
                            }
                            break;
                        case ERROR_Empty:
                            switch (MyRequest) {
                                case ActorFilms:
                                    MTC.CloseKeyboard(context);
                                    LoadLayout.setVisibility(View.VISIBLE);
                                    ((TextView) LoadLayout.getChildAt(0)).setText(StringValue(R.string.Error_Empty_Search));
                                    break;
                            }
                            break;
                        case ERROR_UnKnowenResult:
                            switch (MyRequest) {

                            }
                            break;
                    }
                }
            }
        }
        /**
         * For ActorFilms, builds a new Film_Array and a new adapter on every success, so a refresh
         * replaces the grid contents instead of adding to them.
         */
        private void Succsessful(ItemsClass.ResultReadDataBase ResultDB) {
            ItemsClass.Requests MyRequest = ResultDB.MyReq.MyReq;
            switch (MyRequest) {

                case ActorFilms :
                    MTC.CloseKeyboard(context);
                    Film_Array=new ArrayList<>();
                    for (Object resultObject : ResultDB.resultObjects) {
                        Film_Array.add((ItemsClass.Film) resultObject);
                    }
                    FilmAdapter = new FilmAdapterHor(Film_Array, context, 0,4);
                    MainList.setAdapter(FilmAdapter);
                    break;
            }
        }
    }
    /**
     * The host activity implements this to receive onButtonPressed calls.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
