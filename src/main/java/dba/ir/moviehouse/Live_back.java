/*
 * Plays one video full screen and lets the user pick audio and subtitle tracks, set subtitle size,
 * rotate, lock the screen and swipe to change brightness or volume. onCreate reads the "video_uri"
 * extra, builds an ExoPlayerManager2 around the main player view, the preview player and the
 * preview time bar, and starts playback before init() attaches every control handler. The handlers
 * share activity fields: the float volume used by the swipe, the mute button and the volume seek
 * bar; the lock flag, which changes how touches are handled; and SelectedAudio and SelectedSub,
 * which survive between dialog openings. Both track pickers show the nested ArrayCheckBox adapter
 * in a DialogPlus stored in Main.DialogP. The lifecycle callbacks pass through to the manager, and
 * onResume applies the language saved in Main.sharedPrefs.
 */
package dba.ir.moviehouse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;

import com.github.rubensousa.previewseekbar.base.PreviewView;
import com.github.rubensousa.previewseekbar.exoplayer.PreviewTimeBar;
import com.github.rubensousa.previewseekbar.exoplayer.PreviewTimeBarLayout;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.obsez.android.lib.filechooser.ChooserDialog;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import dba.ir.moviehouse.ItemsClass.FormatTrack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Activity that hosts the player and is also the preview listener for the time bar. The manager
 * must exist before init() runs, because every handler init() attaches calls exoPlayerManager.
 */
public class Live_back extends AppCompatActivity implements PreviewView.OnPreviewChangeListener {
    /**
     * onActivityResult replays the video only for a result that carries this request code together
     * with RESULT_OK.
     */
    private static final int PICK_FILE_REQUEST_CODE = 2;
    /**
     * Holds this activity so the anonymous listeners can pass it where a Context is needed, since
     * inside them "this" means the listener.
     */
    private Live_back context;

    /**
     * Owns the player and its DefaultTrackSelector. It is created once in onCreate, and the
     * pickers and lifecycle methods reach the player through it.
     */
    private ExoPlayerManager2 exoPlayerManager;
    private PlayerView playerView;
    /**
     * Read from the "video_uri" extra that getStartIntent puts on the Intent. onCreate passes it
     * to the manager and parses it to start playback.
     */
    private String videoUri;

    private PreviewTimeBar previewTimeBar;
    private PreviewTimeBarLayout previewTimeBarLayout;

    @BindView(R.id.Counter)
    TextView Counter;

    @BindView(R.id.videoFullScreenPlayer)
    PlayerView videoFullScreenPlayer;

    @BindView(R.id.spinnerVideoDetails)
    ProgressBar spinnerVideoDetails;

    @BindView(R.id.VIDEO)
    LinearLayout VIDEO;

    @BindView(R.id.Play)
    ImageView Play;
    ImageView Rotate;
    ImageView CounterIcon;
    ImageView SoundIcon;
    ImageView Lock;
    private ImageButton Srt, Voice;

    /**
     * Track shown as checked in the audio dialog. It stays null until the first opening matches it
     * to the playing audio format, and a choice made later sticks.
     */
    private ItemsClass.FormatTrack SelectedAudio;
    /**
     * Subtitle entry shown as checked in the subtitle dialog. It is chosen once by the default
     * rule in the Srt handler, then replaced by the user's choices.
     */
    private ItemsClass.FormatTrack SelectedSub;
    /**
     * While true, the player controller is turned off and a tap only brings back the Lock button
     * for five seconds.
     */
    private boolean lock;

    /**
     * Set on ACTION_DOWN from the side of the screen the finger lands on. ACTION_MOVE reads them
     * to pick brightness or volume.
     */
    private boolean intLeft, intRight;
    /**
     * Touch point of the current gesture. Every MOVE compares against this anchor, not against the
     * previous MOVE event.
     */
    private float downX, downY;
    /**
     * Movement since the anchor, rounded up to whole pixels. It is only used to test whether the
     * motion is more vertical than horizontal.
     */
    private long diffX, diffY;

    /**
     * Kept as a float so a swipe can move it in quarter steps while the stream receives the
     * truncated int. init() replaces the 100 with the current music stream level.
     */
    float volume = 100;


