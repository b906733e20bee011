/*
 * Shows one actor's box-office screen: name, photo, and a date and address parsed from the user's
 * BoxOfficeTitle JSON, above a list of films fetched from a SOAP web service. The flow runs
 * onCreateView → init → BoxOfficeJobs.DoLoadDetail → WebServices.ReadFromWebService, which starts
 * a ReadDatabase task. That task shows progress, runs calculate off the UI thread to call the
 * service and parse the JSON reply into Film objects, then hides progress on the UI thread. It
 * then either fills MainList through Succsessful or shows LoadLayout with an empty or failed
 * message. Film_Array, FilmAdapter and WebServices.LastRequest hold the state shared across loads.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.orhanobut.dialogplus.DialogPlus;

import java.util.ArrayList;
import java.util.List;

import dba.ir.moviehouse.ItemsClass.CreateRequest;
import dba.ir.moviehouse.ItemsClass.Requests;
import dba.ir.moviehouse.ItemsClass.ResultReadDataBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class BoxOffice extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1, mParam2;
    private OnFragmentInteractionListener mListener;
    public View rootView;
    /**
     * Replaced with a fresh list on each successful load, not appended to, so a refresh never
     * duplicates films.
     */
    private List<ItemsClass.Film> Film_Array = new ArrayList<>();
    /**
     * Starts as an empty Actor unless the two-argument constructor supplies one. init reads its
     * Image, Gender and Name, and BoxOfficeJobs sends its Id as ActorId.
     */
    ItemsClass.Actor actor = new ItemsClass.Actor();
    int Type = -1;


    private RecyclerView MainList;
    private LinearLayout linlaHeaderProgress;
    private LinearLayout LoadLayout;
    private SwipeRefreshLayout MainSwipe;
    private BoxAdapterHor FilmAdapter;


    private Context context;
    /**
     * Assigned only by the two-argument constructor; the Back button casts it to an Activity and
     * finishes it.
     */
    private Context mContext;
    private LayoutInflater inflater;

    WebServices WS;
    AutoCompleteTexWithFont searchView;
    /**
     * True only when built through the two-argument constructor; init hides the Back button when
     * it is false.
     */
    boolean asSearch = false;

    private DialogPlus Detail_Dialog;

    public BoxOffice() {
    }

    /**
     * Used when the screen is opened for a given actor, so the back arrow is shown and can close
     * the hosting activity.
     */
    public BoxOffice(ItemsClass.Actor actor, Context mContext) {
        this.asSearch = true;
        this.actor = actor;
        this.mContext = mContext;
    }

    /**
     * Stores the two strings in the argument bundle, which onCreate reads back; the actor stays
     * the default empty one.
     */
    public static BoxOffice newInstance(String param1, String param2) {
        BoxOffice fragment = new BoxOffice();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Captured before init because init, Glide and WebServices all use this context.
        context = getContext();
        this.inflater = inflater;
        // Reuses the fragment_search layout; init then hides the search-only views (search icon,
        // search bar, edit text) and shows the box-office ones.
        rootView = this.inflater.inflate(R.layout.fragment_search, container, false);
        init();
        return rootView;
    }

    private void init() {
        MainList = (RecyclerView) rootView.findViewById(R.id.mainList);
        searchView = (AutoCompleteTexWithFont) rootView.findViewById(R.id.Search_EditText);
        TextView Name = (TextView) rootView.findViewById(R.id.ActorName);
        TextView Date = (TextView) rootView.findViewById(R.id.Date);
        TextView Address = (TextView) rootView.findViewById(R.id.Address);

        // BoxOfficeTitle must be a JSON object with string keys Date and Address; if parsing
        // fails, both views are hidden, and if the text is not valid they keep their layout
        // defaults.
        if (MTC.isTextValid(Main.Me.user.BoxOfficeTitle)) try {
            Date.setText(new JSONObject(Main.Me.user.BoxOfficeTitle).getString("Date"));
            Address.setText(new JSONObject(Main.Me.user.BoxOfficeTitle).getString("Address"));
        } catch (JSONException e) {
            Date.setVisibility(View.GONE);
            Address.setVisibility(View.GONE);

            e.printStackTrace();
        }


        ImageView SearchS = (ImageView) rootView.findViewById(R.id.searches);
        LinearLayout BoxOffices = (LinearLayout) rootView.findViewById(R.id.Office);
        LinearLayout Search = (LinearLayout) rootView.findViewById(R.id.SEARCH);

        ImageView ActorImage = (ImageView) rootView.findViewById(R.id.ActorImage);
        ActorImage.setVisibility(View.VISIBLE);
        // Final local copy so the anonymous Glide listener below can capture it.
        final Context context = this.context;

        // Gender 0 maps to men_holder and any other value to women_holder, for both placeholder
        // and error. The error call writes the same mapping with the condition reversed. The
        // listener returns false, so Glide still sets the image itself, and on success it starts a
        // second load of the same URL into the same view.
        Glide.with(context)
            .load(actor.Image)
            .placeholder(actor.Gender == 0 ? R.drawable.men_holder : R.drawable.women_holder)
            .error(actor.Gender != 0 ? R.drawable.women_holder : R.drawable.men_holder)
            .listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    Glide.with(context)
                        .load(actor.Image)
                        .placeholder(actor.Gender == 0 ? R.drawable.men_holder : R.drawable.women_holder)
                        .error(actor.Gender != 0 ? R.drawable.women_holder : R.drawable.men_holder)
                        .into(ActorImage);
                    return false;
                }
            })
            .into(ActorImage);
        linlaHeaderProgress = (LinearLayout) rootView.findViewById(R.id.linlaHeaderProgress);
        LoadLayout = (LinearLayout) rootView.findViewById(R.id.Load);
        MainSwipe = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        // The progress header, retry layout and swipe layout are handed over so the background
        // task can toggle them; Main.SERVERHOST becomes the SOAP namespace and Main.SERVER the
        // endpoint.
        WS = new WebServices(context, Main.SERVERHOST, Main.SERVER, linlaHeaderProgress, LoadLayout, MainSwipe);

        SearchS.setVisibility(View.GONE);
        BoxOffices.setVisibility(View.VISIBLE);
        Name.setVisibility(View.VISIBLE);
        Name.setText(actor.Name);
        Search.setVisibility(View.GONE);

        ImageView Back = (ImageView) rootView.findViewById(R.id.back);
        if (!asSearch) Back.setVisibility(View.GONE);
        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) mContext).finish();
            }
        });

        // Passing true lets ReadDatabase skip the header spinner, since the swipe indicator is
        // already showing.
        MainSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new BoxOfficeJobs(BoxOffice.this).DoLoadDetail(true);
            }
        });

        // LoadLayout doubles as the empty/error message; tapping it retries the load with the
        // normal header spinner.
        LoadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BoxOfficeJobs(BoxOffice.this).DoLoadDetail(false);
            }
        });
        searchView.setVisibility(View.GONE);

        // The first load runs every time the view is created, after WS has been built above;
        // DoLoadDetail would fail on a null WS otherwise.
        new BoxOfficeJobs(BoxOffice.this).DoLoadDetail(false);
        MTC.CloseKeyboard(context);
    }

    private String StringValue(int string_id) {
        return context.getResources().getString(string_id);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only when the host context implements the interface, so
        // onButtonPressed does nothing for other hosts.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Wraps SOAP calls for this fragment and routes their results back into its views; it also
     * remembers the latest requests so late replies can be recognised.
     */
    class WebServices {
        String WebServiceAddress = "" + Main.SERVER;
        String NAMESPACE = "";
        private LinearLayout linlaHeaderProgress, LoadLayout;

        /**
         * LastRequest tracks the latest mode-0 request and ProLastRequest the latest request sent
         * through the list or grid overloads.
         */
        private CreateRequest LastRequest = new CreateRequest(), ProLastRequest = new CreateRequest();
        private SwipeRefreshLayout Swip;
        private Context mContext;
        private ListView ProList;
        private GridView ProGrid;

        WebServices(Context ctx, String Namespace, String Address, LinearLayout linlaHeaderProgress, LinearLayout LoadLayout, SwipeRefreshLayout Swip) {
            this.NAMESPACE = Namespace;
            this.WebServiceAddress = Address;
            this.linlaHeaderProgress = linlaHeaderProgress;
            this.LoadLayout = LoadLayout;
            this.Swip = Swip;
            this.mContext = ctx;
        }

        /**
         * Only mode-0 requests (Req.Pro == 0) become LastRequest; onPostExecute compares against
         * it to drop replies to older mode-0 requests.
         */
        void ReadFromWebService(CreateRequest Req) {
            if (Req.Pro == 0) this.LastRequest = Req;
            ReadDatabase rdb = new ReadDatabase(Req);
            rdb.execute(Req);
        }

        /**
         * Forces mode 2, so the progress views passed here are toggled instead of the fragment's
         * own.
         */
        void ReadFromWebService(CreateRequest Req, LinearLayout ProlinlaHeaderProgress, LinearLayout ProLoadLayout, SwipeRefreshLayout swip, ListView List) {
            Req.Pro = 2;
            Req.ProlinlaHeaderProgress = ProlinlaHeaderProgress;
            Req.ProLoadLayout = ProLoadLayout;
            Req.ProSwip = swip;
            this.ProLastRequest = Req;
            this.ProList = List;
            ReadDatabase rdb = new ReadDatabase(Req);
            rdb.execute(Req);
        }

        void ReadFromWebService(CreateRequest Req, LinearLayout ProlinlaHeaderProgress, LinearLayout ProLoadLayout, SwipeRefreshLayout swip, GridView Grid) {
            Req.Pro = 2;
            Req.ProlinlaHeaderProgress = ProlinlaHeaderProgress;
            Req.ProLoadLayout = ProLoadLayout;
            Req.ProSwip = swip;
            this.ProLastRequest = Req;
            this.ProGrid = Grid;
            ReadDatabase rdb = new ReadDatabase(Req);
            rdb.execute(Req);
        }

        private boolean isTextValid(String TEXT) {
            // True only for text that is non-empty and not the literal "null"; for example "null"
            // returns false.
            return !TextUtils.isEmpty(TEXT) && TEXT != null && TEXT != "" && !TEXT.equals("null") && !TEXT.equals(null);
        }

        private String StringValue(int string_id) {
            return mContext.getResources().getString(string_id);
        }

        /**
         * Builds a SOAP request from Req, calls the service and turns the reply into a result. Any
         * exception in the call or parsing becomes ERROR_Failed instead of being thrown.
         */
        private ResultReadDataBase calculate(CreateRequest Req) {
            ResultReadDataBase res = new ResultReadDataBase();
            res.MyReq = Req;

            Requests MyReq = Req.MyReq;
            // Defaults to success; the branches below overwrite it when the reply is a status or
            // is empty.
            res.result = ResultReadDataBase.Error.Succsess;

            try {
                String methodName = MyReq.name();
                // The enum constant's name is used both as the SOAP method name and as the action
                // suffix, so it must match the server method exactly.
                String SOAP_ACTION = NAMESPACE + methodName;
                SoapObject Request = new SoapObject(NAMESPACE, methodName);
                // Integer values are added as int and every other value is cast to String; a value
                // of any other type throws ClassCastException, which is caught below as
                // ERROR_Failed.
                for (Pair pair : Req.listKey) {
                    Request.addProperty((String) pair.first, pair.second instanceof Integer ? (int) pair.second : (String) pair.second);
                }
                SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // Switches ksoap2 to its .NET-compatible encoding before the envelope is sent.
                Envelope.dotNet = true;
                Envelope.setOutputSoapObject(Request);
                HttpTransportSE TransPortSE = new HttpTransportSE(WebServiceAddress);
                TransPortSE.call(SOAP_ACTION, Envelope);
                Object Result = Envelope.getResponse();
                // A null response becomes the string "null", which isTextValid rejects, so it ends
                // as ERROR_Empty.
                String Value = String.valueOf((SoapPrimitive) Result);
                // Checked in this order: any reply containing "Result" is treated as a status
                // reply even if it is a list. A reply of 3 characters or fewer, such as "[]", is
                // ERROR_Empty. Otherwise isObject picks the array parser or the object parser.
                if (isTextValid(Value) && Value.length() > 3 && !Value.contains("Result"))
                    if (!Req.isObject)
                        res.resultObjects = GetClasses(res, Value);
                    else res.resultObjects = GetClassesObj(res, Value);
                else if (Value.contains("Result")) {
                    // A status reply must be a JSON array whose first object holds Result as a
                    // numeric string. For example, [{"Result":"1"}] gives Succsess with no
                    // objects, and "0" gives ERROR_Failed.
                    JSONObject obj = new JSONArray(Value).getJSONObject(0);
                    int ResultCode = Integer.parseInt(obj.getString("Result"));
                    if (ResultCode == 1) {
                        res.result = ResultReadDataBase.Error.Succsess;
                    } else res.result = ResultReadDataBase.Error.ERROR_Failed;
                } else if (!isTextValid(Value) || Value.length() <= 3)
                    res.result = ResultReadDataBase.Error.ERROR_Empty;
            } catch (Exception e) {
                res.result = ResultReadDataBase.Error.ERROR_Failed;
            }
            return res;
        }

        /**
         * Parses a JSON array and, for BoxOffice requests only, turns each element into a Film;
         * other request types yield an empty list. The raw reply is logged under a tag built from
         * the request name.
         */
        private List<java.lang.Object> GetClasses(ResultReadDataBase res, String value) throws JSONException {
            List<java.lang.Object> list = new ArrayList<>();
            JSONArray jsonarray = new JSONArray(value);
            int length = jsonarray.length();
            Log.d("RESULTMY_" + res.MyReq.MyReq.name(), value + ":::");
            for (int i = 0; i < length; i++) {
                JSONObject json = jsonarray.getJSONObject(i);
                switch (res.MyReq.MyReq) {
                    case BoxOffice:
                        list.add(new ItemsClass.Film().SetInFilm(json));
                        break;
                    default:
                        break;
                }
            }
            return list;
        }

        private List<java.lang.Object> GetClassesObj(ResultReadDataBase res, String value) throws JSONException {
            List<Object> list = new ArrayList<>();
            JSONObject jsonObj = new JSONObject(value);
            Log.d("RESULTMY_" + res.MyReq.MyReq.name(), value + ":::");
            switch (res.MyReq.MyReq) {
            }
            return list;
        }

        /**
         * Runs on the UI thread from onPostExecute. For BoxOffice it casts each result to Film,
         * rebuilds Film_Array and sets a new adapter on MainList; other request types are ignored.
         */
        private void Succsessful(ResultReadDataBase res) {
            switch (res.MyReq.MyReq) {
                case BoxOffice:
                    MTC.CloseKeyboard(context);
                    Film_Array = new ArrayList<>();
                    for (java.lang.Object obj : res.resultObjects) Film_Array.add((ItemsClass.Film) obj);
                    FilmAdapter = new BoxAdapterHor(Film_Array, context);
                    MainList.setAdapter(FilmAdapter);
                    break;
                default:
                    break;
            }
        }

        /**
         * The constructor runs on the calling thread and shows progress by mode: 0 uses the
         * fragment's header, 1 uses a modal dialog, and 2 uses the views attached to the request.
         */
        private class ReadDatabase extends AsyncTask<CreateRequest, Void, ResultReadDataBase> {
            Dialog Progress;

            public ReadDatabase(CreateRequest Req) {
                switch (Req.Pro) {
                    case 0:
                        // The header appears only when the load is neither a swipe refresh nor an
                        // offset page. IsSwipRefresh is then cleared, so reusing the same request
                        // later shows the header.
                        if (linlaHeaderProgress != null && !Req.IsSwipRefresh && !Req.offset)
                            linlaHeaderProgress.setVisibility(View.VISIBLE);
                        Req.IsSwipRefresh = false;
                        if (LoadLayout != null) LoadLayout.setVisibility(View.GONE);
                        break;
                    case 1:
                        Progress = new Dialog(mContext);
                        Progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        Progress.setContentView(R.layout.progress);
                        Progress.getWindow().setBackgroundDrawableResource(R.drawable.transparent_style);
                        Progress.show();
                        break;
                    case 2:
                        if (Req.ProlinlaHeaderProgress != null && !Req.IsSwipRefresh && !Req.offset)
                            Req.ProlinlaHeaderProgress.setVisibility(View.VISIBLE);
                        if (Req.ProLoadLayout != null) Req.ProLoadLayout.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            protected ResultReadDataBase doInBackground(CreateRequest... params) {
                try {
                    return calculate(params[0]);
                } catch (Exception e) {
                    ResultReadDataBase res = new ResultReadDataBase();
                    res.MyReq = params[0];
                    res.result = ResultReadDataBase.Error.ERROR_UnKnowenResult;
                    return res;
                }
            }

            @Override
            protected void onPostExecute(final ResultReadDataBase res) {
                Requests MyReq = res.MyReq.MyReq;
                // Progress is undone first for every mode. In mode 0 the staleness check compares
                // references, so any newer CreateRequest passed to ReadFromWebService makes an
                // older reply be dropped.
                switch (res.MyReq.Pro) {
                    case 0:
                        if (linlaHeaderProgress != null) linlaHeaderProgress.setVisibility(View.GONE);
                        if (Swip != null) Swip.setRefreshing(false);
                        // ignore results of requests that were superseded by a newer one
                        if (LastRequest != res.MyReq) return;
                        break;
                    case 1:
                        if (Progress != null && Progress.isShowing()) Progress.dismiss();
                        break;
                    case 2:
                        if (res.MyReq.ProlinlaHeaderProgress != null)
                            res.MyReq.ProlinlaHeaderProgress.setVisibility(View.GONE);
                        if (res.MyReq.ProSwip != null) res.MyReq.ProSwip.setRefreshing(false);
                        break;
                }
                if (res == null) return;
                // For BoxOffice, both empty and failed results show LoadLayout with a message;
                // tapping it retries through the listener set in init.
                switch (res.result) {
                    case Succsess:
                        Succsessful(res);

                        break;
                    case ERROR_Empty:
                        switch (MyReq) {
                            case BoxOffice:
                                MTC.CloseKeyboard(context);
                                // LoadLayout's first child must be a TextView, because the message
                                // is written into it by cast.
                                LoadLayout.setVisibility(View.VISIBLE);
                                ((TextView) LoadLayout.getChildAt(0)).setText(StringValue(R.string.Error_Empty_Search));
                                break;
                            default:
                                break;
                        }
                        break;
                    case ERROR_Failed:
                        switch (MyReq) {
                            case BoxOffice:
                                MTC.CloseKeyboard(context);
                                LoadLayout.setVisibility(View.VISIBLE);
                                ((TextView) LoadLayout.getChildAt(0)).setText(StringValue(R.string.Error_Failed));
                                break;
                            default:
                                break;
                        }
                        break;
                    case ERROR_UnKnowenResult:
                        switch (MyReq) {
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
