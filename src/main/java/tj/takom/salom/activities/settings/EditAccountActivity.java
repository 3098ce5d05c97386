/*
 * Builds a scrolling profile editor entirely in code, fills its name, status, username, email,
 * phone and verification cards from the account held by AccountStore, and refreshes them whenever
 * that record reports a change. A new avatar travels from camera or gallery through cropping,
 * rotation on a worker thread, an upload through FileTransferManager and finally a SetProfile
 * request over WebSocketClient. The save menu item sends a SetProfile name request only when the
 * trimmed names differ from the stored ones. The fields account, avatarPath and cameraImagePath
 * carry state between these asynchronous steps, and the account record is closed in onDestroy.
 */
package tj.takom.salom.activities.settings;

import android.app.Activity;
import android.content.DialogInterface;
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import app.utils.protocols.AccountMethods;
import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.WSObjects;

import com.google.android.material.textfield.TextInputLayout;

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
import tj.takom.salom.widgets.rows.RowProfileItem;

import unnamed.AccountOption;
import unnamed.AccountPickerDialog;
import unnamed.AccountStore;
import unnamed.Application2;
import unnamed.AvatarHelper;
import unnamed.BaseActivity;
import io.realm.ObjectChangeSet;
import unnamed.FileTransferManager;
import unnamed.ManagerHelper;
import unnamed.PhoneFormatter;
import unnamed.ProfileRecord2;
import io.realm.RealmModel;
import unnamed.UserEmail;
import unnamed.ViewUtils;
import unnamed.AccountProfile;

/**
 * Registers itself as the FileTransferManager listener in startUpload, so upload callbacks for any
 * file reach this screen and are filtered by comparing their path with avatarPath.
 */
public class EditAccountActivity extends BaseActivity implements FileTransferManager.FileEventListener {
    public EditText firstNameInput;
    public EditText lastNameInput;
    public RowProfileItem usernameRow;
    public AvatarImageView avatarView;
    public RowProfileItem emailRow;
    /**
     * Holds the most recent error dialog built by postAvatarResult or postProfileResult, so
     * onDestroy can dismiss it if it is still showing.
     */
    public AlertDialog dialog = null;
    public RowProfileItem statusRow;
    public TextView changePhoneDesc;
    public AvatarImageView cameraIcon;
    public RowProfileItem phoneRow;
    public CardView phoneCard;
    /**
     * Alias of this, used where an Activity reference is passed from listeners and lambdas.
     */
    public Activity activity = this;

    /**
     * Live account record read by every handler; it gets a change listener in onCreate and is
     * closed on logout and in onDestroy.
     */
    public ProfileRecord2 account;
    /**
     * Path of the rotated image being uploaded. Upload callbacks act only when their path equals
     * it, and postAvatarResult passes it to AccountStore; choosing delete sets it to null.
     */
    public String avatarPath;
    public ProgressBar progressBar;
    /**
     * Set true when an upload is enqueued and false when the matching finish or failure callback
     * arrives.
     */
    public boolean uploading = false;
    /**
     * Gates onPhoneClick: the phone row opens the number change screen only while this is true.
     */
    public boolean canChangeNumber = false;
    public LinearLayout verificationLayout;
    public TextView verifyButton;
    /**
     * Absolute path of the file the camera app is asked to write into; the capture result does not
     * carry it, so onActivityResult reads it back from here.
     */
    public String cameraImagePath;

