/*
 * The app's main screen. Every view is built in code: an app bar with a toolbar and a call banner,
 * a four-page pager, a bottom navigation bar whose item ids match the pager indices, and a
 * floating action menu. Incoming intents are handled here too: open-chat, dial, view and share
 * actions either open other screens or fill the forward fields. sendPendingForward sends that
 * payload once localChannelId is known, either from the intent or from the contact picker result
 * 3002. Seven notification events are observed between onCreate and onDestroy; they update the
 * connection title, unread badges and call banner, or raise the single shared alert dialog.
 */
package tj.takom.salom.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.utils.widgets.fab.TamosActionButton;
import app.utils.widgets.fab.TamosActionMenu;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tj.takom.salom.R;
import tj.takom.salom.activities.chat.ChatActivity;
import tj.takom.salom.activities.chat.CreateChannelActivity;
import tj.takom.salom.activities.settings.AppearanceActivity;
import tj.takom.salom.app.AppController;
import tj.takom.salom.data.contact.ContactsRepository;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.protocol.WebSocketService;
import tj.takom.salom.utils.ImageUtils;
import tj.takom.salom.voip.CallActivity;
import tj.takom.salom.voip.CallObject;
import tj.takom.salom.widgets.NonScrollViewPager;
import tj.takom.salom.widgets.ScrollingFABBehavior;
import tj.takom.salom.widgets.rows.RowBadge;

import unnamed.CallManager;
import unnamed.CallQualityController;
import unnamed.ChatManager;
import unnamed.BaseActivity;
import unnamed.ContactsFragment;
import unnamed.LocationMapHelper;
import unnamed.MainPagerAdapter;
import unnamed.MiuiPermissionHelper;
import unnamed.NotificationCenter;
import unnamed.PhoneFormatter;
import unnamed.ViewUtils;

public class TamosActivity extends BaseActivity {

    /**
     * Set in onActivityResult when the share-to picker returns several accounts rather than one
     * account or a channel.
     */
    public boolean pendingShareToContact = false;
    /**
     * Target channel of a pending forward. It is read from the launching intent's extras, or set
     * from the picker result or from a newly created direct chat; sendPendingForward sends into
     * it.
     */
    public String localChannelId = null;
    /**
     * While true, the options menu offers select-all and delete instead of search and add-contact,
     * and back press cancels the selection.
     */
    public boolean inSelectionMode = false;
    /**
     * Receives the select-all, delete and cancel actions while selection mode is on;
     * setSelectionMode replaces it.
     */
    public SelectionListener selectionListener;

    /**
     * The three action-menu entries for new chat, group and channel; selectTab shows them on the
     * chats page and hides them on the calls page.
     */
    public TamosActionButton chatButton, groupButton, channelButton;
    public BottomNavigationView bottomNavigation;
    public TamosActionMenu actionMenu;
    /**
     * Page index and bottom-navigation item id are the same number, 0 to 3, so selectTab(id) can
     * pass the id to both.
     */
    public NonScrollViewPager viewPager;
    public CoordinatorLayout coordinatorLayout;
    public AppBarLayout appBarLayout;

    /**
     * Forward payload filled by handleIntent. sendPendingForward sends only the first non-empty
     * kind, in the order text, video, vcards, images, files, then clears every field.
     */
    public String forwardText;
    public String forwardVideoPath;
    public HashMap<String, String> forwardVcards;
    public ArrayList<Uri> forwardImages;
    public ArrayList<Uri> forwardFiles;
    public ArrayList<String> forwardFilePaths;
    public String forwardMimeType;
    public AppUpdateManager appUpdateManager;

    /**
     * TAB_CHATS is used as the id of the search menu item, not as a page index.
     */
    public final int TAB_CHATS = 1, MENU_ADD_CONTACT = 5, MENU_DELETE = 6,  MENU_SELECT_ALL = 7, MENU_SEARCH = 8;

    /**
     * Static, so it outlives the activity. onResume sets it to 3 before restarting so the new
     * instance opens on page 3, and onCreate resets it to 0 after selecting that tab.
     */
    public static int currentTab;
    public TextView callBanner;

