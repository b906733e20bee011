/*
 * A clickable ImageView whose background is the theme's selectableItemBackground, so it shows the
 * standard touch feedback; each constructor does the same setup after the matching ImageView
 * constructor.
 */
package dba.ir.moviehouse;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

public class animIcon extends ImageView {

    public animIcon(Context context) {
        super(context);
        int[] attrs = new int[]{R.attr.selectableItemBackground};
        // Resolves the theme attribute to a drawable id; getResourceId yields 0 if it is unset,
        // and setBackgroundResource(0) then removes the background. The TypedArray is recycled
        // before the id is used.
        TypedArray typedArray = context.obtainStyledAttributes(attrs);
        int backgroundResource = typedArray.getResourceId(0, 0);
        typedArray.recycle();

        setClickable(true);
        setBackgroundResource(backgroundResource);
    }

    public animIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        int[] attrs1 = new int[]{R.attr.selectableItemBackground};
        TypedArray typedArray = context.obtainStyledAttributes(attrs1);
        int backgroundResource = typedArray.getResourceId(0, 0);
        typedArray.recycle();

        setClickable(true);
        setBackgroundResource(backgroundResource);
    }

    public animIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int[] attrs1 = new int[]{R.attr.selectableItemBackground};
        TypedArray typedArray = context.obtainStyledAttributes(attrs1);
        int backgroundResource = typedArray.getResourceId(0, 0);
        typedArray.recycle();

        setClickable(true);
        setBackgroundResource(backgroundResource);
    }
}
