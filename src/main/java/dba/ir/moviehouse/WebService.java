/*
 * Runs SOAP calls on a background AsyncTask and hands the parsed results to registered listeners.
 * A caller builds an ItemsClass.CreateRequest and passes it to ReadFromWebService. ReadDatabase's
 * constructor shows a progress indicator chosen by the request's Pro value, and doInBackground
 * calls calculate. calculate posts the request's keys as SOAP parameters and turns the JSON text
 * reply into objects through GetClasses or GetClassesObj. onPostExecute hides the indicator and
 * calls done on every listener; since all requests of one instance share the listeners, each
 * listener must check which request a result answers.
 */
package dba.ir.moviehouse;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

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

public class WebService {
    private Context mContext;
    private LinearLayout linlaHeaderProgress;
    private LinearLayout LoadLayout;
    private SwipeRefreshLayout Swip;

    private RecyclerView ProGrid;
    private ListView ProList;

    /**
     * Newest request with Pro 0; onPostExecute drops any Pro 0 result whose request is not this
     * exact instance, so an older, slower reply cannot overwrite a newer one.
     */
    private ItemsClass.CreateRequest LastRequest = new ItemsClass.CreateRequest();
    private ItemsClass.CreateRequest ProLastRequest = new ItemsClass.CreateRequest();
    public String NAMESPACE = "http://webservice.example/";
    public String WebServiceAddress = "" + Main.SERVER;

    public WebService(Context context, LinearLayout linlaHeaderProgress1, LinearLayout load , SwipeRefreshLayout swip) {
        this.WebServiceAddress = "" + Main.SERVER;
        this.linlaHeaderProgress = linlaHeaderProgress1;
        this.LoadLayout = load;
        this.Swip = swip;
        this.mContext = context;
    }

    /**
     * Records the request as latest only when Pro is 0; other Pro values run without the
     * stale-result check.
     */
    public void ReadFromWebService(ItemsClass.CreateRequest createRequest){
        if (createRequest.Pro == 0) LastRequest = createRequest;
        new ReadDatabase(createRequest).execute(createRequest);
    }

    /**
     * Forces Pro to 2 and stores the given views on the request itself, so each such request hides
     * its own progress views when it ends; the list goes into a field shared by all calls.
     */
    public void ReadFromWebService(ItemsClass.CreateRequest createRequest, LinearLayout linlaHeaderProgress, LinearLayout load , SwipeRefreshLayout swip , ListView list){
        createRequest.Pro = 2;
        createRequest.ProlinlaHeaderProgress = linlaHeaderProgress;
        createRequest.ProLoadLayout = load;
        createRequest.ProSwip = swip;
        ProLastRequest = createRequest;
        ProList = list;
        new ReadDatabase(createRequest).execute(createRequest);
    }
    public void ReadFromWebService(ItemsClass.CreateRequest createRequest, LinearLayout linlaHeaderProgress, LinearLayout load , SwipeRefreshLayout swip , RecyclerView list){
        createRequest.Pro = 2;
        createRequest.ProlinlaHeaderProgress = linlaHeaderProgress;
        createRequest.ProLoadLayout = load;
        createRequest.ProSwip = swip;
        ProLastRequest = createRequest;
        ProGrid = list;
        new ReadDatabase(createRequest).execute(createRequest);
    }
    
    private boolean isTextValid(String text){
        return !TextUtils.isEmpty(text) && text != null && text != "" && !text.equals("null") && !text.equals(null);
    }
    private String StringValue(int id){
        return mContext.getResources().getString(id);
    }

