package unnamed;

import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;

import androidx.annotation.Nullable;

import java.util.HashMap;

import tj.takom.salom.widgets.emoji.Emoji;

/**
 * Holds the emoji categories and finds known emojis in text.
 */
public final class EmojiManager {

    public static final EmojiManager instance = new EmojiManager();

    public final EmojiCategory[] categories = {new FoodEmojiCategory(), new IosSymbolsEmojiCategory()};
    public final HashMap<String, Emoji> emojiMap = new HashMap<>();
    public int maxLength;

    public EmojiManager() {
        for (EmojiCategory category : categories) {
            for (Emoji emoji : category.getEmojis()) {
                emojiMap.put(emoji.getUnicode(), emoji);
                maxLength = Math.max(maxLength, emoji.getUnicode().length());
            }
        }
    }

    public static EmojiManager getInstance() {
        return instance;
    }

    public EmojiCategory[] getCategories() {
        return categories;
    }

    /**
     * The emoji that the whole text is, or null.
     */
    @Nullable
    public Emoji getEmoji(CharSequence text) {
        return emojiMap.get(text.toString());
    }

    /**
     * Sizes each known emoji in the text to size pixels, replacing the sizes set by an earlier
     * call. A size of 0 or less leaves the emojis at the text size.
     */
    public void applySizeSpans(Spannable text, int size) {
        for (EmojiSizeSpan span : text.getSpans(0, text.length(), EmojiSizeSpan.class)) {
            text.removeSpan(span);
        }
        if (size <= 0) return;
        String s = text.toString();
        for (int i = 0; i < s.length(); ) {
            int len = Math.min(maxLength, s.length() - i);
            while (len > 0 && !emojiMap.containsKey(s.substring(i, i + len))) len--;
            if (len > 0) {
                text.setSpan(new EmojiSizeSpan(size), i, i + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                i += len;
            } else {
                i++;
            }
        }
    }

    /**
     * Marks the size spans this manager sets.
     */
    public static final class EmojiSizeSpan extends AbsoluteSizeSpan {
        public EmojiSizeSpan(int size) {
            super(size);
        }
    }
}
