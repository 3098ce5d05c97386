/*
 * Builds the call settings screen in code and keeps two of its options in step with a server
 * through a WebSocket client. onCreate lays out three parts: a format-number switch stored as a
 * local boolean preference, a voice mail card shown only after a greeting request succeeds, and a
 * forwarding card hidden at the end of setup. Server replies arrive through callbacks and are
 * posted back with runOnUiThread before any view is touched. The forwarding switch and
 * skipForwardingChange work together so that flipping the switch back after a failure does not
 * send a second request.
 */
package tj.takom.salom.activities.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.utils.protocols.BillingMethods;
import app.utils.protocols.GreetingMethods;
import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.WSObjects;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.widgets.rows.RowSettingsItem;

import unnamed.ProfileRecord2;
import unnamed.BaseActivity;
import unnamed.AccountStore;
import unnamed.ViewUtils;

public class CallSettingsActivity extends BaseActivity {

    public static final String TAG = CallSettingsActivity.class.getSimpleName();
    /**
     * Lets lambdas and listeners pass the activity as a Context without qualifying this.
     */
    public Activity activity = this;

    /**
     * Kept as a field because the forwarding handlers flip its switch back when a request cannot
     * be sent or fails.
     */
    public RowSettingsItem forwardingItem;

    /**
     * Voice mail views start GONE and only onGreetingResult reveals them; forwarding views are
     * hidden by hideForwardingViews.
     */
    public CardView forwardingCard, voiceMailCard;
    public TextView forwardingDesc, voiceMailDesc;

    // false means the next checked change comes from reverting the switch and must be ignored
    public boolean skipForwardingChange = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Typeface tf = ViewUtils.getTypeface();
        int padding = AppController.dp(10.0F);

        ScrollView layMain = new ScrollView(this);
        layMain.setVerticalScrollBarEnabled(false);
        layMain.setFillViewport(true);
        layMain.setBackgroundColor(theme.getColor("key_mainBackground"));
        setContentView(layMain, ViewUtils.matchParentParams());

        setupToolbar(getString(R.string.call_settings), true);

        LinearLayout layLayout = new LinearLayout(this);
        layMain.addView(layLayout, -1, -1);
        layLayout.setOrientation(LinearLayout.VERTICAL);

        // The same params object, with its vertical margins, is passed to all three cards, so
        // changing it here changes the spacing of each card.
        LinearLayout.LayoutParams params = ViewUtils.createLinearParams();
        params.setMargins(0, padding, 0, padding);
        CardView cardFormatNumber = new CardView(this);
        layLayout.addView(cardFormatNumber, params);
        cardFormatNumber.setCardElevation(AppController.dp(1.0F));
        cardFormatNumber.setCardBackgroundColor(theme.getColor("key_blockView"));
        LinearLayout layFormatNumber = new LinearLayout(this);
        cardFormatNumber.addView(layFormatNumber, -1, -2);
        layFormatNumber.setOrientation(LinearLayout.VERTICAL);
        RowSettingsItem formatNumberItem = new RowSettingsItem(this, true);
        layFormatNumber.addView(formatNumberItem, -1, -2);
        formatNumberItem.setName(R.string.format_number);
        // Reads false when the preference has never been written; the listener below writes every
        // later switch state straight back.
        formatNumberItem.setChecked(AppController.getInstance().getBooleanPref("pref_format_number", false));
        formatNumberItem.setOnCheckedChangeListener((buttonView, isChecked) -> AppController.getInstance().putBooleanPref("pref_format_number", isChecked));
        // Tapping anywhere on the row flips the switch, which then fires the checked listener
        // above.
        formatNumberItem.setOnClickListener(v -> formatNumberItem.toggleSwitch());
        TextView formatNumberDesc = new TextView(this);
        layLayout.addView(formatNumberDesc, ViewUtils.createLinearParams());
        formatNumberDesc.setTypeface(tf);
        formatNumberDesc.setText(R.string.format_dailed_number);
        formatNumberDesc.setTextColor(theme.getColor("key_greyColor"));
        formatNumberDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        formatNumberDesc.setPadding(padding, 0, padding, padding);

