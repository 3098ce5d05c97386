/*
 * Builds the profile tab in code and keeps it in step with the stored account. loadAccount reads
 * the account from AccountStore and attaches a change listener. updateBalanceInfo turns that
 * account into display strings (name, formatted main phone, balance text, plan name, avatar path)
 * and then calls updateUI, which writes them into the views and does nothing until onCreateView
 * has built them. Database changes, the accountUpdated notification observed between onResume and
 * onPause, swipe refresh and returns from screens that set openingScreen all lead back into this
 * path. Server calls go through WebSocketClient, and their callbacks switch to the UI thread
 * before touching views; the ignoreSwitchChange flag keeps programmatic changes of the forwarding
 * switch from sending a request.
 */
package unnamed;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.utils.protocols.AccountMethods;
import app.utils.protocols.BillingMethods;
import app.utils.protocols.ChannelMethods;
import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.SessionsMethods;
import app.utils.protocols.WSObjects;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import tj.takom.salom.R;
import tj.takom.salom.activities.chat.ChatActivity;
import tj.takom.salom.activities.settings.AppearanceActivity;
import tj.takom.salom.activities.settings.CallSettingsActivity;
import tj.takom.salom.activities.settings.ConfidentActivity;
import tj.takom.salom.activities.settings.DataStorageActivity;
import tj.takom.salom.activities.settings.DebugActivity;
import tj.takom.salom.activities.settings.EditAccountActivity;
import tj.takom.salom.activities.settings.NotificationsActivity;
import tj.takom.salom.activities.settings.PaymentsActivity;
import tj.takom.salom.activities.settings.PlanActivity;
import tj.takom.salom.activities.settings.VerifyActivity;
import tj.takom.salom.activities.wallet.WalletActivity;
import tj.takom.salom.app.AppController;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.widgets.AvatarImageView;
import tj.takom.salom.widgets.chat.ChatTextView;
import tj.takom.salom.widgets.rows.RowProfileItem;
import tj.takom.salom.widgets.rows.RowSettingsItem;
import io.realm.RealmModel;

/**
 * Profile tab: shows name, phone, balance, plan and verification state, the call forwarding switch
 * and the settings rows. Data comes from AccountStore. The tab is redrawn on load, on
 * accountUpdated while resumed, on swipe refresh, and on return from screens that set
 * openingScreen.
 */
public class ProfileFragment extends SessionFragment implements SwipeRefreshLayout.OnRefreshListener, NotificationCenter.NotificationCenterDelegate {

    //region Views

    /** Данные аккаунта */
    public ProfileRecord2 account;

    //region Header
    /** Разметка блока имени и номера телефона */
    public LinearLayout profileHeader;
    /** Имя, фамилия */
    public ChatTextView nameView;
    /** номер телефона */
    public TextView subtitleView;
    /** аватар */
    public AvatarImageView avatarView;

    /** Статус верификации */
    public TextView statusView;
    /** Надпись "Баланс" */
    public TextView balanceView;
    /** Надпись статуса */
    public ChatTextView statusMessageView;
    /**
     * Shown only when the user has neither a status emoji nor status text, next to the prompt
     * string; otherwise the emoji is put into the status text itself.
     */
    public ImageView emojiIcon;
    /**
     * Small round badge over the bottom end corner of the avatar; updateUI picks its image from
     * AvatarHelper.getStatusIcon using the user's profile name.
     */
    public ImageView statusIcon;
    //endregion

    //region Settings rows

    public RowProfileItem rowVerify;
    /**
     * Shows planName as its value; a click goes through onPlanClick, which opens the plan screen
     * only when getUnreadCount is 2 or more.
     */
    public RowProfileItem rowTariff;
    /**
     * The top-up and wallet rows are built hidden; their clicks open PaymentsActivity and the
     * wallet screen.
     */
    public RowProfileItem rowTopUp;
    public RowProfileItem rowWallet;
    /** Разделитель под строкой верификации */
    public View dividerVerify;
    //endregion

    //region Call forwarding
    /** Карточка с переадресацией звонков */
    public CardView forwardingCard;
    /** Настройки переадр. звонков */
    public RowSettingsItem forwardingRow;
    //endregion

    public RowProfileItem rowSavedMessages;
    /**
     * Settings and support rows; setClickListeners gives each one click handler, so it has to run
     * after onCreateView has created them.
     */
    public RowProfileItem rowAppearance;
    public RowProfileItem rowNotifications;
    public RowProfileItem rowConfidentiality;
    public RowProfileItem rowCallSettings;
    public RowProfileItem rowDataStorage;
    public RowProfileItem rowLanguage;
    /**
     * Created GONE, like the divider below it; a click opens a support chat only once
     * AccountStore.contentServerUrl is set.
     */
    public RowProfileItem rowHelp;
    public RowProfileItem rowInviteFriends;
    public RowProfileItem rowRateApp;
    public RowProfileItem rowPrivacy;

    /**
     * Holds the emoji hint icon and the custom status text; a click opens the status editor for
     * the account's user.
     */
    public LinearLayout balanceRow;
    /**
     * Root view returned by onCreateView; updateUI stops its spinner once data is drawn, and
     * onPause stops it as well.
     */
    public SwipeRefreshLayout refreshLayout;
    //endregion

    /** Основной номер телефона */
    public String forwardingTarget;
    /** Баланс */
    public String balanceText;
    /** имя пользователя */
    public String displayName;
    /** название тарифа */
    public String planName;
    /** путь к аватару */
    public String avatarPath;

    /**
     * Set the first time setUserVisibleHint reports the tab visible; onCreateView calls updateUI
     * only when this is already true, so views built before the first show keep their defaults
     * until later.
     */
    public boolean userVisibleLoaded = false;
    /**
     * Holds the dialog shown when a forwarding request fails, so that onDestroy can dismiss it if
     * it is still showing.
     */
    public AlertDialog errorDialog = null;

    /**
     * Если нажал на какую-либо кнопку и перешёл на другой фрагмент,
     * то делается refresh.
     * Этот флаг включается при нажатии на какую-либо кнопку, но как только открывается
     * {@link ProfileFragment#onResume()} выключает сам флаг и делает refresh
     */
    public boolean openingScreen = false;

    /**
     * Скрытые настройки для отладки
     * при нажатии на версию приложения
     */
    public boolean debugUnlocked = false;

    /** Флаг, что возвращается значение, без запроса серверу */
    public boolean ignoreSwitchChange = true;

    /**
     * Counts taps on the version label; the tenth tap inside one timer window sets debugUnlocked,
     * and the tap after that opens DebugActivity.
     */
    public int tapCount = 0;
    /**
     * The running reset timer, or null. It is created on the first tap of a window and is not
     * restarted by later taps, so ten taps must land within 5 seconds of that first tap. Example:
     * taps at 0 s and 4 s, then nothing until 6 s, and the count is back to 0.
     */
    public CountDownTimer tapResetTimer = null;

