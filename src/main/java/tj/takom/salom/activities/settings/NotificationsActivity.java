/*
 * Builds the notification settings screen entirely in code and keeps its switches and sound rows
 * in step with the preferences stored through AppController. onCreate stacks themed cards for
 * chats, groups, channels, in-app, calls, battery and reset, and then calls refreshToggles to load
 * stored values. Switch listeners write one boolean preference each; on Android O and later the
 * alert and vibrate switches and the sound picks also rebuild the matching notification channel
 * through AppNotificationManager. Sound rows open the system ringtone picker with request codes 0
 * to 3, and onActivityResult stores the pick under the same code. Ringtone titles are resolved on
 * AppController.stageQueue and applied back on the UI thread.
 */
package tj.takom.salom.activities.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.widgets.rows.RowSettingsItem;

import unnamed.BaseActivity;
import unnamed.MiuiPermissionHelper;
import unnamed.AppNotificationManager;
import unnamed.ViewUtils;

/**
 * Fields such as theme and alertDialog are not declared here, so they come from BaseActivity,
 * which also provides setupToolbar.
 */
public class NotificationsActivity extends BaseActivity {

    /**
     * Log tag, taken from the simple class name, used by the picker error logs and
     * onActivityResult.
     */
    public static final String TAG = NotificationsActivity.class.getSimpleName();

    /**
     * Rows that are kept for later access by refreshToggles, the click handlers and
     * onActivityResult; rows built with true get a check listener, and the sound rows built with
     * false only take clicks.
     */
    public RowSettingsItem chatAlert, groupAlert, channelAlert, inAppAlert, batteryOptimization;
    public RowSettingsItem chatPreview, groupPreview, channelPreview, inAppPreview;
    public RowSettingsItem chatVibrate, groupVibrate, channelVibrate, inAppVibrate, callVibrate;
    public RowSettingsItem chatSound, groupSound, channelSound, callRingtoneRow;

    /**
     * The current sound for each row, passed to the picker as its existing selection and replaced
     * when a pick returns; null until loadRingtones or a pick sets them.
     */
    public Uri chatSoundUri, groupSoundUri, callRingtoneUri, channelSoundUri;
    /**
     * Written by loadRingtones off the UI thread and read by updateRingtoneTitles; a null entry
     * means its lookup did not run or returned nothing, and that row keeps its old subtext.
     */
    public Ringtone chatRingtone = null, groupRingtone = null, channelRingtone = null, callRingtone = null;