    /**
     * Handler for every per-entry verification row built in refreshInfo; each opens VerifyActivity
     * with a null argument.
     */
    private void onVerifyInfoClick(View view) {
        VerifyActivity.launch(activity, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Typeface roboto = ViewUtils.getRobotoTypeface();
        ScrollView scrollView = new ScrollView(this);
        scrollView.setLayoutParams(ViewUtils.createFrameMatchParams());
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setFillViewport(true);
        setContentView(scrollView);
        scrollView.setBackgroundColor(theme.getColor("key_mainBackground"));

        setupToolbar(getString(R.string.edit_name), true);

        LinearLayout rootLayout = new LinearLayout(this);
        scrollView.addView(rootLayout, ViewUtils.createFrameMatchWidthParams());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // Making the root focusable in touch mode lets it hold focus, so the first name field is
        // not focused as soon as the screen opens.
        rootLayout.setFocusableInTouchMode(true);
        rootLayout.setFocusable(true);
        int sPadding = AppController.dp(10);
        int miniPadding = AppController.dp(5);
        // This one LayoutParams object, with top and bottom margins, is shared by the name, status
        // and logout cards; changing it changes all three.
        LinearLayout.LayoutParams sPaddingParam = ViewUtils.createWrapHeightLinear();
        sPaddingParam.setMargins(0, sPadding, 0, sPadding);

        CardView nameCard = new CardView(this);
        rootLayout.addView(nameCard, sPaddingParam);
        nameCard.setCardBackgroundColor(theme.getColor("key_blockView"));
        nameCard.setRadius(0);
        nameCard.setContentPadding(sPadding, miniPadding, sPadding, miniPadding);
        nameCard.setCardElevation(AppController.dp(1));

        LinearLayout mainLayout = new LinearLayout(this);
        nameCard.addView(mainLayout, ViewUtils.createWrapHeightParams());
        mainLayout.setGravity(Gravity.CENTER_VERTICAL);
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);

        FrameLayout layout_ = new FrameLayout(this);
        // An 80 by 80 frame stacks the avatar, the camera icon and the progress bar; during a save
        // or upload the icon is hidden and the bar shown, and the reverse afterwards.
        mainLayout.addView(layout_, ViewUtils.createLinearParams(80, 80));

        avatarView = new AvatarImageView(this);
        layout_.addView(avatarView, ViewUtils.createMatchParentParams());
        avatarView.setClickable(true);
        avatarView.setImageResource(R.drawable.ic_avatar);
        avatarView.setOnClickListener(this::onAvatarClick);

        cameraIcon = new AvatarImageView(this);
        layout_.addView(cameraIcon, ViewUtils.createFrameParamsScaledGravity(30, 30, Gravity.CENTER));
        cameraIcon.setImageResource(R.drawable.ic_photo_camera_black_24dp);
        cameraIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cameraIcon.setOnClickListener(this::onCameraIconClick);

        progressBar = new ProgressBar(this);
        progressBar.setVisibility(View.GONE);
        // The -2 values are WRAP_CONTENT; the bar stays GONE until saveAvatar or an upload starts.
        layout_.addView(progressBar, new FrameLayout.LayoutParams(-2,
                -2, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL));

        LinearLayout.LayoutParams matchWidthParam = ViewUtils.createWrapHeightLinear();
        // Weight 1 lets the name column take all width left beside the avatar frame.
        matchWidthParam.weight = 1f;

        LinearLayout mainLayout1 = new LinearLayout(this);
        mainLayout.addView(mainLayout1, matchWidthParam);
        mainLayout1.setPadding(sPadding, 0, 0, 0);
        mainLayout1.setOrientation(LinearLayout.VERTICAL);

        TextInputLayout textInputLayout = new TextInputLayout(this);
        textInputLayout.setDefaultHintTextColor(ViewUtils.createGreyColorStateList());
        mainLayout1.addView(textInputLayout, -1, -2);
        textInputLayout.setHint(getString(R.string.first_name));
        firstNameInput = new EditText(this);
        textInputLayout.addView(firstNameInput, -1,
                -2);
        firstNameInput.setSingleLine(true);
        // Input is capped at 20 characters; the last name field uses the same limit.
        firstNameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        firstNameInput.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        firstNameInput.setTextColor(theme.getColor("key_rowTextBlack"));
        firstNameInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // Each edit to the first name rebuilds the options menu, so the save item appears or
        // disappears as the trimmed text becomes non-empty or empty. The last name has no watcher,
        // so it never affects the menu.
        firstNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                invalidateOptionsMenu();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        TextInputLayout textInputLayout2 = new TextInputLayout(this);
        textInputLayout2.setDefaultHintTextColor(ViewUtils.createGreyColorStateList());
        mainLayout1.addView(textInputLayout2, -1, -2);
        textInputLayout2.setHint(getString(R.string.last_name));
        lastNameInput = new EditText(this);
        textInputLayout2.addView(lastNameInput, -1, -2);
        lastNameInput.setEnabled(true);
        lastNameInput.setSingleLine(true);
        lastNameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        lastNameInput.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        lastNameInput.setTextColor(theme.getColor("key_rowTextBlack"));
        lastNameInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        TextView descView = new TextView(this);
        rootLayout.addView(descView, ViewUtils.createWrapHeightLinear());
        descView.setTypeface(roboto);
        descView.setText(R.string.edit_name_desc);
        descView.setTextColor(theme.getColor("key_greyColor"));
        descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        descView.setPadding(sPadding, 0, sPadding, sPadding);

        CardView statusCard = new CardView(this);
        rootLayout.addView(statusCard, sPaddingParam);
        statusCard.setCardElevation(AppController.dp(1));
        statusCard.setCardBackgroundColor(theme.getColor("key_blockView"));

        LinearLayout mainLayout2 = new LinearLayout(this);
        statusCard.addView(mainLayout2, -1, -2);
        mainLayout2.setOrientation(LinearLayout.VERTICAL);

        TextView statusText = new TextView(this);
        mainLayout2.addView(statusText, ViewUtils.createWrapHeightLinear());
        statusText.setTypeface(roboto);
        statusText.setText(R.string.status);
        statusText.setTextColor(theme.getColor("key_tamosColor"));
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        statusText.setPadding(sPadding, miniPadding, sPadding, 0);

        // Shows the combined emoji and status text, and in valueText the presence label; both are
        // written by refreshInfo.
        statusRow = new RowProfileItem(this);
        statusRow.setName(R.string.set_status);
        statusRow.nameText.setTextColor(theme.getColor("key_rowTextBlack"));
        statusRow.nameText.setSingleLine(true);
        statusRow.nameText.setEllipsize(TextUtils.TruncateAt.END);
        statusRow.nameText.setPadding(0, sPadding, AppController.dp(5), sPadding);
        statusRow.leadingImage.setVisibility(View.GONE);
        mainLayout2.addView(statusRow, ViewUtils.createWrapHeightLinear());
        statusRow.setOnClickListener(this::onStatusClick);

        TextView statusDesc = new TextView(this);
        rootLayout.addView(statusDesc, ViewUtils.createWrapHeightLinear());
        statusDesc.setTypeface(roboto);
        statusDesc.setText(R.string.status_desc);
        statusDesc.setTextColor(theme.getColor("key_greyColor"));
        statusDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        statusDesc.setPadding(sPadding, 0, sPadding, sPadding);

        // Bottom-only margin, shared by the username, email, phone and verification cards.
        LinearLayout.LayoutParams sPaddingCardParam = ViewUtils.createWrapHeightLinear();
        sPaddingCardParam.setMargins(0, 0, 0, sPadding);
        CardView usernameCard = new CardView(this);
        rootLayout.addView(usernameCard, sPaddingCardParam);
        usernameCard.setCardBackgroundColor(theme.getColor("key_blockView"));
        usernameCard.setRadius(0);
        usernameCard.setCardElevation(AppController.dp(1));

        LinearLayout mainLayout3 = new LinearLayout(this);
        usernameCard.addView(mainLayout3, ViewUtils.createWrapHeightParams());
        mainLayout3.setOrientation(LinearLayout.VERTICAL);

        TextView usernameText = new TextView(this);
        mainLayout3.addView(usernameText, ViewUtils.createWrapHeightLinear());
        usernameText.setTypeface(roboto);
        usernameText.setText(R.string.username);
        usernameText.setTextColor(theme.getColor("key_tamosColor"));
        usernameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        usernameText.setPadding(sPadding, miniPadding, sPadding, 0);

        usernameRow = new RowProfileItem(this);
        mainLayout3.addView(usernameRow, ViewUtils.createWrapHeightLinear());
        usernameRow.leadingImage.setVisibility(View.GONE);
        usernameRow.setName(R.string.change_username);
        usernameRow.setOnClickListener(this::onUsernameClick);

        TextView usernameDesc = new TextView(this);
        rootLayout.addView(usernameDesc, ViewUtils.createWrapHeightLinear());
        usernameDesc.setTypeface(roboto);
        usernameDesc.setText(R.string.sett_username_desc);
        usernameDesc.setTextColor(theme.getColor("key_greyColor"));
        usernameDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        usernameDesc.setPadding(sPadding, 0, sPadding, sPadding);

        CardView emailCard = new CardView(this);
        rootLayout.addView(emailCard, sPaddingCardParam);
        // The email card and its hint start hidden; refreshInfo still fills emailRow either way.
        emailCard.setVisibility(View.GONE);
        emailCard.setCardBackgroundColor(theme.getColor("key_blockView"));
        emailCard.setRadius(0);
        emailCard.setCardElevation(AppController.dp(1));

        LinearLayout mainLayout4 = new LinearLayout(this);
        emailCard.addView(mainLayout4, ViewUtils.createWrapHeightParams());
        mainLayout4.setOrientation(LinearLayout.VERTICAL);

        TextView emailText = new TextView(this);
        mainLayout4.addView(emailText, ViewUtils.createWrapHeightLinear());
        emailText.setTypeface(roboto);
        emailText.setText(R.string.email);
        emailText.setTextColor(theme.getColor("key_tamosColor"));
        emailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        emailText.setPadding(sPadding, miniPadding, sPadding, 0);

        emailRow = new RowProfileItem(this);
        mainLayout4.addView(emailRow, ViewUtils.createWrapHeightLinear());
        emailRow.leadingImage.setVisibility(View.GONE);
        emailRow.setOnClickListener(this::onEmailClick);

        TextView emailDesc = new TextView(this);
        rootLayout.addView(emailDesc, ViewUtils.createWrapHeightLinear());
        emailDesc.setTypeface(roboto);
        emailDesc.setVisibility(View.GONE);
        emailDesc.setText(R.string.email_hint);
        emailDesc.setTextColor(theme.getColor("key_greyColor"));
        emailDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        emailDesc.setPadding(sPadding, 0, sPadding, sPadding);

        // Kept as a field because refreshInfo hides this card when the formatted main phone is
        // empty.
        phoneCard = new CardView(this);
        rootLayout.addView(phoneCard, sPaddingCardParam);
        phoneCard.setCardBackgroundColor(theme.getColor("key_blockView"));
        phoneCard.setRadius(0);
        phoneCard.setCardElevation(AppController.dp(1));

        LinearLayout mainLayout5 = new LinearLayout(this);
        phoneCard.addView(mainLayout5, ViewUtils.createWrapHeightParams());
        mainLayout5.setOrientation(LinearLayout.VERTICAL);

        TextView phoneText = new TextView(this);
        mainLayout5.addView(phoneText, ViewUtils.createWrapHeightLinear());
        phoneText.setTypeface(roboto);
        phoneText.setText(R.string.phone);
        phoneText.setTextColor(theme.getColor("key_tamosColor"));
        phoneText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        phoneText.setPadding(sPadding, miniPadding, sPadding, 0);

        phoneRow = new RowProfileItem(this);
        mainLayout5.addView(phoneRow, ViewUtils.createWrapHeightLinear());
        phoneRow.leadingImage.setVisibility(View.GONE);
        phoneRow.setOnClickListener(this::onPhoneClick);

        // Hidden together with phoneCard when there is no main phone to show.
        changePhoneDesc = new TextView(this);
        rootLayout.addView(changePhoneDesc, ViewUtils.createWrapHeightLinear());
        changePhoneDesc.setTypeface(roboto);
        changePhoneDesc.setText(R.string.change_phone_desc);
        changePhoneDesc.setTextColor(theme.getColor("key_greyColor"));
        changePhoneDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        changePhoneDesc.setPadding(sPadding, 0, sPadding, sPadding);

        CardView verifyCard = new CardView(this);
        rootLayout.addView(verifyCard, sPaddingCardParam);
        verifyCard.setCardBackgroundColor(theme.getColor("key_blockView"));
        verifyCard.setRadius(0);
        verifyCard.setCardElevation(AppController.dp(1));

        LinearLayout mainLayout6 = new LinearLayout(this);
        verifyCard.addView(mainLayout6, ViewUtils.createWrapHeightParams());
        mainLayout6.setOrientation(LinearLayout.VERTICAL);

        TextView verifyTextView = new TextView(this);
        mainLayout6.addView(verifyTextView, ViewUtils.createWrapHeightLinear());
        verifyTextView.setTypeface(roboto);
        verifyTextView.setText(R.string.verification);
        verifyTextView.setTextColor(theme.getColor("key_tamosColor"));
        verifyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        verifyTextView.setPadding(sPadding, miniPadding, sPadding, 0);

        // Rebuilt from scratch on each refreshInfo with one row per contact entry plus a divider.
        verificationLayout = new LinearLayout(this);
        mainLayout6.addView(verificationLayout, ViewUtils.createWrapHeightLinear());
        verificationLayout.setOrientation(LinearLayout.VERTICAL);

        // refreshInfo may hide this button, or change its label to verified and remove its click
        // listener.
        verifyButton = new TextView(this);
        mainLayout6.addView(verifyButton, ViewUtils.createWrapHeightLinear());
        verifyButton.setText(R.string.verify_process);
        verifyButton.setClickable(true);
        verifyButton.setBackgroundResource(ViewUtils.getSelectableItemBackground(this));
        verifyButton.setTypeface(ViewUtils.getRobotoTypeface());
        verifyButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        verifyButton.setPadding(sPadding, sPadding, 0, sPadding);
        verifyButton.setTextColor(theme.getColor("key_rowTextBlack"));
        verifyButton.setOnClickListener(this::onVerificationClick);

        TextView verify_desc = new TextView(this);
        rootLayout.addView(verify_desc, ViewUtils.createWrapHeightLinear());
        verify_desc.setTypeface(roboto);
        verify_desc.setText(R.string.ident_desc);
        verify_desc.setTextColor(theme.getColor("key_greyColor"));
        verify_desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        verify_desc.setPadding(sPadding, 0, sPadding, sPadding);

        CardView logoutCard = new CardView(this);
        rootLayout.addView(logoutCard, sPaddingParam);

        logoutCard.setCardElevation(AppController.dp(1));
        logoutCard.setCardBackgroundColor(theme.getColor("key_blockView"));

        LinearLayout logoutLayout = new LinearLayout(this);
        logoutCard.addView(logoutLayout, -1, -2);
        logoutLayout.setOrientation(LinearLayout.VERTICAL);

        TextView logoutTextView = new TextView(this);
        logoutLayout.addView(logoutTextView, ViewUtils.createWrapHeightLinear());
        logoutTextView.setText(R.string.logout);
        logoutTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        logoutTextView.setTypeface(roboto, Typeface.BOLD);
        logoutTextView.setPadding(0, sPadding, 0, sPadding);
        logoutTextView.setTextColor(0xFFFF3B30);
        logoutTextView.setGravity(Gravity.CENTER);
        logoutTextView.setClickable(true);
        logoutTextView.setBackgroundResource(ViewUtils.getSelectableItemBackground(this));
        logoutTextView.setOnClickListener(this::onLogoutClick);

        // The account is read once here. The change listener and the first refreshInfo call happen
        // only when both the account and its user exist; otherwise the screen keeps its default
        // texts and avatar.
        account = AccountStore.getInstance().getAccount();
        if (account != null && account.getUser() != null) {
            account.addChangeListener(this::onAccountUpdated);
            // true loads the stored names into the inputs; later refreshes pass false so text the
            // user is typing is not overwritten.
            refreshInfo(true);
        }
    }

