/*
 * Shows the details of one plan taken from the static field selectedPlan: its name as the toolbar
 * title, a centred RowPlan with the name and description and its footer hidden, a card with the
 * price and currency, and a select button. selectedPlan must be set before the activity is
 * created, because onCreate reads its fields directly and a null value throws
 * NullPointerException.
 */
package tj.takom.salom.activities.settings;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;

import app.utils.protocols.BillingMethods;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.widgets.rows.RowPlan;

import unnamed.ViewUtils;
import unnamed.BaseActivity;

public class PlanInfoActivity extends BaseActivity {

    /**
     * Static, so it is shared by every instance and keeps whichever plan was assigned last, until
     * it is reassigned.
     */
    public static BillingMethods.Plan selectedPlan;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScrollView scrollView = new ScrollView(this);
        scrollView.setLayoutParams(ViewUtils.matchParentParams());
        scrollView.setBackgroundColor(theme.getColor("key_mainBackground"));
        // fillViewport lets the inner layout stretch to at least the screen height.
        scrollView.setFillViewport(true);
        setContentView(scrollView);

        setupToolbar(selectedPlan.commercialName, true);

        LinearLayout linearLayout = new LinearLayout(this);
        scrollView.addView(linearLayout, ViewUtils.matchParentParams());
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        RowPlan planView = new RowPlan(this);
        LayoutParams planViewParams = ViewUtils.linearParams();
        planViewParams.setMargins(0, AppController.scaleCeil(25), 0, AppController.scaleCeil(15));
        linearLayout.addView(planView, planViewParams);
        planView.titleView.setText(selectedPlan.commercialName);
        planView.titleView.setGravity(Gravity.CENTER);
        planView.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        planView.subtitleView.setText(selectedPlan.description);
        planView.subtitleView.setGravity(Gravity.CENTER);
        // The footer row is not used on this screen; only the title and subtitle show.
        planView.footerRow.setVisibility(View.GONE);

        CardView descriptionCardView = new CardView(this);
        LayoutParams descriptionCardViewParams = ViewUtils.linearParams();
        descriptionCardViewParams.setMargins(0, AppController.scaleCeil(5), 0, AppController.scaleCeil(10));
        linearLayout.addView(descriptionCardView, descriptionCardViewParams);

        descriptionCardView.setCardBackgroundColor(theme.getColor("key_blockView"));
        descriptionCardView.setCardElevation(AppController.scaleCeil(1));
        descriptionCardView.setRadius(0);

        LinearLayout descriptionLayout = new LinearLayout(this);
        // A horizontal row centred in the card: icon, "price" label, then the value.
        descriptionCardView.addView(descriptionLayout, ViewUtils.cardParams());
        descriptionLayout.setPadding(0, AppController.scaleCeil(10), 0, AppController.scaleCeil(10));
        descriptionLayout.setGravity(Gravity.CENTER);
        descriptionLayout.setOrientation(LinearLayout.HORIZONTAL);

        ImageView priceImage = new ImageView(this);
        priceImage.setColorFilter(theme.getColor("key_tamosColor"));
        priceImage.setImageResource(R.drawable.ic_wallet);
        descriptionLayout.addView(priceImage, ViewUtils.sizeParams(30, 30));

        TextView priceTextView = new TextView(this);
        descriptionLayout.addView(priceTextView, ViewUtils.wrapParams());
        priceTextView.setTextColor(theme.getColor("key_tamosColor"));
        priceTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        priceTextView.setTypeface(ViewUtils.getTypeface());
        priceTextView.setAllCaps(true);
        priceTextView.setPadding(AppController.scaleCeil(7), 0, 0, 0);
        priceTextView.setText(R.string.price);

        TextView priceValueTextView = new TextView(this);
        descriptionLayout.addView(priceValueTextView, ViewUtils.wrapParams());
        priceValueTextView.setPadding(AppController.scaleCeil(5), 0, 0, 0);
        priceValueTextView.setTextColor(theme.getColor("key_tamosColor"));
        priceValueTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        priceValueTextView.setTypeface(ViewUtils.getTypeface(), Typeface.BOLD);
        // Formats both fields with %s. For example, price 15 and currency cur give "15 cur", and a
        // null field prints as "null".
        priceValueTextView.setText(String.format("%s %s", selectedPlan.price, selectedPlan.currency));

        AppCompatButton setTarifButton = new AppCompatButton(this);
        setTarifButton.setPadding(AppController.scaleCeil(15), 0, AppController.scaleCeil(15), 0);
        setTarifButton.setTypeface(ViewUtils.getTypeface(), Typeface.BOLD);
        setTarifButton.setGravity(Gravity.CENTER);
        setTarifButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        setTarifButton.setTextColor(theme.getColor("key_rowTextBlack"));
        setTarifButton.setText(R.string.select_tarif);
        setTarifButton.setBackground(AppController.getDrawableRes(R.drawable.bg_button_border));
        // Wraps its width and is 47 scaled units tall. The 50-unit top margin separates it from
        // the price card, and CENTER_HORIZONTAL centres it across the screen.
        LayoutParams setTarifButtonParams = ViewUtils.weightedParams(LayoutParams.WRAP_CONTENT, AppController.scaleCeil(47), 0f);
        setTarifButtonParams.setMargins(0, AppController.scaleCeil(50), 0, AppController.scaleCeil(10));
        setTarifButtonParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        linearLayout.addView(setTarifButton, setTarifButtonParams);

        setTarifButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
}
