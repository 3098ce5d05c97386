/*
 * Empty layout row that forwards clicks on chat messages to a listener. For a clicked message
 * whose state is below 3, it tells the delegate the message was shown.
 */
package tj.takom.salom.widgets.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import unnamed.ChatMessage;
import unnamed.ViewUtils;

public class ChatEmptyView extends LinearLayout {

    public ChatMessageView.MessageActionListener delegate;

    public ChatEmptyView(Context context) {
        super(context);
        // Only this constructor applies the wrap-height linear layout params; the XML constructors
        // keep the inflated ones.
        setLayoutParams(ViewUtils.createWrapHeightLinear());
    }

    public ChatEmptyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatEmptyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void onItemClick(ChatMessage message, int id) {
        // No callback fires for messages with state 3 or higher, or when no delegate has been set.
        if (message.getState() < 3) {
            if (delegate != null)
                delegate.onMessageShown(message);
        }
    }

    public void setDelegate(ChatMessageView.MessageActionListener delegate) {
        this.delegate = delegate;
    }

}
