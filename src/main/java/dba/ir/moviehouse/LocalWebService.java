/*
 * Loads favourite films from the local database on a background AsyncTask and passes the result to
 * every registered ReadListener on the UI thread, with a progress indicator chosen by the
 * request's Pro mode. The background step reads all rows of tblFavFilm through
 * ConnectToSQL.database, turns the cursor into JSON with MTC.cur2Json, and GetClasses builds a
 * Film from each row when the request type is FavFilm. Mode 0 uses the views given to the
 * constructor and keeps only the newest mode-0 request's result, mode 1 shows a dialog with no
 * title, and mode 2 uses views stored on the request. Listeners must be added before a read
 * finishes.
 */
package dba.ir.moviehouse;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalWebService {

    /**
     * Newest mode-0 request; onPostExecute compares by reference, so if A and then B are started
     * and A finishes later, A's result never reaches listeners.
     */
    private ItemsClass.CreateRequest LastRequest = new ItemsClass.CreateRequest();
    private ItemsClass.CreateRequest ProLastRequest = new ItemsClass.CreateRequest();
    /**
     * Called in the order added; a listener added twice is called twice per result.
     */
    private List<ReadListener> listeners = new ArrayList<ReadListener>();
    private SwipeRefreshLayout Swip;
    private LinearLayout linlaHeaderProgress, LoadLayout;
    private ListView ProList;
    private RecyclerView ProGrid;
    private Context mContext;

    public interface ReadListener {
        void done(ItemsClass.ResultReadDataBase result);

        void failed();
    }

    /**
     * These views drive mode-0 progress display and may be null, since each use checks; the
     * context serves mode-1 dialogs and string lookups.
     */
    public LocalWebService(Context c, LinearLayout LinlaHeaderProgress, LinearLayout loadLayout, SwipeRefreshLayout swip) {
        linlaHeaderProgress = LinlaHeaderProgress;
        LoadLayout = loadLayout;
        Swip = swip;
        mContext = c;
    }

    /**
     * Starts a read for the given request
     *
     * @param MyCreateRequest All Data
     */
    public void ReadFromWebService(ItemsClass.CreateRequest MyCreateRequest) {
        // Recorded before the task is built, so the stale check in onPostExecute already sees this
        // request as the newest.
        if (MyCreateRequest.Pro == 0) LastRequest = MyCreateRequest;
        new ReadDatabase(MyCreateRequest).execute(MyCreateRequest);
    }

    /**
     * Forces mode 2 and stores the caller's progress views on the request, so each mode-2 read
     * hides its own views; the list view is kept in ProList.
     */
    public void ReadFromWebService(ItemsClass.CreateRequest MyCreateRequest, LinearLayout ProLinlaHeaderProgress, LinearLayout ProLoadLayout, SwipeRefreshLayout ProSwip, ListView ProListView) {
        MyCreateRequest.Pro = 2;
        MyCreateRequest.ProlinlaHeaderProgress = ProLinlaHeaderProgress;
        MyCreateRequest.ProLoadLayout = ProLoadLayout;
        MyCreateRequest.ProSwip = ProSwip;
        ProLastRequest = MyCreateRequest;
        ProList = ProListView;

        new ReadDatabase(MyCreateRequest).execute(MyCreateRequest);
    }

    /**
     * Same as the ListView overload, except the RecyclerView is kept in ProGrid.
     */
    public void ReadFromWebService(ItemsClass.CreateRequest MyCreateRequest, LinearLayout ProLinlaHeaderProgress, LinearLayout ProLoadLayout, SwipeRefreshLayout ProSwip, RecyclerView ProRC) {
        MyCreateRequest.Pro = 2;
        MyCreateRequest.ProlinlaHeaderProgress = ProLinlaHeaderProgress;
        MyCreateRequest.ProLoadLayout = ProLoadLayout;
        MyCreateRequest.ProSwip = ProSwip;
        ProLastRequest = MyCreateRequest;
        ProGrid = ProRC;

        new ReadDatabase(MyCreateRequest).execute(MyCreateRequest);
    }

    /**
     * is a method that checks whether a string
     * is not empty or null
     *
     * @param Check String for checked
     * @return if check is not empty or null return true
     */
    private boolean isTextValid(String Check) {
        // A null string stops at TextUtils.isEmpty, which is true for null; null, "" and the
        // literal text "null" give false, "abc" gives true.
        return !TextUtils.isEmpty(Check) && Check != null && Check != "" && !Check.equals("null") && !Check.equals(null);
    }

    /**
     * Resolves a string resource through the constructor's context.
     */
    private String StringValue(int id) {
        return mContext.getResources().getString(id);
    }

    /**
     * Runs on the background thread. The query has no parameters and always reads the whole table;
     * the request type matters only in GetClasses. Three rows with a FavFilm request give three
     * films and Succsess; an empty table, or any other request type, gives an empty list and
     * ERROR_Empty; an exception from the query, the JSON conversion or the parsing gives
     * ERROR_Failed.
     */
    private ItemsClass.ResultReadDataBase calculate(ItemsClass.CreateRequest MyCreateRequest) {
        JSONArray tempJsonArray;
        ItemsClass.ResultReadDataBase MyResultReadDatabase = new ItemsClass.ResultReadDataBase();
        MyResultReadDatabase.MyReq = MyCreateRequest;
        ItemsClass.Requests r = MyResultReadDatabase.MyReq.MyReq;
        MyResultReadDatabase.result = ItemsClass.ResultReadDataBase.Error.Succsess;
        String query;
        try {
            query = String.format("SELECT * FROM %s ", "tblFavFilm");
            tempJsonArray = MTC.cur2Json(ConnectToSQL.database.rawQuery(query, null));

            MyResultReadDatabase.resultObjects = GetClasses(MyResultReadDatabase, tempJsonArray);
            if (MyResultReadDatabase.resultObjects.size() == 0) {
                MyResultReadDatabase.result = ItemsClass.ResultReadDataBase.Error.ERROR_Empty;
            }
        } catch (Exception ex) {
            MyResultReadDatabase.result = ItemsClass.ResultReadDataBase.Error.ERROR_Failed;
        }
        return MyResultReadDatabase;
    }

    /**
     * Not synchronized; add listeners from the UI thread, where onPostExecute reads the list.
     */
    public void addListener(ReadListener listener) {
        listeners.add(listener);
    }

    /**
     * method for get response and put that data
     *
     * @param result    {@link dba.ir.moviehouse.ItemsClass.ResultReadDataBase}
     * @param TmpArrayJS response JSONArray
     * @return List Response
     * @throws JSONException json error occurred
     */
    private List<Object> GetClasses(ItemsClass.ResultReadDataBase result, JSONArray TmpArrayJS) throws JSONException {
        List<Object> items = new ArrayList<Object>();
        JSONObject Temp;
        for (int i = 0; i < TmpArrayJS.length(); i++) {
            Temp = TmpArrayJS.getJSONObject(i);
            switch (result.MyReq.MyReq) {
                case FavFilm:
                    items.add(new ItemsClass.Film().SetInFilm(Temp));
                    break;
                default:
                    break;
            }
        }
        return items;
    }

    /**
     * Async task that runs a request and notifies the listeners
     */
    private class ReadDatabase extends AsyncTask<ItemsClass.CreateRequest, Void, ItemsClass.ResultReadDataBase> {
        private Dialog mProgress;

        /**
         * Runs on the creating thread, which must be the UI thread since it touches views. Mode 0
         * skips the header during a swipe refresh, whose swipe view already spins, then resets
         * IsSwipRefresh so a reused request shows the header next time; mode 2 leaves the flag as
         * is. Other Pro values show nothing.
         */
        public ReadDatabase(ItemsClass.CreateRequest rq) {
            switch (rq.Pro) {
                case 0:
                    if (linlaHeaderProgress != null)
                        if (!rq.IsSwipRefresh)
                            linlaHeaderProgress.setVisibility(View.VISIBLE);
                    rq.IsSwipRefresh = false;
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
                    if (rq.ProlinlaHeaderProgress != null)
                        if (!rq.IsSwipRefresh)
                            rq.ProlinlaHeaderProgress.setVisibility(View.VISIBLE);
                    if (rq.ProLoadLayout != null) rq.ProLoadLayout.setVisibility(View.GONE);
                    break;
            }
        }

        @Override
        protected ItemsClass.ResultReadDataBase doInBackground(ItemsClass.CreateRequest... createRequests) {
            try {
                return calculate(createRequests[0]);
            } catch (Exception ex) {
                ItemsClass.ResultReadDataBase MyResultReadDatabase = new ItemsClass.ResultReadDataBase();
                MyResultReadDatabase.MyReq = createRequests[0];
                MyResultReadDatabase.result = ItemsClass.ResultReadDataBase.Error.ERROR_UnKnowenResult;
                return MyResultReadDatabase;
            }
        }


        @Override
        protected void onPostExecute(ItemsClass.ResultReadDataBase MyResultReadDatabase) {

            ItemsClass.Requests r = MyResultReadDatabase.MyReq.MyReq;
            switch (MyResultReadDatabase.MyReq.Pro) {
                case 0:
                    if (linlaHeaderProgress != null) linlaHeaderProgress.setVisibility(View.GONE);
                    if (Swip != null) Swip.setRefreshing(false);
                    // A stale mode-0 result still hides the header and stops the swipe spinner,
                    // but returns here before listeners see it.
                    if (LastRequest != MyResultReadDatabase.MyReq) return;
                    break;
                case 1:
                    // Dismissed only while still showing, so a dialog already closed is left
                    // alone.
                    if (mProgress != null && mProgress.isShowing()) mProgress.dismiss();
                    break;
                case 2:
                    if (MyResultReadDatabase.MyReq.ProlinlaHeaderProgress != null)
                        MyResultReadDatabase.MyReq.ProlinlaHeaderProgress.setVisibility(View.GONE);
                    if (MyResultReadDatabase.MyReq.ProSwip != null)
                        MyResultReadDatabase.MyReq.ProSwip.setRefreshing(false);
                    break;


            }

            //-----------------------------------------------
            if (MyResultReadDatabase != null) for (ReadListener listener : listeners) {
                listener.done(MyResultReadDatabase);
            }

        }
    }
}
