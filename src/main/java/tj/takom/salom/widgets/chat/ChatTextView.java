/*
 * Chat text view that adds nothing to EmojiTextView; both constructors simply forward their
 * arguments to it.
 */
package tj.takom.salom.widgets.chat;

import android.content.Context;
import android.util.AttributeSet;

import tj.takom.salom.widgets.emoji.ui.EmojiTextView;

public class ChatTextView extends EmojiTextView {

    public ChatTextView(Context context) {
        super(context);
    }

    public ChatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }
}
