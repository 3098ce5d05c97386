/*
 * Full-screen gate that must be passed before continuing. It is started for a result by start6 and
 * reports a boolean "result" extra. It reads the stored passcode and its type from preferences:
 * PIN types use a custom keypad that writes into a disabled field and unlock as soon as the text
 * matches, while the password type uses a text field and a done button. After more than five wrong
 * attempts, a one-minute overlay with a countdown covers the screen. Its start time is saved in
 * preferences so a recreated screen resumes the remaining wait. Biometric unlock is offered when
 * the preference is on and ViewUtils reports it usable. The static isShowing flag stops a second
 * launch while one is open.
 */
package tj.takom.salom.activities.lock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.widgets.CustomNumberKeys;

import unnamed.BaseActivity;
import unnamed.ViewUtils;

public class LockActivity extends BaseActivity {
    /**
     * Lockout length in milliseconds, used for both a fresh and a resumed countdown.
     */
    public final int lockoutMillis = 60000; // 1 min
    /**
     * Kept across recreation through onSaveInstanceState and never reset in this class, so it only
     * grows for the life of the screen.
     */
    public int failedAttempts = 0;
    /**
     * Shared by all instances. start6 sets it, and both finishWithResult and onDestroy clear it.
     */
    public static boolean isShowing = false;
    public TextView promptView;
    public LinearLayout dotsLayout;
    public LinearLayout lockoutLayout;
    public TextView retryTimerView;
    public EditText passcodeField;

    public CountDownTimer lockoutTimer = null;
    public BiometricPrompt biometricPrompt = null;

    public static void start6(Activity callerActivity, int requestCode) {
        // A call while a lock screen is already up does nothing, so the caller gets no result for
        // that request code.
        if (isShowing) {
            return;
        }
        isShowing = true;
        Intent intent = new Intent(callerActivity, LockActivity.class);
        callerActivity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the value is in place when the base class's onCreate runs.
        lockCheckEnabled = false;
        super.onCreate(savedInstanceState);
        // Restores the wrong-attempt count after recreation, so a rotation cannot reset progress
        // toward a lockout.
        if (savedInstanceState != null) {
            failedAttempts = savedInstanceState.getInt("failed_attempts", 0);
        }

        getWindow().setStatusBarColor(theme.getColor("key_whiteBackground"));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // On Android P and later the layout extends into the display cutout along the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        // Read once. The watcher and the done button capture these values, so a change to the
        // stored passcode while the screen is open is not seen.
        String pass = AppController.getInstance().getStringPref("pref_pass", "");
        String passType = AppController.getInstance().getStringPref("pref_pass_type", "pin4");
        boolean needsNumber = "pin4".equals(passType) || "pin6".equals(passType);
        Typeface typeface = ViewUtils.getRobotoTypeface();

        int dp_25 = AppController.scaleCeil(25);
        int dp_10 = AppController.scaleCeil(10);

        ScrollView scrollView = new ScrollView(this);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setFillViewport(true);
        scrollView.setBackgroundColor(theme.getColor("key_mainBackground"));
        setContentView(scrollView, ViewUtils.createMatchParentParams());

        FrameLayout parent = new FrameLayout(this);
        parent.setFitsSystemWindows(true);
        scrollView.addView(parent, ViewUtils.createFrameMatchParams());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(android.view.Gravity.CENTER_VERTICAL);
        parent.addView(root, ViewUtils.createMatchParentParams());

        // Logo
        ImageView logoView = new ImageView(this);
        LinearLayout.LayoutParams logoParams = ViewUtils.createLinearParams(60, 60);
        logoParams.gravity = Gravity.CENTER_HORIZONTAL;
        // PIN mode gets extra top space above the logo, because the keypad fills the lower part.
        logoParams.setMargins(0, needsNumber ? AppController.scaleCeil(70) : 0, 0, AppController.scaleCeil(15));
        root.addView(logoView, logoParams);
        logoView.setImageResource(R.drawable.ic_salom);

        // Prompt info
        promptView = new TextView(this);
        root.addView(promptView, ViewUtils.createWrapHeightLinear());
        promptView.setTypeface(typeface);
        promptView.setText(R.string.enter_your_passcode);
        promptView.setTextColor(theme.getColor("key_rowTextBlack"));
        promptView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        promptView.setGravity(Gravity.CENTER);
        promptView.setPadding(0, 0, 0, dp_25);

        // Dots view
        dotsLayout = new LinearLayout(this);
        dotsLayout.setOrientation(LinearLayout.HORIZONTAL);
        dotsLayout.setPadding(dp_10, dp_10, dp_10, 0);
        dotsLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        dotsLayout.setVisibility(needsNumber ? View.VISIBLE : View.GONE);
        LinearLayout.LayoutParams dotsLayoutParams = ViewUtils.createWrapContentLinearParams();
        dotsLayoutParams.gravity = android.view.Gravity.CENTER_HORIZONTAL;
        root.addView(dotsLayout, dotsLayoutParams);
        // One dot per stored character, so a six-digit PIN shows six dots.
        drawDots(pass.length(), 0);

        // Passcode input
        FrameLayout passwordLayout = new FrameLayout(this);
        passwordLayout.setVisibility(needsNumber ? View.GONE : View.VISIBLE);
        LinearLayout.LayoutParams passwordLayoutParams = ViewUtils.createWrapHeightLinear();
        passwordLayoutParams.setMargins(AppController.scaleCeil(15), dp_10, AppController.scaleCeil(15),
                needsNumber ? dp_10 : AppController.scaleCeil(120));
        root.addView(passwordLayout, passwordLayoutParams);
        passcodeField = new EditText(this);
        passwordLayout.addView(passcodeField, ViewUtils.createMatchWidthParams());
        passcodeField.setTextColor(theme.getColor("key_rowTextBlack"));
        passcodeField.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        passcodeField.setLetterSpacing(0.2f);
        passcodeField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);

