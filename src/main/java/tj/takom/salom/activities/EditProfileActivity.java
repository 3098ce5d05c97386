/*
 * Lets the user name a contact for a phone number or account and sends it to the server as a
 * contact sync request over the websocket client. start launches the screen for a result with two
 * identifying extras, and onCreate builds the whole form in code. When an accountId resolves to a
 * profile, onCreate fills in the names, username and avatar, and takes the phone number from the
 * extra or else from the first room of the profile's first record. The save menu item trims the
 * names, requires a first name and calls saveContact. The websocket callback moves to the UI
 * thread and shows a dialog: success returns RESULT_OK and finishes, failure offers a retry with
 * the same values.
 */
package tj.takom.salom.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;

import app.utils.protocols.ContactMethods;
import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.WSObjects;

import com.google.android.material.textfield.TextInputLayout;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.data.contact.ContactsRepository;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.utils.ImageUtils;
import tj.takom.salom.widgets.AvatarImageView;
import tj.takom.salom.widgets.rows.RowNumberItem;

import unnamed.AccountProfile;
import unnamed.BaseActivity;
import unnamed.ChatRecord;
import unnamed.ChatRoom;
import unnamed.ManagerHelper;
import unnamed.PhoneFormatter;
import unnamed.ViewUtils;

public class EditProfileActivity extends BaseActivity {

    /**
     * Both name fields are assigned only inside onCreate, and the name watcher and the save menu
     * handler read them afterwards.
     */
    private AppCompatEditText firstNameInput;
    private AppCompatEditText lastNameInput;

    /**
     * Receives either the image loaded for the profile's contact id or a text avatar drawn from
     * the typed names.
     */
    private AvatarImageView avatarView;
    /**
     * Comes from the "mNumber" extra, or else from the title of the first room. On save it is
     * reduced to its digits with a leading "+", so "+1 650-555-0100" is sent as "+16505550100".
     */
    private String phoneNumber;
    /**
     * Set in onCreate when the loaded profile reports a first contact id; while true, typing a
     * name leaves the loaded avatar in place.
     */
    private boolean hasContact = false;

    /**
     * Uses request code 996, so the caller's onActivityResult sees RESULT_OK only after a
     * confirmed save. onCreate finishes at once if both accountId and mNumber are null.
     * saveContact later reads the "foreignId" extra as the person's id, which is separate from its
     * own foreignId argument.
     */
    public static void start(Activity context, String foreignId, String accountId, String mNumber) {
        Intent intent = new Intent(context, EditProfileActivity.class);
        intent.putExtra("accountId", accountId);
        intent.putExtra("mNumber", mNumber);
        intent.putExtra("foreignId", foreignId);
        context.startActivityForResult(intent, 996);
    }

