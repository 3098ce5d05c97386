/*
 * Runs the second step of marking this device as trusted. The caller passes a send-code result
 * through launch(), and this screen asks for the verification code that was sent. The OK menu item
 * validates that code with the server. The returned reference ID is then sent in a set-trusted
 * request, and on success the screen returns RESULT_OK. A resend link stays disabled while a
 * countdown from the server's waitTime runs; each resend replaces codeId, the hint and the
 * countdown.
 */
package tj.takom.salom.activities.lock;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.SessionsMethods;
import app.utils.protocols.WSObjects;

import java.util.Locale;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.utils.ImageUtils;

import unnamed.AccountStore;
import unnamed.BaseActivity;
import unnamed.ViewUtils;

public class SetTrustedActivity extends BaseActivity {

	/**
	 * Static handoff from launch() to onCreate(). It must be set before the activity starts,
	 * because a null value makes onCreate finish at once.
	 */
	public static SessionsMethods.Request.AuthSendCode.Result authResult;

	/**
	 * Seconds left before a resend is allowed. A positive value blocks onResendClick until
	 * resetResendButton sets it back to 0.
	 */
	public int waitSeconds = 0;
	/**
	 * ID of the code the server last sent. submitCode pairs it with the typed digits, and a resend
	 * is only allowed while it is non-null.
	 */
	public String codeId = null;

	public AlertDialog alertDialog = null;
	public CountDownTimer resendTimer = null;
	public EditText codeInput, legacyCodeInput;
	public TextView hintView, resendView;

	/**
	 * Stores the result statically instead of in the Intent, then starts the screen for a result
	 * with request code 202, so the caller can match the RESULT_OK set by finishWithResult.
	 */
	public static void launch(Activity activity, SessionsMethods.Request.AuthSendCode.Result result) {
		Intent lockIntent = new Intent(activity, SetTrustedActivity.class);
		authResult = result;
		activity.startActivityForResult(lockIntent, 202);
	}

	/** @noinspection RedundantOnBackPressedOverride*/
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a send-code result there is no codeId or hint to work with, so the screen closes
		// before building any views.
		if (authResult == null) {
			finish();
			return;
		}

		setupToolbar(getString(R.string.passcode_lock), true);
		ScrollView scroll = new ScrollView(this);
		scroll.setLayoutParams(ViewUtils.createMatchParentParams());
		scroll.setVerticalScrollBarEnabled(false);
		scroll.setBackgroundColor(theme.getColor("key_mainBackground"));
		setContentView(scroll);
        scroll.setFillViewport(true);

		Typeface robotoTypeface = ViewUtils.getRobotoTypeface();
		int padding = AppController.scaleCeil(10);

        LinearLayout masterLayout = new LinearLayout(this);
		scroll.addView(masterLayout, ViewUtils.createMatchWidthParams());
		masterLayout.setOrientation(LinearLayout.VERTICAL);
		masterLayout.setPadding(0, AppController.scaleCeil(16), 0, AppController.scaleCeil(16));
		LayoutTransition transition = new LayoutTransition();
		// Animates layout changes among the direct children of masterLayout.
		masterLayout.setLayoutTransition(transition);

		LinearLayout linearLayout1 = new LinearLayout(this);
		linearLayout1.setPadding(padding, padding, padding, 0);
		masterLayout.addView(linearLayout1, ViewUtils.createWrapHeightLinear());
		linearLayout1.setOrientation(LinearLayout.VERTICAL);

		ImageView icon_status = new ImageView(this);
		icon_status.setImageResource(R.drawable.ic_letter);
		icon_status.setColorFilter(theme.getColor("key_rowTextBlack"));
		icon_status.setAdjustViewBounds(true);
		LinearLayout.LayoutParams layoutParams1 = ViewUtils.createLinearParamsWeight(LinearLayout.LayoutParams.WRAP_CONTENT, AppController.scaleCeil(90), 0);
		layoutParams1.gravity = Gravity.CENTER;
		linearLayout1.addView(icon_status, layoutParams1);

		hintView = new TextView(this);
		linearLayout1.addView(hintView, ViewUtils.createWrapHeightLinear());
		hintView.setGravity(Gravity.CENTER);
		// The masked hint is optional. If info is absent, the hint view stays empty.
		if (authResult.info != null)
			hintView.setText(authResult.info.maskedHint);
		hintView.setTextColor(theme.getColor("key_rowTextBlack"));
		hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		hintView.setTypeface(robotoTypeface);
		hintView.setPadding(0, padding, 0, AppController.scaleCeil(15));

