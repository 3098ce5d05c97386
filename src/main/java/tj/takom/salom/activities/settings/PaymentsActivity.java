/*
 * Shows the account balance and a list of top-up methods, and starts a payment with the method and
 * amount the user picks. onCreate builds the views, then loadPaymentTypes fetches the methods over
 * the WebSocket client; onPaymentTypes fills paymentMethods, which the adapter shows. A row tap
 * chooses an amount (typed, picked from a list, a default, or 10) and calls startPayment, which
 * opens a web page, the card screen, or the Google Pay sheet. Results come back through
 * onActivityResult: request 55 refreshes account data, and request 42 sends the Google Pay token
 * to the server and shows its answer through showPaymentResult.
 */
package tj.takom.salom.activities.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.utils.protocols.PaymentMethods;
import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.SystemMethods;
import app.utils.protocols.WSObjects;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Optional;

import org.json.JSONObject;

import tj.takom.salom.R;
import tj.takom.salom.activities.WebViewActivity;
import tj.takom.salom.app.AppController;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.widgets.rows.RowPaymantsItem;

import unnamed.AccountStore;
import unnamed.BaseActivity;
import unnamed.ChatEntry;
import unnamed.DividerDecoration;
import unnamed.GooglePayHelper;
import unnamed.ListenerHelper;
import unnamed.AccountOption;
import unnamed.NotificationCenter;
import unnamed.AccountPickerDialog;
import unnamed.ActionCallbacks;
import unnamed.ApiRequests;
import unnamed.ViewUtils;

public class PaymentsActivity extends BaseActivity {
    public static final String TAG = PaymentsActivity.class.getSimpleName();

    /**
     * Created in onCreate before loadPaymentTypes runs, because onPaymentTypes calls
     * notifyDataSetChanged on it.
     */
    public PaymentMethodAdapter adapter;
    public PaymentsClient paymentsClient;
    /**
     * Last amount passed to startPayment; it goes into the Google Pay server request and into
     * every logged payment event.
     */
    public double amount = 0;
    public boolean isWaiting = false;
    public boolean isLoading = false;

    /**
     * Backing list for the adapter; it is cleared and refilled on each server answer and read by
     * position in onBindViewHolder.
     */
    public ArrayList<ChatEntry> paymentMethods = new ArrayList<>();
    /**
     * Kept so an open amount dialog can be dismissed before a new one is built and when the
     * activity is destroyed.
     */
    public AlertDialog amountDialog = null;

    /**
     * res is the array made in onActivityResult, so the success flag set here is the one logged.
     * Without a server Result (for example a null answer) the generic payment error text is shown.
     * Otherwise the text comes from the response codes, and only code 1 counts as success.
     */
    private void showPaymentResult(WSObjects.WSObject response, boolean[] res) {
        progressDialog.dismiss();
        String error = getString(R.string.payment_error);
        if (response instanceof PaymentMethods.Request.GooglePayPayment.Result) {
            PaymentMethods.Request.GooglePayPayment.Result result = (PaymentMethods.Request.GooglePayPayment.Result) response;
            error = ViewUtils.getPaymentErrorMessage(PaymentsActivity.this, result.responseCodes);
            res[0] = result.responseCodes == 1;
        }
        logGooglePayInfo(res[0]);

        AlertDialog.Builder b = new AlertDialog.Builder(PaymentsActivity.this);
        b.setMessage(error);
        b.setNegativeButton(R.string.ok, (dialog, which) -> dialog.dismiss());
        b.create().show();

    }

    /**
     * The event always reports the currency as USD and uses the current amount field, whatever
     * currency the method had.
     */
    private void logGooglePayInfo(boolean success) {
        Bundle b = new Bundle();
        b.putString("currency", "USD");
        b.putString("item_name", "GooglePay");
        b.putDouble("value", amount);
        b.putBoolean("Success", success);
        AppController.logPaymentInfo("add_payment_info", b);
    }

