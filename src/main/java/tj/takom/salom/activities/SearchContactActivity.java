/*
 * Builds an add-contact screen in code (a flag label, a phone field and a search button) and looks
 * the entered number up over the WebSocket client. Typing updates the flag from the guessed region
 * and enables the button once the text reaches nine characters. A search sends a number-info
 * request. A result is saved through the contacts repository and then opens the contact's details.
 * An error instead offers to send an invite or to open the profile editor with the number. The
 * inherited progressDialog and alertDialog fields are shared by these steps.
 */
package tj.takom.salom.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import app.utils.protocols.AccountMethods;
import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.WSObjects;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.data.contact.ContactsRepository;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.widgets.chat.ChatTextView;
import tj.takom.salom.widgets.emoji.Emoji;

import unnamed.PhoneFormatter;
import unnamed.AccountProfile;
import unnamed.ViewUtils;
import unnamed.EmojiManager;
import unnamed.BaseActivity;

public class SearchContactActivity extends BaseActivity{

	/**
	 * Read by the search click and by the root click, which hides the keyboard for this field.
	 */
	public EditText phoneInput;
	public Button searchButton;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		setupToolbar(getString(R.string.add_contact), true);

		Typeface tf = ViewUtils.getRobotoTypeface();

		// Scaled pixel sizes that are reused for the margins and paddings below.
		int sc_10 = AppController.scaleCeil(10.0F);
		int sc_15 = AppController.scaleCeil(15.0F);

		LinearLayout mainAtilityLayout = new LinearLayout(this);
		mainAtilityLayout.setOrientation(LinearLayout.VERTICAL);
		setContentView(mainAtilityLayout, ViewUtils.createMatchParamsLinear());
		mainAtilityLayout.setBackgroundColor(theme.getColor("key_mainBackground"));
		mainAtilityLayout.setOnClickListener(this::onRootClick);

		ImageView searchContactImage = new ImageView(this);
		LinearLayout.LayoutParams imageParams = ViewUtils.createLinearParams(150, 150);
		imageParams.gravity = Gravity.CENTER_HORIZONTAL;
		imageParams.setMargins(0, sc_10, 0, sc_10);
		mainAtilityLayout.addView(searchContactImage, imageParams);

		searchContactImage.setImageResource(R.drawable.ic_search_contact);

		TextView searchContactDescription = new TextView(this);
		mainAtilityLayout.addView(searchContactDescription, ViewUtils.createWrapHeightLinear());
		searchContactDescription.setTextColor(theme.getColor("key_rowTextBlack"));
		searchContactDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		searchContactDescription.setGravity(Gravity.CENTER);
		searchContactDescription.setTypeface(tf);
		searchContactDescription.setText(R.string.enter_phone_desc);
		searchContactDescription.setPadding(sc_15, sc_10, sc_10, sc_15);

		LinearLayout phoneInputLayout = new LinearLayout(this);
		phoneInputLayout.setPadding(sc_10, 0, 0, 0);
		mainAtilityLayout.addView(phoneInputLayout, -1, -2);
		phoneInputLayout.setOrientation(LinearLayout.HORIZONTAL);
		phoneInputLayout.setGravity(Gravity.CENTER_VERTICAL);

		ChatTextView phoneFlag = new ChatTextView(this);
		phoneInputLayout.addView(phoneFlag, new LinearLayout.LayoutParams(AppController.scaleCeil(40.0F), -2));
		phoneFlag.setPadding(AppController.scaleCeil(5.0F), sc_10, AppController.scaleCeil(5.0F), sc_10);
		phoneFlag.setEmojiSize(AppController.scaleCeil(30.0F));
		// Shows the flag for the prefix 992 before any input. The raw getFlagEmoji string is used
		// here, while the watcher goes through EmojiManager.
		phoneFlag.setText(getFlagEmoji("992"));

