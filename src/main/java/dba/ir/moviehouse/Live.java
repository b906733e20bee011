/*
 * A full-screen video player activity. It reads a video address from its intent and hands it,
 * along with the main player view, a preview player view, the preview time bar layout, a spinner
 * and the play button, to ExoPlayerManager2, which starts playback and drives seek previews. init
 * then wires the controls: audio and subtitle pickers built from the player's current track groups
 * and shown in a DialogPlus stored in Main.DialogP, a rotate button, a cast button, a lock that
 * turns the controller off, and vertical swipes that change window brightness or the music stream
 * volume. The float field volume is shared by the swipe handler, the mute button and the volume
 * bar's listener, and each of them keeps the AudioManager and the bar in step. Lifecycle callbacks
 * forward to the manager, and the nested ArrayCheckBox adapter renders the track lists and reports
 * picks to its listeners.
 */
package dba.ir.moviehouse;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Implements the time bar's preview listener so the manager can stop its preview player when
 * scrubbing ends; only onStopPreview does any work.
 */
public class Live extends AppCompatActivity implements PreviewView.OnPreviewChangeListener {

    /**
     * Set to this in onCreate and used as the Context for the manager, dialogs, adapters and the
     * file chooser.
     */
    private Live context;

    /**
     * Same view as playerView: onCreate looks both up by the same id, so the lock and touch code
     * can use either one interchangeably.
     */
    @BindView(R.id.videoFullScreenPlayer)
    PlayerView videoFullScreenPlayer;
    @BindView(R.id.VIDEO)
    LinearLayout VIDEO;

    @BindView(R.id.Play)
    ImageView Play;
    @BindView(R.id.Counter)
    TextView Counter;
    /**
     * The icon beside Counter in the gesture overlay; the swipe handler switches it between the
     * brightness, speaker and volume images depending on the touch zone.
     */
    ImageView CounterIcon;

    /**
     * The request code that onActivityResult checks; a matching OK result that carries data
     * restarts playback of videoUri.
     */
    private static final int PICK_FILE_REQUEST_CODE = 2;
    private PlayerView playerView;
    private PreviewTimeBar previewTimeBar;
    private PreviewTimeBarLayout previewTimeBarLayout;
    /**
     * Read from the video_uri extra that getStartIntent puts; it stays null if the extra is
     * absent.
     */
    private String videoUri;
    private ExoPlayerManager2 exoPlayerManager;
    ImageView Lock;
    ImageView SoundIcon;
    @BindView(R.id.spinnerVideoDetails)
    ProgressBar spinnerVideoDetails;

    /**
     * Together with downX, this is the position of the last ACTION_DOWN. Every later MOVE event
     * measures its direction from this fixed point, not from the previous event.
     */
    private float downY;
    private float downX;
    /**
     * Music stream volume kept as a float so that swipes can move it in quarter steps; it is
     * truncated to an int whenever it is written to the AudioManager. init replaces the starting
     * value of 100 with the current stream volume.
     */
    float volume = 100;
    /**
     * Set to true in onBackPressed just before finish.
     */
    boolean pressback = false;
    ImageView Rotate, Cast;
    /**
     * Together with diffX, this is the distance from the touch-down point, rounded up; comparing
     * their magnitudes decides whether a move counts as vertical.
     */
    private long diffY;
    private long diffX;
    /**
     * Zone flags for the last touch-down, set by comparing x with half of Main.ScreenHeight; left
     * drives brightness and right drives volume.
     */
    private boolean intLeft;
    private boolean center;
    private boolean intRight;
    /**
     * True while the controls are locked; a touch then only shows the Lock button for a few
     * seconds.
     */
    private boolean lock;

    /**
     * Subtitle text size in dip. init starts it at 20, and the subtitle dialog's size bar changes
     * it.
     */
    private float fontSize;
    /**
     * The currently chosen tracks, kept across dialog openings so each picker can mark the right
     * row; each stays null until first resolved.
     */
    private ItemsClass.FormatTrack SelectedAudio, SelectedSub;

    private ImageButton Srt;
    private ImageButton Voice;

    /**
     * Builds the intent that opens this activity, with the video address under the video_uri key
     * that onCreate reads back.
     */
    public static Intent getStartIntent(Context context, String videoUri) {
        Intent i = new Intent(context, Live.class);
        i.putExtra("video_uri", videoUri);
        return i;
    }

