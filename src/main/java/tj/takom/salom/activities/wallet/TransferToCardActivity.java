/*
 * Lists the user's cards for a transfer and offers a row to add a new one. onCreate fills the
 * cards list and builds the screen with an empty cardsContainer between the two headings. It then
 * calls populateCards, which turns each CardInfo into a RowCreditCard inside that container.
 * Tapping a card row opens TransferAmountActivity, and tapping the add row opens
 * AttachCardActivity.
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
import unnamed.ThemeColors;
import unnamed.ViewUtils;

public class TransferToCardActivity extends BaseActivity
{
    /**
     * A holder for one card row: the title text, the number shown in the subtitle, and the
     * drawable resource for the leading icon. As a non-static inner class, each instance is tied
     * to the enclosing activity.
     */
    public class CardInfo
    {
        public String bankName;
        public String cardNumber;
        public int iconResId;

        public CardInfo(String bankName, String cardNumber, int iconResId) {
            this.bankName = bankName;
            this.cardNumber = cardNumber;
            this.iconResId = iconResId;
        }
    }

    /**
     * This is assigned in onCreate before populateCards runs. populateCards dereferences it
     * straight away, so calling that method before the container exists throws a
     * NullPointerException.
     */
    public LinearLayout cardsContainer;
    /**
     * The source for populateCards. Rows appear in list order, and duplicate entries produce
     * duplicate rows.
     */
    public ArrayList<CardInfo> cards = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setupToolbar(getString(R.string.transfer_to_card), true);

        int padding10 = AppController.scaleCeil(10F);
        int padding5 = AppController.scaleCeil(5F);
 
      // The list has to be filled before populateCards runs at the end of onCreate, because rows
      // are built only from what the list holds at that moment.
      cards.add(new CardInfo("Банк Эсхата Visa", "4442 4513 6512 4125", R.drawable.ic_visa));
        cards.add(new CardInfo("Банк Эсхата Visa", "4442 4513 6512 4125", R.drawable.ic_visa));
        cards.add(new CardInfo("Банк Эсхата Master Card", "4442 4513 6512 4125", R.drawable.ic_mastercard));
        cards.add(new CardInfo("Банк Эсхата Visa", "4442 4513 6512 4125", R.drawable.ic_visa));
        cards.add(new CardInfo("Банк Эсхата Visa", "4442 4513 6512 4125", R.drawable.ic_visa));



        final ScrollView scrollView = new ScrollView(this);
        scrollView.setLayoutParams(ViewUtils.createFrameMatchParams());
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setFillViewport(true);
        scrollView.setBackgroundColor(theme.getColor("key_whiteBackground"));
        setContentView(scrollView);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(layout, ViewUtils.createFrameMatchParams());

        TextView creditCardTextView = new TextView(this);
        layout.addView(creditCardTextView, ViewUtils.createWrapHeightLinear());
        creditCardTextView.setText(R.string.choose_card);
        creditCardTextView.setTextColor(theme.getColor("key_rowTextBlack"));
        // The left padding is the sum of the scaled 10 and 5, so the headings roughly line up with
        // the scaled 15 left margin of the card rows.
        creditCardTextView.setPadding(padding10 + padding5, padding10, padding10, padding5);
        creditCardTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F);
        creditCardTextView.setTypeface(ViewUtils.getRobotoTypeface(), Typeface.BOLD);

        // The container is placed now, between the two headings, while its rows come later from
        // populateCards. Its position in the column is fixed here, so the cards appear under the
        // first heading whenever they are filled in.
        cardsContainer = new LinearLayout(this);
        cardsContainer.setOrientation(LinearLayout.VERTICAL);
        layout.addView(cardsContainer, ViewUtils.createFrameMatchWidthParams());

          TextView creditCardTextView2 = new TextView(this);
        layout.addView(creditCardTextView2, ViewUtils.createWrapHeightLinear());
        creditCardTextView2.setText(R.string.add_card_new);
        creditCardTextView2.setTextColor(theme.getColor("key_rowTextBlack"));
        creditCardTextView2.setPadding(padding10 + padding5, padding10, padding10, padding5);
        creditCardTextView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F);
        creditCardTextView2.setTypeface(ViewUtils.getRobotoTypeface(), Typeface.BOLD);

        RowCreditCard rowCreditCard = new RowCreditCard(this);
        LinearLayout.LayoutParams llp = ViewUtils.createWrapHeightLinear();
        llp.setMargins(AppController.scaleCeil(15F), AppController.scaleCeil(10F), AppController.scaleCeil(15F), 0);
        layout.addView(rowCreditCard, llp);
        rowCreditCard.iconView.setImageResource(R.drawable.ic_add_circle);
        rowCreditCard.iconView.setPadding(padding5, 0, padding5, 0);
        rowCreditCard.iconView.setColorFilter(theme.getColor("key_rowTextBlack"));
        rowCreditCard.trailingView.setVisibility(View.GONE);
        rowCreditCard.titleView.setText(R.string.add_card);
        rowCreditCard.subtitleView.setVisibility(View.GONE);
        rowCreditCard.setOnClickListener((view) -> onAddCardClicked(view));



        populateCards();
    }

    public final void populateCards()
    {
        // Clearing first lets a second call replace the rows rather than append a second set.
        cardsContainer.removeAllViews();

        for (CardInfo card : cards) {
            RowCreditCard rowCreditCard = new RowCreditCard(this);
            LinearLayout.LayoutParams llp = ViewUtils.createWrapHeightLinear();
            // LinearLayout does not collapse margins, so the equal top and bottom margins of 10
            // leave a scaled 20 between neighboring cards.
            llp.setMargins(AppController.scaleCeil(15F), AppController.scaleCeil(10F), AppController.scaleCeil(15F), AppController.scaleCeil(10F));
            cardsContainer.addView(rowCreditCard, llp);
            rowCreditCard.iconView.setImageResource(card.iconResId);
            rowCreditCard.trailingView.setImageResource(R.drawable.ic_paypals);
            rowCreditCard.titleView.setText(card.bankName);
            // The subtitle is the localized card_number label, then ": ", then the stored number.
            rowCreditCard.subtitleView.setText(String.format("%s: %s", getString(R.string.card_number), card.cardNumber));
            // The handler ignores which row was tapped, so every card row leads to the same
            // screen.
            rowCreditCard.setOnClickListener((view) -> onCardClicked(view));
        }
    }

    private void onAddCardClicked(View view)
    {
        Intent intent = new Intent(this, AttachCardActivity.class);
        startActivity(intent);
    }

    private void onCardClicked(View view)
    {
        // No extras are attached, so TransferAmountActivity opens with an empty field whichever
        // card was tapped.
        Intent intent = new Intent(this, TransferAmountActivity.class);
        startActivity(intent);
    }
}
