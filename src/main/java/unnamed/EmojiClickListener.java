package unnamed;

import androidx.annotation.NonNull;

import tj.takom.salom.widgets.emoji.Emoji;
import tj.takom.salom.widgets.emoji.ui.EmojiImageView;

/**
 * Told when an emoji cell is tapped.
 */
public interface EmojiClickListener {
    void onEmojiClick(@NonNull EmojiImageView imageView, @NonNull Emoji emoji);
}