    /**
     * The socket callback may run off the main thread, so the dialog work is posted to the UI
     * thread.
     */
    private void onPaymentResponse(boolean[] res, WSObjects.WSObject response) {

        PaymentsActivity.this.runOnUiThread(() -> PaymentsActivity.this.showPaymentResult(response, res));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // One-element array so the request lambda below and showPaymentResult can set the flag
        // that is later logged.
        boolean[] res = new boolean[]{false};
        switch (requestCode) {
            // Return from the web-view payment started with code 55; on any result code the
            // account data is requested again when a network is up, so the balance can update.
            case 55:
                if (ViewUtils.isNetworkConnected(PaymentsActivity.this)) {

                    ApiRequests.sendAuthorizedRequest(NotificationCenter.DEFAULT, "GetAccountData", true, null);

                }
                break;
            // Return from the Google Pay sheet opened by requestGooglePay through
            // AutoResolveHelper with code 42.
            case 42:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // The token is read at paymentMethodData.tokenizationData.token, and that
                        // string must itself be JSON holding signedMessage, which must also be
                        // JSON.
                        PaymentData paymentData = PaymentData.getFromIntent(data);
                        try {
                            String paymentInfo = paymentData.toJson();
                            JSONObject paymentMethodData = new JSONObject(paymentInfo)
                                    .getJSONObject("paymentMethodData");
                            String token = paymentMethodData
                                    .getJSONObject("tokenizationData")
                                    .getString("token");
                            String signedMessage = new JSONObject(token).getString("signedMessage");

                            // Parsed only to make sure the token carries an encrypted message
                            String encryptedMessage = new JSONObject(signedMessage).getString("encryptedMessage");

                            // Made non-cancelable so the user cannot leave the wait before the
                            // server answers; showPaymentResult dismisses it.
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                            String phone = AccountStore.getInstance().getMainPhone();

                            // Sends the main phone number, the whole token string and the stored
                            // amount. Returning right after leaves the progress dialog up until
                            // the response arrives.
                            WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestGooglePay, new PaymentMethods.Request.GooglePayPayment(phone, token, amount), 6000, response -> PaymentsActivity.this.onPaymentResponse(res, response));
                            return;

                        } catch (Exception e) {
                            // Any failure above, such as a missing key or malformed JSON, ends
                            // here: it is logged, no dialog is shown and the result is logged as
                            // failed.
                            AppController.logError("GooglePay", e.getMessage());
                        }
                        break;
                    case Activity.RESULT_CANCELED:
                        break;
                    // The status is logged after the dialog is shown; AutoResolveHelper puts it in
                    // the result intent.
                    case AutoResolveHelper.RESULT_ERROR:
                        ViewUtils.showAlertDialog(PaymentsActivity.this, getString(R.string.error), getString(R.string.payment_error), false);
                        Status status = AutoResolveHelper.getStatusFromIntent(data);
                        Log.e(TAG, "onActivityResult: " + status.getStatusMessage());
                        break;
                }
                // Logged for every result of request 42, including cancel and error. A sent
                // top-up is logged instead by showPaymentResult once the server answers.
                logGooglePayInfo(res[0]);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view tree is a scroll view over a vertical column holding a balance card and a card
        // with a header row, a one-pixel divider and the method list. The -1 and -2 sizes are
        // MATCH_PARENT and WRAP_CONTENT.
        ScrollView scrollView = new ScrollView(this);
        scrollView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setBackgroundColor(theme.getColor("key_mainBackground"));
        setContentView(scrollView);

        setupToolbar(getString(R.string.topup_balance), true);
        Typeface tf = ViewUtils.getRobotoTypeface();

        LinearLayout lin1 = new LinearLayout(this);
        scrollView.addView(lin1, -1, -2);

        lin1.setOrientation(LinearLayout.VERTICAL);

        CardView cardView1 = new CardView(this);
        LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(-1, -2);
        p3.setMargins(0, AppController.scaleCeil(10), 0, 0);
        lin1.addView(cardView1, p3);

        cardView1.setCardElevation(AppController.scaleCeil(1));
        cardView1.setCardBackgroundColor(theme.getColor("key_blockView"));
        cardView1.setRadius(0);
        TextView textView = new TextView(this);
        // The label sits at the start of the card, and the balance below is pinned to the end of
        // the same FrameLayout, so both share one row.
        FrameLayout.LayoutParams p1 = new FrameLayout.LayoutParams(-2, -2, Gravity.START);
        cardView1.addView(textView, p1);

        int padding = AppController.getDimensionPixelSizeRes(R.dimen.text_padding);

        textView.setPadding(padding, padding, padding, padding);

        textView.setTypeface(tf);

        textView.setText(R.string.current_balance);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

        textView.setTextColor(theme.getColor("key_tamosColor"));

        TextView tv_balance = new TextView(this);
        p1 = new FrameLayout.LayoutParams(-2, -2, Gravity.END | Gravity.CENTER_VERTICAL);
        cardView1.addView(tv_balance, p1);

