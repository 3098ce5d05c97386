package tj.takom.salom.widgets.emoji.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

import tj.takom.salom.widgets.emoji.Emoji;
import unnamed.EmojiManager;

/**
 * EditText that takes emojis from the picker; they are drawn by the platform font.
 */
public class EmojiEditText extends AppCompatEditText {

    public int emojiSize;

    public EmojiEditText(Context context) {
        super(context);
    }

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        if (emojiSize > 0 && getText() != null) {
            EmojiManager.getInstance().applySizeSpans(getText(), emojiSize);
        }
    }

    /**
     * Sets the emoji size in pixels and re-sizes the emojis already typed.
     */
    public void setEmojiSize(int pixels) {
        emojiSize = pixels;
        if (getText() != null) EmojiManager.getInstance().applySizeSpans(getText(), emojiSize);
    }

    /**
     * Replaces the selection with the emoji and puts the caret after it.
     */
    public void insertEmoji(Emoji emoji) {
        if (emoji == null || getText() == null) return;
        int start = Math.max(getSelectionStart(), 0);
        int end = Math.max(getSelectionEnd(), 0);
        getText().replace(Math.min(start, end), Math.max(start, end), emoji.getUnicode());
    }

    /**
     * Deletes like the keyboard's delete key.
     */
    public void backspace() {
        dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }
}
