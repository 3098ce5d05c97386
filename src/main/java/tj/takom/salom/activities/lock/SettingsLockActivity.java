/*
 * Builds the passcode-lock settings screen entirely in code, as a vertical list of cards. The
 * passcode switch drives setPasscodeEnabled, which shows or hides the dependent rows and resets
 * the password when the lock is turned off. Turning the switch on with no passcode set opens
 * EditLockActivity instead. onResume re-syncs the screen with AppController.isPassEnabled() when
 * it returns. The fingerprint, lock-type and auto-lock rows each store their own preference
 * through AppController as soon as they change.
 */
package tj.takom.salom.activities.lock;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import java.util.ArrayList;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.widgets.rows.RowProfileItem;
import tj.takom.salom.widgets.rows.RowSettingsItem;

import unnamed.AccountOption;
import unnamed.AccountPickerDialog;
import unnamed.BaseActivity;
import unnamed.ViewUtils;

public class SettingsLockActivity extends BaseActivity {

	/**
	 * One-pixel line between the passcode switch and the change-passcode row. It is hidden
	 * together with that row.
	 */
	public View divider;
	public RowSettingsItem passcodeToggle;
	public RowProfileItem changePasscodeRow;
	/**
	 * Holds the fingerprint, lock-type and auto-lock cards, so setPasscodeEnabled can show or hide
	 * them all with one visibility change.
	 */
	public LinearLayout additionalSections;

	private void onToggleClick(View v) {
		// Clicking anywhere on the row flips its switch, not only a tap on the switch itself.
		passcodeToggle.toggleSwitch();
	}

	private void onPasscodeToggled(CompoundButton buttonView, boolean isChecked) {
		// Enabling the lock with no passcode set opens EditLockActivity in "new" mode, and this
		// screen's state is settled again in onResume. In every other case the checked state is
		// applied directly.
		if (isChecked && !AppController.getInstance().isPassEnabled()) {
			EditLockActivity.start(this, "new");
		} else {
			setPasscodeEnabled(isChecked);
		}
	}

	private void onChangePasscodeClick(View v) {
		EditLockActivity.start(this, "new");
	}

	private void showLockTypePicker(final RowProfileItem row, View v) {
		ArrayList<AccountOption> options = new ArrayList<>();
		// Option order matters: index 0 is app and wallet, and index 1 is wallet only, matching
		// applyLockTypeSelection.
		options.add(new AccountOption(getString(R.string.app_and_wallet)));
		options.add(new AccountOption(getString(R.string.wallet)));

		AccountPickerDialog dialog = new AccountPickerDialog(this, getString(R.string.block), options);
		dialog.show(which -> applyLockTypeSelection(row, which));
	}

	/**
	 * Any index other than 0 is stored as "wallet". For example, which 1 stores "wallet" and shows
	 * R.string.wallet, while which 0 stores "app_wallet".
	 */
	public static void applyLockTypeSelection(RowProfileItem row, int which) {
		String type = which == 0 ? "app_wallet" : "wallet";
		AppController.getInstance().putStringPref("pref_lock_type", type);
		row.valueText.setText("wallet".equals(type) ? R.string.wallet : R.string.app_and_wallet);
	}

	private void showAutoLockPicker(final RowProfileItem row, View v) {
		ArrayList<AccountOption> options = new ArrayList<>();
		// These five options map by index to the values in onAutoLockSelected, from 0 for
		// "at_once" to 4 for "5hour".
		options.add(new AccountOption(getString(R.string.at_once)));
		options.add(new AccountOption(getString(R.string.in_1_min)));
		options.add(new AccountOption(getString(R.string.in_5_min)));
		options.add(new AccountOption(getString(R.string.in_1_hour)));
		options.add(new AccountOption(getString(R.string.in_5_hour)));

		AccountPickerDialog dialog = new AccountPickerDialog(this, getString(R.string.block), options);
		dialog.show(which -> onAutoLockSelected(row, which));
	}

	private void onAutoLockSelected(RowProfileItem row, int which) {
		// The default keeps the result "at_once" for any index the switch does not list.
		String value = "at_once";
		switch (which) {
			case 0:
				value = "at_once";
				break;
			case 1:
				value = "1min";
				break;
			case 2:
				value = "5min";
				break;
			case 3:
				value = "1hour";
				break;
			case 4:
				value = "5hour";
				break;
			case 5:
				value = "disable";
				break;
		}

		// Stores the value and refreshes the row label through the same lookup onCreate uses. For
		// example, which 2 stores "5min" and shows R.string.in_5_min.
		AppController.getInstance().putStringPref("pref_auto_lock", value);
		row.valueText.setText(getAutoLockLabel(value));
	}

