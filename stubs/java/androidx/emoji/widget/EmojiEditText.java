// Stand-in for androidx.emoji:emoji (androidx.emoji.widget): not served by the registry. EmojiCompat
// is never set up by the app, so the widget shows its text as the plain AppCompat view does.
package androidx.emoji.widget;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatEditText;

/**
 * Unlike the library's EmojiEditText, there is no maxEmojiCount attribute and no setMaxEmojiCount
 * or getMaxEmojiCount.
 */
public class EmojiEditText extends AppCompatEditText {
    public EmojiEditText(Context context) { super(context); }

    public EmojiEditText(Context context, AttributeSet attrs) { super(context, attrs); }

    public EmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }
}