    /**
     * Runs only from the success dialog, which cannot be cancelled, so pressing OK is the only way
     * that dialog closes the screen.
     */
    private void onSavedConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        returnResult();
    }

    /**
     * Resends the values captured at the first attempt instead of rereading the inputs.
     * saveContact re-checks the connection and shows the progress dialog again.
     */
    private void onRetryConfirmed(String foreignId, String firstName, String lastName, DialogInterface dialog, int which) {
        dialog.dismiss();
        saveContact(foreignId, firstName, lastName);
    }

    /**
     * Dismisses the progress dialog first so it never stays over the result dialog. A Sync.Result
     * response counts as success; every other response is read as a WSError. Error id -2 selects
     * the timeout message, and any other id selects the generic add-contact error. Only the
     * failure dialog has a cancel button and can be dismissed without retrying.
     */
    private void showSaveResultDialog(WSObjects.WSObject response, String foreignId, String firstName, String lastName) {
        progressDialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (response instanceof ContactMethods.Request.Sync.Result) {
            builder.setMessage(getString(R.string.contact_saved));
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.ok, (dialog, which) -> onSavedConfirmed(dialog, which));
        } else {
            WSObjects.WSError error = (WSObjects.WSError) response;
            if (error.id == -2) {
                builder.setMessage(getString(R.string.request_timeout));
            } else {
                builder.setMessage(getString(R.string.error_add_new_contact));
            }
            builder.setPositiveButton(R.string.ok, (dialog, which) ->
                    onRetryConfirmed(foreignId, firstName, lastName, dialog, which));
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        }
        alertDialog = builder.create();
        // The response can arrive after the activity is gone, and showing a dialog on a destroyed
        // activity would fail, so the dialog is skipped in that case.
        if (!isDestroyed()) alertDialog.show();
    }

    /**
     * The websocket callback is not guaranteed to run on the main thread, and dialogs must be
     * shown from it, so the work is posted with runOnUiThread.
     */
    private void onSyncResult(final String foreignId, final String firstName, final String lastName, final WSObjects.WSObject response) {
        this.runOnUiThread(() -> showSaveResultDialog(response, foreignId, firstName, lastName));
    }

    /**
     * If the connection check fails, the helper handles the user notice and nothing is sent or
     * shown here. Otherwise the method builds a one-element contact list of type "person" that
     * pairs the intent's foreignId with the given number and names. The response is routed to
     * onSyncResult, which carries the same values along for a possible retry.
     */
    public final void saveContact(final String foreignId, final String firstName, final String lastName) {
        if (!ViewUtils.checkServerConnectionOrShowDialog(this)) return;
        progressDialog.show();

        String personFid = getIntent().getStringExtra("foreignId");

        ContactMethods.ContactParams[] contacts = new ContactMethods.ContactParams[]{
                ContactMethods.getContactForAdd(personFid, foreignId, firstName, lastName, "person")
        };

        ContactMethods.Request.Sync request = new ContactMethods.Request.Sync(contacts, true);
        WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestContactSync, request, response -> onSyncResult(foreignId, firstName, lastName, response));
    }

    /**
     * The returned Intent carries no extras, so callers learn only the result code. When the
     * screen is embedded in a parent activity, the result is set on that parent instead.
     */
    public final void returnResult() {
        Intent data = new Intent();
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, data);
        } else {
            getParent().setResult(Activity.RESULT_OK, data);
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupToolbar(getString(R.string.edt_contact), true);

        // One scaled unit of 10 serves as the shared side and top spacing for the card, the avatar
        // margins and the phone divider inset.
        int padding = AppController.scaleCeil(10);

        ScrollView scrollView = new ScrollView(this);
        {
            scrollView.setBackgroundColor(theme.getColor("key_mainBackground"));
            scrollView.setFillViewport(true);
            // The -1 values mean MATCH_PARENT, and fillViewport stretches the single child to at
            // least the screen height.
            setContentView(scrollView, new ViewGroup.LayoutParams(-1, -1));

            LinearLayout contentContainer = new LinearLayout(this);
            {
                scrollView.addView(contentContainer, ViewUtils.createFrameMatchParams());
                contentContainer.setOrientation(LinearLayout.VERTICAL);

                CardView cardLayout = new CardView(this);
                {
                    LinearLayout.LayoutParams cardLayoutParams = ViewUtils.createWrapHeightLinear();
                    cardLayoutParams.setMargins(0, padding, 0, AppController.scaleCeil(5));
                    contentContainer.addView(cardLayout, cardLayoutParams);
                    cardLayout.setCardBackgroundColor(theme.getColor("key_blockView"));
                    cardLayout.setCardElevation(AppController.scaleCeil(1));
                    cardLayout.setRadius(0);

                    LinearLayout cardInnerLayout = new LinearLayout(this);
                    {
                        cardLayout.addView(cardInnerLayout, ViewUtils.createWrapHeightParams());
                        cardInnerLayout.setOrientation(LinearLayout.VERTICAL);

                        LinearLayout fullNameLayout = new LinearLayout(this);
                        {
                            cardInnerLayout.addView(fullNameLayout, ViewUtils.createWrapHeightLinear());
                            fullNameLayout.setPadding(0, padding, 0, AppController.scaleCeil(30));
                            fullNameLayout.setOrientation(LinearLayout.HORIZONTAL);

                            FrameLayout photoLayout = new FrameLayout(this);
                            {
                                // The avatar frame is a fixed 70 by 70 square with padding on both
                                // sides, vertically centred against the name fields.
                                LinearLayout.LayoutParams layoutParams = ViewUtils.createLinearParams(70, 70);
                                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                                layoutParams.setMargins(padding, 0, padding, 0);
                                fullNameLayout.addView(photoLayout, layoutParams);

                                avatarView = new AvatarImageView(this);
                                photoLayout.addView(avatarView, ViewUtils.createMatchParentParams());
                                avatarView.setClickable(true);
                                avatarView.setImageResource(R.drawable.ic_avatar);
                            }

                            LinearLayout namesLayout = new LinearLayout(this);
                            {
                                // A width of 0 with weight 1 gives the name column all the
                                // horizontal space left beside the avatar frame.
                                fullNameLayout.addView(namesLayout, new LinearLayout.LayoutParams(0, -2, 1));
                                namesLayout.setOrientation(LinearLayout.VERTICAL);

                                // Shows an avatar built from the typed name unless the contact already has a photo
                                TextWatcher nameWatcher = new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                    }

                                    @Override
                                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                        // Both fields are joined with a space, so two empty fields
                                        // give " ". The trim below treats that as empty and
                                        // restores the default icon, while "Ali" and "" gives "Ali
                                        // " and produces a text avatar.
                                        String title = firstNameInput.getText().toString() + " " + lastNameInput.getText().toString();
                                        if (!hasContact) {
                                            if (!TextUtils.isEmpty(title.trim())) {
                                                // The image shown comes from the placeholder, which
                                                // is a text avatar built from the combined name and
                                                // rendered through circle cropping.
                                                ManagerHelper.with(EditProfileActivity.this).asDrawable().load("none")
                                                        .circleCrop()
                                                        .placeholder(ImageUtils.createTextAvatar(title))
                                                        .into(avatarView);
                                            } else {
                                                avatarView.setImageResource(R.drawable.ic_avatar);
                                            }
                                        }
                                    }

                                    @Override
                                    public void afterTextChanged(Editable editable) {

                                    }
                                };

                                TextInputLayout firstNameInputLayout = new TextInputLayout(this);
                                {
                                    firstNameInputLayout.setDefaultHintTextColor(ViewUtils.createGreyColorStateList());
                                    namesLayout.addView(firstNameInputLayout, ViewUtils.createWrapHeightLinear());
                                    firstNameInputLayout.setHint(getString(R.string.first_name));
                                    firstNameInputLayout.addView(firstNameInput = new AppCompatEditText(this), ViewUtils.createWrapHeightLinear());

                                    firstNameInput.setFocusableInTouchMode(true);
                                    firstNameInput.setSingleLine(true);
                                    // The 15-character limit also applies to text set in code, so
                                    // profile names longer than that are cut when prefilled below.
                                    firstNameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
                                    firstNameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                                    firstNameInput.setTextColor(theme.getColor("key_rowTextBlack"));
                                    firstNameInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                                    // Both fields share one watcher, so a change in either field
                                    // rebuilds the avatar from the current first and last names.
                                    firstNameInput.addTextChangedListener(nameWatcher);
                                }

                                TextInputLayout lastNameInputLayout = new TextInputLayout(this);
                                {
                                    lastNameInputLayout.setDefaultHintTextColor(ViewUtils.createGreyColorStateList());
                                    namesLayout.addView(lastNameInputLayout, ViewUtils.createWrapHeightLinear());
                                    lastNameInputLayout.setHint(getString(R.string.last_name));
                                    // -1 and -2 mean full width and wrapped height, the same shape
                                    // the first-name field gets through its helper.
                                    lastNameInputLayout.addView(lastNameInput = new AppCompatEditText(this), -1, -2);

                                    lastNameInput.setFocusableInTouchMode(true);
                                    lastNameInput.setSingleLine(true);
                                    lastNameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
                                    lastNameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                                    lastNameInput.setTextColor(theme.getColor("key_rowTextBlack"));
                                    lastNameInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                                    lastNameInput.addTextChangedListener(nameWatcher);

                                }
                            }
                        }

                        TextView mUsernameLayout = new TextView(this);
                        {
                            cardInnerLayout.addView(mUsernameLayout, -1, -2);
                            mUsernameLayout.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                            mUsernameLayout.setTextColor(theme.getColor("key_rowTextBlack"));
                            mUsernameLayout.setSingleLine(true);
                            mUsernameLayout.setMaxLines(1);
                            // Stays hidden unless the loaded profile has a username.
                            mUsernameLayout.setVisibility(View.GONE);
                            mUsernameLayout.setTypeface(ViewUtils.getRobotoTypeface(), Typeface.BOLD);
                            mUsernameLayout.setBackgroundResource(ViewUtils.getSelectableItemBackground(this));
                            mUsernameLayout.setPadding(0, AppController.scaleCeil(5), 0, 0);
                        }

                        View dividerGrey = new View(this);
                        {
                            dividerGrey.setBackgroundColor(theme.getColor("key_deviderGrey"));
                            // A full-width divider one pixel high separates the name block from
                            // the phone row.
                            cardInnerLayout.addView(dividerGrey, new LinearLayout.LayoutParams(-1, 1));
                        }

                        // Unlike the first divider, this one is inset from the left by the
                        // padding; it is used only under the phone row.
                        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(-1, 1);
                        dividerParams.setMargins(padding, 0, 0, 0);

                        phoneNumber = getIntent().getStringExtra("mNumber");
                        String accountId = getIntent().getStringExtra("accountId");
                        // Without either identifier there is nothing to look up or save. The
                        // return skips the profile lookup, although the views already built stay
                        // attached while the activity finishes.
                        if (phoneNumber == null && accountId == null) {
                            finish();
                            return;
                        }

                        AccountProfile accountProfile = null;

                        ChatRecord room = null;

                        if (accountId != null) {
                            accountProfile = ContactsRepository.getInstance().getAccountByAccountId(accountId);
                            // Only the first record of the profile is consulted, and only when the
                            // profile has any records.
                            room = accountProfile != null && accountProfile.getRecords().size() > 0 ? (ChatRecord) accountProfile.getRecords().first() : null;
                        }
                        if (accountProfile != null) {
                            String contactId = accountProfile.getFirstContactId();
                            // This is assigned before the setText calls below. Those calls fire
                            // the name watcher, and with hasContact already true the watcher does
                            // not replace the image being loaded here.
                            hasContact = contactId != null;
                            // Loads by the contact id, and the default avatar icon appears if the
                            // load fails.
                            ManagerHelper.with(this).load(contactId)
                                    .circleCrop()
                                    .error(R.drawable.ic_avatar)
                                    .into(avatarView);

                            if (accountProfile.getUsername() != null) {
                                mUsernameLayout.setVisibility(View.VISIBLE);
                                mUsernameLayout.setText(String.format("@%s", accountProfile.getUsername()));
                            }

                            // Prefills from the profile; these values pass through the length
                            // filter and trigger the name watcher.
                            firstNameInput.setText(accountProfile.getFirstName());
                            lastNameInput.setText(accountProfile.getLastName());
                        }

                        // The room title is used as the phone number only when the caller did not
                        // pass one.
                        if (room != null && phoneNumber == null) {
                            phoneNumber = room.getRooms().size() > 0 ? ((ChatRoom) room.getRooms().first()).getTitleValue() : null;
                        }
                        if (phoneNumber != null) {
                            // The number is shown in international format, while saving uses the
                            // raw stored value reduced to digits.
                            RowNumberItem numberItem = new RowNumberItem(this);
                            {
                                cardInnerLayout.addView(numberItem, ViewUtils.createWrapHeightLinear());
                                numberItem.titleView.setText(R.string.mobile);
                                numberItem.valueView.setText(PhoneFormatter.formatInternational(phoneNumber));
                            }

                            View dividerGrey2 = new View(this);
                            {
                                dividerGrey2.setBackgroundColor(theme.getColor("key_deviderGrey"));
                                cardInnerLayout.addView(dividerGrey2, dividerParams);
                            }
                        } else {
                            // A contact cannot be saved without a number, so the screen closes
                            // when neither the extra nor the room supplied one.
                            finish();
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 101 is the one matched in onOptionsItemSelected, and the item is always shown in
        // the action bar.
        menu.add(0, 101, 0, R.string.save)
                .setIcon(ImageUtils.getActionBarTintedDrawable(R.drawable.ic_done_black_24dp))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 101) {
            // Only the first name is required; an empty last name is sent as an empty string.
            if (firstNameInput.getText().toString().trim().length() > 0) {
                // phoneNumber is non-null here because onCreate finishes the activity otherwise.
                // normalizeDigitsOnly drops every non-digit, so the "+" is added back in front.
                saveContact("+" + PhoneNumberUtil.normalizeDigitsOnly(phoneNumber),
                        firstNameInput.getText().toString().trim(),
                        lastNameInput.getText().toString().trim());
            } else {
                ViewUtils.showAlertDialog(this, null, getString(R.string.add_contact_name), false);
            }
        }
        // Other items, such as the toolbar's home button, are passed on to the base class's
        // handling.
        return super.onOptionsItemSelected(item);
    }
}
