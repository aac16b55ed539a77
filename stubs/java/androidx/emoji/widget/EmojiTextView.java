// Stand-in for androidx.emoji:emoji (androidx.emoji.widget): not served by the registry. EmojiCompat
// is never set up by the app, so the widget shows its text as the plain AppCompat view does.
package androidx.emoji.widget;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * Adds none of the library's EmojiCompat filters, so text stays unprocessed even if EmojiCompat is
 * set up.
 */
public class EmojiTextView extends AppCompatTextView {
    public EmojiTextView(Context context) { super(context); }

    public EmojiTextView(Context context, AttributeSet attrs) { super(context, attrs); }

    public EmojiTextView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }
}
