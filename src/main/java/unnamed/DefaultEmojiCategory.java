package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;

import tj.takom.salom.R;
import tj.takom.salom.widgets.emoji.Emoji;

/**
 * The recent emojis, newest first (at most 40), kept in shared preferences.
 */
public final class DefaultEmojiCategory implements EmojiCategory {

    public static final int MAX = 40;
    public final SharedPreferences prefs;
    public final ArrayList<Emoji> recent = new ArrayList<>();

    public DefaultEmojiCategory(Context context) {
        prefs = context.getSharedPreferences("emoji-recent-manager", Context.MODE_PRIVATE);
        String saved = prefs.getString("recent-emojis", "");
        for (String unicode : saved.isEmpty() ? new String[0] : saved.split("~")) {
            Emoji emoji = EmojiManager.getInstance().getEmoji(unicode);
            if (emoji != null) recent.add(emoji);
        }
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_history;
    }

    @NonNull
    @Override
    public Emoji[] getEmojis() {
        return recent.toArray(new Emoji[0]);
    }

    @Override
    public void recordEmoji(@NonNull Emoji emoji) {
        recent.remove(emoji);
        recent.add(0, emoji);
        if (recent.size() > MAX) recent.remove(MAX);
    }

    @Override
    public void reset() {
        ArrayList<String> texts = new ArrayList<>();
        for (Emoji emoji : recent) texts.add(emoji.getUnicode());
        prefs.edit().putString("recent-emojis", TextUtils.join("~", texts)).apply();
    }
}
