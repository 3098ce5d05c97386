/*
 * Shows one contact's profile screen. It builds every view in code, resolves the contact, phone
 * and app account from the launch extras, and binds them through refreshData. If none of them
 * resolve, the screen finishes. refreshData rebinds the header, phone list, action buttons,
 * notification row and call history, and registers Realm change listeners on the account, its
 * direct chat and the chat role entry. Those listeners call refreshData or updateActionButtons
 * again, and onDestroy detaches them. Chat creation, contact deletion and message edits go out
 * through WebSocketClient.sendRequest, and their replies are handled back on the main thread.
 * Saving the contact to the device runs a ContactsContract batch on a worker thread.
 */
package tj.takom.salom.activities;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.utils.protocols.ChannelMethods;
import app.utils.protocols.ContactMethods;
import app.utils.protocols.MessageMethods;
import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.WSObjects;

import io.realm.OrderedCollectionChangeSet;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

import tj.takom.salom.R;
import tj.takom.salom.activities.chat.ChatActivity;
import tj.takom.salom.activities.chat.ChatMediaActivity;
import tj.takom.salom.app.AppController;
import tj.takom.salom.data.contact.ContactsRepository;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.utils.ImageUtils;
import tj.takom.salom.widgets.AvatarImageView;
import tj.takom.salom.widgets.chat.ChatTextView;

import unnamed.ChatManager;
import unnamed.AvatarHelper;
import unnamed.BaseActivity;
import unnamed.BlockManager;
import unnamed.Channel;
import unnamed.ChannelNotificationMenu;
import unnamed.AccountDetails;
import unnamed.ChatMessage;
import unnamed.ContactAdapter2;
import unnamed.ContactDetailsCallback;
import unnamed.ChatRoom;
import unnamed.DeleteHistoryListener;
import unnamed.DividerDecoration;
import io.realm.ObjectChangeSet;
import unnamed.CallSession;
import unnamed.AccountOption;
import unnamed.ManagerHelper;
import unnamed.DateTimeUtils;
import unnamed.AccountPickerDialog;
import unnamed.OrderedCollectionListener;
import unnamed.PhoneFormatter;
import unnamed.ResultListener;
import unnamed.AdapterListener;
import unnamed.ChatRecord;
import unnamed.AccountProfile;
import unnamed.ViewUtils;
import io.realm.RealmModel;
import io.realm.RealmResults;

/**
 * The screen keeps its selection in shared fields: contact, phone, account, chat and
 * notificationSettings. onCreate, the phone-list listener and activity results change them, and
 * refreshData redraws the screen from their current values.
 */
public class ContactDetailsActivity extends BaseActivity {

    /**
     * Intent extra key for the app account id; onCreate reads it first and, when present, resolves
     * everything else from that account.
     */
    public static String extraAccountId = "KEY_ACCOUNT_ID";
    /**
     * Intent extra key for the phone id; when no account id is given it is used to find the
     * contact and the selected phone.
     */
    public static String extraPhoneId = "KEY_PHONE_ID";
    /**
     * Intent extra key for an optional contact id; it narrows the contact lookup in both
     * resolution paths of onCreate.
     */
    public static String extraContactId = "KEY_CONTACT_ID";
    /**
     * Intent extra key for a boolean that decides whether the call history block is shown and
     * filled at all.
     */
    public static String extraCallHistory = "KEY_CALL_HISTORY";

    /**
     * When onActivityResult sees this request code with RESULT_OK, it saves the contact to the
     * device address book.
     */
    public final int requestCodeAddContact = 9595;
    /**
     * Holds the contact's phone numbers through ContactAdapter2; the adapter is attached on the
     * first refreshData that finds a loaded contact.
     */
    public RecyclerView chatRecyclerView;
    /**
     * Menu item ids compared in onOptionsItemSelected; onCreateOptionsMenu adds at most one of the
     * two.
     */
    public final int menuEditId = 1;
    public final int menuAddId = 3;

    /**
     * The contact being shown; set once in onCreate and then only read, so every refresh works on
     * this same record.
     */
    public ChatRecord contact = null;
    /**
     * The selected phone of the contact; onCreate picks it and a tap in the phone list replaces
     * it.
     */
    public ChatRoom phone;
    /**
     * The app account tied to the selected phone, or null for a number with no account; it drives
     * the header, the button states and the direct chat lookup.
     */
    public AccountProfile account = null;
    /**
     * The direct chat with the account, looked up again on every refreshData; call history, media
     * and notifications all depend on it.
     */
    public Channel chat;
    /**
     * The role entry of the chat whose name is "@" plus ChatManager.getAccountId(); its permission
     * list decides which action buttons are enabled.
     */
    public AccountDetails notificationSettings;

    /**
     * Account id used for in-app calls; it starts from the intent extra and is overwritten with
     * the id of the phone tapped in the list.
     */
    public String accountId = null;
    /**
     * Whatever refreshData last chose to load into the avatar view: the contact's avatar, the
     * account's avatar or thumbnail, or a drawable resource id for a deleted account.
     */
    public Object avatarSource = null;
    /**
     * The current call history query; it is kept so its listener can be removed before a new query
     * replaces it.
     */
    public RealmResults<ChatMessage> callHistoryResults;

    public OrderedCollectionListener callHistoryListener;
    public ResultListener accountChangeListener;
    /**
     * Backing list of the phone adapter; refreshData clears it and refills it from
     * contact.getPhones() on each run, so the adapter is created only once.
     */
    public final List<ChatRoom> phoneList = new ArrayList<>();
    public ContactAdapter2 phoneAdapter = null;

    public View shareDivider;
    public TextView nameText, usernameText, statusText;
    public ImageView avatarView, statusIcon, callIcon, chatIcon, videoIcon;
    public ChatTextView descriptionText;
    public TextView chatLabel, callLabel, videoLabel, callHistoryHeader, mediaLabel, shareLabel, snoozeLabel;
    public TextView favoriteLabel, blockLabel, deleteLabel;
    public LinearLayout callHistoryContainer;
    public View notificationsDivider;
    public FrameLayout notificationsContainer;

    /**
     * Explicit reference to the activity for lambdas and for the anonymous AdapterListener, where
     * this would mean the listener.
     */
    public final ContactDetailsActivity activityContext = this;

    /**
     * Opens this screen with all four extras. Either accountId or phoneId must be non-null, or
     * onCreate finishes right away. The caller gets its result back under request code 5656.
     */
    public static void start2(Activity BA, String accountId, String phoneId, String contactId, boolean showHistory) {
        Intent intent = new Intent(BA, ContactDetailsActivity.class);
        intent.putExtra(extraAccountId, accountId);
        intent.putExtra(extraPhoneId, phoneId);
        intent.putExtra(extraContactId, contactId);
        intent.putExtra(extraCallHistory, showHistory);
        BA.startActivityForResult(intent, 5656);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Cleared before super.onCreate so that BaseActivity can see it while this method supplies
        // its own content view.
        useDefaultLayout = false;
        super.onCreate(savedInstanceState);

        // Paddings of 10, 5 and 3 scaled through AppController.scaleCeil, reused by most views
        // below.
        int padding = AppController.scaleCeil( 10);
        int padding5 = AppController.scaleCeil( 5);
        int padding3 = AppController.scaleCeil( 3);
        Typeface typeface = ViewUtils.getTypeface();

        // Top part: a gradient block holding a transparent toolbar, the avatar, the name and
        // username line, the description and three round action buttons.
        getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        LinearLayout rootContainer = new LinearLayout(this);
        rootContainer.setBackgroundColor(theme.getColor("key_mainBackground"));
        rootContainer.setOrientation(LinearLayout.VERTICAL);
        setContentView(rootContainer);

        LinearLayout topLayout = new LinearLayout(this);
        topLayout.setOrientation(LinearLayout.VERTICAL);
        rootContainer.addView(topLayout, ViewUtils.matchWrapParams());
        topLayout.setBackgroundResource(R.drawable.gradient_center);
        final Toolbar toolbar = new Toolbar(this);
        topLayout.addView(toolbar, ViewUtils.linearParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.getActionBarSize(this), 0));
        setSupportActionBar(toolbar);
        setupToolbar("", true);
        // The toolbar stays transparent so the gradient shows through, and the back arrow is
        // tinted white to stand out against it.
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        int backIcon = R.drawable.ic_arrow_back_black_24dp;
        Drawable drawable = getResources().getDrawable(backIcon);
        int colorFilter = Color.WHITE;
        drawable.setColorFilter(colorFilter, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);

