// Stand-in for previewseekbar 1.x (exoplayer.PreviewTimeBarLayout), written for this project.
package com.github.rubensousa.previewseekbar.exoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.github.rubensousa.previewseekbar.base.PreviewLoader;
import com.github.rubensousa.previewseekbar.base.PreviewView;

/**
 * Holds a PreviewTimeBar and a FrameLayout (the preview frame) as direct children. While the user
 * scrubs the bar, the frame is shown above the scrubber position and the PreviewLoader is asked for
 * the frame at that position; when scrubbing stops the frame is hidden.
 */
public class PreviewTimeBarLayout extends RelativeLayout {

    private PreviewTimeBar previewTimeBar;
    private FrameLayout previewFrameLayout;
    private PreviewLoader previewLoader;
    private boolean showingPreview;

    public PreviewTimeBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof PreviewTimeBar) {
                previewTimeBar = (PreviewTimeBar) child;
            } else if (child instanceof FrameLayout && previewFrameLayout == null) {
                previewFrameLayout = (FrameLayout) child;
            }
        }
        if (previewTimeBar == null || previewFrameLayout == null) {
            throw new IllegalStateException("PreviewTimeBarLayout needs a PreviewTimeBar and a FrameLayout as children");
        }
        previewFrameLayout.setVisibility(View.INVISIBLE);
        if (previewFrameLayout.getBackground() == null) {
            previewFrameLayout.setBackgroundColor(previewTimeBar.getDefaultColor());
        }
        previewTimeBar.addOnPreviewChangeListener(new PreviewView.OnPreviewChangeListener() {
            @Override
            public void onStartPreview(PreviewView previewView) {
                showPreview();
                load();
            }

            @Override
            public void onStopPreview(PreviewView previewView) {
                hidePreview();
            }

            @Override
            public void onPreview(PreviewView previewView, int progress, boolean fromUser) {
                if (fromUser) {
                    if (!showingPreview) {
                        showPreview();
                    }
                    load();
                }
            }
        });
    }

    public void setup(PreviewLoader previewLoader) {
        this.previewLoader = previewLoader;
    }

    public void setTintColorResource(int colorResource) {
        previewFrameLayout.setBackgroundColor(ContextCompat.getColor(getContext(), colorResource));
    }

    public void showPreview() {
        showingPreview = true;
        moveFrame();
        previewFrameLayout.setVisibility(View.VISIBLE);
    }

    public void hidePreview() {
        showingPreview = false;
        previewFrameLayout.setVisibility(View.INVISIBLE);
    }

    public boolean isShowingPreview() {
        return showingPreview;
    }

    private void load() {
        moveFrame();
        if (previewLoader != null) {
            previewLoader.loadPreview(previewTimeBar.getProgress(), previewTimeBar.getMax());
        }
    }

    /** Centres the frame over the scrubber, kept inside this layout. */
    private void moveFrame() {
        int max = previewTimeBar.getMax();
        if (max <= 0) {
            return;
        }
        int offset = previewTimeBar.getThumbOffset();
        float trackWidth = previewTimeBar.getWidth() - 2f * offset;
        float x = previewTimeBar.getLeft() + offset + trackWidth * previewTimeBar.getProgress() / max
                - previewFrameLayout.getWidth() / 2f;
        previewFrameLayout.setX(Math.max(0, Math.min(x, getWidth() - previewFrameLayout.getWidth())));
    }
}
