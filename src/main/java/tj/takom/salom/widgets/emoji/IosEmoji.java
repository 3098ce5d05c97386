package tj.takom.salom.widgets.emoji;

import androidx.annotation.NonNull;

/**
 * An emoji of the iOS set. It is drawn from its unicode text like any other emoji.
 */
public class IosEmoji extends Emoji {

    public IosEmoji(@NonNull String unicode, IosEmoji... variants) {
        super(unicode, variants);
    }
}