		phoneInput = new EditText(this);
		phoneInputLayout.addView(phoneInput, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F));
		phoneInput.setHint(R.string.contact_number);
		phoneInput.setHintTextColor(AppController.getColorRes(R.color.color_text_secondary));
		phoneInput.setTextColor(theme.getColor("key_rowTextBlack"));
		phoneInput.setPadding(sc_10, 0, 0, 0);
		phoneInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		phoneInput.setSingleLine(true);
		phoneInput.setEms(9);
		// This watcher inserts formatting characters, so the length checks below count those
		// characters along with the digits.
		phoneInput.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		phoneInput.setTypeface(tf);
		phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
		// The cap of 20 characters includes the leading "+" and any formatting characters.
		phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		phoneInput.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence c, int start, int before, int count){

			}

			@Override
			public void onTextChanged(CharSequence c, int start, int before, int count){
				// If no region is guessed or EmojiManager has no emoji for the flag text, the
				// previous flag stays shown.
				if(c.length() > 0){
					String flagText = getFlagEmoji(c.toString());
					Emoji flag;
					if(flagText != null){
						flag = EmojiManager.getInstance().getEmoji(flagText);
					}else{
						flag = null;
					}
					if(flag != null){
						phoneFlag.setText(flag.getUnicode());
					}
				}

				// Counts raw characters, not digits. For example, "+99212345" is 9 characters and
				// enables the button, while "+992 12" is 7 and keeps it disabled.
				if(c.length() >= 9){
					searchButton.setEnabled(true);
					searchButton.setBackground(ViewUtils.createRoundedRectDrawable(theme.getColor("key_tamosColor"), AppController.scaleCeil(5.0F)));
				}else{
					searchButton.setEnabled(false);
					searchButton.setBackground(ViewUtils.createRoundedRectDrawable(theme.getColor("key_greyColor"), AppController.scaleCeil(5.0F)));
				}
			}

			@Override
			public void afterTextChanged(Editable text){
				// Keep the number always starting with "+"
				if(text.length() > 0){
					if(!text.toString().startsWith("+")){
						// setText runs all the text watchers again. On that pass the text starts
						// with "+", so it does not recurse further. The cursor is then moved to
						// the end because setText resets it.
						phoneInput.setText("+" + text.toString());
						Selection.setSelection(phoneInput.getText(), phoneInput.getText().length());
					}
				}
			}
		});

		searchButton = new Button(this);
		LinearLayout.LayoutParams buttonParams = ViewUtils.createLinearParams(140, 40);
		buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
		buttonParams.setMargins(0, sc_10 + sc_10, 0, 0);
		mainAtilityLayout.addView(searchButton, buttonParams);

		searchButton.setText(R.string.search);
		searchButton.setGravity(Gravity.CENTER);
		searchButton.setPadding(0, 0, 0, AppController.scaleCeil(3.0F));
		searchButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		searchButton.setTextColor(Color.WHITE);
		searchButton.setEnabled(false);
		searchButton.setBackground(ViewUtils.createRoundedRectDrawable(theme.getColor("key_greyColor"), AppController.scaleCeil(20.0F)));
		searchButton.setAllCaps(false);
		searchButton.setOnClickListener(this::onSearchClick);
	}

	private void onRootClick(View view){
		// Tapping anywhere on the background hides the keyboard.
		ViewUtils.hideKeyboard(this, phoneInput);
	}

	private void onSearchClick(View view){
		String enteredPhone = phoneInput.getText().toString();
		// normalizeDigitsOnly drops everything but digits, including any "+", so one "+" is put
		// back. For example, "+992 93-123" becomes "+99293123".
		enteredPhone = "+" + PhoneNumberUtil.normalizeDigitsOnly(enteredPhone);
		enteredPhone = PhoneFormatter.formatForExport(enteredPhone, true);
		requestNumberInfo(enteredPhone);
	}

	public final void requestNumberInfo(String phoneNumber){
		// Sends the request only when the connection check returns true.
		if(ViewUtils.checkServerConnectionOrShowDialog(this)){
			// Made non-cancellable so the screen stays blocked until handleNumberInfo or
			// openContactDetails dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.show();
			// The 15000 ms argument is passed as the request's timeout. The callback goes through
			// handleNumberInfoOnUi, which moves it onto the UI thread.
			WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestNumberInfo, new AccountMethods.Request.GetNumberInfo(null, phoneNumber), 15000L, object -> handleNumberInfoOnUi(phoneNumber, object));
		}
	}

	private void showInviteResultOnUi(String phoneNumber, WSObjects.WSObject object){
		// Reply callbacks are moved to the UI thread before any dialog is touched.
		runOnUiThread(() -> showInviteResult(object, phoneNumber));
	}

	private void showInviteResult(WSObjects.WSObject object, String phone){
		// Stops dialogs from being shown on an activity that is finishing or already destroyed.
		if(isFinishing() || isDestroyed()) return;
		progressDialog.dismiss();
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		// Any reply that is not an invite result, whether an error or anything else, gets the
		// timeout message.
		if(object instanceof AccountMethods.Request.InviteContact.Result){
			dialog.setMessage(R.string.invite_sended);
			dialog.setCancelable(false);
			dialog.setPositiveButton(R.string.ok, (dialogInterface, which) -> openEditProfileOnSent(phone, dialogInterface, which));
		}else{
			dialog.setMessage(R.string.request_timeout);
			dialog.setNegativeButton(R.string.cancel, (dialogInterface, i) -> openEditProfileOnTimeout(phone, dialogInterface, i));
			dialog.setPositiveButton(R.string.ok, (dialogInterface, which) -> retryInviteOnTimeout(phone, dialogInterface, which));
		}
		// Kept in the field so that onDestroy can dismiss it.
		alertDialog = dialog.create();
		alertDialog.show();
	}

	private void openEditProfileOnSent(String phone, DialogInterface dialogInterface, int which){
		dialogInterface.dismiss();
		// Opens the profile editor with only the phone number filled in. The same call is made on
		// the timeout cancel and on the error cancel.
		EditProfileActivity.start(this, null, null, phone);
	}

	private void openEditProfileOnTimeout(String phone, DialogInterface dialogInterface, int which){
		dialogInterface.dismiss();
		EditProfileActivity.start(this, null, null, phone);
	}

	private void retryInviteOnTimeout(String phone, DialogInterface dialogInterface, int which){
		dialogInterface.dismiss();
		// Retrying goes through inviteContact again, which runs the connection check and shows the
		// progress dialog once more.
		inviteContact(phone);
	}

	private void handleNumberInfoOnUi(String phone, WSObjects.WSObject object){
		runOnUiThread(() -> handleNumberInfo(object, phone));
	}

	private void handleNumberInfo(WSObjects.WSObject object, String phone){
		if(isFinishing() || isDestroyed()) return;
		// On this path the progress dialog stays open until openContactDetails closes it.
		if(object instanceof AccountMethods.Request.GetNumberInfo.Result){
			AccountMethods.Request.GetNumberInfo.Result result = (AccountMethods.Request.GetNumberInfo.Result) object;
			ContactsRepository.getInstance().saveNumberInfoAsync(result, phone);
			// The result is saved on the Realm queue; the delay starts only once the save has run
			// there, and the account is looked up after it. If it is missing then, the progress
			// dialog closes and nothing opens.
			AppController.realmQueue.execute(() -> AppController.postToMainDelayed(() -> openContactDetails(result), 300L));
		}else if(object instanceof WSObjects.WSError){
			// Only a WSError reaches this branch. Other reply types change nothing here.
			progressDialog.dismiss();
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage(R.string.send_invite_desc);
			// The dialog title shows the number passed through PhoneFormatter.formatNumber.
			dialog.setTitle(PhoneFormatter.formatNumber(phone, true));
			// Sending from this dialog starts an invite for the same number.
			dialog.setPositiveButton(R.string.send, (dialogInterface, which) -> retryInviteOnError(phone, dialogInterface, which));
			dialog.setNegativeButton(R.string.cancel, (dialogInterface, which) -> openEditProfileOnCancel(phone, dialogInterface, which));
			alertDialog = dialog.create();
			alertDialog.show();
		}
	}

	private void openContactDetails(AccountMethods.Request.GetNumberInfo.Result result){
		progressDialog.dismiss();
		// Reads the account back from the repository after the queued save, using the profile's
		// account id.
		AccountProfile client = ContactsRepository.getInstance().getAccountByAccountId(result.profile.accountID);
		if(client != null){
			// Opens the details screen using the id taken from the stored account.
			ContactDetailsActivity.start2(this, client.getAccountId(), null, null, false);
		}
	}

	private void retryInviteOnError(String phone, DialogInterface dialogInterface, int which){
		dialogInterface.dismiss();
		inviteContact(phone);
	}

	private void openEditProfileOnCancel(String phone, DialogInterface dialogInterface, int which){
		dialogInterface.dismiss();
		EditProfileActivity.start(this, null, null, phone);
	}

	/**
	 * Strips the input to digits, guesses a region from them and turns the region's first two
	 * letters into a flag made of regional indicator symbols. It returns null for null input, for
	 * input with no digits, or when no region of at least two characters is guessed.
	 */
	public final String getFlagEmoji(String phoneNumber){
		if(phoneNumber == null) return null;
		phoneNumber = PhoneNumberUtil.normalizeDigitsOnly(phoneNumber);
		// Input made only of non-digits, such as a lone "+", is empty here and falls through to
		// null.
		if(phoneNumber.length() > 0){
			String countryCode = PhoneFormatter.guessRegionCode(phoneNumber);
			if(countryCode != null && countryCode.length() > 1){
				// Map each letter of the region code to its regional indicator symbol
				int firstLetterTmp = Character.codePointAt(countryCode, 0) - 'A' + 0x1F1E6;
				int secondLetterTmp = Character.codePointAt(countryCode, 1) - 'A' + 0x1F1E6;
				return String.format("%s%s", new String(Character.toChars(firstLetterTmp)), new String(Character.toChars(secondLetterTmp)));
			}
		}
		return null;
	}

	public final void inviteContact(String phoneNumber){
		if(ViewUtils.checkServerConnectionOrShowDialog(this)){
			progressDialog.show();
			// The language must be exactly "en" to give "ENG". Any other value gives "RUS".
			String rusOrEng = AppController.getInstance().getLanguage2().equals("en") ? "ENG" : "RUS";
			// Unlike the number-info request, this call passes no timeout argument.
			WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestInviteContact, new AccountMethods.Request.InviteContact(phoneNumber, null, rusOrEng), object -> showInviteResultOnUi(phoneNumber, object));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK closes this screen, whatever the request code was.
		if(resultCode == Activity.RESULT_OK){
			finish();
		}
	}

	@Override
	public void onDestroy(){
		// Dismisses a dialog that is still showing before the activity's window goes away.
		if(alertDialog != null && alertDialog.isShowing())
			alertDialog.dismiss();
		super.onDestroy();
	}

}