        FrameLayout avatarContainer = new FrameLayout(this);
        LinearLayout.LayoutParams params = ViewUtils.sizeParams(90, 90);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        // The negative top margin of 30 pulls the 90-sized avatar up into the toolbar area.
        params.setMargins(0, -AppController.scaleCeil( 30),0,0);
        topLayout.addView(avatarContainer, params);
        avatarView = new AvatarImageView(this);
        avatarContainer.addView(avatarView, ViewUtils.frameMatchParams());
        avatarView.setBackground(ViewUtils.circleBackground(colorFilter));
        avatarView.setPadding(padding3, padding3, padding3, padding3);
        avatarView.setOnClickListener(this::onAvatarClick);
        statusIcon = new ImageView(this);
        statusIcon.setPadding(padding3, padding3, padding3, padding3);
        statusIcon.setBackground(ViewUtils.circleBackground(colorFilter));
        // The status icon is a small circle pinned to the bottom-end corner of the avatar frame;
        // bindHeader sets its image.
        FrameLayout.LayoutParams params8 = ViewUtils.frameSizeParams(25, 25, Gravity.END | Gravity.BOTTOM);
        avatarContainer.addView(statusIcon, params8);

        nameText = new TextView(this);
        // Placeholder text only; refreshData replaces it with the contact or account name.
        nameText.setText(R.string.app_name);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        nameText.setPadding(padding5, AppController.scaleCeil( 8), padding5, 0);
        nameText.setGravity(Gravity.CENTER);
        nameText.setTextColor(colorFilter);
        topLayout.addView(nameText, ViewUtils.matchWrapParams());

        LinearLayout usernameLayout = new LinearLayout(this);
        topLayout.addView(usernameLayout, ViewUtils.matchWrapParams());
        usernameLayout.setOrientation(LinearLayout.HORIZONTAL);
        usernameLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        usernameText = new TextView(this);
        usernameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        usernameText.setPadding(padding5, 0, padding5, 0);
        usernameText.setTextColor(colorFilter);
        usernameText.setTypeface(typeface, Typeface.BOLD);
        usernameLayout.addView(usernameText, ViewUtils.wrapParams());
        statusText = new TextView(this);
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        statusText.setPadding(0, 0, padding5, 0);
        statusText.setTextColor(colorFilter);
        usernameLayout.addView(statusText, ViewUtils.wrapParams());

        descriptionText = new ChatTextView(this);
        // Placeholder text; bindHeader replaces it or hides the view when there is no description.
        descriptionText.setText(R.string.status_desc);
        descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        descriptionText.setPadding(padding, padding5, padding, 0);
        descriptionText.setTextColor(colorFilter);
        descriptionText.setGravity(Gravity.CENTER);
        descriptionText.setEmojiSize(AppController.scaleCeil( 16));
        topLayout.addView(descriptionText, ViewUtils.matchWrapParams());

        LinearLayout buttonsLayout = new LinearLayout(this);
        buttonsLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonsLayout.setPadding(0, padding, 0, AppController.scaleCeil( 15));
        topLayout.addView(buttonsLayout, ViewUtils.matchWrapParams());

        // The three buttons share one pattern: a 40-sized white circle icon above a lowercased
        // label. updateActionButtons and setActionEnabled later grey them out and disable them.
        LinearLayout chatButtonLayout = new LinearLayout(this);
        chatButtonLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        chatButtonLayout.setOrientation(LinearLayout.VERTICAL);
        params = ViewUtils.wrapParams();
        params.setMargins(0, 0, AppController.scaleCeil( 16), 0);
        buttonsLayout.addView(chatButtonLayout, params);
        chatButtonLayout.addView(chatIcon = new ImageView(this), ViewUtils.sizeParams(40, 40));
        chatIcon.setPadding(AppController.scaleCeil( 12), 0, AppController.scaleCeil( 12), 0);
        chatIcon.setImageResource(R.drawable.ic_chats_old);
        chatIcon.setBackground(ViewUtils.circleBackground(colorFilter));
        chatIcon.setColorFilter(theme.getColor("key_tamosColor"));
        chatIcon.setOnClickListener(this::onChatButtonClick);
        chatLabel = new TextView(this);
        chatLabel.setTextColor(colorFilter);
        chatLabel.setTypeface(typeface);
        chatLabel.setPadding(0, padding3, 0, 0);
        chatLabel.setText(getString(R.string.chat).toLowerCase());
        chatButtonLayout.addView(chatLabel, ViewUtils.wrapParams());

        LinearLayout callButtonLayout = new LinearLayout(this);
        callButtonLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        callButtonLayout.setOrientation(LinearLayout.VERTICAL);
        params = ViewUtils.wrapParams();
        params.setMargins(AppController.scaleCeil( 16), 0, AppController.scaleCeil( 16), 0);
        buttonsLayout.addView(callButtonLayout, params);
        callButtonLayout.addView(callIcon = new ImageView(this), ViewUtils.sizeParams(40, 40));
        callIcon.setPadding(AppController.scaleCeil( 12), 0, AppController.scaleCeil( 12), 0);
        callIcon.setImageResource(R.drawable.ic_calls_old);
        callIcon.setBackground(ViewUtils.circleBackground(colorFilter));
        callIcon.setColorFilter(theme.getColor("key_tamosColor"));
        callIcon.setOnClickListener(this::onCallButtonClick);
        callLabel = new TextView(this);
        callLabel.setTextColor(colorFilter);
        callLabel.setTypeface(typeface);
        callLabel.setPadding(0, padding3, 0, 0);
        callLabel.setText(getString(R.string.call).toLowerCase());
        callLabel.setAllCaps(false);
        callButtonLayout.addView(callLabel, ViewUtils.wrapParams());

        LinearLayout videoButtonLayout = new LinearLayout(this);
        videoButtonLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        videoButtonLayout.setOrientation(LinearLayout.VERTICAL);
        params = ViewUtils.wrapParams();
        params.setMargins(AppController.scaleCeil( 16), 0, 0, 0);
        buttonsLayout.addView(videoButtonLayout, params);
        videoButtonLayout.addView(videoIcon = new ImageView(this), ViewUtils.sizeParams(40, 40));
        videoIcon.setPadding(padding, 0, padding, 0);
        videoIcon.setImageResource(R.drawable.ic_video_camera);
        videoIcon.setBackground(ViewUtils.circleBackground(colorFilter));
        videoIcon.setColorFilter(theme.getColor("key_tamosColor"));
        videoIcon.setOnClickListener(this::onVideoCallClick);
        videoLabel = new TextView(this);
        videoLabel.setTextColor(colorFilter);
        videoLabel.setTypeface(typeface);
        videoLabel.setPadding(0, padding3, 0, 0);
        videoLabel.setText(getString(R.string.video).toLowerCase());
        videoLabel.setAllCaps(false);
        videoButtonLayout.addView(videoLabel, ViewUtils.wrapParams());

        // A one-pixel divider, then a scroll view holding the phone list, the call history and the
        // option blocks.
        View divideView = new View(this);
        divideView.setBackgroundColor(theme.getColor("key_deviderGrey"));
        rootContainer.addView(divideView, ViewUtils.linearParams(LinearLayout.LayoutParams.MATCH_PARENT, 1, 0));

        ScrollView scrollView = new ScrollView(this);
        scrollView.setLayoutParams(ViewUtils.matchParams());
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setFillViewport(true);
        rootContainer.addView(scrollView, ViewUtils.matchWrapParams());
        LinearLayout subLayout = new LinearLayout(this);
        subLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(subLayout, ViewUtils.matchParams());

        // The phone list sits inside the ScrollView; refreshData turns off its nested scrolling so
        // the outer ScrollView does all the scrolling.
        chatRecyclerView = new RecyclerView(this);
        subLayout.addView(chatRecyclerView, ViewUtils.matchWrapParams());
        chatRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        chatRecyclerView.addItemDecoration(new DividerDecoration(ViewUtils.dividerColor(), AppController.scaleCeil( 15)));

