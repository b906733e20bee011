/*
 * A text field whose typeface comes from the custom fontName attribute. Both attribute-taking
 * constructors load fonts/<name>.TTF and then fonts/<name>.ttf from assets and apply the result.
 * The context-only constructor keeps the default typeface.
 */
package dba.ir.moviehouse;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class AutoCompleteTexWithFont extends AutoCompleteTextView {
    public AutoCompleteTexWithFont(Context context) {
        super(context);
    }

    public AutoCompleteTexWithFont(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.Font);
        final String customFont = array.getString(R.styleable.Font_fontName);
        // Appending "" turns a missing attribute (null) into the text "null" before the check.
        if (MTC.isTextValid(customFont + "")) {
            Typeface tf = null;
            try {
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + customFont + ".TTF");
            } catch (Exception o) {
                o.printStackTrace();
            }
            try {
                // This second attempt overwrites the first. If it fails, tf keeps the uppercase
                // result. If both fail, tf stays null.
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + customFont + ".ttf");
            } catch (Exception o) {
                o.printStackTrace();
            }
            setTypeface(tf);
        }
        // The TypedArray is recycled only after the font name has been read from it.
        array.recycle();
    }

    /**
     * Repeats the same font lookup as the two-argument constructor, and also passes the style
     * attribute to the superclass.
     */
    public AutoCompleteTexWithFont(final Context context, final AttributeSet attrs, final int idStyle) {
        super(context, attrs, idStyle);
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.Font);
        final String customFont = array.getString(R.styleable.Font_fontName);
        if (MTC.isTextValid(customFont + "")) {
            Typeface tf = null;
            try {
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + customFont + ".TTF");
            } catch (Exception o) {
                o.printStackTrace();
            }
            try {
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + customFont + ".ttf");
            } catch (Exception o) {
                o.printStackTrace();
            }
            setTypeface(tf);
        }
        array.recycle();
    }


}
