/*
 * Shows box-office films as horizontal cards with title, week, weekly and total sales, a dub or
 * subtitle badge, IMDB score, favorite tag and a rounded poster. Card and poster sizes come from
 * Main.ScreenWidth, so about three cards fit across the screen. Language and favorite state are
 * read from Main.sharedPrefs on each bind. Tapping the tag hands off to the film's SetTag. Tapping
 * the card stops all videos, puts the film in the static frg_manager.film and starts frg_manager
 * with task "Film_Detail".
 */
package dba.ir.moviehouse;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

class BoxAdapterHor extends RecyclerView.Adapter<BoxAdapterHor.FilmHolderHor> {

    private final Context context;
    private List<ItemsClass.Film> contacts;

    public BoxAdapterHor(List<ItemsClass.Film> contacts, Context context) {
        this.context = context;
        this.contacts = contacts;
    }



    @Override
    public FilmHolderHor onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater mInflater = LayoutInflater.from(context);
        View mainGroup = mInflater.inflate(R.layout.box_hor_item, parent, false);
        return new FilmHolderHor(mainGroup);
    }


    /**
     * Holds the highest position bound so far and never decreases.
     */
    int lastpos = 0;
    @Override
    public void onBindViewHolder(final FilmHolderHor holder, int position) {

        final ItemsClass.Film st = contacts.get(position);


        holder.Name.setText(st.Name);

        holder.Week.setText(StringValue(R.string.Week) + " " + st.Week);
        // When the stored language is "en-rUS", the Persian unit suffix is stripped, "$" is
        // prepended, and K is appended if the text contains "هزار", otherwise M; e.g. "350 هزار
        // دلار" becomes "$350K". Any other language, including the "fa-rIR" default, shows the
        // text unchanged.
        String WeekSell = Main.sharedPrefs.getString("lan", "fa-rIR").equals("en-rUS") ?
                "$" + st.WeekSell.replace(" هزار دلار", "").replace(" میلیون دلار", "")
                        + (st.WeekSell.contains("هزار") ? "K" : "M") : st.WeekSell;
        String AllSell = Main.sharedPrefs.getString("lan", "fa-rIR").equals("en-rUS") ?
                "$" + st.AllSell.replace(" هزار دلار", "").replace(" میلیون دلار", "")
                        + (st.AllSell.contains("هزار") ? "K" : "M") : st.AllSell;
        holder.WeekSell.setText(StringValue(R.string.WeekSell) + " " + WeekSell);
        holder.AllSell.setText(StringValue(R.string.AllSell) + " " + AllSell);

        // Doble 0 hides the badge, 1 shows the dubbed label on the first green background, and any
        // other value shows the subtitle label on the second one.
        holder.Doble.setVisibility(st.Doble == 0 ? View.GONE : View.VISIBLE);
        holder.Doble.setText(StringValue(st.Doble == 1 ? R.string.Doble : R.string.SubTitle));
        holder.Doble.setBackground(context.getDrawable(st.Doble == 1 ? R.drawable.hale_green_cor : R.drawable.hale_green_cor2));

        // Width is ScreenWidth / 3.1 and height is that width × 1.48; for a 1080 px screen that is
        // 348 × 515. The params are set on every bind so recycled holders get the same size.
        holder.Lay.getLayoutParams().width = (int) (Main.ScreenWidth / 3.1f);
        holder.RelLay.getLayoutParams().height = (int) (holder.Lay.getLayoutParams().width * 1.48f);
        holder.logo.getLayoutParams().width = (int) (Main.ScreenWidth / 3.1f);
        holder.logo.getLayoutParams().height = (int) (holder.Lay.getLayoutParams().width * 1.48f);
        holder.Doble.getLayoutParams().width = (int) (Main.ScreenWidth / 3.1f);

        // The divider is hidden for any film whose Id equals the last item's Id, so a duplicate of
        // that Id loses its divider too.
        if (st.Id == contacts.get(contacts.size()-1).Id)
            holder.Line.setVisibility(View.GONE);
        else
            holder.Line.setVisibility(View.VISIBLE);

        if (position>lastpos)
            lastpos = position;

        // Favorites are stored per film under "FavFilm" + Id, and the selected state picks the tag
        // icon.
        holder.Tag.setSelected(Main.sharedPrefs.getBoolean("FavFilm" + st.Id, false));
        if (holder.Tag.isSelected())
            holder.Tag.setImageResource(R.drawable.ic_tag_done);
        else
            holder.Tag.setImageResource(R.drawable.ic_tag);

        holder.Tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                st.SetTag(context, holder.Tag, 0);
            }
        });


        // A score whose text is "0.0" shows as "N/A"; calling toString on a null IMDB would throw.
        holder.IMDB.setText(st.IMDB.toString().equals("0.0") ? "N/A" : st.IMDB + "");
        // Keeps this holder's IMDB TextView on the film object.
        st.lastText = holder.IMDB;
        // Corners are rounded with radius 35 and margin 0. When the first load succeeds, the
        // listener starts a second, identical request into the same view.
        Glide.with(context).load(st.Image)
                .placeholder(R.drawable.placeholder)
                .centerCrop()
                .error(R.drawable.placeholder)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        Glide.with(context).load(st.Image)
                                .placeholder(R.drawable.placeholder)
                                .centerCrop()
                                .error(R.drawable.placeholder)
                                .bitmapTransform(new RoundedCornersTransformation(context, 35, 0))
                                .into(holder.logo);
                        // Returning false lets Glide still deliver the first resource to the view.
                        return false;
                    }
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Returning false lets Glide show the error drawable.
                        return false;
                    }
                })
                .bitmapTransform(new RoundedCornersTransformation(context, 35, 0))
                .into(holder.logo);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JCVideoPlayerStandard.releaseAllVideos();
                Intent intent = new Intent(context, frg_manager.class);
                // The film reaches the detail screen through a static field, not an Intent extra.
                frg_manager.film = st;
                intent.putExtra("task", "Film_Detail");
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    class FilmHolderHor extends RecyclerView.ViewHolder {
        TextView Name,Week,WeekSell,AllSell, Doble, IMDB, rate;
        ImageView Tag;
        View Line;
        ImageView logo;
        LinearLayout Lay;
        RelativeLayout RelLay;
        SimpleRatingBar rateBar;

        /**
         * Looks up every view once so that binding only sets values.
         */
        public FilmHolderHor(View itemView) {

            super(itemView);
            Doble = (TextView)  itemView.findViewById(R.id.Doble);
            Line = itemView.findViewById(R.id.Line);
            rate = (TextView)  itemView.findViewById(R.id.rate);
            Week = (TextView)  itemView.findViewById(R.id.Week);
            WeekSell = (TextView)  itemView.findViewById(R.id.WeekSell);
            AllSell = (TextView)  itemView.findViewById(R.id.AllSell);
            IMDB = (TextView) itemView.findViewById(R.id.IMDB);
            rateBar = (SimpleRatingBar) itemView.findViewById(R.id.rateBar);
            Tag = (ImageView)  itemView.findViewById(R.id.tag);
            Name = (TextView) itemView.findViewById(R.id.Title);
            logo = (ImageView)  itemView.findViewById(R.id.logo);
            Lay = (LinearLayout) itemView.findViewById(R.id.Lay);
            RelLay = (RelativeLayout) itemView.findViewById(R.id.RelLay);
        }
    }

    private String StringValue(int Res) {
        return context.getResources().getString(Res);
    }

}
