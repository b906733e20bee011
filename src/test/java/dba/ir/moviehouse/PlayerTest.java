/*
 * Drives the Live player screen under Robolectric. open seeds Main's statics (shared preferences
 * and screen size), starts Live through Host with its start intent, takes the private
 * exoPlayerManager by reflection, and settles until the stream ends or fails. The tests then work
 * the screen through views found by id or by their text (find, checked, pick), raw touch and key
 * events, and clicks. They check ExoPlayer's state, the track selector's parameters, the subtitle
 * views and the system services. The fields host, m and p are set only by open, so a test reads
 * them after calling it; srtParsing parses first and opens afterwards.
 */
package dba.ir.moviehouse;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.TreeMap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Live started as Film_Detail's Watch online starts it, playing a film's 720 link from the backend. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Film 1's link, the one most tests play; missingStreamShowsPlayToRetry swaps the 1 for 99 to
     * get a link the backend does not serve.
     */
    static final String LINK = "https://dl.media-app.example/video/1-720.mp4";   // film 1's 720 link in stubs/data.json
    /**
     * These three are replaced on each open call, so they always refer to the most recently
     * started Live and its player.
     */
    Host host;
    ExoPlayerManager2 m;
    SimpleExoPlayer p;

    /** Sets Main's statics as Main does, starts Live with Film_Detail's intent, and lets the stream play out or fail. */
    void open(String url) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Uses the same preferences name as Main, so Live reads the same stored values it would
        // after Main ran; this must happen before Host.start.
        Main.sharedPrefs = app.getSharedPreferences("sharedBuyApp", Context.MODE_PRIVATE);
        android.view.Display d = ((android.view.WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Main.ScreenWidth = d.getWidth();
        Main.ScreenHeight = d.getHeight();
        // host.top is the started Live activity, which every later lookup goes through.
        host = Host.start(Live.getStartIntent(app, url));
        // exoPlayerManager is private on Live, so it is read by reflection; if the field is
        // renamed, every test fails here with NoSuchFieldException.
        Field f = Live.class.getDeclaredField("exoPlayerManager");
        f.setAccessible(true);
        m = (ExoPlayerManager2) f.get(host.top);
        p = m.getPlayer();
        // Loading runs on the player's own threads, so the looper is settled until playback
        // reaches STATE_ENDED or an error appears; because until gives up after 20 rounds, a
        // stalled load shows up later as a failed assertion.
        until(() -> p.getPlaybackState() == Player.STATE_ENDED || p.getPlayerError() != null);
    }

    View v(int id) {
        // Looks only in the top activity's layout; an id that is not there yields null.
        return host.top.findViewById(id);
    }

    void touch(View v, int action, float x, float y) {
        // The event starts at downTime 0 with meta state 0 and is handed straight to the view,
        // without going through the window.
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** The track dialog's row (or any view) showing this text. */
    View find(View v, String s) {
        // Depth-first, in child-index order: it returns the first TextView whose text exactly
        // equals s, or null when none matches, so callers that dereference the result need the
        // text to be showing.
        if (v instanceof TextView && s.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = find(((ViewGroup) v).getChildAt(i), s);
                if (r != null) return r;
            }
        return null;
    }

    boolean checked(String row) {
        // Goes from the label's TextView to its parent row and reads that row's R.id.check
        // RadioButton; this needs the label to be a direct child of the row that holds the check.
        return ((RadioButton) ((View) find(host.top.getWindow().getDecorView(), row).getParent()).findViewById(R.id.check)).isChecked();
    }

    void pick(String row) {
        // Clicks the label itself, then settles so the dialog's click handler and any player
        // updates it starts have run before the caller asserts.
        find(host.top.getWindow().getDecorView(), row).performClick();
        host.settle();
    }

    /** Settles until the player, loading on its own threads, gets there (or gives up). */
    void until(java.util.function.BooleanSupplier done) {
        // Stops as soon as done is true, or after 20 settle rounds; it never fails on its own, so
        // the caller's assertions reveal a timeout.
        for (int i = 0; i < 20 && !done.getAsBoolean(); i++) host.settle();
    }

    void at(long ms) {
        // Pausing first keeps playback from moving past ms while settling, so subtitle and
        // position checks read a fixed time.
        p.setPlayWhenReady(false);
        p.seekTo(ms);
        host.settle();
    }

    /** The link's file comes from the backend; its tracks are read, it plays to its end; scrubbing shows the preview and moves playback. */
    @Test
    public void playsFilmLinkWithScrubPreview() throws Exception {
        open(LINK);
        TrackGroupArray g = p.getCurrentTrackGroups();
        // Group order from the file: 0 video, 1 English audio, 2 Persian audio, 3 tx3g text.
        assertEquals(4, g.length);
        assertEquals("video/avc", g.get(0).getFormat(0).sampleMimeType);
        assertEquals("en", g.get(1).getFormat(0).language);
        assertEquals("fa", g.get(2).getFormat(0).language);
        assertEquals("application/x-quicktime-tx3g", g.get(3).getFormat(0).sampleMimeType);
        assertEquals(Player.STATE_ENDED, p.getPlaybackState());
        // The file is 3000 ms long, which the scrub arithmetic below depends on.
        assertEquals(3000, p.getDuration());
        assertEquals(View.GONE, v(R.id.spinnerVideoDetails).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.Play).getVisibility());

        View bar = v(R.id.exo_progress);
        PlayerView preview = (PlayerView) v(R.id.previewPlayerView);
        assertNull(preview.getPlayer().getPlayerError());
        float y = bar.getHeight() / 2f;
        // Pressing at half width and dragging to a third puts the scrub position at about 3000 / 3
        // = 1000 ms.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() / 3f, y);
        host.settle();
        assertEquals(View.VISIBLE, v(R.id.previewFrameLayout).getVisibility());
        assertEquals(View.VISIBLE, preview.getVideoSurfaceView().getVisibility());
        // While the user drags, playback is paused and the Play button is hidden, so only the
        // preview moves.
        assertFalse(p.getPlayWhenReady());
        assertEquals(View.GONE, v(R.id.Play).getVisibility());
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 3f, y);
        // Lifting the finger hides the preview frame as INVISIBLE rather than GONE, seeks the
        // player to the drag point (1000 ms, with 60 ms tolerance) and resumes playback.
        assertEquals(View.INVISIBLE, v(R.id.previewFrameLayout).getVisibility());
        assertEquals(1000, p.getCurrentPosition(), 60);
        assertTrue(p.getPlayWhenReady());
    }

    /** A link the backend does not serve stops the player with an error; Play tries again. */
    @Test
    public void missingStreamShowsPlayToRetry() throws Exception {
        open("https://dl.media-app.example/video/99-720.mp4");
        assertNotNull(p.getPlayerError());
        // After the error the player is idle, and the screen shows Play instead of the spinner.
        assertEquals(Player.STATE_IDLE, p.getPlaybackState());
        assertEquals(View.GONE, v(R.id.spinnerVideoDetails).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.Play).getVisibility());
        v(R.id.Play).performClick();
        // Play prepares again at once, and the same missing link brings it back to idle.
        assertEquals(Player.STATE_BUFFERING, p.getPlaybackState());
        until(() -> p.getPlaybackState() == Player.STATE_IDLE);
        assertEquals(Player.STATE_IDLE, p.getPlaybackState());
    }

    /** Voice: one row per audio track, the playing one checked; picking the second overrides renderer 1 and plays it. */
    @Test
    public void choosesAudioTrack() throws Exception {
        // Robolectric has no decoders: a pass-through AAC decoder stands in for the phone's, so an audio track plays.
        MediaFormat aac = new MediaFormat();
        aac.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
        // Registers an AAC entry in the codec list, so ExoPlayer finds a decoder for the audio
        // mime type.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("aac").setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(aac).build()).build());
        // Both 100000 values are buffer sizes, and the lambda copies each input buffer to the
        // output unchanged.
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(100000, 100000, (in, out) -> out.put(in)));
        open(LINK);
        assertEquals("en", p.getAudioFormat().language);
        host.click(R.id.Voice);
        // Rows are labelled "Audio Track #n - Language", and the checked row is the track playing
        // now.
        assertTrue(checked("Audio Track #1 - English"));
        assertFalse(checked("Audio Track #2 - Persian"));
        pick("Audio Track #2 - Persian");
        DefaultTrackSelector s = m.getTrackSelector();
        // Renderer index 1 is the audio renderer in the mapped track info; its group 1 is the
        // Persian track.
        TrackGroupArray audio = s.getCurrentMappedTrackInfo().getTrackGroups(1);
        assertEquals("fa", audio.get(1).getFormat(0).language);
        // Picking the row sets both a selection override on renderer 1 pointing at group 1 and a
        // preferred audio language of fa.
        assertEquals(1, s.getParameters().getSelectionOverride(1, audio).groupIndex);
        assertEquals("fa", s.getParameters().preferredAudioLanguages.get(0));
        // The dialog closes once a row is picked.
        assertNull(find(host.top.getWindow().getDecorView(), "Audio Track #1 - English"));
        // The film has already ended, so it is rewound and played, and the renderer then reports
        // the newly selected format.
        at(0);
        p.play();
        host.settle();
        assertEquals("fa", p.getAudioFormat().language);
    }

    /** Srt: the from-phone row (an icon, no radio button), size bar, Disable, and a .srt loaded from the phone
     *  through the chooser, shown in time at the chosen size; Disable hides it. */
    @Test
    public void subtitleSizeDisableAndFromPhone() throws Exception {
        open(LINK);
        // The from-phone row is matched by its localized label, read from resources.
        String fromSd = MTC.StringValue(host.top, R.string.FromSd);
        host.click(R.id.Srt);
        // The embedded text track is tx3g, not SubRip, so only the two fixed rows are listed.
        assertNotNull(find(host.top.getWindow().getDecorView(), fromSd));
        assertTrue(checked(fromSd));
        View fromSdRow = (View) find(host.top.getWindow().getDecorView(), fromSd).getParent();
        assertEquals(View.VISIBLE, fromSdRow.findViewById(R.id.checkIconFirst).getVisibility());   // its icon, not a radio button
        assertEquals(View.GONE, fromSdRow.findViewById(R.id.check).getVisibility());
        SeekBar size = (SeekBar) v(R.id.StrSize);
        // 20 is the size the bar starts at.
        assertEquals(20, size.getProgress());
        size.setProgress(30);
        TextView label = (TextView) v(R.id.FontSize);
        // The label takes the size in sp, so its pixel size is 30 × scaledDensity.
        assertEquals(30 * label.getResources().getDisplayMetrics().scaledDensity, label.getTextSize(), 0.1);
        // SubtitleView's defaultTextSize is private, so it is read by reflection; it holds the
        // size in pixels as 30 × density, not the scaled density.
        Field exoSize = com.google.android.exoplayer2.ui.SubtitleView.class.getDeclaredField("defaultTextSize");
        exoSize.setAccessible(true);
        assertEquals(30 * label.getResources().getDisplayMetrics().density,
                (float) exoSize.get(((PlayerView) v(R.id.videoFullScreenPlayer)).getSubtitleView()), 0.1);
        TextView subs = (TextView) v(R.id.subs_box);
        // The custom subs_box used for files from the phone is kept at the same pixel size as the
        // label.
        assertEquals(label.getTextSize(), subs.getTextSize(), 0.1);
        pick("Disable");
        // Disable hides ExoPlayer's own subtitle view.
        assertEquals(View.GONE, ((PlayerView) v(R.id.videoFullScreenPlayer)).getSubtitleView().getVisibility());

        host.click(R.id.Srt);
        // The chosen size (30) and the Disable choice are both still there when the dialog is
        // opened again.
        assertEquals(30, ((SeekBar) v(R.id.StrSize)).getProgress());
        assertTrue(checked("Disable"));
        File srt = new File(Environment.getExternalStorageDirectory(), "film.srt");
        try (FileWriter w = new FileWriter(srt)) {
            // Block 1 runs from 500 to 1500 ms and has bold tags; block 2 runs from 2000 to 2800
            // ms; lines end in CRLF.
            w.write("1\r\n00:00:00,500 --> 00:00:01,500\r\nHello <b>there</b>\r\n\r\n2\r\n00:00:02,000 --> 00:00:02,800\r\nSecond\r\n");
        }
        pick(fromSd);
        ListView files = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // The chooser lists ".." first and then the files, so film.srt is at position 1.
        assertEquals("..", files.getAdapter().getItem(0));
        assertEquals("film.srt", files.getAdapter().getItem(1));
        files.performItemClick(null, 1, 1);
        assertEquals(View.VISIBLE, subs.getVisibility());
        at(1000);
        // 1000 ms falls inside block 1, and the tags are stripped from the shown text.
        assertEquals("Hello there", subs.getText().toString().trim());
        at(1800);
        // 1800 ms falls between the two blocks, so the box is empty.
        assertEquals("", subs.getText().toString().trim());
        at(2300);
        assertEquals("Second", subs.getText().toString().trim());
        host.click(R.id.Srt);
        pick("Disable");
        at(1000);
        // Disable also hides subs_box for a loaded file, not just the embedded subtitle view.
        assertEquals(View.GONE, subs.getVisibility());
    }

    /** Srt, embedded: a film's MKV link carries a SubRip track; it is listed (one track: Disable checked) and picked by language. */
    @Test
    public void choosesEmbeddedSubtitle() throws Exception {
        open("https://dl.media-app.example/video/3-720.mkv");   // film 3's 720 link
        host.click(R.id.Srt);
        // With a single text track, Disable is the checked row until a track is picked.
        assertTrue(checked("Disable"));
        pick("Subtitle #1 - Persian");
        // Embedded tracks are chosen through the preferred text language, not through an override.
        assertEquals("fa", m.getTrackSelector().getParameters().preferredTextLanguages.get(0));
        assertEquals(View.VISIBLE, ((PlayerView) v(R.id.videoFullScreenPlayer)).getSubtitleView().getVisibility());
    }

    /** SubtitleView's .srt rules: blocks keyed by start, times to ms, lines joined; a broken file shows nothing. */
    @Test
    public void srtParsing() throws Exception {
        TreeMap<Long, SubtitleView.Line> t = SubtitleView.parse(new ByteArrayInputStream(
                "1\n01:02:03,456 --> 01:02:05,000\nOne\nTwo\n\n\n2\n00:00:01,000 --> 00:00:02,000\nFirst\n\n\n".getBytes("UTF-8")));   // blank lines between and after blocks
        assertEquals(2, t.size());
        // Keys are start times in ms and the TreeMap sorts them, so the block written second (1000
        // ms) comes first.
        assertEquals(1000L, (long) t.firstKey());
        // 01:02:03,456 converts to 3600000 + 120000 + 3000 + 456 = 3723456 ms.
        assertEquals(3723456L, t.lastEntry().getValue().from);
        assertEquals(3725000L, t.lastEntry().getValue().to);
        // Each text line is kept with a trailing newline, including the last one.
        assertEquals("One\nTwo\n", t.lastEntry().getValue().text);

        open(LINK);
        File bad = new File(Environment.getExternalStorageDirectory(), "bad.srt");
        try (FileWriter w = new FileWriter(bad)) {
            w.write("1\nno timing here\n");
        }
        SubtitleView subs = (SubtitleView) v(R.id.subs_box);
        // subs_box follows this player's position, so it can be driven here without going through
        // the chooser.
        subs.setPlayer(p);
        subs.setSubSource(bad, "application/x-subrip");
        at(1000);
        // A file with no valid timing line yields no entries, so the box stays empty at any
        // position.
        assertEquals("", subs.getText().toString());
    }

    /** Lock, Rotate, Cast. */
    @Test
    public void lockRotateCast() throws Exception {
        open(LINK);
        PlayerView player = (PlayerView) v(R.id.videoFullScreenPlayer);
        host.click(R.id.Lock);
        // Lock turns the controller off and hides all three buttons.
        assertFalse(player.getUseController());
        for (int id : new int[]{R.id.Lock, R.id.Rotate, R.id.Cast}) assertEquals(View.GONE, v(id).getVisibility());
        touch(player, MotionEvent.ACTION_DOWN, 50, 100);
        // A touch while locked shows the Lock button again.
        assertEquals(View.VISIBLE, v(R.id.Lock).getVisibility());
        host.settle();
        // Settling runs the delayed hide, so Lock disappears again.
        assertEquals(View.GONE, v(R.id.Lock).getVisibility());
        touch(player, MotionEvent.ACTION_DOWN, 50, 100);
        host.click(R.id.Lock);
        assertTrue(player.getUseController());
        assertEquals(View.VISIBLE, v(R.id.Rotate).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.Cast).getVisibility());

        host.click(R.id.Rotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.top.getRequestedOrientation());
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        host.click(R.id.Rotate);
        // Once the display reports ROTATION_90, the next Rotate click asks for the reverse
        // landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, host.top.getRequestedOrientation());
        host.click(R.id.Cast);
        assertEquals("android.settings.WIFI_DISPLAY_SETTINGS", shadowOf(host.top).getNextStartedActivity().getAction());
        // A phone with none of the three mirroring screens.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        host.click(R.id.Cast);
        assertEquals("Device not supported", ShadowToast.getTextOfLatestToast());
    }

    /** Gestures (left half brightness, right half volume), mute, the volume bar, and Back. */
    @Test
    public void gesturesMuteVolumeBarAndBack() throws Exception {
        open(LINK);
        View player = v(R.id.videoFullScreenPlayer);
        TextView counter = (TextView) v(R.id.Counter);
        AudioManager audio = (AudioManager) host.top.getSystemService(Context.AUDIO_SERVICE);
        SeekBar bar = (SeekBar) v(R.id.Volume);
        touch(player, MotionEvent.ACTION_DOWN, 50, 300);
        for (int i = 0; i < 5; i++) touch(player, MotionEvent.ACTION_MOVE, 50, 200);
        float b = host.top.getWindow().getAttributes().screenBrightness;
        // Dragging upward on the left half (x = 50) raises the window brightness, here to 0.6.
        assertEquals(0.6f, b, 0.001);
        // The counter shows brightness on a 0–15 scale: (int)(0.6 × 15) = 9.
        assertEquals((int) (b * 15) + "", counter.getText().toString());
        assertEquals(View.VISIBLE, ((View) counter.getParent()).getVisibility());
        // The film has ended: the Play button shows, and the counter is drawn above it.
        ViewGroup frame = (ViewGroup) player.getParent();
        assertEquals(View.VISIBLE, v(R.id.Play).getVisibility());
        // A higher child index draws later, so the counter sits above Play.
        assertTrue(frame.indexOfChild((View) counter.getParent()) > frame.indexOfChild(v(R.id.Play)));
        touch(player, MotionEvent.ACTION_UP, 50, 200);
        assertEquals(View.GONE, ((View) counter.getParent()).getVisibility());

        int before = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // x = 300 is on the volume side, and four upward moves raise the music stream by one step.
        touch(player, MotionEvent.ACTION_DOWN, 300, 300);
        for (int i = 0; i < 4; i++) touch(player, MotionEvent.ACTION_MOVE, 300, 200);
        assertEquals(before + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The volume bar and the counter both mirror the stream level.
        assertEquals(before + 1, bar.getProgress());
        assertEquals(before + 1 + "", counter.getText().toString());

        host.click(R.id.SoundIcon);
        // The first tap mutes the stream and moves the bar to 0.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(0, bar.getProgress());
        host.click(R.id.SoundIcon);
        // The second tap brings the stream back to 5.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // A DPAD_RIGHT key on the bar steps its progress, and the stream follows to 6.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The preview is captured before Back, so its player can still be checked once Live is
        // finishing.
        PlayerView preview = (PlayerView) v(R.id.previewPlayerView);
        host.top.onBackPressed();
        assertTrue(host.top.isFinishing());
        // Back releases the player, so the manager returns null, both PlayerViews are detached,
        // and p, still held here, is idle.
        assertNull(m.getPlayer());
        assertNull(((PlayerView) player).getPlayer());
        assertNull(preview.getPlayer());
        assertEquals(Player.STATE_IDLE, p.getPlaybackState());
    }
}
