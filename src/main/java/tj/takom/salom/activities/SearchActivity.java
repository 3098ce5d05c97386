/*
 * Runs a search screen that filters either address-book contacts (searchType 0) or chats (any
 * other type) as the user types. onCreate reads the type from the launching intent, builds the
 * lists, empty-state hint and progress spinner, and setupAdapters attaches the adapter for that
 * type. Text from the SearchView goes through performSearch onto AppController.stageQueue, where
 * runQuery reads Realm on that thread and posts a result list back through runOnUiThread. The
 * matching adapter then receives the list, and its empty-state listener switches between the list
 * and the hint.
 */
package tj.takom.salom.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import io.realm.Case;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Iterator;

import tj.takom.salom.R;
import tj.takom.salom.activities.chat.ChatActivity;
import tj.takom.salom.app.AppController;
import tj.takom.salom.data.ContactItem;
import tj.takom.salom.data.contact.ContactsRepository;
import tj.takom.salom.widgets.RadialProgressView;

import unnamed.ChatMessage;
import unnamed.ChatRecord;
import unnamed.ChatRoom;
import unnamed.AccountProfile;
import unnamed.BaseActivity;
import unnamed.Channel;
import unnamed.ChatListAdapter;
import unnamed.ContactsListAdapter;
import unnamed.DividerDecoration;
import unnamed.EmptyStateListener;
import unnamed.AdapterListener;
import io.realm.RealmList;
import io.realm.Realm;
import unnamed.ViewUtils;

public class SearchActivity extends BaseActivity {
    /**
     * Snapshot of contacts loaded once in setupAdapters for type 0; runQuery filters it in memory
     * on the background thread, so it must be filled before the first search.
     */
    public ArrayList<ContactItem> contacts;
    public ArrayList<?> searchResults;

    public SearchView searchView;
    public RecyclerView chatsRecycler;
    public LinearLayout emptyLayout;
    public ChatListAdapter chatsAdapter;

    public RecyclerView contactsRecycler;
    public RecyclerView hiddenRecycler;
    public ContactsListAdapter contactsAdapter;

    /**
     * Read from EXTRA_SEARCH_TYPE in onCreate with a default of 0; it decides which list is shown,
     * which adapter exists and which branch runQuery takes.
     */
    public int searchType = 0;
    public boolean searchPending;
    public boolean showSearchHint;
    public boolean showEmptyHint;
    public RadialProgressView progressView;

    public SearchActivity() {
        this.contacts = new ArrayList();
        this.searchResults = new ArrayList();
        this.searchPending = false;
        this.showSearchHint = true;
        this.showEmptyHint = true;
    }

    /**
     * Entry point for other screens; the type passed here is the one onCreate reads back from the
     * intent extra.
     */
    public static void launch(Context ctx, int searchType) {
        Intent intent = new Intent(ctx, SearchActivity.class);
        intent.putExtra("EXTRA_SEARCH_TYPE", searchType);
        ctx.startActivity(intent);
    }

    /**
     * Closing the search field leaves the whole screen; returning false lets SearchView still run
     * its own close handling.
     */
    private boolean handleSearchClose() {
        this.onBackPressed();
        return false;
    }

    /**
     * Every non-blank text change queues a separate query, so the Realm read never blocks the UI
     * thread and results return only through runOnUiThread.
     */
    public final void performSearch(String query) {
        AppController.stageQueue.execute(() -> runQuery(query));
    }

