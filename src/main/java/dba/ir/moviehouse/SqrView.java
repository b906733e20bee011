package dba.ir.moviehouse;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SqrView extends ImageView {
    public SqrView(Context context) {
        super(context);
    }

    public SqrView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SqrView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Get the width measured by the system.
        final int width = getMeasuredWidth();
        // Set the height to be the same as the width.
        setMeasuredDimension(width, width);
    }
}
