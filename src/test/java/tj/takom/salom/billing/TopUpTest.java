package tj.takom.salom.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import tj.takom.salom.R;
import tj.takom.salom.activities.TamosActivity;
import tj.takom.salom.activities.WebViewActivity;
import tj.takom.salom.activities.settings.CardPaymentActivity;
import tj.takom.salom.activities.settings.PaymentConfirmActivity;
import tj.takom.salom.activities.settings.PaymentsActivity;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.settings.SignedInTest;
import tj.takom.salom.widgets.rows.RowPaymantsItem;
import unnamed.MainPagerAdapter;
import unnamed.ProfileFragment;

/** Top-up: the balance, the server's payment methods, a card or web page payment (declined unless the server approves) and Google Pay. */
public class TopUpTest extends SignedInTest {

    /** Payments are declined until a test approves them (the server is shared by the class's tests). */
    @Before
    public void declinePayments() {
        server.approvePayments = false;
    }

    static PaymentsActivity openTopUp() {
        signIn("0151");
        PaymentsActivity topUp = Robolectric.buildActivity(PaymentsActivity.class).setup().get();
        waitUntil("the payment methods", () -> findAll(topUp.getWindow().getDecorView(), RowPaymantsItem.class).size() == 3);
        return topUp;
    }

    static View row(Activity a, String name) {
        return findAll(a.getWindow().getDecorView(), RowPaymantsItem.class).stream()
                .filter(r -> findAll(r, TextView.class).stream().anyMatch(t -> t.getText().toString().equals(name))).findFirst().get();
    }

    static String latestMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Pays by card on the confirm screen; returns the message the user sees. */
    static String payByCard(PaymentConfirmActivity confirm) {
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        findAll(confirm.getWindow().getDecorView(), Button.class).stream()
                .filter(b -> b.getText().toString().equals(confirm.getString(R.string.pay_now))).findFirst().get().performClick();
        waitUntil("the payment answer", () -> {
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            TextView m = d != before && d instanceof AlertDialog && d.isShowing() ? d.findViewById(android.R.id.message) : null;
            return m != null && m.getText().length() > 0;
        });
        return latestMessage();
    }

    @Test
    public void cardTopUpIsDeclinedUnlessServerApproves() {
        PaymentsActivity topUp = openTopUp();
        row(topUp, "Card").performClick();
        AlertDialog amountDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findAll(amountDialog.getWindow().getDecorView(), EditText.class).get(0).setText("501");
        assertTrue(!amountDialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        findAll(amountDialog.getWindow().getDecorView(), EditText.class).get(0).setText("25");
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent cardIntent = shadowOf(topUp).getNextStartedActivity();
        assertEquals(25.0, cardIntent.getDoubleExtra("amount", 0), 0);

        CardPaymentActivity card = Robolectric.buildActivity(CardPaymentActivity.class, cardIntent).setup().get();
        card.cardNumberInput.setText("4111 1111 1111 111");
        shadowOf(card).clickMenuItem(10001);
        assertEquals(card.getString(R.string.invalid_card_number), latestMessage());
        card.cardNumberInput.setText("4111 1111 1111 1111");
        shadowOf(card).clickMenuItem(10001);
        card.expiryInput.setText("12/30");
        card.cvvInput.setText("123");
        shadowOf(card).clickMenuItem(10001);
        Intent confirmIntent = shadowOf(card).getNextStartedActivityForResult().intent;

        PaymentConfirmActivity confirm = Robolectric.buildActivity(PaymentConfirmActivity.class, confirmIntent).setup().get();
        assertEquals(confirm.getString(R.string.payment_declined), payByCard(confirm));
        server.approvePayments = true;
        confirm = Robolectric.buildActivity(PaymentConfirmActivity.class, confirmIntent).setup().get();
        assertEquals(confirm.getString(R.string.data_processing), payByCard(confirm));
    }

    /** Opens the web top-up page; the page-finished callback gets where the stand-in's page led (a WebView loads nothing here). */
    static String payOnWebPage(Intent intent) throws Exception {
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        String end = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build().send(HttpRequest.newBuilder(
                URI.create(intent.getStringExtra("url"))).build(), HttpResponse.BodyHandlers.discarding()).uri().toString();
        shadowOf(page.webView).getWebViewClient().onPageFinished(page.webView, end);
        return latestMessage();
    }

    @Test
    public void webTopUpEndsCancelledUnlessServerApproves() throws Exception {
        PaymentsActivity topUp = openTopUp();
        row(topUp, "Web page").performClick();
        Intent web = shadowOf(topUp).getNextStartedActivityForResult().intent;
        assertEquals(topUp.getString(R.string.payment_canceled_web), payOnWebPage(web));
        server.approvePayments = true;
        assertEquals(topUp.getString(R.string.payment_success_web), payOnWebPage(web));
    }

    @Test
    public void topUpShowsTheBalanceTheProfileTabFetched() {
        // a socket an earlier test left open speaks for that test's account, which has paid
        WebSocketClient.getInstance().disconnect(0, "another account signs in", false);
        TamosActivity main = Robolectric.buildActivity(TamosActivity.class, signInByCode("2025550153", "+12025550153")).setup().get();
        waitUntil("the socket", () -> WebSocketClient.connected);
        MainPagerAdapter tabs = (MainPagerAdapter) main.viewPager.getAdapter();
        main.viewPager.setCurrentItem(3, false);
        waitUntil("the profile tab's balance", () -> tabs.getFragment(3) instanceof ProfileFragment
                && ((ProfileFragment) tabs.getFragment(3)).balanceView.getText().toString().endsWith(" 0.00 USD"));
        PaymentsActivity topUp = Robolectric.buildActivity(PaymentsActivity.class).setup().get();
        assertTrue(findAll(topUp.getWindow().getDecorView(), TextView.class).stream().anyMatch(t -> t.getText().toString().equals("0.00 USD")));

        // an approved card payment raises the balance the profile tab shows once refreshed
        server.approvePayments = true;
        PaymentConfirmActivity confirm = Robolectric.buildActivity(PaymentConfirmActivity.class, new Intent().putExtra("CARD_NUMBER", "4111111111111111")
                .putExtra("CARD_CODE", 123).putExtra("EXP_DATE", "12/30").putExtra("AMOUNT", 12.5).putExtra("CURRENCY", "USD")).setup().get();
        assertEquals(confirm.getString(R.string.data_processing), payByCard(confirm));
        ((ProfileFragment) tabs.getFragment(3)).onRefresh();
        waitUntil("the new balance", () -> ((ProfileFragment) tabs.getFragment(3)).balanceView.getText().toString().endsWith(" 12.50 USD"));
    }

    @Test
    public void googlePayIsNotAvailable() {
        PaymentsActivity topUp = openTopUp();
        row(topUp, "Google Pay").performClick();
        pickOption("10.00 USD");
        waitUntil("the Google Pay answer", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(topUp.getString(R.string.payment_error), latestMessage());
    }
}
