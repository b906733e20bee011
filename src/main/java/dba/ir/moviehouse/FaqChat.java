/*
 * Shows a one-to-one chat thread between the signed-in user and frg_manager.user, loading it from
 * the web service and sending new messages. onCreateView inflates the layout and builds a
 * WebService that is handed the progress header, the retry layout and the swipe layout.
 * FaqChatJobs builds the Chats request for the first load, the retry tap and pull-to-refresh,
 * while the Send button builds a SetChat request. Both kinds of reply return through one
 * WebService listener into onPostExecute, which branches on result status and then on request
 * kind. Chat_Array is the shared message list: a Chats success replaces it, and a SetChat success
 * appends the sent message before a new ChatAdapterHor is set on MainList.
 */
package dba.ir.moviehouse;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.ronash.pushe.Pushe;

import com.orhanobut.dialogplus.DialogPlus;

import dba.ir.moviehouse.ItemsClass.Chat;
import dba.ir.moviehouse.ItemsClass.CreateRequest;
import dba.ir.moviehouse.ItemsClass.CreateRequest.LoadType;
import dba.ir.moviehouse.ItemsClass.Requests;
import dba.ir.moviehouse.ItemsClass.ResultReadDataBase;

import java.util.ArrayList;
import java.util.Collections;

public class FaqChat extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Package-visible so FaqChatJobs can send its requests through this same service, and so they
     * reach the listener registered in initSearch.
     */
    WebService WS;
    private DialogPlus DialogP;
    private Context context;
    private View rootView;
    private LayoutInflater inflater;
    private RecyclerView MainList;
    private SwipeRefreshLayout MainSwipe;
    private LinearLayout linlaHeaderProgress, LoadLayout;
    /**
     * Replaced rather than cleared on each Chats result. Its size decides whether a send uses the
     * Progress or the Loading indicator.
     */
    private ArrayList<ItemsClass.Chat> Chat_Array = new ArrayList<>();
    private ArrayList<ItemsClass.User> ChatList_Array = new ArrayList<>();
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private ChatAdapterHor ChatAdp;
    private Context MContext;


    static {
        // Lets AppCompat inflate vector drawables from resources on older API levels; it runs
        // once, when the class is loaded.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }


    /**
     * The no-argument constructor is the one newInstance uses and the one the framework needs to
     * recreate the fragment.
     */
    public FaqChat() {

    }

    /**
     * MContext is set only by this constructor; the Back handler finishes the fragment's own
     * activity, so it also works after the system recreates the fragment.
     */
    public FaqChat(Context context) {
        this.MContext = context;
    }

    /**
     * Both values are stored in the arguments Bundle so they survive recreation; onCreate reads
     * them back into mParam1 and mParam2.
     */
    public static FaqChat newInstance(String param1, String param2) {
        FaqChat fragment = new FaqChat();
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

        // context must be set before init, because WS, the Back handler, the toasts and
        // StringValue all use it.
        context = getContext();
        this.inflater = inflater;
        rootView = this.inflater.inflate(R.layout.chatlist, container, false);
        // init looks up every view from rootView, so it must run after the inflate above.
        init();
        return rootView;
    }

    private void init() {
        linlaHeaderProgress = rootView.findViewById(R.id.linlaHeaderProgress);
        LoadLayout = rootView.findViewById(R.id.Load);
        MainSwipe = rootView.findViewById(R.id.refresh_layout);
        MainList = rootView.findViewById(R.id.mainList);
        {
            // WS must exist before initSearch runs, because initSearch starts the first load and
            // registers the reply listener on it.
            WS = new WebService(context, linlaHeaderProgress, LoadLayout, MainSwipe);
        }
        initSearch();
    }


    private void initSearch() {

        final ImageView Back = rootView.findViewById(R.id.Back);
        final ImageView Send = rootView.findViewById(R.id.Send);
        final TextView Name = rootView.findViewById(R.id.Name);
        final EditText Description = rootView.findViewById(R.id.Description);

        Name.setText("پشتیبانی");
        MTC.BackEvent(Description);

        Send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Chat built here is attached to req.Info, so the SetChat success branch can
                // read it back, give it the server id and append it without refetching the thread.
                Chat chat = new Chat();
                chat.Description = MTC.getString(Description);
                chat.Active = 1;
                chat.UserId = Main.Me.user.Id;
                // Progress is used once messages are shown and Loading while the list is empty;
                // for example, with 3 messages loaded a send uses Progress.
                CreateRequest req = new CreateRequest(Requests.SetChat, Chat_Array.size() > 0 ? LoadType.Progress : LoadType.Loading);
                req.AddKey("Description", chat.Description);
                req.AddKey("Active", chat.Active);
                req.AddKey("UserId", Main.Me.user.Id);
                // FriendId is frg_manager.user, the other side of the thread, which is the same
                // pair FaqChatJobs sends when loading.
                req.AddKey("FriendId", frg_manager.user.Id);

                req.Info.add(chat);

                WS.ReadFromWebService(req);
            }
        });
        Description.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Send is enabled while the field holds any text.
                Send.setEnabled(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MTC.CloseKeyboard(context);
                ((Activity) context).finish();
            }
        });

        // The local database connection is opened only when it is not already open, before the
        // first load is issued.
        if (ConnectToSQL.database == null)
            ConnectToSQL.SetConnectDB(context);

        // The initial Chats fetch passes false, so it is not marked as a swipe refresh.
        new FaqChatJobs(this).Load(false);

        // Tapping the retry or empty-state layout repeats the same load.
        LoadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FaqChatJobs(FaqChat.this).Load(false);
            }
        });

        MainSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh passes true, so the request is marked with IsSwipRefresh.
                new FaqChatJobs(FaqChat.this).Load(true);
            }
        });

        // This is the only listener for every request this fragment sends; both Chats and SetChat
        // replies are dispatched from onPostExecute.
        WS.addListener(new WebService.ReadListener() {
            @Override
            public void done(ResultReadDataBase result) {
                onPostExecute(result);
            }

            @Override
            public void failed() {

            }
        });

    }

    /**
     * Branches first on result status and then on request kind. A failed Chats load shows the
     * retry layout with the connection text. An empty Chats load installs an empty adapter, shows
     * the input bar and shows the empty-chat text. For SetChat, both a failure and an empty reply
     * show the connection toast. Succsess is handed to Succsessful.
     */
    void onPostExecute(ResultReadDataBase result) {
        Requests req = result.MyReq.MyReq;
        switch (result.result) {
            case ERROR_Failed:
                switch (req) {
                    case Chats:
                        // LoadLayout's first child is cast to TextView to hold the message, and
                        // the same layout also takes retry taps.
                        result.ProLoadLayout.setVisibility(View.VISIBLE);
                        ((TextView) LoadLayout.getChildAt(0)).setText(StringValue(R.string.connection));
                        break;
                    case SetChat:
                        MTC.Toast_Print(context, StringValue(R.string.connection));
                        break;
                }
                break;
            case ERROR_Empty:
                switch (result.MyReq.MyReq) {
                    case Chats:
                        MTC.CloseKeyboard(context);
                        // An empty list replaces the old one, so the next send uses Loading and
                        // its success appends to this new list.
                        Chat_Array = new ArrayList<>();
                        MainList.setLayoutManager(new GridLayoutManager(rootView.getContext(), 1));
                        ChatAdp = new ChatAdapterHor(Chat_Array, context);
                        MainList.setAdapter(ChatAdp);
                        ((LinearLayout) rootView.findViewById(R.id.SendCom)).setVisibility(View.VISIBLE);
                        result.ProLoadLayout.setVisibility(View.VISIBLE);
                        ((TextView) LoadLayout.getChildAt(0)).setText(StringValue(R.string.Empty_Chats));
                        break;
                    case SetChat:
                        MTC.Toast_Print(context, StringValue(R.string.connection));
                        break;
                }
                break;
            case ERROR_UnKnowenResult:
                switch (req) {
                    case Chats:
                        break;
                    case SetChat:
                        break;
                }
                break;
            case Succsess:
                Succsessful(result);
                break;
        }
    }

    /**
     * A Chats reply rebuilds the whole list, and a SetChat reply appends the one sent message.
     * Both set a fresh adapter and then post a scroll to the last row 500 ms later, after the
     * adapter is in place.
     */
    private void Succsessful(ResultReadDataBase result) {
        switch (result.MyReq.MyReq) {
            case Chats:
                // The chatnum preference is reset to 0 once the thread has loaded.
                Main.editor.putInt("chatnum", 0);
                Main.editor.commit();
                MTC.CloseKeyboard(context);
                Chat_Array = new ArrayList<>();
                for (Object res : result.resultObjects) {
                    Chat_Array.add((ItemsClass.Chat) res);
                }
                // The service's order is reversed, so the element at the end is the one shown at
                // the bottom and saved as LastChat; for example, results c3, c2, c1 become c1, c2,
                // c3, and c3 is stored.
                Collections.reverse(Chat_Array);
                if (Chat_Array.size() > 0) {
                    // The key is LastChat followed by that message's UserId, and the value is its
                    // Description. The size check skips this step for an empty result.
                    Main.editor.putString("LastChat" + Chat_Array.get(Chat_Array.size() - 1).UserId, Chat_Array.get(Chat_Array.size() - 1).Description);
                    Main.editor.commit();
                }
                MainList.setLayoutManager(new GridLayoutManager(rootView.getContext(), 1));
                ChatAdp = new ChatAdapterHor(Chat_Array, context);
                MainList.setAdapter(ChatAdp);
                ((LinearLayout) rootView.findViewById(R.id.SendCom)).setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Scrolls to index itemCount minus one; with 5 messages that is index 4.
                        MainList.smoothScrollToPosition(MainList.getAdapter().getItemCount() - 1);
                    }
                }, 500);
                ((LinearLayout) rootView.findViewById(R.id.SendCom)).setVisibility(View.VISIBLE);
                break;
            case SetChat:
                // Info.get(0) is the Chat added in the Send handler, and resultObjects.get(0) is
                // cast to int to become its new Id.
                Chat chat = ((Chat) result.MyReq.Info.get(0));
                chat.Id = (int) result.resultObjects.get(0);
                Chat_Array.add(chat);
                MainList.setLayoutManager(new GridLayoutManager(rootView.getContext(), 1));
                ChatAdp = new ChatAdapterHor(Chat_Array, context);
                MainList.setAdapter(ChatAdp);
                ((LinearLayout) rootView.findViewById(R.id.SendCom)).setVisibility(View.VISIBLE);
                ((EditText) rootView.findViewById(R.id.Description)).setText("");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainList.smoothScrollToPosition(MainList.getAdapter().getItemCount() - 1);
                    }
                }, 500);
                // When the signed-in user's Key equals AdminKey, the notification goes to
                // frg_manager.user's key; otherwise it goes to AdminKey, so each side notifies the
                // other.
                if (Main.Me.user.AdminKey.equals(Main.Me.user.Key))
                    Pushe.sendSimpleNotifToUser(context, frg_manager.user.Key, " پیام جدید!", chat.Description);
                else
                    Pushe.sendSimpleNotifToUser(context, Main.Me.user.AdminKey, " پیام جدید!", chat.Description);
                // chat.UserId is the signed-in user here, so LastChat is stored under the sender's
                // id.
                Main.editor.putString("LastChat" + chat.UserId, chat.Description);
                Main.editor.commit();
                break;
        }
    }

    /**
     * Resolves a string resource through the fragment's context; the toasts and the LoadLayout
     * text both use it.
     */
    private String StringValue(int id) {
        return context.getResources().getString(id);
    }


    public void onButtonPressed(Uri uri) {
        // Forwards only when onAttach found that the host implements the listener.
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
        // Cleared here so that a detached fragment no longer holds the host activity.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
