/*
 * An EditText that takes its typeface from the assets fonts folder. Vazir.ttf is the default, and
 * the Font styleable's fontName attribute can name another font. Both attribute constructors load
 * the default first, then try the name with ".TTF" and then with ".ttf". A failed load is printed
 * and skipped, and a later success overrides an earlier one. The one-argument constructor leaves
 * the system typeface and leaves me null.
 */
package dba.ir.moviehouse;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class EditTextWithFont extends EditText {
	/**
	 * Assigned only in the two-argument constructor; the keyboard runnable passes it to
	 * showSoftInput.
	 */
	EditText me;

	/**
	 * Posted rather than run directly, so the keyboard request runs later from the view's message
	 * queue.
	 */
	private Runnable mShowImeRunnable = new Runnable() {
		public void run() {
			InputMethodManager imm = (InputMethodManager) getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.showSoftInput(me, 0);
			}
		}
	};

	public EditTextWithFont(Context context) {
		super(context);
	}

	public EditTextWithFont(Context context, AttributeSet attrs) {
		super(context, attrs);
		me = this;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Font);
		String customFont = a.getString(R.styleable.Font_fontName);
		Typeface typeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/Vazir.ttf");
		// String.valueOf turns a missing attribute (null) into the text "null" before the validity
		// check.
		if (MTC.isTextValid(String.valueOf(customFont))) {
			try {
				typeface = Typeface.createFromAsset(context.getAssets(),
						"fonts/" + customFont + ".TTF");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Runs even when the ".TTF" load succeeded, so when both files exist the ".ttf"
			// typeface wins.
			try {
				typeface = Typeface.createFromAsset(context.getAssets(),
						"fonts/" + customFont + ".ttf");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		setTypeface(typeface);
		// Recycled only after the font name has been read, because the array must not be used once
		// returned.
		a.recycle();

		setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
			}
		});
	}

	public EditTextWithFont(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Font);
		String customFont = a.getString(R.styleable.Font_fontName);

		Typeface typeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/Vazir.ttf");
		setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
			}
		});
		if (MTC.isTextValid(String.valueOf(customFont))) {
			try {
				typeface = Typeface.createFromAsset(context.getAssets(),
						"fonts/" + customFont + ".TTF");
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				typeface = Typeface.createFromAsset(context.getAssets(),
						"fonts/" + customFont + ".ttf");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		setTypeface(typeface);
		a.recycle();
	}

	/**
	 * True posts the show runnable. False removes any pending show first, so a queued request
	 * cannot reopen the keyboard after it is hidden.
	 */
	private void setImeVisibility(final boolean visible) {
		if (visible) {
			post(mShowImeRunnable);
		} else {
			removeCallbacks(mShowImeRunnable);
			InputMethodManager imm = (InputMethodManager) getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(getWindowToken(), 0);
			}
		}
	}
}
