/*
 * Builds the contacts screen entirely in code: a swipe-to-refresh root holding a hidden permission
 * warning, a row with two filter tabs, and a list overlaid with an index strip, a fast scroller,
 * empty-state text and a spinner. The list is set up lazily. setUserVisibleHint marks the first
 * time the fragment becomes visible and calls setupContactList, and onCreateView repeats that call
 * when visibility came before the views existed. setupContactList creates the adapter, and
 * loadContacts asks ContactsRepository for items asynchronously, which arrive in onContactsLoaded.
 * The shared loading and showAll flags decide whether tab clicks and NotificationCenter events may
 * reload or filter the adapter.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import tj.takom.salom.R;
import tj.takom.salom.activities.ContactDetailsActivity;
import tj.takom.salom.app.AppController;
import tj.takom.salom.data.ContactItem;
import tj.takom.salom.data.contact.ContactsRepository;
import tj.takom.salom.widgets.IndexLayoutManager;
import tj.takom.salom.widgets.RadialProgressView;
import tj.takom.salom.widgets.RecyclerViewFastScroller;

public class ContactsFragment extends SessionFragment implements SwipeRefreshLayout.OnRefreshListener, NotificationCenter.NotificationCenterDelegate {
    public RecyclerViewFastScroller fastScroller;
    public RecyclerView recyclerView;
    public IndexLayoutManager indexLayoutManager;
    public LinearLayout tabLayout;
    public ContactsListAdapter adapter;
    public SwipeRefreshLayout refreshLayout;
    public TextView noContactsText;
    public RadialProgressView progressView;
    public LinearLayout accessWarningLayout;
    public TextView allTab;
    public TextView appTab;
    /**
     * Set once, on the first visible hint; onCreateView reads it to run the setup that was skipped
     * while recyclerView was still null.
     */
    public boolean contactListRequested=false;
    /**
     * Becomes true only at the end of setupContactList, after the index strip is attached; the
     * scroll listener reads it before updating the index label.
     */
    public boolean contactListReady=false;
    /**
     * True selects ContactListType.CONTACT_LIST and false selects ONE_ACCOUNT_ID. It starts true,
     * which matches the All tab being highlighted in onCreateView.
     */
    public boolean showAll=true;
    /**
     * True from the start of loadContacts until onContactsLoaded runs; while set, tab switches and
     * notification-driven adapter refreshes are ignored.
     */
    public boolean loading=false;


    /**
     * loadContacts passes onContactsLoaded to the repository as this callback through a cast
     * method reference.
     */
    public static interface ContactsLoadCallback {
        void onLoaded(ArrayList<ContactItem> loadedContacts);
        }

    /**
     * Builds the hierarchy from the top down: the refreshLayout root, then a vertical
     * contentLayout, then the warning panel, the tab row and a weighted list container. It returns
     * the root. If the list was already requested, it runs setupContactList at the end so that the
     * request is not lost.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Log.d("ContactsFragment", "onCreateView");

        // Sizes are converted through AppController.scaleCeil so that paddings scale with the
        // display; 5 and 10 are the two base steps used throughout.
        final int smallPadding=AppController.scaleCeil(5);
        final int largePadding=AppController.scaleCeil(10);

        FrameLayout.LayoutParams frameParams = ViewUtils.createMatchParentParams();
        refreshLayout = new SwipeRefreshLayout(getContext());
        refreshLayout.setLayoutParams(frameParams);
        refreshLayout.setColorSchemeColors(sessionStore.getColor("key_tamosColor"));
        refreshLayout.setProgressBackgroundColorSchemeColor(sessionStore.getColor("key_blockView"));
        refreshLayout.setOnRefreshListener(this);
        LinearLayout contentLayout = new LinearLayout(getContext());
        refreshLayout.addView(contentLayout, frameParams);

        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(sessionStore.getColor("key_whiteBackground"));

        accessWarningLayout = new LinearLayout(getContext());
        // Starts hidden; setupContactList shows it only when contacts permission is missing.
        accessWarningLayout.setVisibility(View.GONE);
        accessWarningLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(accessWarningLayout, ViewUtils.createWrapHeightLinear());
        accessWarningLayout.setPadding(largePadding,largePadding,largePadding,smallPadding);

        LinearLayout headerRow = new LinearLayout(getContext());
        headerRow.setOrientation(LinearLayout.HORIZONTAL);
        accessWarningLayout.addView(headerRow, ViewUtils.createWrapHeightLinear());

        ImageView infoIcon = new ImageView(getContext());
        headerRow.addView(infoIcon, ViewUtils.createLinearParams(25, 25));
        infoIcon.setImageResource(R.drawable.ic_info_black_24dp);
        infoIcon.setColorFilter(getResources().getColor(R.color.red));

        TextView headerText = new TextView(getContext());
        headerRow.addView(headerText, ViewUtils.createLinearParamsWeight(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        headerText.setTextColor(sessionStore.getColor("key_rowTextBlack"));
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
        headerText.setPadding(smallPadding,0,0,0);
        headerText.setText(R.string.access_to_contacts);

        TextView bodyText = new TextView(getContext());
        accessWarningLayout.addView(bodyText, ViewUtils.createWrapHeightLinear());
        bodyText.setTextColor(sessionStore.getColor("key_rowTextBlack"));
        bodyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        bodyText.setPadding(0,smallPadding,0,smallPadding);
        bodyText.setText(R.string.allow_access_contacts);

        View separator = new View(getContext());
        accessWarningLayout.addView(separator, ViewUtils.createLinearParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        separator.setBackgroundColor(sessionStore.getColor("key_deviderGrey"));

        TextView allowButton = new TextView(getContext());
        accessWarningLayout.addView(allowButton, ViewUtils.createWrapHeightLinear());
        allowButton.setTextColor(sessionStore.getColor("key_tamosColor"));
        allowButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
        allowButton.setText(R.string.allow_in_settings);
        allowButton.setClickable(true);
        allowButton.setPadding(0,smallPadding,0,0);
        allowButton.setBackgroundResource(ViewUtils.getSelectableItemBackground(getActivity()));
        allowButton.setOnClickListener(v -> openAppSettings(v));

        tabLayout=new LinearLayout(getContext());
        contentLayout.addView(tabLayout, ViewUtils.createWrapHeightLinear());
        tabLayout.setGravity(Gravity.END);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        // END gravity pushes both tabs to the trailing edge, with 20 scaled units of right
        // padding.
        tabLayout.setPadding(0,0, AppController.scaleCeil(20), 0);

        allTab=new TextView(getContext());
        tabLayout.addView(allTab, ViewUtils.createWrapContentLinearParams());
        allTab.setTypeface(ViewUtils.getRobotoTypeface(), Typeface.BOLD);
        allTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        // Only the All tab starts in the accent colour; loadContacts swaps the two colours
        // whenever the mode changes.
        allTab.setTextColor(sessionStore.getColor("key_tamosColor"));
        allTab.setText(R.string.all);
        allTab.setClickable(true);
        allTab.setBackgroundResource(ViewUtils.getSelectableBackground(getContext()));
        allTab.setPadding(smallPadding,smallPadding,smallPadding,smallPadding);
        allTab.setOnClickListener(v -> onAllTabClicked(v));

        appTab=new TextView(getContext());
        tabLayout.addView(appTab, ViewUtils.createWrapContentLinearParams());
        appTab.setTypeface(ViewUtils.getRobotoTypeface(), Typeface.BOLD);
        appTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        appTab.setTextColor(sessionStore.getColor("key_greyColor"));
        appTab.setText(R.string.app_name);
        appTab.setClickable(true);
        appTab.setBackgroundResource(ViewUtils.getSelectableBackground(getContext()));
        appTab.setPadding(smallPadding,smallPadding,smallPadding,smallPadding);
        appTab.setOnClickListener(v -> onAppTabClicked(v));

        FrameLayout recyclerViewContainer = new FrameLayout(getContext());
        // Height 0 with weight 1 makes the container fill whatever height the warning panel and
        // tabs leave free.
        contentLayout.addView(recyclerViewContainer, ViewUtils.createLinearParamsWeight(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));

        recyclerView = new RecyclerView(getContext());
        // The container is a FrameLayout, so every child added after the list overlays it.
        recyclerViewContainer.addView(recyclerView, ViewUtils.createMatchWidthParams());

        recyclerView.setDrawingCacheEnabled(false);
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setDrawingCacheBackgroundColor(0);
        recyclerView.setHasFixedSize(true);

        Drawable dividerDrawable = ViewUtils.createDividerDrawable();
        recyclerView.addItemDecoration(new DividerDecoration(dividerDrawable, AppController.scaleCeil(68)));
        // Pull-to-refresh is enabled only while item 0 is fully visible. A downward swipe in the
        // middle of the list therefore scrolls the list and does not start a refresh.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With no laid-out children there is nothing to measure, so both refresh enabling
                // and the label update are skipped.
                if (recyclerView != null && recyclerView.getChildCount() > 0) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    boolean isAtTop = layoutManager.findFirstCompletelyVisibleItemPosition() == 0;
                    getRefreshLayout(ContactsFragment.this).setEnabled(isAtTop);
                    // indexLayoutManager is attached only in setupContactList, so the label is
                    // updated only after contactListReady is set.
                    if (isContactListReady(ContactsFragment.this) && getIndexLayoutManager(ContactsFragment.this) != null) {
                        getIndexLayoutManager(ContactsFragment.this).updateLabel(recyclerView,dx,dy);
                        }
                    }
            }
        });
        // Overrides layout so that the fast scroller's visibility is re-evaluated after every
        // layout pass.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                super.onLayoutChildren(recycler, state);
                int firstVisiblePosition = findFirstVisibleItemPosition();
                // Show the fast scroller only when the list does not fit on screen
                if (firstVisiblePosition == 0) {
                    // Example: first 0 and last 9 give 10 visible rows; 25 items make the scroller
                    // VISIBLE, while 8 items make it GONE. When the first position is anything
                    // other than 0 or -1, the visibility is left as it was.
                    int visibleItemCount = (findLastVisibleItemPosition() - firstVisiblePosition) + 1;
                    getFastScroller(ContactsFragment.this).setVisibility(adapter.getItemCount() > visibleItemCount ? View.VISIBLE : View.GONE);
                } else if (firstVisiblePosition == -1) {
                    // -1 means that no item is laid out; INVISIBLE hides the scroller but keeps
                    // its space.
                    getFastScroller(ContactsFragment.this).setVisibility(View.INVISIBLE);
                }
            }
        };
        recyclerView.setLayoutManager(linearLayoutManager);

        // The index strip sits on the START edge and the fast scroller on the END edge, so the two
        // do not overlap.
        recyclerViewContainer.addView(indexLayoutManager=new IndexLayoutManager(getActivity()), ViewUtils.createFrameParamsScaledGravity(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, Gravity.START));
        fastScroller = new RecyclerViewFastScroller(getContext());
        FrameLayout.LayoutParams scrollerParams = ViewUtils.createFrameParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, Gravity.END);
        scrollerParams.setMargins(0, largePadding, AppController.scaleCeil(6), largePadding);
        recyclerViewContainer.addView(fastScroller, scrollerParams);
        fastScroller.setRecyclerView(recyclerView);
        fastScroller.setViewsToUse(R.layout.recycler_view_fast_scroller, R.id.fastscroller_bubble, R.id.fastscroller_handle);
        fastScroller.setVisibility(View.VISIBLE);

        // The empty-state text and the spinner are both centred over the list with this same
        // params instance.
        FrameLayout.LayoutParams centerParams = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
        );
        recyclerViewContainer.addView(noContactsText=new TextView(getContext()), centerParams);
        noContactsText.setTypeface(ViewUtils.getRobotoTypeface());
        noContactsText.setGravity(Gravity.CENTER_HORIZONTAL);
        // The 50-unit bottom padding lifts the centred message above the true centre.
        noContactsText.setPadding(largePadding, 0, largePadding, AppController.scaleCeil(50));
        // The leading newline adds a blank line between the top icon, set below, and the message.
        noContactsText.setText(String.format("\n%s", getString(R.string.no_contacts_found)));
        noContactsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        noContactsText.setTextColor(sessionStore.getColor("key_greyColor"));
        noContactsText.setVisibility(View.GONE);

        recyclerViewContainer.addView(progressView=new RadialProgressView(getContext()), centerParams);
        progressView.setSize((int) ViewUtils.dpToPx(40, getActivity()));
        // Visible from the start; it is hidden by onContactsLoaded, by the empty-state callbacks
        // or by a "loaded" notification.
        progressView.setVisibility(View.VISIBLE);

        // Replaces only the top compound drawable (index 1) and keeps the other three. If loading
        // the drawable throws, the trace is printed and the text is shown without an icon.
        try {
            AppCompatDrawableManager appCompatDrawableManager = AppCompatDrawableManager.get();
            noContactsText.setCompoundDrawablesWithIntrinsicBounds(noContactsText.getCompoundDrawables()[0], appCompatDrawableManager.getDrawable(getActivity(), R.drawable.ic_not_contacts), noContactsText.getCompoundDrawables()[2], noContactsText.getCompoundDrawables()[3]);
        } catch (Exception e) {
            e.printStackTrace();
            }

        // True here means the visible hint arrived before this method, when setupContactList
        // returned early on a null recyclerView.
        if(contactListRequested) {
            setupContactList();
            }
        return refreshLayout;
        }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(recyclerView!=null)
            recyclerView.setAdapter(null);

        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.phoneContactsLoaded);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.searchTextChanged);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.searchStateChanged);
        }

    @Override
    public void onPause() {
        super.onPause();
        if(refreshLayout!=null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
            }
        }

    @Override
    public void onRefresh() {
        if(ViewUtils.requestContactsPermission(getActivity(), 44)) {
            ContactsRepository.getInstance().requestContactsSync(true);
            }
        AppController.postToMainDelayed(() -> stopRefreshing(), 2000L);
        }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("ContactsFragment", "onResume");
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.phoneContactsLoaded);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.searchTextChanged);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.searchStateChanged);
        }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if(contactListRequested==false) {
                contactListRequested = true;
                setupContactList();
                }
            }
        }

    /**
     * Proceeds when forced, or when the requested mode differs from the current one and no load is
     * pending. Example: with showAll true, tapping All calls loadContacts(false, true), which
     * matches and does nothing; tapping the app tab passes false, which differs, so the list
     * reloads.
     */
    public void loadContacts(boolean force,boolean showAll) {
        if(force || (this.showAll!=showAll && loading==false)) {
            loading=true;
            this.showAll=showAll;
            progressView.setVisibility(View.VISIBLE);
            ContactsRepository.ContactListType listType=ContactsRepository.ContactListType.CONTACT_LIST;
            if( showAll) {
                allTab.setTextColor(sessionStore.getColor("key_tamosColor"));
                appTab.setTextColor(sessionStore.getColor("key_greyColor"));
            } else {
                allTab.setTextColor(sessionStore.getColor("key_greyColor"));
                appTab.setTextColor(sessionStore.getColor("key_tamosColor"));
                listType=ContactsRepository.ContactListType.ONE_ACCOUNT_ID;
                }

            // The list type is applied to the adapter before the async load starts, so the
            // returned items match its mode.
            if(adapter!=null) {
                adapter.setListType(listType);
                ContactsRepository.getInstance().loadContactItemsAsync(listType, (ContactsLoadCallback) ContactsFragment.this::onContactsLoaded);
                }
            }
        }

    /**
     * Precondition: recyclerView must exist, which is why it returns early before onCreateView.
     * The steps are: check permission, build the adapter, attach it, force a load, then attach the
     * index strip.
     */
    public final void setupContactList() {
        if(recyclerView==null)
            return;

        // The preference defaults to true, so permission is requested unless the user has turned
        // sync off. The request code matches the one used in onRefresh.
        if (AppController.getInstance().getBooleanPref("pref_sync_contacts", true)) {
            ViewUtils.requestContactsPermission(getActivity(), 44);
            }

        if(ViewUtils.hasContactsPermission(getActivity())) {
            accessWarningLayout.setVisibility(View.GONE);
        } else {
            accessWarningLayout.setVisibility(View.VISIBLE);
            }

            // Receives the adapter's empty and non-empty signals. Empty shows the message and
            // hides the list and spinner; non-empty does the reverse. Both end any refresh
            // animation.
            EmptyStateListener emptyStateListener=new EmptyStateListener() {
            @Override
            public void onEmpty() {
                ContactsFragment.getNoContactsText(ContactsFragment.this).setVisibility(View.VISIBLE);
                ContactsFragment.getRecyclerView(ContactsFragment.this).setVisibility(View.GONE);
                ContactsFragment.getProgressView(ContactsFragment.this).setVisibility(View.GONE);
                ContactsFragment.getRefreshLayout(ContactsFragment.this).setRefreshing(false);
                if (ViewUtils.hasContactsPermission(getActivity())) {
                    // With permission, All mode says no_contacts_found and app mode says
                    // not_registered_contacts; without permission, the message is always
                    // no_contacts_found.
                    if (isShowAll(ContactsFragment.this)) {
                        ContactsFragment.getNoContactsText(ContactsFragment.this).setText(String.format("\n%s", ContactsFragment.this.getString(R.string.no_contacts_found)));
                    } else {
                        ContactsFragment.getNoContactsText(ContactsFragment.this).setText(String.format("\n%s", ContactsFragment.this.getString(R.string.not_registered_contacts)));
                        }
                } else {
                    ContactsFragment.getNoContactsText(ContactsFragment.this).setText(String.format("\n%s", ContactsFragment.this.getString(R.string.no_contacts_found)));
                    }
                }

                @Override
                public void onNotEmpty() {
                    ContactsFragment.getNoContactsText(ContactsFragment.this).setVisibility(View.GONE);
                    ContactsFragment.getProgressView(ContactsFragment.this).setVisibility(View.GONE);
                    ContactsFragment.getRecyclerView(ContactsFragment.this).setVisibility(View.VISIBLE);
                    ContactsFragment.getRefreshLayout(ContactsFragment.this).setRefreshing(false);
                    }
            };

        // Created with CONTACT_LIST; the loadContacts call below then sets the type that matches
        // showAll.
        adapter = new ContactsListAdapter(getActivity(), ContactsRepository.ContactListType.CONTACT_LIST,null,false,emptyStateListener);
        adapter.setListener(new AdapterListener() {

            @Override
            public void onItemClick(Object item, int pos,String section) {
                // The contact id comes from adapter.contacts at pos. A ChatRoom item adds a chat
                // id and an AccountProfile adds an account id, while other item types leave both
                // null before the details screen opens.
                if (item != null) {
                    String contactId=null;
                    ContactItem contactItem=adapter.contacts.get(pos);
                    if(contactItem!=null)
                        contactId=contactItem.getContactId();

                    Log.e("ContactsFragment", "onItemClick: "+contactId);

                    String chatId=null;
                    String accountId=null;
                    if (item instanceof ChatRoom) {
                        ChatRoom cr = (ChatRoom) item;
                        chatId = cr.getId();
                    } else if(item instanceof AccountProfile) {
                        AccountProfile accountProfile= (AccountProfile) item;
                        accountId=accountProfile.getAccountId();
                    }
                    ContactDetailsActivity.start2(getActivity(), accountId,chatId,contactId,false);
                }
            }
            @Override
            public void onItemLongClick(Object item, int pos) {
                }

            @Override
            public void onSelectionChanged(ArrayList items, Object item, boolean select) {
                }

            @Override
            public void onItemSelected(Object item, int pos) {
                }
            });

        // The adapter must be attached before loadContacts, because loadContacts skips the load
        // when adapter is null.
        recyclerView.setAdapter(adapter);
        // Forced, because showAll is unchanged and a non-forced call would do nothing.
        loadContacts(true,showAll);
        indexLayoutManager.attachRecyclerView(recyclerView);
        // Set last, so the scroll listener never updates an index strip that is not yet attached.
        contactListReady=true;
        }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == NotificationCenter.phoneContactsLoaded) {
            // args[0] is an action string: "loading" shows the spinner, "loaded" hides it, and any
            // other value leaves it as it is.
            final String action= (String) args[0];
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }

            noContactsText.setVisibility(View.GONE);
            Log.d("ContactsFragment","receivedNotification:PhoneContactsLoaded "+loading+" "+action);
            // Skipped while a load is pending, because onContactsLoaded will replace the items
            // anyway.
            if(adapter!=null && loading==false) {
                adapter.refresh("");
                }
            if(action.equals("loading")) {
                progressView.setVisibility(View.VISIBLE);
            } else if(action.equals("loaded")) {
                progressView.setVisibility(View.GONE);
                }

            } else if (id == NotificationCenter.searchTextChanged) {
            if(adapter!=null && loading==false) {
                // A missing or null filter is ignored, so the current filter stays in place.
                String filterText=(args.length>0 && args[0]!=null)?(String) args[0]:null;
                if(filterText!=null) {
                    adapter.refresh(filterText);
                    }
                    }
            } else if (id == NotificationCenter.searchStateChanged) {
                // Clearing the filter on state 0 happens only in app mode (showAll false) and only
                // when no load is pending.
                int active=(int)args[0];
                if(active==0) {
                    if(adapter!=null && loading==false && showAll==false) {
                        adapter.refresh("");
                    }
                }
            }
        }

    private void onAllTabClicked(View view) {
        // Not forced, so a second click on the active tab does not reload.
        loadContacts(false,true);
    }

    private void onAppTabClicked(View view) {
        loadContacts(false,false);
        }

    private void openAppSettings(View view) {
        // Hides the warning before leaving; its visibility is recomputed only when
        // setupContactList runs again.
        accessWarningLayout.setVisibility(View.GONE);
        Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:tj.takom.salom"));
        startActivity(settingsIntent);
        }

    /**
     * The spinner and the loading flag are reset even if the activity is gone; the items are
     * handed to the adapter only while the activity is alive.
     */
    private void onContactsLoaded(ArrayList contacts) {
        progressView.setVisibility(View.GONE);
        loading=false;
        if(getActivity()!=null && getActivity().isDestroyed()==false)
            adapter.setContacts(contacts);
    }

    private void stopRefreshing() {
        refreshLayout.setRefreshing(false);

        }

    /**
     * These static accessors are what the anonymous listeners above use to reach the fragment's
     * views and flags.
     */
    public static SwipeRefreshLayout getRefreshLayout(ContactsFragment fragment) {
        return fragment.refreshLayout;
        }

    public static boolean isContactListReady(ContactsFragment fragment) {
        return fragment.contactListReady;
        }

    public static IndexLayoutManager getIndexLayoutManager(ContactsFragment fragment) {
        return fragment.indexLayoutManager;
    }
    public static RecyclerViewFastScroller getFastScroller(ContactsFragment fragment) {
        return fragment.fastScroller;
        }

    public static TextView getNoContactsText(ContactsFragment fragment) {
        return fragment.noContactsText;
        }

    public static RecyclerView getRecyclerView(ContactsFragment fragment) {
        return fragment.recyclerView;
        }

    public static RadialProgressView getProgressView(ContactsFragment fragment) {
        return fragment.progressView;
        }

    public static boolean isShowAll(ContactsFragment fragment) {
        return fragment.showAll;
        }

    }
