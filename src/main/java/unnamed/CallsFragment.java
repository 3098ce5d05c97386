/*
 * Builds the call-history screen in code and wires its list to call actions. The screen has a
 * filter bar with "all" and "missed" tabs, a RecyclerView list, and a centred empty-state text and
 * spinner stacked in a FrameLayout. Loading is lazy: the first time setUserVisibleHint reports the
 * fragment visible, it sets loaded and calls loadCalls(false), and onCreateView reloads only once
 * that flag is set. Each loadCalls builds a new CallsAdapter, attaches the listeners for item
 * taps, call buttons, deletion, selection mode and empty state, and recolours the tabs. Every
 * outgoing call goes through startCallInternal, which refuses while CallManager reports an active
 * call.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.utils.protocols.MessageMethods;
import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.WSObjects;

import java.util.ArrayList;
import java.util.Locale;

import tj.takom.salom.R;
import tj.takom.salom.activities.CallHistoryActivity;
import tj.takom.salom.activities.ContactDetailsActivity;
import tj.takom.salom.activities.TamosActivity;
import tj.takom.salom.app.AppController;
import tj.takom.salom.data.contact.ContactsRepository;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.voip.CallActivity;
import tj.takom.salom.voip.CallObject;
import tj.takom.salom.widgets.RadialProgressView;

public class CallsFragment extends SessionFragment implements NotificationCenter.NotificationCenterDelegate{

    public RecyclerView callsList;
    public CallsAdapter adapter;

    public TextView allTab;
    public TextView missedTab;
    public LinearLayout filterBar;
    public TextView emptyView;
    public RadialProgressView progressView;

    /**
     * Read by the adapter data observer to tell whether the list is scrolled to the top before
     * jumping to newly inserted rows.
     */
    public LinearLayoutManager layoutManager;

    /**
     * Becomes true on the first visible hint and never goes back to false, so later view
     * recreations reload the list themselves instead of waiting for another hint.
     */
    public boolean loaded = false;

    /**
     * Replaced with the adapter's own list on every selection change, so this reference and the
     * adapter share one list rather than a copy.
     */
    public ArrayList<String> selectedItems = new ArrayList<>();

    @Override
    public void didReceivedNotification(int id, Object... params) {
        // The list is scrolled back to the top only when it holds more than four items; with four
        // or fewer, nothing moves. Any exception during the scroll is logged and swallowed.
        if(id == NotificationCenter.callsUpdated){
            try {
                if(callsList != null && callsList.getAdapter() != null) {
                    if(callsList.getAdapter().getItemCount() > 4){
                        callsList.scrollToPosition(0);
                    }
                }
            } catch (Exception e) {
                Log.e("CallsFragment", "receivedNotification: " + e.getMessage());
            }
        }else if(id == NotificationCenter.dataUpdated){
            // params[0] must be a boxed Integer, or the cast throws. Only dialog id 0 triggers a
            // full adapter refresh; any other id is ignored here.
            int dialogId = (int) params[0];
            if(dialogId == 0){
                if(adapter != null){
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Type 0 places an in-app peer2peer call to contactId and ignores phoneNumber. Any other type
     * dials phoneNumber as a phone call and ignores contactId.
     */
    private void placeCallOfType(String contactId, String phoneNumber, int type){
        if (type == 0) {
            startCallInternal("peer2peer", contactId, null, null, false);
        } else {
            startCallInternal("peer2PSDN", null, null, phoneNumber, false);
        }
    }

    /**
     * Arguments are forwarded positionally: category becomes the contact id, contactID becomes the
     * phone number and from becomes the type.
     */
    public void placeCall(String category, String contactID, int from) {
        placeCallOfType(category, contactID, from);
    }

    /**
     * For example, ("peer2PSDN", null, null, number, false) goes to ViewUtils.callPhoneNumber with
     * that number. Any type other than peer2PSDN or PSDN2peer, such as peer2peer or conference,
     * goes to ViewUtils.startCall with callToUid, channelId and force. When a call is already
     * active, only the have_active_call alert is shown.
     */
    public final void startCallInternal(String type, String callToUid, String channelId, String phoneName, boolean force){
        if (CallManager.getInstance().getActiveCall() == null) {
            if(!"peer2PSDN".equals(type) && !"PSDN2peer".equals(type)){
                ViewUtils.startCall(getActivity(), type, phoneName, callToUid, channelId, force, null);
            }else{
                ViewUtils.callPhoneNumber(getActivity(), phoneName, true);
            }
        } else {
            ViewUtils.showAlert(getActivity(), null, getString(tj.takom.salom.R.string.have_active_call), false);
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d("CallsFragment", "onCreateView");

        // Five scaled units, computed once and reused for the padding on all four sides of both
        // tabs.
        final int dp5 = AppController.scaleCeil(5);
        FrameLayout rootLayout = new FrameLayout(getContext());
        rootLayout.setLayoutParams(ViewUtils.createRootParams());
        rootLayout.setBackgroundColor(sessionStore.getColor("key_whiteBackground"));

        LinearLayout linearLayout = new LinearLayout(getContext());
        rootLayout.addView(linearLayout, ViewUtils.createContainerParams());
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        filterBar =  new LinearLayout(getContext());
        linearLayout.addView(filterBar, ViewUtils.createContainerParams());
        // Tabs line up at the end of the bar with 20 scaled units of trailing padding. Their
        // colours here are only the initial state; loadCalls recolours them for the active filter.
        filterBar.setGravity(Gravity.END);
        filterBar.setOrientation(LinearLayout.HORIZONTAL);
        filterBar.setPadding(0,0,AppController.scaleCeil(20), 0);

        allTab = new TextView(getContext());
        filterBar.addView(allTab, ViewUtils.createTabParams());
        allTab.setTypeface(ViewUtils.getTypeface(), Typeface.BOLD);
        allTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        allTab.setTextColor(sessionStore.getColor("key_tamosColor"));
        allTab.setText(tj.takom.salom.R.string.all);
        allTab.setClickable(true);
        allTab.setBackgroundResource(ViewUtils.getSelectableBackground(getContext()));
        allTab.setPadding(dp5, dp5, dp5, dp5);
        allTab.setOnClickListener(this::onAllClick);

        missedTab = new TextView(getContext());
        filterBar.addView(missedTab, ViewUtils.createTabParams());
        missedTab.setTypeface(ViewUtils.getTypeface(), Typeface.BOLD);
        missedTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        missedTab.setTextColor(sessionStore.getColor("key_greyColor"));
        missedTab.setText(tj.takom.salom.R.string.missed);
        missedTab.setClickable(true);
        missedTab.setBackgroundResource(ViewUtils.getSelectableBackground(getContext()));
        missedTab.setPadding(dp5, dp5, dp5, dp5);
        missedTab.setOnClickListener(this::onMissedClick);

        callsList = new RecyclerView(getContext());
        // A height of 0 with weight 1 makes the list take all the vertical space left below the
        // filter bar.
        linearLayout.addView(callsList, ViewUtils.createLinearParams(-1, 0, 1.0f));
        callsList.setClipToPadding(false);
        callsList.setVerticalFadingEdgeEnabled(true);

        emptyView = new TextView(getContext());
        // One params object, centred in the FrameLayout, is used for both emptyView and
        // progressView, so the two overlap at the centre.
        FrameLayout.LayoutParams emptyLayoutParams = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
        );
        rootLayout.addView(emptyView, emptyLayoutParams);
        emptyView.setTypeface(ViewUtils.getTypeface());
        emptyView.setGravity(Gravity.CENTER_HORIZONTAL);
        emptyView.setPadding(AppController.scaleCeil(10), 0, AppController.scaleCeil(10), AppController.scaleCeil(50));
        // The leading newline puts a blank line between the top drawable set below and the message
        // text.
        emptyView.setText(String.format("\n%s", getString(tj.takom.salom.R.string.no_calls_found)));
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        emptyView.setTextColor(sessionStore.getColor("key_greyColor"));
        // Stays hidden until the adapter's empty-state listener calls onEmpty.
        emptyView.setVisibility(View.GONE);

        progressView = new RadialProgressView(getContext());
        rootLayout.addView(progressView, emptyLayoutParams);
        // The spinner starts visible and is hidden by either empty-state callback, so it shows
        // until the adapter first reports its contents.
        progressView.setSize((int) ViewUtils.dpToPx(40, getActivity()));


        try {
            AppCompatDrawableManager vDrawableManager = AppCompatDrawableManager.get();
            // The icon goes into the top compound-drawable slot and the other three slots are
            // kept. If loading fails, the exception is printed and the view stays text-only.
            final Drawable drawable = vDrawableManager.getDrawable(getActivity(), R.drawable.ic_not_calls);
            emptyView.setCompoundDrawablesWithIntrinsicBounds(
                    emptyView.getCompoundDrawables()[0],
                    drawable,
                    emptyView.getCompoundDrawables()[2],
                    emptyView.getCompoundDrawables()[3]
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

        callsList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        callsList.setLayoutManager(layoutManager);

        // Dividers are inset by 72 scaled units.
        callsList.addItemDecoration(new DividerDecoration(ViewUtils.getDivider(), AppController.scaleCeil(72)));

        // When the view is rebuilt after the first load, the list reloads with the "all" filter,
        // whatever filter was active before.
        if(loaded){
            loadCalls(false);
        }

        return rootLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // callsUpdated is registered in onResume but removed only here, while dataUpdated is
        // removed in onPause. Clearing the adapter detaches the list from it.
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.callsUpdated);
        if(callsList != null) callsList.setAdapter(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.dataUpdated);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both notifications are registered on every resume. dataUpdated is therefore received
        // only while the fragment is resumed.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.callsUpdated);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.dataUpdated);
    }

    public final void loadCalls(boolean onlyMissedCalls) {

        // setUserVisibleHint can run before onCreateView, while callsList is still null. In that
        // case nothing loads here, and onCreateView does the load later because loaded is already
        // true.
        if(callsList == null) return;

        // Each call replaces the adapter outright. The listeners below are attached only to this
        // new instance, and the old one is dropped when setAdapter swaps it out.
        adapter = new CallsAdapter(getActivity(), onlyMissedCalls);

        adapter.setAdapterListener(new AdapterListener() {
            @Override
            public void onItemClick(Object item, int position, String action) {
                // Items are ChatMessage rows. Tapping a conference call session opens the history
                // for its channel; any other tap opens the contact details of the channel's
                // account. Nothing happens when the channel or the account is unknown.
                ChatMessage callMessage = ((ChatMessage) item);
                Channel channel = ChatManager.getInstance().getChannelById(callMessage.getChannelId());
                if(channel != null) {
                    CallSession callSession = callMessage.getCallSession();
                    if(callSession != null && callSession.isConference()){
                        CallHistoryActivity.start(getActivity(), null, channel.getId());
                    }else {
                        AccountProfile accountProfile = channel.getAccount();
                        if (accountProfile != null) {
                            ContactDetailsActivity.start2(getActivity(), accountProfile.getAccountId(), null, null, true);
                        }
                    }
                }
            }

            @Override
            public void onItemAction(Object item, int position) {
                // A live call is looked up first by the session's category as a call id, then by
                // the channel id. When one is found, its CallActivity is opened instead of placing
                // a new call.
                ChatMessage chatMessage = ((ChatMessage) item);
                Channel channel = ChatManager.getInstance().getChannelById(chatMessage.getChannelId());
                if(channel != null){
                    String call_id = chatMessage.getChannelId();
                    CallObject callObject  = chatMessage.getCallSession() != null ? CallManager.getInstance().findCallById(chatMessage.getCallSession().getCategory()) : null;
                    if(call_id != null && callObject == null) {
                        callObject = CallManager.getInstance().findCallByChannel(call_id);
                    }
                    if(callObject != null) {
                        CallActivity.startCall(getActivity(), callObject.callId);
                    }else{
                        // place call
                        boolean video = position == 0;
                        // When isConference() is true, the call goes one-to-one to the channel's
                        // account. Otherwise a conference call is placed on the channel id.
                        if (channel.isConference()) {
                            AccountProfile accountProfile = channel.getAccount();
                            if(accountProfile == null) return;
                            String accountId = accountProfile.getAccountId();
                            if(video){
                                startCallInternal("peer2peer", accountId, null, null, true);
                            } else {
                                ChatRoom chatRoom = ContactsRepository.getInstance().findPhoneByAccountId(accountId);
                                String channelId = chatRoom != null ? chatRoom.getPhoneNumber() : null;
                                // An active account with a known phone offers a choice between app
                                // and phone call. An active account without a phone gets an app
                                // call, an inactive account with a phone gets a phone call, and an
                                // inactive account without a phone gets nothing.
                                if(accountProfile.isActive()){
                                    if(channelId != null) {
                                        showCallOptions(channelId, accountId);
                                    }else{
                                        startCallInternal("peer2peer", accountId, null, null, false);
                                    }
                                }else{
                                    if(channelId != null) {
                                        startCallInternal("peer2PSDN", null, null, channelId, false);
                                    }
                                }
                            }
                        } else {
                            startCallInternal("conference", null, call_id, null, video);
                        }
                    }
                }
            }

            @Override
            public void onItemLongClick(Object item, int position) {
                ChatMessage chatMessage = ((ChatMessage) item);
                Channel channel = ChatManager.getInstance().getChannelById(chatMessage.getChannelId());

                // Falls back to the new_chat string when the channel is not found.
                String displayName = getString(R.string.new_chat);
                if (channel != null) {
                    if(channel.isConference() && channel.getAccount() != null) {
                        displayName = channel.getAccount().getDisplayNameOrDefault(false);
                    }else {
                        displayName = channel.getDisplayName();
                    }
                }

                // The dialog holds a single delete option, so the selection listener does not
                // check which option was chosen and always asks for confirmation.
                ArrayList<AccountOption> options = new ArrayList<>();
                AccountOption delete = new AccountOption(getString(R.string.delete_call_his), R.drawable.ic_delete_black_24dp);
                options.add(delete);

                AccountPickerDialog dialog = new AccountPickerDialog(getActivity(), displayName, options);
                dialog.setOnAccountSelectedListener(new AccountPickerDialog.OnAccountSelectedListener() {
                    @Override
                    public void onAccountSelected(AccountOption account, TextView textView) {
                            MessageDialog deleteDialog = new MessageDialog(getActivity(), getString(R.string.confirm_destroy_call_his));
                            deleteDialog.setPositiveButton(R.string.delete, (dialogInterface, i) -> {
                                // Confirming deletes the call history for the message's channel
                                // id.
                                ChatManager.getInstance().deleteCall(chatMessage.getChannelId());
                                deleteDialog.dismiss();
                            });

                            // The cancel handler performs no action of its own.
                            deleteDialog.setNegativeButton(tj.takom.salom.R.string.cancel, (dialogInterface, i) -> {

                            });
                            deleteDialog.setMessageTextColor(R.color.common_grey);
                            deleteDialog.setMessageTextSize(16);
                            deleteDialog.show();
                    }
                });


            }

            @Override
            public void onSelectionChanged(ArrayList<String> selectedItems, Object not, boolean isSelection) {
                // A null list is ignored. An empty list clears the adapter's selection and leaves
                // selection mode, which needs the host to be a TamosActivity or the cast throws.
                // Otherwise the title shows the count, for example "…: 3" for three rows.
                if(selectedItems != null){
                    CallsFragment.this.selectedItems = selectedItems;
                    if(CallsFragment.this.selectedItems.size() == 0){
                        adapter.setSelectedIds(null);
                        ((TamosActivity)CallsFragment.this.getActivity()).setSelectionMode(false, null, false);
                    }else {
                        CallsFragment.this.getActivity().setTitle(String.format(Locale.getDefault(), "%s: %d", getString(R.string.selected_calls), CallsFragment.this.selectedItems.size()));
                    }
                }
            }

            public void onEditRequested(ChatMessage item, int position) {
                editMessage(item, position);
            }

            private void editMessage(ChatMessage item, int position){
                // Nothing is sent unless the message allows editing and the device is connected.
                // The host's progress dialog stays up until handleEditResult dismisses it.
                if (item.canEdit()) {
                    if(ViewUtils.isConnected(CallsFragment.this.getActivity())){
                        ((TamosActivity)CallsFragment.this.getActivity()).progressDialog.show();
                        String channelId = item.getChannelId();
                        String messageId = item.getMessageId();
                        String selectedChannelId = channelId;
                        String selectedMessageId = messageId;

                        // The edit request carries only the channel and message ids, with null for
                        // the remaining fields.
                        MessageMethods.Request.EditMessage requestEdit = new MessageMethods.Request.EditMessage(selectedChannelId, selectedMessageId, null, null, null);
                        WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestMessageEdit, requestEdit, result -> {
                            runEditResult(selectedChannelId, selectedMessageId, result);
                        });
                    }
                }
            }

            private void runEditResult(String channelId, String messageId, WSObjects.WSObject result){
                // The socket callback may run off the UI thread, so handling is posted to the UI
                // thread, and only while the fragment is still attached to an activity.
                if(CallsFragment.this.getActivity() != null) {
                    CallsFragment.this.getActivity().runOnUiThread(() -> {
                        handleEditResult(result, channelId, messageId);
                    });
                }
            }

            private void handleEditResult(WSObjects.WSObject result, String selectedChannelId, String selectedMessageId){
                ((TamosActivity)CallsFragment.this.getActivity()).progressDialog.dismiss();
                // Only a reply of the EditMessage.Result type counts as success and removes the
                // message locally, with the flag set to false. Any other reply shows a retry
                // alert.
                if (result instanceof MessageMethods.Request.EditMessage.Result) {
                    ChatManager.getInstance().deleteMessage(selectedChannelId, selectedMessageId, false);
                } else {
                    ViewUtils.showAlert(CallsFragment.this.getActivity(), null, CallsFragment.this.getString(R.string.request_error_repeat), false);
                }
            }
        });

        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // New rows inserted at the top are scrolled into view only if the user is already
                // at the top. Someone scrolled further down keeps their position.
                if (positionStart == 0) {
                    if(layoutManager.findFirstVisibleItemPosition() == 0) {
                        callsList.scrollToPosition(positionStart);
                    }
                }
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            }
        });

        adapter.setEmptyStateListener(new EmptyStateListener() {
            @Override
            public void onEmpty() {
                // The empty text and the list take turns being visible, and both callbacks hide
                // the spinner.
                emptyView.setVisibility(View.VISIBLE);
                callsList.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onNotEmpty() {
                emptyView.setVisibility(View.GONE);
                callsList.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
            }
        });

        callsList.setAdapter(adapter);

        // The active filter's tab gets the tamos colour and the other tab gets grey.
        if (onlyMissedCalls) {
            allTab.setTextColor(sessionStore.getColor("key_greyColor"));
            missedTab.setTextColor(sessionStore.getColor("key_tamosColor"));
        } else {
            allTab.setTextColor(sessionStore.getColor("key_tamosColor"));
            missedTab.setTextColor(sessionStore.getColor("key_greyColor"));
        }
    }

    private void onAllClick(View view) {
        loadCalls(false);
    }

    private void onMissedClick(View view) {
        loadCalls(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The first time the fragment becomes visible, it loads the "all" list. Later, it only
        // refreshes the adapter it already has.
        if(isVisibleToUser){
            if(loaded) {
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }else {
                loaded = true;
                loadCalls(false);
            }
        }
    }

    /**
     * number is the phone number, used for the dialog title and for the phone call. channelId is
     * passed as the target uid for the in-app call; onItemAction passes an account id here.
     */
    public final void showCallOptions(String number, String channelId) {
        ArrayList<AccountOption> accountOptions = new ArrayList<>();
        AccountOption call2app = new AccountOption(getString(R.string.call_to_app));
        accountOptions.add(call2app);
        AccountOption call2GSM = new AccountOption(getString(R.string.call_to_gsm));
        accountOptions.add(call2GSM);
        AccountPickerDialog pickerDialog = new AccountPickerDialog(getActivity(), PhoneFormatter.formatInternational(number), accountOptions);
        pickerDialog.setOnAccountSelectedListener(new AccountPickerDialog.OnAccountSelectedListener() {
            @Override
            public void onAccountSelected(AccountOption option, TextView textView) {
                // Options are matched by identity against the two instances created above.
                if(option == call2app){
                    startCallInternal("peer2peer", channelId, null, null, false);
                }else if(option == call2GSM){
                    startCallInternal("peer2PSDN", null, null, number, false);
                }
            }
        });
    }
}