    /**
     * Each card follows the same pattern: a CardView, a vertical LinearLayout inside it, a
     * coloured title, then rows separated by 1 pixel divider views. The order of the addView calls
     * is the on-screen order.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Typeface typeface = ViewUtils.getRobotoTypeface();
        // Ten dp in pixels, reused for text padding and card margins throughout the layout.
        int padding = AppController.dp(10F);

        ScrollView scrollView = new ScrollView(this);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setFillViewport(true);
        // The background is only set for themes other than "default"; with the default theme the
        // ScrollView keeps the window background.
        if (!theme.readThemeName().equals("default")) {
            scrollView.setBackgroundColor(theme.getColor("key_mainBackground"));
        }

        setContentView(scrollView, ViewUtils.createMatchParentParams());

        setupToolbar(getString(R.string.notifications), true);

        LinearLayout _lay = new LinearLayout(this);
        // -1 is MATCH_PARENT, so together with setFillViewport the column fills at least the whole
        // visible height.
        scrollView.addView(_lay, -1, -1);
        _lay.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams params1 = ViewUtils.createWrapHeightLinear();
        // Shared by every card except the last one, which gets fresh params with an extra bottom
        // margin, so each card gets a top gap of one padding.
        params1.setMargins(0, padding, 0, 0);

        // The MIUI help card appears only on a MIUI ROM with an SDK level above P, that is API 29
        // or later.
        if ((MiuiPermissionHelper.isMiuiRom()) && Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            CardView mCardView = new CardView(this);
            _lay.addView(mCardView, params1);
            mCardView.setCardElevation(AppController.dp(1F));
            mCardView.setCardBackgroundColor(theme.getColor("key_blockView"));

            LinearLayout llC = new LinearLayout(this);
            mCardView.addView(llC, -1, -2);
            llC.setOrientation(LinearLayout.VERTICAL);

            TextView title = new TextView(this);
            llC.addView(title, -1, -2);
            title.setTypeface(typeface);
            title.setText(R.string.xiaomi_notify);
            title.setTextColor(theme.getColor("key_tamosColor"));
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F);
            title.setPadding(padding, AppController.dp(5F), padding, 0);

            RowSettingsItem item = new RowSettingsItem(this, false);
            llC.addView(item, -1, -2);
            item.setName(R.string.open_settings);
            // An empty subtext leaves the row showing only its name.
            item.setSubText("");
            item.setOnClickListener(this::showXiaomiDialog);

            // The description is added to the outer column, not to the card, so it sits below the
            // card as a caption.
            TextView descr = new TextView(this);
            _lay.addView(descr, ViewUtils.createWrapHeightLinear());
            descr.setTypeface(typeface);
            descr.setText(R.string.mi_notify_desc);
            descr.setTextColor(theme.getColor("key_greyColor"));
            descr.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F);
            descr.setPadding(padding, 0, padding, padding);
        }

        CardView mCardView = new CardView(this);
        _lay.addView(mCardView, params1);
        mCardView.setCardElevation(AppController.dp(1F));
        mCardView.setCardBackgroundColor(theme.getColor("key_blockView"));

        LinearLayout llC = new LinearLayout(this);
        mCardView.addView(llC, -1, -2);
        llC.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(this);
        llC.addView(title, -1, -2);
        title.setTypeface(typeface);
        title.setText(R.string.message_notifications);
        title.setTextColor(theme.getColor("key_tamosColor"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F);
        title.setPadding(padding, AppController.dp(5F), padding, 0);

        // Alert, preview and vibrate rows share one pattern: the check listener writes the
        // preference, and the row click calls toggleSwitch, so tapping the row or its switch leads
        // to the same stored state.
        chatAlert = new RowSettingsItem(this, true);
        llC.addView(chatAlert, -1, -2);
        chatAlert.setName(R.string.alert);
        // On Android O and later notification behaviour comes from channels, so after writing
        // "pref_chat_alert" the chat channel is rebuilt; on older versions only the preference
        // changes.
        chatAlert.setOnCheckedChangeListener((v, isChecked) -> {
            AppController.getInstance().putPrefBoolean("pref_chat_alert", isChecked);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AppNotificationManager.getInstance().recreateChatChannel();
            }


        });
        chatAlert.setOnClickListener(this::onChatAlertClick);

        // Divider of height 1 pixel (not dp), coloured from the theme's "key_deviderGrey" entry.
        View lineView = new View(this);
        llC.addView(lineView, -1, 1);
        lineView.setBackgroundColor(theme.getColor("key_deviderGrey"));

        chatPreview = new RowSettingsItem(this, true);
        llC.addView(chatPreview, -1, -2);
        chatPreview.setName(R.string.message_preview);
        // Preview switches only store a preference; unlike alert and vibrate they do not rebuild a
        // channel.
        chatPreview.setOnCheckedChangeListener((v, isChecked) -> AppController.getInstance().putPrefBoolean("pref_chat_preview", isChecked));
        chatPreview.setOnClickListener(this::onChatPreviewClick);

        lineView = new View(this);
        llC.addView(lineView, -1, 1);
        lineView.setBackgroundColor(theme.getColor("key_deviderGrey"));

        chatVibrate = new RowSettingsItem(this, true);
        llC.addView(chatVibrate, -1, -2);
        chatVibrate.setName(R.string.vibrate);
        chatVibrate.setOnCheckedChangeListener((v, isChecked) -> {
            AppController.getInstance().putPrefBoolean("pref_chat_vibrate", isChecked);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AppNotificationManager.getInstance().recreateChatChannel();
            }
        });
        chatVibrate.setOnClickListener(this::onChatVibrateClick);

        lineView = new View(this);
        llC.addView(lineView, -1, 1);
        lineView.setBackgroundColor(theme.getColor("key_deviderGrey"));

        // Built without a switch; its subtext is filled with the ringtone title by
        // updateRingtoneTitles, and a tap opens the picker with request code 1.
        chatSound = new RowSettingsItem(this, false);
        llC.addView(chatSound, -1, -2);
        chatSound.setName(R.string.sound);
        chatSound.setOnClickListener(this::onChatSoundClick);

        CardView mCardView1 = new CardView(this);
        _lay.addView(mCardView1, params1);
        mCardView1.setCardElevation(AppController.dp(1F));
        mCardView1.setCardBackgroundColor(theme.getColor("key_blockView"));

        LinearLayout llC1 = new LinearLayout(this);
        mCardView1.addView(llC1, -1, -2);
        llC1.setOrientation(LinearLayout.VERTICAL);

        TextView title1 = new TextView(this);
        llC1.addView(title1, -1, -2);
        title1.setTypeface(typeface);
        title1.setText(R.string.group_notifications);
        title1.setTextColor(theme.getColor("key_tamosColor"));
        title1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F);
        title1.setPadding(padding, AppController.dp(5F), padding, 0);

        // Group rows use the "pref_group_chat_*" keys and rebuild the group chat channel instead
        // of the chat channel.
        groupAlert = new RowSettingsItem(this, true);
        llC1.addView(groupAlert, -1, -2);
        groupAlert.setName(R.string.alert);
        groupAlert.setOnCheckedChangeListener((v, isChecked) -> {
            AppController.getInstance().putPrefBoolean("pref_group_chat_alert", isChecked);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AppNotificationManager.getInstance().recreateGroupChatChannel();
            }

        });
        groupAlert.setOnClickListener(this::onGroupAlertClick);

        lineView = new View(this);
        llC1.addView(lineView, -1, 1);
        lineView.setBackgroundColor(theme.getColor("key_deviderGrey"));

        groupPreview = new RowSettingsItem(this, true);
        llC1.addView(groupPreview, -1, -2);
        groupPreview.setName(R.string.message_preview);
        groupPreview.setOnCheckedChangeListener((v, isChecked) -> AppController.getInstance().putPrefBoolean("pref_group_chat_preview", isChecked));
        groupPreview.setOnClickListener(this::onGroupPreviewClick);

        lineView = new View(this);
        llC1.addView(lineView, -1, 1);
        lineView.setBackgroundColor(theme.getColor("key_deviderGrey"));

        groupVibrate = new RowSettingsItem(this, true);
        llC1.addView(groupVibrate, -1, -2);
        groupVibrate.setName(R.string.vibrate);
        groupVibrate.setOnCheckedChangeListener((v, isChecked) -> {
            AppController.getInstance().putPrefBoolean("pref_group_chat_vibrate", isChecked);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AppNotificationManager.getInstance().recreateGroupChatChannel();
            }
        });
        groupVibrate.setOnClickListener(this::onGroupVibrateClick);

        lineView = new View(this);
        llC1.addView(lineView, -1, 1);
        lineView.setBackgroundColor(theme.getColor("key_deviderGrey"));

        // The group sound click builds its picker intent inline with request code 2 instead of
        // going through launchRingtonePicker, using the same notification-type extras.
        groupSound = new RowSettingsItem(this, false);
        llC1.addView(groupSound, -1, -2);
        groupSound.setName(R.string.sound);
        groupSound.setOnClickListener(this::onGroupSoundClick);

        CardView mCardView2 = new CardView(this);
        _lay.addView(mCardView2, params1);
        mCardView2.setCardElevation(AppController.dp(1F));
        mCardView2.setCardBackgroundColor(theme.getColor("key_blockView"));

        LinearLayout llC2 = new LinearLayout(this);
        mCardView2.addView(llC2, -1, -2);
        llC2.setOrientation(LinearLayout.VERTICAL);

        TextView title2 = new TextView(this);
        llC2.addView(title2, -1, -2);
        title2.setTypeface(typeface);
        title2.setText(R.string.channel_notifications);
        title2.setTextColor(theme.getColor("key_tamosColor"));
        title2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F);
        title2.setPadding(padding, AppController.dp(5F), padding, 0);

        // Channel rows use the "pref_chan_chat_*" keys and rebuild the broadcast channel through
        // recreateBroadcastChannel.
        channelAlert = new RowSettingsItem(this, true);
        llC2.addView(channelAlert, -1, -2);
        channelAlert.setName(R.string.alert);
        channelAlert.setOnCheckedChangeListener((v, isChecked) -> {
            AppController.getInstance().putPrefBoolean("pref_chan_chat_alert", isChecked);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AppNotificationManager.getInstance().recreateBroadcastChannel();
            }
        });
        channelAlert.setOnClickListener(this::onChannelAlertClick);

        lineView = new View(this);
        llC2.addView(lineView, -1, 1);
        lineView.setBackgroundColor(theme.getColor("key_deviderGrey"));

        channelPreview = new RowSettingsItem(this, true);
        llC2.addView(channelPreview, -1, -2);
        channelPreview.setName(R.string.message_preview);
        channelPreview.setOnCheckedChangeListener((v, isChecked) -> AppController.getInstance().putPrefBoolean("pref_chan_chat_preview", isChecked));
        channelPreview.setOnClickListener(this::onChannelPreviewClick);

        lineView = new View(this);
        llC2.addView(lineView, -1, 1);
        lineView.setBackgroundColor(theme.getColor("key_deviderGrey"));

        channelVibrate = new RowSettingsItem(this, true);
        llC2.addView(channelVibrate, -1, -2);
        channelVibrate.setName(R.string.vibrate);
        channelVibrate.setOnCheckedChangeListener((v, isChecked) -> {
            AppController.getInstance().putPrefBoolean("pref_chan_chat_vibrate", isChecked);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AppNotificationManager.getInstance().recreateBroadcastChannel();
            }
        });
        channelVibrate.setOnClickListener(this::onChannelVibrateClick);

        lineView = new View(this);
        llC2.addView(lineView, -1, 1);
        lineView.setBackgroundColor(theme.getColor("key_deviderGrey"));

        channelSound = new RowSettingsItem(this, false);
        llC2.addView(channelSound, -1, -2);
        channelSound.setName(R.string.sound);
        channelSound.setOnClickListener(this::onChannelSoundClick);

        CardView mCardView3 = new CardView(this);
        _lay.addView(mCardView3, params1);
        mCardView3.setCardElevation(AppController.dp(1F));
        mCardView3.setCardBackgroundColor(theme.getColor("key_blockView"));

        LinearLayout llC3 = new LinearLayout(this);
        mCardView3.addView(llC3, -1, -2);
        llC3.setOrientation(LinearLayout.VERTICAL);

        TextView title3 = new TextView(this);
        llC3.addView(title3, -1, -2);
        title3.setTypeface(typeface);
        title3.setText(R.string.in_app);
        title3.setTextColor(theme.getColor("key_tamosColor"));
        title3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F);
        title3.setPadding(padding, AppController.dp(5F), padding, 0);

        // In-app rows use the "pref_in_app_*" keys and rebuild the in-app channel on O and later.
        inAppAlert = new RowSettingsItem(this, true);
        llC3.addView(inAppAlert, -1, -2);
        inAppAlert.setName(R.string.alert);
        inAppAlert.setOnCheckedChangeListener((v, isChecked) -> {
            AppController.getInstance().putPrefBoolean("pref_in_app_alert", isChecked);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AppNotificationManager.getInstance().recreateInAppChannel();
            }
        });
        inAppAlert.setOnClickListener(this::onInAppAlertClick);

        lineView = new View(this);
        llC3.addView(lineView, -1, 1);
        lineView.setBackgroundColor(theme.getColor("key_deviderGrey"));

        inAppPreview = new RowSettingsItem(this, true);
        llC3.addView(inAppPreview, -1, -2);
        inAppPreview.setName(R.string.message_preview);
        inAppPreview.setOnCheckedChangeListener((v, isChecked) -> AppController.getInstance().putPrefBoolean("pref_in_app_preview", isChecked));
        inAppPreview.setOnClickListener(this::onInAppPreviewClick);

        lineView = new View(this);
        llC3.addView(lineView, -1, 1);
        lineView.setBackgroundColor(theme.getColor("key_deviderGrey"));

        // The in-app vibrate switch is the only toggle whose stored default in refreshToggles is
        // false.
        inAppVibrate = new RowSettingsItem(this, true);
        llC3.addView(inAppVibrate, -1, -2);
        inAppVibrate.setName(R.string.vibrate);
        inAppVibrate.setOnCheckedChangeListener((v, isChecked) -> {
            AppController.getInstance().putPrefBoolean("pref_in_app_vibrate", isChecked);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AppNotificationManager.getInstance().recreateInAppChannel();
            }
        });
        inAppVibrate.setOnClickListener(this::onInAppVibrateClick);

        CardView mCardView4 = new CardView(this);
        _lay.addView(mCardView4, params1);
        mCardView4.setCardElevation(AppController.dp(1F));
        mCardView4.setCardBackgroundColor(theme.getColor("key_blockView"));

        LinearLayout llC4 = new LinearLayout(this);
        mCardView4.addView(llC4, -1, -2);
        llC4.setOrientation(LinearLayout.VERTICAL);

        TextView title4 = new TextView(this);
        llC4.addView(title4, -1, -2);
        title4.setTypeface(typeface);
        title4.setText(R.string.notification_call_sounds);
        title4.setTextColor(theme.getColor("key_tamosColor"));
        title4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F);
        title4.setPadding(padding, AppController.dp(5F), padding, 0);

        // Call vibrate only stores "pref_call_vibrate"; it does not rebuild any channel.
        callVibrate = new RowSettingsItem(this, true);
        llC4.addView(callVibrate, -1, -2);
        callVibrate.setName(R.string.vibrate);
        callVibrate.setOnCheckedChangeListener((v, isChecked) -> AppController.getInstance().putPrefBoolean("pref_call_vibrate", isChecked));
        callVibrate.setOnClickListener(this::onCallVibrateClick);

        lineView = new View(this);
        llC4.addView(lineView, -1, 1);
        lineView.setBackgroundColor(theme.getColor("key_deviderGrey"));

        // A tap opens the picker with request code 0, which launchRingtonePicker maps to ringtone
        // type rather than notification type.
        callRingtoneRow = new RowSettingsItem(this, false);
        llC4.addView(callRingtoneRow, -1, -2);
        callRingtoneRow.setName(R.string.ringtone);
        callRingtoneRow.setOnClickListener(this::onCallRingtoneClick);

        CardView mCardView5 = new CardView(this);
        _lay.addView(mCardView5, params1);
        mCardView5.setCardElevation(AppController.dp(1F));
        mCardView5.setCardBackgroundColor(theme.getColor("key_blockView"));

        LinearLayout llC5 = new LinearLayout(this);
        mCardView5.addView(llC5, -1, -2);
        llC5.setOrientation(LinearLayout.VERTICAL);

        TextView title5 = new TextView(this);
        llC5.addView(title5, -1, -2);
        title5.setTypeface(typeface);
        title5.setText(R.string.others);
        title5.setTextColor(theme.getColor("key_tamosColor"));
        title5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F);
        title5.setPadding(padding, AppController.dp(5F), padding, 0);

        // The battery switch is not set by refreshToggles; its state is worked out here, once,
        // when the screen is built.
        batteryOptimization = new RowSettingsItem(this, true);
        llC5.addView(batteryOptimization, -1, -2);
        batteryOptimization.setName(R.string.ignore_battery_opt);
        batteryOptimization.setSubText(R.string.ignore_battery_opt_text);
        batteryOptimization.showSubText(true);
        batteryOptimization.setOnClickListener(this::onBatteryClick);
        // From API 23 the switch mirrors the real system exemption for this package; below that
        // the saved "pref_battery_ignore" value is used, defaulting to false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                batteryOptimization.setChecked(true);
            } else {
                batteryOptimization.setChecked(false);
            }
        } else {
            batteryOptimization.setChecked(AppController.getInstance().getPrefBoolean("pref_battery_ignore", false));
        }
        // The listener is attached only after the initial setChecked calls, so setting the
        // starting state does not reach onBatteryOptimizationChanged.
        batteryOptimization.setOnCheckedChangeListener(this::onBatteryOptimizationChanged);

        CardView mCardView6 = new CardView(this);
        // New params object for the last card only, adding a bottom margin so the list ends with a
        // gap; the cards already added keep their own params1 instance.
        params1 = ViewUtils.createWrapHeightLinear();
        params1.setMargins(0, padding, 0, padding);
        _lay.addView(mCardView6, params1);
        mCardView6.setCardElevation(AppController.dp(1F));
        mCardView6.setCardBackgroundColor(theme.getColor("key_blockView"));

        LinearLayout llC6 = new LinearLayout(this);
        mCardView6.addView(llC6, -1, -2);
        llC6.setOrientation(LinearLayout.VERTICAL);

        TextView title6 = new TextView(this);
        llC6.addView(title6, -1, -2);
        title6.setTypeface(typeface);
        title6.setText(R.string.reset_notifications);
        title6.setTextColor(theme.getColor("key_tamosColor"));
        title6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F);
        title6.setPadding(padding, AppController.dp(5F), padding, 0);

        // Built with true like the switch rows, but its switch is hidden and its subtext forced
        // visible, so it acts as a plain button that opens the reset dialog.
        RowSettingsItem resetItem = new RowSettingsItem(this, true);
        llC6.addView(resetItem, -1, -2);
        resetItem.setName(R.string.reset_notify_settings);
        resetItem.setSubText(R.string.reset_notify_settings_desc);
        resetItem.switchView.setVisibility(View.GONE);
        resetItem.subText.setVisibility(View.VISIBLE);
        resetItem.setOnClickListener(this::onResetClick);

        // Runs last because it dereferences every toggle row field created above.
        refreshToggles();
    }

    /**
     * Loads every switch state from its preference key, defaulting to true except the in-app
     * vibrate key, which defaults to false, and then schedules loading the ringtones. Called by
     * onCreate and again after a reset, so the screen re-reads whatever values the reset left.
     */
    public final void refreshToggles() {
        chatAlert.setChecked(AppController.getInstance().getPrefBoolean("pref_chat_alert", true));
        chatPreview.setChecked(AppController.getInstance().getPrefBoolean("pref_chat_preview", true));
        chatVibrate.setChecked(AppController.getInstance().getPrefBoolean("pref_chat_vibrate", true));
        groupAlert.setChecked(AppController.getInstance().getPrefBoolean("pref_group_chat_alert", true));
        groupPreview.setChecked(AppController.getInstance().getPrefBoolean("pref_group_chat_preview", true));
        groupVibrate.setChecked(AppController.getInstance().getPrefBoolean("pref_group_chat_vibrate", true));
        channelAlert.setChecked(AppController.getInstance().getPrefBoolean("pref_chan_chat_alert", true));
        channelPreview.setChecked(AppController.getInstance().getPrefBoolean("pref_chan_chat_preview", true));
        channelVibrate.setChecked(AppController.getInstance().getPrefBoolean("pref_chan_chat_vibrate", true));
        inAppAlert.setChecked(AppController.getInstance().getPrefBoolean("pref_in_app_alert", true));
        inAppPreview.setChecked(AppController.getInstance().getPrefBoolean("pref_in_app_preview", true));
        inAppVibrate.setChecked(AppController.getInstance().getPrefBoolean("pref_in_app_vibrate", false));
        callVibrate.setChecked(AppController.getInstance().getPrefBoolean("pref_call_vibrate", true));

        // Ringtone lookups go through RingtoneManager, so they are handed to
        // AppController.stageQueue instead of running inline in this method.
        AppController.stageQueue.postRunnable(() -> loadRingtones());
    }

