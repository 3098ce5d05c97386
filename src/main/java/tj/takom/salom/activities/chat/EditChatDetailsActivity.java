/*
 * Builds and runs a screen for editing one chat's title, description and icon, and for opening its
 * type, role and blacklist screens. onCreate builds the whole view tree in code and loads the
 * channel by the id in the launching intent. refreshViews then fills the views and rebuilds the
 * role list, and runs again on every Realm change to the channel. Saving sends the title and then
 * the description as separate ChannelUpdate requests over WebSocketClient; each reply is moved to
 * the UI thread, and a failure shows a retry dialog. An icon goes from camera or gallery to the
 * cropper, is rotated on a worker thread and uploaded through FileTransferManager, and its
 * returned URL is sent with updateIcon; the current user's role decides which cards are visible.
 */
package tj.takom.salom.activities.chat;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;

import app.utils.protocols.ChannelMethods;
import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.WSObjects;

import com.bumptech.glide.Priority;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import tj.takom.salom.R;
import tj.takom.salom.activities.PhotosActivity;
import tj.takom.salom.app.AppController;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.utils.ImageUtils;
import tj.takom.salom.utils.imagecropper.CropImage;
import tj.takom.salom.widgets.AvatarImageView;
import tj.takom.salom.widgets.chat.ChatEditText;
import tj.takom.salom.widgets.rows.RowProfileItem;

import unnamed.AccountDetails;
import unnamed.AccountOption;
import unnamed.BaseActivity;
import unnamed.Channel;
import unnamed.AccountPickerDialog;
import unnamed.ChatManager;
import io.realm.ObjectChangeSet;
import unnamed.FileTransferManager;
import unnamed.ManagerHelper;
import unnamed.ProgressNotifier;
import io.realm.RealmResults;
import unnamed.ViewUtils;
import io.realm.RealmModel;

/**
 * Registers itself as the FileTransferManager listener only when an avatar upload is enqueued, and
 * filters upload callbacks by uploadPath so other transfers are ignored.
 */
public class EditChatDetailsActivity extends BaseActivity implements FileTransferManager.FileEventListener {

    /**
     * Reference to the activity itself, used as the Context for dialogs, toasts and the launches
     * of other screens, including from inside lambdas.
     */
    public Activity activity = this;

    public ChatEditText nameInput;
    public ChatEditText descriptionInput;
    /**
     * cameraButton sits centred over avatarView in the same frame and is hidden while an upload is
     * being prepared.
     */
    public AvatarImageView avatarView, cameraButton;
    public ProgressBar progressBar;
    public LinearLayout rolesContainer;
    public CardView adminCard, blackListCard, typeCard;
    public TextView roleDescriptionText;
    public RowProfileItem typeRow;
    public Channel ch;
    /**
     * Role of the current account in this channel, set by refreshViews; while it is null the
     * roles, blacklist and type cards keep their visibility and both role click handlers do
     * nothing.
     */
    public AccountDetails myRole;
    /**
     * isGroup stays false until the channel loads; a type of "Broadcast" then makes it false and
     * any other type true. hasIcon mirrors whether the channel has an icon id and decides whether
     * the avatar menu offers delete.
     */
    public boolean isGroup, hasIcon = false;
    /**
     * cameraImagePath holds the file the camera writes to and is read back when the capture result
     * arrives; uploadPath is the cropped image path that upload callbacks are matched against.
     */
    public String cameraImagePath, uploadPath;

