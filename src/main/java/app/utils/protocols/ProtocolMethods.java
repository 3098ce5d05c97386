/*
 * Gives each protocol method a Java constant and, through Gson's @SerializedName, the dotted
 * string that Gson writes in its place. The string is what appears in JSON, while the constant
 * name stays in code. Constants are grouped by string prefix: payment, call and conference, cdr,
 * call.vm, message, channel, folder, account, contact, system, session, document and application,
 * billing, endpoint and auth, plus standalone names such as ack and wakeup. Outgoing calls are
 * mostly named request*, and incoming events notify* or Notification*.
 */
package app.utils.protocols;

import com.google.gson.annotations.SerializedName;

/**
 * Gson serializes these by the annotation value, not by ordinal or constant name. Reordering or
 * renaming constants therefore leaves the JSON unchanged, while editing a string changes what goes
 * on the wire. Every string is distinct, and keeping them so stops two constants from sharing one
 * wire name.
 */
public enum ProtocolMethods {
    /**
     * payment.* names: two requests and one update, which spells notification inside its last
     * segment rather than as a separate suffix.
     */
    @SerializedName("payment.requestCardPayment")
    requestCardPayment,

    @SerializedName("payment.requestGooglePay")
    requestGooglePay,

    @SerializedName("payment.notificationPaymentUpdate")
    notificationPaymentUpdate,

    // CALLS
    @SerializedName("call.create")
    CallCreateRequest,
    /**
     * call.* requests for one call's lifecycle. CallReportRequest is sent as call.endpointReport,
     * so the Java name is no guide to the string.
     */
    @SerializedName("call.received")
    CallReceivedRequest,
    @SerializedName("call.bye")
    CallByeRequest,
    @SerializedName("call.answer")
    CallAnswerRequest,
    @SerializedName("call.info")
    CallInfoRequest,
    @SerializedName("call.modify")
    CallModifyRequest,
    @SerializedName("call.ping")
    CallPingRequest,
    @SerializedName("call.candidateUpdate")
    CallCandidateUpdateRequest,
    @SerializedName("call.endpointReport")
    CallReportRequest,
    /**
     * conference.* requests: create, kick, list participants and invite.
     */
    @SerializedName("conference.create")
    ConferenceCreateRequest,
    @SerializedName("conference.kick")
    ConferenceKickRequest,
    @SerializedName("conference.participants")
    ConferenceGetParticipants,
    @SerializedName("conference.invite")
    ConferenceInviteParticipant,
    /**
     * Incoming call events under call.notify.*. These use the Notification prefix rather than the
     * notify prefix used by later groups.
     */
    @SerializedName("call.notify.invite")
    NotificationCallInvite,
    @SerializedName("call.notify.answer")
    NotificationCallAnswer,
    @SerializedName("call.notify.update")
    NotificationCallUpdate,
    /**
     * NotificationConferenceEvent is sent as call.notify.event, under the call prefix rather than
     * conference.
     */
    @SerializedName("call.notify.event")
    NotificationConferenceEvent,
    @SerializedName("call.notify.bye")
    NotificationCallBye,
    @SerializedName("call.notify.candidateUpdate")
    NotificationCallCandidateUpdate,
    @SerializedName("call.notify.declined")
    NotificationCallDeclined,
    @SerializedName("call.notify.info")
    NotificationCallInfo,
    @SerializedName("call.notify.media")
    NotificationCallMedia,
    /**
     * conference.notify.* events for invite, join, leave and kick.
     */
    @SerializedName("conference.notify.invite")
    NotificationConferenceInvite,
    @SerializedName("conference.notify.joined")
    NotificationConferenceJoined,
    @SerializedName("conference.notify.left")
    NotificationConferenceLeft,
    @SerializedName("conference.notify.kicked")
    NotificationConferenceKicked,

    // CDR
    @SerializedName("cdr.callquality.get")
    requestCallQualityGet,
    /**
     * cdr.* names: call quality get and set, plus statistics set, which has no get counterpart in
     * this list.
     */
    @SerializedName("cdr.callquality.set")
    requestCallQualitySet,
    @SerializedName("cdr.statistics.set")
    requestCallStatisticsSet,

