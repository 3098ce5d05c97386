/*
 * Shows the call history of one chat, reached either through a contact's account ID (its direct
 * chat) or through a channel ID, and builds every view in code rather than from a layout. onCreate
 * resolves the chat, fills the profile header, and queries the chat's call messages as live Realm
 * results with a change listener. On each change, the listener rebuilds the whole list on the UI
 * thread through renderHistory, and onDestroy removes it again. Long-pressing a row opens a
 * one-option dialog, and deleteCall sends an edit request over the websocket that, on success,
 * deletes the message locally. Group chats also get a menu item to join or reopen the channel's
 * call.
 */
package tj.takom.salom.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.utils.protocols.MessageMethods;
import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.WSObjects;

import io.realm.OrderedCollectionChangeSet;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Locale;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.data.contact.ContactsRepository;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.utils.ImageUtils;
import tj.takom.salom.voip.CallActivity;
import tj.takom.salom.voip.CallObject;
import tj.takom.salom.widgets.AvatarImageView;
import tj.takom.salom.widgets.chat.ChatTextView;

import unnamed.AccountOption;
import unnamed.AccountPickerDialog;
import unnamed.AccountProfile;
import unnamed.BaseActivity;
import unnamed.CallHistoryOptionListener;
import unnamed.CallManager;
import unnamed.CallSession;
import unnamed.Channel;
import unnamed.ChatManager;
import unnamed.ChatMessage;
import unnamed.DateTimeUtils;
import unnamed.ManagerHelper;
import unnamed.OrderedCollectionListener;
import io.realm.RealmResults;
import unnamed.ViewUtils;

public class CallHistoryActivity extends BaseActivity {

    /**
     * Resolved in onCreate; stays null when the account has no direct chat, in which case no
     * history is queried and no join item is offered.
     */
    public Channel chat = null;

    public CardView historyCard;
    public TextView statusText;
    public LinearLayout historyContainer;
    /**
     * Live results of the chat's call messages, null when no chat was found; renderHistory
     * iterates them directly on each rebuild.
     */
    public RealmResults<ChatMessage> calls;
    /**
     * Kept as a field so onDestroy can remove the same listener instance that was registered.
     */
    public OrderedCollectionListener<RealmResults<ChatMessage>> changeListener;

    /**
     * Both extras may be set, but onCreate checks the account ID first and only falls back to the
     * channel ID when it is null.
     */
    public static void start(Activity ctx, String accountId, String channelId) {
        Intent intent = new Intent(ctx, CallHistoryActivity.class);
        intent.putExtra("ACCOUNT_ID", accountId);
        intent.putExtra("channelId", channelId);
        ctx.startActivity(intent);
    }

    /**
     * A null account ID means the screen was opened for a channel, which is the mode in which
     * renderHistory rewrites the status line from the newest call's session.
     */
    private void refreshHistory(String accountId) {
        final boolean chat = (accountId == null);
        renderHistory(chat);
    }

    /**
     * The change set is ignored and the whole list is rebuilt; the work is posted to the UI thread
     * because it recreates views.
     */
    private void onCallsChanged(String accountId, RealmResults<ChatMessage> results, OrderedCollectionChangeSet changeSet) {
        runOnUiThread(() -> refreshHistory(accountId));
    }

    /**
     * Dismisses the progress dialog shown by requestDelete for any response; only an EditMessage
     * result counts as success and triggers the local delete, while anything else shows a retry
     * alert.
     */
    private void onDeleteResponse(WSObjects.WSObject response, String messageID, String channelID) {
        progressDialog.dismiss();
        if (response instanceof MessageMethods.Request.EditMessage.Result) {
            ChatManager.getInstance().deleteMessage(channelID, messageID, false);
        } else {
            ViewUtils.showAlertDialog(this, null, getString(R.string.request_error_repeat),false);
        }
    }

    /**
     * Moves to the UI thread before onDeleteResponse touches dialogs or views.
     */
    private void handleDeleteResponse(String messageID, String channelID, final WSObjects.WSObject response) {
        runOnUiThread(() -> onDeleteResponse(response, messageID, channelID));
    }

