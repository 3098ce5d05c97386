/*
 * Collects a subscriber's first name, last name, passport number and photos of passport pages plus
 * a selfie, uploads each photo as soon as it is taken or picked, then submits the account details
 * and allocates the chosen number. Each photo row opens a camera or gallery chooser whose request
 * code carries the row type, and onActivityResult uploads the resulting image; a successful
 * DOCUMENT_UPLOADED notification ticks the matching row. The register button needs all text fields
 * and the required ticks, then sends UpdateAccount. The ACCOUNT_UPDATED reply either refreshes
 * account data and closes (reupload mode) or sends DIDAllocate, whose DID_ALLOCATED reply ends the
 * flow. The inherited progress dialog spans each request and is dismissed by the notification
 * handler.
 */
package tj.takom.salom.activities.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

import tj.takom.salom.R;
import tj.takom.salom.activities.PhotosActivity;
import tj.takom.salom.app.AppController;
import tj.takom.salom.utils.ImageUtils;

import unnamed.AccountOption;
import unnamed.AccountPickerDialog;
import unnamed.AccountStore;
import unnamed.ActionCallbacks;
import unnamed.ApiConstants;
import unnamed.ApiRequests;
import unnamed.BaseActivity;
import unnamed.CallEventHelper;
import unnamed.CallSession;
import unnamed.NotificationCenter;
import unnamed.PhoneFormatter;
import unnamed.ViewUtils;

public class OldNgnRegisterActivity extends BaseActivity {
    /**
     * Number being registered; read from the KEY_NGN_NUMBER extra or saved state, shown formatted
     * in the toolbar and card, and sent as did_number to DIDAllocate.
     */
    public String ngnNumber = "";
    /**
     * Sent as did_class in the DIDAllocate request; defaults to 0 when neither an extra nor a
     * saved value exists.
     */
    public int classNumber;
    /**
     * Absolute path of the file the camera was told to write into; saved in instance state so
     * onActivityResult can still find the picture if the activity is recreated while the camera
     * app is in front.
     */
    public String photoPath;
    /**
     * Rows for the passport front page, address page and selfie; their checked state is set only
     * by a successful DOCUMENT_UPLOADED notification and is read by the register button.
     */
    public CheckedTextView passportFrontCheck, addressCheck, selfieCheck;
    /**
     * When true, a successful account update refreshes account data and finishes instead of
     * allocating the number.
     */
    public boolean reuploadDoc = false;
    /**
     * Passport kind passed to submitDocument2 for front and address page uploads; the passport
     * type spinner switches it between its two values, so it must be chosen before those photos
     * are sent.
     */
    public String ngnType = "vnutrenny";