        callHistoryContainer = new LinearLayout(this);
        callHistoryContainer.setOrientation(LinearLayout.VERTICAL);
        callHistoryContainer.setPadding(0, padding5, 0, padding5);
        // Visible only when the launch extra asked for call history; refreshCallHistory may hide
        // it again if the chat or its calls are missing.
        callHistoryContainer.setVisibility(getIntent().getBooleanExtra(extraCallHistory, false)? View.VISIBLE : View.GONE);
        callHistoryContainer.setBackgroundColor(theme.getColor("key_blockView"));
        params = ViewUtils.matchWrapParams();
        params.setMargins(0, AppController.scaleCeil( 25), 0, 0);
        subLayout.addView(callHistoryContainer, params);

        LinearLayout subLayout2 = new LinearLayout(this);
        subLayout2.setOrientation(LinearLayout.VERTICAL);
        subLayout2.setBackgroundColor(theme.getColor("key_blockView"));
        params = ViewUtils.matchWrapParams();
        params.setMargins(0, AppController.scaleCeil( 25), 0, AppController.scaleCeil( 25));
        subLayout.addView(subLayout2, params);

        // One-pixel divider params indented 15 on the left, passed to every divider inside the
        // option blocks.
        LinearLayout.LayoutParams params2 = ViewUtils.linearParams(LinearLayout.LayoutParams.MATCH_PARENT, 1, 0);
        params2.setMargins(AppController.scaleCeil( 15), 0, 0, 0);

        callHistoryHeader = new TextView(this);
        callHistoryHeader.setText(R.string.call_history);
        callHistoryHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        callHistoryHeader.setPadding((AppController.scaleCeil( 15)), padding, padding, padding);
        callHistoryHeader.setBackgroundResource(ViewUtils.selectableBackground(this));
        callHistoryHeader.setClickable(true);
        callHistoryHeader.setFocusable(true);
        // Hidden until refreshCallHistory finds at least one call message.
        callHistoryHeader.setVisibility(View.GONE);
        callHistoryHeader.setTextColor(theme.getColor("key_tamosColor"));
        subLayout2.addView(callHistoryHeader, ViewUtils.matchWrapParams());
        callHistoryHeader.setOnClickListener(this::onCallHistoryClick);

        divideView = new View(this);
        divideView.setBackgroundColor(theme.getColor("key_deviderGrey"));
        subLayout2.addView(divideView, params2);

        shareLabel = new TextView(this);
        shareLabel.setText(R.string.share_contact);
        shareLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        shareLabel.setPadding((AppController.scaleCeil( 15)), padding, padding, padding);
        shareLabel.setBackgroundResource(ViewUtils.selectableBackground(this));
        shareLabel.setClickable(true);
        shareLabel.setFocusable(true);
        shareLabel.setTextColor(theme.getColor("key_tamosColor"));
        subLayout2.addView(shareLabel, ViewUtils.matchWrapParams());
        shareLabel.setOnClickListener(this::onShareClick);

        // Kept as a field because refreshData shows the divider and the share row only when a
        // phone is selected.
        shareDivider = new View(this);
        shareDivider.setBackgroundColor(theme.getColor("key_deviderGrey"));
        subLayout2.addView(shareDivider, params2);

        mediaLabel = new TextView(this);
        mediaLabel.setText(R.string.our_media_files);
        mediaLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mediaLabel.setPadding((AppController.scaleCeil( 15)), padding, padding, padding);
        mediaLabel.setBackgroundResource(ViewUtils.selectableBackground(this));
        mediaLabel.setClickable(true);
        mediaLabel.setFocusable(true);
        mediaLabel.setTextColor(theme.getColor("key_tamosColor"));
        subLayout2.addView(mediaLabel, ViewUtils.matchWrapParams());
        mediaLabel.setOnClickListener(this::onMediaClick);

        // The notifications row and its divider start hidden; refreshData shows them only when a
        // valid direct chat exists.
        notificationsDivider = new View(this);
        notificationsDivider.setBackgroundColor(theme.getColor("key_deviderGrey"));
        notificationsDivider.setVisibility(View.GONE);
        subLayout2.addView(notificationsDivider, params2);
        notificationsContainer = new FrameLayout(this);
        notificationsContainer.setVisibility(View.GONE);
        subLayout2.addView(notificationsContainer, ViewUtils.matchWrapParams());

        // The notification mode label is end-aligned in the same FrameLayout as the full-width
        // notifications label, so both appear on one row.
        snoozeLabel = new TextView(this);
        snoozeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        snoozeLabel.setPadding(AppController.scaleCeil( 15), padding, padding, padding);
        snoozeLabel.setBackgroundResource(ViewUtils.selectableBackground(this));
        snoozeLabel.setClickable(true);
        snoozeLabel.setFocusable(true);
        snoozeLabel.setTextColor(theme.getColor("key_greyColor"));
        // refreshData sets this text to enabled, snooze or disabled according to the chat's
        // notification mode.
        notificationsContainer.addView(snoozeLabel, ViewUtils.frameGravityParams(Gravity.END));

        TextView notificationsLabel = new TextView(this);
        notificationsLabel.setText(R.string.notifications);
        notificationsLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        notificationsLabel.setPadding((AppController.scaleCeil( 15)), padding, padding, padding);
        notificationsLabel.setBackgroundResource(ViewUtils.selectableBackground(this));
        notificationsLabel.setClickable(true);
        notificationsLabel.setFocusable(true);
        notificationsLabel.setBackgroundResource(ViewUtils.selectableBackground(this));
        notificationsLabel.setTextColor(theme.getColor("key_tamosColor"));
        notificationsContainer.addView(notificationsLabel, ViewUtils.frameMatchWrapParams());
        notificationsLabel.setOnClickListener(this::onNotificationsClick);

        favoriteLabel = new TextView(this);
        favoriteLabel.setText(R.string.add_to_favorite);
        favoriteLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        favoriteLabel.setPadding((AppController.scaleCeil( 15)), padding, padding, padding);
        favoriteLabel.setBackgroundResource(ViewUtils.selectableBackground(this));
        favoriteLabel.setClickable(true);
        favoriteLabel.setFocusable(true);
        // Hidden here and never made visible elsewhere in this class.
        favoriteLabel.setVisibility(View.GONE);
        favoriteLabel.setTextColor(theme.getColor("key_tamosColor"));
        subLayout2.addView(favoriteLabel, ViewUtils.matchWrapParams());
        favoriteLabel.setOnClickListener(this::onFavoriteClick);

        // Block of destructive actions in red: block user and delete contact.
        LinearLayout subLayout3 = new LinearLayout(this);
        subLayout3.setOrientation(LinearLayout.VERTICAL);
        subLayout3.setBackgroundColor(theme.getColor("key_blockView"));
        params = ViewUtils.matchWrapParams();
        params.setMargins(0, 0, 0, AppController.scaleCeil( 25));
        subLayout.addView(subLayout3, params);

        blockLabel = new TextView(this);
        blockLabel.setText(R.string.block_user);
        blockLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        blockLabel.setPadding(padding5 + padding, padding, padding, padding);
        blockLabel.setBackgroundResource(ViewUtils.selectableBackground(this));
        blockLabel.setClickable(true);
        blockLabel.setFocusable(true);
        blockLabel.setTextColor(getResources().getColor(R.color.red));
        subLayout3.addView(blockLabel, ViewUtils.matchWrapParams());
        blockLabel.setOnClickListener(this::onBlockClick);

        divideView = new View(this);
        divideView.setBackgroundColor(theme.getColor("key_deviderGrey"));
        subLayout3.addView(divideView, params2);

        // The delete row is shown only by onCreateOptionsMenu, and only when the edit menu item is
        // added.
        deleteLabel = new TextView(this);
        deleteLabel.setText(R.string.delete_contact);
        deleteLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        deleteLabel.setPadding(padding5 + padding, padding, padding, padding);
        deleteLabel.setBackgroundResource(ViewUtils.selectableBackground(this));
        deleteLabel.setClickable(true);
        deleteLabel.setFocusable(true);
        deleteLabel.setTextColor(getResources().getColor(R.color.red));
        subLayout3.addView(deleteLabel, ViewUtils.matchWrapParams());
        deleteLabel.setOnClickListener(this::onDeleteClick);

