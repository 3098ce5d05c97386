/*
 * Lists the user's blocked chats in a card and offers a row above it for blocking someone new.
 * Picking a contact (request code 500) or tapping a listed chat both go to unblockUser, which
 * calls BlockManager.toggleBlock with that chat and account profile. When the toggle finishes, its
 * callback posts a list reload 300 ms later. The reload is skipped if the activity is finishing.
 * Each reload builds a new adapter from ChatManager's current blocked channels.
 */
package tj.takom.salom.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import tj.takom.salom.R;
import tj.takom.salom.activities.SelectContactActivity;
import tj.takom.salom.app.AppController;
import tj.takom.salom.data.contact.ContactsRepository;
import tj.takom.salom.widgets.rows.RowProfileItem;

import unnamed.AccountProfile;
import unnamed.BaseActivity;
import unnamed.BlockListListener;
import unnamed.BlockManager;
import unnamed.BlockedUsersAdapter;
import unnamed.Channel;
import unnamed.ChatManager;
import unnamed.DividerDecoration;
import unnamed.ViewUtils;

public class BlockListActivity extends BaseActivity {

    /**
     * Created in onCreate before loadBlockedUsers first runs, and reused for every reload.
     */
    public RecyclerView recyclerView;

    private void onAddButtonClick(View clickView) {
        // Opens the contact picker with request code 500; the result is handled in
        // onActivityResult.
        SelectContactActivity.launchForResult(this,"ACTION_ONE_ACCOUNT",null, null, 500);
    }

    @Override
    public void onCreate(Bundle onSaveInstance) {
        super.onCreate(onSaveInstance);

        setupToolbar(getString(R.string.blocked_users), true);

        LinearLayout mainContainer = new LinearLayout(this);mainContainer.setOrientation(LinearLayout.VERTICAL);
        mainContainer.setBackgroundColor(theme.getColor("key_mainBackground"));
        setContentView(mainContainer);

        // Card-1
        LinearLayout.LayoutParams cardParams = ViewUtils.defaultLinearParams();
        cardParams.setMargins(0, AppController.dp(10), 0, 0);
        CardView blockContactCard = new CardView(this);
        mainContainer.addView(blockContactCard, cardParams);
        blockContactCard.setCardElevation(AppController.dp(1));
        blockContactCard.setCardBackgroundColor(theme.getColor("key_blockView"));

        // Block-Contact
        RowProfileItem contact = new RowProfileItem(this);
        contact.setName(R.string.block_user);contact.nameText.setTextColor(theme.getColor("key_rowTextBlack"));
        contact.leadingImage.setImageResource(R.drawable.ic_add_member);
        blockContactCard.addView(contact, ViewUtils.defaultLinearParams());
        contact.setOnClickListener((v) -> onAddButtonClick(v));

        // Card-2
        cardParams = ViewUtils.defaultLinearParams();
        cardParams.setMargins(0, AppController.dp(10), 0, AppController.dp(10));
        CardView usersCardView = new CardView(this);
        mainContainer.addView(usersCardView, cardParams);
        usersCardView.setCardElevation(AppController.dp(1));
        usersCardView.setCardBackgroundColor(theme.getColor("key_blockView"));

        // Recycler-View
        recyclerView = new RecyclerView(this);(usersCardView).addView(recyclerView, ViewUtils.defaultLinearParams());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Divider
        recyclerView.addItemDecoration(new DividerDecoration(ViewUtils.dividerColor(), AppController
                .dp(65)));

        loadBlockedUsers();
    }

    /**
     * A fresh adapter is built from the current blocked-channel list each time, instead of
     * updating the old one. The click listener is attached to each new adapter.
     */
    public final void loadBlockedUsers() {
        BlockedUsersAdapter adapter = new BlockedUsersAdapter(ChatManager.getInstance()
                .getBlockedChannels());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BlockListListener(this));
    }

    /**
     * Guards the delayed reload, because the toggle callback can arrive after the screen has
     * started closing.
     */
    private void reloadIfActive() {
        if (!isFinishing()) {
            loadBlockedUsers();
        }
    }

    private void scheduleReload() {
        AppController.postToMainDelayed(this::reloadIfActive, 300L);
    }

    /**
     * Whether the call blocks or unblocks is left to BlockManager.toggleBlock. On completion it
     * calls scheduleReload.
     */
    public final void unblockUser(Channel blocked, AccountProfile accProfile) {
        BlockManager.getInstance(this)
                .toggleBlock(null, accProfile, blocked,this::scheduleReload);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not checked; a result counts only when it carries data.
        if (requestCode == 500 && data != null) {
            ArrayList<String> selectedAccountIds =data.getStringArrayListExtra
                    ("RESULT_EXTRA_ACCOUNTIDS");

            if (selectedAccountIds != null && selectedAccountIds.size() > 0) {
                // Only the first selected id is used, and choosing the user's own account is
                // ignored.
                if (!selectedAccountIds.get(0).equals(AppController.getInstance().getAccount())) {
                    AccountProfile _received =
                            ContactsRepository.getInstance()
                                    .findAccount(selectedAccountIds.get(0));

                    // Nothing happens when no account profile is found for the id.
                    if (_received != null) {
                        Channel existing =
                                ChatManager.getInstance()
                                .findDirectChat(selectedAccountIds.get(0));
                        unblockUser(existing, _received);
                    }
                }
            }
        }
    }

    public void onItemClick(Object channelObj, int position, String data) {
        // Objects that are not Channel instances are ignored. For a Channel, its own account
        // profile is used for the toggle.
        if (channelObj instanceof Channel) {
            Channel channel = (Channel) channelObj;
            unblockUser(channel, channel.getAccountProfile());
        }
    }
}