        tv_balance.setPadding(padding, padding, padding, padding);


        tv_balance.setTypeface(tf);

        // Balance text is read once here; it does not refresh while the screen stays open.
        tv_balance.setText(AccountStore.getInstance().getStatusText());
        tv_balance.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        tv_balance.setTextColor(theme.getColor("key_textContenColor"));

        CardView cardView2 = new CardView(this);
        p3 = new LinearLayout.LayoutParams(-1, -2);
        p3.setMargins(0, AppController.scaleCeil(10), 0, AppController.scaleCeil(10));
        lin1.addView(cardView2, p3);

        cardView2.setCardElevation(AppController.scaleCeil(1));
        cardView2.setCardBackgroundColor(theme.getColor("key_blockView"));
        cardView2.setRadius(0);

        LinearLayout lin2 = new LinearLayout(this);
        cardView2.addView(lin2, -1, -2);
        lin2.setOrientation(LinearLayout.VERTICAL);

        LinearLayout innerLayout = new LinearLayout(this);
        lin2.addView(innerLayout, -1, -2);
        innerLayout.setOrientation(LinearLayout.HORIZONTAL);
        innerLayout.setGravity(Gravity.CENTER_VERTICAL);
        innerLayout.setPadding(padding, 0, padding, 0);

        ImageView imageView = new ImageView(this);
        p3 = new LinearLayout.LayoutParams(AppController.getDimensionPixelSizeRes(R.dimen.icon_size), AppController.getDimensionPixelSizeRes(R.dimen.icon_size));
        p3.gravity = Gravity.CENTER_VERTICAL;
        p3.setMargins(AppController.scaleCeil(5), 0, 0, 0);
        innerLayout.addView(imageView, p3);
        imageView.setImageResource(R.drawable.ic_dollar);
        imageView.setColorFilter(theme.getColor("key_tamosColor"), PorterDuff.Mode.SRC_IN);

        TextView tv_title = new TextView(this);
        // Weight 1 lets the title fill the space left after the icon.
        innerLayout.addView(tv_title, new LinearLayout.LayoutParams(-2, -2, 1));

        tv_title.setPadding(padding, padding, padding, padding);
        tv_title.setText(R.string.payment_types);
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        tv_title.setTextColor(theme.getColor("key_tamosColor"));

        tv_title.setTypeface(tf);


        View v1 = new View(this);

        lin2.addView(v1, new LinearLayout.LayoutParams(-1, 1));
        v1.setBackgroundColor(theme.getColor("key_deviderGrey"));

        RecyclerView recyclerView = new RecyclerView(this);
        lin2.addView(recyclerView, -1, -2);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The second argument is an inset for the divider lines, scaled from 60.
        recyclerView.addItemDecoration(new DividerDecoration(ViewUtils.createDividerDrawable(), AppController.scaleCeil(60)));
        recyclerView.setAdapter(adapter = new PaymentsActivity.PaymentMethodAdapter());