    //region Click Listeners
    private void onSavedMessagesClick(View view) {
        // A null result means there is no local saved-messages channel, so a channel named "Saved"
        // is requested from the server first; otherwise the chat opens at once.
        Channel channel = ChatManager.getInstance().getSavedChannel();
        if (channel == null) {
            // Without a server connection the helper shows a dialog and nothing is sent. The
            // progress dialog shown next stays up until onChannelCreated dismisses it.
            if (ViewUtils.checkServerConnectionOrShowDialog(getActivity())) {
                ((BaseActivity) getActivity()).progressDialog.show();
                WebSocketClient.getInstance().sendRequest(
                        ProtocolMethods.requestCreateChannel,
                        new ChannelMethods.Request.CreateChannel("Saved"),
                        this::onChannelCreateResult);
            }
        } else {
            ChatActivity.start(getActivity(), channel.getId(), ChatActivity.actionOpenChat);
        }
    }
    private void onPlanClick(View view) {
        // Set before any check, so the account is reloaded on the next onResume even when the
        // alert is shown instead of the plan screen.
        openingScreen = true;
        if (account != null) {
            // This is the same value updateUI uses to mark the account identified. The plan screen
            // opens only for 2 or more: 0, 1 or null show the need_zet alert, and 3 opens
            // PlanActivity. With no account loaded the click does nothing.
            if (account.getUnreadCount() != null && account.getUnreadCount() >= 2) {
                getActivity().startActivity(new Intent(getActivity(), PlanActivity.class));
            } else {
                ViewUtils.showAlertDialog(getActivity(), null, getString(R.string.need_zet), false);
            }
        }
    }
    /**
     * Unlike most handlers, this one leaves openingScreen unset, so coming back from the screen
     * does not reload the account.
     */
    private void onConfidentialityClick(View unused) {
        getActivity().startActivity(new Intent(getActivity(), ConfidentActivity.class));
    }
    private void onCallSettingsClick(View unused) {
        openingScreen = true;
        getActivity().startActivity(new Intent(getActivity(), CallSettingsActivity.class));
    }
    /**
     * Sends the invite text through the system share chooser, then records two analytics events.
     * They are recorded as soon as the chooser starts, whether or not anything is shared.
     */
    private void onInviteClick(View unused) {
        openingScreen = true;
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_text));
        startActivity(Intent.createChooser(sendIntent, getString(R.string.invite_friends)));
        Bundle bundle = new Bundle();
        // Logged under the event name "join_group" with item_name "InviteClick", next to the
        // separate "InviteFriend" export event.
        bundle.putString("item_name", "InviteClick");
        AppController.logPaymentInfo("join_group", bundle);
        AppController.getInstance().sendExportEvent("InviteFriend");
    }
    private void onRateClick(View unused) {
        openingScreen = true;
        ViewUtils.openPlayStore(getActivity());
    }
    private void onPrivacyClick(View unused) {
        openingScreen = true;
        // Opening the terms page needs only general network access, while the verify and
        // saved-messages paths check for a live server connection.
        if (ViewUtils.checkNetworkOrShowDialog(getActivity())) {
            ShareHelper.openUrl(getActivity(), ApiConstants.getTermsOfUseUrl());
        }
    }
    private void onEditAccountClick(View unused) {
        openingScreen = true;
        getActivity().startActivity(new Intent(getActivity(), EditAccountActivity.class));
    }
    private void onVerifyClick(View unused) {
        openingScreen = true;
        // VerifyActivity is launched with a null second argument, and only when a server
        // connection is available.
        if (ViewUtils.checkServerConnectionOrShowDialog(getActivity())) {
            VerifyActivity.launch(getActivity(), null);
        }
    }
    private void onPaymentsClick(View unused) {
        openingScreen = true;
        getActivity().startActivity(new Intent(getActivity(), PaymentsActivity.class));
    }
    private void onDataStorageClick(View unused) {
        getActivity().startActivity(new Intent(getActivity(), DataStorageActivity.class));
    }
    private void onWalletClick(View unused) {
        openingScreen = true;
        WalletActivity.openWallet(getActivity());
    }
    private void onHelpClick(View unused) {
        openingScreen = true;
        // With a known content server URL, a direct chat is created for it and openChat opens it
        // when the channel id comes back.
        if (AccountStore.contentServerUrl != null) {
            ChatManager.getInstance().createNewDM(
                    AccountStore.contentServerUrl,
                    this::openChat);
        } else {
            // Without that URL nothing opens on this tap; if the socket is connected, only a
            // GetSettings request goes out, and its reply is not handled in this class.
            if (WebSocketClient.connected) {
                WebSocketClient.getInstance().sendRequest(
                        ProtocolMethods.requestGetSettings, new AccountMethods.Request.GetSettings());
            }
        }
    }
    private void onNotificationsClick(View unused) {
        openingScreen = true;
        getActivity().startActivity(new Intent(getActivity(), NotificationsActivity.class));
    }
    private void onAppearanceClick(View unused) {
        openingScreen = true;
        getActivity().startActivity(new Intent(getActivity(), AppearanceActivity.class));
    }
    private void onStatusClick(View unused) {
        // Does nothing until an account is loaded.
        if (account != null) {
            AvatarHelper.with((BaseActivity) getActivity()).openStatusEditor(account.getUser());
        }
    }
    /**
     * Change listener of the forwarding switch; changes made by the user and changes made in code
     * both arrive here.
     */
    private void onForwardingToggled(CompoundButton compoundButton, boolean value) {
        // A false flag means the change came from code: the event is dropped and the flag goes
        // back to true, so only one change is skipped. updateBalanceInfo and both revert paths
        // below clear the flag right before they change the switch.
        if (!ignoreSwitchChange) {
            ignoreSwitchChange = true;
            return;
        }
        // With a connection, the progress dialog is shown and SetForwarding carries the new switch
        // value; the lambda captures that value so onForwardingResult knows which state to store.
        if (ViewUtils.checkServerConnectionOrShowDialog(requireActivity())) {
            ((BaseActivity) requireActivity()).progressDialog.show();
            //noinspection Convert2MethodRef
            WebSocketClient.getInstance().sendRequest(
                    ProtocolMethods.requestSetForwarding,
                    new BillingMethods.Request.SetForwarding(value),
                    object -> onForwardingResponse(value, object));

        } else {
            // Offline: the switch is flipped back, and the flag is cleared first so the change
            // event from that flip sends no request. Example: turning forwarding on while offline
            // fires a change to false, which is skipped, and the switch ends up off.
            ignoreSwitchChange = false;
            forwardingRow.toggleSwitch();
        }
    }
    /**
     * Reply callback from the socket client; it moves the work to the UI thread, because the
     * handler touches dialogs and views, and swaps the argument order.
     */
    private void onForwardingResponse(boolean value, WSObjects.WSObject object) {
        // Вызвать для главного потока
        requireActivity().runOnUiThread(() -> onForwardingResult(object, value));
    }
    private void onForwardingResult(WSObjects.WSObject object, boolean newValue) {
        // If the reply arrives after the activity has started finishing or is destroyed, the
        // method returns before touching the progress dialog or the views.
        if (requireActivity().isFinishing() || requireActivity().isDestroyed()) return;
        ((BaseActivity) requireActivity()).progressDialog.dismiss();
        // Only a SetForwarding.Result counts as success; any other reply object is handled as a
        // failure.
        if (object instanceof BillingMethods.Request.SetForwarding.Result) {
            // On success the switch already shows the new state, so only the stored account value
            // is updated.
            AccountStore.getInstance().updateCallForwarding(newValue);
        } else {
            errorDialog = ViewUtils.showAlertDialog(
                    requireActivity(), null, getString(R.string.request_error_repeat), false);
            // Failure: the dialog is kept so onDestroy can close it, and the flag is cleared so
            // the revert toggle below sends no second request.
            ignoreSwitchChange = false;
            // Вернуть состояние обратно
            forwardingRow.toggleSwitch();
        }
    }
    /**
     * A tap on the row body flips the switch while the flag is true, so the change listener sends
     * the request. With no server connection the switch stays as it is and a dialog is shown.
     */
    private void onForwardingRowClick(View view) {
        if (ViewUtils.checkServerConnectionOrShowDialog(getActivity())) {
            forwardingRow.toggleSwitch();
        }
    }
    /**
     * Each language name from the resource array becomes one picker option, in array order.
     * changeLanguage maps index 0 to "ru" and any other index to "en", so the first array entry
     * stands for Russian.
     */
    private void onLanguageClick(String[] strings, String currentLanguage, View view) {
        final ArrayList<AccountOption> accountOptions = new ArrayList<>();
        for (String s : strings) {
            accountOptions.add(new AccountOption(s));
        }
        new AccountPickerDialog(getActivity(), getString(R.string.lang), accountOptions)
                .show(new LanguageSelectListener(this, currentLanguage));
    }
    private void onVersionClick(View view) {
        // Once unlocked, the next tap opens the debug screen and locks it again, so each later
        // visit needs ten new taps.
        if (debugUnlocked) {
            startActivity(new Intent(getActivity(), DebugActivity.class));
            debugUnlocked = false;
            tapCount = 0;
        } else {
            tapCount++;
            // The tenth tap only unlocks and opens nothing. The pending reset timer is cancelled
            // so it cannot reset tapCount afterwards.
            if (tapCount == 10) {
                debugUnlocked = true;
                if (tapResetTimer != null) {
                    tapResetTimer.cancel();
                    tapResetTimer = null;
                }
                return;
            }
            // Taps one to nine start the reset timer if none is running.
            createTapTimer();
        }
    }
    //endregion

    /** Сменить язык: индекс 0 — русский, иначе английский */
    private void changeLanguage(String currentLanguage, int index) {
        String language;
        if (index == 0) {
            language = "ru";
        } else {
            language = "en";
        }
        // Picking the current language does nothing. Otherwise the locale is applied, the server
        // is told the new language only if the socket is connected, and the activity is restarted
        // last.
        if (!language.equals(currentLanguage)) {
            // A flag on AppController; it is not read in this class.
            AppController.languageChanged = true;
            AppController.getInstance().applyLocale(getActivity(), language);
            if (WebSocketClient.connected) {
                WebSocketClient.getInstance().sendRequest(
                        ProtocolMethods.requestSetLang, new SessionsMethods.Request.SetLang(language));
            }
            ViewUtils.restartActivity(getActivity(), false);
        }
    }

    /**
     * Public entry for the language picker result; it passes its arguments to changeLanguage
     * unchanged.
     */
    public void onLanguageSelected(String currentLanguage, int index) {
        changeLanguage(currentLanguage, index);
    }

    /**
     * Re-reads the account from AccountStore and redraws. removeAllChangeListeners drops every
     * listener on the old object, not only this fragment's, and runs only while that object is
     * still valid.
     */
    public final void loadAccount() {
        if (account != null && account.isValid()) {
            account.removeAllChangeListeners();
        }
        account = AccountStore.getInstance().getAccount();
        // Reset so that a path from an earlier account is not kept when the new profile has no
        // avatar path of either kind.
        avatarPath = null;
        if (account != null) {
            // The redraw happens before the listener is attached. When the store returns null, the
            // field is simply replaced and nothing is redrawn.
            updateBalanceInfo();
            account.addChangeListener(this::onUserUpdated);
        }
    }

    //region Database callbacks
    private void onUserUpdated(RealmModel model) {
        // Realm change listener; it skips updates while the object reports it is not loaded.
        if (account != null && account.isLoaded()) {
            updateBalanceInfo();
        }
    }
    //endregion

    //region WebSocket callbacks
    @SuppressWarnings("UnusedParameters") private void onChannelCreateResult(WSObjects.WSObject response) {
        // Socket callback. If the fragment is no longer attached to an activity, the reply is
        // dropped and the progress dialog is left as it is; otherwise the handling moves to the UI
        // thread.
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(() -> onChannelCreated(response));
    }
    /**
     * Dismisses the progress dialog in every case, then either turns the server result into a
     * local channel and opens it, or shows a retry alert.
     */
    private void onChannelCreated(WSObjects.WSObject object) {
        ((BaseActivity) getActivity()).progressDialog.dismiss(); // dismiss creating chat
        if (object instanceof ChannelMethods.Request.CreateChannel.Result) {
            // createNewChannel calls back with the new channel's id, and openChatById opens that
            // chat.
            ChatManager.getInstance().createNewChannel(
                    (ChannelMethods.Request.CreateChannel.Result) object,
                    channel -> openChatById(channel));

        } else {
            ViewUtils.showAlertDialog(getActivity(), null, getString(R.string.request_error_repeat), false);
        }
    }
    //endregion

    /** Открыть чат, по которому открыть Помощь */
    private void openChat(String channelId) {
        ChatActivity.start(getActivity(), channelId, ChatActivity.actionOpenChat);
    }
    /** Открыть чат, по которому создан */
    private void openChatById(String channelId) {
        ChatActivity.start(getActivity(), channelId, ChatActivity.actionOpenChat);
    }

    //region Fragment override functions
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before any view exists, so updateBalanceInfo fills the string fields while updateUI
        // returns early on the null avatarView and the forwarding block is skipped; onCreateView
        // or later updates draw them.
        super.onCreate(savedInstanceState);
        loadAccount();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState2) {

        // The tree is SwipeRefreshLayout, then CoordinatorLayout, then NestedScrollView, then one
        // vertical LinearLayout that holds the cards and the version label; the refresh layout is
        // the returned root.
        FragmentActivity context = getActivity();
        refreshLayout = new SwipeRefreshLayout(context);
        // Colors come from sessionStore by key and are read once, while the view is built.
        refreshLayout.setColorSchemeColors(sessionStore.getColor("key_tamosColor"));
        // Pull-to-refresh calls onRefresh on this fragment.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setBackgroundColor(sessionStore.getColor("key_profile"));
        refreshLayout.setProgressBackgroundColorSchemeColor(sessionStore.getColor("key_blockView"));
        refreshLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        CoordinatorLayout coordinator = new CoordinatorLayout(context);
        refreshLayout.addView(coordinator, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        NestedScrollView scrollView = new NestedScrollView(context);
        coordinator.addView(scrollView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        scrollView.setClipToPadding(true);
        scrollView.setDrawingCacheEnabled(true);

        LinearLayout mainContainer = new LinearLayout(context);
        scrollView.addView(mainContainer, ViewUtils.createFrameMatchParams());
        mainContainer.setGravity(Gravity.CENTER);
        mainContainer.setOrientation(LinearLayout.VERTICAL);
        // The top gap between cards and the inner padding of the forwarding description, both
        // passed through AppController.scaleCeil.
        int topMargin = AppController.scaleCeil(20);
        int padding = AppController.scaleCeil(10);
        // Расстояние между карточками
        final LinearLayout.LayoutParams margins = ViewUtils.createCardParamsLinear();
        margins.setMargins(0, topMargin, 0, 0);

        //region Данные аккаунта (Авторизация)
        CardView nameContainer = new CardView(context);
        mainContainer.addView(nameContainer, margins);
        nameContainer.setCardBackgroundColor(sessionStore.getColor("key_blockView"));
        nameContainer.setCardElevation(AppController.scaleCeil(1));
        nameContainer.setRadius(0);

        LinearLayout nameContainer2 = new LinearLayout(context);
        nameContainer.addView(nameContainer2, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nameContainer2.setOrientation(LinearLayout.VERTICAL);

        // Разметка блока имени и номера телефона
        profileHeader = new LinearLayout(context);
        // The whole header row is clickable with a selectable background. setClickListeners points
        // it, the avatar, the phone and the status text at the edit account screen.
        nameContainer2.addView(profileHeader, ViewUtils.createMatchParamsLinear());
        profileHeader.setGravity(Gravity.CENTER_VERTICAL);
        profileHeader.setOrientation(LinearLayout.HORIZONTAL);
        profileHeader.setBackgroundResource(ViewUtils.getSelectableItemBackground(getActivity()));
        profileHeader.setClickable(true);
        int headerPadding = AppController.getDimensionPixelSizeRes(R.dimen.profile_padding_bar);
        profileHeader.setPadding(headerPadding, headerPadding, headerPadding, headerPadding);

        //region Avatar
        FrameLayout avatarContainer = new FrameLayout(getContext());
        // The avatar box is 75 by 75 units through createLinearParams; the badge is added after
        // the avatar in the same FrameLayout, so it draws on top of it.
        LinearLayout.LayoutParams params = ViewUtils.createLinearParams(75, 75);
        params.gravity = Gravity.CENTER_VERTICAL;
        profileHeader.addView(avatarContainer, params);
        avatarView = new AvatarImageView(context);
        avatarContainer.addView(avatarView, ViewUtils.createMatchParentParams());
        avatarView.setClickable(true);
        avatarView.setImageResource(R.drawable.ic_avatar);
        int iconPadding = AppController.scaleCeil(2);
        statusIcon = new ImageView(context);
        // правый нижний угол
        avatarContainer.addView(statusIcon, ViewUtils.createFrameParamsScaledGravity(22, 22, Gravity.END | Gravity.BOTTOM));
        // Oval background behind the badge, with the 2-unit padding so the icon sits inside the
        // circle.
        statusIcon.setBackground(ViewUtils.createOvalDrawable(sessionStore.getColor("key_statusBg")));
        statusIcon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        statusIcon.setImageResource(R.drawable.ic_invisible);
        //endregion

        //region Имя и номер телефона
        LinearLayout textContainer = new LinearLayout(context);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; weight 1 makes the text column take the
        // width left between the avatar and the arrow.
        profileHeader.addView(textContainer, new LinearLayout.LayoutParams(-1, -2, 1.0f));
        textContainer.setGravity(Gravity.CENTER_VERTICAL);
        textContainer.setOrientation(LinearLayout.VERTICAL);
        textContainer.setPadding(AppController.getDimensionPixelSizeRes(R.dimen.profile_name_margin_top), 0, 0, 0);

        nameView = new ChatTextView(context);
        textContainer.addView(nameView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nameView.setTypeface(ViewUtils.getRobotoTypeface(), Typeface.BOLD);
        nameView.setClickable(true);
        nameView.setSingleLine(true);
        // The app name shows until updateUI has a non-empty displayName.
        nameView.setText(R.string.app_name);
        nameView.setTextColor(sessionStore.getColor("key_rowTextBlack"));
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        subtitleView = new TextView(context);
        textContainer.addView(subtitleView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        subtitleView.setTypeface(ViewUtils.getRobotoTypeface());
        subtitleView.setClickable(true);
        subtitleView.setSingleLine(true);
        subtitleView.setTextColor(sessionStore.getColor("key_tamosColor"));
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        //endregion

        //region Статус верификации
        @SuppressWarnings("UnnecessaryLocalVariable") TextView statusView = this.statusView = new TextView(context);
        textContainer.addView(statusView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        statusView.setTypeface(ViewUtils.getRobotoTypeface());
        statusView.setClickable(true);
        statusView.setSingleLine(true);
        // Starts GONE; updateUI sets its text and color, and it shares the edit account click with
        // the other header views.
        statusView.setVisibility(View.GONE);
        statusView.setTextColor(sessionStore.getColor("key_tamosColor"));
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        //endregion

        //region Баланс
        LinearLayout textContainer2 = new LinearLayout(context);
        // Horizontal row holding the balance label; updateUI replaces the plain label with the
        // label plus balanceText.
        textContainer.addView(textContainer2, ViewUtils.createMatchParamsLinear());
        textContainer2.setOrientation(LinearLayout.HORIZONTAL);

        // Надпись "Баланс"
        balanceView = new TextView(context);
        textContainer2.addView(balanceView, ViewUtils.createMatchParamsLinear());
        balanceView.setTypeface(ViewUtils.getRobotoTypeface());
        balanceView.setText(R.string.balance);
        balanceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        balanceView.setTextColor(sessionStore.getColor("key_rowTextBlack"));
        //endregion

        //region Переход
        ImageView imageView = new ImageView(context);
        profileHeader.addView(imageView, ViewUtils.createLinearParams(20, 20));
        imageView.setImageResource(R.drawable.ic_keyboard_arrow_right_black_24dp);
        // Trailing arrow, tinted grey with a SRC_IN color filter so only its shape takes the
        // color.
        imageView.setColorFilter(sessionStore.getColor("key_greyColor"), PorterDuff.Mode.SRC_IN);
        //endregion

        View blockViewHeader = new View(context);
        // Separator between the name block and the status row below it.
        nameContainer2.addView(blockViewHeader, ViewUtils.createLinearParamsWeight(LinearLayout.LayoutParams.MATCH_PARENT, 1, 0));
        blockViewHeader.setBackgroundColor(sessionStore.getColor("key_deviderGrey"));

        // Контейнер для текста статуса (и эмоджи, если что)
        balanceRow = new LinearLayout(context);
        // The status row; the side padding keeps the emoji hint and the text off the card edges.
        balanceRow.setPadding(AppController.scaleCeil(10), 0, AppController.scaleCeil(10), 0);
        nameContainer2.addView(balanceRow, ViewUtils.createMatchParamsLinear());
        balanceRow.setGravity(Gravity.CENTER_VERTICAL);
        balanceRow.setOrientation(LinearLayout.HORIZONTAL);
        balanceRow.setBackgroundResource(ViewUtils.getSelectableItemBackground(getContext()));
        balanceRow.setClickable(true);

        // Иконка для эмоджи
        emojiIcon = new ImageView(context);
        LinearLayout.LayoutParams iconParams = ViewUtils.createLinearParams(30, 30);
        iconParams.setMarginEnd(AppController.scaleCeil(8));
        balanceRow.addView(emojiIcon, iconParams);
        emojiIcon.setImageResource(R.drawable.ic_emoji);
        emojiIcon.setVisibility(View.GONE);
        emojiIcon.setColorFilter(sessionStore.getColor("key_tamosColor"));

        final ChatTextView statusMessageView = this.statusMessageView = new ChatTextView(context);
        // Zero width with weight 1 lets the status text fill the row after the icon; longer
        // statuses stop at three lines with an ellipsis at the end.
        balanceRow.addView(statusMessageView, ViewUtils.createLinearParamsWeight(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        statusMessageView.setTypeface(ViewUtils.getRobotoTypeface());
        statusMessageView.setPadding(0, AppController.scaleCeil(8), AppController.scaleCeil(10), AppController.scaleCeil(10));
        statusMessageView.setTextColor(sessionStore.getColor("key_rowTextBlack"));
        statusMessageView.setEllipsize(TextUtils.TruncateAt.END);
        statusMessageView.setEmojiSize(AppController.scaleCeil(25));
        statusMessageView.setMaxLines(3);
        statusMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        //endregion

        // Расстояние между остальными карточками
        final LinearLayout.LayoutParams cardMargins = ViewUtils.createMatchParamsLinear();
        cardMargins.setMargins(0, topMargin, 0, 0);

        //region Карточка переадресации (Forwarding)
        CardView cardView = forwardingCard = new CardView(getContext());
        mainContainer.addView(cardView, cardMargins);
        // Hidden until updateBalanceInfo finds privacy settings on the account; the switch in its
        // row is wired in setClickListeners.
        cardView.setVisibility(View.GONE);
        cardView.setCardElevation(AppController.scaleCeil(1));
        cardView.setCardBackgroundColor(sessionStore.getColor("key_blockView"));

        LinearLayout forwardingLayout = new LinearLayout(getContext());
        forwardingLayout.setOrientation(LinearLayout.VERTICAL);
        cardView.addView(forwardingLayout, ViewUtils.createWrapHeightParams());

        forwardingLayout.addView(forwardingRow = new RowSettingsItem(getContext(), true),
                ViewUtils.createMatchParamsLinear());
        forwardingRow.setName(R.string.forwarding);
        // Grey explanation under the switch, padded on the sides and bottom with the shared
        // padding value.
        TextView desc = new TextView(getContext());
        forwardingLayout.addView(desc, ViewUtils.createMatchParamsLinear());
        desc.setTypeface(ViewUtils.getRobotoTypeface());
        desc.setText(R.string.forwarding_desc);
        desc.setTextColor(sessionStore.getColor("key_greyColor"));
        desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        desc.setPadding(padding, 0, padding, padding);
        //endregion

        //region Верифицировать тариф, пополнить баланс, mobile wallet
        CardView verifyCard = new CardView(context);
        // Verification, plan, top-up and wallet rows stacked in one card; only the plan row is
        // visible when the card is built.
        mainContainer.addView(verifyCard, cardMargins);
        verifyCard.setCardBackgroundColor(sessionStore.getColor("key_blockView"));
        verifyCard.setCardElevation(AppController.scaleCeil(1));
        verifyCard.setRadius(0);

        LinearLayout verifyContainer = new LinearLayout(context);
        verifyCard.addView(verifyContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        verifyContainer.setOrientation(LinearLayout.VERTICAL);

        // Made visible by updateUI only for an account that is not identified and has an
        // application on file in a status that does not hide it.
        verifyContainer.addView(rowVerify = new RowProfileItem(context), ViewUtils.createMatchParamsLinear());
        rowVerify.setImage(R.drawable.ic_verify);
        rowVerify.setName(R.string.verify);
        rowVerify.setVisibility(View.GONE);

        // Для всех разделителей
        final LinearLayout.LayoutParams divider = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        // One LayoutParams instance is shared by every divider in this view, so a change to it
        // changes all of them: full width, one pixel high, and indented 50 scaled units from the
        // start.
        divider.setMargins(AppController.scaleCeil(50), 0, 0, 0);

        // Its visibility follows rowVerify in every branch of updateUI.
        dividerVerify = new View(context);
        dividerVerify.setVisibility(View.GONE);
        verifyContainer.addView(dividerVerify, divider);
        dividerVerify.setBackgroundColor(sessionStore.getColor("key_deviderGrey"));

        verifyContainer.addView(rowTariff = new RowProfileItem(context), ViewUtils.createMatchParamsLinear());
        rowTariff.setImage(R.drawable.ic_tarif);
        rowTariff.setName(R.string.tarif_plan);

        // The separators before the top-up and wallet rows start hidden, along with those rows.
        View divider2 = new View(context);
        divider2.setVisibility(View.GONE);
        verifyContainer.addView(divider2, divider);
        divider2.setBackgroundColor(sessionStore.getColor("key_deviderGrey"));

        verifyContainer.addView(rowTopUp = new RowProfileItem(context), ViewUtils.createMatchParamsLinear());
        rowTopUp.setVisibility(View.GONE);
        rowTopUp.setImage(R.drawable.ic_payment_profile);
        rowTopUp.setName(R.string.topup_balance);

        View divider3 = new View(context);
        divider3.setVisibility(View.GONE);
        verifyContainer.addView(divider3, divider);
        divider3.setBackgroundColor(sessionStore.getColor("key_deviderGrey"));

        verifyContainer.addView(rowWallet = new RowProfileItem(context), ViewUtils.createMatchParamsLinear());
        rowWallet.setImage(R.drawable.ic_wallet_profile);
        rowWallet.setName(R.string.mobile_wallet);
        rowWallet.setVisibility(View.GONE);
        //endregion

        //region Мои сообщения
        CardView myMessagesCard = new CardView(context);
        // Saved messages gets its own card with a single row.
        mainContainer.addView(myMessagesCard, cardMargins);
        myMessagesCard.setCardBackgroundColor(sessionStore.getColor("key_blockView"));
        myMessagesCard.setCardElevation(AppController.scaleCeil(1));
        myMessagesCard.setRadius(0);

        LinearLayout messages = new LinearLayout(context);
        myMessagesCard.addView(messages, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messages.setOrientation(LinearLayout.VERTICAL);

        messages.addView(rowSavedMessages = new RowProfileItem(context), ViewUtils.createMatchParamsLinear());
        rowSavedMessages.setImage(R.drawable.ic_profile_saved_msgs);
        rowSavedMessages.setName(R.string.saved_messages);
        //endregion

        //region Настройки
        CardView cardView1 = new CardView(context);
        // Settings card: notifications, confidentiality, call settings, data storage, appearance
        // and language, with a visible divider between each pair.
        mainContainer.addView(cardView1, cardMargins);
        cardView1.setCardBackgroundColor(sessionStore.getColor("key_blockView"));
        cardView1.setCardElevation(AppController.scaleCeil(1));
        cardView1.setRadius(0);

        LinearLayout horizontalSettings = new LinearLayout(context);
        cardView1.addView(horizontalSettings, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        horizontalSettings.setOrientation(LinearLayout.VERTICAL);

        horizontalSettings.addView(rowNotifications = new RowProfileItem(context), ViewUtils.createMatchParamsLinear());
        rowNotifications.setImage(R.drawable.ic_notification_profile);
        rowNotifications.setName(R.string.notification);

        View divider4 = new View(context);
        horizontalSettings.addView(divider4, divider);
        divider4.setBackgroundColor(sessionStore.getColor("key_deviderGrey"));

        horizontalSettings.addView(rowConfidentiality = new RowProfileItem(context), ViewUtils.createMatchParamsLinear());
        rowConfidentiality.setImage(R.drawable.ic_conf_profile);
        rowConfidentiality.setName(R.string.confidentiality);

        View divider5 = new View(context);
        horizontalSettings.addView(divider5, divider);
        divider5.setBackgroundColor(sessionStore.getColor("key_deviderGrey"));

        horizontalSettings.addView(rowCallSettings = new RowProfileItem(context), ViewUtils.createMatchParamsLinear());
        rowCallSettings.setImage(R.drawable.ic_call_settings);
        rowCallSettings.setName(R.string.call_settings);

        View divider6 = new View(context);
        horizontalSettings.addView(divider6, divider);
        divider6.setBackgroundColor(sessionStore.getColor("key_deviderGrey"));

        // Хранилище данных
        horizontalSettings.addView(rowDataStorage = new RowProfileItem(context), ViewUtils.createMatchParamsLinear());
        rowDataStorage.setImage(R.drawable.ic_data_profile);
        rowDataStorage.setName(R.string.data_storage);

        View divider7 = new View(context);
        horizontalSettings.addView(divider7, divider);
        divider7.setBackgroundColor(sessionStore.getColor("key_deviderGrey"));


        horizontalSettings.addView(rowAppearance = new RowProfileItem(context), ViewUtils.createMatchParamsLinear());
        rowAppearance.setImage(R.drawable.ic_appearance_profile);
        rowAppearance.setName(R.string.appearance);

        View divider8 = new View(context);
        horizontalSettings.addView(divider8, divider);
        divider8.setBackgroundColor(sessionStore.getColor("key_deviderGrey"));

        horizontalSettings.addView(rowLanguage = new RowProfileItem(context), ViewUtils.createMatchParamsLinear());
        rowLanguage.setImage(R.drawable.ic_lang_profile);
        rowLanguage.setName(R.string.lang);
        //endregion

        //region Поддержка
        CardView cardView2 = new CardView(context);
        // Расстояние до версии приложения
        LinearLayout.LayoutParams paramsMargin = ViewUtils.createMatchParamsLinear();
        // The support card adds a bottom margin of 10 scaled units before the version label.
        paramsMargin.setMargins(0, topMargin, 0, AppController.scaleCeil(10));
        mainContainer.addView(cardView2, paramsMargin);
        cardView2.setCardBackgroundColor(sessionStore.getColor("key_blockView"));
        cardView2.setCardElevation(AppController.scaleCeil(1));
        cardView2.setRadius(0);

        LinearLayout horizontalLayoutBut = new LinearLayout(context);
        cardView2.addView(horizontalLayoutBut, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        horizontalLayoutBut.setOrientation(LinearLayout.VERTICAL);

        horizontalLayoutBut.addView(rowHelp = new RowProfileItem(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rowHelp.setImage(R.drawable.ic_support_profile);
        rowHelp.setVisibility(View.GONE);
        rowHelp.setName(R.string.help);

        // Hidden together with the help row above it.
        View divider9 = new View(context);
        horizontalLayoutBut.addView(divider9, divider);
        divider9.setVisibility(View.GONE);
        divider9.setBackgroundColor(sessionStore.getColor("key_deviderGrey"));

        horizontalLayoutBut.addView(rowInviteFriends = new RowProfileItem(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rowInviteFriends.setImage(R.drawable.ic_invite_profile);
        rowInviteFriends.setName(R.string.invite_friends);

        View divider10 = new View(context);
        horizontalLayoutBut.addView(divider10, divider);
        divider10.setBackgroundColor(sessionStore.getColor("key_deviderGrey"));


        horizontalLayoutBut.addView(rowRateApp = new RowProfileItem(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rowRateApp.setImage(R.drawable.ic_feedback_profile);
        rowRateApp.setName(R.string.rate_this_app);

        View divider11 = new View(context);
        horizontalLayoutBut.addView(divider11, divider);
        divider11.setBackgroundColor(sessionStore.getColor("key_deviderGrey"));


        horizontalLayoutBut.addView(rowPrivacy = new RowProfileItem(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rowPrivacy.setImage(R.drawable.ic_privacy_profile);
        rowPrivacy.setName(R.string.privacy);
        //endregion

        TextView version = new TextView(getContext());
        mainContainer.addView(version, ViewUtils.createMatchParamsLinear());
        version.setGravity(Gravity.CENTER);
        version.setTextColor(sessionStore.getColor("key_textContenColor"));
        version.setTypeface(ViewUtils.getRobotoTypeface());
        version.setPadding(0, AppController.scaleCeil(5), 0, AppController.scaleCeil(15));
        // The text is the resource string followed by " v%s (%d)", filled with "1.2.3" and 14; for
        // a label "Version" it reads "Version v1.2.3 (14)". Ten quick taps on it unlock the debug
        // screen.
        version.setText(String.format(getResources().getString(R.string.version) + " v%s (%d)", "1.2.3", 14));
        version.setBackgroundResource(ViewUtils.getSelectableItemBackground(getActivity()));
        version.setClickable(true);
        version.setOnClickListener(this::onVersionClick);

        // Has to run after every row and header view exists, because it dereferences each of them.
        setClickListeners();
        // On a rebuild after the tab was already shown, the new views are filled at once;
        // otherwise setUserVisibleHint fills them later.
        if (userVisibleLoaded) {
            updateUI();
        }

        return refreshLayout;
    }

    @Override
    public void onDestroy() {
        // Mirrors loadAccount: listeners are removed only while the account is still valid.
        if (account != null && account.isValid()) {
            account.removeAllChangeListeners();
        }
        // Closes a forwarding error dialog that is still on screen, so it does not outlive the
        // fragment.
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Balances the addObserver in onResume, so accountUpdated redraws the tab only while it is
        // resumed.
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.accountUpdated);
        // refreshLayout is null if onPause runs before any view was built; otherwise the spinner,
        // drawing cache and any running animation are cleared.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is forced off after 2500 ms whether or not anything arrives; updateUI may
        // stop it sooner.
        AppController.postToMainDelayed(this::stopRefreshing, 2500);
        // The requests go out only when connected, and their replies are not handled in this
        // class.
        if (WebSocketClient.connected) {
            WebSocketClient.getInstance().sendRequest(
                    ProtocolMethods.requestGetProfile, new AccountMethods.Request.GetProfile(null));
            requestBalanceAndPlan();
        }
        // Runs even offline and reads whatever the store holds at that moment.
        loadAccount();
    }

    @Override
    public void onResume() {
        super.onResume();
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.accountUpdated);
        // Most click handlers set openingScreen, so coming back from their screens reloads the
        // account once and clears the flag.
        if (openingScreen) {
            openingScreen = false;
            loadAccount();
        }
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        Log.e("ProfileFragment", "onActivityResult");
        // Only request code 11 triggers a redraw; other results are ignored, and super is not
        // called.
        if (request == 11) {
            updateUI();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs once per fragment instance: the first time the tab becomes visible it asks for
        // balance and plan, then either loads the account or just redraws.
        if (isVisibleToUser && !userVisibleLoaded) {
            // При первой загрузке запросить баланс и тариф
            requestBalanceAndPlan();

            // Set before loading, so a later onCreateView on this instance knows it should fill
            // its views.
            userVisibleLoaded = true;
            if (account == null) {
                loadAccount();
            } else {
                updateUI();
            }
        }
    }
    //endregion

    /** Обновляет данные о балансе, не сам баланс */
    public final void updateBalanceInfo() {
        // Fills the display fields from the account, redraws, then syncs the forwarding card.
        // Returns early when there is no account or no attached activity.
        if (account == null || getActivity() == null) return;
        AccountProfile profile = account.getUser();
        if (profile != null) {
            displayName = profile.buildFullName(false);
            // The local file path wins over the other path; with neither, avatarPath keeps its
            // current value.
            if (profile.getLocalAvatarPath() != null) { // путь к аватару
                avatarPath = profile.getLocalAvatarPath();
            } else if (profile.getAvatarPath() != null) {
                avatarPath = profile.getAvatarPath();
            }
        }

        // Realm query over the phones list for the first entry whose type is "MAIN"; when none
        // exists, forwardingTarget keeps its previous value.
        ChatItemModel phoneNumberMain = account.getPhones().where().equalTo("type", "MAIN").findFirst();
        if (phoneNumberMain != null) {
            forwardingTarget = PhoneFormatter.formatInternational(phoneNumberMain.getPhoneText());
        }
        // Обновление баланса
        String locale = account.getLocale() != null ? account.getLocale() : "TJS";
        balanceText = String.format(Locale.getDefault(), "%.2f %s", account.getRating(), locale);
        // The plan name comes from getAvatar().getName(); without that object the
        // plan_not_selected string is used.
        planName = account.getAvatar() != null ? account.getAvatar().getName() : getActivity().getString(R.string.plan_not_selected);

        // Drawn before the forwarding block below, which then adjusts the switch.
        updateUI();

        // Обновить настройки переадресации
        if (forwardingCard != null) {
            if (account.getPrivacySettings() != null) {
                forwardingCard.setVisibility(View.VISIBLE);
                ignoreSwitchChange = false; // игнорировать событие
                // If setChecked raises the change listener, the false flag makes
                // onForwardingToggled drop the event; the next line sets the flag back to true
                // whether or not the listener ran.
                forwardingRow.setChecked(account.getPrivacySettings().isEnabled());
                ignoreSwitchChange = true; // больше не игнорировать
            } else {
                forwardingCard.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Writes the display fields into the views. A non-null avatarView means onCreateView has run,
     * so earlier calls do nothing.
     */
    public final void updateUI() {
        if (account != null && getActivity() != null && avatarView != null) {
            Log.d("ProfileFragment", "updateUI");
            // Имя Фамилия
            nameView.setText(!TextUtils.isEmpty(displayName) ? displayName : getString(R.string.app_name));
            // Example: with balanceText "12.50 TJS" this shows the balance label, a space and
            // "12.50 TJS"; with no text it ends in a trailing space.
            balanceView.setText(String.format("%s %s", getString(R.string.balance), !TextUtils.isEmpty(balanceText) ? balanceText : ""));
            rowTariff.setText(planName);
            // номер телефона
            if (forwardingTarget != null) {
                subtitleView.setText(forwardingTarget);
            } else {
                // Cleared, so no stale number stays on screen when no main phone is known.
                subtitleView.setText("");
            }

            // A value of 0 from getUnreadCount marks the account as not identified, shown in red.
            // A null value is treated like 0. Any other value shows it as identified in green and
            // hides the verification row.
            if (account.getUnreadCount() == null || account.getUnreadCount() == 0) {
                statusView.setTextColor(0xffff0000);
                statusView.setText(R.string.not_identified);
                // Отображение ошибки и причины, если есть заявление-контакт
                if (account.getContacts().size() > 0) {
                    // Not identified and with an application on file: the row and divider are
                    // shown first, then the switch below may hide them again.
                    rowVerify.setVisibility(View.VISIBLE);
                    dividerVerify.setVisibility(View.VISIBLE);
                    // Only the first application in the list is read.
                    Application2 contact = (Application2) account.getContacts().first();
                    if (contact != null) {
                        rowVerify.setText(ViewUtils.getVerificationStatusText(contact.getStatus()));
                        // The value text is set before this switch; any status not listed here
                        // leaves the row visible in its current text color.
                        switch (contact.getStatus()) {
                            case "NEW":
                            case "APPROVED":
                            case "ELIGIBLE":
                                // These statuses hide the row again, leaving only the red
                                // not_identified label.
                                rowVerify.setVisibility(View.GONE);
                                dividerVerify.setVisibility(View.GONE);
                                break;
                            case "PENDING":
                            case "REQUEST_MORE_DOCUMENTS":
                                rowVerify.valueText.setTextColor(0xfff17e00); // orange
                                break;
                            case "REJECTED":
                                rowVerify.valueText.setTextColor(0xffff0000); // red
                                break;
                        }
                    } else {
                        rowVerify.setVisibility(View.GONE);
                        dividerVerify.setVisibility(View.GONE);
                    }
                } else {
                    rowVerify.setVisibility(View.GONE);
                    dividerVerify.setVisibility(View.GONE);
                }
            } else {
                // Any non-null value other than 0 marks the account identified, and the verify row
                // is hidden.
                statusView.setTextColor(0xff00c575);
                statusView.setText(R.string.identified);
                rowVerify.setVisibility(View.GONE);
                dividerVerify.setVisibility(View.GONE);
            }

            //region Statuses (custom)
            AccountProfile user = account.getUser();
            // The status block runs only while the user object is valid.
            if (user != null && user.isValid()) {
                // Without status text the prompt string shows in the accent color; with text, the
                // text shows in the normal row color.
                String message = getString(R.string.set_custom_status);
                int color = sessionStore.getColor("key_rowTextBlack");
                if (TextUtils.isEmpty(user.getStatusText())) {
                    color = sessionStore.getColor("key_tamosColor");
                } else {
                    message = user.getStatusText();
                }
                // The emoji hint icon appears only when both emoji and text are empty. Example:
                // emoji set and text empty gives the emoji, two spaces and the prompt string, in
                // the accent color.
                if (TextUtils.isEmpty(user.getStatusEmoji()) && TextUtils.isEmpty(user.getStatusText())) {
                    emojiIcon.setVisibility(View.VISIBLE);
                } else {
                    emojiIcon.setVisibility(View.GONE);
                    message = (!TextUtils.isEmpty(user.getStatusEmoji()) ? user.getStatusEmoji() + "  " : "") + message;
                }
                statusMessageView.setText(message);
                statusMessageView.setTextColor(color);
                // The badge image is chosen from the user's profile name.
                statusIcon.setImageResource(AvatarHelper.getStatusIcon(user.getProfileName()));
            }
            //endregion

            //region Загрузка аватару
            if (refreshLayout.isRefreshing())
                refreshLayout.setRefreshing(false);
            // Загрузка аватару
            if (avatarPath != null) {
                // The avatar file is drawn cropped to a circle with the default image as
                // placeholder; the return skips the fallback below.
                File file = new File(avatarPath);
                if (file.exists()) {
                    ManagerHelper.with(AppController.getInstance())
                            .asBitmap()
                            .load(file)
                            .placeholder(R.drawable.ic_avatar)
                            .circleCrop()
                            .into(avatarView);
                    return;
                }
            }
            // Reached when avatarPath is null or names no file that exists locally, which includes
            // a getAvatarPath value that is not on this device.
            ManagerHelper.with(AppController.getInstance())
                    .asBitmap()
                    .load(R.drawable.ic_avatar)
                    .circleCrop()
                    .into(avatarView);
            //endregion
        }
    }
    /**
     * Wires every clickable view; called from onCreateView once the views exist.
     */
    public final void setClickListeners() {
        rowTariff.setOnClickListener(this::onPlanClick);
        rowVerify.setOnClickListener(this::onVerifyClick);
        rowTopUp.setOnClickListener(this::onPaymentsClick);
        rowWallet.setOnClickListener(this::onWalletClick);
        rowAppearance.setOnClickListener(this::onAppearanceClick);
        rowNotifications.setOnClickListener(this::onNotificationsClick);
        rowHelp.setOnClickListener(this::onHelpClick);
        rowInviteFriends.setOnClickListener(this::onInviteClick);
        rowRateApp.setOnClickListener(this::onRateClick);
        rowPrivacy.setOnClickListener(this::onPrivacyClick);
        rowCallSettings.setOnClickListener(this::onCallSettingsClick);
        // The current language and the language names are read once here, so the picker compares
        // against the language that was current when the views were created.
        final String currentLanguage = AppController.getInstance().getLanguage2();
        final String[] strings = getResources().getStringArray(R.array.lang_array);
        rowLanguage.setOnClickListener(v -> onLanguageClick(strings, currentLanguage, v));

        rowSavedMessages.setOnClickListener(this::onSavedMessagesClick);
        rowConfidentiality.setOnClickListener(this::onConfidentialityClick);
        rowDataStorage.setOnClickListener(this::onDataStorageClick);

        balanceRow.setOnClickListener(this::onStatusClick);
        // The switch gets a change listener and its row gets a click listener; the click only
        // flips the switch, and the change listener does the server work.
        forwardingRow.setOnCheckedChangeListener(this::onForwardingToggled);
        forwardingRow.setOnClickListener(this::onForwardingRowClick);

        // One listener instance serves the avatar, the header, the phone and the status views, all
        // opening the edit account screen.
        View.OnClickListener onClickListener = this::onEditAccountClick;
        avatarView.setOnClickListener(onClickListener);
        profileHeader.setOnClickListener(onClickListener);
        subtitleView.setOnClickListener(onClickListener);
        statusView.setOnClickListener(onClickListener);
    }
    /**
     * Posted from onRefresh with a delay; it turns the spinner off even if no reply has arrived.
     */
    private void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }
    /**
     * Both requests are sent only while connected; offline nothing happens and no error is shown.
     * Replies are not handled here.
     */
    public final void requestBalanceAndPlan() {
        if (WebSocketClient.connected) {
            WebSocketClient.getInstance().sendRequest(
                    ProtocolMethods.requestGetBalance, new BillingMethods.Request.GetBalance());
            WebSocketClient.getInstance().sendRequest(
                    ProtocolMethods.requestCurrentPlan, new BillingMethods.Request.GetCurrentPlan());
        }
    }

    /** Таймер сброса счётчика нажатий на версию через 5 секунд */
    public final void createTapTimer() {
        if (tapResetTimer == null) {
            // 5000 ms in total with 1000 ms ticks; onTick does nothing, and only onFinish has an
            // effect.
            tapResetTimer = new CountDownTimer(5000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }
                @Override
                public void onFinish() {
                    // The window is over: the count returns to 0 and the field is cleared, so the
                    // next tap starts a new timer.
                    tapCount = 0;
                    tapResetTimer = null;
                }
            }.start();
        }
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // Registered only between onResume and onPause; any other notification id is ignored.
        if (id == NotificationCenter.accountUpdated) {
            updateBalanceInfo();
        }
    }
}
