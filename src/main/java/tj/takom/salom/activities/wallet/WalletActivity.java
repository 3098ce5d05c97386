/*
 * Builds the wallet screen in code and guards it behind a lock check. openWallet starts this
 * activity only when AppController reports a pass is enabled, and otherwise starts
 * StartLockActivity. onCreate fills the cards list, then stacks three sections inside one
 * scrolling column: a card pager with a dot indicator, a row of five payment shortcuts, and a list
 * of five "useful" rows. Its last step starts LockActivity with request code 96, and
 * onActivityResult closes the wallet unless that request reports success. CardPagerAdapter builds
 * each pager page from the activity's cards list.
 */
package tj.takom.salom.activities.wallet;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import tj.takom.salom.R;
import tj.takom.salom.activities.lock.LockActivity;
import tj.takom.salom.activities.lock.StartLockActivity;
import tj.takom.salom.app.AppController;
import tj.takom.salom.widgets.CircleIndicator;
import tj.takom.salom.widgets.rows.RowWalletCard;
import tj.takom.salom.widgets.rows.RowWalletPayments;
import tj.takom.salom.widgets.rows.RowWalletUseful;

import unnamed.BaseActivity;
import unnamed.GlideManager;
import unnamed.ViewUtils;

public class WalletActivity extends BaseActivity {

    /**
     * Inner (non-static) holder for one pager page: owner name, balance, and the drawable resource
     * used as the card background.
     */
    public class WalletCard {
        public String title;
        public double balance;
        public int imageRes;

        public WalletCard(String title, double balance, int res) {
            this.title = title;
            this.balance = balance;
            this.imageRes = res;
        }
    }


    /**
     * Single entry point for opening the wallet. With no pass set up, the user is sent to
     * StartLockActivity instead, and this activity is not started at all.
     */
    public static void openWallet(Activity activity) {
        if (AppController.getInstance().isPassEnabled()) {
            activity.startActivity(new android.content.Intent(activity, WalletActivity.class));
        } else {
            activity.startActivity(new android.content.Intent(activity, StartLockActivity.class));
        }
    }


    //CARDS pager
    public ArrayList<WalletCard> cards = new ArrayList<>();
    /**
     * Set in onCreate, so it is null before onCreate runs.
     */
    public ViewPager viewPager;

    /**
     * The View parameter exists only so the method can be passed as a click listener through a
     * method reference.
     */
    private void onTransferToCardClick(View u) {
        startActivity(new android.content.Intent(this, TransferToCardActivity.class));
    }

    private void onAllPaymentsClick(View u) {
        startActivity(new android.content.Intent(this, AllPaymentsActivity.class));
    }

    private void onBankCardsClick(View u) {
        startActivity(new android.content.Intent(this, BankCardsActivity.class));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 96, the code passed in onCreate, is examined. Any result code other than
        // RESULT_OK closes the wallet.
        if (requestCode == 96) {
            android.util.Log.d("Base", "onActivityResult: result from lock");
            // The wallet stays open only when both checks pass. A missing "result" extra counts as
            // false, so RESULT_OK without that extra also finishes the activity.
            if (resultCode != RESULT_OK || !data.getBooleanExtra("result", false)) {
                finish();
            }
        }
    }


    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupToolbar(getString(R.string.mobile_wallet), true);

        // Padding and margin units scaled by AppController.scaleCeil: p (from 10) is the outer
        // spacing, and pam (from 5) is the smaller gap under titles and between rows.
        final int p = AppController.scaleCeil(10);
        final int pam = AppController.scaleCeil(5);

        //test cards
        cards.add(new WalletCard("User Userov 1", 101.55, R.drawable.background_new_hd));
        cards.add(new WalletCard("User Userov 2", 934.00, R.drawable.background_new_hd));
        cards.add(new WalletCard("User Userov 3", 255.93, R.drawable.background_new_hd));


        //root
        android.widget.ScrollView svRoot = new android.widget.ScrollView(this);
        svRoot.setLayoutParams(ViewUtils.createFrameMatchParams());
        svRoot.setVerticalScrollBarEnabled(false);
        // Stretches the content to at least the screen height when the sections are shorter than
        // the viewport.
        svRoot.setFillViewport(true);
        svRoot.setBackgroundColor(theme.getColor("key_whiteBackground"));
        setContentView(svRoot);

