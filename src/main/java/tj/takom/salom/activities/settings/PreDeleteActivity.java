/*
 * Shows the account-deletion warning screen and leads the user through confirming it before
 * handing off to DeleteAccountActivity. onCreate builds the whole layout in code: a warning icon,
 * bold headings, dotted rows listing consequences, and a red accept-risk card. Tapping that card
 * opens a confirm dialog, and its OK button opens a picker. Choosing the picker's first option
 * sends an auth-code request for the main phone over the WebSocket client. The reply is moved onto
 * the UI thread, closes the progress dialog, and either starts DeleteAccountActivity with the
 * returned result or shows a retry error.
 */
package tj.takom.salom.activities.settings;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.SessionsMethods;
import app.utils.protocols.WSObjects;

import java.util.ArrayList;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.widgets.rows.RowProfileItem;
import tj.takom.salom.widgets.rows.RowTextWithDot;

import unnamed.AccountOption;
import unnamed.AccountPickerDialog;
import unnamed.AccountStore;
import unnamed.BaseActivity;
import unnamed.ViewUtils;

public class PreDeleteActivity extends BaseActivity {

    public final static String TAG = PreDeleteActivity.class.getSimpleName();

    public PreDeleteActivity() {
    }

    /**
     * Position 0 is the delete-by-code entry built in onGetCode, and it triggers the code request.
     * Any other position opens DeleteAccountActivity with no code result.
     */
    private void onOptionSelected(int position) {
        if (position == 0) {
            sendAuthCode();
        } else {
            DeleteAccountActivity.start(this, null);
        }
    }

    /**
     * Positive-button handler of the confirm dialog; the dialog and button arguments are not used.
     * It builds a picker with a single delete-by-code option, so a tap on that option reaches
     * onOptionSelected as position 0.
     */
    private void onGetCode(DialogInterface dialog, int which) {
        ArrayList<AccountOption> options = new ArrayList<>();
        options.add(new AccountOption(getString(R.string.delete_by_code), R.drawable.ic_lock_bg));
        AccountPickerDialog pickerDialog = new AccountPickerDialog(this, getString(R.string.delete_account), options, false);
        pickerDialog.show(this::onOptionSelected);
    }