        // Resolution of the shown data from the extras. With an account id, everything is found
        // through the account. Otherwise the contact is found by contact id or phone id, and the
        // account through the phone's first linked account id.
        if (getIntent() != null) {
            accountId = getIntent().getStringExtra(extraAccountId);
            String phoneId = getIntent().getStringExtra(extraPhoneId);
            String contactId = getIntent().getStringExtra(extraContactId);

            // At least an account id or a phone id is needed; a contact id alone leads to finish()
            // below.
            if (accountId != null || phoneId != null) {
                if (accountId != null) {
                    account = ContactsRepository.getInstance().findAccount(accountId);
                    if (account != null) {
                        // With a contact id, the contact is taken from the account's own contacts,
                        // so an id that belongs to another account gives null.
                        if (contactId != null) {
                            contact =  account.getContacts().where()
                                    .equalTo("id", contactId).findFirst();
                        } else if (account.getContacts().size() > 0) {
                            // Without a contact id, the account's contacts are sorted descending
                            // by localId and then by contactId, and the first one is taken.
                            if (account.getContacts().size() > 0) {
                                contact = account.getContacts()
                                        .sort("localId", Sort.DESCENDING)
                                        .sort("contactId", Sort.DESCENDING).first();
                            }
                        }
                        if (contact != null) {
                            // The phone is the contact's phone whose accountIds list holds this
                            // account id; it stays null if none matches.
                            phone = contact.getPhones().where()
                                    .equalTo("accountIds.value", accountId).findFirst();
                        }
                    }
                } else {
                    if (contactId != null) {
                        contact =  ContactsRepository.getInstance().findContactById(contactId);
                    }
                    // Falls back to a lookup by phone id when there is no contact id or it found
                    // nothing.
                    if (contact == null) {
                        contact = ContactsRepository.getInstance().findContactByPhoneId(phoneId);
                    }
                    if (contact != null) {
                        phone = contact.getPhones().where()
                                .equalTo("id", phoneId).findFirst();
                        // The account is the contact's account whose accountId equals the first id
                        // linked to the phone; a phone with no linked ids leaves the account null.
                        if (phone.getAccountIds().size() > 0) {
                            account = contact.getAccounts().where()
                                    .equalTo("accountId", phone.getAccountIds().first().getValue()).findFirst();
                        }
                    }
                }
                // One resolved record is enough to show the screen; when neither resolves, control
                // falls through to finish().
                if (account != null || contact != null) {
                    refreshData();
                    // onDestroy undoes this registration under the same account.isValid() check.
                    if (account != null && account.isValid()) {
                        account.addChangeListener(this::onAccountDataChanged);
                    }
                    return;
                }
            }
        }
        finish();
    }

    /**
     * Listener for account and chat changes: it redraws the whole screen, but only for callbacks
     * that carry a change set.
     */
    private void onAccountDataChanged(RealmModel realmModel, ObjectChangeSet changeSet) {
        if (changeSet != null) {
            refreshData();
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses any retry or error dialog still showing, so it is not left attached to a
        // destroyed window.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        // Removes every listener registered by refreshData and onCreate: the account, the call
        // history results, the role entry and the chat.
        if (account != null && account.isValid()) {
            account.removeAllChangeListeners();
        }
        if (callHistoryResults != null && callHistoryListener != null) {
            callHistoryResults.removeChangeListener(callHistoryListener);
            callHistoryResults = null;
        }
        if (notificationSettings != null && accountChangeListener != null) {
            notificationSettings.removeChangeListener(accountChangeListener);
            notificationSettings = null;
        }
        if (chat != null) {
            chat.removeAllChangeListeners();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Delete is hidden by default and shown again only next to the edit item. Because
            // invalidateOptionsMenu re-runs this method, the row tracks the contact state.
            deleteLabel.setVisibility(View.GONE);
            if (contact != null && contact.isValid() && contact.isLoaded()) {
                // Since && binds tighter than ||, the edit branch runs when there is no phone, or
                // when the contact is not labelled "interaction" and has a localId or contactId.
                // Example: an "interaction" contact with a phone gets the add item. Within the
                // edit branch, the item is added only if a contactId exists.
                if (!"interaction".equals(contact.getLabel())
                        && (contact.getLocalId() != null || contact.getContactId() != null)
                        || phone == null) {
                    if (contact.getContactId() != null) {
                        menu.add(0, menuEditId, 0, R.string.menu_edit_contact).setIcon(R.drawable.ic_edit).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                        deleteLabel.setVisibility(View.VISIBLE);
                    }
                } else {
                    menu.add(0, menuAddId, 0, R.string.add_contact).setIcon(R.drawable.ic_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case menuEditId:
                // Editing needs both the contact and the selected phone to be loaded; their ids
                // are passed to EditContactActivity.
                if (contact != null && contact.isLoaded() && phone != null && phone.isLoaded()) {
                    try {
                        EditContactActivity.startEditContact(activityContext, contact.getId(), phone.getId());
                    } catch (Exception e) {
                        Log.e("ContactDetailsActivity", "onOptionsItemSelected:String Id " + e.getMessage());
                    }
                }
                break;
            case menuAddId:
                // Add is allowed only for a loaded contact with at least one phone. It passes the
                // contact's localId, the account id or null, and the selected phone number to
                // EditProfileActivity.start in that order.
                if (contact != null && contact.isLoaded() && contact.getPhones().size() > 0) {
                    String countryCode = contact.getLocalId();
                    String phoneId = account != null ? account.getAccountId() : null;
                    String phoneNumber = phone != null ? phone.getNumber() : null;

                    EditProfileActivity.start(this, countryCode, phoneId, phoneNumber);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Public entry that forwards to editMessage.
     */
    public void onEditMessageRequested(ChatMessage modelMessage, int cid) {
        editMessage(modelMessage, cid);
    }

    /**
     * Public entry for a call type choice: subType 0 places an in-app call to the current
     * accountId, and any other value dials the given number over the phone network.
     */
    public void callPeer(String calleeId, int subType) {
        startCallFromPhone(calleeId, subType);
    }


    /**
     * Works out the enabled state of chat, call and video. With no valid role entry, chat and call
     * stay enabled and video depends only on account.isAppUser(). With a role entry, chat needs
     * permission value 1 or 12, while call and video both need 10, and video also needs an
     * app-user account.
     */
    public final void updateActionButtons() {
        boolean isAppUser = account != null && account.isAppUser();
        boolean hasScId = notificationSettings != null && notificationSettings.isValid();
        boolean audioScId = true;
        boolean videoScId = true;
        boolean audioOffScId = true;
        if (hasScId) {
            audioOffScId = notificationSettings.getPermissions().contains(1) || notificationSettings.getPermissions().contains(12);
            videoScId = notificationSettings.getPermissions().contains(10);
            audioScId = notificationSettings.getPermissions().contains(10);
        }

        // Example: an app-user account whose role permissions hold 1 but not 10 gets chat enabled,
        // and call and video disabled.
        isAppUser = isAppUser && videoScId;
        setActionEnabled(chatLabel, chatIcon, audioOffScId);
        setActionEnabled(callLabel, callIcon, audioScId);
        setActionEnabled(videoLabel, videoIcon, isAppUser);
    }

    /**
     * Enabled buttons get a white circle with a theme-tinted icon and a white label. Disabled ones
     * are setEnabled(false), so their click listeners do not fire, and are drawn with a grey
     * outline, icon and label.
     */
    public final void setActionEnabled(TextView label, ImageView imageView, boolean isEnabled) {
        if (isEnabled) {
            imageView.setEnabled(true);
            imageView.setColorFilter(theme.getColor("key_tamosColor"));
            imageView.setBackground(ViewUtils.circleBackground(Color.WHITE));
            label.setTextColor(Color.WHITE);
        } else {
            imageView.setEnabled(false);
            imageView.setColorFilter(theme.getColor("key_greyColor"));
            imageView.setBackground(ViewUtils.circleStrokeBackground(0, theme.getColor("key_greyColor")));
            label.setTextColor(theme.getColor("key_greyColor"));
        }
    }

    /**
     * Hands the phone, account and chat to BlockManager's action sheet; it needs at least one of
     * account or phone.
     */
    public final void showContactActions() {
        if (account != null || phone != null) {
            BlockManager.getInstance(activityContext)
                    .showActions(phone, account, chat, null);
        }
    }

    /**
     * Creates a direct channel to a phone number over the WebSocket, passing 20000 as the
     * request's timeout argument. It does nothing when offline or when phone is null. The progress
     * dialog shown here is dismissed in onCreateChannelResult.
     */
    public final void createDirectChannel(final String phone) {
        if (phone != null && ViewUtils.isConnected(this)) {
            progressDialog.show();
            ChannelMethods.Request.CreateChannel request = new ChannelMethods.Request.CreateChannel(
                    "DM", new String[]{}, phone, PhoneFormatter.getRegionCode(phone)
            );
            WebSocketClient.getInstance().sendRequest(
                    ProtocolMethods.requestCreateChannel,
                    request, 20000, object -> postChannelResult(phone, object));
        }
    }


    private void postChannelResult(String phone, WSObjects.WSObject object) {
        // The reply is re-posted through AppController.postToMain, and its handler then works with
        // views and dialogs.
        AppController.postToMain(() -> onCreateChannelResult(object, phone));
    }

    private void onCreateChannelResult(WSObjects.WSObject object, String phone) {
        // Guards against a reply that arrives after the user left the screen: no dialogs are
        // touched on a finishing or destroyed activity.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        progressDialog.dismiss();
        String message;
        if (object instanceof ChannelMethods.Request.CreateChannel.Result) {
            ChannelMethods.Request.CreateChannel.Result result = (ChannelMethods.Request.CreateChannel.Result) object;
            // On success the channel is stored through ChatManager, whose callback opens the chat
            // and closes this screen.
            ChatManager.getInstance().createNewChannel(result, accountId -> openChatAndFinish(accountId));
        } else {
            // Any reply that is not a CreateChannel result is treated as a WSError, and error id
            // -2 chooses the timeout text. The OK button retries with the same phone.
            if (((WSObjects.WSError) object).id == -2) {
                // Timeout
                message = getString(R.string.request_timeout);
            } else {
                message = getString(R.string.server_error);
            }
            AlertDialog.Builder builder = ViewUtils.alertBuilder(activityContext,
                    null, message);
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
            builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                dialog.dismiss();
                createDirectChannel(phone);
            });
            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Sends a contact delete request. When offline it returns without a dialog or message; the
     * result handler removes the contact locally only after the server confirms.
     */
    public final void deleteContact(final String contactId) {
        if (ViewUtils.isConnected(this)) {
            progressDialog.show();
            ContactMethods.Request.Delete request = new ContactMethods.Request.Delete(contactId);
            WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestContactDelete, request,
                    object -> postContactDeleteResult(contactId, object));
        }
    }

    private void postContactDeleteResult(String contactId, WSObjects.WSObject object) {
        // runOnUiThread brings the reply onto the main thread before views and dialogs are
        // touched.
        runOnUiThread(() -> onContactDeleteResult(object, contactId));
    }

    private void onContactDeleteResult(WSObjects.WSObject object, String contactId) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        progressDialog.dismiss();
        String message;
        // On success the local copy is deleted through ContactsRepository and a message is shown.
        // On failure a dialog offers to retry with the same id, and id -2 chooses the timeout
        // text.
        if (object instanceof ContactMethods.Request.Delete.Result) {
            ContactsRepository.getInstance().deleteContact(contactId);
            ViewUtils.showMessage(activityContext,
                    null, getString(R.string.contact_deleted), true);
        } else {
            if (((WSObjects.WSError) object).id == -2) {
                // Timeout
                message = getString(R.string.request_timeout);
            } else {
                message = getString(R.string.errror_delete_contact);
            }
            AlertDialog.Builder builder = ViewUtils.alertBuilder(activityContext,
                    null, message);
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
            builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                dialog.dismiss();
                deleteContact(contactId);
            });
            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Routes a call by type string: "peer2PSDN" dials phoneNumber through the system phone path,
     * and any other value starts an app call to peerId. The flag passed for phone calls is whether
     * the contact has a contactId.
     */
    public final void dial(String subType, String peerId, String phoneNumber, boolean isVideoCall) {
        if (subType.equals("peer2PSDN")) {
            ViewUtils.callPhoneNumber(activityContext,
                    phoneNumber, contact != null && contact.getContactId() != null);
        }
        else {
            ViewUtils.startCall(activityContext, subType,
                    phoneNumber, peerId, null, isVideoCall, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 33 returns from SelectContactActivity for sharing. A single local channel id
        // sends the contact card straight away; otherwise exactly one returned account id gets a
        // DM created first, then the card is sent there.
        if (requestCode == 33) {
            // Select chats for contact share
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (phone == null || contact == null) {
                    return;
                }
                String localId = data.getStringExtra("RESULT_EXTRA_LOCAL_CHANNEL_ID");
                if (localId != null) {
                    ChatManager.getInstance().sendNumber(localId,
                            contact.getFirstName(), contact.getLastName(), phone.getNumber(), null);
                } else {
                    final ArrayList<String> channelIds = data.getStringArrayListExtra("RESULT_EXTRA_ACCOUNTIDS");
                    // The first two checks are implied by the third; only a list of size 1 is
                    // acted on, so multi-select results are ignored.
                    if (channelIds != null && channelIds.size() > 0 && channelIds.size() == 1) {
                        ChatManager.getInstance().createNewDM(channelIds.get(0), accountId -> shareContactToChannel(accountId));
                    }
                }
            }
        }
        // Request 996 with RESULT_OK passes an OK result on to whoever started this screen (the
        // parent, if embedded) and closes it.
        if (requestCode == 996) {
            if (resultCode == Activity.RESULT_OK) {
                Intent chatIntent = new Intent();
                if (getParent() == null) {
                    setResult(RESULT_OK, chatIntent);
                } else {
                    getParent().setResult(RESULT_OK, chatIntent);
                }
                finish();
            }
        } else if (requestCode == requestCodeAddContact) {
            // Saving to the device also needs the contacts permission; without it the result is
            // ignored without a message.
            if (resultCode == RESULT_OK) {
                if (ViewUtils.hasContactsPermission(activityContext)) {
                    if (contact != null && phone != null) {
                        addContactInBackground(
                                contact.getDisplayName(true), phone.getNumber());
                    }
                }
            }
        } else if (requestCode == 995) {
            // Request 995 with RESULT_OK reloads the screen from the Realm objects, which may have
            // been changed by the other screen.
            if (resultCode == RESULT_OK) {
                refreshData();
            }
        }
    }

    /**
     * Sends an edit for the message with the three optional fields left null. The request is sent
     * only when the message is loaded and the device is online.
     */
    private void editMessage(ChatMessage message, int cid) {
        if (message.isLoaded() && ViewUtils.isConnected(this)) {
            String channelId = message.getChannelId();
            String messageId = message.getMessageId();
            MessageMethods.Request.EditMessage request = new MessageMethods.Request.EditMessage(channelId, messageId, null,
                    null, null);
            WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestMessageEdit,
                    request, object -> postEditMessageResult(channelId, messageId, object));
        }
    }

    private void postEditMessageResult(String channelId, String messageId,
                                       WSObjects.WSObject object) {
        runOnUiThread(() -> onEditMessageResult(object, channelId, messageId));
    }

    /**
     * Dismisses the progress dialog on either outcome. On success ChatManager is asked to fetch
     * and apply the message again; otherwise a retry hint is shown.
     */
    private void onEditMessageResult(WSObjects.WSObject object, String channelId, String messageId) {
        progressDialog.dismiss();
        if (object instanceof MessageMethods.Request.EditMessage.Result) {
            ChatManager.getInstance().sendRequestAndHandle(channelId, messageId, false);
        } else {
            ViewUtils.showMessage(
                    activityContext, null, getString(R.string.request_error_repeat),
                    false);
        }
    }

    private void onFavoriteClick(View view) {
        if (account != null) {
            account.isValid();
        }
    }

    /**
     * Opens the new chat and closes this screen, so Back from the chat does not return here.
     */
    private void openChatAndFinish(String accountId) {
        ChatActivity.start(activityContext, accountId, ChatActivity.actionOpenChat);
        finish();
    }

    private void onBlockClick(View view) {
        showContactActions();
    }

    /**
     * Deletion is offered only for a loaded contact with a contactId; confirming calls
     * onDeleteConfirmed.
     */
    private void onDeleteClick(View view) {
        if (contact != null && contact.isLoaded() && contact.getContactId() != null) {
            ViewUtils.alertBuilder(this,
                            getString(R.string.delete),
                            getString(R.string.delete_contact_text))
                    .setPositiveButton(getString(R.string.delete), (dialog, which) -> onDeleteConfirmed(dialog, which))
                    .create().show();
        }
    }

    /**
     * Drops the contact's own listeners before the delete, then sends the contact's localId as the
     * id to delete.
     */
    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        if (contact.isValid()) {
            contact.removeAllChangeListeners();
        }
        deleteContact(contact.getLocalId());
    }

    /**
     * Sharing needs a valid phone and a contact. The picker result comes back as request 33, where
     * the card is built from the contact's names and the phone number.
     */
    private void onShareClick(View view) {
        if (phone != null && phone.isValid() && contact != null) {
            SelectContactActivity.launchForResult(activityContext,
                    "ACTION_SHARE_TO",
                    null, null, 33);
        }
    }

    /**
     * Media is reachable only through the direct chat, so a contact without an account or chat
     * does nothing.
     */
    private void onMediaClick(View view) {
        if (account != null && account.isValid()
                && chat != null && chat.isValid()) {
            ChatMediaActivity.start(activityContext, chat.getId());
        }
    }

    private void onCallHistoryClick(View view) {
        if (account != null && account.isValid()) {
            CallHistoryActivity.start(activityContext, account.getAccountId(), null);
        }
    }

    /**
     * Long-press menu for one call history row with a single delete option; DeleteHistoryListener
     * gets this activity and the message. Returning false reports the long press as not consumed.
     */
    private boolean showCallHistoryMenu(final ChatMessage mMessage, View anchorView) {
        ArrayList<AccountOption> items = new ArrayList<>();
        items.add(new AccountOption(getString(R.string.delete_call_his), R.drawable.ic_delete_black_24dp));
        AccountPickerDialog dialog = new AccountPickerDialog(activityContext,
                getString(R.string.delete_call_his), items);
        dialog.show(new DeleteHistoryListener(this, mMessage));
        return false;
    }

    /**
     * Video calls always go peer-to-peer to the current accountId; with no accountId the tap does
     * nothing.
     */
    private void onVideoCallClick(View view) {
        if (accountId != null) {
            dial("peer2peer", accountId, null, true);
        }
    }

    /**
     * Choice of call path. An app user with a number gets a dialog to choose an in-app or GSM
     * call, handled by ContactDetailsCallback. An app user without a number gets an in-app call.
     * Anyone else is dialled over the phone network, and only if a number exists.
     */
    private void onCallButtonClick(View view) {
        String phoneNumber = null;
        if (phone != null) {
            phoneNumber = phone.getNumber();
        }
        if (account != null) {
            if (account.isAppUser()) {
                if (phoneNumber != null) {
                    final ArrayList<AccountOption> items = new ArrayList<>();
                    items.add(new AccountOption(getString(R.string.call_to_app)));
                    items.add(new AccountOption(getString(R.string.call_to_gsm)));

                    final AccountPickerDialog dialog = new AccountPickerDialog(activityContext,
                            PhoneFormatter.formatInternational(phoneNumber), items);
                    // The picker dialog is shown only while the activity is alive, so a late tap
                    // during finish does not open a window.
                    if (!isFinishing() && !isDestroyed()) {
                        dialog.show(new ContactDetailsCallback(this, phoneNumber));
                    }
                } else {
                    dial("peer2peer", accountId, null, false);
                }
            } else {
                if (phoneNumber != null) {
                    dial("peer2PSDN", null, phoneNumber, false);
                }
            }
        } else {
            if (phoneNumber != null) {
                dial("peer2PSDN", null, phoneNumber, false);
            }
        }
    }

    /**
     * With a valid account the existing or new DM is opened through ChatManager. Otherwise a
     * channel is created from the selected phone's formatted number, and only when online.
     */
    private void onChatButtonClick(View view) {
        if (account != null && account.isValid()) {
            ChatManager.getInstance().createNewDM(account.getAccountId(), accountId -> openChatWithAccount(accountId));
        } else {
            if (phone != null) {
                if (ViewUtils.isConnected(activityContext)) {
                    createDirectChannel(PhoneFormatter.formatNumber(phone.getNumber(), true));
                }
            }
        }
    }

    private void onNotificationsClick(View view) {
        if (chat != null) {
            ChannelNotificationMenu.create(activityContext).showMuteMenu(chat);
        }
    }

    /**
     * The avatar opens the photo viewer only when there is something to show. An account with any
     * avatar field set uses mode 5 and the account id. Otherwise a contact with an avatar uses
     * mode 3 and the contact id.
     */
    private void onAvatarClick(View view) {
        if (account != null && account.isValid()) {
            if (account.getAvatar() != null
                    || account.getAvatarThumbnail() != null
                    || account.getAvatarFull() != null) {
                PhotoViewerActivity.start(activityContext,
                        5, null, 0, null,
                        account.getAccountId(), null);
            }
        } else if (contact != null && contact.isValid() && contact.getAvatar() != null) {
            PhotoViewerActivity.start(activityContext,
                    3, null, 0, null,
                    contact.getId(), null);
        }
    }

    /**
     * Sends the contact card to the DM returned by createNewDM; a null id means no DM was made,
     * and nothing is sent.
     */
    private void shareContactToChannel(String accountId) {
        if (accountId != null) {
            ChatManager.getInstance().sendNumber(accountId,
                    contact.getFirstName(), contact.getLastName(), phone.getNumber(), null);
        }
    }

    private void openChatWithAccount(String accountId) {
        if (accountId != null) {
            ChatActivity.start(activityContext,
                    accountId, ChatActivity.actionOpenChat);
        }
    }

    /**
     * Runs on the main thread after the device insert. The menu is rebuilt because saving can
     * change which item and delete row onCreateOptionsMenu shows.
     */
    private void onContactAdded(boolean[] success, String databaseId) {
        progressDialog.dismiss();

        // Update menu
        invalidateOptionsMenu();

        if (success[0]) {
            // Stores the new raw contact id as the contact's local id, keyed by the contact's
            // contactId; a failed id parse leaves the record unchanged.
            if (databaseId != null) {
                ContactsRepository.getInstance().setLocalId(contact.getContactId(), databaseId);
            }
            Toast.makeText(activityContext, R.string.contact_saved, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activityContext, R.string.error_add_new_contact, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Realm calls this when the call query results change; the history block is rebuilt from
     * scratch on the UI thread.
     */
    private void onCallHistoryChanged(RealmResults realmResults, OrderedCollectionChangeSet changeSet) {
        runOnUiThread(() -> refreshCallHistory());
    }

    /**
     * Shows the progress dialog, then writes to the contacts provider off the main thread;
     * onContactAdded dismisses the dialog.
     */
    public final void addContactInBackground(final String contactName, final String phoneNumber) {
        progressDialog.show();
        new Thread(() -> addContactToDevice(phoneNumber, contactName )).start();
    }

    private void addContactToDevice(String phoneNumber, String contactName) {
        // A one-element array lets the UI-thread lambda read a flag that is set inside the try
        // block.
        final boolean[] added = { false };
        long rawContactId = -1;
        try {
            final ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            // Three inserts in one batch: a raw contact with no sync account, then a name row and
            // a mobile phone row. Both data rows point back to the raw contact through back
            // reference index 0.
            ops.add( ContentProviderOperation.newInsert(
                            ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                    .build());

            // Display name
            ops.add( ContentProviderOperation.newInsert(
                    ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                            contactName)
                    .build());

            // Phone number
            ops.add (ContentProviderOperation.newInsert(
                    ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                    .build());

            final ContentProviderResult[] cpResults = getContentResolver().applyBatch(
                    ContactsContract.AUTHORITY, ops);

            // Success means applyBatch did not throw. The raw contact id is taken from the first
            // result's URI, which belongs to the raw contact insert.
            added[0] = true;
            if (cpResults.length > 0) {
                rawContactId = ContentUris.parseId(cpResults[0].uri);
            }
            Log.e("ContactDetailsActivity", "AddContact:rawContactId " + rawContactId);
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.e("AddContact", "error: ", e);
        }
        // Only a positive id is passed on; -1 (no result or failure) becomes null, so
        // onContactAdded skips setLocalId.
        final String databaseId = rawContactId > 0? String.valueOf(rawContactId) : null;

        runOnUiThread(() -> onContactAdded(added, databaseId));
    }

    /**
     * Listener for the phone list: a tap switches the selected phone and account, and a long press
     * copies the number.
     */
    private final AdapterListener contactItemListener = new AdapterListener() {
        @Override
        public void onItemAction(Object obj, int position) {

        }

        @Override
        public void onSelectionChanged(ArrayList selectedItems, Object item, boolean isLongClick) {

        }

        @Override
        public void onItemClick(Object obj, int mapMode, String cid) {
            // A tap makes the tapped phone current and takes the item's id as the new accountId.
            // Tapping a phone of the current account stops early with no refresh. Otherwise the
            // old account's listeners are removed, the new account is found among the contact's
            // accounts and the screen is redrawn.
            if (obj instanceof ChatRoom) {
                phone = (ChatRoom) obj;
                accountId = cid;
                phoneAdapter.setSelectedId(phone.getId());
                if (cid != null) {
                    if (account != null) {
                        if (account.getAccountId().equals(cid)) {
                            return;
                        }
                        account.removeAllChangeListeners();
                        account = null;
                    }

                    account = (AccountProfile) contact.getAccounts().where()
                            .equalTo("accountId", cid).findFirst();
                    refreshData();
                } else {
                    // A phone with no linked account clears the account and removes its listeners;
                    // refreshData is not called on this path.
                    if (account != null) {
                        account.removeAllChangeListeners();
                        account = null;
                    }
                }
            }
        }

        @Override
        public void onItemLongClick(Object obj, int position) {
            if (obj instanceof ChatRoom) {
                try {
                    ChatRoom phone = (ChatRoom) obj;
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // The number is formatted by PhoneFormatter.formatForExport and put on the
                    // clipboard as plain text, with the same string as its label. Failures are
                    // only logged.
                    String formattedNumber = PhoneFormatter.formatForExport(phone.getNumber(), true);
                    ClipData clip = ClipData.newPlainText(formattedNumber, formattedNumber);
                    if (clip != null) {
                        clipboard.setPrimaryClip(clip);
                    }
                    ViewUtils.showToast(activityContext,
                            getString(R.string.number_copied));
                } catch (Exception e) {
                    Log.e("ContactDetailsActivity", "onItemLongClick: ", e);
                }
            }
        }

    };

    /**
     * Redraws the whole screen from the current contact, phone and account. Existing listeners on
     * the call query, the role entry and the chat are removed first, so repeated calls do not
     * stack listeners. Any exception is logged and the redraw stops where it failed.
     */
    public void refreshData() {
        try {
            if (callHistoryResults != null) {
                if (callHistoryListener != null) {
                    callHistoryResults.removeChangeListener(callHistoryListener);
                }
                callHistoryResults = null;
            }
            if (notificationSettings != null) {
                if (accountChangeListener != null) {
                    notificationSettings.removeChangeListener(accountChangeListener);
                }
                notificationSettings = null;
            }
            if (chat != null) {
                chat.removeAllChangeListeners();
            }

            String name = null;
            // Default header values for a phone without an account: status "OFF", no description
            // and no last-seen text.
            String status = "OFF";
            String avatarEntry = null;
            String lastSeenTime = null;
            phoneList.clear();

            if (contact != null && contact.isLoaded()) {
                // The contact gives the first name and avatar; an account loaded below overrides
                // both.
                name = contact.getDisplayName(true);
                avatarSource = contact.getAvatar();
                phoneList.addAll(contact.getPhones());

                if (phoneAdapter == null) {
                    phoneAdapter = new ContactAdapter2(this, phoneList);
                    phoneAdapter.setListener(contactItemListener);
                    chatRecyclerView.setAdapter(phoneAdapter);
                }
                // Highlights the current phone when there is one; otherwise the adapter simply
                // reloads the refilled list.
                if (phone != null) {
                    phoneAdapter.setSelectedId(phone.getId());
                } else {
                    phoneAdapter.notifyDataSetChanged();
                }

                ViewCompat.setNestedScrollingEnabled(chatRecyclerView, false);
            }

            notificationsDivider.setVisibility(View.GONE);
            notificationsContainer.setVisibility(View.GONE);

            // With a live account the header, buttons and chat rows come from the account. A
            // deleted account greys out all three buttons and shows the deleted-account image.
            // With no account, only video is disabled, and the username, status icon and block row
            // are hidden.
            if (account != null && account.isLoaded()) {
                name = account.getDisplayName(false);
                if (!account.isDeleted()) {
                    // The direct chat is looked up again on every call, so a chat created since
                    // the last refresh is picked up.
                    chat = ChatManager.getInstance().findDirectChat(account.getAccountId());
                    if (chat != null && chat.isValid()) {
                        // A change of the chat (its notification mode, for one) refreshes the screen.
                        chat.addChangeListener(this::onAccountDataChanged);
                        // The role entry is watched on its own, so permission changes update only
                        // the buttons, without a full refresh.
                        notificationSettings = (AccountDetails) chat.getRoles().where().equalTo("name", "@" + ChatManager.getAccountId()).findFirst();
                        if (notificationSettings != null) {
                            notificationSettings.addChangeListener(accountChangeListener = this::onNotificationSettingsChanged);
                        }

                        int labelRes = R.string.enabled;
                        // Notification mode 3 shows the snooze text, mode 1 the disabled text, and
                        // any other value the enabled text.
                        if (chat.getNotificationMode() == 3) {
                            labelRes = R.string.snooze;
                        }
                        else if (chat.getNotificationMode() == 1) labelRes = R.string.disabled;
                        snoozeLabel.setText(labelRes);

                        notificationsDivider.setVisibility(View.VISIBLE);
                        notificationsContainer.setVisibility(View.VISIBLE);
                    }
                    updateActionButtons();
                    statusIcon.setVisibility(View.VISIBLE);
                    blockLabel.setVisibility(View.VISIBLE);

                    status = account.getStatus();
                    // The last-seen text is the posted-time text of account.getLastSeen() when the
                    // status is "OFF", and the online string otherwise.
                    lastSeenTime = account.getStatus().equals("OFF")
                            ? ViewUtils.getPostedTimeText(this, account.getLastSeen())
                            : getString(R.string.online);

                    // Joins first and last name with a space and trims it. Example: first "Ann"
                    // with a null last name gives "Ann " and then "Ann".
                    avatarEntry = String.format("%s %s",
                            account.getFirstName() != null ? account.getFirstName() : "",
                            account.getLastName() != null ? account.getLastName() : "").trim();
                    statusIcon.setVisibility(View.VISIBLE);
                    // The full avatar wins over the thumbnail; if the account has neither, the
                    // contact's avatar chosen earlier stays.
                    if (account.getAvatar() != null) {
                        avatarSource = account.getAvatar();
                    } else if (account.getAvatarThumbnail() != null) {
                        avatarSource = account.getAvatarThumbnail();
                    }

                    // The username line appears only for a non-empty username, shown as "@name";
                    // tapping it copies the bare username.
                    if (!TextUtils.isEmpty(account.getUsername())) {
                        usernameText.setText(String.format("@%s", account.getUsername()));
                        usernameText.setVisibility(View.VISIBLE);
                        usernameText.setOnClickListener(v -> copyUsername(v));
                    } else {
                        usernameText.setVisibility(View.GONE);
                    }
                } else {
                    setActionEnabled(chatLabel, chatIcon, false);
                    setActionEnabled(callLabel, callIcon, false);
                    setActionEnabled(videoLabel, videoIcon, false);
                    usernameText.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.GONE);
                    blockLabel.setVisibility(View.GONE);
                    avatarSource = R.drawable.ic_deleted_account;
                }
            } else {
                setActionEnabled(videoLabel, videoIcon, false);
                blockLabel.setVisibility(View.GONE);
                usernameText.setVisibility(View.GONE);
                statusIcon.setVisibility(View.GONE);
            }

            // The share row and its divider appear only when a phone is selected, since the shared
            // card needs a number.
            shareLabel.setVisibility(phone != null ? View.VISIBLE : View.GONE);
            shareDivider.setVisibility(phone != null ? View.VISIBLE : View.GONE);

            // Falls back to the generic user string when neither the contact nor the account gave
            // a name.
            if (TextUtils.isEmpty(name)) name = getString(R.string.user);
            // Argument order against bindHeader's parameters: avatarEntry (the joined first and
            // last name) becomes the description, lastSeenTime becomes the status line text, and
            // status picks the status icon.
            bindHeader(name, avatarEntry, lastSeenTime, status);

            // Loads avatarSource as a circle-cropped bitmap into the avatar view, with a text
            // avatar built from the name as the placeholder.
            ManagerHelper.forContext(AppController.getInstance())
                    .asBitmap()
                    .load(avatarSource)
                    .circleCrop().placeholder(ImageUtils.createTextAvatar(name))
                    .into(avatarView);

            // Call history is queried only when the launch extra asked for it; otherwise its
            // container stays as onCreate set it.
            if (getIntent().getBooleanExtra(extraCallHistory, false)) {
                refreshCallHistory();
            }

            // Rebuilds the menu, because the edit or add choice depends on the contact and phone
            // just bound.
            invalidateOptionsMenu();
        } catch (Exception e) {
            Log.e("ContactDetailsActivity", "setData: " + e.getMessage());
        }
    }


    private void onNotificationSettingsChanged(RealmModel realmModel, ObjectChangeSet changeSet) {
        updateActionButtons();
    }

    private void startCallFromPhone(String phoneNumber, int subType) {
        if (subType == 0) {
            // In-app call
            dial("peer2peer", accountId, null, false);
        } else {
            dial("peer2PSDN", null, phoneNumber, false);
        }
    }

    /**
     * Rebuilds the call history block from the direct chat's messages of type 200 whose state is
     * not 2, newest first, at most 5. A day label row is inserted each time the day changes from
     * the previous message. Example: two calls today and one yesterday give label, row, row,
     * label, row.
     */
    public final void refreshCallHistory() {
        callHistoryContainer.removeAllViews();

        // Without a valid chat there are no call messages to read, so the block and its header are
        // hidden and no query is kept.
        if (chat == null || !chat.isValid()) {
            callHistoryContainer.setVisibility(View.GONE);
            callHistoryHeader.setVisibility(View.GONE);
            return;
        }

        if (callHistoryResults != null && callHistoryListener != null) {
            callHistoryResults.removeChangeListener(callHistoryListener);
        }
        callHistoryResults = chat.getMessages().where()
                .equalTo("type", 200).notEqualTo("state", 2)
                .sort("timeStamp", Sort.DESCENDING).limit(5).findAll();
        // Each call detaches the previous listener and replaces the stored listener and results.
        // refreshData and onDestroy remove only the stored pair.
        callHistoryResults.addChangeListener(callHistoryListener = (OrderedCollectionListener<RealmResults>)
                (realmResults, changeSet) -> onCallHistoryChanged(realmResults, changeSet));

        if (callHistoryResults.size() > 0) {
            callHistoryContainer.setVisibility(View.VISIBLE);
            callHistoryHeader.setVisibility(View.VISIBLE);

            Typeface txCallProp = ViewUtils.getTypeface();

            String currentDate = null;
            for (ChatMessage modelMessage : callHistoryResults) {
                String callDate = DateTimeUtils.formatDayLabel(modelMessage.getTimestamp());
                if ((currentDate == null || !currentDate.equals(callDate))) {
                    currentDate = callDate;
                    TextView dateRow = new TextView(activityContext);
                    callHistoryContainer.addView(dateRow, ViewUtils.matchWrapParams());
                    dateRow.setPadding(AppController.scaleCeil( 15), 0, 0, 0);
                    dateRow.setSingleLine(true);
                    dateRow.setEllipsize(TextUtils.TruncateAt.END);
                    dateRow.setTextColor(theme.getColor("key_rowTextBlack"));
                    dateRow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    dateRow.setTypeface(txCallProp, Typeface.BOLD);
                    dateRow.setText(callDate);
                }

                LinearLayout rowContainer = new LinearLayout(activityContext);
                rowContainer.setPadding(AppController.scaleCeil( 15), AppController.scaleCeil( 3), AppController.scaleCeil( 15), AppController.scaleCeil( 8));
                callHistoryContainer.addView(rowContainer, ViewUtils.matchWrapParams());
                rowContainer.setOrientation(LinearLayout.HORIZONTAL);
                int backgroundResource = ViewUtils.selectableBackground(activityContext);
                rowContainer.setBackgroundResource(backgroundResource);
                rowContainer.setClickable(true);
                // Each row gets its own delete menu for its message on long press; a plain tap has
                // no handler.
                rowContainer.setOnLongClickListener(view -> showCallHistoryMenu(modelMessage, view));

                TextView text1 = new TextView(activityContext);
                // The row splits its width 0.3 to 0.7: the time on the left, and the call kind
                // above the duration on the right.
                rowContainer.addView(text1, ViewUtils.linearParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.3f));
                text1.setSingleLine(true);
                int textColor = theme.getColor("key_rowTextBlack");
                text1.setTextColor(textColor);
                text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                text1.setTypeface(txCallProp);
                text1.setText(DateTimeUtils.formatTime(modelMessage.getTimestamp()));

                LinearLayout rowContainer2 = new LinearLayout(activityContext);
                rowContainer.addView(rowContainer2, ViewUtils.linearParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.7f));
                rowContainer2.setOrientation(LinearLayout.VERTICAL);

                TextView text2 = new TextView(activityContext);
                rowContainer2.addView(text2, ViewUtils.matchWrapParams());
                text2.setSingleLine(true);
                text2.setTextColor(textColor);
                text2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                text2.setTypeface(txCallProp, Typeface.BOLD);

                CallSession callResult = modelMessage.getCallInfo();
                // A message without call info keeps its time and an empty title, and gets no
                // duration line.
                if (callResult == null) continue;
                // Incoming calls with a duration above 0 count as answered and the rest as missed;
                // outgoing calls show only audio or video, whatever the duration.
                if (callResult.isIncoming()) {
                    if (callResult.isVideo()) {
                        text2.setText(callResult.getDuration() > 0 ? R.string.in_video_call : R.string.missed_video_call);
                    } else {
                        text2.setText(callResult.getDuration() > 0 ? R.string.in_call : R.string.missed_call);
                    }
                } else {
                    if (callResult.isVideo()) {
                        text2.setText(R.string.out_video_call);
                    } else {
                        text2.setText(R.string.out_call);
                    }
                }

                TextView duration = new TextView(activityContext);
                rowContainer2.addView(duration, ViewUtils.matchWrapParams());
                duration.setSingleLine(true);
                duration.setTextColor(textColor);
                duration.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                duration.setTypeface(txCallProp);
                duration.setText(DateTimeUtils.formatDuration(activityContext, callResult.getDuration()));
            }

        } else {
            callHistoryContainer.setVisibility(View.GONE);
            callHistoryHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the account's username, without the "@" prefix, as a plain-text clip.
     */
    private void copyUsername(View view) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService (Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(account.getUsername(), account.getUsername());
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Sets the name, shows the description only when it is non-empty, and sets the status text.
     * The status icon comes from AvatarHelper for avatarEntry while WebSocketClient.connected is
     * true, and is the invisible icon otherwise.
     */
    public final void bindHeader(String title, String description, String status, String avatarEntry) {
        nameText.setText(title);
        if (!TextUtils.isEmpty(description)) {
            descriptionText.setText(description);
            descriptionText.setVisibility(View.VISIBLE);
        } else {
            descriptionText.setVisibility(View.GONE);
        }

        statusText.setText(status);
        statusIcon.setImageResource(WebSocketClient.connected
                ? AvatarHelper.getStatusIcon(avatarEntry)
                : R.drawable.ic_invisible);
    }
}
