/*
 * Acts as a host app taking up the ad library under Robolectric and prints the state after each
 * step: the SDK given a bare activity, a configuration response run through its actions,
 * trigger-rule matching, screen loading and an intent ad request, then a window ad and an activity
 * ad, each driven through its page's JavaScript interfaces and closed by that page, and at last
 * the logs flushed to the stub server. respond(), ad(), backAndTurn() and windows() are the host
 * steps the run repeats.
 */
package io.presage;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.Gson;

import io.presage.action.server.Action;
import io.presage.action.server.ActionFactory;
import io.presage.ad.bridge.BridgeCallback;
import io.presage.bridge.JsBridge;
import io.presage.bridge.ViewRegistry;
import io.presage.flow.ParamList;
import io.presage.flow.ScreenLoader;
import io.presage.model.AdRequest;
import io.presage.model.Param;
import io.presage.util.service.ServiceConfig;

import org.apache.log4j.Logger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The ad library's start: does the host's part under Robolectric and prints what each step changed.
 * Run: mvn -q test -Dtest=PresageExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PresageExample {
    /** A host's handling of a server response: each key through its action, with the response's follow-ups. */
    @SuppressWarnings("unchecked")
    static void respond(String json, BridgeCallback callback) {
        // Gson turns the lenient JSON into a map that keeps keys in document order and holds
        // numbers as Double; each top-level key is then tried as an action name.
        Map<String, Object> response = new Gson().fromJson(json, Map.class);
        for (String key : response.keySet()) {
            // Keys for which the factory returns null are skipped.
            Action action = ActionFactory.create(key, key);
            if (action != null) {
                // Each action gets the whole response rather than only its own value, plus the
                // response's "actions" list when there is one.
                action.setData(response);
                if (response.get("actions") != null) {
                    action.setActions((List<Map<String, String>>) response.get("actions"));
                }
                action.execute(callback);
            }
        }
    }

    static String ad(String format) {
        // Single quotes and unquoted keys rely on Gson's lenient parsing; the ad has one 300 by
        // 250 zone, whose WebView the run reads later.
        return "{ad: {id: '" + format + "-ad', name: 'demo', finish: true, actions: [], format: {id: 'f1', name: '" + format
                + "'}, advertiser: {id: 'adv1', name: 'Acme'}, params: [{name: 'frame', value: {background: '#202040'}},"
                + " {name: 'zones', value: [{name: 'main', url: 'about:blank', size: {width: 300, height: 250}}]}]},"
                + " actions: [{type: 'id', content: 'id'}]}";
    }

    static void backAndTurn(View root, WebView zone) {
        // Down then up, as a real key press; the JavaScript the zone is sent is printed after the
        // looper has run.
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        System.out.println("  zone got: " + shadowOf(zone).getLastEvaluatedJavascript());
        // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE, so landscape switches the
        // qualifiers to portrait and anything else to landscape; the broadcast then tells
        // registered receivers of the change.
        RuntimeEnvironment.setQualifiers(zone.getResources().getConfiguration().orientation == 2 ? "port" : "land");
        zone.getContext().sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        ShadowLooper.idleMainLooper();
        System.out.println("  zone got: " + shadowOf(zone).getLastEvaluatedJavascript());
    }

    static List<View> windows(Activity activity) {
        // Views added through the window manager, in the order they were added; the run takes
        // index 1 as the ad's window, after the activity's own.
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    @Test
    public void run() throws Exception {
        String base = stubserver.StubServer.start(0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PresageSdk sdk = PresageSdk.getInstance();
        // The SDK is given a bare Activity as its context; later steps read preferences and
        // started activities from it.
        sdk.setContext(activity);
        BridgeCallback callback = name -> System.out.println("  ad event: " + name);
        System.out.println("1. SDK given the host's activity; running: " + sdk.getSdkController().isRunning());

        // A configuration response: a logs config at the stub's logs path, a device id, a server
        // time, a predicted format, and one filter whose regex matches names beginning with
        // "launch".
        respond("{logs_config: {url: '" + base + "logs', flushing_accuracy: 300}, id: 'device-1', server_time: '2020-01-01T00:00:00+0000',"
                + " timing: 60000, timeout: 3000, predict: 'interstitial', kill_sdk: false, error: {type: 'error', message: 'demo error'},"
                + " filters: [{service: '*', type: 'user', finish: true, condition: {type: 'regex', operator: 'equal', value: '^launch'}}]}", callback);
        sdk.getLogsConfig().setTag("PresageExample");
        sdk.getLogsConfig().setLogLevel("info");
        System.out.println("2. Server response run: id=" + sdk.getId() + ", interstitial predicted=" + sdk.isInterstitialPredicted()
                + ", clock offset=" + sdk.getSdkController().getTimestampOffset() + " s, stored=" + activity.getSharedPreferences("presage", Context.MODE_PRIVATE).getAll().keySet());

        // "launch:main" begins with "launch", so it fits the pattern of the filter set in step 2.
        System.out.println("3. Trigger rules matching 'launch:main': " + sdk.getSdkController().match("launch:main", "launcher", null).size());

        // Only one screen, "offer", of type event; "home", loaded next, is not in this list, and
        // the print shows what, if anything, it started.
        ArrayList<Map> screens = new Gson().fromJson("[{name: 'offer', type: 'event', params: []}]", ArrayList.class);
        ScreenLoader loader = new ScreenLoader(activity, new ServiceConfig("launcher"), screens, new ParamList());
        loader.loadScreen("home").execute();
        System.out.println("4. Screen 'home' started " + shadowOf(activity).getNextStartedActivity());
        loader.loadScreen("offer").execute();
        AdRequest request = new Gson().fromJson("{name: 'open', type: 'intent', params: [{name: 'action', value: 'android.intent.action.VIEW'}]}", AdRequest.class);
        // Combines the VIEW action from the request's params with the data param given here; the
        // started intent is printed below.
        request.createAd(activity, Collections.singletonList(new Param("data", "https://example.com/offer"))).execute();
        System.out.println("   Ad request '" + request.getName() + "' started " + shadowOf(activity).getNextStartedActivity());

        System.out.println("5. Window ad:");
        respond(ad("window"), callback);
        ViewGroup root = (ViewGroup) windows(activity).get(1);
        WebView zone = (WebView) root.getChildAt(0);
        System.out.println("  window added, zone loaded " + shadowOf(zone).getLastLoadedUrl());
        backAndTurn(root, zone);
        // The interface the zone's page sees as presageViews; the calls made on it here take the
        // page's part.
        ViewRegistry views = (ViewRegistry) shadowOf(zone).getJavascriptInterface("presageViews");
        views.createView("{name: 'banner', url: 'about:blank', gravity: ['bottom'], size: {width: 320, height: 50}}");
        views.createView("{name: 'clip', type: 'video', url: 'about:blank', muted: true}");
        ShadowLooper.idleMainLooper();
        // Resizes the banner from 50 to 100 px high, the height printed below.
        views.layoutView("banner", "{size: {width: 320, height: 100}}");
        views.sendEvent("banner", "hello", "world");
        ShadowLooper.idleMainLooper();
        System.out.println("  its page made " + root.getChildCount() + " views; 'banner' " + root.getChildAt(1).getLayoutParams().height
                + " px high got: " + shadowOf((WebView) root.getChildAt(1)).getLastEvaluatedJavascript() + "; 'clip' is a " + root.getChildAt(2).getClass().getSimpleName());
        ((JsBridge) shadowOf(zone).getJavascriptInterface("presage")).onFormatEvent("close");
        ShadowLooper.idleMainLooper();
        System.out.println("  closed by its page: windows left " + windows(activity).size() + ", id now " + sdk.getId());

        System.out.println("6. Activity ad:");
        respond(ad("activity"), callback);
        ShadowLooper.idleMainLooper();
        // An activity ad sits in the host's content view, with the zone as first child of its
        // first child.
        zone = (WebView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        backAndTurn(activity.getWindow().getDecorView(), zone);
        ((JsBridge) shadowOf(zone).getJavascriptInterface("presage")).onFormatEvent("close");
        ShadowLooper.idleMainLooper();
        System.out.println("  closed by its page: activity finishing " + activity.isFinishing() + ", id now " + sdk.getId());

        System.out.println("7. Logs sent to the collector at " + base + "logs:");
        Logger.getRootLogger().removeAllAppenders(); // closing sends what is left
        // Gives the send started by closing the appenders time to reach the stub before it stops.
        Thread.sleep(500);
        stubserver.StubServer.stop();
    }
}
