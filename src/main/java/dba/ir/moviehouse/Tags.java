/*
 * Loads a list of films for the current user from a SOAP web service and shows them in a
 * three-column grid. init finds the views, builds the inner WebServices helper and sends the first
 * Tags request; pull-to-refresh and a tap on the load/error layout send it again. WebServices runs
 * each request in an AsyncTask: the task's constructor shows progress on the calling thread,
 * doInBackground calls calculate to make the SOAP call and turn the JSON reply into films, and
 * onPostExecute hides progress and then either rebuilds the adapter or shows an error text. The
 * helper writes straight into the fragment's film list, adapter and RecyclerView.
 */
package dba.ir.moviehouse;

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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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

public class Tags extends Fragment {
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Set in onCreateView; every view lookup in this class goes through it, so init and ShowError
     * must run after inflation.
     */
    public View rootView;
    EditText searchView;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Set in onAttach only when the host implements the interface, and cleared in onDetach, so
     * onButtonPressed is a no-op otherwise.
     */
    private OnFragmentInteractionListener mListener;
    private DialogPlus Detail_Dialog;
    /**
     * Created in init after the click and refresh listeners are registered; those listeners use it
     * only when they fire later.
     */
    private WebServices WS;
    private LinearLayout LoadLayout;

    /**
     * Replaced with a new list on every successful load rather than appended to.
     */
    private List<ItemsClass.Film> Film_Array;
    private FilmAdapterHor FilmAdapter;
    private RecyclerView MainList;
    private SwipeRefreshLayout MainSwipe;
    /**
     * Holds the request type of the first load. The load-layout click retries only when it is
     * non-null.
     */
    private ItemsClass.Requests lastReq;
    private String mParam1;
    private String mParam2;
    private Context lastContext;

    /**
     * The framework recreates fragments through this no-argument constructor; the film list starts
     * empty, so it is never null.
     */
    public Tags() {
        // Required empty public constructor
        Film_Array = new ArrayList<>();
    }

    public Tags(Context c) {
        Film_Array = new ArrayList<>();
        lastContext = c;
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Tags.
     */
    public static Tags newInstance(String param1, String param2) {
        Tags fragment = new Tags();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built directly through a constructor, and then
        // both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        context = getContext();
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_tags, container, false);
        init();
        return rootView;
    }