    /**
     * Returns without feedback when the message is not deletable; the connection check shows its
     * own dialog when offline.
     */
    private void requestDelete(final ChatMessage message, int index) {
        if (!message.isDeletable()) return;
        if (!ViewUtils.checkServerConnectionOrShowDialog(CallHistoryActivity.this))
            return;
        // Shown before sending so the user waits for the reply; onDeleteResponse is the only place
        // it is dismissed.
        progressDialog.show();
        // IDs are copied into final strings so the response lambda can pass them on to the local
        // delete.
        final String messageID = message.getMessageId();
        final String channelID = message.getChannelId();
        // The request carries only the channel and message IDs, with its three remaining arguments
        // null.
        final MessageMethods.Request.EditMessage request = new MessageMethods.Request.EditMessage(channelID,
                messageID, null, null, null);
        WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestMessageEdit, request, response -> handleDeleteResponse(messageID, channelID, response));
    }

    /**
     * Offers a single delete option, handing the option listener this activity and the pressed
     * message. Returning false reports the long click as not consumed.
     */
    private boolean showRowMenu(ChatMessage message, View v) {
        ArrayList<AccountOption> list = new ArrayList<>();
        list.add(new AccountOption(getString(R.string.delete_call_his), R.drawable.ic_delete_black_24dp));
        AccountPickerDialog dialog = new AccountPickerDialog(this, getString(R.string.delete_call_his), list);
        dialog.show(new CallHistoryOptionListener(this, message));
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(getString(R.string.call_history), true);
        // Base spacing unit, scaled from 10; the profile card gets twice this as its top margin
        // and this once below.
        int indent = AppController.scaleCeil(10);
        /**
         * region of layout
         */
        ScrollView scroll = new ScrollView(this);
        scroll.setLayoutParams(ViewUtils.createFrameMatchParams());
        scroll.setVerticalScrollBarEnabled(false);
        // Fill-viewport lets the content stretch to the screen height when the history is short.
        scroll.setFillViewport(true);
        scroll.setBackgroundColor(theme.getColor("key_mainBackground"));
        setContentView(scroll);
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(mainLayout, ViewUtils.createFrameMatchParams());
        /**
         * end region
         */
        /**
         * region of profile
         */
        CardView profileCard = new CardView(this);
        LinearLayout.LayoutParams linearParams = ViewUtils.createWrapHeightLinear();
        int topIndent = indent + indent;
        linearParams.setMargins(0, topIndent, 0, indent);
        mainLayout.addView(profileCard, linearParams);
        profileCard.setCardBackgroundColor(theme.getColor("key_blockView"));
        profileCard.setCardElevation(AppController.scaleCeil(1));
        profileCard.setRadius(0);

        LinearLayout profileLayout = new LinearLayout(this);

        profileCard.addView(profileLayout, ViewUtils.createWrapHeightParams());
        profileLayout.setPadding(indent, indent, indent, indent);
        profileLayout.setGravity(Gravity.CENTER_VERTICAL);

        profileLayout.setOrientation(LinearLayout.HORIZONTAL);

        AvatarImageView imageView = new AvatarImageView(this);
        profileLayout.addView(imageView, ViewUtils.createLinearParams(60,60));

        imageView.setClickable(true);
        imageView.setImageResource(R.drawable.ic_avatar);
        imageView.setOnClickListener(view -> {

        });
        LinearLayout profileInfo = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        profileLayout.addView(profileInfo, lp);
        profileInfo.setGravity(Gravity.CENTER_VERTICAL);
        profileInfo.setOrientation(LinearLayout.VERTICAL);
        profileInfo.setPadding(AppController.getDimensionPixelSizeRes(R.dimen.profile_name_margin_top), 0, 0, 0);

        ChatTextView textView = new ChatTextView(this);
        profileInfo.addView(textView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        textView.setClickable(true);
        textView.setMaxLines(2);
        textView.setTextColor(theme.getColor("key_tamosColor"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        statusText = new TextView(this);

        profileInfo.addView(statusText, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        statusText.setTextColor(theme.getColor("key_textContenColor"));
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        statusText.setTypeface(ViewUtils.getRobotoTypeface());

        /**
         * end region
         */
        historyCard = new CardView(this);
        LinearLayout.LayoutParams llp = ViewUtils.createWrapHeightLinear();
        llp.setMargins(0, indent, 0, indent);
        mainLayout.addView(historyCard, llp);
        historyCard.setCardBackgroundColor(theme.getColor("key_blockView"));
        historyCard.setCardElevation(AppController.scaleCeil(1));
        historyCard.setRadius(0);

        historyContainer = new LinearLayout(this);
        historyContainer.setPadding(0, indent, 0, indent);
        historyContainer.setOrientation(LinearLayout.VERTICAL);
        historyContainer.setBackgroundColor(theme.getColor("key_blockView"));
        historyCard.addView(historyContainer, ViewUtils.createWrapHeightParams());

        // Account mode looks up both the contact, for title, avatar and status, and the direct
        // chat, for the history. Channel mode takes title and avatar from the channel itself.
        String accountId = getIntent().getStringExtra("ACCOUNT_ID");
        String channelId = getIntent().getStringExtra("channelId");
        String titleText = "";
        Object imageObj = null;
        if (accountId != null) {
            AccountProfile contact = ContactsRepository.getInstance().getAccountByAccountId(accountId);
            chat = ChatManager.getInstance().findDirectChat(accountId);
            if (contact != null) {
                titleText = contact.getDisplayName(false);
                imageObj = contact.getAvatar();
                String statusMessage;
                // An "OFF" status shows the last-seen time; any other status shows the online
                // string. A null last-seen text leaves the status line empty.
                if (contact.getStatus().equals("OFF"))
                    statusMessage = ViewUtils.getPostedTimeText(this, contact.getLastSeen());
                else
                    statusMessage = this.getString(R.string.online);
                if (statusMessage != null)
                    statusText.setText(statusMessage);
            }
        } else if (channelId != null) {
            chat = ChatManager.getInstance().getChannelById(channelId);
            // An unknown channel ends the screen here, before the query, the menu and any
            // rendering.
            if (chat == null) {
                finish();
                return;
            }
            titleText = chat.getTitle();
            imageObj = chat.getAvatar();
            // Channels without their own avatar fall back to their default one.
            if (imageObj == null)
                imageObj = chat.getDefaultAvatar();
        }

        // With no chat, calls stays null and renderHistory hides the history card.
        if (chat != null) {
            // call messages of this chat, newest first
            calls = chat.getMessages().where().notEqualTo("state", 2).equalTo("type", 200).sort("timeStamp", Sort.DESCENDING).findAll();
            changeListener = (results, changeSet) -> onCallsChanged(accountId, results, changeSet);

            // From here the listener rerenders on every change to these results until onDestroy
            // removes it.
            calls.addChangeListener(changeListener);

            // Saved chats replace whatever title and avatar were resolved above with local
            // resources.
            if ("Saved".equals(chat.getType())) {
                titleText = getString(R.string.saved_messages);
                imageObj = R.drawable.ic_saved_messages;
            }
        }

        textView.setText(titleText);


        // imageObj may be null, an avatar object or a drawable resource ID; the text avatar built
        // from the title stands in as the placeholder while loading.
        ManagerHelper.with(AppController.getInstance()).asBitmap().load(imageObj).circleCrop().placeholder(ImageUtils.createTextAvatar(titleText)).
                into(imageView);

        // First render; later renders come only from the change listener.
        renderHistory(accountId == null);
        // Rebuilds the options menu now that chat is resolved, so onCreateOptionsMenu can see its
        // type.
        this.invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only group chats get the join item, with ID 1, which onOptionsItemSelected handles.
        if (chat != null && "Group".equals(chat.getType())) {
            final String joinTitle = this.getString(R.string.join);
            MenuItem item = menu.add(Menu.NONE, 1, 0, joinTitle);
            item.setIcon(ImageUtils.getActionBarTintedDrawable(R.drawable.ic_call_black_24dp));
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Removing the listener stops Realm from triggering rerenders into a destroyed activity.
        if (calls != null && changeListener != null) {
            calls.removeChangeListener(changeListener);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            // With no active call, a conference is started for this channel. If a call is already
            // active, only a call found for this same channel is reopened; a call elsewhere gets
            // an alert instead.
            case 1:
                if (chat != null) {
                    String id = chat.getId();
                    CallObject call = CallManager.getInstance().getActiveCall();
                    if (call == null) {
                        ViewUtils.startCallInternal(this, "conference", null,
                                null, id, false, null);
                    } else {
                        call = CallManager.getInstance().findCallByChannel(id);
                        if (call != null) {
                            CallActivity.startCall(this, call.callId);
                        } else {
                            ViewUtils.showAlertDialog(this, null, getString(R.string.have_active_call),false);
                        }
                    }
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears and rebuilds every row, so repeated calls never duplicate views. An empty or missing
     * result set hides the whole card.
     */
    public final void renderHistory(boolean addedBySavedChat) {
        historyContainer.removeAllViews();
        if (calls == null || calls.size() <= 0) {
            historyCard.setVisibility(View.GONE);
            return;
        }
        historyCard.setVisibility(View.VISIBLE);
        Typeface typeface = ViewUtils.getRobotoTypeface();
        // Holds the last day label written. Because calls are sorted newest first, same-day calls
        // are adjacent and share one header.
        String text = null;
        for (ChatMessage message : calls) {
            final CallSession session = message.getCallSession();
            String dayLabel = DateTimeUtils.formatDayLabel(message.getTimeStamp());
            // Runs only on the first iteration and only in channel mode, so the status reflects
            // the newest call. For example, an active session with 3 participants shows "3: "
            // followed by the active-users string; otherwise the status line is hidden.
            if (text == null && addedBySavedChat) {
                if (session != null && session.isActive() && session.getParticipants().size() > 0) {
                    statusText.setText(String.format(Locale.getDefault(), "%d: %s", session.getParticipants().size(), getString(R.string.active_users)));
                    statusText.setVisibility(View.VISIBLE);
                } else {
                    statusText.setVisibility(View.GONE);
                }
            }
            // A header is added whenever the day changes. For two calls today and one yesterday,
            // the list reads header, row, row, header, row.
            if (text == null || !text.equals(dayLabel)) {
                text = dayLabel;
                TextView textView = new TextView(this);
                historyContainer.addView(textView, ViewUtils.createWrapHeightLinear());
                textView.setSingleLine(true);
                textView.setPadding(AppController.scaleCeil(10), 0, 0, 0);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setTextColor(theme.getColor("key_rowTextBlack"));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                textView.setTypeface(typeface, Typeface.BOLD);
                textView.setText(dayLabel);
            }
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setPadding(AppController.scaleCeil(10), AppController.scaleCeil(3), AppController.scaleCeil(10), AppController.scaleCeil(8));
            historyContainer.addView(linearLayout, ViewUtils.createWrapHeightLinear());
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setBackgroundResource(ViewUtils.getSelectableItemBackground(this));
            linearLayout.setClickable(true);
            // Each row's listener captures its own message, so the long-press menu acts on that
            // call.
            linearLayout.setOnLongClickListener(v -> showRowMenu(message, v));

            TextView timeText = new TextView(this);
            // Zero widths with weights 0.3 and 0.7 split the row between time and description.
            linearLayout.addView(timeText, ViewUtils.createLinearParamsWeight(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.3f));
            timeText.setSingleLine(true);
            timeText.setTextColor(theme.getColor("key_rowTextBlack"));
            timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            timeText.setTypeface(typeface);
            timeText.setText(DateTimeUtils.formatTime(message.getTimeStamp()));

            LinearLayout nameLayout = new LinearLayout(this);
            linearLayout.addView(nameLayout, ViewUtils.createLinearParamsWeight(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.7f));
            nameLayout.setOrientation(LinearLayout.VERTICAL);

            TextView nameText = new TextView(this);
            nameLayout.addView(nameText, ViewUtils.createWrapHeightLinear());
            nameText.setSingleLine(true);
            nameText.setTextColor(theme.getColor("key_rowTextBlack"));
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            nameText.setTypeface(typeface, Typeface.BOLD);
            // Incoming calls with zero duration are labelled missed, audio or video. Outgoing
            // calls get the outgoing label whatever their duration, and a message without a
            // session shows only its time.
            if (session != null) {
                if (session.isIncoming()) {
                    if (session.isVideo()) {
                        nameText.setText(session.getDuration() > 0 ? R.string.in_video_call : R.string.missed_video_call);
                    } else {
                        nameText.setText(session.getDuration() > 0 ? R.string.in_call : R.string.missed_call);
                    }
                } else {
                    if (session.isVideo()) {
                        nameText.setText(R.string.out_video_call);
                    } else {
                        nameText.setText(R.string.out_call);
                    }
                }

                TextView durationText = new TextView(this);
                nameLayout.addView(durationText, ViewUtils.createWrapHeightLinear());
                durationText.setSingleLine(true);
                durationText.setTextColor(theme.getColor("key_rowTextBlack"));
                durationText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                durationText.setTypeface(typeface);
                // The duration text is still set, but it is hidden when the duration is zero,
                // which matches the missed case for incoming calls.
                durationText.setVisibility(session.getDuration() > 0 ? View.VISIBLE : View.GONE);
                durationText.setText(DateTimeUtils.formatDuration(this, session.getDuration()));
            }
        }
    }

    /**
     * Public entry point for deleting a call; it forwards the message and position to
     * requestDelete.
     */
    public void deleteCall(ChatMessage message, int position) {
        requestDelete(message, position);
    }

}
