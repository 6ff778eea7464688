/*
 * Robolectric tests of the chat screen in MainActivity, run against a database reset before each
 * test and a local stub server for translation. Helpers sign in through the menu, send text, fetch
 * a list row by position and open a row's report popup, each followed by idle so posted work runs.
 * The tests cover own versus others' rows, refusals while signed out, a limit of five reports,
 * translation and its error path, and link taps opening the in-app browser.
 */
package bramerex.nadion.com;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import bramerex.nadion.com.chat.api.TranslateApiClient;
import bramerex.nadion.com.chat.model.ChatMessage;
import bramerex.nadion.com.chat.model.UserModel;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private MainActivity activity;
    /**
     * The chat list whose rows the helpers fetch.
     */
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // The stub's returned address becomes the translate service URL before the activity is
        // built.
        System.setProperty("bramerex.translate_api_url", stubserver.StubServer.start(0));
        // Clearing both trees leaves exactly one seeded message, from another user, so row counts
        // start at 1.
        FirebaseDatabase.getInstance().getReference("messages").setValue(null);
        FirebaseDatabase.getInstance().getReference("reports").setValue(null);
        FirebaseDatabase.getInstance().getReference("messages").push().setValue(new ChatMessage(
                new UserModel("Ana", null, "ana-id"), "Hola amigo", String.valueOf(System.currentTimeMillis())));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = (RecyclerView) activity.findViewById(R.id.chat_recycler_view);
        // Lets the database listener deliver the seeded message to the list.
        idle();
    }

    private static void idle() {
        // Advances the paused main looper by 100 ms, running whatever became due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void signIn() {
        shadowOf(activity).clickMenuItem(R.id.action_sign_in);
        idle();
    }

    private void send(String text) {
        // messageInput is read directly from the activity rather than looked up by id.
        activity.messageInput.setText(text);
        activity.findViewById(R.id.send_button).performClick();
        idle();
    }

    private View item(int position) {
        list.scrollToPosition(position);
        idle();
        // Scrolling and idling first lays out the row; a position with no laid-out holder would
        // return null here and the call would throw.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString().trim();
    }

    /** Taps the username, then the popup's "Report abuse". */
    private void tapReport(View item) {
        item.findViewById(R.id.username).performClick();
        // The popup's first item is taken as "Report abuse".
        ListView popup = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.performItemClick(null, 0, 0);
        idle();
    }

    @Test
    public void ownMessageShowsOnTheRightAndOthersOnTheLeft() {
        signIn();
        send("Hello all");

        // A successful send clears the input.
        assertEquals("", activity.messageInput.getText().toString());
        // The seeded message plus the one just sent.
        assertEquals(2, list.getAdapter().getItemCount());
        View other = item(0);
        assertEquals("Ana", text(other, R.id.username));
        // Only others' messages carry a translate link, as the own row's null check confirms.
        assertNotNull(other.findViewById(R.id.translateTV));
        other.findViewById(R.id.replyTV).performClick();
        // Reply fills the input with the author's name, quoted and prefixed with an at sign.
        assertEquals("@'Ana'", activity.messageInput.getText().toString());
        View own = item(1);
        assertEquals("Hello all", text(own, R.id.txtMessage));
        assertEquals(activity.currentUser.getName(), text(own, R.id.username));
        assertNull(own.findViewById(R.id.translateTV));
    }

    @Test
    public void signedOutSendAndReportAreRefused() {
        send("Hello all");
        assertEquals(activity.getString(R.string.login_prompt_send), ShadowToast.getTextOfLatestToast());
        // A refused send keeps the typed text and adds no row.
        assertEquals("Hello all", activity.messageInput.getText().toString());
        assertEquals(1, list.getAdapter().getItemCount());

        tapReport(item(0));
        assertEquals(activity.getString(R.string.login_prompt_report), ShadowToast.getTextOfLatestToast());
        // No report dialog opens while signed out.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void sixthReportWithinADayIsRefused() {
        final List<String> reports = new ArrayList<>();
        // Collects the key of each report written, so the count can be checked after each step.
        FirebaseDatabase.getInstance().getReference("reports").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                reports.add(snapshot.getKey());
            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {
            }
        });
        signIn();
        tapReport(item(0));
        // Confirming with no reason chosen only shows a toast and writes nothing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(activity.getString(R.string.report_abuse_nothing_selected), ShadowToast.getTextOfLatestToast());
        assertEquals(0, reports.size());

        // Five reports, each with a reason chosen, all succeed.
        for (int i = 0; i < 5; i++) {
            tapReport(item(0));
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            ((RadioGroup) dialog.findViewById(R.id.report_abuse_radio_group)).check(R.id.radioButtonAbuseSpam);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(activity.getString(R.string.report_abuse_sent), ShadowToast.getTextOfLatestToast());
        }
        assertEquals(5, reports.size());

        // Clears the dialog record so the null check below concerns only the sixth attempt.
        ShadowAlertDialog.reset();
        tapReport(item(0));
        assertEquals(activity.getString(R.string.report_abuse_exceeded), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The refused sixth report writes nothing.
        assertEquals(5, reports.size());
    }

    /** Taps the first message's translate link and waits for the service's answer. */
    private TextView translate() throws Exception {
        TextView translate = (TextView) item(0).findViewById(R.id.translateTV);
        translate.performClick();
        // The link switches to the waiting text at once, before any answer.
        assertEquals(activity.getString(R.string.translating), translate.getText().toString());
        // Polls up to 500 × 10 ms, about five seconds of real time, idling each round so the
        // answer posted to the main looper can update the link; it stops as soon as the text
        // changes.
        for (int i = 0; i < 500 && translate.getText().toString().equals(activity.getString(R.string.translating)); i++) {
            Thread.sleep(10);
            idle();
        }
        return translate;
    }

    @Test
    public void translateThenBackToTheOriginal() throws Exception {
        TextView translate = translate();
        assertEquals("Hello friend", text(item(0), R.id.txtMessage));
        // After translating, the link offers the original and names the detected source language.
        assertEquals(activity.getString(R.string.see_original) + " (Spanish)", translate.getText().toString());

        // A second tap restores the original text.
        translate.performClick();
        assertEquals("Hola amigo", text(item(0), R.id.txtMessage));
        assertEquals(activity.getString(R.string.see_translation), translate.getText().toString());
    }

    @Test
    public void anErrorAnswerOffersARetry() throws Exception {
        // The translate client's port, so the refusing server can take its place.
        int port = URI.create(TranslateApiClient.BASE_URL).getPort();
        // Frees the port before binding to it.
        StubServer.stop();
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        refusing.createContext("/", exchange -> {
            // 403 with length -1 sends no response body.
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
        });
        refusing.start();
        try {
            assertEquals(activity.getString(R.string.retry_translation), translate().getText().toString());
            assertEquals("Hola amigo", text(item(0), R.id.txtMessage));
        } finally {
            refusing.stop(0);
            StubServer.start(port);
        }
    }

    @Test
    public void linkTapOpensTheBrowser() {
        signIn();
        send("https://example.org/iss");
        TextView message = (TextView) item(1).findViewById(R.id.txtMessage);
        long now = SystemClock.uptimeMillis();
        // A down then an up at the same spot inside the message text count as a tap on the link.
        message.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        message.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));

        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The link opens the app's own Browser activity with the url in an extra, not an external
        // view intent.
        assertEquals(Browser.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://example.org/iss", intent.getStringExtra("intent_extra_url"));
        // Building Browser from that intent checks that its web view actually loads the url.
        Browser browser = Robolectric.buildActivity(Browser.class, intent).setup().get();
        WebView webView = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.org/iss", shadowOf(webView).getLastLoadedUrl());
    }
}