        passcodeField.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checks start only at 4 characters and only in PIN mode. A match unlocks at once,
                // and a full-length mismatch counts as a wrong attempt: with "1234" stored, typing
                // "1243" clears the field.
                if (s.length() >= 4 && needsNumber) {
                    if (s.toString().equals(pass)) {
                        unlock();
                    } else if (s.length() == pass.length()) {
                        handleWrongAttempt();
                    }
                }
                // Reads the field's current length rather than s. After handleWrongAttempt has
                // cleared the field, every dot shows empty.
                drawDots(pass.length(), passcodeField.length());
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // Done button
        ImageView fingerprintView = new ImageView(this);
        FrameLayout.LayoutParams fingerParams = ViewUtils.createFrameParamsScaledGravity(35, 35, Gravity.END | Gravity.CENTER_VERTICAL);
        fingerParams.setMarginEnd(dp_10);
        passwordLayout.addView(fingerprintView, fingerParams);
        fingerprintView.setBackgroundResource(ViewUtils.getSelectableBackground(this));
        fingerprintView.setClickable(true);
        fingerprintView.setVisibility(needsNumber ? View.GONE : View.VISIBLE);
        fingerprintView.setImageResource(R.drawable.ic_done_black_24dp);
        fingerprintView.setColorFilter(theme.getColor("key_tamosColor"));
        // In password mode the only check happens here, on tap.
        fingerprintView.setOnClickListener(v -> onSubmitPasscode(pass, v));