    /**
     * Order matters: views are found first, then the listeners are attached, then WS is built and
     * the initial request goes out, so the callbacks already have their views when results arrive.
     */
    private void init() {
        MainList = (RecyclerView) rootView.findViewById(R.id.mainList);
        LoadLayout = (LinearLayout) rootView.findViewById(R.id.Load);

        MainList.setLayoutManager(new GridLayoutManager(rootView.getContext(), 3));
        LoadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a fresh request with the same type and the user id read at tap time,
                // instead of reusing the earlier request object.
                if (lastReq != null) {
                    ItemsClass.CreateRequest Request = new ItemsClass.CreateRequest(ItemsClass.Requests.Tags, ItemsClass.CreateRequest.LoadType.Loading);
                    Request.AddKey("UserId", Main.Me.user.Id);
                    Request.IsSwipRefresh = false;
                    WS.ReadFromWebService(Request);
                }
            }
        });
        MainSwipe = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        MainSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Sends the same request as a tap on the load layout; onPostExecute calls
                // setRefreshing(false) on this layout to stop the spinner.
                ItemsClass.CreateRequest Request = new ItemsClass.CreateRequest(ItemsClass.Requests.Tags, ItemsClass.CreateRequest.LoadType.Loading);
                Request.AddKey("UserId", Main.Me.user.Id);
                Request.IsSwipRefresh = false;
                WS.ReadFromWebService(Request);
            }
        });
        // Main.SERVERHOST becomes the SOAP namespace and Main.SERVER the endpoint. The header
        // progress view is null, so only the load layout and the swipe spinner are toggled.
        WS = new WebServices(context, Main.SERVERHOST, Main.SERVER, null, LoadLayout, MainSwipe);
        ItemsClass.CreateRequest Request = new ItemsClass.CreateRequest(ItemsClass.Requests.Tags, ItemsClass.CreateRequest.LoadType.Loading);
        Request.AddKey("UserId", Main.Me.user.Id);
        Request.IsSwipRefresh = false;
        // Only the request type is stored, not the CreateRequest.
        lastReq = Request.MyReq;
        WS.ReadFromWebService(Request);
    }


    /**
     * Puts the given string resource in the error text view and makes the load layout visible.
     */
    private void ShowError(int StringRessource) {
        TextView Txt_Error = (TextView) rootView.findViewById(R.id.LoadLayoutError);
        Txt_Error.setText(StringValue(StringRessource));
        LoadLayout.setVisibility(View.VISIBLE);
    }

    private String StringValue(int ressurce) {
        return context.getResources().getString(ressurce);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host activity that implements the interface receives interaction events.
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
     * Lets the hosting activity receive interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Inner (non-static) class, so its callbacks can replace the fragment's Film_Array,
     * FilmAdapter and MainList contents.
     */
    class WebServices {

        private Context mContext;
        private LinearLayout linlaHeaderProgress;
        private LinearLayout LoadLayout;
        private GridView ProGrid;
        private ListView ProList;
        private SwipeRefreshLayout Swip;

        /**
         * The newest request with Pro 0. onPostExecute compares each result against it by
         * reference and drops stale ones.
         */
        private ItemsClass.CreateRequest LastRequest = new ItemsClass.CreateRequest();
        private ItemsClass.CreateRequest ProLastRequest = new ItemsClass.CreateRequest();

        /**
         * This initial value is overwritten by the constructor.
         */
        String WebServiceAddress = "" + Main.SERVER;
        String NAMESPACE = "";

        WebServices(Context context, String NamespaceName, String SERVER, LinearLayout linlaHeaderProgres, LinearLayout loadLayout, SwipeRefreshLayout swip) {
            this.NAMESPACE = NamespaceName;
            this.WebServiceAddress = SERVER;
            linlaHeaderProgress = linlaHeaderProgres;
            LoadLayout = loadLayout;
            Swip = swip;
            mContext = context;
        }


        void ReadFromWebService(ItemsClass.CreateRequest CurrentReq) {
            // Recording the request before the task starts means that when two main loads overlap,
            // only the newer one's result is applied. Example: two quick refreshes; the first
            // reply finds LastRequest pointing at the second request and returns after hiding
            // progress.
            if (CurrentReq.Pro == 0) LastRequest = CurrentReq;
            // The task is built and executed on the calling thread, and its constructor changes
            // views, so this must be called from the UI thread.
            ReadDatabase rds = new ReadDatabase(CurrentReq);
            rds.execute(CurrentReq);
        }

        /**
         * The two overloads force Pro 2, attach per-request progress and load views, and record
         * the request and its list or grid. They never touch LastRequest, so stale-result
         * filtering does not apply to them.
         */
        void ReadFromWebService(ItemsClass.CreateRequest CurrentReq, LinearLayout ProlinlaHeaderProgress, LinearLayout ProLoadLayout, SwipeRefreshLayout swip, ListView list) {
            CurrentReq.Pro = 2;
            CurrentReq.ProlinlaHeaderProgress = ProlinlaHeaderProgress;
            CurrentReq.ProLoadLayout = ProLoadLayout;
            CurrentReq.ProSwip = swip;
            ProLastRequest = CurrentReq;
            ProList = list;
            ReadDatabase rds = new ReadDatabase(CurrentReq);
            rds.execute(CurrentReq);
        }

        void ReadFromWebService(ItemsClass.CreateRequest CurrentReq, LinearLayout ProlinlaHeaderProgress, LinearLayout ProLoadLayout, SwipeRefreshLayout swip, GridView grid) {
            CurrentReq.Pro = 2;
            CurrentReq.ProlinlaHeaderProgress = ProlinlaHeaderProgress;
            CurrentReq.ProLoadLayout = ProLoadLayout;
            CurrentReq.ProSwip = swip;
            ProLastRequest = CurrentReq;
            ProGrid = grid;
            ReadDatabase rds = new ReadDatabase(CurrentReq);
            rds.execute(CurrentReq);
        }

        /**
         * True only for non-empty text other than the literal "null". TextUtils.isEmpty already
         * covers null and "".
         */
        private boolean isTextValid(String value) {
            return (!(TextUtils.isEmpty(value)) && value != null && value != "" && !value.equals("null") && !value.equals(null)) ? true : false;
        }

        private String StringValue(int ressurce) {
            return mContext.getResources().getString(ressurce);
        }


        /**
         * Pro selects the progress style: 0 uses the helper's header and load layouts, 1 a modal
         * dialog, and 2 the views carried on the request itself.
         */
        private class ReadDatabase extends AsyncTask<ItemsClass.CreateRequest, Void, ItemsClass.ResultReadDataBase> {
            Dialog mProgress;

            public ReadDatabase(ItemsClass.CreateRequest CreateReq) {
                switch (CreateReq.Pro) {
                    case 0:
                        // The header is skipped for swipe refreshes, which already show a spinner,
                        // and for offset loads.
                        if (linlaHeaderProgress != null && !CreateReq.IsSwipRefresh && !CreateReq.offset)
                            linlaHeaderProgress.setVisibility(View.VISIBLE);

                        // The swipe flag is consumed here, so a later reuse of the same request
                        // shows the header again.
                        CreateReq.IsSwipRefresh = false;
                        // Any earlier error message is hidden before a new load starts.
                        if (LoadLayout != null) LoadLayout.setVisibility(View.GONE);
                        break;
                    case 1:
                        // A title-less dialog with a transparent background, dismissed in
                        // onPostExecute case 1.
                        mProgress = new Dialog(mContext);
                        mProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        mProgress.setContentView(R.layout.progress);
                        mProgress.getWindow().setBackgroundDrawableResource(R.drawable.transparent_style);
                        mProgress.show();
                        break;
                    case 2:
                        if (CreateReq.ProlinlaHeaderProgress != null && !CreateReq.IsSwipRefresh && !CreateReq.offset)
                            CreateReq.ProlinlaHeaderProgress.setVisibility(View.VISIBLE);
                        if (CreateReq.ProLoadLayout != null)
                            CreateReq.ProLoadLayout.setVisibility(View.GONE);
                        break;
                }

            }

            @Override
            protected ItemsClass.ResultReadDataBase doInBackground(ItemsClass.CreateRequest... params) {
                try {
                    return calculate(params[0]);
                } catch (Exception e) {
                    ItemsClass.ResultReadDataBase Res = new ItemsClass.ResultReadDataBase();
                    Res.MyReq = params[0];
                    Res.result = ItemsClass.ResultReadDataBase.Error.ERROR_UnKnowenResult;
                    return Res;
                }

            }

            @Override
            protected void onPostExecute(ItemsClass.ResultReadDataBase object) {
                ItemsClass.Requests Req = object.MyReq.MyReq;
                switch (object.MyReq.Pro) {
                    case 0:
                        if (linlaHeaderProgress != null) linlaHeaderProgress.setVisibility(View.GONE);
                        if (Swip != null) Swip.setRefreshing(false);
                        // Progress is hidden first, so a stale result still stops the spinner
                        // before it is discarded.
                        if (LastRequest != object.MyReq) return;
                        break;
                    case 1:
                        if (mProgress != null && mProgress.isShowing()) mProgress.dismiss();
                        break;
                    case 2:
                        if (object.MyReq.ProlinlaHeaderProgress != null)
                            object.MyReq.ProlinlaHeaderProgress.setVisibility(View.GONE);
                        if (object.MyReq.ProSwip != null)
                            object.MyReq.ProSwip.setRefreshing(false);
                        break;
                }
                if (object != null)
                    switch (object.result) {
                        case Succsess:
                            Succsessful(object);
                            break;
                        case ERROR_Empty:
                            switch (Req) {
                                case Tags:
                                    // The load layout's first child is cast to TextView to show
                                    // the message; tapping the layout retries through the listener
                                    // set in init.
                                    LoadLayout.setVisibility(View.VISIBLE);
                                    ((TextView) LoadLayout.getChildAt(0)).setText(StringValue(R.string.Error_Empty_Search));
                                    break;

                            }
                            break;
                        case ERROR_Failed:
                            switch (Req) {
                                case Tags:
                                    LoadLayout.setVisibility(View.VISIBLE);
                                    ((TextView) LoadLayout.getChildAt(0)).setText(StringValue(R.string.Error_Failed));
                                    break;

                            }
                            break;
                        // An unknown result shows no message, and progress has already been hidden
                        // above.
                        case ERROR_UnKnowenResult:
                            switch (Req) {
                                case Tags:
                                    break;

                            }
                            break;
                    }
            }
        }

        /**
         * Sends one SOAP call named after the request enum constant (Tags gives "Tags"), with
         * SOAP_ACTION being the namespace plus that name. It then sorts the reply into data,
         * status or empty; any exception ends in ERROR_Failed.
         */
        private ItemsClass.ResultReadDataBase calculate(ItemsClass.CreateRequest CreateReq) {
            ItemsClass.ResultReadDataBase Res = new ItemsClass.ResultReadDataBase();
            Res.MyReq = CreateReq;
            ItemsClass.Requests request = CreateReq.MyReq;
            Res.result = ItemsClass.ResultReadDataBase.Error.Succsess;
            try {
                String METHOD_NAME = request.name();
                String SOAP_ACTION = NAMESPACE + METHOD_NAME;

                SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

                for (Pair pair : CreateReq.listKey) {
                    // Integer values are sent as int; every other value is cast to String, so a
                    // value of another type throws and the request fails.
                    Request.addProperty((String) pair.first, (pair.second instanceof Integer) ? (int) (Integer) pair.second : (String) pair.second);
                }


                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // Sets ksoap2's .NET-compatible serialization for the request envelope.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(Request);

                HttpTransportSE Transportation = new HttpTransportSE(WebServiceAddress);

                Transportation.call(SOAP_ACTION, envelope);

                // A reply that is not a primitive makes this cast throw, which yields
                // ERROR_Failed.
                SoapPrimitive Object_Resualt = (SoapPrimitive) envelope.getResponse();

                // A null response becomes the text "null", which isTextValid rejects.
                String Str_Result = String.valueOf(Object_Resualt);


                // Data branch: valid text longer than three characters that does not mention
                // "Result". isObject chooses between a JSON array and a single JSON object.
                if (isTextValid(Str_Result) && Str_Result.length() > 3 && !Str_Result.contains("Result")) {
                    if (!CreateReq.isObject)
                        Res.resultObjects = GetClasses(Res, Str_Result);
                    else
                        Res.resultObjects = GetClassesObj(Res, Str_Result);

                } else if (Str_Result.contains("Result")) {
                    // A status reply is an array whose first object carries "Result" as a string;
                    // a non-numeric value throws and is mapped to ERROR_Failed.
                    JSONArray jsonArray = new JSONArray(Str_Result);
                    int result = Integer.valueOf(jsonArray.getJSONObject(0).getString("Result"));
                    // 1 is success; -1 and any other value give ERROR_Failed.
                    if (result != -1) {
                        switch (result) {
                            case 1:
                                Res.result = ItemsClass.ResultReadDataBase.Error.Succsess;
                                break;
                            default:
                                Res.result = ItemsClass.ResultReadDataBase.Error.ERROR_Failed;
                                break;
                        }
                    } else Res.result = ItemsClass.ResultReadDataBase.Error.ERROR_Failed;

                } else if (!isTextValid(Str_Result) || Str_Result.length() <= 3) {
                    // Reached only when the text is null, "null", empty or at most three
                    // characters; for example "[]" (length 2) ends here as ERROR_Empty.
                    Res.result = ItemsClass.ResultReadDataBase.Error.ERROR_Empty;
                }

            } catch (Exception ex) {
                // Network errors, SOAP faults and JSON parse errors all land here.
                Res.result = ItemsClass.ResultReadDataBase.Error.ERROR_Failed;
            }
            return Res;

        }

        /**
         * Runs on the UI thread from onPostExecute. For Tags it rebuilds the film list and sets a
         * new adapter instead of notifying the existing one.
         */
        private void Succsessful(ItemsClass.ResultReadDataBase Obj) {
            switch (Obj.MyReq.MyReq) {
                case Tags:
                    Film_Array = new ArrayList<>();
                    // Each result object is cast to Film; for Tags, GetClasses and GetClassesObj
                    // build only Film objects.
                    for (Object O : Obj.resultObjects) {
                        Film_Array.add((ItemsClass.Film) O);
                    }
                    FilmAdapter = new FilmAdapterHor(Film_Array, context, 0, 4);
                    MainList.setAdapter(FilmAdapter);
                    break;

            }
        }


        /**
         * Parses a JSON array and builds one Film per element through SetInFilm. Only the Tags
         * type is handled, so any other type yields an empty list. The raw reply is logged under a
         * tag built from the request name.
         */
        private List<Object> GetClasses(ItemsClass.ResultReadDataBase Obj, String Text) throws JSONException {
            List<Object> TempList = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(Text);
            Log.d("RESULTMY_" + Obj.MyReq.MyReq.name(), Text + ":::");
            for (int iLoop = 0; iLoop < jsonArray.length(); iLoop++) {
                JSONObject jsonObject = jsonArray.getJSONObject(iLoop);
                switch (Obj.MyReq.MyReq) {
                    case Tags:
                        TempList.add(new ItemsClass.Film().SetInFilm(jsonObject));
                        break;


                }
            }

            return TempList;
        }

        /**
         * Like GetClasses, but for a reply that is a single JSON object; for Tags it yields a list
         * with one Film.
         */
        private List<Object> GetClassesObj(ItemsClass.ResultReadDataBase Obj, String Text) throws JSONException {
            List<Object> TempList = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(Text);
            Log.d("RESULTMY_" + Obj.MyReq.MyReq.name(), Text + ":::");

            switch (Obj.MyReq.MyReq) {
                case Tags:
                    TempList.add(new ItemsClass.Film().SetInFilm(jsonObject));
                    break;

            }


            return TempList;
        }

    }
}
