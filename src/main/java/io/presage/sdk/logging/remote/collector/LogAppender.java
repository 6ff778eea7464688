/*
 * Log4j appender that buffers formatted events and sends them over HTTP. init must run before any
 * append because it creates the buffer. The setters supply url, context, interval and layout, then
 * activate starts a daemon Timer that calls flush every flushInterval ms. close queues one last
 * flush on the same timer thread, which then cancels the timer.
 */
package io.presage.sdk.logging.remote.collector;

import android.content.Context;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Layout;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.LoggingEvent;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps the formatted log lines and, once activated, posts them to the collector url every flush
 * interval (one POST of text lines, with the tag, level and app in headers). Closing posts what is
 * left.
 */
public final class LogAppender extends AppenderSkeleton {

    private List<String> lines;
    private long flushInterval;
    private Context context;
    private String url;
    private String tag;
    private String logLevel;
    private Timer timer;

    public void init() {
        lines = new ArrayList<String>();
    }

    public void setFlushInterval(long flushInterval) {
        this.flushInterval = flushInterval;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setFormatter(Layout layout) {
        setLayout(layout);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
    }

    public synchronized void activate() {
        // A daemon timer does not keep the process alive.
        timer = new Timer("LogAppender", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                flush();
            }
        }, flushInterval, flushInterval);
    }

    @Override
    protected void append(LoggingEvent event) {
        // append runs on logging threads while flush runs on the timer thread, so both lock the
        // list.
        synchronized (lines) {
            lines.add(layout.format(event));
        }
    }

    private void flush() {
        StringBuilder body = new StringBuilder();
        // Lines are taken and cleared under the lock, and the network work happens outside it.
        // Lines that fail to send are not put back.
        synchronized (lines) {
            for (String line : lines) {
                // No separator is added, so the layout must end each line itself, e.g. a pattern
                // ending in %n.
                body.append(line);
            }
            lines.clear();
        }
        if (body.length() == 0) {
            return;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            // String.valueOf sends the text "null" when no tag or level was set.
            connection.setRequestProperty("X-Log-Tag", String.valueOf(tag));
            connection.setRequestProperty("X-Log-Level", String.valueOf(logLevel));
            connection.setRequestProperty("X-Log-App", context.getPackageName());
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Reading the response code completes the request; codes of 300 or more are only
            // warned about.
            if (connection.getResponseCode() >= 300) {
                LogLog.warn("Log collector answered " + connection.getResponseCode());
            }
            connection.disconnect();
        } catch (IOException e) {
            // Only IOException is caught; the lines taken for this body are lost.
            LogLog.warn("Logs not sent to " + url + ": " + e);
        }
    }

    @Override
    public synchronized void close() {
        // closed is AppenderSkeleton's field. Checking it stops a second close from scheduling
        // again, since scheduling on a cancelled timer throws.
        if (timer != null && !closed) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    flush();
                    // Cancelling from inside the task lets this last flush finish before the timer
                    // thread ends.
                    timer.cancel();
                }
            }, 0);
        }
        closed = true;
    }

    @Override
    public boolean requiresLayout() {
        // True so log4j configuration supplies a layout, which append uses to format each event.
        return true;
    }
}
