package unnamed;

import tj.takom.salom.widgets.emoji.Emoji;

/**
 * Store of the emoji variants the user picked, kept while the emoji panel is open.
 */
public interface StickerProvider {

    /**
     * Remembers the picked emoji as the variant to show for its base.
     */
    void addEmoji(Emoji emoji);

    /**
     * Saves what was remembered.
     */
    void reset();
}
