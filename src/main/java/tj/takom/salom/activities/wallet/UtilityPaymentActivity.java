/*
 * Builds a utility payment form. From top to bottom it shows a provider header, a personal account
 * input, a framed block of receiver details, a list of payment cards with an add-card row, an
 * amount input, limit and fee rows, a total and a pay button. Two fields carry state between
 * callbacks: selectedCard, which onCardChecked uses to keep one card checked, and totalRow, which
 * the amount watcher rewrites on each edit through getTotalRow. Both are set inside onCreate, and
 * the callbacks that read them fire only on later user input.
 */
package tj.takom.salom.activities.wallet;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.widgets.rows.RowTextWithValue;
import tj.takom.salom.widgets.rows.RowWalletCardItem;
import tj.takom.salom.widgets.rows.RowWalletEditText;

import unnamed.BaseActivity;
import unnamed.ThemeColors;
import unnamed.ViewUtils;

public class UtilityPaymentActivity extends BaseActivity {

    /**
     * The card currently recorded as checked. It starts as the first card and changes only when
     * another card's check button turns on.
     */
    public RowWalletCardItem selectedCard;
    /**
     * The target of the amount watcher. It is assigned later in onCreate than the watcher is
     * registered, which works because the watcher runs only on edits after onCreate has finished.
     */
    public RowTextWithValue totalRow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupToolbar(getString(R.string.payment), true);

        int padding15 = AppController.scaleCeil(15F);
        int padding10 = AppController.scaleCeil(10F);
        int padding5 = AppController.scaleCeil(5F);

        final ScrollView scrollView = new ScrollView(this);
        scrollView.setLayoutParams(ViewUtils.createFrameMatchParams());
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setFillViewport(true);
        scrollView.setBackgroundColor(theme.getColor("key_whiteBackground"));
        setContentView(scrollView);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(layout, ViewUtils.createFrameMatchParams());

        // The column has padding on the top and sides but none at the bottom; the pay button's own
        // bottom margin ends the screen.
        layout.setPadding(padding15, padding15, padding15, 0);

        // The header row puts the icon on the left with a vertical title and description pair
        // beside it, centered vertically against the icon.
        LinearLayout layoutInfo = new LinearLayout(this);
        layout.addView(layoutInfo, ViewUtils.createWrapHeightLinear());
        layoutInfo.setOrientation(LinearLayout.HORIZONTAL);
        layoutInfo.setGravity(Gravity.CENTER_VERTICAL);

        ImageView iconTarif = new ImageView(this);
        iconTarif.setImageResource(R.drawable.ic_tarif);
        layoutInfo.addView(iconTarif, ViewUtils.createLinearParams(35, 35));

        LinearLayout layoutText = new LinearLayout(this);
        layoutInfo.addView(layoutText, ViewUtils.createWrapHeightLinear());
        layoutText.setOrientation(LinearLayout.VERTICAL);
        layoutText.setPadding(padding10, 0, 0 ,0);

