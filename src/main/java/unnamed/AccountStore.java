/*
 * Keeps the signed-in account's profile, billing state, contact profiles, system entries and
 * server-sent network and WebRTC settings in Realm, and copies the settings into static fields and
 * preferences. The public update and on* methods post the matching private write to
 * AppController.realmQueue (profiles go to stageQueue), and most writes find or create the single
 * ProfileRecord2 through getOrCreateAccount inside their own transaction. Name, image, username,
 * login and wipe edits instead run through executeTransactionAsync on the shared database
 * instance. After settings are written, loadSettings runs on the main thread to refresh the static
 * URLs, reconnect ranges and ICE servers. Instance reads use the database Realm opened when the
 * singleton was built, so they belong on that thread.
 */
package unnamed;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import app.utils.protocols.AccountMethods;
import app.utils.protocols.BillingMethods;
import app.utils.protocols.PassportMethods;
import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.SystemMethods;
import app.utils.protocols.WSObjects;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.webrtc.PeerConnection;

import tj.takom.salom.app.AppController;
import tj.takom.salom.data.contact.ContactsRepository;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.utils.ImageUtils;
import io.realm.Realm;

/**
 * Holds the signed-in account's profile record and settings, and keeps their values in static
 * fields. Every write opens its own Realm, runs beginTransaction, then realm.p() and close, so it
 * can run on whichever queue posted it.
 */
public class AccountStore {

    /**
     * Cached account id: getAccountId fills it lazily from the stored record, login sets it, and
     * deleteAll clears it. login does nothing while it is non-empty.
     */
    public static String accountId;

    /**
     * Opened once in the constructor. Realm instances are bound to the thread that opened them, so
     * the read methods and the executeTransactionAsync calls on it must run on that thread.
     */
    public final Realm database;

    /**
     * Set by loadSettings from the stored network settings, and only when the stored value is
     * non-null, so an earlier value survives a null.
     */
    public static String privacyPolicyUrl;

    /**
     * contentServerUrl and baseUrl follow the same non-null rule. apiUrl, wsUrl, filesUrl and
     * httpUrl are instead read back from preferences at the end of every loadSettings call, so
     * they become null when no such preference exists.
     */
    public static String contentServerUrl;
    public static String baseUrl;
    public static String apiUrl;
    public static String wsUrl;
    public static String filesUrl;
    public static String httpUrl;

    /**
     * Reconnect delay bounds in milliseconds. These defaults hold until loadSettings derives them
     * from the stored lists; after that, an empty stored list sets both bounds of its pair to 0.
     */
    public static int generalReconnectMinMs = 1000;
    public static int generalReconnectMaxMs = 10000;
    public static int inCallReconnectMinMs = 1000;
    public static int inCallReconnectMaxMs = 2000;
    /**
     * Overwritten by loadSettings from the app settings record, scaled by 1000, whenever the
     * stored value is non-null.
     */
    public static int defaultPeriodMs = 3000;
    public static int statsFrequencyMs = 3000;

    /**
     * Unmanaged copy of the stored WebRTC config, built by loadSettings so callers can read it
     * without a Realm. It stays null until settings have been loaded once.
     */
    public static PeerConnectionConfig webRtcSettings;
    /**
     * Cleared and rebuilt by loadSettings from the stored ICE servers, so it holds only what is
     * stored now.
     */
    public static List<PeerConnection.IceServer> iceServers = new ArrayList<>();
    public static AccountStore instance;
    /**
     * True while a GetProfile request sent by ensureProfile waits for its reply. It keeps repeated
     * ensureProfile calls from sending duplicate requests.
     */
    public boolean profileRequestPending;
    /** The top-up methods the server offered when the top-up screen last loaded them. */
    public List<ChatEntry> paymentMethods = new ArrayList<>();