    /**
     * For each sound key it parses the stored URI string, or the system default URI string when
     * nothing is stored, and then resolves a Ringtone for it. For example, with no
     * "pref_chat_sound" stored, the text of Settings.System.DEFAULT_NOTIFICATION_URI is parsed
     * back into that same URI and the system default notification sound is looked up.
     */
    private void loadRingtones() {
        try {
            chatSoundUri = Uri.parse(AppController.getInstance().getStringPref("pref_chat_sound", Settings.System.DEFAULT_NOTIFICATION_URI.toString()));
            chatRingtone = RingtoneManager.getRingtone(this, chatSoundUri);
            groupSoundUri = Uri.parse(AppController.getInstance().getStringPref("pref_group_chat_sound", Settings.System.DEFAULT_NOTIFICATION_URI.toString()));
            groupRingtone = RingtoneManager.getRingtone(this, groupSoundUri);
            channelSoundUri = Uri.parse(AppController.getInstance().getStringPref("pref_chan_chat_sound", Settings.System.DEFAULT_NOTIFICATION_URI.toString()));
            channelRingtone = RingtoneManager.getRingtone(this, channelSoundUri);
            // The call ringtone falls back to DEFAULT_RINGTONE_URI, not the notification default
            // used by the three message sounds.
            callRingtoneUri = Uri.parse(AppController.getInstance().getStringPref("pref_call_ringtone", Settings.System.DEFAULT_RINGTONE_URI.toString()));
            if (callRingtoneUri != null) {
                callRingtone = RingtoneManager.getRingtone(this, callRingtoneUri);
            }
        } catch (Exception e) {
            AppController.logError("NotifySettings", e.getMessage());
        }
        // Posted whether or not the lookups succeeded, so the rows always get whatever titles were
        // resolved, and the views are only touched on the UI thread.
        runOnUiThread(() -> updateRingtoneTitles());
    }

