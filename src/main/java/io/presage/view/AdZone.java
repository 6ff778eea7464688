package io.presage.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

import com.google.gson.Gson;

import io.presage.ads.AdData;
import io.presage.bridge.JsBridge;
import io.presage.bridge.ViewRegistry;
import io.presage.browser.AdWebViewClient;
import io.presage.browser.LoggingChromeClient;
import io.presage.model.Ad;
import io.presage.util.LayoutUtils;

/**
 * A web view zone of an ad. Its page gets the bridges as "presage" and "presageViews" and hears
 * events through its own onPresageEvent(name, value) function.
 */
@SuppressLint("ViewConstructor")
public class AdZone extends WebView implements PresageView {

    private final Ad ad;

    private AdZone(Context context, Ad ad) {
        super(context);
        this.ad = ad;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public static AdZone create(Context context, Ad ad) {
        AdZone zone = new AdZone(context, ad);
        zone.setLayoutParams(LayoutUtils.createLayoutParams(context, ad));
        LayoutUtils.applyStyle(zone, ad);
        zone.getSettings().setJavaScriptEnabled(true);
        zone.setWebViewClient(new AdWebViewClient());
        zone.setWebChromeClient(new LoggingChromeClient(ad.getName()));
        return zone;
    }

    /** Adds the bridges (they take effect from the next page), then loads the zone's page. */
    @SuppressLint("AddJavascriptInterface")
    void attach(AdLayout layout, AdData adData) {
        addJavascriptInterface(new JsBridge(adData), "presage");
        addJavascriptInterface(new ViewRegistry(layout), "presageViews");
        if (ad.getUrl() != null) {
            loadUrl(ad.getUrl());
        }
    }

    @Override
    public String getName() {
        return ad.getName();
    }

    public void sendEvent(String name, String value) {
        Gson gson = new Gson();
        evaluateJavascript(String.format("window.onPresageEvent && onPresageEvent(%s, %s)",
                gson.toJson(name), gson.toJson(value)), null);
    }

    public void onEvent(String name, Object payload) {
        sendEvent(name, String.valueOf(payload));
    }
}
