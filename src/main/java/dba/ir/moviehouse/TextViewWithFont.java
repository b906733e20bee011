/*
 * A text view that sets its typeface from a custom font-name attribute, falling back to the
 * bundled Vazir font. Both attribute-taking constructors read the attribute, start from the
 * default typeface, and, when the name passes the MTC.isTextValid check, try loading it from
 * assets under three file extensions in turn. The typeface left after those attempts is applied,
 * and the styled-attribute array is recycled.
 */
package dba.ir.moviehouse;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewWithFont extends TextView {
    public TextViewWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads only the Font styleable, so fontName comes from the fontName attribute set in
        // layout XML.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.Font);
        String fontName = a.getString(R.styleable.Font_fontName);
        // The default is loaded before any custom name is tried, so it remains the typeface if
        // every custom load fails.
        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Vazir.ttf");
        if (MTC.isTextValid(String.valueOf(fontName))) {
            try {
                // Each successful load overwrites the previous one, so the last extension that
                // loads wins: a font present as both name.ttf and name.otf ends up as the .otf.
                myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".TTF");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".ttf");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".otf");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setTypeface(myTypeface);
        // Recycling comes after the attribute value has been read.
        a.recycle();
    }

    /**
     * Only this constructor leaves the view's typeface unchanged.
     */
    public TextViewWithFont(Context context) {
        super(context);
    }

    public TextViewWithFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.Font);
        String fontName = a.getString(R.styleable.Font_fontName);
        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Vazir.ttf");
        if (MTC.isTextValid(String.valueOf(fontName))) {
            try {
                myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".TTF");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".ttf");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".otf");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setTypeface(myTypeface);
        a.recycle();
    }
}
