/*
 * Runs the two-step phone sign-in screen, building all views in code: a phone step with a country
 * row and a number field, and a code step with device details, a code field and a resend link.
 * Tapping the menu item with id 101 confirms the number and sends SEND_CODE. The reply arrives in
 * didReceivedNotification, which stores codeId and the wait time, switches to the code step,
 * starts the resend countdown and begins SMS consent listening. A typed code, or one pulled from a
 * consented SMS in onActivityResult, goes through verifyCode as VALIDATE_CODE, and a SignIn result
 * reaches completeSignIn, which stores tokens and opens TamosActivity. The fields codeSent,
 * verifying, waitSeconds, codeId, fullNumber and country carry the flow between these callbacks,
 * and the observers added in onCreate are removed in onDestroy.
 */
package tj.takom.salom.activities;

import android.Manifest;
import android.animation.LayoutTransition;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.utils.protocols.ApiMethods;
import app.utils.protocols.ProtocolMethods;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.data.Country;
import tj.takom.salom.protocol.ApiProtocol;
import tj.takom.salom.utils.ImageUtils;
import tj.takom.salom.widgets.chat.ChatTextView;

import unnamed.AccountOption;
import unnamed.AccountPickerDialog;
import unnamed.AccountStore;
import unnamed.ApiConstants;
import unnamed.ApiRequests;
import unnamed.BaseActivity;
import unnamed.CountryPicker;
import unnamed.NotificationCenter;
import unnamed.OptionSelectListener;
import unnamed.PhoneFormatter;
import unnamed.ViewAnimations;
import unnamed.ViewUtils;
import unnamed.DeviceIdProvider;

/**
 * State lives in public fields shared by view setup, the notification callback and the menu
 * handlers; codeSent decides what the menu item and the back key act on.
 */
public class LoginActivity extends BaseActivity {

    public EditText phoneInput,codeInput;
    public ChatTextView flagView;
    public LinearLayout phoneContainer,codeContainer;
    public TextView country_name_textview, country_code_textview,termsView,deviceName,sentHint,resendView;
    public ImageView deviceIcon;
    /**
     * fullNumber is set by sendCode and reused unchanged for resend and validation; codeId comes
     * from the send result, and resendCode does nothing while it is null.
     */
    public String fullNumber = null,codeId =null,enteredCode=null;
    public Country country;
    /**
     * codeSent is true while the code step is showing; verifying blocks a second validation
     * request until a VALIDATE_CODE reply or a transport failure clears it.
     */
    public boolean codeSent=false,verifying=false;
    /**
     * Seconds left before a resend is allowed, taken from the server's waitTime; zero lets
     * resendCode proceed, and the countdown's finish sets it back to zero.
     */
    public int waitSeconds=0;
    public CountDownTimer resendTimer = null;
    /**
     * Holds the most recently created dialog so onDestroy can dismiss it.
     */
    public Dialog dialog = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pans the window instead of resizing it, so the focused field stays above the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        setContentView(rootLayout, ViewUtils.createMatchParentParams());

        ScrollView scrollView = new ScrollView(this);
        scrollView.setLayoutParams(ViewUtils.createMatchParentParams());
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setBackgroundColor(theme.getColor("key_mainBackground"));
        // Height 0 with weight 1 gives the scroll view all space not taken by termsView, which is
        // added after it and so sits at the bottom.
        rootLayout.addView(scrollView, ViewUtils.createLinearParams(FrameLayout.LayoutParams.MATCH_PARENT,0,1f));
        // Stretches the scroll content to at least the viewport height, even when the content is
        // short.
        scrollView.setFillViewport(true);

        Typeface typeface = ViewUtils.getDefaultTypeface();
        int defaultPadding = AppController.dp(10);

        // termsView sits outside the scroll view so it stays pinned at the bottom; it is hidden
        // while the code step is showing.
        termsView = new TextView(this);
        rootLayout.addView(termsView, ViewUtils.createFullWidthParams());
        ((LinearLayout.LayoutParams)termsView.getLayoutParams()).bottomMargin = AppController.dp(20);
        termsView.setGravity(Gravity.CENTER);
        termsView.setText(Html.fromHtml(getString(R.string.login_terms)));
        termsView.setClickable(true);
        termsView.setLinksClickable(true);
        termsView.setAutoLinkMask(Linkify.WEB_URLS);
        termsView.setTextColor(theme.getColor("key_rowTextBlack"));
        termsView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        termsView.setTypeface(typeface);
        termsView.setPadding(defaultPadding,0,defaultPadding,0);
        // Besides the linkified URLs, a tap anywhere on the text opens the terms page through
        // openTerms.
        termsView.setOnClickListener(v->openTerms(v));

