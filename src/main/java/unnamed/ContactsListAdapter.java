/*
 * Shows contact rows in a RecyclerView and turns taps into selections reported to an
 * AdapterListener, with the behavior set by the list type. Contacts arrive by an asynchronous
 * load, by refresh or by setContacts; each path rebuilds the first-letter section index and tells
 * the empty-state listener whether any rows exist. Binding fills the name, number, avatar and
 * status icon, greys out rows whose only account is excluded, and checks rows whose accounts are
 * selected. A tap either reports the contact, toggles an account id in selectedAccountIds, or
 * first opens a picker when the contact has several accounts; dispatchSelection then picks the
 * callback by list type.
 */
package unnamed;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.data.ContactItem;
import tj.takom.salom.data.contact.ContactsRepository;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.widgets.RecyclerViewFastScroller;
import tj.takom.salom.widgets.rows.RowContactItem;
import io.realm.RealmObject;

public class ContactsListAdapter extends RecyclerView.Adapter<ContactsListAdapter.ContactViewHolder> implements RecyclerViewFastScroller.SectionTitleProvider  {

    /**
     * Rows in display order, indexed by adapter position; setContacts and refresh replace this
     * list object instead of copying into it.
     */
    public ArrayList<ContactItem> contacts = new ArrayList<>();
    /**
     * Account ids toggled on by taps in list types other than ONE_ACCOUNT_ID and CONTACT_LIST; for
     * MORE_ACCOUNT_ID this list itself is passed to onSelectionChanged.
     */
    public  ArrayList<String> selectedAccountIds = new ArrayList<>();
    public Activity activity;
    public AdapterListener listener;
    public ContactsRepository.ContactListType listType;
    /**
     * Maps each first-letter section title to the position of its first row; buildSectionIndex
     * replaces it with a new map.
     */
    public HashMap<String, Integer> sectionIndex = new LinkedHashMap<>();
    public EmptyStateListener emptyStateListener;
    /**
     * Account ids that cannot be toggled; when null, bind leaves the row's enabled state and alpha
     * untouched and every id can be toggled.
     */
    public ArrayList<String> excludedAccountIds;

    /**
     * With startLoad the load fills the adapter's own contacts list; without it the list stays
     * empty until loadContacts, refresh or setContacts.
     */
    public ContactsListAdapter(Activity activity, ContactsRepository.ContactListType listType, ArrayList<String> excludedAccountIds, boolean startLoad, EmptyStateListener listener) {
        this.activity = activity;
        this.listType = listType;
        this.excludedAccountIds = excludedAccountIds;
        this.emptyStateListener = listener;
        setHasStableIds(false);
        if (startLoad) {
            loadContacts(contacts);
        }
    }

    /**
     * Posts a loading notice, then asks the repository for items of the current list type; the
     * callback appends them to the given list rather than replacing its contents.
     */
    public final void loadContacts(ArrayList<ContactItem> contacts) {
        NotificationCenter.getInstance().postNotification(NotificationCenter.contactsLoad, "loading");
        ContactsRepository.getInstance().loadContactItemsAsync(listType, itemArrayList -> onContactsLoaded(contacts, itemArrayList));
    }

    /**
     * A null result adds nothing but still posts the loaded notice, rebuilds the index and reports
     * emptiness. The emptiness check reads the list passed in, while the index and row count read
     * the field; from the constructor these are the same list.
     */
    private void onContactsLoaded(ArrayList<ContactItem> contacts, ArrayList<ContactItem> itemArrayList) {
        NotificationCenter.getInstance().postNotification(NotificationCenter.contactsLoad, "loaded");
        if (itemArrayList != null) {
            contacts.addAll(itemArrayList);
        }
        buildSectionIndex();
        notifyDataSetChanged();
        // The list's owner shows the list or its empty text, as after setContacts.
        if (emptyStateListener != null) {
            if (contacts.size() > 0) {
                emptyStateListener.onNotEmpty();
            } else {
                emptyStateListener.onEmpty();
            }
        }
    }

