// Stand-in for previewseekbar 1.x (exoplayer.PreviewTimeBar), written for this project.
package com.github.rubensousa.previewseekbar.exoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.github.rubensousa.previewseekbar.base.PreviewView;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.TimeBar;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * ExoPlayer's DefaultTimeBar that passes the user's scrubbing on to its OnPreviewChangeListeners:
 * scrub start as onStartPreview, each move as onPreview (fromUser), scrub stop as onStopPreview.
 */
public class PreviewTimeBar extends DefaultTimeBar implements PreviewView {

    private final List<OnPreviewChangeListener> listeners = new CopyOnWriteArrayList<>();
    private long position;
    private long duration;
    private long scrubPosition;
    private boolean scrubbing;

    public PreviewTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        addListener(new TimeBar.OnScrubListener() {
            @Override
            public void onScrubStart(TimeBar timeBar, long position) {
                scrubbing = true;
                scrubPosition = position;
                for (OnPreviewChangeListener listener : listeners) {
                    listener.onStartPreview(PreviewTimeBar.this);
                }
            }

            @Override
            public void onScrubMove(TimeBar timeBar, long position) {
                scrubPosition = position;
                for (OnPreviewChangeListener listener : listeners) {
                    listener.onPreview(PreviewTimeBar.this, (int) position, true);
                }
            }

            @Override
            public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
                scrubbing = false;
                if (!canceled) {
                    PreviewTimeBar.this.position = position;
                }
                for (OnPreviewChangeListener listener : listeners) {
                    listener.onStopPreview(PreviewTimeBar.this);
                }
            }
        });
    }

    @Override
    public void setPosition(long position) {
        super.setPosition(position);
        this.position = position;
    }

    @Override
    public void setDuration(long duration) {
        super.setDuration(duration);
        this.duration = duration;
    }

    @Override
    public int getProgress() {
        return (int) (scrubbing ? scrubPosition : position);
    }

    @Override
    public int getMax() {
        return (int) Math.max(duration, 0);
    }

    @Override
    public int getThumbOffset() {
        // DefaultTimeBar insets its track by half the largest (dragged) scrubber size.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                DEFAULT_SCRUBBER_DRAGGED_SIZE_DP / 2f, getResources().getDisplayMetrics());
    }

    @Override
    public int getDefaultColor() {
        TypedValue value = new TypedValue();
        if (getContext().getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)) {
            return value.data;
        }
        return DEFAULT_SCRUBBER_COLOR;
    }

    @Override
    public void addOnPreviewChangeListener(OnPreviewChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeOnPreviewChangeListener(OnPreviewChangeListener listener) {
        listeners.remove(listener);
    }
}