    private void onStatusClick(View view) {
        if (account != null) {
            // Does nothing when no account was loaded.
            AvatarHelper.with(this).openStatusEditor(account.getUser());
        }
    }

    private void onUsernameClick(View view) {
        startActivity(new Intent(activity, EditUsernameActivity.class));
    }

    private void onEmailClick(View view) {
        startActivity(new Intent(activity, EditEmailActivity.class));
    }

    private void onPhoneClick(View view) {
        // Taps are ignored unless canChangeNumber is true.
        if (canChangeNumber) {
            startActivity(new Intent(activity, ChangeNumberInfoActivity.class));
        }
    }

    private void onVerificationClick(View view) {
        if (account != null) {
            // A null count or one below 2 shows the need_zet alert; for example 1 shows the alert,
            // while 2 continues to the server connection check and then opens VerifyActivity.
            if (account.getUnreadCount() == null || account.getUnreadCount() < 2) {
                ViewUtils.showAlertDialog(this, null, getString(R.string.need_zet), false);
            } else if (ViewUtils.checkServerConnectionOrShowDialog(activity)) {
                VerifyActivity.launch(activity, null);
            }
        }
    }

    private void onLogoutClick(View view) {
        // The logout screen is started first, then the account record is closed if it is still
        // valid.
        startActivity(new Intent(activity, LogoutActivity.class));
        if (account != null && account.isValid()) {
            account.close();
        }
    }

