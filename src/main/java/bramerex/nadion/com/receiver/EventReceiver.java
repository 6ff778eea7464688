/*
 * BroadcastReceiver that forwards every broadcast it receives to a Listener callback, ignoring the
 * context and intent. With a null listener, broadcasts are received and dropped.
 */
package bramerex.nadion.com.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EventReceiver extends BroadcastReceiver {
    private final Listener listener;

    public interface Listener {
        void onTriggered();
    }

    public EventReceiver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (this.listener != null)
            this.listener.onTriggered();
    }
}
