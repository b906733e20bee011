// Stand-in for the SimpleRatingBar library, written for this project: five drawn stars showing a
// rating from 0 to 5; a touch sets the rating (in half steps) unless the bar is an indicator.
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The constructor passes attrs only to View, so the library's srb_ XML attributes for star count,
 * colours and step size are not read here: there are always five stars in fixed colours, and
 * touches set the rating in half steps.
 */
public class SimpleRatingBar extends View {
    private static final int STARS = 5;
    private static final int FILL = 0xFFFFC107, EMPTY = 0xFFBDBDBD;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private float rating;
    private boolean indicator;

    public SimpleRatingBar(Context context) {
        this(context, null);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = Math.max(0, Math.min(STARS, rating));
        invalidate();
    }

    public void setIndicator(boolean indicator) {
        this.indicator = indicator;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int starPx = (int) (20 * getResources().getDisplayMetrics().density);
        int w = resolveSize(starPx * STARS + getPaddingLeft() + getPaddingRight(), widthSpec);
        int h = resolveSize(starPx + getPaddingTop() + getPaddingBottom(), heightSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(w / STARS, h);
        if (size <= 0) return;
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        float top = getPaddingTop() + (h - size) / 2;
        for (int i = 0; i < STARS; i++) {
            float left = rtl ? getWidth() - getPaddingRight() - (i + 1) * size : getPaddingLeft() + i * size;
            buildStar(left, top, size);
            paint.setColor(EMPTY);
            canvas.drawPath(star, paint);
            float part = Math.max(0, Math.min(1, rating - i));
            if (part > 0) {
                canvas.save();
                if (rtl) canvas.clipRect(left + size * (1 - part), top, left + size, top + size);
                else canvas.clipRect(left, top, left + size * part, top + size);
                paint.setColor(FILL);
                canvas.drawPath(star, paint);
                canvas.restore();
            }
        }
    }

    /** A five-pointed star filling the square (left, top, size). */
    private void buildStar(float left, float top, float size) {
        star.reset();
        float cx = left + size / 2, cy = top + size / 2, outer = size * 0.48f, inner = outer * 0.4f;
        for (int k = 0; k < 10; k++) {
            double a = Math.PI / 5 * k - Math.PI / 2;
            float r = k % 2 == 0 ? outer : inner;
            float x = cx + (float) (r * Math.cos(a)), y = cy + (float) (r * Math.sin(a));
            if (k == 0) star.moveTo(x, y);
            else star.lineTo(x, y);
        }
        star.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (indicator || !isEnabled()) return false;
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        if (w <= 0) return false;
        float x = event.getX() - getPaddingLeft();
        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) x = w - x;
        // Round up to the next half star, so touching any part of a star counts.
        setRating((float) Math.ceil(Math.max(0, x) / w * STARS * 2) / 2);
        if (event.getAction() == MotionEvent.ACTION_UP) performClick();
        return true;
    }
}
