/*
 * Runs a request on a background AsyncTask while showing a progress indicator picked by the
 * request's Pro mode, then hands the result to every registered ReadListener on the UI thread. The
 * background step takes the first element of the request's Info list as a Film, calls
 * getHtmlFromWeb on it, and reports Succsess or ERROR_Failed. Mode 0 uses the header, load layout
 * and swipe view given to the constructor, and records the request in LastRequest so that only the
 * newest mode-0 read reaches listeners. Mode 1 shows a dialog with no title, and mode 2 uses views
 * stored on the request by the overloads that take them. Listeners must be added before a read
 * finishes, because delivery loops over the list as it stands in onPostExecute.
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

public class IMDBWebService {

    /**
     * Newest mode-0 request; onPostExecute compares results against it by reference, so if request
     * A and then B are started and A finishes later, A's result is dropped before reaching
     * listeners.
     */
    private ItemsClass.CreateRequest LastRequest = new ItemsClass.CreateRequest();
    private ItemsClass.CreateRequest ProLastRequest = new ItemsClass.CreateRequest();
    /**
     * Listeners are called in the order added; the same listener added twice is called twice per
     * result.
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
     * The three views drive mode-0 progress display and any may be null, since every use checks
     * for null; the context is needed for mode-1 dialogs and string lookups.
     */
    public IMDBWebService(Context c, LinearLayout LinlaHeaderProgress, LinearLayout loadLayout, SwipeRefreshLayout swip) {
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
        // Recording happens before the task is built, so the stale-result check in onPostExecute
        // already treats this request as the newest one.
        if (MyCreateRequest.Pro == 0) LastRequest = MyCreateRequest;
        new ReadDatabase(MyCreateRequest).execute(MyCreateRequest);
    }

    /**
     * Forces mode 2 and stores the caller's progress views on the request itself, so each mode-2
     * read hides its own views rather than shared ones; the list view is kept in ProList.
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
        // TextUtils.isEmpty is true for null, so a null string stops at the first test without
        // reaching equals; null and "" give false, the literal text "null" gives false, and "abc"
        // gives true.
        return !TextUtils.isEmpty(Check) && Check != null && Check != "" && !Check.equals("null") && !Check.equals(null);
    }

    /**
     * Resolves a string resource through the context passed to the constructor.
     */
    private String StringValue(int id) {
        return mContext.getResources().getString(id);
    }

    /**
     * Runs on the background thread. The result starts as Succsess and drops to ERROR_Failed on
     * any exception, for example an empty Info list making get(0) throw, an element that is not a
     * Film, or a failure inside getHtmlFromWeb; resultObjects is left untouched.
     */
    private ItemsClass.ResultReadDataBase calculate(ItemsClass.CreateRequest MyCreateRequest) {
        ItemsClass.ResultReadDataBase MyResultReadDatabase = new ItemsClass.ResultReadDataBase();
        MyResultReadDatabase.MyReq = MyCreateRequest;
        ItemsClass.Requests r = MyResultReadDatabase.MyReq.MyReq;
        MyResultReadDatabase.result = ItemsClass.ResultReadDataBase.Error.Succsess;

        try {
            ItemsClass.Film Info = (ItemsClass.Film) MyResultReadDatabase.MyReq.Info.get(0);
            Info.getHtmlFromWeb();
        } catch (Exception ex) {
            MyResultReadDatabase.result = ItemsClass.ResultReadDataBase.Error.ERROR_Failed;
        }
        return MyResultReadDatabase;
    }


    /**
     * The list is not synchronized, so add listeners from the UI thread, where onPostExecute also
     * reads it.
     */
    public void addListener(ReadListener listener) {
        listeners.add(listener);
    }

    /**
     * Async task that runs a request and notifies the listeners
     */
    private class ReadDatabase extends AsyncTask<ItemsClass.CreateRequest, Void, ItemsClass.ResultReadDataBase> {
        private Dialog mProgress;

        /**
         * Runs on the thread that creates the task, which must be the UI thread since it touches
         * views. In mode 0 the header progress is skipped for a swipe refresh, whose swipe view
         * already shows a spinner, and IsSwipRefresh is then reset so reusing the same request
         * object shows the header next time; mode 2 does not reset the flag. A Pro value other
         * than 0, 1 or 2 shows nothing.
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
                    // but returns here before any listener sees it.
                    if (LastRequest != MyResultReadDatabase.MyReq) return;
                    break;
                case 1:
                    // The dialog is dismissed only while still showing, so one already closed is
                    // not dismissed again.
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
