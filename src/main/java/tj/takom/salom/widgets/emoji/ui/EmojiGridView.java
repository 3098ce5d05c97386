package tj.takom.salom.widgets.emoji.ui;

import android.content.Context;
import android.widget.GridView;

import androidx.annotation.Nullable;

import tj.takom.salom.widgets.emoji.Emoji;
import unnamed.EmojiAdapter;
import unnamed.EmojiCategory;
import unnamed.EmojiClickListener;
import unnamed.EmojiLongClickListener;
import unnamed.EmojiPageListener;
import unnamed.EmojiStyle;

/**
 * Grid of emoji cells for one page or list of emojis.
 */
public class EmojiGridView extends GridView {

    public EmojiAdapter emojiAdapter;

    public EmojiGridView(Context context) {
        super(context);
        int spacing = (int) (2 * context.getResources().getDisplayMetrics().density);
        setColumnWidth(new EmojiStyle(context).cellSize);
        setNumColumns(AUTO_FIT);
        setHorizontalSpacing(spacing);
        setVerticalSpacing(spacing);
        setPadding(spacing, spacing, spacing, spacing);
        setClipToPadding(false);
        setVerticalScrollBarEnabled(false);
    }

    /**
     * Shows the category's emojis; returns this.
     */
    public EmojiGridView configure(@Nullable EmojiClickListener clickListener, @Nullable EmojiLongClickListener longClickListener, EmojiCategory category, @Nullable EmojiPageListener pageListener) {
        setupGrid(clickListener, longClickListener, category.getEmojis(), null);
        return this;
    }

    /**
     * Shows the given emojis with the style's cell size; returns this.
     */
    public GridView setupGrid(@Nullable EmojiClickListener clickListener, @Nullable EmojiLongClickListener longClickListener, Emoji[] emojis, @Nullable EmojiStyle style) {
        emojiAdapter = new EmojiAdapter(getContext(), emojis, style, clickListener, longClickListener);
        setAdapter(emojiAdapter);
        return this;
    }
}
