/*
 * Shows a list of users as rows holding a name and the last chat message, and reports taps to
 * registered listeners. onBindViewHolder colors the message blue when it differs from the text
 * stored in Main.sharedPrefs under "LastChat" plus the user's id, and grey otherwise. A tap closes
 * the keyboard, stores the user in the static Selected, then calls done on each listener in the
 * order the listeners were added.
 */
package dba.ir.moviehouse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.orhanobut.dialogplus.DialogPlus;

import dba.ir.moviehouse.ItemsClass.User;

import java.util.ArrayList;
import java.util.List;

// RecyclerView.Adapter:
// 1- Tell RecyclerView what is in the list (how many items in the list?)
// 2- Create a view to represent the list item

public class ContactAdapterHor extends RecyclerView.Adapter<ContactAdapterHor.AppHolderHor> {
    public DialogPlus DialogP;
    int lastPosition = -1;
    Context context;
    /**
     * Static, so the current selection is shared by every instance of this adapter and outlives
     * any one of them.
     */
    public static User Selected=new User();
    private List<User> contacts;
    private List<SelectListener> listeners=new ArrayList<>();
    public void setSelected(User s)
    {
        Selected=s;
    }

    public void addListener(SelectListener l)
    {
        listeners.add(l);
    }

    public ContactAdapterHor(List<User> users, Context c) {
        contacts = users;
        context = c;
    }

    @Override
    public AppHolderHor onCreateViewHolder(ViewGroup parent, final int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.contact_item, parent, false);
        return new AppHolderHor(v);
    }

    @Override
    public void onBindViewHolder(AppHolderHor holder, final int position) {
        final User user = contacts.get(position);
        holder.Name.setText(user.Name+" ");
        // Highlight contacts whose last message differs from the one seen before
        String lastSeen=Main.sharedPrefs.getString("LastChat"+user.Id,"");
        // For example, for Id 7 the key is "LastChat7". With nothing stored, the default ""
        // differs from any non-empty message, so the message shows blue.
        if(!lastSeen.equals(user.LastChat)) holder.Description.setTextColor(0xff0000ff); else holder.Description.setTextColor(0xff888888);
        holder.Description.setText(user.LastChat);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MTC.CloseKeyboard(context);
                // Selected is set before the listeners run, so a listener that reads it sees the
                // tapped user.
                Selected=user;
                for (SelectListener s: listeners) {
                    s.done(user);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    class AppHolderHor extends RecyclerView.ViewHolder {
        private final TextView Name;
        private final TextView Description;
        public AppHolderHor(View itemView) {
            super(itemView);
            Name= (TextView) itemView.findViewById(R.id.Name);
            Description= (TextView) itemView.findViewById(R.id.Description);
        }
    }

    private String StringValue(int id){
        return context.getResources().getString(id);
    }

    public interface SelectListener {
        void done(User s);
        void failed();
    }
}