    /**
     * Does not throw for failures inside the call or the parsing: they become ERROR_Failed, while
     * res.result starts as Succsess and stays so for a reply parsed without error.
     */
    private ItemsClass.ResultReadDataBase calculate(ItemsClass.CreateRequest createRequest) {
        ItemsClass.ResultReadDataBase res = new ItemsClass.ResultReadDataBase();
        res.MyReq = createRequest;

        ItemsClass.Requests req = createRequest.MyReq;
        res.result = ItemsClass.ResultReadDataBase.Error.Succsess;
        try {
            final String METHOD_NAME = req.name();
            // The request's enum name is the SOAP method, and the action is the namespace followed
            // by that name, e.g. ChatList gives the namespace plus "ChatList".
            final String SOAP_ACTION = NAMESPACE + METHOD_NAME;
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            String Result = "";
            for (Pair<String, Object> key : createRequest.listKey) {
                // Integer values go as int and everything else is cast to String, so a value of
                // any other type throws ClassCastException and the call ends as ERROR_Failed.
                request.addProperty(key.first, key.second instanceof Integer ? (int) key.second : (String) key.second);
            }
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(request);
            HttpTransportSE transport = new HttpTransportSE(WebServiceAddress);
            transport.call(SOAP_ACTION, soapEnvelope);
            SoapPrimitive response = (SoapPrimitive) soapEnvelope.getResponse();

            Result = String.valueOf(response);
            // Short, empty or "null" replies and status arrays take the status path: "[]" gives
            // ERROR_Empty, a Result of "1" gives Succsess with no objects, and a Result of "0"
            // gives ERROR_Result with 0 stored in resultObjects.
            if (!isTextValid(Result) || Result.length() <= 3 || Result.contains("[{\"Result\":")) {
                if (Result.contains("Result")) {
                    JSONArray res_array = new JSONArray(Result);
                    JSONObject res_obj = res_array.getJSONObject(0);
                    int result = Integer.parseInt(res_obj.getString("Result"));
                    if (result != 1) {
                        res.result = ItemsClass.ResultReadDataBase.Error.ERROR_Result;
                        res.resultObjects.add(Integer.parseInt(res_obj.getString("Result")));
                    }
                    else res.result = ItemsClass.ResultReadDataBase.Error.Succsess;
                }
                else res.result = ItemsClass.ResultReadDataBase.Error.ERROR_Empty;
            }
            else {
                // isObject picks whether the reply is read as a JSON array of items or as a single
                // JSON object.
                if (!createRequest.isObject) res.resultObjects = GetClasses(res, Result);
                else res.resultObjects = GetClassesObj(res, Result);

            }
        }
        catch (Exception ex){
             res.result = ItemsClass.ResultReadDataBase.Error.ERROR_Failed;
        }
        return res;
    }

    public void addListener(WebService.ReadListener toAdd) {
        listeners.add(toAdd);
    }

    /**
     * done receives every result, errors included, with the kind of outcome in result.result.
     */
    public interface ReadListener {
        void done(ItemsClass.ResultReadDataBase result);
        void failed();
    }

    private List<ReadListener> listeners =
            new ArrayList<ReadListener>();

