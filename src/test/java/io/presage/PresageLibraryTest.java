/*
 * Robolectric tests of the SDK singleton and its helpers, run under a plain Application. Server
 * answers go through PresageExample.respond, and its events land in the events list. The tests
 * then read back the stored filter rules, the server time offset, the running flag, and an
 * activity ad whose WebView gets the back key. Other tests drive single parts directly:
 * TriggerRule operators, the JsBridge fetch timeout against a slow local HTTP server, ParamList
 * merging and LogsConfig updates.
 */
package io.presage;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import io.presage.bridge.JsBridge;

import io.presage.flow.ParamList;
import io.presage.flow.TriggerRule;
import io.presage.model.LogsConfig;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PresageLibraryTest {
    private final PresageSdk sdk = PresageSdk.getInstance();
    /**
     * Filled by the callback that respond passes on, one entry per event name, such as "shown".
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void giveContext() {
        sdk.setContext(RuntimeEnvironment.getApplication());
    }

    private void respond(String json) {
        PresageExample.respond(json, events::add);
    }

    /**
     * Counts the stored rules that accept value for service "app" with no extra parameters, which
     * shows which filters the last answer left in place.
     */
    private int matches(String value) {
        return sdk.getSdkController().match(value, "app", Collections.emptyMap()).size();
    }

    @Test
    public void actionsChangeTheSdk() {
        respond("{filters: [{service: 'app', type: 'user', condition: {type: 'contains', operator: 'equal', value: 'x'}}],"
                + " server_time: '2000-01-01T00:00:00+0000'}");
        assertEquals(1, matches("x"));
        // The server time is 946684800000 ms since the epoch, so the expected offset is the
        // seconds from then to now; the delta of 2 covers the time spent between respond and this
        // check.
        assertEquals((System.currentTimeMillis() - 946684800000L) / 1000, sdk.getSdkController().getTimestampOffset(), 2);
        // a new start reads the stored rules and offset back
        long offset = sdk.getSdkController().getTimestampOffset();
        sdk.setContext(RuntimeEnvironment.getApplication());
        assertEquals(1, matches("x"));
        // Exact equality with no delta: the offset read back must be the stored one, not a new one
        // taken from the clock.
        assertEquals(offset, sdk.getSdkController().getTimestampOffset());
        // An empty list replaces the stored rule rather than leaving it, so "x" no longer matches.
        respond("{filters: []}");
        assertEquals(0, matches("x"));
        respond("{kill_sdk: true}");
        assertFalse(sdk.getSdkController().isRunning());
        // kill_sdk false brings a stopped SDK back to running, not only leaves it as it is.
        respond("{kill_sdk: false}");
        assertTrue(sdk.getSdkController().isRunning());
    }

    @Test
    public void crashErrorThrowsOnTheSdkThread() throws Exception {
        // A one-slot array, since the lambda below may only capture effectively final locals.
        Throwable[] thrown = new Throwable[1];
        CountDownLatch latch = new CountDownLatch(1);
        // Runs on the SDK's own thread and installs a handler there, so the crash is caught on
        // that thread and the latch shows it got there.
        sdk.post(() -> Thread.currentThread().setUncaughtExceptionHandler((t, e) -> {
            thrown[0] = e;
            latch.countDown();
        }));
        respond("{error: {type: 'crash', message: 'boom'}}");
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        assertEquals("boom", thrown[0].getMessage());
    }

    /**
     * The value is spliced in as raw JSON, so strings need quotes and arrays or numbers don't.
     * Gson reads numbers into a Map as Double, so 5 arrives as 5.0. Service '*' makes the rule
     * apply to the "any" service.
     */
    private static boolean rule(String type, String operator, String value, String input) {
        Map<String, Object> map = new Gson().fromJson("{service: '*', type: 'user', condition: {type: '" + type
                + "', operator: '" + operator + "', value: " + value + "}}", Map.class);
        return new TriggerRule(map).matches(input, "any", Collections.emptyMap());
    }

    @Test
    public void triggerRuleOperators() {
        assertTrue(rule("contains", "equal", "'ell'", "hello"));
        assertFalse(rule("contains", "not", "'ell'", "hello"));
        // '^h.l' covers only "hel", yet the rule holds, so the pattern is searched within the
        // input rather than matched against all of it.
        assertTrue(rule("regex", "equal", "'^h.l'", "hello"));
        assertFalse(rule("regex", "not", "'l+o'", "hello"));
        assertTrue(rule("array", "equal", "['a', 'hello']", "hello"));
        assertTrue(rule("array", "not", "['a']", "hello"));
        assertTrue(rule("number", "equal", "5", "5"));
        assertTrue(rule("number", "not", "5", "6"));
        // Input 6 against value 5: sup holds and inf does not, so the input is the left side of
        // the comparison.
        assertTrue(rule("number", "sup", "5", "6"));
        assertFalse(rule("number", "inf", "5", "6"));
    }

    @Test
    public void bridgeFetchGivesUpAtItsTimeout() throws Exception {
        // Port 0 lets the system pick a free loopback port.
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slow.createContext("/", exchange -> {
            try {
                // The reply waits 1000 ms, ten times the 100 ms timeout used below.
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        slow.start();
        try {
            long start = System.currentTimeMillis();
            String answer = new JsBridge(null).getUrl("http://127.0.0.1:" + slow.getAddress().getPort() + "/", 100);
            assertEquals("error", new Gson().fromJson(answer, JsonObject.class).get("status").getAsString());
            // Under 800 ms proves the fetch gave up well before the server's reply.
            assertTrue(System.currentTimeMillis() - start < 800);
        } finally {
            // Stops at once, even when an assertion failed, so the server thread does not outlive
            // the test.
            slow.stop(0);
        }
    }

    @Test
    public void paramListMergeKeepsTheGivenEntriesFirst() {
        ParamList own = new ParamList();
        own.add("a", 1);
        own.add("b", 2);
        ParamList given = new ParamList();
        given.add("b", 3);
        // On a shared key the given list wins: b comes out as 3 from given, while a keeps 1 from
        // own.
        ParamList merged = own.merge(given);
        assertEquals(3, merged.get("b"));
        assertEquals(1, merged.get("a"));
    }

    @Test
    public void shownActivityAdFiresShownAndBackReachesItsZones() {
        // setup takes the activity through its lifecycle up to resumed, so an ad can be shown in
        // it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.setContext(activity);
        respond(PresageExample.ad("activity"));
        assertEquals(Collections.singletonList("shown"), events);
        // Runs what was posted to the main looper, so the ad's views are attached before keys are
        // sent.
        ShadowLooper.idleMainLooper();
        View decor = activity.getWindow().getDecorView();
        // A back press needs both the down and the up event.
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        // The first child of the content view is the ad's layout, and its first child is the
        // WebView.
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf((WebView) layout.getChildAt(0)).getLastEvaluatedJavascript().contains("(\"android\", \"back\")"));
        // The activity stays open, so the ad took the back press instead of the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void logsConfigUpdateStoresAndAppliesTheLevel() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("presage", Context.MODE_PRIVATE);
        // Points the stored config's url at a local stub server.
        prefs.edit().putString("logs_config", "{\"url\": \"" + stubserver.StubServer.start(0) + "logs\"}").commit();
        LogsConfig config = new LogsConfig(RuntimeEnvironment.getApplication());
        config.update(new Gson().fromJson("{logger_levels: {root: 'WARN'}}", Map.class));
        // The level is applied to the log4j root logger and also saved into the stored config.
        assertEquals(Level.WARN, Logger.getRootLogger().getLevel());
        assertTrue(prefs.getString("logs_config", "").contains("WARN"));
    }
}
