/*
 * Runs a two-stage screen for changing the account's phone number: the user picks a country and
 * types a number, confirms it, and the server sends a confirmation code that is then entered and
 * validated. Both stages build a ChangePhone request through sendChangePhoneRequest, one with step
 * "code" and one with step "validate". Replies come back through handleResponseOnUiThread to
 * handleChangePhoneResponse, which switches from the number layout to the code layout, starts the
 * resend countdown, or reports the result. The flags inCodeStage, hasNumber and isValidating,
 * together with codeId and fullNumber, carry state between the menu handler, the text watchers and
 * the response handler.
 */
package tj.takom.salom.activities.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.utils.protocols.AccountMethods;
import app.utils.protocols.ApiMethods;
import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.WSObjects;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Locale;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.data.Country;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.utils.ImageUtils;

import unnamed.AccountStore;
import unnamed.BaseActivity;
import unnamed.CountryPicker;
import unnamed.PhoneFormatter;
import unnamed.ViewAnimations;
import unnamed.ViewUtils;

/**
 * Builds its whole view tree in code inside onCreate, so every view field below is null until
 * onCreate has run.
 */
public class ChangeNumberActivity extends BaseActivity {
    /**
     * Holds the national part of the number; the dialling code is shown separately in
     * countryCodeView and joined to this text when the full number is built.
     */
    public EditText phoneInput;
    public TextView   countryCodeView;

    /**
     * Hidden entry field for the confirmation code; its watcher mirrors up to four typed digits
     * into the digit boxes and starts validation once more than three digits are present.
     */
    public AppCompatEditText  codeInput;

    /**
     * Set only through setCountry; the number-stage menu path refuses to continue while it is
     * null.
     */
    public Country country;

    /**
     * Number built in onConfirmNumberClick and sent with every later "code" and "validate"
     * request, including SMS resends.
     */
    public String  fullNumber = null;
    public LinearLayout  numberLayout;
    public TextView   countryNameView;
    public LinearLayout  codeLayout;
    public TextView   firstDigitView;
    public TextView   secondDigitView;

    public TextView   thirdDigitView;
    public TextView   fourthDigitView;
    /**
     * Current main phone read from AccountStore in onCreate; a confirmed number equal to it is
     * rejected before any request is sent.
     */
    public String  accountNumber = null;
    /**
     * Identifier from the last "code" response; it is sent back with the entered code in each
     * "validate" request, so a resend replaces it.
     */
    public String  codeId = null;
    public Integer enteredCode = null;
    public LinearLayout  requestSmsButton;
    public ImageView smsIcon;
    public TextView   requestSmsText;
    public TextView   timerText;
    /**
     * True once the first "code" response has switched the screen to the code layout; the menu
     * handler, the back button and the response handler all branch on it.
     */
    public boolean inCodeStage = false;
    /**
     * Drives whether the menu's "next" item is enabled; each change is followed by
     * invalidateOptionsMenu so onCreateOptionsMenu rebuilds the item with the new state.
     */
    public boolean hasNumber = false;
    /**
     * Set when a "validate" request is sent and cleared only when an error response arrives, so
     * further typing or menu taps cannot send a second validation while one is pending.
     */
    public boolean isValidating = false;

    /**
     * Seconds left before another SMS may be requested; any value above zero blocks
     * onRequestSmsClick, and the timer's finish handler sets it back to zero.
     */
    public int resendSeconds = 0;

    public CountDownTimer resendTimer = null;

    /**
     * The country-specific formatting watcher currently attached to phoneInput, kept so setCountry
     * can detach it before adding a new one.
     */
    private TextWatcher formattingWatcher = null;

    /**
     * Starts this screen from another activity without extras; the screen reads everything it
     * needs from AccountStore in onCreate.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, ChangeNumberActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Opens the country picker and passes the chosen country straight to setCountry.
     */
    private void onCountrySelectClick(View view) {
        CountryPicker.create(this).show(this::setCountry);
    }

