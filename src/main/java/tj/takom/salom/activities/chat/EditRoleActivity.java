/*
 * Shows one role of a chat channel and lets the user edit it. The screen has a switch for each
 * permission id the caller passes in, plus the role's member list with an add-members row.
 * onCreate resolves the channel and role from intent extras, builds every view in code, registers
 * a Realm change listener and calls refreshPermissions, which rebuilds the switches and the member
 * list from the stored role. Toggling switches updates selectedPermissions and the action menu.
 * Save, add-members and delete each send a channel-update request over the WebSocket client with a
 * 15-second timeout, handle the reply on the UI thread, and either finish or offer a retry dialog.
 */
package tj.takom.salom.activities.chat;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.utils.protocols.ChannelMethods;
import app.utils.protocols.MessageMethods;
import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.WSObjects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tj.takom.salom.R;
import tj.takom.salom.activities.ContactDetailsActivity;
import tj.takom.salom.activities.PhotoViewerActivity;
import tj.takom.salom.activities.settings.EditAccountActivity;
import tj.takom.salom.app.AppController;
import tj.takom.salom.data.contact.ContactsRepository;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.utils.ImageUtils;
import tj.takom.salom.widgets.rows.RowChannelRecipients;
import tj.takom.salom.widgets.rows.RowPermissionItem;
import tj.takom.salom.widgets.rows.RowProfileItem;

import unnamed.AccountDetails;
import unnamed.AccountProfile;
import unnamed.AvatarHelper;
import unnamed.BaseActivity;
import unnamed.BlockManager;
import unnamed.Channel;
import unnamed.ChatManager;
import unnamed.DividerDecoration;
import io.realm.ObjectChangeSet;
import unnamed.ManagerHelper;
import io.realm.RealmModel;
import unnamed.RealmStringValue;
import unnamed.ViewUtils;

/**
 * Realm listeners on channel are removed before every successful finish and again in onDestroy, so
 * refreshPermissions never runs against a finished screen.
 */
public class EditRoleActivity extends BaseActivity {

    /**
     * Passed to SelectUserFromChannelActivity and matched again in onActivityResult to recognise
     * the picker's reply.
     */
    public static final int REQUEST_ADD_MEMBERS = 1;

    /**
     * Lambdas and the inner adapter use this reference because inside RecipientsAdapter plain this
     * would be the adapter.
     */
    public Activity activity = this;

    public LinearLayout permissionsContainer;

    public RecyclerView recipientsList;
    public LinearLayout recipientsContainer;

    public Channel channel;
    public AccountDetails role;

    /**
     * Kept so toggling permission 1 can enable, disable or uncheck the rows of permissions 2 and
     * 3; stays null when permissionIds lacks those ids.
     */
    public RowPermissionItem subPermissionRow = null;
    public RowPermissionItem otherPermissionRow = null;

    /**
     * The permission ids currently switched on, and exactly what saveRolePermissions sends;
     * cleared and refilled by each refreshPermissions.
     */
    public ArrayList<Integer> selectedPermissions = new ArrayList<>();
    /**
     * Every permission id shown as a switch, in the caller's order, taken from the
     * EXTRA_PERMISSIONS extra.
     */
    public ArrayList<Integer> permissionIds = new ArrayList<>();
    /**
     * The role's member account ids. Adapter positions index into this list, and it is also handed
     * to the member picker.
     */
    public ArrayList<String> recipientIds = new ArrayList<>();

    /**
     * Set by any toggle and never reset here. It is one of the conditions for showing the Save
     * menu item.
     */
    public boolean permissionsChanged = false;

    public RecipientsAdapter adapter;
    /**
     * The member list grows by one row height per member up to this many rows, then stays fixed
     * and scrolls.
     */
    public final int maxRows = 10;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These extras are written by start(); a screen opened without them finishes at once.
        String channelId = getIntent().getStringExtra("EXTRA_CHANNEL_ID");
        String roleId = getIntent().getStringExtra("EXTRA_ROLE_ID");
        permissionIds = getIntent().getIntegerArrayListExtra("EXTRA_PERMISSIONS");