    /**
     * Builds the whole form in code: a card with the number, the name fields, passport number,
     * passport type spinner, three photo rows and the register button. It then restores state,
     * formats the number and subscribes to four notifications.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The outer ScrollView lets the form scroll on small screens; it hosts a single vertical
        // LinearLayout.
        ScrollView main = new ScrollView(this);
        ScrollView.LayoutParams scrlParam = new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        main.setLayoutParams(scrlParam);
        main.setVerticalScrollBarEnabled(false);
        main.setBackgroundColor(theme.getColor("key_mainBackground"));
        setContentView(main);

        Typeface roboto = ViewUtils.getRobotoTypeface();

        LinearLayout rootLayout = new LinearLayout(this);
        scrlParam = new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scrlParam.setMargins(0, AppController.scaleCeil(10), 0, 0);
        main.addView(rootLayout, scrlParam);
        rootLayout.setOrientation(LinearLayout.VERTICAL);


        // The card shows a label on the left and the formatted number on the right; both TextViews
        // sit directly in the CardView's FrameLayout and are placed only by gravity.
        CardView card = new CardView(this);
        card.setCardBackgroundColor(theme.getColor("key_blockView"));
        LinearLayout.LayoutParams cardParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cardParam.setMargins(0, AppController.scaleCeil(5), 0, AppController.scaleCeil(5));
        rootLayout.addView(card, cardParam);
        card.setCardElevation(AppController.scaleCeil(1));
        card.setRadius(AppController.scaleCeil(1));

        TextView txtcard = new TextView(this);
        FrameLayout.LayoutParams txtcardParam =  new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL);
        card.addView(txtcard, txtcardParam);
        int padding10 = AppController.scaleCeil(10);
        txtcard.setPadding(padding10, padding10, padding10, padding10);
        txtcard.setTypeface(roboto);
        txtcard.setText(R.string.selected_ngn);
        txtcard.setTextColor(theme.getColor("key_tamosColor"));
        txtcard.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);

        TextView txtNum = new TextView(this);
        FrameLayout.LayoutParams txtNumParam =  new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END);
        card.addView(txtNum, txtNumParam);
        txtNum.setPadding(padding10, padding10, padding10, padding10);
        txtNum.setTypeface(roboto);
        // Placeholder text; replaced with the formatted number once the extras have been read
        // further down.
        txtNum.setText(R.string.selected_ngn);
        txtNum.setTextColor(theme.getColor("key_tamosColor"));
        txtNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);


        LinearLayout bodyLayout = new LinearLayout(this);
        LinearLayout.LayoutParams linearParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearParam.setMargins(AppController.getDimensionPixelSizeRes(R.dimen.activity_horizontal_margin), AppController.scaleCeil(10), AppController.getDimensionPixelSizeRes(R.dimen.activity_horizontal_margin), 0);
        rootLayout.addView(bodyLayout, linearParam);
        bodyLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout nameLayout = new LinearLayout(this);
        bodyLayout.addView(nameLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nameLayout.setOrientation(LinearLayout.HORIZONTAL);

        EditText editFirstName = new EditText(this);
        // Zero width with weight 1 on both name fields splits the row evenly; the right margin
        // here keeps a gap between them.
        LinearLayout.LayoutParams linearParamFN = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        linearParamFN.setMargins(0, 0, AppController.scaleCeil(10), 0);
        nameLayout.addView(editFirstName, linearParamFN);
        editFirstName.setBackgroundResource(R.drawable.bg_border_radius_textview_grey);
        editFirstName.setEms(10);
        editFirstName.setHint(R.string.first_name_no);
        editFirstName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        editFirstName.setPadding(padding10, padding10, padding10, padding10);
        editFirstName.setTextColor(theme.getColor("key_tamosColor"));
        editFirstName.setHintTextColor(AppController.getColorRes(R.color.edt_hist_color));
        editFirstName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        editFirstName.setTypeface(txtNum.getTypeface());

        EditText editLastName = new EditText(this);
        LinearLayout.LayoutParams linearParamLN = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        nameLayout.addView(editLastName, linearParamLN);
        editLastName.setBackgroundResource(R.drawable.bg_border_radius_textview_grey);
        editLastName.setEms(10);
        editLastName.setHint(R.string.last_name_no);
        editLastName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        editLastName.setPadding(padding10, padding10, padding10, padding10);
        editLastName.setTextColor(theme.getColor("key_tamosColor"));
        editLastName.setHintTextColor(AppController.getColorRes(R.color.edt_hist_color));
        editLastName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        editLastName.setTypeface(txtNum.getTypeface());

        LinearLayout passportNumLayout = new LinearLayout(this);
        linearParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearParam.setMargins(0, AppController.scaleCeil(10), 0, 0);
        bodyLayout.addView(passportNumLayout, linearParam);
        passportNumLayout.setOrientation(LinearLayout.HORIZONTAL);
        passportNumLayout.setWeightSum(1f);

        EditText editPassNum = new EditText(this);
        // With weightSum 1 and weight 0.5, the passport number field takes half the row width and
        // the rest stays empty.
        LinearLayout.LayoutParams linearParamPN = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f);
        linearParamPN.setMargins(0, 0, AppController.scaleCeil(10), 0);
        passportNumLayout.addView(editPassNum, linearParamPN);
        editPassNum.setBackgroundResource(R.drawable.bg_border_radius_textview_grey);
        editPassNum.setEms(10);
        editPassNum.setHint(R.string.passport_num);
        editPassNum.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        editPassNum.setPadding(padding10, padding10, padding10, padding10);
        editPassNum.setTextColor(theme.getColor("key_tamosColor"));
        editPassNum.setHintTextColor(AppController.getColorRes(R.color.edt_hist_color));
        editPassNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        editPassNum.setTypeface(txtNum.getTypeface());

        // Dialog-mode spinner listing passport types from the passport_type array; its selection
        // listener is attached after the extras are read and decides whether the address page row
        // is needed.
        Spinner spinner = new Spinner(this, Spinner.MODE_DIALOG);
        linearParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearParam.gravity = Gravity.CENTER;
        linearParam.setMargins(0, AppController.scaleCeil(10), 0, 0);
        bodyLayout.addView(spinner, linearParam);
        spinner.setBackgroundResource(R.drawable.bg_border_radius_textview_grey);
        spinner.setGravity(Gravity.CENTER);
        spinner.setPrompt(getString(R.string.passport_type));
        // setTextAlignment exists only from API 17.
        if (Build.VERSION.SDK_INT >= 17) {
            spinner.setTextAlignment(Spinner.TEXT_ALIGNMENT_CENTER);
        }
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.passport_type, R.layout.spinner_item);
        // The same layout is used for the closed spinner and for its dropdown items.
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinner.setAdapter(adapter);

        passportFrontCheck = new CheckedTextView(this);
        linearParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearParam.setMargins(0, AppController.scaleCeil(10), 0, 0);
        bodyLayout.addView(passportFrontCheck, linearParam);
        passportFrontCheck.setBackground(ViewUtils.createButtonStateDrawable(theme.getColor("key_tamosColor"), theme.getColor("key_colorPrimaryLight"), theme.getColor("key_tamosColor")));
        // Reads the platform multiple-choice check indicator from the app theme. The TypedArray is
        // recycled once the resource id is taken, and the same id then loads a separate drawable
        // for each of the three rows.
        TypedArray typedArray = getTheme().obtainStyledAttributes(R.style.AppTheme, new int[]{android.R.attr.listChoiceIndicatorMultiple});
        int attributeResourceId = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        Drawable raddioButton = getResources().getDrawable(attributeResourceId);
        passportFrontCheck.setCheckMarkDrawable(raddioButton);
        // Check mark tint lists need API 21 (Lollipop).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            passportFrontCheck.setCheckMarkTintList(ColorStateList.valueOf(AppController.getColorRes(R.color.white)));
        }
        passportFrontCheck.setDrawingCacheBackgroundColor(theme.getColor("key_tamosColor"));
        passportFrontCheck.setClickable(true);
        passportFrontCheck.setGravity(Gravity.CENTER_VERTICAL);
        passportFrontCheck.setPadding(padding10, padding10, padding10, padding10);
        passportFrontCheck.setText(R.string.passport_front_page);
        passportFrontCheck.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        passportFrontCheck.setTextColor(AppController.getColorRes(R.color.white));
        // Clicking does not toggle the check; it opens the photo source chooser with type 1, which
        // becomes request code 23 for the camera or 34 for the gallery.
        passportFrontCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OldNgnRegisterActivity.openPhotoSource(OldNgnRegisterActivity.this, 1);
            }
        });
        passportFrontCheck.setTypeface(txtNum.getTypeface());


        addressCheck = new CheckedTextView(this);
        linearParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearParam.setMargins(0, AppController.scaleCeil(10), 0, 0);
        bodyLayout.addView(addressCheck, linearParam);
        addressCheck.setBackground(ViewUtils.createButtonStateDrawable(theme.getColor("key_tamosColor"), theme.getColor("key_colorPrimaryLight"), theme.getColor("key_tamosColor")));
        Drawable androidButton = getResources().getDrawable(attributeResourceId);
        addressCheck.setCheckMarkDrawable(androidButton);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            addressCheck.setCheckMarkTintList(ColorStateList.valueOf(AppController.getColorRes(R.color.white)));
        }
        addressCheck.setClickable(true);
        addressCheck.setGravity(Gravity.CENTER_VERTICAL);
        addressCheck.setPadding(padding10, padding10, padding10, padding10);
        addressCheck.setText(R.string.passport_address_page);
        addressCheck.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        addressCheck.setTextColor(AppController.getColorRes(R.color.white));
        // Type 2 gives request code 24 for the camera or 35 for the gallery.
        addressCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OldNgnRegisterActivity.openPhotoSource(OldNgnRegisterActivity.this, 2);
            }
        });
        addressCheck.setTypeface(txtNum.getTypeface());

        selfieCheck = new CheckedTextView(this);
        linearParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearParam.setMargins(0, AppController.scaleCeil(10), 0, 0);
        bodyLayout.addView(selfieCheck, linearParam);
        selfieCheck.setBackground(ViewUtils.createButtonStateDrawable(theme.getColor("key_tamosColor"), theme.getColor("key_colorPrimaryLight"), theme.getColor("key_tamosColor")));
        Drawable androidButton2 = getResources().getDrawable(attributeResourceId);
        selfieCheck.setCheckMarkDrawable(androidButton2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            selfieCheck.setCheckMarkTintList(ColorStateList.valueOf(AppController.getColorRes(R.color.white)));
        }
        selfieCheck.setClickable(true);
        selfieCheck.setGravity(Gravity.CENTER_VERTICAL);
        selfieCheck.setPadding(padding10, padding10, padding10, padding10);
        selfieCheck.setText(R.string.picture_yourself);
        selfieCheck.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        selfieCheck.setTextColor(AppController.getColorRes(R.color.white));
        // Type 3 is offered only the camera, so its request code is always 25.
        selfieCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OldNgnRegisterActivity.openPhotoSource(OldNgnRegisterActivity.this, 3);
            }
        });
        selfieCheck.setTypeface(txtNum.getTypeface());

        Button registerButton = new Button(this);
        linearParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearParam.setMargins(0, AppController.scaleCeil(20), 0, AppController.scaleCeil(20));
        bodyLayout.addView(registerButton, linearParam);
        registerButton.setText(R.string.register);
        registerButton.setBackground(ViewUtils.createButtonStateDrawable(theme.getColor("key_tamosColor"), theme.getColor("key_colorPrimaryLight"), theme.getColor("key_tamosColor")));
        registerButton.setTextColor(AppController.getColorRes(R.color.white));
        registerButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        registerButton.setTypeface(txtNum.getTypeface());
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation first requires non-empty first name, last name and passport number,
                // then checks the photo ticks; each failure shows its own alert and sends nothing.
                if (editFirstName.getText().length() > 0 && editLastName.getText().length() > 0 && editPassNum.getText().length() > 0) {

                    // Either all three photos, or passport and selfie when the address page is hidden
                    if ((OldNgnRegisterActivity.getPassportFrontCheck(OldNgnRegisterActivity.this).isChecked()
                            && OldNgnRegisterActivity.getAddressCheck(OldNgnRegisterActivity.this).isChecked()
                            && OldNgnRegisterActivity.getSelfieCheck(OldNgnRegisterActivity.this).isChecked())
                            || (OldNgnRegisterActivity.getPassportFrontCheck(OldNgnRegisterActivity.this).isChecked()
                            && OldNgnRegisterActivity.getSelfieCheck(OldNgnRegisterActivity.this).isChecked()
                            && OldNgnRegisterActivity.getAddressCheck(OldNgnRegisterActivity.this).getVisibility() == View.GONE)) {

                        // Example: with the foreign passport type selected the address row is
                        // GONE, so ticks on the front page and selfie alone are enough to reach
                        // UpdateAccount.
                        OldNgnRegisterActivity.callUpdateAccount(OldNgnRegisterActivity.this, editFirstName.getText().toString(), editLastName.getText().toString(), editPassNum.getText().toString());
                    } else {
                        ViewUtils.showAlertDialog(OldNgnRegisterActivity.this, "", getResources().getString(R.string.error_select_pass_photo), false);
                    }
                } else {
                    ViewUtils.showAlertDialog(OldNgnRegisterActivity.this, "", getResources().getString(R.string.error_empty_fields), false);
                }
            }
        });

        // Restore saved state, then read the intent extras
        if (savedInstanceState != null) {
            // Missing keys fall back to an empty number, class 0 and no reupload.
            ngnNumber = savedInstanceState.getString("KEY_NGN_NUMBER","");
            classNumber = savedInstanceState.getInt("KEY_CLASS_NUMBER", 0);
            reuploadDoc = savedInstanceState.getBoolean("KEY_REUPLOAD_DOC", false);
            photoPath = savedInstanceState.getString("KEY_PHOTO_PATH");
        }
        // Intent extras are applied after the saved state, so when extras are present they replace
        // the restored number, class and reupload flag; photoPath comes only from the saved state.
        if (getIntent() != null) {
            ngnNumber = getIntent().getStringExtra("KEY_NGN_NUMBER");
            classNumber = getIntent().getIntExtra("KEY_CLASS_NUMBER", 0);
            reuploadDoc = getIntent().getBooleanExtra("KEY_REUPLOAD_DOC", false);
        }

        // Formats the number in international style for the TJ region code; the same text titles
        // the toolbar and fills the card.
        final String formatedNumber = PhoneFormatter.formatInternationalForRegion(ngnNumber, "TJ");
        setupToolbar(formatedNumber, true);
        txtNum.setText(formatedNumber);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 is the foreign passport: the address page row is hidden and ngnType
                // becomes zagran. Every other position shows the row again and resets ngnType to
                // vnutrenny.
                if (position == 1){
                    OldNgnRegisterActivity.getAddressCheck(OldNgnRegisterActivity.this).setVisibility(View.GONE);
                    OldNgnRegisterActivity.setNgnType(OldNgnRegisterActivity.this, "zagran");
                } else {
                    OldNgnRegisterActivity.getAddressCheck(OldNgnRegisterActivity.this).setVisibility(View.VISIBLE);
                    OldNgnRegisterActivity.setNgnType(OldNgnRegisterActivity.this, "vnutrenny");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Each of these four subscriptions is removed in onDestroy; an event added here needs a
        // matching removal there.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.ACCOUNT_DATA_LOADED);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.ACCOUNT_UPDATED);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.DID_ALLOCATED);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.DOCUMENT_UPLOADED);
    }

    /**
     * Offers the camera at index 0 and the gallery at index 1, the gallery only for types other
     * than 3, so the selfie can only be taken live. The chosen index maps to a request code by
     * adding 22 for the camera or 33 for the gallery; for example type 2 with index 1 gives
     * openGallery(35).
     */
    public final void showPhotoSourceDialog(final int type) {
        final ArrayList<AccountOption> optionsArray = new ArrayList<>();
        optionsArray.add(new AccountOption(getString(R.string.camera), R.drawable.ic_photo_camera_black_24dp));
        if (type != 3) {
            optionsArray.add(new AccountOption(getString(R.string.gallery), R.drawable.ic_photo_black_24dp));
        }
        new AccountPickerDialog(this, null, optionsArray).show(new ActionCallbacks.Listener() {
            @Override
            public void onItemClick(int i) {
                switch (i) {
                    case 0:
                        // Open Camera
                        openCamera(type + 22);
                        break;
                    case 1:
                        // Open Gallery
                        openGallery(type + 33);
                        break;
                }
            }

            @Override
            public void onItemTextAction(int i, String text) {
                // Text-action and result callbacks are handed to CallEventHelper along with this
                // listener.
                CallEventHelper.onItemTextAction(this, i, text);
            }

            @Override
            public void onResult(String text, boolean flag) {
                CallEventHelper.onResult(this, text, flag);
            }
        });
    }

