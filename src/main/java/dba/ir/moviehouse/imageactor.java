/*
 * ImageView whose measured height is always one and a half times its measured width, overriding
 * whatever height the layout asked for.
 */
package dba.ir.moviehouse;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class imageactor extends ImageView {

    public imageactor(Context context) {
        super(context);
    }

    public imageactor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public imageactor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // For example, a width of 201 px gives 301.5, which the cast truncates to 301.
        int height = (int) (width * 1.5f);
        setMeasuredDimension(width, height);
    }
}