        if ((channelId == null && roleId == null) || permissionIds == null) {
            finish();
            return;
        }
        // The channel comes from ChatManager's local chats; an unknown id ends the screen before
        // any view is built.
        channel = ChatManager.getInstance().findChat(channelId);
        if (channel == null) {
            finish();
            return;
        }
        // The first of the channel's roles whose id field equals the extra; no match finishes the
        // screen.
        role = channel.getRoles().where()
                .equalTo("id", roleId)
                .findFirst();
        if (role == null) {
            finish();
            return;
        }

        setupToolbar(role.getName(), true);

        Typeface typeface = ViewUtils.getRobotoTypeface();
        // Ten scaled units, reused for the card margins and the title padding.
        int p10 = AppController.scaleCeil(10.0F);

        // A NestedScrollView root lets both cards scroll together while the RecyclerView with
        // nested scrolling sits inside it.
        FrameLayout scrollView = new NestedScrollView(this);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scrollView.setBackgroundColor(theme.getColor("key_mainBackground"));
        setContentView(scrollView, ViewUtils.createFrameMatchParams());

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(linearLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        //----- PERMISSIONS BLOCK ------
        CardView permissionsCardView = new CardView(this);
        LinearLayout.LayoutParams paramsCardView = ViewUtils.createWrapHeightLinear();
        paramsCardView.setMargins(0, p10, 0, AppController.scaleCeil(5.0F));
        linearLayout.addView(permissionsCardView, paramsCardView);
        permissionsCardView.setCardBackgroundColor(theme.getColor("key_blockView"));
        permissionsCardView.setCardElevation(AppController.scaleCeil(1.0F));
        permissionsCardView.setRadius(0.0F);

        LinearLayout layoutCardView = new LinearLayout(this);
        permissionsCardView.addView(layoutCardView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutCardView.setOrientation(LinearLayout.VERTICAL);

        TextView permissionsTitle = new TextView(this);
        layoutCardView.addView(permissionsTitle, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        permissionsTitle.setTypeface(typeface);
        permissionsTitle.setText(R.string.permission);
        permissionsTitle.setTextColor(theme.getColor("key_tamosColor"));
        permissionsTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
        permissionsTitle.setPadding(p10, AppController.scaleCeil(5.0F), p10, 0);

        // Filled only by refreshPermissions, which removes all its children first, so rebuilding
        // never duplicates rows.
        permissionsContainer = new LinearLayout(this);
        layoutCardView.addView(permissionsContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        permissionsContainer.setOrientation(LinearLayout.VERTICAL);

        //----- MEMBERS BLOCK ------
        CardView membersCardView = new CardView(this);
        LinearLayout.LayoutParams paramsMembersCardView = ViewUtils.createWrapHeightLinear();
        paramsMembersCardView.setMargins(0, p10, 0, AppController.scaleCeil(5.0F));
        linearLayout.addView(membersCardView, paramsMembersCardView);
        membersCardView.setCardBackgroundColor(theme.getColor("key_blockView"));
        membersCardView.setCardElevation(AppController.scaleCeil(1.0F));
        membersCardView.setRadius(0.0F);

        LinearLayout membersContainer = new LinearLayout(this);
        membersCardView.addView(membersContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        membersContainer.setOrientation(LinearLayout.VERTICAL);

        // The add-members row opens the user picker through onAddMembersClicked.
        RowProfileItem rowAddMember = new RowProfileItem(this);
        membersContainer.addView(rowAddMember, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowAddMember.setName(R.string.add_members);
        rowAddMember.trailingArrow.setVisibility(View.GONE);
        rowAddMember.leadingImage.setImageResource(R.drawable.ic_add_member);
        rowAddMember.setOnClickListener(this::onAddMembersClicked);

        View divider = new View(this);
        LinearLayout.LayoutParams paramsDivider = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppController.scaleCeil(1.0F));
        divider.setBackgroundColor(theme.getColor("key_deviderGrey"));
        membersContainer.addView(divider, paramsDivider);

        // The RecyclerView inside gets a fixed height from initSize rather than wrapping its
        // content.
        recipientsContainer = new LinearLayout(this);
        membersContainer.addView(recipientsContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        recipientsContainer.setOrientation(LinearLayout.VERTICAL);

        recipientsList = new RecyclerView(this);
        recipientsContainer.addView(recipientsList, ViewUtils.createWrapHeightLinear());
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recipientsList.setLayoutManager(layoutManager);
        // Row dividers are inset by 60 scaled units from the leading edge.
        recipientsList.addItemDecoration(new DividerDecoration(ViewUtils.createDividerDrawable(), AppController.scaleCeil(60.0F)));
        recipientsList.setNestedScrollingEnabled(true);

        // The adapter is attached before the listener and the first refresh, so refreshPermissions
        // can notify it.
        adapter = new RecipientsAdapter();
        recipientsList.setAdapter(adapter);
        // Every later change to the stored channel reaches onChannelChanged and rebuilds the
        // screen.
        channel.addChangeListener(this::onChannelChanged);


        // First build of switches and members from the stored role.
        refreshPermissions();
    }

    /**
     * Updates without a change set, or for a deleted channel, are ignored. Otherwise all
     * switches are rebuilt from the stored role, so toggles not yet saved are replaced by the
     * stored state.
     */
    private void onChannelChanged(RealmModel model, ObjectChangeSet changeSet) {
        if (changeSet == null || changeSet.isDeleted())
            return;
        refreshPermissions();
    }

    private void onAddMembersClicked(View v) {
        // The picker's result returns to onActivityResult under REQUEST_ADD_MEMBERS.
        SelectUserFromChannelActivity.start(activity, channel.getChannelId(), recipientIds, REQUEST_ADD_MEMBERS);
    }


    /**
     * Rebuilds all switch rows and the member list from the stored role. Example: permissionIds
     * [1,2,3] and role permissions [2] give selectedPermissions [2], with row 2 checked but
     * disabled because 1 is not held.
     */
    public final void refreshPermissions() {

        permissionsContainer.removeAllViews();
        selectedPermissions.clear();

        // Access such as "edit" or "editAndDelete" passes; any other value disables every switch
        // row.
        boolean isEditable = role.getAccess().startsWith("edit");
        // Whether the role holds permission 1, which rows 2 and 3 depend on.
        boolean isGranted = role.getPermissions().contains(1);

        for (final int i : permissionIds) {

            // Only ids that are both listed and held are selected, so a later save sends only ids
            // present in permissionIds.
            if (role.getPermissions().contains(i))
                selectedPermissions.add(i);

            RowPermissionItem row = new RowPermissionItem(this);
            row.setEnabled(isEditable);
            permissionsContainer.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            row.titleView.setText(BlockManager.getPermissionTitle(EditRoleActivity.this, i));
            // The checked state is set before the listener is attached, so restoring stored state
            // does not run onPermissionToggled or mark changes.
            row.setChecked(role.getPermissions().contains(i));
            row.switchView.setOnCheckedChangeListener((buttonView, isChecked) -> onPermissionToggled(i, buttonView, isChecked));
            // A tap anywhere on the row flips the switch, which then runs the listener set above.
            row.setOnClickListener(v -> row.switchView.toggle());

            // Permissions 2 and 3 depend on permission 1
            if (2 == i) {
                subPermissionRow = row;
                // Enabled only when the role holds permission 1 and access allows editing.
                row.setEnabled(isGranted && isEditable);
            } else if (3 == i) {
                otherPermissionRow = row;
                row.setEnabled(isGranted && isEditable);
            }
        }

        // Member ids are reloaded from the role on every refresh, replacing any earlier list.
        recipientIds.clear();
        for (RealmStringValue stringValue : role.getMembers()) {
            recipientIds.add(stringValue.getValue());
        }
        // Height is 50 scaled units per member, capped at maxRows. For example, 3 members give 150
        // units, while 15 members give 500 units and the rest scroll.
        int rowHeight = AppController.scaleCeil(50.0F);
        int listHeight = rowHeight * recipientIds.size();
        listHeight = recipientIds.size() > maxRows ? rowHeight * maxRows : listHeight;

        initSize(listHeight);
        // Guards a refresh that runs before the adapter is assigned.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Keeps selectedPermissions in step with the switches and enforces the dependency on
     * permission 1. Checking 1 only enables rows 2 and 3. Unchecking 1 also removes 2 and 3 and
     * unchecks and disables their rows. Example: selected [1,2]; unchecking 1 leaves [].
     */
    private void onPermissionToggled(int permission, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            selectedPermissions.add(permission);
            if (1 == permission) {
                if (subPermissionRow != null)
                    subPermissionRow.setEnabled(true);
                if (otherPermissionRow != null)
                    otherPermissionRow.setEnabled(true);
            }
        } else {
            // The Integer cast selects remove(Object), which removes the value. A plain int would
            // remove the element at that index instead, so remove(3) would drop the fourth
            // element.
            selectedPermissions.remove((Integer) permission);

            if (1 == permission) {
                selectedPermissions.remove((Integer) 2);
                selectedPermissions.remove((Integer) 3);
                if (subPermissionRow != null) {
                    subPermissionRow.setChecked(false);
                    subPermissionRow.setEnabled(false);
                }

                if (otherPermissionRow != null) {
                    otherPermissionRow.setChecked(false);
                    otherPermissionRow.setEnabled(false);
                }
            }
        }
        // invalidateOptionsMenu re-runs onCreateOptionsMenu, so Save appears or disappears to
        // match the new selection.
        permissionsChanged = true;
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 4 is Delete, offered only for "delete" or "editAndDelete" access.
        if (role != null && (role.getAccess().equals("delete") || role.getAccess().equals("editAndDelete")))
            menu.add(0, 4, 0, R.string.delete)
                    .setIcon(ImageUtils.getActionBarTintedDrawable(R.drawable.ic_delete_black_24dp))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Item id 5 is Save. It needs at least one selected permission, a toggle since the screen
        // opened and edit access, so an empty permission set cannot be saved from here.
        if (selectedPermissions.size() > 0 && permissionsChanged && role.getAccess().startsWith("edit"))
            menu.add(0, 5, 0, R.string.save)
                    .setIcon(ImageUtils.getActionBarTintedDrawable(R.drawable.ic_done_black_24dp))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    private void onDeleteConfirmed(final DialogInterface dialog, int which) {
        removeRole();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Delete asks for confirmation first; Save sends at once.
        if (item.getItemId() == 4) {
            ViewUtils.showConfirmDialog(this, null,
                    getString(R.string.delete_role_quest),
                    (dialog, which) -> onDeleteConfirmed(dialog, which));
        } else if (item.getItemId() == 5) {
            saveRolePermissions();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Dismisses the error dialog and resends whatever selectedPermissions holds now.
     */
    private void retrySave(final DialogInterface dialog, int which) {
        dialog.dismiss();
        saveRolePermissions();
    }

    /**
     * On success the listeners are dropped and the screen finishes. Any other reply is treated as
     * a WSError: id -2 picks the timeout text, anything else the server-error text, and OK retries
     * the save.
     */
    private void handleUpdateResult(WSObjects.WSObject object) {
        progressDialog.dismiss();
        if (object instanceof ChannelMethods.Request.ChannelUpdate.Result) {
            if (channel != null)
                channel.removeAllChangeListeners();
            finish();
        } else {
            String errorMessage = ((WSObjects.WSError) object).id == -2 ? getString(R.string.request_timeout) :
                    getString(R.string.server_error);
            AlertDialog.Builder alertDialogBuilder = ViewUtils.createDialogBuilder(this, null,
                    errorMessage);

            alertDialogBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
            alertDialogBuilder.setPositiveButton(R.string.ok, (dialog, which) -> retrySave(dialog, which));
            // Stored in the inherited field so onDestroy can dismiss it if it is still showing.
            alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    private void postUpdateResult(final WSObjects.WSObject object) {
        // The WebSocket callback hands off to the UI thread because the handler dismisses dialogs
        // and finishes the activity.
        runOnUiThread(() -> handleUpdateResult(object));
    }

    /**
     * Nothing is sent and no progress shows when checkConnection returns false. Otherwise the role
     * name maps to the selected ids; for example, role "Admins" with [1,2] gives {"Admins":
     * [1,2]}. The reply is awaited for up to 15000 ms.
     */
    public final void saveRolePermissions() {
        if (ViewUtils.checkConnection(this)) {
            progressDialog.show();
            ChannelMethods.Request.ChannelUpdate request = new ChannelMethods.Request.ChannelUpdate(channel.getChannelId());
            Map<String, Integer[]> permissions = new HashMap<>();
            // The request keys the role by its name, not by its id.
            permissions.put(role.getName(), selectedPermissions.toArray(new Integer[selectedPermissions.size()]));
            request.rolesUpdate = permissions;
            WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestChannelUpdate, request,
                    15000L, this::postUpdateResult);
        }
    }

    /**
     * Resends the same account list after the error dialog closes.
     */
    private void retryRecipientsChange(final List recipients, final DialogInterface dialog, int which) {
        dialog.dismiss();
        addRecipientsToRole(recipients);
    }

    /**
     * Mirrors handleUpdateResult, but a retry re-adds the same recipients. A success finishes the
     * screen rather than refreshing the list.
     */
    private void handleRecipientsResult(WSObjects.WSObject object, List recipients) {
        progressDialog.dismiss();
        if (object instanceof ChannelMethods.Request.ChannelUpdate.Result) {
            if (channel != null)
                channel.removeAllChangeListeners();
            finish();
        } else {
            String errorMessage = ((WSObjects.WSError) object).id == -2 ? getString(R.string.request_timeout) :
                    getString(R.string.server_error);
            AlertDialog.Builder alertDialogBuilder = ViewUtils.createDialogBuilder(this, null,
                    errorMessage);

            alertDialogBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
            alertDialogBuilder.setPositiveButton(R.string.ok, (dialog, which) -> retryRecipientsChange(recipients, dialog, which));
            alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    private void postRecipientsResult(final List recipients, final WSObjects.WSObject object) {
        runOnUiThread(() -> handleRecipientsResult(object, recipients));
    }

    /**
     * Each picked account id maps to this role's name, so ["a","b"] gives {a: role, b: role}; a
     * repeated id collapses into one HashMap entry.
     */
    public final void addRecipientsToRole(final List<String> recipients) {
        if (ViewUtils.checkConnection(this)) {
            progressDialog.show();
            ChannelMethods.Request.ChannelUpdate request = new ChannelMethods.Request.ChannelUpdate(channel.getChannelId());
            Map<String, String> recipientsChangeRole = new HashMap<>();

            for (String recipient : recipients) {
                recipientsChangeRole.put(recipient, role.getName());
            }
            request.recipientsChangeRole = recipientsChangeRole;

            WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestChannelUpdate, request,
                    15000L, object -> postRecipientsResult(recipients, object));
        }
    }

    /**
     * Dismisses the error dialog and sends the removal again.
     */
    private void retryRemoveRole(final DialogInterface dialog, int which) {
        dialog.dismiss();
        removeRole();
    }

    /**
     * Like the other handlers, except that the error id roleAddNotFound also counts as done. In
     * that case ChatManager.mergeMemberRoles is called with the channel id and role name, and the
     * screen finishes without a retry dialog.
     */
    private void handleRemoveResult(WSObjects.WSObject object) {
        progressDialog.dismiss();
        if (object instanceof ChannelMethods.Request.ChannelUpdate.Result) {
            if (channel != null)
                channel.removeAllChangeListeners();
            finish();
        } else {
            String errorMessage = ((WSObjects.WSError) object).id == -2 ? getString(R.string.request_timeout) :
                    getString(R.string.server_error);
            // The -2 timeout id is excluded first, then the error id is compared with
            // roleAddNotFound.
            if (((WSObjects.WSError) object).id != -2
                    && ((WSObjects.WSError) object).id == MessageMethods.Request.SendMessage.Error.roleAddNotFound) {
                if (channel != null)
                    channel.removeAllChangeListeners();
                ChatManager.getInstance().mergeMemberRoles(channel.getChannelId(), role.getName());
                finish();
            } else {
                AlertDialog.Builder alertDialogBuilder = ViewUtils.createDialogBuilder(this, null,
                        errorMessage);

                alertDialogBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
                alertDialogBuilder.setPositiveButton(R.string.ok, (dialog, which) -> retryRemoveRole(dialog, which));
                alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        }
    }

    private void postRemoveResult(final WSObjects.WSObject object) {
        runOnUiThread(() -> handleRemoveResult(object));
    }

    /**
     * Removes the role by name through a one-element rolesRemove array; the same connection check
     * and 15-second timeout apply.
     */
    public final void removeRole() {
        if (ViewUtils.checkConnection(this)) {
            progressDialog.show();
            ChannelMethods.Request.ChannelUpdate request = new ChannelMethods.Request.ChannelUpdate(channel.getChannelId());
            request.rolesRemove = new String[] { role.getName() };
            WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestChannelUpdate, request,
                    15000L, this::postRemoveResult);
        }
    }

    /**
     * Only a RESULT_OK reply from the member picker is used. The channel must still be a valid
     * Realm object with an id, and the chosen ids are read from the EXTRA_ACCOUNT_IDS extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_ADD_MEMBERS) {
                if (ViewUtils.checkConnection(this) && channel.isValid() && channel.getChannelId() != null) {
                    ArrayList<String> recipients = data
                            .getStringArrayListExtra("EXTRA_ACCOUNT_IDS");
                    addRecipientsToRole(recipients);
                }
            }
        }
    }

    /**
     * Writes the three extras onCreate reads. The permissions list decides which switches appear
     * and in what order.
     */
    public static void start(Activity activity, String channelId, String roleId, ArrayList<Integer> permissions) {
        Intent intent = new Intent(activity, EditRoleActivity.class);
        intent.putExtra("EXTRA_CHANNEL_ID", channelId);
        intent.putExtra("EXTRA_ROLE_ID", roleId);
        intent.putExtra("EXTRA_PERMISSIONS", permissions);
        activity.startActivity(intent);
    }

    /**
     * Drops the Realm listeners and closes a still-visible error dialog so it does not outlive the
     * activity window.
     */
    @Override
    public void onDestroy() {
        if (channel != null)
            channel.removeAllChangeListeners();
        if (alertDialog != null && alertDialog.isShowing())
            alertDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Replaces the list's layout params with a fixed height and zero weight; the height comes from
     * refreshPermissions.
     */
    private void initSize(int listHeight) {
        LinearLayout.LayoutParams paramsProfile = ViewUtils.createLinearParams(ViewGroup.LayoutParams.MATCH_PARENT, listHeight, 0f);
        recipientsList.setLayoutParams(paramsProfile);
    }

    /**
     * One row per entry in recipientIds; each profile is read from ContactsRepository when its row
     * is bound.
     */
    public class RecipientsAdapter extends RecyclerView.Adapter<RecipientsAdapter.RecipientViewHolder> {

        /**
         * Holds only the row view; onBindViewHolder casts itemView back to RowChannelRecipients.
         */
        public class RecipientViewHolder extends RecyclerView.ViewHolder {

            public RecipientViewHolder(View rowView) {
                super(rowView);
            }

        }

        public RecipientsAdapter() {
            // Without stable ids, notifyDataSetChanged rebinds every visible row.
            setHasStableIds(false);
        }

        @NonNull
        @Override
        public RecipientViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View rowView = new RowChannelRecipients(parent.getContext());
            return new RecipientViewHolder(rowView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecipientViewHolder holder, int position) {
            // Null when no local profile exists for the id; the row then shows the generic user
            // name with no subtitle, badge or click actions.
            AccountProfile accountProfile = ContactsRepository.getInstance()
                    .getAccountByAccountId(recipientIds.get(position));
            RowChannelRecipients row = (RowChannelRecipients) holder.itemView;

            String name = getString(R.string.user);
            if (accountProfile != null) {
                String accountId = accountProfile.getAccountId();

                // A subtitle appears only while the socket is connected: any status except "OFF"
                // shows online, otherwise a positive lastSeen shows a relative time, otherwise it
                // is hidden.
                if (WebSocketClient.connected) {
                    if (!accountProfile.getStatus().equals("OFF")) {
                        row.subtitleView.setVisibility(View.VISIBLE);
                        row.subtitleView.setText(getString(R.string.online));
                    } else if (accountProfile.getLastSeen() > 0) {
                        row.subtitleView.setText(ViewUtils
                                .getPostedTimeText(activity, accountProfile.getLastSeen()));
                        row.subtitleView.setVisibility(View.VISIBLE);
                    } else {
                        row.subtitleView.setVisibility(View.GONE);
                    }
                } else {
                    row.subtitleView.setVisibility(View.GONE);
                }

                // load accepts either the profile's avatar object or a drawable resource id;
                // deleted accounts use the deleted-account icon.
                Object avatarObject = accountProfile.getAvatar();
                if (accountProfile.isDeleted())
                    avatarObject = R.drawable.ic_deleted_account;

                name = accountProfile.getDisplayName(false);
                // Placeholder shown while loading is a text avatar built from the name, or the
                // default avatar icon when the name is null.
                Drawable placeholderDrawable = name != null ? ImageUtils
                        .createTextAvatar(name) : AppController.getDrawableRes(R.drawable.ic_avatar);
                ManagerHelper.with(AppController.getInstance())
                        .asDrawable()
                        .load(avatarObject)
                        .circleCrop()
                        .placeholder(placeholderDrawable)
                        .into(row.avatarView);

                row.badgeView.setImageResource(AvatarHelper.getStatusIcon(accountProfile.getStatus()));

                row.titleView.setText(name);
                // Captured for the click lambdas so each row opens the account it was bound to.
                String finalAccountId = accountId;
                row.setOnClickListener(v -> openRecipient(finalAccountId, v));
                row.avatarView.setOnClickListener(v -> onAvatarClicked(finalAccountId, accountProfile, v));

            } else {
                // Recycled rows may still carry the previous account's badge and listeners, so all
                // of them are cleared here.
                row.subtitleView.setVisibility(View.GONE);
                row.badgeView.setImageDrawable(null);
                row.setOnClickListener(null);
                row.avatarView.setOnClickListener(null);
            }
            row.titleView.setText(name);


        }

        /**
         * The user's own account opens EditAccountActivity. Another account opens the photo viewer
         * only when at least one photo size is present; any exception is printed and ignored.
         */
        private void onAvatarClicked(String accountId, AccountProfile accountProfile, View v) {
            try {
                if (accountId.equals(ChatManager.getAccountId())) {
                    startActivity(new Intent(activity, EditAccountActivity.class));
                } else {
                    if (accountProfile.getPhotoLarge() != null || accountProfile.getPhotoMedium() != null || accountProfile.getPhotoSmall() != null)
                        PhotoViewerActivity.start(activity, 5, null, 0,
                                null, accountProfile.getAccountId(), null);

                }
            } catch (
                    Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The user's own account opens the account editor; any other account opens its contact
         * details.
         */
        private void openRecipient(String accountId, View v) {
            if (accountId.equals(ChatManager.getAccountId())) {
                startActivity(new Intent(activity, EditAccountActivity.class));
            } else {
                ContactDetailsActivity.start2(activity, accountId, null, null, false);
            }
        }


        @Override
        public int getItemCount() {
            // Tracks recipientIds directly, so the list must be refilled before
            // notifyDataSetChanged.
            return recipientIds.size();
        }

        @Override
        public void onViewRecycled(@NonNull RecipientViewHolder holder) {
            // Clears the avatar view's image request so a reused row never shows an image meant
            // for an earlier account.
            ManagerHelper.with(AppController.getInstance())
                    .clear(((RowChannelRecipients) holder.itemView).avatarView);
            super.onViewRecycled(holder);
        }
    }
}