    private void updateRingtoneTitles() {
        // The lookup finishes asynchronously, so the activity may already be closing when this
        // runs; updating its rows then is skipped.
        if (isFinishing() || isDestroyed()){
            return;
        }
        // getTitle needs a Context; any ringtone left null leaves that row's subtext unchanged.
        if (chatRingtone != null)
            chatSound.setSubText(chatRingtone.getTitle(this));
        if (groupRingtone != null)
            groupSound.setSubText(groupRingtone.getTitle(this));
        if (channelRingtone != null)
            channelSound.setSubText(channelRingtone.getTitle(this));
        if (callRingtone != null)
            callRingtoneRow.setSubText(callRingtone.getTitle(this));
    }

    // ========================================================================
    // CLICK HANDLERS
    // ========================================================================

    private void onChatAlertClick(View view) {
        // Row click and switch lead through toggleSwitch to the same check listener path for each
        // of these toggles.
        chatAlert.toggleSwitch();
    }

    private void onChatPreviewClick(View view) {
        chatPreview.toggleSwitch();
    }

    private void onChatVibrateClick(View view) {
        chatVibrate.toggleSwitch();
    }

    /**
     * Request code 1 is matched by case 1 in onActivityResult, which stores the pick under
     * "pref_chat_sound".
     */
    private void onChatSoundClick(View view) {
        launchRingtonePicker(chatSoundUri, 1);
    }