        android.widget.LinearLayout llRoot = new android.widget.LinearLayout(this);
        llRoot.setOrientation(android.widget.LinearLayout.VERTICAL);
        // A ScrollView holds a single direct child, so every section below is added to llRoot
        // rather than to svRoot.
        svRoot.addView(llRoot, ViewUtils.createFrameMatchParams());

        viewPager = new ViewPager(this);
        // The pager gets a fixed height of scaleCeil(220) and weight 0, so it never takes a share
        // of spare vertical space.
        android.widget.LinearLayout.LayoutParams vpParams = ViewUtils.createLinearParamsWeight(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                AppController.scaleCeil(220),
                0f);
        vpParams.setMargins(p, p, p, pam);
        llRoot.addView(viewPager, vpParams);

        // The adapter reads cards live. The three cards are added above before the adapter is set.
        // Any later change to the list needs notifyDataSetChanged on the adapter so the pager
        // refreshes.
        CardPagerAdapter pagerAdapter = new CardPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);

        CircleIndicator cIndicator = new CircleIndicator(this);
        llRoot.addView(cIndicator, ViewUtils.createWrapHeightLinear());
        cIndicator.setIndicatorParams(p, p, p, ViewUtils.createOvalDrawable(theme.getColor("key_tamosColor")));
        // The adapter is already attached at this point, so the indicator is bound to a pager that
        // has its three pages.
        cIndicator.setViewPager(viewPager);

        //////////PAYMENTS
        android.widget.TextView paymentsTitle = new android.widget.TextView(this);
        llRoot.addView(paymentsTitle, ViewUtils.createWrapHeightLinear());
        paymentsTitle.setText(R.string.payment_and_transfer);
        paymentsTitle.setTextColor(theme.getColor("key_rowTextBlack"));
        paymentsTitle.setPadding(p, p, p, pam);
        paymentsTitle.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 18);
        paymentsTitle.setTypeface(ViewUtils.getRobotoTypeface(), android.graphics.Typeface.BOLD);


        android.widget.LinearLayout llPayments = new android.widget.LinearLayout(this);
        llPayments.setOrientation(android.widget.LinearLayout.HORIZONTAL);
        llRoot.addView(llPayments, ViewUtils.createWrapHeightLinear());
        llPayments.setPadding(p, 0, p, 0);

        RowWalletPayments rowInternet = new RowWalletPayments(this);
        // Width 0 with weight 1 gives each of the five shortcuts an equal fifth of the row, after
        // the p padding on each side.
        llPayments.addView(rowInternet, ViewUtils.createLinearParamsWeight(0, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        rowInternet.label.setText(R.string.inter_net);
        rowInternet.icon.setImageResource(R.drawable.ic_wifi_icon);

        RowWalletPayments rowConnections = new RowWalletPayments(this);
        llPayments.addView(rowConnections, ViewUtils.createLinearParamsWeight(0, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        rowConnections.label.setText(R.string.connections);
        rowConnections.icon.setImageResource(R.drawable.ic_connection);

        RowWalletPayments rowToCard = new RowWalletPayments(this);
        llPayments.addView(rowToCard, ViewUtils.createLinearParamsWeight(0, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        rowToCard.label.setText(R.string.to_card);
        rowToCard.icon.setImageResource(R.drawable.ic_na_kartu);
        // Of the five shortcuts, only this one and rowAll get a click listener in this method.
        rowToCard.setOnClickListener(this::onTransferToCardClick);

        RowWalletPayments rowQR = new RowWalletPayments(this);
        llPayments.addView(rowQR, ViewUtils.createLinearParamsWeight(0, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        rowQR.label.setText(R.string.qr);
        rowQR.icon.setImageResource(R.drawable.ic_qr);


        RowWalletPayments rowAll = new RowWalletPayments(this);
        llPayments.addView(rowAll, ViewUtils.createLinearParamsWeight(0, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        rowAll.label.setText(R.string.all);
        rowAll.icon.setImageResource(R.drawable.ic_list);
        rowAll.setOnClickListener(this::onAllPaymentsClick);


        ///USEFUL


        android.widget.TextView usefulTitle = new android.widget.TextView(this);
        llRoot.addView(usefulTitle, ViewUtils.createWrapHeightLinear());
        usefulTitle.setText(R.string.useful);
        usefulTitle.setTextColor(theme.getColor("key_rowTextBlack"));
        usefulTitle.setPadding(p, p, p, pam);
        usefulTitle.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 18);
        usefulTitle.setTypeface(ViewUtils.getRobotoTypeface(), android.graphics.Typeface.BOLD);

        android.widget.LinearLayout llUseful = new android.widget.LinearLayout(this);
        llRoot.addView(llUseful, ViewUtils.createWrapHeightLinear());
        llUseful.setOrientation(android.widget.LinearLayout.VERTICAL);
        llUseful.setPadding(p, 0, p, p);

        RowWalletUseful rowHistory = new RowWalletUseful(this);
        rowHistory.icon.setImageResource(R.drawable.ic_history);
        rowHistory.title.setText(R.string.history);
        rowHistory.subtitle.setText(R.string.main_page_subhistory);
        // One LayoutParams object is shared by all five rows, so each row gets a pam margin above
        // and below. Changing this object later changes the spacing of every row.
        android.widget.LinearLayout.LayoutParams usefulParams = ViewUtils.createWrapHeightLinear();
        usefulParams.setMargins(0, pam, 0, pam);
        llUseful.addView(rowHistory, usefulParams);

        RowWalletUseful rowBankCards = new RowWalletUseful(this);
        rowBankCards.icon.setImageResource(R.drawable.ic_bankcards);
        rowBankCards.title.setText(R.string.bank_cards);
        rowBankCards.subtitle.setText(R.string.attached_bank_cards);
        llUseful.addView(rowBankCards, usefulParams);
        // The only "useful" row given a click listener here.
        rowBankCards.setOnClickListener(this::onBankCardsClick);

        RowWalletUseful rowRepeatPayments = new RowWalletUseful(this);
        rowRepeatPayments.icon.setImageResource(R.drawable.ic_repeat_payment);
        rowRepeatPayments.title.setText(R.string.repeat_payments);
        rowRepeatPayments.subtitle.setText(R.string.auto_payments);
        llUseful.addView(rowRepeatPayments, usefulParams);

        RowWalletUseful rowTickets = new RowWalletUseful(this);
        rowTickets.icon.setImageResource(R.drawable.ic_tickets);
        rowTickets.title.setText(R.string.tickets);
        rowTickets.subtitle.setText(R.string.tickets_desc);
        llUseful.addView(rowTickets, usefulParams);

        RowWalletUseful rowProtect = new RowWalletUseful(this);
        rowProtect.icon.setImageResource(R.drawable.ic_secure);
        rowProtect.title.setText(R.string.protect_wallet);
        rowProtect.subtitle.setText(R.string.protect_desc);
        llUseful.addView(rowProtect, usefulParams);

        //show the lock screen, result comes back with request code 96
        LockActivity.start6(this, 96);
        lockRequested = true;


    }

    /**
     * Each page is a freshly built RowWalletCard. The view itself is returned as the page key,
     * which is why isViewFromObject can compare the view with the key directly.
     */
    public class CardPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

        public android.content.Context context;

        public CardPagerAdapter(android.content.Context c) {
            this.context = c;
        }

        @Override
        public int getCount() {
            // Read on each call rather than cached, so the count follows the current size of the
            // cards list.
            return WalletActivity.this.cards.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull android.view.View view, @NonNull Object object) {
            return view.equals(object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The pager asks only for positions from 0 to getCount() - 1, so get(position) stays
            // within the list.
            WalletCard card = WalletActivity.this.cards.get(position);

            RowWalletCard cardView = new RowWalletCard(this.context);
            cardView.title.setText(card.title);
            // %s on a double uses Double.toString, so 934.00 is shown as 934.0 and 255.93 as
            // 255.93, in front of " TJS".
            cardView.subtitle.setText(String.format("%s: %s TJS", WalletActivity.this.getString(R.string.balance), card.balance));

            GlideManager.with(this.context)
                    .load(card.imageRes)
                    .centerCrop()
                    .into(cardView.icon);

            // The view must be added to the container before it is returned, because the pager
            // shows only pages that the adapter attached itself.
            container.addView(cardView);

            return cardView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // object is the view returned from instantiateItem, so removing it undoes the addView
            // done there.
            container.removeView((View) object);
        }
    }
}