        LinearLayout layout = new LinearLayout(this);
        scrollView.addView(layout, ViewUtils.createScrollContentParams());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(0,AppController.dp(16),0,AppController.dp(16));
        // Animates the change when phoneContainer and codeContainer swap visibility.
        layout.setLayoutTransition(new LayoutTransition());

        phoneContainer = new LinearLayout(this);
        phoneContainer.setPadding(0,defaultPadding,0,0);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        layout.addView(phoneContainer,-1,-2);
        phoneContainer.setOrientation(LinearLayout.VERTICAL);


        LinearLayout infoLayout = new LinearLayout(this);
        phoneContainer.addView(infoLayout,-1,-2);
        infoLayout.setOrientation(LinearLayout.VERTICAL);
        infoLayout.setVisibility(View.VISIBLE);
        infoLayout.setPadding(AppController.dp(15),0,AppController.dp(15),0);

        TextView two_rabami = new TextView(this);
        infoLayout.addView(two_rabami, ViewUtils.createFullWidthParams());
        two_rabami.setGravity(Gravity.CENTER);
        two_rabami.setText(R.string.your_number_text);
        two_rabami.setTextColor(theme.getColor("key_rowTextBlack"));
        two_rabami.setTextSize(TypedValue.COMPLEX_UNIT_SP,24);
        two_rabami.setTypeface(typeface);
        two_rabami.setPadding(0,AppController.dp(20),0,AppController.dp(20));

        TextView edit_tamos_name = new TextView(this);
        infoLayout.addView(edit_tamos_name, ViewUtils.createFullWidthParams());
        edit_tamos_name.setGravity(Gravity.CENTER);
        edit_tamos_name.setText(R.string.login_country_desc);
        edit_tamos_name.setTextColor(theme.getColor("key_rowTextBlack"));
        edit_tamos_name.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        edit_tamos_name.setTypeface(typeface);
        edit_tamos_name.setPadding(0,0,0,AppController.dp(15));

        // Opens the country picker, whose choice goes to setCountry.
        final View.OnClickListener countryCodeBtnListener = v -> openCountryPicker(v);

        View devider1 = new View(this);
        infoLayout.addView(devider1, new LinearLayout.LayoutParams(-1,1));
        devider1.setBackgroundColor(theme.getColor("key_deviderGrey"));

        LinearLayout countryPickerLayout = new LinearLayout(this);
        infoLayout.addView(countryPickerLayout, -1, AppController.dp(48f));
        countryPickerLayout.setOrientation(LinearLayout.HORIZONTAL);
        countryPickerLayout.setBackgroundResource(ViewUtils.getSelectableBackground(this));
        countryPickerLayout.setClickable(true);
        countryPickerLayout.setFocusable(true);
        countryPickerLayout.setGravity(Gravity.CENTER);
        countryPickerLayout.setOnClickListener(countryCodeBtnListener);

        final View devider2 = new View(this);
        infoLayout.addView(devider2, new LinearLayout.LayoutParams(-1,1));
        devider2.setBackgroundColor(theme.getColor("key_deviderGrey"));

        // Starts with built-in text that setCountry replaces with the chosen country's flag.
        countryPickerLayout.addView(flagView = new ChatTextView(this),ViewUtils.createWrapContentParams());
        flagView.setPadding(0,0,defaultPadding,0);
        flagView.setEmojiSize(AppController.dp(30));
        flagView.setText("\uD83C\uDDF9\uD83C\uDDEF");

        countryPickerLayout.addView(country_name_textview = new TextView(this), ViewUtils.createLinearParams(0,-1,1f));
        country_name_textview.setClickable(false);
        country_name_textview.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        country_name_textview.setText(R.string.select_country);
        country_name_textview.setTextColor(theme.getColor("key_rowTextBlack"));
        country_name_textview.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        country_name_textview.setTypeface(typeface);

