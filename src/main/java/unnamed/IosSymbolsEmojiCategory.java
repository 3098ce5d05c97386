/*
 * Exposes the iOS-style symbol emojis, built from the symbols data, together with the drawable
 * used as this category's icon.
 */
package unnamed;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import tj.takom.salom.R;
import tj.takom.salom.widgets.emoji.IosEmoji;

/**
 * Emoji category for iOS symbols.
 */
public final class IosSymbolsEmojiCategory implements EmojiCategory {

  /**
   * Built once at class load; getEmojis hands out this same array on every call.
   */
  public static final IosEmoji[] emojis =
      IosEmojiArrays.create(IosSymbolsEmojiData.getSymbols());

  @Override
  @NonNull
  public IosEmoji[] getEmojis() {
    return emojis;
  }

  @Override
  @DrawableRes
  public int getIcon() {
    return R.drawable.emoji_ios_category_symbols;
  }
}
