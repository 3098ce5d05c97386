/*
 * Runs one WebRTC audio or video call. It builds a peer connection factory and a peer connection,
 * negotiates SDP offers and answers with the signaling side through a CallListener, and relays ICE
 * candidates in both directions. It also tracks the call state and collects statistics, which it
 * sends over the WebSocket client when the call ends. Almost all work goes through one static
 * single-thread executor, so observer callbacks, the public async methods and teardown run one at
 * a time in submission order. The constructor queues factory creation, createPeerConnection queues
 * connection creation behind it, and negotiation then starts from onRenegotiationNeeded.
 */
package tj.takom.salom.voip;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import app.utils.protocols.CallMethods;
import app.utils.protocols.ProtocolMethods;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.CandidatePairChangeEvent;
import org.webrtc.DataChannel;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RTCStats;
import org.webrtc.RTCStatsReport;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpTransceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SoftwareVideoDecoderFactory;
import org.webrtc.SoftwareVideoEncoderFactory;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.JavaAudioDeviceModule;
import org.webrtc.audio.LegacyAudioDeviceModule;
import org.webrtc.voiceengine.WebRtcAudioManager;
import org.webrtc.voiceengine.WebRtcAudioRecord;
import org.webrtc.voiceengine.WebRtcAudioTrack;
import org.webrtc.voiceengine.WebRtcAudioUtils;

import tj.takom.salom.app.AppController;
import tj.takom.salom.protocol.WebSocketClient;

import unnamed.AccountStore;
import unnamed.ApiConstants;
import unnamed.CallManager;
import unnamed.CallSettings;
import unnamed.EglProvider;
import unnamed.FrameSink;
import unnamed.NotificationCenter;
import unnamed.PeerConnectionConfig;

/**
 * Acts as its own PeerConnection.Observer. Every observer callback that changes call data is moved
 * onto the executor instead of working on the WebRTC signaling thread.
 */
public class CallObject implements PeerConnection.Observer {

    public static final String TAG = CallObject.class.getSimpleName();
    /**
     * Static, so it is shared by every CallObject. Tasks from different calls are serialized
     * against each other too, and a new call's factory is built only after work queued earlier,
     * such as a previous call's teardown, has run.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Context context;
    public final CallSdpObserver sdpObserver = new CallSdpObserver();
    /**
     * Set once the call ends or fails. endWithError uses it so that only the first failure reaches
     * onCallFailed, and the candidate, SDP and camera handlers check it to ignore late events.
     * initPeerConnectionFactory resets it to false.
     */
    public boolean closed;
    /**
     * cameraStopped starts true so that the first restartVideoCapture really starts capture.
     * audioEnabled and videoEnabled are applied to the tracks when they are created as well as
     * when they are toggled.
     */
    public boolean cameraStopped = true, videoEnabled = false, audioEnabled = true;
    public String callId, accountId, peerAddress, remoteName, sessionId, callType, callState;
    public VideoCapturer videoCapturer;
    public final CallSettings settings;
    public EglBase eglBase;
    public PeerConnectionFactory factory;
    public PeerConnection peerConnection;
    public SurfaceTextureHelper surfaceHelper;
    public FrameSink localSink = new FrameSink();
    public FrameSink remoteSink = new FrameSink();
    public CallListener listener;
    public String activityState = "active";
    public Map<String, Participant> participantsByTag = new HashMap<>();
    public Map<String, Participant> participantsByKey = new HashMap<>();
    public boolean periodicStarted = false;
    public SessionDescription remoteOffer;
    public MediaConstraints mediaConstraints;
    /**
     * Both lists are null until createPeerConnectionInternal allocates them.
     * pendingRemoteCandidates holds remote candidates until both descriptions are in place; it is
     * set back to null once flushed, which addCandidate reads as "add directly".
     * queuedLocalCandidates holds local candidates until drainQueuedCandidatesAsync is called.
     */
    public List<IceCandidate> queuedLocalCandidates, pendingRemoteCandidates;
    public VideoSource videoSource;
    public AudioSource audioSource;
    public AudioTrack localAudioTrack;
    public VideoTrack localVideoTrack, remoteVideoTrack;
    public boolean isVideoCall = false, hasRemoteOffer = false;
    public boolean callbacksEnabled = true;
    /**
     * iceConnectedOnce means ICE has reached CONNECTED at least once, and callAnswered means the
     * remote side accepted through handleRemoteSdp. connectedNotified is checked before each of
     * the three onCallConnected calls, so none of them fires after the first. candidatesDrained
     * switches local candidates from buffering to immediate delivery.
     */
    public boolean iceConnectedOnce = false, callAnswered = false, connectedNotified = false, candidatesDrained = false, remoteSdpSet = false;
    public CountDownTimer timeoutTimer = null;
    public Timer statsTimer = null, periodicTimer = null, statsCollectTimer = null;
    /**
     * Holds one Totals sample per statsCollectTimer tick. sendStatistics averages these samples
     * together with one final report.
     */
    public ArrayList<CallMethods.Totals> statsHistory = new ArrayList<>();
    public ArrayList<CallMethods.LocalCandidate> localCandidates = new ArrayList<>();
    public ArrayList<String> statsIds = new ArrayList<>();
    /**
     * Wall-clock milliseconds. connectTime stays 0 until the call first counts as CONNECTED, and
     * several places read 0 as "never connected": reconnect handling, the ICE FAILED branch and
     * the reported duration.
     */
    public long disconnectTime = 0, connectTime = 0;
    /**
     * Set by createPeerConnection. onCreateSuccess runs it once on the executor, after the first
     * local description created while no offer or answer exchange is pending, and then clears it.
     */
    public Runnable pendingCallback;
    /**
     * Armed on ICE DISCONNECTED to end the call after 100 seconds. It is cancelled when ICE
     * reconnects within that window, and again in disconnect.
     */
    public Timer disconnectTimer;

    /**
     * Only stores the call data and queues factory creation; the peer connection is not built
     * until createPeerConnection is called. A non-empty offerSDP marks the call as incoming, so
     * handleRenegotiation later applies that offer as the remote description and creates an answer
     * instead of an offer.
     */
    public CallObject(String callId, String accountId, String remoteSID, boolean isVideoCall, String callType, String callState,
                      String peerAddress, String remoteName, String offerSDP, CallListener listener) {
        this.callId = callId;
        this.accountId = accountId;
        this.callType = callType;
        this.sessionId = remoteSID;
        this.peerAddress = peerAddress;
        this.remoteName = remoteName;
        this.callState = callState;
        this.isVideoCall = isVideoCall;
        this.videoEnabled = isVideoCall;
        this.context = AppController.getInstance();
        this.listener = listener;
        // The EglBase is shared by the hardware codec factories and the capture
        // SurfaceTextureHelper, and releaseResources releases it last.
        this.eglBase = EglProvider.create();

        if (offerSDP != null && !offerSDP.isEmpty()) {
            hasRemoteOffer = true;
            this.remoteOffer = new SessionDescription(SessionDescription.Type.OFFER, offerSDP);
        }

        // Fixed call settings; only the video flag comes from the caller. Later code reads fields
        // such as videoEnabled, hwCodecEnabled, audioProcessingDisabled and the capture size and
        // rate from this object.
        settings = new CallSettings(isVideoCall, 1280, 720, 30, 1700, true,
                false, 32, "opus", false, false, false, false, false, false, false, false);

        // Runs on the shared executor, so the factory exists before any creation task that
        // createPeerConnection queues later.
        executor.execute(this::initPeerConnectionFactory);
    }

    /**
     * Remote candidates that arrive before createPeerConnectionInternal, or after close, are
     * dropped. While pendingRemoteCandidates is non-null they are only queued, because
     * addIceCandidate needs the remote description. Once addPendingRemoteCandidates has set the
     * list to null, they go straight to the connection.
     */
    private void addCandidate(IceCandidate candidate) {
        if (peerConnection != null && !closed) {
            if (pendingRemoteCandidates != null) {
                pendingRemoteCandidates.add(candidate);
            } else {
                peerConnection.addIceCandidate(candidate);
            }
        }
    }

    /**
     * Sends the local candidates gathered so far in one onIceCandidates call, then sets
     * candidatesDrained so that handleIceCandidate delivers each later candidate at once. It needs
     * createPeerConnectionInternal to have run, since queuedLocalCandidates is null before that.
     * The listener receives the live list, which is cleared right after, so a listener that keeps
     * the candidates must copy them.
     */
    private void checkQueuedCandidates() {
        Log.d(TAG, "checkQueuedCandidates: " + queuedLocalCandidates.size());
        if (queuedLocalCandidates.size() > 0 && listener != null) {
            listener.onIceCandidates(this, queuedLocalCandidates);
            queuedLocalCandidates.clear();
        }
        candidatesDrained = true;
    }

