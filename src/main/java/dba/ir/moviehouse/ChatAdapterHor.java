/*
 * Binds chat messages to RecyclerView rows, each showing the text, a 12-hour time, an avatar and a
 * bubble placed by sender. onCreateViewHolder inflates chat_item, and AppHolderHor looks up its
 * five views once. onBindViewHolder fills them from the message at that position. It compares the
 * message's UserId with Main.Me.user.Id to choose alignment, layout direction, bubble background
 * and avatar source. The list is shared with the caller by reference, and binding writes a parsed
 * dateTime back into each message.
 */
package dba.ir.moviehouse;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.orhanobut.dialogplus.DialogPlus;

import java.util.Calendar;
import java.util.List;

/**
 * List Adapter for chat message items
 */
public class ChatAdapterHor extends RecyclerView.Adapter<ChatAdapterHor.AppHolderHor> {

    /**
     * Stored as passed, not copied; getItemCount and binding read it directly, so the adapter must
     * be notified after the caller changes it.
     */
    private List<ItemsClass.Chat> contacts;
    Context context;
    public DialogPlus DialogP;
    int active = 1;
    int lastPosition = -1;

    // source item is passed in the constructor
    public ChatAdapterHor(List<ItemsClass.Chat> contacts, Context context) {
        this.contacts = contacts;
        this.context = context;
    }

    @Override
    public AppHolderHor onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(context).inflate(R.layout.chat_item, parent, false);
        return new AppHolderHor(v);
    }

    private void setAnimation(View viewToAnimate, int position) {

    }

    /**
     * Applies the margins only when the view's layout params support margins; otherwise nothing
     * changes. requestLayout makes the new margins take effect.
     */
    private void setMargins (View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    @Override
    public void onBindViewHolder(final AppHolderHor holder, final int position) {

        final ItemsClass.Chat chat = contacts.get(position);
        holder.Name.setText(chat.Description.trim());
        // Parses the date string into dateTime once and caches it on the message, so later binds
        // of the same item skip the conversion.
        if (chat.dateTime == null) {
            chat.dateTime = MTC.ConvertStringToDate(chat.date);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(chat.dateTime);
        int h = calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR);
        int m = calendar.get(Calendar.MINUTE);

        // Zero-pads hour and minute and takes AM/PM from the raw date string, e.g. 9:05 PM gives
        // "09:05 PM". Calendar.HOUR is 0-11; its 0 (noon and midnight) shows as "12".
        holder.Time.setText((("" + h).length() == 1 ? ( "0" + h) : h) + ":" + (("" + m).length() == 1 ? ( "0" + m) : m) + " " + (chat.date.toString().toLowerCase().contains("pm") ? "PM" : "AM"));

        // For users other than id 10012, the user's own messages load the message's Logo and
        // everyone else's messages show ic_mechat. For user 10012 the choice is reversed, so other
        // senders get their Logo.
        if (Main.Me.user.Id != 10012) {
            if (chat.UserId == Main.Me.user.Id) {
                // The listener's onResourceReady starts a second load of the same Logo into the
                // same view. Both callbacks return false, so Glide still shows the loaded image or
                // the error drawable itself.
                Glide.with(context).load(chat.Logo).placeholder(R.drawable.ic_holder_circle).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                        Glide.with(context).load(chat.Logo).placeholder(R.drawable.ic_holder_circle).error(R.drawable.ic_holder_circle).into(holder.Logo);
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }
                }).error(R.drawable.ic_holder_circle).into(holder.Logo);
            } else {
                Glide.with(context).load(R.drawable.ic_mechat).placeholder(R.drawable.ic_holder_circle).error(R.drawable.ic_holder_circle).into(holder.Logo);
            }
        } else {
            if (chat.UserId != Main.Me.user.Id) {
                Glide.with(context).load(chat.Logo).placeholder(R.drawable.ic_holder_circle).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                        Glide.with(context).load(chat.Logo).placeholder(R.drawable.ic_holder_circle).error(R.drawable.ic_holder_circle).into(holder.Logo);
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }
                }).error(R.drawable.ic_holder_circle).into(holder.Logo);
            } else {
                Glide.with(context).load(R.drawable.ic_mechat).placeholder(R.drawable.ic_holder_circle).error(R.drawable.ic_holder_circle).into(holder.Logo);
            }
        }

        // Own messages hug the right edge and others the left.
        holder.MainItem.setGravity(chat.UserId == Main.Me.user.Id ? Gravity.RIGHT : Gravity.LEFT);

        // Both branches set a direction because recycled rows keep the previous one. RTL also
        // flips the child order of the user's own rows. Below API 17 only the gravity changes.
        if (chat.UserId == Main.Me.user.Id) {
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){

                holder.MainItem.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

            }
        }
        else{
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){

                holder.MainItem.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

            }
        }

        // Picks the bubble drawable by sender: toast_d for the user's own messages, toast_d2 for
        // others.
        holder.ChatItem.setBackground(context.getResources().getDrawable(chat.UserId == Main.Me.user.Id ? R.drawable.toast_d : R.drawable.toast_d2));

        // Tapping any row hides the soft keyboard through MTC.CloseKeyboard.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MTC.CloseKeyboard(context);
            }
        });

        // extra bottom space under the last message
        if (contacts.get(contacts.size() - 1) == contacts.get(position) && position!=0) {
          // The test compares object identity, so any row holding the same instance as the last
          // element also gets the 200px bottom margin. A list of one item takes the 5px branch
          // because position is 0.
          setMargins(holder.ChatItem, 10, 0, 10, 200);
        } else {
            // Resets to the normal 5px bottom margin, since a recycled holder may still carry the
            // 200px margin.
            setMargins(holder.ChatItem, 10, 0, 10, 5);
        }
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    private String StringValue(int ResourceId) {
        return context.getResources().getString(ResourceId);
    }

    /**
     * Caches the child view lookups at creation so each bind reuses them instead of searching the
     * layout again.
     */
    class AppHolderHor extends RecyclerView.ViewHolder {

        private final TextView Name;
        private final TextView Time;
        private final ImageView Logo;
        private final LinearLayout ChatItem;
        private final LinearLayout MainItem;

        public AppHolderHor(View v) {

            super(v);

            Name = v.findViewById(R.id.Name);
            Time = v.findViewById(R.id.Time);
            Logo = v.findViewById(R.id.Logo);
            ChatItem = v.findViewById(R.id.ChatItem);
            MainItem = v.findViewById(R.id.MainItem);
        }
    }

}
