package dba.ir.moviehouse;

import android.content.Context;
import android.net.Uri;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.github.rubensousa.previewseekbar.base.PreviewLoader;
import com.github.rubensousa.previewseekbar.exoplayer.PreviewTimeBarLayout;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

/**
 * Runs the player screen's two players: the main player in playerView and a silent preview player
 * (tracks chosen by LowestTrackSelection) in previewPlayerView, whose frame is shown while the time bar is scrubbed.
 * The players exist from onStart() to onStop().
 */
public class ExoPlayerManager2 implements PreviewLoader {

    /**
     * Written by Live (cleared on every resume); nothing here reads it.
     */
    public boolean CallResume;

    private final Context context;
    private final PlayerView playerView;
    private final PlayerView previewPlayerView;
    private final PreviewTimeBarLayout previewTimeBarLayout;
    private final ProgressBar spinner;
    private final ImageView play;
    private final ProgressiveMediaSource.Factory mediaSourceFactory = new ProgressiveMediaSource.Factory(
            new DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true));

    private Uri uri;
    private SimpleExoPlayer player;
    private SimpleExoPlayer previewPlayer;
    private DefaultTrackSelector trackSelector;
    // Where playback stood when the players were last released, so a restart continues from there.
    private long resumePosition;
    private boolean previewing;
    private boolean playAfterPreview;
    private long previewPosition;

    private final Player.Listener listener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int state) {
            updateViews();
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            updateViews();
        }
    };

    public ExoPlayerManager2(Context context, PlayerView playerView, PlayerView previewPlayerView,
                             PreviewTimeBarLayout previewTimeBarLayout, ProgressBar spinner, String url, ImageView play) {
        this.context = context;
        this.playerView = playerView;
        this.previewPlayerView = previewPlayerView;
        this.previewTimeBarLayout = previewTimeBarLayout;
        this.spinner = spinner;
        this.play = play;
        this.uri = Uri.parse(url);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null) return;
                if (player.getPlaybackState() == Player.STATE_IDLE) {
                    // After a load error: try again.
                    player.prepare();
                } else if (player.getPlaybackState() == Player.STATE_ENDED) {
                    player.seekTo(0);
                }
                player.setPlayWhenReady(true);
            }
        });
    }

    /**
     * Keeps the URI for the players; if they already exist, they switch to it at once.
     */
    public void play(Uri uri) {
        this.uri = uri;
        resumePosition = 0;
        if (player != null) {
            prepare(player, true);
            prepare(previewPlayer, false);
        }
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    public DefaultTrackSelector getTrackSelector() {
        return trackSelector;
    }

    public void onStart() {
        trackSelector = new DefaultTrackSelector(context);
        player = new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build();
        player.addListener(listener);
        playerView.setPlayer(player);

        previewPlayer = new SimpleExoPlayer.Builder(context)
                .setTrackSelector(new DefaultTrackSelector(context, new LowestTrackSelection.Factory())).build();
        previewPlayer.setVolume(0f);
        previewPlayer.setSeekParameters(SeekParameters.CLOSEST_SYNC);
        previewPlayerView.setUseController(false);
        previewPlayerView.setPlayer(previewPlayer);

        prepare(player, true);
        prepare(previewPlayer, false);
        updateViews();
    }

    public void onPause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    public void onStop() {
        if (player != null) {
            resumePosition = player.getCurrentPosition();
            playerView.setPlayer(null);
            player.release();
            player = null;
        }
        if (previewPlayer != null) {
            previewPlayerView.setPlayer(null);
            previewPlayer.release();
            previewPlayer = null;
        }
        previewing = false;
    }

    /**
     * Seeks the paused preview player to the scrubbed position and shows its frame; the main
     * player waits while the user scrubs.
     */
    @Override
    public void loadPreview(long currentPosition, long max) {
        if (player == null || previewPlayer == null) return;
        if (!previewing) {
            previewing = true;
            playAfterPreview = player.getPlayWhenReady();
            player.setPlayWhenReady(false);
        }
        previewPosition = currentPosition;
        previewPlayer.setPlayWhenReady(false);
        previewPlayer.seekTo(currentPosition);
        if (!previewTimeBarLayout.isShowingPreview()) {
            previewTimeBarLayout.showPreview();
        }
        setPreviewSurfaceVisibility(View.VISIBLE);
    }

    /**
     * Hides the preview and moves the main player to the last previewed position.
     */
    public void stopPreview() {
        previewTimeBarLayout.hidePreview();
        setPreviewSurfaceVisibility(View.INVISIBLE);
        if (previewing && player != null) {
            player.seekTo(previewPosition);
            player.setPlayWhenReady(playAfterPreview);
        }
        previewing = false;
        updateViews();
    }

    private void prepare(SimpleExoPlayer exoPlayer, boolean playWhenReady) {
        exoPlayer.setMediaSource(mediaSourceFactory.createMediaSource(MediaItem.fromUri(uri)), resumePosition);
        exoPlayer.prepare();
        exoPlayer.setPlayWhenReady(playWhenReady);
    }

    private void setPreviewSurfaceVisibility(int visibility) {
        View surfaceView = previewPlayerView.getVideoSurfaceView();
        if (surfaceView instanceof SurfaceView) {
            surfaceView.setVisibility(visibility);
        }
    }

    /**
     * The spinner shows while buffering; the play button while paused, ended or failed (not while
     * scrubbing, when the pause is the preview's).
     */
    private void updateViews() {
        if (player == null) return;
        int state = player.getPlaybackState();
        spinner.setVisibility(state == Player.STATE_BUFFERING ? View.VISIBLE : View.GONE);
        boolean stopped = !player.getPlayWhenReady() || state == Player.STATE_ENDED || state == Player.STATE_IDLE;
        play.setVisibility(stopped && !previewing ? View.VISIBLE : View.GONE);
    }
}
