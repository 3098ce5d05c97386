package tj.takom.salom.widgets.emoji.ui;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;

import androidx.annotation.DimenRes;
import androidx.appcompat.widget.AppCompatTextView;

import unnamed.EmojiManager;

/**
 * TextView whose emojis, drawn by the platform font, can be sized apart from the text.
 */
public class EmojiTextView extends AppCompatTextView {

    public int emojiSize;

    public EmojiTextView(Context context) {
        super(context);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        EmojiManager.getInstance().applySizeSpans(builder, emojiSize);
        super.setText(builder, type);
    }

    /**
     * Sets the emoji size in pixels and re-lays the text.
     */
    public void setEmojiSize(int pixels) {
        setEmojiSize(pixels, true);
    }

    public void setEmojiSize(int pixels, boolean shouldInvalidate) {
        emojiSize = pixels;
        if (shouldInvalidate) {
            setText(getText());
        }
    }

    public void setEmojiSizeRes(@DimenRes int res, boolean shouldInvalidate) {
        setEmojiSize(getResources().getDimensionPixelSize(res), shouldInvalidate);
    }
}