        // The client is needed before any Google Pay request; loading then starts at once.
        paymentsClient = GooglePayHelper.createPaymentsClient(this);
        loadPaymentTypes();

    }

    @Override
    public void onDestroy() {

        // Dismissed here so the dialog's window is not left attached to a finished activity.
        if (amountDialog != null && amountDialog.isShowing())
            amountDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Optional and its isPresent call need API 24, and startPayment checks the SDK level before
     * calling in.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void requestGooglePay(double amount, String currency) {
        Optional<JSONObject> paymentDataRequestJson1 = GooglePayHelper.getPaymentDataRequest(amount, currency);
        // If the helper gives no request JSON, nothing is shown and no result will arrive.
        if (!paymentDataRequestJson1.isPresent()) {
            return;
        }
        PaymentDataRequest paymentDataRequest = PaymentDataRequest.fromJson(paymentDataRequestJson1.get().toString());
        if (paymentDataRequest != null) {
            // The sheet's outcome arrives in onActivityResult with request code 42.
            AutoResolveHelper.resolveTask(paymentsClient.loadPaymentData(paymentDataRequest), this, 42);

        }

    }

    /**
     * Asks the server for its top-up options (WS system.payments) and lists one row per option.
     * The rows come back empty when the server answers with an error or not at all.
     */
    public final void loadPaymentTypes() {
        // A second call while a request is pending is dropped; onPaymentTypes clears the flag when
        // the answer comes.
        if (isLoading) return;
        isLoading = true;
        WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestGetPayments, new SystemMethods.Request.PaymentGet(), 15000, response -> runOnUiThread(() -> onPaymentTypes(response)));
    }

    /**
     * Each server choice maps to one ChatEntry. The name falls back to the ident when no note is
     * given. Missing manual limits become 0 and Double.MAX_VALUE, so any positive amount passes
     * the range check. The list is cleared before the type check, so a bad answer empties the
     * rows.
     */
    private void onPaymentTypes(WSObjects.WSObject response) {
        isLoading = false;
        paymentMethods.clear();
        if (response instanceof SystemMethods.Request.PaymentGet.Result && ((SystemMethods.Request.PaymentGet.Result) response).topup_choices != null) {
            for (SystemMethods.TopUpChoices choice : ((SystemMethods.Request.PaymentGet.Result) response).topup_choices) {
                ChatEntry method = new ChatEntry();
                method.ident = choice.ident;
                method.name = choice.note != null ? choice.note : choice.ident;
                method.type = choice.method;
                method.url = choice.url;
                method.successUrl = choice.confirm_url;
                method.cancelUrl = choice.cancel_url;
                method.currency = choice.currency;
                method.amountMode = choice.choice_type;
                method.amountPrompt = choice.manual_text;
                method.amounts = choice.choices != null ? java.util.Arrays.asList(choice.choices) : null;
                method.defaultAmount = choice.default_choice;
                method.minAmount = choice.manual_min != null ? choice.manual_min : 0;
                method.maxAmount = choice.manual_max != null ? choice.manual_max : Double.MAX_VALUE;
                paymentMethods.add(method);
            }
        }
        // A copy is stored in the account store, so later changes to paymentMethods do not reach
        // it.
        AccountStore.getInstance().paymentMethods = new ArrayList<>(paymentMethods);
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds an amount dialog whose OK button is enabled only while the text parses to a number
     * within the method's limits, then passes that number to startPayment.
     */
    public final void showAmountDialog(ChatEntry method) {
        try {
            if (amountDialog != null && amountDialog.isShowing())
                amountDialog.dismiss();

            StringBuilder sb = new StringBuilder(method.getAmountPrompt() != null ? method.getAmountPrompt() : getString(R.string.enter_amount));
            // With no server limits the message reads min 0.0 and max 1.7976931348623157E308, the
            // String.valueOf form of Double.MAX_VALUE.
            sb.append("\n").append(getString(R.string.min_amount)).append(" ").append(String.valueOf(method.getMinAmount()));
            sb.append("\n").append(getString(R.string.max_amount)).append(" ").append(String.valueOf(method.getMaxAmount()));

            AlertDialog.Builder b = new AlertDialog.Builder(PaymentsActivity.this);
            b.setMessage(sb.toString());

            EditText edt = new EditText(PaymentsActivity.this);
            edt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            edt.setTextColor(theme.getColor("key_rowTextBlack"));
            edt.setHintTextColor(theme.getColor("key_greyColor"));
            edt.setTextColor(theme.getColor("key_rowTextBlack"));
            edt.setHint(R.string.amount);
            edt.setGravity(Gravity.CENTER);
            // At most 7 characters, for example 9999.99.
            edt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
            edt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

            b.setView(edt);

            b.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
            b.setPositiveButton(R.string.ok, (dialog, which) -> onAmountConfirmed(edt, method, dialog, which));

            // The dialog is stored before the watcher is added, because the watcher reaches the OK
            // button through amountDialog.
            amountDialog = b.create();
            edt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        String text = edt.getText().toString().trim();
                        // Empty text and text starting with a dot keep OK disabled. Example with
                        // min 5 and max 100: "3" disables, "50" enables, "150" disables.
                        boolean enable = !TextUtils.isEmpty(text) && !text.startsWith(".");
                        if (enable) {
                            double amount1 = Double.parseDouble(text);
                            if ((amount1 < method.getMinAmount() || amount1 > method.getMaxAmount()))
                                enable = false;
                        }
                        amountDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(enable);
                    } catch (Exception e) {
                        Log.e(TAG, "onTextChanged: " + e.getMessage());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            amountDialog.show();

            // AlertDialog buttons exist only after show, so the initial disable must come after
            // it; an empty field would otherwise start with OK enabled.
            amountDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);


        } catch (Exception e) {
            Log.e(TAG, "showAmountDialog: " + e.getMessage());
        }
    }

    /**
     * OK is enabled only for parsable text, so the parse normally succeeds; a failure only prints
     * the stack trace.
     */
    private void onAmountConfirmed(EditText edt, ChatEntry method, DialogInterface dialog, int which) {
        try {
            double amount = Double.parseDouble(edt.getText().toString().trim());
            startPayment(method, amount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on the method type. Other type strings do nothing beyond storing the amount.
     */
    public final void startPayment(ChatEntry method, double amount) {
        this.amount = amount;
        if (method.getType().equals("webview")) {
            if (!ViewUtils.checkNetworkOrShowDialog(PaymentsActivity.this)) {
                return;
            }
            String url;
            // For a positive amount the query is appended, for example amount 25.0 gives
            // url?amount=25.0&payment_method=webview&ident=<ident>, plus &currency=<code> when the
            // method has one. Zero or a negative amount opens the bare URL.
            if (amount > 0) {
                url = method.getUrl() + "?amount=" + amount + "&payment_method=" + method.getType() + "&ident=" + method.getIdent();
                if (method.getCurrency() != null)
                    url += "&currency=" + method.getCurrency();
            } else
                url = method.getUrl();

            // Request code 55 brings control back to onActivityResult, which refreshes account
            // data.
            WebViewActivity.start(PaymentsActivity.this, url, true, method.getIdent(), 55);
        } else if (method.getType().equals("auth_card")) {
            CardPaymentActivity.start(PaymentsActivity.this, amount);
        } else if (method.getType().equals("auth_googlepay")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Google Pay is always asked in USD here, whatever currency the method lists.
                requestGooglePay(amount, "USD");
            } else {
                ViewUtils.showAlertDialog(PaymentsActivity.this, "", getString(R.string.google_pay_not_avialable), false);
            }

        }
    }


    /**
     * Binds each entry of paymentMethods to a RowPaymantsItem row and decides on tap how the
     * amount is chosen.
     */
    public class PaymentMethodAdapter extends RecyclerView.Adapter<PaymentMethodAdapter.PaymentViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull PaymentViewHolder holder, int position) {
            final ChatEntry method = paymentMethods.get(position);
            // The cast holds because onCreateViewHolder only ever makes RowPaymantsItem views.
            RowPaymantsItem rowPaymantsItem = (RowPaymantsItem) holder.itemView;
            rowPaymantsItem.setName(method.getName());
            // A new listener is set on every bind, so a recycled row always acts on the entry at
            // its current position.
            rowPaymantsItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choice order: manual entry first, then a list of fixed amounts, then the
                    // default amount, and 10 when none of these is set.
                    if (method.getAmountMode() != null && method.getAmountMode().equals("manual")) {
                        showAmountDialog(method);
                    } else if (method.getAmounts() != null && method.getAmounts().size() > 0) {
                        ArrayList<AccountOption> items = new ArrayList<>();
                        for (Double dbl : method.getAmounts()) {
                            // Each amount is shown with two decimals and the currency, for example
                            // 5 becomes "5.00 USD".
                            final String amount = String.format("%s %s", new DecimalFormat("#0.00").format(dbl), method.getCurrency());
                            items.add(new AccountOption(amount, R.drawable.ic_payment_24dp));
                        }

                        new AccountPickerDialog(PaymentsActivity.this, getString(R.string.amount), items).show(new ActionCallbacks.ActionListener() {
                            @Override
                            public void onItemAction(int tag, String text) {
                                ListenerHelper.onItemAction(this, tag, text);
                            }

                            @Override
                            public void onItemSelected(int which) {
                                // The picker items were built in the same order as getAmounts, so
                                // the selected index maps straight back to its amount.
                                startPayment(method, method.getAmounts().get(which));
                            }

                            @Override
                            public void onItemChecked(String tag, boolean checked) {
                                ListenerHelper.onItemChecked(this, tag, checked);
                            }
                        });

                    } else if (method.getDefaultAmount() != null) {
                        startPayment(method, method.getDefaultAmount());
                    } else {
                        startPayment(method, 10d);

                    }
                }
            });

        }

        @NonNull
        @Override
        public PaymentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PaymentViewHolder(new RowPaymantsItem(PaymentsActivity.this));
        }

        @Override
        public int getItemCount() {
            return paymentMethods.size();
        }

        public class PaymentViewHolder extends RecyclerView.ViewHolder {

            public PaymentViewHolder(View itemView) {
                super(itemView);
            }
        }


    }
}
