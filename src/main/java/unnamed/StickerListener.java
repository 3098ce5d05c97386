package unnamed;

import android.view.View;

/** Told by EmojiPopup2 when the backspace key of its emoji page is pressed. */
public interface StickerListener {
    void onBackspaceClick(View view);
}