    /**
     * The order of steps matters: the views are found first, then the manager is built and starts
     * playing, then the time bar layout is set up with that manager, and init runs last because
     * its listeners use exoPlayerManager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exo_player);

        context = this;

        videoFullScreenPlayer = findViewById(R.id.videoFullScreenPlayer);
        VIDEO = findViewById(R.id.VIDEO);
        Counter = findViewById(R.id.Counter);
        CounterIcon = findViewById(R.id.CounterIcon);
        playerView = (PlayerView) findViewById(R.id.videoFullScreenPlayer);
        PlayerView previewView = (PlayerView) findViewById(R.id.previewPlayerView);

        // The time bar lives inside the player's controller layout, so it is looked up through
        // playerView rather than through the activity.
        previewTimeBar = playerView.findViewById(R.id.exo_progress);

        previewTimeBarLayout = findViewById(R.id.previewSeekBarLayout);
        // Load the video
        if (getIntent().hasExtra("video_uri")) {
            videoUri = getIntent().getStringExtra("video_uri");
        }

        previewTimeBarLayout.setTintColorResource(R.color.colorPrimary);
        // Registers this activity so that onStopPreview is called when a seek preview ends.
        previewTimeBar.addOnPreviewChangeListener(this);

        // Setup the progress bar and start the preview player
        spinnerVideoDetails = findViewById(R.id.spinnerVideoDetails);
        // Concatenating with "" passes the text "null" to the manager when no extra was given,
        // instead of a null reference.
        exoPlayerManager = new ExoPlayerManager2(context, playerView, previewView, previewTimeBarLayout,
                spinnerVideoDetails, videoUri + "", findViewById(R.id.Play));
        exoPlayerManager.play(Uri.parse(videoUri));
        // Links the time bar layout to the manager so that its seek previews go through it.
        previewTimeBarLayout.setup(exoPlayerManager);

        // The preview player draws on its own surface; raising it as a media overlay on top lets
        // it appear above the main video, and it starts out invisible.
        View surfaceView = previewView.getVideoSurfaceView();
        if (surfaceView instanceof SurfaceView) {
            SurfaceView mVideoSurface = (SurfaceView) surfaceView;
            mVideoSurface.setZOrderMediaOverlay(true);
            mVideoSurface.setZOrderOnTop(true);
            mVideoSurface.setVisibility(View.INVISIBLE);
        }

        init();

    }

    /**
     * Tries three settings screens in turn: the platform Wi-Fi display screen, then a vendor
     * picker action, then the cast settings screen. A toast appears only if all three fail. The
     * outer catch handles only ActivityNotFoundException, while the two inner ones catch any
     * Exception.
     */
    public void DoCast() {
        try {
            Intent intent = new Intent("android.settings.WIFI_DISPLAY_SETTINGS");
            startActivity(intent);
        } catch (ActivityNotFoundException e1) {
            e1.printStackTrace();
            try {
                Intent intent = new Intent("com.samsung.wfd.LAUNCH_WFD_PICKER_DLG");

                startActivity(intent);


            } catch (Exception e) {
                try {
                    Intent intent = new Intent("android.settings.CAST_SETTINGS");
                    startActivity(intent);
                } catch (Exception e2) {
                    Toast.makeText(getApplicationContext(), "Device not supported", Toast.LENGTH_LONG)
                            .show();
                }

            }

        }

    }

