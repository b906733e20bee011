/*
 * Shows five image buttons; each sends a SetToken SOAP request carrying a fixed type code. On
 * success, the returned token id is stored in MainId and opened as a web link through the host
 * activity. A later Done call sends CheckPay with that id and restarts the app's launch activity
 * when the reply's Active value is 2. The inner WebServices class runs each request:
 * ReadFromWebService starts a ReadDatabase task, calculate runs in the background and parses the
 * JSON text reply, and onPostExecute hides the progress views and routes the outcome to
 * Succsessful or to an alert dialog.
 */
package dba.ir.moviehouse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment can implement the
 * {@link Buy1.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link Buy1#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Buy1 extends Fragment {
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private LayoutInflater inflater;
    private boolean Reg;
    private ImageView fa, en;
    private Context context;
    private OnFragmentInteractionListener mListener;
    private String mParam1;
    private String mParam2;
    public View rootView;
    private WebServices WS;
    private ItemsClass.Requests lastReq;
    /**
     * Token id from the latest successful SetToken reply; zero means none has arrived yet, and
     * Done returns early in that case.
     */
    int MainId = 0;
    /**
     * Set only by the one-argument constructor; the rest of the fragment takes its context from
     * getContext in onCreateView.
     */
    private Context lastContext;

    public Buy1() {
        // Required empty public constructor
    }

    public Buy1(Context context) {
        this.lastContext = context;

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Buy1.
     */
    public static Buy1 newInstance(String param1, String param2) {
        // Arguments go through a Bundle so the framework can hand them back when it recreates the
        // fragment.
        Buy1 fragment = new Buy1();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with a constructor instead of
        // newInstance, and then both params stay null.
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
        rootView = inflater.inflate(R.layout.profile,
                container, false);
        // init must run after rootView and context are assigned, because it looks up views in
        // rootView and passes context to WebServices.
        init();
        return rootView;
    }

    private void init() {
        fa = (ImageView) rootView.findViewById(R.id.fa);
        en = (ImageView) rootView.findViewById(R.id.en);
        initENFA();
        ImageView go = rootView.findViewById(R.id.go);
        ImageView go1 = rootView.findViewById(R.id.go1);
        ImageView go2 = rootView.findViewById(R.id.go2);
        ImageView go3 = rootView.findViewById(R.id.go3);
        ImageView go4 = rootView.findViewById(R.id.go4);
        // The progress layouts and swipe layout are null, so ReadDatabase skips those views for
        // requests sent through this instance. Main.SERVERHOST becomes the SOAP namespace and
        // Main.SERVER the endpoint address.
        WS = new WebServices(context, Main.SERVERHOST, Main.SERVER, null, null, null);
        // One listener serves all five buttons, and the clicked view's id picks the type code. For
        // example, tapping go2 sends key Type=2 and also stores 2 in Req.Info, which Succsessful
        // reads back with Info.get(0) to build the link.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ItemsClass.CreateRequest Req = new ItemsClass.CreateRequest(ItemsClass.Requests.SetToken, ItemsClass.CreateRequest.LoadType.Progress);
                Req.AddKey("UserId", Main.Me.user.Id);
                switch (view.getId()) {
                    case R.id.go:
                        Req.AddKey("Type", 15);
                        Req.Info.add(15);
                        break;
                    case R.id.go1:
                        Req.AddKey("Type", 1);
                        Req.Info.add(1);
                        break;
                    case R.id.go2:
                        Req.AddKey("Type", 2);
                        Req.Info.add(2);
                        break;
                    case R.id.go3:
                        Req.AddKey("Type", 3);
                        Req.Info.add(3);
                        break;
                    case R.id.go4:
                        Req.AddKey("Type", 6);
                        Req.Info.add(6);
                        break;
                }
                // Returns at once; the reply is handled later in ReadDatabase.onPostExecute on the
                // main thread.
                WS.ReadFromWebService(Req);
            }
        };
        go.setOnClickListener(listener);
        go1.setOnClickListener(listener);
        go2.setOnClickListener(listener);
        go3.setOnClickListener(listener);
        go4.setOnClickListener(listener);
    }

    /**
     * Resolves the string resource and writes it into the LoadLayoutError text view of the
     * inflated layout.
     */
    private void ShowError(int ID) {
        String Error = StringValue(ID);
        TextView errorView = (TextView) rootView.findViewById(R.id.LoadLayoutError);
        errorView.setText(Error);
    }

    private String StringValue(int ID) {
        return context.getResources().getString(ID);
    }

    /**
     * Calls MTC.ChangeLanguage and then reruns initENFA so the icon tint follows the stored
     * language value.
     */
    public void ChangeLan(View view) {
        MTC.ChangeLanguage(context);
        initENFA();
    }

    // Highlights the icon of the currently selected language
    private void initENFA() {
        // Both reads default to "fa-rIR" when the key is unset, so fa is yellow and en is white.
        // With "en-rUS", en turns yellow and fa white. Any third value leaves both white.
        int color = Main.sharedPrefs.getString("lan", "fa-rIR").equals("en-rUS") ? Color.YELLOW : Color.WHITE;
        en.setColorFilter(color);
        color = !Main.sharedPrefs.getString("lan", "fa-rIR").equals("fa-rIR") ? Color.WHITE : Color.YELLOW;
        fa.setColorFilter(color);
    }


    /**
     * Needs a prior successful SetToken so MainId holds a token. The CheckPay reply is handled in
     * the CheckPay branch of Succsessful.
     */
    public void Done() {
        if (MainId == 0)
            return;
        ItemsClass.CreateRequest Req = new ItemsClass.CreateRequest(ItemsClass.Requests.CheckPay, ItemsClass.CreateRequest.LoadType.Progress);
        Req.AddKey("TokenId", MainId);
        WS.ReadFromWebService(Req);
    }

    /**
     * Forwards the uri only while attached to a host that implements the listener interface.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only when the host implements the interface; otherwise it stays null
        // and onButtonPressed does nothing.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment no longer refers to the activity.
        mListener = null;
    }

    /**
     * This interface can be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Inner, not static, so its callbacks can call the fragment's startActivity and read and write
     * the fragment's context and MainId.
     */
    class WebServices {

        /**
         * These defaults are replaced by the values passed to the constructor.
         */
        String WebServiceAddress = "" + Main.SERVER;
        String NAMESPACE = "";
        private Context mContext;
        private LinearLayout linlaHeaderProgress;
        private LinearLayout LoadLayout;
        private SwipeRefreshLayout Swip;

        /**
         * Holds the most recent Pro 0 request. onPostExecute drops any Pro 0 result whose request
         * is not this exact object, so when calls overlap only the newest one is handled.
         */
        private ItemsClass.CreateRequest LastRequest = new ItemsClass.CreateRequest();

        /**
         * Only Pro 0 requests replace LastRequest; results for other Pro values are always
         * handled.
         */
        void ReadFromWebService(ItemsClass.CreateRequest Request) {
            if (Request.Pro == 0) {
                LastRequest = Request;
            }
            new ReadDatabase(Request).execute(Request);
        }

        private ItemsClass.CreateRequest ProLastRequest = new ItemsClass.CreateRequest();

        /**
         * Marks the request as Pro 2 and attaches its own progress, message and swipe views, so
         * the task shows and hides these per-request views instead of the shared ones. It also
         * remembers the list view.
         */
        void ReadFromWebService(ItemsClass.CreateRequest Request, LinearLayout ProlinlaHeaderProgress, LinearLayout ProLoadLayout, SwipeRefreshLayout ProSwip, ListView List) {
            Request.Pro = 2;
            Request.ProlinlaHeaderProgress = ProlinlaHeaderProgress;
            Request.ProLoadLayout = ProLoadLayout;
            Request.ProSwip = ProSwip;
            ProLastRequest = Request;
            ProList = List;
            new ReadDatabase(Request).execute(Request);
        }

        private RecyclerView ProGrid;

        /**
         * Same as the list overload, but it remembers a RecyclerView in ProGrid.
         */
        void ReadFromWebService(ItemsClass.CreateRequest Request, LinearLayout ProlinlaHeaderProgress, LinearLayout ProLoadLayout, SwipeRefreshLayout ProSwip, RecyclerView Grid) {
            Request.Pro = 2;
            Request.ProlinlaHeaderProgress = ProlinlaHeaderProgress;
            Request.ProLoadLayout = ProLoadLayout;
            Request.ProSwip = ProSwip;
            ProLastRequest = Request;
            ProGrid = Grid;
            new ReadDatabase(Request).execute(Request);
        }

        private ListView ProList;

        /**
         * Any of the layouts may be null; ReadDatabase checks each one before touching it.
         */
        WebServices(Context context, String namespace, String WebService, LinearLayout linlaHeaderProgress, LinearLayout linlaMsg, SwipeRefreshLayout Swip) {
            this.NAMESPACE = namespace;
            this.WebServiceAddress = WebService;
            this.linlaHeaderProgress = linlaHeaderProgress;
            this.LoadLayout = linlaMsg;
            this.Swip = Swip;
            this.mContext = context;
        }

        /**
         * Returns false for null, empty or the literal text "null". String.valueOf on a null SOAP
         * response yields "null", so that case counts as invalid too.
         */
        private boolean isTextValid(String text) {
            if (TextUtils.isEmpty(text) || text == null || text == "" || text.equals("null") || text.equals(null))
                return false;
            else
                return true;
        }

        private String StringValue(int ID) {
            return mContext.getResources().getString(ID);
        }

        /**
         * The SOAP method name is the request enum constant's name, and the action is the
         * namespace followed by that name. Every failure inside the try, whether network, cast or
         * JSON, ends as ERROR_Failed instead of propagating.
         */
        private ItemsClass.ResultReadDataBase calculate(ItemsClass.CreateRequest Request) {
            ItemsClass.ResultReadDataBase myresult = new ItemsClass.ResultReadDataBase();
            myresult.MyReq = Request;
            ItemsClass.Requests MyReq = Request.MyReq;
            myresult.result = ItemsClass.ResultReadDataBase.Error.Succsess;
            try {
                String methodName = MyReq.name();
                String soapAction = NAMESPACE + methodName;
                SoapObject Request1 = new SoapObject(NAMESPACE, methodName);
                for (Pair<String, Object> value : Request.listKey) {
                    String Pro1 = value.first;
                    Object Pro2 = value.second;
                    // Integer values are sent as ints. Every other value is cast to String, so a
                    // value of another type throws and the request ends as ERROR_Failed.
                    if (Pro2 instanceof Integer) {
                        int result = (int) Pro2;
                        Request1.addProperty(Pro1, result);
                    } else {
                        String result = (String) Pro2;
                        Request1.addProperty(Pro1, result);
                    }
                }
                // 110 is ksoap2's SOAP 1.1 version value. dotNet switches the envelope to the
                // encoding style .NET services expect.
                SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(110);
                Envelope.dotNet = true;
                Envelope.setOutputSoapObject(Request1);
                HttpTransportSE AndroidHttpTransport = new HttpTransportSE(WebServiceAddress);
                AndroidHttpTransport.call(soapAction, Envelope);
                // The response must be a primitive; any other response type fails the cast and is
                // caught below.
                SoapPrimitive outPut = (SoapPrimitive) Envelope.getResponse();
                String result = String.valueOf(outPut);
                // The reply is classified by its text. For example, "[{\"TokenId\":42}]" is longer
                // than 3 characters and has no "Result", so it is parsed into records. "[]" has
                // only 2 characters, and "null" fails isTextValid; both fall to ERROR_Empty.
                if (isTextValid(result) && result.length() > 3 && !result.contains("Result")) {
                    // isObject chooses between parsing a top-level JSON object and a JSON array.
                    if (!Request.isObject)
                        myresult.resultObjects = GetClasses(myresult, result);
                    else
                        myresult.resultObjects = GetClassesObj(myresult, result);
                } else if (result.contains("Result")) {
                    // The reply must be an array with at least one object. A non-numeric Result
                    // value makes parseInt throw, which ends as ERROR_Failed.
                    JSONArray respond = new JSONArray(result);
                    JSONObject respond1 = respond.getJSONObject(0);
                    // Only the first object's Result is read. -1 maps to Succsess_Two, 1 to
                    // Succsess and any other value to ERROR_Failed.
                    int Result = Integer.parseInt(respond1.getString("Result"));
                    switch (Result) {
                        case -1:
                            myresult.result = ItemsClass.ResultReadDataBase.Error.Succsess_Two;
                            break;
                        case 1:
                            myresult.result = ItemsClass.ResultReadDataBase.Error.Succsess;
                            break;
                        default:
                            myresult.result = ItemsClass.ResultReadDataBase.Error.ERROR_Failed;
                            break;
                    }
                } else if (!isTextValid(result) || result.length() <= 3) {
                    myresult.result = ItemsClass.ResultReadDataBase.Error.ERROR_Empty;
                }
            } catch (Exception Ex) {
                myresult.result = ItemsClass.ResultReadDataBase.Error.ERROR_Failed;
            }
            return myresult;
        }

        /**
         * Builds one item per array element according to the request: CheckPay adds the Integer
         * Active, and SetToken adds a Token holding TokenId. Other requests add nothing, so the
         * list can be empty. A missing key throws JSONException, which calculate turns into
         * ERROR_Failed. For example, [{"TokenId":42}] under SetToken yields one Token with Id 42.
         */
        private List<Object> GetClasses(ItemsClass.ResultReadDataBase result, String respond1) throws JSONException {
            List<Object> objects = new ArrayList<>();
            JSONArray respond = new JSONArray(respond1);
            JSONObject singleRecord;
            Log.d("RESULTMY_" + result.MyReq.MyReq.name(), respond1 + ":::");
            for (int i = 0; i < respond.length(); i++) {
                singleRecord = respond.getJSONObject(i);
                ItemsClass.Film h = new ItemsClass.Film();
                switch (result.MyReq.MyReq) {
                    case CheckPay:
                        objects.add(singleRecord.getInt("Active"));
                        break;
                    case SetToken:
                        ItemsClass.Token Me = new ItemsClass.Token();
                        Me.Id = singleRecord.getInt("TokenId");
                        objects.add(Me);
                        break;
                }
            }
            return objects;
        }

        /**
         * Throws if the text is not a JSON object. No case adds anything, so the returned list is
         * always empty.
         */
        private List<Object> GetClassesObj(ItemsClass.ResultReadDataBase result, String respond1) throws JSONException {
            List<Object> objects = new ArrayList<>();
            JSONObject respond = new JSONObject(respond1);
            Log.d("RESULTMY_" + result.MyReq.MyReq.name(), respond1 + ":::");
            switch (result.MyReq.MyReq) {
                case SignInV1:
                    break;
            }
            return objects;
        }

        /**
         * Called only for Succsess results. Each handled request reads the first parsed item from
         * resultObjects; requests without a case do nothing.
         */
        private void Succsessful(ItemsClass.ResultReadDataBase result) {
            switch (result.MyReq.MyReq) {
                case SignInV1:
                    ItemsClass.User M = (ItemsClass.User) result.resultObjects.get(0);
                    Main.editor.putString("Name", M.Name);
                    Main.editor.putString("Date", M.Date);
                    Main.editor.putString("Email", M.Email);
                    Main.editor.putInt("Id", M.Id);
                    // commit writes synchronously, so the user values are stored before the launch
                    // activity is restarted.
                    Main.editor.commit();
                    // The launch intent with CLEAR_TOP restarts the app's entry activity, which
                    // can then read the newly stored user values.
                    Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    break;
                case CheckPay:
                    int active = (int) result.resultObjects.get(0);
                    // Only Active 2 shows the Payed message; any other value shows the failure
                    // toast. The restart waits 2000 ms so the snack bar stays visible first.
                    if (active == 2) {
                        MTC.Snack_Print(context, StringValue(R.string.Payed));
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                            }
                        }, 2000);
                    } else
                        MTC.Toast_Print(context, StringValue(R.string.Payed_Faild), R.drawable.error);
                    break;
                case SetToken:
                    ItemsClass.Token M1 = (ItemsClass.Token) result.resultObjects.get(0);
                    // The type code was stored in Info by the click listener, because this handler
                    // only receives the request object.
                    int Type = (int) result.MyReq.Info.get(0);
                    // The link carries the token id, the type code and the user's Name value as
                    // the Phone parameter. For example, token 42 with type 2 gives
                    // ...Token=42&Type=2&Phone= followed by the name.
                    String Link = "https://" + Main.Domain + "/dargah/getToken.php?Token=" + M1.Id + "&Type=" + Type + "&Phone=" + Main.Me.user.Name;
                    // Stored before leaving the app so that Done can check this token after the
                    // user returns.
                    MainId = M1.Id;
                    Intent viewIntent =
                            new Intent("android.intent.action.VIEW",
                                    Uri.parse(Link));
                    ((Activity) mContext).startActivityForResult(viewIntent, 103);
                    break;
            }
        }

        /**
         * Each request gets its own task instance. mProgress is created only for Pro 1 requests.
         */
        private class ReadDatabase extends AsyncTask<ItemsClass.CreateRequest, Void, ItemsClass.ResultReadDataBase> {
            Dialog mProgress;

            /**
             * Runs on the calling thread before execute, so the progress views change before the
             * background work starts. Pro 0 uses the shared views, Pro 1 a new dialog, and Pro 2
             * the views stored on the request.
             */
            public ReadDatabase(ItemsClass.CreateRequest Request) {
                switch (Request.Pro) {
                    case 0:
                        if (linlaHeaderProgress != null && !Request.IsSwipRefresh)
                            linlaHeaderProgress.setVisibility(View.VISIBLE);
                        // Reset after it has suppressed the header progress, so a later reuse of
                        // the same request shows the progress view again.
                        Request.IsSwipRefresh = false;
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
                        if (Request.ProlinlaHeaderProgress != null && !Request.IsSwipRefresh)
                            Request.ProlinlaHeaderProgress.setVisibility(View.VISIBLE);
                        if (Request.ProLoadLayout != null)
                            Request.ProLoadLayout.setVisibility(View.GONE);
                        break;
                }
            }

            /**
             * calculate already catches its own errors; this catch covers anything thrown outside
             * its try. The resulting ERROR_UnKnowenResult is ignored silently in onPostExecute.
             */
            protected ItemsClass.ResultReadDataBase doInBackground(ItemsClass.CreateRequest... requests) {
                ItemsClass.ResultReadDataBase result;
                try {
                    return calculate(requests[0]);
                } catch (Exception e) {
                    result = new ItemsClass.ResultReadDataBase();
                    result.MyReq = requests[0];
                    result.result = ItemsClass.ResultReadDataBase.Error.ERROR_UnKnowenResult;
                    return result;
                }
            }

            /**
             * Runs on the main thread. It first undoes the progress UI that matches the request's
             * Pro value, then acts on the result code.
             */
            protected void onPostExecute(ItemsClass.ResultReadDataBase result) {
                ItemsClass.Requests req = result.MyReq.MyReq;
                int Pro = result.MyReq.Pro;
                switch (Pro) {
                    case 0:
                        if (linlaHeaderProgress != null)
                            linlaHeaderProgress.setVisibility(View.GONE);
                        if (Swip != null)
                            Swip.setRefreshing(false);
                        // Compares references: if a newer Pro 0 request has replaced LastRequest,
                        // this older result is dropped after its progress UI is cleared.
                        if (LastRequest != result.MyReq)
                            return;
                        break;
                    case 2:
                        if (result.MyReq.ProlinlaHeaderProgress != null)
                            result.MyReq.ProlinlaHeaderProgress.setVisibility(View.GONE);
                        if (result.MyReq.ProSwip != null)
                            result.MyReq.ProSwip.setRefreshing(false);
                        break;
                    case 1:
                        if (mProgress != null && mProgress.isShowing())
                            mProgress.dismiss();
                        break;
                }

                if (result != null) {
                    switch (result.result) {
                        // Reached when the server's Result is -1. Only SignInV1 shows a message
                        // here, chosen by Info.get(0): 1 gives the repeat message, and any other
                        // value gives the other message.
                        case Succsess_Two:
                            switch (req) {
                                case SignInV1:
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    int Sing = (int) result.MyReq.Info.get(0);
                                    if (Sing == 1)
                                        builder.setMessage(StringValue(R.string.Error_SingRepeat))
                                                .setPositiveButton(R.string.OK, null).show();
                                    else
                                        builder.setMessage(StringValue(R.string.Error_SingNo))
                                                .setPositiveButton(R.string.OK, null).show();
                                    break;
                            }
                            break;
                        case Succsess:
                            Succsessful(result);
                            break;
                        // A failed Details request stays silent; every other request shows the
                        // generic failure dialog.
                        case ERROR_Failed:
                            switch (req) {
                                case Details:
                                    break;
                                default:
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setMessage(StringValue(R.string.Error_Failed))
                                            .setPositiveButton(R.string.OK, null).show();
                                    break;
                            }
                            break;
                        case ERROR_UnKnowenResult:
                            break;
                        // An empty or too-short reply gives SignInV1 the same Info-based messages
                        // as Succsess_Two; every other request shows the generic failure dialog.
                        case ERROR_Empty:
                            switch (req) {
                                case SignInV1:
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    int Sing = (int) result.MyReq.Info.get(0);
                                    if (Sing == 1)
                                        builder.setMessage(StringValue(R.string.Error_SingRepeat))
                                                .setPositiveButton(R.string.OK, null).show();
                                    else
                                        builder.setMessage(StringValue(R.string.Error_SingNo))
                                                .setPositiveButton(R.string.OK, null).show();
                                    break;
                                default:

                                    AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                                    builder1.setMessage(StringValue(R.string.Error_Failed))
                                            .setPositiveButton(R.string.OK, null).show();
                                    break;
                            }
                            break;
                    }
                }
            }
        }
    }
}
