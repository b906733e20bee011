/*
 * Binds ItemsClass.Film entries to poster cards in a RecyclerView. Each card is sized from
 * Main.ScreenWidth, narrower for sizeType 0 and wider otherwise, and gets optional margins from
 * space. A card shows the name and year, a dubbed or subtitled badge, the IMDB score and a
 * favourite tag read from shared preferences. Glide loads the poster with rounded corners. Tapping
 * a card releases any playing video, stores the film in frg_manager.film and opens frg_manager
 * with task Film_Detail.
 */
package dba.ir.moviehouse;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

class FilmAdapterHor extends RecyclerView.Adapter<FilmAdapterHor.FilmHolderHor> {

    private final Context context;
    private List<ItemsClass.Film> contacts;
    /**
     * sizeType 0 gives cards ScreenWidth/3.3 wide and any other value gives ScreenWidth/2.6; a
     * space of 0 leaves the margins untouched.
     */
    private int sizeType = 0, space = 0;
    FilmAdapterHor instance;


    public FilmAdapterHor(List<ItemsClass.Film> contacts, Context context) {
        this.context = context;
        this.contacts = contacts;
        this.instance = this;
    }

    public FilmAdapterHor(List<ItemsClass.Film> contacts, Context context, int sizeType) {
        this.context = context;
        this.contacts = contacts;
        this.sizeType = sizeType;
        this.instance = this;
    }

    public FilmAdapterHor(List<ItemsClass.Film> contacts, Context context, int sizeType, int space) {
        this.context = context;
        this.contacts = contacts;
        this.sizeType = sizeType;
        this.space = space;
        this.instance = this;
    }

    @NonNull
    @Override
    public FilmHolderHor onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        final View main = LayoutInflater.from(context).inflate(R.layout.film_hor_item, viewGroup, false);
        return new FilmHolderHor(main);
    }

    @Override
    public void onBindViewHolder(@NonNull final FilmHolderHor holder, int i) {

        final ItemsClass.Film film = contacts.get(i);
        holder.Name.setText(film.Name + " " + film.Year);
        holder.Name.setSelected(true);
        // Doble 0 hides the badge and 1 shows the dubbed text. Any other value shows the subtitle
        // text, 2 px smaller and on the second background.
        holder.Doble.setVisibility(film.Doble == 0 ? View.GONE : View.VISIBLE);
        holder.Doble.setText(StringValue(film.Doble == 1 ? R.string.Doble : R.string.SubTitle));
        holder.Doble.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.Description_1) - (film.Doble == 1 ? 0 : 2));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            holder.Doble.setBackground(context.getDrawable(film.Doble == 1 ? R.drawable.hale_green_cor : R.drawable.hale_green_cor2));
        else
            holder.Doble.setBackground(context.getResources().getDrawable(film.Doble == 1 ? R.drawable.hale_green_cor : R.drawable.hale_green_cor2));

        // For ScreenWidth 1080 and sizeType 0, the card is 327 px wide (1080/3.3 ≈ 327.27) and the
        // poster area is 470 px tall (327 × 1.44 = 470.88, truncated).
        holder.Lay.getLayoutParams().width = (int) (Main.ScreenWidth / (sizeType == 0 ? 3.3f : 2.6f));
        holder.RelLay.getLayoutParams().height = (int) ((holder.Lay.getLayoutParams().width) * 1.44f);
        holder.logo.getLayoutParams().width = (int) (Main.ScreenWidth / (sizeType == 0 ? 3.3f : 2.6f));
        holder.logo.getLayoutParams().height = (int) ((holder.Lay.getLayoutParams().width) * 1.44f);
        // The tag's selected state comes from the FavFilm plus Id preference, which defaults to
        // false, and it picks the icon below.
        holder.Tag.setSelected(Main.sharedPrefs.getBoolean("FavFilm" + film.Id, false));
        holder.Doble.getLayoutParams().width = (int) (Main.ScreenWidth / (sizeType == 0 ? 3.3f : 2.6f));
        if (space > 0) {
            // Margins are 1.3×, 1×, 1× and 2× space, each passed through dpToPixel. For example,
            // space 10 gives 13, 10, 10, 20 before conversion.
            MTC.setMargins(holder.Lay, MTC.dpToPixel(context, (int) (space * 1.3f)), MTC.dpToPixel(context, space), MTC.dpToPixel(context, space), MTC.dpToPixel(context, space * 2));
        }

        if (holder.Tag.isSelected())
            holder.Tag.setImageResource(R.drawable.ic_tag_done);
        else
            holder.Tag.setImageResource(R.drawable.ic_tag);
        holder.Tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SetTag is given the tag view so it can update it; this adapter passes 0, while
                // FilmDetailRyJobs passes 1.
                film.SetTag(context, holder.Tag, 0);
            }
        });
        // A score whose text is 0.0 is shown as N/A.
        holder.IMDB.setText(film.IMDB.toString().equals("0.0") ? "N/A" : "" + film.IMDB);
        film.lastText = holder.IMDB;

        // When the first load succeeds, the listener issues the same rounded-corner request into
        // holder.logo again. Returning false from both callbacks leaves Glide's normal handling of
        // the target in place.
        Glide.with(context).load(film.Image).placeholder(R.drawable.placeholder).fitCenter().error(R.drawable.placeholder).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                Glide.with(context).load(film.Image).placeholder(R.drawable.placeholder).fitCenter().error(R.drawable.placeholder).bitmapTransform(new RoundedCornersTransformation(context, 35, 0)).into(holder.logo);
                return false;
            }
        }).bitmapTransform(new RoundedCornersTransformation(context, 35, 0)).into(holder.logo);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any playing video player is released before the detail screen opens.
                JCVideoPlayerStandard.releaseAllVideos();
                Intent intent = new Intent(context, frg_manager.class);
                // The film travels to frg_manager through the static film field, not the intent;
                // only the task name is passed as an extra.
                frg_manager.film = film;
                intent.putExtra("task", "Film_Detail");
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /**
     * Looks up the card's views once per holder, so binding needs no further lookups.
     */
    class FilmHolderHor extends RecyclerView.ViewHolder {
        TextView Doble, rate, IMDB;
        ImageView logo, Tag;
        SimpleRatingBar rateBar;
        TextView Name;
        LinearLayout Lay;
        RelativeLayout RelLay;


        public FilmHolderHor(View itemView) {
            super(itemView);
            Doble = itemView.findViewById(R.id.Doble);
            rate = itemView.findViewById(R.id.rate);
            IMDB = itemView.findViewById(R.id.IMDB);
            rateBar = itemView.findViewById(R.id.rateBar);
            Tag = itemView.findViewById(R.id.tag);
            Name = itemView.findViewById(R.id.Title);
            logo = itemView.findViewById(R.id.logo);
            Lay = itemView.findViewById(R.id.Lay);
            RelLay = itemView.findViewById(R.id.RelLay);


        }
    }

    private String StringValue(int id) {
        return context.getResources().getString(id);
    }

}
