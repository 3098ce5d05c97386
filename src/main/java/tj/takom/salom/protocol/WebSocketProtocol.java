/*
 * Routes incoming WebSocket JSON frames to app components and tracks outgoing requests until each
 * is answered or times out. sendRequest serialises a request and stores it in the shared static
 * requests map under its upper-cased id, with its own Timer; it sends at once when connected, and
 * sendQueuedRequests sends later what is still unsent. receivedData reads the method name first,
 * then parses the frame again into a typed response or notification. Responses go to
 * receivedResponse, which completes the pending entry; notifications are acked and forwarded.
 * saveUpdates applies sequenced update batches tracked in pref_seq_id and calls getDifference to
 * catch up after a gap.
 */
package tj.takom.salom.protocol;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import app.utils.protocols.AccountMethods;
import app.utils.protocols.AnnotatedDeserializer;
import app.utils.protocols.ApiMethods;
import app.utils.protocols.BillingMethods;
import app.utils.protocols.CallMethods;
import app.utils.protocols.ChannelMethods;
import app.utils.protocols.ContactMethods;
import app.utils.protocols.FoldersMethods;
import app.utils.protocols.GreetingMethods;
import app.utils.protocols.JsonRequired;
import app.utils.protocols.MessageMethods;
import app.utils.protocols.PassportMethods;
import app.utils.protocols.PaymentMethods;
import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.SessionsMethods;
import app.utils.protocols.SystemMethods;
import app.utils.protocols.WSObjects;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import okio.ByteString;

import tj.takom.salom.app.AppController;
import tj.takom.salom.data.contact.ContactsRepository;

import unnamed.AccountStore;
import unnamed.CallManager;
import unnamed.ApiConstants;
import unnamed.NotificationCenter;
import unnamed.ChatManager;

/**
 * Instances share one static request table, so a response handled by any instance completes a
 * request registered through any other. WebSocketClient exposes one instance as socketProtocol,
 * and the ready handler below uses it to flush queued requests.
 */
public class WebSocketProtocol {

    public static final String TAG = "WSP";
    /**
     * Pending requests keyed by the upper-cased request id. sendRequest adds an entry. Either
     * receivedResponse removes it when the matching response arrives, or the timeout task removes
     * it, whichever runs first, and the other then finds nothing. The map is touched from the
     * thread running receivedData, from each request's Timer thread and from callers of
     * sendRequest, which ConcurrentHashMap allows without external locking.
     */
    public static ConcurrentHashMap<String, WebsocketRequest> requests = new ConcurrentHashMap<>();