    private void showProgress() {
        this.progressView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the spinner before handing the list over, so it does not stay up once results arrive.
     */
    private void showContactResults(ArrayList data) {
        this.progressView.setVisibility(View.GONE);
        this.contactsAdapter.setContacts(data);
    }

    /**
     * Chat counterpart of showContactResults; the list holds detached Channel copies built in
     * runQuery.
     */
    private void showChatResults(ArrayList data) {
        this.progressView.setVisibility(View.GONE);
        this.chatsAdapter.setItems(data);
    }

    /**
     * Opens its own Realm instance because it runs on the stage queue thread, and closes it on
     * both the success and the exception path before returning.
     */
    private void runQuery(String query) {
        this.runOnUiThread(() -> showProgress());

        Realm fRealm = null;
        try {
            fRealm = Realm.getDefaultInstance();
            String lowerCase;
            // Contact branch: a name matches when it contains the query ignoring case, and a
            // number matches against the digits-only form. For "Ali 12" the digits are "12", so a
            // contact whose number contains "12" matches. When the query has no digits the number
            // test is skipped, because contains of an empty string would match every number.
            if (this.searchType == 0) {
                lowerCase = PhoneNumberUtil.normalizeDigitsOnly(query);
                ArrayList fResults = new ArrayList();

                for (ContactItem c : this.contacts) {
                    if (c.getFullName().toLowerCase().contains(query.toLowerCase()) || (!TextUtils.isEmpty(lowerCase) && c.getNumber().contains(lowerCase))) {
                        fResults.add(c);
                    }
                }

                // Account matches from the repository are appended after the local contacts
                // without removing duplicates.
                fResults.addAll(ContactsRepository.getInstance().searchAccounts(fRealm, query));
                this.runOnUiThread(() -> showContactResults(fResults));
            } else {
                // Chat branch: matches are gathered in order as non-DM channels by title, then DMs
                // whose account matches, then the saved-messages chat, and only then copied into
                // fResults.
                RealmList<Channel> fChatRooms = new RealmList<>();
                ArrayList fResults = new ArrayList();
                // Non-DM channels match on searchTitle with wildcards on both sides,
                // case-insensitively; kicked channels are left out, and pinned ones come first,
                // then the newest by timeStamp.
                fChatRooms.addAll(fRealm.where(Channel.class).beginGroup().equalTo("kicked", false).notEqualTo("type", "DM").endGroup().like("searchTitle", "*" + query + "*", Case.INSENSITIVE).sort("pinned", Sort.DESCENDING,
                        "timeStamp", Sort.DESCENDING).findAll());
                // DMs are not matched by title here; each active, non-kicked DM is instead checked
                // through its account in the loop below.
                Iterator<Channel> iterator = fRealm.where(Channel.class).equalTo("active", true).equalTo("kicked", false).equalTo("type", "DM").findAll().iterator();

                // The inner do-while skips DMs with no account; when the iterator runs out it runs
                // the finishing block, posts the results and leaves the labeled loop, which is the
                // only exit.
                chatLoop:
                while (true) {
                    Channel channel;
                    do {
                        if (!iterator.hasNext()) {
                            // The query was lowercased in onQueryTextChange, so it is compared
                            // against the lowercased saved-messages label; a partial query such as
                            // the first letters of that label adds the Saved channel if one is
                            // active.
                            if (AppController.getInstance().getString(R.string.saved_messages).toLowerCase().contains(query)) {
                                channel = fRealm.where(Channel.class).equalTo("active", true).equalTo("type", "Saved").findFirst();
                                if (channel != null) {
                                    fChatRooms.add(channel);
                                }
                            }

                            // The iterator variable is reused to walk the gathered matches.
                            iterator = fChatRooms.iterator();

                            // detached copies, usable after the realm is closed
                            while (iterator.hasNext()) {
                                channel = (Channel) iterator.next();
                                // Only the fields set below are carried over, so anything else on
                                // the copy keeps its default; the adapter sees only this subset.
                                Channel fChat = new Channel();
                                AccountProfile fContact = new AccountProfile();
                                AccountProfile realChatRoom = channel.getAccount();
                                if (realChatRoom != null) {
                                    fContact.setUserId(realChatRoom.getUserId());
                                    fContact.setNickname(realChatRoom.getNickname());
                                    fContact.setDisplayName(realChatRoom.getDisplayName());
                                    fContact.setUsername(realChatRoom.getUsername());
                                    fContact.setLastName(realChatRoom.getLastName());
                                    fContact.setPhone(realChatRoom.getPhone());
                                    fChat.setAccount(fContact);
                                }
                                fChat.setId(channel.getId());
                                fChat.setTitle(channel.getTitle());
                                fChat.setActive(channel.isActive());
                                fChat.setPinned(channel.isPinned());
                                fChat.setMuted(channel.isMuted());
                                fChat.setArchived(channel.isArchived());
                                fChat.setTimeStamp(channel.getTimeStamp());
                                fChat.setType(channel.getType());
                                fChat.setKicked(channel.isKicked());
                                // Picks the newest message whose type is not 1000 or 1004, ordered
                                // by descending timeStamp; with no such message the copy has an
                                // empty message list.
                                ChatMessage message = channel.getMessages().where().not().in("type", new Integer[]{1000, 1004}).sort("timeStamp", Sort.DESCENDING).findFirst();
                                if (message != null) {
                                    AccountProfile author = message.getAuthor();
                                    AccountProfile author2 = new AccountProfile();
                                    author2.setUserId(author.getUserId());
                                    author2.setNickname(author.getNickname());
                                    author2.setDisplayName(author.getDisplayName());
                                    author2.setUsername(author.getUsername());
                                    ChatMessage msg = new ChatMessage();
                                    msg.setAccount(author2);
                                    msg.setId(message.getId());
                                    msg.setText(message.getText());
                                    msg.setTimeStamp(message.getTimeStamp());
                                    msg.setType(message.getType());
                                    // The chat id comes from the channel rather than the message,
                                    // tying the copied message to the copied chat.
                                    msg.setChatId(channel.getId());
                                    msg.setStatus(message.getStatus());
                                    msg.setMedia(message.getMedia());
                                    fChat.getMessageList().add(msg);
                                }

                                fResults.add(fChat);
                            }

                            // Results are posted once, after every match has been copied.
                            this.runOnUiThread(() -> showChatResults(fResults));
                            break chatLoop;
                        }

                        channel = iterator.next();
                    } while (channel.getAccount() == null);

                    // DMs whose account is deleted never match. Otherwise the address book is
                    // checked first for a record whose name or last name contains the query and
                    // whose linked account id equals this user id; then the account name, display
                    // name and nickname are tried in order, stopping at the first hit.
                    AccountProfile chatRoom = channel.getAccount();
                    boolean contains = false;
                    if (!chatRoom.isDeleted()) {
                        // For query "ali", a ChatRecord with searchName "Alisher" linked to this
                        // user id matches even if the account's own names do not contain "ali".
                        contains = fRealm.where(ChatRecord.class).beginGroup().like("searchName", "*" + query + "*", Case.INSENSITIVE).or().like("searchLastName", "*" + query + "*", Case.INSENSITIVE).endGroup().equalTo("phoneNumbers.accountIds.value", chatRoom.getUserId()).findFirst() != null ? true : chatRoom.getName(false).contains(query);
                        if (!contains && chatRoom.getDisplayName() != null) {
                            contains = chatRoom.getDisplayName().toLowerCase().contains(query);
                        }

                        if (!contains && chatRoom.getNickname() != null) {
                            contains = chatRoom.getNickname().toLowerCase().contains(query);
                        }
                    }

                    if (contains) {
                        fChatRooms.add(channel);
                    }
                }
            }

            // Success path close; the catch below closes only if the instance was opened and is
            // still open.
            fRealm.close();
        } catch (Exception e) {
            // On failure nothing is posted, so the adapter keeps its previous list and only the
            // spinner is hidden.
            Log.e("SA", "onQueryTextChange: " + e.getMessage());
            if (fRealm != null && !fRealm.isClosed()) {
                fRealm.close();
            }
            this.runOnUiThread(() -> this.progressView.setVisibility(View.GONE));
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra falls back to 0, the contact search.
        this.searchType = this.getIntent().getIntExtra("EXTRA_SEARCH_TYPE", 0);
        FrameLayout rootLayout = new FrameLayout(this);
        this.setContentView(rootLayout, ViewUtils.createMatchParentParams());
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setDescendantFocusability(393216);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(theme.getColor("key_mainBackground"));
        rootLayout.addView(linearLayout, ViewUtils.createMatchParentParams());
        this.setupToolbar("", true);
        this.contactsRecycler = new RecyclerView(this);
        // The contacts list fills the column, while the chat and hidden lists below use full width
        // and wrap their height.
        linearLayout.addView(this.contactsRecycler, -1, -1);
        // Only the list for the current type is visible; the other stays gone for the life of the
        // screen.
        this.contactsRecycler.setVisibility(this.searchType == 0 ? View.VISIBLE : View.GONE);
        this.contactsRecycler.setLayoutManager(new LinearLayoutManager(this));
        this.contactsRecycler.addItemDecoration(new DividerDecoration(ViewUtils.createDividerDrawable(), AppController.scaleCeil(68.0F)));
        this.chatsRecycler = new RecyclerView(this);
        linearLayout.addView(this.chatsRecycler, -1, -2);
        this.chatsRecycler.setVisibility(this.searchType == 1 ? View.VISIBLE : View.GONE);
        this.chatsRecycler.setLayoutManager(new LinearLayoutManager(this));
        this.chatsRecycler.addItemDecoration(new DividerDecoration(ViewUtils.createDividerDrawable(), AppController.getDimensionPixelSizeRes(R.dimen.row_divider_margin_right)));
        this.hiddenRecycler = new RecyclerView(this);
        linearLayout.addView(this.hiddenRecycler, -1, -2);
        this.hiddenRecycler.setVisibility(View.GONE);
        this.hiddenRecycler.setLayoutManager(new LinearLayoutManager(this));
        this.hiddenRecycler.addItemDecoration(new DividerDecoration(ViewUtils.createDividerDrawable(), AppController.scaleCeil(68.0F)));
        this.progressView = new RadialProgressView(this);
        this.progressView.setVisibility(View.GONE);
        // The spinner sits centered over the lists in the FrameLayout and is shown only while
        // runQuery works.
        rootLayout.addView(this.progressView, ViewUtils.createWrapContentParamsGravity(Gravity.CENTER));
        this.progressView.setVisibility(View.GONE);
        this.progressView.setSize(AppController.scaleCeil(40.0F));
        // The hint layout starts visible, so before any typing the user sees the icon and the
        // type-specific prompt until an adapter reports results.
        this.emptyLayout = new LinearLayout(this);
        rootLayout.addView(this.emptyLayout, ViewUtils.createWrapContentParamsGravity(Gravity.CENTER));
        this.emptyLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        this.emptyLayout.setOrientation(LinearLayout.VERTICAL);
        this.emptyLayout.setPadding(0, AppController.scaleCeil(50.0F), 0, AppController.scaleCeil(56.0F));
        ImageView imageView = new ImageView(this);
        this.emptyLayout.addView(imageView, AppController.getDimensionPixelSizeRes(R.dimen.img_not_found_size), AppController.getDimensionPixelSizeRes(R.dimen.img_not_found_size));
        imageView.setImageResource(R.drawable.ic_search_gray_24dp);
        TextView textView = new TextView(this);
        textView.setTypeface(ViewUtils.getRobotoTypeface());
        this.emptyLayout.addView(textView, -2, -2);
        textView.setText(this.searchType == 0 ? R.string.search_contact : R.string.search_chats);
        textView.setTextSize(2, 16.0F);
        textView.setTextColor(theme.getColor("key_textContenColor"));
        // Rebuilds the options menu, which is where onCreateOptionsMenu creates the SearchView
        // that drives every search.
        this.invalidateOptionsMenu();
        // Must run after the recyclers exist, since it attaches adapters to them and loads the
        // contact snapshot.
        this.setupAdapters();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        SearchManager searchManager = (SearchManager) this.getSystemService(Context.SEARCH_SERVICE);
        this.searchView = new SearchView(this);
        // Searchable configuration is looked up for this activity's own component, which lets
        // system search intents reach onNewIntent.
        this.searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
        this.searchView.setIconifiedByDefault(true);
        this.searchView.setQueryRefinementEnabled(true);
        this.searchView.setSubmitButtonEnabled(false);
        this.searchView.setOnCloseListener(() -> handleSearchClose());
        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting is consumed and does nothing else, because searching already happens
                // on every text change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Blank or whitespace-only text starts no search and leaves the last results on
                // screen; otherwise the text is trimmed and lowercased, so "  Ali " becomes "ali",
                // and runQuery relies on that lowercase form.
                if (newText != null && newText.trim().length() > 0) {
                    String searchString = newText.trim();
                    performSearch(searchString.toLowerCase());
                }

                return false;
            }
        });
        // Expands the field at once so the user can type without tapping the icon first.
        this.searchView.setIconified(false);

