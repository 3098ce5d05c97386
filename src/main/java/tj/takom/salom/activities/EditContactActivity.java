/*
 * Edits one phone entry of a stored contact. The activity is started with a contact id and phone
 * id, loads the contact's names and the matching phone number into three fields built in code, and
 * finishes at once if either id is empty or nothing matches. Text watchers invalidate the options
 * menu on each change, so the save action appears only once a first name and a phone longer than
 * one character are present. Saving writes the trimmed values through ContactsRepository and shows
 * a non-cancelable confirmation whose OK returns RESULT_OK to the caller.
 */
package tj.takom.salom.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;

import com.google.android.material.textfield.TextInputLayout;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.data.contact.ContactsRepository;
import tj.takom.salom.utils.ImageUtils;

import unnamed.BaseActivity;
import unnamed.ChatRecord;
import unnamed.ChatRoom;
import unnamed.PhoneFormatter;
import unnamed.ViewUtils;

public class EditContactActivity extends BaseActivity {

    public AppCompatEditText firstNameEdit;
    public AppCompatEditText lastNameEdit;
    public AppCompatEditText phoneEdit;
    public String contactId;
    public String phoneId;

    /**
     * Uses request code 995; the "contactID" and "PhoneID" extras are read back in onCreate, and
     * both must be non-empty or the activity closes immediately.
     */
    public static void startEditContact(Activity activity, String id, String phoneID) {
        Intent i = new Intent(activity, EditContactActivity.class);
        i.putExtra("contactID", id);
        i.putExtra("PhoneID", phoneID);
        activity.startActivityForResult(i, 995);
    }


    /**
     * Only path to finishWithResult, reached from the confirmation dialog's OK button.
     */
    private void onSaveDialogOk(DialogInterface dialog, int which) {
        dialog.dismiss();
        finishWithResult();
    }

    /**
     * When the activity is embedded in a parent, the result goes to the parent instead. The result
     * Intent carries no extras, so the caller learns only that the save happened.
     */
    public final void finishWithResult() {
        Intent result = new Intent();
        if (getParent() == null) {
            setResult(RESULT_OK, result);
        } else {
            getParent().setResult(RESULT_OK, result);
        }
        finish();
    }

    /**
     * Does nothing unless ViewUtils.checkServerConnectionOrShowDialog returns true. All three
     * values are trimmed before the update. The confirmation cannot be cancelled, so pressing OK
     * is the only way it leads to finishing with a result.
     */
    public final void saveContact() {
        if (ViewUtils.checkServerConnectionOrShowDialog(this)) {
            String phone = phoneEdit.getText().toString().trim();
            String firstName = firstNameEdit.getText().toString().trim();
            String lastName = lastNameEdit.getText().toString().trim();
            ContactsRepository.getInstance().updateContact(contactId, phoneId, phone, firstName, lastName);
            AlertDialog.Builder builder = ViewUtils.createAlertBuilder(this, null, getString(R.string.contact_saved));
            builder.setCancelable(false);
            builder.setNegativeButton(R.string.ok, (dialog, which) -> onSaveDialogOk(dialog, which));
            // Kept in alertDialog so onDestroy can dismiss it.
            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(getString(R.string.edt_contact), true);
        int pad = AppController.scaleCeil(10);
        ScrollView scrollView = new ScrollView(this);
        scrollView.setBackgroundColor(theme.getColor("key_mainBackground"));
        scrollView.setFillViewport(true);
        setContentView(scrollView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout outerLayout = new LinearLayout(this);
        scrollView.addView(outerLayout, ViewUtils.createFrameMatchParams());
        outerLayout.setOrientation(LinearLayout.VERTICAL);
        CardView cardView = new CardView(this);
        LinearLayout.LayoutParams layoutParams = ViewUtils.createWrapHeightLinear();
        layoutParams.setMargins(0, pad, 0, AppController.scaleCeil(5));
        outerLayout.addView(cardView, layoutParams);
        cardView.setCardBackgroundColor(theme.getColor("key_blockView"));
        cardView.setCardElevation(AppController.scaleCeil(1));
        cardView.setContentPadding(pad, pad, pad, pad);
        cardView.setRadius(0);
        LinearLayout cardLayout = new LinearLayout(this);
        cardView.addView(cardLayout, ViewUtils.createWrapHeightParams());
        cardLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout linearLayout = new LinearLayout(this);
        cardLayout.addView(linearLayout, ViewUtils.createWrapHeightLinear());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Shared by both name fields; each text change invalidates the menu so onCreateOptionsMenu
        // re-evaluates whether Save is offered.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                invalidateOptionsMenu();
            }

            @Override
            public void afterTextChanged(Editable text) {
            }
        };
        TextInputLayout inputLayout = new TextInputLayout(this);
        inputLayout.setDefaultHintTextColor(ViewUtils.createGreyColorStateList());
        linearLayout.addView(inputLayout, ViewUtils.createWrapHeightLinear());
        inputLayout.setHint(getString(R.string.first_name));
        inputLayout.addView(firstNameEdit = new AppCompatEditText(this), ViewUtils.createWrapHeightLinear());
        firstNameEdit.setFocusableInTouchMode(true);
        firstNameEdit.setSingleLine(true);
        // Names are capped at 15 characters by an input filter.
        firstNameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        firstNameEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        firstNameEdit.setTextColor(theme.getColor("key_rowTextBlack"));
        firstNameEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        firstNameEdit.addTextChangedListener(textWatcher);
        TextInputLayout textInputLayout = new TextInputLayout(this);
        textInputLayout.setDefaultHintTextColor(ViewUtils.createGreyColorStateList());
        linearLayout.addView(textInputLayout, ViewUtils.createWrapHeightLinear());
        textInputLayout.setHint(getString(R.string.last_name));
        textInputLayout.addView(lastNameEdit = new AppCompatEditText(this), ViewUtils.createWrapHeightLinear());
        lastNameEdit.setFocusableInTouchMode(true);
        lastNameEdit.setSingleLine(true);
        lastNameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        lastNameEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        lastNameEdit.setTextColor(theme.getColor("key_rowTextBlack"));
        lastNameEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        lastNameEdit.addTextChangedListener(textWatcher);
        TextInputLayout recipientInputLayout = new TextInputLayout(this);
        recipientInputLayout.setDefaultHintTextColor(ViewUtils.createGreyColorStateList());
        linearLayout.addView(recipientInputLayout, ViewUtils.createWrapHeightLinear());
        recipientInputLayout.setHint(getString(R.string.phone_number_hint));
        recipientInputLayout.addView(phoneEdit = new AppCompatEditText(this), ViewUtils.createWrapHeightLinear());
        phoneEdit.setFocusableInTouchMode(true);
        phoneEdit.setSingleLine(true);
        phoneEdit.setEms(9);
        phoneEdit.setTextColor(theme.getColor("key_rowTextBlack"));
        // The numeric keyboard has no plus key, so the watcher below adds the prefix; the plus
        // counts toward the 20-character limit.
        phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                invalidateOptionsMenu();
            }

