/*
 * Coordinates voice, video and conference calls for the whole process by pairing WebSocket
 * signaling requests with the WebRTC peer connections that each CallObject wraps. Outgoing calls
 * go through sendCallInvite, then startCall, which waits for the socket and retries if needed,
 * then createPeerConnection, and finally requestCall, which sends the SDP offer after a delay.
 * Incoming calls arrive through onRemoteInvite or handleCallState, are acknowledged with a
 * CallReceived request, and start ringing in handleCallReceivedResult until answerCall or
 * declineCall runs. Server notifications rewrite each call's participant maps and post
 * NotificationCenter events on the main thread. Each CallObject reports back through the
 * CallListener callbacks, and onStateChanged drives tones, audio routing and removal from the
 * shared calls list.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import app.utils.protocols.BillingMethods;
import app.utils.protocols.CallMethods;
import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.WSObjects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.data.contact.ContactsRepository;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.protocol.WebSocketProtocol;
import tj.takom.salom.voip.CallActivity;
import tj.takom.salom.voip.CallAudioManager;
import tj.takom.salom.voip.CallObject;
import tj.takom.salom.voip.CallService;

/**
 * Implements CallObject.CallListener because every CallObject built here receives this manager as
 * its last constructor argument, so state, SDP, ICE and stats callbacks come back into the methods
 * below.
 */
