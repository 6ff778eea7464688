/*
 * Sends taps on links in a TextView to the subclass's onUrlClicked instead of opening them. When
 * the finger lifts, the touch point is moved into layout space by subtracting padding and adding
 * scroll, then turned into a character offset, and the first URLSpan at that offset is passed on.
 * Other actions go to LinkMovementMethod. A tap at x 50 with left padding 10 and no scroll checks
 * layout x 40.
 */
package bramerex.nadion.com.util;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public abstract class UrlClickMovementMethod extends LinkMovementMethod {

    public abstract void onUrlClicked(String url);

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        boolean result = false;
        int action = event.getAction();
        if (action != MotionEvent.ACTION_UP) {
            result = super.onTouchEvent(widget, buffer, event);
        } else {
            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
            // Every lift is consumed, even one away from any link, so no default link handling
            // follows it.
            result = true;
            if (link.length != 0) {
                onUrlClicked(link[0].getURL());
            }
        }
        return result;
    }
}