	/**
	 * Keeps the switch, the change-passcode row, the divider and the extra sections in step. The
	 * views must already exist, which is why onCreate calls this last and onResume checks for null
	 * first.
	 */
	public final void setPasscodeEnabled(boolean enabled) {
		passcodeToggle.setChecked(enabled);
		if (enabled) {
			changePasscodeRow.setVisibility(View.VISIBLE);
			additionalSections.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
		} else {
			changePasscodeRow.setVisibility(View.GONE);
			additionalSections.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			// Turning the lock off also clears the stored password, so enabling it again goes back
			// through EditLockActivity.
			AppController.getInstance().resetPassword();
		}
	}

	/**
	 * Maps a stored auto-lock value back to its display string. Any value not listed falls back to
	 * the app-name string instead of failing.
	 */
	public String getAutoLockLabel(String value) {
		int resId;
		switch (value) {
			case "at_once":
				resId = R.string.at_once;
				break;
			case "1min":
				resId = R.string.in_1_min;
				break;
			case "5min":
				resId = R.string.in_5_min;
				break;
			case "1hour":
				resId = R.string.in_1_hour;
				break;
			case "5hour":
				resId = R.string.in_5_hour;
				break;
			case "disable":
				resId = R.string.disabled;
				break;
			default:
				resId = R.string.app_name;
				break;
		}
		return getString(resId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Typeface robotoTypeface = ViewUtils.getRobotoTypeface();
		int padding = AppController.scaleCeil(10);
		int innerSpacing = AppController.scaleCeil(5);

		// One pixel tall, with a left margin equal to the padding, so the line starts inset from
		// the card edge.
		LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				1
		);
		dividerParams.setMargins(padding, 0, 0, 0);

		ScrollView scrollView = new ScrollView(this);
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.setFillViewport(true);
		scrollView.setBackgroundColor(theme.getColor("key_mainBackground"));
		setContentView(scrollView, ViewUtils.createMatchParentParams());

		setupToolbar(getResources().getString(R.string.passcode_lock), true);

		LinearLayout content = new LinearLayout(this);
		// -1 is MATCH_PARENT for both width and height.
		scrollView.addView(content, -1, -1);
		content.setOrientation(LinearLayout.VERTICAL);

		// --- Passcode card ---
		LinearLayout.LayoutParams cardParams = ViewUtils.createWrapHeightLinear();
		// The same params object is reused for every card below, so each card gets this top
		// margin.
		cardParams.setMargins(0, padding, 0, 0);

		CardView passcodeCard = new CardView(this);
		content.addView(passcodeCard, cardParams);
		passcodeCard.setCardElevation(AppController.scaleCeil(1));
		passcodeCard.setCardBackgroundColor(theme.getColor("key_blockView"));

		LinearLayout passcodeCardInner = new LinearLayout(this);
		passcodeCard.addView(passcodeCardInner, -1, -2);
		passcodeCardInner.setOrientation(LinearLayout.VERTICAL);

		TextView passcodeHeader = new TextView(this);
		passcodeCardInner.addView(passcodeHeader, ViewUtils.createWrapHeightLinear());
		passcodeHeader.setTypeface(robotoTypeface);
		passcodeHeader.setText(R.string.password_text);
		passcodeHeader.setTextColor(theme.getColor("key_tamosColor"));
		passcodeHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		passcodeHeader.setPadding(padding, AppController.scaleCeil(5), padding, 0);

		// Read once here and used for both the switch's starting state and the final
		// setPasscodeEnabled call.
		boolean isPassEnabled = AppController.getInstance().isPassEnabled();

		passcodeToggle = new RowSettingsItem(this, true);
		passcodeToggle.setName(R.string.passcode_lock);
		passcodeCardInner.addView(passcodeToggle, ViewUtils.createWrapHeightLinear());
		passcodeToggle.setChecked(isPassEnabled);
		passcodeToggle.setOnClickListener(this::onToggleClick);
		// The click listener only toggles the switch. Saving the state and navigating happen in
		// the checked-change listener.
		passcodeToggle.setOnCheckedChangeListener(this::onPasscodeToggled);

		divider = new View(this);
		passcodeCardInner.addView(divider, dividerParams);
		divider.setBackgroundColor(theme.getColor("key_deviderGrey"));

		changePasscodeRow = new RowProfileItem(this);
		changePasscodeRow.setName(R.string.change_passcode);
		changePasscodeRow.nameText.setTextColor(theme.getColor("key_rowTextBlack"));
		changePasscodeRow.leadingImage.setVisibility(View.GONE);
		passcodeCardInner.addView(changePasscodeRow, ViewUtils.createWrapHeightLinear());
		changePasscodeRow.setOnClickListener(this::onChangePasscodeClick);

		TextView passcodeInfo = new TextView(this);
		content.addView(passcodeInfo, ViewUtils.createWrapHeightLinear());
		passcodeInfo.setTypeface(robotoTypeface);
		passcodeInfo.setText(R.string.passcode_required);
		// This note starts hidden, and nothing in this screen shows it.
		passcodeInfo.setVisibility(View.GONE);
		passcodeInfo.setTextColor(theme.getColor("key_greyColor"));
		passcodeInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		passcodeInfo.setPadding(padding, innerSpacing, padding, padding);

		additionalSections = new LinearLayout(this);
		additionalSections.setOrientation(LinearLayout.VERTICAL);
		content.addView(additionalSections, ViewUtils.createWrapHeightLinear());

		// --- Fingerprint ---
		if (ViewUtils.canUseBiometrics(this)) {
			CardView fingerCard = new CardView(this);
			additionalSections.addView(fingerCard, cardParams);
			fingerCard.setCardElevation(AppController.scaleCeil(1));
			fingerCard.setCardBackgroundColor(theme.getColor("key_blockView"));

			LinearLayout fingerInner = new LinearLayout(this);
			fingerCard.addView(fingerInner, -1, -2);
			fingerInner.setOrientation(LinearLayout.VERTICAL);

			TextView fingerHeader = new TextView(this);
			fingerInner.addView(fingerHeader, ViewUtils.createWrapHeightLinear());
			fingerHeader.setTypeface(robotoTypeface);
			fingerHeader.setText(R.string.unlock_with_finger);
			fingerHeader.setTextColor(theme.getColor("key_tamosColor"));
			fingerHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			fingerHeader.setPadding(padding, AppController.scaleCeil(5), padding, 0);

			RowSettingsItem fingerSwitchRow = new RowSettingsItem(this, true);
			fingerSwitchRow.setName(R.string.unlock_with_finger);
			fingerInner.addView(fingerSwitchRow, ViewUtils.createWrapHeightLinear());
			fingerSwitchRow.setChecked(
					AppController.getInstance().getBooleanPref("pref_finger", false)
			);
			fingerSwitchRow.setOnClickListener(v -> fingerSwitchRow.toggleSwitch());
			// The fingerprint preference is saved on every change, with no extra confirmation
			// step.
			fingerSwitchRow.setOnCheckedChangeListener((buttonView, isChecked) ->
					AppController.getInstance().putBooleanPref("pref_finger", isChecked)
			);

			TextView fingerDescription = new TextView(this);
			additionalSections.addView(fingerDescription, ViewUtils.createWrapHeightLinear());
			fingerDescription.setTypeface(robotoTypeface);
			fingerDescription.setText(R.string.use_finger_desc);
			fingerDescription.setTextColor(theme.getColor("key_greyColor"));
			fingerDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			fingerDescription.setPadding(padding, innerSpacing, padding, padding);
		}

		// --- Lock type (hidden by default) ---
		CardView lockTypeCard = new CardView(this);
		additionalSections.addView(lockTypeCard, cardParams);
		// The lock-type card and its description start hidden. The picker still stores
		// "pref_lock_type" when the row is used.
		lockTypeCard.setVisibility(View.GONE);
		lockTypeCard.setCardElevation(AppController.scaleCeil(1));
		lockTypeCard.setCardBackgroundColor(theme.getColor("key_blockView"));

		LinearLayout lockTypeInner = new LinearLayout(this);
		lockTypeCard.addView(lockTypeInner, -1, -2);
		lockTypeInner.setOrientation(LinearLayout.VERTICAL);

		TextView lockTypeHeader = new TextView(this);
		lockTypeInner.addView(lockTypeHeader, ViewUtils.createWrapHeightLinear());
		lockTypeHeader.setTypeface(robotoTypeface);
		lockTypeHeader.setText(R.string.using_passcode);
		lockTypeHeader.setTextColor(theme.getColor("key_tamosColor"));
		lockTypeHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		lockTypeHeader.setPadding(padding, AppController.scaleCeil(5), padding, 0);

		// Stored values are "app_wallet" or "wallet". Anything other than "wallet" is shown as app
		// and wallet.
		String currentLockType = AppController.getInstance().getStringPref("pref_lock_type", "app_wallet");

		RowProfileItem lockTypeRow = new RowProfileItem(this);
		lockTypeRow.setName(getString(R.string.block));
		lockTypeRow.nameText.setTextColor(theme.getColor("key_rowTextBlack"));
		lockTypeRow.valueText.setText("wallet".equals(currentLockType) ? R.string.wallet : R.string.app_and_wallet);
		lockTypeRow.leadingImage.setVisibility(View.GONE);
		lockTypeInner.addView(lockTypeRow, ViewUtils.createWrapHeightLinear());
		lockTypeRow.setOnClickListener(v -> showLockTypePicker(lockTypeRow, v));

		TextView lockTypeDescription = new TextView(this);
		additionalSections.addView(lockTypeDescription, ViewUtils.createWrapHeightLinear());
		lockTypeDescription.setTypeface(robotoTypeface);
		lockTypeDescription.setVisibility(View.GONE);
		lockTypeDescription.setText(R.string.using_passcode_desc);
		lockTypeDescription.setTextColor(theme.getColor("key_greyColor"));
		lockTypeDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		lockTypeDescription.setPadding(padding, innerSpacing, padding, padding);

		// --- Auto lock ---
		CardView autoLockCard = new CardView(this);
		additionalSections.addView(autoLockCard, cardParams);
		autoLockCard.setCardElevation(AppController.scaleCeil(1));
		autoLockCard.setCardBackgroundColor(theme.getColor("key_blockView"));

		LinearLayout autoLockInner = new LinearLayout(this);
		autoLockCard.addView(autoLockInner, -1, -2);
		autoLockInner.setOrientation(LinearLayout.VERTICAL);

		TextView autoLockHeader = new TextView(this);
		autoLockInner.addView(autoLockHeader, ViewUtils.createWrapHeightLinear());
		autoLockHeader.setTypeface(robotoTypeface);
		autoLockHeader.setText(R.string.auto_lock);
		autoLockHeader.setTextColor(theme.getColor("key_tamosColor"));
		autoLockHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		autoLockHeader.setPadding(padding, AppController.scaleCeil(5), padding, 0);

		// Defaults to "at_once" when no value has been stored.
		String autoLock = AppController.getInstance().getStringPref("pref_auto_lock", "at_once");

		RowProfileItem autoLockRow = new RowProfileItem(this);
		autoLockRow.setName(getString(R.string.passcode_time));
		autoLockRow.nameText.setTextColor(theme.getColor("key_rowTextBlack"));
		autoLockRow.valueText.setText(getAutoLockLabel(autoLock));
		autoLockRow.leadingImage.setVisibility(View.GONE);
		autoLockInner.addView(autoLockRow, ViewUtils.createWrapHeightLinear());
		autoLockRow.setOnClickListener(v -> showAutoLockPicker(autoLockRow, v));

		TextView autoLockDescription = new TextView(this);
		additionalSections.addView(autoLockDescription, ViewUtils.createWrapHeightLinear());
		autoLockDescription.setTypeface(robotoTypeface);
		// This description starts hidden and is given no text.
		autoLockDescription.setVisibility(View.GONE);
		autoLockDescription.setTextColor(theme.getColor("key_greyColor"));
		autoLockDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		autoLockDescription.setPadding(padding, innerSpacing, padding, padding);

		// Applied after every dependent view exists. When the lock is off, this also calls
		// resetPassword each time the screen opens.
		setPasscodeEnabled(isPassEnabled);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Skips the sync if onCreate never got as far as building the views. Otherwise the screen
		// re-reads the lock state after EditLockActivity returns, so a cancelled passcode setup
		// leaves the switch off.
		if (additionalSections != null) {
			setPasscodeEnabled(AppController.getInstance().isPassEnabled());
		}
	}
}
