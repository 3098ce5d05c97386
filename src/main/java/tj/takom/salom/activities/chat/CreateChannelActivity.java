/*
 * Builds a screen, entirely in code, for creating a group or a broadcast channel: name,
 * description, avatar, an NSFW switch, a public/private choice, and a card listing the preselected
 * members. An avatar goes from camera or gallery to the cropper, then to a worker thread for
 * rotation, then to an upload through FileTransferManager; the upload callbacks act only when
 * their uuid equals uploadTag, and a finished upload stores the server's avatarId. The Next menu
 * item checks the name and the upload state, then sends the create request directly for a group,
 * or first collects accounts from a contact picker for a channel. The server response is posted to
 * the main thread, which either opens the new chat and finishes or shows an error dialog whose OK
 * button retries. isGroup is static and shared by every instance; onDestroy resets it to true and
 * detaches the upload listener.
 */
package tj.takom.salom.activities.chat;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import app.utils.protocols.ChannelMethods;
import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.WSObjects;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import tj.takom.salom.R;
import tj.takom.salom.activities.PhotosActivity;
import tj.takom.salom.activities.SelectContactActivity;
import tj.takom.salom.app.AppController;
import tj.takom.salom.data.contact.ContactsRepository;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.utils.ImageUtils;
import tj.takom.salom.utils.imagecropper.CropImage;
import tj.takom.salom.widgets.AvatarImageView;
import tj.takom.salom.widgets.chat.ChatEditText;
import tj.takom.salom.widgets.rows.RowChannelRecipients;
import tj.takom.salom.widgets.rows.RowNameWithCheck;
import tj.takom.salom.widgets.rows.RowSettingsItem;

import unnamed.AccountOption;
import unnamed.ManagerHelper;
import unnamed.AccountPickerDialog;
import unnamed.ChatManager;
import unnamed.FileTransferManager;
import unnamed.AccountProfile;
import unnamed.ViewUtils;
import unnamed.BaseActivity;

/**
 * Registered as the FileTransferManager listener in loadAvatar and unregistered in onDestroy; only
 * the upload finished and failed callbacks change any state here.
 */
public class CreateChannelActivity extends BaseActivity implements FileTransferManager.FileEventListener {
    /**
     * Static, so every instance shares it: onCreate sets it from EXTRA_TYPE and onDestroy puts it
     * back to true.
     */
    public static boolean isGroup = true;
    public AvatarImageView avatarView;
    public ChatEditText descriptionInput;
    /**
     * Becomes true once a cropped image path is accepted; while true the name watcher stops
     * drawing initials and the photo options gain a Delete entry.
     */
    public boolean hasAvatar = false;
    /**
     * Item id of the Next menu entry, used both when the menu is built and when a tapped item is
     * matched.
     */
    public final int nextItemId = 1;
    public TextView setPhotoButton;
    /**
     * True from the moment an upload is enqueued until a matching finished or failed callback;
     * while true, Next only shows a wait message.
     */
    public boolean isUploading = false;
    public boolean isNsfw = false;
    public boolean isPrivate = false;
    /**
     * Server id of the uploaded avatar, sent with the create request; null means no avatar is
     * sent.
     */
    public String avatarId = null;
    public ChatEditText nameInput;
    /**
     * Absolute path of the camera output file, written in openCamera and read back when request 33
     * returns.
     */
    public String photoPath;
    /**
     * Taken from EXTRA_ACCOUNT_IDS and possibly null; it drives the member card and is the list a
     * group is created with.
     */
    public ArrayList<String> accountIds = new ArrayList<>();
    public RowNameWithCheck privateRow;
    public ProgressBar uploadProgress;
    public RowNameWithCheck publicRow;

    public TextView typeText;
    /**
     * Key that the upload callbacks compare with their uuid; it is set to the captured or picked
     * path and then again to the cropped path.
     */
    public String uploadTag = null;

    /**
     * Static accessors used by the anonymous name TextWatcher built in onCreate.
     */
    public static boolean getHasAvatar(CreateChannelActivity createChannelActivity) {
        return createChannelActivity.hasAvatar;
    }

    public static AvatarImageView getAvatarView(CreateChannelActivity createChannelActivity) {
        return createChannelActivity.avatarView;
    }

