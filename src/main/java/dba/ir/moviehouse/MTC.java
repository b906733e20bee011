package dba.ir.moviehouse;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Static helpers shared by the screens: text checks, toasts, keyboard, sizes, numbers, language
 * and the server's dates.
 */
public class MTC {

    // The server sends .NET dates in English, e.g. "12/17/2026 9:05:00 AM".
    private static final String SERVER_DATE = "M/d/yyyy h:mm:ss a";

    /** False for null, blank text and the text "null" (what String.valueOf(null) gives). */
    public static boolean isTextValid(String text) {
        return text != null && text.trim().length() > 0 && !text.trim().equals("null");
    }

    /** False when the field is empty or holds only spaces. */
    public static boolean isTextValid(EditText editText) {
        return editText != null && editText.getText().toString().trim().length() > 0;
    }

    public static boolean isEmailValid(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.toString().trim()).matches();
    }

    public static String getString(EditText editText) {
        return editText == null ? "" : editText.getText().toString().trim();
    }

    /** The search text, trimmed, with Arabic yeh and kaf written as the Persian letters. Never null. */
    public static String getSearch(EditText editText) {
        return getString(editText).replace('\u064a', '\u06cc').replace('\u0643', '\u06a9');
    }

    public static void Toast_Print(Context context, String text) {
        if (context == null) return;
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** A toast with an icon before the text, on a dark grey background. */
    public static void Toast_Print(Context context, String text, int drawable) {
        ShowToast(context, text, drawable, 0xDD333333);
    }

    /** A toast with an icon before the text, on a black background. */
    public static void Toast_Print_black(Context context, String text, int drawable) {
        ShowToast(context, text, drawable, Color.BLACK);
    }

    private static void ShowToast(Context context, String text, int drawable, int color) {
        if (context == null) return;
        int pad = dpToPixel(context, 12);
        LinearLayout lay = new LinearLayout(context);
        lay.setOrientation(LinearLayout.HORIZONTAL);
        lay.setGravity(Gravity.CENTER_VERTICAL);
        lay.setPadding(pad, pad, pad, pad);
        GradientDrawable back = new GradientDrawable();
        back.setColor(color);
        back.setCornerRadius(dpToPixel(context, 8));
        lay.setBackground(back);
        ImageView icon = new ImageView(context);
        icon.setImageResource(drawable);
        lay.addView(icon, new LinearLayout.LayoutParams(dpToPixel(context, 24), dpToPixel(context, 24)));
        TextView message = new TextView(context);
        message.setText(text);
        message.setTextColor(Color.WHITE);
        message.setPadding(pad, 0, 0, 0);
        lay.addView(message);
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(lay);
        toast.show();
    }

    /** A bar at the bottom of the screen for a few seconds, like a Snackbar (a toast off an activity). */
    public static void Snack_Print(Context context, String text) {
        if (context == null) return;
        Activity activity = getActivity(context);
        View content = activity == null ? null : activity.findViewById(android.R.id.content);
        if (!(content instanceof FrameLayout)) {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            return;
        }
        final FrameLayout frame = (FrameLayout) content;
        final TextView bar = new TextView(activity);
        bar.setText(text);
        bar.setTextColor(Color.WHITE);
        bar.setBackgroundColor(0xFF323232);
        bar.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        bar.setPadding(dpToPixel(activity, 24), dpToPixel(activity, 14), dpToPixel(activity, 24), dpToPixel(activity, 14));
        frame.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        bar.postDelayed(new Runnable() {
            @Override
            public void run() {
                frame.removeView(bar);
            }
        }, 2750);
    }

    public static String StringValue(Context context, int id) {
        return context.getResources().getString(id);
    }

    public static void CloseKeyboard(Context context) {
        Activity activity = getActivity(context);
        if (activity == null || activity.getWindow() == null) return;
        View view = activity.getCurrentFocus();
        if (view == null) view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Back pressed in one of the fields hides the keyboard and takes the focus off the field. */
    public static void BackEvent(EditText... editTexts) {
        for (final EditText editText : editTexts) {
            if (editText == null) continue;
            editText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        v.clearFocus();
                    }
                    return false;
                }
            });
        }
    }

    /** Converts a size in dp to pixels. */
    public static int dpToPixel(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    public static void Vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
        else
            vibrator.vibrate(50);
    }

    /** Keeps only the digits (Persian and Arabic ones become 0-9), e.g. "Code: ۱۲34" gives "1234". */
    public static String stripNonDigits(String text) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; text != null && i < text.length(); i++)
            if (Character.isDigit(text.charAt(i)))
                digits.append(Character.forDigit(Character.digit(text.charAt(i), 10), 10));
        return digits.toString();
    }

    /** Thousands separator: "14900" gives "14,900". */
    public static String camma(String number) {
        return number == null ? "" : number.replaceAll("\\B(?=(\\d{3})+(?!\\d))", ",");
    }

    /** Arabic-Indic and Persian digits become 0-9; everything else is kept. */
    public static String arabicToDecimalPer(String text) {
        if (text == null) return "";
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] >= '\u0660' && chars[i] <= '\u0669') chars[i] = (char) (chars[i] - '\u0660' + '0');
            else if (chars[i] >= '\u06f0' && chars[i] <= '\u06f9') chars[i] = (char) (chars[i] - '\u06f0' + '0');
        }
        return new String(chars);
    }

    /** Switches pref "lan" between "fa-rIR" and "en-rUS" and applies that locale to the app's resources. */
    public static void ChangeLanguage(Context context) {
        String lan = Main.sharedPrefs.getString("lan", "fa-rIR").equals("en-rUS") ? "fa-rIR" : "en-rUS";
        Main.sharedPrefs.edit().putString("lan", lan).commit();
        Locale locale = lan.equals("en-rUS") ? new Locale("en") : new Locale("fa");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1)
            locale = lan.equals("en-rUS") ? new Locale("en", "US") : new Locale("fa", "IR");
        Locale.setDefault(locale);
        for (Resources resources : new Resources[]{context.getResources(), context.getApplicationContext().getResources()}) {
            Configuration config = new Configuration(resources.getConfiguration());
            config.setLocale(locale);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }

    /** Every row of the cursor as a JSONObject of its columns (a null value becomes ""). Closes the cursor. */
    public static JSONArray cur2Json(Cursor cursor) {
        JSONArray rows = new JSONArray();
        if (cursor == null) return rows;
        while (cursor.moveToNext()) {
            JSONObject row = new JSONObject();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                try {
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_NULL:
                            row.put(cursor.getColumnName(i), "");
                            break;
                        case Cursor.FIELD_TYPE_INTEGER:
                            row.put(cursor.getColumnName(i), cursor.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            row.put(cursor.getColumnName(i), cursor.getDouble(i));
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            row.put(cursor.getColumnName(i), Base64.encodeToString(cursor.getBlob(i), Base64.NO_WRAP));
                            break;
                        default:
                            row.put(cursor.getColumnName(i), cursor.getString(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            rows.put(row);
        }
        cursor.close();
        return rows;
    }

    /** Parses a server date ("12/17/2026 9:05:00 AM"). Empty or unreadable text gives new Date(0), i.e. long past. */
    public static Date ConvertStringToDate(String date) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(SERVER_DATE, Locale.ENGLISH);
            format.setLenient(false);
            return format.parse(date.trim());
        } catch (Exception e) {
            return new Date(0);
        }
    }

    public static CalendarTool DateConverter(String date) {
        return new CalendarTool();
    }

    /** Whole days from start to end (negative when end is earlier). */
    public static long getDifferenceDays(Date start, Date end) {
        return TimeUnit.MILLISECONDS.toDays(end.getTime() - start.getTime());
    }

    /** Hours left over after the given days. */
    public static long getDifferenceHour(Date start, Date end, int days) {
        return TimeUnit.MILLISECONDS.toHours(end.getTime() - start.getTime()) - days * 24L;
    }

    /** Minutes left over after the given days and hours. */
    public static long getDifferenceMin(Date start, Date end, int days, int hours) {
        return TimeUnit.MILLISECONDS.toMinutes(end.getTime() - start.getTime()) - (days * 24L + hours) * 60;
    }

    /** Seconds left over after the given days, hours and minutes. */
    public static long getDifferenceMin(Date start, Date end, int days, int hours, int mins) {
        return TimeUnit.MILLISECONDS.toSeconds(end.getTime() - start.getTime()) - ((days * 24L + hours) * 60 + mins) * 60;
    }

    private static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
