/*
 * Stand-in for the SuperNova emoji library's EmojiconTextView (hani.momanii:supernova-emoji-library),
 * which is not served here: a plain TextView that shows emoji the way the system font draws them.
 */
package hani.momanii.supernova_emoji_library.Helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiconTextView extends TextView {

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The library draws its own emoji images unless this is set; the stand-in always uses the system's. */
    public void setUseSystemDefault(boolean useSystemDefault) {
    }
}
