/*
 * Builds and shows alert dialogs. Button labels and click handlers are stored first through the
 * setter methods and read later, when a dialog is shown. One show method uses the stock message
 * dialog. The other inflates a layout, fills its title, description, icon and button views, and
 * stores the shown dialog in the static LastAlert. Dismiss closes whatever LastAlert holds, and
 * the default listeners call it, so those defaults close only a dialog shown through the layout
 * method.
 */
package dba.ir.moviehouse;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

public class DialogTip {
    Context context;
    private int lay = R.layout.alert;

    String Answer1, Answer2, Answer3;
    Object On1, On2, On3;
    /**
     * Static, so it is shared by every instance. Each layout dialog replaces the previous one
     * here, so Dismiss reaches only the most recent one. The stock variant never sets it.
     */
    public static AlertDialog LastAlert;
    /**
     * When true, the layout dialog uses the Holo light no-action-bar dialog theme and a centred
     * window that wraps its content.
     */
    public boolean isWrap;

    public DialogTip(Context context) {
        this.context = context;

        // Labels start as empty strings rather than null, so the show methods always have a string
        // to pass as button text.
        try {
            Answer1 = "";
            Answer2 = "";
            Answer3 = "";
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void SetPositive(String ID, Object o) {

        if (o == null) {
            // Listeners are kept as Object. The stock dialog casts them to
            // DialogInterface.OnClickListener and the layout dialog to View.OnClickListener, so
            // the object passed must suit the variant used. This default suits only the layout
            // dialog; the stock dialog passes null in its place, which just closes.
            o = new View.OnClickListener() {
                public void onClick(View view) {
                    DialogTip.Dismiss();
                }
            };
        }

        Answer1 = ID;
        On1 = o;

    }

    /**
     * Works the same way as SetPositive but for the second button, which appears only if its label
     * passes MTC.isTextValid.
     */
    public void SetNegative(String ID, Object o) {
        if (o == null) {
            o = new View.OnClickListener() {
                public void onClick(View view) {
                    DialogTip.Dismiss();
                }
            };
        }
        Answer2 = ID;
        On2 = o;
    }

    /**
     * Takes effect only on the next call of the layout variant. The inflated layout must contain
     * the Description, Title, yes, no, icon and cancel views.
     */
    public void SetLay(int lay) {
        this.lay = lay;
    }

    /**
     * Sets the third button, which becomes the neutral button in the stock dialog and the cancel
     * view in the layout dialog.
     */
    public void SetCancel(String ID, Object o) {
        if (o == null) {
            o = new View.OnClickListener() {

                public void onClick(View view) {
                    DialogTip.Dismiss();
                }
            };
        }
        Answer3 = ID;
        On3 = o;
    }

    /**
     * Declares a return type, so this is a method that shares the class name, not a constructor.
     * builder.show both creates and displays the dialog.
     */
    public AlertDialog DialogTip(String Desc) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(Desc);
        // The positive button is always set, even when Answer1 is empty. The default set for a
        // null listener is a View.OnClickListener; here such a button just closes the dialog.
        builder.setPositiveButton(Answer1, On1 instanceof DialogInterface.OnClickListener ? (DialogInterface.OnClickListener) On1 : null);

        if (MTC.isTextValid(Answer2))
            builder.setNegativeButton(Answer2, On2 instanceof DialogInterface.OnClickListener ? (DialogInterface.OnClickListener) On2 : null);
        // The third label takes the neutral button, so it does not replace the negative one.
        if (MTC.isTextValid(Answer3))

            builder.setNeutralButton(Answer3, On3 instanceof DialogInterface.OnClickListener ? (DialogInterface.OnClickListener) On3 : null);

        return builder.show();

    }


    /**
     * Passing -1 as icon leaves the icon view as the layout defines it.
     */
    public AlertDialog DialogTip(String title, String description, int icon) {


        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Replaces the plain builder made just above, so the theme applies only in wrap mode.
        if (isWrap)
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        final View textEntryView = factory.inflate(lay, null);
        final AlertDialog ad = builder
                .setView(textEntryView)
                .create();
        ad.getWindow().
                setBackgroundDrawableResource(R.drawable.transparent_style);

        if (isWrap) {
            ad.getWindow();

            ad.getWindow().
                    setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            ad.getWindow().

                    setGravity(Gravity.CENTER);
            // Copies the current window attributes and then overrides only width and height, so
            // the other attributes set on the window are kept.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(ad.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;


            ad.getWindow().setAttributes(lp);
        }
        ad.show();
        TextView dd = (TextView) textEntryView.findViewById(R.id.Description);
        TextView st = (TextView) textEntryView.findViewById(R.id.Title);
        TextView tv = (TextView) textEntryView.findViewById(R.id.yes);
        TextView no = (TextView) textEntryView.findViewById(R.id.no);
        ImageView iv = (ImageView) textEntryView.findViewById(R.id.icon);
        ImageView goo = (ImageView) textEntryView.findViewById(R.id.google);
        TextView cancel = (TextView) textEntryView.findViewById(R.id.cancel);


        // The google image is optional in the layout; when present it shares the positive
        // listener.
        if (goo != null) {
            goo.setOnClickListener((View.OnClickListener) On1);

        }
        dd.setText(description);
        st.setText(title);

        tv.setText(Answer1);
        // On1 must be a View.OnClickListener here, otherwise the cast throws a ClassCastException.
        // The default from SetPositive meets this.
        tv.setOnClickListener((View.OnClickListener) On1);

        if (icon != -1) {
            iv.setVisibility(View.VISIBLE);
            iv.setImageResource(icon);
        }
        // LastAlert is assigned only after show, so a default listener tapped in this dialog
        // dismisses this dialog.
        LastAlert = ad;

        if (MTC.isTextValid(Answer2)) {
            no.setVisibility(View.VISIBLE);
            no.setOnClickListener((View.OnClickListener) On2);
            no.setText(Answer2);
        }

        if (MTC.isTextValid(Answer3)) {
            cancel.setVisibility(View.VISIBLE);
            cancel.setOnClickListener((View.OnClickListener) On3);
            cancel.setText(Answer3);
        }
        return ad;
    }

    /**
     * The null check covers the case where no layout dialog has been shown yet. isShowing skips a
     * dialog that is already closed.
     */
    public static void Dismiss() {
        if (LastAlert != null) {
            if (LastAlert.isShowing())
                LastAlert.dismiss();
        }
    }
}