    // GREETINGS
    @SerializedName("call.vm.get")
    requestGreetingGet,
    /**
     * Greeting constants map to call.vm.* strings for get, set, add and remove.
     */
    @SerializedName("call.vm.set")
    requestGreetingSet,
    @SerializedName("call.vm.add")
    requestGreetingAdd,
    @SerializedName("call.vm.remove")
    requestGreetingRemove,

    // -- MESSAGES
    @SerializedName("message.get")
    requestGetMessage,
    /**
     * message.* requests. requestSendMessage is sent as message.new, and this group has no
     * notification string.
     */
    @SerializedName("message.bundle")
    requestBundleMessage,
    @SerializedName("message.get.status")
    requestGetMessageStatus,
    @SerializedName("message.edit")
    requestMessageEdit,
    @SerializedName("message.new")
    requestSendMessage,
    @SerializedName("message.reaction")
    requestMessageReaction,
    @SerializedName("message.reaction.get")
    requestGetReactions,
    @SerializedName("message.to.sms")
    requestMessageToSms,
    @SerializedName("message.clear")
    requestClearMessages,

    // -- CHANNEL
    @SerializedName("channel.action")
    requestChannelAction,
    /**
     * channel.* requests. url.check and privacy.get/set sit in this group despite their different
     * prefixes.
     */
    @SerializedName("channel.update")
    requestChannelUpdate,
    @SerializedName("channel.create")
    requestCreateChannel,
    @SerializedName("channel.get.all")
    requestGetAllChannels,
    @SerializedName("channel.get")
    requestGetChannel,
    @SerializedName("channel.get.recipients")
    requestGetChannelRecipients,
    @SerializedName("channel.join")
    requestJoinChannel,
    @SerializedName("channel.leave")
    requestLeaveChannel,
    @SerializedName("channel.update.permission")
    requestUpdatePermission,
    @SerializedName("channel.update.delivery")
    requestUpdateDelivery,
    @SerializedName("url.check")
    requestCheckUrl,
    @SerializedName("privacy.get")
    requestGetPrivacy,
    @SerializedName("privacy.set")
    requestSetPrivacy,

    /**
     * The only channel notification, marked by a .notify suffix on channel.action.
     */
    @SerializedName("channel.action.notify")
    notifyChannelAction,


    // -- FOLDERS
    @SerializedName("folder.create")
    requestCreateFolder,
    /**
     * folder.* requests. Create, delete, fix.channel and update each have a matching .notify
     * string below, get.all has none, and folder.sync.notify has no request.
     */
    @SerializedName("folder.delete")
    requestDeleteFolder,
    @SerializedName("folder.fix.channel")
    requestFixFolder,
    @SerializedName("folder.update")
    requestUpdateFolder,
    @SerializedName("folder.get.all")
    requestGetFolders,

    @SerializedName("folder.create.notify")
    notifyCreateFolder,
    @SerializedName("folder.delete.notify")
    notifyDeleteFolder,
    @SerializedName("folder.fix.channel.notify")
    notifyFixFolder,
    @SerializedName("folder.update.notify")
    notifyUpdateFolder,
    @SerializedName("folder.sync.notify")
    notifySyncFolder,


    // -- ACCOUNT
    @SerializedName("account.get.profile")
    requestGetProfile,
    /**
     * account.* requests. requestNumberInfo is sent as account.get.info, and requestUnlock as
     * account.unlock.
     */
    @SerializedName("account.get.info")
    requestNumberInfo,
    @SerializedName("account.set.profile")
    requestSetProfile,
    @SerializedName("account.set.password")
    requestSetPassword,
    @SerializedName("account.set.presence")
    requestSetPresence,
    @SerializedName("account.invite.contact")
    requestInviteContact,
    @SerializedName("account.check.username")
    requestCheckUsername,
    @SerializedName("account.delete")
    requestDeleteAccount,
    @SerializedName("account.set.autodelete")
    requestSetAutoDelete,
    @SerializedName("account.get.localsystemid")
    requestLocalSystemId,
    @SerializedName("account.get.settings")
    requestGetSettings,
    @SerializedName("account.set.email")
    requestSetEmail,
    @SerializedName("account.block")
    requestBlock,
    @SerializedName("account.unlock")
    requestUnlock,

