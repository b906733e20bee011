// Stand-in for previewseekbar 1.x (base.PreviewLoader), written for this project.
package com.github.rubensousa.previewseekbar.base;

/**
 * Loads the preview frame for a position on the bar.
 */
public interface PreviewLoader {

    void loadPreview(long currentPosition, long max);
}
