/*
 * Shows a three-column grid of actors found by a name search, and loads more results as the user
 * scrolls to the end. Every search trigger (the first load, the keyboard search key, the search
 * icon, swipe refresh and a tap on the error panel) goes through SearchActorJobs, which hands a
 * request to the inner WebServices. Its ReadDatabase task makes the SOAP call off the main thread
 * and sends a ResultReadDataBase back to the UI thread. Succsessful then fills Actor_Array, a list
 * that the fragment and ActorAdapterHor share, so a page that is appended only needs a change
 * notification. WebServices also keeps the latest Pro 0 request, so that late replies to older
 * ones are dropped.
 */
package dba.ir.moviehouse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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

public class SearchActor extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * SearchActorJobs reads its text for every search, so init must bind it before the first
     * DoLoadDetail call.
     */
    AutoCompleteTexWithFont searchView;

    private String mParam1;
    private String mParam2;
    /**
     * Stays -1 unless the search constructor sets it. It is sent to the service as the Gender key,
     * and when it is above 1 the hint changes to the director text.
     */
    int Type = -1;

    /**
     * True only when the three-argument constructor is used. When it is false, init hides the back
     * button.
     */
    boolean asSearch = false;

    WebServices WS;
    /**
     * init copies this into the search field, and SearchActorJobs overwrites it from that field
     * before each request, so it holds the last text that was searched.
     */
    String MainQuery;
    //region UI Section
    private Context context;
    private LayoutInflater inflater;
    private RecyclerView MainList;
    private LinearLayout linlaHeaderProgress, LoadLayout;
    private SwipeRefreshLayout MainSwipe;
    private DialogPlus Detail_Dialog;

    //endregion
    //region Layout Varibale

    private ActorAdapterHor ActorAdapter;

    /**
     * Backing list shared with ActorAdapter. A first-page reply replaces it and a new adapter is
     * built over it, while later pages are appended to it, and its size becomes the Offset of the
     * next page.
     */
    private List<ItemsClass.Actor> Actor_Array = new ArrayList<>();
    public View rootView;


    private OnFragmentInteractionListener mListener;
    /**
     * Set only by the three-argument constructor. The back button casts it to an Activity, which
     * is why that button stays hidden when the fragment is built any other way.
     */
    private Context mContext;

    public SearchActor() {
    }

    /**
     * Used to open the fragment as a search screen with a query already filled in. Setting
     * asSearch keeps the back button visible.
     */
    public SearchActor(int Type, String MainSearch, Context mContext) {
        super();
        this.asSearch = true;
        this.MainQuery = MainSearch;
        this.Type = Type;
        this.mContext = mContext;
    }

    /**
     * Stores both strings in the fragment arguments so that onCreate can restore them into mParam1
     * and mParam2.
     */
    public static SearchActor newInstance(String param1, String param2) {
        SearchActor fragment = new SearchActor();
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
        // context is taken here so that init, the adapter and WebServices can use it. init runs
        // after inflation because it finds every view inside rootView.
        context = getContext();
        this.inflater = inflater;
        // Inflate the layout for this fragment
        rootView = this.inflater.inflate(R.layout.fragment_search, container, false);
        init();
        return rootView;
    }

    //region Init Fuctions
    private void init() {
        // Binds the views and builds WebServices over the shared progress, error and refresh
        // views. It then wires each search trigger to SearchActorJobs and starts the first search
        // with the current text.
        MainList = (RecyclerView) rootView.findViewById(R.id.mainList);
        searchView = (AutoCompleteTexWithFont) rootView.findViewById(R.id.Search_EditText);
        final ImageView searchButton = (ImageView) rootView.findViewById(R.id.searches);
        linlaHeaderProgress = (LinearLayout) rootView.findViewById(R.id.linlaHeaderProgress);
        LoadLayout = (LinearLayout) rootView.findViewById(R.id.Load);
        MainSwipe = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        // WS must exist before the DoLoadDetail call at the end of init, because that call sends
        // its request through WS.
        WS = new WebServices(context, (Main.SERVERHOST), (Main.SERVER), linlaHeaderProgress, LoadLayout, MainSwipe);
        searchView.setText(MainQuery);
        final ImageView backButton = (ImageView) rootView.findViewById(R.id.back);
        searchView.clearFocus();

        // All three callbacks are empty, so typing alone never sends a request. Only the search
        // key, the icon, a swipe, a tap on the error panel or init starts one.
        searchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        if (!asSearch) {
            backButton.setVisibility(View.GONE);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) mContext).finish();
            }
        });


        // Three columns, which matches the logo width of a third of the screen set in
        // onBindViewHolder.
        MainList.setLayoutManager(new GridLayoutManager(rootView.getContext(), 3));


        // A swipe refresh passes true, so ReadDatabase leaves the header progress hidden and lets
        // the swipe indicator show the load instead.
        MainSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                           @Override
                                           public void onRefresh() {
                                               new SearchActorJobs(SearchActor.this).DoLoadDetail(true);
                                           }
                                       }

        );
        // LoadLayout shows the error text after a first page that failed or came back empty.
        // Tapping it repeats the search with whatever text is in the field now.
        LoadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SearchActorJobs(SearchActor.this).DoLoadDetail(false);
            }
        });

        searchView.setHint(Html.fromHtml("<font size=30>" + StringValue(R.string.Hint_SearchActor) + "</font>"));
        // A Type above 1 replaces the actor hint with the director hint. The request still sends
        // Type as its Gender key.
        if (Type > 1) {
            searchView.setHint(Html.fromHtml("<font size=30>" + StringValue(R.string.Hint_SearchDir) + "</font>"));
        }
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the search action is consumed. Other IME actions return false and keep
                // their default handling.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // getCurrentFocus can return null when no view has focus, and then hiding the
                    // keyboard is skipped.
                    View view = getActivity().getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    new SearchActorJobs(SearchActor.this).DoLoadDetail(false);
                    handled = true;
                }
                return handled;
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                new SearchActorJobs(SearchActor.this).DoLoadDetail(false);
            }
        });
        // The first search runs at once, using the text that was copied from MainQuery above.
        new SearchActorJobs(this).DoLoadDetail(false);

        MTC.CloseKeyboard(context);
    }

    //endregion
    private String StringValue(int ResourceID) {
        return context.getResources().getString(ResourceID);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is kept only when the host implements the interface. Otherwise
        // onButtonPressed does nothing.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that onButtonPressed no longer reaches the old activity after detach.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    //Region WEB SERVICE
    class WebServices {
        /**
         * Endpoint URL given to HttpTransportSE. NAMESPACE is put in front of each method name to
         * form the SOAP action.
         */
        String WebServiceAddress;
        String NAMESPACE = "";
        private Context mContext;
        /**
         * LastRequest is the newest request sent with Pro 0. onPostExecute drops a Pro 0 reply
         * when its request is not this exact object.
         */
        private ItemsClass.CreateRequest LastRequest, ProLastRequest;
        private ListView ProList;
        private LinearLayout linlaHeaderProgress, LoadLayout;
        private SwipeRefreshLayout Swip;
        private GridView ProGrid;

        /**
         * The Namespace argument becomes NAMESPACE and WebServiceAddress becomes the endpoint.
         * init passes Main.SERVERHOST and Main.SERVER in that order.
         */
        WebServices(Context mContext, String Namespace, String WebServiceAddress, LinearLayout linlaHeaderProgress, LinearLayout LoadLayout, SwipeRefreshLayout Swip) {
            this.LastRequest = new ItemsClass.CreateRequest();
            this.ProLastRequest = new ItemsClass.CreateRequest();
            this.NAMESPACE = Namespace;
            this.WebServiceAddress = (WebServiceAddress);
            this.linlaHeaderProgress = linlaHeaderProgress;
            this.LoadLayout = LoadLayout;
            this.Swip = Swip;
            this.mContext = mContext;
        }

        /**
         * Records a Pro 0 request as the latest, then starts a new ReadDatabase. The task's
         * constructor changes the progress views on the calling thread before execute runs, and
         * each call needs a fresh task because an AsyncTask can run only once.
         */
        void ReadFromWebService(ItemsClass.CreateRequest myRequest) {
            if (myRequest.Pro == 0) {
                this.LastRequest = myRequest;
            }
            ReadDatabase DB = new ReadDatabase(myRequest);
            DB.execute(myRequest);
        }

        /**
         * Forces Pro 2 and attaches its own progress, error and refresh views to the request, so
         * ReadDatabase updates those views instead of the fragment's. The ListView is kept in
         * ProList.
         */
        void ReadFromWebService(ItemsClass.CreateRequest myRequest, LinearLayout linlaHeaderProgress, LinearLayout LoadLayout, SwipeRefreshLayout Swip, ListView lv) {
            myRequest.Pro = 2;
            myRequest.ProlinlaHeaderProgress = linlaHeaderProgress;
            myRequest.ProLoadLayout = LoadLayout;
            myRequest.ProSwip = Swip;
            this.ProLastRequest = myRequest;
            this.ProList = lv;
            ReadDatabase DB = new ReadDatabase(myRequest);
            DB.execute(myRequest);
        }

        /**
         * Same as the ListView variant, except that it keeps a GridView in ProGrid.
         */
        void ReadFromWebService(ItemsClass.CreateRequest myRequest, LinearLayout linlaHeaderProgress, LinearLayout LoadLayout, SwipeRefreshLayout Swip, GridView gr) {
            myRequest.Pro = 2;
            myRequest.ProlinlaHeaderProgress = linlaHeaderProgress;
            myRequest.ProLoadLayout = LoadLayout;
            myRequest.ProSwip = Swip;
            this.ProLastRequest = myRequest;
            this.ProGrid = gr;
            ReadDatabase DB = new ReadDatabase(myRequest);
            DB.execute(myRequest);
        }

        /**
         * Returns false for null, for an empty string and for the literal text null.
         * String.valueOf produces that literal text when the response is missing.
         */
        private boolean isTextValid(String value) {
            return (TextUtils.isEmpty(value) || value == null || value == "" || value.equals("null") || value.equals(null)) ? false : true;
        }

        private String StringValue(int ResourceID) {
            return mContext.getResources().getString(ResourceID);
        }

        /**
         * Runs on the background thread. The result starts as Succsess and is only changed to a
         * failure or empty status by the checks below.
         */
        private ItemsClass.ResultReadDataBase calculate(ItemsClass.CreateRequest myRequest) {
            ItemsClass.ResultReadDataBase _ResultReadDataBase = new ItemsClass.ResultReadDataBase();
            _ResultReadDataBase.MyReq = myRequest;
            ItemsClass.Requests entry = myRequest.MyReq;
            _ResultReadDataBase.result = ItemsClass.ResultReadDataBase.Error.Succsess;

            try {
                // The enum constant's name is used as the SOAP method name, so each Requests value
                // that is sent must match a service operation.
                String methodName = entry.name();
                String SOAP_ACTION = NAMESPACE + methodName;
                SoapObject request = new SoapObject(NAMESPACE, methodName);
                // Integer values are sent as integers and every other value is cast to String. A
                // key holding any other type throws, and the request ends as ERROR_Failed.
                for (Pair<String, Object> key : myRequest.listKey)
                    request.addProperty(key.first, (key.second instanceof Integer) ? (Integer) key.second : (String) key.second);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // dotNet true makes ksoap2 shape the envelope for a .NET style service.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE HttpTransport = new HttpTransportSE(WebServiceAddress);

                HttpTransport.call(SOAP_ACTION, envelope);
                // The response is expected to be a SoapPrimitive. Any other type throws a
                // ClassCastException, and the catch below reports it as ERROR_Failed.
                SoapPrimitive resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
                final String Result = String.valueOf(resultsRequestSOAP);
                // Text longer than three characters that does not contain Result is a data list.
                // For example, the empty JSON array [] is two characters long and falls through to
                // ERROR_Empty. A missing response becomes null through String.valueOf and also
                // ends as ERROR_Empty.
                if (isTextValid(Result) && Result.length() > 3 && !Result.contains("Result")) {
                    if (!myRequest.isObject) {
                        _ResultReadDataBase.resultObjects = GetClasses(_ResultReadDataBase, Result);
                    } else {
                        _ResultReadDataBase.resultObjects = GetClassesObj(_ResultReadDataBase, Result);
                    }
                } else if (Result.contains("Result")) {
                    // A status reply is a JSON array whose first object holds Result as text. A
                    // value of 1 keeps Succsess without setting any objects, any other number
                    // gives ERROR_Failed, and a non-numeric value throws into the catch.
                    JSONArray jsonObject = new JSONArray(Result);
                    int r = Integer.parseInt(jsonObject.getJSONObject(0).getString("Result"));
                    if (r == 1) {
                        _ResultReadDataBase.result = ItemsClass.ResultReadDataBase.Error.Succsess;
                    } else _ResultReadDataBase.result = ItemsClass.ResultReadDataBase.Error.ERROR_Failed;
                } else if (!isTextValid(Result) || Result.length() <= 3) {
                    _ResultReadDataBase.result = ItemsClass.ResultReadDataBase.Error.ERROR_Empty;
                }
            } catch (Exception ex) {
                // Network, SOAP, cast and JSON errors all end here as ERROR_Failed. ReadDatabase
                // reports ERROR_UnKnowenResult only when an exception escapes calculate itself.
                _ResultReadDataBase.result = ItemsClass.ResultReadDataBase.Error.ERROR_Failed;
            }
            return _ResultReadDataBase;
        }

        /**
         * Turns each element of the JSON array into one object, based on the request type.
         * EditSearch gives a Film that holds only Name, and SearchActor gives what Actor.SetIn
         * returns. Any other type adds nothing, so the list can be shorter than the array.
         */
        private List<Object> GetClasses(ItemsClass.ResultReadDataBase result, String Result) throws JSONException {
            List<Object> resultObjects = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(Result);
            Log.d("RESULTMY_" + result.MyReq.MyReq.name(), Result + ":::");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ItemsClass.Film film = new ItemsClass.Film();
                switch (result.MyReq.MyReq) {

                    case EditSearch:
                        film.Name = (jsonObject.getString("Name"));
                        resultObjects.add(film);
                        break;
                    case SearchActor:
                        ItemsClass.Actor actor = new ItemsClass.Actor();
                        resultObjects.add(actor.SetIn(jsonObject));
                        break;

                }
            }
            return resultObjects;
        }

        private List<Object> GetClassesObj(ItemsClass.ResultReadDataBase result, String Result) throws JSONException {
            List<Object> resultObjects = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(Result);
            Log.d("RESULTMY_" + result.MyReq.MyReq.name(), Result + ":::");
            switch (result.MyReq.MyReq) {


            }
            return resultObjects;
        }

        /**
         * Applies a successful reply on the UI thread. It is called from onPostExecute once the
         * progress views have been reset.
         */
        private void Succsessful(final ItemsClass.ResultReadDataBase result) {
            switch (result.MyReq.MyReq) {
                case SearchActor:
                    MTC.CloseKeyboard(context);
                    // A first page starts a new list. A page with offset set appends to the list
                    // that the current adapter already shows.
                    if (!result.MyReq.offset) {
                        Actor_Array = new ArrayList<>();
                    }
                    for (Object o : result.resultObjects) {
                        Actor_Array.add((ItemsClass.Actor) o);
                    }
                    // An appended page only needs a notification, because ActorAdapter wraps this
                    // same Actor_Array object. A first page needs a new adapter because the list
                    // object has just been replaced.
                    if (result.MyReq.offset) {
                        ActorAdapter.notifyDataSetChanged();
                    } else {
                        ActorAdapter = new ActorAdapterHor((Actor_Array));
                        MainList.setAdapter(ActorAdapter);
                    }
                    // The scroll listener is replaced on every successful reply. The listener it
                    // installs reads Name from Info index 0 and Gender from index 1, the order in
                    // which SearchActorJobs writes them.
                    MainList.setOnScrollListener(new RecyclerView.OnScrollListener() {
                                                     @Override
                                                     public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                                         // lastpos is the last row on screen; paging depends on
                                                         // an idle scroll at the list's end and a size that is
                                                         // a non-zero multiple of 20, for example 40 items
                                                         // requests Offset 40, while 37 stops further pages.
                                                         int lastpos = ((GridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                                                         if (newState == RecyclerView.SCROLL_STATE_IDLE && lastpos >= recyclerView.getAdapter().getItemCount() - 1
                                                                 && Actor_Array.size() % 20 == 0 && Actor_Array.size() > 0) {
                                                             // The next page copies the query and Gender from the
                                                             // reply's request and repeats Info in the same
                                                             // order, so its own reply can load a further page.
                                                             // offset true keeps the header progress hidden and
                                                             // makes Succsessful append instead of replace.
                                                             ItemsClass.CreateRequest newreq = new ItemsClass.CreateRequest(ItemsClass.Requests.SearchActor, ItemsClass.CreateRequest.LoadType.Loading);
                                                             newreq.offset = true;
                                                             newreq.AddKey("Gender", (int) result.MyReq.Info.get(1));
                                                             newreq.AddKey("Name", (String) result.MyReq.Info.get(0));
                                                             newreq.AddKey("Offset", Actor_Array.size());
                                                             newreq.Info.add((String) result.MyReq.Info.get(0));
                                                             newreq.Info.add((int) result.MyReq.Info.get(1));
                                                             WS.ReadFromWebService(newreq);
                                                         }
                                                     }
                                                 }
                    );
                    break;
                case EditSearch:
                    // Fills an autocomplete field with suggestions. The names are copied into an
                    // array that both the adapter and the selection listener use, and Info index 0
                    // must hold the field to fill.
                    final String[] listCom=new String[result.resultObjects.size()];
                    for (int ic=0;ic<listCom.length;ic++)
                        listCom[ic]=((ItemsClass.Film)result.resultObjects.get(ic)).Name;
                    final AutoCompleteTexWithFont ComSearch=(AutoCompleteTexWithFont)result.MyReq.Info.get(0);
                    ComSearch.setAdapter(new ArrayAdapter<String>(context,android.R.layout.simple_list_item_1,listCom));
                    // Start suggesting after the first typed character
                    ComSearch.setThreshold(1);
                    ComSearch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // position indexes listCom directly, because the adapter was built
                            // from that same array.
                            ComSearch.setText(listCom[position]);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                    break;
            }
        }

        /**
         * One task per request. The constructor sets the progress views according to Pro: 0 uses
         * WebServices' own views, 1 a modal dialog, and 2 the views stored on the request.
         * doInBackground calls calculate, and onPostExecute undoes the progress views and routes
         * the result.
         */
        private class ReadDatabase extends AsyncTask<ItemsClass.CreateRequest, Void, ItemsClass.ResultReadDataBase> {

            /**
             * Created only for Pro 1, and dismissed in onPostExecute.
             */
            Dialog mProgress;


            public ReadDatabase(ItemsClass.CreateRequest myRequest) {
                int REQTYPE = myRequest.Pro;
                switch (REQTYPE) {
                    case 0:
                        // The header progress is skipped for swipe refreshes, whose own indicator
                        // already shows, and for paging loads, so the grid stays visible while
                        // more rows load.
                        if (linlaHeaderProgress != null && !myRequest.IsSwipRefresh && !myRequest.offset) {
                            linlaHeaderProgress.setVisibility(View.VISIBLE);
                        }
                        // Reset after the check, so that the flag does not carry over if this
                        // request object is sent again.
                        myRequest.IsSwipRefresh = false;
                        // Any error panel left by an earlier search is hidden while the new
                        // request runs.
                        if (LoadLayout != null) {
                            LoadLayout.setVisibility(View.GONE);
                        }
                        break;
                    case 1:
                        this.mProgress = new Dialog(mContext);
                        this.mProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        this.mProgress.setContentView(R.layout.progress);
                        this.mProgress.getWindow().setBackgroundDrawableResource(R.drawable.transparent_style);
                        this.mProgress.show();
                        break;
                    case 2:
                        if (myRequest.ProlinlaHeaderProgress != null && !myRequest.IsSwipRefresh && !myRequest.offset) {
                            myRequest.ProlinlaHeaderProgress.setVisibility(View.VISIBLE);
                        }
                        if (myRequest.ProLoadLayout != null) {
                            myRequest.ProLoadLayout.setVisibility(View.GONE);
                        }
                        break;
                }
            }

            @Override
            protected ItemsClass.ResultReadDataBase doInBackground(ItemsClass.CreateRequest... params) {
                try {
                    // Runs off the main thread, so no views are touched here.
                    return calculate(params[0]);
                } catch (Exception ex) {
                    ItemsClass.ResultReadDataBase err = new ItemsClass.ResultReadDataBase();
                    err.MyReq = params[0];
                    err.result = ItemsClass.ResultReadDataBase.Error.ERROR_UnKnowenResult;
                    return err;
                }
            }

            @Override
            protected void onPostExecute(ItemsClass.ResultReadDataBase result) {
                ItemsClass.Requests entry = result.MyReq.MyReq;
                int REQTYPE = result.MyReq.Pro;

                switch (REQTYPE) {
                    case 0:
                        // Pro 0 progress is hidden and the swipe indicator stopped for every
                        // reply, whether or not the reply is still current.
                        if (linlaHeaderProgress != null) {
                            linlaHeaderProgress.setVisibility(View.GONE);
                        }
                        if (Swip != null) {
                            Swip.setRefreshing(false);
                        }
                        // Compares by identity, so a reply to a Pro 0 request that is no longer
                        // the latest is dropped. For example, after a search for a and then one
                        // for ab, a late reply for a returns here, and only the reply for ab is
                        // applied.
                        if (LastRequest != result.MyReq) {
                            return;
                        }
                        break;
                    case 1:
                        if (this.mProgress != null && this.mProgress.isShowing()) {
                            this.mProgress.dismiss();
                        }
                        break;
                    case 2:
                        if (result.MyReq.ProlinlaHeaderProgress != null) {
                            result.MyReq.ProlinlaHeaderProgress.setVisibility(View.GONE);
                        }
                        if (result.MyReq.ProSwip != null) {
                            result.MyReq.ProSwip.setRefreshing(false);
                        }
                        break;
                }

                if (result != null) {
                    // Only SearchActor failures show a message, and only for the first page.
                    // Failed paging loads and ERROR_UnKnowenResult change nothing on screen.
                    switch (result.result) {
                        case Succsess:
                            Succsessful(result);
                            break;
                        case ERROR_Failed:
                            switch (entry) {

                                case SearchActor:
                                    if (!result.MyReq.offset) {
                                        MTC.CloseKeyboard(context);
                                        // The first child of LoadLayout must be a TextView, and it
                                        // receives the failure text. Tapping the panel retries
                                        // through the listener set in init.
                                        LoadLayout.setVisibility(View.VISIBLE);
                                        ((TextView) LoadLayout.getChildAt(0)).setText(StringValue(R.string.Error_Failed));
                                    }
                                    break;
                            }
                            break;
                        case ERROR_Empty:
                            switch (entry) {

                                case SearchActor:
                                    if (!result.MyReq.offset) {
                                        MTC.CloseKeyboard(context);
                                        // Same panel with the empty-result text, shown for example
                                        // when the service returns [] for the name that was
                                        // searched.
                                        LoadLayout.setVisibility(View.VISIBLE);
                                        ((TextView) LoadLayout.getChildAt(0)).setText(StringValue(R.string.Error_Empty_SearchActor));
                                    }
                                    break;

                            }
                            break;
                        case ERROR_UnKnowenResult:
                            switch (entry) {
                            }
                            break;
                    }
                }
            }
        }
    }


    /**
     * Holds the name, film count and picture views of one actor_hor_item cell.
     */
    class ActorHolderHor extends RecyclerView.ViewHolder {
        private TextView Name, Films;
        ImageView logo;


        public ActorHolderHor(View itemView) {
            super(itemView);
            Name = (TextView) itemView.findViewById(R.id.Title);
            Films = (TextView) itemView.findViewById(R.id.Films);
            logo = (ImageView) itemView.findViewById(R.id.logo);
        }


    }

    /**
     * Grid adapter over the list it is given. Succsessful passes Actor_Array itself, so appending
     * to that list and notifying is enough to show a new page.
     */
    private class ActorAdapterHor extends RecyclerView.Adapter<ActorHolderHor> {
        private List<ItemsClass.Actor> contacts;

        public ActorAdapterHor(List<ItemsClass.Actor> contacts) {
            this.contacts = contacts;
        }

        @Override
        public ActorHolderHor onCreateViewHolder(ViewGroup parent, int viewType) {
            View v =
                    LayoutInflater.from(context)
                            .inflate(R.layout.actor_hor_item, parent, false);
            return new ActorHolderHor(v);
        }

        @Override
        public void onBindViewHolder(final ActorHolderHor holder, final int position) {
            final ItemsClass.Actor data = contacts.get(position);
            holder.Name.setText((data.Name));
            // The film count is shown after the localized Films label.
            holder.Films.setText((StringValue(R.string.Films) + " " + data.Films));
            // Sizes the picture from the screen width: one third of it wide, and the width divided
            // by 2.14 high. For example, a width of 1080 px gives 360 by 504 after int truncation.
            holder.logo.getLayoutParams().width = (int)(Main.ScreenWidth / 3.0F);
            holder.logo.getLayoutParams().height = (int)((double) Main.ScreenWidth / 2.14);

            // Gender values other than 0 and 2 use the women placeholder and error image, while 0
            // and 2 use the men one. For example, Gender 1 shows women_holder while the image
            // loads.
            Glide.with(context).load(data.Image).placeholder((data.Gender != 0 && data.Gender != 2) ? (R.drawable.women_holder) : (R.drawable.men_holder)).error((data.Gender != 0 && data.Gender != 2) ? (R.drawable.women_holder) : (R.drawable.men_holder)).centerCrop().listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    // When the first load finishes, the same image is loaded again into
                    // holder.logo with the same options. Returning false lets Glide also set the
                    // first result.
                    Glide.with(context).load(data.Image).centerCrop().placeholder((data.Gender != 0 && data.Gender != 2) ? (R.drawable.women_holder) : (R.drawable.men_holder)).error((data.Gender != 0 && data.Gender != 2) ? (R.drawable.women_holder) : (R.drawable.men_holder)).into(holder.logo);
                    return false;
                }
            })
                    .into(holder.logo);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen actor reaches frg_manager through its static actor field, not
                    // through the intent. The task extra names the ActorFilms request.
                    Intent intent = new Intent(context, frg_manager.class);
                    frg_manager.actor = data;
                    intent.putExtra("task", ItemsClass.Requests.ActorFilms.name());
                    startActivity(intent);
                }
            });

        }


        @Override
        public int getItemCount() {
            return contacts.size();
        }


    }
}
//endregion
