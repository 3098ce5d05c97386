package unnamed;

import tj.takom.salom.widgets.emoji.IosEmoji;

/**
 * Builds the emojis of a category from its data: emoji texts separated by spaces.
 */
public final class IosEmojiArrays {

    public static IosEmoji[] create(String data) {
        String[] texts = data.split(" ");
        IosEmoji[] emojis = new IosEmoji[texts.length];
        for (int i = 0; i < texts.length; i++) {
            emojis[i] = new IosEmoji(texts[i]);
        }
        return emojis;
    }
}
