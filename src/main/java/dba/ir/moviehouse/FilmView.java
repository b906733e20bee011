/*
 * An ImageView that sets its size from Main.ScreenWidth instead of the measure specs: a third of
 * the width wide and half of it tall. For ScreenWidth 1080, that is 360 by 540 pixels.
 */
package dba.ir.moviehouse;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FilmView extends ImageView {

    public FilmView(Context context) {
        super(context);
    }

    public FilmView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilmView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        getMeasuredWidth();

        setMeasuredDimension((int) (Main.ScreenWidth / 3f), (int) (Main.ScreenWidth / 2f));
    }
}
