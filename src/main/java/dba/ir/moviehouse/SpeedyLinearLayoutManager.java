/*
 * Linear layout manager whose smooth scroll runs much faster than the default. It builds its own
 * LinearSmoothScroller for each call with a lower time per inch; the constructors only pass
 * through to LinearLayoutManager.
 */
package dba.ir.moviehouse;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class SpeedyLinearLayoutManager extends LinearLayoutManager {

    /**
     * Time to scroll one inch. LinearSmoothScroller's default is 25, so scrolls run about five
     * times faster.
     */
    private static final float MILLISECONDS_PER_INCH = 5f;

    public SpeedyLinearLayoutManager(Context context) {
        super(context);
    }

    public SpeedyLinearLayoutManager(Context context,int orientation,boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public SpeedyLinearLayoutManager(Context context,AttributeSet attrs,int defStyleAttr,int defStyleRes) {
        super(context,attrs,defStyleAttr,defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView,RecyclerView.State state,int position) {
        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return super.computeScrollVectorForPosition(targetPosition);
            }

            //This controls the direction in which smoothScroll looks
            //for your view

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Converts the per-inch time to per-pixel time. At 480 dpi this gives 5 / 480 ≈
                // 0.0104 ms per pixel, so 2000 pixels take about 21 ms.
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
                //This returns the milliseconds it takes to
                //scroll one pixel.
            }
        };

        // Each call makes a new scroller aimed at position, and startSmoothScroll stops any scroll
        // already running.
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }
}