    /**
     * Click handler of the accept-risk card. The built dialog is stored in alertDialog before it
     * is shown. Cancel only dismisses it, while OK continues to the option picker in onGetCode.
     */
    private void onDeleteClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.delete_account);
        builder.setMessage(R.string.pre_delete_account_dialog);
        builder.setPositiveButton(R.string.ok, this::onGetCode);
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        alertDialog = builder.create();
        alertDialog.show();
    }

    //------------------ Request send code (OTP)
    public final void sendAuthCode() {
        // With no server connection this returns before the progress dialog opens. That way the
        // dialog is only shown when a request is really sent, and onSendCodeResponse is the one
        // place that closes it.
        if (!ViewUtils.checkServerConnectionOrShowDialog(this)) return;

        progressDialog.show();
        // Asks for a code for AccountStore's main phone with the channel "PHONE". The reply is
        // delivered to onSendCodeReceived.
        WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestAuthSendCode,
                new SessionsMethods.Request.AuthSendCode(AccountStore.getInstance().getMainPhone(), "PHONE"),
                this::onSendCodeReceived);
    }

    private void onSendCodeReceived(final WSObjects.WSObject response) {
        // Moves handling onto the UI thread, because the handler dismisses a dialog and may start
        // an activity.
        runOnUiThread(() -> onSendCodeResponse(response));
    }

    private void onSendCodeResponse(WSObjects.WSObject response) {
        progressDialog.dismiss();

        // Any reply that is not an AuthSendCode.Result counts as a failure, and so does a null
        // reply, since instanceof is false for null.
        if (response instanceof SessionsMethods.Request.AuthSendCode.Result) {
            // The typed result is passed to DeleteAccountActivity, unlike the picker's other
            // branch, which passes null.
            DeleteAccountActivity.start(this, (SessionsMethods.Request.AuthSendCode.Result) response);
        } else {
            ViewUtils.showConfirmDialog(this, null, getString(R.string.request_error_repeat), null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // padding is used around the container and on three sides of each heading; baseMargin is
        // used only as the bottom padding of the headings.
        final int padding = AppController.scaleCeil(10f);
        final int baseMargin = AppController.scaleCeil(5f);
        final ScrollView scrollView = new ScrollView(this);
        scrollView.setLayoutParams(ViewUtils.createFrameMatchParams());
        scrollView.setVerticalScrollBarEnabled(false);
        // fillViewport stretches the content to the full screen height when it is shorter than the
        // screen.
        scrollView.setFillViewport(true);
        setContentView(scrollView);
        scrollView.setBackgroundColor(theme.getColor("key_mainBackground"));
        setupToolbar(getString(R.string.account_deleting), true);

        LinearLayout container = new LinearLayout(this);
        scrollView.addView(container, ViewUtils.createFrameMatchWidthParams());
        container.setOrientation(LinearLayout.VERTICAL);
        container.setFocusableInTouchMode(true);
        container.setFocusable(true);
        container.setPadding(padding, padding, padding, padding);

        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.ic_warning);
        LinearLayout.LayoutParams params = ViewUtils.createLinearParams(70, 70);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.setMargins(0, AppController.scaleCeil(20), 0, padding);
        container.addView(imageView, params);

        TextView description = new TextView(this);
        container.addView(description, ViewUtils.createWrapHeightLinear());
        description.setTypeface(ViewUtils.getRobotoTypeface(), Typeface.BOLD);
        description.setText(R.string.del_acc_desc);
        description.setTextColor(theme.getColor("key_rowTextBlack"));
        description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        description.setPadding(padding, padding, padding, baseMargin);

        RowTextWithDot item = new RowTextWithDot(this);
        container.addView(item, ViewUtils.createWrapHeightLinear());
        item.text.setText(R.string.del_acc_desc0);

        item = new RowTextWithDot(this);
        container.addView(item, ViewUtils.createWrapHeightLinear());
        item.text.setText(R.string.del_acc_desc1);

        // The third consequence row is added only when ViewUtils.isEnabled() returns false. So the
        // screen shows either four or five dotted rows in total, counting the one under the note
        // heading.
        if (!ViewUtils.isEnabled()) {
            item = new RowTextWithDot(this);
            container.addView(item, ViewUtils.createWrapHeightLinear());
            item.text.setText(R.string.del_acc_desc2);
        }

        item = new RowTextWithDot(this);
        container.addView(item, ViewUtils.createWrapHeightLinear());
        item.text.setText(R.string.del_acc_desc3);

        description = new TextView(this);
        container.addView(description, ViewUtils.createWrapHeightLinear());
        description.setTypeface(ViewUtils.getRobotoTypeface(), Typeface.BOLD);
        // The note heading is the localized word followed by a colon and a space, for example
        // "Note: ".
        description.setText(String.format("%s: ", getString(R.string.note)));
        description.setTextColor(theme.getColor("key_rowTextBlack"));
        description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        description.setPadding(padding, padding, padding, baseMargin);

        item = new RowTextWithDot(this);
        container.addView(item, ViewUtils.createWrapHeightLinear());
        item.text.setText(R.string.del_acc_desc4);

        CardView card = new CardView(this);
        LinearLayout.LayoutParams cardParams = ViewUtils.createWrapHeightLinear();
        cardParams.setMargins(0, padding, 0, padding);
        container.addView(card, cardParams);
        card.setCardElevation(AppController.scaleCeil(1));
        card.setCardBackgroundColor(theme.getColor("key_blockView"));

        RowProfileItem profileItem = new RowProfileItem(this);
        profileItem.setName(R.string.i_accept_risk);
        // The accept-risk row shows centered red text with its leading image hidden. Clicking it
        // starts the confirm flow in onDeleteClick.
        profileItem.nameText.setGravity(Gravity.CENTER);
        profileItem.nameText.setTextColor(Color.RED);
        profileItem.leadingImage.setVisibility(View.GONE);
        card.addView(profileItem, ViewUtils.createMatchWrapParams());
        profileItem.setOnClickListener(this::onDeleteClick);
    }
}