        voiceMailCard = new CardView(this);
        layLayout.addView(voiceMailCard, params);
        voiceMailCard.setVisibility(View.GONE);
        voiceMailCard.setCardElevation(AppController.dp(1.0F));
        voiceMailCard.setCardBackgroundColor(theme.getColor("key_blockView"));
        LinearLayout layVoiceMail = new LinearLayout(this);
        voiceMailCard.addView(layVoiceMail, -1, -2);
        layVoiceMail.setOrientation(LinearLayout.VERTICAL);
        TextView voiceMailTitle = new TextView(this);
        layVoiceMail.addView(voiceMailTitle, ViewUtils.createLinearParams());
        voiceMailTitle.setTypeface(tf);
        voiceMailTitle.setText(R.string.voice_mail);
        voiceMailTitle.setTextColor(theme.getColor("key_tamosColor"));
        voiceMailTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        voiceMailTitle.setPadding(padding, AppController.dp(5.0F), padding, 0);
        RowSettingsItem voiceMail = new RowSettingsItem(this, false);
        layVoiceMail.addView(voiceMail, -1, -2);
        voiceMail.setName(R.string.voice_mail_settings);
        voiceMail.subText.setVisibility(View.GONE);
        // Opening voice mail settings depends on the stored account level, checked in
        // onVoiceMailClick.
        voiceMail.setOnClickListener(this::onVoiceMailClick);
        voiceMailDesc = new TextView(this);
        layLayout.addView(voiceMailDesc, ViewUtils.createLinearParams());
        voiceMailDesc.setTypeface(tf);
        voiceMailDesc.setVisibility(View.GONE);
        voiceMailDesc.setText(R.string.voice_mail_desc);
        voiceMailDesc.setTextColor(theme.getColor("key_greyColor"));
        voiceMailDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        voiceMailDesc.setPadding(padding, 0, padding, padding);

        forwardingCard = new CardView(this);
        layLayout.addView(forwardingCard, params);
        forwardingCard.setCardElevation(AppController.dp(1.0F));
        forwardingCard.setCardBackgroundColor(theme.getColor("key_blockView"));
        forwardingItem = new RowSettingsItem(this, true);
        forwardingCard.addView(forwardingItem, -1, -2);
        forwardingItem.setName(R.string.forwarding);
        // Every checked change of the forwarding switch, including ones made by code through
        // toggleSwitch, goes through onForwardingChecked.
        forwardingItem.setOnCheckedChangeListener((buttonView, isChecked) -> onForwardingChecked(buttonView, isChecked));
        forwardingItem.setOnClickListener(this::onForwardingClick);
        forwardingDesc = new TextView(this);
        layLayout.addView(forwardingDesc, ViewUtils.createLinearParams());
        forwardingDesc.setTypeface(tf);
        forwardingDesc.setText(R.string.forwarding_desc);
        forwardingDesc.setTextColor(theme.getColor("key_greyColor"));
        forwardingDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        forwardingDesc.setPadding(padding, 0, padding, padding);
        // Runs after the forwarding views are built, so the card and its description start out
        // GONE; nothing in this class makes them visible again.
        hideForwardingViews();

