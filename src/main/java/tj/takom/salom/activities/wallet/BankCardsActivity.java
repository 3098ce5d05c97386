/*
 * Lists the user's attached bank cards and offers rows for attaching a bank account or a new card.
 * onCreate fills the cards list with fixed entries, then builds a scrolling column: a heading, an
 * empty cardsContainer, a second heading and two action rows. It ends by calling refreshCards to
 * fill the container. refreshCards builds one RowCreditCard per entry in cards, and tapping any
 * card row opens TransferAmountActivity, while both action rows open AttachCardActivity.
 */
package tj.takom.salom.activities.wallet;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.widgets.rows.RowCreditCard;

import unnamed.BaseActivity;
import unnamed.ViewUtils;

public class BankCardsActivity extends BaseActivity {

    /**
     * Source list for refreshCards; the rows on screen match it only as of the last refreshCards
     * call.
     */
    public ArrayList<CardItem> cards = new ArrayList<>();
    /**
     * Created in onCreate, and refreshCards writes into it, so refreshCards must not run before
     * onCreate has built it.
     */
    public LinearLayout cardsContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupToolbar(getString(R.string.bank_cards_and_accounts), true);

        int pad = AppController.scaleCeil(10);
        int pad2 = AppController.scaleCeil(5);

        // All entries share the same number string; only the name and the icon differ.
        cards.add(new CardItem("Банк Пример Visa", "4442 4513 6512 4125", R.drawable.ic_visa));
        cards.add(new CardItem("American Express", "4442 4513 6512 4125", R.drawable.ic_amex));
        cards.add(new CardItem("Банк Пример Master Card", "4442 4513 6512 4125", R.drawable.ic_mastercard));
        cards.add(new CardItem("Банк Пример Union Pay", "4442 4513 6512 4125", R.drawable.ic_union_pay));
        cards.add(new CardItem("PayPal", "4442 4513 6512 4125", R.drawable.ic_paypal));

        ScrollView scrollView = new ScrollView(this);
        scrollView.setLayoutParams(ViewUtils.createFrameMatchParams());
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setFillViewport(true);
        scrollView.setBackgroundColor(theme.getColor("key_whiteBackground"));
        setContentView(scrollView);

        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(rootLayout, ViewUtils.createFrameMatchParams());

        TextView attachedCards = new TextView(this);
        rootLayout.addView(attachedCards, ViewUtils.createWrapHeightLinear());
        attachedCards.setText(R.string.attached_cards);
        attachedCards.setTextColor(theme.getColor("key_rowTextBlack"));
        attachedCards.setPadding(pad + pad2, pad, pad, pad2);
        attachedCards.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        attachedCards.setTypeface(ViewUtils.getRobotoTypeface(), Typeface.BOLD);

        cardsContainer = new LinearLayout(this);
        cardsContainer.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(cardsContainer, ViewUtils.createFrameMatchWidthParams());


        TextView accountsLabel = new TextView(this);
        rootLayout.addView(accountsLabel, ViewUtils.createWrapHeightLinear());
        accountsLabel.setText(R.string.attach_card);
        accountsLabel.setTextColor(theme.getColor("key_rowTextBlack"));
        accountsLabel.setPadding(pad + pad2, pad, pad, pad2);
        accountsLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        accountsLabel.setTypeface(ViewUtils.getRobotoTypeface(), Typeface.BOLD);

        RowCreditCard bankRow = new RowCreditCard(this);
        LinearLayout.LayoutParams bankParams = ViewUtils.createWrapHeightLinear();
        bankParams.setMargins(AppController.scaleCeil(15), AppController.scaleCeil(10),
                AppController.scaleCeil(15), 0);
        rootLayout.addView(bankRow, bankParams);
        bankRow.cardIcon.setImageResource(R.drawable.ic_bankbuilding);
        bankRow.cardIcon.setPadding(pad2, 0, pad2, 0);
        bankRow.cardIcon.setColorFilter(theme.getColor("key_rowTextBlack"));
        bankRow.brandIcon.setVisibility(View.GONE);
        bankRow.title.setText(R.string.attach_bank_acc);
        bankRow.subtitle.setVisibility(View.GONE);
        bankRow.setOnClickListener(this::openAttachBankAccount);

        RowCreditCard cardRow = new RowCreditCard(this);
        // cardRow reuses the same bankParams object as bankRow, so both action rows get
        // scaleCeil(15) at the sides, scaleCeil(10) on top and no bottom margin.
        rootLayout.addView(cardRow, bankParams);
        cardRow.cardIcon.setImageResource(R.drawable.ic_bankcards);
        cardRow.cardIcon.setPadding(pad2, 0, pad2, 0);
        cardRow.cardIcon.setColorFilter(theme.getColor("key_rowTextBlack"));
        cardRow.brandIcon.setVisibility(View.GONE);
        cardRow.title.setText(R.string.attach_new_card);
        cardRow.subtitle.setVisibility(View.GONE);
        cardRow.setOnClickListener(this::openAttachCard);


        // Runs last because it needs both cardsContainer and the filled cards list.
        refreshCards();
    }

    /**
     * Display data for one card row: the name shown as title, the number shown in the subtitle,
     * and the drawable for the row's card icon.
     */
    public class CardItem {
        public int iconRes;
        public String name;
        public String number;

        public CardItem(String name, String number, int iconRes) {
            this.name = name;
            this.number = number;
            this.iconRes = iconRes;
        }
    }

    /**
     * Opens AttachCardActivity, the same screen that openAttachCard opens.
     */
    private void openAttachBankAccount(View view) {
        Intent intent = new Intent(this, AttachCardActivity.class);
        startActivity(intent);
    }

    private void openAttachCard(View view) {
        Intent intent = new Intent(this, AttachCardActivity.class);
        startActivity(intent);
    }

    private void openTransferAmount(View view) {
        Intent intent = new Intent(this, TransferAmountActivity.class);
        startActivity(intent);
    }

    public final void refreshCards() {
        // Clearing first lets refreshCards be called again without duplicating rows.
        cardsContainer.removeAllViews();
        for (CardItem card : cards) {
            RowCreditCard rowCreditCard = new RowCreditCard(this);
            LinearLayout.LayoutParams params = ViewUtils.createWrapHeightLinear();
            params.setMargins(AppController.scaleCeil(15), AppController.scaleCeil(10),
                    AppController.scaleCeil(15), AppController.scaleCeil(10));
            cardsContainer.addView(rowCreditCard, params);
            rowCreditCard.cardIcon.setImageResource(card.iconRes);
            // Every card row gets the same brand icon, whatever the card.
            rowCreditCard.brandIcon.setImageResource(R.drawable.ic_paypals);
            rowCreditCard.title.setText(card.name);
            // The subtitle joins the localized card number label and the stored number, giving
            // "<label>: 4442 4513 6512 4125".
            rowCreditCard.subtitle.setText(String.format("%s: %s",
                    getString(R.string.card_number), card.number));
            // Each card row starts TransferAmountActivity with an Intent that carries no extras.
            rowCreditCard.setOnClickListener(this::openTransferAmount);
        }
    }
}