    /**
     * Realm object listener; redraws the screen with shouldUpdate false so the name inputs keep
     * whatever the user has typed.
     */
    private void onAccountUpdated(RealmModel realmModel, ObjectChangeSet changePaths) {
        if (changePaths != null) {
            refreshInfo(false);
        }
    }

    private void onPhotoOptionSelected(int pos) {
        // Positions follow the order built in showPhotoOptions: 0 camera, 1 gallery, 2 delete,
        // which exists only when the user already has an avatar.
        switch (pos) {
            case 0:
                openCamera();
                break;
            case 1:
                openGallery();
                break;
            case 2:
                // Removing the avatar sends an empty string as the photo value, and clears
                // avatarPath so postAvatarResult stores null as the local file.
                avatarPath = null;
                saveAvatar("");
                break;
        }
    }

    public void openCamera() {
        // Both checks must return true; the storage check runs only after the camera check passes.
        // When either returns false nothing happens now, and a granted result for request code 77
        // or 333 in onRequestPermissionsResult calls openCamera again.
        if (ViewUtils.requestCameraPermission(this, 77) &&
                ViewUtils.requestWriteStoragePermission(this, 333)) {
            try {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File image = ViewUtils.createImageFile();
                if (image != null) {
                    // From API 24 a file URI handed to another app is rejected, so a FileProvider
                    // content URI is used and the camera app is granted read and write access to
                    // it.
                    if (Build.VERSION.SDK_INT >= 24) {
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this,
                                "tj.takom.salom.provider", image));
                        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));
                    }
                    // If createImageFile returns null, the intent still starts without an output
                    // location and cameraImagePath keeps its previous value.
                    cameraImagePath = image.getAbsolutePath();
                }
                // Request code 1 is handled by the first case of onActivityResult, which crops the
                // captured file.
                startActivityForResult(cameraIntent, 1);
            } catch (Exception e) {
                Log.e("EditNameActivity", "onCameraClick: ", e);
            }
        }
    }

    public void openGallery() {
        // Request code 66 is matched in onRequestPermissionsResult so the gallery opens once
        // storage access is granted.
        if (ViewUtils.requestStoragePermission(this, 66)) {
            PhotosActivity.launch(this, 2, false, 2);
        }
    }

    private void onAvatarClick(View view) {
        // The avatar image and the camera icon on top of it open the same option dialog.
        showPhotoOptions();
    }

    private void onCameraIconClick(View view) {
        showPhotoOptions();
    }

    public final void showPhotoOptions() {
        // The list has two entries, or three when the user has an avatar; the selected index is
        // handled by onPhotoOptionSelected.
        ArrayList<AccountOption> options = new ArrayList<>();
        options.add(new AccountOption(getString(R.string.camera), R.drawable.ic_photo_camera_black_24dp));
        options.add(new AccountOption(getString(R.string.gallery), R.drawable.ic_photo_black_24dp));
        if (account != null && account.getUser() != null
                && account.getUser().getAvatar() != null) {
            options.add(new AccountOption(getString(R.string.delete), R.drawable.ic_delete_black_24dp));
        }
        new AccountPickerDialog(this, null, options)
                .show(this::onPhotoOptionSelected);
    }

    public final void refreshInfo(boolean shouldUpdate) {
        // Any exception is logged and swallowed, so the screen may stay partly filled rather than
        // crash.
        try {
            // Returns silently when the account is missing, invalid, or has no user.
            if (account != null && account.isValid()) {
                if (account.getUser() == null) {
                    return;
                }
                // The main phone is formatted here and again for the row; an empty result hides
                // the phone card and its description.
                if (!TextUtils.isEmpty(PhoneFormatter.formatInternational(AccountStore
                        .getInstance().getMainPhone()))) {
                    phoneRow.setName(PhoneFormatter.formatInternational(AccountStore
                            .getInstance().getMainPhone()));
                } else {
                    phoneCard.setVisibility(View.GONE);
                    changePhoneDesc.setVisibility(View.GONE);
                }
                // Clearing first keeps repeated refreshes from stacking duplicate rows.
                verificationLayout.removeAllViews();
                // Below 2, or null, the entries or the verify button are shown; from 2 upward the
                // button is turned into a plain verified label.
                if (account.getUnreadCount() == null || account.getUnreadCount() < 2) {
                    verificationLayout.removeAllViews();
                    // With entries present the button is hidden and each entry becomes a row with
                    // its country name on the left and its status text on the right; two entries
                    // give two rows followed by one divider.
                    if (account.getContacts().size() > 0) {
                        verifyButton.setVisibility(View.GONE);
                        for (Application2 application2 : account.getContacts()) {
                            LinearLayout linearLayout = new LinearLayout(activity);
                            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                            linearLayout.setBackgroundResource(ViewUtils.getSelectableItemBackground(this));
                            verificationLayout.addView(linearLayout, ViewUtils.createWrapHeightLinear());
                            linearLayout.setOnClickListener(this::onVerifyInfoClick);

                            TextView nameText = new TextView(this);
                            linearLayout.addView(nameText, ViewUtils.createLinearParamsWeight(0, -2, 1f));
                            nameText.setText(application2.getCountryName());
                            nameText.setTypeface(ViewUtils.getRobotoTypeface());
                            nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                            nameText.setPadding(AppController.dp(10), AppController.dp(10),
                                    0, AppController.dp(10));
                            nameText.setTextColor(theme.getColor("key_rowTextBlack"));

                            TextView statusText = new TextView(this);
                            linearLayout.addView(statusText, ViewUtils.createWrapContentLinearParams());
                            statusText.setText(ViewUtils.getVerificationStatusText(application2.getStatus()));
                            statusText.setTypeface(ViewUtils.getRobotoTypeface());
                            statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                            statusText.setPadding(0, AppController.dp(10), AppController.dp(10),
                                    AppController.dp(10));
                            statusText.setTextColor(theme.getColor("key_greyColor"));

                        }
                        View div = new View(activity);
                        div.setBackgroundColor(theme.getColor("key_deviderGrey"));
                        // Width -1 is MATCH_PARENT and the height argument is 1, giving a thin
                        // line under the rows.
                        verificationLayout.addView(div, ViewUtils.createLinearParamsWeight(-1, 1, 0));
                    } else {
                        verifyButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    verifyButton.setText(R.string.verified);
                    // Removing the listener makes the verified label inert.
                    verifyButton.setOnClickListener(null);
                }
                AccountProfile user = account.getUser();
                // Stays null when the user record is invalid, which falls through to the default
                // avatar below.
                String path = null;
                if (user.isValid()) {
                    // Joins emoji and text with a space and trims; for example a null emoji and
                    // status text Busy give " Busy", trimmed to Busy, and an empty text shows the
                    // set_custom_status string instead.
                    statusRow.nameText.setText(String.format("%s %s", user.getStatusEmoji() != null ?
                                    user.getStatusEmoji() : "",
                            !TextUtils.isEmpty(user.getStatusText()) ? user.getStatusText() : getString(R.string.set_custom_status)).trim());
                    // A missing presence state is treated as "ON".
                    statusRow.valueText.setText(AvatarHelper.getStatusLabel(this, (user.getStatus() != null ? user.getStatus() : "ON")));
                    // Name inputs are overwritten only on the first fill from onCreate.
                    if (shouldUpdate) {
                        firstNameInput.setText(user.getFirstNameValue());
                        lastNameInput.setText(user.getLastNameValue());
                    }

                    // A handle such as abc is shown as @abc; with no handle the row is blank.
                    usernameRow.setText(user.getHandle() != null ? "@" + user.getHandle() : "");

                    // The photo path is preferred; the local avatar path is used only when it is
                    // null.
                    if (user.getPhotoPath() != null) {
                        path = user.getPhotoPath();
                    } else if (user.getLocalAvatarPath() != null) {
                        path = user.getLocalAvatarPath();
                    }

                    // Shows the name of the first entry of the invites list, or the add_email
                    // prompt when that list is empty.
                    if (account.getInvites().size() > 0) {
                        UserEmail email = account.getInvites().first();
                        if (email != null) {
                            emailRow.nameText.setText(email.getName());
                        }
                    } else {
                        emailRow.nameText.setText(R.string.add_email);
                    }
                }

                // The file is loaded only if it exists on disk; a missing or absent path shows the
                // default avatar.
                if (path != null && new File(path).exists())
                    ManagerHelper.with(AppController.getInstance()).asDrawable().load(new File(path))
                            .placeholder(R.drawable.ic_avatar).centerCrop().into(avatarView);
                else {
                    ManagerHelper.with(AppController.getInstance()).asDrawable().load(R.drawable.ic_avatar)
                            .centerCrop().into(avatarView);
                }
            }
        } catch (Exception e) {
            Log.e("EditNameActivity", "setInfo: " + e.getMessage());
        }
    }

    /**
     * path is either a remote id from a finished upload or an empty string to remove the avatar;
     * it is sent as the only non-null field of SetProfile.
     */
    public void saveAvatar(final String path) {
        if (ViewUtils.checkServerConnectionOrShowDialog(this)) {
            cameraIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            AccountMethods.Request.SetProfile setProfile = new AccountMethods
                    .Request.SetProfile(null, null, null, path);
            WebSocketClient.getInstance().sendRequest(ProtocolMethods
                            .requestSetProfile, setProfile,
                    object -> postAvatarResult(path, object));
        } else {
            // When the connection check fails, the spinner is hidden and the screen is refreshed,
            // which puts the stored avatar back in place of the picked one.
            progressBar.setVisibility(View.GONE);
            cameraIcon.setVisibility(View.VISIBLE);
            refreshInfo(false);
        }
    }

    private void postAvatarResult(String path, WSObjects.WSObject object) {
        // The socket callback may arrive off the main thread, so all view work is posted to the UI
        // thread.
        runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);
            cameraIcon.setVisibility(View.VISIBLE);
            if (object instanceof AccountMethods.Request.SetProfile.Result) {
                // Success links the local rotated file in avatarPath with the value sent to the
                // server.
                AccountStore.getInstance().updateAccountImage(avatarPath, path);
                if (!isFinishing() && !isDestroyed()) {
                    Toast.makeText(this, R.string.avatar_updated, Toast.LENGTH_LONG).show();
                }
            } else {
                // Any non-Result response is treated as a WSError; id -2 selects the timeout
                // message and every other id the generic server error.
                AlertDialog.Builder builder = ViewUtils.createAlertBuilder(this, null, ((WSObjects.WSError) object).id == -2 ?
                        getString(R.string.request_timeout) : getString(R.string.server_error));
                builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
                builder.setPositiveButton(R.string.ok, (dialogInterface, i)
                        -> retrySetProfile(path, dialogInterface, i));
                // The dialog is built and shown only while the activity is alive, and kept in
                // dialog for onDestroy.
                if (!isFinishing() && !isDestroyed()) {
                    dialog = builder.create();
                    dialog.show();
                }
            }
        });
    }

    private void retrySetProfile(String path, DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        saveAvatar(path);
    }

    public final void saveProfileName(String firstName, String lastName) {
        // progressDialog is shown until postProfileResult dismisses it; only first and last name
        // are set in the request.
        progressDialog.show();
        WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestSetProfile,
                new AccountMethods.Request.SetProfile(null,
                        firstName, lastName, null), object -> postProfileResult(firstName, lastName, object));
    }

    private void postProfileResult(String firstName, String lastName, WSObjects.WSObject object) {
        runOnUiThread(() -> {
            // If the activity is finishing or destroyed the whole response is skipped, including
            // dismissing the progress dialog.
            if (!isFinishing() && !isDestroyed()) {
                progressDialog.dismiss();
                if (object instanceof AccountMethods.Request.SetProfile.Result) {
                    // On success the new names are written to AccountStore and the screen closes.
                    AccountStore.getInstance().updateAccountInfo(firstName, lastName);
                    finish();
                } else {
                    // Same rule as for the avatar: id -2 means timeout, anything else a server
                    // error.
                    String message = ((WSObjects.WSError) object).id == -2 ?
                            getString(R.string.request_timeout) : getString(R.string.server_error);
                    AlertDialog.Builder builder = ViewUtils.createAlertBuilder(activity, null, message);
                    builder.setNegativeButton(R.string.cancel, ((dialog, which) -> dialog.dismiss()));
                    builder.setPositiveButton(R.string.ok, (dialogInterface, i)
                            -> retryUpdateProfile(firstName, lastName, dialogInterface, i));

                    dialog = builder.create();
                    dialog.show();
                }
            }
        });
    }

    private void retryUpdateProfile(String firstName, String lastName, DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        saveProfileName(firstName, lastName);
    }

    public final void uploadAvatar(String path) {
        // The network check runs before the worker thread starts; without a network nothing is
        // shown or rotated.
        if (ViewUtils.checkNetworkOrShowDialog(this)) {
            new Thread(() -> {
                runOnUiThread(this::showUploadProgress);
                // Rotation runs on a worker thread, and avatarPath is written before startUpload
                // is posted, so startUpload always enqueues the rotated file.
                avatarPath = ImageUtils.rotateImageFile(path);
                runOnUiThread(this::startUpload);
            }).start();
        }
    }

    private void showUploadProgress() {
        progressBar.setVisibility(View.VISIBLE);
        cameraIcon.setVisibility(View.GONE);
    }

    private void startUpload() {
        // Network is checked again because time has passed during rotation; on failure the spinner
        // is hidden and the camera icon restored.
        if (ViewUtils.checkNetworkOrShowDialog(activity)) {
            uploading = true;
            // Each upload gets a fresh random UUID; the listener is set right after enqueuing so
            // the finish or failure callback reaches this screen.
            FileTransferManager.getInstance().enqueueUpload(avatarPath, UUID.randomUUID().toString(),
                    131, false);
            FileTransferManager.getInstance().setListener(this);
        } else {
            progressBar.setVisibility(View.GONE);
            cameraIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onUploadFinished(String path, String remoteId) {
        // Callbacks for other files, or with a null path, are ignored.
        if (path == null || !path.equals(avatarPath)) {
            return;
        }
        uploading = false;
        // The remote id returned by the upload is saved as the new avatar through saveAvatar on
        // the UI thread.
        runOnUiThread(() -> saveUploadedAvatar(remoteId));
    }

    private void saveUploadedAvatar(String remoteId) {
        saveAvatar(remoteId);
    }

    @Override
    public void onUploadFailed(String path) {
        // Same path filter as onUploadFinished.
        if (path == null || !path.equals(avatarPath)) {
            return;
        }
        uploading = false;
        runOnUiThread(this::onUploadFailed);
    }

    /**
     * UI-thread part of a failed upload: shows a toast, restores the icon and redraws the stored
     * avatar.
     */
    private void onUploadFailed() {
        Toast.makeText(this, R.string.error_upload_file, Toast.LENGTH_LONG).show();
        progressBar.setVisibility(View.GONE);
        cameraIcon.setVisibility(View.VISIBLE);
        refreshInfo(false);
    }

    /**
     * Required by FileTransferManager.FileEventListener; this screen ignores download events and
     * upload progress.
     */
    @Override
    public void onDownloadProgress(String path, long downloaded, long total) {

    }

    @Override
    public void onDownloadFinished(String path, File file) {

    }

    @Override
    public void onDownloadFailed(String path) {

    }

    @Override
    public void onUploadProgress(String path, long downloaded, long total) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs on each invalidateOptionsMenu; the save item (id 101) is visible only when the
        // trimmed first name is non-empty, so an entry of only spaces hides it.
        String name = firstNameInput.getText().toString().trim();
        boolean isValid = !name.isEmpty();
        menu.add(0, 101, 0, R.string.save)
                .setIcon(ImageUtils.getActionBarTintedDrawable(R.drawable.ic_done_black_24dp))
                .setVisible(isValid).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing a showing dialog here keeps it from outliving the activity window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (account != null && account.isValid()) {
            account.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 101) {
            // When the server connection check fails, the screen stays open and the event is still
            // consumed.
            if (ViewUtils.checkServerConnectionOrShowDialog(this)) {
                String fName = firstNameInput.getText().toString().trim();
                String lName = lastNameInput.getText().toString().trim();
                boolean changed = false;
                if (account != null && account.getUser() != null) {
                    String nam = account.getUser().getFirstNameValue();
                    String lastName = account.getUser().getLastNameValue();
                    // Trimmed inputs are compared with the stored values; for example stored Ann
                    // and Lee against typed "Ann " and Lee are equal, so the screen just finishes.
                    // A null stored name never equals the input, so it always counts as a change.
                    changed = !fName.equals(nam) || !lName.equals(lastName);
                }
                // With no account or user, changed stays false and the screen finishes without a
                // request.
                if (changed) {
                    saveProfileName(fName, lName);
                } else {
                    finish();
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked; a denial does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 77 || requestCode == 333) {
                // openCamera checks both permissions again, so the camera opens only after both
                // are granted.
                openCamera();
            } else if (requestCode == 66) {
                openGallery();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled capture or pick is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    // The captured file is read from cameraImagePath, passed to
                    // ImageUtils.scanFile and then sent to the cropper with a fixed aspect ratio.
                    String path = cameraImagePath;
                    ImageUtils.scanFile(path);
                    CropImage.activity(path)
                            .setFixAspectRatio(true)
                            .start(this);
                }
                break;
                case 2: {
                    // This case reads a list of picked paths; missing data ends handling, and only
                    // the first path is cropped.
                    if (data == null) {
                        return;
                    }
                    ArrayList<String> returnedPhotos = data
                            .getStringArrayListExtra("RETRUN_EXTRA_NAME");
                    if (returnedPhotos != null && returnedPhotos.size() > 0) {
                        CropImage.activity(returnedPhotos.get(0))
                                .setFixAspectRatio(true)
                                .start(this);
                    }
                }
                break;
                case 204: {
                    // The cropper's error is only logged; the avatar is left unchanged.
                    Throwable error = CropImage.getActivityResult(data).getError();
                    Log.e("EditNameActivity", "CropError: " + error.getMessage());
                }
                break;
                case 203: {
                    // The cropped file's path starts uploadAvatar, completing the chain from
                    // capture or pick through crop to upload and save.
                    Uri resultUri = CropImage.getActivityResult(data).getUri();
                    if (resultUri != null && resultUri.getPath() != null) {
                        uploadAvatar(resultUri.getPath());
                    }
                }
                break;
            }
        }
    }
}
