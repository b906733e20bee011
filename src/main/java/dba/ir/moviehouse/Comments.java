/*
 * Shows a film's scores and comments in a list and lets the current user post a new one or report
 * an existing one. init binds ComAdapter to film.ListScore and wires the send button. That button,
 * like each row's report button, hands a CreateRequest to the nested WebServices. WebServices runs
 * each request on a ReadDatabase AsyncTask: the constructor may show progress on the calling
 * thread, doInBackground calls calculate to make a SOAP call and parse its JSON reply, and
 * onPostExecute hides progress and either shows an error or calls Succsessful. Succsessful puts a
 * newly saved score at the top of film.ListScore, which is the same list the adapter shows.
 */
package dba.ir.moviehouse;

import android.app.AlertDialog;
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import dba.ir.moviehouse.ItemsClass.CreateRequest;
import dba.ir.moviehouse.ItemsClass.Film;
import dba.ir.moviehouse.ItemsClass.Requests;
import dba.ir.moviehouse.ItemsClass.ResultReadDataBase;
import dba.ir.moviehouse.ItemsClass.Score;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Comments extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Set only by the two-argument constructor; everything else in the fragment reads context,
     * taken in onCreateView.
     */
    Context Last_context;
    Film film = new Film();
    EditText EText;
    /**
     * True once the current user has a score in film.ListScore, either found by init or set after
     * a successful SetScore. While true the rating bar is hidden and new comments go out with the
     * score "-1".
     */
    private boolean allow;
    ListView MainList;
    private View rootView;
    private OnFragmentInteractionListener mListener;
    private LayoutInflater inflater;
    private ImageView Send;
    LinearLayout SendCom;
    private WebServices WS;
    private ComAdapter comadap;
    private Context context;

    public Comments() {
        // Required empty public constructor
    }


    /**
     * Stores the two strings in the argument bundle, which onCreate copies into mParam1 and
     * mParam2. The film is not passed this way, so the list starts from a new, empty Film.
     */
    public static Comments newInstance(String param1, String param2) {
        Comments fragment = new Comments();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only this constructor sets film; init() reads film.ListScore, so an instance built any other
     * way (as the system re-creates it) shows an empty film.
     */
    public Comments(Film f, Context c) {
        Last_context = c;
        film = f;
    }

    private String mParam1;
    private String mParam2;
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
        // init, the adapter and WebServices all read this field, so it must be set before init
        // runs.
        context=getContext();
        // Inflate the layout for this fragment
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_comments, container, false);
        // init looks up its views in rootView, so it can only run after the inflate above.
        init();
        return rootView;
    }

    private void init()
    {
        // No progress layout, load layout or swipe view is passed, so for Pro 0 requests
        // ReadDatabase skips every progress step.
        WS=new WebServices(context,Main.SERVERHOST,Main.SERVER,null,null,null);
        MainList=rootView.findViewById(R.id.MainList);
        EText=rootView.findViewById(R.id.EText);
        Send=rootView.findViewById(R.id.Send);
        SendCom=rootView.findViewById(R.id.SendCom);
        SimpleRatingBar Rate=rootView.findViewById(R.id.rateBar);
        MTC.BackEvent(EText);
        // The adapter holds film.ListScore itself, so adding to that list and calling
        // notifyDataSetChanged, as Succsessful does, is enough to show a new score.
        MainList.setAdapter(comadap=new ComAdapter(context, android.R.layout.simple_list_item_1,film.ListScore));
        // A user who already scored this film may only add comments without a rating
        for (Score s:film.ListScore )
        {
            if(s.user.Id==Main.Me.user.Id) {
                allow=true;
                break;
            }
        }
        Rate.setVisibility(allow?View.GONE:View.VISIBLE);
        Send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is built or sent when Main.Me.CheckSign returns false.
                if (!Main.Me.CheckSign(context))return;
                Score score=new Score();
                score.user=Main.Me.user;
                // The bar's float becomes text, e.g. a rating of 3.5 is sent as "3.5".
                score.Score=""+Rate.getRating();
                score.FilmId=film.Id;
                if (MTC.isTextValid(EText))
                {
                    score.Description=EText.getText().toString();
                }
                else
                {
                    // When the comment box fails MTC.isTextValid, the NoCom resource text is sent
                    // instead, so a rating can be posted without typing anything.
                    score.Description=StringValue(R.string.NoCom);
                }
                CreateRequest req = new CreateRequest(ItemsClass.Requests.SetScore, CreateRequest.LoadType.Progress);
                req.AddKey("FilmId", score.FilmId);
                req.AddKey("UserId", Main.Me.user.Id);
                // A user who already has a score sends "-1", which ComAdapter later shows with no
                // rating bar.
                req.AddKey("Score", allow?"-1":score.Score);
                req.AddKey("Description",score.Description);
                // The local score rides along in Info, but on success the row added to the list is
                // the one parsed from the server's reply, not this object.
                req.Info.add(score);
                WS.ReadFromWebService(req);
            }
        });
    }

    private String StringValue(int id){
        return context.getResources().getString(id);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
     * Builds one row per Score: avatar, Persian short date, rating, text, and a report button that
     * sends a SetAbuseScore request for that row.
     */
    private class ComAdapter extends ArrayAdapter<Score> {
        ComAdapter(Context context, int textViewResourceId, List<Score> aList) {
            super(context, textViewResourceId, aList);
            list=aList;
        }

        /**
         * The initializer runs before the constructor body, which then replaces it with aList. As
         * a result, list is the very list handed to ArrayAdapter.
         */
        private List<Score> list = new ArrayList<Score>();

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = inflater.inflate(R.layout.comment_item, null);
            final Score score = list.get(position);
            TextView title = (TextView) row.findViewById(R.id.Title);
            ImageView Logo = (ImageView) row.findViewById(R.id.Logo);
            TextView date = (TextView) row.findViewById(R.id.date);
            Glide.with(context).load(score.user.Logo).error(R.drawable.ic_holder_circle).placeholder(R.drawable.ic_holder_circle).into(Logo);
            LinearLayout abuse = (LinearLayout) row.findViewById(R.id.abuse);
            // The parsed date is cached on the Score, so later calls for the same row skip
            // MTC.ConvertStringToDate.
            if (score.dateTime == null) score.dateTime = MTC.ConvertStringToDate(score.date);
            Calendar c = Calendar.getInstance();
            c.setTime(score.dateTime);
            // The same instant is turned into a Persian date, and its short form, passed through
            // MTC.arabicToDecimalPer, is what the date view shows.
            PersianCalendar now = new PersianCalendar();
            now.setTime(score.dateTime);
            int hour = c.get(Calendar.HOUR);
            String s = score.date.toString();
            boolean isPm;
            if ((isPm = s.toLowerCase().contains("pm"))) {

            }
            int Minute = c.get(Calendar.MINUTE);
            date.setText(MTC.arabicToDecimalPer(now.getPersianShortDate()));
            TextView description = (TextView) row.findViewById(R.id.description);
            SimpleRatingBar rateBar = (SimpleRatingBar) row.findViewById(R.id.rateBar);
            TextView rate_tv = (TextView) row.findViewById(R.id.rate);
            rate_tv.setVisibility(View.GONE);
            rateBar.setIndicator(true);
            rate_tv.setText(score.Score);
            // A score of "-1" marks a comment without a rating
            if(!score.Score.equals("-1")) rateBar.setRating(Float.parseFloat(score.Score));
            rateBar.setVisibility(score.Score.equals("-1")?View.GONE:View.VISIBLE);
            // The title always shows the fixed User string, not the commenter's name.
            title.setText(StringValue(R.string.User));
            description.setText(score.Description);
            abuse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports this row's score by its Id for the current user. On success
                    // Succsessful only shows a message; the list is left as it is.
                    CreateRequest req = new CreateRequest(ItemsClass.Requests.SetAbuseScore, CreateRequest.LoadType.Progress);
                    req.AddKey("UserId", Main.Me.user.Id);
                    req.AddKey("ScoreId", score.Id);
                    WS.ReadFromWebService(req);
                }
            });
            return row;
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Sends CreateRequests to the SOAP service at WebServiceAddress and routes each reply back
     * into this fragment. LastRequest holds the newest Pro 0 request and ProLastRequest the newest
     * Pro 2 one.
     */
    class WebServices {
        private Context mContext;
        String WebServiceAddress = "" + Main.SERVER;
        String NAMESPACE = "";
        private CreateRequest LastRequest = new CreateRequest();
        private CreateRequest ProLastRequest = new CreateRequest();
        private LinearLayout linlaHeaderProgress;
        private LinearLayout LoadLayout;
        private RecyclerView ProGrid;
        private ListView ProList;
        private SwipeRefreshLayout Swip;

        WebServices(Context context, String NameSpace, String WebServiceA, LinearLayout Progress, LinearLayout LOAD, SwipeRefreshLayout swip) {
            NAMESPACE = NameSpace;
            WebServiceAddress = WebServiceA;
            linlaHeaderProgress = Progress;
            LoadLayout = LOAD;
            Swip = swip;
            mContext = context;
        }


        /**
         * Only Pro 0 requests replace LastRequest. onPostExecute drops a Pro 0 reply whose request
         * is no longer LastRequest, so when requests overlap only the newest one is applied.
         */
        void ReadFromWebService(CreateRequest Req) {
            if (Req.Pro == 0) {
                LastRequest = Req;
            }
            new WebServices.ReadDatabase(Req).execute(Req);
        }

        /**
         * Marks the request as Pro 2 and stores the caller's progress, load and swipe views on the
         * request itself, so each task later hides its own views rather than the shared ones.
         */
        void ReadFromWebService(CreateRequest Req, LinearLayout linlaHeaderProgress, LinearLayout LoadLayout, SwipeRefreshLayout swip, ListView list) {
            Req.Pro = 2;
            Req.ProlinlaHeaderProgress = linlaHeaderProgress;
            Req.ProLoadLayout = LoadLayout;
            Req.ProSwip = swip;
            ProLastRequest = Req;
            ProList = list;
            new WebServices.ReadDatabase(Req).execute(Req);
        }

        void ReadFromWebService(CreateRequest Req, LinearLayout linlaHeaderProgress, LinearLayout LoadLayout, SwipeRefreshLayout swip, RecyclerView grid) {
            Req.Pro = 2;
            Req.ProlinlaHeaderProgress = linlaHeaderProgress;
            Req.ProLoadLayout = LoadLayout;
            Req.ProSwip = swip;
            ProLastRequest = Req;
            ProGrid = grid;
            new WebServices.ReadDatabase(Req).execute(Req);
        }

        /**
         * Rejects empty text and the literal "null", which is what String.valueOf gives for a null
         * SOAP response.
         */
        private boolean isTextValid(String view) {
            return !TextUtils.isEmpty(view) && view != null && view != ""&& !view.equals("null")&& !view.equals(
                    null);
        }

        private String StringValue(int a){
            return mContext.getResources().getString(a);
        }

        private class ReadDatabase extends AsyncTask<CreateRequest, Void, ResultReadDataBase> {
            /**
             * Runs on the thread that creates the task, before execute, so the progress views
             * change before the background work starts.
             */
            ReadDatabase(CreateRequest createRequest) {
                switch (createRequest.Pro) {
                    case 0:
                        if (linlaHeaderProgress != null && !createRequest.IsSwipRefresh) {
                            linlaHeaderProgress.setVisibility(View.VISIBLE);
                        }
                        // IsSwipRefresh suppresses the header progress for one run and is then
                        // cleared, so reusing the request shows the progress again.
                        createRequest.IsSwipRefresh = false;
                        if (LoadLayout != null) {
                            LoadLayout.setVisibility(View.GONE);
                        }
                        break;
                    case 1:
                        // Each task owns its own dialog in mProgress, and the same task dismisses
                        // it in onPostExecute.
                        mProgress = new Dialog(mContext);
                        mProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        mProgress.setContentView(R.layout.progress);
                        mProgress.getWindow().setBackgroundDrawableResource(R.drawable.transparent_style);
                        mProgress.show();
                        break;
                    case 2:
                        if (createRequest.ProlinlaHeaderProgress != null && !createRequest.IsSwipRefresh) {
                            createRequest.ProlinlaHeaderProgress.setVisibility(View.VISIBLE);
                        }
                        if (createRequest.ProLoadLayout != null) {
                            createRequest.ProLoadLayout.setVisibility(View.GONE);
                        }
                        break;
                }
            }

            /**
             * Any exception escaping calculate becomes ERROR_UnKnowenResult, which onPostExecute
             * ignores without showing a message.
             */
            protected ResultReadDataBase doInBackground(CreateRequest... requests) {

                ResultReadDataBase result;
                try {
                    result = calculate(requests[0]);
                    return result;
                } catch (Exception e) {
                    result = new ResultReadDataBase();
                    result.MyReq = requests[0];
                    result.result = ResultReadDataBase.Error.ERROR_UnKnowenResult;
                    return result;
                }
            }

            protected void onPostExecute(ResultReadDataBase result) {
                Requests req = result.MyReq.MyReq;
                switch (result.MyReq.Pro) {
                    case 0:
                        if (linlaHeaderProgress != null)
                            linlaHeaderProgress.setVisibility(View.GONE);
                        if (Swip != null) Swip.setRefreshing(false);
                        // A stale Pro 0 reply has already hidden the progress above, but its
                        // result is dropped here.
                        if (LastRequest != result.MyReq) return;
                        break;
                    case 1:
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        break;
                    case 2:
                        if (result.MyReq.ProlinlaHeaderProgress != null) {
                            result.MyReq.ProlinlaHeaderProgress.setVisibility(View.GONE);
                        }
                        if (result.MyReq.ProSwip != null) result.MyReq.ProSwip.setRefreshing(false);
                        break;
                }
                if (result != null)
                    switch (result.result) {
                        case Succsess:
                            Succsessful(result);
                            break;
                        case ERROR_Empty:
                            // An empty reply shows the same Error_Failed message as a failed one.
                            new AlertDialog.Builder(context)
                                    .setMessage(StringValue(R.string.Error_Failed))
                                    .setPositiveButton(R.string.OK, null)
                                    .show();
                            break;
                        case ERROR_Failed:
                            switch (req) {
                                // Failures of Details requests show nothing; every other request
                                // kind gets the error dialog.
                                case Details:

                                    break;
                                default:
                                    new AlertDialog.Builder(context)
                                            .setMessage(StringValue(R.string.Error_Failed))
                                            .setPositiveButton(R.string.OK, null)
                                            .show();
                                    break;
                            }
                            break;
                        case ERROR_UnKnowenResult:
                            break;
                    }
            }

            private Dialog mProgress;
        }

        /**
         * Builds a SOAP 1.1 call whose method name and action come from the request kind's enum
         * name, sends each key as a property, and classifies the text reply. A reply of "[]" has
         * length 2, so it counts as ERROR_Empty. [{"Result":"1"}] is Succsess, and any other
         * Result code is ERROR_Failed. Any other reply longer than three characters is parsed into
         * objects.
         */
        private ResultReadDataBase calculate(CreateRequest createRequest) {
            ResultReadDataBase result = new ResultReadDataBase();
            result.MyReq = createRequest;

            Requests requests = createRequest.MyReq;
            // Success is the default and is overwritten only by the reply checks or an exception
            // below.
            result.result = ResultReadDataBase.Error.Succsess;
            try {
                final String methodName = createRequest.MyReq.name();
                String SOAP_ACTION = NAMESPACE + methodName;
                SoapObject soapObject = new SoapObject(NAMESPACE, methodName);
                for (Pair<String, Object> key : createRequest.listKey) {
                    // Integer values stay integers and every other value is cast to String. A
                    // value of any other type throws here, and the request ends as ERROR_Failed.
                    soapObject.addProperty(key.first, key.second instanceof Integer ? (Integer)key.second : ((String) key.second));
                }

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // dotNet makes ksoap2 format the request the way .NET web services expect.
                envelope.dotNet = true;

                envelope.setOutputSoapObject(soapObject);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(WebServiceAddress);
                androidHttpTransport.call(SOAP_ACTION, envelope);
                //Web method call
                final SoapPrimitive resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
                final String Answer = String.valueOf(resultsRequestSOAP);
                final JSONArray jsonArray;
                if (isTextValid((Answer)) && Answer.length() > 3 && !Answer.contains("Result")) {
                    // isObject chooses between a JSON array reply, read by GetClasses, and a
                    // single JSON object, read by GetClassesObj.
                    if(!createRequest.isObject)result.resultObjects=GetClasses(result, Answer); else result.resultObjects=GetClassesObj(result, Answer);
                } else if (Answer.contains("Result")) {
                    // Status-only replies carry a "Result" code instead of data
                    jsonArray = new JSONArray(Answer);
                    JSONObject in = jsonArray.getJSONObject(0);
                    int r = Integer.parseInt(in.getString("Result"));
                    if (r == 1)
                        result.result = ResultReadDataBase.Error.Succsess;
                    else result.result = ResultReadDataBase.Error.ERROR_Failed;
                } else if (!isTextValid(Answer) || Answer.length() <= 3) {
                    result.result = ResultReadDataBase.Error.ERROR_Empty;
                }
            } catch (Exception e) {
                // Network, SOAP, cast and JSON errors all end as ERROR_Failed.
                result.result = ResultReadDataBase.Error.ERROR_Failed;
            }
            return result;
        }

        /**
         * Turns each array element into a Score for SetScore replies; for any other request kind
         * the returned list stays empty.
         */
        private List<Object> GetClasses(ResultReadDataBase result, String answer) throws JSONException {
            final JSONArray jsonArray;
            jsonArray = new JSONArray(answer);
            List<Object> ResultArray = new ArrayList<>();
            Log.d("RESULTMY_" + result.MyReq.MyReq.name(), answer + ":::");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject in = jsonArray.getJSONObject(i);
                Film info = new Film();
                switch (result.MyReq.MyReq) {
                    case SetScore:
                        Score item = new Score();
                            item.Id = Integer.parseInt(in.getString("Id"));
                            item.Description = in.getString("Description");
                            item.FilmId = in.getInt("FilmId");
                            item.Active = in.getInt("Active");
                            item.Score = in.getString("Score");
                            // Id is the score's own id, so the user's id arrives as Id1.
                            item.user.Id = in.getInt("Id1");
                            item.user.Name = in.getString("Name");
                            item.user.Key = in.getString("Key");
                            // The raw date text is kept because getView parses it later; Date
                            // holds the value from MTC.DateConverter.
                            item.date = in.getString("Date");
                            item.Date = MTC.DateConverter(in.getString("Date"));
                            ResultArray.add(item);
                        break;
                }
            }
            return ResultArray;
        }

        /**
         * Returns an empty list for every request kind. The JSONObject parse still throws
         * JSONException on a reply that is not a JSON object, and calculate turns that into
         * ERROR_Failed.
         */
        private List<Object> GetClassesObj(ResultReadDataBase result, String answer) throws JSONException {
            final JSONObject jsonObject;
            jsonObject = new JSONObject(answer);
            List<Object> ResultArray = new ArrayList<>();
            Log.d("RESULTMY_" + result.MyReq.MyReq.name(), answer + ":::");
            switch (result.MyReq.MyReq) {
                case SetScore:
                    break;
            }
            return ResultArray;
        }

        /**
         * Called from onPostExecute on the UI thread. For SetScore it inserts the first returned
         * Score at index 0 so the newest comment is on top. It also sets allow, so this user's
         * further comments go out with "-1", and clears the box.
         */
        private void Succsessful(final ResultReadDataBase result) {
            switch (result.MyReq.MyReq) {
                case SetScore: {
                    MTC.Snack_Print(context, StringValue(R.string.Done_SetScore));
                    Score score = (Score) result.resultObjects.get(0);
                    film.ListScore.add(0,score);
                    allow = true;
                    ((SimpleRatingBar)rootView.findViewById(R.id.rateBar)).setVisibility(View.GONE);
                    EText.setText("");
                    MTC.CloseKeyboard(context);
                    if (comadap != null) comadap.notifyDataSetChanged();
                    break;
                }
                case SetAbuseScore: {
                    MTC.Snack_Print(context, StringValue(R.string.Done_SetAbuseScore));
                    MTC.CloseKeyboard(context);
                    break;
                }
            }
        }
    }
}