    /**
     * Account notifications mix suffixes: four end in .notification and one in .notify, so the
     * strings must be copied exactly.
     */
    @SerializedName("account.set.profile.notification")
    notifySetProfile,
    @SerializedName("account.set.password.notification")
    notifySetPassword,
    @SerializedName("account.settings.notification")
    notifyUserSettings,
    @SerializedName("account.presence.notification")
    notifyUserPresence,
    @SerializedName("account.set.autodelete.notify")
    notifyUserAutoDelete,

    // --- CONTACT
    @SerializedName("contact.sync")
    requestContactSync,
    /**
     * contact.* requests, including delete.all and reading the block list.
     */
    @SerializedName("contact.add")
    requestContactAdd,
    @SerializedName("contact.get")
    requestContactGet,
    @SerializedName("contact.delete")
    requestContactDelete,
    @SerializedName("contact.delete.all")
    requestContactDeleteAll,
    @SerializedName("contact.block")
    requestContactBlock,
    @SerializedName("contact.unblock")
    requestContactUnblock,
    @SerializedName("contact.get.blocklist")
    requestGetBlockList,

    /**
     * Contact notifications all end in .notification, and contact.account.deleted.notification
     * maps to notifyAccountDeleted.
     */
    @SerializedName("contact.sync.notification")
    notifyContactSync,
    @SerializedName("contact.delete.notification")
    notifyContactDelete,
    @SerializedName("contact.delete.all.notification")
    notifyContactDeleteAll,
    @SerializedName("contact.joined.notification")
    notifyContactJoined,
    @SerializedName("contact.account.deleted.notification")
    notifyAccountDeleted,
    @SerializedName("contact.blocked.notification")
    notifyContactBlocked,
    @SerializedName("contact.unblocked.notification")
    notifyContactUnblocked,

    // -- MISC METHODS --------------------------------------------------------------------------
    @SerializedName("ack")
    sendAck,
    /**
     * ack and wakeup are single-segment strings with no group prefix.
     */
    @SerializedName("wakeup")
    notifyWakeUp,


    // -- SYSTEM
    @SerializedName("system.get.info")
    requestGetSystemInfo,
    /**
     * system.* requests. requestGetPayments is sent as system.payments.
     */
    @SerializedName("system.ping")
    requestSystemPing,
    @SerializedName("system.report")
    requestSystemReport,
    @SerializedName("system.payments")
    requestGetPayments,

    @SerializedName("system.info.notification")
    notifySystemInfo,
    /**
     * The system.* notifications share no common suffix, and websocketReady and pushToken are
     * camelCase inside the string.
     */
    @SerializedName("system.websocketReady")
    notifyWebSocketReady,
    @SerializedName("system.sync.pushToken")
    notifySyncPushToken,
    @SerializedName("system.updates")
    notifySystemUpdates,


    // -- EVENTS --------------------------------------------------------------------------------
    @SerializedName("session.unauthorized")
    notifyUnauthorized,
    /**
     * Event strings span three prefixes (session, server and apikey), though all four are notify*
     * constants.
     */
    @SerializedName("server.internal.error")
    notifyInternalError,
    @SerializedName("session.suspended")
    notifySuspended,
    @SerializedName("apikey.unauthorized")
    notifyApiKeyUnauthorized,

    // -- SESSION
    @SerializedName("session.push.update")
    requestAddPushToken,
    /**
     * session.* requests, from push token update to the trusted setting.
     */
    @SerializedName("session.remove")
    requestRemoveSession,
    @SerializedName("session.get")
    requestGetSessions,
    @SerializedName("session.logout")
    requestLogOut,
    @SerializedName("session.language.set")
    requestSetLang,
    @SerializedName("session.location.set")
    requestSetLocation,
    @SerializedName("session.queue.difference")
    requestGetDifference,
    @SerializedName("session.set.trusted")
    requestSetTrusted,


