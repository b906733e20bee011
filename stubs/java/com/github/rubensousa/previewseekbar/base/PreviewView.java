// Stand-in for previewseekbar 1.x (base.PreviewView), written for this project.
package com.github.rubensousa.previewseekbar.base;

/**
 * A seek bar that reports when the user starts, moves and stops scrubbing, so a preview can follow it.
 */
public interface PreviewView {

    int getProgress();

    int getMax();

    /** Distance in pixels from the view's left edge to the start of its track. */
    int getThumbOffset();

    int getDefaultColor();

    void addOnPreviewChangeListener(OnPreviewChangeListener listener);

    void removeOnPreviewChangeListener(OnPreviewChangeListener listener);

    interface OnPreviewChangeListener {
        void onStartPreview(PreviewView previewView);

        void onStopPreview(PreviewView previewView);

        void onPreview(PreviewView previewView, int progress, boolean fromUser);
    }
}
