/*
 * Shows a read-only summary of a transfer before it is confirmed: a source row, a destination row,
 * the amount and a commission row, stacked above a confirm button. Callers open it through start,
 * which stores the amount under the "amount" extra, and onCreate reads that same key back for the
 * amount row, so the two keys must stay in step. The whole screen is built in code in a single
 * onCreate pass, with no layout resource and no state kept between calls.
 */
package tj.takom.salom.activities.wallet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.widgets.rows.RowWalletUseful;

import unnamed.BaseActivity;
import unnamed.ThemeColors;
import unnamed.ViewUtils;

public class ConfirmActivity extends BaseActivity
{
    /**
     * Launches the screen from the given activity, with the amount carried as a double extra.
     * TransferAmountActivity passes the digits the user typed, so 123 entered there arrives here
     * as 123.0.
     */
    public static void start(Activity activity, double amount)
    {
        Intent intent = new Intent(activity, ConfirmActivity.class);
        intent.putExtra("amount", amount);

        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setupToolbar(getString(R.string.wallet_confirm), true);

        int padding15 = AppController.scaleCeil(15F);
        int padding10 = AppController.scaleCeil(10F);
        int padding5 = AppController.scaleCeil(5F);
 
        final ScrollView scrollView = new ScrollView(this);
        scrollView.setLayoutParams(ViewUtils.createFrameMatchParams());
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setFillViewport(true);
        scrollView.setBackgroundColor(theme.getColor("key_whiteBackground"));
        setContentView(scrollView);

        // A ScrollView holds only one direct child, so every element below goes into this vertical
        // column, and the order of the addView calls is the order on screen.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(layout, ViewUtils.createFrameMatchParams());

        layout.setPadding(padding15, 0, padding15, 0);

        ImageView iconTarif = new ImageView(this);
        iconTarif.setImageResource(R.drawable.ic_confirm_image);

        // The image size comes straight from createLinearParams with 180 by 180. Because the
        // column is vertical, CENTER_HORIZONTAL centers the image, and the equal scaled 20 margins
        // set it apart from the toolbar and from the first label.
        LinearLayout.LayoutParams ll40 = ViewUtils.createLinearParams(180, 180);

    ll40.gravity = Gravity.CENTER_HORIZONTAL;
    ll40.setMargins(0, AppController.scaleCeil(20F), 0, AppController.scaleCeil(20F));
        layout.addView(iconTarif, ll40);

        // Each section is a bold 14sp label followed by a RowWalletUseful. The four labels repeat
        // the same color, padding, size and typeface, so a style change has to be made in each of
        // them.
        TextView creditCardTextView = new TextView(this);
        layout.addView(creditCardTextView, ViewUtils.createWrapHeightLinear());
        creditCardTextView.setText(R.string.choose_card);
        creditCardTextView.setTextColor(theme.getColor("key_rowTextBlack"));
        creditCardTextView.setPadding(0, padding10, 0, padding5);
        creditCardTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F);
        creditCardTextView.setTypeface(ViewUtils.getRobotoTypeface(), Typeface.BOLD);

        RowWalletUseful account = new RowWalletUseful(this);
        layout.addView(account,ViewUtils.createWrapHeightLinear());
        account.iconView.setImageResource(R.drawable.ic_tarif);
        // The trailing view is hidden on all four rows of this screen, so each row shows only its
        // icon and its text.
        account.trailingView.setVisibility(View.GONE);
        // Passing null clears any color filter on the icon, so this drawable shows in its own
        // colors. The destination row below does not clear it and keeps whatever filter
        // RowWalletUseful applies, if any.
        account.iconView.setColorFilter(null);
        account.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        account.titleView.setText("Salom Account");
        account.subtitleView.setText("Number: +992 00 123 4567");