        // Looks up the SearchView's internal child views by their appcompat ids; if any lookup
        // fails, recoloring stops there, but the menu item below is still added.
        try {
            EditText searchText = this.searchView.findViewById(R.id.search_src_text);
            searchText.setTextColor(theme.getColor("key_actionBarText"));
            searchText.setHintTextColor(theme.getColor("key_textSecondaryColor"));
            // Plain text input with sentence capitalization.
            searchText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            ImageView searchCloseIcon = this.searchView.findViewById(R.id.search_close_btn);
            ImageView searchKeyboardIcon = this.searchView.findViewById(R.id.search_voice_btn);
            ImageView searchMagIcon = this.searchView.findViewById(R.id.search_mag_icon);
            searchCloseIcon.setColorFilter(theme.getColor("key_actionBarText"), PorterDuff.Mode.SRC_IN);
            searchKeyboardIcon.setColorFilter(theme.getColor("key_actionBarText"), PorterDuff.Mode.SRC_IN);
            searchMagIcon.setColorFilter(theme.getColor("key_actionBarText"), PorterDuff.Mode.SRC_IN);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The SearchView is hosted as the action view of menu item 555, shown in the toolbar if
        // there is room.
        menu.add(0, 555, 0, R.string.search).setActionView(this.searchView).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A search intent delivered to this running screen puts its non-blank query into the field
        // and submits it; the text change also reaches onQueryTextChange, which starts the search.
        if ("android.intent.action.SEARCH".equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            if (query != null && query.trim().length() > 0) {
                this.searchView.setQuery(query, true);
            }
        }

    }