    /**
     * Must run after exoPlayerManager exists. It sets immersive full-screen flags, a 20 dip
     * subtitle size and half window brightness, then attaches a listener to every control and to
     * the player's touch events.
     */
    private void init() {
        // Player Setting
        com.google.android.exoplayer2.ui.SubtitleView text = playerView.getSubtitleView();
        LinearLayout Hint = findViewById(R.id.Hint);
        Srt = findViewById(R.id.Srt);
        Voice = findViewById(R.id.Voice);
        Lock = findViewById(R.id.Lock);
        SoundIcon = findViewById(R.id.SoundIcon);
        Rotate = findViewById(R.id.Rotate);
        Cast = findViewById(R.id.Cast);
        // The same immersive flag set is applied again by the lock button, by touches while
        // locked, and in onWindowFocusChanged.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        fontSize = 20;

        text.setFixedTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        // Window brightness runs from 0 to 1; this 0.5 is the starting value that the left-zone
        // swipe then moves in 0.02 steps.
        layout.screenBrightness = 0.5F;
        getWindow().setAttributes(layout);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Builds the audio picker from the player's current track groups, judging each group only
        // by its first format.
        Voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final List<ItemsClass.FormatTrack> Items = new ArrayList<>();

                // A group becomes a row only if its first format has an audio MIME type, an id and
                // a language. Rows are numbered in the order found, so two audio groups with
                // languages eng and fre become Audio Track #1 - eng and Audio Track #2 - fre.
                for (int i = 0; i < exoPlayerManager.getPlayer().getCurrentTrackGroups().length; i++) {
                    for (int j = 0; j < exoPlayerManager.getPlayer().getCurrentTrackGroups().get(i).length; j++) {
                        Format item = exoPlayerManager.getPlayer().getCurrentTrackGroups().get(i).getFormat(j);

                    }
                    String mime = exoPlayerManager.getPlayer().getCurrentTrackGroups().get(i).getFormat(0).sampleMimeType;
                    String lan = exoPlayerManager.getPlayer().getCurrentTrackGroups().get(i).getFormat(0).language;
                    String id = exoPlayerManager.getPlayer().getCurrentTrackGroups().get(i).getFormat(0).id;
                    System.out.println(exoPlayerManager.getPlayer().getCurrentTrackGroups().get(i).getFormat(0));


                    if (mime.contains("audio") && id != null && lan != null) {
                        ItemsClass.FormatTrack audio = new ItemsClass.FormatTrack("Audio Track #" + (Items.size() + 1) + " - " + lan, "Audio Track " + id, id);
                        audio.Lan = lan;
                        Items.add(audio);
                    }

                }
                // Only on the first opening, marks the row whose RealId equals the id of the
                // format the player is now playing. Later openings keep the earlier pick.
                if (Items.size() > 0 && SelectedAudio == null)
                    for (ItemsClass.FormatTrack audio : Items) {

                        if (exoPlayerManager != null && exoPlayerManager.getPlayer() != null && exoPlayerManager.getPlayer().getAudioFormat() != null)
                            if (
                                    audio.RealId.equals(exoPlayerManager.getPlayer().getAudioFormat().id))
                                SelectedAudio = audio;
                    }
                // The adapter marks the row whose Id equals SelectedAudio's Id.
                ArrayCheckBox arrayAdapter = new ArrayCheckBox(context,
                        android.R.layout.simple_list_item_1, Items, SelectedAudio);
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
                View content = getLayoutInflater().inflate(R.layout.selector, null);
                ViewHolder holder = new ViewHolder(content);


                // Stored in Main.DialogP so that the cancel button and the selection listener can
                // dismiss it. The width is Main.ScreenHeight divided by 1.5, so 1080 gives 720.
                Main.DialogP = DialogPlus.newDialog(context)
                        .setContentHolder(holder)
                        .setGravity(Gravity.CENTER)
                        .setContentWidth((int) (Main.ScreenHeight / 1.5))
                        .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setBackgroundColorResId(R.color.transparent)
                        .create();

                Main.DialogP.show();


                TextView cancel = (TextView) content.findViewById(R.id.Cancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Main.DialogP.dismiss();


                    }
                });

                ListView listView = content.findViewById(R.id.List);
                listView.setAdapter(arrayAdapter);
                arrayAdapter.addListener(new ArrayCheckBox.SelectListener() {
                    @Override
                    public void done(ItemsClass.FormatTrack item, int Pos) {
                        // Takes the track groups of renderer 1 from the current mapping; the
                        // override below refers to these groups.
                        TrackGroupArray mappedTrackGroups = exoPlayerManager.getTrackSelector().getCurrentMappedTrackInfo().getTrackGroups(1/*Audio*/);


                        // Pos is the row's position in the dialog list, which holds only audio
                        // rows, and it is used directly as the group index within renderer 1, with
                        // track 0 of that group.
                        DefaultTrackSelector.SelectionOverride override = new DefaultTrackSelector.SelectionOverride(Pos, 0);

                        exoPlayerManager.getTrackSelector().setParameters(exoPlayerManager.getTrackSelector().buildUponParameters().setSelectionOverride(1, mappedTrackGroups, override));
                        SelectedAudio = item;
                        // A second parameter update then caps video at SD size and sets the
                        // preferred audio language to the chosen track's language.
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
        // Builds the subtitle picker: groups whose first format has a subrip MIME type, an id and
        // a language become rows, followed by two fixed rows for loading a file from storage and
        // for Disable.
        Srt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                final List<ItemsClass.FormatTrack> Items = new ArrayList<>();


                for (int i = 0; i < exoPlayerManager.getPlayer().getCurrentTrackGroups().length; i++) {


                    String mime = exoPlayerManager.getPlayer().getCurrentTrackGroups().get(i).getFormat(0).sampleMimeType;
                    String lan = exoPlayerManager.getPlayer().getCurrentTrackGroups().get(i).getFormat(0).language;
                    String id = exoPlayerManager.getPlayer().getCurrentTrackGroups().get(i).getFormat(0).id;
                    System.out.println(exoPlayerManager.getPlayer().getCurrentTrackGroups().get(i).getFormat(0));

                    if (mime.contains("subrip") && id != null && lan != null) {

                        ItemsClass.FormatTrack sub = new ItemsClass.FormatTrack("Subtitle #" + (Items.size() + 1) + " - " + lan, "Subtitle #" + id, id);
                        sub.Lan = lan;
                        Items.add(sub);

                    }


                }

                // The two fixed rows carry the ids -5000 and -5050, which the adapter compares
                // when it marks the selected row; done tells them apart by Name instead.
                Items.add(Items.size(), new ItemsClass.FormatTrack(MTC.StringValue(context, R.string.FromSd), "-5000", "-5000"));
                Items.add(new ItemsClass.FormatTrack("Disable", "-5050", "-5050"));


                // This applies only when nothing has been chosen yet, and Items always holds at
                // least the two fixed rows. With no embedded track, size 2 marks row 0, the
                // storage option; with two tracks, size 4 marks the first track.
                if (Items.size() > 0 && SelectedSub == null) {
                    if (Items.size() == 3)// one track plus the two fixed entries: default to Disable
                        SelectedSub = Items.get(2);
                    else if (Items.size() > 0 && SelectedSub == null) {
                        SelectedSub = Items.get(0);
                    }
                }
                ArrayCheckBox arrayAdapter = new ArrayCheckBox(context,
                        android.R.layout.simple_list_item_1, Items, SelectedSub);
                View content = getLayoutInflater().inflate(R.layout.selector, null);
                ViewHolder holder = new ViewHolder(content);


                // Slightly narrower than the audio dialog: 1080 / 1.6 gives 675.
                Main.DialogP = DialogPlus.newDialog(context)
                        .setContentHolder(holder)
                        .setGravity(Gravity.CENTER)
                        .setContentWidth((int) (Main.ScreenHeight / 1.6F))
                        .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setBackgroundColorResId(R.color.transparent)
                        .create();
                TextView Title = content.findViewById(R.id.Title);
                Title.setText(MTC.StringValue(context, R.string.Select_Sub));


                TextView FontSize = content.findViewById(R.id.FontSize);

                final DiscreteSeekBar sizebar = content.findViewById(R.id.StrSize);

                // Makes the font-size row visible, which is the parent of the FontSize label; the
                // audio dialog leaves it as the layout defines it.
                LinearLayout parent = (LinearLayout) FontSize.getParent();
                parent.setVisibility(VISIBLE);

                // The size bar runs from 0 to 40 and is seeded from fontSize, which keeps its
                // value across dialog openings within this activity. Each change resizes both the
                // preview label and both subtitle views, the player's in dip.
                sizebar.setMax(40);
                sizebar.setProgress((int) fontSize);
                FontSize.setTextSize(fontSize);
                sizebar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {


                        fontSize = value;
                        FontSize.setTextSize(fontSize);
                        text.setFixedTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
                        ((SubtitleView) findViewById(R.id.subs_box)).setTextSize(fontSize);
                    }

                    @Override
                    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                    }


                });

                Main.DialogP.show();


                TextView cancel = (TextView) content.findViewById(R.id.Cancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Main.DialogP.dismiss();


                    }
                });

                ListView listView = content.findViewById(R.id.List);
                listView.setAdapter(arrayAdapter);
                arrayAdapter.addListener(new ArrayCheckBox.SelectListener() {
                    @Override
                    public void done(final ItemsClass.FormatTrack Selected, int Pos) {
                        // Dispatches on the row's Name: #Subtitle Server only shows the player's
                        // subtitle view, Disable hides both subtitle views, the storage string
                        // opens a file chooser, and any other name is an embedded track.
                        String name = Selected.Name;

                        if (name.equals("#Subtitle Server")) {

                            text.setVisibility(VISIBLE);
                            Main.DialogP.dismiss();

                        } else if (name.equals("Disable")) {

                            text.setVisibility(GONE);
                            findViewById(R.id.subs_box).setVisibility(GONE);
                            Main.DialogP.dismiss();

                            // Disable is remembered so that the next opening marks it.
                            SelectedSub = Selected;


                        } else if (name.equals(MTC.StringValue(context, R.string.FromSd))) {


                            Main.DialogP.dismiss();

                            // The chooser starts at the root of external storage. SelectedSub
                            // changes only once a file is picked, so a cancelled chooser keeps the
                            // earlier choice marked.
                            new ChooserDialog(context)
                                    .withStartFile(Environment.getExternalStorageDirectory().getAbsolutePath())
                                    .withChosenListener(new ChooserDialog.Result() {
                                        @Override
                                        public void onChoosePath(String path, File pathFile) {

                                            SelectedSub = Selected;
                                            // The subs_box view is given the player and the chosen
                                            // file as a SubRip source, and then both subtitle
                                            // views are made visible.
                                            SubtitleView srtView = (SubtitleView) findViewById(R.id.subs_box);
                                            srtView.setPlayer(exoPlayerManager.getPlayer());
                                            srtView.setSubSource(pathFile, "application/x-subrip");
                                            srtView.setVisibility(VISIBLE);
                                            text.setVisibility(VISIBLE);


                                        }
                                    })
                                    // to handle the back key pressed or clicked outside the dialog:
                                    .withOnCancelListener(new DialogInterface.OnCancelListener() {
                                        // Reached when the chooser is backed out of or touched
                                        // outside; it only logs and cancels the dialog.
                                        public void onCancel(DialogInterface dialog) {
                                            Log.d("CANCEL", "CANCEL");
                                            dialog.cancel();

                                        }
                                    })
                                    .build()
                                    .show();


                        } else {
                            // An embedded track is selected by setting the preferred text
                            // language, with video capped at SD, rather than by a group override
                            // as the audio picker does.
                            SelectedSub = Selected;
                            text.setVisibility(VISIBLE);

                            exoPlayerManager.getTrackSelector().setParameters(exoPlayerManager.getTrackSelector().buildUponParameters()
                                    .setMaxVideoSizeSd()
                                    .setPreferredTextLanguage(SelectedSub.Lan));
                            Main.DialogP.dismiss();


                        }
                    }
                });
            }


        });

        // Always requests a landscape orientation: reverse landscape when the display reports
        // ROTATION_90 and normal landscape otherwise. Starting from landscape, repeated presses
        // therefore flip the picture between the two.
        Rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int rotation = context.getResources().getConfiguration().orientation;


                WindowManager mWindowManager = (WindowManager) context.getSystemService(WINDOW_SERVICE);
                int defaultOrientation = mWindowManager.getDefaultDisplay().getOrientation();
                if (defaultOrientation == Surface.ROTATION_90)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            }
        });

        Cast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DoCast();

            }
        });
        // Locking hides cast, rotate and the lock button itself, reapplies full screen and turns
        // the controller off. Unlocking is only reachable by tapping Lock during the five seconds
        // that a locked touch shows it. Unlocking re-enables the controller, shows the buttons
        // again and resets the icon.
        Lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!lock) {
                    Cast.setVisibility(GONE);
                    Rotate.setVisibility(GONE);
                    Lock.setImageResource(R.drawable.ic_mainlock);

                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
                    Lock.setVisibility(GONE);
                    lock = true;
                    playerView.setUseController(false);
                    playerView.hideController();
                } else {
                    videoFullScreenPlayer.setUseController(true);
                    videoFullScreenPlayer.showController();
                    Rotate.setVisibility(VISIBLE);
                    Cast.setVisibility(VISIBLE);
                    Lock.setImageResource(R.drawable.ic_lock_vid);
                    lock = false;


                }
            }
        });


        // The Hint overlay fades out over 5000 ms and is set to GONE when the animation ends, so
        // it stays hidden afterwards.
        Animation animationFadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out_center);
        animationFadeOut.setDuration(5000);
        Hint.setAnimation(animationFadeOut);
        animationFadeOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                Hint.setVisibility(GONE);

            }
        });


        final DiscreteSeekBar volumeseekBar = (org.adw.library.widgets.discreteseekbar.DiscreteSeekBar) findViewById(R.id.Volume);
        volumeseekBar.setScrubberColor(Color.WHITE);

        // Writing the stream's own current level back leaves the sound as it is; the float volume
        // is then seeded from that level.
        final AudioManager mAudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC), 0);
        volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // On ACTION_DOWN while locked, it reapplies full screen, shows Lock for 5 s (hiding it
        // again only if still locked) and returns false. While unlocked, it toggles the controller
        // together with the cast, rotate and lock buttons, records the down point and zone, and
        // returns true so the view keeps receiving the gesture's later events.
        videoFullScreenPlayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (lock == true) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_FULLSCREEN);
                        Lock.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (lock) {
                                    Lock.setVisibility(GONE);


                                }
                            }
                        }, 5000);
                        return false;
                    } else {
                        if (videoFullScreenPlayer.isControllerVisible()) {
                            videoFullScreenPlayer.setUseController(false);
                            videoFullScreenPlayer.hideController();
                            Rotate.setVisibility(GONE);
                            Cast.setVisibility(GONE);
                            Lock.setVisibility(GONE);


                        } else {


                            videoFullScreenPlayer.setUseController(true);
                            videoFullScreenPlayer.showController();
                            Cast.setVisibility(VISIBLE);
                            Rotate.setVisibility(VISIBLE);
                            Lock.setVisibility(VISIBLE);


                        }
                        downX = event.getX();
                        downY = event.getY();
                        // With a ScreenHeight of 1080, a touch at x = 400 picks the left zone
                        // (brightness) and x = 800 the right zone (volume). A touch at exactly 540
                        // leaves the zone flags from the previous gesture in place.
                        if (event.getX() < Main.ScreenHeight / 2) {
                            intLeft = true;
                            intRight = false;
                            center = false;
                        } else if (event.getX() > Main.ScreenHeight / 2) {
                            intLeft = false;
                            intRight = true;
                            center = false;
                        }


                    }
                    return true;
                }
                // Only MOVE and UP reach this switch, because DOWN has already returned above.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        LinearLayout parent1 = (LinearLayout) Counter.getParent();
                        parent1.setVisibility(VISIBLE);
                        float currentXPosition = event.getX();
                        final float currentYPosition = event.getY();

                        // Only a mostly vertical move adjusts anything. For example, a down at
                        // (100, 500) followed by a move to (110, 440) gives dx = 10 and dy = -60,
                        // so the move counts as vertical and upward.
                        diffX = (long) Math.ceil(event.getX() - downX);
                        diffY = (long) Math.ceil(event.getY() - downY);
                        float absY = Math.abs(diffY);
                        float absX = Math.abs(diffX);
                        if (absY > absX) {

                            if (intLeft) {
                                CounterIcon.setImageResource(R.drawable.ic_brightness);
                                WindowManager.LayoutParams layout = getWindow().getAttributes();
                                float brightness = layout.screenBrightness;

                                // Because direction is measured from the fixed down point, every
                                // MOVE event below the start lowers brightness by another 0.02, so
                                // the rate follows the number of events rather than the distance
                                // moved.
                                if (downY < currentYPosition) {
                                    if (layout.screenBrightness > 0) {
                                        brightness -= 0.02F;
                                        if (brightness <= 0.0f) {
                                            brightness = 0.0f;
                                        }
                                    }
                                    layout.screenBrightness = brightness;
                                    getWindow().setAttributes(layout);

                                } else if (downY > currentYPosition) {
                                    if (layout.screenBrightness < 1) {
                                        brightness += 0.02F;
                                        if (brightness >= 1.0F) {
                                            brightness = 1.0F;
                                        }
                                    }
                                    layout.screenBrightness = brightness;
                                    getWindow().setAttributes(layout);


                                }
                                // Shown as brightness times 15, truncated: 0.5 shows 7 and full
                                // brightness shows 15.
                                Counter.setText((int) (brightness * 15) + "");
                            } else if (center) {
                                // Uses the same quarter-step volume logic as the right zone below,
                                // with a speaker icon.
                                CounterIcon.setImageResource(R.drawable.ic_speaker);
                                // down

                                if (downY < currentYPosition) {
                                    if (volume > 0)
                                        volume -= 0.25f;
                                    if (volume <= 0.0f) {
                                        volume = 0.0f;
                                    }
                                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) volume, 0);
                                }

                                // up
                                else if (downY > currentYPosition) {
                                    if (volume < mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC))
                                        volume += 0.25f;
                                    if (volume >= mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
                                        volume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                                    }
                                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) volume, 0);
                                }
                                Counter.setText((int) volume + "");
                                volumeseekBar.setProgress((int) volume);

                            } else if (intRight) {
                                CounterIcon.setImageResource(R.drawable.jc_volume_icon);
                                // Volume down
                                if (downY < currentYPosition) {
                                    // Each MOVE event changes volume by 0.25, so four events move
                                    // the stream by one whole step. The stream receives the
                                    // truncated value, so 6.75 sets it to 6, and volume is clamped
                                    // to the range from 0 to the stream's maximum.
                                    if (volume > 0)
                                        volume -= 0.25f;
                                    if (volume <= 0.0f) {
                                        volume = 0.0f;
                                    }
                                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) volume, 0);
                                }

                                // Volume up
                                else if (downY > currentYPosition) {
                                    if (volume < mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC))
                                        volume += 0.25f;
                                    if (volume >= mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
                                        volume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                                    }
                                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) volume, 0);
                                }
                                Counter.setText((int) volume + "");
                                volumeseekBar.setProgress((int) volume);
                            }
                        }
                        break;

                    // Lifting the finger hides the counter overlay, which each MOVE event shows
                    // again.
                    case MotionEvent.ACTION_UP:
                        parent1 = (LinearLayout) Counter.getParent();
                        parent1.setVisibility(GONE);
                        break;


                }
                return false;
            }


        });
        // Toggles mute. Any nonzero volume goes to 0, and from 0 it restores the fixed level 5
        // rather than the earlier level. The bar update then triggers the bar's listener, which
        // sets the icon again.
        SoundIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (volume != 0) {
                    volume = 0;
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                    volumeseekBar.setProgress(0);
                    SoundIcon.setImageResource(R.drawable.ic_sound_off);
                } else {
                    volume = 5;
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
                    volumeseekBar.setProgress(5);
                    SoundIcon.setImageResource(R.drawable.ic_sound_on);
                }

            }
        });
        // The max and the starting progress come from the music stream, so bar values map one to
        // one onto stream steps. Setting the progress before the listener is attached keeps this
        // first setProgress from reaching the listener.
        volumeseekBar.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeseekBar.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        volumeseekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {

                // Only user drags write to the stream. Programmatic setProgress calls still update
                // the icon; volume takes the bar's whole-number value unless it is the swipe's own
                // truncated volume, so a swipe keeps its quarter steps.
                if (fromUser)
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
                SoundIcon.setImageResource(value == 0 ? R.drawable.ic_sound_off : R.drawable.ic_sound_on);


                if (value != (int) volume) volume = value;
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
     * Only an OK result for request code 2 with non-null data restarts playback, and it replays
     * videoUri, not anything taken from data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_FILE_REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                exoPlayerManager.play(Uri.parse(videoUri));
            }
        }
    }

    /**
     * Calls the manager's onStart only while it reports no player.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (exoPlayerManager.getPlayer() == null) {
            exoPlayerManager.onStart();
        }


    }

    /**
     * Uses en when the lan preference is en-rUS and fa for any other value, including the fa-rIR
     * default. Below API 22 the locale also gets a country. It sets the layout direction on the
     * current configuration and the JVM default locale, then pushes a new Configuration holding
     * only the locale.
     */
    @Override
    public void onResume() {
        super.onResume();
        Configuration configuration = getResources().getConfiguration();

        String language = Main.sharedPrefs.getString("lan", "fa-rIR").equals("en-rUS") ? "en" : "fa";

        Locale locale2 = new Locale(language);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1)
            locale2 = language.equals("en") ? new Locale("en", "US") : new Locale("fa", "IR");
        configuration.setLayoutDirection(locale2);
        Locale.setDefault(locale2);

        Configuration config2 = new Configuration();
        config2.locale = locale2;

        getResources().updateConfiguration(config2, getResources().getDisplayMetrics());


        // Clears the manager's CallResume flag on every resume once the manager exists.
        if(exoPlayerManager!=null)
            exoPlayerManager.CallResume=false;

    }

    @Override
    public void onPause() {
        super.onPause();
        exoPlayerManager.onPause();
    }

    /**
     * After onBackPressed this runs the manager's onStop a second time, because finish leads to
     * onStop.
     */
    @Override
    public void onStop() {
        super.onStop();
        exoPlayerManager.onStop();
    }

    /**
     * Called by the time bar when scrubbing ends; the other two preview callbacks do nothing.
     */
    @Override
    public void onStopPreview(PreviewView v) {
        exoPlayerManager.stopPreview();
    }

    @Override
    public void onPreview(PreviewView v, int progress, boolean fromUser) {
    }

    @Override
    public void onStartPreview(PreviewView v) {
    }

    /**
     * Restores immersive full screen whenever the window regains focus, for example after one of
     * the dialogs closes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * Stops the manager before finishing, so playback ends before the activity's own onPause and
     * onStop run.
     */
    @Override
    public void onBackPressed() {
        exoPlayerManager.onStop();
        pressback=true;
        finish();
    }

    /**
     * Adapter for both track pickers. It inflates a fresh row for every position without reusing
     * convertView, marks the row whose Id equals Selected.Id, and calls every listener when a
     * row's radio button changes or its label is tapped.
     */
    private static class ArrayCheckBox extends ArrayAdapter {
        private ItemsClass.FormatTrack Selected;
        private final List<ItemsClass.FormatTrack> list;
        /**
         * The listeners accumulate; each dialog opening builds a new adapter and adds exactly one
         * listener to it.
         */
        private List<SelectListener> listeners = new ArrayList<>();
        private final Context context;

        public void addListener(SelectListener listener) {
            listeners.add(listener);
        }

        public interface SelectListener {
            void done(ItemsClass.FormatTrack Selected, int Pos);
        }

        public ArrayCheckBox(Context context, int resource, List<ItemsClass.FormatTrack> list, ItemsClass.FormatTrack Selected) {
            super(context, resource, list);
            this.Selected = Selected;
            this.list = list;
            this.context = context;
        }

        /**
         * Only replaces the field; rows already on screen reflect the change the next time getView
         * runs for them.
         */
        public void setSelected(ItemsClass.FormatTrack Selected) {
            this.Selected = Selected;
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.item, null);
            // The checked state is set before the change listener is attached, so marking the
            // saved row does not fire done.
            if (Selected != null && list.get(position).Id.equals(Selected.Id))
                ((RadioButton) view.findViewById(R.id.check)).setChecked(true);


            // The radio listener ignores isChecked. A RadioButton does not uncheck itself when
            // tapped, so tapping the button of an already marked row fires nothing. Rows whose
            // name contains From phone show an icon instead of the radio, and a name containing lk
            // shows a second icon.
            final ItemsClass.FormatTrack item = list.get(position);
            ((RadioButton) view.findViewById(R.id.check)).setOnCheckedChangeListener((buttonView, isChecked) -> {
                MTC.CloseKeyboard(context);
                Selected = item;
                for (SelectListener listener : listeners) {
                    listener.done(item, position);
                }


            });
            ((RadioButton) view.findViewById(R.id.check)).setVisibility(item.Name.contains("From phone") ? GONE : VISIBLE);
            ((ImageView) view.findViewById(R.id.checkIconFirst)).setVisibility(item.Name.contains("From phone") ? VISIBLE : GONE);
            ((ImageView) view.findViewById(R.id.checkIcon)).setVisibility(item.Name.contains("lk") ? VISIBLE : GONE);
            // The replacements run in sequence on the whole label, so their order matters: "lk"
            // first becomes "fa", and the later "fa" step turns it into "Persian". "- und",
            // "- eng" and "- en" all end up as "- English"; "hin" goes before "chi", whose "Chinese"
            // holds "hin". Each replacement also applies to those letters
            // anywhere in the label, not only to the language code.
            String name = item.Name.replace("- und", "- English").replace("- eng", "- English").replace("- en", "- English")
                    .replace("lk", "fa").replace("jpn", "Japanese").replace("fa", "Persian")
                    .replace("hin", "Hindi").replace("chi", "Chinese").replace("dan", "Danish")
                    .replace("ger", "German").replace("swe", "Swedish").replace("rus", "Russian")
                    .replace("spa", "Spanish").replace("ita", "Italian").replace("fre", "French").replace("tur", "Turkish");

            ((TextView) view.findViewById(R.id.Name)).setText(name);
            ((TextView) view.findViewById(R.id.Name)).setOnClickListener(new View.OnClickListener() {
                // Tapping the label reports the row just like the radio does, and it also works on
                // the row that is already selected.
                @Override
                public void onClick(View v) {
                    MTC.CloseKeyboard(context);
                    Selected = item;
                    for (SelectListener listener : listeners) {
                        listener.done(item, position);
                    }
                }
            });
            return view;
        }
    }


}
