/*
 * Builds, entirely in code, a picker screen where the user chooses contacts, accounts or chats,
 * and hands the choice back to the caller as an activity result. launchForResult packs an action
 * and two sets of ids into an Intent. onCreate builds the views, turns those extras into
 * existingIds and listType, then calls setupList, which points the RecyclerView at either the chat
 * adapter or the contact adapter. The search watcher, the tab listener and the adapter callbacks
 * all share shareMode, listType and the two adapter fields. Results leave through
 * finishWithSelection, or through a direct setResult when a channel is picked.
 */
package tj.takom.salom.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import tj.takom.salom.R;
import tj.takom.salom.activities.chat.CreateChannelActivity;
import tj.takom.salom.app.AppController;
import tj.takom.salom.data.contact.ContactsRepository;
import tj.takom.salom.utils.ImageUtils;
import tj.takom.salom.widgets.RadialProgressView;
import tj.takom.salom.widgets.RecyclerViewFastScroller;
import tj.takom.salom.widgets.chat.ChatTextView;

import unnamed.Channel;
import unnamed.DividerDecoration;
import unnamed.ChatManager;
import unnamed.ChatListAdapter;
import unnamed.ContactsListAdapter;
import unnamed.EmptyStateListener;
import unnamed.AdapterListener;
import unnamed.ChatRoom;
import unnamed.AccountProfile;
import unnamed.ViewUtils;
import unnamed.NotificationCenter;
import unnamed.BaseActivity;

public class SelectContactActivity extends BaseActivity {

    public static final String TAG = SelectContactActivity.class.getSimpleName();
    public ContactsListAdapter contactsAdapter;
    public ChatListAdapter chatsAdapter;
    public RecyclerView recyclerView;
    public TextView emptyView;
    public RadialProgressView progressView;
    public RecyclerViewFastScroller fastScroller;
    /**
     * Stays null unless the launch intent held a channel id that resolves to a chat, or an id
     * list. It is passed to ContactsListAdapter only when that adapter is first constructed.
     */
    public ArrayList<String> existingIds = null;
    /**
     * ONE_NUMBER is kept when the intent has no action or has an action that onCreate does not
     * match.
     */
    public ContactsRepository.ContactListType listType = ContactsRepository.ContactListType.ONE_NUMBER;
    /**
     * Replaced wholesale by the list each adapter selection callback reports, not copied into.
     */
    public ArrayList<String> selectedIds = new ArrayList<>();
    /**
     * True while the chat list is shown. Set only by setupList; the search watcher reads it to
     * choose which adapter to filter.
     */
    public boolean shareMode = false;

    /**
     * The action decides listType in onCreate. excId names a channel whose members' account ids
     * are collected into existingIds, and excAccIds are appended to them. req comes back to the
     * caller's onActivityResult with the result.
     */
    public static void launchForResult(Activity c, String action, String excId, ArrayList<String> excAccIds,
                                       int req) {
        Intent intent = new Intent(c, SelectContactActivity.class);
        intent.setAction(action);
        intent.putExtra("EXTRA_EXIST_CHANNEL_ID", excId);
        intent.putStringArrayListExtra("EXTRA_EXIST_ACCOUNT_IDS", excAccIds);
        c.startActivityForResult(intent, req);
    }

    @Override
    public void didReceivedNotification(int notifyId, Object... args) {
        super.didReceivedNotification(notifyId, args);
        // Only contactsUpdated is handled. It redraws the contact adapter's current items without
        // re-querying the repository, and the chat adapter is left untouched.
        if (notifyId == NotificationCenter.contactsUpdated) {
            if (contactsAdapter != null)
                contactsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupToolbar(getResources().getString(R.string.select_contacts), true);

        FrameLayout frameLayout = new FrameLayout(this);
        setContentView(frameLayout, ViewUtils.createMatchParentParams());
        frameLayout.setBackgroundColor(theme.getColor("key_mainBackground"));

        LinearLayout linearLayout = new LinearLayout(this);
        frameLayout.addView(linearLayout, ViewUtils.createMatchWidthParams());
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // One scaled spacing value, reused for the search field's padding and margins and for the
        // fast scroller's vertical margins.
        int spaces = AppController.scaleCeil(10);

        final TabLayout tabLayout = new TabLayout(this);
        linearLayout.addView(tabLayout, -1, AppController.scaleCeil(42));
        tabLayout.setBackgroundColor(theme.getColor("key_selectContactPanel"));
        tabLayout.setSelectedTabIndicatorColor(theme.getColor("key_greyColor"));

        // A zero-height indicator hides the underline, so the selected tab shows only through the
        // selected text colour set below.
        tabLayout.setSelectedTabIndicatorHeight(0);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Hidden by default; only the ACTION_SHARE_TO branch makes the tabs visible.
        tabLayout.setVisibility(View.GONE);
        tabLayout.setTabTextColors(theme.getColor("key_textContenColor"), theme.getColor("key_tamosColor"));

        final EditText editText = new EditText(this);
        editText.setHint(R.string.search);
        editText.setPadding(spaces, 0, spaces, 0);
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        editText.setHintTextColor(theme.getColor("key_greyColor"));
        editText.setTextColor(theme.getColor("key_rowTextBlack"));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        // Caps the search query at 48 characters.
        editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(48)});
        editText.setBackground(
                ViewUtils.createRoundedRectDrawable(theme.getColor("key_deviderGrey"), AppController.scaleCeil(15)));
        LinearLayout.LayoutParams linearParams =
                ViewUtils.createLinearParamsWeight(-1, AppController.scaleCeil(38), 0);
        linearParams.setMargins(spaces, spaces, spaces, spaces);
        linearLayout.addView(editText, linearParams);

        editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) { }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            // Empty text yields a null query, which restores the full list. Other text is trimmed
            // and lower-cased, so "  Ali " searches for "ali". Whitespace-only text becomes an
            // empty, non-null query that still goes through the search calls.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String query;
                if (TextUtils.isEmpty(s)) {
                    query = null;
                } else {
                    query = s.toString().trim().toLowerCase();
                }

                if (query != null) {
                    if (shareMode && chatsAdapter != null) {
                        chatsAdapter.setItems(ChatManager.getInstance().searchChats(query));
                    } else if (!shareMode && contactsAdapter != null) {
                        ArrayList items = new ArrayList<>(
                                ContactsRepository.getInstance().searchContacts(query, listType, false));
                        // For the account-id list types, account search results are appended after
                        // the matching contacts, so one list holds both kinds of item.
                        if (listType.equals(ContactsRepository.ContactListType.ONE_ACCOUNT_ID) || listType
                                .equals(ContactsRepository.ContactListType.MORE_ACCOUNT_ID)) {
                            items.addAll(ContactsRepository.getInstance().searchAccounts(null, query));
                        }
                        contactsAdapter.setContacts(items);
                    }
                } else {
                    // Cleared search: chats are reloaded with a null query, and contacts are
                    // reloaded with the full item list for the current listType.
                    if (shareMode) {
                        chatsAdapter.setItems(ChatManager.getInstance().searchChats(null));
                    } else {
                        contactsAdapter.setContacts(ContactsRepository.getInstance().getContactItems(listType));
                    }
                }
            }
        });

        FrameLayout frameLayout2 = new FrameLayout(this);
        // A second frame stacks the fast scroller over the list. -1 means MATCH_PARENT for both
        // width and height.
        linearLayout.addView(frameLayout2, -1, -1);

        recyclerView = new RecyclerView(this);
        frameLayout2.addView(recyclerView, -1, -1);
        recyclerView.setDrawingCacheEnabled(false);
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setDrawingCacheBackgroundColor(0);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerDecoration(ViewUtils.createDividerDrawable(),
                AppController.getDimensionPixelSizeRes(R.dimen.row_divider_margin_right)));

        fastScroller = new RecyclerViewFastScroller(this);
        FrameLayout.LayoutParams frameParams =
                new FrameLayout.LayoutParams(-2, -1, Gravity.END);
        frameParams.setMargins(0, spaces, AppController.scaleCeil(8), spaces);
        frameLayout2.addView(fastScroller, frameParams);
        fastScroller.setRecyclerView(recyclerView);
        fastScroller.setViewsToUse(R.layout.recycler_view_fast_scroller, R.id.fastscroller_bubble,
                R.id.fastscroller_handle);
        fastScroller.setVisibility(View.VISIBLE);

        progressView = new RadialProgressView(this);
        // The progress view sits in the outer frame and starts hidden. Both empty-state callbacks
        // keep it hidden.
        frameLayout.addView(progressView, -2, -2);
        progressView.setSize((int) ViewUtils.dpToPx(40, this));
        progressView.setVisibility(View.GONE);

        // The text set here is overwritten by setupList with a chats or contacts message,
        // depending on the mode.
        emptyView = new ChatTextView(this);
        frameLayout.addView(emptyView, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        emptyView.setPadding(0, 0, 0, AppController.scaleCeil(50));
        emptyView.setText(R.string.no_contacts_found);
        emptyView.setTextSize(16);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setTextColor(theme.getColor("key_greyColor"));
        emptyView.setVisibility(View.GONE);

        String action = getIntent().getAction();
        if (getIntent() != null && getIntent().getAction() != null) {
            String excId = getIntent().getStringExtra("EXTRA_EXIST_CHANNEL_ID");
            // Members of the named channel are each cast to AccountProfile. Members with a null
            // account id are skipped.
            if (excId != null) {
                Channel tmpChannel = ChatManager.getInstance().findChat(excId);
                if (tmpChannel != null) {
                    existingIds = new ArrayList<>();
                    for (int i = 0; i < tmpChannel.getMembers().size(); i++) {
                        String s = ((AccountProfile) tmpChannel.getMembers().get(i)).getAccountId();
                        if (s != null) {
                            existingIds.add(s);
                        }
                    }
                }
            }
            // Explicit ids are appended after the channel members' ids. Duplicates between the two
            // sources are not removed.
            ArrayList<String> tmp = getIntent().getStringArrayListExtra("EXTRA_EXIST_ACCOUNT_IDS");
            if (tmp != null) {
                if (existingIds == null) {
                    existingIds = new ArrayList<>();
                }
                existingIds.addAll(tmp);
            }
            // Maps the action onto a list type. ACTION_SHARE_TO also adds a Chats tab first; the
            // Contacts tab below is added for every non-null action. Share mode therefore has
            // Chats at position 0 and Contacts at position 1.
            if (action.equals("ACTION_ONE_ACCOUNT")) {
                listType = ContactsRepository.ContactListType.ONE_ACCOUNT_ID;
            } else if (action.equals("ACTION_MORE_ACCOUNTS")) {
                listType = ContactsRepository.ContactListType.MORE_ACCOUNT_ID;
            } else if (action.equals("ACTION_SHARE_TO")) {
                listType = ContactsRepository.ContactListType.ONE_ACCOUNT_ID;
                tabLayout.setVisibility(View.VISIBLE);
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tab_chats)));
            } else if (action.equals("ACTION_SELECT_NUMBER")) {
                listType = ContactsRepository.ContactListType.CONTACT_LIST;
            }

            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tab_contacts)));
        }

        // Position 0 means chats only when the tabs are visible in share mode. Each tab switch
        // reruns setupList, which swaps the adapter and the layout manager.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    setupList(true);
                } else {
                    setupList(false);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Paired with removeObserver in onDestroy, so contact updates reach this screen only
        // between onCreate and onDestroy.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.contactsUpdated);

        // The listener was registered after the tabs were added, so selecting the first tab did
        // not call setupList. The initial list is therefore set here explicitly.
        setupList("ACTION_SHARE_TO".equals(action));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item 555 is shown only in MORE_ACCOUNT_ID mode once the contact adapter exists.
        // Visibility is evaluated when the menu is built, and item 777 below forces a rebuild.
        menu.add(0, 555, 0, R.string.next)
                .setIcon(ImageUtils.getActionBarTintedDrawable(R.drawable.ic_send))
                .setVisible(contactsAdapter != null && listType == ContactsRepository.ContactListType.MORE_ACCOUNT_ID)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.contactsUpdated);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                return true;
            case 555: {
                // Returns the selection if at least one id is chosen, or with any selection (even
                // empty) when CreateChannelActivity.isGroup is false. With isGroup true and
                // nothing selected, the tap does nothing.
                if (selectedIds.size() > 0 || !CreateChannelActivity.isGroup) {
                    finishWithSelection(new Intent(), null);
                }
                return true;
            }
            case 777: {
                supportInvalidateOptionsMenu();
                return true;
            }
        }
        return false;
    }

    /**
     * A non-null selectedAccountId replaces selectedIds entirely; otherwise all of selectedIds are
     * returned. Extras the caller already put on the intent, such as name and number from a
     * ChatRoom click, are kept next to RESULT_EXTRA_ACCOUNTIDS.
     */
    public final void finishWithSelection(Intent intent, String selectedAccountId) {
        ArrayList<String> accountIds = new ArrayList<>();
        if (selectedAccountId != null) {
            accountIds.add(selectedAccountId);
        } else {
            accountIds.addAll(selectedIds);
        }
        intent.putExtra("RESULT_EXTRA_ACCOUNTIDS", accountIds);

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Runs from onCreate and on every tab selection. New listeners are built on each call, but
     * each adapter is created only once, so an existing adapter keeps the listeners from its first
     * creation. The layout manager is replaced on every call.
     */
    public final void setupList(boolean createForShare) {
        this.shareMode = createForShare;

        // Define what happens when list items are selected or clicked
        AdapterListener listener = new AdapterListener() {
            @Override
            public void onSelectionChanged(ArrayList selected, Object obj, boolean isLong) {
                // A null selection is ignored. Otherwise the subtitle shows the count, e.g. three
                // picks produce the selected label followed by ": 3", and it is cleared when the
                // count is zero.
                if (selected != null) {
                    selectedIds = selected;
                    if (selectedIds.size() > 0) {
                        setActionBarSubtitle(getResources().getString(R.string.selected) + ": " + selectedIds.size());
                    } else {
                        setActionBarSubtitle("");
                    }
                }
            }

            public void onItemLongClick(Object obj, int val) {

            }

            @Override
            public void onItemClick(Object obj, int placeholderResId, String placeholder) {
                // Dispatches on the item's type. A ChatRoom returns its title and display name
                // along with selectedIds, since the account id passed is null. A Channel returns
                // only its local id and bypasses finishWithSelection, so no account-id list is
                // sent. An AccountProfile returns just that one id.
                if (obj != null) {
                    if (obj instanceof ChatRoom) {
                        ChatRoom chatRoom = (ChatRoom) obj;
                        Intent intent = new Intent();
                        intent.putExtra("RESULT_EXTRA_FULLNAME", placeholder);
                        intent.putExtra("RESULT_EXTRA_NUMBER", chatRoom.getTitleValue());
                        finishWithSelection(intent, null);
                    } else if (obj instanceof Channel) {
                        Channel channel = (Channel) obj;
                        Intent intent = new Intent();
                        intent.putExtra("RESULT_EXTRA_LOCAL_CHANNEL_ID", channel.getLocalId());
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else if (obj instanceof AccountProfile) {
                        AccountProfile accountProfile = (AccountProfile) obj;
                        finishWithSelection(new Intent(), accountProfile.getAccountId());
                    }
                } else {
                    Log.e(TAG, "onItemClick: Null Selected Object");
                }
            }

            @Override
            public void onItemAction(Object obj, int type) {

            }
        };

        // Switches between the empty message and the list. The progress view is hidden in both
        // states.
        final EmptyStateListener emptyStateListener = new EmptyStateListener() {
            @Override
            public void onEmpty() {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onNotEmpty() {
                emptyView.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        };

        // Setup Adapter
        if (shareMode) {
            if (chatsAdapter == null) {
                chatsAdapter = new ChatListAdapter(this);
                chatsAdapter.setClickListener(listener);
                chatsAdapter.setEmptyListener(emptyStateListener);
            }
            // Setting the adapter again on each call lets tab switches move the same RecyclerView
            // between the chat and contact adapters.
            recyclerView.setAdapter(chatsAdapter);
            emptyView.setText(R.string.no_chats_found);
            // Shows the fast scroller only when the list doesn't fit on the screen
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
                @Override
                public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                    super.onLayoutChildren(recycler, state);
                    int pos = findFirstVisibleItemPosition();
                    if (pos != 0) {
                        if (pos == -1) {
                            fastScroller.setVisibility(View.INVISIBLE);
                        }
                        return;
                    }
                    fastScroller.setVisibility(chatsAdapter.getItemCount() > (findLastVisibleItemPosition() - pos) + 1 ? View.VISIBLE : View.GONE);
                }
            });

            // Fills the chat list with the unfiltered result (null query) each time share mode is
            // entered.
            chatsAdapter.setItems(ChatManager.getInstance().searchChats(null));
        } else {
            if (contactsAdapter == null) {
                contactsAdapter = new ContactsListAdapter(this, listType, existingIds, true, emptyStateListener);
                contactsAdapter.setListener(listener);
            }
            // Reapplied on every call because the adapter may have been built during an earlier
            // setupList call.
            contactsAdapter.setListType(listType);
            recyclerView.setAdapter(contactsAdapter);
            emptyView.setText(R.string.no_contacts_found);
            // Shows the fast scroller only when the list doesn't fit on the screen
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
                @Override
                public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                    super.onLayoutChildren(recycler, state);
                    int pos = findFirstVisibleItemPosition();
                    if (pos != 0) {
                        if (pos == -1) {
                            fastScroller.setVisibility(View.INVISIBLE);
                        }
                        return;
                    }
                    fastScroller.setVisibility(contactsAdapter.getItemCount() > (findLastVisibleItemPosition() - pos) + 1 ? View.VISIBLE : View.GONE);
                }
            });
        }
    }
}
