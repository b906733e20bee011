/*
 * Shows SRT subtitles in step with an ExoPlayer by setting this TextView's text to the cue that
 * covers the current playback position. setSubSource parses a file into a TreeMap keyed by cue
 * start time in milliseconds, and setPlayer supplies the position source. While the view is
 * attached to a window it posts itself as a Runnable every UPDATE_INTERVAL ms, looks up the
 * matching cue and renders it as HTML. Detaching removes the pending callback and stops the loop.
 * The two constructors that take attributes also pick a typeface from the app's font assets.
 */
package dba.ir.moviehouse;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class SubtitleView extends TextView implements Runnable {
    private static final String TAG = "SubtitleView";

    /**
     * Delay in milliseconds between subtitle refreshes, used by both postDelayed calls.
     */
    private static final int UPDATE_INTERVAL = 300;

    private static final boolean DEBUG = false;

    /**
     * Cues keyed by start time in ms. It stays null until setSubSource runs, and becomes null
     * again if parsing fails; run leaves the text unchanged while it is null.
     */
    private TreeMap<Long, Line> track;

    private ExoPlayer player;

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Font);
        String fontName = a.getString(R.styleable.Font_fontName);
        // The bundled default is loaded first, so it stays in use when no font name is given or no
        // variant below loads.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Vazir.ttf");
        // fontName is null when the attribute is absent, and String.valueOf then passes the text
        // "null" to the check.
        if (MTC.isTextValid(String.valueOf(fontName))) {
            // The three attempts run in order and each success overwrites the previous one, so the
            // last extension that loads wins (.otf over .ttf over .TTF); a failed attempt keeps
            // the earlier typeface.
            try {
                font = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".TTF");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                font = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".ttf");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                font = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".otf");
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        setTypeface(font);
        // The TypedArray must be recycled once the attribute has been read.
        a.recycle();

    }

    /**
     * Same font selection as the two-argument constructor.
     */
    public SubtitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Font);
        String fontName = a.getString(R.styleable.Font_fontName);
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Vazir.ttf");
        if (MTC.isTextValid(String.valueOf(fontName))) {
            try {
                font = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".TTF");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                font = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".ttf");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                font = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".otf");
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        setTypeface(font);
        a.recycle();

    }

    /**
     * No font attribute is read here, so the TextView keeps its default typeface.
     */
    public SubtitleView(Context context){
        super(context);
    }

    /**
     * Does nothing until both a player and a track are set, but it always reschedules itself, so
     * the polling keeps going until onDetachedFromWindow removes it.
     */
    public void run() {

        if (player != null && track != null) {
            long currentSec = player.getCurrentPosition() / 1000;

            // FROM_HTML_MODE_LEGACY exists only from API 24; older devices use the single-argument
            // fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                this.setText(Html.fromHtml(getTimedText(player.getCurrentPosition()), Html.FROM_HTML_MODE_LEGACY));
            } else {
                this.setText(Html.fromHtml(getTimedText(player.getCurrentPosition())));
            }

            Log.d("TEXTSUB", getTimedText(player.getCurrentPosition()));
            Log.d("TEXTSUBUNI", "" + Html.fromHtml(getTimedText(player.getCurrentPosition())));
        }

        postDelayed(this, UPDATE_INTERVAL);
    }

    /**
     * Walks cues in ascending start order and stops at the first cue that starts after the
     * position. Among earlier cues it keeps the last one whose end is still ahead. Example: cues
     * 1000–3000 "A" and 2500–4000 "B"; at 2800 both qualify and "B" wins; at 3500 only "B" does;
     * at 500 the loop breaks at once and "" is returned.
     */
    private String getTimedText(long currentPosition) {
        String result = "";

        for (Map.Entry<Long, Line> entry : track.entrySet()) {
            if (currentPosition < entry.getKey())
                break;

            if (currentPosition < entry.getValue().to) {
                result = entry.getValue().text;
            }
        }
        return result;
    }

    /**
     * Splits a count of seconds into h:m:s. Example: 3725 gives 3725/3600=1, 125/60=2, 3725%60=5,
     * so "01:02:05". Hours are not capped, so 360000 gives "100:00:00". Locale.US keeps ASCII
     * digits.
     */
    public String secondsToDuration(int media_length) {
        int Tsec = media_length;
        return String.format(Locale.US, "%02d:%02d:%02d", Tsec / 3600, (Tsec % 3600) / 60, (Tsec % 60));
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the refresh loop. It is paired with removeCallbacks on detach so the view holds
        // no pending callback once it leaves the window.
        postDelayed(this, UPDATE_INTERVAL);
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(this);
    }

    public void setPlayer(ExoPlayer player) {
        this.player = player;
    }

    /**
     * Only the SubRip MIME type is accepted, and any other type throws before the track is
     * touched. A file that fails to parse replaces any earlier track with null.
     */
    public void setSubSource(File file, String type) {
        if (!type.equals("application/x-subrip"))
            throw new UnsupportedOperationException("Parser only built for SRT subs");

        track = getSubtitleFile(file);
    }


    /**
     * Parse a SRT timed subtitle stream to a TreeMap keyed by start time.
     *
     * @param f the stream
     * @return
     * @throws IOException
     */
    public static TreeMap<Long, Line> parse(InputStream f)
            throws IOException {

        // Lines are decoded as UTF-8, whatever the device default charset.
        LineNumberReader br = new LineNumberReader(new InputStreamReader(f, "UTF-8"));

        TreeMap<Long, Line> lines = new TreeMap<>();
        // Each SRT block is an index line, a timing line, then text lines up to a blank line or
        // end of file. The index line is read and discarded; blank lines before it are skipped. A
        // block whose timing line is missing or lacks "-->" throws, and getSubtitleFile turns
        // that into a null track.
        String index;
        while ((index = br.readLine()) != null) {
            if (index.trim().equals(""))
                continue;
            String time = br.readLine();
            String text = "";

            String line;
            while ((line = br.readLine()) != null && !line.trim().equals(""))
                text += line + "\n";

            long from = parse(time.split("-->")[0]);
            long to = parse(time.split("-->")[1]);

            // A later cue with the same start time replaces the earlier one.
            lines.put(from, new Line(from, to, text));
        }
        return lines;
    }

    /**
     * Converts "HH:MM:SS,mmm" to milliseconds. Example: "01:02:03,456" gives 3600000 + 120000 +
     * 3000 + 456 = 3723456. trim drops the spaces around "-->". A timestamp with no comma throws.
     */
    private static long parse(String s) {
        return Long.parseLong(s.split(":")[0].trim()) * 60 * 60 * 1000
                + Long.parseLong(s.split(":")[1].trim()) * 60 * 1000
                + Long.parseLong(s.split(":")[2].split(",")[0].trim()) * 1000
                + Long.parseLong(s.split(":")[2].split(",")[1].trim());
    }

    /**
     * Opens the file, parses it and closes the stream in finally. Any failure, such as a missing
     * file or a malformed block, is printed and yields null.
     */
    private TreeMap<Long, Line> getSubtitleFile(File file) {
        InputStream is = null;

        try {
            is = new FileInputStream(file);
            return parse(is);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (is != null) is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * One cue: from and to in ms. The text holds each of its lines followed by "\n".
     */
    public static class Line {
        long from, to;
        String text;

        public Line(long from, long to, String text) {
            this.from = from;
            this.to = to;
            this.text = text;
        }
    }
}