    /**
     * Creates only the adapter for the current type, so for contacts chatsAdapter stays null and
     * for chats contactsAdapter stays null.
     */
    public final void setupAdapters() {
        if (this.searchType == 0) {
            // The ONE_NUMBER list is loaded once here and is not refreshed while the screen is
            // open.
            this.contacts = ContactsRepository.getInstance().getContactItems(ContactsRepository.ContactListType.ONE_NUMBER);
            // Shows the hint and hides the list when the adapter reports no items, and does the
            // reverse when it has items; both cases hide the spinner.
            EmptyStateListener emptyListener = new EmptyStateListener() {
                @Override
                public void onEmpty() {
                    contactsRecycler.setVisibility(View.GONE);
                    progressView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onNotEmpty() {
                    contactsRecycler.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    progressView.setVisibility(View.GONE);
                }
            };

            // The adapter is built with the same ONE_NUMBER list type as the snapshot and receives
            // the empty listener at construction.
            this.contactsRecycler.setAdapter(this.contactsAdapter = new ContactsListAdapter(this, ContactsRepository.ContactListType.ONE_NUMBER, null, false, emptyListener));
            this.contactsAdapter.setListener(new AdapterListener() {
                @Override
                public void onItemLongClick(Object data, int position) {
                }

                @Override
                public void onItemClick(Object data, int position, String info) {
                    String userId = null;
                    // The position indexes the adapter's own list, and that item's contact id is
                    // passed on as the third argument to the details screen.
                    ContactItem item = contactsAdapter.contacts.get(position);
                    if (item != null) {
                        userId = item.getContactId();
                    }
                    // The type of the clicked item decides the argument pattern: a ChatRoom passes
                    // its id, and an AccountProfile passes its user id.
                    if (data instanceof ChatRoom) {
                        ChatRoom b = (ChatRoom) data;
                        ContactDetailsActivity.start2(SearchActivity.this, null, b.getId(), userId, false);
                    } else if (data instanceof AccountProfile) {
                        AccountProfile b = (AccountProfile) data;
                        ContactDetailsActivity.start2(SearchActivity.this, b.getUserId(), null, userId, false);
                    }
                }

                @Override
                public void onItemSelected(Object data, int position) {
                }

                @Override
                public void onSelectionChanged(ArrayList list, Object data, boolean removed) {
                }
            });
        } else {
            // Chat results are shown through ChatListAdapter, whose clicks and empty state are
            // wired up below.
            this.chatsRecycler.setAdapter(this.chatsAdapter = new ChatListAdapter(this));
            this.chatsAdapter.setClickListener(new AdapterListener() {
                @Override
                public void onItemLongClick(Object data, int position) {
                }

                @Override
                public void onItemClick(Object data, int position, String info) {
                    // Only Channel items open a chat; the id comes from the detached copy made in
                    // runQuery, which matches the stored channel's id.
                    if (data instanceof Channel) {
                        Channel b = (Channel) data;
                        ChatActivity.start(SearchActivity.this, b.getId(), ChatActivity.actionOpenChat);
                    }
                }

                @Override
                public void onItemSelected(Object data, int position) {
                }

                @Override
                public void onSelectionChanged(ArrayList list, Object data, boolean removed) {
                }
            });
            // Same switching as the contact listener: the list or the hint becomes visible, and
            // the spinner is hidden in both cases.
            this.chatsAdapter.setEmptyListener(new EmptyStateListener() {
                @Override
                public void onEmpty() {
                    chatsRecycler.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                }

                @Override
                public void onNotEmpty() {
                    chatsRecycler.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    progressView.setVisibility(View.GONE);
                }
            });
        }

    }
}