    /**
     * Builds the Intent that opens this activity. The string is stored under "video_uri", the key
     * onCreate reads.
     */
    public static Intent getStartIntent(Context context, String videoUri) {
        Intent intent = new Intent(context, Live_back.class);
        intent.putExtra("video_uri", videoUri);
        return intent;
    }

    /**
     * Finds the views, creates the manager, starts playback of videoUri and hands the manager to
     * the preview layout, in that order, then calls init() to attach the handlers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exo_player);
        context = this;
        videoFullScreenPlayer = (PlayerView) findViewById(R.id.videoFullScreenPlayer);
        VIDEO = (LinearLayout) findViewById(R.id.VIDEO);
        Counter = (TextView) findViewById(R.id.Counter);
        CounterIcon = (ImageView) findViewById(R.id.CounterIcon);
        playerView = findViewById(R.id.videoFullScreenPlayer);
        // A shutter colour of 0 is fully transparent, so nothing covers the view while the first
        // frame loads.
        playerView.setShutterBackgroundColor(0);
        PlayerView previewPlayerView = findViewById(R.id.previewPlayerView);
        previewPlayerView.setShutterBackgroundColor(0);

        // The time bar belongs to the controller layout inside playerView, so it is looked up
        // there rather than in the activity.
        previewTimeBar = playerView.findViewById(R.id.exo_progress);
        previewTimeBarLayout = findViewById(R.id.previewSeekBarLayout);
        // Keeps the last frame on screen when the player is reset, so the view does not go blank.
        videoFullScreenPlayer.setKeepContentOnPlayerReset(true);

        if (getIntent().hasExtra("video_uri")) {
            videoUri = getIntent().getStringExtra("video_uri");
        }

        previewTimeBarLayout.setTintColorResource(R.color.colorPrimary);
        previewTimeBar.addOnPreviewChangeListener(this);

        spinnerVideoDetails = (ProgressBar) findViewById(R.id.spinnerVideoDetails);
        // The manager receives the Play ImageView as well as the spinner and the preview views, so
        // it can update them while it plays.
        exoPlayerManager = new ExoPlayerManager2(context, playerView, previewPlayerView,
                previewTimeBarLayout, spinnerVideoDetails, "" + videoUri, (ImageView) findViewById(R.id.Play));
        exoPlayerManager.play(Uri.parse(videoUri));
        // setup runs only after play(), so the layout gets a manager that is already playing.
        previewTimeBarLayout.setup(exoPlayerManager);

        View videoSurfaceView = previewPlayerView.getVideoSurfaceView();
        // The preview player's surface is placed on top of the main video so preview frames show
        // above it. It starts invisible.
        if (videoSurfaceView instanceof SurfaceView) {
            SurfaceView surfaceView = (SurfaceView) videoSurfaceView;
            surfaceView.setZOrderMediaOverlay(true);
            surfaceView.setZOrderOnTop(true);
            surfaceView.setVisibility(View.INVISIBLE);
        }
        init();
    }


    /**
     * Subtitle text size in dip. init() sets it, the subtitle dialog's seek bar changes it, and it
     * persists between openings so the seek bar reopens at the last value.
     */
    private float fontSize;
    @SuppressLint("SourceLockedOrientationActivity")
    private void init() {
        final com.google.android.exoplayer2.ui.SubtitleView text = playerView.getSubtitleView();

        final LinearLayout Hint = findViewById(R.id.Hint);
        Srt = findViewById(R.id.Srt);
        Voice = findViewById(R.id.Voice);
        Lock = findViewById(R.id.Lock);
        SoundIcon = findViewById(R.id.SoundIcon);
        Rotate = findViewById(R.id.Rotate);
        // This same set of immersive flags is applied again when locking, on a touch while locked,
        // and when focus returns, because the system bars can reappear.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Starting subtitle size. The subtitle dialog lets it range from 0 to 40.
        fontSize = 20;
        text.setFixedTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Gives the swipe a known starting point. The left-half swipe then moves it in 0.02 steps
        // between 0 and 1.
        attributes.screenBrightness = 0.5f;
        getWindow().setAttributes(attributes);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Builds the audio list from the current track groups, looking only at each group's first
        // format. A group is added if its MIME type contains "audio" and it has both an id and a
        // language. Numbering uses Tracks.size()+1, so only added tracks are counted. For example,
        // groups video, audio "en", audio "fa" give "Audio Track #1 - en" and "Audio Track #2 -
        // fa".
        Voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<ItemsClass.FormatTrack> Tracks = new ArrayList<>();

                for (int i = 0; i < exoPlayerManager.getPlayer().getCurrentTrackGroups().length; i++) {
                    for (int j = 0; j < exoPlayerManager.getPlayer().getCurrentTrackGroups().get(i).length; j++) {
                        Format format = exoPlayerManager.getPlayer().getCurrentTrackGroups().get(i).getFormat(j);
                    }
                    String MimeType = exoPlayerManager.getPlayer().getCurrentTrackGroups().get(i).getFormat(0).sampleMimeType;
                    String language = exoPlayerManager.getPlayer().getCurrentTrackGroups().get(i).getFormat(0).language;
                    String ID = exoPlayerManager.getPlayer().getCurrentTrackGroups().get(i).getFormat(0).id;
                    System.out.println(exoPlayerManager.getPlayer().getCurrentTrackGroups().get(i).getFormat(0));
                    if (MimeType.contains("audio")) {
                        if (ID != null && language != null) {
                            ItemsClass.FormatTrack Track = new ItemsClass.FormatTrack("Audio Track #" + (Tracks.size() + 1) + " - " + language, "Audio Track " + ID, ID);
                            Track.Lan = language;
                            Tracks.add(Track);
                        }
                    }
                }

                // Only on the first opening, the entry whose RealId equals the id of the playing
                // audio format becomes the checked one. If no entry matches, SelectedAudio stays
                // null and no row is checked.
                if (Tracks.size() > 0 && SelectedAudio == null) {
                    for (ItemsClass.FormatTrack Track : Tracks) {
                        if (Track.RealId.equals(exoPlayerManager.getPlayer().getAudioFormat().id)) {
                            SelectedAudio = Track;
                        }
                    }

                }
                ArrayCheckBox arrayAdapter = new ArrayCheckBox(context, android.R.layout.simple_list_item_1, Tracks, SelectedAudio);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                View view1 = getLayoutInflater().inflate(R.layout.selector, null);

                // The dialog goes into the static Main.DialogP so that Cancel and the selection
                // listener can both dismiss it. Its width is derived from Main.ScreenHeight.
                Main.DialogP = DialogPlus.newDialog(context)
                        .setContentHolder(new ViewHolder(view1))
                        .setGravity(Gravity.CENTER)
                        .setContentWidth((int) (Main.ScreenHeight / 2f))
                        .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setBackgroundColorResId(R.color.transparent)
                        .create();

                Main.DialogP.show();

                TextView Cancel = view1.findViewById(R.id.Cancel);
                Cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Main.DialogP.dismiss();
                    }
                });

                ListView lv = view1.findViewById(R.id.List);
                lv.setAdapter(arrayAdapter);

                arrayAdapter.addListener(new ArrayCheckBox.SelectListener() {
                    @Override
                    public void done(ItemsClass.FormatTrack Selected, int position) {

                        // Renderer index 1 is used for audio. The list position is passed as the
                        // group index within that renderer's groups, with track 0 inside the
                        // group.
                        TrackGroupArray trackGroups = exoPlayerManager.getTrackSelector()
                                .getCurrentMappedTrackInfo()
                                .getTrackGroups(1);
                        DefaultTrackSelector.SelectionOverride selectionOverride = new DefaultTrackSelector.SelectionOverride(position, 0);
                        exoPlayerManager.getTrackSelector().setParameters(exoPlayerManager.getTrackSelector().buildUponParameters().setSelectionOverride(1,
                                trackGroups, selectionOverride));
                        SelectedAudio = Selected;
                        // This second update starts from getParameters(), so it keeps the override
                        // set just above while adding the preferred audio language and the SD size
                        // limit.
                        exoPlayerManager.getTrackSelector().setParameters(
                                exoPlayerManager.getTrackSelector().getParameters()
                                        .buildUpon()
                                        .setMaxVideoSizeSd()
                                        .setPreferredAudioLanguage(SelectedAudio.Lan)
                                        .build());

                        Main.DialogP.dismiss();
                    }
                });

            }
        });
        // Lists subtitle groups whose first format's MIME type contains "subrip" and that have
        // both an id and a language, labelled the same way as audio. Two fixed entries follow:
        // load from storage, then "Disable".
        Srt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<ItemsClass.FormatTrack> Subs = new ArrayList<>();

                for (int i = 0; i < exoPlayerManager.getPlayer().getCurrentTrackGroups().length; i++) {
                    String MimeType = exoPlayerManager.getPlayer().getCurrentTrackGroups().get(i).getFormat(0).sampleMimeType;
                    String language = exoPlayerManager.getPlayer().getCurrentTrackGroups().get(i).getFormat(0).language;
                    String ID = exoPlayerManager.getPlayer().getCurrentTrackGroups().get(i).getFormat(0).id;
                    System.out.println(exoPlayerManager.getPlayer().getCurrentTrackGroups().get(i).getFormat(0));
                    if (MimeType.contains("subrip")) {
                        if (ID != null && language != null) {
                            ItemsClass.FormatTrack Sub = new ItemsClass.FormatTrack("Subtitle #" + (Subs.size() + 1) + " - " + language, "Subtitle #" + ID, ID);
                            Sub.Lan = language;
                            Subs.add(Sub);
                        }
                    }
                }
                // The fixed entries use these strings as Id and RealId. The adapter compares Id to
                // decide which row is checked.
                Subs.add(new ItemsClass.FormatTrack(MTC.StringValue(context, R.string.FromSd), "-5000", "-5000"));
                Subs.add(new ItemsClass.FormatTrack("Disable", "-5050", "-5050"));

                // The list always holds at least the two fixed entries. With one embedded track it
                // is [track, FromSd, Disable], so index 2 preselects Disable. With no track the
                // else branch picks FromSd, and with two or more it picks the first track.
                if (Subs.size() > 0 && SelectedSub == null) {
                    if (Subs.size() == 3){
                        SelectedSub = Subs.get(2);
                    }
                    else if (Subs.size() > 0 && SelectedSub == null) SelectedSub = Subs.get(0);
                }
                ArrayCheckBox arrayAdapter = new ArrayCheckBox(context, android.R.layout.simple_list_item_1, Subs, SelectedSub);
                View view1 = getLayoutInflater().inflate(R.layout.selector, null);

                Main.DialogP = DialogPlus.newDialog(context)
                        .setContentHolder(new ViewHolder(view1))
                        .setGravity(Gravity.CENTER)
                        .setContentWidth((int) (Main.ScreenHeight / 1.6f))
                        .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setBackgroundColorResId(R.color.transparent)
                        .create();
                ((TextView) view1.findViewById(R.id.Title)).setText(MTC.StringValue(context,R.string.Select_Sub));
                // The selector layout's font-size row is made visible only in this dialog. The
                // seek bar runs from 0 to 40 and starts at the current fontSize.
                final TextView FontSize = view1.findViewById(R.id.FontSize);
                final DiscreteSeekBar StrSize =  view1.findViewById(R.id.StrSize);
                LinearLayout Box = (LinearLayout) FontSize.getParent();
                Box.setVisibility(View.VISIBLE);
                StrSize.setMax(40);
                StrSize.setProgress((int) fontSize);
                FontSize.setTextSize(fontSize);

                // Each change updates the shared fontSize, the sample label in the dialog and the
                // player's subtitle view, so the new size shows at once.
                StrSize.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                        fontSize = value;
                        FontSize.setTextSize(fontSize);
                        text.setFixedTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
                    }

                    @Override
                    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                    }
                });
                Main.DialogP.show();

                TextView Cancel = view1.findViewById(R.id.Cancel);
                Cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Main.DialogP.dismiss();
                    }
                });

                ListView lv = view1.findViewById(R.id.List);
                lv.setAdapter(arrayAdapter);

                // The label decides the action: Disable hides both subtitle views, FromSd opens a
                // file chooser, and any other track sets the preferred text language.
                arrayAdapter.addListener(new ArrayCheckBox.SelectListener() {
                    @Override
                    public void done(ItemsClass.FormatTrack Selected, int position) {
                        String Name = Selected.Name;
                        if (Name.equals("Disable")) {
                            text.setVisibility(View.GONE);
                            findViewById(R.id.subs_box).setVisibility(View.GONE);   // a loaded .srt too
                            Main.DialogP.dismiss();
                            SelectedSub = Selected;
                        } else if (Name.equals(MTC.StringValue(context, R.string.FromSd))) {
                            Main.DialogP.dismiss();
                            // The chooser opens at the external storage root. The chosen file goes
                            // to the subs_box view as SubRip, bound to the current player.
                            new ChooserDialog(context)
                                    .withStartFile(Environment.getExternalStorageDirectory().getAbsolutePath())
                                    .withChosenListener(new ChooserDialog.Result() {
                                        @Override
                                        public void onChoosePath(String path, File file) {
                                            SelectedSub = Selected;
                                            SubtitleView subs_box = findViewById(R.id.subs_box);
                                            subs_box.setPlayer(exoPlayerManager.getPlayer());
                                            subs_box.setSubSource(file, "application/x-subrip");
                                            subs_box.setVisibility(View.VISIBLE);
                                            text.setVisibility(View.VISIBLE);
                                        }
                                    })
                                    .withOnCancelListener(new DialogInterface.OnCancelListener() {
                                        public void onCancel(DialogInterface dialog) {
                                            Log.d("CANCEL", "CANCEL");
                                            dialog.cancel();
                                        }
                                    })
                                    .build()
                                    .show();
                        } else if (Name.equals("#Subtitle Server")) {
                            text.setVisibility(View.VISIBLE);
                            Main.DialogP.dismiss();
                        } else {
                            // An embedded track is chosen through the track selector's preferred
                            // text language, using the Lan stored with the entry.
                            SelectedSub = Selected;
                            text.setVisibility(View.VISIBLE);
                            exoPlayerManager.getTrackSelector().setParameters(
                                    exoPlayerManager.getTrackSelector().buildUponParameters()
                                            .setMaxVideoSizeSd()
                                            .setPreferredTextLanguage(SelectedSub.Lan));
                            Main.DialogP.dismiss();
                        }

                    }
                });

            }
        });
        Rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentOrientation = context.getResources().getConfiguration().orientation;
                Display dm = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                // getOrientation gives the display rotation. The
                // button therefore flips between the two landscape orientations and never leaves
                // landscape.
                int rotation = dm.getOrientation();
                if (Surface.ROTATION_90 == rotation) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        });
        // Toggles the lock. Locking hides Rotate and Lock and turns the controller off. Unlocking
        // turns the controller back on through videoFullScreenPlayer, the same
        // R.id.videoFullScreenPlayer view as playerView, and shows Rotate again.
        Lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!lock) {
                    Rotate.setVisibility(View.GONE);
                    Lock.setImageResource(R.drawable.ic_mainlock);
                    getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    Lock.setVisibility(View.GONE);
                    lock = true;
                    playerView.setUseController(false);
                    playerView.hideController();
                } else {
                    videoFullScreenPlayer.setUseController(true);
                    videoFullScreenPlayer.showController();
                    Rotate.setVisibility(View.VISIBLE);
                    Lock.setImageResource(R.drawable.ic_lock_vid);
                    lock = false;

                }

            }
        });

        // The hint fades over 5000 ms, and the listener sets it to GONE at the end so it stops
        // taking space.
        Animation out = AnimationUtils.loadAnimation(context, R.anim.fade_out_center);
        out.setDuration(5000);
        Hint.setAnimation(out);

        out.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation a) {
            }

            public void onAnimationEnd(Animation a) {
                Hint.setVisibility(View.GONE);
            }

            public void onAnimationRepeat(Animation a) {
            }
        });

        final DiscreteSeekBar Volumeseekbar = findViewById(R.id.Volume);
        final AudioManager mAudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC), 0);
        // Reads the real stream level, so swipe steps start from the actual volume rather than
        // from 100.
        volume = (float) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // While locked, ACTION_DOWN returns false, so the view gets no more events from that
        // gesture. Otherwise it returns true so MOVE and UP arrive here. Every event other than
        // DOWN returns false.
        videoFullScreenPlayer.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (lock) {
                        getWindow().getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                        Lock.setVisibility(View.VISIBLE);
                        // The Lock button hides after five seconds only if the screen is still
                        // locked, so a button that was unlocked in the meantime stays visible.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (lock) {
                                    Lock.setVisibility(View.GONE);
                                }
                            }
                        }, 5000);
                        return false;
                    } else {

                        // When unlocked, each touch-down flips the controller, Rotate and Lock
                        // between shown and hidden.
                        if(videoFullScreenPlayer.isControllerVisible()){
                            videoFullScreenPlayer.setUseController(false);
                            videoFullScreenPlayer.hideController();
                            Rotate.setVisibility(View.GONE);
                            Lock.setVisibility(View.GONE);
                        }
                        else {
                            videoFullScreenPlayer.setUseController(true);
                            videoFullScreenPlayer.showController();
                            Rotate.setVisibility(View.VISIBLE);
                            Lock.setVisibility(View.VISIBLE);
                        }
                        downX = event.getX();
                        downY = event.getY();

                        // Left half of the screen controls brightness, right half controls volume
                        if (event.getX() < Main.ScreenHeight / 2) {
                            intLeft = true;
                            intRight = false;
                            center = false;
                        } else if (event.getX() > Main.ScreenHeight / 2) {
                            intLeft = false;
                            intRight = true;
                            center = false;
                        }
                        return true;
                    }
                } else {
                    switch (event.getAction()) {
                        // Lifting the finger hides the counter box that MOVE showed.
                        case MotionEvent.ACTION_UP:

                            LinearLayout Box = (LinearLayout) Counter.getParent();
                            Box.setVisibility(View.GONE);
                            break;

                        case MotionEvent.ACTION_MOVE:

                            LinearLayout Box2 = (LinearLayout) Counter.getParent();
                            Box2.setVisibility(View.VISIBLE);
                            float X = event.getX();
                            float Y = event.getY();
                            // Deltas are measured from the anchor, so every MOVE event in the same
                            // direction applies one more fixed step, whatever the distance moved.
                            diffX = (long) Math.ceil(event.getX() - downX);
                            diffY = (long) Math.ceil(event.getY() - downY);

                            // Only mostly vertical motion changes anything. A horizontal swipe
                            // just shows the counter box.
                            if (Math.abs(diffY) > Math.abs(diffX)) {
                                if (intLeft) {
                                    CounterIcon.setImageResource(R.drawable.ic_brightness);
                                    WindowManager.LayoutParams layout = getWindow().getAttributes();
                                    float brightness = layout.screenBrightness;
                                    // Screen y grows downward, so a finger below the anchor lowers
                                    // brightness. From 0.5, ten MOVE events below the anchor give
                                    // about 0.3, and the counter shows (int)(0.3*15) = 4.
                                    if (downY < Y) {
                                        if (brightness > 0.0f) {
                                            brightness -= 0.02f;
                                            if (brightness <= 0.0f)
                                                brightness = 0.0f;
                                        }
                                        layout.screenBrightness = brightness;
                                        getWindow().setAttributes(layout);
                                    } else if (downY > Y) {
                                        if (brightness < 1.0f) {
                                            brightness += 0.02f;
                                            if (brightness >= 1.0f)
                                                brightness = 1.0f;
                                        }
                                        layout.screenBrightness = brightness;
                                        getWindow().setAttributes(layout);
                                    }
                                    Counter.setText(((int) ((brightness) * 15)) + "");
                                }
                                else if (center) {
                                    CounterIcon.setImageResource(R.drawable.ic_speaker);
                                    if (downY < Y) {
                                        if (volume > 0) {
                                            volume -= 0.25f;
                                        }
                                        if (volume <= 0) {
                                            volume = 0;
                                        }
                                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) volume, 0);
                                    } else if (downY > Y) {
                                        if (volume < mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
                                            volume += 0.25f;
                                        }
                                        if (volume >= mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
                                            volume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                                        }

                                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) volume, 0);
                                    }

                                    Counter.setText(((int) volume) + "");
                                    Volumeseekbar.setProgress((int) volume);
                                } else if (intRight) {
                                    CounterIcon.setImageResource(R.drawable.jc_volume_icon);
                                    if (downY < Y) {
                                        if (volume > 0) {
                                            volume -= 0.25f;
                                        }
                                        if (volume <= 0) {
                                            volume = 0;
                                        }
                                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) volume, 0);
                                    } else if (downY > Y) {
                                        if (volume < mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
                                            volume += 0.25f;
                                        }
                                        if (volume >= mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
                                            volume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                                        }

                                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) volume, 0);
                                    }

                                    Counter.setText(((int) volume) + "");
                                    Volumeseekbar.setProgress((int) volume);
                                }
                            }
                            break;
                    }

                    return false;
                }
            }
        });
        // Muting sets both the field and the stream to 0. Unmuting always restores level 5, not
        // the earlier level.
        SoundIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (volume != 0) {
                    volume = 0;
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                    Volumeseekbar.setProgress(0);
                    SoundIcon.setImageResource(R.drawable.ic_sound_off);
                } else {
                    volume = 5;
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
                    Volumeseekbar.setProgress(5);
                    SoundIcon.setImageResource(R.drawable.ic_sound_on);
                }
            }
        });
        // The seek bar covers the stream's full 0..max range and starts at the current level.
        Volumeseekbar.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        Volumeseekbar.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        Volumeseekbar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Only user drags write the stream. Programmatic setProgress calls from the swipe
                // or mute button follow changes those handlers already made.
                if (fromUser) {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
                }
                SoundIcon.setImageResource(value == 0 ? R.drawable.ic_sound_off : R.drawable.ic_sound_on);
                if (value != (int) volume) volume = value;   // a swipe's own truncated volume keeps its quarter steps
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });
    }

    /**
     * Side flag used with intLeft and intRight. The touch listener sets it false on each side
     * chosen.
     */
    private boolean center;

    /**
     * On an OK result with data, playback restarts from videoUri. The returned Intent's contents
     * are not read.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PICK_FILE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                exoPlayerManager.play(Uri.parse(videoUri));
            }
        }
    }

    @Override
    public void onStartPreview(PreviewView previewView) {
    }

    /**
     * Ends the manager's preview when the user lets go of the time bar.
     */
    @Override
    public void onStopPreview(PreviewView previewView) {
        exoPlayerManager.stopPreview();
    }

    /**
     * Applies the immersive flags again when the window regains focus, for example after a dialog
     * closes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * Stops the manager before finishing, so playback ends before the activity is torn down.
     */
    @Override
    public void onBackPressed() {
        exoPlayerManager.onStop();
        finish();
    }

    /**
     * Asks the manager to start only when it holds no player, so a player that already exists is
     * left alone.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (exoPlayerManager.getPlayer() == null)
        exoPlayerManager.onStart();

    }

    /**
     * Maps the saved "lan" preference to a locale: "en-rUS" gives en, and any other value,
     * including the "fa-rIR" default, gives fa. Below API 22 a country is added (US or IR).
     */
    @Override
    public void onResume() {
        super.onResume();


        Configuration config = getResources().getConfiguration();
        String lang;
        if (Main.sharedPrefs.getString("lan", "fa-rIR").equals("en-rUS")) {
            lang = "en";
        } else {
            lang = "fa";
        }

        Locale locale = new Locale(lang);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (lang.equals("en")) {
                locale = new Locale("en", "US");
            } else {
                locale = new Locale("fa", "IR");
            }

        }
        // Sets the JVM default locale and updates the resources with a fresh Configuration
        // carrying that locale, so string lookups after this use the chosen language.
        Locale.setDefault(locale);
        Configuration config1 = new Configuration();
        config1.locale = locale;
        getResources().updateConfiguration(config1, getResources().getDisplayMetrics());

    }


    @Override
    public void onPause() {
        super.onPause();
        exoPlayerManager.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        exoPlayerManager.onStop();
    }

    @Override
    public void onPreview(PreviewView previewView, int progress, boolean fromUser) {

    }

    /**
     * List adapter that shows each FormatTrack as an R.layout.item row with a radio button. It
     * marks the row whose Id matches Selected, and calls every registered SelectListener when a
     * row's radio button or name is tapped.
     */
    private static class ArrayCheckBox extends ArrayAdapter {

        /**
         * Called with the tapped track and its index in this adapter's list.
         */
        public interface SelectListener {
            void done(ItemsClass.FormatTrack Selected, int Position);
        }

        private final Context context;
        private final List<FormatTrack> list;
        /**
         * Each picker dialog registers one listener, and every tap notifies all registered
         * listeners in order.
         */
        private List<SelectListener> listeners = new ArrayList<>();
        private FormatTrack Selected;

        public void addListener(SelectListener toAdd) {
            listeners.add(toAdd);
        }

        public ArrayCheckBox(Context context, int textViewResourceId, List<FormatTrack> list, FormatTrack Select) {
            super(context, textViewResourceId, list);
            this.Selected = Select;
            this.list = list;
            this.context = context;
        }

        /**
         * Replaces the track that later getView calls will show as checked.
         */
        public void setSelected(FormatTrack Selected) {
            this.Selected = Selected;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(
                    R.layout.item, null);


            // A row is checked when its Id equals Selected's Id. With Selected null, no row is
            // checked.
            if (Selected != null && list.get(position).Id.equals(Selected.Id)) {
                RadioButton cekbox = view.findViewById(R.id.check);
                cekbox.setChecked(true);
            }

            final FormatTrack st = list.get(position);

            RadioButton cekbox = view.findViewById(R.id.check);
            // The listener is attached after the row may already be checked, so marking the
            // current selection does not fire done.
            cekbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    MTC.CloseKeyboard(context);
                    Selected = st;

                    for (SelectListener hl : listeners)
                        hl.done(st, position);

                }
            });

            String Value = st.Name;
            RadioButton radioButton = view.findViewById(R.id.check);
            // A label containing "From phone" hides the radio button and shows the checkIconFirst
            // image in its place.
            radioButton.setVisibility(Value.contains("From phone") ? View.GONE : View.VISIBLE);

            ImageView FirstCheck = view.findViewById(R.id.checkIconFirst);
            FirstCheck.setVisibility(Value.contains("From phone") ? View.VISIBLE : View.GONE);

            ImageView CheType = view.findViewById(R.id.checkIcon);
            // Labels containing "lk" show the checkIcon image.
            CheType.setVisibility(Value.contains("lk") ? View.VISIBLE : View.GONE);


            // Turn language codes into readable language names
            Value = Value.replace("- und", "- English");
            Value = Value.replace("- eng", "- English");
            // "- eng" is replaced before "- en". In the other order "Audio Track #1 - eng" would
            // become "Audio Track #1 - Englishg".
            Value = Value.replace("- en", "- English");
            // "lk" is turned into "fa" first, so the next lines turn it into "Persian".
            Value = Value.replace("lk", "fa");
            Value = Value.replace("jpn", "Japanese");
            Value = Value.replace("fa", "Persian");
            Value = Value.replace("hin", "Hindi");   // before "chi", whose "Chinese" holds "hin"
            Value = Value.replace("chi", "Chinese");
            Value = Value.replace("dan", "Danish");
            Value = Value.replace("ger", "German");
            Value = Value.replace("swe", "Swedish");
            Value = Value.replace("rus", "Russian");
            Value = Value.replace("spa", "Spanish");
            Value = Value.replace("ita", "Italian");
            Value = Value.replace("fre", "French");
            Value = Value.replace("tur", "Turkish");
            TextView Name = view.findViewById(R.id.Name);

            Name.setText(Value);
            // Tapping the name does the same as tapping the radio button: it records the track as
            // Selected and notifies the listeners.
            Name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MTC.CloseKeyboard(context);
                    Selected = st;
                    for (SelectListener hl : listeners)
                        hl.done(st, position);
                }
            });

            return view;
        }
    }

}
