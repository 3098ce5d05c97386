package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;

import tj.takom.salom.widgets.emoji.Emoji;
import tj.takom.salom.widgets.emoji.ui.EmojiImageView;

/**
 * Grid adapter showing one EmojiImageView per emoji, wired to the click listeners.
 */
public final class EmojiAdapter extends ArrayAdapter<Emoji> {

    public final EmojiStyle style;
    @Nullable public final EmojiClickListener clickListener;
    @Nullable public final EmojiLongClickListener longClickListener;

    public EmojiAdapter(Context context, Emoji[] emojis, @Nullable EmojiStyle style, @Nullable EmojiClickListener clickListener, @Nullable EmojiLongClickListener longClickListener) {
        super(context, 0, new java.util.ArrayList<>(Arrays.asList(emojis)));
        this.style = style != null ? style : new EmojiStyle(context);
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        EmojiImageView image = (EmojiImageView) convertView;
        if (image == null) {
            image = new EmojiImageView(getContext());
            image.setLayoutParams(new AbsListView.LayoutParams(style.cellSize, style.cellSize));
            image.clickListener = clickListener;
            image.longClickListener = longClickListener;
        }
        image.setEmoji(getItem(position));
        return image;
    }

    /**
     * Replaces the shown emojis.
     */
    public void updateEmojis(Emoji[] emojis) {
        clear();
        addAll(emojis);
        notifyDataSetChanged();
    }
}
