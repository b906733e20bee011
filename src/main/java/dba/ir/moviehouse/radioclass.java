/*
 * RadioButton that sets a typeface loaded from the fonts asset folder, named by the fontName
 * attribute of the Font styleable in the layout. Both constructors that receive attributes do the
 * same loading, while the context-only constructor keeps the default typeface.
 */
package dba.ir.moviehouse;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class radioclass extends RadioButton {

    public radioclass(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Font);
        String customFont = a.getString(R.styleable.Font_fontName);

        // String.valueOf turns a missing attribute into the text null before MTC.isTextValid
        // checks it.
        if (MTC.isTextValid(String.valueOf(customFont))) {
            Typeface typeface = null;
            try {
                // The uppercase extension is tried first and the lowercase one second: if the
                // second loads it replaces the first, if it throws the first result stays, and if
                // both fail setTypeface receives null.
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + customFont + ".TTF");

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + customFont + ".ttf");

            } catch (Exception e) {
                e.printStackTrace();
            }
            setTypeface(typeface);

        }
        // Recycled on every path, after the attribute has been read.
        a.recycle();
    }

    public radioclass(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Font);
        String customFont = a.getString(R.styleable.Font_fontName);

        // Same check and two-step loading as the two-argument constructor.
        if (MTC.isTextValid(String.valueOf(customFont))) {
            Typeface typeface = null;
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + customFont + ".TTF");

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + customFont + ".ttf");

            } catch (Exception e) {
                e.printStackTrace();
            }
            setTypeface(typeface);

        }
        a.recycle();
    }

    public radioclass(Context context) {
        super(context);
    }
}
