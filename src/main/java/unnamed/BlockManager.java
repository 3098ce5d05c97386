package unnamed;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;

import app.utils.protocols.ContactMethods;
import app.utils.protocols.ProtocolMethods;
import io.realm.Realm;
import tj.takom.salom.R;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.protocol.WebSocketProtocol;

/**
 * Blocks and unblocks a user through contact.block / contact.unblock and keeps the blacklist of
 * the user's direct chat in step; also names the channel role permissions.
 */
public class BlockManager {

    private static final String TAG = "BlockManager";

    public final BaseActivity activity;

    public BlockManager(BaseActivity activity) {
        this.activity = activity;
    }

    public static BlockManager getInstance(BaseActivity activity) {
        return new BlockManager(activity);
    }

    /**
     * Title of a role permission code (ChannelMethods.Permissions, 0 to 12).
     */
    public static String getPermissionTitle(Context context, int permission) {
        String[] titles = context.getResources().getStringArray(R.array.permission_titles);
        return permission >= 0 && permission < titles.length ? titles[permission] : String.valueOf(permission);
    }

    /**
     * True when the direct chat's blacklist holds the account.
     */
    public static boolean isBlocked(AccountProfile account, Channel chat) {
        if (account == null || chat == null || !chat.isValid()) return false;
        for (AccountProfile p : chat.getBlacklist()) {
            if (account.getAccountId().equals(p.getAccountId())) return true;
        }
        return false;
    }

    /**
     * The contact's action sheet: block, or unblock when already blocked.
     */
    public void showActions(ChatRoom phone, AccountProfile account, Channel chat, Runnable done) {
        ArrayList<AccountOption> options = new ArrayList<>();
        options.add(new AccountOption(activity.getString(isBlocked(account, chat) ? R.string.delete_from_black_list : R.string.block_user), R.drawable.ic_block_list));
        new AccountPickerDialog(activity, null, options).show(which -> toggleBlock(phone, account, chat, done));
    }

    /**
     * Blocks the user by account id (or by number when there is no account), or unblocks a
     * blocked one; runs done once the server has answered.
     */
    public void toggleBlock(ChatRoom phone, AccountProfile account, Channel chat, Runnable done) {
        if (!ViewUtils.checkServerConnectionOrShowDialog(activity)) return;
        if (chat == null && account != null) chat = ChatManager.getInstance().findDirectChat(account.getAccountId());
        final boolean blocked = isBlocked(account, chat);
        final String chatId = chat != null ? chat.getId() : null;
        ContactMethods.BlockEntity entity = account != null
                ? new ContactMethods.BlockEntity(account.getAccountId(), "accountID")
                : new ContactMethods.BlockEntity(phone != null ? phone.getNumber() : null, "number");
        if (entity.identifier == null) return;
        activity.progressDialog.show();
        WebSocketProtocol.CallBack callBack = result -> activity.runOnUiThread(() -> {
            activity.progressDialog.dismiss();
            if (result instanceof ContactMethods.Request.Block.Result || result instanceof ContactMethods.Request.UnBlock.Result) {
                if (account != null && chatId != null) updateBlacklist(chatId, account.getAccountId(), !blocked);
                Toast.makeText(activity, blocked ? R.string.user_removed_blacklist : R.string.user_blocked, Toast.LENGTH_SHORT).show();
                if (done != null) done.run();
            } else {
                ViewUtils.showAlertDialog(activity, null, activity.getString(blocked ? R.string.error_delete_black_list : R.string.request_error_repeat), false);
            }
        });
        if (blocked) {
            WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestContactUnblock, new ContactMethods.Request.UnBlock(entity), 10000L, callBack);
        } else {
            WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestContactBlock, new ContactMethods.Request.Block(null, entity), 10000L, callBack);
        }
    }

    /**
     * Adds the account to, or takes it off, the stored blacklist of the chat.
     */
    private static void updateBlacklist(String chatId, String accountId, boolean add) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransactionAsync(r -> {
            Channel channel = r.where(Channel.class).equalTo("id", chatId).findFirst();
            AccountProfile profile = r.where(AccountProfile.class).equalTo("accountId", accountId).findFirst();
            if (channel == null || profile == null) return;
            channel.getBlacklist().remove(profile);
            if (add) channel.getBlacklist().add(profile);
        }, realm::close, error -> realm.close());
    }
}
