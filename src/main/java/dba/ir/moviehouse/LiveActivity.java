/*
 * Plays a video in a VideoView. On a fresh start a background task turns the link in
 * frg_manager.link.Link into a playable stream address by reading a YouTube data feed, and
 * startPlaying then begins playback. After recreation, onCreate instead restores the address and
 * position that onSaveInstanceState wrote under the keys "url" and "Loc". A touch listener on the
 * video tracks each gesture, and vertical drags that start on the right half of the screen lower
 * or raise the volume.
 */
package dba.ir.moviehouse;

import android.app.Activity;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LiveActivity extends Activity {

    private VideoView videoView;
    /**
     * Address being played; set when playback starts and saved for recreation, so it stays null
     * until the link has been resolved.
     */
    private Uri uriYouTube;
    private MediaController mController;
    /**
     * Gesture start point from ACTION_DOWN; every later move or up event is measured against it.
     */
    private float downX, downY;
    private RelativeLayout mRlTouch;
    /**
     * Offset from the start point, rounded up to whole pixels.
     */
    private long diffX, diffY;

    private AudioManager mAudioManager;

    private Display display;
    private Point size;
    /**
     * Screen size in pixels, measured once in onCreate; only the width is used, to split the
     * screen into halves.
     */
    private int sWidth, sHeight;

    /**
     * Which half the current gesture started on.
     */
    private boolean intLeft, intRight;

    /**
     * Display.getSize fills the Point with the display width and height in pixels.
     */
    private void getScreenSize() {
        display = getWindowManager().getDefaultDisplay();
        size = new Point();
        display.getSize(size);
        sWidth = size.x;
        sHeight = size.y;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);

        videoView = (VideoView) findViewById(R.id.videoView1);

        mController = new MediaController(this);

        videoView.setMediaController(mController);

        videoView.requestFocus();

        // Volume gestures go through this manager's adjustVolume.
        mAudioManager = (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);
        getScreenSize();

        // Returning true consumes every touch, so VideoView's own touch handling, which toggles
        // the media controller, does not run.
        videoView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // get finger position
                        downX = event.getX();
                        downY = event.getY();

                        // Integer division sets the midline: with sWidth 1080 it is 540, so x 300
                        // marks the left half and x 700 the right, while x exactly 540 sets
                        // neither and leaves the flags from the previous gesture.
                        if (event.getX() < (sWidth/2)) {
                            intLeft = true;
                            intRight = false;
                        }
                        else if (event.getX() > (sWidth/2)) {
                            intLeft = false;
                            intRight = true;
                        }

                        break;
                    case MotionEvent.ACTION_MOVE:

                    // MOVE falls through to UP, so each move event repeats the check against the
                    // fixed start point and a long drag changes the volume once per event rather
                    // than once per gesture.
                    case MotionEvent.ACTION_UP:
                        float upY = event.getY();

                        // Example: a finger moving from x 100.0 to 130.4 gives ceil(30.4) = 31.
                        diffX = (long) Math.ceil(event.getX() - downX);
                        diffY = (long) Math.ceil(event.getY() - downY);


                        // Only gestures more vertical than horizontal count: diffY -50 with diffX
                        // 20 qualifies, while equal magnitudes do not.
                        if (Math.abs(diffY) > Math.abs(diffX)) {

                            if (intLeft) {
                                // vertical swipes on the left half have no action
                                if (downY < upY) {
                                }
                                else if (downY > upY) {
                                }

                            }

                            else if (intRight) {
                                // View y grows downward, so a downward drag lowers the volume and
                                // an upward one raises it; FLAG_PLAY_SOUND plays the feedback tone
                                // on each step.
                                if (downY < upY) {
                                    mAudioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
                                }
                                else if (downY > upY) {
                                    mAudioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                                }
                            }
                        }

                        break;
                }

                return true;
            }
        });

        // Restore path, taken only when a url was saved; "Loc" reads 0 if absent. The seek is
        // requested before preparation, and playback starts in onPrepared.
        if (savedInstanceState != null && savedInstanceState.getString("url") != null) {
            int Location = savedInstanceState.getInt("Loc");
            Log.i("Loaction: ", "" + Location);
            String url = savedInstanceState.getString("url");
            uriYouTube = Uri.parse(url);
            videoView.setVideoURI(uriYouTube);
            videoView.seekTo(Location);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    Log.v("onPrepared", "ok");
                    mp.start();


                }
            });


        } else {

            // Fresh start, or no url saved: the link is resolved off the UI thread and playback
            // starts from onPostExecute.
            new RTSPUrlTask().execute(frg_manager.link.Link);


        }

    }

    /**
     * Storing the uri first lets onSaveInstanceState save it; VideoView accepts start before
     * preparation and begins playing once ready.
     */
    void startPlaying(String url) {

        uriYouTube = Uri.parse(url);
        videoView.setVideoURI(uriYouTube);
        videoView.start();
    }

    /**
     * Network access and XML parsing run in doInBackground; the resolved address comes back on the
     * UI thread.
     */
    private class RTSPUrlTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... youTubeUrl) {
            return getRTSPVideoUrl(youTubeUrl[0]);
        }

        @Override
        protected void onPostExecute(String rtspUrl) {
            startPlaying(rtspUrl);
        }

        /**
         * Reads the feed entry for the video id and walks every media:content element, collecting
         * its attributes into a map. Each element with both yt:format and url overwrites videoUrl,
         * and the first with format "1" is returned at once; otherwise the last such url wins, and
         * with none the input link is returned. Any exception, such as a bad link, a network error
         * or a parse error, also returns the input unchanged. Example: (format 5, url A) then
         * (format 1, url B) gives B; only (format 6, url C) gives C.
         */
        public String getRTSPVideoUrl(String youTubeUrl) {
            String videoUrl = youTubeUrl;
            try {
                DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                // refuse DOCTYPE declarations so the remote feed cannot pull in external entities
                try {
                    documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException ignored) {
                }
                DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                String id = extractYoutubeId(youTubeUrl);
                URL url = new URL("http://gdata.youtube.com/feeds/api/videos/" + id);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                InputStream inStream = urlConnection.getInputStream();
                Document doc = documentBuilder.parse(inStream);
                Element el = doc.getDocumentElement();
                // The factory is not namespace aware by default, so the tag is matched by its
                // literal prefixed name.
                NodeList list = el.getElementsByTagName("media:content");
                for (int i = 0; i < list.getLength(); i++) {
                    Node node = list.item(i);
                    if (node != null) {
                        NamedNodeMap nodeMap = node.getAttributes();
                        HashMap<String, String> maps = new HashMap<String, String>();
                        for (int j = 0; j < nodeMap.getLength(); j++) {
                            Attr att = (Attr) nodeMap.item(j);
                            maps.put(att.getName(), att.getValue());
                        }
                        // An element without yt:format is skipped even if it carries a url.
                        if (maps.containsKey("yt:format")) {
                            String format = maps.get("yt:format");
                            if (maps.containsKey("url")) {
                                videoUrl = maps.get("url");
                            }
                            if (format.equals("1")) {
                                return videoUrl;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                return youTubeUrl;
            }
            return videoUrl;
        }

        public String extractYoutubeId(String url) throws MalformedURLException {
            String query = new URL(url).getQuery();
            String[] param = query.split("&");
            String id = null;
            for (String row : param) {
                String[] paramItem = row.split("=");
                if (paramItem[0].equals("v")) {
                    id = paramItem[1];
                }
            }
            return id;
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Position in milliseconds, read back as "Loc" by onCreate.
        outState.putInt("Loc", videoView.getCurrentPosition());
        // Before the link is resolved there is no url yet; onCreate then resolves it again.
        if (uriYouTube != null) outState.putString("url", uriYouTube.toString());
    }
}
