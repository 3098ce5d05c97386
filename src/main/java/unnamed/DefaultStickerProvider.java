package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.LinkedHashMap;

import tj.takom.salom.widgets.emoji.Emoji;

/**
 * The picked variant of each base emoji, kept in shared preferences.
 */
public final class DefaultStickerProvider implements StickerProvider {

    public final SharedPreferences prefs;
    public final LinkedHashMap<String, String> variants = new LinkedHashMap<>();

    public DefaultStickerProvider(Context context) {
        prefs = context.getSharedPreferences("variant-emoji-manager", Context.MODE_PRIVATE);
        String saved = prefs.getString("variant-emojis", "");
        for (String unicode : saved.isEmpty() ? new String[0] : saved.split("~")) {
            Emoji emoji = EmojiManager.getInstance().getEmoji(unicode);
            if (emoji != null) variants.put(emoji.getBase().getUnicode(), unicode);
        }
    }

    @Override
    public void addEmoji(Emoji emoji) {
        variants.put(emoji.getBase().getUnicode(), emoji.getUnicode());
    }

    @Override
    public void reset() {
        prefs.edit().putString("variant-emojis", TextUtils.join("~", variants.values())).apply();
    }
}