        // Keyboard layout
        boolean finger = AppController.getInstance().getBooleanPref("pref_finger", false) && ViewUtils.canUseBiometrics(this);
        if (needsNumber) {
            passcodeField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            // The field is disabled and not focusable, so the system keyboard stays closed and
            // only the keypad writes digits. The length filter stops input at the stored length.
            passcodeField.setFocusable(false);
            passcodeField.setEnabled(false);
            passcodeField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(pass.length())});

            CustomNumberKeys keys = new CustomNumberKeys(this, finger, passcodeField);
            keys.fingerprintView.setOnClickListener(this::onFingerprintRequested);
            // A weight of 1 with 0 height makes the keypad fill the remaining vertical space.
            root.addView(keys, ViewUtils.createLinearParamsWeight(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        } else {
            passcodeField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
            passcodeField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passcodeField.requestFocus();
        }

        // Lockout
        lockoutLayout = new LinearLayout(this);
        lockoutLayout.setVisibility(View.GONE);
        lockoutLayout.setClickable(true);
        lockoutLayout.setOrientation(LinearLayout.VERTICAL);
        lockoutLayout.setGravity(Gravity.CENTER_VERTICAL);
        lockoutLayout.setBackgroundColor(theme.getColor("key_whiteBackground"));
        parent.addView(lockoutLayout, ViewUtils.createMatchParentParams());

        TextView lockoutMessageView = new TextView(this);
        lockoutMessageView.setPadding(0, 0, 0, AppController.scaleCeil(5));
        lockoutMessageView.setText(R.string.many_wrong_attempt);
        lockoutMessageView.setTextColor(theme.getColor("key_rowTextBlack"));
        lockoutMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        lockoutMessageView.setGravity(Gravity.CENTER);
        lockoutLayout.addView(lockoutMessageView, ViewUtils.createWrapHeightLinear());

        retryTimerView = new TextView(this);
        retryTimerView.setText(R.string.try_after_sec);
        retryTimerView.setTextColor(theme.getColor("key_rowTextBlack"));
        retryTimerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        retryTimerView.setGravity(Gravity.CENTER);
        lockoutLayout.addView(retryTimerView, ViewUtils.createWrapHeightLinear());

        // A lockout resumes only when 0 < elapsed < 59 000 ms, using the remainder as its length:
        // a failure saved 20 000 ms ago gives a 40 000 ms timer. Otherwise biometrics start at
        // once if enabled, so the prompt is never opened over a running lockout.
        long lastAttemptTime = AppController.getInstance().getLongPref("pref_attempt_time", 0);
        long timeElapsed = SystemClock.elapsedRealtime() - lastAttemptTime;
        if (timeElapsed > 0 && timeElapsed < lockoutMillis - 1000) {
            startLockoutTimer(lockoutMillis - (int) timeElapsed);
        } else if (finger) {
            authenticateWithBiometrics();
        }
    }

    // Draw dots
    public final void drawDots(int totalDots, int activeDots) {
        // Same dot drawing as the edit screen. Positions up to activeDots get the text colour as
        // their first colour and the rest get 0.
        dotsLayout.removeAllViews();
        LinearLayout.LayoutParams dotParams = ViewUtils.createLinearParams(22, 22);
        dotParams.setMargins(AppController.scaleCeil(10), 0, AppController.scaleCeil(10), 0);
        for (int i = 1; i <= totalDots; i++) {
            View dotView = new View(this);
            dotsLayout.addView(dotView, dotParams);
            dotView.setBackground(ViewUtils.createCircleDrawable(i <= activeDots ? theme.getColor("key_rowTextBlack") : 0,
                    theme.getColor("key_rowTextBlack")));
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("failed_attempts", failedAttempts);
    }

    // On back button pressed
    @Override
    public void onBackPressed() {
        // Back does not just close the screen: it reports an unauthorised result to the caller.
        finishWithResult(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the flag again in case the screen ends without finishWithResult. The timer is
        // cancelled so no tick or finish callback touches views after destruction.
        isShowing = false;

        if (lockoutTimer != null) {
            lockoutTimer.cancel();
            lockoutTimer = null;
        }
    }

    // Unlock activity
    public final void unlock() {
        // Saves the unlock moment in wall-clock time under pref_auto_lock_time. Resetting the
        // attempt time to 0 stops the next lock screen from resuming a lockout.
        AppController.getInstance().putLongPref("pref_auto_lock_time", System.currentTimeMillis());
        AppController.getInstance().putLongPref("pref_attempt_time", 0);
        finishWithResult(true);
    }

    // Handle a wrong passcode
    public final void handleWrongAttempt() {
        // Clearing the field empties the dots and lets the user type again right away.
        passcodeField.setText("");
        ViewUtils.shakeView(promptView, 70);
        ViewUtils.shakeView(dotsLayout, 70);
        ViewUtils.vibrate(this, 100);

        failedAttempts++;
        // Since the count is never reset, the sixth wrong attempt starts a lockout and every later
        // wrong attempt starts another.
        if (failedAttempts > 5) {
            AppController.getInstance().putLongPref("pref_attempt_time", SystemClock.elapsedRealtime());
            startLockoutTimer(lockoutMillis);
        }
    }

    // Finish with the unlock result
    public final void finishWithResult(boolean authorized) {
        Intent intent = new Intent();
        // Both outcomes return RESULT_OK, so the caller must read the "result" extra to tell
        // success from cancel.
        intent.putExtra("result", authorized);

        // When the activity is embedded in a parent, the result is set on the parent instead.
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            getParent().setResult(RESULT_OK, intent);
        }

        finish();
        // Cleared right away rather than waiting for onDestroy, so a new lock request can start as
        // soon as this one finishes.
        isShowing = false;
    }

    // Handle fingerprint events
    public final BiometricPrompt createBiometricPrompt() {
        BiometricPrompt.AuthenticationCallback callback = new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                // Only the temporary and the permanent biometric lockout show a toast. Any other
                // error, such as cancelling the prompt, quietly leaves the PIN or password input
                // in use.
                super.onAuthenticationError(errorCode, errString);
                runOnUiThread(() -> {
                    switch (errorCode) {
                        case BiometricPrompt.ERROR_LOCKOUT:
                            ViewUtils.showToast(LockActivity.this,
                                    getString(R.string.filed_finger5));
                            break;
                        case BiometricPrompt.ERROR_LOCKOUT_PERMANENT:
                            ViewUtils.showToast(LockActivity.this,
                                    getString(R.string.many_failed_attempts));
                            break;
                    }
                });
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                // The callback is wrapped in runOnUiThread, so the unlock works whichever thread
                // delivers it.
                runOnUiThread(LockActivity.this::unlock);
            }
        };
        return new BiometricPrompt(this, callback);
    }

    // Show dialog for fingerprint
    public final void authenticateWithBiometrics() {
        // The prompt is created once and reused, so repeated taps on the fingerprint key do not
        // build new prompt objects.
        if (biometricPrompt == null) {
            biometricPrompt = createBiometricPrompt();
        }

        // Only strong biometrics are allowed. The negative button lets the user close the prompt
        // and fall back to the passcode.
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.verify_you_identity))
                .setSubtitle(getString(R.string.use_finger_to_verify))
                .setNegativeButtonText(getString(R.string.cancel))
                .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                .build();

        biometricPrompt.authenticate(promptInfo);
    }

    // Verify passcode
    private void onSubmitPasscode(String pass, View v) {
        String code = passcodeField.getText().toString();
        // An empty submission is ignored. Any other mismatch counts as a wrong attempt, even a
        // shorter or longer text.
        if (code.length() > 0) {
            if (code.equals(pass)) {
                unlock();
            } else {
                handleWrongAttempt();
            }
        }
    }

    // Call fingerprint authentication
    private void onFingerprintRequested(View v) {
        authenticateWithBiometrics();
    }

    // Start countdown timer
    public final void startLockoutTimer(int durationMillis) {
        // Shows the overlay and counts down in 1000 ms ticks. Seconds use integer division, so 40
        // 000 ms left shows 40 and 39 500 shows 39. When the timer finishes, the overlay is hidden
        // and the reference is dropped, while failedAttempts keeps its value.
        lockoutLayout.setVisibility(View.VISIBLE);
        lockoutTimer = new CountDownTimer(durationMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                runOnUiThread(() -> {
                    int secondsLeft = (int) millisUntilFinished / 1000;
                    retryTimerView.setText(String.format(getString(R.string.try_after_sec), secondsLeft));
                });
            }

            @Override
            public void onFinish() {
                runOnUiThread(() -> {
                    lockoutLayout.setVisibility(View.GONE);
                    lockoutTimer = null;
                });
            }
        }.start();
    }
}
