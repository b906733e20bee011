/*
 * Hosts a film search screen: a query box plus category, age, score and IMDb filters, with results
 * in a three-column grid that loads more pages as the user scrolls. Every trigger (filter change,
 * keyboard search key, search icon, swipe, retry tap) goes through SearchLoader. SearchLoader
 * reads this fragment's query and filter fields and hands a Search request to the inner
 * WebServices. WebServices runs the SOAP call on an AsyncTask, parses the JSON reply into Film
 * objects and, on success, replaces or extends Film_Array and the grid adapter. When the user
 * reaches the end of a full page, a follow-up request with Offset set to the current list size
 * fetches the next page.
 */
package dba.ir.moviehouse;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.orhanobut.dialogplus.DialogPlus;
import com.wang.avi.AVLoadingIndicatorView;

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

public class Search extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    public View rootView;
    private OnFragmentInteractionListener mListener;
    private LayoutInflater inflater;
    private RecyclerView MainList;
    private Context context, mContext;
    EditText searchView;
    private LinearLayout LoadLayout, linlaHeaderProgress;
    private SwipeRefreshLayout MainSwipe;
    private List<ItemsClass.Film> Film_Array = new ArrayList<>();
    FilmAdapterHor FilmAdapter;
    /**
     * Type holds the Id of the category picked in the Category spinner and is sent as Type; Cat
     * comes only from the three-argument constructor and is sent as CatId. Age -1 sends no age
     * filter.
     */
    int Type = -1, Cat = -1, Age = -1;
    /**
     * A value of 0 means no minimum; the spinner listeners set thresholds from 5 to 9.
     */
    float Score = 0, IMDb = 0;
    AVLoadingIndicatorView AV;
    int Doble = -1;
    LinearLayout Filter;
    /**
     * Label positions line up with the Age listener's mapping, and both language arrays have the
     * same length, so switching language keeps the mapping valid.
     */
    String[] ages = {"همه", "همه سنین", "بالای 13 سال", "بالای 16 سال"};
    String[] agesen = {"All", "For all", "+13 years old", "+16 years old"};
    String[] Imdbs = {"همه", "بالای 9", "بالای 8.5","بالای 8","بالای 7.5","بالای 7","بالای 6","بالای 5"};
    String[] Imdbsen = {"All", "9", "8.5","8","7.5","7","6","5"};
    /**
     * Only the three-argument constructor sets this, and only then is the back button shown.
     */
    boolean asSearch = false;
    /**
     * Stays false until SearchLoader.DoLoadDetail first runs; the Category, Age and IMDb listeners
     * start a load only once it is true.
     */
    boolean allow;

    public Search() {
        // Required empty public constructor
    }

    String MainQuery;
    /**
     * Opens the screen with a preset query and category; Type is seeded from the static
     * frg_manager.Cat so the Category spinner can preselect it in init.
     */
    public Search(int Cat,String Name,Context c) {
        asSearch = true;
        MainQuery = Name;
        this.Cat = Cat;
        Type = frg_manager.Cat;
        mContext = c;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Search.
     */
    public static Search newInstance(String param1, String param2) {
        Search fragment = new Search();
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
        // Inflate the layout for this fragment
        context = getContext();
        this.inflater = inflater;
        // init looks every view up through rootView, so it must run after this inflate.
        rootView = this.inflater.inflate(R.layout.fragment_com_search, container, false);
        init();
        return rootView;
    }

    private void init() {
        MainList = rootView.findViewById(R.id.mainList);
        searchView = rootView.findViewById(R.id.Search_EditText);
        Filter = rootView.findViewById(R.id.Filter);
        AV = rootView.findViewById(R.id.more);
        AppCompatSpinner Age = rootView.findViewById(R.id.Age);
        AppCompatSpinner Category = rootView.findViewById(R.id.Category);
        AppCompatSpinner Score = rootView.findViewById(R.id.Score);
        AppCompatSpinner IMdb = rootView.findViewById(R.id.IMDB);
        // Labels are built in Main.Cat_List order, so spinner position i maps back to
        // Main.Cat_List.get(i).Id in the Category listener.
        String[] cats = new String[Main.Cat_List.size()];
        for (int i = 0; i < Main.Cat_List.size(); i++) {
            cats[i] = Main.Cat_List.get(i).Name;
        }
        ArrayAdapter<String> adaptercat;
        adaptercat = new ArrayAdapter<String>(context, R.layout.spinner_text, cats);
        Category.setAdapter(adaptercat);
        // Preselects the category whose Id equals Type; if none matches, the spinner keeps its
        // first entry.
        for (int i = 0; i < Main.Cat_List.size(); i++) {
            if (Main.Cat_List.get(i).Id == Type) {
                Category.setSelection(i);
                break;
            }
        }
        // The default language is "fa-rIR"; only the exact value "en-rUS" switches the age and
        // rating labels to English.
        if (Main.sharedPrefs.getString("lan", "fa-rIR").equals("en-rUS")) {
            ages = agesen;
            Imdbs = Imdbsen;
        }
        ArrayAdapter<String> adapter;
        adapter = new ArrayAdapter<String>(context, R.layout.spinner_text, ages);
        Age.setAdapter(adapter);
        ArrayAdapter<String> adaptersc;
        adaptersc = new ArrayAdapter<String>(context, R.layout.spinner_text, Imdbs);
        Score.setAdapter(adaptersc);
        // Score and IMDb share one label array, so both listeners use the same index-to-threshold
        // mapping.
        IMdb.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_text, Imdbs));
        ImageView search = rootView.findViewById(R.id.searches);
        linlaHeaderProgress = rootView.findViewById(R.id.linlaHeaderProgress);
        LoadLayout = rootView.findViewById(R.id.Load);
        MainSwipe = rootView.findViewById(R.id.refresh_layout);
        // WS has to exist before the first SearchLoader call, because DoLoadDetail sends through
        // owner.WS.
        WS = new WebServices(context, Main.SERVERHOST, Main.SERVER, linlaHeaderProgress, LoadLayout, MainSwipe);
        searchView.setText(MainQuery);
        ImageView back = rootView.findViewById(R.id.back);
        searchView.clearFocus();
        if(!asSearch)
            back.setVisibility(View.GONE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back icon toggles the filter panel rather than leaving the screen.
                if(Filter.getVisibility()!=View.VISIBLE)
                    Filter.setVisibility(View.VISIBLE);
                else
                    Filter.setVisibility(View.GONE);
            }
        });
        MainList.setLayoutManager(new GridLayoutManager(rootView.getContext(), 3));
        Category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i is an index into Main.Cat_List, matching the order used to build the
                // labels.
                Type = Main.Cat_List.get(i).Id;
                if(allow)
                    new SearchLoader(Search.this).DoLoadDetail(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        Age.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Index 0 gives -1 (no filter), 1 gives 1, 2 gives 13, and every other index gives
                // 16; for example "+16 years old" at index 3 sends Age 16.
                Search.this.Age = i==0?-1:i==1?1:i==2?13:16;
                if(allow)
                    new SearchLoader(Search.this).DoLoadDetail(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        IMdb.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Index 0 gives 0 (no minimum), then 1 to 7 give 9, 8.5, 8, 7.5, 7, 6 and 5; for
                // example "7.5" at index 4 sets 7.5f.
                Search.this.IMDb = i==0?0:i==7?5:i==6?6:i==5?7:i==4?7.5f:i==3?8:i==2?8.5f:9;
                if(allow)
                    new SearchLoader(Search.this).DoLoadDetail(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        Score.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Uses the same mapping as the IMDb spinner; this listener loads without checking
                // allow.
                Search.this.Score = i==0?0:i==7?5:i==6?6:i==5?7:i==4?7.5f:i==3?8:i==2?8.5f:9;
                new SearchLoader(Search.this).DoLoadDetail(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        MainSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passing true makes ReadDatabase skip the header progress, since the swipe
                // indicator is already showing.
                new SearchLoader(Search.this).DoLoadDetail(true);
            }
        });
        LoadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // LoadLayout is where the empty and failed messages appear, so tapping it retries
                // the search.
                new SearchLoader(Search.this).DoLoadDetail(false);
            }
        });
        searchView.setHint(Html.fromHtml("<font size=30>" + StringValue(R.string.Hint_Search) + "</font>"));
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard search action is consumed; returning false for other actions
                // leaves them to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // With no focused view there is no window token, so hiding the keyboard is
                    // skipped.
                    View view = getActivity().getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    new SearchLoader(Search.this).DoLoadDetail(false);
                    handled = true;
                }
                return handled;
            }
        });
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View view1 = getActivity().getCurrentFocus();
                if (view1 != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                }
                new SearchLoader(Search.this).DoLoadDetail(false);
            }
        });
        // Runs the first search as soon as the view is built, using any preset query and the
        // current filters.
        new SearchLoader(this).DoLoadDetail(false);
    }

    WebServices WS;

    /**
     * Sends SOAP requests and applies their replies to this fragment's views. Pro selects how
     * progress is shown: 0 uses the fragment's own header and retry views, 1 a modal dialog, 2
     * views supplied by the caller. LastRequest lets stale replies to Pro 0 requests be dropped.
     */
    class WebServices {
        private LinearLayout linlaHeaderProgress, LoadLayout;
        private SwipeRefreshLayout Swip;
        private ListView ProList;
        private ItemsClass.CreateRequest LastRequest = new ItemsClass.CreateRequest(), ProLastRequest = new ItemsClass.CreateRequest();
        private GridView ProGrid;
        private Context mContext;

        WebServices(Context context, String NAMESPACE, String SERVER, LinearLayout p, LinearLayout L, SwipeRefreshLayout MainSwipe) {
            this.NAMESPACE = NAMESPACE;
            WebServiceAddress = SERVER;
            linlaHeaderProgress = p;
            LoadLayout = L;
            this.Swip = MainSwipe;
            mContext = context;
        }

        void ReadFromWebService(ItemsClass.CreateRequest Reqest) {
            // Recording the request lets onPostExecute compare by identity and ignore any Pro 0
            // reply that a newer request has superseded.
            if (Reqest.Pro == 0)
                LastRequest = Reqest;
            // The ReadDatabase constructor updates the progress views on the calling thread,
            // before the background work starts.
            ReadDatabase task = new ReadDatabase(Reqest);
            task.execute(Reqest);

        }

        void ReadFromWebService(ItemsClass.CreateRequest Reqest, LinearLayout lin, LinearLayout Load, SwipeRefreshLayout swip, ListView list) {
            // Both caller-view overloads force Pro 2, so progress and swipe state go to the views
            // passed in rather than the fragment's.
            Reqest.Pro = 2;
            Reqest.ProlinlaHeaderProgress = lin;
            Reqest.ProLoadLayout = Load;
            Reqest.ProSwip = swip;
            ProLastRequest = Reqest;
            ProList = list;
            ReadDatabase task = new ReadDatabase(Reqest);
            task.execute(Reqest);

        }

        void ReadFromWebService(ItemsClass.CreateRequest Reqest, LinearLayout linlaHeaderProgress, LinearLayout LoadLayout, SwipeRefreshLayout Swip, GridView ProGrid) {
            Reqest.Pro = 2;
            Reqest.ProlinlaHeaderProgress = linlaHeaderProgress;
            Reqest.ProLoadLayout = LoadLayout;
            Reqest.ProSwip = Swip;
            ProLastRequest = Reqest;
            this.ProGrid = ProGrid;
            ReadDatabase task = new ReadDatabase(Reqest);
            task.execute(Reqest);

        }

        private boolean isTextValid(String s) {

            // An absent SOAP response becomes the text "null" through String.valueOf, so this
            // check counts it as no data.
            return !TextUtils.isEmpty(s) && s != null && s != "" && !s.equals("null") && !s.equals(null);

        }

        private String StringValue(int id) {
            return mContext.getResources().getString(id);
        }

        String
                NAMESPACE = "",
                WebServiceAddress = "" + Main.SERVER;

        /**
         * Runs calculate off the main thread and, on the main thread, clears the progress UI and
         * routes the outcome by result code and request kind.
         */
        private class ReadDatabase extends AsyncTask<ItemsClass.CreateRequest, Void, ItemsClass.ResultReadDataBase> {
            Dialog mProgress;

            public ReadDatabase(ItemsClass.CreateRequest Request) {
                switch (Request.Pro) {
                    case 0:
                        if (linlaHeaderProgress != null)
                            if (!Request.IsSwipRefresh && !Request.offset)
                                linlaHeaderProgress.setVisibility(View.VISIBLE);
                        // The swipe flag is reset once it has been read, so the request object
                        // does not carry it into later handling.
                        Request.IsSwipRefresh = false;
                        if (LoadLayout != null)
                            LoadLayout.setVisibility(View.GONE);

                        break;
                    case 1:
                        // Kept in mProgress so onPostExecute can dismiss the same dialog.
                        mProgress = new Dialog(mContext);
                        mProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        mProgress.setContentView(R.layout.progress);
                        mProgress.getWindow().setBackgroundDrawableResource(R.drawable.transparent_style);
                        mProgress.show();
                        break;
                    case 2:
                        if (Request.ProlinlaHeaderProgress != null)
                            if (!Request.IsSwipRefresh && !Request.offset)
                                Request.ProlinlaHeaderProgress.setVisibility(View.VISIBLE);
                        if (Request.ProLoadLayout != null)
                            Request.ProLoadLayout.setVisibility(View.GONE);

                        break;
                }

            }

            @Override
            protected ItemsClass.ResultReadDataBase doInBackground(ItemsClass.CreateRequest... Request) {
                try {
                    // Any exception becomes ERROR_UnKnowenResult with the request attached, so
                    // onPostExecute can still read Pro and clear progress.
                    return calculate(Request[0]);
                } catch (Exception r) {
                    ItemsClass.ResultReadDataBase Result = new ItemsClass.ResultReadDataBase();
                    Result.MyReq = Request[0];
                    Result.result = ItemsClass.ResultReadDataBase.Error.ERROR_UnKnowenResult;
                    return Result;
                }

            }

            @Override
            protected void onPostExecute(ItemsClass.ResultReadDataBase Result) {
                ItemsClass.Requests MyReq = Result.MyReq.MyReq;
                // Progress is cleared before the staleness check and result handling, so
                // indicators stop even for dropped or failed replies.
                switch (Result.MyReq.Pro) {
                    case 0:
                        if (linlaHeaderProgress != null)
                            linlaHeaderProgress.setVisibility(View.GONE);
                        if (Swip != null)
                            Swip.setRefreshing(false);
                        // Ignore responses that are no longer the latest main request
                        if (LastRequest != Result.MyReq)
                            return;
                        break;
                    case 1:
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        break;
                    case 2:
                        if (Result.MyReq.ProlinlaHeaderProgress != null)
                            Result.MyReq.ProlinlaHeaderProgress.setVisibility(View.GONE);

                        if (Result.MyReq.ProSwip != null)
                            Result.MyReq.ProSwip.setRefreshing(false);

                        break;
                }

                if (Result == null)
                    return;
                // For Search, empty or failed replies show a message in LoadLayout on a fresh
                // load; on a next-page load they only hide AV. ERROR_UnKnowenResult changes
                // nothing visible.
                switch (Result.result) {
                    case ERROR_Empty:
                        switch (MyReq) {
                            case Search:
                                if (Result.MyReq.offset) {
                                    AV.setVisibility(View.GONE);
                                    return;
                                }
                                LoadLayout.setVisibility(View.VISIBLE);
                                // The cast requires LoadLayout's first child to be a TextView.
                                TextView search = (TextView) LoadLayout.getChildAt(0);
                                search.setText(StringValue(R.string.Error_Empty_Search));
                                break;

                        }
                        break;
                    case Succsess:
                        Succsessful(Result);
                        break;

                    case ERROR_UnKnowenResult:
                        switch (MyReq) {
                            case Search:

                                break;
                        }
                        break;

                    case ERROR_Failed:
                        switch (MyReq) {
                            case Search:
                                if (Result.MyReq.offset) {
                                    AV.setVisibility(View.GONE);
                                    return;
                                }
                                LoadLayout.setVisibility(View.VISIBLE);
                                TextView search = (TextView) LoadLayout.getChildAt(0);
                                search.setText(StringValue(R.string.Error_Failed));
                                break;
                        }
                        break;
                }
            }
        }

        /**
         * Builds a SOAP call named after the request enum, sends every added key as a property,
         * and classifies the reply as Succsess, ERROR_Empty or ERROR_Failed. Integer keys go out
         * as int and all others are cast to String, which is why scores are added as ""+float.
         * Network, cast and JSON errors all end in ERROR_Failed through the catch.
         */
        private ItemsClass.ResultReadDataBase calculate(ItemsClass.CreateRequest requst) {
            ItemsClass.ResultReadDataBase Result = new ItemsClass.ResultReadDataBase();
            Result.MyReq = requst;
            ItemsClass.Requests MyReq = requst.MyReq;
            Result.result = ItemsClass.ResultReadDataBase.Error.Succsess;
            try {
                // The enum constant's name is used directly as the remote method name, and the
                // SOAP action is NAMESPACE followed by it.
                String METHOD_NAME = MyReq.name();
                String SOAP_ACTION = NAMESPACE + METHOD_NAME;
                SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
                for (Pair<String, Object> pair : requst.listKey) {
                    Request.addProperty(pair.first, pair.second instanceof Integer ? (int) pair.second : (String) pair.second);
                }
                // VER11 is ksoap2's SOAP 1.1 envelope version; dotNet formats the request for an
                // ASP.NET service.
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(Request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(WebServiceAddress);
                androidHttpTransport.call(SOAP_ACTION, envelope);
                SoapPrimitive response = null;
                // The reply is read as a single primitive, expected to be JSON text.
                response = (SoapPrimitive) envelope.getResponse();
                String out = String.valueOf(response);
                // A payload longer than three characters that is not a [{"Result": status reply is
                // treated as data, e.g. an array of films.
                if (isTextValid(out) && out.length() > 3 && !out.contains("[{\"Result\":")) {
                    if (!requst.isObject)
                        Result.resultObjects = GetClasses(Result, out);
                    else
                        Result.resultObjects = GetClassesObj(Result, out);
                } else {
                    // A status reply is a JSON array whose first object carries Result; 1 stays
                    // Succsess and any other value gives ERROR_Failed, with no objects set.
                    if (out.contains("[{\"Result\":")) {
                        JSONArray json = null;
                        json = new JSONArray(out);
                        JSONObject jsonp = json.getJSONObject(0);
                        String r = jsonp.getString("Result");
                        int Res = Integer.parseInt(r);
                        // Both -1 and any value other than 1 end as ERROR_Failed.
                        if (Res == -1) {
                            Result.result = ItemsClass.ResultReadDataBase.Error.ERROR_Failed;
                        } else {
                            if (Res == 1)
                                Result.result = ItemsClass.ResultReadDataBase.Error.Succsess;
                            else Result.result = ItemsClass.ResultReadDataBase.Error.ERROR_Failed;

                        }
                    } else {
                        // For example a reply of "[]" has length 2, so an empty array yields
                        // ERROR_Empty.
                        if (!isTextValid(out) || out.length() <= 3) {
                            Result.result = ItemsClass.ResultReadDataBase.Error.ERROR_Empty;
                        }
                    }
                }


            } catch (Exception e) {
                Result.result = ItemsClass.ResultReadDataBase.Error.ERROR_Failed;
            }


            return Result;
        }


        /**
         * Turns each element of a JSON array into a Film: a full Film through SetInFilm for
         * Search, only Name for EditSearch, and nothing for other request kinds. A malformed array
         * or missing Name throws JSONException, which calculate turns into ERROR_Failed.
         */
        private List<Object> GetClasses(ItemsClass.ResultReadDataBase Result, String json) throws JSONException {
            List<Object> Objects = new ArrayList<>();
            JSONArray JA = new JSONArray(json);
            Log.d("RESULTMY_" + Result.MyReq.MyReq.name(), json + ":::");
            JSONObject JO;
            for (int i = 0; i < JA.length(); i++) {
                JO = JA.getJSONObject(i);
                switch (Result.MyReq.MyReq) {
                    case Search:
                        ItemsClass.Film film = new ItemsClass.Film();
                        Objects.add(film.SetInFilm(JO));
                        break;

                    case EditSearch:
                        film = new ItemsClass.Film();
                        film.Name = JO.getString("Name");
                        Objects.add(film);
                        break;
                }
            }
            return Objects;
        }

        private List<Object> GetClassesObj(ItemsClass.ResultReadDataBase Result, String Json) throws JSONException {
            List<Object> Objects = new ArrayList<>();
            JSONObject JO = new JSONObject(Json);
            Log.d("RESULTMY_" + Result.MyReq.MyReq.name(), Json + ":::");
            return Objects;
        }

        /**
         * For Search, a first-page result replaces Film_Array and sets a new adapter, while a
         * next-page result appends and notifies the existing one. For EditSearch, the returned
         * names become autocomplete suggestions.
         */
        private void Succsessful(ItemsClass.ResultReadDataBase Result) {
            switch (Result.MyReq.MyReq) {
                case Search:
                    if (!Result.MyReq.offset)
                        Film_Array = new ArrayList<>();
                    for (Object object : Result.resultObjects)
                        Film_Array.add((ItemsClass.Film) object);

                    if (!Result.MyReq.offset) {
                        FilmAdapter = new FilmAdapterHor(Film_Array, context, 0,4);
                        MainList.setAdapter(FilmAdapter);
                    } else
                        FilmAdapter.notifyDataSetChanged();



                    AV.setVisibility(View.GONE);
                    // A fresh listener is set after each success and captures this Result, so the
                    // next page reuses the text and Type recorded in its Info.
                    MainList.setOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            int childs = recyclerView.getAdapter().getItemCount();
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                // The user is at the bottom once the last visible grid position
                                // reaches the last item.
                                if (((GridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() >= childs - 1)
                                {
                                    // Request the next page only when the current list holds full pages of 20
                                    if (Film_Array.size() % 20 == 0)
                                        if (Film_Array.size() > 0) {
                                                // For example, with 40 films Offset 40 is requested
                                                // next; with 37 the results are treated as complete
                                                // and nothing is sent.
                                                AV.setVisibility(View.VISIBLE);
                                                ItemsClass.CreateRequest LoadMoreGuid_Request = new ItemsClass.CreateRequest(ItemsClass.Requests.Search, ItemsClass.CreateRequest.LoadType.Loading);
                                                LoadMoreGuid_Request.offset = true;

                                                LoadMoreGuid_Request.AddKey("UserId", Main.Me.user.Id);
                                                // Text and Type come from the earlier request's
                                                // Info, while Cat, Age, Score and IMDb are read from
                                                // the fragment's current fields.
                                                LoadMoreGuid_Request.AddKey("Type", ((Integer) Result.MyReq.Info.get(1)).intValue());
                                                LoadMoreGuid_Request.AddKey("CatId", Cat);
                                                LoadMoreGuid_Request.AddKey("Text", (String) Result.MyReq.Info.get(0));
                                                LoadMoreGuid_Request.AddKey("Offset", Film_Array.size());
                                                LoadMoreGuid_Request.AddKey("Age", Search.this.Age);
                                                LoadMoreGuid_Request.AddKey("Score", "" + Search.this.Score);
                                                LoadMoreGuid_Request.AddKey("IMDB", "" + Search.this.IMDb);
                                                // Copies text and Type forward so every later page
                                                // keeps the same search.
                                                LoadMoreGuid_Request.Info.add(Result.MyReq.Info.get(0));
                                                LoadMoreGuid_Request.Info.add(Result.MyReq.Info.get(1));
                                                // This goes out as Pro 0 and becomes LastRequest, so
                                                // if a new search starts first, this page's reply is
                                                // dropped.
                                                WS.ReadFromWebService(LoadMoreGuid_Request);

                                            }

                                }
                            }
                        }
                    });
                    break;

                case EditSearch:
                    String []com= new String[Result.resultObjects.size()];
                    for (int j = 0; j < Result.resultObjects.size(); j++) {
                        com[j] = ((ItemsClass.Film) Result.resultObjects.get(j)).Name;
                    }
                    // For EditSearch the first Info entry must be the autocomplete view to fill; a
                    // threshold of 1 shows suggestions from the first typed character.
                    final AutoCompleteTexWithFont ComS = (AutoCompleteTexWithFont) Result.MyReq.Info.get(0);
                    ComS.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, com));
                    ComS.setThreshold(1);
                    ComS.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            ComS.setText(com[position]);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                    break;

            }

        }


    }

    /**
     * Uses the context captured in onCreateView, so it works only after the view has been created.
     */
    private String StringValue(int id) {
        return context.getResources().getString(id);
    }

    public void onButtonPressed(Uri uri) {
        // Does nothing unless the host activity implements OnFragmentInteractionListener.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves mListener null.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener makes onButtonPressed do nothing after detach.
        mListener = null;
    }

    private DialogPlus Detail_Dialog;


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
