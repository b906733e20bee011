/*
 * Shows a list of image URLs as circular thumbnails and reports which one the user taps. The
 * caller's list is kept by reference and read on every bind and count, and Glide loads each URL
 * into the holder's ImageView. Listeners registered through addListener receive the bound position
 * when an item is clicked.
 */
package dba.ir.moviehouse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

class AvatarAdapter extends RecyclerView.Adapter<AvatarAdapter.FilmHolderHor> {

    private final Context context;
    private List<String> contacts;
    /**
     * Listeners are called in the order they were added, and a listener added twice is notified
     * twice.
     */
    private List<SelectListener> listeners = new ArrayList<>();

    public AvatarAdapter(List<String> contacts, Context context) {
        this.context = context;
        this.contacts = contacts;
    }

    public void addListener(SelectListener listener) {
        listeners.add(listener);
    }

    @Override
    public AvatarAdapter.FilmHolderHor onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater mInflater = LayoutInflater.from(context);
        View mainGroup = mInflater.inflate(R.layout.avatar_item, parent, false);
        return new AvatarAdapter.FilmHolderHor(mainGroup);
    }

    @Override
    public void onBindViewHolder(final AvatarAdapter.FilmHolderHor holder, final int position) {

        String url = contacts.get(position);


        // The same circle drawable is used while loading and after a failed load, so a bad URL
        // still shows a round placeholder.
        Glide.with(context).load(url)
                .placeholder(R.drawable.ic_holder_circle)
                .transform(new CircleTransform(context))
                .error(R.drawable.ic_holder_circle)
                .into(holder.logo);



        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The position is captured at bind time, so if items move without a rebind the
                // reported index can be stale.
                for (SelectListener listener : listeners) {
                    listener.done(position);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    class FilmHolderHor extends RecyclerView.ViewHolder {
        ImageView logo;

        public FilmHolderHor(View itemView) {

            super(itemView);
            logo = (ImageView)  itemView.findViewById(R.id.Logo);
        }
    }

    /**
     * Resolves a string resource through the adapter's context.
     */
    private String StringValue(int Res) {
        return context.getResources().getString(Res);
    }


    public interface SelectListener {
        void done(int postion);
        void failed();
    }


}
