/*
 * Shows the detail card for one film or series: init() gives a RecyclerView one placeholder item,
 * and FilmDialogRy binds the film to that single card. When the film has no links yet, the card
 * sends a Details request through the inner WebServices class. That class makes a SOAP call on an
 * AsyncTask, parses the JSON reply, and in Succsessful fills the shared film object before
 * rebuilding links or episodes, comments, genres, people and related films. The row builders rely
 * on inflater, context, MainHolder and MainView, which are set during view creation and binding.
 * Long presses share one longclick flag that blocks the next click for five seconds.
 */
package dba.ir.moviehouse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Most of the state lives in fields shared by the adapter, the row builders and the web-service
 * callbacks. Most methods therefore work only after onCreateView has run and the card has been
 * bound.
 */
public class Film_Detail extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Holds the bottom sheet built by OpenLinks. SendAbuse dismisses it, so OpenLinks must have
     * run before SendAbuse.
     */
    DialogPlus DialogP;
    List<ItemsClass.Score> scores = new ArrayList<>();
    /**
     * Content URI of the poster written by saveImageExternal. The Share action attaches it as
     * EXTRA_STREAM. It is null until a save produces a URI.
     */
    Uri ImageUri;
    /**
     * Starts as an empty Film, so its lists can be read even when the no-argument constructor was
     * used. The two-argument constructor replaces it, and Succsessful refills its lists in place.
     */
    ItemsClass.Film film = new ItemsClass.Film();
    private OnFragmentInteractionListener mListener;
    /**
     * Kept from onCreateView. getSeriesView, getLinkView, getScoreView and the dialogs inflate
     * through it, so none of them can run before onCreateView.
     */
    private LayoutInflater inflater;
    private String mParam1, mParam2;
    private View rootView;
    Context context;
    Context Last_context;
    private TextView MainTitle, MainError;
    /**
     * The single bound card. It is set in onBindViewHolder and read by initLink, initSeries,
     * initScore, Succsessful and the swipe-refresh handler.
     */
    private FilmDialogHolder MainHolder;
    /**
     * Root view of the bound card, searched by SetRelFilms for the related-films title and list.
     */
    private View MainView;
    /**
     * Created in init(). Every request from this screen goes through this instance, except the
     * IMDBSetFilm update, which builds its own WebServices.
     */
    private WebServices WS;
    /**
     * Becomes true after the first successful SetScore reply. From then on the comment box sends a
     * Score of -1 instead of 0.
     */
    private boolean allow;
    /**
     * Assigned in FilmDialogHolder's constructor, so it always refers to the player in the most
     * recently created holder.
     */
    private JCVideoPlayerStandard jv;
    public Film_Detail() {
        // Required empty public constructor
    }

    /**
     * Takes the film to show and the host context directly. The fields set here do not survive a
     * re-creation, which uses the empty constructor.
     */
    public Film_Detail(ItemsClass.Film film, Context Last_context) {
        this.film = film;
        this.Last_context = Last_context;
    }

    /**
     * Stores the two strings in the arguments Bundle; onCreate reads them back into mParam1 and
     * mParam2.
     */
    public static Film_Detail newInstance(String param1, String param2) {
        Film_Detail fragment = new Film_Detail();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Twelve season labels, indexed by season number minus one. Session values from 1 to 12 have a
     * label; any other value is outside the array.
     */
    String[] headerTitle = {"فصل اول", "فصل دوم", "فصل سوم", "فصل چهارم", "فصل پنجم", "فصل ششم", "فصل هفتم", "فصل هشتم", "فصل نهم", "فصل دهم", "فصل یازدهم", "فصل دوازدهم"};


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment was built through newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        // The host activity, also when the system re-creates this fragment with the empty constructor.
        Last_context = context;
        this.inflater = inflater;
        // init() must follow the inflate because it looks up its views inside rootView.
        rootView = this.inflater.inflate(R.layout.film_continer, container, false);
        init();
        return rootView;
    }

    List<View> series_views = new ArrayList<>();
    boolean longclick = false;

    private void init() {
        // The root view must be focusable and focused to receive key events, so that the back-key
        // listener below runs.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Only ACTION_DOWN acts. ACTION_UP and any other action for the back key
                    // return true, which consumes them here.
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    Log.d("TAGSCREEN", jv.currentState + "");
                    // While the teaser plays, back leaves fullscreen and stops playback but keeps
                    // this screen. In any other state, back stops all players and finishes the
                    // host activity.
                    if (jv.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING) {
                        jv.clearFullscreenLayout();
                        JCVideoPlayerStandard.releaseAllVideos();
                    } else {
                        JCVideoPlayerStandard.releaseAllVideos();
                        ((Activity) Last_context).finish();

                    }
                }
                // Returning false leaves the handled DOWN event, and every other key, unconsumed.
                return false;
            }
        });
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.Rey);
        final SwipeRefreshLayout refresh_layout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        // Pull-to-refresh resets the header and the teaser to their state before playback, then
        // watches again for playback to start.
        refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The restore runs one second after the pull, not at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainHolder.TopLay.setVisibility(View.VISIBLE);
                        // Restores the expanded header height: screen width times 0.565 plus
                        // MTC.dpToPixel(context, 100). A screen 1080 px wide gives 610 px plus
                        // that amount.
                        MainHolder.MainHeaderLay.getLayoutParams().height = (int) ((Main.ScreenWidth * 0.565) + MTC.dpToPixel(context, 100));
                        MainHolder.Age.setVisibility(View.VISIBLE);
                        MainHolder.Tag.setVisibility(View.VISIBLE);
                        MainHolder.Sad.setVisibility(View.VISIBLE);
                        JCVideoPlayerStandard.releaseAllVideos();
                        // Reloads the banner into the player's thumbnail. When the first load
                        // succeeds, onResourceReady starts a second load of the same banner into
                        // the same view. Returning false lets Glide show the first result as well.
                        Glide.with(((Activity) Last_context).getApplicationContext()).load(film.Banner).placeholder(R.drawable.ic_thump).centerCrop().listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, com.bumptech.glide.request.target.Target<GlideDrawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, com.bumptech.glide.request.target.Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                                Glide.with(((Activity) Last_context).getApplicationContext()).load(film.Banner).centerCrop().placeholder(R.drawable.ic_thump).centerCrop().error(R.drawable.ic_thump).into(jv.thumbImageView);
                                return false;
                            }
                        }).centerCrop().error(R.drawable.ic_thump).into(jv.thumbImageView);
                        // Sets the teaser up again after releaseAllVideos, so the player can be
                        // started again.
                        jv.setUp(film.Teaser
                                , JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "");
                        // Ends the refresh spinner as soon as the reset is done, without waiting
                        // for playback.
                        refresh_layout.setRefreshing(false);
                        final Handler customHandler = new Handler();
                        // Clears the progress bar left by earlier playback before polling starts.
                        jv.progressBar.setProgress(0);
                        customHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Poll until the teaser is running, then fade the header out
                                if (jv.currentState == JCVideoPlayer.CURRENT_STATE_PREPARING || jv.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING) {
                                    // If playback starts while CheckSign fails, every player is
                                    // released and the header stays visible.
                                    if (!Main.Me.CheckSign(context)) {
                                        JCVideoPlayerStandard.releaseAllVideos();

                                        return;
                                    }
                                    Animation fadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out_center);
                                    MainHolder.TopLay.startAnimation(fadeOut);
                                    MainHolder.Tag.startAnimation(fadeOut);
                                    MainHolder.Age.startAnimation(fadeOut);
                                    fadeOut.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            MainHolder.TopLay.setVisibility(View.GONE);
                                            MainHolder.Age.setVisibility(View.GONE);
                                            MainHolder.Tag.setVisibility(View.GONE);
                                            MainHolder.Sad.setVisibility(View.GONE);


                                            // Collapsed header height: the same 0.565 width
                                            // factor, but with 45 dp added instead of 100 dp.
                                            MainHolder.MainHeaderLay.getLayoutParams().height = (int) ((Main.ScreenWidth * 0.565) + MTC.dpToPixel(context, 45));

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {
                                        }
                                    });
                                } else if (isAdded()) {   // polling ends when the screen is left
                                    customHandler.postDelayed(this, 2000);
                                }
                            }
                        }, 2000);
                    }
                }, 1000);

            }
        });
        // Per the WebServices constructor, the first string is the SOAP namespace and the second
        // the endpoint address. No progress or refresh views are attached.
        WS = new WebServices(context, Main.SERVERHOST, Main.SERVER, null, null, null);
        // This one placeholder makes getItemCount return 1, so exactly one detail card is created
        // and bound.
        ArrayList<Object> myList = new ArrayList<>();
        myList.add("");

        // The film becomes the adapter's st. The ScrollView argument is null.
        recyclerView.setAdapter(new FilmDialogRy(myList, film, null));
    }

    /**
     * Shows the related-films strip and its title, using FilmAdapterHor over film.RelFilms. If the
     * list is empty, both are hidden. Needs MainView. It runs when the card is bound and again
     * after a Details reply fills RelFilms.
     */
    private void SetRelFilms() {
        TextView TitleRel = (TextView) MainView.findViewById(R.id.TitleRel);
        RecyclerView list = (RecyclerView) MainView.findViewById(R.id.MainList);

        if (film.RelFilms.size() > 0) {
            list.setVisibility(View.VISIBLE);
            TitleRel.setVisibility(View.VISIBLE);
            FilmAdapterHor adapterHor = new FilmAdapterHor(film.RelFilms, context, 0, 5);
            list.setAdapter(adapterHor);
        } else {
            TitleRel.setVisibility(View.GONE);
            list.setVisibility(View.GONE);

        }
    }

    /**
     * Adds one row per film.SeriesLink entry to LinkLay, in list order. The sessions list
     * remembers which season numbers have already appeared. isFrist is therefore true only for the
     * first row of each season, for example true, false, true for seasons 1, 1, 2.
     */
    private void initSeries() {
        List<Integer> sessions = new ArrayList<>();
        for (int i = 0; i < this.film.SeriesLink.size(); i++) {
            ItemsClass.Series series = this.film.SeriesLink.get(i);
            MainHolder.LinkLay.addView(getSeriesView(i, this.film.SeriesLink, !sessions.contains(Integer.valueOf(series.Session))));

            // contains compares boxed values by equality, so each season number is stored once.
            if (!sessions.contains(series.Session)) {
                sessions.add(series.Session);
            }
        }
    }

    /**
     * Builds one episode row: season header, episode title, 720 and 1080 sizes, and the download,
     * copy and online buttons. Each row goes into series_views and is tagged with its season, so
     * the header click can keep one season open at a time.
     */
    View getSeriesView(final int position, final List<ItemsClass.Series> series, boolean isFrist) {
        View rowView = inflater.inflate(R.layout.series_item, null);
        // series_views keeps every row built here for the accordion logic below. Rows are only
        // ever added to it.
        series_views.add(rowView);
        // The tag holds the season number, which the header click compares with the clicked row's
        // season.
        rowView.setTag(series.get(position).Session);

        final TextView Size720 = (TextView) rowView.findViewById(R.id.Size720);
        final TextView Size1080 = (TextView) rowView.findViewById(R.id.Size1080);
        final TextView head = (TextView) rowView.findViewById(R.id.head);
        final TextView Titel = (TextView) rowView.findViewById(R.id.Title);

        // Session must be 1 to 12, because it indexes headerTitle after subtracting one.
        head.setText(headerTitle[series.get(position).Session - 1]);
        Size720.setText(series.get(position).Size720);
        Size1080.setText(series.get(position).Size1080);

        final CardView top = (CardView) rowView.findViewById(R.id.top);
        top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click walks all rows. A row whose arrow is at 180 is closed and its arrow
                // reset to 0. Any other row opens only if its tag matches the clicked season, and
                // its arrow turns to 180. So clicking a closed season opens it and closes the
                // rest, and clicking the open season closes it. Child 1 of the row is the part
                // that opens and closes.
                for (View view : series_views) {
                    if (((ImageView) view.findViewById(R.id.arrow)).getRotationX() != 180) {
                        ((ViewGroup) view).getChildAt(1).setVisibility(((int) view.getTag() == series.get(position).Session) ? View.VISIBLE : View.GONE);
                    } else {
                        ((ViewGroup) view).getChildAt(1).setVisibility(View.GONE);
                    }

                    if (((ImageView) view.findViewById(R.id.arrow)).getRotationX() == 180) {
                        ((ImageView) view.findViewById(R.id.arrow)).setRotationX(0);
                    } else {
                        ((ImageView) view.findViewById(R.id.arrow)).setRotationX(((int) view.getTag() == series.get(position).Session) ? 180 : 0);
                    }
                }
            }
        });
        int episode = 1;   // numbered within its season
        // Counts earlier entries of the same season. With seasons [1, 1, 2], position 1 becomes
        // episode 2 and position 2 becomes episode 1.
        for (int i = 0; i < position; i++) if (series.get(i).Session == series.get(position).Session) episode++;
        // A zero is added below 10: episode 3 shows as 03, episode 12 as 12.
        Titel.setText(" قسمت " + ((episode < 10) ? "0" : "") + episode + " : ");
        // Only the first row of a season makes its header card visible. Other rows keep the
        // visibility set in the layout.
        if (isFrist) {
            top.setVisibility(View.VISIBLE);
        }
        final ImageView Download720 = (ImageView) rowView.findViewById(R.id.Download720);
        final ImageView Download1080 = (ImageView) rowView.findViewById(R.id.Download1080);
        final ImageView Online = (ImageView) rowView.findViewById(R.id.Online);
        // A long press copies the 720 link and logs a Download request. When CheckSign fails, it
        // opens the SetToken screen instead.
        Download720.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (Main.Me.CheckSign(context)) {
                    longclick = true;
                    // onLongClick returns false, so a click is also delivered when the finger
                    // lifts. The longclick flag makes that click return early, and runnable clears
                    // the flag five seconds later.
                    handler.postDelayed(runnable, 5000);

                    // longclick is already set when a blocked user reaches this check, so the
                    // click that follows is suppressed too.
                    if (Main.Me.user.Block == 1) {
                        Main.Me.user.OpenBlock(context);
                        return false;

                    }
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The link address serves as both the clip label and the clip text.
                    ClipData clip = ClipData.newPlainText(series.get(position).Link720, series.get(position).Link720);
                    clipboard.setPrimaryClip(clip);

                    MTC.Vibrate(context);
                    MTC.Toast_Print(context, StringValue(R.string.Copyed), R.drawable.copyed);
                    // Download request with LoadType.None. Succsessful has no Download case, so a
                    // successful reply changes nothing on screen; an empty or failed reply shows
                    // the Error_Failed alert.
                    ItemsClass.CreateRequest aa = new ItemsClass.CreateRequest(ItemsClass.Requests.Download, ItemsClass.CreateRequest.LoadType.None);
                    aa.AddKey("FilmId", film.Id);
                    aa.AddKey("UserId", Main.Me.user.Id);
                    WS.ReadFromWebService(aa);
                } else {
                    // When CheckSign fails, all players stop and frg_manager starts with the
                    // SetToken task for a result.
                    JCVideoPlayerStandard.releaseAllVideos();

                    Intent aa = new Intent(context, frg_manager.class);
                    aa.putExtra("task", ItemsClass.Requests.SetToken.name());
                    startActivityForResult(aa, 0);
                }
                return false;
            }
        });
        Download720.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores the click that follows a long press, until runnable clears the flag.
                if (longclick) return;
                if (Main.Me.user.Block == 1) {
                    Main.Me.user.OpenBlock(context);
                    return;

                }
                // The Download request goes out before DownloadFilm, which checks CheckSign itself
                // and falls back to the SetToken screen.
                ItemsClass.CreateRequest aa = new ItemsClass.CreateRequest(ItemsClass.Requests.Download, ItemsClass.CreateRequest.LoadType.None);
                aa.AddKey("FilmId", film.Id);
                aa.AddKey("UserId", Main.Me.user.Id);
                WS.ReadFromWebService(aa);
                DownloadFilm(new ItemsClass.Link(series.get(position).Link720));

            }
        });

        // Same copy flow as the 720 button, using Link1080.
        Download1080.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (Main.Me.CheckSign(context)) {
                    longclick = true;
                    handler.postDelayed(runnable, 5000);

                    if (Main.Me.user.Block == 1) {
                        Main.Me.user.OpenBlock(context);
                        return false;

                    }
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(series.get(position).Link1080, series.get(position).Link1080);
                    clipboard.setPrimaryClip(clip);

                    MTC.Vibrate(context);
                    MTC.Toast_Print(context, StringValue(R.string.Copyed), R.drawable.copyed);
                    ItemsClass.CreateRequest aa = new ItemsClass.CreateRequest(ItemsClass.Requests.Download, ItemsClass.CreateRequest.LoadType.None);
                    aa.AddKey("FilmId", film.Id);
                    aa.AddKey("UserId", Main.Me.user.Id);
                    WS.ReadFromWebService(aa);
                } else {
                    JCVideoPlayerStandard.releaseAllVideos();

                    Intent aa = new Intent(context, frg_manager.class);
                    aa.putExtra("task", ItemsClass.Requests.SetToken.name());
                    startActivityForResult(aa, 0);
                }
                return false;
            }
        });
        // Same as the 720 click, but opens Link1080.
        Download1080.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (longclick) return;
                if (Main.Me.user.Block == 1) {
                    Main.Me.user.OpenBlock(context);
                    return;

                }
                ItemsClass.CreateRequest aa = new ItemsClass.CreateRequest(ItemsClass.Requests.Download, ItemsClass.CreateRequest.LoadType.None);
                aa.AddKey("FilmId", film.Id);
                aa.AddKey("UserId", Main.Me.user.Id);
                WS.ReadFromWebService(aa);
                DownloadFilm(new ItemsClass.Link(series.get(position).Link1080));

            }
        });
        // Plays the episode online through the player choice remembered in NoMoreShow, or asks for
        // one with a dialog.
        Online.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called with true as the second argument. When CheckSign fails, the click does
                // nothing further here.
                if (!Main.Me.CheckSign(context, true)) return;


                // Online playback always uses the 720 link. The choice goes into the static
                // frg_manager.link, which the dialog buttons below read back.
                frg_manager.link = new ItemsClass.Link(series.get(position).Link720);

                int showrunnalert = Main.sharedPrefs.getInt("NoMoreShow", 0);

                if (showrunnalert > 0) {
                    if (showrunnalert == 1) {
                        JCVideoPlayerStandard.releaseAllVideos();

                        Intent liveIntent = Live.getStartIntent(context, frg_manager.link.Link);
                        startActivity(liveIntent);
                        return;
                    }
                    ItemsClass.CreateRequest aa = new ItemsClass.CreateRequest(ItemsClass.Requests.Download, ItemsClass.CreateRequest.LoadType.None);
                    aa.AddKey("FilmId", film.Id);
                    aa.AddKey("UserId", Main.Me.user.Id);
                    WS.ReadFromWebService(aa);

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // A blocked user gets OpenBlock instead of the chooser.
                    if (Main.Me.user.Block == 1) {
                        Main.Me.user.OpenBlock(context);
                        return;

                    }
                    i.setDataAndType(Uri.parse(frg_manager.link.Link), "video/*");
                    startActivity(Intent.createChooser(i, "Complete action using"));

                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    return;
                }
                // With no remembered choice, resume_dialog offers other players (Done) or the
                // in-app player (Free). The NoMore checkbox makes the pick stick by storing 2 or
                // 1.
                final View viewDialog = inflater.inflate(R.layout.resume_dialog, null);
                AlertDialog alertDialog = new AlertDialog.Builder(context).setView(viewDialog).create();
                alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent_style);

                alertDialog.show();

                TextView Done = (TextView) viewDialog.findViewById(R.id.Done);
                TextView Free = (TextView) viewDialog.findViewById(R.id.Free);
                TextView Description = (TextView) viewDialog.findViewById(R.id.Description);

                CheckBox NoMore = ((CheckBox) viewDialog.findViewById(R.id.NoMore));


                Description.setText("مشاهده فیلم با استفاده از:");

                Done.setText("پلیرهای دیگر");
                Free.setText("پلیر داخلی اپلیکیشن");
                ((LinearLayout) NoMore.getParent()).setVisibility(View.VISIBLE);
                Done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Main.Me.user.Block == 1) {
                            Main.Me.user.OpenBlock(context);
                            return;

                        }
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setDataAndType(Uri.parse(frg_manager.link.Link), "video/*");
                        startActivity(Intent.createChooser(i, "Complete action using"));

                        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        alertDialog.dismiss();
                        // Storing 2 sends later taps straight to the chooser branch above.
                        if (NoMore.isChecked()) {
                            Main.editor.putInt("NoMoreShow", 2);
                            Main.editor.commit();

                        }
                    }
                });
                Free.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JCVideoPlayerStandard.releaseAllVideos();
                        Intent liveIntent = Live.getStartIntent(context, frg_manager.link.Link);
                        startActivity(liveIntent);
                        alertDialog.dismiss();
                        // Storing 1 makes later taps open Live without the dialog.
                        if (NoMore.isChecked()) {
                            Main.editor.putInt("NoMoreShow", 1);
                            Main.editor.commit();

                        }
                    }
                });
            }
        });
        return rowView;
    }

    /**
     * Opens a full-width dialog with no title bar and a text box. Done sends SetAbuse with film.Id
     * as LinkId, the user id and the typed text, then closes. If MTC.isTextValid rejects the text,
     * the dialog stays open. The Sad button opens this only when the film has links.
     */
    private void OpenPayDialog() {
        final View dialogView = inflater.inflate(R.layout.abuse_detail, null);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView, new ViewGroup.LayoutParams(Main.ScreenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        final ImageView close = (ImageView) dialogView.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        final TextView Done = (TextView) dialogView.findViewById(R.id.Done);
        final EditText Pay = (EditText) dialogView.findViewById(R.id.Pay);
        MTC.BackEvent(Pay);
        Done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MTC.isTextValid(Pay.getText().toString())) return;
                MTC.CloseKeyboard(context);
                ItemsClass.CreateRequest aa = new ItemsClass.CreateRequest(ItemsClass.Requests.SetAbuse, ItemsClass.CreateRequest.LoadType.None);
                aa.AddKey("LinkId", film.Id);
                aa.AddKey("UserId", Main.Me.user.Id);
                aa.AddKey("Description", Pay.getText().toString());
                WS.ReadFromWebService(aa);
                dialog.dismiss();

            }
        });
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent_style);
    }

    /**
     * Rebuilds the links of a Type 0 film: one row per ListLink entry, then the shared subtitle
     * (SRT) and voice rows and the ShowOnline button. Str and Voice end up as the longest valid
     * value across all links. For example, Str lengths 0, 30 and 42 pick the 42-character one.
     * With no links, the whole link holder is hidden.
     */
    public void initLink() {
        // Clears rows from earlier calls, because this runs both during binding and after the
        // Details reply.
        MainHolder.LinkLay.removeAllViewsInLayout();
        FilmDialogHolder holder = MainHolder;
        String Str = "", Voice = "";

        for (int i = 0; i < film.ListLink.size(); i++) {
            holder.LinkLay.addView(getLinkView(i, film.ListLink));
            if (MTC.isTextValid(film.ListLink.get(i).Str) && Str.length() < film.ListLink.get(i).Str.length())
                Str = film.ListLink.get(i).Str;
            if (MTC.isTextValid(film.ListLink.get(i).Voice) && Voice.length() < film.ListLink.get(i).Voice.length())
                Voice = film.ListLink.get(i).Voice;
        }
        if (film.ListLink.size() > 0) {
            MainHolder.ShowOnline.setVisibility(View.VISIBLE);
            // The SRT row set just below shows when Str is valid, contains no mp3, and either
            // lacks Main.Domain or contains srt without mka. For example, a Domain link ending
            // .srt shows and one ending .zip hides. The VOICE row hides when Voice is invalid, or
            // when Str contains Main.Domain and Voice has neither mka nor mp3.
            holder.itemView.findViewById(R.id.LinkHolder).setVisibility(View.VISIBLE);
            ((LinearLayout) holder.itemView.findViewById(R.id.SRT)).setVisibility(((MTC.isTextValid(Str) && !((Str.toLowerCase().contains("" + Main.Domain)) && !(Str.toLowerCase().contains("srt") && !Str.toLowerCase().contains("mka"))) && !Str.toLowerCase().contains("mp3")) ? View.VISIBLE : View.GONE));
            ((LinearLayout) holder.itemView.findViewById(R.id.VOICE)).setVisibility(((!MTC.isTextValid(Voice) || (Str.toLowerCase().contains("" + Main.Domain) && !Voice.toLowerCase().contains("mka") && !Voice.toLowerCase().contains("mp3"))) ? View.GONE : View.VISIBLE));

            // Final copies let the listeners below capture the values chosen in the loop.
            final String finalStr = Str;
            final String finalVoice = Voice;
            ((ImageView) holder.itemView.findViewById(R.id.DownloadSrt)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns early while any long press is still inside its five-second window.
                    if (longclick) return;
                    if (!Main.Me.CheckSign(context, true)) return;

                    // Opens the subtitle address with whichever app handles ACTION_VIEW for it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(finalStr)));
                }
            });
            ((ImageView) holder.itemView.findViewById(R.id.DownloadSrt)).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Copies the subtitle address under the label moviehouse. Unlike the film
                    // links, no Download request is sent.
                    if (!Main.Me.CheckSign(context, true)) return false;
                    longclick = true;
                    handler.postDelayed(runnable, 5000);
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("moviehouse", (finalStr));
                    clipboard.setPrimaryClip(clip);

                    MTC.Vibrate(context);
                    MTC.Toast_Print(context, StringValue(R.string.Copyed), R.drawable.copyed);


                    return false;
                }
            });
            ((ImageView) holder.itemView.findViewById(R.id.DownloadVoice)).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Same copy flow as the subtitle button, for the longest voice address.
                    if (!Main.Me.CheckSign(context, true)) return false;
                    longclick = true;
                    handler.postDelayed(runnable, 5000);
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("moviehouse", (finalVoice));
                    clipboard.setPrimaryClip(clip);

                    MTC.Vibrate(context);
                    MTC.Toast_Print(context, StringValue(R.string.Copyed), R.drawable.copyed);


                    return false;
                }
            });
            ((ImageView) holder.itemView.findViewById(R.id.DownloadVoice)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (longclick) return;
                    if (!Main.Me.CheckSign(context, true)) return;

                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(finalVoice)));
                }
            });
            // Plays the film online, using the same NoMoreShow choice and dialog as the episode
            // Online button.
            holder.ShowOnline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Main.Me.CheckSign(context, true)) return;

                    // Defaults to the first link, then takes the first one whose Description
                    // contains 720. Descriptions 480, 1080, 720 pick the third.
                    frg_manager.link = film.ListLink.get(0);
                    for (ItemsClass.Link link : film.ListLink) {
                        if (link.Description.contains("720")) {
                            frg_manager.link = link;
                            break;
                        }
                    }
                    int showrunnalert = Main.sharedPrefs.getInt("NoMoreShow", 0);

                    if (showrunnalert > 0) {
                        if (showrunnalert == 1) {
                            JCVideoPlayerStandard.releaseAllVideos();

                            Intent liveIntent = Live.getStartIntent(context, frg_manager.link.Link);
                            startActivity(liveIntent);
                            return;
                        }
                        ItemsClass.CreateRequest aa = new ItemsClass.CreateRequest(ItemsClass.Requests.Download, ItemsClass.CreateRequest.LoadType.None);
                        aa.AddKey("FilmId", film.Id);
                        aa.AddKey("UserId", Main.Me.user.Id);
                        WS.ReadFromWebService(aa);

                        Intent i = new Intent(Intent.ACTION_VIEW);
                        if (Main.Me.user.Block == 1) {
                            Main.Me.user.OpenBlock(context);
                            return;

                        }
                        i.setDataAndType(Uri.parse(frg_manager.link.Link), "video/*");
                        startActivity(Intent.createChooser(i, "Complete action using"));

                        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        return;
                    }
                    final View viewDialog = inflater.inflate(R.layout.resume_dialog, null);
                    AlertDialog alertDialog = new AlertDialog.Builder(context).setView(viewDialog).create();
                    alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent_style);

                    alertDialog.show();

                    TextView Done = (TextView) viewDialog.findViewById(R.id.Done);
                    TextView Free = (TextView) viewDialog.findViewById(R.id.Free);
                    TextView Description = (TextView) viewDialog.findViewById(R.id.Description);

                    CheckBox NoMore = ((CheckBox) viewDialog.findViewById(R.id.NoMore));


                    Description.setText("مشاهده فیلم با استفاده از:");

                    Done.setText("پلیرهای دیگر");
                    Free.setText("پلیر داخلی اپلیکیشن");
                    ((LinearLayout) NoMore.getParent()).setVisibility(View.VISIBLE);
                    Done.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Main.Me.user.Block == 1) {
                                Main.Me.user.OpenBlock(context);
                                return;

                            }
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setDataAndType(Uri.parse(frg_manager.link.Link), "video/*");
                            startActivity(Intent.createChooser(i, "Complete action using"));

                            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                            alertDialog.dismiss();
                            if (NoMore.isChecked()) {
                                Main.editor.putInt("NoMoreShow", 2);
                                Main.editor.commit();

                            }
                        }
                    });
                    Free.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JCVideoPlayerStandard.releaseAllVideos();
                            Intent liveIntent = Live.getStartIntent(context, frg_manager.link.Link);
                            startActivity(liveIntent);
                            alertDialog.dismiss();
                            if (NoMore.isChecked()) {
                                Main.editor.putInt("NoMoreShow", 1);
                                Main.editor.commit();

                            }
                        }
                    });
                }
            });
        }
        else
            holder.itemView.findViewById(R.id.LinkHolder).setVisibility(View.GONE);

    }

    /**
     * Builds a bottom DialogPlus sheet from link_list at full width with the BlackLight
     * background, and shows it. Back dismisses it and the IDM entry stays hidden. The sheet is
     * kept in DialogP.
     */
    private void OpenLinks(ItemsClass.Film film) {
        final View rowView = inflater.inflate(R.layout.link_list, null);
        DialogP = DialogPlus.newDialog(context)
                .setContentHolder(new ViewHolder(rowView))
                .setGravity(Gravity.BOTTOM)
                .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setBackgroundColorResId(R.color.BlackLight)
                .create();
        ImageView Back = (ImageView) rowView.findViewById(R.id.Back);
        final ListView list = (ListView) rowView.findViewById(R.id.list);
        TextView IDM = (TextView) rowView.findViewById(R.id.IDM);
        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogP.dismiss();
            }
        });
        IDM.setVisibility(View.GONE);
        IDM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://dl.apktops.ir/apps/2017/04/Advanced_Download_Manager_Pro_v5.1.2_build_51249_Apktops.ir.apk")));

            }
        });

        DialogP.show();

    }

    /**
     * True only for MEDIA_MOUNTED. A read-only mount or missing media gives false.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Returns a MediaStore content URI for an image file. If a MediaStore row's DATA column equals
     * the file's absolute path, that row's URI is reused. Otherwise an existing file is inserted
     * as a new row, and a missing file gives null. saveImageExternal calls this only on API 25 to
     * 28.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
        // The cursor is closed on both branches before anything is returned.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer.toString(id));
        } else {
            if (cursor != null) cursor.close();
            if (imageFile.exists()) {
                // From API 29, the row is placed by RELATIVE_PATH under DCIM in a folder named by
                // a random UUID, and is inserted with IS_PENDING set. An update then clears
                // IS_PENDING. Only the display name comes from the file.
                if ((Build.VERSION.SDK_INT >= 29)) {
                    ContentValues values = new ContentValues();

                    ContentResolver resolver = context.getContentResolver();
                    Uri contentUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);

                    String generatedName = UUID.randomUUID().toString();
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, imageFile.getName());
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM+"/"+generatedName);
                    values.put(MediaStore.Images.Media.IS_PENDING, 1);

                    Uri uri = resolver.insert(contentUri, values);

                    values.clear();
                    values.put(MediaStore.Images.Media.IS_PENDING, 0);
                    resolver.update(contentUri, values, null, null);
                    return uri;
                } else {
                    // Before API 29, the new row points at the file through the DATA column.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, filePath);
                    return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }


            } else {
                return null;
            }
        }
    }

    /**
     * Writes the bitmap as PNG to to-share.png in the app's external Pictures folder, replacing
     * the previous file. It returns a URI for sharing and also stores it in ImageUri. PNG is
     * lossless, so the quality value 90 has no effect. An IOException is logged, and the result is
     * null.
     */
    private Uri saveImageExternal(Bitmap image) {
        Uri uri = null;
        try {
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "to-share.png");
            FileOutputStream stream = new FileOutputStream(file);
            image.compress(Bitmap.CompressFormat.PNG, 90, stream);
            stream.close();
            // The URI kind depends on API level: above 28 a FileProvider URI under the app's
            // provider authority, 25 to 28 a MediaStore URI from getImageContentUri, and 24 or
            // lower a plain file URI.
            if (Build.VERSION.SDK_INT > 28)
                uri = FileProvider.getUriForFile(context, "dba.ir.moviehouse.provider", file);
            else if (Build.VERSION.SDK_INT > 24) {
                try {
                    // A failure here is printed and leaves uri null.
                    uri = getImageContentUri(context, file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else
                uri = Uri.fromFile(file);
        } catch (IOException e) {
            Log.d("BOOKS",
                    "IOException while trying to write file for sharing: " + e.getMessage());
        }
        ImageUri = uri;
        return uri;
    }


    /**
     * Rebuilds the comment area. It clears ScoreLay, shows the comment box under the user's
     * UserName (or Name when UserName is invalid), wires Send, then adds one row per
     * film.ListScore entry in list order. It runs on binding, after the Details reply and after a
     * successful SetScore.
     */
    private void initScore() {
        MainHolder.ScoreLay.removeAllViewsInLayout();
        FilmDialogHolder holder = MainHolder;
        LinearLayout SendCom = (LinearLayout) holder.itemView.findViewById(R.id.SendCom);
        EditText EText = (EditText) holder.itemView.findViewById(R.id.EText);
        ImageView Send = (ImageView) holder.itemView.findViewById(R.id.Send);
        TextView UserName = (TextView) holder.itemView.findViewById(R.id.UserName);
        SendCom.setVisibility(View.VISIBLE);
        MTC.BackEvent(EText);
        UserName.setText((MTC.isTextValid(Main.Me.user.UserName)) ? Main.Me.user.UserName : Main.Me.user.Name);
        Send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text or a failed CheckSign stops the send.
                if (!MTC.isTextValid(EText)) return;
                if (!Main.Me.CheckSign(context)) return;
                ItemsClass.Score score = new ItemsClass.Score();
                score.user = Main.Me.user;
                // Comments are sent with a score of 0. Ratings from 1 to 10 are sent by the Star
                // popup.
                score.Score = "0";
                score.FilmId = film.Id;

                if (MTC.isTextValid(EText))
                    score.Description = EText.getText().toString();
                else score.Description = StringValue(R.string.NoCom);

                ItemsClass.CreateRequest aa = new ItemsClass.CreateRequest(ItemsClass.Requests.SetScore, ItemsClass.CreateRequest.LoadType.Progress);
                aa.AddKey("FilmId", score.FilmId);
                aa.AddKey("UserId", Main.Me.user.Id);
                // After a successful SetScore (allow true), the Score key is -1. getScoreView
                // leaves the rating bar unset for -1.
                aa.AddKey("Score", allow ? "-1" : score.Score);
                aa.AddKey("Description", score.Description);
                // A score in Info marks this as a comment. Succsessful checks Info.size() > 0 to
                // pick the message and to insert the returned score at the top.
                aa.Info.add(score);
                WS.ReadFromWebService(aa);
            }
        });
        for (int i = 0; i < film.ListScore.size(); i++) {
            holder.ScoreLay.addView(getScoreView(film.ListScore.get(i)));
        }

    }

    /**
     * Builds one comment row: avatar, Persian short date, rating bar, name, text, and an abuse
     * button that sends SetAbuseScore with the score's id.
     */
    public View getScoreView(final ItemsClass.Score score) {
        View rowView = inflater.inflate(R.layout.comment_item, null);
        TextView Title = (TextView) rowView.findViewById(R.id.Title);
        TextView date = (TextView) rowView.findViewById(R.id.date);
        ImageView LogoMe = (ImageView) rowView.findViewById(R.id.Logo);
        LinearLayout Abuse = (LinearLayout) rowView.findViewById(R.id.abuse);
        // dateTime is parsed from the date string once and cached on the score, so later rebuilds
        // skip the parse.
        if (score.dateTime == null) {
            score.dateTime = MTC.ConvertStringToDate(score.date);
        }
        Calendar c = Calendar.getInstance();
        c.setTime(score.dateTime);

        // The avatar loads only while context is set. After the first successful load, the same
        // logo is loaded again into the same view.
        if (context != null)
            Glide.with(((Activity) Last_context).getApplicationContext()).load(score.user.Logo).error(R.drawable.ic_holder_circle).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    if (context != null) Glide.with(((Activity) Last_context).getApplicationContext()).load(score.user.Logo).error(R.drawable.ic_holder_circle).placeholder(R.drawable.ic_holder_circle).into(LogoMe);

                    return false;
                }
            }).placeholder(R.drawable.ic_holder_circle).into(LogoMe);


        int hour = c.get(Calendar.HOUR);
        boolean afternoon = score.date.toString().toLowerCase().contains("pm");
        int min = c.get(Calendar.MINUTE);
        PersianCalendar ppc = new PersianCalendar();

        ppc.setTime(score.dateTime);

        // PersianCalendar gives the short date. U+064A (Arabic yeh) is replaced with U+06CC
        // (Persian yeh) before MTC.arabicToDecimalPer.
        date.setText(MTC.arabicToDecimalPer(ppc.getPersianShortDate().replace("\u064a", "\u06cc")));


        TextView des = (TextView) rowView.findViewById(R.id.description);
        SimpleRatingBar RateBar = (SimpleRatingBar) rowView.findViewById(R.id.rateBar);
        TextView rate = (TextView) rowView.findViewById(R.id.rate);
        // The number label is hidden; only the indicator bar shows the value.
        rate.setVisibility(View.GONE);
        RateBar.setIndicator(true);
        rate.setText(score.Score);
        // A score of -1, sent for comments once allow is set, leaves the bar at its default
        // rating.
        if (!score.Score.equals("-1")) {
            RateBar.setRating(Float.parseFloat(score.Score));
        }
        // Without a valid UserName, the row shows a guest label. It is English only when the lan
        // preference is en-rUS; the default fa-rIR gives the other label.
        Title.setText(MTC.isTextValid(score.user.UserName) ? score.user.UserName : (Main.sharedPrefs.getString("lan", "fa-rIR").equals("en-rUS") ? "Guest User" : "کاربر میهمان"));

        des.setText(score.Description.trim());
        Abuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SetAbuseScore with a Progress load type. On success, Succsessful shows
                // Done_SetAbuseScore.
                ItemsClass.CreateRequest aa = new ItemsClass.CreateRequest(ItemsClass.Requests.SetAbuseScore, ItemsClass.CreateRequest.LoadType.Progress);
                aa.AddKey("UserId", Main.Me.user.Id);
                aa.AddKey("ScoreId", score.Id);
                WS.ReadFromWebService(aa);
            }
        });
        return rowView;
    }

    /**
     * Reads from the fragment's context, so it works only after onCreateView.
     */
    private String StringValue(int ID) {
        return context.getResources().getString(ID);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mListener is set only when the host implements the interface. Otherwise it stays null
        // and onButtonPressed does nothing.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment stops calling the host.
        mListener = null;
    }


    /**
     * Reports one link by id with SetAbuse and closes the links sheet. DialogP must already hold a
     * sheet from OpenLinks.
     */
    private void SendAbuse(ItemsClass.Link link) {
        ItemsClass.CreateRequest aa = new ItemsClass.CreateRequest(ItemsClass.Requests.SetAbuse, ItemsClass.CreateRequest.LoadType.None);
        aa.AddKey("LinkId", link.Id);
        aa.AddKey("UserId", Main.Me.user.Id);
        WS.ReadFromWebService(aa);
        DialogP.dismiss();
    }

    /**
     * Builds one link row from list[position]: description, format, size, an icon chosen from Str,
     * and buttons to download, copy, preview a sample and open subtitles. Used by initLink and by
     * LinkAdapter.
     */
    View getLinkView(final int position, final List<ItemsClass.Link> list) {
        View rowView = inflater.inflate(R.layout.link_item, null);
        TextView description = (TextView) rowView.findViewById(R.id.description),
                format = (TextView) rowView.findViewById(R.id.format),
                size = (TextView) rowView.findViewById(R.id.size),
                Srt = (TextView) rowView.findViewById(R.id.Srt),
                Sample = (TextView) rowView.findViewById(R.id.Sample);

        ImageView
                Download = (ImageView) rowView.findViewById(R.id.Download);
        LinearLayout Abuse = (LinearLayout) rowView.findViewById(R.id.abuse), Root = (LinearLayout) rowView.findViewById(R.id.Root);

        description.setText(list.get(position).Description);
        // Icon choice: a Str containing mka or mp3 gets linkdouble if it also contains srt, and
        // link_voice otherwise. Any other Str gets link720.
        Download.setImageResource(((list.get(position).Str.contains("mka") || list.get(position).Str.contains("mp3")) ? (list.get(position).Str.contains("srt") ? R.drawable.linkdouble : R.drawable.link_voice) : R.drawable.link720));
        // The row uses the doble background for voice-track links, or for any link when the film
        // has Doble 1.
        Root.setBackground(context.getResources().getDrawable((list.get(position).Str.contains("mka") || list.get(position).Str.contains("mp3") || (film.Doble == 1)) ? R.drawable.link_item_doble : R.drawable.link_item));
        description.setTextColor(context.getResources().getColor(list.get(position).Str.contains("mka") || list.get(position).Str.contains("mp3") ? R.color.LinkDes : R.color.LinkDes));
        // Voice-track links relabel the Srt button with the Mka string.
        if (list.get(position).Str.contains("mka") || list.get(position).Str.contains("mp3"))
            Srt.setText(StringValue(R.string.Mka));
        format.setText(list.get(position).Format);
        size.setText(list.get(position).Size);

        // Copies the link and logs a Download request, using the same longclick pattern as the
        // episode buttons.
        Download.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                if (Main.Me.CheckSign(context)) {
                    longclick = true;
                    handler.postDelayed(runnable, 5000);

                    if (Main.Me.user.Block == 1) {
                        Main.Me.user.OpenBlock(context);
                        return false;

                    }
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clip label is the link's Description and the clip text is its address.
                    ClipData clip = ClipData.newPlainText(list.get(position).Description, list.get(position).Link);
                    clipboard.setPrimaryClip(clip);

                    MTC.Vibrate(context);
                    MTC.Toast_Print(context, StringValue(R.string.Copyed), R.drawable.copyed);
                    ItemsClass.CreateRequest aa = new ItemsClass.CreateRequest(ItemsClass.Requests.Download, ItemsClass.CreateRequest.LoadType.None);
                    aa.AddKey("FilmId", film.Id);
                    aa.AddKey("UserId", Main.Me.user.Id);
                    WS.ReadFromWebService(aa);
                } else {
                    JCVideoPlayerStandard.releaseAllVideos();

                    Intent aa = new Intent(context, frg_manager.class);
                    aa.putExtra("task", ItemsClass.Requests.SetToken.name());
                    startActivityForResult(aa, 0);
                }
                return false;
            }
        });

        Download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (longclick) return;
                if (Main.Me.user.Block == 1) {
                    Main.Me.user.OpenBlock(context);
                    return;

                }
                ItemsClass.CreateRequest aa = new ItemsClass.CreateRequest(ItemsClass.Requests.Download, ItemsClass.CreateRequest.LoadType.None);
                aa.AddKey("FilmId", film.Id);
                aa.AddKey("UserId", Main.Me.user.Id);
                WS.ReadFromWebService(aa);
                // The Download request goes out before DownloadFilm, which then applies its own
                // CheckSign test.
                DownloadFilm(list.get(position));
            }
        });
        Abuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Shows the link's Sample image full screen in a translucent dialog, with pinch zoom from
        // PhotoViewAttacher. After the first load succeeds, the same image is loaded again into
        // the preview 100 ms later.
        Sample.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog nagDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                nagDialog.setContentView(R.layout.prv_img);
                final ImageView close = (ImageView) nagDialog.findViewById(R.id.close);
                final ImageView ivPreview = (ImageView) nagDialog.findViewById(R.id.img);
                PhotoViewAttacher mAttacher = new PhotoViewAttacher(ivPreview);
                Glide.with(((Activity) Last_context).getApplicationContext()).load(list.get(position).Sample).placeholder(R.drawable.splash).error(R.drawable.splash).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Glide.with(((Activity) Last_context).getApplicationContext()).load(list.get(position).Sample).placeholder(R.drawable.splash).error(R.drawable.splash).into(ivPreview);
                            }
                        }, 100);

                        return false;
                    }
                }).into(ivPreview);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        nagDialog.dismiss();
                    }
                });
                nagDialog.show();
            }
        });
        // Opens the link's Str address with ACTION_VIEW, after CheckSign with true passes.
        Srt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Main.Me.CheckSign(context, true)) return;

                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(list.get(position).Str)));
            }
        });
        return rowView;
    }

    /**
     * Holds the views of the detail_film3 card.
     */
    class FilmDialogHolder extends RecyclerView.ViewHolder {

        TextView Title, ScoreNum, PeopleScore, Country, IMDI, best, update, Dublers, Quality, Age, Year, Time, Pm;
        ImageView Star, Avatar, Share, Tag, Sad, ShowOnline, AlertMe, Back, Rate, IMDBLink, Logo;
        public LinearLayout TopLay;
        LinearLayout LinkLay, ScoreLay, Phone_lay, DirectorLay;
        TextView Download, Film_detail_FA;
        RecyclerView Stars, Director, Janrs;
        RelativeLayout MainHeaderLay;
        SimpleRatingBar RateBar;

        public FilmDialogHolder(View view) {
            super(view);
            // Replaces the fragment's jv, so the player reference follows the newest holder.
            jv = (JCVideoPlayerStandard) view.findViewById(R.id.videoplayer);
            MainHeaderLay = (RelativeLayout) view.findViewById(R.id.MainHeaderLay);
            Phone_lay = (LinearLayout) view.findViewById(R.id.Phone_Lay);
            DirectorLay = (LinearLayout) view.findViewById(R.id.DirectorLay);
            ScoreLay = (LinearLayout) view.findViewById(R.id.ScoreLay);
            Logo = (ImageView) view.findViewById(R.id.sld);
            TopLay = (LinearLayout) view.findViewById(R.id.TopLay);
            ScoreNum = (TextView) view.findViewById(R.id.ScoreNum);
            Time = (TextView) view.findViewById(R.id.Time);
            Quality = (TextView) view.findViewById(R.id.Quality);
            Age = (TextView) view.findViewById(R.id.Age);
            Year = (TextView) view.findViewById(R.id.Year);
            Title = (TextView) view.findViewById(R.id.Title);
            Pm = (TextView) view.findViewById(R.id.Pm);
            best = (TextView) view.findViewById(R.id.best);
            update = (TextView) view.findViewById(R.id.update);
            Dublers = (TextView) view.findViewById(R.id.Dublers);
            PeopleScore = (TextView) view.findViewById(R.id.PeopleScore);
            IMDBLink = (ImageView) view.findViewById(R.id.IMDBLink);
            AlertMe = (ImageView) view.findViewById(R.id.AlertMe);
            ShowOnline = (ImageView) view.findViewById(R.id.ShowOnline);
            IMDI = (TextView) view.findViewById(R.id.IMDI);
            Country = (TextView) view.findViewById(R.id.Country);
            Star = (ImageView) view.findViewById(R.id.Star);
            Avatar = (ImageView) view.findViewById(R.id.Avatar);
            Janrs = (RecyclerView) view.findViewById(R.id.Janrs);
            LinkLay = (LinearLayout) view.findViewById(R.id.LinkLay);
            Stars = (RecyclerView) view.findViewById(R.id.Stars);
            Film_detail_FA = (TextView) view.findViewById(R.id.Film_detail_FA);
            Download = (TextView) view.findViewById(R.id.download);
            Director = (RecyclerView) view.findViewById(R.id.Director);
            RateBar = (SimpleRatingBar) view.findViewById(R.id.rateBar);
            Share = (ImageView) view.findViewById(R.id.Share);
            Back = (ImageView) view.findViewById(R.id.Back);
            Sad = (ImageView) view.findViewById(R.id.Sad);
            Tag = (ImageView) view.findViewById(R.id.tag);
            Rate = (ImageView) view.findViewById(R.id.rate);

        }
    }



    @Override
    public void onPause() {
        // Cancels any pending clear of longclick so it does not run after the pause.
        if (handler != null)
            handler.removeCallbacks(runnable);
        longclick = false;   // what the removed runnable would have done
        super.onPause();
    }

    /**
     * Created with the looper of the thread that constructs the fragment. Every long-press
     * listener schedules runnable on it.
     */
    final Handler handler = new Handler();
    // Re-enables plain clicks some time after a long click
    final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            longclick = false;
        }
    };

    /**
     * Adapter for the single detail card. onBindViewHolder either requests the details or binds
     * lists already loaded. It then fills the header fields, wires the buttons, and starts
     * watching for teaser playback.
     */
    class FilmDialogRy extends RecyclerView.Adapter<FilmDialogHolder> {
        private List<Object> list;
        ItemsClass.Film st;
        Film_Detail detail = Film_Detail.this;
        private ScrollView scr;


        /**
         * list only sets the item count; st is the film shown on the card.
         */
        public FilmDialogRy(ArrayList<Object> list, ItemsClass.Film st, ScrollView scr) {
            this.list = list;
            this.st = st;
        }

        @Override
        public FilmDialogHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            View newView = mInflater.inflate(R.layout.detail_film3, viewGroup, false);
            return new FilmDialogHolder(newView);
        }

        @Override
        public void onBindViewHolder(final FilmDialogHolder holder, int position) {
            // Without a film, the card is left unbound.
            if (st == null) return;
            // Details request. isObject makes calculate parse the reply as one JSON object through
            // GetClassesObj. Info order matters: Succsessful reads the holder from index 1, so st
            // must stay at index 0.
            ItemsClass.CreateRequest aa = new ItemsClass.CreateRequest(ItemsClass.Requests.Details, ItemsClass.CreateRequest.LoadType.None);
            aa.isObject = true;
            aa.AddKey("FilmId", st.Id);
            aa.AddKey("UserId", Main.Me.user.Id);
            aa.AddKey("Version", Main.verCode + "");
            aa.AddKey("PackName", Main.packName + "");
            aa.Info.add(st);
            aa.Info.add(holder);
            // The server is asked only when the film has neither movie links nor episodes.
            // Otherwise the lists the film already holds are bound directly.
            if (film.ListLink.size() == 0 && film.SeriesLink.size() == 0)
                WS.ReadFromWebService(aa);
            else {
                // In this branch the holder must be in MainHolder before initScore and SetRelFilms
                // run.
                MainHolder = holder;
                holder.Stars.setAdapter(new ActorAdapterHor(film.RelActors));
                holder.Director.setAdapter(new DirectorAdapterHor(film.RelDirectors));
                holder.Janrs.setAdapter(new CategoryAdapterHor(film.category));
                holder.Janrs.scrollToPosition(0);
                holder.Director.scrollToPosition(0);
                MainView = holder.itemView;
                initScore();
                SetRelFilms();
            }

            // For Type 1, the series block with the channel icon and name is shown and the
            // DetailSec block is hidden. Other types keep the layout's defaults.
            if (film.Type == 1) {
                LinearLayout sery =  holder.itemView.findViewById(R.id.DetailSer);
                holder.itemView.findViewById(R.id.DetailSec).setVisibility((film.Type == 0)?View.VISIBLE:View.GONE);
                sery.setVisibility((film.Type == 1)?View.VISIBLE:View.GONE);
                ImageView iconSer =  holder.itemView.findViewById(R.id.IconSer);
                TextView nameSer =  holder.itemView.findViewById(R.id.NameSer);

                Glide.with(context).load(film.ChannelIcon).into(iconSer);
                nameSer.setText(film.ChannelName);
            }
            // Tapping the poster opens it full screen in a translucent dialog. Zoom is attached
            // after the image first loads.
            holder.Logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog nagDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                    nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    nagDialog.setContentView(R.layout.prv_img);
                    final ImageView close = (ImageView) nagDialog.findViewById(R.id.close);
                    final ImageView ivPreview = (ImageView) nagDialog.findViewById(R.id.img);
                    Glide.with(((Activity) Last_context).getApplicationContext()).load(st.Image).placeholder(R.drawable.splash).listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            Glide.with(((Activity) Last_context).getApplicationContext()).load(st.Image).placeholder(R.drawable.splash).error(R.drawable.splash).into(ivPreview);
                            PhotoViewAttacher mAttacher = new PhotoViewAttacher(ivPreview);

                            return false;
                        }
                    }).error(R.drawable.splash).into(ivPreview);
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            nagDialog.dismiss();
                        }
                    });
                    nagDialog.show();
                }
            });
            // The banner becomes the player thumbnail. The following lines size the poster frame
            // and the badge: width is screen width / 3.5 and frame height is 1.44 times that, so
            // 1080 px gives 308 by 443 px. Doble 1 shows Doble on hale_green_cor at full
            // Description_1 size. Any other non-zero value shows SubTitle on hale_green_cor2, 2 px
            // smaller. Doble 0 hides the badge.
            Glide.with(((Activity) Last_context).getApplicationContext()).load(st.Banner).placeholder(R.drawable.ic_thump).fitCenter().error(R.drawable.ic_thump).into(jv.thumbImageView);
            ((TextView) holder.itemView.findViewById(R.id.DobleText)).getLayoutParams().width = (int) ((Main.ScreenWidth / 3.5f));
            ((RelativeLayout) holder.Logo.getParent()).getLayoutParams().width = (int) ((Main.ScreenWidth / 3.5f));
            ((RelativeLayout) holder.Logo.getParent()).getLayoutParams().height = (int) (((RelativeLayout) holder.Logo.getParent()).getLayoutParams().width * 1.44f);
            ((TextView) holder.itemView.findViewById(R.id.DobleText)).setVisibility(st.Doble == 0 ? View.GONE : View.VISIBLE);
            ((TextView) holder.itemView.findViewById(R.id.DobleText)).setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.Description_1) - ((st.Doble == 1) ? 0 : 2));
            ((TextView) holder.itemView.findViewById(R.id.DobleText)).setBackground(context.getResources().getDrawable(st.Doble == 1 ? R.drawable.hale_green_cor : R.drawable.hale_green_cor2));
            ((TextView) holder.itemView.findViewById(R.id.DobleText)).setText(StringValue(st.Doble == 1 ? R.string.Doble : R.string.SubTitle));
            // Player height is screen width times 0.6 plus 30 dp; a 1080 px screen gives 648 px
            // plus that.
            jv.getLayoutParams().height = (int) ((Main.ScreenWidth * 0.6) + MTC.dpToPixel(context, 30));

            // Expanded header height is 0.6 of the width plus 100 dp. The playback watch below
            // shrinks it to plus 45 dp.
            holder.MainHeaderLay.getLayoutParams().height = (int) ((Main.ScreenWidth * 0.6) + MTC.dpToPixel(context, 100));

            holder.IMDI.setText(st.IMDB);
            // A request of type None that carries only the film in Info, for IMDBWebService.
            ItemsClass.CreateRequest aa1 = new ItemsClass.CreateRequest(ItemsClass.Requests.None, ItemsClass.CreateRequest.LoadType.None);
            aa1.Info.add(film);


            IMDBWebService imdbws = new IMDBWebService(context, null, null, null);
            // When the IMDB read finishes, the IMDB id and people score are shown again from st.
            imdbws.addListener(new IMDBWebService.ReadListener() {
                @Override
                public void done(ItemsClass.ResultReadDataBase readResult) {
                    holder.IMDI.setText(st.IMDB);
                    holder.PeopleScore.setText(st.PeopleScore.equals("0") ? "-" : "" + st.PeopleScore);
                    // PeopleScore picks a badge: 0 gives score0, 1 to 39 score30, 40 to 60
                    // score60, and anything else, negatives included, score100. For example, 45
                    // gives score60. Integer.parseInt needs a numeric string here.
                    holder.PeopleScore.setBackground(context.getResources().getDrawable((Integer.parseInt(st.PeopleScore) == 0) ? R.drawable.score0 : (Integer.parseInt(st.PeopleScore) > 0 && Integer.parseInt(st.PeopleScore) <= 39) ? R.drawable.score30 : (Integer.parseInt(st.PeopleScore) > 39 && Integer.parseInt(st.PeopleScore) <= 60) ? R.drawable.score60 : R.drawable.score100));

                    ItemsClass.CreateRequest aa3 = new ItemsClass.CreateRequest(ItemsClass.Requests.IMDBSetFilm, ItemsClass.CreateRequest.LoadType.None);
                    aa3.AddKey("IMDB", st.IMDB);
                    aa3.AddKey("Score", st.PeopleScore);
                    aa3.AddKey("Id", st.Id);

                    WebServices ws = new WebServices(context, Main.SERVERHOST, Main.SERVER, null, null, null);
                    // Only when st.Change is set is the flag cleared, ChangeText called, and
                    // IMDBSetFilm sent with the IMDB id, score and film id. Each change is
                    // therefore pushed once.
                    if (st.Change) {
                        st.Change = false;
                        st.ChangeText();
                        ws.ReadFromWebService(aa3);
                    }
                }

                @Override
                public void failed() {
                }
            });
            // The IMDB read starts only when st.Change is false at bind time.
            if (!st.Change)
                imdbws.ReadFromWebService(aa1);

            holder.Country.setText(st.Country);
            holder.Year.setText(st.Year + "");
            holder.Time.setText(st.Time + "");

            // The signed-in user's avatar for the comment box, loaded twice like the other images.
            Glide.with(((Activity) Last_context).getApplicationContext()).load(Main.Me.user.Logo).error(R.drawable.ic_holder_circle).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    Glide.with(((Activity) Last_context).getApplicationContext()).load(Main.Me.user.Logo).error(R.drawable.ic_holder_circle).placeholder(R.drawable.ic_holder_circle).into(holder.Avatar);

                    return false;
                }
            }).placeholder(R.drawable.ic_holder_circle).into(holder.Avatar);
            holder.Quality.setText(st.Quality);

            // Poster with rounded corners of radius 35 and margin 0.
            Glide.with(((Activity) Last_context).getApplicationContext()).load(st.Image).bitmapTransform(new RoundedCornersTransformation(context, 35, 0)).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(holder.Logo);
            holder.Title.setText(st.Name);
            // MainTitle, MainHolder and MainError now point at this card. A Details reply arrives
            // later on the main thread, after this method returns, so MainHolder is already set
            // when Succsessful uses it.
            MainTitle = holder.Title;
            MainHolder = holder;
            MainError = holder.Pm;
            holder.Age.setText("");
            // Opens a 100 dp popup listing 1 to 10. Picking one sends SetScore with position + 1
            // as an Integer, which calculate adds as an int property. No score goes into Info, so
            // Succsessful shows Done_SetScoreAddad and inserts nothing.
            holder.Star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View rowView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_cat_score, null);
                    ((EditText) rowView.findViewById(R.id.search)).setVisibility(View.GONE);

                    String[] values = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
                    ListView list = (ListView) rowView.findViewById(R.id.item_list);
                    list.setAdapter(new ArrayAdapter<>(context, R.layout.item_forlist, values));
                    final PopupWindow pop = new PopupWindow(rowView, MTC.dpToPixel(context, 100), ViewGroup.LayoutParams.WRAP_CONTENT, true);

                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            ItemsClass.CreateRequest aa = new ItemsClass.CreateRequest(ItemsClass.Requests.SetScore, ItemsClass.CreateRequest.LoadType.Progress);
                            aa.AddKey("FilmId", film.Id);
                            aa.AddKey("UserId", Main.Me.user.Id);
                            aa.AddKey("Score", position + 1);
                            aa.AddKey("Description", "");
                            WS.ReadFromWebService(aa);
                            pop.dismiss();
                        }
                    });

                    // The background drawable together with outside-touchable lets a touch outside
                    // the focusable popup close it.
                    pop.setBackgroundDrawable(new BitmapDrawable());
                    pop.setOutsideTouchable(true);
                    pop.showAsDropDown(holder.Star);
                }
            });
            // A people score of "0" shows as a dash.
            holder.PeopleScore.setText(st.PeopleScore.equals("0") ? "-" : "" + st.PeopleScore);
            // Age 0 gives the family icon, values up to 13 (negatives included) give ic_13, and
            // above 13 gives ic_16.
            holder.Age.setBackground(context.getResources().getDrawable(st.Age == 0 ? R.drawable.ic_family : (st.Age <= 13) ? R.drawable.ic_13 : R.drawable.ic_16));
            holder.PeopleScore.setBackground(context.getResources().getDrawable((Integer.parseInt(st.PeopleScore) == 0) ? R.drawable.score0 : (Integer.parseInt(st.PeopleScore) > 0 && Integer.parseInt(st.PeopleScore) <= 39) ? R.drawable.score30 : (Integer.parseInt(st.PeopleScore) > 39 && Integer.parseInt(st.PeopleScore) <= 60) ? R.drawable.score60 : R.drawable.score100));

            ((LinearLayout) holder.Dublers.getParent()).setVisibility(MTC.isTextValid(st.Dublers) ? View.VISIBLE : View.GONE);
            ((LinearLayout) holder.update.getParent()).setVisibility(MTC.isTextValid(st.Director) ? View.VISIBLE : View.GONE);
            // Builds links or episodes from what film already holds. Before a Details reply, these
            // lists are empty.
            if (film.Type == 0) {
                initLink();
            } else {
                initSeries();
            }
            // Dubbers and Pm start with a fixed label capped at two lines. A tap lifts the cap and
            // shows the full text.
            holder.Dublers.setText(StringValue(R.string.DUBLERS));
            holder.update.setText(st.Director);
            ((LinearLayout) holder.Pm.getParent()).setVisibility(MTC.isTextValid(st.Pm) ? View.VISIBLE : View.GONE);
            holder.Pm.setText(StringValue(R.string.GIFTS));
            holder.Pm.setMaxLines(2);
            holder.Pm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.Pm.setMaxLines(Integer.MAX_VALUE);

                    holder.Pm.setText(st.Pm);

                }
            });
            holder.Dublers.setMaxLines(2);
            holder.Dublers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.Dublers.setMaxLines(Integer.MAX_VALUE);
                    holder.Dublers.setText(st.Dublers);

                }
            });
            // Loads the teaser into the player in normal layout.
            jv.setUp(film.Teaser
                    , JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "");


            holder.ScoreNum.setText(st.Score + "");
            holder.Film_detail_FA.setText(st.Description);
            // The favourite state is kept per film under the key FavFilm plus the film id.
            holder.Tag.setSelected(Main.sharedPrefs.getBoolean("FavFilm" + st.Id, false));
            if (holder.Tag.isSelected())
                holder.Tag.setImageResource(R.drawable.ictagdone);
            else
                holder.Tag.setImageResource(R.drawable.ictag);

            // Toggles the favourite mark of this film
            class jobs {
                void setTag() {
                    holder.Tag.setSelected(!holder.Tag.isSelected());
                    Main.editor.putBoolean("FavFilm" + st.Id, holder.Tag.isSelected());
                    Main.editor.commit();
                    if (holder.Tag.isSelected())
                        holder.Tag.setImageResource(R.drawable.ictagdone);
                    else
                        holder.Tag.setImageResource(R.drawable.ictag);
                }
            }

            // One listener for tag, AlertMe, IMDBLink, Share, download and rate, chosen by the
            // tapped view's id.
            View.OnClickListener event = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.tag:
                            // Tag clicks delegate to FilmDetailRyJobs with this adapter and the
                            // holder.
                            new FilmDetailRyJobs(FilmDialogRy.this, holder).setTag();
                            break;
                        case R.id.AlertMe:
                            if (!Main.Me.CheckSign(context)) return;

                            // User id 10012 gets st.Zing instead of SetFollow.
                            if (Main.Me.user.Id == 10012) {
                                st.Zing(context);
                                break;
                            }
                            st.SetFollow(context, holder.AlertMe, 1);
                            break;
                        case R.id.IMDBLink:
                            if (MTC.isTextValid(st.IMDBLink))
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(st.IMDBLink)));
                            break;
                        case R.id.Share:
                            // Share and download need loaded links. Until links are loaded, they
                            // resend the Details request and stop.
                            if (film.ListLink.size() == 0 && film.SeriesLink.size() == 0) {
                                ItemsClass.CreateRequest aa = new ItemsClass.CreateRequest(ItemsClass.Requests.Details, ItemsClass.CreateRequest.LoadType.None);
                                aa.isObject = true;
                                aa.AddKey("FilmId", st.Id);
                                aa.AddKey("UserId", Main.Me.user.Id);
                                aa.AddKey("Version", Main.verCode + "");
                                aa.AddKey("PackName", Main.packName + "");
                                aa.Info.add(st);
                                aa.Info.add(holder);
                                WS.ReadFromWebService(aa);
                                return;
                            }
                            Intent share = new Intent(android.content.Intent.ACTION_SEND);
                            String genres = "ژانر: ";
                            for (Object uu : film.category) {
                                genres += ((ItemsClass.Category) uu).Name + " | ";
                            }
                            // split drops trailing empty strings, so an IMDBLink ending in abc/
                            // still yields abc as the last segment.
                            String[] urls = st.IMDBLink.split("/");
                            String imdbLink = urls[urls.length - 1];

                            // Removes the final "| " of the genre list. With categories A and B,
                            // the text ends "A | B " with one trailing space.
                            genres = (genres.length() > 0 ? genres.substring(0, genres.length() - "| ".length()) : genres);
                            share.putExtra(android.content.Intent.EXTRA_TEXT, film.Name + " " + film.Year + "\n" + "\n" + genres + "\n" + "\n" + "خلاصه داستان:" + "\n" + film.Description
                                    + "\n" + "ـــــــــــــــــــــــــــــــــــــــــــــــــــــــــــــــــــــــــــــــــــــــــــــــــــــــــــــــــــــــــــــــــــ" + "\n" + "صفحه فیلم در اپلیکیشن:" + "\n" + "https://app.example/film/" + imdbLink + "\n" + "\n" + "دانلود اپلیکیشن از پلی استور:" + "\n" + "http://play.google.com/store/apps/details?id=dba.ir.moviehouse");
                            share.putExtra(Intent.EXTRA_SUBJECT, film.Name);
                            // Attaches whatever saveImageExternal last stored. The read-URI grant
                            // lets the receiving app open it.
                            share.putExtra(Intent.EXTRA_STREAM, ImageUri);
                            share.setType("image/jpeg");


                            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


                            startActivity(Intent.createChooser(share, "Share..."));
                            break;
                        case R.id.download:
                            if (film.ListLink.size() == 0 && film.SeriesLink.size() == 0) {
                                ItemsClass.CreateRequest aa = new ItemsClass.CreateRequest(ItemsClass.Requests.Details, ItemsClass.CreateRequest.LoadType.None);
                                aa.isObject = true;
                                aa.AddKey("FilmId", st.Id);
                                aa.AddKey("UserId", Main.Me.user.Id);
                                aa.AddKey("Version", Main.verCode + "");
                                aa.AddKey("PackName", Main.packName + "");
                                aa.Info.add(st);
                                aa.Info.add(holder);
                                WS.ReadFromWebService(aa);
                                return;
                            }
                            // The links sheet opens only when CheckSign passes.
                            if (Main.Me.CheckSign(context))
                                OpenLinks(st);
                            break;
                        case R.id.rate:
                            // The Score request fetches the film's scores. Succsessful stores them
                            // in film.ListScore and opens the Score screen, and an empty reply
                            // shows a toast and opens it anyway.
                            ItemsClass.CreateRequest aa = new ItemsClass.CreateRequest(ItemsClass.Requests.Score, ItemsClass.CreateRequest.LoadType.Progress);
                            aa.AddKey("FilmId", film.Id);
                            if (Main.Me.CheckSign(context))
                                WS.ReadFromWebService(aa);
                            break;
                        case R.id.back:
                            JCVideoPlayerStandard.releaseAllVideos();
                            ((Activity) Last_context).finish();
                            break;

                    }
                }
            };
            // Loads the poster as a 500 by 710 bitmap with no target view. Once it is ready, it is
            // saved for sharing, and only then is Share shown and given the shared listener.
            Glide.with(((Activity) Last_context).getApplicationContext()).load(st.Image).asBitmap().placeholder(R.drawable.placeholder).fitCenter().error(R.drawable.placeholder).listener(new RequestListener<String, Bitmap>() {
                @Override
                public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    Uri uriToImage = saveImageExternal(resource);
                    holder.Share.setOnClickListener(event);
                    holder.Share.setVisibility(View.VISIBLE);
                    return false;
                }
            }).into(500, 710);
            holder.Share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // st.Score must parse as a float, or binding stops here.
            holder.RateBar.setRating(Float.parseFloat(st.Score));
            holder.RateBar.setIndicator(true);
            holder.Tag.setOnClickListener(event);
            holder.AlertMe.setOnClickListener(event);
            holder.Sad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The report dialog opens only for films that have links.
                    if (film.ListLink.size() > 0)
                        OpenPayDialog();

                }
            });
            holder.Download.setOnClickListener(event);
            holder.Rate.setOnClickListener(event);
            holder.IMDBLink.setOnClickListener(event);
            final Handler customHandler = new Handler();
            // Same playback watch as the refresh handler, but without the CheckSign check.
            customHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Poll until the teaser is running, then fade the header out
                    if (jv.currentState == JCVideoPlayer.CURRENT_STATE_PREPARING || jv.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING) {

                        Animation fadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out_center);
                        holder.TopLay.startAnimation(fadeOut);
                        holder.Tag.startAnimation(fadeOut);
                        holder.Age.startAnimation(fadeOut);
                        fadeOut.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                holder.TopLay.setVisibility(View.GONE);
                                holder.Age.setVisibility(View.GONE);
                                MainHolder.Tag.setVisibility(View.GONE);
                                MainHolder.Sad.setVisibility(View.GONE);

                                // Collapsed height for this card: 0.6 of the width plus 45 dp.
                                holder.MainHeaderLay.getLayoutParams().height = (int) ((Main.ScreenWidth * 0.6) + MTC.dpToPixel(context, 45));


                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                    } else if (isAdded()) {   // polling ends when the screen is left
                        customHandler.postDelayed(this, 2000);
                    }
                }
            }, 2000);

            // Back stops all players and finishes the host activity.
            holder.Back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JCVideoPlayerStandard.releaseAllVideos();
                    ((Activity) Last_context).finish();
                }
            });
            final boolean[] results = {true};

            // MainView is set here too, so SetRelFilms also works when the Details branch above
            // was taken.
            MainView = holder.itemView;
            SetRelFilms();

        }


        @Override
        public int getItemCount() {
            // Returns 1, from the single placeholder added in init().
            return list.size();
        }
    }

    /**
     * Opens the link's address with ACTION_VIEW when CheckSign passes. Otherwise it stops players
     * and opens frg_manager with the SetToken task for a result.
     */
    private void DownloadFilm(ItemsClass.Link link) {
        if (Main.Me.CheckSign(context))
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.Link)));
        else {
            JCVideoPlayerStandard.releaseAllVideos();

            Intent aa = new Intent(context, frg_manager.class);
            aa.putExtra("task", ItemsClass.Requests.SetToken.name());
            startActivityForResult(aa, 0);
        }
    }

    /**
     * Callback the host activity can implement; onButtonPressed forwards a Uri to it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Views of one actor tile: name, film count, image and the outer layout.
     */
    class ActorHolderHor extends RecyclerView.ViewHolder {

        private TextView Name, Films;
        ImageView logo;
        private LinearLayout Lay;

        public ActorHolderHor(View view) {
            super(view);
            this.Name = (TextView) view.findViewById(R.id.Title);
            this.Lay = (LinearLayout) view.findViewById(R.id.Lay);
            this.Films = (TextView) view.findViewById(R.id.Films);
            this.logo = (ImageView) view.findViewById(R.id.logo);
        }
    }

    /**
     * Horizontal strip of actors. Tapping a tile opens that actor's films.
     */
    private class ActorAdapterHor extends RecyclerView.Adapter<ActorHolderHor> {
        private List<ItemsClass.Actor> contacts;

        public ActorAdapterHor(List<ItemsClass.Actor> contacts) {
            this.contacts = contacts;
        }

        @Override
        public ActorHolderHor onCreateViewHolder(ViewGroup parent, int viewType) {
            View rowView = LayoutInflater.from(context).inflate(R.layout.actor_hor_item, parent, false);
            return new ActorHolderHor(rowView);

        }

        @Override
        public void onBindViewHolder(final ActorHolderHor holder, int position) {
            final ItemsClass.Actor st = contacts.get(position);

            holder.Name.setText(st.Name);

            holder.Films.setText(StringValue(R.string.Films) + " " + st.Films);

            // Tile width is screen width / 4.2 and image height 1.44 times that, so 1080 px gives
            // 257 by 370 px.
            holder.logo.getLayoutParams().width = (int) ((Main.ScreenWidth / 4.2f));
            holder.Lay.getLayoutParams().width = (int) ((Main.ScreenWidth / 4.2f));
            holder.logo.getLayoutParams().height = (int) (holder.logo.getLayoutParams().width * 1.44f);
            MTC.setMargins(holder.Lay, MTC.dpToPixel(context, 8), 0, 0, 0);

            // The film-count line is filled but kept hidden.
            holder.Films.setVisibility(View.GONE);

            // Gender 0 or 2 uses the men placeholder and error image; any other value uses the
            // women one.
            Glide.with(((Activity) Last_context).getApplicationContext()).load(st.Image).placeholder((st.Gender == 0 || st.Gender == 2) ? R.drawable.men_holder : R.drawable.women_holder).error((st.Gender == 0 || st.Gender == 2) ? R.drawable.men_holder : R.drawable.women_holder).centerCrop().listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    Glide.with(((Activity) Last_context).getApplicationContext()).load(st.Image).centerCrop().placeholder((st.Gender == 0 || st.Gender == 2) ? R.drawable.men_holder : R.drawable.women_holder).error((st.Gender == 0 || st.Gender == 2) ? R.drawable.men_holder : R.drawable.women_holder).into(holder.logo);

                    return false;
                }
            }).into(holder.logo);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // frg_manager.actor is set before the activity starts with the ActorFilms
                    // task.
                    Intent aa = new Intent(context, frg_manager.class);
                    frg_manager.actor = st;
                    aa.putExtra("task", ItemsClass.Requests.ActorFilms.name());
                    startActivity(aa);
                }
            });
        }


        @Override
        public int getItemCount() {
            return contacts.size();
        }
    }

    /**
     * Horizontal strip of genres. Tapping one starts a search filtered by that category.
     */
    private class CategoryAdapterHor extends RecyclerView.Adapter<CategoryHolderHor> {
        private List<ItemsClass.Category> contacts;

        public CategoryAdapterHor(List<ItemsClass.Category> contacts) {
            this.contacts = contacts;
        }

        @Override
        public CategoryHolderHor onCreateViewHolder(ViewGroup parent, int viewType) {
            View rowView = LayoutInflater.from(context).inflate(R.layout.actor_item, parent, false);
            return new CategoryHolderHor(rowView);

        }

        @Override
        public void onBindViewHolder(final CategoryHolderHor holder, int position) {
            final ItemsClass.Category st = contacts.get(position);

            holder.Name.setVisibility(View.VISIBLE);
            holder.Name.setText(st.Name);
            // Each load attempt that succeeds overwrites the typeface, so the last asset found
            // wins: newsans.otf over .ttf over .TTF. The attempts run only when MTC.isTextValid
            // accepts the constant name.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/newsans.ttf");

            if (MTC.isTextValid("newsans")) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + "newsans" + ".TTF");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + "newsans" + ".ttf");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + "newsans" + ".otf");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            holder.Name.setTypeface(typeface);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    Intent aa = new Intent(context, frg_manager.class);
                    // The static search fields are set before the activity starts with the Search
                    // task: category id, ItemType.None code and an empty query.
                    frg_manager.Cat = st.Id;
                    frg_manager.SearchType = ItemsClass.ItemType.None.getCode();
                    frg_manager.SearchQuery = "";
                    aa.putExtra("task", ItemsClass.Requests.Search.name());
                    startActivity(aa);
                }
            });
            // The spacer after an item is hidden only on the last item.
            if (position == contacts.size() - 1) {
                holder.Space.setVisibility(View.GONE);
            }
        }


        @Override
        public int getItemCount() {
            return contacts.size();
        }
    }

    /**
     * Horizontal strip of director names. Tapping one opens that person's films, as for actors.
     */
    private class DirectorAdapterHor extends RecyclerView.Adapter<DirectorAdapterHo> {
        private List<ItemsClass.Actor> contacts;

        public DirectorAdapterHor(List<ItemsClass.Actor> contacts) {
            this.contacts = contacts;
        }

        @Override
        public DirectorAdapterHo onCreateViewHolder(ViewGroup parent, int viewType) {
            View rowView = LayoutInflater.from(context).inflate(R.layout.actor_item, parent, false);
            return new DirectorAdapterHo(rowView);

        }

        @Override
        public void onBindViewHolder(final DirectorAdapterHo holder, int position) {
            final ItemsClass.Actor st = contacts.get(position);

            holder.Name.setVisibility(View.VISIBLE);
            holder.Name.setText(st.Name);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    Intent aa = new Intent(context, frg_manager.class);
                    frg_manager.actor = st;
                    aa.putExtra("task", ItemsClass.Requests.ActorFilms.name());
                    startActivity(aa);
                }
            });
            // As with genres, the last item has no trailing spacer.
            if (position == contacts.size() - 1) {
                holder.Space.setVisibility(View.GONE);
            }

        }


        @Override
        public int getItemCount() {
            return contacts.size();
        }
    }

    /**
     * Name and spacer views of a genre chip.
     */
    class CategoryHolderHor extends RecyclerView.ViewHolder {

        private TextView Name, Space;
        ImageView logo;

        public CategoryHolderHor(View view) {
            super(view);
            this.Name = (TextView) view.findViewById(R.id.Name);
            this.Space = (TextView) view.findViewById(R.id.space);
        }
    }

    /**
     * Name and spacer views of a director chip.
     */
    class DirectorAdapterHo extends RecyclerView.ViewHolder {

        private TextView Name, Space;
        ImageView logo;

        public DirectorAdapterHo(View view) {
            super(view);
            this.Name = (TextView) view.findViewById(R.id.Name);
            this.Space = (TextView) view.findViewById(R.id.space);
        }
    }

    /**
     * ArrayAdapter whose rows come from getLinkView, so they match the inline link rows.
     */
    private class LinkAdapter extends ArrayAdapter<ItemsClass.Link> {
        List<ItemsClass.Link> list = new ArrayList<ItemsClass.Link>();

        public LinkAdapter(Context context, int textViewResourceId, List<ItemsClass.Link> objects) {
            super(context, textViewResourceId, objects);
            list = objects;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            return getLinkView(position, list);

        }
    }

    /**
     * Sends CreateRequest objects as SOAP calls on an AsyncTask and passes the parsed reply back
     * to the fragment. The method name is the request enum's name, and each key becomes a SOAP
     * property. Pro selects the progress UI: 0 uses the views given to the constructor, 1 a modal
     * dialog, and 2 views carried by the request.
     */
    class WebServices {
        String WebServiceAddress = "" + Main.SERVER, NAMESPACE = "";
        private LinearLayout linlaHeaderProgress;
        private SwipeRefreshLayout Swip;
        private LinearLayout LoadLayout;
        /**
         * LastRequest tracks the newest Pro 0 request so older Pro 0 replies can be dropped.
         * ProLastRequest keeps the newest Pro 2 request.
         */
        private ItemsClass.CreateRequest LastRequest = new ItemsClass.CreateRequest(), ProLastRequest = new ItemsClass.CreateRequest();
        private ListView ProList;
        private RecyclerView ProGrid;
        private Context mContext;

        /**
         * The first string is the namespace and the second the endpoint. The view arguments may be
         * null, and every use checks for that.
         */
        WebServices(Context Last_context, String NAMESPACE, String WebServiceAddress, LinearLayout linlaHeaderProgress, LinearLayout LoadLayout, SwipeRefreshLayout Swip
        ) {
            this.NAMESPACE = NAMESPACE;
            this.WebServiceAddress = WebServiceAddress;
            this.linlaHeaderProgress = linlaHeaderProgress;
            this.LoadLayout = LoadLayout;
            this.Swip = Swip;
            this.mContext = Last_context;

        }

        /**
         * Must be called on the main thread, because ReadDatabase's constructor changes views
         * before execute.
         */
        void ReadFromWebService(ItemsClass.CreateRequest request) {
            if (request.Pro == 0)
                LastRequest = request;

            new ReadDatabase(request).execute(request);
        }
        /**
         * Pro 2 form for a ListView. The progress views travel with the request, so concurrent
         * requests each hide their own.
         */
        void ReadFromWebService(ItemsClass.CreateRequest request, LinearLayout linlaHeaderProgress, LinearLayout LoadLayout, SwipeRefreshLayout Swip, ListView listJob
        ) {
            request.Pro = 2;

            request.ProlinlaHeaderProgress = linlaHeaderProgress;
            request.ProLoadLayout = LoadLayout;
            request.ProSwip = Swip;
            ProLastRequest = request;
            ProList = (listJob);
            new ReadDatabase(request).execute(request);
        }


        /**
         * Pro 2 form for a RecyclerView, otherwise the same as the ListView overload.
         */
        void ReadFromWebService(ItemsClass.CreateRequest request, LinearLayout linlaHeaderProgress, LinearLayout LoadLayout, SwipeRefreshLayout Swip, RecyclerView gridJob
        ) {
            request.Pro = 2;

            request.ProlinlaHeaderProgress = linlaHeaderProgress;
            request.ProLoadLayout = LoadLayout;
            request.ProSwip = Swip;
            ProLastRequest = request;
            ProGrid = (gridJob);
            new ReadDatabase(request).execute(request);
        }

        /**
         * One request round trip: progress shown in the constructor, SOAP call in doInBackground,
         * progress hidden and result handled in onPostExecute.
         */
        private class ReadDatabase extends AsyncTask<ItemsClass.CreateRequest, Void, ItemsClass.ResultReadDataBase> {
            Dialog mProgress;

            public ReadDatabase(ItemsClass.CreateRequest request) {
                switch (request.Pro) {
                    case 0:
                        if (linlaHeaderProgress != null && !request.IsSwipRefresh)
                            linlaHeaderProgress.setVisibility(View.VISIBLE);
                        // IsSwipRefresh is used once. A request started by a swipe skips the
                        // header progress, and the flag is reset.
                        request.IsSwipRefresh = false;
                        if (LoadLayout != null)
                            LoadLayout.setVisibility(View.GONE);
                        break;
                    case 1:

                        // Pro 1 shows an untitled progress dialog on mContext, and onPostExecute
                        // dismisses it.
                        mProgress = new Dialog(mContext);
                        mProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        mProgress.setContentView(R.layout.progress);
                        mProgress.getWindow().setBackgroundDrawableResource(R.drawable.transparent_style);

                        mProgress.show();
                        break;
                    case 2:
                        if (request.ProlinlaHeaderProgress != null && !request.IsSwipRefresh)
                            request.ProlinlaHeaderProgress.setVisibility(View.VISIBLE);
                        if (request.ProLoadLayout != null)
                            request.ProLoadLayout.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            protected ItemsClass.ResultReadDataBase doInBackground(
                    ItemsClass.CreateRequest... params) {
                // Any exception escaping calculate becomes ERROR_UnKnowenResult, which
                // onPostExecute ignores without a message.
                try {
                    return calculate(params[0]);
                } catch (Exception e) {
                    ItemsClass.ResultReadDataBase Out_put = new ItemsClass.ResultReadDataBase();
                    Out_put.MyReq = params[0];
                    Out_put.result = ItemsClass.ResultReadDataBase.Error.ERROR_UnKnowenResult;
                    return Out_put;
                }

            }

            @Override
            protected void onPostExecute(ItemsClass.ResultReadDataBase result) {
                ItemsClass.Requests MyRequest = result.MyReq.MyReq;
                switch (result.MyReq.Pro) {
                    case 0:
                        if (linlaHeaderProgress != null)
                            linlaHeaderProgress.setVisibility(View.GONE);
                        if (Swip != null)
                            Swip.setRefreshing(false);

                        // A Pro 0 reply is dropped unless it belongs to the newest Pro 0 request,
                        // compared by identity. A slower older reply therefore changes nothing,
                        // though its progress views are still hidden first.
                        if (LastRequest != result.MyReq) {
                            return;
                        }
                        break;
                    case 1:
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        break;
                    case 2:
                        if (result.MyReq.ProlinlaHeaderProgress != null)
                            result.MyReq.ProlinlaHeaderProgress.setVisibility(View.GONE);
                        if (result.MyReq.ProSwip != null)
                            result.MyReq.ProSwip.setRefreshing(false);
                        break;
                }
                if (result != null) {
                    switch (result.result) {
                        case Succsess:

                            Succsessful(result);
                            break;
                        // An empty reply to Details shows Error_Empty_Detail. An empty reply to
                        // Score shows a toast and still opens the Score screen. Any other empty
                        // reply shows Error_Failed.
                        case ERROR_Empty:
                            switch (MyRequest) {

                                case Details:
                                    new AlertDialog.Builder(context).setMessage(StringValue(R.string.Error_Empty_Detail)).setPositiveButton(R.string.OK, null).show();
                                    break;
                                case Score:
                                    MTC.Toast_Print(context, StringValue(R.string.Error_Empty_Score));

                                    Intent aa = new Intent(context, frg_manager.class);
                                    frg_manager.film = film;
                                    aa.putExtra("task", ItemsClass.Requests.Score.name());
                                    startActivity(aa);
                                    break;
                                default:
                                    new AlertDialog.Builder(context).setMessage(StringValue(R.string.Error_Failed)).setPositiveButton(R.string.OK, null).show();
                                    break;
                            }
                            break;
                        // A failed reply shows the same Error_Failed alert whatever the request
                        // type.
                        case ERROR_Failed:
                            switch (MyRequest) {
                                case Details:
                                    new AlertDialog.Builder(context).setMessage(StringValue(R.string.Error_Failed)).setPositiveButton(R.string.OK, null).show();
                                    break;
                                default:
                                    new AlertDialog.Builder(context).setMessage(StringValue(R.string.Error_Failed)).setPositiveButton(R.string.OK, null).show();
                                    break;


                            }
                            break;
                        case ERROR_UnKnowenResult:
                            switch (MyRequest) {
                                default:
                                    break;
                            }
                            break;
                    }

                }
            }



        }

        /**
         * Reads strings through mContext, the context given to the constructor.
         */
        private String StringValue(int ID) {
            return mContext.getResources().getString(ID);
        }

        /**
         * Runs on the background thread. It builds a SOAP 1.1 envelope with dotNet set, whose
         * method is request.MyReq's name and whose action is NAMESPACE plus that name. It adds
         * each listKey pair, calls WebServiceAddress and classifies the string reply. Any
         * exception gives ERROR_Failed, including a value that is neither Integer nor String or a
         * reply that is not a SoapPrimitive.
         */
        private ItemsClass.ResultReadDataBase calculate(ItemsClass.CreateRequest request) {
            ItemsClass.ResultReadDataBase Out_put = new ItemsClass.ResultReadDataBase();
            Out_put.MyReq = request;
            ItemsClass.Requests MyRequest = request.MyReq;
            Out_put.result = ItemsClass.ResultReadDataBase.Error.Succsess;
            try {

                String METHOD_NAME = MyRequest.name();
                String SOAP_Action = NAMESPACE + METHOD_NAME;
                SoapObject soapRequest = new SoapObject(NAMESPACE, METHOD_NAME);
                for (Pair pair : request.listKey) {
                    // Integer values are added as int; any other value is cast to String.
                    soapRequest.addProperty((String) pair.first, (pair.second instanceof Integer) ? (int) pair.second : (String) pair.second);
                }

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(soapRequest);
                HttpTransportSE httpTransport = new HttpTransportSE(WebServiceAddress);
                httpTransport.call(SOAP_Action,
                        envelope);

                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                String msg = String.valueOf(response);
                // Three outcomes. A valid reply over 3 characters without Result is parsed, as one
                // object when isObject is set and as an array otherwise. A reply containing Result
                // is read as a status. Anything else, such as [] with length 2, is ERROR_Empty.
                if (isTextValid(msg) && msg.length() > 3 && !msg.contains("Result")) {
                    if (!request.isObject) {
                        Out_put.resultObjects = GetClasses(Out_put, msg);
                    } else
                        Out_put.resultObjects = GetClassesObj(Out_put, msg);
                } else if (msg.contains("Result")) {
                    // Only Result 1 in the first array element counts as success, for example
                    // [{"Result":"1"}]. Any other code gives ERROR_Failed. Success here leaves
                    // resultObjects unset.
                    JSONArray resultArray = new JSONArray(msg);
                    JSONObject jSonObject = resultArray.getJSONObject(0);

                    int resultCode = Integer.parseInt(jSonObject.getString("Result"));
                    if (resultCode != -1 && resultCode == 1) {
                        Out_put.result = ItemsClass.ResultReadDataBase.Error.Succsess;
                    } else Out_put.result = ItemsClass.ResultReadDataBase.Error.ERROR_Failed;
                } else if (!isTextValid(msg) || msg.length() <= 3) {
                    Out_put.result = ItemsClass.ResultReadDataBase.Error.ERROR_Empty;
                }


            } catch (Exception e) {
                Out_put.result = ItemsClass.ResultReadDataBase.Error.ERROR_Failed;
            }

            return Out_put;
        }

        /**
         * Parses a JSON array reply. Only Score and SetScore entries become Score objects; any
         * other request type gets an empty list.
         */
        private List<Object> GetClasses(ItemsClass.ResultReadDataBase request, String msg) throws JSONException {
            List<Object> GetInfo = new ArrayList<>();
            JSONArray Info = null;
            Info = new JSONArray(msg);
            Log.d("RESULTMY_" + request.MyReq.MyReq.name(), msg + ":::");
            for (int i = 0; i < Info.length(); i++) {
                JSONObject c = Info.getJSONObject(i);
                ItemsClass.Film Film = new ItemsClass.Film();
                switch (request.MyReq.MyReq) {
                    case Score:
                        GetInfo.add(new ItemsClass.Score().SetIn(c));
                        break;
                    case SetScore:
                        GetInfo.add(new ItemsClass.Score().SetIn(c));
                        break;
                    default:
                        break;
                }

            }
            return GetInfo;
        }

        /**
         * Parses one JSON object. For Details it returns five lists in fixed order: categories,
         * links, related films, people, scores. Succsessful reads them by index 0 to 4. Each list
         * is stored as a JSON string under its key. A bad entry ends that list's loop but keeps
         * the entries before it, while a missing key throws and fails the whole request.
         */
        private List<Object> GetClassesObj(ItemsClass.ResultReadDataBase request, String msg) throws JSONException {
            List<Object> GetInfo = new ArrayList<>();
            JSONObject c = new JSONObject(msg);
            Log.d("RESULTMY_" + request.MyReq.MyReq.name(), msg + ":::");
            switch (request.MyReq.MyReq) {
                case Details:

                    JSONArray itemlist = null;

                    itemlist = new JSONArray(c.getString("Category"));
                    List<ItemsClass.Category> Category = new ArrayList<>();

                    try {
                        for (int i = 0; i < itemlist.length(); i++) {
                            JSONObject getdate = itemlist.getJSONObject(i);
                            ItemsClass.Category get_item = new ItemsClass.Category().SetIn(getdate);

                            Category.add(get_item);
                        }
                    } catch (JSONException v) {
                        v.printStackTrace();
                    }
                    GetInfo.add(Category);
                    itemlist = null;

                    itemlist = new JSONArray(c.getString("Links"));
                    List<Object> Link = new ArrayList<>();

                    try {
                        for (int i = 0; i < itemlist.length(); i++) {
                            JSONObject getdate = itemlist.getJSONObject(i);

                            // film.Type decides the entry kind: 0 builds a Link field by field,
                            // and any other type builds a Series through SetIn.
                            if (film.Type == 0) {
                                ItemsClass.Link get_item = new ItemsClass.Link();
                                get_item.Id = getdate.getInt("Id");
                                get_item.Description = getdate.getString("Description");
                                get_item.Link = getdate.getString("Link");
                                get_item.Sample = getdate.getString("Sample");
                                get_item.Str = getdate.getString("Str");
                                // A Str containing mka or mp3 is cleared; a value ending .mka
                                // becomes empty.
                                get_item.Str = (get_item.Str.contains("mka") || get_item.Str.contains("mp3")) ? "" : get_item.Str;
                                get_item.FilmId = getdate.getInt("FilmId");
                                get_item.Active = getdate.getInt("Active");
                                get_item.Format = getdate.getString("Format");
                                get_item.Size = getdate.getString("Size");
                                get_item.Voice = getdate.getString("Voice");
                                Link.add(get_item);
                            }else{
                                ItemsClass.Series get_item = new ItemsClass.Series().SetIn(getdate);
                                Link.add(get_item);
                            }
                        }
                    } catch (JSONException v) {
                        v.printStackTrace();
                    }

                    GetInfo.add(Link);
                    itemlist = null;


                    itemlist = new JSONArray(c.getString("Films"));
                    List<ItemsClass.Film> Filmm = new ArrayList<>();

                    try {
                        for (int i = 0; i < itemlist.length(); i++) {
                            JSONObject getdate = itemlist.getJSONObject(i);
                            ItemsClass.Film get_item = new ItemsClass.Film().SetInFilm(getdate);

                            Filmm.add(get_item);
                        }
                    } catch (JSONException v) {
                        v.printStackTrace();
                    }
                    GetInfo.add(Filmm);
                    itemlist = null;


                    itemlist = new JSONArray(c.getString("Actors"));
                    List<ItemsClass.Actor> Actors = new ArrayList<>();

                    try {
                        for (int i = 0; i < itemlist.length(); i++) {
                            JSONObject getdate = itemlist.getJSONObject(i);
                            ItemsClass.Actor get_item = new ItemsClass.Actor().SetIn(getdate);

                            Actors.add(get_item);
                        }
                    } catch (JSONException v) {
                        v.printStackTrace();
                    }
                    GetInfo.add(Actors);
                    itemlist = null;

                    itemlist = new JSONArray(c.getString("Scores"));
                    List<ItemsClass.Score> Scores = new ArrayList<>();

                    try {
                        for (int i = 0; i < itemlist.length(); i++) {
                            JSONObject getdate = itemlist.getJSONObject(i);
                            ItemsClass.Score get_item = new ItemsClass.Score().SetIn(getdate);
                            Scores.add(get_item);
                        }
                    } catch (JSONException v) {
                        v.printStackTrace();
                    }
                    GetInfo.add(Scores);
                    itemlist = null;

                    break;
                case SetScore:
                    // A SetScore reply that is one object becomes a single Score at index 0.
                    GetInfo.add(new ItemsClass.Score().SetIn(c));
                    break;
                default:
                    break;
            }
            return GetInfo;
        }

        /**
         * False for null, for an empty string and for the text null.
         */
        private boolean isTextValid(String text) {
            return !(TextUtils.isEmpty(text) || text == null || text == "" || text.equals("null") || text.equals(null));
        }

        /**
         * Applies a successful reply to the fragment, chosen by request type. Download and any
         * unlisted type change nothing on screen.
         */
        private void Succsessful(ItemsClass.ResultReadDataBase request) {
            switch (request.MyReq.MyReq) {
                case Score:
                    // The fetched scores replace film.ListScore. The Score screen then opens with
                    // the film passed through the static frg_manager.film.
                    film.ListScore = new ArrayList<>();
                    for (Object ss : request.resultObjects) film.ListScore.add((ItemsClass.Score) ss);
                    Intent aa = new Intent(context, frg_manager.class);
                    frg_manager.film = film;
                    aa.putExtra("task", ItemsClass.Requests.Score.name());
                    startActivity(aa);
                    break;
                case SetScore:
                    // The server's score is read from index 0 of the results.
                    ItemsClass.Score score = (ItemsClass.Score) request.resultObjects.get(0);

                    if (request.MyReq.Info.size() > 0) {
                        MTC.Snack_Print(context, StringValue(R.string.Done_SetScore));
                        film.ListScore.add(0, score);
                    } else
                        MTC.Snack_Print(context, StringValue(R.string.Done_SetScoreAddad));
                    // From now on, comments are sent with Score -1. The rating bar is hidden, the
                    // box cleared, the keyboard closed and the comment list rebuilt.
                    allow = true;
                    rootView.findViewById(R.id.rateBar).setVisibility(View.GONE);
                    ((EditText) rootView.findViewById(R.id.EText)).setText("");
                    MTC.CloseKeyboard(context);
                    initScore();

                    break;
                case SetAbuseScore:
                    MTC.Snack_Print(context, StringValue(R.string.Done_SetAbuseScore));
                    MTC.CloseKeyboard(context);

                    break;
                case SetAbuse:
                    MTC.Snack_Print(context, StringValue(R.string.Done_SetAbuse));

                    break;
                // Fills film from the five lists built by GetClassesObj, then rebuilds every
                // section of the card. The holder comes from Info index 1, put there by the
                // request.
                case Details:
                    List<Object> Categorys = null;
                    List<Object> Linkss = null;
                    List<Object> Filmss = null;
                    List<Object> Actorss = null;
                    List<Object> Scoress = null;

                    Categorys = (List<Object>) request.resultObjects.get(0);
                    Linkss = (List<Object>) request.resultObjects.get(1);
                    Filmss = (List<Object>) request.resultObjects.get(2);
                    Actorss = (List<Object>) request.resultObjects.get(3);
                    Scoress = (List<Object>) request.resultObjects.get(4);

                    FilmDialogHolder holder = (FilmDialogHolder) request.MyReq.Info.get(1);
                    TextView tt = holder.Download;
                    ImageView shar = holder.Share;
                    // RelFilms, ListLink, RelActors, category, ListScore and RelDirectors are
                    // replaced with empty lists before filling.
                    film.RelFilms = new ArrayList<>();
                    film.ListLink = new ArrayList<>();
                    film.RelActors = new ArrayList<>();
                    film.category = new ArrayList<>();
                    film.ListScore = new ArrayList<>();
                    film.RelDirectors = new ArrayList<>();

                    boolean NO_Link = false;

                    String[] Directors = new String[Actorss.size()], Actror = new String[Actorss.size()];
                    for (int i = 0; i < Categorys.size(); i++) {
                        // Category ids up to 22 are genres and go into the genre strip.
                        if (((ItemsClass.Category) Categorys.get(i)).Id <= 22) {
                            film.category.add((ItemsClass.Category) Categorys.get(i));
                        }
                        // Id 28 shows the best line with film.IMDBSort, unless film.Pm already
                        // contains the AddBest text.
                        if (((ItemsClass.Category) Categorys.get(i)).Id == 28 && !film.Pm.contains(StringValue(R.string.AddBest))) {
                            holder.best.setText(StringValue(R.string.AddBest)+" "+film.IMDBSort);
                            ((LinearLayout) holder.best.getParent()).setVisibility(View.VISIBLE);
                        }
                        // Id 26 shows AlertMe (alertmeoff when film.Alert is 0), hides the link
                        // holder, and sets NO_Link so no link or episode rows are built.
                        if (((ItemsClass.Category) Categorys.get(i)).Id == 26) {
                            MainHolder.AlertMe.setVisibility(View.VISIBLE);
                            MainHolder.AlertMe.setImageResource(film.Alert == 0 ? R.drawable.alertmeoff : R.drawable.alertme);
                            holder.itemView.findViewById(R.id.LinkHolder).setVisibility(View.GONE);
                            NO_Link = true;
                        }
                    }

                    for (int i = 0; i < Linkss.size(); i++) {
                        if (film.Type == 0){
                            film.ListLink.add((ItemsClass.Link) Linkss.get(i));
                        }else{
                            film.SeriesLink.add((ItemsClass.Series) Linkss.get(i));
                        }
                    }
                    for (int i = 0; i < Filmss.size(); i++) {
                        film.RelFilms.add((ItemsClass.Film) Filmss.get(i));
                    }
                    for (int i = 0; i < Actorss.size(); i++) {
                        // Job 1 marks a director; every other job goes to actors. The director row
                        // shows once at least one director is found.
                        if (((ItemsClass.Actor) Actorss.get(i)).Job == 1) {
                            film.RelDirectors.add((ItemsClass.Actor) Actorss.get(i));
                        } else
                            film.RelActors.add((ItemsClass.Actor) Actorss.get(i));
                        MainHolder.DirectorLay.setVisibility(film.RelDirectors.size() > 0 ? View.VISIBLE : View.GONE);
                    }

                    for (int i = 0; i < Scoress.size(); i++) {
                        film.ListScore.add((ItemsClass.Score) Scoress.get(i));
                    }
                    // Links or episodes are built by film type, unless a category 26 entry set
                    // NO_Link.
                    if (!NO_Link) {
                        if (film.Type == 0){
                            initLink();
                        }else{
                            initSeries();
                        }
                    }
                    // Comments, people, genres and related films are rebuilt whatever NO_Link is.
                    initScore();
                    holder.Stars.setAdapter(new ActorAdapterHor(film.RelActors));
                    holder.Director.setAdapter(new DirectorAdapterHor(film.RelDirectors));
                    holder.Janrs.setAdapter(new CategoryAdapterHor(film.category));
                    holder.Janrs.scrollToPosition(0);
                    holder.Director.scrollToPosition(0);

                    SetRelFilms();
                    break;
                default:
                    break;

            }

        }
    }

}