    /**
     * One instance per call; the constructor runs on the calling thread and changes views, so
     * requests must be started from the UI thread.
     */
    private class ReadDatabase extends AsyncTask<ItemsClass.CreateRequest, Void, ItemsClass.ResultReadDataBase > {
        Dialog mProgress;
        /*Pro values="0" Swip
                  ="1" load
                  ="2" Pro Grid List Recyle*/
        public ReadDatabase(ItemsClass.CreateRequest createRequest){
            switch (createRequest.Pro){
                case 0:
                    if (linlaHeaderProgress != null && !createRequest.IsSwipRefresh)
                        linlaHeaderProgress.setVisibility(View.VISIBLE);
                    // Cleared after being read, so reusing this request for a non-swipe reload
                    // shows the header progress again.
                    createRequest.IsSwipRefresh = false;
                    if (LoadLayout != null) LoadLayout.setVisibility(View.GONE);
                    break;
                case 1:
                    // Pro 1 uses a modal dialog held by this task, so each call dismisses only its
                    // own dialog.
                    mProgress = new Dialog(mContext);
                    mProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    mProgress.setContentView(R.layout.progress);
                    mProgress.getWindow().setBackgroundDrawableResource(R.drawable.transparent_style);
                    mProgress.show();
                    break;
                case 2:
                    if (createRequest.ProlinlaHeaderProgress != null && !createRequest.IsSwipRefresh)
                        createRequest.ProlinlaHeaderProgress.setVisibility(View.VISIBLE);
                    if (createRequest.ProLoadLayout != null) createRequest.ProLoadLayout.setVisibility(View.GONE);
                    break;
            }
        }
        protected ItemsClass.ResultReadDataBase doInBackground(ItemsClass.CreateRequest... reqs) {
            try {
                // calculate catches its own exceptions; this catch turns anything escaping it into
                // ERROR_UnKnowenResult tied to the same request.
                return calculate(reqs[0]);
            } catch (Exception e) {
                ItemsClass.ResultReadDataBase res = new ItemsClass.ResultReadDataBase();
                res.MyReq = reqs[0];
                res.result = ItemsClass.ResultReadDataBase.Error.ERROR_UnKnowenResult;
                return res;
            }
        }
        protected void onPostExecute(ItemsClass.ResultReadDataBase res) {
            // Attaches the most recently given ListView and the constructor's load layout, not the
            // request's ProLoadLayout.
            res.ProList = ProList;
            res.ProLoadLayout = LoadLayout;
            ItemsClass.Requests req = res.MyReq.MyReq;
            switch (res.MyReq.Pro) {
                case 0:
                    if (linlaHeaderProgress != null)
                        linlaHeaderProgress.setVisibility(View.GONE);
                    if (Swip != null) Swip.setRefreshing(false);
                    // Indicators are hidden before this check, so a superseded reply still stops
                    // the spinner even though its result is discarded.
                    if(LastRequest != res.MyReq) return;
                    break;
                case 1:
                    if (mProgress != null && mProgress.isShowing()) {
                        mProgress.dismiss();
                    }
                    break;
                case 2:
                    if (res.MyReq.ProlinlaHeaderProgress != null) res.MyReq.ProlinlaHeaderProgress.setVisibility(View.GONE);
                    if (res.MyReq.ProSwip != null) res.MyReq.ProSwip.setRefreshing(false);
                    break;
            }
            if (res != null) {
                // Stops all JC video players, then notifies listeners in registration order.
                JCVideoPlayerStandard.releaseAllVideos();
                for (WebService.ReadListener listener : listeners) listener.done(res);
            }
        }
    }

    /**
     * Maps each element of the JSON array to an object chosen by the request type; types without a
     * case add nothing. A non-array reply throws JSONException, which calculate reports as
     * ERROR_Failed.
     */
    private List<Object> GetClasses(ItemsClass.ResultReadDataBase item, String Result) throws JSONException {
        List<Object> items = new ArrayList<>();
        JSONArray m_jArry = new JSONArray(Result);
        JSONObject obj_out;

        Log.d("RESULT" + "MY_" + item.MyReq.MyReq.name(), Result + "" + ":::");

        for (int i = 0; i < m_jArry.length(); i++) {
            obj_out = m_jArry.getJSONObject(i);
            switch (item.MyReq.MyReq) {
                case ChatList:
                    ItemsClass.User _user = new ItemsClass.User();
                    items.add(_user.SetIn(obj_out));
                    break;
                case Chats:
                    ItemsClass.Chat chat = new ItemsClass.Chat();
                    items.add(chat.SetIn(obj_out));
                    break;
                case SetChat:
                    items.add(obj_out.getInt("Id"));
                    break;
                case Follows:
                    items.add(obj_out.getString("Key"));
                    break;
                case Find:
                    ItemsClass.Film f = new ItemsClass.Film();
                    items.add(f.SetInFilm(obj_out));
                    break;
            }
        }
        return items;
    }

    /**
     * Parses the reply as one JSON object, which only checks that it is valid JSON, and returns an
     * empty list for every request type.
     */
    private List<Object> GetClassesObj(ItemsClass.ResultReadDataBase item, String Result) throws JSONException {
        List<Object> items = new ArrayList<Object>();
        JSONObject obj_out = new JSONObject(Result);
        Log.d("RESULT" + "MY_" + item.MyReq.MyReq.name(), Result + "" + ":::");

        switch (item.MyReq.MyReq) {
            default:
                break;
        }
        return items;
    }
}