    /**
     * Reports a creation failure through handleError, which queues endWithError on the executor,
     * and then rethrows the exception out of the executor task.
     */
    private void createPeerConnectionSafely() {
        try {
            createPeerConnectionInternal();
        } catch (Exception e) {
            handleError("Failed to create peer connection: " + e.getMessage());
            throw e;
        }
    }

    /**
     * Callbacks to the call's owner. Most are invoked on the executor thread, but onStateChanged
     * comes from whichever thread calls setState, and onStatsUpdate comes from the periodic Timer
     * thread.
     */
    public interface CallListener {
        void onCallConnected(CallObject call);

        void onCallFailed(CallObject call, String reason);

        void onIceCandidates(CallObject call, List<IceCandidate> candidates);

        void onIceCandidatesRemoved2(CallObject call, IceCandidate[] candidates);

        void onSdpReady(CallObject call, CallMethods.SDP sdp);

        /**
         * shouldAnswer carries the add2Pending flag of setStateInternal; setState always passes
         * false.
         */
        void onStateChanged(CallObject call, boolean shouldAnswer);
        void onStatsUpdate(CallObject call);
    }

    /**
     * Reports the failure before closing, so the listener still sees the live call. closed is set
     * before disconnect, so a second error cannot report again.
     */
    private void endWithError(String reason) {
        if (!closed) {
            if (listener != null) {
                listener.onCallFailed(this, reason);
            }
            closed = true;
            disconnect();
        }
    }

    /**
     * Can be called from any thread, including the WebRTC audio and SDP callbacks. The teardown is
     * queued on the executor, so it runs after tasks already queued rather than in the middle of
     * one.
     */
    public final void handleError(String error) {
        Log.e(TAG, "Peerconnection error: " + error);
        executor.execute(() -> endWithError(error));
    }

    /**
     * Runs on the WebRTC thread. Any video track that is not the local one becomes
     * remoteVideoTrack and is wired to remoteSink for rendering; remote audio tracks are only
     * logged.
     */
    @Override
    public void onAddStream(MediaStream stream) {
        Log.d(TAG, "onAddStream: ");
        for (AudioTrack t : stream.audioTracks) {
            if (!t.equals(localAudioTrack)) {
                Log.d(TAG, "onAddStream: remoteAudioTrack");
            }
        }
        for (VideoTrack t : stream.videoTracks) {
            if (!t.equals(localVideoTrack)) {
                Log.d(TAG, "onAddStream: remoteVideoTrack");
                remoteVideoTrack = t;
                remoteVideoTrack.addSink(remoteSink);
            }
        }
    }

    @Override
    public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {
        Log.d(TAG, "onAddTrack");
    }

    /**
     * Passes through to the interface's default method. Connection state, standardized ICE state,
     * transceivers and selected-pair changes are not acted on; ICE state is handled through
     * onIceConnectionChange instead.
     */
    @Override
    public void onConnectionChange(PeerConnection.PeerConnectionState newState) {
        PeerConnection.Observer.super.onConnectionChange(newState);
    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {
        Log.d(TAG, "onDataChannel");
    }

    @Override
    public void onIceCandidate(IceCandidate candidate) {
        // Moved to the executor so that candidate buffering and the state flags are changed by one
        // thread only.
        executor.execute(() -> handleIceCandidate(candidate));
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] candidates) {
        executor.execute(() -> handleIceCandidatesRemoved(candidates));
    }

    @Override
    public void onIceConnectionChange(final PeerConnection.IceConnectionState newState) {
        executor.execute(() -> handleIceConnectionState(newState));
    }

    @Override
    public void onRemoveStream(MediaStream stream) {
        Log.d(TAG, "onRemoveStream");
    }

    @Override
    public void onRenegotiationNeeded() {
        // Fires after tracks are added to the connection, meaning the initial local stream or the
        // video track from upgradeToVideo. handleRenegotiation then starts the offer or the
        // answer.
        executor.execute(() -> handleRenegotiation());
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState newState) {
        Log.d(TAG, "SignalingState: " + newState);
    }

    @Override
    public void onStandardizedIceConnectionChange(PeerConnection.IceConnectionState newState) {
        PeerConnection.Observer.super.onStandardizedIceConnectionChange(newState);
    }

    @Override
    public void onTrack(RtpTransceiver transceiver) {
        PeerConnection.Observer.super.onTrack(transceiver);
    }

    @Override
    public void onIceConnectionReceivingChange(boolean receiving) {
        Log.d(TAG, "IceConnectionReceiving changed to " + receiving);
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
        Log.d(TAG, "IceGatheringState: " + newState);
    }

    /**
     * These fields drive the CallSdpObserver state machine. answerPending means a remote offer is
     * being answered. offerPending means a local description is being created or set and will go
     * to onSdpReady once set; this covers the answer too when answerPending is also true.
     * pendingLocalSdp keeps the last created description so onSetSuccess can send its text.
     */
    public boolean offerPending = false, answerPending = false;
    public SessionDescription pendingLocalSdp = null;

    /**
     * Applies a signaled description and moves the call state. The type string "answer" maps to
     * ANSWER and "prAnswer" to PRANSWER; "offer" and any other string give OFFER. Outside a
     * conference, an offer sets answerPending so that onSetSuccess creates and sends an answer; in
     * a conference the offer is only applied. A null remoteSDP skips the description and only
     * updates the state.
     */
    private void handleRemoteSdp(CallMethods.SDP remoteSDP, boolean autoAnswered) {
        if (peerConnection == null || closed) return;
        SessionDescription.Type type = SessionDescription.Type.OFFER;
        if (remoteSDP != null) {
            if (remoteSDP.type.equals("offer")) {
                answerPending = !isConference();
            } else if (remoteSDP.type.equals("answer")) {
                type = SessionDescription.Type.ANSWER;
            } else if (remoteSDP.type.equals("prAnswer")) {
                type = SessionDescription.Type.PRANSWER;
            }
            remoteSdpSet = true;
            peerConnection.setRemoteDescription(sdpObserver,
                    new SessionDescription(type, remoteSDP.sdp));
        }

        // autoAnswered means the remote side accepted. The call becomes CONNECTED at once if ICE
        // already connected, otherwise CONNECTING until handleIceConnectionState sees CONNECTED.
        // For example, an answer that arrives after ICE connected sets connectTime to now, moves
        // to CONNECTED and fires onCallConnected; if ICE connects later, handleIceConnectionState
        // does both.
        if (autoAnswered) {
            callAnswered = true;
            if (iceConnectedOnce) {// ICE connected already
                connectTime = System.currentTimeMillis();
                setState("CONNECTED");
            } else {
                setState("CONNECTING");
            }
            if (!connectedNotified && iceConnectedOnce) {
                connectedNotified = true;
                listener.onCallConnected(this);
            }
        } else {
            // The state is CONNECTING here, but setStateInternal promotes it to CONNECTED by
            // itself when ICE is already up and the call is incoming.
            setState("CONNECTING");
        }
    }

    /**
     * One shared observer handles every create and set result, so the callback alone cannot tell
     * which operation finished. It decides from offerPending, answerPending and remoteOffered
     * instead. Successes are handled on the executor; failures end the call through handleError.
     */
    public class CallSdpObserver implements SdpObserver {
        /**
         * Set by handleRenegotiation: true when the constructor's remote offer is applied, false
         * for an outgoing offer. It decides whether queued remote candidates are flushed after the
         * local or after the remote description is set.
         */
        public boolean remoteOffered = false;

        @Override
        public void onCreateFailure(String error) {
            handleError("SDPObserver: onCreateFailure " + error);
        }

        // SDP Observer.
        @Override
        public void onCreateSuccess(SessionDescription origSdp) {
            executor.execute(() -> {
                Log.d(TAG, "created sdp.");
                if (peerConnection != null) {
                    // Kept so that onSetSuccess can send this description's text through
                    // onSdpReady.
                    pendingLocalSdp = origSdp;
                    peerConnection.setLocalDescription(sdpObserver, origSdp);
                    // pendingCallback runs only for a description that no pending exchange sends
                    // by itself, such as the first offer or answer from handleRenegotiation.
                    // Because it is cleared afterwards, it runs once. It runs right after
                    // setLocalDescription is requested, not after that request completes.
                    if (offerPending || answerPending || pendingCallback == null) {
                        return;
                    }
                    pendingCallback.run();
                    pendingCallback = null;
                }
            });
        }

