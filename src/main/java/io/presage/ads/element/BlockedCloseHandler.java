/*
 * Handler callback tied to one ad element: any message it handles reports a blocked UI, closes
 * that element, and counts as handled.
 */
package io.presage.ads.element;

import android.os.Handler;
import android.os.Message;

final class BlockedCloseHandler implements Handler.Callback {
    final AdElement element;

    BlockedCloseHandler(AdElement element) {
        this.element = element;
    }

    // Reports the blocked UI and closes the ad.
    @Override
    public final boolean handleMessage(Message message) {
        this.element.report("blocked_ui", "Default behaviour closed the ad");
        this.element.close();
        return true;
    }
}