        TextView textView = new TextView(this);
        textView.setTextColor(theme.getColor("key_rowTextBlack"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F);
        textView.setText(R.string.app_name);
        layoutText.addView(textView, ViewUtils.createWrapHeightLinear());

        textView = new TextView(this);
        textView.setTextColor(theme.getColor("key_greyColor"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F);
        textView.setText(R.string.description);
        layoutText.addView(textView, ViewUtils.createWrapHeightLinear());

        RowWalletEditText personalRow = new RowWalletEditText(this);
        LinearLayout.LayoutParams layoutParams = ViewUtils.createWrapHeightLinear();
        layoutParams.setMargins(0, padding15, 0, padding15);
        layout.addView(personalRow, layoutParams);
        personalRow.titleView.setText(R.string.personal_account);
        personalRow.inputView.setHint(R.string.enter_personal_number);

        // The receiver block stacks two children in a FrameLayout. The stroked box is pushed down
        // by padding10, and the caption, added afterwards, is drawn on top at the top-left, so it
        // sits across the box's top border.
        FrameLayout textViewContainer = new FrameLayout(this);
        layoutParams = ViewUtils.createWrapHeightLinear();
        layoutParams.setMargins(0, 0, 0, padding15);
        layout.addView(textViewContainer, layoutParams);

        LinearLayout receiverBoxLayout = new LinearLayout(this);
        FrameLayout.LayoutParams frameLayoutParams = ViewUtils.createMatchWidthParams();
        frameLayoutParams.topMargin = padding10;
        textViewContainer.addView(receiverBoxLayout, frameLayoutParams);
        receiverBoxLayout.setOrientation(LinearLayout.VERTICAL);
        receiverBoxLayout.setBackground(ViewUtils.createStrokedDrawable(Color.TRANSPARENT, padding10, theme.getColor("key_tamosColor"), 3));
        receiverBoxLayout.setPadding(padding10, padding10, padding10, padding10);

        TextView aboutReceiver = new TextView(this);
        frameLayoutParams = ViewUtils.createWrapContentParams();
        frameLayoutParams.leftMargin = AppController.scaleCeil(12F);
        textViewContainer.addView(aboutReceiver, frameLayoutParams);

        // The caption's background matches the screen background, so it hides the stroke where the
        // two cross. Its scaled 2 of side padding leaves a small gap around the text.
        aboutReceiver.setBackgroundColor(theme.getColor("key_whiteBackground"));
        aboutReceiver.setTextColor(theme.getColor("key_tamosColor"));
        aboutReceiver.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F);
        aboutReceiver.setPadding(AppController.scaleCeil(2F), 0, AppController.scaleCeil(2F), 0);
        aboutReceiver.setTypeface(ViewUtils.getRobotoTypeface());
        aboutReceiver.setText(R.string.about_receiver);

        RowTextWithValue rowTextWithValue1 = new RowTextWithValue(this);
        receiverBoxLayout.addView(rowTextWithValue1, ViewUtils.createWrapHeightLinear());
        rowTextWithValue1.titleView.setText("На счету:");
        rowTextWithValue1.valueView.setText("-99.99 TJS");

        RowTextWithValue rowTextWithValue2 = new RowTextWithValue(this);
        receiverBoxLayout.addView(rowTextWithValue2, ViewUtils.createWrapHeightLinear());
        rowTextWithValue2.titleView.setText("Адрес:");
        rowTextWithValue2.valueView.setText("A.Beruni 123");

        RowTextWithValue rowTextWithValue3 = new RowTextWithValue(this);
        receiverBoxLayout.addView(rowTextWithValue3, ViewUtils.createWrapHeightLinear());
        rowTextWithValue3.titleView.setText("Абонент:");
        rowTextWithValue3.valueView.setText("User Userov");

        RowTextWithValue rowTextWithValue4 = new RowTextWithValue(this);
        receiverBoxLayout.addView(rowTextWithValue4, ViewUtils.createWrapHeightLinear());
        rowTextWithValue4.titleView.setText("Показание:");
        rowTextWithValue4.valueView.setText("15862.55");

        TextView creditCardTextView = new TextView(this);
        layout.addView(creditCardTextView, ViewUtils.createWrapHeightLinear());
        creditCardTextView.setText("Выберите способ оплаты");
        creditCardTextView.setAllCaps(true);
        creditCardTextView.setTextColor(theme.getColor("key_greyColor"));
        creditCardTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F);
        creditCardTextView.setTypeface(ViewUtils.getRobotoTypeface());

        // Single selection among these card rows is kept by onCardChecked through selectedCard.
        RadioGroup radioGroup = new RadioGroup(this);
        layout.addView(radioGroup, ViewUtils.createWrapHeightLinear());
        radioGroup.setOrientation(RadioGroup.VERTICAL);
        radioGroup.setPadding(0, padding10, 0, 0);
        for (int i = 0; i < 5; i++) {
            RowWalletCardItem cardItem = new RowWalletCardItem(this);
            LinearLayout.LayoutParams layoutParams1 = ViewUtils.createWrapHeightLinear();
            layoutParams1.bottomMargin = padding5;
            radioGroup.addView(cardItem, layoutParams1);
            cardItem.titleView.setText("Card " + i);
            cardItem.iconView.setImageResource(R.drawable.ic_tarif);
            // The first card is checked before its listener is attached, so no callback fires for
            // it and selectedCard has to be set here by hand. If it were null, a later choice of
            // another card would leave card 0 checked as well.
            if (i == 0) {
                cardItem.checkButton.setChecked(true);
                selectedCard = cardItem;
            }
            // Each loop pass declares a new effectively final cardItem, so every listener reports
            // its own row to onCardChecked.
            cardItem.checkButton.setOnCheckedChangeListener((buttonView, isChecked) -> onCardChecked(cardItem, buttonView, isChecked));
        }