		codeInput = new AppCompatEditText(this);
		LinearLayout.LayoutParams layoutParams9 = ViewUtils.createLinearParamsWeight(AppController.scaleCeil(170), LinearLayout.LayoutParams.WRAP_CONTENT, 0);
		layoutParams9.gravity = Gravity.CENTER_HORIZONTAL;
		linearLayout1.addView(codeInput, layoutParams9);
		codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Digits only, and at most 12 characters. Extra input is dropped by the filter rather than
		// rejected.
		codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
		codeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				// Rebuilds the options menu on every edit, so onCreateOptionsMenu re-checks
				// whether the OK item should be visible.
				invalidateOptionsMenu();
			}

			@Override
			public void afterTextChanged(Editable editable) {}
		});
		codeInput.setTypeface(robotoTypeface);
		codeInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		codeInput.setHint(R.string.code);
		codeInput.setTextColor(theme.getColor("key_rowTextBlack"));
		codeInput.setHintTextColor(theme.getColor("key_greyColor"));
		codeInput.setGravity(Gravity.CENTER);

		TextView descBlock = new TextView(this);
		linearLayout1.addView(descBlock, ViewUtils.createWrapHeightLinear());
		descBlock.setGravity(Gravity.CENTER);
		descBlock.setText(R.string.trust_help_text);
		descBlock.setTextColor(theme.getColor("key_rowTextBlack"));
		descBlock.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		descBlock.setTypeface(robotoTypeface);
		descBlock.setPadding(0, padding, 0, 0);

		resendView = new TextView(this);
		LinearLayout.LayoutParams layoutParams5 = ViewUtils.createMatchParamsLinear();
		layoutParams5.setMargins(padding, AppController.scaleCeil(15), padding, padding);
		linearLayout1.addView(resendView, layoutParams5);
		resendView.setBackgroundResource(ViewUtils.getSelectableItemBackground(this));
		resendView.setText(R.string.dont_received);
		resendView.setClickable(true);
		resendView.setTextColor(theme.getColor("key_tamosColor"));
		resendView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		resendView.setTypeface(robotoTypeface);
		resendView.setGravity(Gravity.CENTER);
		resendView.setPadding(0, AppController.scaleCeil(5), 0, AppController.scaleCeil(5));
		resendView.setOnClickListener(this::onResendClick);

		// A missing waitTime counts as 0, so startResendCountdown enables the resend link right
		// away instead of starting a timer.
		waitSeconds = authResult.waitTime != null ? authResult.waitTime.intValue() : 0;
		codeId = authResult.codeId;
		// The countdown and the focus call both use views built above, so they must run last in
		// onCreate.
		startResendCountdown();
		focusCodeInput();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// With a launch result present, the OK item is shown only while the code field holds at
		// least one character. An empty field hides it.
		boolean isEnabled = authResult == null ? legacyCodeInput.getText().toString().trim().length() > 0 : codeInput.getText().length() > 0;
		menu.add(0, 101, 0, android.R.string.ok).setIcon(ImageUtils.getActionBarTintedDrawable(R.drawable.ic_done_black_24dp)).setVisible(isEnabled).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// 101 is the ID given to the OK item in onCreateOptionsMenu.
		if (menuItem.getItemId() == 101)
			if (authResult == null)
				ViewUtils.hideKeyboard(this, legacyCodeInput);
			else
				submitCode(codeInput, codeInput.getText().toString());
		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	public void onDestroy() {
		// Cancelling the timer here stops its tick and finish callbacks from updating resendView
		// after the activity is destroyed.
		if (alertDialog != null) alertDialog.dismiss();
		cancelResendCountdown();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Second server call, made with the reference ID returned by code validation. The progress
	 * dialog is only shown when the connection check passes, and the reply is handled in
	 * onSetTrustedResult.
	 */
	public void setTrusted(String refId) {
		if (ViewUtils.checkServerConnectionOrShowDialog(this)) {
			progressDialog.show();
			WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestSetTrusted, new SessionsMethods.Request.SetTrusted(refId), this::onSetTrustedResult);
		}
	}

	public final void focusCodeInput() {
		codeInput.requestFocus();
		InputMethodManager imm = (InputMethodManager) codeInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED opens the soft keyboard as soon as the screen appears.
		imm.showSoftInput(codeInput, InputMethodManager.SHOW_FORCED);
		// Puts the cursor after any text already in the field.
		codeInput.setSelection(codeInput.getText().length());
	}

	public final void sendCode() {
		if (ViewUtils.checkServerConnectionOrShowDialog(this)) {
			progressDialog.show();
			// Asks the server for a new code for the account's main phone, with "PHONE" as the
			// second argument. The reply goes to handleSendCodeResponse, which refreshes codeId
			// and restarts the countdown.
			WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestAuthSendCode, new SessionsMethods.Request.AuthSendCode(AccountStore.getInstance().getMainPhone(), "PHONE"), this::onSendCodeResult);
		}
	}

	public final void startResendCountdown() {
		if (waitSeconds > 0) {
			// Cancels any running timer first, so two timers never write to resendView at once.
			cancelResendCountdown();
			resendView.setEnabled(false);
			resendView.setTextColor(theme.getColor("key_greyColor"));
			// The total is waitSeconds × 1000 ms with a 1000 ms tick. For example, waitSeconds 30
			// gives a 30000 ms timer that ticks about once per second.
			resendTimer = new CountDownTimer(waitSeconds * 1000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					runOnUiThread(() -> showTick(millisUntilFinished));
				}
				@Override
				public void onFinish() {
					runOnUiThread(() -> finishCountdown());
				}
				private void showTick(long millis) {
					// millis / 1000 is integer division, so the value is already truncated before
					// rounding. For example, 29500 ms shows as 29.
					int sec = Math.round(millis / 1000);
					resendView.setText(String.format(Locale.getDefault(), "%d %s", sec, getString(R.string.sec_before_resend)));
				}
				private void finishCountdown() {
					resetResendButton();
				}
			};
			resendTimer.start();
		} else {
			resetResendButton();
		}
	}

	public final void cancelResendCountdown() {
		if (resendTimer != null) {
			resendTimer.cancel();
			resendTimer = null;
		}
	}

	public final void resetResendButton() {
		resendView.setTextColor(theme.getColor("key_tamosColor"));
		resendView.setText(R.string.dont_received);
		resendView.setEnabled(true);
		// Clearing waitSeconds is what lets onResendClick send again.
		waitSeconds = 0;
	}

	public final void submitCode(View v, String code) {
		if (ViewUtils.checkServerConnectionOrShowDialog(this)) {
			progressDialog.show();
			ViewUtils.hideKeyboard(this, v);
			// Sends the current codeId with the entered digits. The reply is handled in
			// onValidateResult.
			WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestAuthValidate, new SessionsMethods.Request.AuthValidCode(codeId, code), this::onValidateResult);
		}
	}

	private void onResendClick(View v) {
		// Clicks during a countdown, or before any codeId is known, do nothing.
		if (waitSeconds == 0 && codeId != null)
			sendCode();
	}

	public final void finishWithResult() {
		Intent data = new Intent();
		// When this activity is embedded in a parent activity, the result is set on the parent so
		// it reaches the original caller.
		if (getParent() == null)
			setResult(RESULT_OK, data);
		else
			getParent().setResult(RESULT_OK, data);
		finish();
	}

	private void onValidateResult(final WSObjects.WSObject wsObject) {
		// Server replies may arrive off the main thread, so handling is moved to the UI thread
		// before any view or dialog is touched.
		runOnUiThread(() -> handleValidateResponse(wsObject));
	}

	private void handleValidateResponse(WSObjects.WSObject wsObject) {
		progressDialog.dismiss();
		// Any reply other than the expected result type, including an error object, shows a retry
		// alert and leaves the screen open for another try.
		if (wsObject instanceof SessionsMethods.Request.AuthValidCode.Result)
			setTrusted((((SessionsMethods.Request.AuthValidCode.Result) wsObject).referenceID));
		else
			ViewUtils.showAlertDialog(this, null, getString(R.string.request_error_repeat), false);
	}

	private void onSetTrustedResult(final WSObjects.WSObject wsObject) {
		runOnUiThread(() -> handleSetTrustedResponse(wsObject));
	}

	private void handleSetTrustedResponse(WSObjects.WSObject wsObject) {
		progressDialog.dismiss();
		if (wsObject instanceof SessionsMethods.Request.SetTrusted.Result) {
			// Success turns on the passcode preference and clears the pending-lock flag before the
			// screen closes with RESULT_OK.
			AppController.getInstance().putBooleanPref("pref_use_pass", true);
			AppController.lockPending = false;
			finishWithResult();
		} else
			ViewUtils.showAlertDialog(this, null, getString(R.string.request_error_repeat), false);
	}

	private void onSendCodeResult(final WSObjects.WSObject wsObject) {
		runOnUiThread(() -> handleSendCodeResponse(wsObject));
	}

	private void handleSendCodeResponse(WSObjects.WSObject wsObject) {
		progressDialog.dismiss();
		if (wsObject instanceof SessionsMethods.Request.AuthSendCode.Result) {
			SessionsMethods.Request.AuthSendCode.Result result = (SessionsMethods.Request.AuthSendCode.Result) wsObject;
			// Takes over the new code's wait time, ID and hint, so the next submit validates
			// against the newly sent code.
			waitSeconds = result.waitTime != null ? result.waitTime.intValue() : 0;
			codeId = result.codeId;
			if (result.info != null)
				hintView.setText(result.info.maskedHint);
			startResendCountdown();
		} else
			ViewUtils.showAlertDialog(this, null, getString(R.string.request_error_repeat), false);
	}
}
