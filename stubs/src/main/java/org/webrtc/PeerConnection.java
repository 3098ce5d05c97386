// Stand-in for the libwebrtc Android SDK (org.webrtc), which is not served: plain Java, no native code.
package org.webrtc;

import java.math.BigInteger;
import java.net.InetAddress;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A peer connection that runs the offer/answer and ICE state machine of libwebrtc without a
 * network. Every Observer and SdpObserver callback runs on one signaling thread, in call order.
 * Adding a stream or track asks for renegotiation. Offers and answers carry a generated SDP; an
 * answer needs a remote offer. Setting the first local description gathers host candidates on
 * the loopback address. ICE connects once both descriptions are set, signaling is stable and a
 * remote candidate is known (added, or inside the remote SDP); the remote stream then carries
 * video frames if the remote SDP has video. Stats grow with the connected time.
 */
public class PeerConnection {
    public enum IceTransportsType { NONE, RELAY, NOHOST, ALL }

    public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }

    public enum RtcpMuxPolicy { NEGOTIATE, REQUIRE }

    public enum TcpCandidatePolicy { ENABLED, DISABLED }

    public enum CandidateNetworkPolicy { ALL, LOW_COST }

    public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }

    public enum SdpSemantics { PLAN_B, UNIFIED_PLAN }

    public enum TlsCertPolicy { TLS_CERT_POLICY_SECURE, TLS_CERT_POLICY_INSECURE_NO_CHECK }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public static class IceServer {
        public final List<String> urls;
        public final String username, password;
        public final TlsCertPolicy tlsCertPolicy;

        IceServer(List<String> urls, String username, String password, TlsCertPolicy tlsCertPolicy) {
            this.urls = urls;
            this.username = username;
            this.password = password;
            this.tlsCertPolicy = tlsCertPolicy;
        }

        public static Builder builder(String uri) {
            return new Builder(Collections.singletonList(uri));
        }

        public static Builder builder(List<String> urls) {
            return new Builder(urls);
        }

        public static class Builder {
            private final List<String> urls;
            private String username = "", password = "";
            private TlsCertPolicy tlsCertPolicy = TlsCertPolicy.TLS_CERT_POLICY_SECURE;

            Builder(List<String> urls) {
                this.urls = urls;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public Builder setTlsCertPolicy(TlsCertPolicy tlsCertPolicy) {
                this.tlsCertPolicy = tlsCertPolicy;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(urls, username, password, tlsCertPolicy);
            }
        }
    }

    public static class RTCConfiguration {
        public final List<IceServer> iceServers;
        public Boolean enableDtlsSrtp;
        public IceTransportsType iceTransportsType = IceTransportsType.ALL;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;
        public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;
        public CandidateNetworkPolicy candidateNetworkPolicy = CandidateNetworkPolicy.ALL;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;
        public SdpSemantics sdpSemantics = SdpSemantics.PLAN_B;
        public int maxIPv6Networks = 5, iceConnectionReceivingTimeout = -1, iceBackupCandidatePairPingInterval = -1, iceCandidatePoolSize;
        public boolean pruneTurnPorts, presumeWritableWhenFullyRelayed, activeResetSrtpParams, disableIpv6, disableIPv6OnWifi;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        default void onStandardizedIceConnectionChange(IceConnectionState newState) {
        }

        default void onConnectionChange(PeerConnectionState newState) {
        }

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        default void onSelectedCandidatePairChanged(CandidatePairChangeEvent event) {
        }

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);

        default void onTrack(RtpTransceiver transceiver) {
        }
    }

    /** Test switches: while set, every create (or set) call fails with this message. */
    public static volatile String createError, setError;
    /** Test switch: while false, ICE waits for setIceConnectionState instead of connecting. */
    public static volatile boolean autoConnect = true;

    private static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();
    private static final ExecutorService SIGNALING = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "signaling_thread");
        t.setDaemon(true);
        return t;
    });

    public final RTCConfiguration config;
    private final Observer observer;
    private final String ufrag = UUID.randomUUID().toString().substring(0, 4), pwd = UUID.randomUUID().toString();
    private final long sessionId = Math.abs(UUID.randomUUID().getMostSignificantBits());
    private int sdpVersion;
    private volatile boolean disposed, localVideo, gathered;
    private volatile SessionDescription localDescription, remoteDescription;
    private volatile SignalingState signalingState = SignalingState.STABLE;
    private volatile IceConnectionState iceState = IceConnectionState.NEW;
    private volatile long connectedAt, closedAt;
    public final List<IceCandidate> remoteCandidates = new CopyOnWriteArrayList<>(), removedCandidates = new CopyOnWriteArrayList<>();
    private AudioTrack remoteAudio;
    private VideoTrack remoteVideo;
    private VideoSource remoteSource;
    private SurfaceTextureHelper remoteHelper;
    private CameraCapturer remoteCapturer;

    PeerConnection(RTCConfiguration config, Observer observer) {
        this.config = config;
        this.observer = observer;
    }

    /** Blocks until every callback queued so far has run. */
    public static void awaitIdle() throws Exception {
        SIGNALING.submit(() -> {
        }).get();
    }

    private void post(Runnable task) {
        SIGNALING.execute(() -> {
            if (!disposed) task.run();
        });
    }

    public boolean addStream(MediaStream stream) {
        if (!stream.videoTracks.isEmpty()) localVideo = true;
        post(observer::onRenegotiationNeeded);
        return true;
    }

    public RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        if (track instanceof VideoTrack) localVideo = true;
        post(observer::onRenegotiationNeeded);
        return new RtpSender();
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        boolean video = localVideo || constraints.isTrue("OfferToReceiveVideo");
        post(() -> {
            if (createError != null) sdpObserver.onCreateFailure(createError);
            else sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp(true, video)));
        });
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        post(() -> {
            if (createError != null) sdpObserver.onCreateFailure(createError);
            else if (signalingState != SignalingState.HAVE_REMOTE_OFFER) sdpObserver.onCreateFailure("CreateAnswer called in state " + signalingState);
            else sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER,
                        sdp(false, remoteDescription.description.contains("m=video"))));
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        post(() -> {
            if (!applyDescription(sdpObserver, sdp, true)) return;
            localDescription = sdp;
            sdpObserver.onSetSuccess();
            if (!gathered) {
                gathered = true;
                observer.onIceGatheringChange(IceGatheringState.GATHERING);
                int port = 49152 + (int) (sessionId % 16000);
                observer.onIceCandidate(new IceCandidate("0", 0, "candidate:1 1 udp 2122260223 " + HOST + " " + port + " typ host generation 0 ufrag " + ufrag));
                observer.onIceCandidate(new IceCandidate("0", 0, "candidate:2 1 tcp 1518280447 " + HOST + " 9 typ host tcptype active generation 0 ufrag " + ufrag));
                observer.onIceGatheringChange(IceGatheringState.COMPLETE);
            }
            checkConnect();
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        post(() -> {
            if (!applyDescription(sdpObserver, sdp, false)) return;
            remoteDescription = sdp;
            sdpObserver.onSetSuccess();
            MediaStream stream = new MediaStream("remote");
            if (remoteAudio == null) stream.addTrack(remoteAudio = new AudioTrack("remote_a0"));
            if (remoteVideo == null && sdp.description.contains("m=video")) {
                stream.addTrack(remoteVideo = new VideoTrack("remote_v0", remoteSource = new VideoSource(false)));
                if (iceState == IceConnectionState.CONNECTED) startRemoteVideo();
            }
            if (!stream.audioTracks.isEmpty() || !stream.videoTracks.isEmpty()) observer.onAddStream(stream);
            checkConnect();
        });
    }

    /** Moves the signaling state for a description, or reports the failure and returns false. */
    private boolean applyDescription(SdpObserver sdpObserver, SessionDescription sdp, boolean local) {
        SignalingState s = signalingState, next = null;
        if (setError != null) {
            sdpObserver.onSetFailure(setError);
            return false;
        }
        if (sdp.type == SessionDescription.Type.OFFER) {
            SignalingState offered = local ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.HAVE_REMOTE_OFFER;
            if (s == SignalingState.STABLE || s == offered) next = offered;
        } else if (local ? s == SignalingState.HAVE_REMOTE_OFFER || s == SignalingState.HAVE_LOCAL_PRANSWER
                : s == SignalingState.HAVE_LOCAL_OFFER || s == SignalingState.HAVE_REMOTE_PRANSWER) {
            next = sdp.type == SessionDescription.Type.ANSWER ? SignalingState.STABLE
                    : local ? SignalingState.HAVE_LOCAL_PRANSWER : SignalingState.HAVE_REMOTE_PRANSWER;
        }
        if (next == null) {
            sdpObserver.onSetFailure("Called in wrong state: " + s + " for " + sdp.type);
            return false;
        }
        if (next != s) observer.onSignalingChange(signalingState = next);
        return true;
    }

    private String sdp(boolean offer, boolean video) {
        StringBuilder b = new StringBuilder("v=0\r\no=- ").append(sessionId).append(' ').append(++sdpVersion)
                .append(" IN IP4 ").append(HOST).append("\r\ns=-\r\nt=0 0\r\na=group:BUNDLE 0").append(video ? " 1" : "").append("\r\n");
        String[][] sections = {{"audio", "111", "opus/48000/2", "sendrecv"}, {"video", "96", "VP8/90000", localVideo ? "sendrecv" : "recvonly"}};
        for (int i = 0; i < (video ? 2 : 1); i++) {
            String[] m = sections[i];
            b.append("m=").append(m[0]).append(" 9 UDP/TLS/RTP/SAVPF ").append(m[1]).append("\r\nc=IN IP4 0.0.0.0\r\na=mid:").append(i)
                    .append("\r\na=ice-ufrag:").append(ufrag).append("\r\na=ice-pwd:").append(pwd)
                    .append("\r\na=setup:").append(offer ? "actpass" : "active").append("\r\na=").append(m[3])
                    .append("\r\na=rtcp-mux\r\na=rtpmap:").append(m[1]).append(' ').append(m[2]).append("\r\n");
        }
        return b.toString();
    }

    private void checkConnect() {
        if (autoConnect && iceState == IceConnectionState.NEW && signalingState == SignalingState.STABLE
                && localDescription != null && remoteDescription != null
                && (!remoteCandidates.isEmpty() || remoteDescription.description.contains("a=candidate:"))) {
            setIceState(IceConnectionState.CHECKING);
            setIceState(IceConnectionState.CONNECTED);
        }
    }

    /** Test hook: moves ICE to the given state (for example DISCONNECTED or FAILED). */
    public void setIceConnectionState(IceConnectionState state) {
        post(() -> setIceState(state));
    }

    private void setIceState(IceConnectionState state) {
        iceState = state;
        if (state == IceConnectionState.CONNECTED) {
            if (connectedAt == 0) connectedAt = System.currentTimeMillis();
            startRemoteVideo();
        } else {
            stopRemoteVideo();
        }
        observer.onIceConnectionChange(state);
        observer.onStandardizedIceConnectionChange(state);
        observer.onConnectionChange(state == IceConnectionState.CHECKING ? PeerConnectionState.CONNECTING
                : state == IceConnectionState.COMPLETED ? PeerConnectionState.CONNECTED : PeerConnectionState.valueOf(state.name()));
    }

    private void startRemoteVideo() {
        if (remoteVideo == null || remoteCapturer != null) return;
        remoteHelper = SurfaceTextureHelper.create("remote_video", null);
        remoteCapturer = new CameraCapturer(new String[]{"remote"}, 0);
        remoteCapturer.initialize(remoteHelper, null, remoteSource.getCapturerObserver());
        remoteCapturer.startCapture(640, 480, 15);
    }

    private void stopRemoteVideo() {
        if (remoteCapturer == null) return;
        remoteCapturer.dispose();
        remoteHelper.dispose();
        remoteCapturer = null;
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        post(() -> {
            remoteCandidates.add(candidate);
            checkConnect();
        });
        return true;
    }

    public boolean removeIceCandidates(IceCandidate[] candidates) {
        Collections.addAll(removedCandidates, candidates);
        return true;
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public IceConnectionState iceConnectionState() {
        return iceState;
    }

    /**
     * The report is taken now and delivered on the signaling thread, also after dispose. Audio
     * runs at 50 packets and 4000 bytes a second, video at 30 frames, 100 packets and 125000
     * bytes a second, over a loopback path.
     */
    public void getStats(RTCStatsCollectorCallback callback) {
        long ms = connectedAt == 0 ? 0 : (closedAt != 0 ? closedAt : System.currentTimeMillis()) - connectedAt;
        Map<String, RTCStats> report = new LinkedHashMap<>();
        stats(report, "RTCOutboundRTPAudioStream", "kind", "audio", "packetsSent", ms / 20, "bytesSent", BigInteger.valueOf(ms * 4));
        stats(report, "RTCInboundRTPAudioStream", "kind", "audio", "packetsReceived", ms / 20, "bytesReceived", BigInteger.valueOf(ms * 4),
                "packetsLost", 0L, "jitter", 0.001, "totalAudioEnergy", ms / 100000.0);
        stats(report, "RTCRemoteInboundRtpAudioStream", "kind", "audio", "roundTripTime", 0.001);
        if (localVideo) {
            stats(report, "RTCOutboundRTPVideoStream", "kind", "video", "packetsSent", ms / 10, "bytesSent", BigInteger.valueOf(ms * 125),
                    "framesSent", ms * 3 / 100, "framesEncoded", ms * 3 / 100);
        }
        if (remoteVideo != null) {
            stats(report, "RTCInboundRTPVideoStream", "kind", "video", "packetsReceived", ms / 10, "bytesReceived", BigInteger.valueOf(ms * 125),
                    "framesReceived", ms * 3 / 100, "framesDropped", 0L, "jitter", 0.001);
        }
        if (gathered) {
            stats(report, "RTCIceCandidate_local", "isRemote", false, "ip", HOST, "protocol", "udp", "candidateType", "host", "networkType", "unknown");
            stats(report, "RTCIceCandidatePair", "localCandidateId", "RTCIceCandidate_local",
                    "state", connectedAt == 0 ? "in-progress" : "succeeded");
        }
        RTCStatsReport result = new RTCStatsReport(report);
        SIGNALING.execute(() -> callback.onStatsDelivered(result));
    }

    private static void stats(Map<String, RTCStats> report, String id, Object... members) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < members.length; i += 2) map.put((String) members[i], members[i + 1]);
        report.put(id, new RTCStats(map));
    }

    /** Closes the connection; no callback follows, and the remote video stops. */
    public void dispose() {
        disposed = true;
        closedAt = System.currentTimeMillis();
        signalingState = SignalingState.CLOSED;
        iceState = IceConnectionState.CLOSED;
        SIGNALING.execute(this::stopRemoteVideo);
    }
}