    private void onPrivateClick(View v) {
        setPrivate(true);
    }

    /**
     * Maps a picker position to an action: 0 opens the camera, 1 the gallery, 2 deletes the
     * avatar. Position 2 is only offered when hasAvatar is true, since showPhotoOptions appends
     * Delete as the third entry only then. Deleting clears avatarId and hasAvatar and restores the
     * default image, so the next name edit draws initials again. Any other position does nothing.
     */
    private void handleAvatarOption(int pos) {
        if (pos != 0) {
            if (pos != 1) {
                if (pos == 2) {
                    this.avatarId = null;
                    this.hasAvatar = false;
                    this.avatarView.setImageResource(R.drawable.ic_avatar);
                    return;
                }
                return;
            }
            openGallery();
            return;
        }
        openCamera();
    }

    /**
     * Shows the spinner and disables the photo button so that no second pick can start while this
     * one is processed.
     */
    private void showUploadProgress() {
        uploadProgress.setVisibility(View.VISIBLE);
        setPhotoButton.setEnabled(false);
    }

    /**
     * Runs on the UI thread after rotation. The network is checked again; when offline, it undoes
     * showUploadProgress and stops. Otherwise the local file is shown at once, circle-cropped,
     * marked as uploading, and enqueued for upload, with this activity set as the listener.
     */
    private void loadAvatar(String photoPath) {
        if (!ViewUtils.checkNetworkOrShowDialog(this)) {
            uploadProgress.setVisibility(View.GONE);
            setPhotoButton.setEnabled(true);
            return;
        }
        ManagerHelper.with(AppController.getInstance())
                .asDrawable()
                .load(new File(photoPath))
                .placeholder(R.drawable.ic_avatar)
                .circleCrop()
                .into(avatarView);
        isUploading = true;
        FileTransferManager.getInstance()
                .enqueueUpload(photoPath, UUID.randomUUID().toString(),
                        131, false);
        FileTransferManager.getInstance().setListener(this);
    }

    /**
     * Called on the worker thread started by uploadAvatar, so the rotation stays off the UI
     * thread; both UI steps are posted with runOnUiThread, in order.
     */
    private void processAvatar(String photoPath) {
        runOnUiThread(this::showUploadProgress);
        String avatar = ImageUtils.rotateImageFile(photoPath);
        runOnUiThread(() ->
                loadAvatar(avatar)
        );
    }

    /**
     * Entry point: an actionExtraName of "Group" opens group mode and any other value opens
     * channel mode; the account list fills the member card and, for groups, becomes the member
     * list.
     */
    public static void start(Activity activity, String actionExtraName, ArrayList<String> account) {
        Intent i = new Intent(activity, CreateChannelActivity.class);
        i.putExtra("EXTRA_TYPE", actionExtraName);
        i.putExtra("EXTRA_ACCOUNT_IDS", account);
        activity.startActivity(i);
    }

    /**
     * OK button of the error dialog: it closes the dialog and sends the same request again with
     * the same account ids.
     */
    private void retryCreate(ArrayList<String> accountIds, DialogInterface dialog, int which) {
        dialog.dismiss();
        createChannel(accountIds);
    }

    /**
     * Runs on the main thread. It returns early when the activity is finishing or destroyed, so no
     * dialog is touched after teardown. A CreateChannel result is handed to ChatManager, which
     * calls openChatAndFinish with the chat id. Any other response is read as an error: id -2
     * shows request_timeout, and every other id shows server_error.
     */
    private void handleCreateResponse(final WSObjects.WSObject response, final ArrayList<String> accountIds) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        progressDialog.dismiss();

