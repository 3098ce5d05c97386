/*
 * Supplies the food and drink emoji category: a shared emoji array built once, when the class
 * loads, from FoodEmojiData, plus the category's icon drawable.
 */
package unnamed;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import tj.takom.salom.R;
import tj.takom.salom.widgets.emoji.IosEmoji;

public final class FoodEmojiCategory implements EmojiCategory {

    public static final IosEmoji[] EMOJIS = IosEmojiArrays.create(FoodEmojiData.get());

    @Override
    @NonNull
    public IosEmoji[] getEmojis() {
        return EMOJIS;
    }

    @Override
    @DrawableRes
    public int getIcon() {
        return R.drawable.emoji_ios_category_foodanddrink;
    }
}
