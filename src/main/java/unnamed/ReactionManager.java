package unnamed;

import java.util.ArrayList;

import app.utils.protocols.MessageMethods;
import app.utils.protocols.ProtocolMethods;
import tj.takom.salom.R;
import tj.takom.salom.protocol.WebSocketClient;

/**
 * Reactions on chat messages: toggles the own reaction through message.reaction and keeps the
 * stored counts in step once the server accepts it.
 */
public class ReactionManager {

    private static final String TAG = "ReactionManager";

    public final BaseActivity activity;

    /** Told which reaction emoji the user picked. */
    public interface Listener {
        void onReaction(String emoji);
    }

    public ReactionManager(BaseActivity activity) {
        this.activity = activity;
    }

    public static ReactionManager get(BaseActivity activity) {
        return new ReactionManager(activity);
    }

    /**
     * Lists the message's reactions with their counts and hands the picked emoji to the listener.
     */
    public void showReactionPicker(ChatMessage message, Listener listener) {
        ArrayList<AccountOption> options = new ArrayList<>();
        ArrayList<String> emojis = new ArrayList<>();
        for (IdentifiedItem reaction : message.getReactions()) {
            emojis.add(reaction.getName());
            AccountOption option = new AccountOption(reaction.getName() + "  " + reaction.getIndex());
            option.selected = reaction.isFlag();
            options.add(option);
        }
        if (options.isEmpty()) return;
        new AccountPickerDialog(activity, activity.getString(R.string.reactions), options).show(which -> listener.onReaction(emojis.get(which)));
    }

    /**
     * Adds the emoji as the own reaction, or takes it back when it is already the own one.
     */
    public void sendReaction(String channelId, ChatMessage message, String emoji) {
        if (channelId == null || message == null || emoji == null || message.getMessageId() == null) return;
        boolean mine = false;
        for (IdentifiedItem reaction : message.getReactions()) {
            if (emoji.equals(reaction.getName()) && reaction.isFlag()) mine = true;
        }
        String action = mine ? MessageMethods.ReactionAction.REMOVE : MessageMethods.ReactionAction.ADD;
        String messageId = message.getMessageId();
        WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestMessageReaction,
                new MessageMethods.Request.ReactionMessage(messageId, channelId, emoji, action), 10000L, result -> {
                    if (result instanceof MessageMethods.Request.ReactionMessage.Result) {
                        ChatManager.getInstance().addRemoveReaction(messageId, emoji, action);
                    } else {
                        android.util.Log.e(TAG, "sendReaction: " + result);
                    }
                });
    }
}