    /**
     * Asks the server for updates after the last stored sequence number. The sequence is read now,
     * on the calling thread, and only the send is posted to the main thread. A caller that
     * overwrites pref_seq_id right after this call still sends the old value, and saveUpdates
     * relies on that. With nothing stored the request carries -1, and a null limit is passed
     * through unchanged.
     */
    public static void getDifference(final Integer limit) {
        final int seqId = AppController.getInstance().getIntPref("pref_seq_id", -1);
        AppController.postToMain(()-> {
            WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestGetDifference,
                    new SessionsMethods.Request.GetDifference(seqId, limit));
        });
    }

    /**
     * Completes a pending request: it removes the entry for id, cancels its timeout timer and
     * hands object to the callback if the callback is still reachable. A null id, an id with no
     * entry (already timed out or not registered here) or a cleared weak callback all end quietly.
     * The lookup uses the id exactly as received, while entries are stored upper-cased, so only a
     * response carrying the upper-cased form finds its entry.
     */
    private void receivedResponse(String id, WSObjects.WSObject object){
        if (id != null) {
            WebsocketRequest request = requests.remove(id);
            if (request != null) {
                // Cancelling first stops the timeout task from also calling the callback with a
                // TimeOut error for a request that has already been answered.
                request.timer.cancel();

                // The callback is held weakly. If its owner has been collected, the result is
                // dropped, but the entry is still removed and the timer still stopped.
                if (request.callBack != null && request.callBack.get() != null) {
                    request.callBack.get().onResponse(object);
                }

                // Server errors are logged together with the original request bytes, so the log
                // shows which call failed. Code -2 is also the code the local timeout builds, and
                // errors carrying -2 or no code at all are not logged.
                if (object instanceof WSObjects.WSError) {
                    Integer code = ((WSObjects.WSError) object).id;
                    if (code != null && code != -2) {
                        AppController.logError("MethodError: ", request.data.toString() + "\n" + new Gson().toJson(object));
                    }
                }
            }
        }
    }

    /**
     * Acknowledges a notification by sending sendAck with the notification's id as the request id.
     * Every caller passes receivedData's compressed flag as hasID. Acks therefore go out only for
     * frames received with compressed true and a non-null id. Frames replayed from saveUpdates are
     * passed false and are never acked.
     */
    private void sendAck(boolean hasID, String id){
        if (hasID && id != null)
            WebSocketClient.getInstance().sendRequest(ProtocolMethods.sendAck, new SystemMethods.Request.SendAck(), id);
    }

    /**
     * Dispatches one incoming JSON frame. The frame is parsed twice: once into WSMethod to learn
     * the method, then again with a TypeToken naming the exact result or params class for that
     * method. Responses go to receivedResponse with result when present, otherwise error.
     * Notifications are acked and forwarded. Parse failures and runtime exceptions, including
     * failed casts of results, are caught at the bottom and logged, so one bad frame does not
     * throw out of this method.
     */
    public void receivedData(String data, boolean compressed) {

        // A new Gson is built for every frame, with AnnotatedDeserializer registered for WSObject
        // and all its subtypes, so every typed parse below goes through that adapter.
        Gson gson = new GsonBuilder().registerTypeHierarchyAdapter(WSObjects.WSObject.class, new AnnotatedDeserializer()).create();

        try {
            // Only the method field is used here; params stays an untyped Object and is ignored. A
            // frame without a method, or with a name the enum does not know, leaves method null
            // and goes to the else branch at the end.
            WSMethod wsMethod = gson.fromJson(data, WSMethod.class);
            ProtocolMethods method = wsMethod.method;
            if (method != null)
            switch (method) {
                // Call responses: each case parses the same frame with its own Result type and
                // completes the pending request. Nothing else is done with the result, so the
                // requester's callback is its only consumer.
                case CallCreateRequest:
                    WSResponse callCreateResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, CallMethods.Request.CreateCall.Result, WSObjects.WSError>>() {
                    }.getType());
                    // The ternary passes result when the server sent one and falls back to error.
                    // If both are absent the callback receives null. The same selection repeats in
                    // every request case below.
                    if (callCreateResponse != null)
                        receivedResponse(callCreateResponse.id, callCreateResponse.result == null ? callCreateResponse.error : callCreateResponse.result);
                    break;
                case CallReceivedRequest:
                    WSResponse callReceivedResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, CallMethods.Request.CallReceived.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (callReceivedResponse != null)
                        receivedResponse(callReceivedResponse.id, callReceivedResponse.result == null ? callReceivedResponse.error : callReceivedResponse.result);
                    break;
                case CallByeRequest:
                    WSResponse callByeResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, CallMethods.Request.ByeRequest.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (callByeResponse != null)
                        receivedResponse(callByeResponse.id, callByeResponse.result == null ? callByeResponse.error : callByeResponse.result);
                    break;
                case CallAnswerRequest:
                    WSResponse callAnswerResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, CallMethods.Request.AnswerRequest.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (callAnswerResponse != null)
                        receivedResponse(callAnswerResponse.id, callAnswerResponse.result == null ? callAnswerResponse.error : callAnswerResponse.result);
                    break;
                case CallInfoRequest:
                    WSResponse callInfoResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, CallMethods.Request.CallInfo.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (callInfoResponse != null)
                        receivedResponse(callInfoResponse.id, callInfoResponse.result == null ? callInfoResponse.error : callInfoResponse.result);
                    break;
                case CallModifyRequest:
                    WSResponse callModifyResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, CallMethods.Request.CallModify.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (callModifyResponse != null)
                        receivedResponse(callModifyResponse.id, callModifyResponse.result == null ? callModifyResponse.error : callModifyResponse.result);
                    break;
                case CallCandidateUpdateRequest:
                    WSResponse callCandidateUpdateRequestResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, CallMethods.Request.CandidateUpdate.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (callCandidateUpdateRequestResponse != null)
                        receivedResponse(callCandidateUpdateRequestResponse.id, callCandidateUpdateRequestResponse.result == null ? callCandidateUpdateRequestResponse.error : callCandidateUpdateRequestResponse.result);
                    break;
                case CallReportRequest:
                    WSResponse callReportResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, CallMethods.Request.CallReport.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (callReportResponse != null)
                        receivedResponse(callReportResponse.id, callReportResponse.result == null ? callReportResponse.error : callReportResponse.result);
                    break;
                case ConferenceCreateRequest:
                    WSResponse conferenceCreateRequestResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, CallMethods.Request.CreateConference.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (conferenceCreateRequestResponse != null)
                        receivedResponse(conferenceCreateRequestResponse.id, conferenceCreateRequestResponse.result == null ? conferenceCreateRequestResponse.error : conferenceCreateRequestResponse.result);
                    break;
                case ConferenceKickRequest:
                    WSResponse conferenceKickRequestResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, CallMethods.Request.ConferenceKick.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (conferenceKickRequestResponse != null)
                        receivedResponse(conferenceKickRequestResponse.id, conferenceKickRequestResponse.result == null ? conferenceKickRequestResponse.error : conferenceKickRequestResponse.result);
                    break;
                // Participant lists are parsed with the CreateConference result type, so the
                // callback for this method receives a CreateConference.Result object.
                case ConferenceGetParticipants:
                    WSResponse conferenceGetParticipantsResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, CallMethods.Request.CreateConference.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (conferenceGetParticipantsResponse != null)
                        receivedResponse(conferenceGetParticipantsResponse.id, conferenceGetParticipantsResponse.result == null ? conferenceGetParticipantsResponse.error : conferenceGetParticipantsResponse.result);
                    break;
                case ConferenceInviteParticipant:
                    WSResponse conferenceInviteParticipantResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, CallMethods.Request.ConferenceInvite.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (conferenceInviteParticipantResponse != null)
                        receivedResponse(conferenceInviteParticipantResponse.id, conferenceInviteParticipantResponse.result == null ? conferenceInviteParticipantResponse.error : conferenceInviteParticipantResponse.result);
                    break;
                case CallPingRequest:
                    WSResponse callPingRequestResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, CallMethods.Request.CallPing.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (callPingRequestResponse != null)
                        receivedResponse(callPingRequestResponse.id, callPingRequestResponse.result == null ? callPingRequestResponse.error : callPingRequestResponse.result);
                    break;
                // Call notifications are acked only inside the params check, unlike most
                // notifications further down. A call notification without params is neither acked
                // nor passed to CallManager. The ack is sent before CallManager runs, so an
                // exception inside the handler does not hold the ack back.
                case NotificationCallInvite:
                    WSNotification<ProtocolMethods, CallMethods.Notifications.Invite> callInviteNotification = gson.fromJson(data, new TypeToken<WSNotification<ProtocolMethods, CallMethods.Notifications.Invite>>() {
                    }.getType());
                    if (callInviteNotification != null && callInviteNotification.params != null) {
                        sendAck(compressed, callInviteNotification.id);
                        CallManager.getInstance().onRemoteInvite(callInviteNotification.params);
                    }
                    break;
                case NotificationCallAnswer:
                    WSNotification<ProtocolMethods, CallMethods.Notifications.Answer> callAnswerNotification = gson.fromJson(data, new TypeToken<WSNotification<ProtocolMethods, CallMethods.Notifications.Answer>>() {
                    }.getType());
                    if (callAnswerNotification != null && callAnswerNotification.params != null) {
                        sendAck(compressed, callAnswerNotification.id);
                        CallManager.getInstance().onRemoteAnswer(callAnswerNotification.params);
                    }
                    break;
                case NotificationCallUpdate:
                    WSNotification<ProtocolMethods, CallMethods.Notifications.Update> callUpdateNotification = gson.fromJson(data, new TypeToken<WSNotification<ProtocolMethods, CallMethods.Notifications.Update>>() {
                    }.getType());
                    if (callUpdateNotification != null && callUpdateNotification.params != null) {
                        sendAck(compressed, callUpdateNotification.id);
                        CallManager.getInstance().onCallUpdated(callUpdateNotification.params);
                    }
                    break;
                case NotificationCallBye:
                    WSNotification<ProtocolMethods, CallMethods.Notifications.Bye> callByeNotification = gson.fromJson(data, new TypeToken<WSNotification<ProtocolMethods, CallMethods.Notifications.Bye>>() {
                    }.getType());
                    if (callByeNotification != null && callByeNotification.params != null) {
                        sendAck(compressed, callByeNotification.id);
                        CallManager.getInstance().onRemoteBye(callByeNotification.params);
                    }
                    break;
                case NotificationCallCandidateUpdate:
                    WSNotification<ProtocolMethods, CallMethods.Notifications.CandidateUpdate> candidateNotification = gson.fromJson(data, new TypeToken<WSNotification<ProtocolMethods, CallMethods.Notifications.CandidateUpdate>>() {
                    }.getType());
                    if (candidateNotification != null && candidateNotification.params != null) {
                        sendAck(compressed, candidateNotification.id);
                        CallManager.getInstance().onRemoteCandidateUpdate(candidateNotification.params);
                    }
                    break;
                case NotificationCallDeclined:
                    WSNotification<ProtocolMethods, CallMethods.Notifications.Declined> callDeclinedNotification = gson.fromJson(data, new TypeToken<WSNotification<ProtocolMethods, CallMethods.Notifications.Declined>>() {
                    }.getType());
                    if (callDeclinedNotification != null && callDeclinedNotification.params != null) {
                        sendAck(compressed, callDeclinedNotification.id);
                        CallManager.getInstance().onCallDeclined(callDeclinedNotification.params);
                    }
                    break;
                case NotificationCallInfo:
                    WSNotification<ProtocolMethods, CallMethods.Notifications.Info> callInfoNotification = gson.fromJson(data, new TypeToken<WSNotification<ProtocolMethods, CallMethods.Notifications.Info>>() {
                    }.getType());
                    if (callInfoNotification != null && callInfoNotification.params != null) {
                        sendAck(compressed, callInfoNotification.id);
                        CallManager.getInstance().onCallInfo(callInfoNotification.params);
                    }
                    break;
                case NotificationCallMedia:
                    WSNotification<ProtocolMethods, CallMethods.Notifications.Media> callMediaNotification = gson.fromJson(data, new TypeToken<WSNotification<ProtocolMethods, CallMethods.Notifications.Media>>() {
                    }.getType());
                    if (callMediaNotification != null && callMediaNotification.params != null) {
                        sendAck(compressed, callMediaNotification.id);
                        CallManager.getInstance().onRemoteMedia(callMediaNotification.params);
                    }
                    break;
                // Conference events go to the same CallManager as one-to-one call notifications,
                // through onCallEvent, and follow the same ack-then-forward order.
                case NotificationConferenceEvent:
                    WSNotification<ProtocolMethods, CallMethods.Notifications.Event> conferenceEventNotification = gson.fromJson(data, new TypeToken<WSNotification<ProtocolMethods, CallMethods.Notifications.Event>>() {
                    }.getType());
                    if (conferenceEventNotification != null && conferenceEventNotification.params != null) {
                        sendAck(compressed, conferenceEventNotification.id);
                        CallManager.getInstance().onCallEvent(conferenceEventNotification.params);
                    }
                    break;
                case requestCallQualityGet:
                    WSResponse callQualityGetResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, CallMethods.Request.CallQualityGet.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (callQualityGetResponse != null)
                        receivedResponse(callQualityGetResponse.id, callQualityGetResponse.result == null ? callQualityGetResponse.error : callQualityGetResponse.result);
                    break;
                case requestCallQualitySet:
                    WSResponse callQualitySetResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, CallMethods.Request.CallQualitySet.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (callQualitySetResponse != null)
                        receivedResponse(callQualitySetResponse.id, callQualitySetResponse.result == null ? callQualitySetResponse.error : callQualitySetResponse.result);
                    break;
                case requestCallStatisticsSet:
                    // Statistics uploads are parsed with the ConsolidatedStatistics result type,
                    // and like the quality cases above they only complete the pending request.
                    WSResponse consolidatedStatisticsResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, CallMethods.Request.ConsolidatedStatistics.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (consolidatedStatisticsResponse != null)
                        receivedResponse(consolidatedStatisticsResponse.id, consolidatedStatisticsResponse.result == null ? consolidatedStatisticsResponse.error : consolidatedStatisticsResponse.result);
                    break;

                // The callback runs first, then the channels are saved through ChatManager. An
                // error response reaches only the callback.
                case requestGetAllChannels:
                    WSResponse getAllChannelsResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, ChannelMethods.Request.GetAllChannels.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (getAllChannelsResponse != null) {
                        receivedResponse(getAllChannelsResponse.id, getAllChannelsResponse.result == null ? getAllChannelsResponse.error : getAllChannelsResponse.result);
                        if (getAllChannelsResponse.result != null) {
                            ChatManager.getInstance().saveChannels(((ChannelMethods.Request.GetAllChannels.Result) getAllChannelsResponse.result).channels);
                        }
                    }
                    break;
                // ChatManager receives the response id together with the typed result, after the
                // requester's callback has run.
                case requestCreateChannel:
                    WSResponse createChannelResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, ChannelMethods.Request.CreateChannel.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (createChannelResponse != null) {
                        receivedResponse(createChannelResponse.id, createChannelResponse.result == null ? createChannelResponse.error : createChannelResponse.result);
                        if (createChannelResponse.result != null) {
                            ChatManager.getInstance().onCreateChannelResult(createChannelResponse.id, (ChannelMethods.Request.CreateChannel.Result) createChannelResponse.result);
                        }
                    }
                    break;
                // Unlike the neighbouring cases, onChannelLoaded is called for error responses
                // too. In that case it receives null, because casting a null result yields null.
                case requestGetChannel:
                    WSResponse getChannelResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, ChannelMethods.Request.GetChannel.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (getChannelResponse != null) {
                        receivedResponse(getChannelResponse.id, getChannelResponse.result == null ? getChannelResponse.error : getChannelResponse.result);
                        ChatManager.getInstance().onChannelLoaded((ChannelMethods.Request.GetChannel.Result) getChannelResponse.result);
                    }
                    break;
                case requestChannelAction:
                    WSResponse channelActionResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, ChannelMethods.Request.ChannelAction.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (channelActionResponse != null)
                        receivedResponse(channelActionResponse.id, channelActionResponse.result == null ? channelActionResponse.error : channelActionResponse.result);
                    break;
                // Join and leave only complete the pending request. Channel lists are not
                // refreshed here, so any follow-up is left to the requester's callback.
                case requestJoinChannel:
                    WSResponse joinChannelResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, ChannelMethods.Request.JoinChannel.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (joinChannelResponse != null)
                        receivedResponse(joinChannelResponse.id, joinChannelResponse.result == null ? joinChannelResponse.error : joinChannelResponse.result);
                    break;
                case requestLeaveChannel:
                    WSResponse leaveChannelResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, ChannelMethods.Request.LeaveChannel.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (leaveChannelResponse != null)
                        receivedResponse(leaveChannelResponse.id, leaveChannelResponse.result == null ? leaveChannelResponse.error : leaveChannelResponse.result);
                    break;
                case requestChannelUpdate:
                    WSResponse channelUpdateResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, ChannelMethods.Request.ChannelUpdate.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (channelUpdateResponse != null) {
                        receivedResponse(channelUpdateResponse.id, channelUpdateResponse.result == null ? channelUpdateResponse.error : channelUpdateResponse.result);
                    }
                    break;
                // Recipient, permission, delivery and privacy responses have no side effects here;
                // their results reach only the requester's callback.
                case requestGetChannelRecipients:
                    WSResponse getRecipientResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, ChannelMethods.Request.GetRecipientsOfChannel.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (getRecipientResponse != null)
                        receivedResponse(getRecipientResponse.id, getRecipientResponse.result == null ? getRecipientResponse.error : getRecipientResponse.result);
                    break;
                case requestUpdatePermission:
                    WSResponse updatePermissionResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, ChannelMethods.Request.UpdatePermission.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (updatePermissionResponse != null)
                        receivedResponse(updatePermissionResponse.id, updatePermissionResponse.result == null ? updatePermissionResponse.error : updatePermissionResponse.result);
                    break;
                case requestUpdateDelivery:
                    WSResponse updateDeliveryResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, ChannelMethods.Request.UpdateParticipantDelivery.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (updateDeliveryResponse != null)
                        receivedResponse(updateDeliveryResponse.id, updateDeliveryResponse.result == null ? updateDeliveryResponse.error : updateDeliveryResponse.result);
                    break;
                case requestSetPrivacy:
                    WSResponse setPrivacyResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, ChannelMethods.Request.SetPrivacy.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (setPrivacyResponse != null)
                        receivedResponse(setPrivacyResponse.id, setPrivacyResponse.result == null ? setPrivacyResponse.error : setPrivacyResponse.result);
                    break;
                case requestGetPrivacy:
                    WSResponse getPrivacyResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, ChannelMethods.Request.GetPrivacy.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (getPrivacyResponse != null)
                        receivedResponse(getPrivacyResponse.id, getPrivacyResponse.result == null ? getPrivacyResponse.error : getPrivacyResponse.result);
                    break;

                // Acked whenever the frame parses, even without params. A UI notification is
                // posted on the main thread only when the action type is not "cancel" and the
                // action came from another account. Example: ChatManager holds account A, and an
                // action of any type other than cancel arrives from account B, so channelAction is
                // posted with (channel id, B, type). The same action from A posts nothing.
                case notifyChannelAction:
                    WSNotification channelActionNotification = gson.fromJson(data, new TypeToken<WSNotification<ProtocolMethods, ChannelMethods.Notifications.ChannelAction>>() {
                    }.getType());
                    if (channelActionNotification != null) {
                        sendAck(compressed, channelActionNotification.id);
                        if (channelActionNotification.params != null)
                            if (!((ChannelMethods.Notifications.ChannelAction) channelActionNotification.params).actionType.equals("cancel") && !ChatManager.getAccountId().equals(((ChannelMethods.Notifications.ChannelAction) channelActionNotification.params).accountId)) {
                                // The posted lambda reads the already parsed params when it runs
                                // on the main thread; nothing is re-parsed.
                                AppController.postToMain(() -> {
                                    NotificationCenter.getInstance().postNotification(NotificationCenter.channelAction,
                                            ((ChannelMethods.Notifications.ChannelAction) channelActionNotification.params).id,
                                            ((ChannelMethods.Notifications.ChannelAction) channelActionNotification.params).accountId,
                                            ((ChannelMethods.Notifications.ChannelAction) channelActionNotification.params).actionType);
                                });
                            }
                    }
                    break;

                // A success goes to the callback and then to ChatManager.onSendMessageResult. On
                // an error, the request id is passed to markMessagesNotSent as the single message
                // id, with the error code, after the callback has run.
                case requestSendMessage:
                    WSResponse sendMessageResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, MessageMethods.Request.SendMessage.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (sendMessageResponse != null) {
                        receivedResponse(sendMessageResponse.id, sendMessageResponse.result == null ? sendMessageResponse.error : sendMessageResponse.result);
                        if (sendMessageResponse.result != null) {
                            ChatManager.getInstance().onSendMessageResult((MessageMethods.Request.SendMessage.Result) sendMessageResponse.result);
                        } else if (sendMessageResponse.error != null) {
                            ChatManager.getInstance().markMessagesNotSent(new String[]{sendMessageResponse.id}, sendMessageResponse.error.id);
                        }
                    }
                    break;
                // messagesLoaded is posted outside the null check. It fires for every
                // requestGetMessage frame that reaches this case, error responses included.
                case requestGetMessage:
                    WSResponse getMessageResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, MessageMethods.Request.GetMessage.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (getMessageResponse != null)
                        receivedResponse(getMessageResponse.id, getMessageResponse.result == null ? getMessageResponse.error : getMessageResponse.result);

                    AppController.postToMain(()-> NotificationCenter.getInstance().postNotification(NotificationCenter.messagesLoaded));
                    break;
                // Edits, status reads, bundles, reactions, SMS conversion and clearing only
                // complete their pending requests. ChatManager is not told about these results
                // here.
                case requestMessageEdit:
                    WSResponse editMessageResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, MessageMethods.Request.EditMessage.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (editMessageResponse != null)
                        receivedResponse(editMessageResponse.id, editMessageResponse.result == null ? editMessageResponse.error : editMessageResponse.result);
                    break;
                case requestGetMessageStatus:
                    WSResponse getMessageStatusResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, MessageMethods.Request.GetMessageStatus.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (getMessageStatusResponse != null)
                        receivedResponse(getMessageStatusResponse.id, getMessageStatusResponse.result == null ? getMessageStatusResponse.error : getMessageStatusResponse.result);
                    break;
                case requestBundleMessage:
                    WSResponse requestBundleMessageResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, MessageMethods.Request.BundleMessage.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (requestBundleMessageResponse != null) {
                        receivedResponse(requestBundleMessageResponse.id, requestBundleMessageResponse.result == null ? requestBundleMessageResponse.error : requestBundleMessageResponse.result);
                    }
                    break;
                case requestMessageReaction:
                    WSResponse messageReactionResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, MessageMethods.Request.ReactionMessage.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (messageReactionResponse != null)
                        receivedResponse(messageReactionResponse.id, messageReactionResponse.result == null ? messageReactionResponse.error : messageReactionResponse.result);
                    break;
                case requestGetReactions:
                    WSResponse reactionsListResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, MessageMethods.Request.GetReactions.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (reactionsListResponse != null)
                        receivedResponse(reactionsListResponse.id, reactionsListResponse.result == null ? reactionsListResponse.error : reactionsListResponse.result);
                    break;
                case requestMessageToSms:
                    WSResponse messageToSmsResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, MessageMethods.Request.MessageToSms.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (messageToSmsResponse != null)
                        receivedResponse(messageToSmsResponse.id, messageToSmsResponse.result == null ? messageToSmsResponse.error : messageToSmsResponse.result);
                    break;
                case requestClearMessages:
                    WSResponse clearMessagesResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, MessageMethods.Request.ClearMessages.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (clearMessagesResponse != null)
                        receivedResponse(clearMessagesResponse.id, clearMessagesResponse.result == null ? clearMessagesResponse.error : clearMessagesResponse.result);
                    break;
                case requestContactSync:
                    WSResponse syncContactsResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, ContactMethods.Request.Sync.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (syncContactsResponse != null)
                        receivedResponse(syncContactsResponse.id, syncContactsResponse.result == null ? syncContactsResponse.error : syncContactsResponse.result);
                    break;
                case requestContactAdd:
                    WSResponse addContactsResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, ContactMethods.Request.Add.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (addContactsResponse != null)
                        receivedResponse(addContactsResponse.id, addContactsResponse.result == null ? addContactsResponse.error : addContactsResponse.result);
                    break;
                // Fetched contacts are saved on the main thread, after the callback has already
                // run on the thread handling this frame.
                case requestContactGet:
                    WSResponse getContactsResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, ContactMethods.Request.Get.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (getContactsResponse != null) {
                        receivedResponse(getContactsResponse.id, getContactsResponse.result == null ? getContactsResponse.error : getContactsResponse.result);
                        if (getContactsResponse.result != null)
                            AppController.postToMain(()-> ContactsRepository.getInstance().saveContacts(((ContactMethods.Request.Get.Result) getContactsResponse.result).contacts));
                    }
                    break;
                case requestContactDelete:
                    WSResponse contactDeleteResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, ContactMethods.Request.Delete.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (contactDeleteResponse != null)
                        receivedResponse(contactDeleteResponse.id, contactDeleteResponse.result == null ? contactDeleteResponse.error : contactDeleteResponse.result);
                    break;
                case requestContactDeleteAll:
                    WSResponse contactDeleteAllResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, ContactMethods.Request.DeleteAll.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (contactDeleteAllResponse != null)
                        receivedResponse(contactDeleteAllResponse.id, contactDeleteAllResponse.result == null ? contactDeleteAllResponse.error : contactDeleteAllResponse.result);
                    break;
                case requestContactBlock:
                    WSResponse contactBlockResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, ContactMethods.Request.Block.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (contactBlockResponse != null)
                        receivedResponse(contactBlockResponse.id, contactBlockResponse.result == null ? contactBlockResponse.error : contactBlockResponse.result);
                    break;
                case requestContactUnblock:
                    WSResponse contactUnblockResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, ContactMethods.Request.UnBlock.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (contactUnblockResponse != null)
                        receivedResponse(contactUnblockResponse.id, contactUnblockResponse.result == null ? contactUnblockResponse.error : contactUnblockResponse.result);
                    break;
                case requestGetBlockList:
                    WSResponse getBlockListResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, ContactMethods.Request.GetBlockList.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (getBlockListResponse != null)
                        receivedResponse(getBlockListResponse.id, getBlockListResponse.result == null ? getBlockListResponse.error : getBlockListResponse.result);
                    break;
                // Pushed contacts are saved directly on the current thread, while the
                // requestContactGet path posts its save to the main thread. Without params the
                // notification is still acked.
                case notifyContactSync:
                    WSNotification contactSyncNotification = gson.fromJson(data, new TypeToken<WSNotification<ProtocolMethods, ContactMethods.Notifications.Sync>>() {
                    }.getType());
                    if (contactSyncNotification != null) {
                        sendAck(compressed, contactSyncNotification.id);
                        if (contactSyncNotification.params != null)
                            ContactsRepository.getInstance().saveContacts(((ContactMethods.Notifications.Sync) contactSyncNotification.params).contacts);
                    }
                    break;
                case notifyContactDelete:
                    WSNotification contactDeletedNotify = gson.fromJson(data, new TypeToken<WSNotification<ProtocolMethods, ContactMethods.Notifications.Delete>>() {
                    }.getType());
                    // Contact deletions and joins are forwarded on the current thread only when
                    // params are present; the ack is sent either way.
                    if (contactDeletedNotify != null) {
                        sendAck(compressed, contactDeletedNotify.id);
                        if (contactDeletedNotify.params != null)
                            ContactsRepository.getInstance().notifyContactDeleted(((ContactMethods.Notifications.Delete) contactDeletedNotify.params));
                    }
                    break;
                case notifyContactJoined:
                    WSNotification contactJoinedNotify = gson.fromJson(data, new TypeToken<WSNotification<ProtocolMethods, ContactMethods.Notifications.Joined>>() {
                    }.getType());
                    if (contactJoinedNotify != null) {
                        sendAck(compressed, contactJoinedNotify.id);
                        if (contactJoinedNotify.params != null)
                            ContactsRepository.getInstance().notifyContactJoined((ContactMethods.Notifications.Joined) contactJoinedNotify.params);
                    }
                    break;
                // The payload is parsed with the DeleteAll request type but never read. The
                // handler only acks and clears all contacts on the main thread, passing null to
                // deleteAllContacts.
                case notifyContactDeleteAll:
                    WSNotification contactDeleteAllNotification = gson.fromJson(data, new TypeToken<WSNotification<ProtocolMethods, ContactMethods.Request.DeleteAll>>() {
                    }.getType());
                    if (contactDeleteAllNotification != null) {
                        sendAck(compressed, contactDeleteAllNotification.id);
                        AppController.postToMain(() -> {
                            ContactsRepository.getInstance().deleteAllContacts(null);
                        });
                    }
                    break;
                case notifyAccountDeleted:
                    WSNotification accountDeletedNotification = gson.fromJson(data, new TypeToken<WSNotification<ProtocolMethods, ContactMethods.Notifications.AccountDeleted>>() {
                    }.getType());
                    if (accountDeletedNotification != null) {
                        sendAck(compressed, accountDeletedNotification.id);
                        // params is not checked here, so notifyAccountRemoved may receive null.
                        AppController.postToMain(()-> ContactsRepository.getInstance().notifyAccountRemoved((ContactMethods.Notifications.AccountDeleted) accountDeletedNotification.params));
                    }
                    break;
                // Block and unblock notifications are only acked; no local state changes here.
                case notifyContactBlocked:
                    WSNotification contactBlockedNotification = gson.fromJson(data, new TypeToken<WSNotification<ProtocolMethods, ContactMethods.Notifications.Blocked>>() {
                    }.getType());
                    if (contactBlockedNotification != null) {
                        sendAck(compressed, contactBlockedNotification.id);
                    }
                    break;
                case notifyContactUnblocked:
                    WSNotification contactUnblockedNotification = gson.fromJson(data, new TypeToken<WSNotification<ProtocolMethods, ContactMethods.Notifications.UnBlocked>>() {
                    }.getType());
                    if (contactUnblockedNotification != null) {
                        sendAck(compressed, contactUnblockedNotification.id);
                    }
                    break;
                // Most account responses below only complete their pending requests. The
                // exceptions are profile and settings reads, which also update AccountStore.
                case requestInviteContact:
                    WSResponse requestInviteContactResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, AccountMethods.Request.InviteContact.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (requestInviteContactResponse != null)
                        receivedResponse(requestInviteContactResponse.id, requestInviteContactResponse.result == null ? requestInviteContactResponse.error : requestInviteContactResponse.result);
                    break;
                case requestLocalSystemId:
                    WSResponse localSystemIdResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, AccountMethods.Request.GetLocalSystemID.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (localSystemIdResponse != null)
                        receivedResponse(localSystemIdResponse.id, localSystemIdResponse.result == null ? localSystemIdResponse.error : localSystemIdResponse.result);
                    break;
                case requestNumberInfo:
                    WSResponse numberInfoResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, AccountMethods.Request.GetNumberInfo.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (numberInfoResponse != null)
                        receivedResponse(numberInfoResponse.id, numberInfoResponse.result == null ? numberInfoResponse.error : numberInfoResponse.result);
                    break;
                // When the result holds a single profile, it is saved as a one-element array.
                // Otherwise the profiles array is saved if present. A result with both set saves
                // only the single profile.
                case requestGetProfile:
                    WSResponse getProfileResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, AccountMethods.Request.GetProfile.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (getProfileResponse != null) {
                        receivedResponse(getProfileResponse.id, getProfileResponse.result == null ? getProfileResponse.error : getProfileResponse.result);
                        if (getProfileResponse.result != null) {
                            if (((AccountMethods.Request.GetProfile.Result) getProfileResponse.result).profile != null) {
                                AccountStore.getInstance().saveProfilesAsync(new AccountMethods.Profile[]{((AccountMethods.Request.GetProfile.Result) getProfileResponse.result).profile}, null);
                            } else if (((AccountMethods.Request.GetProfile.Result) getProfileResponse.result).profiles != null) {
                                AccountStore.getInstance().saveProfilesAsync(((AccountMethods.Request.GetProfile.Result) getProfileResponse.result).profiles, null);
                            }
                        }
                    }
                    break;
                // A successful profile write is not saved to AccountStore here. In this class,
                // profiles are saved from profile reads, notifySetProfile pushes and saveUpdates.
                case requestSetProfile:
                    WSResponse setProfileResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, AccountMethods.Request.SetProfile.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (setProfileResponse != null)
                        receivedResponse(setProfileResponse.id, setProfileResponse.result == null ? setProfileResponse.error : setProfileResponse.result);
                    break;
                case requestSetEmail:
                    WSResponse setEmailResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, AccountMethods.Request.SetEmail.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (setEmailResponse != null)
                        receivedResponse(setEmailResponse.id, setEmailResponse.result == null ? setEmailResponse.error : setEmailResponse.result);
                    break;
                case requestSetPassword:
                    WSResponse setPasswordResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, AccountMethods.Request.SetPassword.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (setPasswordResponse != null)
                        receivedResponse(setPasswordResponse.id, setPasswordResponse.result == null ? setPasswordResponse.error : setPasswordResponse.result);
                    break;
                case requestSetPresence:
                    WSResponse setPresenceResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, AccountMethods.Request.SetPresence.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (setPresenceResponse != null)
                        receivedResponse(setPresenceResponse.id, setPresenceResponse.result == null ? setPresenceResponse.error : setPresenceResponse.result);
                    break;
                case requestCheckUsername:
                    WSResponse checkUsernameResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, AccountMethods.Request.CheckUsername.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (checkUsernameResponse != null)
                        receivedResponse(checkUsernameResponse.id, checkUsernameResponse.result == null ? checkUsernameResponse.error : checkUsernameResponse.result);
                    break;
                case requestBlock:
                    WSResponse blockAccountResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, AccountMethods.Request.BlockContact.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (blockAccountResponse != null)
                        receivedResponse(blockAccountResponse.id, blockAccountResponse.result == null ? blockAccountResponse.error : blockAccountResponse.result);
                    break;
                case requestUnlock:
                    WSResponse unBlockAccountResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, AccountMethods.Request.UnblockContact.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (unBlockAccountResponse != null)
                        receivedResponse(unBlockAccountResponse.id, unBlockAccountResponse.result == null ? unBlockAccountResponse.error : unBlockAccountResponse.result);
                    break;
                // The GetSettings result is passed to onSettingsNotify as a Settings notification
                // object, the same handler that notifyUserSettings uses. If the runtime type is
                // not a Settings, the cast throws after the callback has run, and the frame ends
                // in the generic catch.
                case requestGetSettings:
                    WSResponse getSettingsResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, AccountMethods.Request.GetSettings.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (getSettingsResponse != null) {
                        receivedResponse(getSettingsResponse.id, getSettingsResponse.result == null ? getSettingsResponse.error : getSettingsResponse.result);
                        if (getSettingsResponse.result != null) {
                            AccountStore.getInstance().onSettingsNotify((AccountMethods.Notifications.Settings) getSettingsResponse.result);
                        }
                    }
                    break;
                case requestDeleteAccount:
                    WSResponse deleteAccountResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, AccountMethods.Request.DeleteAccount.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (deleteAccountResponse != null)
                        receivedResponse(deleteAccountResponse.id, deleteAccountResponse.result == null ? deleteAccountResponse.error : deleteAccountResponse.result);
                    break;
                case requestSetAutoDelete:
                    WSResponse setAutoDeleteResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, AccountMethods.Request.SetAutoDelete.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (setAutoDeleteResponse != null) {
                        receivedResponse(setAutoDeleteResponse.id, setAutoDeleteResponse.result == null ? setAutoDeleteResponse.error : setAutoDeleteResponse.result);
                    }
                    break;

                // The params object is itself the profile and is saved as a one-element array.
                case notifySetProfile:
                    WSNotification setProfileNotification = gson.fromJson(data, new TypeToken<WSNotification<ProtocolMethods, AccountMethods.Notifications.SetProfile>>() {
                    }.getType());
                    if (setProfileNotification != null) {
                        sendAck(compressed, setProfileNotification.id);
                        if (setProfileNotification.params != null) {
                            AccountStore.getInstance().saveProfilesAsync(new AccountMethods.Profile[]{(AccountMethods.Profile) setProfileNotification.params}, null);
                        }
                    }
                    break;
                // A password change pushed by the server updates AccountStore directly when params
                // are present.
                case notifySetPassword:
                    WSNotification setPasswordNotification = gson.fromJson(data, new TypeToken<WSNotification<ProtocolMethods, AccountMethods.Notifications.SetPassword>>() {
                    }.getType());
                    if (setPasswordNotification != null) {
                        sendAck(compressed, setPasswordNotification.id);
                        if (setPasswordNotification.params != null) {
                            AccountStore.getInstance().updatePassword((AccountMethods.Notifications.SetPassword) setPasswordNotification.params);
                        }
                    }
                    break;
                // Presence for the signed-in account, as held by ChatManager, updates
                // AccountStore. Presence for anyone else goes to ContactsRepository. A
                // notification without an account id is acked and otherwise ignored.
                case notifyUserPresence:
                    WSNotification userPresenceNotification = gson.fromJson(data, new TypeToken<WSNotification<ProtocolMethods, AccountMethods.Notifications.UserPresence>>() {
                    }.getType());
                    if (userPresenceNotification != null) {
                        sendAck(compressed, userPresenceNotification.id);
                        if (userPresenceNotification.params != null && ((AccountMethods.Notifications.UserPresence) userPresenceNotification.params).accountID != null) {
                            if (((AccountMethods.Notifications.UserPresence) userPresenceNotification.params).accountID.equals(ChatManager.getAccountId())) {
                                AccountStore.getInstance().updatePresence(((AccountMethods.Notifications.UserPresence) userPresenceNotification.params).presence);
                            } else {
                                ContactsRepository.getInstance().userPresenceUpdated(((AccountMethods.Notifications.UserPresence) userPresenceNotification.params));
                            }
                        }
                    }
                    break;
                // The raw frame is written to the debug log before it is parsed.
                case notifyUserSettings:
                    Type type = new TypeToken<WSNotification<ProtocolMethods, AccountMethods.Notifications.Settings>>() {
                    }.getType();
                    Log.d(TAG, "receivedData: " + data);
                    WSNotification userSettingsNotification = gson.fromJson(data, type);
                    if (userSettingsNotification != null) {
                        sendAck(compressed, userSettingsNotification.id);
                        if (userSettingsNotification.params != null)
                            AccountStore.getInstance().onSettingsNotify(((AccountMethods.Notifications.Settings) userSettingsNotification.params));
                    }
                    break;
                // Auto-delete settings pushed by the server go to AccountStore.onAutoDeleteNotify.
                // The requestSetAutoDelete response above only reaches its callback.
                case notifyUserAutoDelete:
                    WSNotification userAutoDeleteNotification = gson.fromJson(data, new TypeToken<WSNotification<ProtocolMethods, AccountMethods.Notifications.AutDeleteNotify>>() {
                    }.getType());
                    if (userAutoDeleteNotification != null) {
                        sendAck(compressed, userAutoDeleteNotification.id);
                        if (userAutoDeleteNotification.params != null)
                            AccountStore.getInstance().onAutoDeleteNotify(((AccountMethods.Notifications.AutDeleteNotify) userAutoDeleteNotification.params));
                    }
                    break;
                // A result with a single system saves it as the current system. Otherwise the
                // systems field is saved, whatever its value.
                case requestGetSystemInfo:
                    WSResponse requestGetSystemInfoResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, SystemMethods.Request.GetSystemInfo.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (requestGetSystemInfoResponse != null) {
                        receivedResponse(requestGetSystemInfoResponse.id, requestGetSystemInfoResponse.result == null ? requestGetSystemInfoResponse.error : requestGetSystemInfoResponse.result);
                        if (requestGetSystemInfoResponse.result != null) {
                            if (((SystemMethods.Request.GetSystemInfo.Result) requestGetSystemInfoResponse.result).system != null)
                                AccountStore.getInstance().saveCurrentSystem(((SystemMethods.Request.GetSystemInfo.Result) requestGetSystemInfoResponse.result).system);
                            else AccountStore.getInstance().saveSystems(((SystemMethods.Request.GetSystemInfo.Result) requestGetSystemInfoResponse.result).systems);
                        }
                    }
                    break;
                // Ping results only complete their request. If no reply arrives in time, the
                // caller receives the -2 TimeOut error instead.
                case requestSystemPing:
                    WSResponse systemPingResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, SystemMethods.Request.Ping.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (systemPingResponse != null)
                        receivedResponse(systemPingResponse.id, systemPingResponse.result == null ? systemPingResponse.error : systemPingResponse.result);
                    break;
                // Only successful reports complete the request. An error response leaves the entry
                // pending, so its callback later receives the TimeOut error from the timer rather
                // than the server error.
                case requestSystemReport:
                    WSResponse requestSystemReportResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, SystemMethods.Request.Report.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (requestSystemReportResponse != null) {
                        if (requestSystemReportResponse.result != null) {
                            receivedResponse(requestSystemReportResponse.id, requestSystemReportResponse.result);
                        }
                    }
                    break;
                case requestLinkPreview:
                    WSResponse linkPreviewResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, SystemMethods.Request.LinkPreview.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (linkPreviewResponse != null)
                        receivedResponse(linkPreviewResponse.id, linkPreviewResponse.result == null ? linkPreviewResponse.error : linkPreviewResponse.result);
                    break;
                case requestExporterWrite:
                    WSResponse sendExportResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, SystemMethods.Request.ExporterWrite.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (sendExportResponse != null)
                        receivedResponse(sendExportResponse.id, sendExportResponse.result == null ? sendExportResponse.error : sendExportResponse.result);
                    break;

                // Payment listings are parsed with a SystemMethods result type and only reach the
                // callback.
                case requestGetPayments:
                    WSResponse getPaymentsResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, SystemMethods.Request.PaymentGet.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (getPaymentsResponse != null)
                        receivedResponse(getPaymentsResponse.id, getPaymentsResponse.result == null ? getPaymentsResponse.error : getPaymentsResponse.result);
                    break;

                // The ready notification is not acked. With params, a new token replaces the
                // stored JWT, and a changed account id is written to AppController, ChatManager
                // and AccountStore. debugMode takes the debug flag, or false when it is absent.
                // Example: stored account A and ready carries B, so all three switch to B. A ready
                // carrying A changes none of them.
                case notifyWebSocketReady:
                    WSNotification readyNotify = gson.fromJson(data, new TypeToken<WSNotification<ProtocolMethods, SystemMethods.Notifications.WSReady>>() {
                    }.getType());
                    if (readyNotify != null) {
                        if (readyNotify.params != null) {
                            if (((SystemMethods.Notifications.WSReady) readyNotify.params).newToken != null) {
                                AppController.getInstance().setJwt(((SystemMethods.Notifications.WSReady) readyNotify.params).newToken);
                            }
                            String account = ((SystemMethods.Notifications.WSReady) readyNotify.params).accountID;
                            if (account != null && !account.equals(AppController.getInstance().getAccount())) {
                                AppController.getInstance().setAccount(account);
                                ChatManager.setAccountId(account);
                                AccountStore.getInstance().saveAccountIdAsync(account);
                            }

                            ApiConstants.debugMode = ((SystemMethods.Notifications.WSReady) readyNotify.params).debug != null ? ((SystemMethods.Notifications.WSReady) readyNotify.params).debug : false;
                        }
                    }
                    // Main-thread work, in order: connection state 2 is announced, ChatManager
                    // gets the ready params (null when the frame had none), socketReady is posted,
                    // and a catch-up getDifference with no limit is sent if the socket is still
                    // connected.
                    AppController.postToMain(() -> {
                        NotificationCenter.getInstance().postNotification(NotificationCenter.connectionState, 2);
                        ChatManager.getInstance().onReady((SystemMethods.Notifications.WSReady) readyNotify.params);
                        NotificationCenter.getInstance().postNotification(NotificationCenter.socketReady, "");
                        if (WebSocketClient.connected)
                            getDifference(null);
                    });

                    // Queued requests are flushed directly on the thread running receivedData, not
                    // inside the posted block. They may go out before the main-thread work above
                    // has run.
                    WebSocketClient.getInstance().socketProtocol.sendQueuedRequests();

                    break;
                // System info pushes set the current system, through the same store call used for
                // a single-system GetSystemInfo result.
                case notifySystemInfo:
                    WSNotification systemInfoNotification = gson.fromJson(data, new TypeToken<WSNotification<ProtocolMethods, SystemMethods.Notifications.SystemInfo>>() {
                    }.getType());
                    if (systemInfoNotification != null) {
                        sendAck(compressed, systemInfoNotification.id);
                        if (systemInfoNotification.params != null)
                            AccountStore.getInstance().saveCurrentSystem((SystemMethods.Notifications.SystemInfo) systemInfoNotification.params);
                    }
                    break;
                // The push token is registered again whenever a non-empty one is stored under
                // pref_fcm, even when the notification itself parsed to null.
                case notifySyncPushToken:
                    WSNotification systemSyncPushNotification = gson.fromJson(data, new TypeToken<WSNotification<ProtocolMethods, SystemMethods.Notifications.EmptyMethod>>() {
                    }.getType());
                    if (systemSyncPushNotification != null) {
                        sendAck(compressed, systemSyncPushNotification.id);
                    }

                    String fcmToken = AppController.getInstance().getStringPref("pref_fcm", "");
                    if (!TextUtils.isEmpty(fcmToken)) {
                        AppController.getInstance().registerPushToken(fcmToken);
                    }
                    break;
                // Updates pushed live are applied with the gap check on (true), unlike updates
                // from a difference response.
                case notifySystemUpdates:
                    WSNotification systemUpdateNotification = gson.fromJson(data, new TypeToken<WSNotification<ProtocolMethods, SystemMethods.Notifications.SystemUpdates>>() {
                    }.getType());
                    if (systemUpdateNotification != null) {
                        sendAck(compressed, systemUpdateNotification.id);
                        saveUpdates((SessionsMethods.PublicUpdate) systemUpdateNotification.params, true);
                    }
                    break;
                // Email and phone changes, logout, push tokens, sessions, language, location and
                // trust responses only complete the pending request; none updates local state
                // here.
                case requestChangeEmail:
                    WSResponse changeEmailResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, ApiMethods.Request.ChangeEmail.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (changeEmailResponse != null)
                        receivedResponse(changeEmailResponse.id, changeEmailResponse.result == null ? changeEmailResponse.error : changeEmailResponse.result);
                    break;
                case requestChangePhone:
                    WSResponse changePhoneResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, ApiMethods.Request.ChangePhone.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (changePhoneResponse != null)
                        receivedResponse(changePhoneResponse.id, changePhoneResponse.result == null ? changePhoneResponse.error : changePhoneResponse.result);
                    break;
                case requestLogOut:
                    WSResponse requestLogOutResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, SessionsMethods.Request.LogOut.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (requestLogOutResponse != null)
                        receivedResponse(requestLogOutResponse.id, requestLogOutResponse.result == null ? requestLogOutResponse.error : requestLogOutResponse.result);
                    break;
                case requestAddPushToken:
                    WSResponse addPushTokenResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, SessionsMethods.Request.AddPushToken.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (addPushTokenResponse != null)
                        receivedResponse(addPushTokenResponse.id, addPushTokenResponse.result == null ? addPushTokenResponse.error : addPushTokenResponse.result);
                    break;
                case requestGetSessions:
                    WSResponse getSessionsResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, SessionsMethods.Request.GetSession.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (getSessionsResponse != null)
                        receivedResponse(getSessionsResponse.id, getSessionsResponse.result == null ? getSessionsResponse.error : getSessionsResponse.result);
                    break;
                case requestRemoveSession:
                    WSResponse removeSessionResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, SessionsMethods.Request.RemoveSession.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (removeSessionResponse != null)
                        receivedResponse(removeSessionResponse.id, removeSessionResponse.result == null ? removeSessionResponse.error : removeSessionResponse.result);
                    break;
                case requestSetLang:
                    WSResponse setLangResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, SessionsMethods.Request.SetLang.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (setLangResponse != null)
                        receivedResponse(setLangResponse.id, setLangResponse.result == null ? setLangResponse.error : setLangResponse.result);
                    break;
                case requestSetLocation:
                    WSResponse setLocationResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, SessionsMethods.Request.SetLocation.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (setLocationResponse != null)
                        receivedResponse(setLocationResponse.id, setLocationResponse.result == null ? setLocationResponse.error : setLocationResponse.result);
                    break;
                // Each update in the batch is applied in array order with the gap check off, after
                // the callback has run. The app-open counter moves from 1 to 2 on any difference
                // response, success or error; other values are left unchanged.
                case requestGetDifference:
                    WSResponse differenceResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, SessionsMethods.Request.GetDifference.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (differenceResponse != null) {
                        receivedResponse(differenceResponse.id, differenceResponse.result == null ? differenceResponse.error : differenceResponse.result);
                        if (differenceResponse.result != null) {
                            for (SessionsMethods.PublicUpdate publicUpdate : ((SessionsMethods.Request.GetDifference.Result) differenceResponse.result).updates) {
                                saveUpdates(publicUpdate, false);
                            }
                        }

                        if (AppController.getInstance().getIntPref("pref_app_open_count", 0) == 1)
                            AppController.getInstance().putIntPref("pref_app_open_count", 2);
                    }
                    break;
                case requestSetTrusted:
                    WSResponse setTrustedResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, SessionsMethods.Request.SetTrusted.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (setTrustedResponse != null)
                        receivedResponse(setTrustedResponse.id, setTrustedResponse.result == null ? setTrustedResponse.error : setTrustedResponse.result);
                    break;
                // Marks the session as unauthorised in preferences, drops the connection, and logs
                // out three seconds later on the main thread.
                case notifyUnauthorized:
                    AppController.getInstance().putStringPref("pref_un_auth", "unauthorized");
                    WebSocketClient.getInstance().disconnect(0, "notifyUnauthorized", false);
                    AppController.postToMainDelayed(() -> AppController.getInstance().logout("notifyUnauthorized"), 3000L);
                    break;
                // The internal-error frame is logged in full and the connection is dropped. Of the
                // four disconnects here, it is the only one that passes true as the third
                // argument.
                case notifyInternalError:
                    AppController.logError("notifyInternalError", data);
                    WebSocketClient.getInstance().disconnect(0, "notifyInternalError", true);
                    break;
                // This and the suspended case disconnect, then post a UI event on the main thread.
                // None of these four fatal cases parses the frame further or sends an ack.
                case notifyApiKeyUnauthorized:
                    WebSocketClient.getInstance().disconnect(0, "notifyApiKeyUnauthorized", false);
                    AppController.postToMain(()-> NotificationCenter.getInstance().postNotification(NotificationCenter.apiKeyUnauthorized));
                    break;
                case notifySuspended:
                    WebSocketClient.getInstance().disconnect(0, "notifySuspended", false);
                    AppController.postToMain(()-> NotificationCenter.getInstance().postNotification(NotificationCenter.accountSuspended));
                    break;

                // Auth code and password responses only reach the requester's callback. No token
                // or account is stored here, unlike in the ready notification.
                case requestAuthSendCode:
                    WSResponse sendCodeResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, SessionsMethods.Request.AuthSendCode.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (sendCodeResponse != null)
                        receivedResponse(sendCodeResponse.id, sendCodeResponse.result == null ? sendCodeResponse.error : sendCodeResponse.result);
                    break;
                case requestAuthValidate:
                    WSResponse authResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, SessionsMethods.Request.AuthValidCode.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (authResponse != null)
                        receivedResponse(authResponse.id, authResponse.result == null ? authResponse.error : authResponse.result);

                    break;
                case requestAuthPassword:
                    WSResponse authPasswordResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, SessionsMethods.Request.AuthWithPassword.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (authPasswordResponse != null)
                        receivedResponse(authPasswordResponse.id, authPasswordResponse.result == null ? authPasswordResponse.error : authPasswordResponse.result);

                    break;
                // A started application result is itself the Application and is stored as a
                // one-element array.
                case requestDocumentStart:
                    WSResponse startApplication = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, PassportMethods.Request.StartApplication.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (startApplication != null) {
                        receivedResponse(startApplication.id, startApplication.result == null ? startApplication.error : startApplication.result);
                        if (startApplication.result != null)
                            AccountStore.getInstance().onApplications(new PassportMethods.Application[]{(PassportMethods.Application) startApplication.result});
                    }
                    break;
                case requestDocumentReset:
                    WSResponse resetDocumentApp = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, PassportMethods.Request.ResetApplication.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (resetDocumentApp != null)
                        receivedResponse(resetDocumentApp.id, resetDocumentApp.result == null ? resetDocumentApp.error : resetDocumentApp.result);
                    break;
                case requestDocumentSubmitApp:
                    WSResponse submitAppDocument = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, PassportMethods.Request.SubmitApplication.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (submitAppDocument != null)
                        receivedResponse(submitAppDocument.id, submitAppDocument.result == null ? submitAppDocument.error : submitAppDocument.result);
                    break;
                case requestDocumentConfirm:
                    WSResponse confirmDocumentResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, PassportMethods.Request.ConfirmDocument.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (confirmDocumentResponse != null)
                        receivedResponse(confirmDocumentResponse.id, confirmDocumentResponse.result == null ? confirmDocumentResponse.error : confirmDocumentResponse.result);
                    break;
                case requestDocumentSubmit:
                    WSResponse submitDocumentResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, PassportMethods.Request.SubmitDocument.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (submitDocumentResponse != null)
                        receivedResponse(submitDocumentResponse.id, submitDocumentResponse.result == null ? submitDocumentResponse.error : submitDocumentResponse.result);
                    break;
                case requestDocumentGetSets:
                    WSResponse getDocumentSets = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, PassportMethods.Request.GetSets.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (getDocumentSets != null)
                        receivedResponse(getDocumentSets.id, getDocumentSets.result == null ? getDocumentSets.error : getDocumentSets.result);
                    break;
                case requestDocumentGetCountries:
                    WSResponse getPassportCountries = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, PassportMethods.Request.GetCountries.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (getPassportCountries != null)
                        receivedResponse(getPassportCountries.id, getPassportCountries.result == null ? getPassportCountries.error : getPassportCountries.result);
                    break;
                // Loaded applications go straight to AccountStore.onApplications. This path and
                // the two notifications below all feed that method, with single applications
                // wrapped in a one-element array.
                case requestDocumentGetApplication:
                    WSResponse getDocumentApp = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, PassportMethods.Request.GetApplication.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (getDocumentApp != null) {
                        receivedResponse(getDocumentApp.id, getDocumentApp.result == null ? getDocumentApp.error : getDocumentApp.result);
                        if (getDocumentApp.result != null) {
                            AccountStore.getInstance().onApplications(((PassportMethods.Request.GetApplication.Result) getDocumentApp.result).application);
                        }
                    }
                    break;
                // Application sync and change notifications are acked first, then stored only when
                // params are present.
                case notifyApplicationSync:
                    WSNotification documentAppSync = gson.fromJson(data, new TypeToken<WSNotification<ProtocolMethods, PassportMethods.Notifications.ApplicationSync>>() {
                    }.getType());
                    if (documentAppSync != null) {
                        sendAck(compressed, documentAppSync.id);
                        if (documentAppSync.params != null) {
                            AccountStore.getInstance().onApplications(((PassportMethods.Notifications.ApplicationSync) documentAppSync.params).applications);
                        }
                    }
                    break;
                case notifyApplicationChange:
                    WSNotification documentAppChange = gson.fromJson(data, new TypeToken<WSNotification<ProtocolMethods, PassportMethods.Notifications.ApplicationChangeStatus>>() {
                    }.getType());
                    if (documentAppChange != null) {
                        sendAck(compressed, documentAppChange.id);
                        if (documentAppChange.params != null) {
                            AccountStore.getInstance().onApplications(new PassportMethods.Application[]{(PassportMethods.Application) documentAppChange.params});
                        }
                    }
                    break;

                case requestCreateFolder:
                    WSResponse createFolderResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, FoldersMethods.Request.CreateFolder.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (createFolderResponse != null)
                        receivedResponse(createFolderResponse.id, createFolderResponse.result == null ? createFolderResponse.error : createFolderResponse.result);
                    break;
                case requestUpdateFolder:
                    WSResponse updateFolderResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, FoldersMethods.Request.UpdateFolder.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (updateFolderResponse != null)
                        receivedResponse(updateFolderResponse.id, updateFolderResponse.result == null ? updateFolderResponse.error : updateFolderResponse.result);
                    break;
                case requestFixFolder:
                    WSResponse fixFolderResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, FoldersMethods.Request.FixChannelToFolder.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (fixFolderResponse != null)
                        receivedResponse(fixFolderResponse.id, fixFolderResponse.result == null ? fixFolderResponse.error : fixFolderResponse.result);
                    break;
                case requestDeleteFolder:
                    WSResponse deleteFolderResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, FoldersMethods.Request.DeleteFolder.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (deleteFolderResponse != null)
                        receivedResponse(deleteFolderResponse.id, deleteFolderResponse.result == null ? deleteFolderResponse.error : deleteFolderResponse.result);
                    break;
                case requestGetFolders:
                    WSResponse getFoldersResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, FoldersMethods.Request.GetAll.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (getFoldersResponse != null)
                        receivedResponse(getFoldersResponse.id, getFoldersResponse.result == null ? getFoldersResponse.error : getFoldersResponse.result);
                    break;

                // Folder notifications are only acked; folder state is not updated from them here.
                case notifyCreateFolder:
                    WSNotification createFolderNotification = gson.fromJson(data, new TypeToken<WSNotification<ProtocolMethods, FoldersMethods.Notifications.CreateFolder>>() {
                    }.getType());
                    if (createFolderNotification != null) {
                        sendAck(compressed, createFolderNotification.id);
                    }
                    break;
                case notifyUpdateFolder:
                    WSNotification updateFolderNotification = gson.fromJson(data, new TypeToken<WSNotification<ProtocolMethods, FoldersMethods.Notifications.UpdateFolder>>() {
                    }.getType());
                    if (updateFolderNotification != null) {
                        sendAck(compressed, updateFolderNotification.id);
                    }
                    break;
                case notifyFixFolder:
                    WSNotification fixFolderNotification = gson.fromJson(data, new TypeToken<WSNotification<ProtocolMethods, FoldersMethods.Notifications.FixChannelToFolder>>() {
                    }.getType());
                    if (fixFolderNotification != null) {
                        sendAck(compressed, fixFolderNotification.id);
                    }
                    break;
                case notifyDeleteFolder:
                    WSNotification deleteFolderNotification = gson.fromJson(data, new TypeToken<WSNotification<ProtocolMethods, FoldersMethods.Notifications.DeleteFolder>>() {
                    }.getType());
                    if (deleteFolderNotification != null) {
                        sendAck(compressed, deleteFolderNotification.id);
                    }
                    break;

                // The current-plan result is handed to onBillingUpdate as a BillingUpdate, the
                // same handler the notifyBillingUpdate push uses. A type mismatch ends in the
                // generic catch after the callback has run.
                case requestCurrentPlan:
                    WSResponse currentPlanResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, BillingMethods.Request.GetCurrentPlan.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (currentPlanResponse != null) {
                        receivedResponse(currentPlanResponse.id, currentPlanResponse.result == null ? currentPlanResponse.error : currentPlanResponse.result);
                        if (currentPlanResponse.result != null)
                            AccountStore.getInstance().onBillingUpdate((BillingMethods.Notifications.BillingUpdate) currentPlanResponse.result);
                    }
                    break;
                // A balance result updates AccountStore after the callback has run.
                case requestGetBalance:
                    WSResponse getBalanceResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, BillingMethods.Request.GetBalance.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (getBalanceResponse != null) {
                        receivedResponse(getBalanceResponse.id, getBalanceResponse.result == null ? getBalanceResponse.error : getBalanceResponse.result);
                        if (getBalanceResponse.result != null)
                            AccountStore.getInstance().updateBalance((BillingMethods.Request.GetBalance.Result) getBalanceResponse.result);
                    }
                    break;
                // The remaining billing, search, greeting and payment responses only complete
                // their pending requests.
                case requestAvailablePlans:
                    WSResponse getAvailablePlansResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, BillingMethods.Request.GetAvailablePlans.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (getAvailablePlansResponse != null)
                        receivedResponse(getAvailablePlansResponse.id, getAvailablePlansResponse.result == null ? getAvailablePlansResponse.error : getAvailablePlansResponse.result);
                    break;
                case requestAvailableNumbers:
                    WSResponse requestAvailableNumbers = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, BillingMethods.Request.GetAvailableNumbers.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (requestAvailableNumbers != null)
                        receivedResponse(requestAvailableNumbers.id, requestAvailableNumbers.result == null ? requestAvailableNumbers.error : requestAvailableNumbers.result);
                    break;
                case requestSetForwarding:
                    WSResponse setForwardingResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, BillingMethods.Request.SetForwarding.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (setForwardingResponse != null)
                        receivedResponse(setForwardingResponse.id, setForwardingResponse.result == null ? setForwardingResponse.error : setForwardingResponse.result);
                    break;
                case requestGetPlans:
                    WSResponse getPlansResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, BillingMethods.Request.GetPlans.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (getPlansResponse != null)
                        receivedResponse(getPlansResponse.id, getPlansResponse.result == null ? getPlansResponse.error : getPlansResponse.result);
                    break;
                case requestRegisterPlan:
                    WSResponse registerPlanResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, BillingMethods.Request.RegisterPlan.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (registerPlanResponse != null)
                        receivedResponse(registerPlanResponse.id, registerPlanResponse.result == null ? registerPlanResponse.error : registerPlanResponse.result);
                    break;
                case requestGetCostumer:
                    WSResponse getCostumerResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, BillingMethods.Request.GetCustomer.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (getCostumerResponse != null)
                        receivedResponse(getCostumerResponse.id, getCostumerResponse.result == null ? getCostumerResponse.error : getCostumerResponse.result);
                    break;
                case requestRemovePlan:
                    WSResponse removePlanResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, BillingMethods.Request.CustomerPlanRemove.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (removePlanResponse != null)
                        receivedResponse(removePlanResponse.id, removePlanResponse.result == null ? removePlanResponse.error : removePlanResponse.result);
                    break;
                case notifyBillingUpdate:
                    WSNotification notifyBillingUpdate = gson.fromJson(data, new TypeToken<WSNotification<ProtocolMethods, BillingMethods.Notifications.BillingUpdate>>() {
                    }.getType());
                    if (notifyBillingUpdate != null) {
                        sendAck(compressed, notifyBillingUpdate.id);
                        if (notifyBillingUpdate.params != null)
                            AccountStore.getInstance().onBillingUpdate((BillingMethods.Notifications.BillingUpdate) notifyBillingUpdate.params);
                    }
                    break;
                // Customer updates are parsed with the BillingUpdate type but are only acked.
                case notifyCustomerUpdate:
                    WSNotification notifyCustomerUpdate = gson.fromJson(data, new TypeToken<WSNotification<ProtocolMethods, BillingMethods.Notifications.BillingUpdate>>() {
                    }.getType());
                    if (notifyCustomerUpdate != null) {
                        sendAck(compressed, notifyCustomerUpdate.id);
                    }
                    break;
                case requestGlobalSearch:
                    WSResponse globalSearchResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, ChannelMethods.Request.GlobalSearch.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (globalSearchResponse != null)
                        receivedResponse(globalSearchResponse.id, globalSearchResponse.result == null ? globalSearchResponse.error : globalSearchResponse.result);
                    break;
                case requestCheckUrl:
                    WSResponse checkUrlResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, ChannelMethods.Request.CheckUrl.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (checkUrlResponse != null)
                        receivedResponse(checkUrlResponse.id, checkUrlResponse.result == null ? checkUrlResponse.error : checkUrlResponse.result);
                    break;
                case requestGreetingGet:
                    WSResponse greetingGetResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, GreetingMethods.Request.GreetingGet.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (greetingGetResponse != null)
                        receivedResponse(greetingGetResponse.id, greetingGetResponse.result == null ? greetingGetResponse.error : greetingGetResponse.result);
                    break;
                case requestGreetingSet:
                    WSResponse greetingSetResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, GreetingMethods.Request.GreetingSet.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (greetingSetResponse != null)
                        receivedResponse(greetingSetResponse.id, greetingSetResponse.result == null ? greetingSetResponse.error : greetingSetResponse.result);
                    break;
                case requestGreetingAdd:
                    WSResponse greetingAddResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, GreetingMethods.Request.GreetingAdd.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (greetingAddResponse != null)
                        receivedResponse(greetingAddResponse.id, greetingAddResponse.result == null ? greetingAddResponse.error : greetingAddResponse.result);
                    break;
                case requestGreetingRemove:
                    WSResponse greetingRemoveResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, GreetingMethods.Request.GreetingRemove.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (greetingRemoveResponse != null)
                        receivedResponse(greetingRemoveResponse.id, greetingRemoveResponse.result == null ? greetingRemoveResponse.error : greetingRemoveResponse.result);
                    break;
                case requestCardPayment:
                    WSResponse cardPaymentResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, PaymentMethods.Request.CardPayment.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (cardPaymentResponse != null)
                        receivedResponse(cardPaymentResponse.id, cardPaymentResponse.result == null ? cardPaymentResponse.error : cardPaymentResponse.result);
                    break;
                case requestGooglePay:
                    WSResponse googlePayResponse = gson.fromJson(data, new TypeToken<WSResponse<ProtocolMethods, PaymentMethods.Request.GooglePayPayment.Result, WSObjects.WSError>>() {
                    }.getType());
                    if (googlePayResponse != null)
                        receivedResponse(googlePayResponse.id, googlePayResponse.result == null ? googlePayResponse.error : googlePayResponse.result);
                    break;
                // Methods the enum knows but this switch does not handle are only logged. They get
                // no ack and complete no pending request, so a request of that kind ends by
                // timeout.
                default:
                    Log.d(TAG, "receivedData: default");
                    break;
            } else {
                // A frame whose method is missing or unknown is logged and, while connected,
                // reported to the server as METHOD_NOT_FOUND.
                Log.e(TAG, "METHOD_NULL: " + data);
                if (WebSocketClient.connected)
                    AppController.getInstance().sendSystemReport("Method not found", data, "METHOD_NOT_FOUND");
            }
        } catch (JsonParseException e) {
            // Malformed JSON: the message is reported and the offending frame is written to the
            // error log.
            AppController.logError("JsonError", e.getMessage());
            Log.e(TAG, "receivedData:JsonParse ", e);
            Log.e(TAG, ": " + data);
        } catch (IncompatibleClassChangeError e) {
            // IncompatibleClassChangeError is an Error, not an Exception, so it needs its own
            // catch to be logged instead of propagating.
            AppController.logError("JsonError", e.getMessage());
            Log.e(TAG, "receivedData:ClassChange ", e);
        } catch (Exception e) {
            // Everything else is reported here and the frame is dropped, including
            // ClassCastException from the result casts and NullPointerException from handlers.
            AppController.logError("JsonError", e.getMessage());
            Log.e(TAG, "receivedData: ", e);
        }
    }


    /**
     * Applies one PublicUpdate. compressed selects gap checking: with true, an update more than
     * one past the stored sequence triggers a catch-up instead of being applied. Each present part
     * then goes to its owner in a fixed order: channels, messages, profiles, call states, embedded
     * frames, contacts. A null update does nothing.
     */
    public void saveUpdates(SessionsMethods.PublicUpdate update, boolean compressed) {
        if (update != null) {
            // -1 means no sequence is stored yet. With the gap check, seq 0 is applied, but seq 1
            // already counts as a gap because 1 > -1 + 1.
            int mySeq = AppController.getInstance().getIntPref("pref_seq_id", -1);

            // A gap in the sequence means updates were missed: fetch the difference instead
            if (compressed && update.seq > mySeq + 1) {
                // Order matters: getDifference reads pref_seq_id before the next line stores the
                // new value. Example: stored 10, update seq 12. Since 12 > 11, the difference is
                // requested from 10, the stored value becomes 12, and this update is not applied
                // here.
                getDifference(null);
                AppController.getInstance().putIntPref("pref_seq_id", update.seq);
                Log.d(TAG, "saveUpdates: MISSED UPDATES mySeq: " + mySeq + " newSeq: " + update.seq);
                return;
            }

            // The stored sequence only moves forward. Example: stored 10, seq 11 stores 11. Seq 7
            // from a difference batch is still applied but leaves 10 in place.
            if (update.seq > mySeq)
                AppController.getInstance().putIntPref("pref_seq_id", update.seq);

            // Channels are handed to ChatManager before messages from the same update.
            if (update.channel != null) {
                ChatManager.getInstance().saveChannels(update.channel);
            }
            if (update.message != null) {
                ChatManager.getInstance().onPublicMessagesReceived(update.message);
            }
            if (update.profile != null) {
                AccountStore.getInstance().saveProfilesAsync(update.profile, null);
            }
            // Each call state goes to CallManager in turn, in array order.
            if (update.call != null) {
                for (CallMethods.PublicCall publicCall : update.call) {
                    CallManager.getInstance().handleCallState(publicCall);
                }
            }


            // Each entry is a Base64 frame, decoded with flags 0 and the platform default charset.
            // It is fed back through receivedData with compressed false, so it is dispatched like
            // a live frame but never acked. Malformed Base64 makes decode throw
            // IllegalArgumentException out of this method.
            if (update.other != null) {
                for (String item : update.other) {
                    receivedData(new String(Base64.decode(item, 0)), false);
                }
            }

            // Contacts are saved last, after any embedded frames have been dispatched.
            if (update.contact != null) {
                ContactsRepository.getInstance().saveContacts(update.contact);
            }
        }
    }

    /**
     * Sends every stored request not yet marked as sent, while the socket is connected. sended
     * takes the boolean returned by sendRequest, so an entry whose send fails stays unsent and is
     * tried again on the next flush. ConcurrentHashMap iteration tolerates concurrent changes and
     * may or may not see entries added during the loop.
     */
    public void sendQueuedRequests() {
        if (WebSocketClient.connected) {
            for (WebsocketRequest obj : requests.values()) {
                // Entries already sent are skipped, so only unsent entries go out.
                if (obj.sended) continue;
                Log.d(TAG, "sendRequest: " + obj.data.toString());
                obj.sended = WebSocketClient.getInstance().sendRequest(obj.data);
            }
        }
    }

    /**
     * Registers one request and sends it if possible. The id is upper-cased for both the wire
     * request and the map key. A null id throws in the WSRequest constructor before any timer
     * exists and is only logged. A Timer fires once after timeOut milliseconds, counted from this
     * call, including time spent queued while disconnected. Unless receivedResponse got there
     * first, it calls back on the timer thread with WSError(-2, "TimeOut") and removes the entry.
     */
    public void sendRequest(final ProtocolMethods method, final WSObjects.WSObject params, final String id, final long timeOut, final CallBack callBack) {
        try {
            WSRequest request = new WSRequest(method, params, id);
            // Each request gets its own Timer, and so its own background thread. The timer is
            // cancelled either by its own task on timeout or by receivedResponse.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Timed-out acks are not logged; every other method's timeout is.
                    if (!method.equals(ProtocolMethods.sendAck))
                        Log.d(TAG, "Timeout method: " + method.name());

                    if (callBack != null)
                        callBack.onResponse(new WSObjects.WSError(-2, "TimeOut"));

                    timer.cancel();

                    // Upper-cased to match the put below. If a response already removed the entry,
                    // remove does nothing.
                    requests.remove(id.toUpperCase());
                }
            }, timeOut);

            // The request is serialised by a Gson built with the same adapter registration as the
            // parser in receivedData.
            GsonBuilder builder = new GsonBuilder().registerTypeHierarchyAdapter(WSObjects.WSObject.class, new AnnotatedDeserializer());
            String jsonRequest = builder.create().toJson(request);

            // The JSON is stored as bytes in the platform default charset. The callback is held
            // weakly inside WebsocketRequest, while the timer task above captures it directly.
            WebsocketRequest requestData = new WebsocketRequest(ByteString.of(jsonRequest.getBytes()), callBack, timer);
            // The entry is stored before sending, so a response that arrives immediately can still
            // find it.
            requests.put(id.toUpperCase(), requestData);

            // When disconnected, the entry waits with sended false until sendQueuedRequests runs,
            // for example when the ready notification arrives, unless the timer removes it first.
            if (WebSocketClient.connected) {
                Log.d(TAG, "sendRequest: " + method.name() + " time: " + System.currentTimeMillis());
                requestData.sended = WebSocketClient.getInstance().sendRequest(requestData.data);
            } else {
                Log.d(TAG, "sendRequest: ws not connected");
            }

        } catch (Exception e) {
            // Failures are only logged. The caller still gets a TimeOut callback if the timer was
            // scheduled before the exception.
            AppController.logError("sendRequest", e.getMessage());
        }
    }

    /**
     * Receives the typed result, the server's WSError, or a WSError with code -2 and message
     * TimeOut. It is invoked on the thread running receivedData or on the request's Timer thread.
     */
    public interface CallBack {
        void onResponse(WSObjects.WSObject object);
    }


    /**
     * Every frame is parsed into this type first, only to read the method name. WSResponse and
     * WSNotification do the full parse afterwards.
     */
    public static class WSMethod implements WSObjects.WSObject {
        @JsonRequired
        public ProtocolMethods method;
        public Object params;
    }

    /**
     * Outgoing request envelope: version 1.0, an upper-cased id that identifies the matching
     * response, the method, and its params.
     */
    public static class WSRequest<Method extends ProtocolMethods, Params extends WSObjects.WSObject> {
        @JsonRequired
        public double version = 1.0;
        @JsonRequired
        public String id;
        @JsonRequired
        public Method method;

        @JsonRequired
        public Params params;

        public WSRequest(Method m, Params p, String id) {
            // Upper-casing here makes the wire id match the map key that sendRequest uses.
            this.id = id.toUpperCase();
            this.method = m;
            this.params = p;
        }
    }

    /**
     * Incoming response envelope. receivedData passes result when it is non-null and error
     * otherwise, so a frame with neither delivers null to the callback.
     */
    public static class WSResponse<Method extends ProtocolMethods, Params extends WSObjects.WSObject, Error extends WSObjects.WSError> {
        @JsonRequired
        public Method method;

        @JsonRequired
        public double version = 1.0;

        /**
         * Optional here; a response without an id completes no pending request.
         */
        public String id;

        public Params result;

        public Error error;

    }

    /**
     * Incoming notification envelope; when id is present, it is echoed back in the ack.
     */
    public static class WSNotification<Method extends ProtocolMethods, Params extends WSObjects.WSObject> {
        @JsonRequired
        public Method method;

        @JsonRequired
        public double version = 1.0;

        /**
         * Optional; notifications without an id are still processed but never acked.
         */
        public String id;

        @JsonRequired
        public Params params;
    }

    /**
     * Pending-request record kept in the requests map: the serialised bytes to resend, whether a
     * send succeeded, the weakly held callback, and the timeout timer that receivedResponse
     * cancels.
     */
    public static class WebsocketRequest {
        /**
         * Set from the return value of WebSocketClient.sendRequest; sendQueuedRequests resends
         * only entries where this is false.
         */
        public boolean sended = false;
        public ByteString data;
        /**
         * A weak reference, so the record alone does not keep the callback's owner alive;
         * receivedResponse skips a cleared reference.
         */
        public WeakReference<CallBack> callBack;
        /**
         * Cancelled by receivedResponse when a reply arrives, or by its own task on timeout.
         */
        public Timer timer;

        public WebsocketRequest(ByteString d, CallBack c, Timer t) {
            this.data = d;
            this.callBack = new WeakReference<>(c);
            this.timer = t;
        }
    }
}
