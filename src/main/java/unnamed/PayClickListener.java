package unnamed;

import android.view.View;

import java.math.BigInteger;

import tj.takom.salom.activities.settings.PaymentConfirmActivity;

/**
 * The pay button of the card payment confirmation: hands the card data and amount to the screen,
 * which sends the payment request.
 */
public final class PayClickListener implements View.OnClickListener {
    public final PaymentConfirmActivity activity;
    public final BigInteger cardNumber;
    public final String expDate;
    public final int cardCode;
    public final double amount;
    public final String currency;

    public PayClickListener(PaymentConfirmActivity activity, BigInteger cardNumber, String expDate, int cardCode, double amount, String currency) {
        this.activity = activity;
        this.cardNumber = cardNumber;
        this.expDate = expDate;
        this.cardCode = cardCode;
        this.amount = amount;
        this.currency = currency;
    }

    @Override
    public void onClick(View view) {
        activity.onPayClicked(cardNumber, expDate, cardCode, amount, currency, view);
    }
}
