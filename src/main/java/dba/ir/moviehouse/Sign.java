/*
 * Shows a combined login and registration form inside a fragment, checks the inputs locally, and
 * sends them as a SignInV1 SOAP call through the nested WebServices helper. The Reg flag picks the
 * mode, and toggling it re-runs init, which re-applies field visibility, labels and listeners.
 * WebServices.calculate runs on a background thread inside a ReadDatabase task and turns the SOAP
 * reply text into either a parsed object list or a status code. onPostExecute maps that status
 * back onto the UI thread. On success the returned user is saved through Main.editor and the app's
 * launch activity is restarted; otherwise an alert is shown.
 */
package dba.ir.moviehouse;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Needs context set in onCreateView before init or any WebServices call runs, since StringValue
 * and the alert dialogs read it.
 */
public class Sign extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private Context context;
    private Context lastContext;

    public View rootView;
    private LayoutInflater inflater;
    /**
     * False by default, so the form opens in login mode. True means register, which shows the
     * e-mail and repeat-password fields and sends Type 1.
     */
    private boolean Reg;
    private WebServices WS;
    private ItemsClass.Requests lastReq;

    public Sign() {
    }

    /**
     * Stores the given context only in lastContext; onCreateView still takes the working context
     * from getContext().
     */
    public Sign(Context _ct) {
        this.lastContext = _ct;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of this fragment.
     */
    public static Sign newInstance(String param1, String param2) {
        Sign fragment = new Sign();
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


        // Must be set before init, because init's StringValue calls and the new WebServices
        // instance both read this context.
        context = getContext();
        this.inflater = inflater;
        rootView = this.inflater.inflate(R.layout.register, container, false);
        init();
        return rootView;
    }

    /**
     * Can run more than once, because each mode toggle calls it again. Views are looked up anew, a
     * fresh WebServices is built, and the click listeners are replaced rather than stacked.
     */
    private void init() {
        final EditText UserName = (EditText) rootView.findViewById(R.id.UserName);
        final EditText Pass = (EditText) rootView.findViewById(R.id.Pass);
        final EditText Email = (EditText) rootView.findViewById(R.id.Email);
        final EditText RePass = (EditText) rootView.findViewById(R.id.RePass);
        TextView go = (TextView) rootView.findViewById(R.id.go);
        TextView link = (TextView) rootView.findViewById(R.id.link);
        TextView emailneed = (TextView) rootView.findViewById(R.id.emailnessecry);
        // No progress, load or swipe views are passed, so the null checks in ReadDatabase skip
        // those UI updates for this form.
        WS = new WebServices(context, Main.SERVERHOST, Main.SERVER, null, null, null);
        RePass.setVisibility(Reg ? View.VISIBLE : View.GONE);
        Email.setVisibility(Reg ? View.VISIBLE : View.GONE);
        emailneed.setVisibility(Reg ? View.VISIBLE : View.GONE);
        link.setText(StringValue(Reg ? R.string.Do_Login : R.string.Do_register));
        go.setText(StringValue(Reg ? R.string.SetRegister : R.string.Login));

        // Toggle between login and register mode
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Reg)
                    Reg = false;
                else
                    Reg = true;
                // Re-running init applies the new mode to visibility, texts, the keyboard action
                // and the listeners.
                init();
            }
        });
        // In register mode the password's keyboard action moves on to the repeat field; in login
        // mode it finishes input.
        Pass.setImeOptions(Reg ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_DONE);
        MTC.BackEvent(UserName, Pass, RePass);
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MTC.CloseKeyboard(context);
                // The request is built before validation. Any failed check returns early, and the
                // request is then dropped unsent.
                ItemsClass.CreateRequest Cr = new ItemsClass.CreateRequest(ItemsClass.Requests.SignInV1, ItemsClass.CreateRequest.LoadType.Progress);
                if (!MTC.isTextValid(UserName)) {
                    UserName.setError(StringValue(R.string.insert_error));
                    return;
                }
                // Names of three characters or fewer are rejected: "abc" fails and "abcd" passes.
                if (UserName.getText().toString().length() <= 3) {
                    UserName.setError(StringValue(R.string.userislow));
                    return;
                }

                // The e-mail is checked only in register mode, where that field is visible.
                if (Reg)
                    if (!MTC.isEmailValid(Email.getText()) ) {
                        Email.setError(StringValue(R.string.insert_error));
                        return;
                    }
                if (!MTC.isTextValid(Pass)) {
                    Pass.setError(StringValue(R.string.insert_error));
                    return;
                }
                // Passwords need at least six characters: "12345" fails and "123456" passes.
                if (Pass.getText().toString().length() < 6) {
                    Pass.setError(StringValue(R.string.passislow));
                    return;
                }

                if (Reg) {
                    if (!MTC.isTextValid(RePass)) {
                        RePass.setError(StringValue(R.string.insert_error));
                        return;
                    }
                    // Compares the text content, so identical input in both fields passes.
                    if (!Pass.getText().toString().equals(RePass.getText().toString())) {
                        RePass.setError(StringValue(R.string.insert_NotMatch));
                        return;
                    }
                }
                // Every key is sent in both modes. This includes Email, which in login mode comes
                // from the hidden field that was not validated.
                Cr.AddKey("Name", UserName.getText().toString());
                Cr.AddKey("Pass", Pass.getText().toString());
                Cr.AddKey("Email", Email.getText().toString());
                Cr.AddKey("Key", Main.Me.user.Key);
                Cr.AddKey("Type", Reg ? 1 : 0);

                // Info[0] records the mode for onPostExecute, which reads it back to choose
                // between the repeat-registration message and the no-such-user message.
                Cr.Info.add(Reg ? 1 : 0);
                // Returns at once; the reply is handled later on the UI thread by
                // ReadDatabase.onPostExecute.
                WS.ReadFromWebService(Cr);
            }
        });
    }

    private void ShowError(int resError) {
        TextView tx = (TextView) rootView.findViewById(R.id.LoadLayoutError);
        tx.setText(StringValue(resError));
    }


    /**
     * Uses the fragment's context, so it works only after onCreateView has set it.
     */
    private String StringValue(int rid) {
        return context.getResources().getString(rid);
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
     * Implemented by a hosting activity that wants to receive
     * interactions from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Wraps one SOAP endpoint. NAMESPACE serves as both the request namespace and the SOAP action
     * prefix, and WebServiceAddress is the HTTP endpoint. Each call runs in its own ReadDatabase
     * task.
     */
    class WebServices {


        String NAMESPACE = "";
        String WebServiceAddress = "" + Main.SERVER;
        private SwipeRefreshLayout Swip;

        private LinearLayout LoadLayout;

        private Context mContext;
        private RecyclerView ProGrid;
        private ListView ProList;

        private LinearLayout linlaHeaderProgress;

        /**
         * LastRequest holds the newest plain request. onPostExecute compares each result with it
         * by reference to drop stale replies.
         */
        private ItemsClass.CreateRequest LastRequest = new ItemsClass.CreateRequest();
        private ItemsClass.CreateRequest ProLastRequest = new ItemsClass.CreateRequest();

        WebServices(Context nc, String _nameSpace, String _ServerAdress, LinearLayout _linlaHeaderProgress, LinearLayout _LoadLayout, SwipeRefreshLayout _Swip) {
            NAMESPACE = _nameSpace;
            WebServiceAddress = _ServerAdress;
            linlaHeaderProgress = _linlaHeaderProgress;
            LoadLayout = _LoadLayout;
            Swip = _Swip;
            mContext = nc;
        }


        //___SIMPLE REQ
        void ReadFromWebService(ItemsClass.CreateRequest Cr) {
            // Only requests with Pro 0 become the latest request, so only those are subject to the
            // stale-result check in onPostExecute.
            if (Cr.Pro == 0)
                LastRequest = Cr;
            new ReadDatabase(Cr).execute(Cr);
        }
        //___REQ PROGRID

        void ReadFromWebService(ItemsClass.CreateRequest Cr, LinearLayout _linlaHeaderProgress, LinearLayout _LoadLayout, SwipeRefreshLayout _Swip, ListView lv) {
            // Forces list mode and binds this request's own progress, load and swipe views to it.
            // Completion therefore updates these views even if a newer request has replaced
            // ProLastRequest.
            Cr.Pro = 2;
            Cr.ProlinlaHeaderProgress = _linlaHeaderProgress;
            Cr.ProLoadLayout = _LoadLayout;
            Cr.ProSwip = _Swip;
            ProLastRequest = Cr;
            ProList = lv;
            new ReadDatabase(Cr).execute(Cr);
        }

        /**
         * Same as the list overload, but keeps a RecyclerView instead of a ListView.
         */
        void ReadFromWebService(ItemsClass.CreateRequest Cr, LinearLayout _linlaHeaderProgress, LinearLayout _LoadLayout, SwipeRefreshLayout _Swip, RecyclerView GridView) {
            Cr.Pro = 2;
            Cr.ProlinlaHeaderProgress = _linlaHeaderProgress;
            Cr.ProLoadLayout = _LoadLayout;
            Cr.ProSwip = _Swip;
            ProLastRequest = Cr;
            ProGrid = GridView;
            new ReadDatabase(Cr).execute(Cr);
        }


        private boolean isTextValid(String st) {
            // Rejects null, empty and the literal text "null". The last case matters because
            // calculate builds its string as "" + response, which turns a null response into
            // "null".
            return (!TextUtils.isEmpty(st) && st != null && st != "" && !st.equals("null") && !st.equals(null));
        }


        private String StringValue(int rid) {
            return mContext.getResources().getString(rid);
        }

        /**
         * Runs on the background thread. It starts from Succsess and overwrites the status
         * according to the reply text; any exception, such as a network failure or malformed JSON,
         * becomes ERROR_Failed.
         */
        private ItemsClass.ResultReadDataBase calculate(ItemsClass.CreateRequest Cr) {
            ItemsClass.ResultReadDataBase res = new ItemsClass.ResultReadDataBase();
            res.MyReq = Cr;
            ItemsClass.Requests req = Cr.MyReq;
            res.result = ItemsClass.ResultReadDataBase.Error.Succsess;
            try {
                //Creat New Object
                String SOAP_NAMESPACE = NAMESPACE;
                // The enum constant's name is used as the remote method name, so SignInV1 calls
                // the server's SignInV1 with the action NAMESPACE + "SignInV1".
                String METHOD_NAME = req.name();
                final String SOAP_ACTION = SOAP_NAMESPACE + METHOD_NAME;
                // The properties added next come from listKey. Integer values are sent as int and
                // every other value is cast to String, so a value of any other type throws and
                // ends as ERROR_Failed.
                SoapObject MyServerReq = new SoapObject(SOAP_NAMESPACE, METHOD_NAME);
                //Creat Message for serverSoapObject
                for (Pair<String, Object> r : Cr.listKey)
                    MyServerReq.addProperty(r.first, r.second instanceof Integer ? ((Integer) r.second).intValue() : (String) r.second);
                String Result = "";
                SoapPrimitive resultsRequestSOAP = null;
                SoapSerializationEnvelope ResultRequest = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // dotNet makes ksoap2 encode the request in the form that ASP.NET services expect.
                ResultRequest.dotNet = true;
                ResultRequest.setOutputSoapObject(MyServerReq);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(WebServiceAddress);
                androidHttpTransport.call(SOAP_ACTION, ResultRequest);
                // The cast assumes a primitive reply. A complex response object throws
                // ClassCastException and so yields ERROR_Failed.
                resultsRequestSOAP = (SoapPrimitive) ResultRequest.getResponse();
                Result = "" + resultsRequestSOAP;
                // There are three cases by reply text. A reply longer than three characters that
                // lacks "Result" is data, and any reply containing "Result" is a status.
                // Everything else (null, empty or "[]") is ERROR_Empty, so a data reply is
                // recognised only by the absence of that word.
                if (isTextValid(Result) && Result.length() > 3 && !Result.contains("Result")) {
                    if (!Cr.isObject)
                        res.resultObjects = GetClasses(res, Result);
                    else
                        res.resultObjects = GetClassesObj(res, Result);
                } else if (Result.contains("Result")) {
                    // Status reply: [{"Result": n}]
                    JSONArray jsonarr = new JSONArray(Result);
                    JSONObject jsonobj = jsonarr.getJSONObject(0);
                    // Status -1 becomes Succsess_Two and 1 stays Succsess. Any other number, such
                    // as 0, becomes ERROR_Failed, and a non-numeric value throws and also ends as
                    // ERROR_Failed.
                    int status = Integer.parseInt(jsonobj.getString("Result"));
                    switch (status) {
                        case -1:
                            res.result = ItemsClass.ResultReadDataBase.Error.Succsess_Two;
                            break;
                        case 1:
                            res.result = ItemsClass.ResultReadDataBase.Error.Succsess;
                            break;
                        default:
                            res.result = ItemsClass.ResultReadDataBase.Error.ERROR_Failed;
                            break;
                    }
                } else if (!isTextValid(Result) || Result.length() <= 3
                        ) {
                    res.result = ItemsClass.ResultReadDataBase.Error.ERROR_Empty;
                }
            } catch (Exception e) {
                res.result = ItemsClass.ResultReadDataBase.Error.ERROR_Failed;
            }
            return res;
        }

        /**
         * Turns a JSON array reply into objects chosen by request type. For SignInV1 each element
         * becomes a User; for any other type nothing is added and the list stays empty.
         */
        private List<Object> GetClasses(ItemsClass.ResultReadDataBase ReS, String Result) throws JSONException {
            List<Object> res = new ArrayList<>();
            JSONArray jsonarr = new JSONArray(Result);
            Log.d("RESULTMY_" + ReS.MyReq.MyReq.name(), Result + ":::");

            for (int i = 0; i < jsonarr.length(); i++) {
                JSONObject jsonobj = jsonarr.getJSONObject(i);
                ItemsClass.Film f = new ItemsClass.Film();
                switch (ReS.MyReq.MyReq) {
                    case SignInV1:
                        res.add(new ItemsClass.User().SetIn(jsonobj));
                        break;
                }
            }
            return res;
        }

        /**
         * Parses the reply as a single JSON object, so non-object text throws. It adds no entries
         * for any request type and returns an empty list.
         */
        private List<Object> GetClassesObj(ItemsClass.ResultReadDataBase ReS, String Result) throws JSONException {
            List<Object> res = new ArrayList<>();
            JSONObject jsonobj = new JSONObject(Result);
            Log.d("RESULTMY_" + ReS.MyReq.MyReq.name(), Result + ":::");

            switch (ReS.MyReq.MyReq) {

            }
            return res;
        }

        //___________________________________________________________V Do When Succsessful
        private void Succsessful(ItemsClass.ResultReadDataBase ReS) {
            // Only SignInV1 has a success action here; other request types do nothing.
            switch (ReS.MyReq.MyReq) {
                case SignInV1:
                    // Takes the first parsed user, so it depends on GetClasses having filled
                    // resultObjects.
                    ItemsClass.User Us = (ItemsClass.User) ReS.resultObjects.get(0);
                    Main.editor.putString("Name", Us.Name);
                    Main.editor.putString("Date", Us.Date);
                    Main.editor.putString("Email", Us.Email);
                    Main.editor.putString("Pass", Us.Pass);
                    Main.editor.putInt("Id", Us.Id);
                    // commit writes synchronously, so the saved user is stored before the restart
                    // below.
                    Main.editor.commit();
                    // Restart the app with the signed-in user
                    Intent intent =
                            context.getPackageManager().
                                    getLaunchIntentForPackage(context.getPackageName());
                    // CLEAR_TOP finishes any activities above the launch activity, so the app
                    // comes back at its entry point and reads the newly stored user.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
            }
        }

        //___________________________________________________________ Async
        private class ReadDatabase extends AsyncTask<ItemsClass.CreateRequest, Void, ItemsClass.ResultReadDataBase> {
            /**
             * Created only for Pro 1 requests and null otherwise.
             */
            Dialog mProgress;

            public ReadDatabase(ItemsClass.CreateRequest Cr) {
                // Runs on the thread that creates the task, before doInBackground, and shows the
                // progress UI chosen by Pro. Case 0 uses the helper's shared views, case 1 a modal
                // dialog with no title, and case 2 the views bound to the request.
                switch (Cr.Pro) {
                    case 0:
                        if (linlaHeaderProgress != null) {
                            if (!Cr.IsSwipRefresh)
                                linlaHeaderProgress.setVisibility(View.VISIBLE);
                        }
                        // The swipe flag applies to one request only, so it is reset once it has
                        // suppressed the header spinner.
                        Cr.IsSwipRefresh = false;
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
                        if (Cr.ProlinlaHeaderProgress != null) {
                            if (!Cr.IsSwipRefresh)
                                Cr.ProlinlaHeaderProgress.setVisibility(View.VISIBLE);
                        }
                        if (Cr.ProLoadLayout != null)
                            Cr.ProLoadLayout.setVisibility(View.GONE);
                        break;
                }

            }

            @Override
            protected ItemsClass.ResultReadDataBase doInBackground
                    (ItemsClass.CreateRequest... params) {
                try {
                    // calculate already catches its own exceptions. This outer catch turns
                    // anything left over into ERROR_UnKnowenResult, which onPostExecute ignores.
                    return calculate(params[0]);
                } catch (Exception e) {
                    ItemsClass.ResultReadDataBase res = new ItemsClass.ResultReadDataBase();
                    res.MyReq = params[0];
                    res.result = ItemsClass.ResultReadDataBase.Error.ERROR_UnKnowenResult;
                    return res;
                }
            }

            @Override
            protected void onPostExecute(ItemsClass.ResultReadDataBase result) {
                ItemsClass.Requests req = result.MyReq.MyReq;
                // First hides the progress UI that the constructor showed for this Pro value.
                switch (result.MyReq.Pro) {
                    case 0:
                        if (linlaHeaderProgress != null)
                            linlaHeaderProgress.setVisibility(View.GONE);
                        if (Swip != null)
                            Swip.setRefreshing(false);
                        // Ignore results of superseded requests
                        if (LastRequest != result.MyReq)
                            return;
                        break;
                    case 1:
                        if (mProgress != null)
                            if (mProgress.isShowing())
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
                    // Maps the status to UI. Succsess runs Succsessful, and Succsess_Two and
                    // ERROR_Empty for SignInV1 show a mode-specific message. ERROR_Failed shows a
                    // generic alert except for Details, and ERROR_UnKnowenResult shows nothing.
                    switch (result.result) {
                        case Succsess_Two:
                            switch (req) {
                                case SignInV1:
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    // Info[0] is 1 for register. A status -1 therefore reads as a
                                    // repeated registration in register mode and as an unknown
                                    // user in login mode.
                                    if ((int) result.MyReq.Info.get(0) == 1)
                                        builder.setMessage(StringValue(R.string.Error_SingRepeat))
                                                .setPositiveButton(R.string.OK, null).show();
                                    else
                                        builder.setMessage(StringValue(R.string.Error_SingNo))
                                                .setPositiveButton(R.string.OK, null).show();
                                    break;
                            }
                            break;
                        //______________________________________________Succsessful
                        case Succsess:
                            Succsessful(result);
                            break;
                        case ERROR_Failed:
                            switch (req) {
                                case Details:

                                    break;
                                default:
                                    new AlertDialog.Builder(context)
                                            .setMessage(StringValue(R.string.Error_Failed))
                                            .setPositiveButton(R.string.OK, null).show();
                            }
                            break;
                        case ERROR_Empty:

                            switch (req) {
                                case SignInV1:
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    // Uses the same choice as for Succsess_Two: an empty reply to
                                    // a register request shows the repeat message, and one to a
                                    // login request shows the no-user message.
                                    if ((int) result.MyReq.Info.get(0) == 1)
                                        builder.setMessage(StringValue(R.string.Error_SingRepeat))
                                                .setPositiveButton(R.string.OK, null).show();
                                    else
                                        builder.setMessage(StringValue(R.string.Error_SingNo))
                                                .setPositiveButton(R.string.OK, null).show();
                                    break;

                                default:
                                    new AlertDialog.Builder(context)
                                            .setMessage(StringValue(R.string.Error_Failed))
                                            .setPositiveButton(R.string.OK, null).show();
                                    break;
                            }
                            break;
                        case ERROR_UnKnowenResult:
                            switch (req) {
                                default:
                                    break;
                            }
                            break;
                    }
                }
            }

        }
    }

}