        RowWalletCardItem radioButton5 = new RowWalletCardItem(this);
        LinearLayout.LayoutParams layoutParams1 = ViewUtils.createWrapHeightLinear();
        layoutParams1.setMargins(0, 0, 0, padding10);
        layout.addView(radioButton5, layoutParams1);
        // INVISIBLE rather than GONE keeps the check button's space, so this row's icon and title
        // line up with the card rows above. The row sits outside the RadioGroup and takes no part
        // in selection.
        radioButton5.checkButton.setVisibility(View.INVISIBLE);
        radioButton5.titleView.setText(R.string.add_card);
        radioButton5.iconView.setImageResource(R.drawable.ic_add_circle);
        radioButton5.iconView.setColorFilter(theme.getColor("key_rowTextBlack"));
        radioButton5.setOnClickListener((view) -> onAddCardClicked(view));

        RowWalletEditText amountRow = new RowWalletEditText(this);
        layoutParams = ViewUtils.createWrapHeightLinear();
        layoutParams.setMargins(0, 0, 0, padding15);
        layout.addView(amountRow, layoutParams);
        amountRow.titleView.setText(R.string.amount);
        amountRow.inputView.setHint("Введите сумму, не менее 1.00 TJS");
        // The field uses the number keyboard and a ten-character limit. The text is passed to the
        // total as typed, with no parsing.
        amountRow.inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(10);
        amountRow.inputView.setFilters(fArray);
        amountRow.inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The raw text is copied into the total on every edit: "250" shows "250 TJS", and
                // an emptied field shows " TJS". The initial total set below lasts only until the
                // first edit.
                getTotalRow(UtilityPaymentActivity.this).valueView.setText(String.format("%s TJS", s));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        RowTextWithValue maxAmount = new RowTextWithValue(this);
        layout.addView(maxAmount, ViewUtils.createWrapHeightLinear());
        maxAmount.titleView.setText("Максимальная сумма");
        maxAmount.valueView.setText("99 000.00 TJS");
        maxAmount.titleView.setTextColor(theme.getColor("key_greyColor"));
        maxAmount.valueView.setTextColor(theme.getColor("key_greyColor"));

        RowTextWithValue commission = new RowTextWithValue(this);
        layout.addView(commission, ViewUtils.createWrapHeightLinear());
        commission.titleView.setText("Комиссия");
        commission.valueView.setText("0 %");
        commission.titleView.setTextColor(theme.getColor("key_greyColor"));
        commission.valueView.setTextColor(theme.getColor("key_greyColor"));

        totalRow = new RowTextWithValue(this);
        layoutParams = ViewUtils.createWrapHeightLinear();
        layoutParams.setMargins(0, padding10, 0, padding10);
        layout.addView(totalRow, layoutParams);
        totalRow.titleView.setText("Итого к оплате");
        totalRow.valueView.setText("225.5 TJS");
        totalRow.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F);
        totalRow.valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F);

        Button button = new Button(this);
        button.setText("Оплатить");
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F);
        button.setTextColor(Color.WHITE);
        button.setPadding(AppController.scaleCeil(25F), 0, AppController.scaleCeil(25F), 0);
        button.setBackground(ViewUtils.createRoundedRectDrawable(theme.getColor("key_tamosColor"), padding10));

        // The button is built the same way as the one on the confirm screen. It has a scaled 20
        // bottom margin because the column has no bottom padding.
        LinearLayout.LayoutParams llp = ViewUtils.createLinearParamsWeight(LinearLayout.LayoutParams.WRAP_CONTENT, AppController.scaleCeil(45F), 0F);
        llp.setMargins(0, AppController.scaleCeil(20F), 0, AppController.scaleCeil(20F));
        llp.gravity = Gravity.CENTER_HORIZONTAL;
        layout.addView(button, llp);

        button.setOnClickListener((view) -> {
        });
    }

    // Keeps a single card selected: unchecks the previous one when another is checked
    private void onCardChecked(RowWalletCardItem radioButton, CompoundButton buttonView, boolean isChecked) {
        // Only a check event acts. Unchecking the previous card calls this method again with
        // isChecked false, which does nothing, so there is no loop. An uncheck event leaves
        // selectedCard unchanged.
        if (isChecked) {
            if (selectedCard != null) {
                selectedCard.checkButton.setChecked(false);
            }
            // For example, with card 0 selected, checking card 3 first unchecks card 0 and then
            // records card 3.
            selectedCard = radioButton;
        }
    }

    private void onAddCardClicked(View view) {
        Intent intent = new Intent(this, AttachCardActivity.class);
        startActivity(intent);
    }

    /**
     * A static accessor used by the amount watcher. It returns the field as it stands, which is
     * null until onCreate assigns it.
     */
    public static RowTextWithValue getTotalRow(UtilityPaymentActivity utilityPaymentActivity) {
        return utilityPaymentActivity.totalRow;
    }
}