    /**
     * Double-checked lazy creation: the unlocked read skips locking once the instance exists, and
     * the second read inside the lock keeps two threads from both constructing one. The Realm the
     * constructor opens belongs to whichever thread gets here first.
     */
    public static AccountStore getInstance() {
        AccountStore localInstance = instance;
        if (localInstance == null) {
            synchronized (AccountStore.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new AccountStore(AppController.getInstance());
                }
            }
        }
        return localInstance;
    }

    /**
     * profileRequestPending starts false, so the first ensureProfile that finds no linked user
     * sends a profile request.
     */
    public AccountStore(Application context) {
        profileRequestPending = false;
        database = Realm.getDefaultInstance();
    }

    /**
     * Uses a short-lived Realm of its own rather than database, so it can run on any thread. The
     * id comes from the first record's status and is cached; it stays empty or null while no
     * record exists.
     */
    public static String getAccountId() {
        if (TextUtils.isEmpty(accountId)) {
            Realm realm = Realm.getDefaultInstance();
            if (realm.where(ProfileRecord2.class).count() > 0L) {
                accountId = ((ProfileRecord2) realm.where(ProfileRecord2.class).findFirst()).getStatus();
            }
            realm.close();
        }
        return accountId;
    }

    /**
     * Static route to getOrCreateAccount for the anonymous transaction bodies below, passing along
     * the realm Realm hands them.
     */
    public static ProfileRecord2 getAccountWith(AccountStore accountStore, Realm realm) {
        return accountStore.getOrCreateAccount(realm);
    }

    /**
     * Runs on realmQueue through saveAccountIdAsync. The id goes onto the account record and, if
     * one is linked, the user profile; with no user linked, getOrCreateAccount also queues a
     * profile request.
     */
    private void saveAccountId(String accountId) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        ProfileRecord2 account = getOrCreateAccount(realm);
        if (account != null) {
            account.setStatusText(accountId);
            if (account.getUser() != null) {
                account.getUser().setAccountId(accountId);
            }
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * The amount goes into the rating field and the currency into the locale field, which
     * getBalanceAmount and getStatusText read back. balanceUpdated is posted to the main thread
     * only after commit, so listeners see the new values.
     */
    private void saveBalance(BillingMethods.Request.GetBalance.Result result) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        ProfileRecord2 account = getOrCreateAccount(realm);
        account.setRating(result.amount);
        account.setLocale(result.currency);
        realm.commitTransaction();
        realm.close();
        AppController.postToMain(() -> NotificationCenter.getInstance()
                .postNotification(NotificationCenter.balanceUpdated, 100));
        Log.d("AccountRepository", "run: updateBalance");
    }

    /**
     * hasPassword is kept in the account's online flag, the same field applyProfiles fills from
     * profile.auth.
     */
    private void savePassword(final AccountMethods.Notifications.SetPassword result) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        getOrCreateAccount(realm).setOnline(result.hasPassword);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * days goes into maxLength and the delete flag into blocked, the same pair that
     * applyAutoDeleteNotify and applySettings write.
     */
    private void saveAutoDelete(int days, boolean delete) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        ProfileRecord2 account = getOrCreateAccount(realm);
        account.setMaxLength(days);
        account.setBlocked(delete);
        realm.commitTransaction();
        realm.close();
        Log.d("AccountRepository", "run: updateAutoDelete");
    }

    /**
     * Changes only an existing privacy-settings object; with none stored, the transaction commits
     * with no change. applyBillingUpdate writes the same forwarded flag.
     */
    private void saveCallForwarding(boolean active) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        ProfileRecord2 account = getOrCreateAccount(realm);
        if (account.getPrivacySettings() != null) {
            account.getPrivacySettings().setForwarded(active);
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Copies one billing notification onto the account: the state goes to the unread count, the
     * account section into the privacy-settings object and the plan into the avatar slot. A null
     * section unlinks the stored object, so the account then shows no account or plan data.
     */
    private void applyBillingUpdate(BillingMethods.Notifications.BillingUpdate message) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        ProfileRecord2 account = getOrCreateAccount(realm);

        account.setUnreadCount(message.state);

        if (message.account != null) {
            RegisteredAccount privacySettings = account.getPrivacySettings();
            if (privacySettings == null) {
                // Created inside the transaction and linked before its fields are set, so the
                // managed object filled in below is the linked one.
                privacySettings = realm.copyToRealm(new RegisteredAccount());
                account.setPrivacy(privacySettings);
            }
            privacySettings.setApplicationId(message.account.applicationID);
            privacySettings.setApplicationId(message.account.number);
            privacySettings.setForwarded(message.account.isForwarded);

            privacySettings.setCredit(message.account.balance.credit);
            privacySettings.setCurrent(message.account.balance.current);
            privacySettings.setCurrency(message.account.balance.currency);
        } else {
            account.setPrivacy(null);
        }

        if (message.plan != null) {
            BillingMethods.SalomPlan salomPlan = message.plan;
            Plan plan = account.getAvatar();
            if (plan == null) {
                plan = realm.copyToRealm(new Plan());
                account.setAvatar(plan);
            }
            plan.setName(salomPlan.name);
            plan.setDescription(salomPlan.description);
            plan.setOptions(salomPlan.options);
            plan.setPhoneNumber(salomPlan.phoneNumber);
            plan.setCurrency(salomPlan.balance.currency);
            plan.setCurrent(salomPlan.balance.current);
            plan.setCredit(salomPlan.balance.credit);

            // The usage and charge lists are cleared and rebuilt from the message, so they hold
            // exactly what this plan sent. For example, two stored usages and one sent leaves one,
            // and a null array leaves the list empty.
            plan.getUsages().clear();
            if (salomPlan.usage != null) {
                for (BillingMethods.Usage structUsage : salomPlan.usage) {
                    Usage usage = realm.copyToRealm(new Usage());
                    usage.setName(structUsage.name);
                    usage.setType(structUsage.type);
                    usage.setTotal(structUsage.total);
                    usage.setUsed(structUsage.used);
                    plan.getUsages().add(usage);
                }
            }
            plan.getCharges().clear();
            if (salomPlan.charges != null) {
                for (BillingMethods.Charges structCharges : salomPlan.charges) {
                    Charges charges = realm.copyToRealm(new Charges());
                    charges.setDaily(structCharges.daily);
                    charges.setMonthly(structCharges.monthly);
                    charges.setWeekly(structCharges.weekly);
                    charges.setDaysUntilCharge(structCharges.daysUntilCharge);
                    plan.getCharges().add(charges);
                }
            }
        } else {
            account.setAvatar(null);
        }
        realm.commitTransaction();
        realm.close();
        Log.d("AccountRepository", "run: updateAccountState");
    }

    /**
     * Only the linked user's presence state changes. With no user linked the state is dropped,
     * though getOrCreateAccount will have queued a profile request.
     */
    private void applyAccountState(final String state) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        ProfileRecord2 account = getOrCreateAccount(realm);
        AccountProfile user = account.getUser();
        if (user != null) {
            user.setPresenceState(state);
        }
        account.setStatusText(account.getStatus());
        realm.commitTransaction();
        realm.close();
        Log.d("AccountRepository", "run: updateAccountState");
    }

    /**
     * The same write as saveAutoDelete, but driven by the server notification and with failures
     * caught.
     */
    private void applyAutoDeleteNotify(final AccountMethods.Notifications.AutDeleteNotify message) {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            ProfileRecord2 account = getOrCreateAccount(realm);
            account.setBlocked(message.autoDelete.enabled);
            account.setMaxLength(message.autoDelete.days);
            realm.commitTransaction();
            realm.close();
            Log.d("AccountRepository", "autoDeleteUpdated: onSuccess");
        } catch (Exception e) {
            AppController.logError("autoDeleteUpdated", e.getMessage());
            if (realm != null && !realm.isClosed()) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
                realm.close();
            }
        }
    }

    /**
     * Merges server profiles into Realm in one transaction, then runs finished on the same
     * stageQueue thread after commit. The own profile, matched by AppController's account id,
     * feeds the account record. Every other profile becomes or updates a contact profile, linked
     * to contact records by phone number. finished also runs when no own id is known, and then
     * nothing is written.
     */
    private void applyProfiles(final AccountMethods.Profile[] profiles, Runnable finished) {
        String myAccountId = AppController.getInstance().getAccount();
        if (myAccountId == null) {
            if (finished != null) {
                finished.run();
            }
            Log.d("AccountRepository", "saveOrUpdateProfile: my accountId not found");
            return;
        }
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (AccountMethods.Profile profile : profiles) {
            AccountProfile userProfile;
            // Own profile: reuse the linked user, else an existing AccountProfile with this id,
            // else a new one, so repeated updates don't add a second row for the same id.
            if (myAccountId.equals(profile.accountID)) {
                ProfileRecord2 account = getOrCreateAccount(realm);
                userProfile = account.getUser();
                if (userProfile == null) {
                    userProfile = (AccountProfile) realm.where(AccountProfile.class)
                            .equalTo("accountId", profile.accountID).findFirst();
                    if (userProfile == null) {
                        userProfile = realm.copyToRealm(new AccountProfile());
                    }
                }
                // The account record's status text takes the own id, as login and saveAccountId
                // also do.
                account.setStatusText(profile.accountID);
                userProfile.setAccountId(profile.accountID);
                account.setUser(userProfile);

                // Phones are kept as tags keyed by number, and emails as invites keyed by address.
                // An existing entry only has its type updated, and entries absent from the message
                // stay.
                if (profile.phones != null) {
                    for (AccountMethods.PhoneInfo mainPhone : profile.phones) {
                        ChatItemModel mainPhoneTag = (ChatItemModel) account.getTags().where()
                                .equalTo("number", mainPhone.number)
                                .findFirst();
                        if (mainPhoneTag == null) {
                            mainPhoneTag = realm.copyToRealm(new ChatItemModel(mainPhone.number));
                            account.getTags().add(mainPhoneTag);
                        }
                        mainPhoneTag.setDisplayText(mainPhone.type);
                    }
                }

                if (profile.emails != null) {
                    for (AccountMethods.EmailInfo email : profile.emails) {
                        UserEmail userEmail = (UserEmail) account.getInvites().where()
                                .equalTo("email", email.email).findFirst();
                        if (userEmail == null) {
                            userEmail = realm.copyToRealm(new UserEmail(email.email));
                            account.getInvites().add(userEmail);
                        }
                        userEmail.setType(email.type);
                    }
                }

                // auth.hasPassword lands in the same online flag that savePassword writes.
                if (profile.auth != null) {
                    account.setOnline(profile.auth.hasPassword);
                }
            } else {
                userProfile = (AccountProfile) realm.where(AccountProfile.class)
                        .equalTo("accountId", profile.accountID)
                        .findFirst();
                if (userProfile == null) {
                    userProfile = realm.copyToRealm(new AccountProfile());
                    userProfile.setAccountId(profile.accountID);
                }
                if (profile.phones != null) {
                    for (AccountMethods.PhoneInfo mainPhone : profile.phones) {
                        // Lookups use the digits-only form: "+12 34-56" becomes "123456". setPhone
                        // below keeps the number as sent.
                        String number = PhoneNumberUtil.normalizeDigitsOnly(mainPhone.number);
                        // The main number is kept as the profile's phone, which
                        // ChatManager.getUnownedDmChannels reads for a DM's other member.
                        if (AccountMethods.PhoneType.MAIN.equals(mainPhone.type)) {
                            userProfile.setPhone(mainPhone.number);
                        }

                        // A contact record is matched by any of its numbers. Only when none
                        // matches is a new record made, with a room for the number (reused if one
                        // exists) that lists this account id once; an existing record's rooms are
                        // left as they are.
                        ChatRecord chatRecord = (ChatRecord) realm.where(ChatRecord.class)
                                .equalTo("phoneNumbers.number", number)
                                .findFirst();
                        if (chatRecord == null) {
                            Log.d("AccountRepository", "saveOrUpdateProfiles: Created contact from profile number " + number);
                            chatRecord = realm.copyToRealm(new ChatRecord());
                            ChatRoom room = (ChatRoom) realm.where(ChatRoom.class)
                                    .equalTo("number", number).findFirst();
                            if (room == null) {
                                room = realm.copyToRealm(new ChatRoom(number));
                                room.setType(mainPhone.type);
                            }
                            if (room.getAccountIds().where()
                                    .equalTo("value", profile.accountID).findFirst() == null) {
                                room.getAccountIds().add(new RealmStringValue(profile.accountID));
                            }
                            chatRecord.getNumbers().add(room);
                        }
                        // Links the profile to the contact at most once per account id, so
                        // repeated updates don't duplicate it.
                        if (chatRecord.getProfiles().where()
                                .equalTo("accountId", profile.accountID).findFirst() == null) {
                            chatRecord.getProfiles().add(userProfile);
                        }
                    }
                }
            }
            // The shared fields below overwrite only what the message carries; a null leaves the
            // stored value.
            if (profile.firstName != null) {
                userProfile.setFirstName(profile.firstName);
            }
            if (profile.lastName != null) {
                userProfile.setLastName(profile.lastName);
            }
            if (profile.username != null) {
                userProfile.setUsername(profile.username);
            }
            if (profile.status != null) {
                userProfile.setAccountStatus(profile.status);
            }

            // ttl is stored as sent, truncated to long. Without one, the expiry becomes now plus
            // 300000 ms: a now of 1,000,000 gives 1,300,000.
            if (profile.ttl != null) {
                userProfile.setCacheExpiry((long) profile.ttl.doubleValue());
            } else {
                userProfile.setCacheExpiry(System.currentTimeMillis() + (5 * 60 * 1000));
            }
            // A null avatar leaves the stored one and an empty one clears it; see saveAvatar.
            saveAvatar(userProfile, profile.avatar);

            if (profile.presence != null) {
                if (profile.presence.state != null) {
                    userProfile.setPresenceState(profile.presence.state);
                }
                if (profile.presence.status != null) {
                    userProfile.setPresenceStatus(profile.presence.status);
                }
                if (profile.presence.emoji != null) {
                    userProfile.setPresenceEmoji(profile.presence.emoji);
                }
                if (profile.presence.lastChange != null) {
                    userProfile.setLastSeenTime((long) profile.presence.lastChange.doubleValue());
                }
            }

            // For a profile flagged deleted, its links are removed from every contact record and
            // room that lists it. The main thread gets a contactNumberRemoved notification for
            // each room, carrying that room's number. The profile row itself stays.
            if (userProfile.isDeleted()) {
                for (ChatRecord chatRecord : realm.where(ChatRecord.class)
                        .equalTo("profiles.accountId", profile.accountID)
                        .findAll()) {
                    AccountProfile accountProfile = (AccountProfile) chatRecord.getProfiles().where()
                            .equalTo("accountId", profile.accountID).findFirst();
                    if (accountProfile != null) {
                        chatRecord.getProfiles().remove(accountProfile);
                    }
                }
                for (ChatRoom room : realm.where(ChatRoom.class)
                        .equalTo("accountIds.value", profile.accountID)
                        .findAll()) {
                    RealmStringValue accountIdTag = (RealmStringValue) room.getAccountIds().where()
                            .equalTo("value", profile.accountID)
                            .findFirst();
                    if (accountIdTag != null) {
                        room.getAccountIds().remove(accountIdTag);
                    }
                    // Read into a String here because managed Realm objects can't be used from the
                    // main thread, where the lambda runs.
                    final String contactNumber = room.getNumber();
                    AppController.postToMain(() -> NotificationCenter.getInstance()
                            .postNotification(NotificationCenter.contactNumberRemoved,
                                    contactNumber));
                }
            }
            // The DM channel owned by this profile, if any, gets its message count raised by one
            // for each profile applied, the own profile included.
            Channel chat = (Channel) realm.where(Channel.class)
                    .equalTo("type", "DM")
                    .equalTo("owner.accountId", profile.accountID)
                    .findFirst();
            if (chat != null) {
                chat.setMessageCount(chat.getMessageCount() + 1L);
            }
        }
        // finished runs only after commit and close, so whatever it triggers sees the written
        // data.
        realm.commitTransaction();
        realm.close();
        Log.d("AccountRepository", "saveOrUpdateProfile: Profile updated");
        if (finished != null) {
            finished.run();
        }
    }

    /**
     * Must run inside an open transaction on userProfile's realm. A null path changes nothing, and
     * an empty one clears the URL and both cached paths. A new URL clears both cached paths and
     * starts a small-size download; the same URL downloads again only when the small file is
     * missing on disk. The URL is stored last, so the change check compares against the previous
     * one.
     */
    public static void saveAvatar(AccountProfile userProfile, String path) {
        if (path == null) {
            return;
        }
        if (!TextUtils.isEmpty(path)) {
            boolean pathChanged = userProfile.getAvatarUrl() == null ||
                    !userProfile.getAvatarUrl().equals(path);
            if (pathChanged) {
                userProfile.setSmallAvatarPath(null);
                userProfile.setLargeAvatarPath(null);
            }
            if (pathChanged || userProfile.getSmallAvatarPath() == null ||
                    !new File(userProfile.getSmallAvatarPath()).exists()) {
                FileTransferManager.getInstance().downloadFromUrl(path,
                        userProfile.getDownloadKey(), "jpg",
                        121, "/small", false, true);
            }
            userProfile.setAvatarUrl(path);
        } else {
            userProfile.setLargeAvatarPath(null);
            userProfile.setSmallAvatarPath(null);
            userProfile.setAvatarUrl(null);
        }
    }

    /**
     * Stores one settings notification under a single root keyed by message.id: network URLs and
     * reconnect lists, the WebRTC config with its ICE servers, the user's auto-delete choice and
     * app limits. A null network or voip section throws, which the catch below turns into a logged
     * error and a cancelled write.
     */
    private void applySettings(final AccountMethods.Notifications.Settings message) {
        // Any exception is logged with its message, and an open write is discarded.
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            // A new id creates another root, while getSettings and loadSettings read only the
            // first one stored.
            TypedModelBase root = (TypedModelBase) realm.where(TypedModelBase.class).equalTo("id", message.id).findFirst();
            if (root == null) {
                root = realm.copyToRealm(new TypedModelBase(message.id));
            }

            AccountMethods.Network network = message.network;
            // Network settings are keyed by baseURL, so a new baseURL adds a new row for the root
            // to point at. The reconnect lists are replaced, not appended.
            NetworkSettings networkSettings = (NetworkSettings) realm.where(NetworkSettings.class)
                    .equalTo("baseURL", network.baseURL).findFirst();
            if (networkSettings == null) {
                networkSettings = realm.copyToRealm(new NetworkSettings(network.baseURL));
            }
            networkSettings.setApiUrl(network.apiURL);
            networkSettings.setAppWebsiteUrl(network.appWebsiteURL);
            networkSettings.setSocketUrl(network.socketURL);
            networkSettings.setContentServerUrl(network.contentServerURL);
            networkSettings.setPrivacyPolicyUrl(network.privacyPolicyURL);
            networkSettings.setSupportAccountId(network.supportAccountID);
            networkSettings.setBugReportEmail(network.bugReportEmail);
            networkSettings.setLoggingUrl(network.loggingURL);
            networkSettings.setHttpRequestUrl(network.httpRequestURL);
            networkSettings.getGeneralReconnect().clear();
            for (Float reconnect : network.generalReconnect) {
                networkSettings.getGeneralReconnect().add(reconnect);
            }
            networkSettings.getInCallReconnect().clear();
            for (Float reconnect : network.inCallReconnect) {
                networkSettings.getInCallReconnect().add(reconnect);
            }
            root.setSecondType(networkSettings);

            AccountMethods.WebRTCSettings voip = message.voip;
            // The WebRTC config is keyed by voip.id. Its ICE server list is cleared and rebuilt,
            // and each new entry is linked before its URLs and credentials are filled.
            PeerConnectionConfig peerConnectionConfig = (PeerConnectionConfig) realm.where(PeerConnectionConfig.class)
                    .equalTo("id", voip.id)
                    .findFirst();
            if (peerConnectionConfig == null) {
                peerConnectionConfig = realm.copyToRealm(new PeerConnectionConfig(voip.id));
            }
            peerConnectionConfig.setIceTransportPolicy(voip.tcpCandidatePolicy);
            peerConnectionConfig.setBundlePolicy(voip.bundlePolicy);
            peerConnectionConfig.setRtcpMuxPolicy(voip.rtcpMuxPolicy);
            peerConnectionConfig.setTcpCandidatePolicy(voip.tcpCandidatePolicy);
            peerConnectionConfig.setCandidateNetworkPolicy(voip.candidateNetworkPolicy);
            peerConnectionConfig.setContinualGatheringPolicy(voip.continualGatheringPolicy);
            peerConnectionConfig.setSdpSemantics(voip.sdpSemantics);
            peerConnectionConfig.setActiveResetSrtpParams(voip.activeResetSrtpParams);
            peerConnectionConfig.setIceTransportPolicy(voip.iceTransportPolicy);
            peerConnectionConfig.setShouldSurfaceIceCandidates(voip.shouldSurfaceIceCandidatesOnIceTransportTypeChanged);
            peerConnectionConfig.setDisableIpv6(voip.disableIPV6);
            peerConnectionConfig.setDisableIpv6OnWiFi(voip.disableIPV6OnWiFi);
            peerConnectionConfig.setMaxIPv6Networks(voip.maxIPv6Networks);
            peerConnectionConfig.setDisableLinkLocalNetworks(voip.disableLinkLocalNetworks);
            peerConnectionConfig.setIceConnectionReceivingTimeout(voip.iceConnectionReceivingTimeout);
            peerConnectionConfig.setIceBackupCandidatePairPingInterval(voip.iceBackupCandidatePairPingInterval);
            peerConnectionConfig.setIceCandidatePoolSize(voip.iceCandidatePoolSize);
            peerConnectionConfig.setShouldPruneTurnPorts(voip.shouldPruneTurnPorts);
            peerConnectionConfig.setShouldPresumeWritableWhenFullyRelayed(voip.shouldPresumeWritableWhenFullyRelayed);
            peerConnectionConfig.setRtcpAudioReportIntervalMs(voip.rtcpAudioReportIntervalMs);
            peerConnectionConfig.setRtcpVideoReportIntervalMs(voip.rtcpVideoReportIntervalMs);
            peerConnectionConfig.getIceServers().clear();
            for (AccountMethods.IceServer server : voip.iceServers) {
                IceServer iceServerEntry = realm.copyToRealm(new IceServer());
                peerConnectionConfig.getIceServers().add(iceServerEntry);
                for (String url : server.url) {
                    iceServerEntry.getUrls().add(url);
                }
                iceServerEntry.setCredentials(server.credentials);
                iceServerEntry.setUsername(server.username);
                iceServerEntry.setTlsCertPolicy(server.tlsCERTPolicy);
            }
            root.setFirstType(peerConnectionConfig);

            // The user's auto-delete pair goes onto the account record, in the same fields
            // saveAutoDelete uses.
            if (message.user != null) {
                ProfileRecord2 account = getOrCreateAccount(realm);
                account.setBlocked(message.user.autoDelete.enabled);
                account.setMaxLength(message.user.autoDelete.days);
            }

            // App-level settings live in the root's third slot: the auto-delete flag, the default
            // period and the allowed periods (replaced as a list), plus voicemail greeting length
            // bounds and call-stats frequencies when those sections are present.
            if (message.app != null) {
                MessageRecord appConfig = root.getThirdType();
                if (appConfig == null) {
                    appConfig = realm.copyToRealm(new MessageRecord());
                    root.setThirdType(appConfig);
                }
                appConfig.setFlag(message.app.autoDelete.enabled);
                appConfig.setType(message.app.autoDelete.defaultPeriod);
                appConfig.getItems().clear();
                for (Integer integer : message.app.autoDelete.periods) {
                    appConfig.getItems().add(integer);
                }
                if (message.app.voicemail != null) {
                    if (message.app.voicemail.greeting != null) {
                        appConfig.setValueF(message.app.voicemail.greeting.length.max);
                        appConfig.setValueE(message.app.voicemail.greeting.length.min);
                    }
                }
                if (message.app.networkStats != null) {
                    if (message.app.networkStats.callStats != null) {
                        appConfig.setValueG(message.app.networkStats.callStats.debugFrequencyS);
                        appConfig.setValueH(message.app.networkStats.callStats.frequencyS);
                    }
                }
            }
            // loadSettings is posted only after commit, so the main-thread read can find the new
            // data.
            realm.commitTransaction();
            realm.close();
            Log.d("AccountRepository", "saveUserSettings: onSuccess");
            AppController.postToMain(this::loadSettings);
        } catch (Exception e) {
            AppController.logError("saveUserSettings", e.getMessage());
            if (realm != null && !realm.isClosed()) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
                realm.close();
            }
        }
    }

    /**
     * Upserts each passport application into the account's contacts list, keyed by applicationId.
     * Applications absent from the array are kept, and an empty array changes nothing.
     */
    private void applyApplications(PassportMethods.Application[] applications) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        ProfileRecord2 account = getOrCreateAccount(realm);
        for (PassportMethods.Application application : applications) {
            Application2 existingApp = (Application2) account.getContacts().where()
                    .equalTo("applicationId", application.applicationID)
                    .findFirst();
            if (existingApp == null) {
                existingApp = realm.copyToRealm(new Application2());
                account.getContacts().add(existingApp);
            }
            // Every field is overwritten from the message, nulls included.
            existingApp.setApplicationId(application.applicationID);
            existingApp.setAccountId(application.accountID);
            existingApp.setStatus(application.status);
            existingApp.setFirstName(application.firstName);
            existingApp.setLastName(application.lastName);
            existingApp.setCountryName(application.countryName);
            existingApp.setCountryISOCode(application.countryISOCode);
            existingApp.setCreatedAt(application.createdAt);
            existingApp.setUpdatedAt(application.updatedAt);
            existingApp.setSubmittedAt(application.submittedAt);
        }
        account.setStatusText(account.getStatus());
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Unlike applyPresence, both values are written even when null, so passing null clears them.
     */
    private void applyActivityStatus(final String emoji, final String activityMessage) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        ProfileRecord2 account = getOrCreateAccount(realm);
        AccountProfile user = account.getUser();
        if (user != null) {
            user.setPresenceEmoji(emoji);
            user.setPresenceStatus(activityMessage);
        }
        account.setStatusText(account.getStatus());
        realm.commitTransaction();
        realm.close();
        Log.d("AccountRepository", "run: updateActivityStatus");
    }

    /**
     * Only non-null fields are applied. lastChange is truncated to long: 1234.9 becomes 1234.
     */
    private void applyPresence(AccountMethods.Presence message) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        ProfileRecord2 account = getOrCreateAccount(realm);
        AccountProfile user = account.getUser();
        if (user != null) {
            if (message.state != null) {
                user.setPresenceState(message.state);
            }
            if (message.status != null) {
                user.setPresenceStatus(message.status);
            }
            if (message.emoji != null) {
                user.setPresenceEmoji(message.emoji);
            }
            if (message.lastChange != null) {
                user.setLastSeenTime((long) message.lastChange.doubleValue());
            }
        }
        account.setStatusText(account.getStatus());
        realm.commitTransaction();
        realm.close();
        Log.d("AccountRepository", "run: accountPresenceUpdated");
    }

    /**
     * The public methods from here only post to a queue, so callers return at once and the Realm
     * write runs on that queue's thread.
     */
    public void saveAccountIdAsync(final String accountId) {
        AppController.realmQueue.post(() -> saveAccountId(accountId));
    }

    /**
     * Profiles are posted to stageQueue, while the other writes in this class use realmQueue.
     */
    public void saveProfilesAsync(final AccountMethods.Profile[] profiles, Runnable finished) {
        AppController.stageQueue.post(() -> applyProfiles(profiles, finished));
    }

    /**
     * A null notification is dropped here; the other on* methods post theirs unchecked.
     */
    public void onBillingUpdate(final BillingMethods.Notifications.BillingUpdate message) {
        if (message == null) {
            return;
        }
        AppController.realmQueue.post(() -> applyBillingUpdate(message));
    }

    public void onSettingsNotify(final AccountMethods.Notifications.Settings message) {
        AppController.realmQueue.post(() -> applySettings(message));
    }

    public void onApplications(final PassportMethods.Application[] message) {
        AppController.realmQueue.post(() -> applyApplications(message));
    }

    public void onAutoDeleteNotify(final AccountMethods.Notifications.AutDeleteNotify message) {
        AppController.realmQueue.post(() -> applyAutoDeleteNotify(message));
    }

    /**
     * Records the current system. Its id is saved as a preference, and its row is found or
     * created, new rows being marked active through syncActive. Color, name and description are
     * stored as label, title and avatar. After commit, if the socket is connected, a GetSystemInfo
     * request with no id is sent from the main thread.
     */
    public void saveCurrentSystem(final SystemMethods.Notifications.SystemInfo systemInfo) {
        AppController.realmQueue.post(() -> {
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();

            AppController.getInstance().setSystemIdPref(systemInfo.systemID);
            ServiceAccount system = (ServiceAccount) realm.where(ServiceAccount.class)
                    .equalTo("id", systemInfo.systemID).findFirst();
            if (system == null) {
                system = realm.copyToRealm(new ServiceAccount(systemInfo.systemID));
                system.syncActive(true);
            }
            system.setLabel(systemInfo.color);
            system.setTitle(systemInfo.name);
            system.setAvatar(systemInfo.description);
            realm.commitTransaction();
            realm.close();
            Log.d("AccountRepository", "run: saveCurrentSystem ");
            if (WebSocketClient.connected) {
                AppController.postToMain(() -> WebSocketClient.getInstance()
                        .sendRequest(ProtocolMethods.requestGetSystemInfo, new SystemMethods.Request.GetSystemInfo()));
            }
        });
    }

    /**
     * Upserts each listed system under its id as a String, with the same field mapping as
     * saveCurrentSystem. Rows created here are not marked active.
     */
    public void saveSystems(final SystemMethods.Notifications.SystemInfo[] systemInfo) {
        AppController.realmQueue.post(() -> {
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            for (SystemMethods.Notifications.SystemInfo info : systemInfo) {
                ServiceAccount system = (ServiceAccount) realm.where(ServiceAccount.class)
                        .equalTo("id", String.valueOf(info.systemID))
                        .findFirst();
                if (system == null) {
                    system = realm.copyToRealm(new ServiceAccount(String.valueOf(info.systemID)));
                }
                system.setLabel(info.color);
                system.setTitle(info.name);
                system.setAvatar(info.description);
            }
            realm.commitTransaction();
            realm.close();
            Log.d("AccountRepository", "run: saveSystems ");
        });
    }

    public void updatePresence(final AccountMethods.Presence message) {
        AppController.realmQueue.post(() -> applyPresence(message));
    }

    public void updateAccountStateAsync(final String state) {
        AppController.realmQueue.post(() -> applyAccountState(state));
    }

    public void updateAutoDelete(final int days, final boolean delete) {
        AppController.realmQueue.post(() -> saveAutoDelete(days, delete));
    }

    public void updateCallForwarding(final boolean active) {
        AppController.realmQueue.post(() -> saveCallForwarding(active));
    }

    public void updatePassword(final AccountMethods.Notifications.SetPassword result) {
        AppController.realmQueue.post(() -> savePassword(result));
    }

    public void updateBalance(final BillingMethods.Request.GetBalance.Result result) {
        AppController.realmQueue.post(() -> saveBalance(result));
    }

    public void updateActivityStatusAsync(final String emoji, final String activityMessage) {
        AppController.realmQueue.post(() -> applyActivityStatus(emoji, activityMessage));
    }

    /**
     * The body runs on Realm's background thread with the realm it is handed, and the callbacks
     * only log. With no user linked, the name change is skipped.
     */
    public void updateAccountInfo(final String firstName, final String lastName) {
        database.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                ProfileRecord2 account = getAccountWith(AccountStore.this, realm);
                if (account.getUser() != null) {
                    account.getUser().setFirstName(firstName);
                    account.getUser().setLastName(lastName);
                }
                account.setStatusText(account.getStatus());
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d("AccountRepository", "updateAccountInfo: onSuccess");
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e("AccountRepository", "updateAccountInfo: OnError", error);
            }
        });
    }

    /**
     * A null localPath clears the URL and both cached paths. Otherwise ImageUtils builds the sizes
     * from the local file, with getDescription giving the small path and getImageUrl the large
     * one, and serverPath becomes the URL. Nothing changes when no user is linked.
     */
    public void updateAccountImage(String largePath, final String serverPath) {
        final String localPath = largePath;
        database.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                ProfileRecord2 account = getAccountWith(AccountStore.this, realm);
                if (account.getUser() != null) {
                    AccountProfile user = account.getUser();
                    if (localPath == null) {
                        user.setAvatarUrl(null);
                        user.setSmallAvatarPath(null);
                        user.setLargeAvatarPath(null);
                    } else {
                        CallSession sizes = ImageUtils.generateImageSizes(localPath, true);
                        user.setAvatarUrl(serverPath);
                        user.setSmallAvatarPath(sizes.getDescription());
                        user.setLargeAvatarPath(sizes.getImageUrl());
                    }
                    account.setStatusText(account.getStatus());
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d("AccountRepository", "accountImageUpdated: onSuccess");
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e("AccountRepository", "accountImageUpdated: OnError", error);
            }
        });
    }

    /**
     * With no user linked, the username is dropped.
     */
    public void updateUsername(final String username) {
        database.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                ProfileRecord2 account = getAccountWith(AccountStore.this, realm);
                if (account.getUser() != null) {
                    account.getUser().setUsername(username);
                }
                account.setStatusText(account.getStatus());
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d("AccountRepository", "usernameUpdated: onSuccess");
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e("AccountRepository", "usernameUpdated: OnError", error);
            }
        });
    }

    /**
     * Treats the first record as the one account record. Creating it needs an open write
     * transaction, which every caller in this class holds. ensureProfile then asks the server for
     * the profile when no user is linked.
     */
    public final ProfileRecord2 getOrCreateAccount(Realm realm) {
        ProfileRecord2 account = (ProfileRecord2) realm.where(ProfileRecord2.class).findFirst();
        if (account == null) {
            account = realm.copyToRealm(new ProfileRecord2());
        }
        ensureProfile(account);
        return account;
    }

    /**
     * At most one GetProfile request is in flight. The flag is set before the post and cleared
     * only in onProfileReply, so until a reply arrives later calls send nothing.
     */
    public final void ensureProfile(ProfileRecord2 account) {
        if (!profileRequestPending && (account == null || account.getUser() == null)) {
            profileRequestPending = true;
            AppController.postToMain(this::requestProfile);
        }
    }

    /**
     * Runs on the main thread and routes the reply to onProfileReply.
     */
    private void requestProfile() {
        WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestGetProfile,
                new AccountMethods.Request.GetProfile(null),
                this::onProfileReply);
    }

    /**
     * Any reply clears the flag, whatever its content.
     */
    private void onProfileReply(WSObjects.WSObject wsObject) {
        profileRequestPending = false;
    }

    /**
     * The static id and ChatManager's id are cleared at once, and removal of every Realm object
     * follows asynchronously.
     */
    public void deleteAll() {
        accountId = null;
        ChatManager.setAccountId(null);
        database.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.deleteAll();
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d("AccountRepository", "deleteAll: onSuccess");
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e("AccountRepository", "deleteAll: OnError");
            }
        });
    }

    /**
     * Ignored while an id is cached. The static id is set inside the background transaction body,
     * the account record's status takes it, and the chat manager is updated on the main thread.
     */
    public void login(final String loginAccountId) {
        if (!TextUtils.isEmpty(accountId)) {
            return;
        }
        database.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                accountId = loginAccountId;
                ProfileRecord2 account = getAccountWith(AccountStore.this, realm);
                account.setStatusText(loginAccountId);
                AppController.postToMain(() -> ChatManager.setAccountId(loginAccountId));
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d("AccountRepository", "login: onSuccess");
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                AppController.logException(error, "AccountRepository", "login: OnError" + error.getMessage());
            }
        });
    }

    /**
     * A live object of database, so it must be read on that Realm's thread; null when no settings
     * are stored.
     */
    public TypedModelBase getSettings() {
        if (database.where(TypedModelBase.class).count() > 0L) {
            return (TypedModelBase) database.where(TypedModelBase.class).findFirst();
        }
        return null;
    }

    /**
     * Copies stored settings into preferences and static fields. With none stored it asks the
     * server for them when connected, and the static values stay as they were. applySettings posts
     * this to the main thread after each successful write.
     */
    public void loadSettings() {
        if (database.where(TypedModelBase.class).count() > 0L) {
            Log.d("AccountRepository", "loadSettings: ");
            TypedModelBase base = (TypedModelBase) database.where(TypedModelBase.class).findFirst();
            if (base != null) {
                NetworkSettings urlsValue = base.getSecondType();
                if (urlsValue != null) {
                    String value = urlsValue.getApiUrl();
                    if (value != null) {
                        AppController.getInstance().putStringPref("pref_api_url1", value);
                    }
                    value = urlsValue.getWsUrl();
                    if (value != null) {
                        AppController.getInstance().putStringPref("pref_ws_url1", value);
                    }
                    value = urlsValue.getFilesUrl();
                    if (value != null) {
                        AppController.getInstance().putStringPref("pref_files_url1", value);
                    }
                    value = urlsValue.getHttpUrl();
                    if (value != null) {
                        AppController.getInstance().putStringPref("pref_http_url1", value);
                    }
                    if (urlsValue.getContentServerUrl() != null) {
                        contentServerUrl = urlsValue.getContentServerUrl();
                    }
                    if (urlsValue.getBaseUrl() != null) {
                        baseUrl = urlsValue.getBaseUrl();
                    }
                    if (urlsValue.getPrivacyPolicyUrl() != null) {
                        privacyPolicyUrl = urlsValue.getPrivacyPolicyUrl();
                    }
                    if (urlsValue.getLoggingUrl() != null) {
                        AppController.getInstance().putStringPref("pref_log_url", urlsValue.getLoggingUrl());
                    }
                    if (urlsValue.getBugReportEmail() != null) {
                        AppController.getInstance().putStringPref("pref_log_email", urlsValue.getBugReportEmail());
                    }

                    // Derives min and max milliseconds from the seconds list: a value above the
                    // current max pushes the old max into min, and any other value replaces min.
                    // For [1.0, 10.0]: 1000 > 0 gives min 0 and max 1000, then 10000 > 1000 gives
                    // min 1000 and max 10000.
                    int max = 0;
                    int min = 0;
                    for (Float reconnectValue : urlsValue.getGeneralReconnect()) {
                        if (reconnectValue * 1000.0F > max) {
                            min = max;
                            max = (int) (reconnectValue * 1000.0F);
                        } else {
                            min = (int) (reconnectValue * 1000.0F);
                        }
                    }
                    generalReconnectMaxMs = max;
                    generalReconnectMinMs = min;
                    max = 0;
                    min = 0;
                    for (Float reconnectValue : urlsValue.getInCallReconnect()) {
                        if (reconnectValue * 1000.0F > max) {
                            min = max;
                            max = (int) (reconnectValue * 1000.0F);
                        } else {
                            min = (int) (reconnectValue * 1000.0F);
                        }
                    }
                    inCallReconnectMaxMs = max;
                    inCallReconnectMinMs = min;
                }

                MessageRecord appSettings = getAppSettings();
                if (appSettings != null) {
                    // Stored values are multiplied by 1000 and cast to int: 2.5 gives 2500.
                    if (appSettings.getValueH2() != null) {
                        defaultPeriodMs = (int) (appSettings.getValueH2() * 1000.0);
                    }
                    if (appSettings.getValueE2() != null) {
                        statsFrequencyMs = (int) (appSettings.getValueE2() * 1000.0);
                    }
                }

                PeerConnectionConfig webRtcSettings = base.getFirstType();
                if (webRtcSettings != null) {
                    // Each stored server becomes a WebRTC IceServer, and a null username or
                    // credential becomes an empty string.
                    iceServers.clear();
                    for (IceServer iceServerInfo : webRtcSettings.getIceServers()) {
                        iceServers.add(PeerConnection.IceServer.builder(new ArrayList<>(iceServerInfo.getUrls()))
                                .setUsername(iceServerInfo.getUsername() != null ?
                                        iceServerInfo.getUsername() : "")
                                .setPassword(iceServerInfo.getCredentials() != null ?
                                        iceServerInfo.getCredentials() : "")
                                .setTlsCertPolicy(PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE)
                                .createIceServer());
                    }
                    // A fresh unmanaged object filled field by field, so the static value stays
                    // usable off the Realm thread and is not changed by later writes.
                    AccountStore.webRtcSettings = new PeerConnectionConfig();
                    AccountStore.webRtcSettings.setIceTransportPolicy(webRtcSettings.getIceTransportPolicy());
                    AccountStore.webRtcSettings.setBundlePolicy(webRtcSettings.getBundlePolicy());
                    AccountStore.webRtcSettings.setRtcpMuxPolicy(webRtcSettings.getRtcpMuxPolicy());
                    AccountStore.webRtcSettings.setTcpCandidatePolicy(webRtcSettings.getTcpCandidatePolicy());
                    AccountStore.webRtcSettings.setCandidateNetworkPolicy(webRtcSettings.getCandidateNetworkPolicy());
                    AccountStore.webRtcSettings.setContinualGatheringPolicy(webRtcSettings.getContinualGatheringPolicy());
                    AccountStore.webRtcSettings.setSdpSemantics(webRtcSettings.getSdpSemantics());
                    AccountStore.webRtcSettings.setActiveResetSrtpParams(webRtcSettings.getActiveResetSrtpParams());
                    AccountStore.webRtcSettings.setShouldSurfaceIceCandidates(webRtcSettings.getShouldSurfaceIceCandidates());
                    AccountStore.webRtcSettings.setDisableIpv6(webRtcSettings.getDisableIpv6());
                    AccountStore.webRtcSettings.setDisableIpv6OnWiFi(webRtcSettings.getDisableIpv6OnWiFi());
                    AccountStore.webRtcSettings.setMaxIPv6Networks(webRtcSettings.getMaxIPv6Networks());
                    AccountStore.webRtcSettings.setDisableLinkLocalNetworks(webRtcSettings.getDisableLinkLocalNetworks());
                    AccountStore.webRtcSettings.setIceConnectionReceivingTimeout(webRtcSettings.getIceConnectionReceivingTimeout());
                    AccountStore.webRtcSettings.setIceBackupCandidatePairPingInterval(webRtcSettings.getIceBackupCandidatePairPingInterval());
                    AccountStore.webRtcSettings.setIceCandidatePoolSize(webRtcSettings.getIceCandidatePoolSize());
                    AccountStore.webRtcSettings.setShouldPruneTurnPorts(webRtcSettings.getShouldPruneTurnPorts());
                    AccountStore.webRtcSettings.setShouldPresumeWritableWhenFullyRelayed(webRtcSettings.getShouldPresumeWritableWhenFullyRelayed());
                    AccountStore.webRtcSettings.setRtcpAudioReportIntervalMs(webRtcSettings.getRtcpAudioReportIntervalMs());
                    AccountStore.webRtcSettings.setRtcpVideoReportIntervalMs(webRtcSettings.getRtcpVideoReportIntervalMs());
                }
            }
        } else {
            Log.w("AccountRepository", "loadSettings: SETTINGS NOT FOUND IN DB");
            if (WebSocketClient.connected) {
                WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestGetSettings,
                        new AccountMethods.Request.GetSettings());
            }
        }
        // Runs whether or not settings were found. getMainPhone goes through getAccount, so it can
        // also queue a profile request or avatar downloads.
        String mainPhone = AccountStore.getInstance().getMainPhone();
        if (!TextUtils.isEmpty(mainPhone)) {
            ContactsRepository.tag = PhoneFormatter.getRegionCode(mainPhone);
        }
        apiUrl = AppController.getInstance().getStringPref("pref_api_url1", null);
        wsUrl = AppController.getInstance().getStringPref("pref_ws_url1", null);
        filesUrl = AppController.getInstance().getStringPref("pref_files_url1", null);
        httpUrl = AppController.getInstance().getStringPref("pref_http_url1", null);
    }

    /**
     * For example, "abc:42" looks up "abc". A null id, or one without ':', gives null. An unknown
     * system also gives null and, when connected, sends a GetSystemInfo request for it from the
     * main thread, so a later call can find the stored row.
     */
    public ServiceAccount getSystem(String accountId) {
        if (accountId != null) {
            // the system id is the part before the first ':'
            String[] parts = accountId.split(":");
            if (parts.length > 1) {
                String systemId = parts[0];
                ServiceAccount system = (ServiceAccount) database.where(ServiceAccount.class)
                        .equalTo("id", systemId).findFirst();
                if (system == null && WebSocketClient.connected) {
                    AppController.postToMain(() -> WebSocketClient.getInstance()
                            .sendRequest(ProtocolMethods.requestGetSystemInfo,
                                    new SystemMethods.Request.GetSystemInfo(systemId)));
                }
                return system;
            }
        }
        return null;
    }

    /**
     * Whether the account is activated: the own profile's status, as the server last sent it, is
     * ACTIVE.
     */
    public boolean isAvailable() {
        ProfileRecord2 account = (ProfileRecord2) database.where(ProfileRecord2.class).findFirst();
        return account != null && account.getUser() != null
                && AccountMethods.AccountStatus.ACTIVE.equals(account.getUser().getAccountStatus());
    }

    /**
     * Returns the live first account record or null, and makes sure a profile request goes out
     * when no user is linked. When the device is online and the user has an avatar URL, missing
     * small or large cached files start downloads, so each call can start transfers.
     */
    public ProfileRecord2 getAccount() {
        AccountProfile userProfile;
        ProfileRecord2 aboutInfo = (ProfileRecord2) database.where(ProfileRecord2.class).findFirst();
        ensureProfile(aboutInfo);
        if (aboutInfo != null) {
            if (ViewUtils.isNetworkConnected(AppController.getInstance())) {
                userProfile = aboutInfo.getUser();
                if (userProfile != null && userProfile.getAvatarUrl() != null) {
                    String avatarUrl = userProfile.getAvatarUrl();
                    if (userProfile.getSmallAvatarPath() == null ||
                            !new File(userProfile.getSmallAvatarPath()).exists()) {
                        FileTransferManager.getInstance().downloadFromUrl(avatarUrl,
                                userProfile.getDownloadKey(), null,
                                121, "/small", true, true);
                    }
                    if (userProfile.getLargeAvatarPath() == null ||
                            !new File(userProfile.getLargeAvatarPath()).exists()) {
                        FileTransferManager.getInstance().downloadFromUrl(avatarUrl,
                                userProfile.getDownloadKey(), null,
                                121, null, false, false);
                    }
                }
            }
        }
        return aboutInfo;
    }

    /**
     * The phone tag whose type is "1", or null when there is none or no account record.
     */
    public String getSecondaryPhone() {
        if (database.where(ProfileRecord2.class).count() > 0L && database.where(ProfileRecord2.class).count() > 0L) {
            ChatItemModel phone = (ChatItemModel) ((ProfileRecord2) database.where(ProfileRecord2.class).findFirst())
                    .getTags().where()
                    .equalTo("type", "1").findFirst();
            if (phone != null) {
                return phone.getPhoneText();
            }
        }
        return null;
    }

    /**
     * Returns the top-up method with this ident among those the top-up screen loaded last, or
     * null.
     */
    public ChatEntry findChat(String accountId) {
        for (ChatEntry method : paymentMethods) {
            // The first match in list order wins; a null argument throws a NullPointerException.
            if (accountId.equals(method.getIdent())) {
                return method;
            }
        }
        return null;
    }

    /**
     * The root's third slot, or null when no settings are stored or the slot is empty.
     */
    public MessageRecord getAppSettings() {
        TypedModelBase base = getSettings();
        if (base != null) {
            return base.getThirdType();
        }
        return null;
    }

    /**
     * The SIP user a number registration names (sip_user): the account's own id, to which the
     * number is tied.
     */
    public String getAvatarPath() {
        return getAccountId();
    }

    /**
     * The account's first stored email address, or null when there is none.
     */
    public String getEmail() {
        if (database.where(ProfileRecord2.class).count() > 0L) {
            ProfileRecord2 aboutInfo = (ProfileRecord2) database.where(ProfileRecord2.class).findFirst();
            if (aboutInfo != null && aboutInfo.getInvites().size() > 0) {
                return ((UserEmail) aboutInfo.getInvites().first()).getEmailAddress();
            }
        }
        return null;
    }

    /**
     * Returns the text of the MAIN-typed phone tag, or null.
     */
    public String getMainPhone() {
        ProfileRecord2 aboutInfo;
        String result = null;
        if (database.where(ProfileRecord2.class).count() > 0L) {
            aboutInfo = getAccount();
            if (aboutInfo != null) {
                ChatItemModel phone = (ChatItemModel) aboutInfo.getTags().where()
                        .equalTo("type", "MAIN").findFirst();
                if (phone != null) {
                    result = phone.getPhoneText();
                }
            }
        }
        return result;
    }

    /**
     * The balance saveBalance stored (in the rating field), or 0 before one has been fetched.
     */
    public double getBalanceAmount() {
        ProfileRecord2 account = (ProfileRecord2) database.where(ProfileRecord2.class).findFirst();
        return account != null && account.getRating() != null ? account.getRating() : 0.0;
    }

    /**
     * The stored balance with its currency (kept in the locale field), such as "12.50 USD", or ""
     * before one has been fetched.
     */
    public String getStatusText() {
        ProfileRecord2 account = (ProfileRecord2) database.where(ProfileRecord2.class).findFirst();
        return account != null && account.getLocale() != null
                ? String.format(Locale.getDefault(), "%.2f %s", getBalanceAmount(), account.getLocale()) : "";
    }
}
