/*
 * Builds, entirely in code, a screen that shows the account's current plan: a header with the plan
 * name and description, a card of usage packs, a balance card and a usage box with two period
 * tabs. onCreate creates every view up front, with the content hidden. bindPlan then fills the
 * views from the Plan held in currentPlanHolder and shows either the content or noPlanView. A
 * Realm change listener on that Plan sends each change through onPlanChanged and refreshPlan back
 * into bindPlan on the UI thread, and onDestroy detaches it. requestCurrentPlan asks the server
 * for the plan over the WebSocket; it runs only while the client is connected.
 */
package tj.takom.salom.activities.settings;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.utils.protocols.BillingMethods;
import app.utils.protocols.ProtocolMethods;

import java.util.Locale;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.widgets.rows.RowBalanceItem;
import tj.takom.salom.widgets.rows.RowProfileItem;
import tj.takom.salom.widgets.rows.RowTarifPack;

import unnamed.ResultListener;
import unnamed.Plan;
import io.realm.RealmModel;
import unnamed.Usage;
import unnamed.ProfileRecord2;
import unnamed.PhoneFormatter;
import unnamed.ViewUtils;
import unnamed.BaseActivity;
import unnamed.AccountStore;

public class PlanActivity extends BaseActivity {

    /**
     * The two period tabs. setPeriodSelected restyles both together so that one is filled and the
     * other outlined.
     */
    public TextView todayTab;
    public TextView last7DaysTab;

    /**
     * headerFrame stacks headerImage under the translucent headerLayout. The image's height is
     * copied from the frame's measured height once layout has run.
     */
    public FrameLayout headerFrame;
    public LinearLayout contentLayout;
    public ImageView headerImage;

    /**
     * noPlanView sits beside contentLayout in scrollFrame. bindPlan makes exactly one of the two
     * visible.
     */
    public TextView noPlanView;
    public TextView tarifNameView;
    public TextView tarifSubtitleView;
    public TextView availableLabel;

    /**
     * balanceItem is created hidden, and nothing in this class shows it. bindPlan still writes the
     * formatted main balance into it. helpItem receives the secondary balance.
     */
    public RowBalanceItem balanceItem;
    public RowBalanceItem helpItem;

    /**
     * A horizontal row that bindPlan clears and refills with one equal-width RowTarifPack per
     * Usage.
     */
    public LinearLayout packsContainer;

    /**
     * The Realm-backed Plan taken from the account. When it is null or no longer valid, bindPlan
     * shows noPlanView instead of the content.
     */
    public Plan currentPlanHolder = null;
    /**
     * Kept in a field so onDestroy can remove exactly the listener that was registered.
     */
    public ResultListener<RealmModel> balanceListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no account, the activity finishes before any view or listener exists. onDestroy
        // copes with that because both fields are still null.
        ProfileRecord2 account = AccountStore.getInstance().getAccount();

        if (account == null) {
            finish();
            return;
        }

        setupToolbar(account.getUser().getDisplayName(true), true);

        // fillViewport stretches scrollFrame to the screen height. This lets noPlanView centre
        // itself in the visible area even while contentLayout is GONE.
        ScrollView scrollView = new ScrollView(this);
        scrollView.setLayoutParams(ViewUtils.matchParentParams());
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setFillViewport(true);
        scrollView.setBackgroundColor(theme.getColor("key_mainBackground"));
        setContentView(scrollView);

        // Scaled sizes reused below as paddings, margins, card elevation and corner radii.
        Typeface TYPE_RUBIK = ViewUtils.getTypeface();
        int SIZE_WIDTH = AppController.scaleCeil(12);
        int SIZE_HEIGHT = AppController.scaleCeil(10);
        int TEXT_VIEW_PADDING = AppController.scaleCeil(5);

        FrameLayout scrollFrame = new FrameLayout(this);
        scrollView.addView(scrollFrame, ViewUtils.frameParams());

        contentLayout = new LinearLayout(this);
        scrollFrame.addView(contentLayout, ViewUtils.frameContentParams());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // Kept GONE until bindPlan has data, so empty views never flash on screen.
        contentLayout.setVisibility(View.GONE);