    @NonNull
    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every row is a RowContactItem built in code; viewType is ignored, so all rows share one
        // layout.
        RowContactItem rowContactItem = new RowContactItem(activity);
        return new ContactViewHolder(rowContactItem);
    }

    @Override
    public void onViewRecycled(@NonNull ContactViewHolder holder) {
        RowContactItem itemView = (RowContactItem) holder.itemView;
        // Clears image loading on the avatar before the row is reused for another contact.
        GlideManager.with(AppController.getInstance()).clear(itemView.avatar);
        super.onViewRecycled(holder);
    }

    @Override
    public boolean onFailedToRecycleView(@NonNull ContactViewHolder holder) {
        // Returning true tells RecyclerView to recycle the view even though it still has transient
        // state, such as a running animation.
        return true;
    }

    @Override
    public void onBindViewHolder(@NonNull ContactViewHolder holder, int position) {
        // A null item binds nothing, leaving whatever the recycled view last showed.
        final ContactItem item = contacts.get(position);
        RowContactItem itemView = (RowContactItem) holder.itemView;

        if (item != null) {

            String fullName = item.getFullName();
            String avatarUrl = item.getAvatarUrl();
            // Bitmap request for ImageUrlFactory.Builder.build(fullName), kept out of the disk
            // cache, used below as the avatar's thumbnail.
            BitmapThumbnailRequest<Bitmap> thumbnailRequest = ManagerHelper.with(AppController.getInstance())
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .load(ImageUrlFactory.Builder.build(fullName));

            // With neither a first nor a last name, the formatted phone number takes the
            // first-name slot and the last name is blanked.
            if (TextUtils.isEmpty(item.getName()) && TextUtils.isEmpty(item.getLastName())) {
                itemView.setFirstName(PhoneFormatter.formatInternationalForRegion(item.getNumber(), ContactsRepository.tag));
                itemView.setLastName("");
            } else {
                itemView.setFirstName(item.getName());
                itemView.setLastName(item.getLastName());
            }

            // the hidden-account icon starts hidden
            itemView.hiddenIcon.setVisibility(View.GONE);
            // Set back to the default image on every bind so a recycled row does not keep a status
            // icon from its previous contact.
            itemView.hiddenIcon.setImageResource(R.drawable.ic_invisible);
            // Only the first account id decides the icon: it shows for an active account, with a
            // status image when the socket is connected and the default image otherwise.
            if (item.getAccountIds().size() > 0) {
                AccountProfile accountProfile = ContactsRepository.getInstance().getAccountByAccountId(item.getAccountIds().get(0));
                if (accountProfile != null && accountProfile.isActive()) {
                    itemView.hiddenIcon.setVisibility(View.VISIBLE);
                    // check contact service connections
                    if (WebSocketClient.connected) {
                        itemView.hiddenIcon.setImageResource(AvatarHelper.getStatusIcon(accountProfile.getProfileName()));
                    }
                }
            }

            itemView.subtitle.setText(PhoneFormatter.formatInternationalForRegion(item.getNumber(), ContactsRepository.tag));

            // Loads the avatar URL into the row, cropped to a circle, showing the thumbnail
            // request until it arrives.
            ManagerHelper.with(AppController.getInstance())
                    .asBitmap()
                    .thumbnail(thumbnailRequest)
                    .load(avatarUrl)
                    .circleCrop()
                    .into(itemView.avatar);

            // An empty full name gives an empty letter.
            String sectionName = firstLetterOf(fullName);
            itemView.initial.setText(sectionName);
            // The letter shows only on the row buildSectionIndex recorded as its section's first;
            // for Anna, Bob, bill the row for bill has B, which maps to 1, not 2, so it is hidden.
            // INVISIBLE keeps the space, so names stay aligned.
            if (sectionIndex.get(sectionName) != null && sectionIndex.get(sectionName) == position) {
                itemView.initial.setVisibility(View.VISIBLE);
            } else {
                itemView.initial.setVisibility(View.INVISIBLE);
            }

            // Only a contact with exactly one account id can be greyed out: if that id is excluded
            // the row is disabled at half alpha; contacts with several ids stay enabled.
            if (excludedAccountIds != null) {
                if (item.getAccountIds().size() == 1 && excludedAccountIds.contains(item.getAccountIds().get(0))) {
                    itemView.setEnabled(false);
                    itemView.setAlpha(0.5f);
                } else {
                    itemView.setEnabled(true);
                    itemView.setAlpha(1f);
                }
            }

            // The checkbox is shown, already checked, as soon as any of the contact's accounts is
            // excluded or selected. It is hidden if none match.
            if ((listType == ContactsRepository.ContactListType.MORE_ACCOUNT_ID && excludedAccountIds != null && excludedAccountIds.size() > 0) || selectedAccountIds.size() > 0) {
                for (String accountId : item.getAccountIds()) {
                    if ((listType == ContactsRepository.ContactListType.MORE_ACCOUNT_ID && excludedAccountIds != null && excludedAccountIds.contains(accountId)) || selectedAccountIds.contains(accountId)) {
                        itemView.checkBox.setVisibility(View.VISIBLE);
                        itemView.checkBox.setChecked(true, false);
                        break;
                    } else {
                        // Reset for an id that does not match; a later match in the same loop
                        // overrides it and stops the loop.
                        itemView.checkBox.setVisibility(View.GONE);
                        itemView.checkBox.setChecked(false, false);
                    }
                }
            } else {
                itemView.checkBox.setVisibility(View.GONE);
            }

            // The handler captures the item and position as of this bind.
            holder.itemView.setOnClickListener(view -> {
                onItemClick(holder, item, position, itemView, view);
            });
        }
    }

    private void onItemClick(@NonNull ContactViewHolder holder, final ContactItem item, int position, RowContactItem itemView, View view) {
        // Ignores taps with no listener set, or on a holder no longer at a valid adapter position,
        // such as a row being removed.
        if (listener != null && holder.getAbsoluteAdapterPosition() != RecyclerView.NO_POSITION) {
            try {

                // ONE_NUMBER reports the tapped contact without looking at its account ids.
                if(listType == ContactsRepository.ContactListType.ONE_NUMBER){
                    dispatchSelection(item, false, position, null);
                } else {
                    // Single account id: ONE_ACCOUNT_ID and CONTACT_LIST report it directly; other
                    // list types toggle it in selectedAccountIds, and a tap on an excluded id does
                    // nothing.
                    if (item.getAccountIds().size() == 1) {
                        String lastAccountId = item.getAccountIds().get(0);
                        if(listType != ContactsRepository.ContactListType.ONE_ACCOUNT_ID && listType != ContactsRepository.ContactListType.CONTACT_LIST) {
                            if (excludedAccountIds == null || !excludedAccountIds.contains(lastAccountId)) {
                                // Toggle: an absent id is added and checked, a present one removed
                                // and unchecked; both report the new checked state.
                                if (selectedAccountIds.indexOf(lastAccountId) == -1) {
                                    selectedAccountIds.add(lastAccountId);
                                    itemView.checkBox.setChecked(true, true);
                                    itemView.checkBox.setVisibility(View.VISIBLE);
                                    dispatchSelection(item, true, position, lastAccountId);
                                } else {
                                    selectedAccountIds.remove(lastAccountId);
                                    itemView.checkBox.setChecked(false, true);
                                    itemView.checkBox.setVisibility(View.GONE);
                                    dispatchSelection(item, false, position, lastAccountId);
                                }
                            }
                        } else {
                            dispatchSelection(item, false, position, lastAccountId);
                        }
                    } else if (item.getAccountIds().size() > 1) {
                        // several accounts share this number: let the user pick one
                        ArrayList<AccountOption> accountOptions = new ArrayList<>();
                        for (String accountId : item.getAccountIds()) {
                            ServiceAccount item1 = AccountStore.getInstance().getSystem(accountId);
                            // The label falls back to the app name when AccountStore has no system
                            // for the id; every option gets the same icon.
                            AccountOption accountOption = new AccountOption(item1 != null ? item1.getFullName() : activity.getString(R.string.app_name), R.drawable.app_notification);
                            accountOption.setAccountId(accountId);
                            accountOptions.add(accountOption);
                        }
                        // Keeps the tapped row's position for the dialog callback, whose own
                        // position parameter shadows it.
                        final int rowPosition = position;
                        AccountPickerDialog accountPickerDialog = new AccountPickerDialog(activity, item.getNumber(), accountOptions);
                        accountPickerDialog.show(new ActionCallbacks.ActionListener() {
                            @Override
                            public void onAccountSelected(int position, String accountId) {

                                // Same toggle and exclusion rules as the single-account case,
                                // applied to the account picked in the dialog.
                                if(listType != ContactsRepository.ContactListType.ONE_ACCOUNT_ID && listType != ContactsRepository.ContactListType.CONTACT_LIST) {
                                    if (excludedAccountIds == null || !excludedAccountIds.contains(accountId)) {
                                        if (selectedAccountIds.indexOf(accountId) == -1) {
                                            selectedAccountIds.add(accountId);
                                            itemView.checkBox.setChecked(true, true);
                                            itemView.checkBox.setVisibility(View.VISIBLE);
                                            dispatchSelection(item, true, rowPosition, accountId);
                                        } else {
                                            selectedAccountIds.remove(accountId);
                                            itemView.checkBox.setChecked(false, true);
                                            itemView.checkBox.setVisibility(View.GONE);
                                            dispatchSelection(item, false, rowPosition, accountId);
                                        }
                                    }
                                } else {
                                    dispatchSelection(item, false, rowPosition, accountId);
                                }
                            }

                            @Override
                            public void onAccountChecked(int position) {

                            }

                            @Override
                            public void onOptionToggled(String option, boolean enabled) {
                                CallEventHelper.dispatchOptionToggled(this, option, enabled);
                            }
                        });
                    } else {
                        // A contact with no account ids is reported with no account id.
                        dispatchSelection(item, false, position, null);
                    }
                }
            } catch (Exception exception) {
                // Any exception on the click path is logged and not rethrown, so one bad row does
                // not crash the list.
                AppController.logException(exception, "ContactsRecyclerView", "onClick: " + exception.getMessage());
            }
        }
    }

    /**
     * Chooses the callback by list type: MORE_ACCOUNT_ID sends the whole selected-id list, the
     * phone record and the checked state; ONE_ACCOUNT_ID sends the chosen account's profile only
     * when both id and profile exist; ONE_NUMBER sends the phone record; CONTACT_LIST prefers the
     * chosen account's profile and falls back to the phone record. Any other list type reports
     * nothing.
     */
    public final void dispatchSelection(ContactItem item, boolean checked, int position, String selectedAccountId) {
        if (listener != null) {
            // Looked up for every list type, including ONE_ACCOUNT_ID, which does not use it.
            RealmObject accountProfile = ContactsRepository.getInstance().findPhoneById(item.getPhoneId());
            if (listType == ContactsRepository.ContactListType.MORE_ACCOUNT_ID) {
                listener.onSelectionChanged(selectedAccountIds, accountProfile, checked);
            } else if (listType == ContactsRepository.ContactListType.ONE_ACCOUNT_ID) {
                if (selectedAccountId != null) {
                    AccountProfile accountProfile1 = ContactsRepository.getInstance().getAccountByAccountId(selectedAccountId);
                    if(accountProfile1 != null)
                        listener.onItemClick(accountProfile1, position, item.getFullName());
                }
            } else if (listType == ContactsRepository.ContactListType.ONE_NUMBER) {
                listener.onItemClick(accountProfile, position, item.getFullName());
            } else if (listType == ContactsRepository.ContactListType.CONTACT_LIST) {
                AccountProfile accountProfile1 = null;
                if (selectedAccountId != null) {
                    accountProfile1 = ContactsRepository.getInstance().getAccountByAccountId(selectedAccountId);
                }
                listener.onItemClick(accountProfile1 != null ? accountProfile1 : accountProfile, position, item.getFullName());
            }
        }
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }


    public void setListType(ContactsRepository.ContactListType listType) {
        this.listType = listType;
    }

    public void setListener(AdapterListener listener) {
        this.listener = listener;
    }

    /**
     * A non-empty phone id updates only that contact's avatar URL and redraws its row; a null or
     * empty id reloads the whole list for the current type, rebuilding the index and reporting
     * emptiness as setContacts does.
     */
    public void refresh(String phoneId) {
        try {
            if (!TextUtils.isEmpty(phoneId)) {
                int i = 0;

                for (ContactItem item : contacts) {
                    // Stops at the first contact with this phone id; an id that matches no contact
                    // changes nothing.
                    if (item.getPhoneId() != null && item.getPhoneId().equals(phoneId)) {
                        item.setAvatarUrl(ContactsRepository.getInstance().getAvatarUrl(item.getPhoneId()));
                        if (getItemCount() > i)
                            notifyItemChanged(i);
                        break;
                    }
                    i += 1;
                }

            } else {
                contacts = ContactsRepository.getInstance().getContactItems(listType);
                buildSectionIndex();
                notifyDataSetChanged();
                if (emptyStateListener != null) {
                    if (contacts.size() > 0) {
                        emptyStateListener.onNotEmpty();
                    } else {
                        emptyStateListener.onEmpty();
                    }
                }

            }

        } catch (Exception exception) {
            // Errors are printed and swallowed, so callers never see a refresh fail.
            exception.printStackTrace();
        }
    }

    /**
     * A null list keeps the current contacts and skips the empty-state report, though the list is
     * still redrawn. The adapter keeps the caller's list object itself.
     */
    public void setContacts(ArrayList<ContactItem> contactItems) {
        if (contactItems != null) {
            contacts = contactItems;
            buildSectionIndex();
            if (emptyStateListener != null) {
                if (contactItems.size() > 0) {
                    emptyStateListener.onNotEmpty();
                } else {
                    emptyStateListener.onEmpty();
                }
            }
        }
        notifyDataSetChanged();
    }
    /**
     * Example: "Anna", "Bob", "bill" gives {A=0, B=1}; "bill" joins Bob's section because letters
     * are upper-cased. Only non-empty names create an entry.
     */
    public final void buildSectionIndex() {
        // A new map on each build, so sections from an older list never linger; LinkedHashMap
        // keeps sections in row order.
        sectionIndex = new LinkedHashMap<>();
        for (int i = 0; i < contacts.size(); i++) {
            String name = contacts.get(i).getFullName();
            if (name.length() > 0) {
                String letter = name.substring(0, 1).toUpperCase();
                if (!sectionIndex.containsKey(letter)) {
                    sectionIndex.put(letter, i);
                }
            }
        }
    }
    /**
     * Produces the same keys buildSectionIndex stores, so the lookup in onBindViewHolder finds the
     * matching section.
     */
    public final String firstLetterOf(String fullName) {
        return TextUtils.isEmpty(fullName) ? "" : fullName.substring(0, 1).toUpperCase();
    }

    @Override
    public String getSectionName(int position) {
        // An empty list, a negative position, or an empty or null name all give an empty title.
        if (getItemCount() > 0 && position >= 0) {
            // Title for the fast scroller, taken the same way as firstLetterOf: the upper-cased
            // first character.
            ContactItem contact = contacts.get(position);
            return contact != null && contact.getFullName() != null && !contact.getFullName().isEmpty() ? String.valueOf(contact.getFullName().charAt(0)).toUpperCase(): "";
        } else
            return "";
    }


    /**
     * Plain holder; rows are reached by casting itemView to RowContactItem.
     */
    public static final class ContactViewHolder extends RecyclerView.ViewHolder {

        public ContactViewHolder(View view) {
            super(view);
        }
    }
}