    /**
     * Copies each character of the code into its box by index and clears the box after it. Typing
     * "12" sets the first box to "1", blanks the second, then sets it to "2" and blanks the third.
     * Deleting from "1234" to "123" blanks the fourth box. Characters past the fourth are ignored.
     * For null or empty input only the first box is cleared and the others keep their text.
     */
    public final void showDigits(String code) {
        if (code == null || code.isEmpty()) {
            firstDigitView.setText("");
        } else {
            char[] codeChars = code.toCharArray();
            for(int i=0; i<codeChars.length; i++) {
                switch (i) {
                    case 0:
                        firstDigitView.setText(String.valueOf(codeChars[i]));
                        secondDigitView.setText("");
                        break;
                    case 1:
                        secondDigitView.setText(String.valueOf(codeChars[i]));
                        thirdDigitView.setText("");
                        break;
                    case 2:
                        thirdDigitView.setText(String.valueOf(codeChars[i]));
                        fourthDigitView.setText("");
                        break;
                    case 3:
                        fourthDigitView.setText(String.valueOf(codeChars[i]));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Updates the shown dialling code and country name, then swaps phoneInput's formatting watcher
     * for one built for the new country. Exceptions are logged and dropped, so a bad Country
     * leaves the fields partly updated rather than crashing the screen.
     */
    public void setCountry(Country country) {
        try {
            this.country = country;
            countryCodeView.setText(country.getNumberCode());
            countryNameView.setText(country.getName());
            // Removing the previous watcher first keeps exactly one formatting watcher on the
            // field; without it, each country change would stack another formatter on the same
            // text.
            if (formattingWatcher != null) {
                phoneInput.removeTextChangedListener(formattingWatcher);
            }
            // The constructor that takes a region code exists only from Lollipop on; older devices
            // get the watcher that formats for the device's default locale.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                formattingWatcher = new PhoneNumberFormattingTextWatcher(country.getCode());
            } else {
                formattingWatcher = new PhoneNumberFormattingTextWatcher();
            }
            phoneInput.addTextChangedListener(formattingWatcher);
        } catch (Exception e) {
            Log.e("LA", "setCountry: ", e);
        }
    }

    /**
     * Focuses the code field, opens the soft keyboard for it and puts the cursor after any
     * existing text, so the user can type the code straight after the screen switches.
     */
    public final void showCodeKeyboard() {
        this.codeInput.requestFocus();
        InputMethodManager imm = (InputMethodManager)this.codeInput.getContext().getSystemService("input_method");
        imm.showSoftInput(this.codeInput, 2);
        this.codeInput.setSelection(this.codeInput.getText().length());
    }

    /**
     * Resends the code to the confirmed number only when no countdown is running; a zero
     * resendSeconds means the previous wait has ended or none was set.
     */
    private void onRequestSmsClick(View view) {
        if (this.resendSeconds == 0) {
            sendChangePhoneRequest(fullNumber, "code", null, null);
        }
    }

    /**
     * Shows a non-cancellable progress dialog and sends a ChangePhone request with the given step.
     * With no connection nothing is sent and no dialog appears. The step and number are captured
     * so the reply can be interpreted later.
     */
    public void sendChangePhoneRequest(String fullNumber, final String step, String codeId, Integer enteredCode) {
        if (ViewUtils.hasConnection(this)) {
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
            WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestChangePhone, new ApiMethods.Request.ChangePhone(
                    fullNumber,
                    step,
                    codeId,
                    enteredCode),
                (response) -> {
                    handleResponseOnUiThread(step, fullNumber, response);
                }
            );
        }

    }

    /**
     * Moves reply handling onto the UI thread, because handleChangePhoneResponse dismisses the
     * dialog and changes views.
     */
    private void handleResponseOnUiThread(String step, String fullNumber, WSObjects.WSObject response) {
        ChangeNumberActivity.this.runOnUiThread(() -> handleChangePhoneResponse(response, step, fullNumber));
    }

    /**
     * Dismisses the progress dialog, then branches on the reply type and on the step the request
     * was sent with. Any reply that is not a ChangePhone Result is treated as a WSError.
     */
    private void handleChangePhoneResponse(WSObjects.WSObject response, String step, String fullNumber) {
        this.progressDialog.dismiss();
        if (response instanceof ApiMethods.Request.ChangePhone.Result) {
            ApiMethods.Request.ChangePhone.Result result = (ApiMethods.Request.ChangePhone.Result)response;
            // A "code" reply stores the new codeId and restarts the resend countdown when the
            // server gives a wait time. Only the first such reply switches layouts; later resends
            // only refresh codeId and the timer.
            if (step.equals("code")) {
                this.codeId = result.codeId;
                if (result.waitTime != null) {
                    this.resendSeconds = result.waitTime.intValue();
                    this.startResendTimer();
                }
                // hasNumber is cleared so "next" stays disabled until a code is typed. The toolbar
                // title becomes the formatted number, so the user sees where the code was sent.
                if (!this.inCodeStage) {
                    this.hasNumber = false;
                    this.invalidateOptionsMenu();
                    ViewAnimations.slideToLeft(this, this.numberLayout);
                    this.numberLayout.setVisibility(8);
                    ViewAnimations.slideInFromRight(this, this.codeLayout);
                    this.codeLayout.setVisibility(0);
                    this.inCodeStage = true;
                    this.setupToolbar(PhoneFormatter.formatInternationalForRegion(fullNumber, this.country.getCode()), true);
                    this.showCodeKeyboard();
                }
            } else {
                // A successful validation asks the server for the profile again, so the new number
                // is loaded, then shows a one-button dialog whose close handler ends the activity.
                WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestGetProfile, new AccountMethods.Request.GetProfile(null));
                ViewUtils.dialogBuilder(this, (String) null, getString(R.string.your_number_changed)).setNegativeButton(R.string.ok, (dialog, which) -> {
                    this.onSuccessDialogClosed(dialog, which);
                }).create().show();
            }
        } else {
            // allow another validation attempt after a failed request
            this.isValidating = false;
            // Starts from the generic retry message and replaces it with a specific one for two
            // known error ids: the number already belongs to another account, or the confirmation
            // code was not found.
            int errorMsg = R.string.request_error_repeat;
            if (((WSObjects.WSError)response).id.intValue() == ApiMethods.Request.ChangePhone.Error.errorPhoneNumberExists) {
                errorMsg = R.string.number_already_in_use;
            } else if (((WSObjects.WSError)response).id.intValue() == ApiMethods.Request.ChangePhone.Error.codeNotFound) {
                errorMsg = R.string.error_confirm_code;
            }
            ViewUtils.showAlert(this, this.getString(R.string.phone_number_hint), this.getString(errorMsg), false);
        }

    }

    /**
     * Closes the success dialog and finishes the activity, returning to the previous screen.
     */
    private void onSuccessDialogClosed(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    /**
     * Does nothing unless resendSeconds is positive. Otherwise it greys out and disables the
     * resend button and counts down in one-second steps, showing the remaining time as minutes and
     * seconds.
     */
    public final void startResendTimer() {
        if (this.resendSeconds > 0) {
            // Cancelling any running timer first keeps a single countdown alive; two timers would
            // write to timerText at the same time and re-enable the button early.
            this.cancelResendTimer();
            this.requestSmsButton.setEnabled(false);
            this.smsIcon.setColorFilter(this.theme.getColor("key_greyColor"));
            this.requestSmsText.setTextColor(this.theme.getColor("key_greyColor"));
            // The total length comes from resendSeconds, so a wait time of 75 gives 75000 ms with
            // a tick every 1000 ms.
            this.resendTimer = new CountDownTimer((long)(this.resendSeconds * 1000), 1000L) {
                @Override
                public void onFinish() {
                    ChangeNumberActivity.this.runOnUiThread(() -> {
                        this.resetTimerUi();
                    });
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    ChangeNumberActivity.this.runOnUiThread(() -> {
                        this.updateTimerText(millisUntilFinished);
                    });
                }

                // Restores the accent colour, clears the countdown text, re-enables the button and
                // zeroes resendSeconds, which together allow onRequestSmsClick to send again.
                private void resetTimerUi() {
                    ChangeNumberActivity.this.smsIcon.setColorFilter(ChangeNumberActivity.this.theme.getColor("key_tamosColor"));
                    ChangeNumberActivity.this.requestSmsText.setTextColor(ChangeNumberActivity.this.theme.getColor("key_tamosColor"));
                    ChangeNumberActivity.this.timerText.setText("");
                    ChangeNumberActivity.this.requestSmsButton.setEnabled(true);
                    ChangeNumberActivity.this.resendSeconds = 0;
                }

                // Turns the remaining milliseconds into a zero-padded "mm:ss" string. For 74999
                // ms, integer division gives 74 seconds, which splits into 1 minute and 14 seconds
                // and is shown as "01:14". For 5000 ms the result is "00:05".
                private void updateTimerText(long millisUntilFinished) {
                    long seconds = Math.round(millisUntilFinished / 1000L);
                    long remainingSeconds = seconds;
                    long minutes = 0L;
                    if (seconds > 0L) {
                        minutes = seconds / 60L;
                        remainingSeconds = seconds - minutes * 60L;
                    }

                    ChangeNumberActivity.this.timerText.setText(String.format(
                            Locale.getDefault(),
                            "%s%d:%s%d",
                            minutes < 10L ? "0" : "",
                            minutes,
                            remainingSeconds < 10L ? "0" : "",
                            remainingSeconds
                    ));
                }
            }.start();
        }

    }

    /**
     * Stops the countdown and drops the reference, so a later startResendTimer or onDestroy finds
     * nothing left to cancel.
     */
    public final void cancelResendTimer() {
        if (this.resendTimer != null) {
            this.resendTimer.cancel();
            this.resendTimer = null;
        }
    }

    /**
     * The "edit" button of the confirmation dialog only closes the dialog, leaving the typed
     * number in place for changes; it skips this while the activity is finishing.
     */
    private void onEditNumberClick(DialogInterface dialog, int which) {
        if (!this.isFinishing()) {
            dialog.cancel();
        }
    }

    /**
     * Builds fullNumber from the dialling code and the typed text, then sends the "code" request.
     * With no connection the number is stored but nothing is sent.
     */
    private void onConfirmNumberClick(DialogInterface dialog, int which) {
        this.fullNumber = PhoneFormatter.formatNumberForRegion(
                this.country.getNumberCode() + this.phoneInput.getText().toString(),
                true,
                this.country.getCode()
        );
        if (ViewUtils.hasConnection(this)) {
            // The request goes out when there is no stored account number and the formatted number
            // is non-null, or when both are non-null and differ. A null formatted number, or one
            // equal to the current account number, shows the wrong-number alert instead.
            if (this.accountNumber != null || this.fullNumber == null) {
                if (this.accountNumber == null || this.fullNumber == null || this.accountNumber.equals(this.fullNumber)) {
                    ViewUtils.showAlert(this, this.getString(R.string.error), this.getString(R.string.wrong_number), false);
                    return;
                }
            }
            this.sendChangePhoneRequest(this.fullNumber, "code", null, null);
        }
    }

    /**
     * Builds the layout in code, fills the number stage from the stored main phone and asks for
     * the phone-state permission.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The scroll view fills the viewport and the inner layout is centred vertically in it, so
        // both stages stay centred on tall screens and still scroll on short ones.
        ScrollView scrollView = new ScrollView(this);
        scrollView.setLayoutParams(ViewUtils.matchParentParams());
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setBackgroundColor(this.theme.getColor("key_mainBackground"));
        setContentView(scrollView);
        scrollView.setFillViewport(true);

        {
            Typeface typeface = ViewUtils.getTypeface();
            LinearLayout layout = new LinearLayout(this);
            scrollView.addView(layout, new FrameLayout.LayoutParams(-1, -2, Gravity.CENTER_VERTICAL));
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(
                    AppController.scaleCeil(10),
                    AppController.scaleCeil(16),
                    AppController.scaleCeil(10),
                    AppController.scaleCeil(16)
            );
            {
                // Number stage: a clickable country row, a divider, a row with the dialling code
                // and the phone field, another divider, a hidden block and the help text.
                this.numberLayout = new LinearLayout(this);
                layout.addView(this.numberLayout, -1, -2);
                numberLayout.setOrientation(LinearLayout.VERTICAL);
                numberLayout.setVisibility(View.VISIBLE);
                {
                    LinearLayout  numberEditLayout = new LinearLayout(this);
                    numberLayout.addView(numberEditLayout, -1, -2);
                    numberEditLayout.setOrientation(LinearLayout.VERTICAL);
                    numberEditLayout.setVisibility(View.VISIBLE);
                    {
                        LinearLayout  l = new LinearLayout(this);
                        numberEditLayout.addView(l, -1, AppController.scaleCeil(48));
                        l.setOrientation(LinearLayout.HORIZONTAL);
                        l.setBackgroundResource(ViewUtils.selectableBackground(this));
                        l.setClickable(true);
                        l.setFocusable(true);
                        l.setGravity(17);
                        // Tapping anywhere in the country row opens the picker; the icon and name
                        // inside are set not clickable, so they do not take the tap themselves.
                        l.setOnClickListener(v -> onCountrySelectClick(v));
                        {
                            ImageView imageView = new ImageView(this);
                            l.addView(imageView, new LinearLayout.LayoutParams(0, -1, 1.0F));
                            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            imageView.setClickable(false);
                            imageView.setPadding(0, AppController.scaleCeil(10), 0, AppController.scaleCeil(10));
                            imageView.setImageResource(R.drawable.ic_lang);
                            imageView.setColorFilter(this.theme.getColor("key_tamosColor"), PorterDuff.Mode.SRC_IN);
                        }
                        l.addView(this.countryNameView = new TextView(this), new LinearLayout.LayoutParams(0, -1, 3.0F));
                        this.countryNameView.setClickable(false);
                        this.countryNameView.setGravity(8388627);
                        this.countryNameView.setHint(R.string.select_country);
                        this.countryNameView.setTextColor(this.theme.getColor("key_rowTextBlack"));
                        this.countryNameView.setTextSize(2, 18.0F);
                        this.countryNameView.setTypeface(typeface);
                    }
                    {
                        View view = new View(this);
                        numberEditLayout.addView(view, new ViewGroup.LayoutParams(-1, 1));
                        view.setBackgroundColor(this.theme.getColor("key_deviderGrey"));
                    }
                    LinearLayout  l2 = new LinearLayout(this);
                    numberEditLayout.addView(l2, -1, AppController.scaleCeil(48));
                    l2.setOrientation(LinearLayout.HORIZONTAL);
                    l2.addView(this.countryCodeView = new TextView(this), new LinearLayout.LayoutParams(0, -1, 1.0F));
                    this.countryCodeView.setFocusable(true);
                    this.countryCodeView.setClickable(true);
                    this.countryCodeView.setFocusableInTouchMode(true);
                    this.countryCodeView.setGravity(17);
                    this.countryCodeView.setTextColor(this.theme.getColor("key_rowTextBlack"));
                    this.countryCodeView.setTextSize(2, 18.0F);
                    this.countryCodeView.setTypeface(typeface);
                    {
                        // The dialling code and the national number share the row in a
                        // one-to-three weight split.
                        l2.addView(this.phoneInput = new EditText(this), new LinearLayout.LayoutParams(0, -1, 3.0F));
                        this.phoneInput.setHint(R.string.phone_number_hint);
                        this.phoneInput.setHintTextColor(AppController.getColorRes(R.color.color_text_secondary));
                        this.phoneInput.setTextColor(this.theme.getColor("key_rowTextBlack"));
                        this.phoneInput.setTextSize(2, 18.0F);

                        this.phoneInput.setSingleLine(true);
                        this.phoneInput.setEms(9);
                        this.phoneInput.setTypeface(typeface);
                        this.phoneInput.setSelectAllOnFocus(true);
                        this.phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
                        this.phoneInput.setBackgroundColor(AppController.getColorRes(R.color.transparent));
                        // Caps the field at 20 characters, counting any separators the formatting
                        // watcher inserts.
                        this.phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                        this.phoneInput.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // Any non-blank text enables "next"; the stricter length and
                                // country checks happen only when the item is tapped.
                                ChangeNumberActivity.this.hasNumber = ChangeNumberActivity.this.phoneInput.getText().toString().trim().length() > 0;
                                ChangeNumberActivity.this.invalidateOptionsMenu();
                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        });
                    }
                    View view = new View(this);
                    numberEditLayout.addView(view, new ViewGroup.LayoutParams(-1, 1));
                    view.setBackgroundColor(this.theme.getColor("key_deviderGrey"));
                }

                {
                    // This block is created hidden and holds only a divider; the help text below
                    // is added to numberLayout directly, so it stays visible.
                    LinearLayout  linearLayoutSignOut = new LinearLayout(this);
                    numberLayout.addView(linearLayoutSignOut, -1, -2);
                    linearLayoutSignOut.setOrientation(LinearLayout.VERTICAL);
                    linearLayoutSignOut.setVisibility(View.GONE);
                    {
                        View view2 = new View(this);
                        linearLayoutSignOut.addView(view2, new ViewGroup.LayoutParams(-1, 1));
                        view2.setBackgroundColor(-2763307);
                    }
                    {
                        TextView textView = new TextView(this);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                        layoutParams.setMargins(0, AppController.scaleCeil(10), 0, AppController.scaleCeil(10));
                        numberLayout.addView(textView, layoutParams);
                        textView.setText(R.string.enter_phone_help);
                        textView.setTextColor(this.theme.getColor("key_rowTextBlack"));
                        textView.setGravity(17);
                        textView.setTextSize(2, 16.0F);
                        textView.setTypeface(typeface);
                    }
                }
            }
            {
                // Code stage, hidden until the first "code" reply: a prompt, four digit boxes, the
                // code entry field and the resend-SMS button.
                this.codeLayout = new LinearLayout(this);
                layout.addView(this.codeLayout, -1, -2);
                codeLayout.setOrientation(LinearLayout.VERTICAL);
                codeLayout.setVisibility(View.GONE);
                {
                    TextView textView = new TextView(this);
                    codeLayout.addView(textView, -1, -2);
                    textView.setText(R.string.enter_confirm_code);
                    textView.setTextColor(this.theme.getColor("key_rowTextBlack"));
                    textView.setGravity(17);
                    textView.setTextSize(2, 16.0F);
                    textView.setTypeface(typeface);
                }
                {
                    LinearLayout  linearLayout = new LinearLayout(this);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                    layoutParams.setMargins(0, AppController.scaleCeil(20f), 0, 0);
                    codeLayout.addView(linearLayout, layoutParams);
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    {
                        // The four boxes start showing "-" and are filled by showDigits as the
                        // code is typed; onBackPressed puts the dashes back.
                        this.firstDigitView = new TextView(this);

                        LinearLayout.LayoutParams digitLayout = new LinearLayout.LayoutParams(0, -2, 1.0F);
                        digitLayout.setMargins(AppController.scaleCeil((float)10), 0, AppController.scaleCeil((float)10), 0);

                        linearLayout.addView(this.firstDigitView, digitLayout);
                        firstDigitView.setBackgroundResource(R.drawable.bg_border_radius_textview);
                        this.firstDigitView.setClickable(true);
                        this.firstDigitView.setGravity(17);
                        this.firstDigitView.setText("-");
                        this.firstDigitView.setTextColor(this.theme.getColor("key_textContenColor"));
                        this.firstDigitView.setTextSize(2, 68.0F);
                        this.firstDigitView.setTypeface(typeface);
                    }
                    {
                        this.secondDigitView = new TextView(this);

                        LinearLayout.LayoutParams digitLayout = new LinearLayout.LayoutParams(0, -2, 1.0F);
                        digitLayout.setMargins(AppController.scaleCeil((float)10), 0, AppController.scaleCeil((float)10), 0);
                        linearLayout.addView(this.secondDigitView, digitLayout);
                        secondDigitView.setBackgroundResource(R.drawable.bg_border_radius_textview);
                        this.secondDigitView.setClickable(true);
                        this.secondDigitView.setGravity(17);
                        this.secondDigitView.setText("-");
                        this.secondDigitView.setTextColor(this.theme.getColor("key_textContenColor"));
                        this.secondDigitView.setTextSize(2, 68.0F);
                        this.secondDigitView.setTypeface(typeface);
                    }
                    {
                        this.thirdDigitView = new TextView(this);

                        LinearLayout.LayoutParams digitLayout = new LinearLayout.LayoutParams(0, -2, 1.0F);
                        digitLayout.setMargins(AppController.scaleCeil((float)10), 0, AppController.scaleCeil((float)10), 0);

                        linearLayout.addView(this.thirdDigitView, digitLayout);
                        thirdDigitView.setBackgroundResource(R.drawable.bg_border_radius_textview);
                        this.thirdDigitView.setClickable(true);
                        this.thirdDigitView.setGravity(17);
                        this.thirdDigitView.setText("-");
                        this.thirdDigitView.setTextColor(this.theme.getColor("key_textContenColor"));
                        this.thirdDigitView.setTextSize(2, 68.0F);
                        this.thirdDigitView.setTypeface(typeface);
                    }
                    {
                        this.fourthDigitView = new TextView(this);

                        LinearLayout.LayoutParams digitLayout = new LinearLayout.LayoutParams(0, -2, 1.0F);
                        digitLayout.setMargins(AppController.scaleCeil((float)10), 0, AppController.scaleCeil((float)10), 0);
                        linearLayout.addView(this.fourthDigitView, digitLayout);
                        fourthDigitView.setBackgroundResource(R.drawable.bg_border_radius_textview);
                        this.fourthDigitView.setClickable(true);
                        this.fourthDigitView.setGravity(17);
                        this.fourthDigitView.setText("-");
                        this.fourthDigitView.setTextColor(this.theme.getColor("key_textContenColor"));
                        this.fourthDigitView.setTextSize(2, 68.0F);
                        this.fourthDigitView.setTypeface(typeface);
                    }
                }
                {
                    TextInputLayout  l = new TextInputLayout(this);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                    layoutParams.setMargins(0, AppController.scaleCeil(30), 0, 0);
                    codeLayout.addView(l, layoutParams);
                    l.setHint(this.getString(R.string.enter_code));
                    {
                        this.codeInput = new AppCompatEditText(this);

                        l.addView(this.codeInput, -1, -2);
                        this.codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                        // Accepts at most six digits, but only the first four appear in the boxes
                        // and the menu path requires exactly four.
                        this.codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                        this.codeInput.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // Once the trimmed code is longer than three digits, the keyboard
                                // is hidden and, if connected and no validation is pending, the
                                // code is sent for validation. parseInt cannot overflow because
                                // the field holds at most six digits.
                                if (ChangeNumberActivity.this.codeInput.getText().toString().trim().length() > 3) {
                                    ChangeNumberActivity.this.hasNumber = true;
                                    ViewUtils.hideKeyboard(ChangeNumberActivity.this, ChangeNumberActivity.this.codeInput);
                                    if (ViewUtils.isConnected(ChangeNumberActivity.this) && !ChangeNumberActivity.this.isValidating) {
                                        ChangeNumberActivity.this.enteredCode = Integer.parseInt(ChangeNumberActivity.this.codeInput.getText().toString());
                                        ChangeNumberActivity.this.sendChangePhoneRequest(ChangeNumberActivity.this.fullNumber, "validate", ChangeNumberActivity.this.codeId, ChangeNumberActivity.this.enteredCode);
                                        ChangeNumberActivity.this.progressDialog.show();
                                        // Set after sending so that later edits, such as a fifth
                                        // digit, do not send another validation until an error
                                        // reply clears the flag.
                                        ChangeNumberActivity.this.isValidating = true;
                                    }
                                } else {
                                    ChangeNumberActivity.this.hasNumber = false;
                                }
                                // Runs for every edit, including deletions, so the boxes follow
                                // the field; invalidating the menu applies the new hasNumber
                                // value.
                                ChangeNumberActivity.this.showDigits(ChangeNumberActivity.this.codeInput.getText().toString());
                                ChangeNumberActivity.this.invalidateOptionsMenu();
                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        });
                        this.codeInput.setTypeface(typeface);
                    }
                }
                int padding = AppController.scaleCeil(10);
                // Resend button: an icon, a label and a countdown text on the right;
                // startResendTimer greys out the icon and label and disables the whole row while
                // the wait runs.
                this.requestSmsButton = new LinearLayout(this);
                LinearLayout.LayoutParams buttonLayout = ViewUtils.buttonParams();
                buttonLayout.setMargins(padding, AppController.scaleCeil(15), padding, padding);
                this.codeLayout.addView(this.requestSmsButton, buttonLayout);
                this.requestSmsButton.setOrientation(LinearLayout.HORIZONTAL);
                this.requestSmsButton.setGravity(16);
                this.requestSmsButton.setBackgroundResource(ViewUtils.selectableBackground(this));
                this.requestSmsButton.setOnClickListener(v -> onRequestSmsClick(v));
                this.smsIcon = new ImageView(this);
                this.smsIcon.setImageResource(R.drawable.ic_sms2);
                this.smsIcon.setColorFilter(this.theme.getColor("key_tamosColor"));
                LinearLayout.LayoutParams iconLayout = ViewUtils.sizedParams(25, 25);
                iconLayout.setMargins(0, padding, 0, padding);
                this.requestSmsButton.addView(this.smsIcon, iconLayout);
                this.requestSmsText = new TextView(this);
                LinearLayout.LayoutParams smsTextLayout = ViewUtils.weightedParams(0, -2, 1.0F);
                smsTextLayout.setMargins(padding, 0, padding, 0);
                this.requestSmsButton.addView(this.requestSmsText, smsTextLayout);
                this.requestSmsText.setText(R.string.request_sms);
                this.requestSmsText.setTextColor(this.theme.getColor("key_tamosColor"));
                this.requestSmsText.setTextSize(2, 14.0F);
                this.requestSmsText.setTypeface(typeface);
                this.timerText = new TextView(this);
                this.requestSmsButton.addView(this.timerText, ViewUtils.wrapParams());
                this.timerText.setGravity(17);
                this.timerText.setTextColor(this.theme.getColor("key_greyColor"));
                this.timerText.setTextSize(2, 14.0F);
                this.timerText.setTypeface(typeface);
            }
        }

        // Filling phoneInput triggers its hasNumber watcher, so "next" starts enabled when an
        // account number exists. The country is set from the same number, which also attaches the
        // country formatter.
        this.accountNumber = AccountStore.getInstance().getMainPhone();
        this.setupToolbar(this.getString(R.string.number_change), true);
        if (this.accountNumber != null) {
            this.phoneInput.setText(PhoneFormatter.getNationalNumber(this.accountNumber));
            this.setCountry(PhoneFormatter.getCountry(this.accountNumber));
        }

        // The returned grant state is not used here; the call only prompts for the permission when
        // it is missing.
        this.checkPhonePermission();
    }

    /**
     * Adds a single always-visible "next" item with id 101, enabled from hasNumber;
     * invalidateOptionsMenu calls rebuild it so the enabled state stays current.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, 101, Menu.NONE, getString(R.string.next))
                .setEnabled(this.hasNumber)
                .setIcon(ImageUtils.getActionBarTintedDrawable(R.drawable.ic_done_black_24dp))
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Item 101 acts by stage: in the code stage it validates a four-digit code, and in the number
     * stage it asks the user to confirm the number before any request is sent.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 101) {
            if (this.inCodeStage) {
                // Exactly four characters are required here, so a five- or six-digit entry gets
                // the "enter verification code" alert; the same isValidating guard as the text
                // watcher prevents a second request.
                if (this.codeInput.getText().length() == 4) {
                    if (!this.isValidating && ViewUtils.hasConnection(this)) {
                        this.enteredCode = Integer.parseInt(this.codeInput.getText().toString());
                        this.sendChangePhoneRequest(this.fullNumber, "validate", this.codeId, this.enteredCode);
                        this.progressDialog.show();
                        this.isValidating = true;
                    }
                } else {
                    ViewUtils.showAlert(this, this.getString(R.string.verification_code), this.getString(R.string.enter_verification_code), false);
                }
            } else if (this.phoneInput.getText().toString().trim().length() >= 9 && this.country != null) {
                // Reached only when the trimmed input has at least nine characters, separators
                // included, and a country is set. The dialog shows the number in international
                // form, and its positive button leads to onConfirmNumberClick.
                String numberWithCountryCode = PhoneFormatter.formatInternationalForRegion(
                        this.country.getNumberCode() + this.phoneInput.getText().toString(),
                        this.country.getCode()
                );
                ViewUtils.dialogBuilder(this, this.getString(R.string.number_test), this.getString(R.string.your_number) + " " + numberWithCountryCode)
                        .setNegativeButton(R.string.number_edit, (dialog, which) -> onEditNumberClick(dialog, which))
                        .setPositiveButton("OK", (dialog, which) -> onConfirmNumberClick(dialog, which)).create().show();
            } else {
                // Shown when the input is too short or no country has been picked.
                ViewUtils.showAlert(this, this.getString(R.string.number_test), this.getString(R.string.select_country_and_phone), false);
            }

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * In the code stage, back returns to the number stage instead of leaving; codeId, fullNumber
     * and any running resend timer are kept, so a second confirmation follows the same path.
     */
    @Override
    public void onBackPressed() {
        if (this.inCodeStage) {
            ViewAnimations.slideToLeft(this, this.codeLayout);
            this.codeLayout.setVisibility(8);
            ViewAnimations.slideInFromRight(this, this.numberLayout);
            numberLayout.setVisibility(View.VISIBLE);
            this.inCodeStage = false;
            // Clearing the field first runs its watcher, which sets hasNumber to false and blanks
            // only the first box; the dashes are restored afterwards so all four boxes show the
            // initial state.
            this.codeInput.setText("");
            this.firstDigitView.setText("-");
            this.secondDigitView.setText("-");
            this.thirdDigitView.setText("-");
            this.fourthDigitView.setText("-");
            this.setupToolbar(this.getString(R.string.number_change), true);
            // Recomputed from the phone field after the watcher has cleared it, so "next" matches
            // the number stage that is now visible.
            this.hasNumber = this.phoneInput.getText().toString().trim().length() > 0;
            this.invalidateOptionsMenu();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Cancels the countdown before teardown so its tick and finish callbacks stop updating this
     * activity's views.
     */
    @Override
    public void onDestroy() {
        this.cancelResendTimer();
        super.onDestroy();
    }

    /**
     * Returns true when the phone-state permission is already granted; otherwise it starts the
     * system permission request with code 121 and returns false.
     */
    public boolean checkPhonePermission() {
        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") == 0) {
            return true;
        } else {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_PHONE_STATE"}, 121);
            return false;
        }
    }
}
