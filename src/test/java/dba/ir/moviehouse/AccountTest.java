package dba.ir.moviehouse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The account screen (Buy) reached from Main's drawer, with a saved user signed in through Splash. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    static Host account(String name) {
        if (System.getProperty("log") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
        Host.savedUser(name);
        Host host = Host.splash();
        while (host.follow() != null) host.settle();
        host.click(R.id.Login);
        while (host.follow() != null) host.settle();
        return host;
    }

    static Map<String, Object> user(int id) {
        for (Map<String, Object> u : backend.Backend.users()) if (((Number) u.get("Id")).intValue() == id) return u;
        return null;
    }

    static View in(Dialog d, int id) { return d.findViewById(id); }

    static Dialog tap(Host h, Dialog d, int id) {
        d.findViewById(id).performClick();
        h.settle();
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the Name of the plan row at the given position in the plan dialog's list. */
    static void plan(Host h, Dialog d, int row) {
        ListView list = (ListView) in(d, R.id.List);
        list.getChildAt(row).findViewById(R.id.Name).performClick();
        h.settle();
    }

    /** The EN and FA icons switch the language (pref "lan" and the resources) and show which one is on. */
    @Test
    public void switchesLanguage() {
        Host h = account("sara_k");
        h.click(R.id.en);
        assertEquals("en-rUS", Main.sharedPrefs.getString("lan", ""));
        assertEquals("Sign out", h.top.getString(R.string.Exit));
        assertEquals(R.drawable.ic_en, shadowOf(((ImageView) h.top.findViewById(R.id.en)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_unfa, shadowOf(((ImageView) h.top.findViewById(R.id.fa)).getDrawable()).getCreatedFromResId());
        h.click(R.id.fa);
        assertEquals("fa-rIR", Main.sharedPrefs.getString("lan", ""));
        assertEquals("خروج از حساب", h.top.getString(R.string.Exit));
        assertEquals(R.drawable.ic_fa, shadowOf(((ImageView) h.top.findViewById(R.id.fa)).getDrawable()).getCreatedFromResId());
    }

    /** The avatar picker shows the 16 avatars; a tap stores the chosen one (SetLogo) and says so. */
    @Test
    public void picksAvatar() {
        Host h = account("sara_k");
        h.click(R.id.Logo);
        Dialog d = ShadowDialog.getLatestDialog();
        RecyclerView list = (RecyclerView) in(d, R.id.MainList);
        assertEquals(16, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        h.settle();
        assertFalse(d.isShowing());
        assertEquals(h.top.getString(R.string.DoneLogo), Host.toast());
        assertEquals("https://dl.media-app.example/Avatars/5.png", user(10020).get("Logo"));
    }

    /** A new user name is sent (SetUserName) and shown; an empty one is refused and not counted; a third name hits the limit. */
    @Test
    public void changesUserNameWithEmptyCheckAndLimit() {
        Host h = account("sara_k");
        h.click(R.id.Edit);
        EditText name = h.top.findViewById(R.id.Abuse);
        h.click(R.id.done);
        assertNotNull(name.getError());
        assertEquals("سارا", user(10020).get("UserName"));
        name.setText("Sara K");
        h.click(R.id.done);
        assertEquals("Sara K", ((TextView) h.top.findViewById(R.id.UserName)).getText().toString());
        assertEquals("Sara K", user(10020).get("UserName"));
        h.click(R.id.Edit);
        name = h.top.findViewById(R.id.Abuse);
        name.setText("Sara");
        h.click(R.id.done);
        assertEquals("Sara", user(10020).get("UserName"));
        h.click(R.id.Edit);
        name = h.top.findViewById(R.id.Abuse);
        name.setText("Sara M");
        h.click(R.id.done);
        assertEquals(h.top.getString(R.string.Error_EnoughReq), Host.toast());
        assertEquals("Sara", user(10020).get("UserName"));
    }

    /** A Toman plan with a good code shows the lower price, pays through the gateway page (103), and on return
     *  the payment is checked: unpaid is reported as failed; paid (marked here) relaunches the app. */
    @Test
    public void buysInToman() {
        Host h = account("reza_m");
        h.click(R.id.Credit);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, in(d, R.id.euro).getVisibility());
        d = tap(h, d, R.id.TomanText);
        plan(h, d, 2);
        ((EditText) in(d, R.id.Code)).setText("OFF30");
        assertEquals("بررسی کد تخفیف", ((TextView) in(d, R.id.Done)).getText().toString());
        tap(h, d, R.id.Done);
        assertEquals(" پرداخت مبلغ 24,430 تومان", ((TextView) in(d, R.id.Done)).getText().toString());
        tap(h, d, R.id.Done);
        assertFalse(d.isShowing());
        assertEquals(h.top.getString(R.string.DoneOff), Host.toast());
        Intent pay = shadowOf(h.top).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals("https://media-app.example/dargah/getTokenV2.php?Token=1002&Type=2&Phone=reza_m&Price=24430", pay.getDataString());
        shadowOf(h.top).receiveResult(pay, Activity.RESULT_CANCELED, null);
        h.settle();
        assertEquals(h.top.getString(R.string.Payed_Faild), Host.toast());
        backend.Backend.tokens().get(1002).put("Paid", true);
        shadowOf(h.top).receiveResult(pay, Activity.RESULT_OK, null);
        h.settle();
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Splash.class.getName(), again.getComponent().getClassName());
    }

    /** A user with EuroPay sees the Euro plans; the support links open, and Buy opens the plan's payment link (104). */
    @Test
    public void euroLinksAndContacts() {
        Host h = account("sara_k");
        h.click(R.id.Credit);
        Dialog d = tap(h, ShadowDialog.getLatestDialog(), R.id.Title);
        assertEquals("Buy", ((TextView) in(d, R.id.Done)).getText().toString());
        assertEquals(View.VISIBLE, in(d, R.id.Detail).getVisibility());
        tap(h, d, R.id.Telegram);
        assertEquals("https://t.me/example_support", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        tap(h, d, R.id.Gmail);
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());
        assertEquals("sara_k", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        plan(h, d, 1);
        tap(h, d, R.id.Done);
        org.robolectric.shadows.ShadowActivity.IntentForResult link = shadowOf(h.top).getNextStartedActivityForResult();
        assertEquals(104, link.requestCode);
        assertEquals("https://yekpay.me/example-store", link.intent.getDataString());
    }

    /** The user's e-mail under the name; the countdown from Date to RealDate shows zeros for an expired
     *  subscription; Exit asks first (No keeps the user), Yes forgets the user and relaunches the app, which then asks
     *  to sign in. */
    @Test
    public void countdownAndLogOut() {
        Host h = account("sara_k");
        assertEquals("sara@mail.example", ((TextView) h.top.findViewById(R.id.Phone)).getText().toString());
        for (int id : new int[]{R.id.Day, R.id.Hour, R.id.Min, R.id.Second})
            assertEquals("0", ((TextView) h.top.findViewById(id)).getText().toString());
        h.click(R.id.Exit);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(h.top.getString(R.string.Sure_exit), ((TextView) in(d, R.id.Description)).getText().toString());
        tap(h, d, R.id.no);
        assertFalse(d.isShowing());
        assertEquals("sara_k", Main.sharedPrefs.getString("Name", ""));
        h.click(R.id.Exit);
        d = tap(h, ShadowDialog.getLatestDialog(), R.id.yes);
        assertEquals("", Main.sharedPrefs.getString("Name", "x"));
        assertEquals(0, Main.sharedPrefs.getInt("Id", -1));
        while (h.follow() != null) h.settle();
        assertTrue(h.top instanceof frg_manager);
        assertTrue(((frg_manager) h.top).getSupportFragmentManager().findFragmentById(R.id.frgs) instanceof Sign);
    }

    /** SetTokenV2's refusals: an unknown code and a code not usable now open no gateway; with no code the first
     *  click pays the plan's full price. */
    @Test
    public void discountRefusalsAndPayWithoutCode() {
        Host h = account("reza_m");
        h.click(R.id.Credit);
        Dialog d = tap(h, ShadowDialog.getLatestDialog(), R.id.rial);
        plan(h, d, 0);
        EditText code = (EditText) in(d, R.id.Code);
        code.setText("NOPE");
        tap(h, d, R.id.Done);
        assertEquals(h.top.getString(R.string.NoCode), Host.toast());
        code.setText("SPRING10");
        tap(h, d, R.id.Done);
        assertEquals(h.top.getString(R.string.CodeCurrectBut), Host.toast());
        assertTrue(d.isShowing());
        assertNull(shadowOf(h.top).getNextStartedActivityForResult().intent.getDataString());  // Main's start of this screen
        code.setText("");
        tap(h, d, R.id.Done);
        assertEquals("https://media-app.example/dargah/getTokenV2.php?Token=1001&Type=15&Phone=reza_m&Price=14900",
                shadowOf(h.top).getNextStartedActivityForResult().intent.getDataString());
    }

    /** The countdown's arithmetic (MTC over the server's dates): days, then the hours, minutes and seconds left over;
     *  negative once Date is before RealDate. */
    @Test
    public void countdownDateDifferences() {
        java.util.Date now = MTC.ConvertStringToDate("12/30/2025 11:00:00 PM"), end = MTC.ConvertStringToDate("1/2/2026 2:04:05 AM");
        long day = MTC.getDifferenceDays(now, end), hour = MTC.getDifferenceHour(now, end, (int) day);
        long min = MTC.getDifferenceMin(now, end, (int) day, (int) hour);
        assertArrayEquals(new long[]{2, 3, 4, 5}, new long[]{day, hour, min, MTC.getDifferenceMin(now, end, (int) day, (int) hour, (int) min)});
        assertTrue(MTC.getDifferenceDays(end, now) < 0 && MTC.getDifferenceHour(end, now, -2) < 0);
    }
}