    /**
     * On DOWNLOADED it calls refreshState; on INSTALLED it unregisters itself from the update
     * manager when one is set; any other status is only logged. It is reached through the static
     * accessors below, and onDestroy also unregisters it.
     */
    public InstallStateUpdatedListener installStateListener = new InstallStateUpdatedListener() {
        @Override
        public void onStateUpdate(InstallState state) {
            Log.e("TAC", "onStateUpdate: " + state);
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                onInstallDownloaded(TamosActivity.this);
            } else {
                if (state.installStatus() == InstallStatus.INSTALLED) {
                    if (getAppUpdateManager(TamosActivity.this) != null) {
                        getAppUpdateManager(TamosActivity.this).unregisterListener(getInstallStateListener(TamosActivity.this));
                    }

                }else{
                    Log.i("TAC", "InstallStateUpdatedListener: state: " + state.installStatus());
                }
            }
        }
    };

    /**
     * Action 3 opens broadcast-channel creation after the menu closes.
     */
    private void onChannelClick(View view) {
        scheduleNewItemAction(3);
    }

    /**
     * Runs 3 seconds after onCreate. It is skipped while the app is in the background or the
     * activity is finishing, so the rate and permission dialogs are only shown on a live, visible
     * screen.
     */
    private void scheduleStartupChecks() {
        if (AppController.inBackground) {
            return;
        }
        if (!isFinishing()) {
            ViewUtils.showRateDialogIfNeeded(TamosActivity.this);
            MiuiPermissionHelper.showMiuiPermissionDialog(TamosActivity.this);
        }
    }

    private void onExitDialogClick(DialogInterface dialog, int i) {
        dialog.dismiss();
        finish();
    }

    /**
     * The update dialog cannot be cancelled, so both of its buttons end by finishing the activity;
     * this one opens the store listing first.
     */
    private void onUpdateDialogClick(DialogInterface dialog, int i) {
        dialog.dismiss();
        ViewUtils.openPlayStore(TamosActivity.this);
        finish();
    }

    private void onSessionExitClick(DialogInterface dialog, int i) {
        dialog.dismiss();
        finish();
    }

    /**
     * activeCall is the object captured when updateCallBanner last ran, so the click reopens that
     * call's id.
     */
    private void onCallBannerClick(CallObject activeCall, View view) {
        CallActivity.startCall(TamosActivity.this, activeCall.callId);
    }

    /**
     * Posted 700 ms after a connected status. It re-checks the socket flag so that the app name
     * does not replace a newer connecting or waiting title if the link dropped in the meantime.
     */
    private void showConnectedTitle() {
        if (WebSocketClient.connected) {
            setupToolbar(getString(R.string.app_name), false);
            setActionBarSubtitle("");
        }
    }

    /**
     * Static helpers let the anonymous listener reach instance members through an explicit
     * activity argument.
     */
    public static void onInstallDownloaded(TamosActivity tamosActivity) {
        tamosActivity.refreshState();
    }

    public static AppUpdateManager getAppUpdateManager(TamosActivity tamosActivity) {
        return tamosActivity.appUpdateManager;
    }

    public static InstallStateUpdatedListener getInstallStateListener(TamosActivity tamosActivity) {
        return tamosActivity.installStateListener;
    }

    /**
     * connectionStateChanged carries an int status. A status of 0 maps to 1 (connecting) if the
     * device has network and to 0 (waiting) if not; any other value maps to 2 (connected). For
     * example, status 3 shows "connected".
     */
    @Override
    public void didReceivedNotification(int eventCode, Object... args) {
        super.didReceivedNotification(eventCode, args);
        if (eventCode == NotificationCenter.connectionStateChanged) {
            int status = (int) args[0];
            if (status == 0) {
                if (ViewUtils.isNetworkConnected(TamosActivity.this)) {
                    updateConnectionStatus(1);
                } else {
                    updateConnectionStatus(status);
                }
            } else {
                updateConnectionStatus(2);
            }
        } else if (eventCode == NotificationCenter.unreadCountChanged) {
            updateBadges();
        } else if (eventCode == NotificationCenter.appUpdateAvailable) {  // app update
            if (!isFinishing()) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(TamosActivity.this);
                dialog.setTitle(R.string.update_available);
                dialog.setMessage(R.string.update_available_desc);
                dialog.setCancelable(false);
                dialog.setNegativeButton(R.string.exit, (dialog1, which) -> onExitDialogClick(dialog1, which));
                dialog.setPositiveButton(R.string.update, (dialog12, which) -> onUpdateDialogClick(dialog12, which));

                // alertDialog is a single shared slot, so only one blocking dialog shows at a
                // time. An update prompt that arrives while another dialog is showing is dropped
                // rather than stacked.
                if (alertDialog == null || !alertDialog.isShowing()) {
                    alertDialog = dialog.create();
                    alertDialog.show();
                }
            }
        } else if (eventCode == NotificationCenter.activeCallChanged) { // active call
            updateCallBanner();
        } else if (eventCode == NotificationCenter.sessionDeleted) {  // device deleted
            if (!isFinishing()) {
                if (alertDialog == null || !alertDialog.isShowing()) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(TamosActivity.this);
                    dialog.setMessage(R.string.you_session_deleted);
                    dialog.setCancelable(false);
                    // Logging out is the only way out of this non-cancelable dialog; the
                    // "LogOutNotify" tag is passed to the controller.
                    dialog.setPositiveButton(R.string.logout, (dialog1, which) -> {
                        dialog1.dismiss();
                        AppController.getInstance().logout("LogOutNotify");
                    });
                    alertDialog = dialog.create();
                    alertDialog.show();
                }
            }
        } else if (eventCode == NotificationCenter.callQualityRequest) { // call quality
            // Expected args are callId, target, duration in milliseconds as a long, and the camera
            // flag. Only the first is checked, so callers must supply all four in these types or
            // the casts fail.
            if (args.length <= 0 || TextUtils.isEmpty((String) args[0])) {
                return;
            }
            String callId = (String) args[0];
            String target = (String) args[1];
            long duration = (long) args[2];
            // Whole seconds of the call, truncated. For example, 65400 ms gives 65, and any
            // non-positive duration gives 0.
            int blockSize = (int) (duration > 0 ? duration / 1000 : 0);
            boolean isCamera = (boolean) args[3];
            CallQualityController.getInstance(this).requestCallQuality(callId, target, blockSize, isCamera);
        } else if (eventCode == NotificationCenter.sessionSuspended) {    // session suspended
            if (!isFinishing()) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(TamosActivity.this);
                dialog.setMessage(R.string.session_suspended);
                dialog.setCancelable(false);
                dialog.setNegativeButton(R.string.exit, (dialog1, which) -> onSessionExitClick(dialog1, which));
                dialog.setPositiveButton(R.string.repeat, (dialog12, which) -> {
                    dialog12.dismiss();
                    // Retry reconnects through a new socket created after a 500 ms delay, then
                    // leaves the activity running.
                    WebSocketClient.getInstance().wsCreateDelayed(500);
                });
                if (alertDialog == null || !alertDialog.isShowing()) {
                    alertDialog = dialog.create();
                    alertDialog.show();
                }
            }
        }
    }

    /**
     * The banner stays visible while a call exists whose state string is not "ENDED". The hide
     * branch only acts when the banner is showing, so repeated calls with no call do nothing.
     */
    public final void updateCallBanner() {
        CallObject activeCall = CallManager.getInstance().getActiveCall();
        if (activeCall != null && !activeCall.callState.equals("ENDED")) {
            callBanner.setBackgroundColor(AppController.getColorRes(R.color.btn_color));
            callBanner.setOnClickListener(v -> onCallBannerClick(activeCall, v));
            callBanner.setText(getString(R.string.retrun_to));
            callBanner.setVisibility(View.VISIBLE);
        } else {
            if (callBanner.getVisibility() == View.VISIBLE) {
                callBanner.setText(getString(R.string.disconnecting));
                callBanner.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The priority chain sends one payload kind per call. The files branch runs when either the
     * path list or the Uri list exists and passes both, with the mime type that goes with the
     * Uris. Clearing every field afterwards keeps a later call from resending, and the chat is
     * then opened on localChannelId.
     */
    public final void sendPendingForward() {
        if (forwardText != null) {
            ChatManager.getInstance().sendTextMessage(forwardText, localChannelId, null, null);
        } else if (forwardVideoPath != null) {
            ChatManager.getInstance().sendLocalVideo(localChannelId, forwardVideoPath, null);
        } else {
            if (forwardVcards != null && forwardVcards.size() > 0) {
                for (Map.Entry<String, String> entry : forwardVcards.entrySet()) {
                }
            } else if (forwardImages != null && forwardImages.size() > 0) {
                ChatManager.getInstance().sendMedia(localChannelId, forwardImages, null, forwardMimeType, null);
            } else if (forwardFilePaths != null || forwardFiles != null) {
                ChatManager.getInstance().sendMedia(localChannelId, forwardFiles, forwardFilePaths, forwardMimeType, null);
            }
        }
        forwardText = null;
        forwardVideoPath = null;
        forwardVcards = null;
        forwardImages = null;
        forwardFilePaths = null;
        forwardFiles = null;
        forwardMimeType = null;
        ChatActivity.start(TamosActivity.this, localChannelId, ChatActivity.actionOpenChat);
    }

    /**
     * With cancelLast, the old listener is told to cancel before being replaced. The options menu
     * is rebuilt to match the new mode, and the title is reset only when leaving selection mode.
     */
    public void setSelectionMode(boolean mode, SelectionListener listener, boolean cancelLast) {
        inSelectionMode = mode;

        if (cancelLast && selectionListener != null) {
            selectionListener.onCancel();
        }
        this.selectionListener = listener;

        invalidateOptionsMenu();

        if (!inSelectionMode) {
            setTitle(R.string.app_name);
        }
    }

    /**
     * State 2 shows "connected" and then, 700 ms later, the app name; state 1 shows "connecting";
     * any other value shows "waiting for network".
     */
    public final void updateConnectionStatus(int state) {
        String status;
        if (state == 2) {
            status = getString(R.string.connected);
            AppController.postToMainDelayed(TamosActivity.this::showConnectedTitle, 700);
        } else if (state == 1) {
            status = getString(R.string.connecting);
        } else {
            status = getString(R.string.waiting_network);
        }
        setupToolbar(status, false);
    }


    /**
     * countUnreadMessages must return exactly two counts: index 1 badges the chats item and index
     * 0 badges the calls item. Any third child of an item view is treated as the badge added here
     * and removed first, so each item holds at most one badge and a zero count leaves none.
     */
    public void updateBadges() {
        int[] count = ChatManager.getInstance().countUnreadMessages();
        if (count.length == 2) {
            BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) bottomNavigation.getChildAt(0);
            BottomNavigationItemView itemView = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt(0);
            if (itemView.getChildCount() > 2) {
                itemView.removeViewAt(2);
            }
            if (count[1] > 0) {
                itemView.addView(new RowBadge(this).setCount(count[1]));
            }

            itemView = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt(1);
            if (itemView.getChildCount() > 2) {
                itemView.removeViewAt(2);
            }
            if (count[0] > 0) {
                itemView.addView(new RowBadge(this).setCount(count[0]));
            }
        }
        // The action menu is shown only on pages 0 and 1; this also corrects it after a page
        // change.
        actionMenu.setVisibility(viewPager.getCurrentItem() < 2 ? View.VISIBLE : View.GONE);
    }

    /**
     * On the chats page the button expands the new-item menu; on the calls page it opens the
     * dialpad directly. On other pages the menu is hidden, so it cannot be clicked.
     */
    private void onFabMenuClick(View v) {
        if (viewPager.getCurrentItem() == 0) {
            actionMenu.toggle(true);
        } else if (viewPager.getCurrentItem() == 1) {
            DialpadActivity.startDialpad(this, "ACTION_OPEN", null);
        }
    }

    private void onNewChatClick(View view) {
        scheduleNewItemAction(1);
    }

    /**
     * The menu is closed without animation and the action runs 200 ms later on the main thread.
     * Codes: 1 is a new chat via the single-contact picker (request 1001), 2 a group via the
     * multi-contact picker (2001), 3 a broadcast channel.
     */
    public final void scheduleNewItemAction(int action) {
        actionMenu.close(false);
        AppController.postToMainDelayed(() -> {
            startNewItemAction(action);
        }, 200);
    }

    private void startNewItemAction(int action) {
        if (action == 1) {
            SelectContactActivity.launchForResult(this, "ACTION_ONE_ACCOUNT", null, null, 1001);
        } else if (action == 2) {
            SelectContactActivity.launchForResult(this, "ACTION_MORE_ACCOUNTS", null, null, 2001);
        } else if (action == 3) {
            CreateChannelActivity.start(this, "Broadcast", null);
        }
    }

    private void onNewGroupClick(View view) {
        scheduleNewItemAction(2);
    }

    /**
     * For tabs 0 and 1 the page and menu contents change only when the page actually differs, so
     * reselecting is harmless. Every call then closes an open menu, sets FAB visibility, expands
     * the app bar, checks the nav item, leaves selection mode with a cancel, and rebuilds the
     * options menu so search and add-contact match the page.
     */
    public final void selectTab(int id) {
        if (id == 0) {
            if (viewPager.getCurrentItem() != 0) {
                viewPager.setCurrentItem(0);

                this.chatButton.setVisibility(View.VISIBLE);
                this.groupButton.setVisibility(View.VISIBLE);
                this.channelButton.setVisibility(View.VISIBLE);
                actionMenu.setMenuIconResource(R.drawable.ic_add);
            }
        } else if (id == 1) {
            if (viewPager.getCurrentItem() != 1) {
                viewPager.setCurrentItem(1);
                this.chatButton.setVisibility(View.GONE);
                this.groupButton.setVisibility(View.GONE);
                this.channelButton.setVisibility(View.GONE);
                actionMenu.setMenuIconResource(R.drawable.ic_dialpad);
            }
        } else if (id == 2) {
            viewPager.setCurrentItem(2);
        } else if (id == 3) {
            viewPager.setCurrentItem(3);
        }

        if (actionMenu.isOpened()) {
            actionMenu.toggle(false);
        }

        actionMenu.setVisibility(id < 2 ? View.VISIBLE : View.GONE);
        appBarLayout.setExpanded(true, true);

        Menu menu = bottomNavigation.getMenu();
        // id must be one of the four item ids added in onCreate.
        menu.findItem(id).setChecked(true);

        if (inSelectionMode) {
            setSelectionMode(false, null, true);
        }
        supportInvalidateOptionsMenu();
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class reads the flag during its own setup.
        useDefaultLayout = false;
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme_NoActionBar);
        setupWindow();

        // Without a login, the start screen is launched with no history and the method returns
        // before any view, observer or intent handling is set up.
        if (!AppController.getInstance().isLoggedIn()) {
            Intent intent = new Intent(this, StartScreenActivity.class);
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
            finish();
            return;
        }

        // Five seconds after creation, the user is logged out if neither a JWT nor a session token
        // is present.
        AppController.postToMainDelayed(() -> {
            if(TextUtils.isEmpty(AppController.getInstance().getJwt()) && TextUtils.isEmpty(AppController.getInstance().getSessionToken()) ){
                AppController.getInstance().logout("TOKEN_NULL");
            }
        }, 5000);
        coordinatorLayout = new CoordinatorLayout(this);
        setContentView(coordinatorLayout, ViewUtils.createMatchParentParams());


        appBarLayout = new AppBarLayout(this);
        appBarLayout.setBackgroundColor(theme.getColor("key_actionBar"));

        CoordinatorLayout.LayoutParams layoutParams = ViewUtils.createCoordinatorWidthParams();
        layoutParams.setBehavior(new AppBarLayout.Behavior());
        coordinatorLayout.addView(appBarLayout, layoutParams);

        Toolbar toolbar = new Toolbar(this);
        toolbar.setBackgroundColor(theme.getColor("key_actionBar"));
        toolbar.setTitleTextColor(theme.getColor("key_actionBarText"));
        toolbar.setSubtitleTextColor(theme.getColor("key_actionBarText"));

        appBarLayout.addView(toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.app_name);

        callBanner = new TextView(this);
        callBanner.setTextColor(AppController.getColorRes(R.color.white_color));
        callBanner.setBackgroundColor(AppController.getColorRes(R.color.green));
        callBanner.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        callBanner.setPadding(0, AppController.dp(2), 0, AppController.dp(2));
        callBanner.setGravity(Gravity.CENTER);
        Typeface typeface = ViewUtils.getRobotoTypeface();
        callBanner.setTypeface(typeface);
        AppBarLayout.LayoutParams layoutParams1 = new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams1.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        appBarLayout.addView(callBanner, layoutParams1);

        viewPager = new NonScrollViewPager(this);
        // A limit of 4 keeps all four pages attached, so switching tabs does not recreate
        // fragments.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setId(R.id.tamos_pager_id);

        CoordinatorLayout.LayoutParams layoutParams2 = ViewUtils.createCoordinatorWidthParams();
        layoutParams2.setBehavior(new AppBarLayout.ScrollingViewBehavior(this, null));
        // The bottom margin equal to an action-bar height keeps pager content clear of the bottom
        // navigation anchored below it.
        layoutParams2.setMargins(0, 0, 0, ViewUtils.getActionBarHeight(this));

        coordinatorLayout.addView(viewPager, layoutParams2);

        viewPager.requestLayout();


        // Checked items use the brand colour and unchecked items grey, for both icon and label.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_checked}, new int[]{-android.R.attr.state_checked}
                },
                new int[]{
                        theme.getColor("key_tamosColor"),
                        theme.getColor("key_greyColor")}
        );

        bottomNavigation = new BottomNavigationView(this);
        CoordinatorLayout.LayoutParams layoutParams5 = ViewUtils.createCoordinatorWidthParams();
        layoutParams5.gravity = Gravity.BOTTOM;
        coordinatorLayout.addView(bottomNavigation, layoutParams5);
        bottomNavigation.setItemIconTintList(colorStateList);
        bottomNavigation.setItemTextColor(colorStateList);
        bottomNavigation.setBackgroundColor(theme.getColor("key_blockView"));

        bottomNavigation.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);

        // Item ids and order 0 to 3 equal the pager page indices that selectTab relies on.
        bottomNavigation.getMenu().add(0, 0, 0, R.string.tab_chats).setIcon(R.drawable.ic_chats);
        bottomNavigation.getMenu().add(0, 1, 1, R.string.tab_calls).setIcon(R.drawable.ic_calls);
        bottomNavigation.getMenu().add(0, 2, 2, R.string.tab_contacts).setIcon(R.drawable.ic_contacts);
        bottomNavigation.getMenu().add(0, 3, 3, R.string.tab_profile).setIcon(R.drawable.ic_tab_settings);

        bottomNavigation.setOnNavigationItemSelectedListener(this::onBottomNavItemSelected);

        // The pager has no adapter yet, so this normally reports page 0 and the static currentTab
        // from a previous instance is kept.
        if (viewPager.getCurrentItem() > 0) {
            currentTab = viewPager.getCurrentItem();
        }
        bottomNavigation.getMenu().findItem(currentTab).setChecked(true);


        BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) bottomNavigation.getChildAt(0);
        View v = bottomNavigationMenuView.getChildAt(0);
        BottomNavigationItemView itemView = (BottomNavigationItemView) v;
        // A zero-count badge placed on the chats item as a third child; updateBadges removes
        // whatever sits at child index 2 before adding a real one.
        itemView.addView(new RowBadge(this).setCount(0));

        actionMenu = new TamosActionMenu(this);
        CoordinatorLayout.LayoutParams layoutParams3 = ViewUtils.createCoordinatorMatchParams();
        layoutParams3.gravity = Gravity.END | Gravity.BOTTOM;
        // The 70 dp bottom margin lifts the menu above the bottom navigation.
        layoutParams3.setMargins(AppController.dp(10), AppController.dp(10), AppController.dp(10), AppController.dp(70));
        layoutParams3.setBehavior(new ScrollingFABBehavior(this, null));
        coordinatorLayout.addView(actionMenu, layoutParams3);
        actionMenu.setMenuIconResource(R.drawable.ic_add);
        actionMenu.setClosedOnTouchOutside(true);
        actionMenu.setMenuButtonColorNormal(theme.getColor("key_tamosColor"));
        actionMenu.setMenuButtonColorPressed(theme.getColor("key_tamosColor"));
        actionMenu.setVisibility(currentTab < 2 ? View.VISIBLE : View.GONE);
        actionMenu.setOnMenuButtonClickListener(this::onFabMenuClick);

        this.chatButton = new TamosActionButton(this);
        chatButton.setButtonSize(1);
        chatButton.setImageResource(R.drawable.ic_chat_new);
        chatButton.setLabelText(getString(R.string.new_chat));
        chatButton.setColorNormal(theme.getColor("key_tamosColor"));
        chatButton.setColorPressed(theme.getColor("key_tamosColor"));
        chatButton.setOnClickListener(this::onNewChatClick);

        groupButton = new TamosActionButton(this);
        groupButton.setButtonSize(1);
        groupButton.setImageResource(R.drawable.ic_group_new);
        groupButton.setLabelText(getString(R.string.new_group));
        groupButton.setColorNormal(theme.getColor("key_tamosColor"));
        groupButton.setColorPressed(theme.getColor("key_tamosColor"));
        groupButton.setOnClickListener(this::onNewGroupClick);

        channelButton = new TamosActionButton(this);
        channelButton.setButtonSize(1);
        channelButton.setImageResource(R.drawable.ic_channel_new);
        channelButton.setLabelText(getString(R.string.new_channel));
        channelButton.setColorNormal(theme.getColor("key_tamosColor"));
        channelButton.setColorPressed(theme.getColor("key_tamosColor"));
        channelButton.setOnClickListener(this::onChannelClick);

        actionMenu.addMenuButton(new TamosActionButton(this));
        actionMenu.addMenuButton(new TamosActionButton(this));
        actionMenu.addMenuButton(chatButton);
        actionMenu.addMenuButton(groupButton);
        actionMenu.addMenuButton(channelButton);

        MainPagerAdapter mainPagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(mainPagerAdapter);
        // The remembered tab is applied once and currentTab is then reset, so later creations
        // start on chats unless something sets it again.
        selectTab(currentTab);
        currentTab = 0;

        NotificationCenter.getInstance().addObserver(TamosActivity.this, NotificationCenter.connectionStateChanged);
        NotificationCenter.getInstance().addObserver(TamosActivity.this, NotificationCenter.unreadCountChanged);
        NotificationCenter.getInstance().addObserver(TamosActivity.this, NotificationCenter.activeCallChanged);
        NotificationCenter.getInstance().addObserver(TamosActivity.this, NotificationCenter.appUpdateAvailable);
        NotificationCenter.getInstance().addObserver(TamosActivity.this, NotificationCenter.sessionDeleted);
        NotificationCenter.getInstance().addObserver(TamosActivity.this, NotificationCenter.callQualityRequest);
        NotificationCenter.getInstance().addObserver(TamosActivity.this, NotificationCenter.sessionSuspended);


        // When the activity is recreated from saved state, the intent's action is not replayed,
        // though localChannelId and the forward fields are still reset.
        handleIntent(getIntent(), false, savedInstanceState != null);

        AppController.getInstance().checkPlayServices(this);

        try {
            // The status bar height is stored for the layout listener below, which subtracts it
            // from the measured root height.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                ImageUtils.counter = getResources().getDimensionPixelSize(resourceId);
            }

            String manufacturer = Build.DISPLAY;
            String TachyonOS = Build.USER;
            manufacturer = manufacturer != null ? manufacturer.toLowerCase() : "";
            TachyonOS = TachyonOS != null ? TachyonOS.toLowerCase() : "";
            // On Flyme builds, correct the stored display height from the measured root view
            if (manufacturer.contains("flyme") || TachyonOS.contains("flyme")) {
                ImageUtils.loaded = true;
                View rootView = getWindow().getDecorView().getRootView();
                // The measured height is accepted only when it lies between 100 dp and the stored
                // screen height and is within 100 dp of it. Example at density 3: stored height
                // 2160 and status bar 72 with a root of 2200 gives 2128, which is above 300, below
                // 2160, and 2128 + 300 exceeds 2160, so 2128 is stored.
                rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                    int height = rootView.getMeasuredHeight();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        height -= ImageUtils.counter;
                    }
                    if (height > AppController.dp(100) && height < ImageUtils.screenSize.y) {
                        if (height + AppController.dp(100) > ImageUtils.screenSize.y) {
                            ImageUtils.screenSize.y = height;
                            Log.e("TAC", "fix display size y to " + ImageUtils.screenSize.y);
                        }
                    }
                });
            }
        } catch (Exception e) {
            AppController.logException(e, "TAC", "onCreate()");
        }
        // Run outside the try, so the wallpaper loads even if the display checks above throw.
        ImageUtils.loadChatWallpaper(false);


        AppController.postToMainDelayed(this::scheduleStartupChecks, 3000);
        refreshState();
        // The location prompt is raised at most once per install; see checkLocationPermission.
        checkLocationPermission();

        Log.d("TAC", "JWT present: " + !TextUtils.isEmpty(AppController.getInstance().getJwt()));
    }

    /**
     * With fine location granted, updates start at once. Otherwise the preference flag is written
     * before the system request, so a denial is never asked again from here. A later grant arrives
     * in onRequestPermissionsResult with code 4001.
     */
    public void checkLocationPermission() {
        if (ViewUtils.hasFineLocationPermission(TamosActivity.this)) {
            LocationMapHelper.getInstance(this).startLocationUpdates();
        } else {
            boolean ask = AppController.getInstance().getBooleanPref("pref_location_ask", false);
            if (!ask) {
                AppController.getInstance().putBooleanPref("pref_location_ask", true);
                ViewUtils.requestLocationPermission(TamosActivity.this, 4001);
            }
        }
    }

    /**
     * The intent is ignored when it was relaunched from recents, which redelivers the original
     * launch intent. Otherwise the forward fields are reset and filled according to the action,
     * and any non-empty payload goes either to the share-to picker (3002) or, when a channel was
     * given, straight to sendPendingForward.
     */
    public final void handleIntent(Intent intent, boolean fromNewIntent, boolean restoredFromInstance) {
        if (intent == null) {
            return;
        }

        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
            localChannelId = intent.getExtras() != null ? intent.getStringExtra("EXTRA_LOCAL_CHANNEL_ID") : null;

            forwardText = null;
            forwardVcards = null;
            forwardImages = null;
            forwardVideoPath = null;
            forwardFilePaths = null;
            forwardFiles = null;
            forwardMimeType = null;


            if (intent.getAction() != null && (!restoredFromInstance)) {
                // Prefix matches: an action string that merely begins with this text is handled
                // the same way.
                if (intent.getAction().startsWith("ACTION_OPEN_CHAT_BY_ID")) {
                    if (localChannelId != null) {
                        ChatActivity.start(this, localChannelId, ChatActivity.actionOpenChat);
                    }
                } else if (intent.getAction().equals("ACTION_OPEN_CHATS")) {

                } else if (intent.getAction().startsWith("ACTION_CONTACT_REGISTERED")) {
                    String accountId = null;
                    if (intent.getExtras() != null) {
                        accountId = intent.getStringExtra("EXTRA_ACCOUNT_ID");
                    }
                    if (accountId != null) {
                        // The direct chat is created asynchronously; openChatById opens it once an
                        // id comes back.
                        ChatManager.getInstance().createNewDM(accountId, this::openChatById);
                    }
                } else if (intent.getAction().equals("ACTION_OPEN_DIALPAD")) {
                    DialpadActivity.startDialpad(this, "ACTION_OPEN", null);
                } else if (intent.getAction().equals("ACTION_OPEN_NEW_CHAT")) {
                    SelectContactActivity.launchForResult(this, "ACTION_ONE_ACCOUNT", null, null, 1001);
                } else if (intent.getAction().equals(Intent.ACTION_DIAL) || intent.getAction().equals("com.android.phone.action.TOUCH_DIALER")) {
                    if (intent.getData() != null) {
                        Uri data = intent.getData();
                        if (data == null) {
                            return;
                        }
                        String scheme = data.getScheme();
                        if ("tel".equals(scheme)) {
                            String number = data.getSchemeSpecificPart();
                            if (Build.VERSION.SDK_INT >= 21) {
                                number = PhoneNumberUtils.convertKeypadLettersToDigits(PhoneNumberUtils.replaceUnicodeDigits(number));
                            } else {
                                number = PhoneNumberUtils.convertKeypadLettersToDigits(number);
                            }
                            number = PhoneFormatter.formatDialedNumber(number, null);
                            if (number != null && !number.isEmpty()) {
                                DialpadActivity.startDialpad(this, "ACTION_OPEN_NUMBER", number);
                            }
                        } else {
                            // Without a tel scheme, the data is read as a contact row, but only
                            // with contacts permission and one of the two person or phone item
                            // types. The first row's number and number_key columns go to the
                            // formatter.
                            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                                String type = intent.getType();
                                if ("vnd.android.cursor.item/person".equals(type) || "vnd.android.cursor.item/phone".equals(type)) {
                                    Cursor cursor = getContentResolver().query(intent.getData(), new String[]{"number", "number_key"}, null, null, null);
                                    if (cursor != null) {
                                        try {
                                            if (cursor.moveToFirst()) {
                                                String number1 = cursor.getString(0);
                                                String number2 = cursor.getString(1);
                                                String number = PhoneFormatter.formatDialedNumber(number1, number2);
                                                if (number != null && !number.isEmpty()) {
                                                    DialpadActivity.startDialpad(this, "ACTION_OPEN_NUMBER", number);
                                                }
                                            }
                                        } finally {
                                            // Closed in finally, so the cursor is released even if
                                            // reading or formatting throws.
                                            cursor.close();
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (intent.getAction().equals(Intent.ACTION_VIEW)) {
                    Uri data = intent.getData();
                    if (data != null) {
                        String scheme = data.getScheme();
                        if (scheme != null) {
                            if (scheme.equals("http") || scheme.equals("https")) {
                                if (data.getHost().toLowerCase().equals("messenger.example")) {
                                    String path = data.getPath();
                                }
                            } else if ("tel".equals(scheme)) {
                                String number = data.getSchemeSpecificPart();
                                if (Build.VERSION.SDK_INT >= 21) {
                                    number = PhoneNumberUtils.convertKeypadLettersToDigits(PhoneNumberUtils.replaceUnicodeDigits(number));
                                } else {
                                    number = PhoneNumberUtils.convertKeypadLettersToDigits(number);
                                }
                                number = PhoneFormatter.formatDialedNumber(number, null);
                                if (number != null && !number.isEmpty()) {
                                    DialpadActivity.startDialpad(this, "ACTION_OPEN_NUMBER", number);
                                }
                            } else {
                                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                                    String type = intent.getType();
                                    if ("vnd.android.cursor.item/person".equals(type) || "vnd.android.cursor.item/phone".equals(type)) {
                                        Cursor cursor = getContentResolver().query(intent.getData(), new String[]{"number", "number_key"}, null, null, null);
                                        if (cursor != null) {
                                            try {
                                                if (cursor.moveToFirst()) {
                                                    String number1 = cursor.getString(0);
                                                    String number2 = cursor.getString(1);
                                                    String number = PhoneFormatter.formatDialedNumber(number1, number2);
                                                    if (number != null && !number.isEmpty()) {
                                                        DialpadActivity.startDialpad(this, "ACTION_OPEN_NUMBER", number);
                                                    }
                                                }
                                            } finally {
                                                cursor.close();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (Intent.ACTION_SEND.equals(intent.getAction())) {
                    String type = intent.getType();
                    boolean error = true;
                    // A vCard share becomes a map; an empty map is stored as null so the final
                    // payload check ignores it. A parse failure leaves error true and shows the
                    // toast.
                    if (type != null && type.equals(ContactsContract.Contacts.CONTENT_VCARD_TYPE)) {
                        try {
                            forwardVcards = ViewUtils.parseVCardFromIntent(intent);
                            if (forwardVcards.size() == 0) {
                                forwardVcards = null;
                            }
                            error = false;
                        } catch (Exception ex) {
                        }
                    } else {

                        // Some senders put the text as a CharSequence rather than a String, so
                        // both extras are tried.
                        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
                        if (text == null) {
                            CharSequence sequence = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
                            if (sequence != null) {
                                text = sequence.toString();
                            }
                        }
                        String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);

                        if (text != null && text.length() != 0) {
                            // A shared link that came with a subject is prefixed by the subject
                            // and a newline, so the title travels with the link.
                            if ((text.startsWith("http://") || text.startsWith("https://")) && (subject != null && subject.length() != 0)) {
                                text = subject + "\n" + text;
                            }
                            forwardText = text;
                        } else if (subject != null && subject.length() > 0) {
                            forwardText = subject;
                        }
                        Parcelable parcelable = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                        if (parcelable != null) {
                            // Stream values that are not Uri instances are parsed from their
                            // string form.
                            Uri uri = !(parcelable instanceof Uri) ? Uri.parse(parcelable.toString()) : (Uri) parcelable;
                            // The share is refused, leaving error true, when the stream points at
                            // one of the app's own private files.
                            if (uri == null || !ViewUtils.isAppPrivateFile(uri)) {
                                error = false;
                            }
                            if (!error) {
                                if (uri != null && ((type != null && type.startsWith("image/")) || uri.toString().toLowerCase().endsWith(".jpg"))) {
                                    if (forwardImages == null) {
                                        forwardImages = new ArrayList<>();
                                    }
                                    forwardImages.add(uri);
                                } else {
                                    String path = ViewUtils.getRealPathFromUri(uri);
                                    if (path != null) {
                                        if (path.startsWith("file:")) {
                                            path = path.replace("file://", "");
                                        }
                                        if (type != null && type.startsWith("video/")) {
                                            forwardVideoPath = path;
                                        } else {
                                            if (forwardFilePaths == null) {
                                                forwardFilePaths = new ArrayList<>();
                                            }
                                            forwardFilePaths.add(path);
                                        }
                                    } else {
                                        if (forwardFiles == null) {
                                            forwardFiles = new ArrayList<>();
                                        }
                                        forwardFiles.add(uri);
                                        forwardMimeType = type;
                                    }
                                }
                            }
                        } else if (forwardText != null) {
                            error = false;
                        }
                    }
                    if (error) {
                        Toast.makeText(this, R.string.unsupported_content, Toast.LENGTH_SHORT).show();
                    }
                } else if (intent.getAction().equals(Intent.ACTION_SEND_MULTIPLE)) {
                    boolean error = true;
                    try {
                        // The first pass drops the app's own private files. Decrementing the index
                        // after a removal keeps the next element from being skipped. A list left
                        // empty becomes null and triggers the unsupported-content toast.
                        ArrayList<Parcelable> list = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                        String type = intent.getType();
                        if (list != null) {
                            for (int a = 0; a < list.size(); a++) {
                                Parcelable parcelable = list.get(a);
                                if (!(parcelable instanceof Uri)) {
                                    parcelable = Uri.parse(parcelable.toString());
                                }
                                Uri uri = (Uri) parcelable;
                                if (uri != null && ViewUtils.isAppPrivateFile(uri)) {
                                    list.remove(a);
                                    a--;
                                }
                            }
                            if (list.isEmpty()) {
                                list = null;
                            }
                        }
                        if (list != null) {
                            if (type != null && type.startsWith("image/")) {
                                for (int a = 0; a < list.size(); a++) {
                                    Parcelable parcelable = list.get(a);
                                    if (!(parcelable instanceof Uri)) {
                                        parcelable = Uri.parse(parcelable.toString());
                                    }
                                    Uri uri = (Uri) parcelable;
                                    if (forwardImages == null) {
                                        forwardImages = new ArrayList<>();
                                    }
                                    forwardImages.add(uri);
                                }
                            } else {
                                for (int a = 0; a < list.size(); a++) {
                                    Parcelable parcelable = list.get(a);
                                    if (!(parcelable instanceof Uri)) {
                                        parcelable = Uri.parse(parcelable.toString());
                                    }
                                    Uri uri = (Uri) parcelable;
                                    String path = ViewUtils.getRealPathFromUri(uri);
                                    if (path != null) {
                                        if (path.startsWith("file:")) {
                                            path = path.replace("file://", "");
                                        }
                                        if (forwardFilePaths == null) {
                                            forwardFilePaths = new ArrayList<>();
                                        }
                                        forwardFilePaths.add(path);
                                    } else {
                                        if (forwardFiles == null) {
                                            forwardFiles = new ArrayList<>();
                                        }
                                        forwardFiles.add(uri);
                                        forwardMimeType = type;
                                    }
                                }
                            }

                            error = false;
                        }
                    } catch (Exception e) {
                        Log.e("TAC", "error", e);
                    }
                    if (error) {
                        Toast.makeText(this, R.string.unsupported_content, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        // Nothing to forward means nothing more happens. Without a known channel, the picker's
        // 3002 result supplies the target later.
        if (forwardVideoPath != null || forwardImages != null || forwardVcards != null || forwardText != null || forwardFilePaths != null || forwardFiles != null) {
            if (localChannelId == null) {
                SelectContactActivity.launchForResult(this, "ACTION_SHARE_TO", null, null, 3002);
            } else {
                sendPendingForward();
            }
        }
        // Clearing the action means the same Intent object, if handled again, runs none of the
        // branches above.
        intent.setAction(null);
    }

    @Override
    public void onDestroy() {
        NotificationCenter.getInstance().removeObserver(TamosActivity.this, NotificationCenter.connectionStateChanged);
        NotificationCenter.getInstance().removeObserver(TamosActivity.this, NotificationCenter.unreadCountChanged);
        NotificationCenter.getInstance().removeObserver(TamosActivity.this, NotificationCenter.appUpdateAvailable);
        NotificationCenter.getInstance().removeObserver(TamosActivity.this, NotificationCenter.activeCallChanged);
        NotificationCenter.getInstance().removeObserver(TamosActivity.this, NotificationCenter.sessionDeleted);
        NotificationCenter.getInstance().removeObserver(TamosActivity.this, NotificationCenter.callQualityRequest);
        NotificationCenter.getInstance().removeObserver(TamosActivity.this, NotificationCenter.sessionSuspended);

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }


        if (appUpdateManager != null) {
            appUpdateManager.unregisterListener(installStateListener);
        }

        AppController.lockPending = true;
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.d("TAC", "onNewIntent");
        super.onNewIntent(intent);
        handleIntent(intent, true, false);
    }

    @Override
    public void onStop() {
        super.onStop();
        LocationMapHelper.getInstance(this).stopLocationUpdates();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (ViewUtils.hasFineLocationPermission(TamosActivity.this)) {
            LocationMapHelper.getInstance(this).startLocationUpdates();
        }
    }

    /**
     * Clicks are ignored until the action menu exists. It returns false because selectTab already
     * checks the menu item itself.
     */
    private boolean onBottomNavItemSelected(MenuItem item) {
        if (actionMenu == null) {
            return false;
        }
        selectTab(item.getItemId());
        return false;
    }

    /**
     * After the flag is set, the activity restarts on page 3 with the theme refresh re-enabled.
     * When logged in, the socket service is obtained; the banner, connection title and badges are
     * refreshed before the base onResume.
     */
    @Override
    public void onResume() {
        if (AppController.debugFlag) {
            AppController.debugFlag = false;
            AppearanceActivity.skipThemeRefresh = false;
            currentTab = 3;
            ViewUtils.restartActivity(this, false);
        }
        if (AppController.getInstance().isLoggedIn()) {
            WebSocketService.getInstance(TamosActivity.this);
        }
        updateCallBanner();

        if (!WebSocketClient.connected) {
            if (ViewUtils.isNetworkConnected(TamosActivity.this)) {
                updateConnectionStatus(1);
            } else {
                updateConnectionStatus(0);
            }
        }


        updateBadges();
        super.onResume();
    }

    public final void refreshState() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1001 (new chat) creates a direct chat with the first returned account and opens it once
        // it exists. 2001 (new group) passes every returned account to group creation.
        if (resultCode == RESULT_OK && (requestCode == 1001 || requestCode == 2001) && data != null) {
            ArrayList<String> toAccountIds = data.getStringArrayListExtra("RESULT_EXTRA_ACCOUNTIDS");
            if (toAccountIds != null && toAccountIds.size() > 0) {
                if (requestCode == 1001) {
                    progressDialog.show();
                    ChatManager.getInstance().createNewDM(toAccountIds.get(0), this::openChatAfterSelect);
                } else {
                    CreateChannelActivity.start(this, "Group", toAccountIds);
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == 3002 && data != null) {
            String localChannelId = data.getStringExtra("RESULT_EXTRA_LOCAL_CHANNEL_ID");
            if (localChannelId != null) {
                this.localChannelId = localChannelId;
                sendPendingForward();
            } else {
                ArrayList<String> toAccountIds = data.getStringArrayListExtra("RESULT_EXTRA_ACCOUNTIDS");
                if (toAccountIds != null && toAccountIds.size() > 0) {
                    if (toAccountIds.size() == 1) {
                        progressDialog.show();
                        ChatManager.getInstance().createNewDM(toAccountIds.get(0), this::sendToSelectedContact);
                    } else {
                        pendingShareToContact = true;
                    }
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == 555 && data != null) {
            // Shows the returned path and type, with 2 as the type when the extra is missing.
            Toast.makeText(this, data.getStringExtra("path") + " " + data.getIntExtra("type", 2), Toast.LENGTH_LONG).show();
        } else if (requestCode == 11) {
            if (resultCode != RESULT_OK) {
                Log.e("TAC", "onActivityResult: app download failed");
            }
        }
    }

    private void openChatById(String channelId) {
        if (channelId != null) {
            ChatActivity.start(this, channelId, ChatActivity.actionOpenChat);
        }
    }

    /**
     * The progress dialog was shown before createNewDM, so it is dismissed whether or not a
     * channel id came back.
     */
    private void openChatAfterSelect(String channelId) {
        progressDialog.dismiss();
        if (channelId != null) {
            ChatActivity.start(this, channelId, ChatActivity.actionOpenChat);
        }
    }

    /**
     * A null channel id drops the send, leaving the forward fields as they are.
     */
    private void sendToSelectedContact(String channelId) {
        progressDialog.dismiss();
        if (channelId == null) {
            return;
        }
        localChannelId = channelId;
        sendPendingForward();
    }


    /**
     * Items are recreated on each invalidate from selectTab or setSelectionMode. Search is hidden
     * on page 3 and add-contact appears only on page 2.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        if (inSelectionMode) {
            MenuItem item = menu.add(0, MENU_SELECT_ALL, 0, R.string.select_all);
            item.setIcon(ImageUtils.getActionBarTintedDrawable(R.drawable.ic_select_all_black_24dp));
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            item = menu.add(0, MENU_DELETE, 0, R.string.delete);
            item.setIcon(R.drawable.ic_delete_black_24dp);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            MenuItem item = menu.add(0, TAB_CHATS, 0, R.string.search);
            item.setIcon(ImageUtils.getActionBarTintedDrawable(R.drawable.ic_search_white_24dp));
            item.setVisible(viewPager.getCurrentItem() != 3);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);


            item = menu.add(0, MENU_ADD_CONTACT, 0, R.string.add_contact);
            item.setIcon(ImageUtils.getActionBarTintedDrawable(R.drawable.ic_person_add));
            item.setVisible(viewPager.getCurrentItem() == 2);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == TAB_CHATS) {
            // Passes 1 from the chats page and 0 from any other page.
            SearchActivity.launch(this, viewPager.getCurrentItem() != 0 ? 0 : 1);
        } else if (id == MENU_ADD_CONTACT) {
            startActivity(new Intent(this, SearchContactActivity.class));
        } else if (id == MENU_DELETE) {
            // The listener performs the delete, then selection mode ends without onCancel, because
            // the selection was consumed.
            if (selectionListener != null) {
                selectionListener.onDelete();
                setSelectionMode(false, null, false);
            }
        } else if (id == MENU_SELECT_ALL) {
            if (selectionListener != null) {
                selectionListener.onSelectAll();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 44 is the contacts request. Once granted, a sync starts and the warning on the page-2
        // contacts fragment is hidden. A failed lookup or cast is caught and only printed.
        if (requestCode == 44 && ViewUtils.hasContactsPermission(TamosActivity.this)) {
            ContactsRepository c = ContactsRepository.getInstance();
            c.requestContactsSync(false);
            try {
                MainPagerAdapter adapter = (MainPagerAdapter) viewPager.getAdapter();
                Fragment fragment = adapter.getFragment(2);
                if (fragment instanceof ContactsFragment) {
                    ContactsFragment contactsFragment = (ContactsFragment) fragment;
                    contactsFragment.accessWarningLayout.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (requestCode == 4001) {
            if (ViewUtils.hasFineLocationPermission(TamosActivity.this)) {
                if (ViewUtils.hasLocationPermission(this)) {
                    checkLocationPermission();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (inSelectionMode) {
            setSelectionMode(false, null, true);
        } else if (viewPager.getCurrentItem() > 0) {
            selectTab(0);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Implemented by pages that enter selection mode, so the activity's menu and back key can
     * drive their selection.
     */
    public interface SelectionListener {
        void onSelectAll();

        void onCancel();

        void onDelete();
    }
}
