/*
 * Exposes one ad's data to JavaScript in a web view through methods marked @JavascriptInterface.
 * It also lets the page fetch a URL, send video tracking events, and pass format events, errors
 * and scripts back to the ad data. Most getters read straight from the ad data, while get, getUrl
 * and sendVideoTrack answer with JSON strings. The URL fetch runs in the nested fetcher on a new
 * thread, and getUrl waits for it with a timeout.
 */
package io.presage.bridge;

import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.presage.ads.AdData;
import io.presage.util.service.ServiceLocator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class JsBridge {
    /**
     * Source of every value the page reads and receiver of the events it sends; set once by the
     * constructor.
     */
    private AdData adData;

    /**
     * Callable wrapper around a blocking HTTP GET that returns the response body as one string, so
     * getUrl can run it inside a FutureTask.
     */
    private static final class UrlFetcher implements Callable {
        private String url = "";

        public UrlFetcher(String url) {
            this.url = url;
        }

        /**
         * Lines are read and joined without their line breaks, so a body of lines a and b yields
         * ab. Request failures are printed and rethrown, and they reach getUrl as an
         * ExecutionException.
         */
        private String fetch() throws IOException {
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(this.url);
            httpGet.setHeader("Content-Type", "text/xml");
            HttpResponse httpResponse = null;
            try {
                httpResponse = httpClient.execute(httpGet);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                throw e;
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
            StringBuilder responseStringBuilder = new StringBuilder();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
            try {
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        return responseStringBuilder.toString();
                    }
                    responseStringBuilder.append(line);
                }
            } finally {
                // This cleanup also runs on the return path, so the reader is closed and the
                // client's connection manager shut down whether reading ends or fails.
                bufferedReader.close();
                httpClient.getConnectionManager().shutdown();
            }
        }

        @Override
        public final Object call() throws IOException {
            return fetch();
        }
    }

    public JsBridge(AdData adData) {
        this.adData = adData;
    }

    /**
     * Gson serializes the looked-up parameter, so a missing one gives the text null and a string
     * value comes back quoted.
     */
    @JavascriptInterface
    public final String get(String key) {
        return new Gson().toJson(this.adData.getParam(key));
    }

    @JavascriptInterface
    public final String getId() {
        return this.adData.getId();
    }

    /**
     * Answers a JSON object with status ok and the body as value. It answers status error, with
     * the exception text as value, when the wait is interrupted, the fetch throws, or the timeout
     * in milliseconds passes first.
     */
    @JavascriptInterface
    public final String getUrl(String url, long timeout) {
        JsonObject result = new JsonObject();
        FutureTask futureTask = new FutureTask(new UrlFetcher(url));
        // The request runs on a thread of its own, so the wait for it ends at the timeout.
        new Thread(futureTask).start();
        try {
            String content = (String) futureTask.get(timeout, TimeUnit.MILLISECONDS);
            result.addProperty("status", "ok");
            result.addProperty("value", content);
        } catch (InterruptedException e) {
            result.addProperty("status", "error");
            result.addProperty("value", e.toString());
            e.printStackTrace();
        } catch (ExecutionException e) {
            result.addProperty("status", "error");
            result.addProperty("value", e.toString());
            e.printStackTrace();
        } catch (TimeoutException e) {
            result.addProperty("status", "error");
            result.addProperty("value", e.toString());
            e.printStackTrace();
        }
        return result.toString();
    }

    /**
     * Sends a videotracking event with the event name and the ad's campaign, advert and advertiser
     * ids to the locator's tracker. It then answers status ok with an empty value.
     */
    @JavascriptInterface
    public final String sendVideoTrack(String event) {
        JsonObject result = new JsonObject();
        Map data = new HashMap();
        data.put("event", event);
        data.put("campaign_id", this.adData.getCampaignId());
        data.put("advert_id", this.adData.getId());
        data.put("advertiser_id", this.adData.getAdvertiser().getId());
        ServiceLocator.getInstance().getTracker().track("videotracking", data);
        result.addProperty("status", "ok");
        result.addProperty("value", "");
        return result.toString();
    }

    /**
     * This method and the next two forward the page's format events, format errors and scripts to
     * the ad data unchanged.
     */
    @JavascriptInterface
    public final void onFormatEvent(String event) {
        this.adData.onFormatEvent(event);
    }

    @JavascriptInterface
    public final void onFormatError(String error, String message) {
        this.adData.onFormatError(error, message);
    }

    @JavascriptInterface
    public final void execute(String script) {
        this.adData.execute(script);
    }

    @JavascriptInterface
    public final String getAdvertiserName() {
        return this.adData.getAdvertiser().getName();
    }

    @JavascriptInterface
    public final String getAdvertiserId() {
        return this.adData.getAdvertiser().getId();
    }

    @JavascriptInterface
    public final String getCampaignId() {
        return this.adData.getCampaignId();
    }

    @JavascriptInterface
    public final String getLinkUrl() {
        return this.adData.getLinkUrl();
    }

    @JavascriptInterface
    public final String getClientTrackerPattern() {
        return this.adData.getClientTrackerPattern();
    }
}
