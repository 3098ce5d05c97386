package unnamed;

import androidx.annotation.NonNull;

import tj.takom.salom.widgets.emoji.Emoji;
import tj.takom.salom.widgets.emoji.ui.EmojiImageView;

/**
 * Told when an emoji cell is long-pressed.
 */
public interface EmojiLongClickListener {
    void onEmojiLongClick(@NonNull EmojiImageView imageView, @NonNull Emoji emoji);
}