        headerFrame = new FrameLayout(this);
        contentLayout.addView(headerFrame, ViewUtils.linearParams());

        headerImage = new ImageView(this);
        // Added at 0x0 so the image never drives the frame's size. bindPlan's pre-draw listener
        // later gives it full width and the frame's measured height, so it covers the whole header
        // behind the text.
        headerFrame.addView(headerImage, 0, 0);
        headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        headerImage.setImageResource(R.drawable.tarif_image);

        LinearLayout headerLayout = new LinearLayout(this);
        // The 40-unit bottom padding leaves room for the card below. That card's negative top
        // margin pulls it 35 units up over the header, and the padding keeps the subtitle clear of
        // it.
        headerLayout.setPadding(SIZE_HEIGHT, SIZE_HEIGHT, SIZE_HEIGHT, AppController.scaleCeil(40));
        headerFrame.addView(headerLayout, ViewUtils.frameParams());
        // ARGB with alpha 0x80 of 0xff: a half-transparent white wash that lets the header image
        // show through.
        headerLayout.setBackgroundColor((int) 0x80ffffff);
        headerLayout.setOrientation(LinearLayout.VERTICAL);

        TextView currentTarifTextView = new TextView(this);
        currentTarifTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        currentTarifTextView.setTextColor(Color.BLACK);
        currentTarifTextView.setText(R.string.your_current_tarif);
        currentTarifTextView.setTypeface(TYPE_RUBIK);
        headerLayout.addView(currentTarifTextView, ViewUtils.linearParams());