        if (response instanceof ChannelMethods.Request.CreateChannel.Result) {
            ChannelMethods.Request.CreateChannel.Result result = (ChannelMethods.Request.CreateChannel.Result) response;
            ChatManager.getInstance().createNewChannel(result, this::openChatAndFinish);

        } else {
            WSObjects.WSError wsError = (WSObjects.WSError) response;
            String message = wsError.id.intValue() == -2 ?
                    getString(R.string.request_timeout) : getString(R.string.server_error);

            AlertDialog.Builder builder = ViewUtils.createDialogBuilder(this, null, message);
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
            builder.setPositiveButton(R.string.ok, (dialog, which) -> retryCreate(accountIds, dialog, which));
            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * The WebSocket callback hands over the response here; the work is posted to the main thread
     * because it dismisses dialogs and starts activities.
     */
    private void postCreateResponse(ArrayList<String> accountIds, final WSObjects.WSObject response) {
        AppController.postToMain(() -> handleCreateResponse(response, accountIds));
    }

    /**
     * Finishes after starting the chat, so pressing back from the chat does not return to this
     * form.
     */
    private void openChatAndFinish(String chatId) {
        ChatActivity.start(this, chatId, ChatActivity.actionOpenChat);
        finish();
    }

    /**
     * Resets the avatar image and hasAvatar, so the name watcher draws initials again on the next
     * edit.
     */
    private void showUploadFailed() {
        Toast.makeText(this, R.string.error_upload_file, Toast.LENGTH_LONG).show();
        uploadProgress.setVisibility(View.GONE);
        avatarView.setImageResource(R.drawable.ic_avatar);
        hasAvatar = false;
        // The photo button is enabled again after a failure.
        setPhotoButton.setEnabled(true);
    }

    /**
     * avatarId has already been stored by onUploadFinished before this UI step is posted.
     */
    private void onUploadSucceeded() {
        uploadProgress.setVisibility(View.GONE);
        setPhotoButton.setEnabled(true);
    }

    private void onSetPhotoClick(View v) {
        showPhotoOptions();
    }

    /**
     * The NSFW flag is only read when createChannel builds the request.
     */
    private void onNsfwChecked(CompoundButton buttonView, boolean isChecked) {
        isNsfw = isChecked;
    }

    private void onPublicClick(View v) {
        setPrivate(false);
    }

    /**
     * When requestCameraPermission returns false the method stops; the permission result with code
     * 77 calls it again once permission is granted. On SDK 24 and above the output file is shared
     * through a FileProvider content URI with read and write grants, and below that as a plain
     * file URI. If createImageFile returns null, the camera still starts with no output extra and
     * photoPath keeps its earlier value. Any exception is logged and the capture is dropped.
     */
    public void openCamera() {
        if (!ViewUtils.requestCameraPermission(this, 77)) {
            return;
        }
        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File photoFile = ViewUtils.createImageFile();
            if (photoFile != null) {
                if (Build.VERSION.SDK_INT >= 24) {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            FileProvider.getUriForFile(this, "tj.takom.salom.provider", photoFile));
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                }
                // Stored so that the result for request 33 can locate the captured image.
                this.photoPath = photoFile.getAbsolutePath();
            }
            startActivityForResult(takePictureIntent, 33);
        } catch (Exception e) {
            Log.e("CreateChannelActivity", "onCameraClick: ", e);
        }
    }

    /**
     * Same permission pattern as openCamera, with code 66; the picked images return under request
     * code 44.
     */
    public void openGallery() {
        if (!ViewUtils.requestStoragePermission(this, 66)) {
            return;
        }
        PhotosActivity.launch(this, 2, false, 44);
    }

    /**
     * The order of the entries must match the positions in handleAvatarOption: camera 0, gallery
     * 1, and Delete 2, which is added only when an avatar is set.
     */
    public final void showPhotoOptions() {
        ArrayList<AccountOption> accountOptions = new ArrayList<>();
        accountOptions.add(new AccountOption(getString(R.string.camera), R.drawable.ic_photo_camera_black_24dp));
        accountOptions.add(new AccountOption(getString(R.string.gallery), R.drawable.ic_photo_black_24dp));
        if (hasAvatar) {
            accountOptions.add(new AccountOption(getString(R.string.delete), R.drawable.ic_delete_black_24dp));
        }
        AccountPickerDialog accountPickerDialog = new AccountPickerDialog(this, null, accountOptions);
        accountPickerDialog.show(itemResId -> handleAvatarOptionPublic(itemResId));
    }

    /**
     * Keeps exactly one of the two rows checked and updates the explanation text; isPrivate is
     * read later by createChannel.
     */
    public final void setPrivate(boolean checkPrivate) {
        updateTypeText(checkPrivate);

        if (checkPrivate) {
            publicRow.checkView.setVisibility(View.GONE);
            privateRow.checkView.setVisibility(View.VISIBLE);
        } else {
            publicRow.checkView.setVisibility(View.VISIBLE);
            privateRow.checkView.setVisibility(View.GONE);
        }
        isPrivate = checkPrivate;
    }

    /**
     * Chooses one of four texts from isGroup and checkPrivate; for example, a private group shows
     * priv_group_text and a public channel shows pub_channel_text.
     */
    public final void updateTypeText(boolean checkPrivate) {
        if (checkPrivate) {
            typeText.setText(isGroup ? R.string.priv_group_text : R.string.priv_channel_text);
        } else {
            typeText.setText(isGroup ? R.string.pub_group_text : R.string.pub_channel_text);
        }
    }

    /**
     * uploadTag is set before the network check, so it changes even when nothing is uploaded; the
     * work runs on a new thread so that rotating the image does not block the UI.
     */
    public final void uploadAvatar(String path) {

        uploadTag = path;

        if (ViewUtils.checkNetworkOrShowDialog(this)) {
            new Thread(() -> processAvatar(path)).start();
        }

    }

    /**
     * A null id list sends nothing, which is the case when the contact picker returns no
     * RESULT_EXTRA_ACCOUNTIDS extra. The name and description are trimmed, the type is "Group" or
     * "Broadcast" depending on isGroup, and avatarId may be null when no photo was uploaded.
     */
    public final void createChannel(ArrayList<String> accountIds) {

        if (accountIds == null) {
            return;
        }

        if (!ViewUtils.checkServerConnectionOrShowDialog(this)) {
            return;
        }

        String name = nameInput.getText().toString().trim();
        String description = descriptionInput.getText().toString().trim();
        String type = isGroup ? "Group" : "Broadcast";
        // Shown here and dismissed in handleCreateResponse once a response comes back.
        progressDialog.show();

        ChannelMethods.Request.CreateChannel createChannel = new ChannelMethods.Request.CreateChannel(
                name,
                description,
                avatarId,
                type,
                isNsfw,
                isPrivate,
                accountIds.toArray(new String[accountIds.size()])
        );
        // The response comes back through postCreateResponse; 20000L is passed along with the
        // request.
        WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestCreateChannel, createChannel,
                20000L, (response) -> postCreateResponse(accountIds, response));
    }

    /**
     * Ignores callbacks whose uuid does not match uploadTag; the UI work is posted to the UI
     * thread with runOnUiThread.
     */
    @Override
    public void onUploadFailed(String uuid) {
        if (uuid != null && uuid.equals(uploadTag)) {
            isUploading = false;
            runOnUiThread(this::showUploadFailed);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results that carry data are handled; cancelled pickers and captures
        // change nothing.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                // A finished crop sets hasAvatar before the upload starts, which stops the name
                // watcher from overwriting the picture with initials.
                case 203:
                    Uri uri = CropImage.getActivityResult(data).getUri();
                    if (uri != null) {
                        if (uri.getPath() != null) {
                            hasAvatar = true;
                            uploadAvatar(uri.getPath());
                        }
                    }
                    break;
                // A crop error is only logged; the avatar and flags stay as they were.
                case 204:
                    Log.e("CreateChannelActivity", "CropError: " + CropImage.getActivityResult(data).getError().getMessage());
                    break;
                // Camera capture: the assignment inside the call records photoPath in uploadTag,
                // the file is scanned, and the cropper opens with a fixed aspect ratio only when
                // the path is not null.
                case 33:
                    ImageUtils.scanFile(uploadTag = photoPath);
                    if (uploadTag != null) {
                        CropImage.activity(photoPath).setFixAspectRatio(true).start(this);
                    }
                    break;

                // Gallery pick: only the first path of the returned list, stored under the key
                // "RETRUN_EXTRA_NAME", is used; it then goes to the cropper like a camera photo.
                case 44:
                    ArrayList<String> avatars = data.getStringArrayListExtra("RETRUN_EXTRA_NAME");
                    if (avatars != null && avatars.size() > 0) {
                        String avatarPath = avatars.get(0);
                        uploadTag = avatarPath;
                        if (avatarPath != null) {
                            CropImage.activity(avatarPath).setFixAspectRatio(true).start(this);
                        }
                    }
                    break;
                // Contact picker opened by Next in channel mode; the chosen account ids become the
                // channel's recipients.
                case 55:
                    createChannel(data.getStringArrayListExtra("RESULT_EXTRA_ACCOUNTIDS"));
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.useDefaultLayout = false;
        super.onCreate(savedInstanceState);

        // EXTRA_TYPE must be present, because equals is called on it; only the exact value "Group"
        // selects group mode.
        isGroup = getIntent().getStringExtra("EXTRA_TYPE")
                .equals("Group");
        accountIds = getIntent().getStringArrayListExtra("EXTRA_ACCOUNT_IDS");

        Typeface typeface = ViewUtils.getRobotoTypeface();

        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        setContentView(rootLayout, ViewUtils.createMatchParamsLinear());

        Toolbar toolbar = new Toolbar(this);
        rootLayout.addView(toolbar);

        toolbar.setPopupTheme(R.style.AppTheme_PopupOverlay);
        toolbar.setBackgroundColor(theme.getColor("key_actionBar"));
        toolbar.setTitleTextColor(theme.getColor("key_actionBarText"));
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(10.f);
        }

        ScrollView scrollView = new ScrollView(this);
        scrollView.setFillViewport(true);
        scrollView.setBackgroundColor(theme.getColor("key_mainBackground"));
        rootLayout.addView(scrollView, ViewUtils.createMatchParamsLinear());

        // Called after setSupportActionBar, so the title and back arrow apply to the toolbar
        // created above.
        setupToolbar(getString(isGroup ? R.string.new_group : R.string.new_channel), true);

        LinearLayout rootContainer = new LinearLayout(this);
        rootContainer.setFocusable(true);
        rootContainer.setFocusableInTouchMode(true);
        rootContainer.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(rootContainer, -1, -1);

        // A single scaled padding is reused for margins and text insets throughout the form.
        int padding = AppController.scaleCeil(10);
        LinearLayout.LayoutParams blocksLayoutParams = ViewUtils.createWrapHeightLinear();
        // The same params object is reused for several cards, so each of them gets the same top
        // margin.
        blocksLayoutParams.setMargins(0, padding, 0, 0);

        CardView chatCard = new CardView(this);
        rootContainer.addView(chatCard, blocksLayoutParams);
        chatCard.setCardBackgroundColor(theme.getColor("key_blockView"));
        chatCard.setRadius(0.0f);
        chatCard.setCardElevation(AppController.scaleCeil(1));

        LinearLayout boxLayout = new LinearLayout(this);
        chatCard.addView(boxLayout, ViewUtils.createWrapHeightParams());
        boxLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout namePhotoLayout = new LinearLayout(this);
        boxLayout.addView(namePhotoLayout, ViewUtils.createWrapHeightLinear());
        namePhotoLayout.setOrientation(LinearLayout.HORIZONTAL);
        namePhotoLayout.setGravity(Gravity.CENTER_VERTICAL);

        // This square frame holds the avatar with the progress spinner centred above it.
        FrameLayout interLayout = new FrameLayout(this);
        namePhotoLayout.addView(interLayout,
                AppController.scaleCeil(90),
                AppController.scaleCeil(90));

        avatarView = new AvatarImageView(this);
        FrameLayout.LayoutParams params = ViewUtils.createMatchParentParams();
        params.setMargins(padding, padding, padding, padding);
        interLayout.addView(avatarView, params);

        avatarView.setClickable(true);
        avatarView.setFocusable(true);
        this.avatarView.setImageResource(R.drawable.ic_avatar);

        uploadProgress = new ProgressBar(this);
        uploadProgress.setVisibility(View.GONE);

        interLayout.addView(uploadProgress, ViewUtils.createWrapContentParamsGravity(Gravity.CENTER));

        nameInput = new ChatEditText(this);
        namePhotoLayout.addView(nameInput, ViewUtils.createLinearParamsWeight(0, -2, 1.0f));
        nameInput.setTextColor(theme.getColor("key_rowTextBlack"));
        nameInput.setHintTextColor(theme.getColor("key_greyColor"));
        nameInput.setEllipsize(TextUtils.TruncateAt.END);
        // The name and the description are each capped at 256 characters by their input filters.
        nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(256)});
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        nameInput.setSingleLine(true);
        nameInput.setEmojiSize(AppController.scaleCeil(20));
        nameInput.setTypeface(typeface);
        nameInput.setHint(isGroup ? R.string.group_name : R.string.channel_name);
        // While no photo has been chosen, the avatar follows the name: typing "Team" shows a text
        // avatar made from it, and an empty or blank name restores the default icon.
        nameInput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // as long as the avatar is not set manually, create initials
                if (getHasAvatar(CreateChannelActivity.this)) {
                    return;
                }
                if (s.toString().trim().length() > 0) {
                    getAvatarView(CreateChannelActivity.this).setImageDrawable(ImageUtils.createTextAvatar(s.toString()));
                } else {
                    getAvatarView(CreateChannelActivity.this).setImageResource(R.drawable.ic_avatar);
                }
            }

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

        // A thin divider, indented on the left, between the name row and the set-photo button.
        View dev = new View(this);
        LinearLayout.LayoutParams devLayout = ViewUtils.createLinearParamsWeight(-1, AppController.scaleCeil(1), 0.0f);
        devLayout.leftMargin = padding;
        boxLayout.addView(dev, devLayout);
        dev.setBackgroundColor(theme.getColor("key_deviderGrey"));

        setPhotoButton = new TextView(this);
        boxLayout.addView(setPhotoButton, ViewUtils.createWrapHeightLinear());

        setPhotoButton.setTextColor(theme.getColor("key_tamosColor"));
        setPhotoButton.setTextSize(2, 16.0f);
        setPhotoButton.setPadding(padding, AppController.scaleCeil(5), padding, AppController.scaleCeil(5));
        setPhotoButton.setBackgroundResource(ViewUtils.getSelectableItemBackground(this));

        setPhotoButton.setText(isGroup ? R.string.set_group_photo : R.string.set_channel_photo);
        setPhotoButton.setOnClickListener(this::onSetPhotoClick);

        CardView card1 = new CardView(this);
        rootContainer.addView(card1, blocksLayoutParams);

        card1.setRadius(0.0f);
        card1.setCardBackgroundColor(theme.getColor("key_blockView"));
        card1.setCardElevation(AppController.scaleCeil(1));

        descriptionInput = new ChatEditText(this);
        FrameLayout.LayoutParams descLayout = ViewUtils.createWrapHeightParams();
        descLayout.setMargins(padding, 0, padding, 0);
        card1.addView(descriptionInput, descLayout);
        descriptionInput.setTypeface(typeface);
        descriptionInput.setTextColor(theme.getColor("key_rowTextBlack"));
        descriptionInput.setHintTextColor(theme.getColor("key_greyColor"));
        descriptionInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(256)});
        descriptionInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        descriptionInput.setEmojiSize(AppController.scaleCeil(20));
        descriptionInput.setHint(R.string.description);

        TextView desc = new TextView(this);
        rootContainer.addView(desc, ViewUtils.createWrapHeightLinear());

        desc.setTypeface(typeface);
        desc.setTextColor(theme.getColor("key_greyColor"));
        desc.setTextSize(2, 14.0f);
        desc.setPadding(padding, 0, padding, padding);
        desc.setText(isGroup ? R.string.desc_group_text : R.string.desc_channel_text);

        CardView cardNsfw = new CardView(this);
        rootContainer.addView(cardNsfw, blocksLayoutParams);

        cardNsfw.setRadius(0.0f);
        cardNsfw.setCardBackgroundColor(theme.getColor("key_blockView"));
        cardNsfw.setCardElevation(AppController.scaleCeil(1));

        RowSettingsItem nsfwRowSetting = new RowSettingsItem(this, true);
        cardNsfw.addView(nsfwRowSetting, ViewUtils.createWrapHeightParams());
        nsfwRowSetting.setName(R.string.nsfw);
        nsfwRowSetting.setOnCheckedChangeListener(this::onNsfwChecked);
        // Tapping anywhere on the row toggles its switch, which reaches onNsfwChecked through the
        // checked listener.
        nsfwRowSetting.setOnClickListener(v -> nsfwRowSetting.toggleSwitch());

        TextView nsfwText = new TextView(this);
        rootContainer.addView(nsfwText, ViewUtils.createWrapHeightLinear());

        nsfwText.setTypeface(typeface);
        nsfwText.setTextColor(theme.getColor("key_greyColor"));
        nsfwText.setTextSize(2, 14.0f);
        nsfwText.setPadding(padding, 0, padding, padding);
        nsfwText.setText(R.string.nsfw_desc);

        CardView cardType = new CardView(this);
        rootContainer.addView(cardType, blocksLayoutParams);

        cardType.setRadius(0.0f);
        cardType.setCardBackgroundColor(theme.getColor("key_blockView"));
        cardType.setCardElevation(AppController.scaleCeil(1));

        LinearLayout typeLayout2 = new LinearLayout(this);
        cardType.addView(typeLayout2, ViewUtils.createWrapHeightParams());
        typeLayout2.setOrientation(LinearLayout.VERTICAL);

        TextView typeLabel = new TextView(this);
        typeLayout2.addView(typeLabel, ViewUtils.createWrapHeightLinear());

        typeLabel.setTypeface(typeface);
        typeLabel.setText(isGroup ? R.string.group_type : R.string.channel_type);
        typeLabel.setTextColor(theme.getColor("key_tamosColor"));
        typeLabel.setTextSize(2, 16.0f);
        typeLabel.setPadding(padding, AppController.scaleCeil(5), padding, 0);

        // Public starts out checked, matching the initial value isPrivate = false.
        publicRow = new RowNameWithCheck(this);
        typeLayout2.addView(publicRow, ViewUtils.createWrapHeightLinear());
        publicRow.nameView.setText(isGroup ? R.string.public_group : R.string.public_channel);
        publicRow.checkView.setVisibility(View.VISIBLE);

        publicRow.setOnClickListener(this::onPublicClick);

        View devType = new View(this);
        // Reuses the divider params built for the name section.
        typeLayout2.addView(devType, devLayout);
        devType.setBackgroundColor(theme.getColor("key_deviderGrey"));

        privateRow = new RowNameWithCheck(this);
        typeLayout2.addView(privateRow, ViewUtils.createWrapHeightLinear());
        privateRow.nameView.setText(isGroup ? R.string.private_group : R.string.private_channel);
        privateRow.checkView.setVisibility(View.GONE);

        privateRow.setOnClickListener(this::onPrivateClick);

        typeText = new TextView(this);
        rootContainer.addView(typeText, ViewUtils.createWrapHeightLinear());

        typeText.setTypeface(typeface);
        typeText.setTextColor(theme.getColor("key_greyColor"));
        typeText.setTextSize(2, 14.0f);
        typeText.setPadding(padding, 0, padding, padding);
        // The initial explanation text is for a public type, consistent with the check marks
        // above.
        updateTypeText(false);

        // The member card is built only for a non-empty id list; ids with no profile in
        // ContactsRepository are skipped.
        if (accountIds != null && accountIds.size() > 0) {
            CardView membersCard = new CardView(this);
            LinearLayout.LayoutParams deviderParamLayout = ViewUtils.createWrapHeightLinear();
            deviderParamLayout.setMargins(0, padding, 0, padding);
            rootContainer.addView(membersCard, deviderParamLayout);
            membersCard.setRadius(0.0f);
            membersCard.setCardBackgroundColor(theme.getColor("key_blockView"));
            membersCard.setCardElevation(AppController.scaleCeil(1));

            LinearLayout membersLayout = new LinearLayout(this);
            membersCard.addView(membersLayout, ViewUtils.createWrapHeightParams());
            membersLayout.setOrientation(LinearLayout.VERTICAL);

            for (int i = 0; i < accountIds.size(); i++) {
                AccountProfile accountProfile = ContactsRepository.getInstance().getAccountByAccountId(accountIds.get(i));
                if (accountProfile == null) {
                    continue;
                }

                RowChannelRecipients recipients = new RowChannelRecipients(this);
                membersLayout.addView(recipients, ViewUtils.createWrapHeightLinear());

                // When the socket is connected, a member shows online unless the profile name
                // equals "OFF"; in that case the last-seen time is shown if it is positive, and
                // otherwise the status is hidden. When the socket is disconnected, the status is
                // always hidden.
                if (WebSocketClient.connected) {
                    if (!accountProfile.getProfileName().equals("OFF")) {
                        recipients.statusText.setVisibility(View.VISIBLE);
                        recipients.statusText.setText(getString(R.string.online));
                    } else if (accountProfile.getLastSeen() > 0) {
                        recipients.statusText.setText(ViewUtils.getPostedTimeText(this, accountProfile.getLastSeen()));
                        recipients.statusText.setVisibility(View.VISIBLE);
                    } else {
                        recipients.statusText.setVisibility(View.GONE);
                    }
                } else {
                    recipients.statusText.setVisibility(View.GONE);
                }

                recipients.badgeView.setVisibility(View.GONE);

                // The placeholder is a text avatar from the display name, or the default icon when
                // the name is null; the real image is loaded by getFirstContactId.
                Drawable draw;
                final String _name = accountProfile.getDisplayNameOrDefault(false);
                if (_name != null) {
                    draw = ImageUtils.createTextAvatar(_name);
                } else {
                    draw = AppController.getDrawableRes(R.drawable.ic_avatar);
                }
                ManagerHelper.with(AppController.getInstance())
                        .asDrawable()
                        .load(accountProfile.getFirstContactId())
                        .circleCrop()
                        .placeholder(draw)
                        .into(recipients.avatarView);

                recipients.titleView.setText(_name);

                // A divider follows every row except the one at the last index; for example, with
                // 3 ids, dividers follow the rows at indices 0 and 1. They are indented 60 to line
                // up past the avatars.
                if (i < accountIds.size() - 1) {
                    View dev3 = new View(this);
                    LinearLayout.LayoutParams devLayout4 = ViewUtils.createLinearParamsWeight(-1, AppController.scaleCeil(1), 0.0f);
                    devLayout4.leftMargin = AppController.scaleCeil(60);
                    membersLayout.addView(dev3, devLayout4);
                    dev3.setBackgroundColor(theme.getColor("key_deviderGrey"));
                }

            }

        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Next always stays visible in the action bar.
        menu.add(0, nextItemId, 0, R.string.next)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Dismisses any open error dialog, detaches the upload listener so later callbacks do not
     * reach this instance, and resets the shared isGroup flag.
     */
    @Override
    public void onDestroy() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        FileTransferManager.getInstance().setListener(null);
        isGroup = true;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Without a server connection, the connection check shows its dialog and nothing else
        // happens. Otherwise the checks run in order: the name first, then any upload still
        // running, then the creation step. A group is created with the intent's ids, while a
        // channel first opens the contact picker with request code 55.
        if (item.getItemId() == nextItemId && ViewUtils.checkServerConnectionOrShowDialog(this)) {
            // This tests the trimmed text, as createChannel trims before sending.
            if (TextUtils.isEmpty(nameInput.getText().toString().trim())) {
                nameInput.setError(getString(isGroup ? R.string.group_name_required : R.string.channel_name_required));
            } else if (isUploading) {
                Toast.makeText(this, R.string.wait_upload_photo, Toast.LENGTH_LONG).show();
            } else {
                if (isGroup) {
                    createChannel(accountIds);
                } else {
                    SelectContactActivity.launchForResult(this, "ACTION_MORE_ACCOUNTS", null, null, 55);
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked; a granted request repeats the action that asked
        // for it, 77 for the camera and 66 for the gallery.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 77) {
                openCamera();
            } else if (requestCode == 66) {
                openGallery();
            }
        }
    }

    @Override
    public void onUploadFinished(String uuid, String avatarId) {
        // avatarId is stored before the UI step is posted, so a later createChannel sends it once
        // isUploading is false.
        if (uuid != null && uuid.equals(uploadTag)) {
            isUploading = false;
            this.avatarId = avatarId;
            runOnUiThread(this::onUploadSucceeded);
        }
    }

    /**
     * The download callbacks of the listener interface have no use on this screen and are left
     * empty.
     */
    @Override
    public void onDownloadFailed(String uuid) {
    }

    /**
     * Public wrapper used by the options dialog's selection callback.
     */
    public void handleAvatarOptionPublic(int position) {
        handleAvatarOption(position);
    }

    @Override
    public void onDownloadFinished(String uuid, File file) {
    }

    @Override
    public void onUploadProgress(String uuid, long current, long total) {
    }

    @Override
    public void onDownloadProgress(String uuid, long current, long total) {
    }
}
