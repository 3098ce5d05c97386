package tj.takom.salom.widgets.emoji.ui;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

import tj.takom.salom.widgets.emoji.Emoji;
import unnamed.EmojiClickListener;
import unnamed.EmojiLongClickListener;

/**
 * One emoji cell of a grid. A tap or long press goes to the listeners with the shown emoji.
 */
public final class EmojiImageView extends AppCompatImageView {

    public Emoji currentEmoji;
    public EmojiClickListener clickListener;
    public EmojiLongClickListener longClickListener;

    public EmojiImageView(Context context) {
        super(context);
        int p = (int) (4 * context.getResources().getDisplayMetrics().density);
        setPadding(p, p, p, p);
        setOnClickListener(v -> {
            if (clickListener != null && currentEmoji != null) clickListener.onEmojiClick(this, currentEmoji);
        });
        setOnLongClickListener(v -> {
            if (longClickListener == null || currentEmoji == null) return false;
            longClickListener.onEmojiLongClick(this, currentEmoji);
            return true;
        });
    }

    public void setEmoji(Emoji emoji) {
        if (!emoji.equals(currentEmoji)) {
            currentEmoji = emoji;
            setImageDrawable(emoji.getDrawable(getContext()));
        }
    }

    /**
     * Shows the picked emoji here when it is a variant of the shown one.
     */
    public void setSelectedEmoji(Emoji emoji) {
        if (currentEmoji != null && emoji.getBase().equals(currentEmoji.getBase())) {
            setEmoji(emoji);
        }
    }
}