        final LinearLayout countryPhoneNumberLayout = new LinearLayout(this);
        infoLayout.addView(countryPhoneNumberLayout, -1, AppController.dp(48f));
        countryPhoneNumberLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Empty until setCountry fills in the dial code of the chosen country.
        countryPhoneNumberLayout.addView(country_code_textview= new TextView(this), ViewUtils.createWrapContentParams());
        country_code_textview.setFocusable(true);
        country_code_textview.setClickable(true);
        country_code_textview.setPadding(0, 0, defaultPadding, 0);
        country_code_textview.setFocusableInTouchMode(true);
        country_code_textview.setGravity(Gravity.CENTER);
        country_code_textview.setTextColor(theme.getColor("key_rowTextBlack"));
        country_code_textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        country_code_textview.setTypeface(typeface);

        countryPhoneNumberLayout.addView(phoneInput = new EditText(this), ViewUtils.createLinearParams(0,-1,1f));
        phoneInput.setHint(R.string.phone_number_hint);
        phoneInput.setHintTextColor(AppController.getColorRes(R.color.color_text_secondary));
        phoneInput.setTextColor(theme.getColor("key_rowTextBlack"));
        phoneInput.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        phoneInput.setSingleLine(true);
        phoneInput.setEms(9);
        phoneInput.setTypeface(typeface);
        phoneInput.setSelectAllOnFocus(true);
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneInput.setBackgroundColor(AppController.getColorRes(R.color.transparent));
        // The 20-character limit counts every character in the field.
        phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit rebuilds the menu, so the next item is enabled only while the field
                // has non-blank text, as decided in onCreateOptionsMenu.
                invalidateOptionsMenu();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        View devider3 = new View(this);
        infoLayout.addView(devider3, new LinearLayout.LayoutParams(-1,1));
        devider3.setBackgroundColor(theme.getColor("key_deviderGrey"));

        final ArrayList<AccountOption> loginModeItems = new ArrayList<>();
        // The only option sits at index 0, the one index handleModeSelected acts on.
        loginModeItems.add(new AccountOption(getString(R.string.login_phone)));

        final View.OnClickListener changeLoginModeBtnListener = v -> showLoginModeDialog(loginModeItems, v);

