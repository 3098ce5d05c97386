/*
 * Grid view showing one emoji category. setCategory stores the category, wraps its emojis in a new
 * EmojiAdapter with the click and long-click listeners, installs it and returns this for chaining.
 * release later hands the category's emojis to that adapter again, so it must follow setCategory.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.Collection;

import tj.takom.salom.widgets.emoji.Emoji;
import tj.takom.salom.widgets.emoji.ui.EmojiGridView;

public final class EmojiPickerGridView extends EmojiGridView {

    public EmojiCategory category;

    public EmojiPickerGridView(@NonNull Context context) {
        super(context);
    }

    public EmojiPickerGridView setCategory(@Nullable EmojiClickListener clickListener,
            @Nullable EmojiLongClickListener longClickListener, @NonNull EmojiCategory category) {

        this.category = category;

        // The list round trip gives the adapter a new array holding the category's emojis in the
        // same order.
        Collection<Emoji> emojis = Arrays.asList(category.getEmojis());
        emojiAdapter = new EmojiAdapter(getContext(), emojis.toArray(new Emoji[0]), null,
                clickListener, longClickListener);
        setAdapter(emojiAdapter);

        return this;
    }

    public void release() {
        emojiAdapter.updateEmojis(category.getEmojis());
    }
}