    // -- PASSPORT METHODS ----------------------------------------------------------------------
    @SerializedName("document.application.reset")
    requestDocumentReset,

    /**
     * document.* requests whose wording matches the request classes in PassportMethods: reset,
     * start, submit application, submit document, confirm, get sets, get countries and get
     * application.
     */
    @SerializedName("document.application.start")
    requestDocumentStart,

    @SerializedName("document.application.submit")
    requestDocumentSubmitApp,

    @SerializedName("document.submit")
    requestDocumentSubmit,

    @SerializedName("document.confirm")
    requestDocumentConfirm,

    @SerializedName("document.get.sets")
    requestDocumentGetSets,

    @SerializedName("document.get.countries")
    requestDocumentGetCountries,

    @SerializedName("document.application.get")
    requestDocumentGetApplication,


    /**
     * application.* notifications, whose wording matches
     * PassportMethods.Notifications.ApplicationSync and ApplicationChangeStatus.
     */
    @SerializedName("application.sync.notification")
    notifyApplicationSync,
    @SerializedName("application.changed.notification")
    notifyApplicationChange,


    // -- SEARCH
    @SerializedName("global.search")
    requestGlobalSearch,

    // -- PROXY
    @SerializedName("content.link.preview")
    requestLinkPreview,

    // -- BILLING METHODS ---------------------------------------------------------------
    @SerializedName("billing.plan.current")
    requestCurrentPlan,
    /**
     * billing.* requests. requestGetCostumer is sent as billing.customer.get, and
     * requestRemovePlan as billing.customer.plan.remove.
     */
    @SerializedName("billing.balance")
    requestGetBalance,
    @SerializedName("billing.plans.available")
    requestAvailablePlans,
    @SerializedName("billing.numbers.available")
    requestAvailableNumbers,
    @SerializedName("billing.setForwarding")
    requestSetForwarding,
    @SerializedName("billing.plans.get")
    requestGetPlans,
    @SerializedName("billing.plan.register")
    requestRegisterPlan,
    @SerializedName("billing.customer.get")
    requestGetCostumer,
    @SerializedName("billing.customer.plan.remove")
    requestRemovePlan,
    @SerializedName("billing.topup.options")
    requestGetTopUpOptions,

    /**
     * Billing notifications reuse the billing prefix with no .notify or .notification marker.
     */
    @SerializedName("billing.account.update")
    notifyBillingUpdate,
    @SerializedName("billing.customer.update")
    notifyCustomerUpdate,


    // -- AUTHORISATION METHODS -----------------------------------------------------------------
    @SerializedName("endpoint.send.code")
    sendCode,
    /**
     * endpoint.* strings for sending, resending and validating codes and for signing in. These
     * constants carry no request prefix.
     */
    @SerializedName("endpoint.resend.code")
    resendCode,
    @SerializedName("endpoint.send.code.sms")
    sendCodeSMS,
    @SerializedName("endpoint.signin")
    signIn,
    @SerializedName("endpoint.validate.code")
    validateCode,

    /**
     * auth.* requests. auth.setPhone joins its words in one camelCase segment, while the others
     * separate words with dots.
     */
    @SerializedName("auth.email.change")
    requestChangeEmail,
    @SerializedName("auth.setPhone")
    requestChangePhone,
    @SerializedName("auth.send.code")
    requestAuthSendCode,
    @SerializedName("auth.with.password")
    requestAuthPassword,
    /**
     * The list ends with exporter.write followed by a trailing comma, which Java accepts before
     * the closing brace, so a constant can be appended after it without editing that line.
     */
    @SerializedName("auth.validate.code")
    requestAuthValidate,

    // -- EXPORTER METHODS ----------------------------------------------------------------------
    @SerializedName("exporter.write")
    requestExporterWrite,

}