        // Sent last, once voiceMailCard and voiceMailDesc exist, because the reply handler sets
        // their visibility.
        requestGreeting();
    }

    @Override
    public void onResume() {
        // In debug builds the theme is reapplied once, and setting the static flag first stops the
        // next resume from applying it again; this happens before super.onResume.
        if (AppController.debugFlag && !AppearanceActivity.skipThemeRefresh) {
            AppearanceActivity.skipThemeRefresh = true;
            theme.applyTheme(this, true);
        }
        super.onResume();
    }

    /**
     * When the flag is false, this change is a revert, so the flag is reset to true and no request
     * is sent. Otherwise, with a connection, the new state goes to the server; without one, the
     * switch is put back. Example: the user turns forwarding on while offline, the flag becomes
     * false, toggleSwitch turns it off, and that second call only resets the flag.
     */
    private void onForwardingChecked(CompoundButton buttonView, boolean isChecked) {
        if (!skipForwardingChange) {
            skipForwardingChange = true;
            return;
        }

        if (ViewUtils.checkConnection(activity)) {
            progressDialog.show();
            WebSocketClient.getInstance().sendRequest(
                    ProtocolMethods.requestSetForwarding,
                    new BillingMethods.Request.SetForwarding(isChecked),
                    object -> postForwardingResult(isChecked, object));
        } else {
            skipForwardingChange = false;
            forwardingItem.toggleSwitch();
        }
    }

    /**
     * The callback may run off the UI thread, so the result is posted to it before views or
     * dialogs are touched.
     */
    private void postForwardingResult(final boolean isChange, final WSObjects.WSObject object) {runOnUiThread(() -> onForwardingResult(object, isChange));}

    private void onForwardingResult(WSObjects.WSObject wsObject, final boolean isChange) {
        // The reply can arrive after the screen has closed; touching the dialog or switch then is
        // skipped.
        if (isFinishing() || isDestroyed())
            return;
        progressDialog.dismiss();

        if (wsObject instanceof BillingMethods.Request.SetForwarding.Result) {
            // Only a typed Result counts as success; any other object is treated as an error and
            // the switch is reverted with the flag armed.
            AccountStore.getInstance().updateCallForwarding(isChange);
        } else {
            ViewUtils.showAlert(activity, null, getString(R.string.request_error_repeat), false);
            skipForwardingChange = false;
            forwardingItem.toggleSwitch();
        }
    }

    /**
     * Without a connection the tap does nothing, so no revert cycle is started; with one, the
     * toggle leads to onForwardingChecked, which checks the connection again.
     */
    private void onForwardingClick(View view) {
        if (ViewUtils.checkConnection(activity)) {
            forwardingItem.toggleSwitch();
        }
    }

    /**
     * A null account makes the tap do nothing; a level below 2 shows an alert instead of opening
     * VoiceMailActivity.
     */
    private void onVoiceMailClick(View view) {
        ProfileRecord2 account = AccountStore.getInstance().getAccount();
        if (account != null) {
            if (account.getLevel() < 2) {
                ViewUtils.showAlert(this, null, getString(R.string.need_zet), false);
            } else {
                startActivity(new Intent(activity, VoiceMailActivity.class));
            }
        }
    }

    /**
     * Skipped entirely when the client is not connected, leaving the voice mail views hidden and
     * no progress dialog shown.
     */
    public final void requestGreeting() {
        if (WebSocketClient.connected) {
            progressDialog.show();
            // Unlike the forwarding request, this call also passes a 10000L value to sendRequest.
            WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestGreetingGet, new GreetingMethods.Request.GreetingGet(),
                    10000L, object -> postGreetingResult(object));
        }
    }

    private void postGreetingResult(final WSObjects.WSObject object) {runOnUiThread(() -> onGreetingResult(object));}

    private void onGreetingResult(WSObjects.WSObject object) {
        if (isFinishing() || isDestroyed())
            return;
        progressDialog.dismiss();

        // Any reply that is not a GreetingGet Result leaves the voice mail card and its
        // description hidden.
        if (object instanceof GreetingMethods.Request.GreetingGet.Result) {
            voiceMailCard.setVisibility(View.VISIBLE);
            voiceMailDesc.setVisibility(View.VISIBLE);
        }
    }

    public final void hideForwardingViews() {
        forwardingCard.setVisibility(View.GONE);
        forwardingDesc.setVisibility(View.GONE);
    }
}
