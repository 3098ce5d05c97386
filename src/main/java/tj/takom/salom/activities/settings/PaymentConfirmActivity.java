/*
 * Shows a read-only summary of a card payment and, when confirmed, sends it over the app's
 * WebSocket client and reports the outcome. The static launcher packs the card details, amount and
 * currency into intent extras, and onCreate reads them back to build a scrolling list of labels,
 * values and dividers with pay and cancel buttons. The pay path runs through onPayClicked and
 * sendCardPayment to a request whose callback hops to the UI thread in onPaymentResponse. From
 * there showPaymentResult dismisses the shared progressDialog, logs the event, shows an alert and,
 * once that alert is closed, finishes the activity with RESULT_OK.
 */
package tj.takom.salom.activities.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.utils.protocols.PaymentMethods;
import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.WSObjects;

import java.math.BigInteger;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.protocol.WebSocketClient;

import unnamed.PayClickListener;
import unnamed.ViewUtils;
import unnamed.BaseActivity;
import unnamed.AccountStore;

/**
 * Confirmation screen built entirely in code, with no layout resource; colors come from the
 * inherited theme lookup by string key, and the progressDialog is shared between sendCardPayment
 * and showPaymentResult.
 */
public class PaymentConfirmActivity extends BaseActivity {

    /**
     * Starts the screen for a result with request code 5050, so the caller's onActivityResult must
     * match that code. The card number travels as a String and is parsed back into a BigInteger in
     * onCreate.
     */
    public static void startPaymentConfirm(Activity context, String cardNumber, int cardCode, String expDate, double amount, String currency) {
        Intent intent = new Intent(context, PaymentConfirmActivity.class);
        intent.putExtra("CARD_NUMBER", cardNumber);
        intent.putExtra("CARD_CODE", cardCode);
        intent.putExtra("EXP_DATE", expDate);
        intent.putExtra("AMOUNT", amount);
        intent.putExtra("CURRENCY", currency);
        context.startActivityForResult(intent, 5050);
    }