        @Override
        public void onSetFailure(String error) {
            handleError("SDPObserver: onSetFailure " + error);
        }

        @Override
        public void onSetSuccess() {
            executor.execute(() -> {
                if (peerConnection == null || closed) {
                    return;
                }
                // Answering a remote offer takes two passes. The first success, with the remote
                // offer set, creates the answer and sets offerPending. The second success, with
                // that answer set locally, sends it and clears both flags.
                if (answerPending) {
                    if (offerPending) {
                        CallMethods.SDP sdp = new CallMethods.SDP(pendingLocalSdp.description, "answer");
                        listener.onSdpReady(CallObject.this, sdp);
                        offerPending = false;
                        answerPending = false;
                    } else {
                        // Index 1 is the OfferToReceiveVideo entry, because
                        // createPeerConnectionInternal adds the audio entry first and the video
                        // entry second. Removing it and appending a new entry keeps that order and
                        // makes the answer ask to receive video.
                        mediaConstraints.mandatory.remove(1);
                        mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
                        peerConnection.createAnswer(sdpObserver, mediaConstraints);
                        offerPending = true;
                    }
                } else if (offerPending) {
                    CallMethods.SDP sdp = new CallMethods.SDP(pendingLocalSdp.description, "offer");
                    listener.onSdpReady(CallObject.this, sdp);
                    offerPending = false;
                } else if (remoteOffered) {
                    if (peerConnection.getLocalDescription() != null) {
                        Log.d(TAG, "local sdp set success. incoming");
                        addPendingRemoteCandidates();
                    } else {
                        Log.d(TAG, "remote sdp set success. incoming");
                    }
                } else {
                    // For an outgoing call the local offer is set first and the remote answer
                    // second, so the queued candidates are flushed once a remote description
                    // exists.
                    if (peerConnection.getRemoteDescription() == null) {
                        Log.d(TAG, "local sdp set success. outgoing");
                    } else {
                        Log.d(TAG, "remote sdp set success. outgoing");
                        addPendingRemoteCandidates();
                    }
                }
            });
        }
    }

    @Override
    public void onSelectedCandidatePairChanged(CandidatePairChangeEvent event) {
        PeerConnection.Observer.super.onSelectedCandidatePairChanged(event);
    }

    /**
     * Only enables or mutes the existing local video track; it does not start or stop the camera.
     */
    public void setVideoEnabledAsync(final boolean enable) {
        executor.execute(() -> setVideoEnabled(enable));
    }

    /**
     * Returns null before the peer connection exists and after releaseResources has disposed it.
     */
    public SessionDescription getLocalDescription2() {
        if (peerConnection != null) {
            return peerConnection.getLocalDescription();
        } else return null;
    }

