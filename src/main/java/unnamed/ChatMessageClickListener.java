/*
 * Captures a chat message view and seven values at construction. On each click it passes them,
 * with the clicked View, to the view's onMessageClick in a fixed order.
 */
package unnamed;

import android.view.View;

import tj.takom.salom.widgets.chat.ChatMessageView;

public final class ChatMessageClickListener implements View.OnClickListener {
    /**
     * Parameter and field names differ: itemIndex goes to groupIndex, needToShowTime to viewType,
     * isConfirmationItem to messageText, itemPosition to messageStatus, and neutralStatus to
     * messageInfo.
     */
    public ChatMessageClickListener(ChatMessageView messageView, int messageIndex, int itemIndex, CallSession contact, ChatMessageView.BubbleState needToShowTime, String isConfirmationItem, int itemPosition, ChatMessage neutralStatus) {
        this.messageView = messageView;
        this.messageIndex = messageIndex;
        this.groupIndex = itemIndex;
        this.contact = contact;
        this.viewType = needToShowTime;
        this.messageText = isConfirmationItem;
        this.messageStatus = itemPosition;
        this.messageInfo = neutralStatus;
    }

    @Override
    public final void onClick(View view) {
        // All fields are final, so every click reports the values given at construction.
        this.messageView.onMessageClick(this.messageIndex, this.groupIndex, this.contact, this.viewType, this.messageText, this.messageStatus, this.messageInfo, view);
    }

    public final ChatMessageView messageView;
    public final int messageIndex;
    public final int groupIndex;
    public final CallSession contact;
    public final ChatMessageView.BubbleState viewType;
    public final String messageText;
    public final int messageStatus;
    public final ChatMessage messageInfo;
}