        tarifNameView = new TextView(this);
        tarifNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34);
        tarifNameView.setTextColor(Color.BLACK);
        tarifNameView.setPadding(0, 0, 0, TEXT_VIEW_PADDING);
        tarifNameView.setTypeface(TYPE_RUBIK, Typeface.BOLD);
        headerLayout.addView(tarifNameView, ViewUtils.linearParams());

        tarifSubtitleView = new TextView(this);
        tarifSubtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tarifSubtitleView.setTextColor(Color.BLACK);
        tarifSubtitleView.setTypeface(TYPE_RUBIK);
        headerLayout.addView(tarifSubtitleView, ViewUtils.linearParams());

        CardView availableToYouCardView = new CardView(this);
        LayoutParams availableToYouCardViewLayoutParams = ViewUtils.linearParams();
        // The negative top margin makes this card overlap the bottom of the header.
        availableToYouCardViewLayoutParams.setMargins(SIZE_WIDTH,
                -AppController.scaleCeil(35), SIZE_WIDTH, SIZE_HEIGHT);
        contentLayout.addView(availableToYouCardView, availableToYouCardViewLayoutParams);

        availableToYouCardView.setCardBackgroundColor(theme.getColor("key_blockView"));
        availableToYouCardView.setCardElevation(SIZE_HEIGHT);
        availableToYouCardView.setContentPadding(SIZE_HEIGHT, SIZE_HEIGHT, SIZE_HEIGHT, SIZE_HEIGHT);
        availableToYouCardView.setRadius(AppController.scaleCeil(8));

        LinearLayout availableToYouLayout = new LinearLayout(this);
        availableToYouLayout.setOrientation(LinearLayout.VERTICAL);
        availableToYouCardView.addView(availableToYouLayout, ViewUtils.linearParams());

        availableLabel = new TextView(this);
        availableLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        availableLabel.setTextColor(theme.getColor("key_rowTextBlack"));
        availableLabel.setTypeface(TYPE_RUBIK);
        availableLabel.setText(R.string.avialable_to_you);
        availableToYouLayout.addView(availableLabel, ViewUtils.linearParams());

        packsContainer = new LinearLayout(this);
        packsContainer.setOrientation(LinearLayout.HORIZONTAL);
        availableToYouLayout.addView(packsContainer, ViewUtils.linearParams());
        packsContainer.setPadding(0, 0, 0, 0);

        CardView balanceCardView = new CardView(this);
        LayoutParams balanceCardViewParams = ViewUtils.linearParams();
        balanceCardViewParams.setMargins(SIZE_WIDTH, SIZE_HEIGHT, SIZE_WIDTH, SIZE_HEIGHT);
        contentLayout.addView(balanceCardView, balanceCardViewParams);

        balanceCardView.setCardBackgroundColor(theme.getColor("key_blockView"));
        balanceCardView.setCardElevation(SIZE_HEIGHT);
        balanceCardView.setRadius(AppController.scaleCeil(8));

        LinearLayout balanceCardViewLayout = new LinearLayout(this);
        balanceCardViewLayout.setOrientation(LinearLayout.VERTICAL);
        balanceCardView.addView(balanceCardViewLayout, ViewUtils.linearParams());

        balanceItem = new RowBalanceItem(this);
        balanceCardViewLayout.addView(balanceItem, ViewUtils.linearParams());

        balanceItem.setName(getString(R.string.current_balance));
        balanceItem.setImage(R.drawable.ic_wallet);
        balanceItem.setVisibility(View.GONE);

        // A 1-pixel-high divider between the two balance rows. It is hidden along with
        // balanceItem.
        View divider = new View(this);
        divider.setVisibility(View.GONE);
        LayoutParams dividerParams = ViewUtils.weightedParams(LayoutParams.MATCH_PARENT, 1, 0f);
        dividerParams.setMarginStart(SIZE_HEIGHT);

        balanceCardViewLayout.addView(divider, dividerParams);
        divider.setBackgroundColor(theme.getColor("key_deviderGrey"));

        helpItem = new RowBalanceItem(this);
        balanceCardViewLayout.addView(helpItem, ViewUtils.linearParams());
        helpItem.setName(getString(R.string.help_null));
        helpItem.setImage(R.drawable.ic_help);

        // This label and serviceBoxCardView are created GONE and never made visible here. The
        // usage rows inside keep the fixed texts set below, because bindPlan does not update them.
        TextView usedTextView = new TextView(this);
        usedTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        usedTextView.setTextColor(theme.getColor("key_rowTextBlack"));
        usedTextView.setText(R.string.used);
        usedTextView.setTypeface(TYPE_RUBIK);
        usedTextView.setVisibility(View.GONE);
        usedTextView.setPadding(SIZE_WIDTH, AppController.scaleCeil(20), 0, TEXT_VIEW_PADDING);
        contentLayout.addView(usedTextView, ViewUtils.linearParams());

        CardView serviceBoxCardView = new CardView(this);
        serviceBoxCardView.setVisibility(View.GONE);
        LayoutParams serviceBoxCardViewParams = ViewUtils.linearParams();
        serviceBoxCardViewParams.setMargins(0, 0, 0, SIZE_WIDTH);
        contentLayout.addView(serviceBoxCardView, serviceBoxCardViewParams);

        serviceBoxCardView.setCardBackgroundColor(theme.getColor("key_blockView"));

        LinearLayout serviceBoxLayout = new LinearLayout(this);
        serviceBoxLayout.setOrientation(LinearLayout.VERTICAL);
        serviceBoxCardView.addView(serviceBoxLayout, ViewUtils.linearParams());

        LinearLayout tabsLayout = new LinearLayout(this);
        tabsLayout.setOrientation(LinearLayout.HORIZONTAL);
        tabsLayout.setPadding(AppController.scaleCeil(50), SIZE_HEIGHT, AppController.scaleCeil(50), SIZE_HEIGHT);
        serviceBoxLayout.addView(tabsLayout, ViewUtils.linearParams());

        todayTab = new TextView(this);
        todayTab.setText("\u0417\u0430 \u0441\u0435\u0433\u043e\u0434\u043d\u044f");
        todayTab.setPadding(0, TEXT_VIEW_PADDING, 0, TEXT_VIEW_PADDING);
        todayTab.setSingleLine(true);
        todayTab.setGravity(Gravity.CENTER_HORIZONTAL);
        todayTab.setTextColor(Color.WHITE);
        // Initial style for the selected tab; setPeriodSelected(true) later applies the same look.
        todayTab.setBackground(ViewUtils.roundedDrawable(theme.getColor("key_tamosColor"), TEXT_VIEW_PADDING, 0, 0, TEXT_VIEW_PADDING));
        tabsLayout.addView(todayTab, ViewUtils.weightedParams(0, LayoutParams.WRAP_CONTENT, 1));

        // Tab clicks only restyle the tabs through setPeriodSelected. The row values do not
        // change.
        todayTab.setOnClickListener(this::onTodayClick);

        last7DaysTab = new TextView(this);
        last7DaysTab.setText("\u041f\u043e\u0441\u043b\u0435\u0434\u043d\u0438\u0435 7 \u0434\u043d\u0435\u0439");
        last7DaysTab.setPadding(0, TEXT_VIEW_PADDING, 0, TEXT_VIEW_PADDING);
        last7DaysTab.setSingleLine(true);
        last7DaysTab.setGravity(Gravity.CENTER_HORIZONTAL);
        tabsLayout.addView(last7DaysTab, ViewUtils.weightedParams(0, LayoutParams.WRAP_CONTENT, 1));

        last7DaysTab.setOnClickListener(this::onLast7DaysClick);

        // A full-width divider under the tabs. The row dividers below use an inset of 50 units
        // instead.
        View dividerOne = new View(this);
        serviceBoxLayout.addView(dividerOne, ViewUtils.weightedParams(LayoutParams.MATCH_PARENT, 1, 0));
        dividerOne.setBackgroundColor(theme.getColor("key_deviderGrey"));
        // One LayoutParams object with a start margin of 50, reused for all four dividers between
        // the rows.
        dividerParams = ViewUtils.weightedParams(LayoutParams.MATCH_PARENT, 1, 0);
        dividerParams.setMargins(AppController.scaleCeil(50), 0, 0, 0);

        RowProfileItem intraNetZETRow = new RowProfileItem(this);
        serviceBoxLayout.addView(intraNetZETRow, ViewUtils.linearParams());
        intraNetZETRow.setImage(R.drawable.ic_tarif);
        intraNetZETRow.setName("\u0412\u043d\u0443\u0442\u0440\u0438 \u0441\u0435\u0442\u0438 ZET");
        intraNetZETRow.setText("0 \u043c\u0438\u043d\u0443\u0442");

        View dividerOff = new View(this);
        serviceBoxLayout.addView(dividerOff, dividerParams);
        dividerOff.setBackgroundColor(theme.getColor("key_deviderGrey"));

        RowProfileItem offNetRow = new RowProfileItem(this);
        serviceBoxLayout.addView(offNetRow, ViewUtils.linearParams());
        offNetRow.setImage(R.drawable.ic_tarif_outcall);
        offNetRow.setName("\u041f\u043e \u0420\u0422");
        offNetRow.setText("0 \u043c\u0438\u043d\u0443\u0442");

        View dividerTwo = new View(this);
        serviceBoxLayout.addView(dividerTwo, dividerParams);
        dividerTwo.setBackgroundColor(theme.getColor("key_deviderGrey"));

        RowProfileItem internetRow = new RowProfileItem(this);
        serviceBoxLayout.addView(internetRow, ViewUtils.linearParams());
        internetRow.setImage(R.drawable.ic_internet);
        internetRow.setName("\u0418\u043d\u0442\u0435\u0440\u043d\u0435\u0442");
        internetRow.setText("0 \u041c\u0411");

        View dividerThree = new View(this);
        serviceBoxLayout.addView(dividerThree, dividerParams);
        dividerThree.setBackgroundColor(theme.getColor("key_deviderGrey"));

        RowProfileItem smsRow = new RowProfileItem(this);
        serviceBoxLayout.addView(smsRow, ViewUtils.linearParams());
        smsRow.setImage(R.drawable.ic_tarif_sms);
        smsRow.setName("SMS");
        smsRow.setText("0 \u0448\u0442");

        View dividerFour = new View(this);
        serviceBoxLayout.addView(dividerFour, dividerParams);
        dividerFour.setBackgroundColor(theme.getColor("key_deviderGrey"));

        RowProfileItem detailingRow = new RowProfileItem(this);
        serviceBoxLayout.addView(detailingRow, ViewUtils.linearParams());
        detailingRow.setImage(R.drawable.ic_detailing);
        detailingRow.setName("\u0417\u0430\u043f\u0440\u043e\u0441 \u0434\u0435\u0442\u0430\u043b\u0438\u0437\u0430\u0446\u0438\u0438");

        // Styles the tabs now that both exist. It must come after last7DaysTab is created, because
        // it touches both tabs.
        setPeriodSelected(true);

        noPlanView = new TextView(this);
        noPlanView.setText(R.string.not_have_plan);
        noPlanView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        noPlanView.setGravity(Gravity.CENTER);
        noPlanView.setVisibility(View.GONE);
        noPlanView.setTextColor(theme.getColor("key_rowTextBlack"));
        noPlanView.setPadding(SIZE_HEIGHT, 0, SIZE_HEIGHT, 0);
        // -1 and -2 are the Android values of MATCH_PARENT and WRAP_CONTENT. The text spans the
        // width and is centred in the frame.
        scrollFrame.addView(noPlanView, ViewUtils.frameGravityParams(-1, -2, Gravity.CENTER));

        // The displayed plan is taken from the account's getAvatar().
        currentPlanHolder = account.getAvatar();

        if (currentPlanHolder != null) {
            // Registered before the first bind, so any later change to this Realm object re-runs
            // bindPlan through onPlanChanged.
            currentPlanHolder.addChangeListener(balanceListener = (realmModel, changes) -> {
                onPlanChanged(realmModel);
            });
            bindPlan();
        }

        // Runs whether or not a plan exists, so a null plan still reaches bindPlan's noPlanView
        // branch.
        bindPlan();

        // Asked for on every creation, even when a stored plan already exists.
        requestCurrentPlan();
    }

    @Override
    public void onDestroy() {
        // Both checks are needed: onCreate may return before the plan is read, and the listener is
        // only set when a plan exists.
        if (currentPlanHolder != null) {
            if (balanceListener != null) {
                currentPlanHolder.removeChangeListener(balanceListener);
            }
        }

        super.onDestroy();
    }

    /**
     * Restyles only the tabs; it does not change any displayed numbers.
     */
    private void onTodayClick(View view) {
        setPeriodSelected(true);
    }

    private void onLast7DaysClick(View view) {
        setPeriodSelected(false);
    }

    private void refreshPlan() {
        bindPlan();
    }

    /**
     * runOnUiThread makes sure bindPlan touches views on the main thread. If the call is already
     * on that thread, it runs at once.
     */
    private void onPlanChanged(RealmModel realmModel) {
        runOnUiThread(this::refreshPlan);
    }

    /**
     * When the socket is not connected nothing is sent, and this method does not retry.
     */
    public final void requestCurrentPlan() {
        if (WebSocketClient.connected) {
            WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestCurrentPlan,
                    new BillingMethods.Request.GetCurrentPlan());
        }
    }

    /**
     * Maps a usage type code to its localized label; any other code gives an empty string.
     * planCode must not be null, because a switch on a null String throws NullPointerException.
     */
    public final String getPackTitle(String planCode) {
        switch (planCode) {
            case "_SMS":
                return getString(R.string.sms);
            case "_DATA":
                return getString(R.string.internet);
            case "_ONNET":
                return getString(R.string.on_net);
            case "_OFNET":
                return getString(R.string.of_net);
        }
        return "";
    }

    /**
     * Rebuilds the visible content from currentPlanHolder. It is safe to call repeatedly because
     * the pack row is cleared first and the visibility of both views is set on each path.
     */
    public final void bindPlan() {
        // isValid turns false once the Realm object has been deleted or its Realm closed. Reading
        // fields after that would fail, so the screen falls back to noPlanView.
        if (currentPlanHolder == null || !currentPlanHolder.isValid()) {
            noPlanView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            return;
        } else {
            noPlanView.setVisibility(View.GONE);
        }

        tarifNameView.setText(currentPlanHolder.getName());
        tarifSubtitleView.setText(currentPlanHolder.getDescription());

        if (currentPlanHolder.getPhoneNumber() != null) {
            String phone = PhoneFormatter.normalizeNumber(currentPlanHolder.getPhoneNumber());
            PhoneFormatter.formatInternational(phone);
        }

        // Formats with the default locale and two decimals. For example, a balance of 12.5 in
        // currency cur gives "12.50 cur", or "12,50 cur" where the comma is the decimal separator.
        balanceItem.setText(
                String.format(Locale.getDefault(), "%.2f %s",
                        currentPlanHolder.getBalance(),
                        currentPlanHolder.getCurrency())
        );

        helpItem.setText(
                String.format(Locale.getDefault(), "%.2f %s",
                        currentPlanHolder.getSecondaryBalance(),
                        currentPlanHolder.getCurrency())
        );

        // Without clearing first, each change notification would append another full set of packs.
        packsContainer.removeAllViews();

        for (Usage packModel : currentPlanHolder.getUsages()) {
            RowTarifPack rowTarifPack = new RowTarifPack(this);
            rowTarifPack.titleText.setText(
                    packModel.getLimit() < 0 ? getString(R.string.unlimited).toLowerCase() : String.valueOf(packModel.getLimit())
            );
            rowTarifPack.descriptionText.setText(getPackTitle(packModel.getType()));

            // a negative limit means the pack is unlimited
            if (packModel.getLimit() < 0) {
                rowTarifPack.progressBar.setMax(100);
                rowTarifPack.progressBar.setProgress(100);
            } else {
                rowTarifPack.progressBar.setMax(packModel.getLimit());
                // The bar shows what remains. With limit 500 and used 120, max is 500 and progress
                // is 380. With used 600, progress is clamped to 0.
                rowTarifPack.progressBar.setProgress(packModel.getUsed() > packModel.getLimit() ? 0 : packModel.getLimit() - packModel.getUsed());
            }

            // Width 0 with weight 1 gives every pack an equal share of the row.
            packsContainer.addView(rowTarifPack, ViewUtils.weightedParams(0, LayoutParams.WRAP_CONTENT, 1));
        }

        // Each bindPlan call adds a listener that waits until headerFrame has a nonzero measured
        // height. It then sets the image to that height and removes itself. Returning false
        // cancels the current draw, so the screen is drawn again with the image resized.
        headerFrame.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int height = headerFrame.getMeasuredHeight();

                if (height != 0) {
                    headerImage.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
                    headerFrame.getViewTreeObserver().removeOnPreDrawListener(this);
                }

                return false;
            }
        });

        // Shown only after every view has been filled, and never on the no-plan path.
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Swaps fill, stroke and text colour between the two tabs. The selected tab is filled with
     * key_tamosColor and has white text; the other gets the block background, a 1-unit
     * key_tamosColor stroke and key_tamosColor text. Each tab keeps the same corner-radius pattern
     * in both states.
     */
    public final void setPeriodSelected(boolean isToday) {
        int ROUND_RADIUS = AppController.scaleCeil(5);

        if (isToday) {
            todayTab.setTextColor(Color.WHITE);
            todayTab.setBackground(ViewUtils.roundedDrawable(theme.getColor("key_tamosColor"), ROUND_RADIUS, 0, 0, ROUND_RADIUS));
            GradientDrawable gradientDrawable = ViewUtils.roundedDrawable(theme.getColor("key_blockView"), 0, ROUND_RADIUS, ROUND_RADIUS, 0);
            gradientDrawable.setStroke(AppController.scaleCeil(1), theme.getColor("key_tamosColor"));
            last7DaysTab.setTextColor(theme.getColor("key_tamosColor"));
            last7DaysTab.setBackground(gradientDrawable);
        } else {
            GradientDrawable gradientDrawable = ViewUtils.roundedDrawable(theme.getColor("key_blockView"), ROUND_RADIUS, 0, 0, ROUND_RADIUS);
            gradientDrawable.setStroke(AppController.scaleCeil(1), theme.getColor("key_tamosColor"));
            todayTab.setTextColor(theme.getColor("key_tamosColor"));
            todayTab.setBackground(gradientDrawable);
            last7DaysTab.setTextColor(Color.WHITE);
            last7DaysTab.setBackground(ViewUtils.roundedDrawable(theme.getColor("key_tamosColor"), 0, ROUND_RADIUS, ROUND_RADIUS, 0));
        }
    }
}