        TextView creditCardTextView2 = new TextView(this);
        layout.addView(creditCardTextView2, ViewUtils.createWrapHeightLinear());
        creditCardTextView2.setText(R.string.transfer_amount_to);
        creditCardTextView2.setTextColor(theme.getColor("key_rowTextBlack"));
        creditCardTextView2.setPadding(0, padding10, 0, padding5);
        creditCardTextView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F);
        creditCardTextView2.setTypeface(ViewUtils.getRobotoTypeface(), Typeface.BOLD);

        RowWalletUseful account2 = new RowWalletUseful(this);
        layout.addView(account2,ViewUtils.createWrapHeightLinear());
        account2.iconView.setImageResource(R.drawable.ic_bankcards);
        account2.trailingView.setVisibility(View.GONE);
        account2.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        account2.titleView.setText("Eskhata Card Visa");
        account2.subtitleView.setText("Number: 4485 1452 **** ****");


        TextView creditCardTextView3 = new TextView(this);
        layout.addView(creditCardTextView3, ViewUtils.createWrapHeightLinear());
        creditCardTextView3.setText(R.string.transfer_amount);
        creditCardTextView3.setTextColor(theme.getColor("key_rowTextBlack"));
        creditCardTextView3.setPadding(0, padding10, 0, padding5);
        creditCardTextView3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F);
        creditCardTextView3.setTypeface(ViewUtils.getRobotoTypeface(), Typeface.BOLD);

        RowWalletUseful account3 = new RowWalletUseful(this);
        layout.addView(account3,ViewUtils.createWrapHeightLinear());
        account3.iconView.setImageResource(R.drawable.ic_koshelyok);
        account3.trailingView.setVisibility(View.GONE);
        // The amount is printed with %s, which uses Double.toString. So 123 arrives as 123.0 and
        // shows as "123.0 TJS", and a missing extra falls back to 0.0 and shows "0.0 TJS". The at
        // most six digits sent by TransferAmountActivity stay below 10^7, so the exponent form
        // never appears.
        account3.titleView.setText(String.format("%s TJS", getIntent().getDoubleExtra("amount", 0.00)));
        // Centering the title and hiding the subtitle turns the row into a single value line. The
        // commission row below is set up the same way.
        account3.titleView.setGravity(Gravity.CENTER);
        account3.subtitleView.setVisibility(View.GONE);

        TextView creditCardTextView5 = new TextView(this);
        layout.addView(creditCardTextView5, ViewUtils.createWrapHeightLinear());
        creditCardTextView5.setText(R.string.commission);
        creditCardTextView5.setTextColor(theme.getColor("key_rowTextBlack"));
        creditCardTextView5.setPadding(0, padding10, 0, padding5);
        creditCardTextView5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F);
        creditCardTextView5.setTypeface(ViewUtils.getRobotoTypeface(), Typeface.BOLD);

        RowWalletUseful account5 = new RowWalletUseful(this);
        layout.addView(account5,ViewUtils.createWrapHeightLinear());
        account5.iconView.setImageResource(R.drawable.ic_coins);
        account5.trailingView.setVisibility(View.GONE);
        account5.titleView.setText("00.0%");
        account5.titleView.setGravity(Gravity.CENTER);
        account5.subtitleView.setVisibility(View.GONE);

        Button button = new Button(this);
        button.setText(R.string.confirm);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F);
        button.setTextColor(Color.WHITE);
        button.setPadding(AppController.scaleCeil(25F), 0, AppController.scaleCeil(25F), 0);
        button.setBackground(ViewUtils.createRoundedRectDrawable(theme.getColor("key_tamosColor"), padding10));

        // The width wraps the text plus the scaled 25 of side padding, and the height is fixed at
        // a scaled 45. Zero weight keeps the button from stretching, and CENTER_HORIZONTAL centers
        // it in the column.
        LinearLayout.LayoutParams llp = ViewUtils.createLinearParamsWeight(LinearLayout.LayoutParams.WRAP_CONTENT, AppController.scaleCeil(45F), 0F);
        llp.setMargins(0, AppController.scaleCeil(20F), 0, padding10);
        llp.gravity = Gravity.CENTER_HORIZONTAL;
        layout.addView(button, llp);

        button.setOnClickListener((view) -> {
        });
    }


}