    /**
     * Reads the extras passed in by startPaymentConfirm and builds the view tree top to bottom. A
     * missing or non-numeric CARD_NUMBER makes the BigInteger constructor throw, while a missing
     * CARD_CODE or AMOUNT falls back to 0.
     */
    @Override
    public void onCreate(Bundle ablum) {
        super.onCreate(ablum);

        setupToolbar(getString(R.string.confirm_payment), true);

        final BigInteger cardNumber = new BigInteger(getIntent().getStringExtra("CARD_NUMBER"));
        final int cardCode = getIntent().getIntExtra("CARD_CODE", 0);
        final String expDate = getIntent().getStringExtra("EXP_DATE");
        final double amount = getIntent().getDoubleExtra("AMOUNT", 0);
        final String currency = getIntent().getStringExtra("CURRENCY");

        Typeface face = ViewUtils.getRobotoTypeface();

        // Sizes go through AppController.scaleCeil so that padding and margins follow the device
        // scale rather than raw pixels.
        int valuePadding = AppController.scaleCeil(15);
        int labelPadding = AppController.scaleCeil(5);
        int dividerMarginSmall = AppController.scaleCeil(10);

        ScrollView scrollView = new ScrollView(this);
        scrollView.setLayoutParams(new ScrollView.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        scrollView.setVerticalScrollBarEnabled(false);
        // fillViewport lets the inner container stretch to the full screen height even when its
        // content is shorter.
        scrollView.setFillViewport(true);
        scrollView.setBackgroundColor(theme.getColor("key_mainBackground"));
        setContentView(scrollView);

        LinearLayout container = new LinearLayout(this);
        scrollView.addView(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(0, dividerMarginSmall, 0, AppController.scaleCeil(10));

        TextView title = new TextView(this);
        container.addView(title, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        title.setPadding(0, dividerMarginSmall, 0, AppController.scaleCeil(20));
        title.setTextColor(theme.getColor("key_rowTextBlack"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setTypeface(face);
        title.setText(R.string.payment_info);
        title.setGravity(Gravity.CENTER_HORIZONTAL);

        View divider1 = new View(this);
        container.addView(divider1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        divider1.setBackgroundColor(theme.getColor("key_deviderGrey"));

        TextView totalLabel = new TextView(this);
        container.addView(totalLabel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        totalLabel.setPadding(valuePadding, 0, dividerMarginSmall, labelPadding);
        totalLabel.setTextColor(theme.getColor("key_rowTextBlack"));
        totalLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        totalLabel.setTypeface(face);
        totalLabel.setText(R.string.to_pay);


        TextView total = new TextView(this);
        container.addView(total, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        total.setPadding(valuePadding, 0, dividerMarginSmall, labelPadding);
        total.setTextColor(theme.getColor("key_tamosColor"));
        total.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        total.setTypeface(face);
        // Formats the double with %s, which uses Double.toString: an amount of 100 with currency
        // "USD" shows as "100.0 USD", and a very large amount such as 1e7 shows as "1.0E7 USD".
        total.setText(String.format("%s %s", amount, currency));


        View divider2 = new View(this);
        LinearLayout.LayoutParams d2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        d2.setMargins(valuePadding, 0, 0, 0);
        container.addView(divider2, d2);
        divider2.setBackgroundColor(theme.getColor("key_deviderGrey"));


        TextView serviceFeeLabel = new TextView(this);
        container.addView(serviceFeeLabel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        serviceFeeLabel.setPadding(valuePadding, 0, dividerMarginSmall, labelPadding);
        serviceFeeLabel.setTextColor(theme.getColor("key_rowTextBlack"));
        serviceFeeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        serviceFeeLabel.setTypeface(face);
        serviceFeeLabel.setText(R.string.commission);

        TextView serviceFee = new TextView(this);
        container.addView(serviceFee, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        serviceFee.setPadding(valuePadding, 0, dividerMarginSmall, labelPadding);
        serviceFee.setTextColor(theme.getColor("key_tamosColor"));
        serviceFee.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        serviceFee.setTypeface(face);
        // The commission row always shows 0.0 in the given currency, no fee is computed here.
        serviceFee.setText(String.format("0.0 %s", currency));


        View divider3 = new View(this);
        LinearLayout.LayoutParams d4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        d4.setMargins(valuePadding, 0, 0, 0);
        container.addView(divider3, d4);
        divider3.setBackgroundColor(theme.getColor("key_deviderGrey"));

        TextView totalServiceFeeLabel = new TextView(this);
        container.addView(totalServiceFeeLabel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        totalServiceFeeLabel.setPadding(valuePadding, 0, dividerMarginSmall, labelPadding);
        totalServiceFeeLabel.setTextColor(theme.getColor("key_rowTextBlack"));
        totalServiceFeeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        totalServiceFeeLabel.setTypeface(face);
        totalServiceFeeLabel.setText(R.string.with_commission);

        TextView totalAmount = new TextView(this);
        container.addView(totalAmount, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        totalAmount.setPadding(valuePadding, 0, dividerMarginSmall, labelPadding);
        totalAmount.setTextColor(theme.getColor("key_tamosColor"));
        totalAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        totalAmount.setTypeface(face);
        // Shows the same amount as the "to pay" row, since the commission row above is fixed at
        // zero.
        totalAmount.setText(String.format("%s %s", amount, currency));


        View divider4 = new View(this);
        LinearLayout.LayoutParams d6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        // The bottom margin on the last divider separates the list from the button row.
        d6.setMargins(valuePadding, 0, 0, AppController.scaleCeil(40));
        container.addView(divider4, d6);
        divider4.setBackgroundColor(theme.getColor("key_deviderGrey"));

        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setGravity(Gravity.CENTER_HORIZONTAL);
        container.addView(ll, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout.LayoutParams l2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        l2.setMargins(0, 0, dividerMarginSmall, 0);
        Button pay = new Button(this);
        ll.addView(pay, l2);
        pay.setText(R.string.pay_now);
        pay.setBackground(ViewUtils.createButtonStateDrawable(theme.getColor("key_tamosColor"), theme.getColor("key_colorPrimaryLight"), theme.getColor("key_tamosColor")));
        pay.setTextColor(theme.getColor("key_whiteColor"));
        pay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        pay.setTypeface(face);
        pay.setMinHeight(AppController.scaleCeil(38));
        pay.setAllCaps(false);
        // The listener is given the activity together with the parsed card values, so the click
        // handler has everything needed for the request without reading the intent again.
        pay.setOnClickListener(new PayClickListener(this, cardNumber, expDate, cardCode, amount, currency));


        LinearLayout.LayoutParams l3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        l3.setMargins(dividerMarginSmall, 0, 0, 0);
        Button cancel = new Button(this);
        ll.addView(cancel, l3);
        cancel.setText(R.string.cancel);
        cancel.setBackground(ViewUtils.createButtonStateDrawable(theme.getColor("key_greyColor"), theme.getColor("key_greyColor"), theme.getColor("key_greyColor")));
        cancel.setTextColor(theme.getColor("key_whiteColor"));
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        cancel.setTypeface(face);
        cancel.setMinHeight(AppController.scaleCeil(38));
        cancel.setAllCaps(false);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel just closes the screen without calling setResult, so the caller receives
                // RESULT_CANCELED instead of the RESULT_OK that finishWithResult sets.
                finish();
            }
        });
    }

    /**
     * Public entry point for the pay action; it forwards every argument unchanged to
     * sendCardPayment.
     */
    public void onPayClicked(BigInteger cardNumber, String expDate, int cardCode, double amount, String currency, View view) {
        sendCardPayment(cardNumber, expDate, cardCode, amount, currency, view);
    }

    /**
     * Runs on the UI thread after a response arrives. The message defaults to the generic payment
     * error and is replaced only when the callback is a CardPayment.Result. In that case the
     * message comes from its response code, and the event is logged as successful only when that
     * code equals 1. Any other callback type still closes the progress dialog and shows the
     * generic error without logging.
     */
    private void showPaymentResult(WSObjects.WSObject callback, double amount) {
        progressDialog.dismiss();
        String text = getString(R.string.payment_error);
        if (callback instanceof PaymentMethods.Request.CardPayment.Result) {
            PaymentMethods.Request.CardPayment.Result response = (PaymentMethods.Request.CardPayment.Result) callback;
            text = ViewUtils.getPaymentErrorMessage(this, response.responseCodes);
            logPaymentEvent(amount, response.responseCodes == 1, response.localizedDescription);
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(text);
        // The OK button is the only path from this dialog to finishing the activity with a result.
        dialog.setNegativeButton(R.string.ok, this::onErrorDialogClosed);
        AlertDialog dialog1 = dialog.create();
        dialog1.show();
    }

    /**
     * Dismisses the dialog first and then finishes, so the caller is always notified once the user
     * acknowledges the outcome, whether it succeeded or failed.
     */
    private void onErrorDialogClosed(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        finishWithResult();
    }

    public final void finishWithResult() {
        // RESULT_OK is set whatever the payment outcome, and the original intent with its extras
        // is returned as the result data.
        setResult(RESULT_OK, getIntent());
        finish();
    }

    /**
     * Reads the currency from the launch intent instead of taking it as a parameter, so it relies
     * on the CURRENCY extra set by startPaymentConfirm.
     */
    public final void logPaymentEvent(double amount, boolean isSuccessful, String message) {
        Bundle params = new Bundle();
        params.putString("currency", getIntent().getStringExtra("CURRENCY"));
        params.putString("item_name", "Credit Card");
        params.putString("Description", message);
        params.putBoolean("Success", isSuccessful);
        params.putDouble("price", amount);
        AppController.logPaymentInfo("add_payment_info", params);
    }

    private void onPaymentResponse(double amount, WSObjects.WSObject callback) {
        // The request callback may arrive off the main thread, and runOnUiThread makes sure the
        // dialog and views are only touched on the UI thread.
        runOnUiThread(() -> showPaymentResult(callback, amount));
    }

    /**
     * Does nothing unless the connection check passes and a main phone number is stored. In either
     * failing case the progress dialog is never shown, so there is nothing left open to dismiss.
     */
    private void sendCardPayment(BigInteger cardNumber, String expDate, int cardCode, double amount, String currency, View payButton) {
        if (ViewUtils.checkServerConnectionOrShowDialog(this)) {
            if (AccountStore.getInstance().getMainPhone() != null) {
                // The progress dialog is made non-cancelable so the user cannot leave it while the
                // request is pending. It is closed only by showPaymentResult.
                progressDialog.setCancelable(false);
                progressDialog.show();

                // The stored main phone is sent with the card data as the payer, and the callback
                // closes over amount so the logged price matches what was requested.
                WebSocketClient.getInstance().sendRequest(
                        ProtocolMethods.requestCardPayment,
                        new PaymentMethods.Request.CardPayment(AccountStore.getInstance().getMainPhone(), cardNumber, expDate, cardCode, amount, currency),
                        10000L,
                        (callback) -> onPaymentResponse(amount, callback));
            }
        }
    }
}