    private void onGroupAlertClick(View view) {
        groupAlert.toggleSwitch();
    }

    private void onGroupPreviewClick(View view) {
        groupPreview.toggleSwitch();
    }

    private void onGroupVibrateClick(View view) {
        groupVibrate.toggleSwitch();
    }

    /**
     * Same extras as launchRingtonePicker would set for a notification sound: the default entry is
     * shown, its URI is the system notification default, and groupSoundUri is marked as current.
     */
    private void onGroupSoundClick(View view) {
        try {
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, groupSoundUri);
            // Request code 2 is matched by case 2 in onActivityResult.
            startActivityForResult(intent, 2);
        } catch (Exception e) {
            // A failure to start the picker, for example when no activity handles the picker
            // action, is logged and the screen stays as it was.
            AppController.logError(TAG, e.getMessage());
        }
    }

    private void onChannelAlertClick(View view) {
        channelAlert.toggleSwitch();
    }

    private void onChannelPreviewClick(View view) {
        channelPreview.toggleSwitch();
    }

    private void onChannelVibrateClick(View view) {
        channelVibrate.toggleSwitch();
    }

    private void onChannelSoundClick(View view) {
        // Request code 3 is matched by case 3 in onActivityResult, which rebuilds the broadcast
        // channel.
        launchRingtonePicker(channelSoundUri, 3);
    }

    private void onInAppAlertClick(View view) {
        inAppAlert.toggleSwitch();
    }

    private void onInAppPreviewClick(View view) {
        inAppPreview.toggleSwitch();
    }

    private void onInAppVibrateClick(View view) {
        inAppVibrate.toggleSwitch();
    }

    private void onCallVibrateClick(View view) {
        callVibrate.toggleSwitch();
    }

    private void onCallRingtoneClick(View view) {
        // Code 0 makes launchRingtonePicker list ringtones; onActivityResult stores the result
        // under "pref_call_ringtone".
        launchRingtonePicker(callRingtoneUri, 0);
    }

    private void onBatteryClick(View view) {
        // Flipping the switch runs onBatteryOptimizationChanged, which may leave the app for a
        // system settings screen.
        batteryOptimization.toggleSwitch();
    }

    /**
     * From API 23, checking the switch asks the system to exempt this package, and unchecking
     * opens the general battery optimization list, because Android has no request intent for
     * removing an exemption. Below API 23 the choice is only stored as a preference.
     */
    private void onBatteryOptimizationChanged(CompoundButton buttonView, boolean isChecked) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Intent intent = new Intent();
                if (isChecked) {
                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    // The request action needs the package as a "package:" URI in the data field.
                    intent.setData(Uri.parse("package:" + getPackageName()));
                } else {
                    intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                }
                // When a screen opens nothing is stored here; the switch reflects the real state
                // the next time onCreate reads isIgnoringBatteryOptimizations.
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                // If no screen could be opened, the choice falls back to the stored preference, as
                // on older versions.
                AppController.getInstance().putPrefBoolean("pref_battery_ignore", isChecked);
            }
        } else {
            AppController.getInstance().putPrefBoolean("pref_battery_ignore", isChecked);
        }
    }

    // ========================================================================
    // RESET NOTIFICATIONS
    // ========================================================================

    private void onResetClick(View view) {
        // Confirmation step: Cancel closes the dialog with no change, and Reset runs
        // onResetConfirmed.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.reset_notify_settings_dial);
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());
        builder.setPositiveButton(R.string.reset, (dialog, which) -> onResetConfirmed(dialog, which));
        builder.create().show();
    }

    /**
     * Closes the dialog, lets AppController reset the notification preferences, and then calls
     * refreshToggles so every switch and ringtone title is read back from storage.
     */
    private void onResetConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();


        AppController.getInstance().resetNotificationPrefs();
        refreshToggles();
    }

    // ========================================================================
    // RINGTONE PICKER
    // ========================================================================

    public final void launchRingtonePicker(Uri currentUri, int requestCode) {
        // Shared picker launcher; requestCode both picks the sound type and tells onActivityResult
        // which row and preference receive the result.
        try {
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            // The call ringtone row with code 0 opens the picker for ringtones. Every other code
            // opens it for notification sounds, with the matching "default" entry.
            int type = requestCode == 0 ? RingtoneManager.TYPE_RINGTONE : RingtoneManager.TYPE_NOTIFICATION;
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, type);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, RingtoneManager.getDefaultUri(type));
            // currentUri marks the current selection in the picker; if it is null, no current
            // selection is passed.
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, currentUri);
            // The picked sound arrives in onActivityResult under the same request code.
            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            // Failures to launch the picker are logged under TAG and otherwise ignored.
            AppController.logError(TAG, e.getMessage());
        }
    }

    // ========================================================================
    // MIUI DIALOG
    // ========================================================================

    private void showXiaomiDialog(View view) {
        // Chooses the help image for the dialog from the app language and theme. For example, a
        // language value of "RU" is lowercased to "ru" and, with a dark theme, selects
        // xiaomi_ru_dark; any other language gets the English image in the matching theme.
        int resId = 0;

        String locale = AppController.getInstance().getLanguage2().toLowerCase();
        if (locale.equals("ru")) {
            resId = theme.isDarkTheme() ? R.drawable.xiaomi_ru_dark : R.drawable.xiaomi_ru;
        } else {
            resId = theme.isDarkTheme() ? R.drawable.xiaomi_en_dark : R.drawable.xiaomi_en;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.mi_dialog_desc);

        // The image sits in a layout with 5 dp top padding; setAdjustViewBounds keeps its aspect
        // ratio when it is scaled to the dialog width.
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setPadding(0, AppController.dp(5F), 0, 0);
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(resId);
        linearLayout.addView(imageView, ViewUtils.createWrapHeightLinear());
        imageView.setAdjustViewBounds(true);

        builder.setView(linearLayout);
        // The positive button leaves for the system notification settings through
        // onOpenSettingsConfirmed; the negative one just closes.
        builder.setPositiveButton(R.string.open_settings, (dialog, which) -> onOpenSettingsConfirmed(dialog, which));
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        // The dialog is kept in alertDialog, a field this class does not declare itself.
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The dialog is closed before MiuiPermissionHelper opens the notification settings for this
     * activity.
     */
    private void onOpenSettingsConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        MiuiPermissionHelper.openNotificationSettings(this);

    }

    // ========================================================================
    // ACTIVITY RESULT
    // ========================================================================

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass call comes first, so BaseActivity sees every result before the checks
        // below.
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: ");
        // A cancelled or failed picker leaves every field, row and preference unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        Ringtone rt;
        // Codes 0 to 3 are the ones set by the sound rows: 0 call ringtone, 1 chat, 2 group, 3
        // channel. Any other code is ignored.
        switch (requestCode) {
            case 0:
                // A null pick, which the picker returns for its silent choice, leaves the row
                // subtext and stored preference as they were, though the field itself now holds
                // null.
                callRingtoneUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                rt = RingtoneManager.getRingtone(this, callRingtoneUri);
                if (callRingtoneUri != null) {
                    callRingtoneRow.setSubText(rt.getTitle(this));
                    // The URI is stored as text, which loadRingtones later parses back with
                    // Uri.parse.
                    AppController.getInstance().putStringPref("pref_call_ringtone", callRingtoneUri.toString());
                }
                break;
            // Unlike the call ringtone, a message sound change also rebuilds its channel on
            // Android O and later so the new sound is used.
            case 1:
                chatSoundUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                rt = RingtoneManager.getRingtone(this, chatSoundUri);
                if (chatSoundUri != null) {
                    chatSound.setSubText(rt.getTitle(this));
                    AppController.getInstance().putStringPref("pref_chat_sound", chatSoundUri.toString());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        AppNotificationManager.getInstance().recreateChatChannel();
                    }
                }
                break;
            // Same steps as case 1, with the group sound key and the group chat channel.
            case 2:
                groupSoundUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                rt = RingtoneManager.getRingtone(this, groupSoundUri);
                if (groupSoundUri != null) {
                    groupSound.setSubText(rt.getTitle(this));
                    AppController.getInstance().putStringPref("pref_group_chat_sound", groupSoundUri.toString());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        AppNotificationManager.getInstance().recreateGroupChatChannel();
                    }
                }
                break;
            // Same steps as case 1, with the "pref_chan_chat_sound" key and the broadcast channel.
            case 3:
                channelSoundUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                rt = RingtoneManager.getRingtone(this, channelSoundUri);
                if (channelSoundUri != null) {
                    channelSound.setSubText(rt.getTitle(this));
                    AppController.getInstance().putStringPref("pref_chan_chat_sound", channelSoundUri.toString());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        AppNotificationManager.getInstance().recreateBroadcastChannel();
                    }
                }
                break;
        }
    }
}
