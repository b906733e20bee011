/*
 * Shows the signed-in user's chat partners in a RecyclerView and opens a conversation when one is
 * tapped. init wires the views, creates a WebService with its listener, and starts a ChatList
 * request through jobs.Load. Tapping the load layout retries, and a swipe refreshes. The listener
 * rebuilds the adapter on each success or, when a first load fails, shows a message in the load
 * layout. Back, from either the on-screen button or the key, finishes the host activity.
 */
package dba.ir.moviehouse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

public class frg_ChatList extends Fragment {
    private Context MContext;

    public frg_ChatList() { }
    /**
     * Only this constructor sets MContext; DoBack finishes the fragment's own activity, so it also
     * works after the system re-creates the fragment.
     */
    public frg_ChatList(Context context) {
        this.MContext = context;
    }

    private View rootView;
    private RecyclerView MainList;
    private Context context;
    private WebService WS;
    private SwipeRefreshLayout MainSwipe;
    private LinearLayout linlaHeaderProgress;
    private LinearLayout LoadLayout;
    private LayoutInflater inflater;

    /**
     * Grows with offset (appending) loads and is replaced by a new list on a fresh load.
     */
    private ArrayList<ItemsClass.User> User_Array = new ArrayList<>();
    private ContactAdapterHor UserAdp;


    public TextView Title;
    public LinearLayout Back;
    public String LastSearch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // DoBack casts this context to Activity, so the fragment must be hosted directly by an
        // activity.
        context = getContext();
        this.inflater = inflater;
        rootView = this.inflater.inflate(R.layout.frg_chats, container, false);
        init();
        return rootView;
    }

    void init() {
        linlaHeaderProgress = rootView.findViewById(R.id.linlaHeaderProgress);
        LoadLayout = rootView.findViewById(R.id.Load);
        MainSwipe = rootView.findViewById(R.id.refresh_layout);
        MainList = rootView.findViewById(R.id.mainList);
        Title = rootView.findViewById(R.id.Title);
        Back = rootView.findViewById(R.id.Back);

        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoBack();
            }
        });

        // The listener is registered once per view creation, and each new view gets its own
        // WebService, so results are not delivered twice.
        WS = new WebService(context, linlaHeaderProgress, LoadLayout, MainSwipe);
        WS.addListener(new WebService.ReadListener() {
            int firstVisibleItem, visibleItemCount, totalItemCount;
            private int previousTotal = 0;
            private boolean loading = true;
            private int visibleThreshold = 5;
            Parcelable recyclerViewState;

            @Override
            public void done(ItemsClass.ResultReadDataBase res) {
                ItemsClass.Requests req = res.MyReq.MyReq;

                switch (res.result) {
                    case Succsess:
                        MTC.CloseKeyboard(frg_ChatList.this.context);
                        switch (res.MyReq.MyReq) {
                            case ChatList:
                                // offset false means a fresh load, so the list restarts; offset
                                // true appends the new page to the existing users.
                                if (!res.MyReq.offset) User_Array = new ArrayList<>();
                                for (Object o : res.resultObjects) User_Array.add((ItemsClass.User) o);
                                if (res.MyReq.offset) {
                                    UserAdp.notifyDataSetChanged();
                                    MainList.getLayoutManager().onRestoreInstanceState(recyclerViewState);
                                }

                                // A new adapter is built over the current list, and its click
                                // listener is registered again, on each success.
                                MainList.setAdapter(UserAdp = new ContactAdapterHor(User_Array, context));
                                UserAdp.addListener(new ContactAdapterHor.SelectListener() {
                                    @Override
                                    public void done(ItemsClass.User user) {
                                        // The chosen user is handed over through a static field of
                                        // frg_manager, set before the activity starts, with
                                        // "Chats" passed as the task extra.
                                        frg_manager.user = user;
                                        Intent i = new Intent(context, frg_manager.class);
                                        i.putExtra("task", "Chats");
                                        ((Activity) context).startActivity(i);
                                    }

                                    @Override
                                    public void failed() {
                                    }
                                });
                                break;
                        }
                        break;
                    case ERROR_Empty:
                        // A failed extra-page load leaves the current list alone; only a first
                        // load shows the message.
                        if (res.MyReq.offset) return;
                        switch (res.MyReq.MyReq) {
                            case ChatList:
                                // res.ProLoadLayout is the WebService's load layout, the same one
                                // changed below; its second child must be a TextView.
                                res.ProLoadLayout.setVisibility(View.VISIBLE);
                                ((TextView) LoadLayout.getChildAt(1)).setText(MTC.StringValue(context, R.string.Empty_Chats));
                                break;
                        }
                        break;
                    case ERROR_Failed:
                        if (res.MyReq.offset) return;
                        switch (res.MyReq.MyReq) {
                            case ChatList:
                                res.ProLoadLayout.setVisibility(View.VISIBLE);
                                ((TextView) LoadLayout.getChildAt(1)).setText(MTC.StringValue(context, R.string.connection));
                                break;
                        }
                        break;
                    case ERROR_Result:
                        if (res.MyReq.offset) return;
                        switch (res.MyReq.MyReq) {
                            case ChatList:
                                res.ProLoadLayout.setVisibility(View.VISIBLE);
                                // the result code is stored as an Integer
                                ((TextView) LoadLayout.getChildAt(1)).setText(String.valueOf(res.resultObjects.get(0)));
                                break;
                        }
                        break;
                }
            }
            @Override
            public void failed() { }
        });

        // First load at view creation, shown with the header progress.
        new jobs().Load(false);

        LoadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new jobs().Load(false);
            }
        });

        MainSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // true keeps the header progress hidden, since the swipe spinner already shows.
                new jobs().Load(true);
            }
        });

        Backing();
    }

    private void Backing() {
        // The root view must hold focus to receive key events, so back handling works only while
        // it keeps focus.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // A Back key-down finishes the activity; other keys go on as usual.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    DoBack();
                    return true;
                }
                return false;
            }
        });
    }

    private void DoBack() {
        ((Activity) context).finish();
    }

    class jobs {
        void Load(boolean swipe) {
            // Requests the chat list for Main.Me.user.Id; it goes through the one-argument
            // ReadFromWebService, so it is tracked as latest only when its Pro value is 0.
            ItemsClass.CreateRequest req = new ItemsClass.CreateRequest(ItemsClass.Requests.ChatList, ItemsClass.CreateRequest.LoadType.Loading);
            req.AddKey("UserId", Main.Me.user.Id);
            req.IsSwipRefresh = swipe;
            WS.ReadFromWebService(req);
        }
    }
}