    /**
     * Starts a daemon Timer that calls onStatsUpdate immediately and then every 15 seconds, from
     * the Timer thread rather than the executor. Repeated calls do not add a second timer. The
     * method also fires onCallConnected if the call was answered but has not yet been reported as
     * connected.
     */
    public void startPeriodicUpdates() {
        periodicStarted = true;
        if (periodicTimer == null) {
            periodicTimer = new Timer(true);
            periodicTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onStatsUpdate(CallObject.this);
                    }
                }
            }, 0, 15 * 1000);
        }
        if (callAnswered && !connectedNotified) {
            connectedNotified = true;
            listener.onCallConnected(this);
        }
    }

    /**
     * Builds the local stream with one audio track and, when video is on, a video track from
     * setupVideoTrack, which needs videoCapturer to be set already. Returns null when there is no
     * factory. The audio track starts enabled or muted according to audioEnabled.
     */
    public final MediaStream createLocalStream() {
        if (factory != null) {
            MediaStream stream = factory.createLocalMediaStream("ARDAMS");
            MediaConstraints constraints = new MediaConstraints();
            // With audio processing disabled, these constraints turn off echo cancellation, gain
            // control, the high-pass filter and noise suppression for the audio source.
            if (settings.audioProcessingDisabled) {
                Log.d(TAG, "Disabling audio processing");
                constraints.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "false"));
                constraints.mandatory.add(new MediaConstraints.KeyValuePair("googAutoGainControl", "false"));
                constraints.mandatory.add(new MediaConstraints.KeyValuePair("googHighpassFilter", "false"));
                constraints.mandatory.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "false"));
            }
            audioSource = factory.createAudioSource(constraints);
            localAudioTrack = factory.createAudioTrack("ARDAMSa0", audioSource);
            localAudioTrack.setEnabled(audioEnabled);
            if (settings.videoEnabled) {
                setupVideoTrack();
                stream.addTrack(localVideoTrack);
            }
            stream.addTrack(localAudioTrack);
            return stream;
        }
        return null;
    }

    /**
     * Samples the connection's stats on a daemon Timer, using ApiConstants.getServerMode() as the
     * period in milliseconds and starting immediately. Each report adds one Totals to
     * statsHistory. It is called on every ICE CONNECTED, and the null check keeps a single timer.
     */
    public final void startStatsCollection() {
        if (statsCollectTimer == null) {
            statsCollectTimer = new Timer(true);
            statsCollectTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (peerConnection != null) {
                        // getStats delivers the report asynchronously on a WebRTC thread, so the
                        // sample is appended there and not on the Timer thread.
                        peerConnection.getStats(report -> collectStats(report));
                    }
                }

                private void collectStats(RTCStatsReport report) {
                    statsHistory.add(CallObject.this.computeTotals(report));
                }
            }, 0, ApiConstants.getServerMode());
        }
    }


    /**
     * Sums counters across every stats object in one report into a fresh Totals. Along the way it
     * records local candidates and marks those used by a succeeded pair. Values are matched by
     * member name only, so the same counter from several objects adds up. Counters may arrive as
     * Long or BigInteger, and both are folded into longs; other types are skipped. Any exception
     * is logged, and the totals gathered so far are returned.
     */
    public final CallMethods.Totals computeTotals(RTCStatsReport statistics) {
        CallMethods.Totals totals = new CallMethods.Totals();
        try {
            for (String id : statistics.getStatsMap().keySet()) {
                RTCStats stat = statistics.getStatsMap().get(id);
                // isVideo is set by each object that has a kind member and carries over to later
                // objects that lack one. Jitter is therefore added to the audio or video sum
                // according to the last kind seen.
                if (stat.getMembers().containsKey("kind")) {
                    totals.isVideo = "video".equals(stat.getMembers().get("kind"));
                }
                String candidateId = null, ip = null, networkType = null, networkProtocol = null, candidateType = null, state = null;
                boolean local = false;
                Object value;
                for (String memberName : stat.getMembers().keySet()) {
                    value = stat.getMembers().get(memberName);

                    switch (memberName) {
                        case "isRemote":
                            // An isRemote value of false marks the entry as local, which allows it
                            // to be recorded as a local candidate below.
                            local = !(boolean) value;
                            break;
                        case "framesDropped":
                            if (value instanceof Long) {
                                totals.totalDroppedFrames += (long) value;
                            } else if (value instanceof BigInteger) {
                                totals.totalDroppedFrames += ((BigInteger) value).longValue();
                            }
                            break;
                        case "roundTripTime":
                            // Each round-trip value also raises the measurement count, so that
                            // sendStatistics can average.
                            totals.totalRoundtripTime += (double) value;
                            totals.roundTripTimeMeasurements++;
                            break;
                        case "jitter":
                            if (totals.isVideo) {
                                totals.videoJitter += (double) value;
                            } else {
                                totals.audioJitter += (double) value;
                            }
                            break;
                        case "packetsReceived":
                            if (value instanceof Long) {
                                totals.totalPacketsRcvd += (long) value;
                            } else if (value instanceof BigInteger) {
                                totals.totalPacketsRcvd += ((BigInteger) value).longValue();
                            }
                            break;
                        case "packetsSent":
                            if (value instanceof Long) {
                                totals.totalPacketsSent += (long) value;
                            } else if (value instanceof BigInteger) {
                                totals.totalPacketsSent += ((BigInteger) value).longValue();
                            }
                            break;
                        case "packetsLost":
                            if (value instanceof Long) {
                                totals.totalPacketsLost += (long) value;
                            } else if (value instanceof BigInteger) {
                                totals.totalPacketsLost += ((BigInteger) value).longValue();
                            }
                            break;
                        case "bytesReceived":
                            long bytesRcvd = 0;
                            if (value instanceof Long) {
                                bytesRcvd = (long) value;
                            } else if (value instanceof BigInteger) {
                                bytesRcvd = ((BigInteger) value).longValue();
                            }
                            // inBitrate holds raw bytes received at this point; sendStatistics
                            // turns the bytes into bits per second. The same bytes also go into
                            // totalBytesRcvd.
                            totals.inBitrate += bytesRcvd;
                            totals.totalBytesRcvd += bytesRcvd;
                            break;
                        case "bytesSent":
                            long bytesSent = 0;
                            if (value instanceof Long) {
                                bytesSent = (long) value;
                            } else if (value instanceof BigInteger) {
                                bytesSent = ((BigInteger) value).longValue();
                            }
                            // outBitrate likewise holds raw bytes sent until sendStatistics
                            // converts it.
                            totals.outBitrate += bytesSent;
                            break;
                        case "totalBytesSent":
                            if (value instanceof Long) {
                                totals.totalBytesSent += (long) value;
                            } else if (value instanceof BigInteger) {
                                totals.totalBytesSent += ((BigInteger) value).longValue();
                            }
                            break;
                        case "totalBytesReceived":
                            if (value instanceof Long) {
                                totals.totalBytesRcvd += (long) value;
                            } else if (value instanceof BigInteger) {
                                totals.totalBytesRcvd += ((BigInteger) value).longValue();
                            }
                            break;
                        case "totalAudioEnergy":
                            totals.totalAudioEnergy += (double) value;
                            break;
                        case "framesReceived":
                            if (value instanceof Long) {
                                totals.inFrameRate += (long) value;
                            } else if (value instanceof BigInteger) {
                                totals.inFrameRate += ((BigInteger) value).longValue();
                            }
                            break;
                        case "framesSent":
                            if (value instanceof Long) {
                                totals.outFrameRate += (long) value;
                            } else if (value instanceof BigInteger) {
                                totals.outFrameRate += ((BigInteger) value).longValue();
                            }
                            break;
                        case "framesEncoded":
                            if (value instanceof Long) {
                                totals.framesEncoded += (long) value;
                            } else if (value instanceof BigInteger) {
                                totals.framesEncoded += ((BigInteger) value).longValue();
                            }
                            break;
                        case "networkType":
                            networkType = (String) value;
                            break;
                        case "protocol":
                            networkProtocol = (String) value;
                            break;
                        case "candidateType":
                            candidateType = (String) value;
                            break;
                        case "ip":
                            ip = (String) value;
                        case "localCandidateId":
                            candidateId = (String) value;
                            break;
                        case "state":
                            state = (String) value;
                            break;
                    }
                }
                // A local candidate entry needs a non-empty ip and network type. Its stats id
                // becomes the candidate id, and a candidate that repeats across samples is kept
                // only once.
                if (local && !TextUtils.isEmpty(ip) && !TextUtils.isEmpty(networkType)) {
                    CallMethods.LocalCandidate candidate = createLocalCandidate(id, networkProtocol, ip, networkType, candidateType);
                    if (isNewCandidate(candidate)) {
                        localCandidates.add(candidate);
                    }
                }
                // An object with a candidate id and state "succeeded" marks that local candidate
                // as connected. If no candidate with that id has been recorded yet, nothing is
                // marked.
                if (candidateId != null && "succeeded".equals(state)) {
                    markCandidateConnected(candidateId);
                }
            }

        } catch (Exception e) {
            AppController.logError("CallStatistics", e.getMessage());
        }
        return totals;
    }

    /**
     * Applies only to peer2peer calls, and arms only once. After 45 seconds it hangs up through
     * CallManager if the call is still RINGING. Reaching CONNECTED cancels it in setStateInternal,
     * and disconnect cancels it too. CountDownTimer posts to the Looper of the calling thread, so
     * this must be called from a thread that has one, such as the main thread.
     */
    public void startCallTimeout() {
        if ("peer2peer".equals(callType) && timeoutTimer == null) {
            timeoutTimer = new CountDownTimer(45000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    Log.d(TAG, "onFinish: startTimeOutTimer");
                    if ("RINGING".equals(callState)) {
                        CallManager.getInstance().hangUp(CallObject.this);
                    }
                }
            }.start();
        }
    }

    public boolean isConference() {
        // Decides in handleRemoteSdp whether a remote offer is answered; callType must not be null
        // here.
        return this.callType.equals("conference");
    }

    public void restartVideoAsync() {
        executor.execute(this::restartVideoCapture);
    }

    /**
     * Reads the live ICE state. Only CONNECTED counts; COMPLETED, CHECKING and every other state
     * give false.
     */
    public boolean isIceConnected() {
        if (peerConnection != null) {
            return PeerConnection.IceConnectionState.CONNECTED.equals(peerConnection.iceConnectionState());
        } else {
            return false;
        }
    }

    public void stopVideoAsync() {
        executor.execute(this::stopVideoCapture);
    }

    /**
     * Compares stats ids only, so the same candidate seen in later samples is not added again.
     */
    public final boolean isNewCandidate(CallMethods.LocalCandidate candidate) {
        if (localCandidates.size() > 0) {
            for (CallMethods.LocalCandidate localCandidate : localCandidates) {
                if (candidate.id.equals(localCandidate.id)) {
                    return false;
                }
            }
        }
        return true;
    }

    public void switchCameraAsync() {
        executor.execute(() -> switchCamera2());
    }

    /**
     * True only when video is enabled in settings and a capturer was opened. It feeds the
     * OfferToReceiveVideo constraint and gates camera switching.
     */
    public final boolean hasVideo() {
        return settings.videoEnabled && videoCapturer != null;
    }

    /**
     * Stops at the first match; ids are unique in the list because isNewCandidate filters repeats.
     */
    public final void markCandidateConnected(String candidateId) {
        for (CallMethods.LocalCandidate candidate : localCandidates) {
            if (candidateId.equals(candidate.id)) {
                candidate.connected = true;
                break;
            }
        }
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    /**
     * Turns an audio call into a video call on the current connection, running on the calling
     * thread rather than the executor. Before the peer connection exists, only the flags change.
     * If no camera opens, createVideoCapturer has already reported the error, and the method
     * returns with the flags set. offerPending is set before addTrack, so the renegotiation it
     * triggers creates an offer and sends it through onSdpReady. Capture starts through
     * restartVideoAsync, since cameraStopped is still true.
     */
    public void upgradeToVideo() {
        isVideoCall = true;
        settings.videoEnabled = true;

        if (peerConnection != null) {
            videoCapturer = createVideoCapturer();
            if (videoCapturer == null) {
                return;
            }

            // Replace the OfferToReceiveVideo constraint.
            mediaConstraints.mandatory.remove(1);
            mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo",
                    Boolean.toString(hasVideo())));
            setupVideoTrack();
            List<String> mediaStreamLabels = new ArrayList<>();
            mediaStreamLabels.add("AudioTrack2");
            offerPending = true;
            peerConnection.addTrack(localVideoTrack, mediaStreamLabels);
            restartVideoAsync();
        }
    }

    public void addRemoteIceCandidate(IceCandidate candidate) {
        // Queued on the executor so that remote candidates are ordered against the descriptions
        // applied by handleRemoteSdpAsync.
        executor.execute(() -> addCandidate(candidate));
    }

    public void drainQueuedCandidatesAsync() {
        executor.execute(() -> checkQueuedCandidates());
    }

    /**
     * ***********************************************************
     * Private methods.
     ************************************************************
     */
    private void handleRenegotiation() {
        Log.d(TAG, "onRenegotiationNeeded");
        if (peerConnection != null && !closed) {
            if (offerPending) {
                peerConnection.createOffer(sdpObserver, mediaConstraints);
            } else if (remoteOffer != null) {
                sdpObserver.remoteOffered = true;
                peerConnection.setRemoteDescription(sdpObserver, remoteOffer);
                peerConnection.createAnswer(sdpObserver, mediaConstraints);
            } else {
                sdpObserver.remoteOffered = false;
                peerConnection.createOffer(sdpObserver, mediaConstraints);
            }
        }
    }

    /**
     * Before drainQueuedCandidatesAsync, local candidates only pile up. After it, each candidate
     * is sent alone in a one-element list, and the list is cleared. Nothing is stored while
     * callbacksEnabled is false or there is no listener.
     */
    private void handleIceCandidate(IceCandidate candidate) {
        Log.d(TAG, "onIceCandidate: " + candidate);
        if (listener != null && callbacksEnabled) {
            if (candidatesDrained) {
                queuedLocalCandidates.add(candidate);
                listener.onIceCandidates(this, queuedLocalCandidates);
                queuedLocalCandidates.clear();
            } else {
                queuedLocalCandidates.add(candidate);
            }
        }
    }

    private void handleIceCandidatesRemoved(IceCandidate[] candidates) {
        Log.d(TAG, "onIceCandidatesRemoved: ");
        if (listener != null && callbacksEnabled) {
            listener.onIceCandidatesRemoved2(this, candidates);
        }
    }

    /**
     * Maps ICE states onto the call state. The first CONNECTED may make the call CONNECTED. A
     * DISCONNECTED after a counted connection starts a 100-second grace period, and a later
     * CONNECTED inside that period restores the call. FAILED ends the call only after it had
     * connected.
     */
    private void handleIceConnectionState(PeerConnection.IceConnectionState newState) {
        Log.d(TAG, "IceConnectionState: " + newState);
        if (newState == PeerConnection.IceConnectionState.CONNECTED) {
            // A repeat CONNECTED after a drop restores CONNECTED only if the call had connected
            // (connectTime is non-zero) and ICE came back within 100 seconds. For example, a drop
            // at 0 s and a return at 40 s give 40,000 ms ≤ 100,000 ms, so the teardown timer is
            // cancelled. When connectTime is 0 the method returns early, and stats collection is
            // not started.
            if (iceConnectedOnce) {
                if (connectTime == 0) return;

                if (System.currentTimeMillis() - disconnectTime <= 100 * 1000) {
                    if (disconnectTimer != null) {
                        try {
                            disconnectTimer.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    disconnectTimer = null;
                    setState("CONNECTED");
                }
            } else {
                iceConnectedOnce = true;
                // The first CONNECTED counts as connected only when the call is incoming or
                // already answered. An outgoing call that is still waiting keeps its state, and
                // handleRemoteSdp completes the move later.
                if (callState.equals("CONNECTING") || callState.equals("RINGING")) {
                    if (hasRemoteOffer || callAnswered) {
                        connectTime = System.currentTimeMillis();
                        setState("CONNECTED");
                    }
                }
            }
            if (listener != null) {
                if (callAnswered && !connectedNotified) {
                    connectedNotified = true;
                    listener.onCallConnected(this);
                }
                // Called on every CONNECTED; the sampling timer is created only once.
                startStatsCollection();
            }
        } else if (newState == PeerConnection.IceConnectionState.DISCONNECTED) {
            // Only a drop after a counted connection starts the grace period; a drop during setup
            // is ignored here. The call shows CONNECTING in the meantime, and any older timer is
            // cancelled first so that only one can fire.
            if (iceConnectedOnce && connectTime > 0) {
                disconnectTime = System.currentTimeMillis();
                setState("CONNECTING");
                if (disconnectTimer != null) {
                    try {
                        disconnectTimer.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    disconnectTimer = null;
                }
                // This Timer runs on its own thread, so when it fires the teardown is posted to
                // the executor.
                disconnectTimer = new Timer();
                final long disconnectAfter = 100 * 1000;
                disconnectTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Log.d(TAG, "disconnectTimer: disconnect after = " + disconnectAfter + " ms from iceDisconnected");
                        // Sets closed before disconnect, as endWithError does, but no onCallFailed
                        // is reported on this path.
                        executor.execute(() -> {
                            closed = true;
                            disconnect();
                        });
                    }
                }, disconnectAfter);
            }
        } else if (newState == PeerConnection.IceConnectionState.FAILED) {
            // ICE failure ends the call through handleError only after the call had connected; a
            // failure during setup is ignored here.
            if (connectTime > 0) handleError("ICE connection failed.");
        }
    }

    /**
     * Builds the global WebRTC setup and this call's factory on the executor. Field trials form
     * one string of "Name/Enabled/" pairs: FlexFEC and minimized resampling are added according to
     * settings, and the Intel VP8 trial is always added. The audio device module is either the
     * legacy module or the Java one. Hardware codecs need both the setting and an EglBase;
     * otherwise software codecs are used.
     */
    private void initPeerConnectionFactory() {
        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
        String fieldTrials = "";
        if (settings.flexFecEnabled) {
            fieldTrials += ("WebRTC-FlexFEC-03-Advertised/Enabled/");
            fieldTrials += ("WebRTC-FlexFEC-03/Enabled/");
            Log.d(TAG, "Enable FlexFEC field trial.");
        }
        fieldTrials += ("WebRTC-IntelVP8/Enabled/");
        if (settings.minimizeResampling) {
            fieldTrials += ("WebRTC-Audio-MinimizeResamplingOnMobile/Enabled/");
            Log.d(TAG, "Disable WebRTC AGC field trial.");
        }

        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions
                .builder(context)
                .setFieldTrials(fieldTrials)
                .setEnableInternalTracer(false)
                .createInitializationOptions());

        // Reopens the call for createPeerConnectionInternal, which refuses to build while closed
        // is set.
        this.closed = false;

        AudioDeviceModule adm;
        if (settings.useWebRtcAudioModule) {
            adm = createWebRtcAudioModule();
        } else {
            adm = createJavaAudioModule();
        }

        VideoEncoderFactory encoderFactory;
        VideoDecoderFactory decoderFactory;
        if (settings.hwCodecEnabled && eglBase != null) {
            encoderFactory = new DefaultVideoEncoderFactory(
                    eglBase.getEglBaseContext(), true /* enableIntelVp8Encoder */, false);
            decoderFactory = new DefaultVideoDecoderFactory(eglBase.getEglBaseContext());
        } else {
            encoderFactory = new SoftwareVideoEncoderFactory();
            decoderFactory = new SoftwareVideoDecoderFactory();
        }

        factory = PeerConnectionFactory.builder()
                .setOptions(options)
                .setAudioDeviceModule(adm)
                .setVideoEncoderFactory(encoderFactory)
                .setVideoDecoderFactory(decoderFactory)
                .createPeerConnectionFactory();
        // The factory was built with this module, and the local reference is released right after
        // creation.
        adm.release();

        Log.d(TAG, "Peer connection factory created.");
    }

    /**
     * Tears the call down. It requests a final stats report, cancels the timers, resets the audio
     * mode, releases every WebRTC object, reports ENDED, detaches the listener, and finally posts
     * the duration to the main thread. setState comes before listener is cleared, so the owner
     * still sees ENDED, and any callback after that finds no listener. The final stats report goes
     * to processStats.
     */
    public void disconnect() {
        Log.d(TAG, "disconnect");
        if (peerConnection != null) {
            final CallObject that = this;
            peerConnection.getStats(response -> {
                that.processStats(response);
            });
        }

        if (disconnectTimer != null) {
            try {
                disconnectTimer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        disconnectTimer = null;

        if (statsTimer != null) {
            statsTimer.cancel();
            statsTimer = null;
        }
        try {
            // Puts the system audio mode back to normal; a failure here is only logged, so the
            // teardown continues.
            AudioManager audioManager = ((AudioManager) AppController.getInstance().getSystemService(Context.AUDIO_SERVICE));
            if (audioManager != null) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error setting audio more to normal", e);
        }
        releaseResources();

        setState("ENDED");
        listener = null;

        if (periodicTimer != null) {
            periodicTimer.cancel();
            periodicTimer = null;
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        if (this.statsCollectTimer != null) {
            this.statsCollectTimer.cancel();
            this.statsCollectTimer = null;
        }
        AppController.postToMain(() -> reportCallDuration());
    }

    /**
     * Disposes native objects in dependency order: the peer connection, the audio source, the
     * capturer (stopped before it is disposed), the video source and the capture helper. Then come
     * the factory and finally the EglBase that its codecs and the helper used. Each reference is
     * set to null, so a second call skips objects already released. An interrupted stopCapture is
     * rethrown unchecked.
     */
    public final void releaseResources() {
        if (factory != null && settings.aecDumpEnabled) {
            factory.stopAecDump();
        }
        Log.d(TAG, "Closing peer connection.");
        if (peerConnection != null) {
            try {
                peerConnection.dispose();
            } catch (Exception e) {
                e.printStackTrace();
            }
            peerConnection = null;
        }
        Log.d(TAG, "Closing audio source.");
        if (audioSource != null) {
            audioSource.dispose();
            audioSource = null;
        }
        Log.d(TAG, "Stopping capture.");
        if (videoCapturer != null) {
            try {
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            cameraStopped = true;
            videoCapturer.dispose();
            videoCapturer = null;
        }
        Log.d(TAG, "Closing video source.");
        if (videoSource != null) {
            videoSource.dispose();
            videoSource = null;
        }
        if (surfaceHelper != null) {
            surfaceHelper.dispose();
            surfaceHelper = null;
        }
        localSink = null;
        remoteSink = null;
        Log.d(TAG, "Closing peer connection factory.");
        if (factory != null) {
            factory.dispose();
            factory = null;
        }
        if (eglBase != null) {
            eglBase.release();
            eglBase = null;
        }
        Log.d(TAG, "Closing peer connection done.");
        PeerConnectionFactory.stopInternalTracingCapture();
        PeerConnectionFactory.shutdownInternalTracer();
    }

    /**
     * Always passes add2Pending as false, so listeners receive shouldAnswer = false.
     */
    public void setState(String state) {
        setStateInternal(state, false);
    }

    /**
     * Updates callState and notifies the listener only on a real change, except ENDED, which is
     * always reported; callState must not be null. Entering CONNECTING on an incoming or answered
     * call, while ICE is connected and connectTime is 0, goes straight to CONNECTED. The nested
     * call sets connectTime, cancels the ring timeout and notifies, and the outer call then
     * notifies again with callState already CONNECTED.
     */
    public void setStateInternal(String newState, boolean add2Pending) {
        if (!callState.equals(newState) || "ENDED".equals(newState)) {
            callState = newState;
            if (newState.equals("CONNECTING") && iceConnectedOnce && connectTime == 0) {
                if (hasRemoteOffer || callAnswered) {
                    connectTime = System.currentTimeMillis();
                    setStateInternal("CONNECTED", add2Pending);
                }
            }
            if (newState.equals("CONNECTED")) {
                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                    timeoutTimer = null;
                }
            }
            Log.d(TAG, "setState: " + newState);
            if (listener != null) {
                listener.onStateChanged(this, add2Pending);
            }
        }
    }

    /**
     * Public entry point after construction. The camera is opened on the calling thread, before
     * the task is queued, so setupVideoTrack later finds a capturer. Creation runs on the executor
     * after factory creation. The callback runs later from onCreateSuccess, once the first local
     * description exists.
     */
    public void createPeerConnection(Runnable callback) {
        if (settings == null) {
            Log.e(TAG, "Creating peer connection without initializing factory.");
            return;
        }
        this.pendingCallback = callback;
        if (settings.videoEnabled) {
            videoCapturer = createVideoCapturer();
        }
        executor.execute(this::createPeerConnectionSafely);
    }

    public void setAudioEnabledAsync(final boolean enable) {
        executor.execute(() -> setAudioEnabled(enable));
    }

    /**
     * Builds the RTCConfiguration, the candidate queues, the offer constraints, and the connection
     * with its local stream. It does nothing if the factory is missing or the call is closed.
     * Adding the local stream triggers onRenegotiationNeeded, which starts the negotiation.
     */
    public final void createPeerConnectionInternal() {
        if (factory == null || closed) {
            Log.e(TAG, "Peerconnection factory is not created");
            return;
        }
        {
            Log.d(TAG, "Create peer connection.");

            PeerConnection.RTCConfiguration rtcConfig;
            List<PeerConnection.IceServer> savedServers = AccountStore.iceServers;
            // ICE servers saved in AccountStore take priority; otherwise a built-in TURN and STUN
            // pair is used.
            if (savedServers != null && savedServers.size() > 0) {
                rtcConfig = new PeerConnection.RTCConfiguration(AccountStore.iceServers);
            } else {
                List<PeerConnection.IceServer> iceServers = new ArrayList<>();
                iceServers.add(PeerConnection.IceServer.builder("turn:media.example")
                        .setPassword("TURN_PASSWORD")
                        .setUsername("TURN_USERNAME")
                        .setTlsCertPolicy(PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE)
                        .createIceServer());
                iceServers.add(PeerConnection.IceServer.builder("stun:media.example")
                        .createIceServer());

                rtcConfig = new PeerConnection.RTCConfiguration(iceServers);
            }

            PeerConnectionConfig webRtc = AccountStore.webRtcSettings;
            // The stored policy values are enum ordinals mapped through values(), so an
            // out-of-range index throws, and createPeerConnectionSafely reports it through
            // handleError. Without stored settings, candidates are gathered once and DTLS-SRTP is
            // enabled.
            if (webRtc != null) {
                rtcConfig.enableDtlsSrtp = true;
                rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.values()[webRtc.getTcpCandidatePolicy()];
                rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.values()[webRtc.getBundlePolicy()];
                rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.values()[webRtc.getRtcpMuxPolicy()];
                rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.values()[webRtc.getContinualGatheringPolicy()];
                rtcConfig.maxIPv6Networks = webRtc.getMaxIPv6Networks();
                rtcConfig.iceTransportsType = PeerConnection.IceTransportsType.values()[webRtc.getIceTransportsType()];
                rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.values()[webRtc.getSdpSemantics()];
                rtcConfig.candidateNetworkPolicy = PeerConnection.CandidateNetworkPolicy.values()[webRtc.getCandidateNetworkPolicy()];
                rtcConfig.iceConnectionReceivingTimeout = (webRtc.getIceConnectionReceivingTimeout());
                rtcConfig.iceBackupCandidatePairPingInterval = (webRtc.getIceBackupCandidatePairPingInterval());
                rtcConfig.iceCandidatePoolSize = (webRtc.getIceCandidatePoolSize());
                rtcConfig.pruneTurnPorts = (webRtc.getPruneTurnPorts());
                rtcConfig.presumeWritableWhenFullyRelayed = (webRtc.getPresumeWritableWhenFullyRelayed());
                rtcConfig.activeResetSrtpParams = (webRtc.getActiveResetSrtpParams());
                rtcConfig.disableIpv6 = (webRtc.getDisableIpv6());
                rtcConfig.disableIPv6OnWifi = (webRtc.getDisableIPv6OnWifi());
            } else {
                rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_ONCE;
                rtcConfig.enableDtlsSrtp = true;
            }

            // Each connection gets fresh queues. A non-null pendingRemoteCandidates means remote
            // candidates must wait until both descriptions are set.
            pendingRemoteCandidates = new ArrayList<>();
            queuedLocalCandidates = new ArrayList<>();
            mediaConstraints = new MediaConstraints();
            // Order matters here: the audio entry sits at index 0 and the video entry at index 1,
            // because upgradeToVideo and onSetSuccess replace index 1.
            mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
            mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", Boolean.toString(hasVideo())));

            // Create peer connection.
            peerConnection = factory.createPeerConnection(rtcConfig, this);
            if (peerConnection != null) {
                MediaStream mediaStream = createLocalStream();
                if (mediaStream != null) {
                    peerConnection.addStream(mediaStream);
                }
            }
            Logging.enableLogToDebugOutput(Logging.Severity.LS_NONE);
            Log.d(TAG, "Peer connection created.");
            return;
        }
    }

    /**
     * ***********************************************************
     * Signaling Events.
     ************************************************************
     */

    public void handleRemoteSdpAsync(final CallMethods.SDP remoteSDP, final boolean autoAnswered) {
        // Entry point for the signaling side. Remote descriptions are applied in arrival order
        // together with every other call event on the executor.
        executor.execute(() -> {
            handleRemoteSdp(remoteSDP, autoAnswered);
        });
    }

    /**
     * ***********************************************************
     * Interaction with Camera.
     ************************************************************
     */

    private void restartVideoCapture() {
        // Starts capture at the size and rate in settings only when a capturer exists and is
        // stopped, so repeated calls do nothing. stopVideoCapture is its counterpart and resets
        // cameraStopped.
        if (videoCapturer != null && cameraStopped) {
            Log.d(TAG, "Restart video source.");
            videoCapturer.startCapture(settings.width, settings.height, settings.fps);
            cameraStopped = false;
        }
    }

    private void stopVideoCapture() {
        if (videoCapturer != null && !cameraStopped) {
            Log.d(TAG, "Stop video source.");
            try {
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            cameraStopped = true;
        }
    }

    private void switchCamera2() {
        // Only a camera capturer can switch. The null handler means the outcome of the switch is
        // not reported back.
        if (videoCapturer instanceof CameraVideoCapturer) {
            if (!hasVideo() || closed) {
                Log.e(TAG, "Failed to switch camera. Video: " + hasVideo() + ". Error : " + closed);
                return;
            }
            Log.d(TAG, "Switch camera");
            CameraVideoCapturer cameraVideoCapturer = (CameraVideoCapturer) videoCapturer;
            cameraVideoCapturer.switchCamera(null);
        } else {
            Log.d(TAG, "Will not switch camera, video caputurer is not a camera");
        }
    }


    private void reportCallDuration() {
        // Posts callEnded with the connected time in milliseconds, or 0 if the call never
        // connected. For example, connectTime 1,000,000 and an end at 1,065,000 give a duration of
        // 65,000.
        long duration = connectTime > 0 ? (System.currentTimeMillis() - connectTime) : 0;
        NotificationCenter.getInstance().postNotification(NotificationCenter.callEnded, callId, sessionId, duration, isVideoCall);
    }

    /**
     * Adds the queued remote candidates in arrival order, then sets the queue to null, which makes
     * addCandidate add later candidates directly. Calling it again does nothing.
     */
    public final void addPendingRemoteCandidates() {
        if (pendingRemoteCandidates != null && peerConnection != null) {
            Log.d(TAG, "Add " + pendingRemoteCandidates.size() + " remote candidates");
            for (IceCandidate candidate : pendingRemoteCandidates) {
                peerConnection.addIceCandidate(candidate);
            }
            pendingRemoteCandidates = null;
        }
    }

    private void setAudioEnabled(boolean enable) {
        // Remembered so that a track created later in createLocalStream starts muted or unmuted to
        // match.
        audioEnabled = enable;
        if (localAudioTrack != null) {
            localAudioTrack.setEnabled(enable);
        }
    }

    private void setVideoEnabled(boolean enable) {
        // Remembered so that a track created later in setupVideoTrack starts enabled or disabled
        // to match.
        videoEnabled = enable;
        if (localVideoTrack != null) {
            localVideoTrack.setEnabled(enable);
        }
    }

    /**
     * Builds the Java audio module; the hardware echo canceller and noise suppressor are used
     * unless settings disable them. Every record and playback error ends the call through
     * handleError, which only queues the teardown on the executor, so it can be called from the
     * audio threads.
     */
    public final AudioDeviceModule createJavaAudioModule() {
        if (!settings.openSlEnabled) {
            Log.w(TAG, "External OpenSLES ADM not implemented yet.");
        }

        // Set audio record error callbacks.
        JavaAudioDeviceModule.AudioRecordErrorCallback audioRecordErrorCallback = new JavaAudioDeviceModule.AudioRecordErrorCallback() {
            @Override
            public void onWebRtcAudioRecordInitError(String errorMessage) {
                Log.e(TAG, "onWebRtcAudioRecordInitError: " + errorMessage);
                handleError(errorMessage);
            }

            @Override
            public void onWebRtcAudioRecordStartError(
                    JavaAudioDeviceModule.AudioRecordStartErrorCode errorCode, String errorMessage) {
                Log.e(TAG, "onWebRtcAudioRecordStartError: " + errorCode + ". " + errorMessage);
                handleError(errorMessage);
            }

            @Override
            public void onWebRtcAudioRecordError(String errorMessage) {
                Log.e(TAG, "onWebRtcAudioRecordError: " + errorMessage);
                handleError(errorMessage);
            }
        };

        JavaAudioDeviceModule.AudioTrackErrorCallback audioTrackErrorCallback = new JavaAudioDeviceModule.AudioTrackErrorCallback() {
            @Override
            public void onWebRtcAudioTrackInitError(String errorMessage) {
                Log.e(TAG, "onWebRtcAudioTrackInitError: " + errorMessage);
                handleError(errorMessage);
            }

            @Override
            public void onWebRtcAudioTrackStartError(JavaAudioDeviceModule.AudioTrackStartErrorCode errorCode, String errorMessage) {
                Log.e(TAG, "onWebRtcAudioTrackStartError: " + errorCode + ". " + errorMessage);
                handleError(errorMessage);
            }

            @Override
            public void onWebRtcAudioTrackError(String errorMessage) {
                Log.e(TAG, "onWebRtcAudioTrackError: " + errorMessage);
                handleError(errorMessage);
            }
        };

        return JavaAudioDeviceModule.builder(context)
                .setUseHardwareAcousticEchoCanceler(!settings.aecDisabled)
                .setUseHardwareNoiseSuppressor(!settings.nsDisabled)
                .setAudioRecordErrorCallback(audioRecordErrorCallback)
                .setAudioTrackErrorCallback(audioTrackErrorCallback)
                .createAudioDeviceModule();
    }

    public void removeRemoteIceCandidates(final IceCandidate[] candidates) {
        // Queued on the executor so that the removal is ordered after any candidate additions
        // already queued.
        executor.execute(() -> removeIceCandidates(candidates));
    }

    private void removeIceCandidates(final IceCandidate[] candidates) {
        // Ignored before the connection exists and after close.
        if (peerConnection == null || closed) return;

        // Drain the queued remote candidates if there is any so that
        // they are processed in the proper order.
        addPendingRemoteCandidates();
        peerConnection.removeIceCandidates(candidates);
    }

    /**
     * Configures the legacy voice engine through static setters, which affect every later use of
     * those classes in the process, not only this call. Passing true to the WebRTC-based echo
     * canceller and noise suppressor setters chooses WebRTC's own processing over the device's
     * built-in effect. The error callbacks are static as well, so they go to the handleError of
     * the call that registered last.
     */
    public final AudioDeviceModule createWebRtcAudioModule() {
        if (!settings.openSlEnabled) {
            Log.d(TAG, "Disable OpenSL ES audio even if device supports it");
            WebRtcAudioManager.setBlacklistDeviceForOpenSLESUsage(/* enable= */ true);
        } else {
            Log.d(TAG, "Allow OpenSL ES audio if device supports it");
            WebRtcAudioManager.setBlacklistDeviceForOpenSLESUsage(false);
        }

        if (settings.aecDisabled) {
            // Disable the AOSP AcousticEchoCanceler.
            Log.d(TAG, "Disable built-in AEC even if device supports it");
            WebRtcAudioUtils.setWebRtcBasedAcousticEchoCanceler(true);
        } else {
            Log.d(TAG, "Enable built-in AEC if device supports it");
            WebRtcAudioUtils.setWebRtcBasedAcousticEchoCanceler(false /* enable */);
        }

        if (settings.nsDisabled) {
            Log.d(TAG, "Disable built-in NS even if device supports it");
            WebRtcAudioUtils.setWebRtcBasedNoiseSuppressor(true /* enable */);
        } else {
            Log.d(TAG, "Enable built-in NS if device supports it");
            WebRtcAudioUtils.setWebRtcBasedNoiseSuppressor(false /* enable */);
        }

        // Set audio record error callbacks.
        WebRtcAudioRecord.setErrorCallback(new WebRtcAudioRecord.WebRtcAudioRecordErrorCallback() {
            @Override
            public void onWebRtcAudioRecordInitError(String errorMessage) {
                Log.e(TAG, "onWebRtcAudioRecordInitError: " + errorMessage);
                handleError(errorMessage);
            }

            @Override
            public void onWebRtcAudioRecordStartError(WebRtcAudioRecord.AudioRecordStartErrorCode errorCode, String errorMessage) {
                Log.e(TAG, "onWebRtcAudioRecordStartError: " + errorCode + ". " + errorMessage);
                handleError(errorMessage);
            }

            @Override
            public void onWebRtcAudioRecordError(String errorMessage) {
                Log.e(TAG, "onWebRtcAudioRecordError: " + errorMessage);
                handleError(errorMessage);
            }
        });

        WebRtcAudioTrack.setErrorCallback(new WebRtcAudioTrack.ErrorCallback() {
            @Override
            public void onWebRtcAudioTrackInitError(String errorMessage) {
                Log.e(TAG, "onWebRtcAudioTrackInitError: " + errorMessage);
                handleError(errorMessage);
            }

            @Override
            public void onWebRtcAudioTrackStartError(WebRtcAudioTrack.AudioTrackStartErrorCode errorCode, String errorMessage) {
                Log.e(TAG, "onWebRtcAudioTrackStartError: " + errorCode + ". " + errorMessage);
                handleError(errorMessage);
            }

            @Override
            public void onWebRtcAudioTrackError(String errorMessage) {
                Log.e(TAG, "onWebRtcAudioTrackError: " + errorMessage);
                handleError(errorMessage);
            }
        });

        return new LegacyAudioDeviceModule();
    }

    /**
     * Requires factory, eglBase and videoCapturer to be set, and must not run again after
     * releaseResources. Frames flow from the capturer through the helper's texture thread into
     * videoSource, and the track feeds localSink for the local preview. The track starts enabled
     * or disabled according to videoEnabled.
     */
    public final void setupVideoTrack() {
        this.surfaceHelper = SurfaceTextureHelper.create("CaptureThread", eglBase.getEglBaseContext());
        this.videoSource = factory.createVideoSource(videoCapturer.isScreencast());
        this.videoCapturer.initialize(surfaceHelper, context, videoSource.getCapturerObserver());
        localVideoTrack = factory.createVideoTrack("ARDAMSv0", videoSource);
        localVideoTrack.setEnabled(videoEnabled);
        localVideoTrack.addSink(localSink);
    }

    /**
     * Camera2 is preferred when the device supports it. If no camera opens, an error is reported
     * and null is returned.
     */
    public final VideoCapturer createVideoCapturer() {
        VideoCapturer videoCapturer;

        if (Camera2Enumerator.isSupported(AppController.getInstance())) {
            videoCapturer = createCapturer(new Camera2Enumerator(AppController.getInstance()));
        } else {
            videoCapturer = createCapturer(new Camera1Enumerator(true));
        }
        if (videoCapturer == null) {
            Log.d(TAG, "createVideoCapturer: Failed to open camera");
            if (!closed) {
                handleError("Failed to open camera");
            }
            return null;
        }
        return videoCapturer;
    }

    /**
     * Tries the front-facing cameras first and then the rest, returning the first one that opens.
     * It returns null if no camera opens or none exists. The null event handler means camera
     * events are not observed.
     */
    public final VideoCapturer createCapturer(CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();
        VideoCapturer videoCapturer = null;

        // First, try to find front facing camera
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        // Front facing camera not found, try something else
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        return null;
    }

    private void processStats(RTCStatsReport report) {
        // Sends statistics only when the report arrived and at least one periodic sample was
        // collected; otherwise nothing is sent.
        if (report != null && statsHistory.size() > 0) {
            sendStatistics(report);
        }
    }

    /**
     * Builds the consolidated report from one final report plus every periodic sample, and sends
     * it over the WebSocket client. Byte counts become bits per second through the sample period
     * in whole seconds. For example, a 10,000 ms period gives intervals 10, and 1,250,000 bytes
     * sent gives 1,250,000 × 8 / 10 = 1,000,000 bits/s. Any error is logged, and nothing is sent.
     */
    public final void sendStatistics(RTCStatsReport statistics) {
        try {

            CallMethods.Totals totals = computeTotals(statistics);

            // There is one iteration per sample plus one for the final report. For example, 3
            // samples give iterations = 4, and each summed field below is divided by 4.
            int iterations = statsHistory.size() + 1;
            int intervals = ApiConstants.getServerMode() / 1000;
            totals.outBitrate = totals.outBitrate * 8 / intervals;
            totals.inBitrate = totals.inBitrate * 8 / intervals;
            ArrayList<Double> inBitrateList = new ArrayList<>();
            ArrayList<Double> outBitrateList = new ArrayList<>();
            ArrayList<CallMethods.VideoStats> videoStats = new ArrayList<>();
            ArrayList<CallMethods.AudioStats> audioStats = new ArrayList<>();
            for (CallMethods.Totals tt : statsHistory) {
                totals.totalRoundtripTime += tt.totalRoundtripTime;
                totals.roundTripTimeMeasurements += tt.roundTripTimeMeasurements;
                totals.audioJitter += tt.audioJitter;
                totals.videoJitter += tt.videoJitter;
                totals.outFrameRate += tt.outFrameRate;
                totals.inFrameRate += tt.inFrameRate;
                totals.outBitrate += tt.outBitrate * 8 / intervals;
                totals.inBitrate += tt.inBitrate * 8 / intervals;

                // The standard deviations are computed over each sample's raw byte value, not over
                // the converted bit rates.
                inBitrateList.add(tt.inBitrate);
                outBitrateList.add(tt.outBitrate);

                // Per-sample audio or video entries are added only with the debug server. Whether
                // a sample becomes an audio or a video entry depends on the final report's
                // isVideo, not on the sample's own flag.
                if (ApiConstants.useDebugServer) {
                    if (totals.isVideo) {
                        CallMethods.VideoStats stats = new CallMethods.VideoStats();
                        stats.packetsReceived = tt.totalPacketsRcvd;
                        stats.bytesReceived = tt.totalBytesRcvd;
                        stats.packetsLost = tt.totalPacketsLost;
                        stats.jitter = tt.videoJitter;
                        stats.inBitrate = tt.inBitrate;
                        stats.outBitrate = tt.outBitrate;
                        stats.outFrameRate = tt.outFrameRate;
                        stats.inFrameRate = tt.inFrameRate;
                        stats.framesEncoded = tt.framesEncoded;
                        stats.droppedFrames = tt.totalDroppedFrames;
                        videoStats.add(stats);
                    } else {
                        CallMethods.AudioStats stats = new CallMethods.AudioStats();
                        stats.packetsReceived = tt.totalPacketsRcvd;
                        stats.packetsSent = tt.totalPacketsSent;
                        stats.bytesSent = tt.totalBytesSent;
                        stats.bytesReceived = tt.totalBytesRcvd;
                        stats.packetsLost = tt.totalPacketsLost;
                        stats.audioLevel = tt.totalAudioEnergy;
                        stats.jitter = (tt.audioJitter);
                        audioStats.add(stats);
                    }
                }
            }

            totals.outFrameRate = totals.outFrameRate / iterations;
            totals.inFrameRate = totals.inFrameRate / iterations;
            totals.outBitrate = totals.outBitrate / iterations;
            totals.inBitrate = totals.inBitrate / iterations;
            totals.audioJitter = totals.audioJitter / iterations;
            totals.videoJitter = totals.videoJitter / iterations;
            totals.totalRoundtripTime = totals.totalRoundtripTime / iterations;
            totals.roundTripTimeMeasurements = totals.roundTripTimeMeasurements / iterations;
            totals.inBitrateStdDev = CallMethods.getStdDev(inBitrateList);
            totals.outBitrateStdDev = CallMethods.getStdDev(outBitrateList);

            // Gives whole seconds: the millisecond clock is divided as a long before it is widened
            // to double.
            double ts = System.currentTimeMillis() / 1000;
            CallMethods.Request.ConsolidatedStatistics stat;
            if (ApiConstants.useDebugServer) {
                stat = new CallMethods.Request.ConsolidatedStatistics(
                        callId, sessionId, ts, localCandidates.toArray(new CallMethods.LocalCandidate[localCandidates.size()]),
                        audioStats.toArray(new CallMethods.AudioStats[audioStats.size()]),
                        videoStats.toArray(new CallMethods.VideoStats[videoStats.size()]),
                        totals);
            } else {
                stat = new CallMethods.Request.ConsolidatedStatistics(
                        callId, sessionId, ts, localCandidates.toArray(new CallMethods.LocalCandidate[localCandidates.size()]),
                        totals);
            }

            stat.stats = statsIds.toArray(new String[statsIds.size()]);
            WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestCallStatisticsSet, stat);
        } catch (Exception e) {
            AppController.logError("sendStatistics", e.getMessage());
        }
    }

    /**
     * Carrier details are read only for cellular candidates. The carrier id name needs API level
     * 28, and a NoSuchMethodError from telephony is ignored, leaving those fields unset. The
     * timestamp is in whole seconds.
     */
    public final CallMethods.LocalCandidate createLocalCandidate(String id, String networkProtocol, String ip, String networkType, String candidateType) {
        TelephonyManager telManager = (TelephonyManager) AppController.getInstance().getSystemService(Context.TELEPHONY_SERVICE);

        CallMethods.LocalCandidate candidate = new CallMethods.LocalCandidate();
        candidate.timestamp = (double) (System.currentTimeMillis() / 1000);
        if ("cellular".equals(networkType) && telManager != null) {
            try {
                candidate.operatorName = telManager.getNetworkOperatorName();
                if (Build.VERSION.SDK_INT >= 28) {
                    if (telManager.getSimCarrierIdName() != null) {
                        candidate.carrierIdName = telManager.getSimCarrierIdName().toString();
                    }
                }
            } catch (NoSuchMethodError ignored) {
            }
        }

        candidate.networkType = networkType;
        candidate.protocolType = networkProtocol;
        candidate.candidateType = candidateType;
        candidate.id = id;
        candidate.ip = ip;
        return candidate;
    }

    /**
     * A call member: id is the account id, uri the phone number, sipAddress the shown name, label
     * the avatar, contactTag the account name or country, displayName the endpoint id. The
     * directions hold the server's audio ("active", "muted", "talking"), video and screen states.
     */
    public static class Participant {
        public String id;
        public String uri;
        public String label;
        public String contactTag;
        public String sipAddress;
        public String displayName;
        public boolean isSilent;
        public String state = "INITIATED";
        public String role = "participant"; // "moderator", "participant"
        public String endpointId;
        public String mediaDirection = "active";
        public String videoDirection = "inactive";
        public String screenDirection = "inactive";

        /**
         * Exact, case-sensitive match on role; any other value, including the default, counts as
         * not a moderator.
         */
        public boolean isModerator() {
            return role.equals("moderator");
        }
    }

    public enum State {
        New,
        Dialing,
        Ringing,
        Connecting,
        Active,
        IceDisconnected,
        IceConnected,
        Disconnected
    }

}