    /**
     * Launches the camera only when both permission helpers return true; each one gets the request
     * code, so a later permission grant can retry with the same code.
     */
    public void openCamera(int type) {
        if (ViewUtils.requestCameraPermission(this, type) &&
                ViewUtils.requestWriteStoragePermission(this, type)) {
            try {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File photoFile = ViewUtils.createImageFile();
                if (photoFile != null) {
                    // From API 24 a file Uri cannot be handed to another app, so a FileProvider
                    // content Uri is used and the camera app is granted read and write access to
                    // it.
                    if (Build.VERSION.SDK_INT >= 24) {
                        Uri photoURI = FileProvider.getUriForFile(this, "tj.takom.salom.provider", photoFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    }
                    // Recorded before launch because the camera result carries no path;
                    // onActivityResult reads this field.
                    photoPath = photoFile.getAbsolutePath();
                }
                startActivityForResult(intent, type);
            } catch (Exception e) {
                AppController.logException(e, "OldNgnRegisterActivity", "onCameraClick");
            }
        }
    }

    public void openGallery(int type) {
        // Opens the in-app photo picker only when the storage permission helper returns true; the
        // picker's result comes back to onActivityResult under this request code.
        if (ViewUtils.requestStoragePermission(this, type)) {
            // Open gallery to choose an image from gallery
            PhotosActivity.launch(this, 2, false, type);
        }
    }

    /**
     * Any notification delivered here must carry booleans in args[0] and args[1], since both are
     * cast before the event id is checked; DOCUMENT_UPLOADED also carries the document type in
     * args[2].
     */
    @Override
    public void didReceivedNotification(int eventId, Object... args) {
        super.didReceivedNotification(eventId, args);
        boolean connected = (boolean) args[0];
        boolean status = (boolean) args[1];
        if (connected) {
            // Last step of registration: the allocation result closes the dialog and reports
            // success or failure.
            if (eventId == NotificationCenter.DID_ALLOCATED) {
                dialog.dismiss();
                if (status) {
                    if (ViewUtils.checkNetworkOrShowDialog(OldNgnRegisterActivity.this)) {
                        // The GetAccountData reply arrives as ACCOUNT_DATA_LOADED, which has no
                        // branch in this method; the success alert is shown whether or not the
                        // network check passed.
                        ApiRequests.sendAuthorizedRequest(NotificationCenter.ACCOUNT_DATA_LOADED, ApiConstants.getBaseUrl() + "GetAccountData", true, null);
                    }
                    ViewUtils.showAlertDialog(OldNgnRegisterActivity.this, getString(R.string.adding_ngn), getString(R.string.did_success_add), true);
                } else {
                    ViewUtils.showAlertDialog(OldNgnRegisterActivity.this, getString(R.string.adding_ngn), getString(R.string.error_did_allocate), false);
                }

            } else if (eventId == NotificationCenter.ACCOUNT_UPDATED) {
                // In reupload mode the flow ends after the account update: account data is
                // refreshed if the network check passes, and the screen closes without allocating.
                if (reuploadDoc) {
                    if (ViewUtils.checkNetworkOrShowDialog(OldNgnRegisterActivity.this)) {
                        ApiRequests.sendAuthorizedRequest(NotificationCenter.ACCOUNT_DATA_LOADED, ApiConstants.getBaseUrl() + "GetAccountData", true, null);
                    }
                    finish();
                } else {
                    // Otherwise the account update is followed by allocating the number, with the
                    // avatar path from AccountStore sent as sip_user.
                    if (ViewUtils.checkNetworkOrShowDialog(OldNgnRegisterActivity.this)) {
                        ApiRequests.sendAuthorizedRequest(NotificationCenter.DID_ALLOCATED, ApiConstants.getBaseUrl() + "DIDAllocate", true,
                                new ApiRequests.ParamsBuilder().put("sip_user", AccountStore.getInstance().getAvatarPath())
                                        .put("did_number", ngnNumber)
                                        .put("did_class", String.valueOf(classNumber))
                                        .build2());
                        // Dialog stays open until the allocation result arrives
                        return;
                    }
                }
                // Reached in reupload mode, or when the network check fails before allocation.
                dialog.dismiss();
            } else if (eventId == NotificationCenter.DOCUMENT_UPLOADED) {
                dialog.dismiss();
                if (status) {
                    // Ticks the row for the uploaded document: passport ticks the front page,
                    // selfie ticks the selfie, and any other value, null included, ticks the
                    // address page.
                    String doc_type = (String) args[2];
                    if (doc_type != null && doc_type.equals("passport")) {
                        passportFrontCheck.setChecked(true);
                    } else if (doc_type != null && doc_type.equals("selfie")) {
                        selfieCheck.setChecked(true);
                    } else {
                        addressCheck.setChecked(true);
                    }
                } else {
                    ViewUtils.showAlertDialog(OldNgnRegisterActivity.this, getString(R.string.uploading), getResources().getString(R.string.error_on_upload_passport), false);
                }
            }
        } else {
            // A lost connection on any event closes the dialog and shows the network error.
            dialog.dismiss();
            ViewUtils.showAlertDialog(OldNgnRegisterActivity.this, "",  getResources().getString(R.string.network_error), false);
        }
    }

    /**
     * Sends first name, last name and passport number to UpdateAccount and shows a cancelable
     * progress dialog; the reply arrives as ACCOUNT_UPDATED. Nothing is sent or shown when the
     * network check fails.
     */
    public final void updateAccount(String firstname, String lastname, String passportNumber) {
        if (ViewUtils.checkNetworkOrShowDialog(OldNgnRegisterActivity.this)) {
            ApiRequests.sendAuthorizedRequest(NotificationCenter.ACCOUNT_UPDATED,
                    ApiConstants.getBaseUrl() + "UpdateAccount", true,
                    new ApiRequests.ParamsBuilder().put("first_name", firstname)
                            .put("last_name", lastname)
                            .put("passport_number", passportNumber)
                            .build2());
            dialog.setCancelable(true);
            dialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 23 to 25 come from the camera and 34 to 35 from the gallery; the two
        // switches below test ranges that do not overlap, so at most one of them acts on a given
        // result.
        if (resultCode == RESULT_OK) {
            // Photo file
            int type;
            // Example: requestCode 24 gives 2, the address page, so the captured file is uploaded
            // as registration.
            switch (requestCode - 22) {
                case 1:
                case 2:
                case 3:
                    type = requestCode - 22;
                    try {
                        // The image is read from photoPath rather than from the result Intent,
                        // because the camera wrote to the file passed as EXTRA_OUTPUT.
                        if (!TextUtils.isEmpty(photoPath)) {
                            // scanFile runs before the network check, so the picture is scanned
                            // even when nothing is uploaded.
                            ImageUtils.scanFile(photoPath);
                            if (ViewUtils.checkNetworkOrShowDialog(OldNgnRegisterActivity.this)) {
                                CallSession groupSession = ImageUtils.generateImageSizes(photoPath, false);
                                // generateImageSizes yields the file to upload through
                                // getImageUrl; a null url ends the handler with no dialog or
                                // alert.
                                if (groupSession.getImageUrl() == null) return;
                                if (type == 1) {
                                    ApiRequests.submitDocument2(NotificationCenter.DOCUMENT_UPLOADED, "passport", ngnType, new File(groupSession.getImageUrl()));
                                    // The dialog is non-cancelable during uploads, unlike during
                                    // the account update, and the DOCUMENT_UPLOADED handler
                                    // dismisses it.
                                    dialog.setCancelable(false);
                                    dialog.show();
                                } else if (type == 2) {
                                    ApiRequests.submitDocument2(NotificationCenter.DOCUMENT_UPLOADED, "registration", ngnType, new File(groupSession.getImageUrl()));
                                    dialog.setCancelable(false);
                                    dialog.show();
                                } else if (type == 3) {
                                    // The selfie upload sends selfie in the slot where the other
                                    // uploads send ngnType.
                                    ApiRequests.submitDocument2(NotificationCenter.DOCUMENT_UPLOADED, "passport", "selfie", new File(groupSession.getImageUrl()));
                                    dialog.setCancelable(false);
                                    dialog.show();
                                }
                            }
                        }
                    } catch (Exception e) {
                        AppController.logException(e, "OldNgnRegisterActivity", "onActivityResult: path = " + photoPath);
                    }
                    break;
            }

            // Photos
            type = requestCode - 33;
            // Example: requestCode 35 gives 2, and the picked image goes up as registration;
            // selfie type 3 never arrives here because its chooser has no gallery option.
            switch (type) {
                case 1:
                case 2:
                    if (data != null) {
                        try {
                            // The picker returns paths under this extra key; only the first path
                            // is used, and an empty one ends the handler.
                            ArrayList<String> arrayList = data.getStringArrayListExtra("RETRUN_EXTRA_NAME");
                            if (ViewUtils.checkNetworkOrShowDialog(OldNgnRegisterActivity.this) && arrayList != null && arrayList.size() > 0) {
                                String imagePath = arrayList.get(0);
                                if (TextUtils.isEmpty(imagePath)) return;
                                CallSession groupSession = ImageUtils.generateImageSizes(imagePath, false);
                                if (groupSession.getImageUrl() == null) return;
                                if (type == 1) {
                                    ApiRequests.submitDocument2(NotificationCenter.DOCUMENT_UPLOADED, "passport", ngnType, new File(groupSession.getImageUrl()));
                                    dialog.setCancelable(false);
                                    dialog.show();
                                } else if (type == 2) {
                                    ApiRequests.submitDocument2(NotificationCenter.DOCUMENT_UPLOADED, "registration", ngnType, new File(groupSession.getImageUrl()));
                                    dialog.setCancelable(false);
                                    dialog.show();
                                }
                            }
                        } catch (Exception e) {
                            AppController.logException(e, "OldNgnRegisterActivity", "onActivityResult: path = " + photoPath);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Only the first grant result is checked. requestCode still holds its offset, so the retry
        // passes it unchanged; for example 24 calls openCamera(24), and the returning photo still
        // maps to type 2.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Permission granted: retry the pending camera or gallery action
            switch (requestCode - 22) {
                case 1:
                case 2:
                case 3:
                    openCamera(requestCode);
                    break;
            }
            switch (requestCode - 33) {
                case 1:
                case 2:
                    openGallery(requestCode);
                    break;
            }
        }
    }

    /**
     * The static forwarders below let the anonymous listeners in onCreate reach the activity's
     * fields and methods through an explicit instance.
     */
    public static void openPhotoSource(OldNgnRegisterActivity oldNgnRegisterActivity, int type) {
        oldNgnRegisterActivity.showPhotoSourceDialog(type);
    }

    public static CheckedTextView getPassportFrontCheck(OldNgnRegisterActivity oldNgnRegisterActivity) {
        return oldNgnRegisterActivity.passportFrontCheck;
    }

    public static CheckedTextView getAddressCheck(OldNgnRegisterActivity oldNgnRegisterActivity) {
        return oldNgnRegisterActivity.addressCheck;
    }

    public static CheckedTextView getSelfieCheck(OldNgnRegisterActivity oldNgnRegisterActivity) {
        return oldNgnRegisterActivity.selfieCheck;
    }

    public static void callUpdateAccount(OldNgnRegisterActivity oldNgnRegisterActivity, String toString, String toString1, String toString2) {
        oldNgnRegisterActivity.updateAccount(toString, toString1, toString2);
    }

    /**
     * Stores the passport kind used by later front and address page uploads and returns the same
     * value.
     */
    public static String setNgnType(OldNgnRegisterActivity oldNgnRegisterActivity, String nameServer) {
        oldNgnRegisterActivity.ngnType = nameServer;
        return nameServer;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the number, class, reupload flag and pending camera path under the same keys
        // onCreate reads back.
        outState.putString("KEY_NGN_NUMBER", ngnNumber);
        outState.putInt("KEY_CLASS_NUMBER", classNumber);
        outState.putBoolean("KEY_REUPLOAD_DOC", reuploadDoc);
        outState.putString("KEY_PHOTO_PATH", photoPath);
    }

    @Override
    public void onDestroy() {
        // Drops the four subscriptions made in onCreate so notifications stop reaching a destroyed
        // activity.
        super.onDestroy();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.ACCOUNT_DATA_LOADED);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.DID_ALLOCATED);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.ACCOUNT_UPDATED);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.DOCUMENT_UPLOADED);
    }
}
