/*
 * Shows the payment categories as a tappable list under a search box, and opens the utility
 * payment screen when a category is tapped. onCreate fills the payments list first, then builds a
 * vertical layout that holds the search field and a RecyclerView backed by PaymentsAdapter. The
 * adapter reads its rows from the activity's payments list through getPayments, so it reflects
 * that list as it stands when rows are bound. A tap on a row goes from the row's click listener to
 * the adapter's AdapterListener, then through onPaymentSelected to openUtilityPayment, which
 * starts UtilityPaymentActivity.
 */
package tj.takom.salom.activities.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.widgets.rows.RowProfileItem;

import unnamed.AdapterListener;
import unnamed.BaseActivity;
import unnamed.DividerDecoration;
import unnamed.ViewUtils;

public class AllPaymentsActivity extends BaseActivity {

    /**
     * Shared with PaymentsAdapter, which reads it both for the item count and for each bound row;
     * onCreate fills it before the adapter is attached.
     */
    public List<PaymentItem> payments = new ArrayList<>();
    public PaymentsAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupToolbar(getString(R.string.payment_and_transfer), true);
        // Value from AppController.scaleCeil(10), reused as the search field's side padding and as
        // its margins on all four sides.
        int pad = AppController.scaleCeil(10);


        // Rows appear in the order they are added here; the ids run "0" to "5" and then "7", and
        // the adapter reads only title and iconRes.
        payments.add(new PaymentItem("0", "Мобильная связь", R.drawable.ic_connection));
        payments.add(new PaymentItem("1", "Коммунальные услуги", R.drawable.ic_komm_usl));
        payments.add(new PaymentItem("2", "Интернет и IP телефония", R.drawable.ic_wifi_icon));
        payments.add(new PaymentItem("3", "NGN и городская связь", R.drawable.ic_phone_statcionary));
        payments.add(new PaymentItem("4", "Зарубежные операторы", R.drawable.ic_zaroper));
        payments.add(new PaymentItem("5", "Игры и онлайн-развлечения", R.drawable.ic_gamesonline));
        payments.add(new PaymentItem("7", "Оплата по QR", R.drawable.ic_qr));

        LinearLayout wrapper = new LinearLayout(this);
        setContentView(wrapper, ViewUtils.createMatchParams());
        wrapper.setOrientation(LinearLayout.VERTICAL);
        wrapper.setBackgroundColor(theme.getColor("key_whiteBackground"));

        final EditText searchEdit = new EditText(this);
        searchEdit.setHint(R.string.search);
        searchEdit.setPadding(pad, 0, pad, 0);
        searchEdit.setSingleLine(true);
        searchEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        searchEdit.setHintTextColor(theme.getColor("key_greyColor"));
        searchEdit.setTextColor(theme.getColor("key_rowTextBlack"));
        searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Caps the query at 48 characters, and the single-line setting keeps it on one line.
        searchEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(48)});
        searchEdit.setBackground(ViewUtils.createRoundedRectDrawable(theme.getColor("key_deviderGrey"), AppController.scaleCeil(15)));
        LinearLayout.LayoutParams params = ViewUtils.createLinearParamsWeight(-1, AppController.scaleCeil(38), 0);
        params.setMargins(pad, pad, pad, pad);
        wrapper.addView(searchEdit, params);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Empty text is skipped; otherwise the text is trimmed and lower-cased, so "  Игры
                // " becomes "игры".
                if (!TextUtils.isEmpty(text)) {
                    String filterText = text.toString().trim().toLowerCase();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        FrameLayout layoutRec = new FrameLayout(this);
        // -1 for both width and height is MATCH_PARENT, so the list container takes the space left
        // below the search field.
        wrapper.addView(layoutRec, -1, -1);

        RecyclerView recyclerView = new RecyclerView(this);
        layoutRec.addView(recyclerView, ViewUtils.createMatchParams());
        recyclerView.addItemDecoration(new DividerDecoration(ViewUtils.createDividerDrawable(), AppController.scaleCeil(50)));
        recyclerView.setAdapter(adapter = new PaymentsAdapter());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // notifyItemClicked calls the listener directly, so the listener must be set before any
        // row can be tapped; rows are only tappable once bound and laid out, which happens after
        // onCreate returns.
        adapter.setListener(new AdapterListener() { @Override public void onItemClick(Object o, int p, String t) { onPaymentSelected(o, p, t); } });
    }

    /**
     * Receives the tapped PaymentItem, its adapter position and a title (always null from
     * PaymentsAdapter), and hands them on to openUtilityPayment.
     */
    public void onPaymentSelected(Object sender, int pos, String title) {
        openUtilityPayment(sender, pos, title);
    }

    /**
     * Starts UtilityPaymentActivity with an Intent that carries no extras.
     */
    private void openUtilityPayment(Object sender, int pos, String title) {
        Intent intent = new Intent(this, UtilityPaymentActivity.class);
        startActivity(intent);
    }

    private List<PaymentItem> getPayments() {
        return payments;
    }

    /**
     * Binds each PaymentItem from getPayments to a RowProfileItem row and forwards row taps to the
     * AdapterListener set through setListener.
     */
    public class PaymentsAdapter extends RecyclerView.Adapter<PaymentsAdapter.PaymentViewHolder> {

        public AdapterListener listener;

        public void setListener(AdapterListener listener) {
            this.listener = listener;
        }

        @Override
        public PaymentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every view type gets the same row widget, and the holder adds nothing beyond the
            // base ViewHolder.
            return new PaymentViewHolder(new RowProfileItem(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(PaymentViewHolder holder, int position) {
            RowProfileItem view = (RowProfileItem) holder.itemView;
            PaymentItem payment = getPayments().get(position);
            view.trailingArrow.setVisibility(View.VISIBLE);
            view.nameText.setText(payment.title);
            view.leadingImage.setImageResource(payment.iconRes);
            // The click listener is replaced on every bind, and the lambda captures this bind's
            // item and position, so a recycled row reports the item it currently shows.
            view.setOnClickListener(view1 -> notifyItemClicked(payment, position, view1));
        }

        private void notifyItemClicked(PaymentItem payment, int position, View view) {
            // The item itself is passed as the sender object and the title argument is always
            // null.
            listener.onItemClick(payment, position, null);
        }

        @Override
        public int getItemCount() {
            return getPayments().size();
        }

        public final class PaymentViewHolder extends RecyclerView.ViewHolder {
            public PaymentViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Holds one category: an id, the title shown in the row, and the drawable resource id used as
     * the row's leading image.
     */
    public class PaymentItem {
        public String id;
        public String title;
        public int iconRes;

        public PaymentItem(String id, String title, int iconRes) {
            this.id = id;
            this.title = title;
            this.iconRes = iconRes;
        }
    }
}
