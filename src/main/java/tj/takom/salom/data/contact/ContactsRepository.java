package tj.takom.salom.data.contact;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import app.utils.protocols.AccountMethods;
import app.utils.protocols.ContactMethods;
import app.utils.protocols.ProtocolMethods;

import com.google.android.gms.common.util.Base64Utils;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import io.realm.Case;
import io.realm.RealmQuery;
import io.realm.Sort;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.data.ContactItem;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.utils.ImageUtils;
import tj.takom.salom.voip.CallObject;

import io.realm.Realm;
import unnamed.Channel;
import unnamed.CallSession;
import unnamed.ChatMessage;
import unnamed.ChatManager;
import io.realm.RealmList;
import unnamed.ProfileRecord;
import io.realm.RealmObject;
import unnamed.ContactsFragment;
import unnamed.ChatRecord;
import io.realm.RealmResults;
import unnamed.ChatRoom;
import unnamed.AccountProfile;
import unnamed.ViewUtils;
import unnamed.NotificationCenter;
import unnamed.RealmStringValue;
import unnamed.AccountStore;
import unnamed.PhoneFormatter;

public class ContactsRepository {

    public static ContactsRepository instance;

    /**
     * Read only together with the structured-name mimetype filter, so the generic DATA columns
     * hold name parts. DATA2 is the given name, DATA3 the family name, DATA5 the middle name,
     * DATA4 the prefix and DATA6 the suffix. DATA7 to DATA9 hold the phonetic given, middle and
     * family names.
     */
    public static String[] contactProjection = new String[]{
            ContactsContract.Data.CONTACT_ID,
            ContactsContract.Data.RAW_CONTACT_ID,
            ContactsContract.Data.DISPLAY_NAME,
            ContactsContract.Data.DATA2,
            ContactsContract.Data.DATA5,
            ContactsContract.Data.DATA3,
            ContactsContract.Data.DATA7,
            ContactsContract.Data.DATA8,
            ContactsContract.Data.DATA9,
            ContactsContract.Data.DATA4,
            ContactsContract.Data.DATA6,
            ContactsContract.Data.PHOTO_URI,
            ContactsContract.Data.PHOTO_THUMBNAIL_URI,
            ContactsContract.RawContacts.ACCOUNT_NAME,
            ContactsContract.RawContacts.ACCOUNT_TYPE,
            ContactsContract.Data.STARRED
    };

    public static String[] phoneProjection = new String[]{
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.TYPE,
            ContactsContract.CommonDataKinds.Phone.LABEL
    };

    public static String[] emailProjection = new String[]{
            ContactsContract.CommonDataKinds.Email.DATA,
            ContactsContract.CommonDataKinds.Email.TYPE
    };

    public static String[] imProjection = new String[]{
            ContactsContract.CommonDataKinds.Im.DATA,
            ContactsContract.CommonDataKinds.Im.PROTOCOL,
            ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL,
    };

    public static String[] postalProjection = new String[]{
            ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
            ContactsContract.CommonDataKinds.StructuredPostal.CITY,
            ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY
    };

    public static String[] websiteProjection = new String[]{
            ContactsContract.CommonDataKinds.Website.URL
    };

    public static String[] organizationProjection = new String[]{
            ContactsContract.Data.DATA8,
            ContactsContract.Data.DATA1,
            ContactsContract.Data.DATA4,
            ContactsContract.Data.DATA5,
            ContactsContract.Data.DATA6
    };

    public static String tag = "TJ";
    public static final Object syncLock = new Object();
    /**
     * syncContacts checks and sets this under syncLock.
     */
    public boolean syncInProgress = false;
    /**
     * Opened when the singleton is built. Methods that use this field run against that one
     * instance, while queued work opens its own with getDefaultInstance.
     */
    public final Realm realm = Realm.getDefaultInstance();

    /**
     * Selects which phone entries of a record become list items; buildContactItems applies the
     * rules.
     */
    public enum ContactListType {
        CONTACT_LIST,
        ONE_NUMBER,
        ONE_ACCOUNT_ID,
        MORE_ACCOUNT_ID
    }

    /**
     * The field is read into a local and checked again under the class lock, so two first callers
     * cannot each build an instance.
     */
    public static ContactsRepository getInstance() {
        ContactsRepository localInstance = instance;
        if (localInstance == null) {
            synchronized (ContactsRepository.class) {
                localInstance = instance;
                if (localInstance == null)
                    instance = localInstance = new ContactsRepository();
            }
        }
        return localInstance;
    }