        // The theme wrapper together with defStyleAttr 0 gives the button the borderless colored
        // look from that style.
        Button changeLoginModeButton = new Button(new ContextThemeWrapper(this, R.style.Widget_AppCompat_Button_Borderless_Colored), null, 0);
        phoneContainer.addView(changeLoginModeButton, ViewUtils.createFullWidthParams());
        ((LinearLayout.LayoutParams)changeLoginModeButton.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        ((LinearLayout.LayoutParams)changeLoginModeButton.getLayoutParams()).topMargin = defaultPadding;
        changeLoginModeButton.setAllCaps(false);
        changeLoginModeButton.setGravity(Gravity.CENTER);
        changeLoginModeButton.setText(R.string.change_login_mode);
        changeLoginModeButton.setTextColor(theme.getColor("key_tamosColor"));
        changeLoginModeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        changeLoginModeButton.setOnClickListener(changeLoginModeBtnListener);

        codeContainer = new LinearLayout(this);
        codeContainer.setPadding(defaultPadding,0,defaultPadding,0);
        layout.addView(codeContainer,-1,-2);
        codeContainer.setOrientation(LinearLayout.VERTICAL);
        // Hidden at first; didReceivedNotification shows it after the first successful send.
        codeContainer.setVisibility(View.GONE);

        deviceIcon = new ImageView(this);
        // Default icon, replaced with one chosen by platform when the send result names a device.
        deviceIcon.setImageResource(R.drawable.ic_iphone);
        deviceIcon.setAdjustViewBounds(true);
        // Fixed 70dp height; adjustViewBounds derives the width from the image's aspect ratio.
        codeContainer.addView(deviceIcon, ViewUtils.createLinearParams(ViewGroup.LayoutParams.WRAP_CONTENT, AppController.dp(70), 0));
        ((LinearLayout.LayoutParams)deviceIcon.getLayoutParams()).gravity = Gravity.CENTER;


        deviceName = new TextView(this);
        codeContainer.addView(deviceName, ViewUtils.createFullWidthParams());
        deviceName.setGravity(Gravity.CENTER);
        deviceName.setTextColor(theme.getColor("key_rowTextBlack"));
        deviceName.setTextSize(TypedValue.COMPLEX_UNIT_SP,24);
        deviceName.setTypeface(typeface);
        deviceName.setPadding(0,AppController.dp(20),0,AppController.dp(20));

        sentHint = new TextView(this);
        codeContainer.addView(sentHint, ViewUtils.createFullWidthParams());
        sentHint.setGravity(Gravity.CENTER);
        sentHint.setText(R.string.we_sent_sms);
        sentHint.setTextColor(theme.getColor("key_rowTextBlack"));
        sentHint.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        sentHint.setTypeface(typeface);
        sentHint.setPadding(0,0,0,AppController.dp(15));


        codeInput = new EditText(this);
        codeContainer.addView(codeInput, ViewUtils.createLinearParams(AppController.dp(170), -2, 0));
        ((LinearLayout.LayoutParams)codeInput.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // At most 12 characters, and the numeric input type limits what the keyboard offers to
        // digits.
        codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rebuilds the menu so the next item tracks whether a code has been typed.
                invalidateOptionsMenu();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        codeInput.setTypeface(typeface);
        codeInput.setTextSize(TypedValue.COMPLEX_UNIT_SP,24);
        codeInput.setHint(R.string.code);
        codeInput.setGravity(Gravity.CENTER);

        resendView = new TextView(this);
        codeContainer.addView(resendView, ViewUtils.createDefaultLinearParams());
        ((LinearLayout.LayoutParams)resendView.getLayoutParams()).setMargins(defaultPadding, AppController.dp(15), defaultPadding, defaultPadding);
        resendView.setBackgroundResource(ViewUtils.getSelectableBackground(this));
        resendView.setText(R.string.dont_received);
        resendView.setClickable(true);
        resendView.setTextColor(theme.getColor("key_tamosColor"));
        resendView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        resendView.setTypeface(typeface);
        resendView.setGravity(Gravity.CENTER);
        resendView.setPadding(0,AppController.dp(5),0,AppController.dp(5));
        // Does anything only after the countdown has ended and a codeId exists; see resendCode.
        resendView.setOnClickListener((v)->resendCode(v));

        // A signed-in user goes on to the main screen, and this screen sets up nothing more.
        if(AppController.getInstance().isLoggedIn()){
            Intent intent = new Intent(this, TamosActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        changeLoginModeButton.setVisibility(View.VISIBLE);
        setupToolbar(getString(R.string.auth) , false);

        // Preselects a country from the device's country code; when that is empty, country stays
        // null, the row keeps the select prompt, and the next item refuses to continue.
        String countryCode = DeviceIdProvider.getInstance(this).getCountryCode();
        if (!TextUtils.isEmpty(countryCode)) {
            country = Country.getCountryByCode(this, countryCode);
            setCountry(country);
        }
        // If the permission is already granted, the number hint picker opens now; otherwise the
        // permission is requested and onRequestPermissionsResult opens the picker afterwards.
        if(checkPhonePermission())
            requestPhoneHint();

        // One observer per request id passed to sendApiRequest, so every reply comes back through
        // didReceivedNotification.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.SEND_CODE);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.RESEND_CODE);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.VALIDATE_CODE);
        // The SMS receiver is registered only on Android O and later.
        registerSmsReceiver();

    }

    private void openTerms(View v) {
        // Hands the terms URL to whatever app handles ACTION_VIEW.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ApiConstants.getTermsOfUseUrl()));
        startActivity(browserIntent);
    }

    private void openCountryPicker(View v) {
        // The picked country goes straight to setCountry.
        CountryPicker.create(this).show(this::setCountry);
    }

    /**
     * Hides the keyboard before the dialog opens; the selection reaches onModeSelected through
     * OptionSelectListener.
     */
    private void showLoginModeDialog(ArrayList<AccountOption> loginModeItems, View view) {
        ViewUtils.hideKeyboard(this, phoneInput);
        AccountPickerDialog loginModeDialog = new AccountPickerDialog(this, this.getString(R.string.change_login_mode), loginModeItems);
        loginModeDialog.show(new OptionSelectListener(this));
        invalidateOptionsMenu();
    }
    /**
     * Index 0 is the phone option, which opens SignInActivity in phone mode; other indices do
     * nothing.
     */
    public void handleModeSelected(int id) {
        if(id == 0){
            SignInActivity.launch(this, "PHONE");
        }
    }

    /**
     * Needs both an ended countdown (waitSeconds 0) and a codeId from an earlier send; without a
     * network the tap is ignored silently. The progress dialog shown here is dismissed in
     * didReceivedNotification when RESEND_CODE answers.
     */
    private void resendCode(View view) {
        if (waitSeconds == 0 && codeId != null){
            if (ViewUtils.isNetworkAvailable(this)) {
                ApiRequests.sendApiRequest(NotificationCenter.RESEND_CODE, ProtocolMethods.resendCode, new ApiMethods.Request.ResendCode(fullNumber, codeId, true),false);
                progressDialog.show();
            }
        }
    }

    private void sendCode(DialogInterface dialog, int id) {
        // Joins the country dial code with the typed text and formats the result for the country's
        // region; it relies on country being non-null, which onOptionsItemSelected checks before
        // offering this action. The dialog and id parameters only match the click listener
        // signature.
        fullNumber = PhoneFormatter.formatNumberForRegion(country.getNumberCode()+phoneInput.getText().toString(),true,country.getCode());
        if (ViewUtils.isNetworkAvailable(this)) {
            ApiRequests.sendApiRequest(NotificationCenter.SEND_CODE, ProtocolMethods.sendCode, new ApiMethods.Request.SendCode(fullNumber,null),false);
            progressDialog.show();
        }
    }

    /**
     * Closes the wrong-code dialog and puts focus back on the code field, unless the activity is
     * already finishing.
     */
    private void cancelAndEdit(DialogInterface dialog, int id) {
        if (!this.isFinishing()) {
            dialog.cancel();
            focusCodeInput();
        }
    }

    /**
     * Forces the keyboard up and moves the cursor to the end, so further typing appends to the
     * existing code instead of replacing it.
     */
    public final void focusCodeInput() {
        codeInput.requestFocus();
        InputMethodManager keyboard = (InputMethodManager) codeInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(codeInput, InputMethodManager.SHOW_FORCED);
        codeInput.setSelection(codeInput.getText().length());
    }

    /**
     * Runs only when waitSeconds is positive; otherwise the resend link stays enabled. Any running
     * countdown is cancelled first so that two timers never write to resendView. With waitSeconds
     * 30, it runs for 30000 ms and ticks every 1000 ms.
     */
    public final void startResendTimer() {
        if(waitSeconds > 0) {
            cancelResendTimer();
            resendView.setEnabled(false);
            resendView.setTextColor(theme.getColor("key_greyColor"));
            resendTimer = new CountDownTimer((long) (waitSeconds * 1000), 1000) {
                private void enableResendReq() {
                    resendView.setTextColor(theme.getColor("key_tamosColor"));
                    resendView.setEnabled(true);
                    resendView.setText(R.string.dont_received);
                    waitSeconds=0;
                }

                private void showTimeSeconds(long millisUntilFinished) {
                    // Integer division truncates before rounding, so 29500 ms left shows as 29.
                    int secondsLeft = Math.round(millisUntilFinished / 1000);
                    resendView.setText(String.format(Locale.getDefault(), "%d %s",secondsLeft, getString(R.string.sec_before_resend)));
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    // Label updates are posted through runOnUiThread so views are touched only on
                    // the UI thread.
                    runOnUiThread(() -> showTimeSeconds(millisUntilFinished));
                }
                @Override
                public void onFinish() {
                    // On finish, the link's colour, text and enabled state are restored and
                    // waitSeconds returns to zero, which resendCode requires.
                    runOnUiThread(() -> enableResendReq());
                }
            }.start();
        }
    }
    /**
     * Safe to call repeatedly; the field is cleared so a later call does nothing.
     */
    public final void cancelResendTimer(){
        if (resendTimer != null) {
            resendTimer.cancel();
            resendTimer = null;
        }
    }

    /**
     * args[0] is false on a transport failure, which shows the network dialog; args[1] says
     * whether a reply object is in args[2]. SEND_CODE and RESEND_CODE share one path because both
     * answer with SendCode.Result, while VALIDATE_CODE expects SignIn.Result or an ApiError.
     */
    @Override
    public void didReceivedNotification(int id, Object... args) {
        super.didReceivedNotification(id, args);
        boolean ok = (boolean)args[0];
        boolean changed = (boolean)args[1];
        if(ok){
            if(id == NotificationCenter.SEND_CODE || id == NotificationCenter.RESEND_CODE){
                // The progress dialog from sendCode or resendCode is closed before any result is
                // shown.
                progressDialog.dismiss();
                // This generic error is what appears unless a successful result returns early
                // below.
                String msgText = getString(R.string.error_sending_code);
                if(changed){
                    try {
                        Object response = args[2];
                        if (response instanceof ApiMethods.Request.SendCode.Result) {
                            ApiMethods.Request.SendCode.Result res = (ApiMethods.Request.SendCode.Result) response;
                            codeId = res.codeId;
                            // A missing waitTime becomes 0, which starts no countdown and leaves
                            // resend available at once.
                            waitSeconds = res.waitTime != null ? res.waitTime.intValue() : 0;
                            // When platform and deviceName are both set, the code went to another
                            // device: "android" and "ios" get their own icons, any other platform
                            // gets the desktop icon, and the hint asks the user to check that
                            // device. Otherwise the hint says an SMS was sent and the
                            // international form of fullNumber is shown.
                            if (res.platform != null && res.deviceName != null) {
                                if(res.platform.equals("android")) {
                                    deviceIcon.setImageResource(R.drawable.ic_andoid);
                                }else if(res.platform.equals("ios")) {
                                    deviceIcon.setImageResource(R.drawable.ic_iphone);
                                }else {
                                    deviceIcon.setImageResource(R.drawable.ic_desktop);
                                }
                                sentHint.setText(R.string.check_device);
                                deviceName.setText(res.deviceName);
                                deviceIcon.setVisibility(View.VISIBLE);
                            } else {
                                deviceIcon.setVisibility(View.VISIBLE);
                                deviceName.setText(PhoneFormatter.formatInternationalForRegion(fullNumber,country.getCode()));
                                sentHint.setText(R.string.we_sent_sms);
                            }
                            // Only the first success switches panels and focuses the code field; a
                            // resend keeps the code step and only restarts the countdown.
                            if(!codeSent){
                                invalidateOptionsMenu();
                                termsView.setVisibility(View.GONE);
                                ViewAnimations.slideToLeft(this,phoneContainer);
                                phoneContainer.setVisibility(View.GONE);
                                ViewAnimations.slideInFromRight(this,codeContainer);
                                codeContainer.setVisibility(View.VISIBLE);
                                codeSent = true;
                                focusCodeInput();
                            }
                            startResendTimer();
                            // Starts SMS User Consent listening; a matching message leads to the
                            // SMS_RETRIEVED broadcast handled in registerSmsReceiver.
                            SmsRetriever.getClient(this).startSmsUserConsent("Salom");
                            // Returning here skips the error dialog at the end of this branch.
                            return;
                        } else if (response instanceof ApiProtocol.ApiError) {
                            ApiProtocol.ApiError error = (ApiProtocol.ApiError) response;
                            // Only the operator error id gets its own message; any other ApiError
                            // keeps the generic one.
                            if(error.id.intValue() == ApiMethods.Request.SendCode.Error.operatorError){
                                msgText = getString(R.string.registr_only_zet);
                            }
                        }
                    }catch (Exception e){
                        // A cast or parsing failure is logged and then ends in the generic error
                        // dialog below.
                        Log.e("LA", "receivedNotification: ", e);
                    }
                }
                ViewUtils.showMessageDialog(this, "", msgText, false);
            }else if(id == NotificationCenter.VALIDATE_CODE){
                // Cleared first so that another attempt can be sent whatever the outcome.
                verifying = false;
                if(changed){
                    try {
                        Object response = args[2];
                        if (response instanceof ApiMethods.Request.SignIn.Result) {
                            ApiMethods.Request.SignIn.Result res = (ApiMethods.Request.SignIn.Result) response;
                            // completeSignIn dismisses the progress dialog itself; false records
                            // the event as sign_up.
                            completeSignIn(res,false);
                        }else if (response instanceof ApiProtocol.ApiError) {
                            ApiProtocol.ApiError error = (ApiProtocol.ApiError) response;
                            progressDialog.dismiss();
                            // The dialog's OK button runs cancelAndEdit so the user can correct
                            // the code; the dialog is kept for dismissal in onDestroy.
                            dialog =  ViewUtils.createDialogBuilder(this,getResources().getString(R.string.verification_code), getResources().getString(R.string.validate_action_code_wrong)).setNegativeButton("OK", (dialog, id1) -> cancelAndEdit(dialog, id1)).create();
                            dialog.show();
                        }
                    }catch (Exception e){
                        Log.e("LA", "receivedNotification: "+id, e);
                    }
                }else {
                    progressDialog.dismiss();
                    // The request completed but returned no reply object, so the user is asked to
                    // try again.
                    ViewUtils.showMessageDialog(this,getResources().getString(R.string.verification_code), getResources().getString(R.string.try_again),false);
                }
            }
        }else {
            // A transport failure on any of the three requests ends here: verification unlocks,
            // the progress dialog closes and a network error dialog appears.
            verifying = false;
            progressDialog.dismiss();
            ViewUtils.showMessageDialog(this,getResources().getString(R.string.network_problem), getResources().getString(R.string.network_error),false);
        }
    }

    /**
     * Returns true only when READ_PHONE_STATE is already granted; otherwise it starts the request
     * and returns false.
     */
    public boolean checkPhonePermission(){
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
            return true;
        ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_PHONE_STATE}, 121);
        return false;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Opens the hint picker whatever the request code or grant results are.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        requestPhoneHint();
    }
    /**
     * Stores the token, refresh token and account, saves the country code under pref_country_code
     * when a country is known, and only then marks the app as logged in. It logs a login or
     * sign_up event, opens TamosActivity and finishes. On any exception the trace is printed and
     * the screen stays open; the progress dialog is dismissed in both cases.
     */
    public final void completeSignIn(ApiMethods.Request.SignIn.Result res, boolean login) {
        try {
            AppController.getInstance().setJwt(res.token);
            AppController.getInstance().setRefreshToken(res.refreshToken);
            AccountStore.getInstance().login(res.accountID);
            if(country != null)
                AppController.getInstance().putStringPref("pref_country_code", country.getCode());
            AppController.getInstance().setLoggedIn(true);

            Bundle param = new Bundle();
            if(login)
                AppController.logPaymentInfo("login",param);
            else
                AppController.logPaymentInfo("sign_up",param);
            Intent mainIntent = new Intent(LoginActivity.this, TamosActivity.class);
            startActivity(mainIntent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; cancelling the hint picker or the consent dialog changes
        // nothing.
        if (resultCode == RESULT_OK) {
            // A successful result for request 555 closes this screen.
            if(requestCode == 555){
                finish();
            }
            else if(requestCode == 1){
                Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                String phoneNumber = credential.getId();  //get the selected phone number for verification
                if(!TextUtils.isEmpty(phoneNumber)){
                    phoneInput.setText(PhoneFormatter.getNationalNumber(phoneNumber));
                    setCountry(PhoneFormatter.getCountry(phoneNumber));
                }
            }else if (requestCode == 2) {
                try {
                    final String message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
                    Matcher matcher = Pattern.compile("-?\\d+").matcher(message);
                    if(matcher.find() && codeContainer.getVisibility() == View.VISIBLE){
                        codeInput.setText(matcher.group());
                        verifyCode();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Asks Play services for a phone number hint; the pick arrives in onActivityResult as request
     * 1, and any failure to build or launch the picker is printed and ignored.
     */
    public final void requestPhoneHint() {
        try {
            HintRequest request = new HintRequest.Builder()
                    .setPhoneNumberIdentifierSupported(true)
                    .build();
            PendingIntent hintPickerIntent = Credentials.getClient(this).getHintPickerIntent(request);
            startIntentSenderForResult(hintPickerIntent.getIntentSender(), 1, null, 0, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Without a network nothing happens; an empty code shows a prompt; verifying stops duplicate
     * requests until the reply arrives. The request reuses fullNumber and codeId from the send
     * step, and the progress dialog cannot be cancelled while it waits.
     */
    public final void verifyCode(){
        if (ViewUtils.isNetworkAvailable(this)) {
            enteredCode = codeInput.getText().toString().trim();
            if (enteredCode.length() > 0) {
                if(!verifying){
                    ApiRequests.sendApiRequest(NotificationCenter.VALIDATE_CODE, ProtocolMethods.validateCode, new ApiMethods.Request.ValidCode(fullNumber,null,codeId,enteredCode),false);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    verifying = true;
                }
            } else {
                dialog = ViewUtils.showMessageDialog(LoginActivity.this, getResources().getString(R.string.verification_code), getResources().getString(R.string.enter_verification_code), false);
            }
        }
    }

    /**
     * Stores the country, then shows its dial code, name and flag and adds a number formatting
     * watcher for its region; the default-locale watcher is used below Lollipop. If country is
     * null, the field becomes null, the views keep their text and the exception is only logged.
     */
    public void setCountry(Country country) {
        try {
            this.country = country;
            country_code_textview.setText(country.getNumberCode());
            country_name_textview.setText(country.getName());
            flagView.setText(country.getFlag());
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                phoneInput.addTextChangedListener(new PhoneNumberFormattingTextWatcher(country.getCode()));
            } else {
                phoneInput.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
            }
        }catch (Exception e){
            Log.e("LA", "setCountry: ",e);
        }
    }
    /**
     * Receives the index of the picked login mode and forwards it to handleModeSelected.
     */
    public void onModeSelected(int which) {
        handleModeSelected(which);
    }
    @Override
    public void onDestroy() {
        // Closes the last dialog created here so it is not left attached to a destroyed window.
        if(dialog != null){
            dialog.dismiss();
        }
        // Removes the three observers added in onCreate so no replies arrive after destruction.
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.SEND_CODE);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.RESEND_CODE);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.VALIDATE_CODE);
        super.onDestroy();
        // Stops the countdown so that no later tick touches the views.
        cancelResendTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 101 is the id given to the next item in onCreateOptionsMenu. On the code step it
        // verifies the code. On the phone step it needs a country and at least 9 trimmed
        // characters, spaces from formatting included: "901234567" passes and "12345678" is
        // refused.
        if (item.getItemId() == 101) {
            if(codeSent){
                verifyCode();
            }else {
                if (phoneInput.getText().toString().trim().length() >= 9 && country != null) {

                    // The number is shown in international form for confirmation; OK sends the
                    // code, and the edit button only closes the dialog so the number can be
                    // changed.
                    String phone = PhoneFormatter.formatInternationalForRegion(country.getNumberCode() + phoneInput.getText().toString(),country.getCode());

                    dialog = ViewUtils.createDialogBuilder(LoginActivity.this,getResources().getString(R.string.number_test), getResources().getString(R.string.your_number)+' '+phone)
                            .setNegativeButton(R.string.number_edit, (dialog, id) -> {
                                dialog.cancel();
                            })
                            .setPositiveButton(R.string.ok, (dialog, id) -> sendCode(dialog, id))
                            .create();
                    dialog.show();
                } else {
                    ViewUtils.showMessageDialog(LoginActivity.this, getResources().getString(R.string.number_test), getResources().getString(R.string.select_country_and_phone), false);
                }
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item is enabled when the visible step's field has non-blank text;
        // invalidateOptionsMenu calls from the text watchers and step changes rebuild it.
        boolean check = codeContainer.getVisibility() == View.VISIBLE ? codeInput.getText().toString().trim().length() > 0 : phoneInput.getText().toString().trim().length() > 0;
        MenuItem item = menu.add(0, 101, 0, getResources().getString(R.string.next));
        // Always shown as a tinted action icon, not in the overflow menu.
        item.setEnabled(check).setIcon(ImageUtils.getActionBarTintedDrawable(R.drawable.ic_done_black_24dp)).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // On the code step, back returns to the phone step: it clears the code, shows the terms
        // again, rebuilds the menu and stops the countdown; codeId and fullNumber stay set. On the
        // phone step, back behaves as usual.
        if (codeSent) {
            ViewAnimations.slideToLeft(this, codeContainer);
            codeContainer.setVisibility(View.GONE);
            ViewAnimations.slideInFromRight(this, phoneContainer);
            phoneContainer.setVisibility(View.VISIBLE);
            codeSent = false;
            codeInput.setText("");
            termsView.setVisibility(View.VISIBLE);
            invalidateOptionsMenu();
            cancelResendTimer();
        } else
            super.onBackPressed();
    }


    /**
     * Registers a receiver, on Android O and later only, for SMS_RETRIEVED broadcasts from senders
     * holding SmsRetriever.SEND_PERMISSION. It acts only while the code step is showing, and on
     * SUCCESS launches the consent screen as request 2, which onActivityResult handles.
     */
    public final void registerSmsReceiver(){
        final IntentFilter filter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // only Play services may deliver this broadcast, since its consent intent gets launched
            registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    try {
                        if(codeContainer.getVisibility() == View.VISIBLE) {
                            String action = intent.getAction();
                            if(SmsRetriever.SMS_RETRIEVED_ACTION.equals(action)){
                                Bundle extras = intent.getExtras();
                                // The status travels in the extras; any code other than SUCCESS,
                                // such as a timeout, is ignored.
                                Status smsRetrieverStatus = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

                                switch (smsRetrieverStatus.getStatusCode()) {
                                    case CommonStatusCodes.SUCCESS:
                                        // Get consent intent
                                        Intent consentIntent = extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT);
                                        // Start activity to show consent dialog to user
                                        startActivityForResult(consentIntent, 2);
                                        break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, filter, SmsRetriever.SEND_PERMISSION, null);
        }
    }
}