            @Override
            public void afterTextChanged(Editable text) {
                // Any non-empty text without a leading plus is rewritten with one, e.g. typing "9"
                // yields "+9" with the cursor moved to the end. The setText call re-enters this
                // watcher, but the text now starts with "+", so it goes no further. Deleting down
                // to a bare "+" leaves it in place.
                if (text.length() > 0 && !text.toString().startsWith("+")) {
                    phoneEdit.setText("+" + text.toString());
                    Selection.setSelection(phoneEdit.getText(), phoneEdit.getText().length());
                }
            }
        });
        View divider = new View(this);
        divider.setBackgroundColor(theme.getColor("key_deviderGrey"));
        cardLayout.addView(divider, new LinearLayout.LayoutParams(-1, 1));
        layoutParams = new LinearLayout.LayoutParams(-1, 1);
        layoutParams.setMargins(pad, 0, 0, 0);
        contactId = getIntent().getStringExtra("contactID");
        phoneId = getIntent().getStringExtra("PhoneID");
        // Both ids are required; the early return skips the repository lookups.
        if (TextUtils.isEmpty(contactId) || TextUtils.isEmpty(phoneId)) {

            finish();
            return;
        } else {
            ChatRecord contact = ContactsRepository.getInstance().findContactById(contactId);
            if (contact == null) {
                finish();
                return;
            }
            // Selects the contact's phone whose id equals phoneId and takes the first match; with
            // no match the activity finishes and the fields stay empty.
            ChatRoom cc = contact.getPhonesQuery().where().equalTo("id", phoneId).findFirst();
            if (cc != null) {
                firstNameEdit.setText(contact.getFirstName());
                lastNameEdit.setText(contact.getLastName());
                // Setting this text runs the phone watcher, which adds a plus if the dial number
                // lacks one.
                phoneEdit.setText(PhoneFormatter.getDialNumber(cc.getPhoneNumber(), true));
            } else {
                finish();
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Save needs a non-blank first name and a trimmed phone longer than one character, so a
        // bare "+" does not count; the last name is optional.
        if (firstNameEdit.getText().toString().trim().length() > 0 && phoneEdit.getText().toString().trim().length() > 1) {
            // Item id 101 is the id onOptionsItemSelected matches to start the save.
            menu.add(Menu.NONE, 101, Menu.NONE, R.string.save).setIcon(ImageUtils.getActionBarTintedDrawable(R.drawable.ic_done_black_24dp)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Dismisses the save confirmation if it is still showing when the activity is destroyed.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only item 101 triggers a save; every item, including that one, is still passed to the
        // superclass.
        if (item.getItemId() == 101) {
            saveContact();
        }
        return super.onOptionsItemSelected(item);
    }


}
