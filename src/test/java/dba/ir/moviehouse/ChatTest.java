package dba.ir.moviehouse;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static dba.ir.moviehouse.SearchTest.*;
import static org.junit.Assert.*;

/** The support chat and the admin's chat list, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /** Main's Support dialog, Ticket: the thread with the admin 10012, or the admin's chat list. */
    static void ticket(Host host) {
        frg_manager.user = new ItemsClass.User();
        frg_manager.user.Id = 10012;
        open(host, Main.Me.user.Id == 10012 ? "ChatList" : "Chats");
    }

    static String text(Host host, int i) { return ((TextView) row(host, i).findViewById(R.id.Name)).getText().toString(); }

    static void send(Host host, String text) {
        ((EditText) host.top.findViewById(R.id.Description)).setText(text);
        host.click(R.id.Send);
    }

    static String pushedTo() {
        String last = ShadowLog.getLogsForTag("Pushe").get(ShadowLog.getLogsForTag("Pushe").size() - 1).msg;
        return last.substring("notification to ".length(), last.indexOf(' ', "notification to ".length()));
    }

    // A user reads the thread with support, sends a message (pushed to the admin), refreshes; a dropped connection, retry.
    @Test
    public void supportThreadSendRefreshRetry() throws Exception {
        Host host = signIn("sara_k");
        ticket(host);
        assertEquals(3, count(host));
        assertEquals("ممنون، درست شد.", text(host, 2));   // oldest first
        ((EditText) host.top.findViewById(R.id.Description)).setText("Hi");
        ((EditText) host.top.findViewById(R.id.Description)).getText().delete(1, 2);
        assertTrue(host.top.findViewById(R.id.Send).isEnabled());   // "H" is still there to send
        send(host, "The 720p link too, please.");
        assertEquals(4, count(host));
        assertEquals("The 720p link too, please.", text(host, 3));
        assertEquals("", ((EditText) host.top.findViewById(R.id.Description)).getText().toString());
        assertEquals("pushe-admin", pushedTo());
        host.pull();
        assertEquals(4, count(host));   // what the server kept
        backend.Backend.stop();
        send(host, "again");
        assertEquals(str(R.string.connection), ShadowToast.getTextOfLatestToast());
        host.pull();
        assertEquals(str(R.string.connection), message(host, 0));
        backend.Backend.start();
        host.click(R.id.Load);
        assertNull(message(host, 0));
        assertEquals(3, count(host));   // the restarted replacement starts from its data again
    }

    // A user with no thread sees the empty message, can still write, and the first message starts the thread.
    @Test
    public void emptyThreadTakesFirstMessage() throws Exception {
        Host host = signIn("reza_m");
        ticket(host);
        assertEquals(str(R.string.Empty_Chats), message(host, 0));
        assertEquals(View.VISIBLE, host.top.findViewById(R.id.SendCom).getVisibility());
        send(host, "Hello");
        assertEquals(1, count(host));
        host.pull();
        assertEquals("Hello", text(host, 0));
    }

    // The admin's chat list marks a new last message; opening the contact's thread marks it read; the reply goes to the user.
    @Test
    public void adminListOpensThreadAndMarksRead() {
        Host host = signIn("support");
        ticket(host);
        assertEquals(1, count(host));
        TextView last = row(host, 0).findViewById(R.id.Description);
        assertEquals("ممنون، درست شد.", last.getText().toString());
        assertEquals(0xff0000ff, last.getCurrentTextColor());   // unread
        ((android.view.ViewGroup) host.top.findViewById(R.id.frgs)).getChildAt(0).dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(host.top.isFinishing());   // a volume key leaves the list open
        row(host, 0).performClick();
        host.launch(Host.next());
        assertEquals(3, count(host));
        assertEquals("سلام، لینک 1080 فیلم Iron Horizon باز نمی‌شود.", text(host, 0));
        ticket(host);
        assertEquals(0xff888888, ((TextView) row(host, 0).findViewById(R.id.Description)).getCurrentTextColor());   // read
        row(host, 0).performClick();
        host.launch(Host.next());
        send(host, "Fixed.");
        assertEquals("pushe-sara", pushedTo());
    }
}