    /**
     * Builds every view before the channel is looked up, so refreshViews has fields to fill; the
     * activity finishes at once when the intent carries no channel id or no chat with that id
     * exists.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int padding = AppController.scaleCeil(10);
        int halfPadding = AppController.scaleCeil(5);
        Typeface typeface = ViewUtils.getRobotoTypeface();
        Intent intent = getIntent();
        // The extra key must match the one written by start4.
        String chatId   = intent.getStringExtra("EXTRA_LOCAL_CHANNEL_ID");

        // Init viewHost
        NestedScrollView scrollView = new NestedScrollView(this);
        scrollView.setLayoutParams(ViewUtils.createFrameMatchParams());
        scrollView.setClipToPadding(true);
        scrollView.setBackgroundColor(theme.getColor("key_mainBackground"));
        // The scroll view is the content root, so the stacked cards below scroll together when a
        // long role list or the keyboard needs more room.
        setContentView(scrollView);

        // init toolbar
        setupToolbar(getString(R.string.edit), true);

        LinearLayout host = new LinearLayout(this);
        // -1 is MATCH_PARENT for both width and height.
        scrollView.addView(host, -1, -1);
        host.setOrientation(LinearLayout.VERTICAL);

        // init first card | Avatar
        CardView avatarCard = new CardView(this);
        LinearLayout.LayoutParams cardParams = ViewUtils.createWrapHeightLinear();
        cardParams.setMargins(0, padding, 0, halfPadding);
        host.addView(avatarCard, cardParams);
        avatarCard.setCardBackgroundColor(theme.getColor("key_blockView"));
        avatarCard.setRadius(0);
        avatarCard.setContentPadding(padding, padding, padding, padding);
        avatarCard.setCardElevation(AppController.scaleCeil(1));

        LinearLayout avatarHost = new LinearLayout(this);
        avatarCard.addView(avatarHost, ViewUtils.createWrapHeightParams());
        avatarHost.setOrientation(LinearLayout.VERTICAL);
        avatarHost.setGravity(Gravity.CENTER_HORIZONTAL);

        FrameLayout avatarFrame = new FrameLayout(this);
        avatarHost.addView(avatarFrame, ViewUtils.createLinearParams(100, 100));

        avatarView = new AvatarImageView(this);
        FrameLayout.LayoutParams layoutParams = ViewUtils.createMatchParentParams();
        layoutParams.setMargins(halfPadding, halfPadding, halfPadding, halfPadding);
        avatarFrame.addView(avatarView, layoutParams);
        avatarView.setClickable(true);
        avatarView.setFocusable(true);
        avatarView.setImageResource(R.drawable.ic_avatar);

        cameraButton = new AvatarImageView(this);
        // The camera button is a fixed square of 40 scaled units centred on the avatar; tapping it
        // opens the avatar menu rather than the camera directly.
        layoutParams = new FrameLayout.LayoutParams(AppController.scaleCeil(40), AppController.scaleCeil(40), Gravity.CENTER);
        avatarFrame.addView(cameraButton, layoutParams);
        cameraButton.setImageResource(R.drawable.ic_photo_camera_black_24dp);
        cameraButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        cameraButton.setOnClickListener(this::onAvatarClick);

        // Hidden until showProgress, which also hides the camera button; onUploadDone and
        // showUploadError reverse both.
        progressBar = new ProgressBar(this);
        progressBar.setVisibility(View.GONE);
        avatarFrame.addView(progressBar, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));

        nameInput = new ChatEditText(this);
        avatarHost.addView(nameInput, ViewUtils.createWrapHeightLinear());
        nameInput.setSingleLine(true);
        nameInput.setTypeface(nameInput.getTypeface(), Typeface.BOLD);
        nameInput.setGravity(Gravity.CENTER);
        nameInput.setEmojiSize(AppController.scaleCeil(20f));
        // Titles are capped at 256 characters by the input filter, the same cap the description
        // gets.
        nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(256)});
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        nameInput.setTextColor(theme.getColor("key_rowTextBlack"));
        nameInput.setHintTextColor(theme.getColor("key_greyColor"));
        nameInput.setHint(R.string.enter_name);
        nameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only while the channel has neither an icon URL nor an icon path does the avatar
                // follow the typed name: a blank name shows the default avatar, otherwise a text
                // avatar built from the trimmed name, e.g. typing "  Team " builds it from "Team".
                if (ch != null && ch.getIconUrl() == null && ch.getIconPath() == null) {
                    String name = nameInput.getText().toString().trim();
                    if (name.length() == 0) {
                        avatarView.setImageResource(R.drawable.ic_avatar);
                    } else {
                        avatarView.setImageDrawable(ImageUtils.createTextAvatar(name));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        descriptionInput = new ChatEditText(this);
        descriptionInput.setTypeface(typeface);
        descriptionInput.setHint(R.string.description);
        descriptionInput.setGravity(Gravity.CENTER);
        descriptionInput.setBackgroundColor(theme.getColor("key_blockView"));
        descriptionInput.setPadding(padding, halfPadding, padding, halfPadding);
        descriptionInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(256)});
        descriptionInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        descriptionInput.setEmojiSize(20);
        descriptionInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        avatarHost.addView(descriptionInput, ViewUtils.createWrapHeightLinear());
        descriptionInput.setHintTextColor(theme.getColor("key_greyColor"));
        descriptionInput.setTextColor(theme.getColor("key_rowTextBlack"));


        // init card for Group type
        typeCard = new CardView(this);
        LinearLayout.LayoutParams layParams = ViewUtils.createWrapHeightLinear();
        layParams.setMargins(0, halfPadding, 0, halfPadding);
        host.addView(typeCard, layParams);
        typeCard.setRadius(0);
        typeCard.setCardElevation(AppController.scaleCeil(1));
        typeCard.setCardBackgroundColor(theme.getColor("key_blockView"));
        typeCard.setVisibility(View.GONE);

        LinearLayout typeHost = new LinearLayout(this);
        typeCard.addView(typeHost, -1, -2);
        typeHost.setOrientation(LinearLayout.VERTICAL);

        TextView typeText = new TextView(this);
        typeHost.addView(typeText, ViewUtils.createWrapHeightLinear());
        typeText.setTypeface(typeface);
        typeText.setPadding(padding, halfPadding, 0, 0);
        // isGroup still has its default false here because the channel is loaded later, so this
        // shows the channel label until the type is set again after the chat is found.
        typeText.setText(isGroup ? R.string.group_type : R.string.channel_type);
        typeText.setTextColor(theme.getColor("key_tamosColor"));
        typeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        typeRow = new RowProfileItem(this);
        typeHost.addView(typeRow, ViewUtils.createWrapHeightLinear());
        typeRow.iconView.setImageResource(R.drawable.ic_group_type);
        // The type and blacklist screens receive the chat id taken from the intent, captured by
        // these lambdas.
        typeRow.setOnClickListener((v) -> openChangeType(chatId, v));

        // INIT Roles card
        adminCard = new CardView(this);
        LinearLayout.LayoutParams linP = ViewUtils.createWrapHeightLinear();
        linP.setMargins(0, halfPadding, 0, halfPadding);
        host.addView(adminCard, linP);
        adminCard.setCardBackgroundColor(theme.getColor("key_blockView"));
        adminCard.setCardElevation(AppController.scaleCeil(1));
        adminCard.setRadius(0);
        // Starts hidden; refreshViews shows it, together with roleDescriptionText, only when the
        // current role has permission code 9.
        adminCard.setVisibility(View.GONE);

        rolesContainer = new LinearLayout(this);
        adminCard.addView(rolesContainer, -1, -2);
        rolesContainer.setOrientation(LinearLayout.VERTICAL);

        // init role description text
        roleDescriptionText = new TextView(this);
        host.addView(roleDescriptionText, ViewUtils.createWrapHeightLinear());
        roleDescriptionText.setTypeface(typeface);
        roleDescriptionText.setPadding(padding, 0, padding, halfPadding);
        roleDescriptionText.setText(R.string.role_desc);
        roleDescriptionText.setTextColor(theme.getColor("key_greyColor"));
        roleDescriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        // INIT black list card
        blackListCard = new CardView(this);
        LinearLayout.LayoutParams layPar = ViewUtils.createWrapHeightLinear();
        layPar.setMargins(0, halfPadding, 0, padding);
        host.addView(blackListCard, layPar);
        blackListCard.setCardBackgroundColor(theme.getColor("key_blockView"));
        blackListCard.setCardElevation(AppController.scaleCeil(1));
        blackListCard.setRadius(0);
        // Starts hidden; refreshViews shows it only when the current role has permission code 8.
        blackListCard.setVisibility(View.GONE);

        LinearLayout blacklistHost = new LinearLayout(this);
        blackListCard.addView(blacklistHost, -1, -2);
        blacklistHost.setOrientation(LinearLayout.VERTICAL);

        TextView label = new TextView(this);
        blacklistHost.addView(label, ViewUtils.createWrapHeightLinear());
        label.setTypeface(typeface);
        label.setPadding(padding, halfPadding, 0, 0);
        label.setText(R.string.black_list);
        label.setTextColor(theme.getColor("key_tamosColor"));
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        RowProfileItem rowItem = new RowProfileItem(this);
        blacklistHost.addView(rowItem, ViewUtils.createWrapHeightLinear());
        rowItem.iconView.setImageResource(R.drawable.ic_black_list);
        rowItem.textView.setText(R.string.edit_list);
        rowItem.setOnClickListener((v)-> openBlackList(chatId, v));

        // load the chat and fill the views with its data
        if (chatId != null) {
            // A missing chat ends the screen below instead of leaving it with empty fields.
            ch = ChatManager.getInstance().findChat(chatId);
            if (ch != null) {
                // Example: a type of "Broadcast" gives isGroup false and the channel labels;
                // "Group" or any other string gives true and the group labels.
                isGroup = !ch.getType().equals("Broadcast");
                typeText.setText(isGroup ? R.string.group_type : R.string.channel_type);
                // The listener keeps the form in sync with changes to the stored channel and is
                // removed in onDestroy while the object is still managed.
                ch.addChangeListener((chat1, changeSet) -> onChannelUpdated(chat1, changeSet));
                refreshViews();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    // menu
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds one always-visible save action with item id 1, the id onOptionsItemSelected checks
        // for.
        MenuItem item;
        item = menu.add(0, 1, 0, R.string.save);
        item.setIcon(ImageUtils.getActionBarTintedDrawable(R.drawable.ic_done_black_24dp));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Save runs as a chain: a changed, non-empty title is sent first and its success continues
     * into saveOrFinish, which sends the description only if it differs; an unchanged title goes
     * straight to saveOrFinish. An empty trimmed name shows an error on the field and sends
     * nothing. Example: renaming "A" to "B" with the description unchanged sends one request and
     * finishes on its reply.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            String name = nameInput.getText().toString().trim();
            // isValid is the Realm check that the object has not been deleted; a deleted channel
            // or one without a channel id just closes the screen.
            if (ch.isValid() && ch.getChannelId() != null){
                if(!TextUtils.isEmpty(name)){
                    if(!name.equals(ch.getTitle())){
                        updateTitle(name);
                    } else{
                        saveOrFinish();
                    }
                } else {
                    nameInput.setError(getString(isGroup ? R.string.group_name_required : R.string.channel_name_required));
                }
            } else {
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, and a denial does nothing. Code 77 comes from
        // the camera request and 333 from the storage request in openCamera, and 66 comes from
        // the storage request in openGallery.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 77:
                case 333:
                    openCamera();
                    break;
                case 66:
                    openGallery();
                    break;
            }
        }
    }

    // avatar menu choice: 0 camera, 1 gallery, 2 remove icon
    public void onAvatarOptionSelected(int which) {
        if (which == 0) {
            openCamera();
        } else if (which == 1) {
            openGallery();
        } else if (which == 2) {
            // Removing the icon sends an empty string as the icon value; handleIconResult uses
            // that emptiness to pick the removed message.
            if (ch != null && ch.getChannelId() != null) updateIcon("");
        }
    }

    private void onAvatarClick(View v) {
        showAvatarMenu();
    }


    /**
     * update title on server
     * @param name -- title
     */
    public final void updateTitle(final String name){
        // Does nothing unless the server connection check returns true. Otherwise it shows the
        // inherited progress dialog and sends a ChannelUpdate carrying only the title, waiting up
        // to 10000 ms for the reply.
        if(ViewUtils.checkServerConnectionOrShowDialog(this)){
            progressDialog.show();
            ChannelMethods.Request.ChannelUpdate request = new ChannelMethods.Request.ChannelUpdate(ch.getChannelId());
            request.title = name;
            // The reply callback may run off the UI thread, so postTitleResult hops to it before
            // touching views.
            WebSocketClient.getInstance()
                    .sendRequest(ProtocolMethods.requestChannelUpdate, request,
                            10000L,
                            (v)-> postTitleResult(name, v)
                    );
        }
    }