public class CallManager
        implements CallObject.CallListener {

    /**
     * Account id of this device's user, refreshed from ChatManager when the singleton is first
     * built, on each incoming invite and on each outgoing invite. Incoming participant lists are
     * split into local and remote entries by comparing against it. Several paths call equals on it
     * directly, so it must be non-null by the time server events arrive.
     */
    public static String localAccountId;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed manager
     * to other threads.
     */
    public static volatile CallManager instance;
    /**
     * Stays null until an incoming call rings or an outgoing invite creates one; every outgoing
     * invite replaces it. answerCall dereferences it without a check, so it relies on
     * handleCallReceivedResult having created it first.
     */
    public CallAudioManager audioManager;
    /**
     * Copy-on-write because network callbacks, timer threads and the main thread iterate it while
     * others add and remove calls. Index 0 is what getActiveCall treats as the current call, and
     * handleCallReceivedResult only adds a peer call when the list is empty.
     */
    public final List<CallObject> calls = new CopyOnWriteArrayList<>();
    public final CallTonePlayer tonePlayer = new CallTonePlayer();
    /**
     * Milliseconds spent waiting for the socket before placing an outgoing call. It grows by 200
     * on each retry and returns to 0 on success or give-up, and it is shared by all calls.
     */
    public int retryElapsedMs = 0;
    /**
     * Counts ping retries after a -2 error so that only one back-to-back retry happens; any
     * response that is not retried resets it.
     */
    public int pingRetries = 0;

    /**
     * The static helper here and the three below let the anonymous TimerTasks in scheduleCallRetry
     * and requestCall reach instance methods. notifyCallStatus sends a Bye request rather than
     * posting a notification.
     */
    public static void startCallFromRetry(CallManager manager, CallObject callObject, String str) {
        manager.startCall(callObject, str);
    }

    public static void notifyConferenceState(CallManager manager, String str, boolean z, ArrayList arrayList) {
        manager.notifyCallChanged(str, z, arrayList);
    }

    public static void notifyCallStatus(CallManager manager, String str, String str2, String str3) {
        manager.sendBye(str, str2, str3);
    }

    public static void reportCallError(CallManager manager, WSObjects.WSError wSError) {
        manager.reportError(wSError);
    }

    /**
     * Double-checked locking: the outer read avoids locking once the instance exists, and the
     * inner read stops two racing threads from each creating a manager. localAccountId is
     * refreshed only when the first read sees null.
     */
    public static CallManager getInstance() {
        CallManager localInstance = instance;
        if (localInstance == null) {
            localAccountId = ChatManager.getAccountId();
            synchronized (CallManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    localInstance = new CallManager();
                    instance = localInstance;
                }
            }
        }
        return localInstance;
    }

    /**
     * Builds the single broadcast receiver that turns notification actions, cellular call state,
     * screen-off and connectivity loss into call operations. It is registered on the application
     * context, so it stays active as long as the process does.
     */
    public CallManager() {

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A custom _CALL_ACTION_ broadcast without a CALL_ACTION_CALL_ID extra is dropped
                // here. The phone-state, screen-off and connectivity actions apply to the active call.
                if (intent.getAction() == null)return;
                // Notification actions name their call explicitly. System broadcasts carry no such
                // extra and fall back to the active call; when no call exists they are ignored.
                String callId = intent.getStringExtra("CALL_ACTION_CALL_ID");
                if (callId == null) {
                    CallObject activeCall = getActiveCall();
                    if (intent.getAction().startsWith("_CALL_ACTION_") || activeCall == null) return;
                    callId = activeCall.callId;
                }

                // May be null if the call already ended. hangUp, declineCall, answerCall and
                // onScreenOff all return quietly on null.
                CallObject callObject = findCallById(callId);

                Log.d("CallManager", "onReceive: " + intent.getAction() + " " + callObject);

                if ("_CALL_ACTION_HANGUP".equals(intent.getAction())) {
                    hangUp(callObject);
                } else if ("_CALL_ACTION_DECLINE".equals(intent.getAction())) {
                    declineCall(callObject);
                } else if ("_CALL_ACTION_ANSWER".equals(intent.getAction())) {
                    answerCall(callObject);
                } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
                    String extra = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                    // An OFFHOOK state means a cellular call was picked up or dialed, so the app
                    // call is hung up. The RINGING and IDLE states leave the app call alone.
                    if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(extra)) {
                        Log.d("CallManager", "onReceive: disconnect with true");
                        hangUp(callObject);
                    }
                } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    onScreenOff(callId);
                } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    // CONNECTIVITY_ACTION fires on any network change, including switching
                    // networks. The call is dropped only when no network is connected after the
                    // change.
                    if (!ViewUtils.isNetworkConnected(AppController.getInstance())) {
                        Log.d("CallManager", "onReceive: CONNECTIVITY_ACTION network not active disconnect with false");
                        hangUp(callObject);
                    }
                }
            }
        };

        // Both the custom notification actions and the system actions share one filter, so the
        // receiver above has to tell them apart by action string.
        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction("_CALL_ACTION_ANSWER");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("_CALL_ACTION_DECLINE");
        filter.addAction("_CALL_ACTION_HANGUP");
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // From API 33 a registration must state whether it is exported; RECEIVER_NOT_EXPORTED
        // keeps the custom _CALL_ACTION_ broadcasts limited to this app, while system broadcasts
        // are still delivered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            AppController.getInstance().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            AppController.getInstance().registerReceiver(receiver, filter);
        }
    }

    public List<CallObject> getCalls() {
        return calls;
    }

    /**
     * Accepts an incoming call. It proceeds only when the call came from a remote offer and
     * connectTime is still 0, which makes repeated answer taps and answers on outgoing calls
     * no-ops. The ringtone is released before that check, so even a rejected tap silences it.
     * Conferences are joined with CreateConference and peer calls are answered with AnswerRequest.
     * Both carry the local answer SDP and a 10000 ms timeout, and their results are handled by
     * onConferenceCreated and onAnswerResult.
     */
    public void answerCall(CallObject callObject) {
        tonePlayer.release();
        if (callObject == null || !callObject.hasRemoteOffer || callObject.connectTime != 0) {
            return;
        }

        // Passes true for audio-only calls and false for video calls. audioManager must already
        // exist here, which handleCallReceivedResult ensures before an incoming call rings.
        audioManager.setDefaultDevice(!callObject.isVideoCall);

        // The answer SDP is produced by the createPeerConnection(null) call made when the incoming
        // call started ringing. If it is not ready yet, the branch below hangs up instead of
        // answering.
        SessionDescription localDescription = callObject.getLocalDescription2();

        if (localDescription != null) {
            CallMethods.SDP sdp = new CallMethods.SDP(localDescription.description, "answer");
            if (callObject.isConference()) {
                CallMethods.Request.CreateConference createConference = new CallMethods.Request.CreateConference(
                        callObject.sessionId,
                        callObject.accountId,
                        true,
                        false,
                        false,
                        sdp
                );
                WebSocketClient.getInstance().sendRequest(ProtocolMethods.ConferenceCreateRequest, createConference, 10000, response -> onConferenceCreated(callObject, response));
            } else {
                // Video is offered only when the call is a video call and the camera permission is
                // granted. A video call answered without the permission is therefore sent as
                // audio-only.
                boolean hasPermission = ViewUtils.hasCameraPermission(AppController.getInstance());
                CallMethods.Request.AnswerRequest answerRequest = new CallMethods.Request.AnswerRequest(
                        callObject.sessionId,
                        callObject.callId,
                        sdp,
                        true,
                        hasPermission && callObject.isVideoCall,
                        false
                );
                WebSocketClient.getInstance().sendRequest(ProtocolMethods.CallAnswerRequest, answerRequest, 10000, response -> onAnswerResult(callObject, response));
            }
        } else {
            // Without a local description nothing was sent, so the call is hung up and CONNECTING
            // is never set.
            AppController.logError("CALL_ANSWER", "localSDP = null");
            hangUp(callObject);
            return;
        }

        // This runs only after an answer or join request was sent.
        callObject.setState("CONNECTING");
        // CallActivity is launched only on API 21 and later; below that, the state change above is
        // the only effect.
        if (Build.VERSION.SDK_INT >= 21) {
            CallActivity.startCall(AppController.getInstance(), callObject.callId);
        }
    }

    /**
     * On success the join is confirmed locally: CONNECTING, periodic updates and the callAnswered
     * flag that hangUp later checks. A server error is reported to the UI and then ends the call.
     */
    private void onConferenceCreated(CallObject callObject, WSObjects.WSObject wSObject) {
        if (wSObject instanceof CallMethods.Request.CreateConference.Result) {
            callObject.setState("CONNECTING");
            callObject.startPeriodicUpdates();
            callObject.callAnswered = true;
        } else if (wSObject instanceof WSObjects.WSError) {
            reportError((WSObjects.WSError) wSObject);
            hangUp(callObject);
        }
    }

    /**
     * The call is marked answered only after the server accepts the answer. Candidates queued
     * while the request was pending are drained before the server's own candidate lists in the
     * result are applied.
     */
    private void onAnswerResult(CallObject callObject, WSObjects.WSObject wSObject) {
        if (wSObject instanceof CallMethods.Request.AnswerRequest.Result) {
            CallMethods.Request.AnswerRequest.Result result = (CallMethods.Request.AnswerRequest.Result) wSObject;
            callObject.drainQueuedCandidatesAsync();
            callObject.startPeriodicUpdates();
            callObject.callAnswered = true;
            addIceCandidates(callObject, result.didGenerateCandidate, result.didRemoveCandidate);
        } else if (wSObject instanceof WSObjects.WSError) {
            reportError((WSObjects.WSError) wSObject);
            hangUp(callObject);
        }
    }

    /**
     * Converts signaling candidates into WebRTC IceCandidate objects; note that the constructor
     * order here (mid, line index, sdp) differs from the CallMethods order. Either array may be
     * null and is then skipped. The removed list is converted in full but only applied when it has
     * at least one entry, so an empty array leads to no removeRemoteIceCandidates call.
     */
    public final void addIceCandidates(CallObject callObject, CallMethods.IceCandidate[] generated,
            CallMethods.IceCandidate[] removed) {
        if (generated != null) {
            for (CallMethods.IceCandidate candidate : generated) {
                callObject.addRemoteIceCandidate(new IceCandidate(candidate.sdpMid, candidate.sdpMLineIndex.intValue(), candidate.sdp));
            }
        }
        if (removed != null) {
            int length = removed.length;
            IceCandidate[] removedCandidates = new IceCandidate[length];
            for (int i = 0; i < length; i++) {
                CallMethods.IceCandidate candidate = removed[i];
                removedCandidates[i] = new IceCandidate(candidate.sdpMid, candidate.sdpMLineIndex.intValue(), candidate.sdp);
            }
            if (length > 0) {
                callObject.removeRemoteIceCandidates(removedCandidates);
            }
        }
    }

    /**
     * Ends a call locally and, if needed, remotely. A Bye with HANG_UP is sent only when
     * periodicStarted is true; onRemoteBye clears that flag so the server's own Bye is not echoed
     * back. disconnect runs whatever the flag says, and null input is ignored.
     */
    public void hangUp(CallObject callObject) {
        if (callObject != null) {
            if (callObject.periodicStarted) {
                sendBye(callObject.callId, callObject.sessionId, "HANG_UP");
            }
            callObject.disconnect();
            // For a conference this device started (no remote offer) that reached the answered
            // state, a balance request is posted on the main thread after hanging up.
            if (!callObject.hasRemoteOffer && callObject.callAnswered && "conference".equals(callObject.callType)) {
                AppController.postToMain(() -> {
                    WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestGetBalance, new BillingMethods.Request.GetBalance());
                });
            }
        }
    }

    /**
     * Mirrors answerCall's guard, so only a still-unanswered incoming call can be declined. Unlike
     * hangUp, it sends the DECLINE Bye without checking periodicStarted, because the incoming call
     * never started periodic updates through this path.
     */
    public void declineCall(CallObject callObject) {
        tonePlayer.release();
        if (callObject == null || callObject.connectTime != 0 || !callObject.hasRemoteOffer) {
            return;
        }

        sendBye(callObject.callId, callObject.sessionId, "DECLINE");
        callObject.disconnect();
    }

    /**
     * Sends a Bye with no timeout argument and an empty callback, so the call proceeds the same
     * whether the server accepts or rejects it.
     */
    public final void sendBye(String callId, String sessionId, String reason) {
        CallMethods.Request.ByeRequest byeRequest = new CallMethods.Request.ByeRequest(sessionId, callId, reason);
        WebSocketClient.getInstance().sendRequest(ProtocolMethods.CallByeRequest, byeRequest, response -> {
        });
    }

    /**
     * Reacts only to the headset hook key; every other key code returns at once.
     */
    public void onMediaKeyEvent(KeyEvent keyEvent) {
        CallObject callObject;
        if (keyEvent.getKeyCode() != KeyEvent.KEYCODE_HEADSETHOOK) {
            return;
        }

        callObject = getActiveCall();

        if (keyEvent.getAction() == KeyEvent.ACTION_UP && callObject != null) {
            if (callObject.hasRemoteOffer) {
            } else {
            }
        }
    }

    /**
     * Turning the screen off while an incoming call is still unanswered (connectTime 0) silences
     * the ringtone. The call itself keeps ringing and can still be answered.
     */
    public void onScreenOff(String callId) {
        CallObject callObject = findCallById(callId);
        if (callObject != null) {
            if (callObject.hasRemoteOffer) {
                if (callObject.connectTime == 0) {
                    tonePlayer.release();
                }
            }
        }
    }

    /**
     * Sends free-form call info for a tracked call. An unknown call id or a null payload sends
     * nothing, and the fourth CallModify-style field is always null.
     */
    public void sendCallInfo(String str, String str2) {
        CallObject findCallById = findCallById(str);
        if (findCallById == null || str2 == null) {
            return;
        }
        CallMethods.Request.CallInfo callInfo = new CallMethods.Request.CallInfo(
                findCallById.callId,
                findCallById.sessionId,
                str2,
                null
        );
        WebSocketClient.getInstance().sendRequest(ProtocolMethods.CallInfoRequest, callInfo);
    }

    /**
     * Changes the local audio track at once, then tells the server 300 ms later on the main
     * thread. In a conference it also updates this user's own participant entry and reports that
     * entry as changed.
     */
    public void setAudioEnabled(String callId, boolean enabled) {
        CallObject call = findCallById(callId);
        if (call != null) {
            // Enabling audio sends the request action "unMute". The modify request follows 300 ms
            // later on the main thread.
            call.setAudioEnabledAsync(enabled);
            AppController.postToMainDelayed(() -> {
                String action = enabled ? "unMute" : "mute";
                modifyCall(call.callId, call.sessionId, action, null, null);

                if (call.isConference()) {
                    // The local entry is looked up in participantsByTag under localAccountId,
                    // where sendCallInvite and the conference join paths place it. If it is
                    // missing, only the modify request is sent and no change event is posted.
                    CallObject.Participant participant = call.participantsByTag.get(localAccountId);
                    if (participant != null) {
                        participant.mediaDirection = enabled ? "active" : "muted";
                        ArrayList<String> arrayList = new ArrayList<>();
                        arrayList.add(localAccountId);
                        notifyCallChanged(callId, false, arrayList);
                    }
                }
            }, 300);
        }
    }

    /**
     * Same pattern as setAudioEnabled, with a 100 ms delay, the actions resumeVideo and
     * pauseVideo, and no participant bookkeeping.
     */
    public void setVideoEnabled(String callId, boolean enabled) {
        CallObject call = findCallById(callId);
        if (call != null) {
            call.setVideoEnabledAsync(enabled);
            AppController.postToMainDelayed(() -> {
                String action = enabled ? "resumeVideo" : "pauseVideo";
                modifyCall(call.callId, call.sessionId, action, null, null);
            }, 100);
        }
    }

    /**
     * Upgrades the found call to video and then enables the video track, in that order, so the
     * enable applies to the upgraded session. Unknown ids are ignored.
     */
    public void resetVideo(String str) {
        CallObject findCallById = findCallById(str);
        if (findCallById != null) {
            findCallById.upgradeToVideo();
            findCallById.setVideoEnabledAsync(true);
        }
    }

    /**
     * Forwards to switchCameraAsync on the found call; unknown ids are ignored.
     */
    public void holdCall(String str) {
        CallObject findCallById = findCallById(str);
        if (findCallById != null) {
            findCallById.switchCameraAsync();
        }
    }

    /**
     * Asks the server to add the given account ids to a conference, with a 10000 ms timeout. An
     * empty list logs the same message as an unknown call and sends nothing. The list itself must
     * not be null, since size is read directly.
     */
    public void inviteParticipants(String str, ArrayList<String> arrayList) {
        CallObject findCallById = findCallById(str);
        if (findCallById == null || arrayList.size() <= 0) {
            Log.e("CallManager", "inviteNewPersons: call not found");
            return;
        }
        CallMethods.Request.ConferenceInvite conferenceInvite = new CallMethods.Request.ConferenceInvite(str, findCallById.sessionId, arrayList.toArray(new String[arrayList.size()]));
        WebSocketClient.getInstance().sendRequest(ProtocolMethods.ConferenceInviteParticipant, conferenceInvite, 10000, response -> {
            handleConferenceInvite(findCallById, response);
        });
    }

    /**
     * Removes a participant from a conference roster. A pending entry in participantsByKey is
     * removed first; only if none exists there is the connected entry in participantsByTag
     * removed, and the change flag is set to true. When that leaves the connected map empty, the
     * local entry is moved from the pending map into it, so the roster keeps at least this user.
     */
    public void removeFromConference(String str, String str2) {
        CallObject findCallById = findCallById(str);
        if (findCallById == null) {
            Log.e("CallManager", "removeFromConference: Call not found");
            return;
        }
        CallObject.Participant remove = findCallById.participantsByKey.remove(str2);
        boolean z = false;
        if (remove == null) {
            findCallById.participantsByTag.remove(str2);
            if (findCallById.participantsByTag.size() == 0) {
                CallObject.Participant participant = findCallById.participantsByKey.get(localAccountId);
                if (participant != null) {
                    findCallById.participantsByKey.remove(localAccountId);
                }
                findCallById.participantsByTag.put(localAccountId, participant);
            }
            z = true;
        }
        notifyCallChanged(str, z, null);
    }

    /**
     * Applies a server call event to the call found by channel. For conferences, each remote
     * participant is placed in participantsByTag when CONNECTED and in participantsByKey
     * otherwise. The change flag becomes true whenever an entry is created or moves between maps,
     * and ids whose media or state changed are collected for the change event. For peer calls only
     * existing entries are refreshed, and an outgoing call follows the remote side's state.
     */
    public void onCallEvent(final CallMethods.PublicCall publicCall) {
        Log.d("CallManager", "notificationCallEvent");
        CallObject findCallByChannel = findCallByChannel(publicCall.channel);
        if (findCallByChannel != null) {
            ArrayList<String> arrayList = new ArrayList<>();
            boolean z = false;
            if (findCallByChannel.isConference()) {
                CallMethods.CallParticipant[] callParticipantArr = publicCall.participants;
                if (callParticipantArr != null) {
                    for (CallMethods.CallParticipant callParticipant : callParticipantArr) {
                        CallObject.Participant info = null;
                        // participant accountID must be non-null here because equals is called on
                        // it. The local user's own entry is never moved between maps in this loop.
                        if (callParticipant.accountID.equals(localAccountId)) {
                            info = findCallByChannel.participantsByTag.get(callParticipant.accountID);

                            // If the server reports this user as muted while local audio is on,
                            // the mute is applied locally on the main thread and EVENT_CALL_MUTE
                            // tells the UI.
                            if ("muted".equals(callParticipant.audio) && findCallByChannel.audioEnabled) {
                                AppController.postToMain(() -> {
                                    findCallByChannel.setAudioEnabledAsync(false);
                                    NotificationCenter.getInstance().postNotification(NotificationCenter.EVENT_CALL_MUTE);
                                });
                            }
                        } else if (callParticipant.state.equals("CONNECTED")) {
                            info = findCallByChannel.participantsByTag.get(callParticipant.accountID);

                            // Coming from pending to connected: an existing pending entry is
                            // reused unless it is flagged isSilent, in which case a fresh one is
                            // built. Either way it ends up only in participantsByTag.
                            if (info == null) {
                                z = true;

                                info = findCallByChannel.participantsByKey.get(callParticipant.accountID);
                                if (info == null || info.isSilent) {
                                    info = ContactsRepository.getInstance().buildCallInfo(null, callParticipant.accountID);
                                }

                                findCallByChannel.participantsByTag.put(callParticipant.accountID, info);
                                findCallByChannel.participantsByKey.remove(callParticipant.accountID);
                            }
                        } else {
                            info = findCallByChannel.participantsByTag.get(callParticipant.accountID);
                            // A participant that is not connected and is not yet known gets a new
                            // pending entry. One that was connected moves back to
                            // participantsByKey, and both cases set the change flag.
                            if (info == null) {
                                info = findCallByChannel.participantsByKey.get(callParticipant.accountID);
                                if (info == null) {
                                    z = true;
                                    info = ContactsRepository.getInstance().buildCallInfo(null, callParticipant.accountID);
                                    findCallByChannel.participantsByKey.put(callParticipant.accountID, info);
                                }
                            } else {
                                z = true;
                                findCallByChannel.participantsByKey.put(callParticipant.accountID, info);
                                findCallByChannel.participantsByTag.remove(callParticipant.accountID);
                            }
                        }

                        if (info != null) {

                            // talking counts as a change on every event, so a participant who
                            // keeps talking is listed each time. Example: stored audio talking and
                            // new audio talking still adds the id, while muted to muted with
                            // unchanged video, screen and state adds nothing.
                            if ("talking".equals(callParticipant.audio) ||
                                    !info.mediaDirection.equals(callParticipant.audio) ||
                                    !info.videoDirection.equals(callParticipant.video) ||
                                    !info.screenDirection.equals(callParticipant.screen) ||
                                    !info.state.equals(callParticipant.state)) {
                                arrayList.add(callParticipant.accountID);
                            }

                            // The participant's id field from the server is stored as displayName,
                            // matching how the local entry's displayName later serves as the
                            // session id.
                            info.displayName = callParticipant.id;
                            info.state = callParticipant.state;
                            info.mediaDirection = callParticipant.audio;
                            info.videoDirection = callParticipant.video;
                            info.screenDirection = callParticipant.screen;
                        }
                    }
                }
                // Conference activity state uses lowercase ended, unlike the uppercase participant
                // states; an ended conference is hung up right here.
                findCallByChannel.activityState = publicCall.state;
                if (findCallByChannel.activityState.equals("ended")) {
                    hangUp(findCallByChannel);
                }
            } else {
                // Peer-call events are expected to include participants, since the array is
                // iterated without a null check.
                CallMethods.CallParticipant[] callParticipantArr = publicCall.participants;
                int length = callParticipantArr.length;
                for (int i = 0; i < length; i++) {
                    CallMethods.CallParticipant callParticipant = callParticipantArr[i];

                    // Only outgoing calls copy remote state into the call state. The local entry
                    // and entries with a null accountID are skipped, so the callee's RINGING or
                    // CONNECTED drives the caller's call.
                    if (!findCallByChannel.hasRemoteOffer) {
                        if (!(callParticipant.accountID == null || callParticipant.accountID.equals(localAccountId))) {
                            findCallByChannel.setState(callParticipant.state);
                        }
                    }

                    CallObject.Participant info = findCallByChannel.participantsByTag.get(callParticipant.accountID);

                    if (info != null) {
                        info.state = callParticipant.state;
                        info.mediaDirection = callParticipant.audio;
                        info.videoDirection = callParticipant.video;
                        info.screenDirection = callParticipant.screen;
                    }
                }
            }
            // Posted after both branches. For peer calls the flag is false and the list is empty,
            // so the two-argument event form is used.
            notifyCallChanged(findCallByChannel.callId, z, arrayList);
            return;
        }
        Log.e("CallManager", "notificationCallEvent: callNotExist");
    }

    /**
     * Info notifications are only logged; nothing is changed.
     */
    public void onCallInfo(CallMethods.Notifications.Info info) {
        Log.d("CallManager", "notificationCallInfo");
    }

    /**
     * Applies roster additions and removals. Added participants are always rebuilt from the server
     * data and then placed by state, replacing any existing entry in either map. If this user is
     * among the removed, a toast is posted, the call is hung up and the method returns without a
     * change event.
     */
    public void onCallUpdated(CallMethods.Notifications.Update update) {
        CallObject findCallById;
        Log.d("CallManager", "notificationCallUpdated");
        findCallById = findCallById(update.callID);
        if (findCallById != null) {
            CallMethods.CallParticipant[] callParticipantArr = update.added;
            if (callParticipantArr != null) {
                for (CallMethods.CallParticipant callParticipant : callParticipantArr) {
                    CallObject.Participant participant = ContactsRepository.getInstance().buildCallInfo(callParticipant.phoneNumber, callParticipant.accountID);
                    participant.displayName = callParticipant.id;
                    participant.state = callParticipant.state;
                    participant.role = callParticipant.role;
                    participant.mediaDirection = callParticipant.audio;
                    participant.videoDirection = callParticipant.video;
                    participant.screenDirection = callParticipant.screen;

                    if (callParticipant.state.equals("CONNECTED")) {
                        findCallById.participantsByTag.put(callParticipant.accountID, participant);
                        findCallById.participantsByKey.remove(callParticipant.accountID);
                    } else {
                        findCallById.participantsByKey.put(callParticipant.accountID, participant);
                        findCallById.participantsByTag.remove(callParticipant.accountID);
                    }
                }
            }
            CallMethods.CallParticipant[] callParticipantArr2 = update.removed;
            if (callParticipantArr2 != null) {
                for (CallMethods.CallParticipant participant : callParticipantArr2) {
                    // localAccountId must be non-null here; a removed entry with a null accountID
                    // simply fails the comparison.
                    if (localAccountId.equals(participant.accountID)) {
                        AppController.postToMain(() -> {
                            NotificationCenter.getInstance().postNotification(NotificationCenter.EVENT_CALL_TOAST, R.string.you_kicked);
                        });
                        hangUp(findCallById);
                        return;
                    }
                    findCallById.participantsByTag.remove(participant.accountID);
                    findCallById.participantsByKey.remove(participant.accountID);
                }
            }
            notifyCallChanged(findCallById.callId, true, null);
            return;
        }
        Log.e("CallManager", "notificationCallUpdated: callNotExist");
    }

    /**
     * A remote answer for an incoming peer call means another device of the same account took it,
     * so this device ends its copy. For outgoing calls and conferences the SDP is applied, with
     * true marking it as an answer.
     */
    public void onRemoteAnswer(CallMethods.Notifications.Answer notificationAnswer) {
        Log.d("CallManager", "notificationRemoteAnswer");
        CallObject findCallById = findCallById(notificationAnswer.callID);
        if (findCallById == null) {
            Log.e("CallManager", "notificationRemoteAnswer: callNotExist");
        } else if (findCallById.hasRemoteOffer && !findCallById.isConference()) {
            Log.e("CallManager", "notificationRemoteAnswer: other device answered");
            findCallById.setState("ENDED");
            hangUp(findCallById);
        } else {
            findCallById.handleRemoteSdpAsync(notificationAnswer.sdp, true);
        }
    }

    /**
     * Handles the server's Bye by showing a cause-specific toast and then hanging up after 300 ms.
     * A null cause skips the toast entirely. NO_ANSWER and unknown causes keep the default
     * no_answer text, and HANG_UP is the only cause that shows nothing.
     */
    public void onRemoteBye(CallMethods.Notifications.Bye bye) {
        Log.d("CallManager", "notificationRemoteBye " + this.calls.size());
        CallObject findCallById = findCallById(bye.callID);
        if (findCallById == null) {
            Log.e("CallManager", "notificationRemoteBye: callNotExist");
            return;
        }

        String str = bye.cause;
        if (str != null) {
            boolean showToast = true;
            int resource = R.string.no_answer;
            switch (str) {
                case "DECLINE":
                    resource = R.string.call_rejected;
                    break;
                case "BUSY":
                    // The busy tone starts after 1000 ms, with -1 passed as the second argument,
                    // which onCallFailed sets to 0 for the failure tone.
                    tonePlayer.playWithDelay(tonePlayer.busySoundId, -1, 1000);
                    resource = R.string.number_busy;
                    break;
                case "BILLING_REJECTED":
                    resource = R.string.contact_support;
                    break;
                case "SERVER_ERROR":
                    resource = R.string.server_internal_error;
                    break;
                case "HANG_UP":
                    resource = R.string.number_hung_up;
                    showToast = false;
                    break;
                case "ANSWERED_SOMEWHERE_ELSE":
                    resource = R.string.answered_some_where;
                    findCallById.setState("ENDED");
                    break;
                case "NO_ANSWER":
                default:
                    break;
            }

            if (showToast) {
                // Copied into a new local because resource is reassigned in the switch, and the
                // lambda needs an effectively final value.
                int res = resource;
                AppController.postToMain(() -> {
                    NotificationCenter.getInstance().postNotification(NotificationCenter.EVENT_CALL_TOAST, res);
                });
            }
        }

        // Cleared before the delayed hangUp so that hangUp skips sending its own Bye for a call
        // the server already ended.
        findCallById.periodicStarted = false;

        AppController.postToMainDelayed(() -> hangUpCall(findCallById), 300);
    }

    private void hangUpCall(CallObject callObject) {
        hangUp(callObject);
    }

    /**
     * Trickled candidates from the server go through the same conversion as those in the answer
     * result; unknown calls are only logged.
     */
    public void onRemoteCandidateUpdate(CallMethods.Notifications.CandidateUpdate candidateUpdate) {
        Log.d("CallManager", "notificationRemoteCandidateUpdate");
        CallObject findCallById = findCallById(candidateUpdate.callID);
        if (findCallById != null) {
            addIceCandidates(findCallById, candidateUpdate.didGenerateCandidate, candidateUpdate.didRemoveCandidate);
        } else {
            Log.e("CallManager", "notificationRemoteCandidateUpdate: callNotExist");
        }
    }

    /**
     * First step for an incoming call: notifications whose state is ended are ignored. The
     * participant list is split into this user's entry and a map of remote entries, which go to
     * the server in a CallReceived request. A conference call object is created and ringing before
     * that request is sent, while a peer call object is created only once the result arrives.
     */
    public void onRemoteInvite(final CallMethods.PublicCall publicCall) {
        Log.d("CallManager", "notificationRemoteInvite");
        if (!"ended".equals(publicCall.state)) {
            localAccountId = ChatManager.getAccountId();
            CallObject.Participant localParticipant = ContactsRepository.getInstance().buildCallInfo(null, localAccountId);
            Map<String, CallObject.Participant> participants = new HashMap<>();
            for (CallMethods.CallParticipant callParticipant : publicCall.participants) {
                if (localAccountId.equals(callParticipant.accountID)) {
                    localParticipant.displayName = callParticipant.id;
                    localParticipant.role = callParticipant.role;
                    localParticipant.state = callParticipant.state;
                    localParticipant.mediaDirection = callParticipant.audio;
                    localParticipant.videoDirection = callParticipant.video;
                    localParticipant.screenDirection = callParticipant.screen;
                } else {
                    CallObject.Participant buildCallInfo = ContactsRepository.getInstance().buildCallInfo(callParticipant.phoneNumber, callParticipant.accountID);
                    buildCallInfo.displayName = callParticipant.id;
                    buildCallInfo.role = callParticipant.role;
                    buildCallInfo.state = callParticipant.state;
                    buildCallInfo.mediaDirection = callParticipant.audio;
                    buildCallInfo.videoDirection = callParticipant.video;
                    buildCallInfo.screenDirection = callParticipant.screen;
                    participants.put(callParticipant.accountID, buildCallInfo);
                }
            }
            // Stops when the local entry has no displayName or the call id is already tracked,
            // which prevents handling the same invite twice.
            if (localParticipant.displayName == null || findCallById(publicCall.id) != null) {
                Log.e("CallManager", "notificationRemoteInvite: endpointId == null");
                return;
            }
            if (publicCall.type.equals("conference")) {
                // A conference in which this user is already CONNECTED is not offered again.
                if ("CONNECTED".equals(localParticipant.state)) {
                    Log.w("CallManager", "notificationRemoteInvite: ME ALREADY CONNECTED");
                    return;
                }
                localParticipant.state = "CONNECTED";
                // The third argument is the session id slot, the one sendCallInvite fills with a
                // random id; here the local participant's server id fills it. The channel becomes
                // the accountId that findCallByChannel matches.
                CallObject callObject = new CallObject(
                        publicCall.id,
                        publicCall.channel,
                        localParticipant.displayName,
                        false,
                        publicCall.type,
                        "INITIATED",
                        null,
                        null,
                        null,
                        this
                );
                // hasRemoteOffer is set before the RINGING state is applied, so the call counts as
                // incoming wherever the flag is read, including in onStateChanged.
                callObject.hasRemoteOffer = true;
                callObject.setStateInternal("RINGING", true);
                this.calls.add(callObject);
            }

            // Acknowledges receipt with the call id and this device's session id. The 15000 ms
            // timeout is longer than the 10000 ms used for answers.
            CallMethods.Request.CallReceived received = new CallMethods.Request.CallReceived(publicCall.id, localParticipant.displayName);

            WebSocketClient.getInstance().sendRequest(
                    ProtocolMethods.CallReceivedRequest,
                    received,
                    15000,
                    response -> handleCallReceivedResult(publicCall, received, localParticipant, participants, response)
            );
        } else {
            Log.d("CallManager", "notificationRemoteInvite: callState = ENDED");
        }
    }

    /**
     * Completes an incoming call once the server confirms receipt. Peer calls build their
     * CallObject here, taking the remote offer SDP from the result. Conferences reuse the object
     * that onRemoteInvite added. Errors are only reported, and no call object is created for them.
     */
    private void handleCallReceivedResult(CallMethods.PublicCall publicCall, CallMethods.Request.CallReceived received,
            CallObject.Participant localParticipant, Map<String, CallObject.Participant> participants,
            WSObjects.WSObject wSObject) {
        if (wSObject instanceof CallMethods.Request.CallReceived.Result) {
            CallMethods.Request.CallReceived.Result result = (CallMethods.Request.CallReceived.Result) wSObject;
            switch (publicCall.type) {
                case "PSDN2peer":
                case "peer2PSDN":
                case "peer2peer": {
                    // Takes the first remote entry in the map's iteration order, so peer calls
                    // need exactly one remote participant; an empty map would make toArray()[0]
                    // throw. A remote videoDirection of active marks the call as video.
                    CallObject.Participant remoteParticipant = (CallObject.Participant) participants.values().toArray()[0];
                    CallObject callObject = new CallObject(
                            publicCall.id,
                            publicCall.channel,
                            localParticipant.displayName,
                            remoteParticipant.videoDirection.equals("active"),
                            publicCall.type,
                            "INITIATED",
                            remoteParticipant.id,
                            remoteParticipant.uri,
                            result.sdp != null ? result.sdp.sdp : null,
                            this
                    );
                    callObject.hasRemoteOffer = true;
                    callObject.participantsByTag = participants;

                    // the first remote participant decides whether the call already ended
                    boolean remoteEnded = false;
                    // Which remote participant decides remoteEnded is taken from the server result,
                    // and the check runs only when result.participants is non-null.
                    if (result.participants != null) {
                        for (CallMethods.CallParticipant callParticipant : result.participants) {
                            if (!localAccountId.equals(callParticipant.accountID)) {
                                remoteEnded = "ENDED".equals(callParticipant.state);
                                break;
                            }
                        }
                    }

                    // States that are already past ringing (connected, answered, ended and
                    // similar) mean this device joined too late, so the new object is
                    // disconnected. Only INITIATED, CREATED and RINGING can ring.
                    switch (result.state) {
                        case "CONNECTED":
                        case "ONHOLD":
                        case "CONNECTING":
                        case "ENDED":
                        case "ANSWERED":
                            hangUp(callObject);
                            break;
                        case "INITIATED":
                        case "CREATED":
                        case "RINGING":
                            if (!remoteEnded) {
                                if (audioManager == null) {
                                    audioManager = new CallAudioManager(AppController.getInstance(), false);
                                }
                                callObject.setStateInternal("RINGING", true);
                                // Only one call at a time: if any call exists, the new incoming
                                // call is disconnected instead of being added. Example: during an
                                // active call, calls.size() is 1, so a second invite never rings.
                                if (calls.size() == 0) {
                                    calls.add(callObject);
                                    CallService.start(AppController.getInstance(), callObject.callId, callObject.hasRemoteOffer);
                                    // Building the peer connection now is what lets answerCall
                                    // find a local description when the user accepts.
                                    callObject.createPeerConnection(null);
                                } else {
                                    hangUp(callObject);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case "conference": {
                    CallObject callObject = findCallById(received.callID);
                    if (callObject != null) {
                        if (audioManager == null) {
                            audioManager = new CallAudioManager(AppController.getInstance(), false);
                        }
                        // result.participants must be non-null in this branch. Entries whose id is
                        // not localAccountId and that are not CONNECTED go into participantsByKey;
                        // all others, including this user, go into participantsByTag.
                        for (CallMethods.CallParticipant callParticipant : result.participants) {
                            CallObject.Participant participant = ContactsRepository.getInstance().buildCallInfo(callParticipant.phoneNumber, callParticipant.accountID);
                            participant.displayName = callParticipant.id;
                            participant.role = callParticipant.role;
                            participant.state = callParticipant.state;
                            participant.mediaDirection = callParticipant.audio;
                            participant.videoDirection = callParticipant.video;
                            participant.screenDirection = callParticipant.screen;
                            if (!localAccountId.equals(participant.id) && !callParticipant.state.equals("CONNECTED")) {
                                callObject.participantsByKey.put(callParticipant.accountID, participant);
                            } else {
                                callObject.participantsByTag.put(callParticipant.accountID, participant);
                            }
                        }
                        CallService.start(AppController.getInstance(), callObject.callId, callObject.hasRemoteOffer);
                        callObject.createPeerConnection(null);
                        break;
                    }
                    // If the conference object is already gone, the server is told this session is
                    // busy, using the local participant's id as the session id.
                    sendBye(publicCall.id, localParticipant.displayName, "BUSY");
                    break;
                }
                default:
                    break;
            }
        } else if (wSObject instanceof WSObjects.WSError) {
            reportError((WSObjects.WSError) wSObject);
        }
    }

    /**
     * Applies an SDP the server pushes mid-call, with false marking it as not being an answer. A
     * missing SDP logs the same message as an unknown call.
     */
    public void onRemoteMedia(CallMethods.Notifications.Media media) {
        Log.d("CallManager", "notificationRemoteMedia");
        CallObject findCallById = findCallById(media.callID);
        if (findCallById == null || media.sdp == null) {
            Log.e("CallManager", "notificationRemoteMedia: callNotExist");
        } else {
            findCallById.handleRemoteSdpAsync(media.sdp, false);
        }
    }

    /**
     * Matches the channel from server events against each call's accountId; a null channel or no
     * match returns null.
     */
    public CallObject findCallByChannel(String str) {
        if (str != null) {
            for (CallObject callObject : this.calls) {
                if (str.equals(callObject.accountId)) {
                    return callObject;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Linear search by call id. Outgoing calls change their callId once the server replies, so
     * lookups before and after that use different ids.
     */
    public CallObject findCallById(String str) {
        if (str != null) {
            for (CallObject callObject : this.calls) {
                if (callObject.callId.equals(str)) {
                    return callObject;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * The first call in insertion order is treated as active.
     */
    public CallObject getActiveCall() {
        if (this.calls.size() > 0) {
            return this.calls.get(0);
        }
        return null;
    }

    /**
     * Waits in 200 ms steps for the socket to connect. Example: retryElapsedMs goes 200, 400, and
     * so on up to 5000, giving 25 retries; on the 26th pass it reaches 5200, so the counter is
     * reset and the call is hung up. Each retry uses its own Timer, which cancels itself when it
     * fires so its thread ends.
     */
    public final void scheduleCallRetry(final CallObject callObject, final String str) {
        int i = retryElapsedMs + 200;
        retryElapsedMs = i;
        if (i <= 5000) {
            final Timer retryTimer = new Timer();
            retryTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    retryTimer.cancel();
                    startCallFromRetry(CallManager.this, callObject, str);
                }
            }, 200);
        } else {
            retryElapsedMs = 0;
            hangUp(callObject);
        }
    }

    /**
     * Always posts on the main thread. A null or empty list uses the two-argument form, and
     * otherwise the changed ids are appended as a String array.
     */
    public final void notifyCallChanged(String str, boolean z, ArrayList<String> arrayList) {
        AppController.postToMain(() -> {
            if (arrayList == null || arrayList.size() <= 0) {
                NotificationCenter.getInstance().postNotification(NotificationCenter.EVENT_CALL_CHANGED, str, Boolean.valueOf(z));
            } else {
                NotificationCenter.getInstance().postNotification(NotificationCenter.EVENT_CALL_CHANGED, str, Boolean.valueOf(z), arrayList.toArray(new String[arrayList.size()]));
            }
        });
    }

    /**
     * Runs for each state change a CallObject reports. It plays or stops tones for the new state,
     * tears down resources on ENDED, and always posts EVENT_CALL_STATE for the call at the end,
     * even after the call was removed from the list.
     */
    @Override
    public void onStateChanged(CallObject callObject, boolean z) {
        Log.d("CallManager", "onStateChanged: " + callObject.callState);
        switch (callObject.callState) {
            // For peer calls the first non-local entry is marked CONNECTED and a change is posted.
            // Conferences skip this because server events update their rosters.
            case "CONNECTED":
                tonePlayer.stop();
                if (!callObject.isConference()) {
                    for (String str : callObject.participantsByTag.keySet()) {
                        CallObject.Participant participant = callObject.participantsByTag.get(str);
                        if (!(participant == null || localAccountId.equals(participant.id))) {
                            participant.state = "CONNECTED";
                            break;
                        }
                    }
                    notifyCallChanged(callObject.callId, true, null);
                }
                break;
            case "ONHOLD":
                tonePlayer.stop();
                // The hold state stops any current tone and then plays the connecting tone.
                tonePlayer.play(tonePlayer.connectingSoundId);
                break;
            case "CONNECTING":
                tonePlayer.stop();
                break;
            // Detaches this manager as the call's listener, then posts earpiece routing before
            // posting the audio shutdown so both run on the main thread in that order. The
            // foreground service is stopped and the call leaves the list, which frees the slot
            // that incoming peer calls check.
            case "ENDED":
                callObject.listener = null;
                AppController.postToMain(this::routeAudioToEarpiece);
                tonePlayer.release();
                tonePlayer.stop();
                Log.d("CallManager", "disconnect: Stopping audio manager.");
                AppController.postToMain(this::stopAudioManager);
                Intent intent = new Intent(AppController.getInstance(), CallService.class);
                AppController.getInstance().stopService(intent);
                calls.remove(callObject);
                break;
            case "ANSWERED":
                tonePlayer.stop();
                break;
            // An incoming call plays the ringtone only when the flag argument is true. An outgoing
            // call plays ringback only for peer2peer, so PSDN and conference calls ring silently
            // here.
            case "RINGING":
                if (callObject.hasRemoteOffer) {
                    if (z) {
                        tonePlayer.playRingtone();
                    }
                } else if ("peer2peer".equals(callObject.callType)) {
                    tonePlayer.play(tonePlayer.ringbackSoundId);
                }
                break;
            default:
                break;
        }
        AppController.postToMain(() -> {
            NotificationCenter.getInstance().postNotification(NotificationCenter.EVENT_CALL_STATE, callObject.callId);
        });
    }

    /**
     * Reads the field once into a local so the null check and the call use the same object.
     */
    private void routeAudioToEarpiece() {
        CallAudioManager audioManager = this.audioManager;
        if (audioManager != null) {
            audioManager.selectDevice(CallAudioManager.AudioDevice.EARPIECE);
        }
    }

    /**
     * Deactivates and closes the audio manager and logs any exception. The field is not cleared,
     * so handleCallReceivedResult will not create a new manager while it is set.
     */
    private void stopAudioManager() {
        CallAudioManager callAudioManager = this.audioManager;
        if (callAudioManager != null) {
            try {
                callAudioManager.setActive(false);
                this.audioManager.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ignored when no manager exists or it is still UNINITIALIZED. Speaker on selects
     * SPEAKER_PHONE and passes false to setActive; speaker off selects EARPIECE and passes true.
     */
    public void setSpeakerphone(boolean z) {
        CallAudioManager callAudioManager = this.audioManager;
        if (callAudioManager != null && callAudioManager.state != CallAudioManager.AudioManagerState.UNINITIALIZED) {
            this.audioManager.selectDevice(z ? CallAudioManager.AudioDevice.SPEAKER_PHONE : CallAudioManager.AudioDevice.EARPIECE);
            this.audioManager.setActive(!z);
        }
    }

    public CallAudioManager getAudioManager() {
        return this.audioManager;
    }

    /**
     * A renegotiated local SDP goes to the server as a changeSdp modify, and video is resumed once
     * the server responds.
     */
    @Override
    public void onSdpReady(CallObject callObject, CallMethods.SDP sdp) {
        modifyCall(
                callObject.callId,
                callObject.sessionId,
                "changeSdp",
                sdp,
                response -> onChangeSdpResult(callObject, response)
        );
    }

    /**
     * Only peer2peer calls send their local candidates to the server, one batch per callback, with
     * an empty removal list and a 5000 ms timeout. PSDN and conference calls send none from here.
     */
    @Override
    public void onIceCandidates(CallObject callObject, List<IceCandidate> list) {
        if (callObject.callType.equals("peer2peer")) {
            CallMethods.IceCandidate[] iceCandidateArr = new CallMethods.IceCandidate[list.size()];

            int i = 0;
            for (IceCandidate candidate : list) {
                iceCandidateArr[i] = new CallMethods.IceCandidate(
                        candidate.sdp,
                        candidate.sdpMLineIndex,
                        candidate.sdpMid
                );
                i++;
            }
            CallMethods.Request.CandidateUpdate candidateUpdate = new CallMethods.Request.CandidateUpdate(
                    callObject.callId,
                    callObject.sessionId,
                    iceCandidateArr,
                    new CallMethods.IceCandidate[0]
            );
            WebSocketClient.getInstance().sendRequest(ProtocolMethods.CallCandidateUpdateRequest, candidateUpdate, 5000);
        }
    }

    /**
     * Counterpart of onIceCandidates for removals, with the same peer2peer-only rule and an empty
     * generated list.
     */
    @Override
    public void onIceCandidatesRemoved2(CallObject callObject, IceCandidate[] iceCandidateArr) {
        if (callObject.callType.equals("peer2peer")) {
            CallMethods.IceCandidate[] iceCandidateArr2 = new CallMethods.IceCandidate[iceCandidateArr.length];
            for (int i = 0; i < iceCandidateArr.length; i++) {
                IceCandidate iceCandidate = iceCandidateArr[i];
                iceCandidateArr2[i] = new CallMethods.IceCandidate(
                        iceCandidate.sdp,
                        iceCandidate.sdpMLineIndex,
                        iceCandidate.sdpMid
                );
            }
            CallMethods.Request.CandidateUpdate candidateUpdate = new CallMethods.Request.CandidateUpdate(
                    callObject.callId,
                    callObject.sessionId,
                    new CallMethods.IceCandidate[0],
                    iceCandidateArr2
            );
            WebSocketClient.getInstance().sendRequest(ProtocolMethods.CallCandidateUpdateRequest, candidateUpdate, 5000);
        }
    }

    /**
     * The response is not inspected, so resumeVideo is sent even when changeSdp failed, as long as
     * video is enabled locally.
     */
    private void onChangeSdpResult(CallObject callObject, WSObjects.WSObject wSObject) {
        if (callObject.isVideoEnabled()) {
            modifyCall(callObject.callId, callObject.sessionId, "resumeVideo", null, null);
        }
    }

    /**
     * A ping is sent on each stats update once both ids are known, so the ping rate follows the
     * stats rate that CallObject reports.
     */
    @Override
    public void onStatsUpdate(CallObject callObject) {
        if (callObject.callId != null && callObject.sessionId != null) {
            startPing(callObject);
        }
    }

    /**
     * Reports CONNECTED to the server on the main thread. The returned call snapshot goes through
     * handleCallState, which can update participants or hang up if the server already considers
     * the call ended.
     */
    @Override
    public void onCallConnected(CallObject callObject) {
        AppController.postToMain(() -> {
            sendCallReport(callObject);
        });
    }

    private void sendCallReport(CallObject callObject) {
        CallMethods.Request.CallReport callReport = new CallMethods.Request.CallReport(callObject.callId, callObject.sessionId, "CONNECTED");
        WebSocketClient.getInstance().sendRequest(ProtocolMethods.CallReportRequest, callReport, response -> onCallReportResult(response));
    }

    private void onCallReportResult(WSObjects.WSObject wSObject) {
        if (wSObject instanceof CallMethods.Request.CallReport.Result) {
            handleCallState((CallMethods.Request.CallReport.Result) wSObject);
        }
    }

    /**
     * Skipped entirely while the socket is disconnected; the next stats update tries again.
     */
    public final void startPing(CallObject callObject) {
        if (WebSocketClient.connected) {
            AppController.postToMain(() -> {
                sendPing(callObject);
            });
        }
    }

    private void sendPing(CallObject callObject) {
        CallMethods.Request.CallPing callPing = new CallMethods.Request.CallPing(callObject.callId, callObject.sessionId);
        WebSocketClient.getInstance().sendRequest(ProtocolMethods.CallPingRequest, callPing, 10000, response -> onPingResult(callObject, response));
    }

    /**
     * Example: the first error with id -2 while pingRetries is 0 retries once and sets the counter
     * to 1. A second -2 error falls through: if ICE is still connected the counter resets to 0 and
     * the call continues; if not, the call is hung up. Any non-error response also resets the
     * counter.
     */
    private void onPingResult(CallObject callObject, WSObjects.WSObject wSObject) {
        if (wSObject instanceof WSObjects.WSError) {
            WSObjects.WSError wSError = (WSObjects.WSError) wSObject;
            // an error with id -2 is retried once
            if (pingRetries == 0 && wSError.id.intValue() == -2) {
                pingRetries++;
                startPing(callObject);
                return;
            } else if (!callObject.isIceConnected()) {
                Log.d("CallManager", "onResponse: CALL_PING " + wSError.description);
                hangUp(callObject);
                return;
            }
        }
        pingRetries = 0;
    }

    /**
     * Plays the failure tone after 1000 ms but leaves the call running; ending it is left to the
     * other paths.
     */
    @Override
    public void onCallFailed(CallObject callObject, String str) {
        Log.e("CallManager", "onError: " + str);
        tonePlayer.playWithDelay(tonePlayer.failedSoundId, 0, 1000);
    }

    /**
     * Always sends from the main thread. The endpointId parameter receives the call's session id,
     * and the third CallModify field is always null.
     */
    public final void modifyCall(final String callId, final String endpointId, final String action, final CallMethods.SDP sdp, final WebSocketProtocol.CallBack callBack) {
        AppController.postToMain(() -> WebSocketClient.getInstance().sendRequest(ProtocolMethods.CallModifyRequest, new CallMethods.Request.CallModify(callId, endpointId, null, action, sdp), callBack));
    }

    /**
     * Merges the server's roster after an invite. An existing entry is looked up in the pending
     * map, then the connected map, and is updated in place without moving between maps even if its
     * state changed. Only a brand-new entry is placed by state, and this user's own entry is
     * skipped.
     */
    private void handleConferenceInvite(CallObject callObject, WSObjects.WSObject wSObject) {
        if (wSObject instanceof CallMethods.Request.ConferenceInvite.Result) {
            CallMethods.CallParticipant[] callParticipantArr = ((CallMethods.Request.ConferenceInvite.Result) wSObject).participants;
            if (callParticipantArr != null) {
                for (CallMethods.CallParticipant callParticipant : callParticipantArr) {
                    if (!localAccountId.equals(callParticipant.accountID)) {
                        CallObject.Participant participant = callObject.participantsByKey.get(callParticipant.accountID);
                        if (participant == null) {
                            participant = callObject.participantsByTag.get(callParticipant.accountID);
                            if (participant == null) {
                                participant = ContactsRepository.getInstance().buildCallInfo(null, callParticipant.accountID);
                                if (callParticipant.state.equals("CONNECTED")) {
                                    callObject.participantsByTag.put(callParticipant.accountID, participant);
                                } else {
                                    callObject.participantsByKey.put(callParticipant.accountID, participant);
                                }
                            }
                        }
                        participant.displayName = callParticipant.id;
                        participant.role = callParticipant.role;
                        // The participant's direction field is stored as endpointId, the same
                        // mapping the conference creation result uses.
                        participant.endpointId = callParticipant.direction;
                        participant.mediaDirection = callParticipant.audio;
                        participant.videoDirection = callParticipant.video;
                        participant.screenDirection = callParticipant.screen;
                        participant.state = callParticipant.state;
                    }
                }
                notifyCallChanged(callObject.callId, true, null);
                return;
            }
            return;
        }
        if (wSObject instanceof WSObjects.WSError) {
            reportError((WSObjects.WSError) wSObject);
        }
    }

    /**
     * Errors without an id are dropped. The background check runs when the posted task executes,
     * not when the error arrives.
     */
    public final void reportError(final WSObjects.WSError wSError) {
        if (wSError != null && wSError.id != null) {
            AppController.postToMain(() -> {
                if (!AppController.inBackground) {
                    NotificationCenter.getInstance().postNotification(NotificationCenter.EVENT_CALL_ERROR, wSError.id);
                }
            });
        }
    }

    /**
     * Places an outgoing call and returns the id generated here, which handleCreateCallResult or
     * handleCreateConferenceResult later replaces with the server's id. A conference stores this
     * user as a CONNECTING moderator; a peer call stores the remote entry keyed by str, built with
     * str2 in the slot other callers fill with a phone number. A new audio manager replaces any
     * earlier one.
     */
    public String sendCallInvite(final String callType, String str, String str2, String channel, final boolean isVideo, final String uuid) {
        localAccountId = ChatManager.getAccountId();
        // Call id and session id are random uppercase UUIDs; the session id is kept unless the
        // server returns one for the local participant.
        final String callId = UUID.randomUUID().toString().toUpperCase();
        final String sessionId = UUID.randomUUID().toString().toUpperCase();

        CallObject.Participant participant = ContactsRepository.getInstance().buildCallInfo(null, localAccountId);
        participant.role = "moderator";
        participant.state = "CONNECTING";

        audioManager = new CallAudioManager(AppController.getInstance(), isVideo);

        CallObject callObject = new CallObject(
                callId,
                channel,
                sessionId,
                isVideo,
                callType,
                "INITIATED",
                str, str2,
                null,
                this
        );

        if (callType.equals("conference")) {
            callObject.participantsByTag.put(localAccountId, participant);
        } else {
            callObject.participantsByTag.put(
                    str,
                    ContactsRepository.getInstance().buildCallInfo(str2, str)
            );
        }
        // Added to the list before startCall so that requestCall's lookup by callId finds it and
        // the create-result handlers can tell whether the list was emptied meanwhile.
        calls.add(callObject);

        audioManager.setDefaultDevice(!callObject.isVideoCall);

        CallService.start(AppController.getInstance(), callObject.callId, false);
        startCall(callObject, uuid);
        return callId;
    }

    /**
     * Resets the retry budget and builds the peer connection when the socket is up, sending the
     * request only once the connection is ready. Otherwise it schedules a 200 ms retry. A null
     * call does nothing.
     */
    public final void startCall(final CallObject callObject, final String str) {
        if (callObject != null) {
            if (WebSocketClient.connected) {
                retryElapsedMs = 0;
                callObject.createPeerConnection(() -> {
                    requestCall(callObject, str);
                });
                return;
            }
            scheduleCallRetry(callObject, str);
        }
    }

    /**
     * Sends the create request from a one-shot Timer, 500 ms after start for peer2peer and 3000 ms
     * for every other type. This gives the peer connection time to produce a local offer. The
     * timer cancels itself on entry so its thread ends.
     */
    private void requestCall(final CallObject callObject, final String uuid) {
        final Timer requestTimer = new Timer();
        requestTimer.schedule(new TimerTask() {
            // Adopts the server's call id and takes the session id from this user's participant
            // entry. The remote's media and state are copied onto every connected-map entry, and a
            // peer call has exactly one.
            private void handleCreateCallResult(CallObject callObject, WSObjects.WSObject wSObject) {
                if (wSObject instanceof CallMethods.Request.CreateCall.Result) {
                    CallMethods.PublicCall publicCall = (CallMethods.Request.CreateCall.Result) wSObject;
                    callObject.callId = publicCall.id;

                    for (CallMethods.CallParticipant callParticipant : publicCall.participants) {
                        if (localAccountId.equals(callParticipant.accountID)) {
                            callObject.sessionId = callParticipant.id;
                        } else {
                            for (String str : callObject.participantsByTag.keySet()) {
                                CallObject.Participant participant = callObject.participantsByTag.get(str);
                                if (participant != null) {
                                    participant.state = callParticipant.state;
                                    participant.mediaDirection = callParticipant.audio;
                                    participant.videoDirection = callParticipant.video;
                                    participant.screenDirection = callParticipant.screen;
                                }
                            }
                        }
                    }

                    // If every call was hung up while the request was pending, the server still
                    // gets a HANG_UP Bye. Otherwise periodic updates, queued candidates and the
                    // call timeout start, in that order.
                    if ((getCalls().size() == 0)) {
                        notifyCallStatus(CallManager.this, callObject.callId, callObject.sessionId, "HANG_UP");
                    } else {
                        callObject.startPeriodicUpdates();
                        callObject.drainQueuedCandidatesAsync();
                        callObject.startCallTimeout();
                        notifyConferenceState(CallManager.this, callObject.callId, false, null);
                    }
                    Log.d("CallManager", "onResponse: success");

                } else if (wSObject instanceof WSObjects.WSError) {
                    WSObjects.WSError wSError = (WSObjects.WSError) wSObject;
                    reportCallError(CallManager.this, wSError);
                    hangUp(callObject);
                }
            }

            // Like handleCreateCallResult, but for a conference it builds the roster: this user's
            // entry is marked CONNECTED and remote entries are placed by state. The change event
            // is posted before the list check, and a null participants array skips roster work.
            private void handleCreateConferenceResult(CallObject callObject, WSObjects.WSObject wSObject) {
                if (wSObject instanceof CallMethods.Request.CreateConference.Result) {
                    CallMethods.PublicCall publicCall = (CallMethods.Request.CreateConference.Result) wSObject;
                    callObject.callId = publicCall.id;

                    if (publicCall.participants != null) {
                        for (CallMethods.CallParticipant callParticipant : publicCall.participants) {
                            CallObject.Participant participant;
                            if (localAccountId.equals(callParticipant.accountID)) {
                                // Assumes sendCallInvite put the local entry into
                                // participantsByTag; that entry is updated in place rather than
                                // rebuilt.
                                participant = callObject.participantsByTag.get(localAccountId);
                                callObject.sessionId = callParticipant.id;
                                participant.state = "CONNECTED";
                            } else {
                                participant = ContactsRepository.getInstance().buildCallInfo(callParticipant.phoneNumber, callParticipant.accountID);
                                if (callParticipant.state.equals("CONNECTED")) {
                                    callObject.participantsByTag.put(callParticipant.accountID, participant);
                                } else {
                                    callObject.participantsByKey.put(callParticipant.accountID, participant);
                                }
                                participant.state = callParticipant.state;
                            }
                            participant.displayName = callParticipant.id;
                            participant.role = callParticipant.role;
                            participant.endpointId = callParticipant.direction;
                            participant.mediaDirection = callParticipant.audio;
                            participant.videoDirection = callParticipant.video;
                            participant.screenDirection = callParticipant.screen;
                        }
                    }
                    notifyConferenceState(CallManager.this, callObject.callId, true, null);

                    if (getCalls().size() == 0) {
                        notifyCallStatus(CallManager.this, callObject.callId, callObject.sessionId, "HANG_UP");
                    } else {
                        callObject.startPeriodicUpdates();
                    }
                } else if (wSObject instanceof WSObjects.WSError) {
                    WSObjects.WSError wSError = (WSObjects.WSError) wSObject;
                    reportCallError(CallManager.this, wSError);
                    hangUp(callObject);
                }
            }

            @Override
            public void run() {
                requestTimer.cancel();
                // The call may have been hung up during the delay; only a call still in the list
                // gets a create request.
                if (findCallById(callObject.callId) == null) {
                    Log.e("CallManager", "requestCall: call already ended");
                    return;
                }

                SessionDescription localDescription = callObject.getLocalDescription2();
                if (localDescription != null) {
                    CallMethods.SDP sdp = new CallMethods.SDP(localDescription.description, "offer");

                    String callType = callObject.callType;
                    switch (callType) {
                        case "PSDN2peer":
                        case "peer2PSDN":
                        case "peer2peer": {
                            CallMethods.Request.CreateCall createCall = new CallMethods.Request.CreateCall(
                                    callObject.sessionId,
                                    true,
                                    callObject.isVideoCall,
                                    false,
                                    sdp,
                                    callObject.peerAddress,
                                    callObject.remoteName,
                                    uuid
                            );
                            WebSocketClient.getInstance().sendRequest(ProtocolMethods.CallCreateRequest, createCall, 10000, response -> handleCreateCallResult(callObject, response));
                            break;
                        }
                        case "conference": {
                            CallMethods.Request.CreateConference createConference = new CallMethods.Request.CreateConference(
                                    callObject.sessionId,
                                    callObject.accountId,
                                    true,
                                    callObject.isVideoCall,
                                    false,
                                    sdp
                            );
                            WebSocketClient.getInstance().sendRequest(ProtocolMethods.ConferenceCreateRequest, createConference, 15000, response -> handleCreateConferenceResult(callObject, response));
                            break;
                        }
                        default:
                            break;
                    }
                } else {
                    // Without a local SDP nothing is sent and the call stays listed until
                    // something else ends it.
                    Log.e("CallManager", "requestCall: SDP == NULL");
                }
            }
        }, "peer2peer".equals(callObject.callType) ? 500 : 3000);
    }

    /**
     * Applies a server call snapshot, as returned by CallReport or pushed by the server. An
     * unknown id is treated as a new incoming invite, and conferences take the full onCallEvent
     * path. A peer call whose state is ended is hung up. Otherwise only the first remote
     * participant counts: ENDED hangs up, and any other state is mirrored onto an outgoing call.
     * In both cases a change is posted and the method returns after that participant.
     */
    public void handleCallState(CallMethods.PublicCall publicCall) {
        CallObject findCallById = findCallById(publicCall.id);
        if (findCallById != null) {
            if (findCallById.isConference()) {
                onCallEvent(publicCall);
            } else if (publicCall.state.equals("ended")) {
                hangUp(findCallById);
            } else {
                CallMethods.CallParticipant[] callParticipantArr = publicCall.participants;
                if (callParticipantArr != null) {
                    for (CallMethods.CallParticipant callParticipant : callParticipantArr) {
                        if (!localAccountId.equals(callParticipant.accountID)) {
                            if (callParticipant.state.equals("ENDED")) {
                                hangUp(findCallById);
                            } else {
                                if (!findCallById.hasRemoteOffer) {
                                    findCallById.setState(callParticipant.state);
                                }
                                CallObject.Participant participant = findCallById.participantsByTag.get(callParticipant.accountID);
                                if (participant != null) {
                                    participant.state = callParticipant.state;
                                    participant.mediaDirection = callParticipant.audio;
                                    participant.videoDirection = callParticipant.video;
                                    participant.screenDirection = callParticipant.screen;
                                }
                            }
                            notifyCallChanged(findCallById.callId, false, null);
                            return;
                        }
                    }
                }
            }
        } else {
            onRemoteInvite(publicCall);
        }
    }

    /**
     * Ends the call for any decline reason: the hash check and equals only choose a case, and
     * every case, including the default, falls through to hangUp. The reason must be non-null
     * because hashCode is called on it, and unknown call ids are only logged.
     */
    public void onCallDeclined(CallMethods.Notifications.Declined declined) {
        Log.d("CallManager", "notificationRemoteStatusUpdate");
        CallObject findCallById = findCallById(declined.callID);
        if (findCallById != null) {
            String str = declined.reason;
            char c = 65535;
            int hashCode = str.hashCode();
            if (hashCode != -899645711) {
                if (hashCode == 3035641 && str.equals("busy")) {
                    c = 0;
                }
            } else if (str.equals("answeredElsewhere")) {
                c = 1;
            }
            switch (c) {
                case 0:
                case 1:
                    default:
                        hangUp(findCallById);
                }
            return;
        }
        Log.e("CallManager", "notificationCallDeclined: callNotExist");
    }
}