    /**
     * Unlike handleContactDeleted, this keeps the record with its numbers and linked profiles.
     * Only localId, foreignId and the names are cleared, and each linked account's username is
     * reset from its account name. CONTACTS_UPDATED is posted only on success.
     */
    private void deleteContactFromRealm(String localId) {
        final Realm asyncRealm = Realm.getDefaultInstance();
        asyncRealm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                ChatRecord contact = realm.where(ChatRecord.class).equalTo("localId", localId).findFirst();
                if (contact != null) {
                    for (AccountProfile account : contact.getProfiles()) {
                        account.setUsername(account.getAccountName());
                    }
                    contact.setLocalId(null);
                    contact.setForeignId(null);
                    contact.setFirstName(null);
                    contact.setLastName(null);
                    for (ChatRoom phone : contact.getNumbers()) {
                        phone.setNumber(phone.getNumber());
                    }
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                asyncRealm.close();
                Log.d("CR", "onSuccess deleteContactFromRealm");
                AppController.postToMain(() -> NotificationCenter.getInstance().postNotification(NotificationCenter.CONTACTS_UPDATED, ""));
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                asyncRealm.close();
                Log.e("CR", "onError: deleteContactFromRealm " + error.getMessage());
            }
        });
    }

    private void loadContactItems(ContactListType type, ContactsFragment.ContactsLoadCallback callback) {
        ArrayList<ContactItem> items = buildContactItems(Realm.getDefaultInstance().where(ChatRecord.class)
                .isNotNull("contactId")
                .notEqualTo("type", "interaction")
                .sort("firstName", Sort.ASCENDING)
                .findAll(), type, null, false);
        AppController.postToMain(() -> callback.onLoaded(items));
    }

    /**
     * The account row is kept, with status DELETED and state OFF, so its id still resolves. It is
     * unlinked from every record, its profile fields are cleared, and its id is removed from every
     * phone entry.
     */
    private void handleAccountDeleted(ContactMethods.Notifications.AccountDeleted deleted) {
        final Realm asyncRealm = Realm.getDefaultInstance();
        asyncRealm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                AccountProfile account = realm.where(AccountProfile.class).equalTo("accountId", deleted.accountID).findFirst();
                if (account != null) {
                    for (ChatRecord contact : account.getContacts()) {
                        contact.getProfiles().remove(account);
                    }
                    account.setUsername(null);
                    account.setFirstName(null);
                    account.setLastName(null);
                    account.setLastSeenTime(0L);
                    account.setTtl(0L);
                    account.setPhotoId(null);
                    account.setThumbnailUrl(null);
                    account.setPhotoUrl(null);
                    account.setPresenceState("OFF");
                    account.setAccountStatus("DELETED");
                    account.setStatusEmoji(null);
                    account.setStatusText(null);
                }
                for (ChatRoom phone : realm.where(ChatRoom.class).equalTo("accountIds.value", deleted.accountID).findAll()) {
                    RealmStringValue value = phone.getAccountIds().where().equalTo("value", deleted.accountID).findFirst();
                    if (value != null) {
                        phone.getAccountIds().remove(value);
                    }
                }
                // Only the first channel owned by the account has its unread counter raised, by 1.
                Channel channel = realm.where(Channel.class).equalTo("owner.accountId", deleted.accountID).findFirst();
                if (channel != null) {
                    channel.setUnreadCount(channel.getUnreadCount() + 1L);
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                asyncRealm.close();
                Log.d("CR", "onSuccess: notifyAccountRemoved");
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                asyncRealm.close();
                Log.e("CR", "onError: notifyAccountRemoved: " + error);
            }
        });
    }

    private void handleContactDeleted(ContactMethods.Notifications.Delete delete) {
        final Realm asyncRealm = Realm.getDefaultInstance();
        asyncRealm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmObject contact = realm.where(ChatRecord.class).equalTo("localId", delete.localID).findFirst();
                if (contact != null) {
                    contact.deleteFromRealm();
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                asyncRealm.close();
                Log.d("CR", "onSuccess notifyContactDeleted");
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                asyncRealm.close();
                Log.e("CR", "onError:notifyContactDeleted ", error);
            }
        });
    }

    /**
     * For each local id, finds the record by localId, or else by the joined number, and acts only
     * if that record holds that exact number. Ids that match neither way are skipped without
     * notice.
     */
    private void handleContactJoined(ContactMethods.Notifications.Joined joined) {
        final Realm asyncRealm = Realm.getDefaultInstance();
        asyncRealm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (String localId : joined.localIDs) {
                    // The same value on every pass. Stored numbers are digits only, so the joined
                    // phone is reduced the same way; for example, "+992 93-123" becomes
                    // "99293123".
                    String number = PhoneNumberUtil.normalizeDigitsOnly(joined.phone);
                    ChatRecord contact = realm.where(ChatRecord.class).equalTo("localId", localId).findFirst();
                    if (contact == null) {
                        contact = realm.where(ChatRecord.class).equalTo("phoneNumber.number", number).findFirst();
                    }
                    if (contact != null) {
                        ChatRoom phone = contact.getNumbers().where().equalTo("number", number).findFirst();
                        if (phone != null) {
                            AccountProfile account = contact.getProfiles().where().equalTo("accountId", joined.accountID).findFirst();
                            // The account is reused from the record, or else from the database.
                            // Only a brand-new one triggers a profile request, which is posted to
                            // the main thread.
                            if (account == null) {
                                account = realm.where(AccountProfile.class).equalTo("accountId", joined.accountID).findFirst();
                                if (account == null) {
                                    account = realm.copyToRealm(new AccountProfile());
                                    account.setAccountId(joined.accountID);
                                    AppController.postToMain(() -> WebSocketClient.getInstance().sendRequest(
                                            ProtocolMethods.requestGetProfile,
                                            new AccountMethods.Request.GetProfile(new String[]{joined.accountID})));
                                }
                                contact.getProfiles().add(account);
                            }
                            // The status is updated even when the account was already linked. The
                            // id is added to the phone only if absent, so a repeated notice adds
                            // no duplicate.
                            account.setAccountStatus(joined.status);
                            if (phone.getAccountIds().where().equalTo("value", joined.accountID).findFirst() == null) {
                                phone.getAccountIds().add(new RealmStringValue(joined.accountID));
                            }
                        }
                    }
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                asyncRealm.close();
                Log.d("CR", "onSuccess: notifyContactJoined");
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                asyncRealm.close();
                Log.e("CR", "onError: notifyContactJoined: " + error);
            }
        });
    }

    /**
     * Only fields present in the notice overwrite stored ones; a missing field keeps its old
     * value. notification.presence must be non-null.
     */
    private void handleUserPresence(AccountMethods.Notifications.UserPresence notification) {
        final Realm asyncRealm = Realm.getDefaultInstance();
        asyncRealm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                AccountProfile account = realm.where(AccountProfile.class).equalTo("accountId", notification.accountID).findFirst();
                if (account != null) {
                    AccountMethods.Presence presence = notification.presence;
                    if (presence.state != null)
                        account.setPresenceState(presence.state);
                    if (presence.status != null)
                        account.setStatusText(presence.status);
                    if (presence.emoji != null)
                        account.setStatusEmoji(presence.emoji);
                    if (presence.lastChange != null)
                        account.setLastSeenTime(presence.lastChange.longValue());
                }
                // The DM channel's counter is raised even when no account row matched.
                Channel channel = realm.where(Channel.class)
                        .equalTo("type", "DM")
                        .equalTo("owner.accountId", notification.accountID)
                        .findFirst();
                if (channel != null) {
                    channel.setUnreadCount(channel.getUnreadCount() + 1L);
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                asyncRealm.close();
                Log.d("CR", "onSuccess: userPresenceUpdated");
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                asyncRealm.close();
                Log.e("CR", "onError: userPresenceUpdated: " + error);
            }
        });
    }

    public ArrayList<ContactItem> getContactItems(ContactListType type) {
        RealmResults<ChatRecord> contacts = realm.where(ChatRecord.class)
                .isNotNull("contactId")
                .notEqualTo("type", "interaction")
                .sort("firstName", Sort.ASCENDING)
                .findAll();
        return buildContactItems(contacts, type, null, false);
    }

    public void notifyAccountRemoved(ContactMethods.Notifications.AccountDeleted deleted) {
        AppController.realmQueue.execute(() -> handleAccountDeleted(deleted));
    }

    /**
     * A null callback means nothing is queued. The list is built on backgroundQueue with its own
     * realm and delivered on the main thread.
     */
    public void loadContactItemsAsync(ContactListType type, ContactsFragment.ContactsLoadCallback callback) {
        if (callback != null) {
            AppController.backgroundQueue.execute(() -> loadContactItems(type, callback));
        }
    }

    public void notifyContactDeleted(ContactMethods.Notifications.Delete delete) {
        AppController.realmQueue.execute(() -> handleContactDeleted(delete));
    }

    /**
     * Blank or null input falls back to the full list, read through the shared instance rather
     * than the realm passed in. Otherwise it matches at most 20 records, sorted by first name.
     * Input without digits is matched by name only. Input with digits also matches numbers
     * containing those digits; for example, "Ann 5-5" searches numbers for "*55*" and names for
     * "*Ann 5-5*".
     */
    public ArrayList<ContactItem> searchContactsInRealm(Realm realm, String searchName, ContactListType type, boolean smartSearch) {
        if (searchName != null && searchName.trim().length() != 0) {
            String digits = PhoneNumberUtil.normalizeDigitsOnly(searchName);
            RealmResults<ChatRecord> contacts;
            if (digits.length() == 0) {
                RealmQuery<ChatRecord> query = realm.where(ChatRecord.class).beginGroup().isNotNull("contactId").endGroup();
                String pattern = "*" + searchName + "*";
                Case caseSensitivity = Case.INSENSITIVE;
                contacts = query.like("searchName", pattern, caseSensitivity).or()
                        .like("searchLastName", "*" + searchName + "*", caseSensitivity)
                        .sort("firstName", Sort.ASCENDING).limit(20L).findAllAsync();
            } else {
                RealmQuery<ChatRecord> query = realm.where(ChatRecord.class).beginGroup().isNotNull("contactId").endGroup();
                String pattern = "*" + digits + "*";
                Case caseSensitivity = Case.INSENSITIVE;
                contacts = query.like("phoneNumbers.number", pattern, caseSensitivity).or()
                        .like("searchName", "*" + searchName + "*", caseSensitivity).or()
                        .like("searchLastName", "*" + searchName + "*", caseSensitivity)
                        .sort("firstName", Sort.ASCENDING).limit(20L).findAllAsync();
            }
            // The digits become the smart-search filter, so with smartSearch only numbers
            // containing them are listed.
            return buildContactItems(contacts, type, digits, smartSearch);
        }
        return getContactItems(type);
    }

    public void notifyContactJoined(ContactMethods.Notifications.Joined joined) {
        AppController.realmQueue.execute(() -> handleContactJoined(joined));
    }

    public ArrayList<ContactItem> searchContacts(String searchName, ContactListType type, boolean smartSearch) {
        return searchContactsInRealm(realm, searchName, type, smartSearch);
    }

    /**
     * Turns each record into one item per selected phone. CONTACT_LIST takes phones that have
     * accounts, or the first number when none has. ONE_NUMBER takes every number. The two account
     * types take only phones with accounts. With smartSearch, CONTACT_LIST and ONE_NUMBER take
     * instead the numbers that contain query. Any exception ends the loop and returns the items
     * built so far.
     */
    public ArrayList<ContactItem> buildContactItems(RealmResults<ChatRecord> contacts, ContactListType type, String query, boolean smartSearch) {
        String userAccountId = AppController.getInstance().getAccount();
        ArrayList<ContactItem> items = new ArrayList<>();
        try {
            for (ChatRecord contact : contacts) {
                RealmList<ChatRoom> phones = new RealmList<>();
                if (type == ContactListType.CONTACT_LIST) {
                    if (smartSearch) {
                        phones.addAll(contact.getNumbers().where().like("number", "*" + query + "*", Case.INSENSITIVE).findAll());
                    } else {
                        Iterator<ChatRoom> iterator = contact.getNumbers().iterator();
                        boolean hasAccount = false;
                        while (iterator.hasNext()) {
                            ChatRoom phone = iterator.next();
                            if (phone.getAccountIds().size() > 0) {
                                phones.add(phone);
                                hasAccount = true;
                            }
                        }
                        if (!hasAccount) {
                            phones.add(contact.getNumbers().first());
                        }
                    }
                } else if (type == ContactListType.ONE_NUMBER) {
                    if (smartSearch) {
                        phones.addAll(contact.getNumbers().where().like("number", "*" + query + "*", Case.INSENSITIVE).findAll());
                    } else {
                        phones.addAll(contact.getNumbers());
                    }
                } else if (type == ContactListType.ONE_ACCOUNT_ID || type == ContactListType.MORE_ACCOUNT_ID) {
                    for (ChatRoom phone : contact.getNumbers()) {
                        if (phone.getAccountIds().size() > 0) {
                            phones.add(phone);
                        }
                    }
                }
                for (ChatRoom phone : phones) {
                    // Null entries are skipped rather than ending the list.
                    if (phone == null) {
                        continue;
                    }
                    ContactItem item = new ContactItem();
                    // The avatar field starts as the display name. It is replaced only by an
                    // account thumbnail, or failing that, the account's photo URL.
                    String avatarUrl = contact.getDisplayName();
                    long lastOnline = 0L;
                    boolean registered;
                    if (type != ContactListType.ONE_ACCOUNT_ID && type != ContactListType.MORE_ACCOUNT_ID) {
                        if (phone.getAccountIds().size() > 0) {
                            // Prefers an account id that contains the current user's id (a
                            // substring match), or else the first id on the phone.
                            RealmStringValue value = phone.getAccountIds().where().contains("value", userAccountId).findFirst();
                            AccountProfile account;
                            if (value != null) {
                                account = contact.getProfiles().where().equalTo("accountId", value.getValue()).findFirst();
                            } else {
                                account = contact.getProfiles().where().equalTo("accountId", phone.getAccountIds().first().getValue()).findFirst();
                            }
                            if (account != null) {
                                if (account.getThumbnailUrl() != null) {
                                    avatarUrl = account.getThumbnailUrl();
                                } else if (account.getPhotoUrl() != null) {
                                    avatarUrl = account.getPhotoUrl();
                                }
                                lastOnline = account.getLastSeenTime();
                                registered = account.isRegistered();
                            } else {
                                registered = false;
                            }
                        } else {
                            registered = false;
                        }
                        for (RealmStringValue value : phone.getAccountIds()) {
                            item.getAccountIds().add(value.getValue());
                        }
                    } else {
                        for (RealmStringValue value : phone.getAccountIds()) {
                            AccountProfile account = contact.getProfiles().where().equalTo("accountId", value.getValue()).findFirst();
                            if (account != null) {
                                if (account.getThumbnailUrl() != null) {
                                    avatarUrl = account.getThumbnailUrl();
                                } else if (account.getPhotoUrl() != null) {
                                    avatarUrl = account.getPhotoUrl();
                                }
                                lastOnline = account.getLastSeenTime();
                                // TEMP accounts still supply the avatar and last-seen time but are
                                // not listed. The last account in the loop wins for those two
                                // fields.
                                if (!"TEMP".equals(account.getAccountStatus())) {
                                    item.getAccountIds().add(value.getValue());
                                }
                            }
                        }
                        // In the account lists, a phone with no listed account gives no item, and
                        // registered is always false.
                        if (item.getAccountIds().size() == 0) {
                            continue;
                        }
                        registered = false;
                    }
                    item.setContactId(contact.getId());
                    item.setName(contact.getFirstName());
                    item.setLastName(contact.getLastName());
                    item.setFullName(contact.getFullName(true));
                    item.setLocalId(contact.getLocalId());
                    item.setPhoneId(phone.getId());
                    item.setNumber(phone.getNumber());
                    item.setAvatarUrl(avatarUrl);
                    item.setLastOnline(lastOnline);
                    item.setRegistered(registered);
                    items.add(item);
                }
            }
        } catch (Exception e) {
            AppController.logError("ContactItems", e.getMessage());
        }
        return items;
    }

    /**
     * Fills a participant from stored data, preferring accountId over number. An unknown account
     * or number is marked silent and a lookup is sent. The reply updates only the database, never
     * the participant already returned.
     */
    public CallObject.Participant buildCallInfo(String number, String accountId) {
        CallObject.Participant participant = new CallObject.Participant();
        participant.uri = number;
        participant.id = accountId;
        Realm realm = Realm.getDefaultInstance();
        if (accountId != null) {
            AccountProfile account = realm.where(AccountProfile.class)
                    .equalTo("accountId", accountId)
                    .findFirst();

            if (account != null) {
                participant.label = account.getFirstContactId();
                participant.contactTag = account.getAccountName();
                // The current user's own entry uses the full name; everyone else uses their
                // display name.
                participant.sipAddress = accountId.equals(ChatManager.getAccountId()) ? account.buildFullName(true) : account.getDisplayNameOrDefault(false);
                // The uri becomes the first stored number carrying this account, when that entry
                // has a number.
                ChatRoom phone = realm.where(ChatRoom.class).equalTo("accountIds.value", accountId).findFirst();
                if (phone != null) {
                    if (phone.getNumber() != null) {
                        participant.uri = phone.getNumber();
                    }
                }
                participant.isSilent = false;
            } else {
                participant.isSilent = true;
                // A placeholder name until the requested profile is stored.
                participant.sipAddress = AppController.getInstance().getString(R.string.user);
                AppController.postToMain(() -> {
                    WebSocketClient.getInstance().sendRequest(
                            ProtocolMethods.requestGetProfile,
                            new AccountMethods.Request.GetProfile(new String[]{accountId}));
                });
            }

        } else if (number != null) {
            String phoneWorld = PhoneFormatter.formatForExport(number, false);
            participant.contactTag = PhoneFormatter.getCountryName(phoneWorld);
            ChatRecord contact = realm.where(ChatRecord.class).equalTo("phoneNumbers.number", phoneWorld).findFirst();
            if (contact != null) {
                participant.label = contact.getDisplayName();
                participant.sipAddress = contact.getFullName(false);
                ChatRoom phone = contact.getNumbers().where().equalTo("number", phoneWorld).findFirst();
                if (phone != null) {
                    if (phone.getAccountIds().size() > 0) {
                        String accountId2 = phone.getAccountIds().first().getValue();
                        AccountProfile account = realm.where(AccountProfile.class).equalTo("accountId", accountId2).findFirst();
                        if (account != null) {
                            participant.label = account.getFirstContactId();
                            // The account's full name replaces the record's name for "interaction"
                            // records, or when the record's name is blank.
                            if ("interaction".equals(contact.getType()) || TextUtils.isEmpty(participant.sipAddress.trim())) {
                                participant.sipAddress = account.buildFullName(true);
                            }
                        }
                    }

                    if (phone.getLabel() != null) {
                        participant.contactTag = phone.getLabel();
                    } else {
                        participant.contactTag = PhoneFormatter.getCountryName(phoneWorld);
                    }
                }
                participant.isSilent = false;
            } else {
                participant.isSilent = true;
                // The result is saved against the original number passed in, not the formatted
                // one.
                WebSocketClient.getInstance().sendRequest(
                        ProtocolMethods.requestNumberInfo,
                        new AccountMethods.Request.GetNumberInfo(null, number), object -> {
                            if (object instanceof
                                    AccountMethods.Request.GetNumberInfo.Result) {
                                getInstance().saveNumberInfoAsync((AccountMethods.Request.GetNumberInfo.Result) object, number);
                            }
                        });
            }
        }
        return participant;
    }

    public void saveContacts(ContactMethods.ContactParams[] contacts) {
        AppController.realmQueue.execute(() -> saveContactsFromServer(contacts));
    }

    public ChatRecord findContactById(String id) {
        return realm.where(ChatRecord.class).equalTo("id", id).findFirst();
    }

    public void saveAddedContact(ContactMethods.Request.Add.Result result) {
        AppController.realmQueue.execute(() -> saveNewAddedContact(result));
    }

    public ChatRecord findContactByPhoneId(String phoneId) {
        // Several records can hold entries with the same phone id; sorting by contactId descending
        // makes the pick repeatable.
        return realm.where(ChatRecord.class).equalTo("phoneNumbers.id", phoneId).sort("contactId", Sort.DESCENDING).findFirst();
    }

    public void saveNumberInfoAsync(AccountMethods.Request.GetNumberInfo.Result result, String number) {
        AppController.realmQueue.execute(() -> saveNumberInfo(result, number));
    }

    public String getContactName(String accountId, boolean shortName) {
        String name = null;
        try {
            Realm realm = Realm.getDefaultInstance();
            AccountProfile account = realm.where(AccountProfile.class).equalTo("accountId", accountId).findFirst();
            if (account != null) {
                name = account.getDisplayNameOrDefault(shortName);
            }
            realm.close();
        } catch (Exception e) {
            Log.e("CR", "getContactName: " + e.getMessage());
        }
        // An unknown account, or any error, gives "#".
        return name == null ? "#" : name;
    }

    /**
     * When the socket is down at call time, the update is dropped, not queued for later.
     */
    public void updateForeignId(String localId, String foreignId) {
        if (WebSocketClient.connected) {
            AppController.realmQueue.execute(() -> {
                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                ChatRecord contact = realm.where(ChatRecord.class).equalTo("localId", localId).findFirst();
                if (contact != null) {
                    contact.setForeignId(foreignId);
                }
                realm.commitTransaction();
                realm.close();
            });
        }
    }

    /**
     * Uses the same account choice as buildContactItems, but looks the account up in the whole
     * database rather than among the record's profiles. Returns null for an unknown phone, a phone
     * without accounts, or a missing account. Otherwise it returns the thumbnail, or else the
     * photo URL, which may itself be null.
     */
    public String getAvatarUrl(String phoneId) {
        ChatRoom phone = realm.where(ChatRoom.class).equalTo("id", phoneId).findFirst();
        if (phone != null) {
            String userAccountId = AppController.getInstance().getAccount();
            if (phone.getAccountIds().size() > 0) {
                RealmStringValue value = phone.getAccountIds().where().contains("value", userAccountId).findFirst();
                AccountProfile account;
                if (value != null) {
                    account = realm.where(AccountProfile.class).equalTo("accountId", value.getValue()).findFirst();
                } else {
                    account = realm.where(AccountProfile.class).equalTo("accountId", phone.getAccountIds().first().getValue()).findFirst();
                }
                if (account != null) {
                    return account.getThumbnailUrl() != null ? account.getThumbnailUrl() : account.getPhotoUrl();
                }
            }
        }
        return null;
    }

    @SuppressLint("Range")
    public void requestContactsSync(boolean triggerSync) {
        if (ViewUtils.hasContactsPermission(AppController.getInstance())) {
            // The need-sync flag is cleared before the sync is queued, and only when permission is
            // granted; without permission it keeps its value.
            AppController.getInstance().putBooleanPref("pref_contact_need_sync", false);
            // Counted here on the calling thread through the shared instance. syncContacts treats
            // zero as a first sync and skips all change checks.
            int profileCount = realm.where(ChatRecord.class).isNotNull("contactId").findAll().size();
            AppController.realmQueue.execute(() -> syncContacts(triggerSync, profileCount));
        } else {
            Log.e("CR", "syncContacts: NOT_PERMISSIONS");
        }
    }

    public void updateContact(String contactId, String phoneId, String number, String firstName, String lastName) {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                ChatRecord contact = realm.where(ChatRecord.class).equalTo("id", contactId).findFirst();
                if (contact != null) {
                    contact.setFirstName(firstName);
                    contact.setLastName(lastName);
                    ChatRoom phone = contact.getNumbers().where().equalTo("id", phoneId).findFirst();
                    if (phone != null) {
                        // Stored digits only; for example, "+992 (93) 123-45-67" becomes
                        // "992931234567". A phone id not on this record leaves the number
                        // unchanged.
                        phone.setNumber(PhoneNumberUtil.normalizeDigitsOnly(number));
                    }
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                AppController.postToMain(() -> NotificationCenter.getInstance().postNotification(NotificationCenter.CONTACTS_UPDATED, ""));
                Log.d("CR", "onSuccess updateContact()");
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e("CR", "onError:updateContact ", error);
            }
        });
    }

    /**
     * A null realm means the shared instance. The current user's account is left out, and each
     * account id appears once. The avatar is the thumbnail only, so it is null when there is none.
     */
    public ArrayList<ContactItem> searchAccounts(Realm realm, String query) {
        Realm db = realm == null ? this.realm : realm;
        ArrayList<ContactItem> items = new ArrayList<>();
        RealmQuery<AccountProfile> accountQuery = db.where(AccountProfile.class);
        String pattern = "*" + query + "*";
        Case caseSensitivity = Case.INSENSITIVE;
        for (AccountProfile account : accountQuery.like("searchName", pattern, caseSensitivity).or()
                .like("searchLastName", "*" + query + "*", caseSensitivity)
                .notEqualTo("accountId", ChatManager.getAccountId())
                .distinct("accountId")
                .sort("firstName", Sort.ASCENDING)
                .findAll()) {
            ContactItem item = new ContactItem();
            item.setFullName(account.buildFullName(true));
            item.getAccountIds().add(account.getAccountId());
            item.setAvatarUrl(account.getThumbnailUrl());
            item.setName(account.getFirstName());
            item.setLastName(account.getLastName());
            items.add(item);
        }
        return items;
    }

    public void userPresenceUpdated(AccountMethods.Notifications.UserPresence presence) {
        AppController.realmQueue.execute(() -> handleUserPresence(presence));
    }

    public ChatRoom findPhoneByAccountId(String accountId) {
        // A phone inside a record is preferred, taken from the record with the highest contactId.
        // Otherwise any phone entry carrying the account is returned.
        ChatRecord contact = realm.where(ChatRecord.class).equalTo("phoneNumbers.accountIds.value", accountId).sort("contactId", Sort.DESCENDING).findFirst();
        if (contact != null) {
            return contact.getNumbers().where().equalTo("accountIds.value", accountId).findFirst();
        }
        return realm.where(ChatRoom.class).equalTo("accountIds.value", accountId).findFirst();
    }

    public ChatRoom findPhoneById(String phoneId) {
        return realm.where(ChatRoom.class).equalTo("id", phoneId).findFirst();
    }

    public ChatRoom findPhoneByNumber(String number) {
        // Stored numbers are digits only, so the input is reduced the same way before matching.
        return realm.where(ChatRoom.class).equalTo("number", PhoneNumberUtil.normalizeDigitsOnly(number)).findFirst();
    }

    public RealmResults<ChatRoom> findPhonesByAccountId(String accountId) {
        // Entries that share a number collapse to one.
        return realm.where(ChatRoom.class).distinct("number").equalTo("accountIds.value", accountId).findAll();
    }

    public AccountProfile findAccount(String accountId) {
        return realm.where(AccountProfile.class).equalTo("accountId", accountId).findFirst();
    }

    public AccountProfile getAccountByAccountId(String accountId) {
        return findAccount(accountId);
    }

    /**
     * Stores localId, the id the device contacts database gave the contact, on the record of the
     * device contact contactId.
     */
    public void setLocalId(String contactId, String localId) {
        AppController.realmQueue.execute(() -> {
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            ChatRecord contact = realm.where(ChatRecord.class).equalTo("contactId", contactId).findFirst();
            if (contact != null) {
                contact.setLocalId(localId);
            }
            realm.commitTransaction();
            realm.close();
        });
    }

    public AccountProfile findAccountByUsername(String username) {
        return realm.where(AccountProfile.class).equalTo("userName", username).findFirst();
    }

    /**
     * Stores a number-info reply. It finds the record holding the number among the account's
     * records, then anywhere, or else creates one, and links the number, account and record.
     * info.presence must be non-null.
     */
    private void saveNumberInfo(AccountMethods.Request.GetNumberInfo.Result result, String number) {
        final Realm asyncRealm = Realm.getDefaultInstance();
        asyncRealm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                AccountMethods.Profile info = result.profile;
                String phoneWorld = PhoneNumberUtil.normalizeDigitsOnly(number);
                AccountProfile account = realm.where(AccountProfile.class).equalTo("accountId", info.accountID).findFirst();
                ChatRecord contact = null;
                if (account != null && account.getContacts().size() > 0) {
                    contact = account.getContacts().where().equalTo("phoneNumbers.number", phoneWorld).findFirst();
                }
                if (contact == null) {
                    contact = realm.where(ChatRecord.class).equalTo("phoneNumbers.number", phoneWorld).findFirst();
                    if (contact == null) {
                        contact = realm.copyToRealm(new ChatRecord());
                        contact.setForeignId(null);
                    }
                }
                // The server name fills the record only while it has no foreignId, so records that
                // carry one keep their own names.
                if (contact.getForeignId() == null) {
                    contact.setFirstName(info.firstName);
                    contact.setLastName(info.lastName);
                }
                ChatRoom phone = contact.getNumbers().where().equalTo("number", phoneWorld).findFirst();
                if (phone == null) {
                    phone = realm.copyToRealm(new ChatRoom(phoneWorld));
                    contact.getNumbers().add(phone);
                }
                if (phone.getAccountIds().where().equalTo("value", info.accountID).findFirst() == null) {
                    phone.getAccountIds().add(new RealmStringValue(info.accountID));
                }

                if (account == null) {
                    account = realm.copyToRealm(new AccountProfile());
                    account.setAccountId(info.accountID);
                }
                AccountMethods.Presence presence = info.presence;
                if (presence.state != null)
                    account.setPresenceState(presence.state);
                if (presence.status != null)
                    account.setStatusText(presence.status);
                if (presence.emoji != null)
                    account.setStatusEmoji(presence.emoji);
                if (presence.lastChange != null)
                    account.setLastSeenTime(presence.lastChange.longValue());
                account.setFirstName(info.firstName);
                account.setLastName(info.lastName);
                account.setUsername(info.username);
                account.setAccountStatus(info.status);
                if (info.ttl != null) account.setTtl(info.ttl.longValue());
                AccountStore.saveAvatar(account, info.avatar);

                if (contact.getProfiles().where().equalTo("accountId", info.accountID).findFirst() == null) {
                    contact.getProfiles().add(account);
                    Log.e("CR", "saveNumberInfo: " + contact.getProfiles().size());
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                asyncRealm.close();
                Log.d("CR", "onSuccess: saveNumberInfo");
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                asyncRealm.close();
                Log.e("CR", "saveNumberInfo: onError: " + error);
            }
        });
    }

    /**
     * Maps an Android phone type to the name sent with the number. Any type not listed, custom
     * ones included, becomes "other".
     */
    public static String phoneTypeName(int type) {
        switch (type) {
            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                return "home";
            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                return "mobile";
            case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
                return "main";
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                return "work";
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                return "homefax";
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
            case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
                return "workfax";
            default:
                return "other";
        }
    }

    private void saveNewAddedContact(ContactMethods.Request.Add.Result result) {
        try {
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            // A null result or contact still commits an empty transaction and posts
            // CONTACTS_UPDATED.
            if (result != null && result.contact != null) saveContactParams(realm, result.contact);
            realm.commitTransaction();
            realm.close();
            AppController.postToMain(() -> NotificationCenter.getInstance().postNotification(NotificationCenter.CONTACTS_UPDATED, ""));
            Log.d("CR", "onSuccess saveNewAddedContact");
        } catch (Exception e) {
            Log.e("CR", "saveNewAddedContact " + e.getMessage());
        }
    }

    /**
     * All contacts are written in one transaction. Contacts with no phones are skipped because
     * saveContactParams looks them up by their first number.
     */
    private void saveContactsFromServer(ContactMethods.ContactParams[] contacts) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (ContactMethods.ContactParams contactSend : contacts) {
            if (contactSend.phones.length > 0) {
                saveContactParams(realm, contactSend);
            }
        }
        realm.commitTransaction();
        realm.close();

        Log.d("CR", "saveContactsFromServer: count = " + contacts.length);
        AppController.postToMain(() -> {
            // The first time this runs with pref_contacts_synced unset, a full device sync is
            // forced. If the socket is down, pref_contact_need_sync is set instead;
            // requestContactsSync clears it when it runs.
            if (!AppController.getInstance().getBooleanPref("pref_contacts_synced", false)) {
                AppController.getInstance().putBooleanPref("pref_contacts_synced", true);
                if (WebSocketClient.connected) ContactsRepository.getInstance().requestContactsSync(true);
                else AppController.getInstance().putBooleanPref("pref_contact_need_sync", true);
            }
            NotificationCenter.getInstance().postNotification(NotificationCenter.CONTACTS_UPDATED, "");
        });
    }

    /**
     * Must run inside an open write transaction on realm; both callers open one. Any exception is
     * logged and swallowed, and changes made before it stay in the caller's transaction and are
     * committed with it. The phone numbers inside contactSend are rewritten in place to digits
     * only.
     */
    public final void saveContactParams(Realm realm, ContactMethods.ContactParams contactSend) {
        try {
            Set<String> accountIds = new HashSet<>();
            // When no record has this localId, the first number picks a record not tied to another
            // localId: one with none, or one of type "interaction". This is how the server reply
            // to an add sent from ensureContactExists lands on that same record. phones[0] fails
            // on an empty array; saveContactsFromServer filters those out, and the catch below
            // handles the rest.
            ChatRecord contact = realm.where(ChatRecord.class).equalTo("localId", contactSend.localID).findFirst();
            if (contact == null) {
                contact = realm
                        .where(ChatRecord.class)
                        .beginGroup()
                        .isNull("localId")
                        .or()
                        .equalTo("type", "interaction")
                        .endGroup()
                        .equalTo("phoneNumbers.number", PhoneNumberUtil.normalizeDigitsOnly(contactSend.phones[0].number))
                        .findFirst();

                if (contact == null) {
                    contact = realm.copyToRealm(new ChatRecord());
                }
            }
            // Server values overwrite type, localId, foreignId and both names, even with null.
            contact.setType(contactSend.contactType);
            contact.setLocalId(contactSend.localID);
            contact.setForeignId(contactSend.foreignID);
            contact.setFirstName(contactSend.firstName);
            contact.setLastName(contactSend.lastName);

            // A thumbnail that fails to decode or write is logged, and the contact is still saved
            // without a new path.
            if (contactSend.thumbnailImageData != null) {
                try {
                    byte[] data = Base64Utils.decode(contactSend.thumbnailImageData);
                    String filePath = ImageUtils.createThumbFile();
                    FileOutputStream fos = new FileOutputStream(filePath);
                    try {
                        fos.write(data);
                    } finally {
                        fos.close();
                    }
                    contact.setThumbnailPath(filePath);
                } catch (FileNotFoundException e) {
                    Log.e("CR", "NotFound thumbnailImageData: " + e.getMessage());
                } catch (IOException e) {
                    Log.e("CR", "IO thumbnailImageData: " + e.getMessage());
                }
            }
            for (ContactMethods.Phone phone : contactSend.phones) {
                phone.number = PhoneNumberUtil.normalizeDigitsOnly(phone.number);
                ChatRoom phoneNumber = contact.getNumbers().where().equalTo("number", phone.number).findFirst();
                if (phoneNumber == null) {
                    phoneNumber = realm.copyToRealm(new ChatRoom(phone.number));
                    contact.getNumbers().add(phoneNumber);
                }
                phoneNumber.setType(phone.type);
                // Each account id is linked once per record and once per phone. Ids that are new
                // to the database are collected for a single profile request after the loop.
                for (String accountId : phone.accountIDs) {
                    boolean addNew = false;
                    AccountProfile account = contact.getProfiles().where().equalTo("accountId", accountId).findFirst();
                    if (account == null) {
                        account = realm.where(AccountProfile.class).equalTo("accountId", accountId).findFirst();
                        if (account == null) {
                            account = realm.copyToRealm(new AccountProfile());
                            account.setAccountId(accountId);
                            accountIds.add(accountId);
                        } else {
                            // An account found outside this record has its username reset from its
                            // account name before being linked.
                            account.setUsername(account.getAccountName());
                        }
                        addNew = true;
                    }
                    // Accounts reported as deleted are neither added to the phone nor linked to
                    // the record.
                    if (!account.isDeleted()) {
                        if (phoneNumber.getAccountIds().where().equalTo("value", accountId).findFirst() == null)
                            phoneNumber.getAccountIds().add(new RealmStringValue(accountId));

                        if (addNew) contact.getProfiles().add(account);
                    }

                    // The counter of the first channel owned by the account is raised once per
                    // phone and per id. For example, one account listed on two numbers raises it
                    // by 2. Deleted accounts raise it too.
                    Channel channel = realm.where(Channel.class)
                            .equalTo("owner.accountId", accountId)
                            .findFirst();
                    if (channel != null) {
                        channel.setUnreadCount(channel.getUnreadCount() + 1L);
                    }
                }

            }
            if (contactSend.device != null) {
                contact.setDeviceName(contactSend.device.deviceName);
                contact.setDeviceId(contactSend.device.deviceID);
            }
            // The request is posted to the main thread and dropped if the socket is down by then.
            // The accounts stay in the database without profile details.
            if (accountIds.size() > 0)
                AppController.postToMain(() -> {
                    if (WebSocketClient.connected) {
                        WebSocketClient.getInstance().sendRequest(
                                ProtocolMethods.requestGetProfile,
                                new AccountMethods.Request.GetProfile(accountIds.toArray(new String[accountIds.size()])));
                    }
                });

        } catch (Exception e) {
            Log.e("CR", "saveContactParams: " + e.getMessage());
        }

    }

    private void syncContacts(boolean triggerSync, int profileCount) {
        try {
            // hasContactsChanged runs first even when triggerSync is true, so the stored
            // fingerprint is refreshed on every call that gets here.
            if (hasContactsChanged() || triggerSync) {
                Log.d("CR", "detected contacts change " + syncInProgress);
                // The check and the set happen together under syncLock, so a second queued sync
                // returns at once instead of running alongside the first. Every exit below, normal
                // or by exception, clears the flag again.
                synchronized (syncLock) {
                    if (syncInProgress) {
                        Log.w("CR", "syncContacts: sync in progress");
                        return;
                    } else {
                        syncInProgress = true;
                    }
                }

                long start = System.currentTimeMillis();
                AppController.postToMain(() -> {
                    NotificationCenter.getInstance().postNotification(NotificationCenter.CONTACTS_SYNC_STATE, "loading");
                });

                ContentResolver cr = AppController.getInstance().getContentResolver();

                String where = ContactsContract.Data.MIMETYPE + " = ?";
                String[] selectionArgs = new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};

                // One device contact can have several name rows; the immortal list below makes
                // each contact count once.
                Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI, contactProjection, where, selectionArgs, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        ArrayList<ContactMethods.ContactParams> sendParams = new ArrayList<>();
                        // ids of device contacts already handled in this pass
                        ArrayList<String> immortal = new ArrayList<>();
                        while (cursor.moveToNext()) {
                            String contactId = String.valueOf(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)));
                            // Only contacts that had at least one phone row go into immortal. A
                            // contact without numbers is queried again for each of its name rows.
                            if (immortal.contains(contactId)) {
                                continue;
                            }

                            String accountType = cursor.getString((cursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE)));
                            if (accountType == null) accountType = "";
                            boolean fromSim = accountType.contains(".sim");
                            boolean fromPhone = accountType.contains(".phone");

                            try (Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneProjection,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null)) {
                                if (pCur != null) {
                                    if (pCur.getCount() > 0) {
                                        ContactMethods.ContactParams params = new ContactMethods.ContactParams();
                                        // The device contact id goes to the server as foreignID.
                                        params.foreignID = String.valueOf(contactId);
                                        immortal.add(contactId);

                                        String first = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA2));
                                        String middle = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA5));
                                        String last = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA3));
                                        String phoneticFirstName = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA7));
                                        String phoneticMiddleName = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA8));
                                        String phoneticLastName = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA9));
                                        String namePrefix = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA4));
                                        String nameSuffix = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA6));

                                        params.firstName = first;
                                        params.middleName = middle;
                                        params.lastName = last;
                                        params.namePrefix = namePrefix;
                                        params.nameSuffix = nameSuffix;
                                        params.phoneticFirstName = phoneticFirstName;
                                        params.phoneticMiddleName = phoneticMiddleName;
                                        params.phoneticLastName = phoneticLastName;
                                        params.contactType = "person";

                                        try {
                                            Uri thumbUri = Uri.parse(ContactsContract.Contacts.CONTENT_URI + "/" + contactId + "/photo");
                                        } catch (Exception e) {
                                            Log.e("CR", "sync:avatarToBase64: " + e.getMessage());
                                        }

                                        //Phones
                                        try {
                                            ArrayList<ContactMethods.Phone> imported = new ArrayList<>();
                                            ArrayList<String> exitsNumbers = new ArrayList<>();
                                            while (pCur.moveToNext()) {
                                                String phoneType = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                                if (!TextUtils.isEmpty(phoneType)) {
                                                    // Each number is reduced to the digits of its export
                                                    // format and de-duplicated per contact, so two
                                                    // spellings of one number are sent once. A number
                                                    // that reduces to nothing is dropped.
                                                    phoneType = PhoneNumberUtil.normalizeDigitsOnly(PhoneFormatter.formatForExport(phoneType, true));
                                                    if (!exitsNumbers.contains(phoneType)) {
                                                        exitsNumbers.add(phoneType);
                                                        int type = pCur.getInt(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                                                        String strType = phoneTypeName(type);
                                                        if (phoneType.length() > 0) imported.add(new ContactMethods.Phone(phoneType, strType));
                                                    }
                                                }
                                            }

                                            params.phones = imported.toArray(new ContactMethods.Phone[imported.size()]);

                                        } catch (Exception e) {
                                            Log.e("CR", "sync:phones " + e.getMessage());
                                        }

                                        ArrayList<ContactMethods.Email> emailList = new ArrayList<>();
                                        try (Cursor emailCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, emailProjection,
                                                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contactId, null, null)) {
                                            if (emailCur != null) {
                                                if (emailCur.getCount() > 0) {
                                                    while (emailCur.moveToNext()) {
                                                        String email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                                                        String emailType = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                                                        if (!TextUtils.isEmpty(email)) {
                                                            String type = "other";
                                                            if (emailType != null) {
                                                                // A type that is not numeric throws out of this
                                                                // loop, and the emails read before it are kept.
                                                                // Types other than home, work and mobile become
                                                                // "other".
                                                                switch (Integer.parseInt(emailType)) {
                                                                    case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
                                                                        type = "home";
                                                                        break;
                                                                    case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
                                                                        type = "work";
                                                                        break;
                                                                    case ContactsContract.CommonDataKinds.Email.TYPE_MOBILE:
                                                                        type = "mobile";
                                                                        break;
                                                                }
                                                            }
                                                            emailList.add(new ContactMethods.Email(email, type));
                                                        }
                                                    }
                                                }
                                                emailCur.close();
                                            }
                                        } catch (Exception e) {
                                            Log.e("CR", "sync:email " + e.getMessage());
                                        }
                                        params.emails = emailList.toArray(new ContactMethods.Email[emailList.size()]);

                                        ArrayList<ContactMethods.IM> imList = new ArrayList<>();
                                        try (Cursor imCur = cr.query(ContactsContract.Data.CONTENT_URI, imProjection, ContactsContract.Data.MIMETYPE + "=? AND " + ContactsContract.Data.CONTACT_ID + "=?",
                                                new String[]{ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE, contactId}, null)) {
                                            if (imCur != null) {
                                                if (imCur.getCount() > 0) {
                                                    while (imCur.moveToNext()) {
                                                        String username = imCur.getString(imCur.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA));
                                                        String protocol = imCur.getString(imCur.getColumnIndex(ContactsContract.CommonDataKinds.Im.PROTOCOL));
                                                        if (!TextUtils.isEmpty(username)) {
                                                            imList.add(new ContactMethods.IM(protocol, username));
                                                        }
                                                    }
                                                }
                                                imCur.close();
                                            }
                                        } catch (Exception e) {
                                            Log.e("CR", "sync:ims " + e.getMessage());
                                        }
                                        params.ims = imList.toArray(new ContactMethods.IM[imList.size()]);


                                        ArrayList<ContactMethods.PostalAddress> addresses = new ArrayList<>();
                                        try (Cursor posCur = cr.query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, postalProjection, ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = " + contactId, null, null)) {
                                            if (posCur != null) {
                                                if (posCur.getCount() > 0) {
                                                    while (posCur.moveToNext()) {
                                                        String streetCur = posCur.getString(posCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));
                                                        String city = posCur.getString(posCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                                                        String country = posCur.getString(posCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));

                                                        if (!TextUtils.isEmpty(streetCur))
                                                            addresses.add(new ContactMethods.PostalAddress(streetCur, city, country));
                                                    }
                                                }
                                                posCur.close();
                                            }

                                        } catch (Exception e) {
                                            Log.e("CR", "sync:address " + e.getMessage());
                                        }
                                        params.postalAddresses = addresses.toArray(new ContactMethods.PostalAddress[addresses.size()]);


                                        try (Cursor orgCur = cr.query(ContactsContract.Data.CONTENT_URI, organizationProjection, ContactsContract.Data.MIMETYPE + "=? AND " + ContactsContract.Data.CONTACT_ID + "=?",
                                                new String[]{ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE, contactId}, null)) {
                                            if (orgCur != null) {
                                                if (orgCur.getCount() > 0) {
                                                    // Only the first organization row of the contact is
                                                    // read.
                                                    orgCur.moveToNext();

                                                    String yphoneName = orgCur.getString(orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.PHONETIC_NAME));
                                                    orgCur.getString(orgCur.getColumnIndex(ContactsContract.Data.DATA1));
                                                    String organization = orgCur.getString(orgCur.getColumnIndex(ContactsContract.Data.DATA4));
                                                    String departmentName = orgCur.getString(orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DEPARTMENT));
                                                    String jobTitle = orgCur.getString(orgCur.getColumnIndex(ContactsContract.Data.DATA6));

                                                    params.organizationName = organization;
                                                    params.phoneticOrganizationName = yphoneName;
                                                    params.departmentName = departmentName;
                                                    params.jobTitle = jobTitle;
                                                }
                                                orgCur.close();
                                            }
                                        } catch (Exception e) {
                                            Log.e("CR", "sync:organization " + e.getMessage());
                                        }

                                        ArrayList<ContactMethods.Payvand> joinLinks = new ArrayList<>();
                                        try (Cursor webCur = cr.query(ContactsContract.Data.CONTENT_URI, websiteProjection, ContactsContract.Data.MIMETYPE + "=? AND " + ContactsContract.Data.CONTACT_ID + "=?", new String[]{ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE, contactId}, null, null)) {
                                            if (webCur != null) {
                                                if (webCur.getCount() > 0) {
                                                    while (webCur.moveToNext()) {
                                                        String web = webCur.getString(webCur.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL));
                                                        joinLinks.add(new ContactMethods.Payvand(web));
                                                    }
                                                }
                                                webCur.close();
                                            }
                                        } catch (Exception e) {
                                            Log.e("CR", "sync:website " + e.getMessage());
                                        }

                                        params.urls = joinLinks.toArray(new ContactMethods.Payvand[joinLinks.size()]);
                                        params.socialProfiles = new ContactMethods.SocialProfile[0];

                                        //Save contact to realm
                                        if (params.phones.length > 0) {
                                            Realm realm = Realm.getDefaultInstance();
                                            realm.beginTransaction();
                                            boolean addOrUpdate = true;
                                            // profileCount is the number of device-linked records,
                                            // counted before this task was queued. When it is
                                            // zero, every contact with numbers is saved and sent
                                            // with no comparison.
                                            if (profileCount > 0) {
                                                ChatRecord contactCheck = realm.where(ChatRecord.class).equalTo("phoneNumbers.number", params.phones[0].number).findFirst();
                                                // A contact counts as changed in any of these cases:
                                                // no record holds its first number, that record has
                                                // no localId, or the number counts differ. Otherwise
                                                // each number is checked, and then the names.
                                                if (contactCheck == null || contactCheck.getLocalId() == null || contactCheck.getNumbers().size() != params.phones.length) {
                                                    addOrUpdate = true;
                                                } else {
                                                    boolean checkChanges = false;
                                                    for (ContactMethods.Phone valPhone : params.phones) {
                                                        ChatRoom real = contactCheck.getNumbers().where().equalTo("number", valPhone.number).findFirst();
                                                        if (real == null) {
                                                            checkChanges = true;
                                                            break;
                                                        }
                                                    }
                                                    // Names are compared only where the stored name is
                                                    // non-null. For example, a stored null first name
                                                    // against a device first name "Ann" is not a change.
                                                    if (!checkChanges && ((contactCheck.getFirstName() != null && !(contactCheck.getFirstName().equals(params.firstName))) || (contactCheck.getLastName() != null && !(contactCheck.getLastName().equals(params.lastName))))) {
                                                        checkChanges = true;
                                                    }
                                                    addOrUpdate = checkChanges;
                                                }
                                            }
                                            if (addOrUpdate) {
                                                // Records are keyed by the device contact id, and a
                                                // missing one is created. New numbers are added;
                                                // numbers already stored, or no longer on the
                                                // device, are left as they are.
                                                ChatRecord contact = realm.where(ChatRecord.class).equalTo("contactId", contactId).findFirst();
                                                if (contact == null) {
                                                    contact = realm.copyToRealm(new ChatRecord(contactId));
                                                }

                                                contact.setType(params.contactType);
                                                contact.setFirstName(params.firstName);
                                                contact.setLastName(params.lastName);
                                                contact.setThumbnailPath(params.thumbnailImageData);
                                                for (ContactMethods.Phone phone : params.phones) {
                                                    ChatRoom phoneNumber = contact.getNumbers().where().equalTo("number", phone.number).findFirst();
                                                    if (phoneNumber == null) {
                                                        phoneNumber = realm.copyToRealm(new ChatRoom(phone.number));
                                                        phoneNumber.setType(phone.type);
                                                        contact.getNumbers().add(phoneNumber);
                                                    }
                                                    // The database keeps the digits-only form used in
                                                    // the lookup and insert above. Only after that is
                                                    // the outgoing number rewritten to the export format
                                                    // for the server, so this line must stay after them.
                                                    phone.number = PhoneFormatter.formatForExport(phone.number, true);
                                                }
                                                sendParams.add(params);
                                            }

                                            realm.commitTransaction();
                                            realm.close();
                                        }
                                    }
                                }
                            }

                            // Batches go out every 50 contacts. sendContactsToServer clears the
                            // list only when it actually sends. While the socket is down the list
                            // grows past 50, this check stops matching, and everything waits for
                            // the call after the loop.
                            if (sendParams.size() == 50) {
                                sendContactsToServer(sendParams);
                            }
                        }

                        if (sendParams.size() > 0) {
                            sendContactsToServer(sendParams);
                        }

                    }
                    cursor.close();
                }

                synchronized (syncLock) {
                    syncInProgress = false;
                }
                AppController.postToMain(() -> {
                    NotificationCenter.getInstance().postNotification(NotificationCenter.CONTACTS_SYNC_STATE, "loaded");
                });

                Log.d("CR", "syncContacts:time = " + (System.currentTimeMillis() - start));
            }
        } catch (Exception e) {
            synchronized (syncLock) {
                syncInProgress = false;
            }
            AppController.postToMain(() -> {
                NotificationCenter.getInstance().postNotification(NotificationCenter.CONTACTS_SYNC_STATE, "loaded");
            });
            Log.e("SyncContacts", e.getMessage());
        }
    }

    /**
     * Builds a fingerprint by joining the version column of every raw contact in provider order.
     * For example, versions 3, 12 and 5 give "3125". It compares this with the value stored by the
     * last call. The new fingerprint is stored at once, before any sync runs, so later calls
     * report no change until the device contacts change again. Without contacts permission, or on
     * any query error, it reports no change.
     */
    public final boolean hasContactsChanged() {
        if (!ViewUtils.hasContactsPermission(AppController.getInstance()))
            return false;

        boolean hasChanges = false;
        try {
            String currentVersion = AppController.getInstance().getStringPref("pref_last_contacts_version", "");
            ContentResolver contentResolver = AppController.getInstance().getContentResolver();
            String versionFeedKey = ContactsContract.RawContacts.VERSION;
            try (Cursor cursor = contentResolver.query(
                    ContactsContract.RawContacts.CONTENT_URI,
                    new String[]{versionFeedKey},
                    null, null, null)) {
                if (cursor != null) {
                    StringBuilder builder = new StringBuilder();
                    while (cursor.moveToNext()) {
                        builder.append(cursor.getString(cursor.getColumnIndex(versionFeedKey)));
                    }

                    String newContactsVersion = builder.toString();
                    hasChanges = !currentVersion.equals(newContactsVersion);
                    AppController.getInstance().putStringPref("pref_last_contacts_version", newContactsVersion);
                }
            } catch (Exception e) {
                AppController.logException(e, "CR", "checkContactsInternal(1)");
            }
        } catch (Exception e) {
            AppController.logException(e, "CR", "checkContactsInternal(2)");
        }
        return hasChanges;
    }

    public static void runCreateInteractions(ContactsRepository instance) {
        instance.createInteractions();
    }

    /**
     * Scans DM channels for messages of type 200 or 10. It makes sure a record exists for each
     * number found in their call sessions, passing each distinct value once per run.
     */
    public final void createInteractions() {
        AppController.realmQueue.execute(() -> {
            Integer[] types = new Integer[]{200, 10};

            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();

            RealmResults<Channel> channels = realm.where(Channel.class).equalTo("type", "DM")
                    .in("messages.type", types)
                    .findAll();
            ArrayList<String> number = new ArrayList<>();
            for (Channel dm : channels) {
                RealmResults<ChatMessage> mediaMessages = dm.getMessages().where().in("type", types).findAll();
                for (ChatMessage chatMessage : mediaMessages) {
                    CallSession callSession = chatMessage.getCallSession();
                    if (callSession == null) {
                        continue;
                    }
                    String accountId = dm.getOwner().getAccountId();
                    String foreignId = null;
                    // For type 200 the value is the stream URL of the call session. Otherwise it
                    // comes from the call account: subtitleText2 when the current user sent the
                    // message, labelText when someone else did.
                    if (200 == chatMessage.getMessageType()) {
                        foreignId = callSession.getStreamUrl();
                    } else if (callSession.getAccount() != null) {
                        AccountProfile sender = chatMessage.getSender();
                        if (sender != null) {
                            boolean outgoing = ChatManager.getAccountId().equals(sender.getAccountId());
                            ProfileRecord receiver = callSession.getAccount();
                            if (outgoing && receiver.getSubtitleText2() != null) {
                                foreignId = receiver.getSubtitleText2();
                            } else if (!outgoing && receiver.getLabelText() != null) {
                                foreignId = receiver.getLabelText();
                            }
                        }
                    }

                    if (foreignId != null && !number.contains(foreignId)) {
                        number.add(foreignId);
                        // ensureContactExists queues its own task, so its writes land in a
                        // separate transaction, not in the one open here.
                        ContactsRepository.getInstance().ensureContactExists(foreignId, accountId);
                    }
                }
            }

            realm.commitTransaction();
            realm.close();

            Log.d("CR", "createInteractions:count = " + number.size());
        });
    }

    /**
     * Removes device-linked records but keeps "interaction" records and those with no contactId.
     * The callback runs on success and on error. On success, interactions are rebuilt after the
     * callback.
     */
    public void deleteAllContacts(Runnable callback) {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.where(ChatRecord.class).notEqualTo("type", "interaction").isNotNull("contactId").findAll().deleteAllFromRealm();
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d("CR", "onSuccess deleteAllContacts()");
                if (callback != null) {
                    callback.run();
                }
                ContactsRepository.runCreateInteractions(ContactsRepository.this);
                AppController.postToMain(() -> NotificationCenter.getInstance().postNotification(NotificationCenter.CONTACTS_UPDATED, ""));
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                if (callback != null) {
                    callback.run();
                }
                AppController.logException(error, "CR", "deleteAllContacts");
            }
        });
    }

    public void deleteContact(String localId) {
        AppController.realmQueue.execute(() -> deleteContactFromRealm(localId));
    }

    /**
     * Does nothing for an empty number. Otherwise, on realmQueue and in its own transaction, it
     * finds or creates a record holding this number and links the account when one is given. If
     * the record has no localId yet, it asks the server to add a record of type "interaction".
     */
    public void ensureContactExists(String number, String accountId) {
        Log.d("CR", "existsContact: number: " + number + ", accountId: " + accountId);
        if (!TextUtils.isEmpty(number)) {
            AppController.realmQueue.execute(() -> {
                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                AccountProfile account;
                if (!TextUtils.isEmpty(accountId)) {
                    account = realm.where(AccountProfile.class).equalTo("accountId", accountId).findFirst();
                    if (account == null) {
                        account = realm.copyToRealm(new AccountProfile());
                        account.setAccountId(accountId);
                        // A new account row is created at once so it can be linked below; its
                        // details are requested from the server.
                        WebSocketClient.getInstance().sendRequest(
                                ProtocolMethods.requestGetProfile,
                                new AccountMethods.Request.GetProfile(new String[]{accountId}));
                    } else if (account.isDeleted()) {
                        Log.d("CR", "existsContact: Profile deleted, number don't interaction: " + number);
                        realm.commitTransaction();
                        realm.close();
                        return;
                    }
                } else {
                    account = null;
                }
                String digits = PhoneNumberUtil.normalizeDigitsOnly(number);
                ChatRecord contact = realm.where(ChatRecord.class).equalTo("phoneNumbers.number", digits).findFirst();
                if (contact == null) {
                    contact = realm.copyToRealm(new ChatRecord());
                    // A new record reuses an existing phone entry with the same digits, so one
                    // entry can be shared by more than one record. The account id is added to the
                    // phone only in this branch.
                    ChatRoom phone = realm.where(ChatRoom.class).equalTo("number", digits).findFirst();
                    if (phone == null) {
                        phone = realm.copyToRealm(new ChatRoom(number));
                    }
                    if (!TextUtils.isEmpty(accountId) && phone.getAccountIds().where().equalTo("value", accountId).findFirst() == null) {
                        phone.getAccountIds().add(new RealmStringValue(accountId));
                    }
                    contact.getNumbers().add(phone);
                }
                if (!TextUtils.isEmpty(accountId) && contact.getProfiles().where().equalTo("accountId", accountId).findFirst() == null) {
                    contact.getProfiles().add(account);
                }
                // The reply goes through saveAddedContact. There, the lookup by first number among
                // records without a localId, or of type "interaction", finds this record and gives
                // it the server's localId.
                if (contact.getLocalId() == null) {
                    ContactMethods.Request.Add add = new ContactMethods.Request.Add(ContactMethods.getContactForAdd(null,
                            number, null, null, "interaction"));
                    WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestContactAdd, add, object -> {
                        if (object instanceof ContactMethods.Request.Add.Result) {
                            getInstance().saveAddedContact((ContactMethods.Request.Add.Result) object);
                        }
                    });
                }
                realm.commitTransaction();
                realm.close();
            });
        }
    }

    /**
     * Sends one sync request and then empties the caller's list, so the batch in syncContacts can
     * refill it. When there is nothing to send or the socket is down, the list is left untouched.
     */
    public final void sendContactsToServer(ArrayList<ContactMethods.ContactParams> contacts) {
        Log.d("CR", "importContactsToServer: " + contacts.size());
        if (contacts.size() > 0 && WebSocketClient.connected) {
            ContactMethods.Request.Sync sync = new ContactMethods.Request.Sync(contacts.toArray(new ContactMethods.ContactParams[contacts.size()]),
                    Boolean.TRUE);
            WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestContactSync, sync);
            contacts.clear();
        } else {
            Log.e("CR", "importContactsToServer: " + WebSocketClient.connected);
        }
    }
}