    private void postTitleResult(String name, WSObjects.WSObject object){
        runOnUiThread(()-> handleTitleResult(object, name));
    }

    /**
     * On success the progress dialog is left showing, because saveOrFinish either dismisses it
     * before finishing or keeps it up for the description request. Any other reply is read as an
     * error whose id picks the timeout or server message, and OK resends the same title.
     */
    private void handleTitleResult(WSObjects.WSObject object, String name) {
        if(object instanceof ChannelMethods.Request.ChannelUpdate.Result){
            saveOrFinish();
        }
        else{
            progressDialog.dismiss();
            String errorText;
            // -2 means the request timed out
            if(((WSObjects.WSError)object).id.intValue() == -2){
                errorText = getString(R.string.request_timeout);
            } else{
                errorText = getString(R.string.server_error);
            }
            // The dialog is kept in the inherited alertDialog field so onDestroy can dismiss it if
            // the screen closes while it is open.
            AlertDialog.Builder builder = ViewUtils.createAlertBuilder(activity, null, errorText);
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
            builder.setPositiveButton(R.string.ok, (alert, which) -> {
                alert.dismiss();
                updateTitle(name);
            });
            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Finishes without a request when the channel is gone, has no channel id, or the trimmed
     * description matches the stored one, with empty and null counted as equal. Examples: typed ""
     * with stored null finishes; typed "Hi" with stored "Hi" finishes; typed "" with stored "Old"
     * sends an empty description, clearing it.
     */
    public final void saveOrFinish() {
        String desc = descriptionInput.getText().toString().trim();
        if(!ch.isValid() || ch.getChannelId() == null || (TextUtils.isEmpty(desc) && TextUtils.isEmpty(ch.getDescription())) || desc.equals(ch.getDescription())){
            progressDialog.dismiss();
            finish();
        } else{
            updateDescription(desc);
        }
    }

    /**
     * update description on server
     * @param desc -- description String
     */
    public final void updateDescription(final String desc){
        // Same pattern as updateTitle, but the request carries only the description and allows
        // 15000 ms for the reply.
        if(ViewUtils.checkServerConnectionOrShowDialog(this)){
            progressDialog.show();
            ChannelMethods.Request.ChannelUpdate request = new ChannelMethods.Request.ChannelUpdate(ch.getChannelId());
            request.description = desc;
            WebSocketClient.getInstance()
                    .sendRequest(ProtocolMethods.requestChannelUpdate, request,
                            15000L,
                            (v)-> postDescriptionResult(desc, v)
                    );
        }
    }

    private void postDescriptionResult(String desc, WSObjects.WSObject object){
        runOnUiThread(()-> handleDescriptionResult(object, desc));
    }

    /**
     * Dismisses the progress dialog first on every reply. Success ends the screen, and an error
     * offers a retry with the same text, which leaves the already-saved title as it is.
     */
    private void handleDescriptionResult(WSObjects.WSObject object, String desc) {
        progressDialog.dismiss();
        if(object instanceof ChannelMethods.Request.ChannelUpdate.Result){
            finish();
        }
        else{
            String errorText;
            // -2 means the request timed out
            if(((WSObjects.WSError)object).id.intValue() == -2){
                errorText = getString(R.string.request_timeout);
            } else{
                errorText = getString(R.string.server_error);
            }
            AlertDialog.Builder builder = ViewUtils.createAlertBuilder(activity, null, errorText);
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
            builder.setPositiveButton(R.string.ok, (alert, which) -> {
                alert.dismiss();
                updateDescription(desc);
            });
            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Sends the icon field alone: an uploaded file URL to set a new icon, or an empty string to
     * remove it. Unlike the title and description requests, success does not close the screen.
     */
    public final void updateIcon(String data){
        if(ViewUtils.checkServerConnectionOrShowDialog(this)){
            progressDialog.show();
            ChannelMethods.Request.ChannelUpdate request = new ChannelMethods.Request.ChannelUpdate(ch.getChannelId());
            request.icon = data;
            WebSocketClient.getInstance()
                    .sendRequest(ProtocolMethods.requestChannelUpdate, request,
                            10000L,
                            (object)->postIconResult(data, object)
                    );
        }
    }

    private void postIconResult(String data, WSObjects.WSObject object){
        runOnUiThread(()-> handleIconResult(object, data));
    }

    /**
     * Success only shows a toast. A failure retries with the same data value, so a retried removal
     * sends the empty string again.
     */
    private void handleIconResult(WSObjects.WSObject object, String data) {
        progressDialog.dismiss();
        if(object instanceof ChannelMethods.Request.ChannelUpdate.Result){
            Toast.makeText(activity, TextUtils.isEmpty(data)? R.string.icon_removed : R.string.icon_changed, Toast.LENGTH_LONG).show();
        }
        else{
            String errorText;
            // -2 means the request timed out
            if(((WSObjects.WSError)object).id.intValue() == -2){
                errorText = getString(R.string.request_timeout);
            } else{
                errorText = getString(R.string.server_error);
            }
            AlertDialog.Builder builder = ViewUtils.createAlertBuilder(activity, null, errorText);
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
            builder.setPositiveButton(R.string.ok, (alert, which) -> {
                alert.dismiss();
                updateIcon(data);
            });
            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * updating data of activity values
     */
    public final void refreshViews(){
        // Runs on every channel change. It overwrites the name field with the stored title but
        // keeps any description already typed, and it rebuilds the role rows from scratch each
        // time, then loads the icon with a text avatar of the name as placeholder.
        if(ch != null){
            String localName = ch.getTitle();
            if(localName == null){
                // A chat with no title shows the generic group or channel word, which then also
                // feeds the text-avatar placeholder.
                localName = getString(isGroup ? R.string.group: R.string.channel);
            }
            typeRow.textView.setText(ch.isPrivate() ? R.string.private_group : R.string.public_group);
            nameInput.setText(localName);
            // Moves the cursor to the end of the restored name.
            nameInput.setSelection(nameInput.getText().length());
            // A non-empty description in the field wins over the stored one, so a refresh after a
            // change to the stored channel does not erase unsaved typing; only an empty field is
            // filled from the channel.
            descriptionInput.setText(!TextUtils.isEmpty(descriptionInput.getText()) ? descriptionInput.getText(): ch.getDescription());
            // A local icon path is preferred over the remote URL when both exist.
            String iconUrl = ch.getIconPath();
            if(iconUrl == null){
                iconUrl = ch.getIconUrl();
            }
            // hasIcon follows the icon id, not the path or URL, and only controls whether the
            // delete option is offered.
            hasIcon = ch.getIconId() != null;
            // Cleared first so repeated refreshes do not stack duplicate rows.
            rolesContainer.removeAllViews();

            // add view for adding role
            RowProfileItem addRoleItem = new RowProfileItem(this);
            rolesContainer.addView(addRoleItem, ViewUtils.createWrapHeightLinear());
            addRoleItem.iconView.setImageResource(R.drawable.ic_create_role);
            addRoleItem.textView.setText(getString(R.string.add_new_role));
            addRoleItem.textView.setTextColor(theme.getColor("key_tamosColor"));
            addRoleItem.setOnClickListener(this::onAddRoleClick);

            View divider;
            View space = new View(this);
            space.setBackgroundColor(theme.getColor("key_deviderGrey"));
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(-1, 1);
            layoutParams1.setMargins(AppController.scaleCeil(50), 0, 0, 0);
            // One divider sits under the add-role row. Dividers are 1 pixel high with a left inset
            // so they start after the icon column, and all of them share this LayoutParams object.
            rolesContainer.addView(space, layoutParams1);

            // Roles are listed sorted by name; the admin and member roles get their own icons, and
            // any other name gets the generic one.
            RealmResults<AccountDetails> details = ch.getRoles().sort("name");
            for (int i = 0; i < details.size(); i++) {
                AccountDetails detail = details.get(i);
                //  create new role view
                RowProfileItem item = new RowProfileItem(this);
                item.setName(detail.getName());
                int res = R.drawable.ic_role_other;
                if(detail.getName().equals(ChannelMethods.Roles.ADMIN.name)){
                    res = R.drawable.ic_role_admin;
                } else if(detail.getName().equals(ChannelMethods.Roles.MEMBER.name)){
                    res = R.drawable.ic_role_member;
                }
                item.iconView.setImageResource(res);  // add role icon
                item.textView.setTextColor(theme.getColor("key_rowTextBlack"));   //set customization text color
                rolesContainer.addView(item, ViewUtils.createWrapHeightLinear());
                // The click handler captures this role object, so the row opens the role it was
                // built for.
                item.setOnClickListener((v) -> onRoleClick(detail,v));
                // A divider follows every role except the last; with three roles, dividers follow
                // only the first and second.
                if(!(i >= details.size() - 1)){
                    divider = new View(this);
                    divider.setBackgroundColor(theme.getColor("key_deviderGrey"));
                    rolesContainer.addView(divider, layoutParams1);
                }
            }
            // Finds the first role whose accountIds list contains the current account id; if none
            // matches, the cards keep whatever visibility they had.
            myRole = ch.getRoles().where().equalTo("accountIds.value", ChatManager.getAccountId()).findFirst();
            if(myRole != null){
                if(myRole.getPermissions().contains(9)){
                    adminCard.setVisibility(View.VISIBLE);
                    roleDescriptionText.setVisibility(View.VISIBLE);
                } else {
                    adminCard.setVisibility(View.GONE);
                    roleDescriptionText.setVisibility(View.GONE);
                }
                if(myRole.getPermissions().contains(8)){
                    blackListCard.setVisibility(View.VISIBLE);
                } else {
                    blackListCard.setVisibility(View.GONE);
                }
                // Only a role named exactly like the admin role sees the type card, whatever its
                // permission codes.
                if(myRole.getName().equals(ChannelMethods.Roles.ADMIN.name)){
                    typeCard.setVisibility(View.VISIBLE);
                } else {
                    typeCard.setVisibility(View.GONE);
                }
            }
            // load icon into the avatar view
            ManagerHelper.with(this).asBitmap().load(iconUrl)
                    .priority(Priority.HIGH)
                    .dontAnimate()
                    .placeholder(ImageUtils.createTextAvatar(localName))
                    .into(avatarView);
        }
    }

    /**
     * Starts the screen for a local channel id, written under the extra key onCreate reads.
     */
    public static void start4(Activity activity, String channelId){
        Intent intent = new Intent(activity, EditChatDetailsActivity.class);
        intent.putExtra("EXTRA_LOCAL_CHANNEL_ID", channelId);
        activity.startActivity(intent);
    }

    private void openChangeType(String chatId, View v){
        ChangeChannelTypeActivity.start(activity, chatId);
    }

    private void openBlackList(String chatId, View v){
        BlackListActivity.start(activity, chatId);
    }

    /**
     * Passes a copy of the current role's permission codes to the role creation screen; while no
     * role is known, the click does nothing.
     */
    private void onAddRoleClick(View v){
        if(myRole != null){
            CreateRoleActivity.launch(activity, ch.getLocalId(), new ArrayList<>(myRole.getPermissions()));
        }
    }

    /**
     * A role can be edited when it is the user's own role, or when every one of its permission
     * codes is also in the user's role. Example: with own codes [1, 8, 9], a role with [1, 9]
     * opens, while one with [1, 4] shows the no-permission alert.
     */
    private void onRoleClick(AccountDetails item, View v){
        if(myRole != null){
            if(myRole.getName().equals(item.getName()) || (item.getPermissions().size() <= myRole.getPermissions().size() && myRole.getPermissions().containsAll(item.getPermissions()))){
                EditRoleActivity.start(activity, ch.getLocalId(), item.getId(), new ArrayList<>(myRole.getPermissions()));
            } else{
                // show error: no permission to manage this role
                ViewUtils.showAlertDialog(activity, null, getString(R.string.dont_perm_this_role), false);
            }
        }
    }

    private void onChannelUpdated(RealmModel model, ObjectChangeSet changeInfo){
        // A null change set or a deletion is ignored, and only real changes trigger a refresh.
        if(changeInfo == null || changeInfo.isDeleted()){return;}
        refreshViews();
    }

    /**
     * Both permission helpers must return true. The storage request is only made once the camera
     * check passes, and a later grant calls openCamera again from onRequestPermissionsResult.
     */
    public void openCamera(){
        if(ViewUtils.requestCameraPermission(this, 77) && ViewUtils.requestWriteStoragePermission(this, 333)){
            try {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File photoFile = ViewUtils.createImageFile();
                if (photoFile != null) {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                        Uri photoURI = FileProvider.getUriForFile(this,
                                "tj.takom.salom.provider", photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    }
                    // Saved so the request code 1 branch of onActivityResult knows which file to
                    // scan and crop. If no file is created, the capture still starts, without an
                    // output location.
                    cameraImagePath = photoFile.getAbsolutePath();
                }
                startActivityForResult(takePictureIntent, 1);
            } catch (Exception e){
                // Any failure while preparing the capture is only logged; the user sees no
                // message.
                Log.e("EditChatDetailsActivity", "onCameraClick: ", e);
            }
        }
    }

    /**
     * After the permission check, opens the photo picker, whose returned path list is handled
     * under request code 2 in onActivityResult.
     */
    public void openGallery(){
        if(ViewUtils.requestStoragePermission(this, 66)){
            PhotosActivity.launch(this, 2, false, 2);
        }
    }

    /**
     * The delete option is added last and only when hasIcon is true, so index 2 can never be
     * chosen otherwise.
     */
    public final void showAvatarMenu(){
        final ArrayList<AccountOption> actions = new ArrayList<>();
        actions.add(new AccountOption(getString(R.string.camera), R.drawable.ic_photo_camera_black_24dp));
        actions.add(new AccountOption(getString(R.string.gallery), R.drawable.ic_photo_black_24dp));
        if (hasIcon){
            actions.add(new AccountOption(getString(R.string.delete), R.drawable.ic_delete_black_24dp));
        }
        AccountPickerDialog dialog = new AccountPickerDialog(activity, null, actions);
        dialog.show(which -> onAvatarOptionSelected(which));
    }

    /**
     * Results other than RESULT_OK are ignored. Camera and gallery results both go to the cropper
     * with a fixed aspect ratio, only the crop result starts the upload, and the picker's first
     * path is used if several come back.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Uri resultUri;
            // 203: crop result, 204: crop error
            switch (requestCode) {
                case 203:
                    resultUri = CropImage.getActivityResult(data).getUri();
                    if (resultUri != null && resultUri.getPath() != null) {
                        processAvatarImage(resultUri.getPath());
                    }
                    break;
                case 204:
                    Log.e("EditChatDetailsActivity", "CropError: " + CropImage.getActivityResult(data).getError().getMessage());
                    break;
                case 2:
                    if (data != null) {
                        ArrayList<String> filePaths = data.getStringArrayListExtra("RETRUN_EXTRA_NAME");
                        if (filePaths != null && filePaths.size() > 0 && ch != null && ch.getChannelId() != null && filePaths.get(0) != null) {
                            String filePath = filePaths.get(0);
                            CropImage.activity(filePath).setFixAspectRatio(true).start(this);
                        }
                    }
                    break;
                case 1:
                    // The captured file is scanned before the checks, so it is scanned even when
                    // the crop is then skipped.
                    ImageUtils.scanFile(cameraImagePath);
                    if (ch != null && ch.getChannelId() != null && cameraImagePath != null) {
                        CropImage.activity(cameraImagePath).setFixAspectRatio(true).start(this);
                    }
                    break;
            }
        }
    }

    /**
     * Records the cropped path before any work starts, because upload callbacks are matched
     * against uploadPath; nothing happens when the network check fails.
     */
    public final void processAvatarImage(String path){
        uploadPath = path;
        if (ViewUtils.checkNetworkOrShowDialog(this)){
            // Rotation is file work, so it runs on a new thread, and view changes are posted back
            // with runOnUiThread.
            new Thread(() -> prepareAvatar(path)).start();
        }
    }

    private void prepareAvatar(String path){
        runOnUiThread(()-> showProgress());
        // Whatever path rotateImageFile returns is the file that gets uploaded.
        String newPath = ImageUtils.rotateImageFile(path);
        runOnUiThread(()-> uploadAvatar(newPath));
    }

    private void showProgress(){
        progressBar.setVisibility(View.VISIBLE);
        cameraButton.setVisibility(View.GONE);
    }

    private void uploadAvatar(String path){
        // The network is checked again because it may have dropped during rotation. Each upload
        // gets a fresh random id, and this activity then receives the transfer callbacks.
        if (ViewUtils.checkNetworkOrShowDialog(activity)){
            FileTransferManager.getInstance().enqueueUpload(path,
                    UUID.randomUUID().toString(),
                    131,
                    false);
            FileTransferManager.getInstance().setListener(this);
        }
    }

    /**
     * Restores the camera button and redraws the views so the avatar shows the stored icon again.
     */
    private void showUploadError(){
        Toast.makeText(activity, R.string.error_upload_file, Toast.LENGTH_LONG).show();
        progressBar.setVisibility(View.GONE);
        cameraButton.setVisibility(View.VISIBLE);
        refreshViews();
    }

    /**
     * The uploaded file's URL becomes the channel icon through a ChannelUpdate request.
     */
    private void onUploadDone(String avatarUrl){
        progressBar.setVisibility(View.GONE);
        cameraButton.setVisibility(View.VISIBLE);
        updateIcon(avatarUrl);
    }

    /**
     * Callbacks can come off the UI thread and for other transfers, so only a path matching
     * uploadPath is handled, and the handling is posted to the UI thread.
     */
    @Override
    public void onUploadFailed(String uri) {
        if (uri != null && uri.equals(uploadPath)){
            runOnUiThread(this::showUploadError);
        }
    }

    @Override
    public void onUploadFinished(String path, String uri) {
        if (path != null && path.equals(uploadPath)){
            runOnUiThread(() -> onUploadDone(uri));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The isManaged check means listeners are removed only from a managed Realm object. An open
     * alert is dismissed so its window is not left attached to a destroyed activity.
     */
    public void onDestroy(){
        if(ch != null && ch.isManaged()){
            ch.removeAllChangeListeners();
        }
        if(alertDialog != null && alertDialog.isShowing()){
            alertDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Download and upload progress are forwarded unchanged to ProgressNotifier.
     */
    @Override
    public void onDownloadProgress(String url, long sizeDownloaded, long size) {
        ProgressNotifier.notifyDownloadProgress(this, url, sizeDownloaded, size);
    }

    @Override
    public void onUploadProgress(String url, long sizeUploaded, long size) {
        ProgressNotifier.notifyUploadProgress(this, url, sizeUploaded, size);
    }

    @Override
    public void onDownloadFinished(String fileUrl, File file) {

    }

    @Override
    public void onDownloadFailed(String s) {

    }
}
