package unnamed;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import tj.takom.salom.widgets.emoji.Emoji;

/**
 * One emoji tab, with its drawable icon and a non-null emoji array.
 */
public interface EmojiCategory {

	@DrawableRes
	int getIcon();

	@NonNull
	Emoji[] getEmojis();

	/**
	 * Records a picked emoji; only the recent-emoji category keeps it.
	 */
	default void recordEmoji(@NonNull Emoji emoji) {
	}

	/**
	 * Saves what was recorded.
	 */
	default void reset() {
	}

}
