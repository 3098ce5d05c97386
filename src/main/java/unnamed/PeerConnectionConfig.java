package unnamed;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The call (WebRTC) settings the server sends (schema "WebRTCSettings"); policies are enum ordinals.
 */
public class PeerConnectionConfig extends RealmObject {
    @PrimaryKey
    public Integer id;
    public RealmList<IceServer> iceServers = new RealmList<>();
    public Integer continualGatheringPolicy;
    public Boolean activeResetSrtpParams;
    public Integer iceTransportPolicy;
    public Integer bundlePolicy;
    public Integer rtcpMuxPolicy;
    public Integer tcpCandidatePolicy;
    public Integer candidateNetworkPolicy;
    public Boolean disableIPV6;
    public Boolean disableIPV6OnWiFi;
    public Integer maxIPv6Networks;
    public Boolean disableLinkLocalNetworks;
    public Integer sdpSemantics;
    public Integer rtcpAudioReportIntervalMs;
    public Integer rtcpVideoReportIntervalMs;
    public Boolean shouldPruneTurnPorts;
    public Integer iceCandidatePoolSize;
    public Boolean shouldPresumeWritableWhenFullyRelayed;
    public Boolean shouldSurfaceIceCandidatesOnIceTransportTypeChanged;
    public Integer iceConnectionReceivingTimeout;
    public Integer iceBackupCandidatePairPingInterval;

    public PeerConnectionConfig() {
    }

    public PeerConnectionConfig(Integer id) {
        this.id = id;
    }

    public Integer getId() { return id; }
    public void setId(Integer value) { id = value; }
    public RealmList<IceServer> getIceServers() { return iceServers; }
    public Integer getContinualGatheringPolicy() { return continualGatheringPolicy; }
    public void setContinualGatheringPolicy(Integer value) { continualGatheringPolicy = value; }
    public Boolean getActiveResetSrtpParams() { return activeResetSrtpParams; }
    public void setActiveResetSrtpParams(Boolean value) { activeResetSrtpParams = value; }
    public Integer getIceTransportPolicy() { return iceTransportPolicy; }
    public void setIceTransportPolicy(Integer value) { iceTransportPolicy = value; }
    public Integer getBundlePolicy() { return bundlePolicy; }
    public void setBundlePolicy(Integer value) { bundlePolicy = value; }
    public Integer getRtcpMuxPolicy() { return rtcpMuxPolicy; }
    public void setRtcpMuxPolicy(Integer value) { rtcpMuxPolicy = value; }
    public Integer getTcpCandidatePolicy() { return tcpCandidatePolicy; }
    public void setTcpCandidatePolicy(Integer value) { tcpCandidatePolicy = value; }
    public Integer getCandidateNetworkPolicy() { return candidateNetworkPolicy; }
    public void setCandidateNetworkPolicy(Integer value) { candidateNetworkPolicy = value; }
    public Boolean getDisableIPV6() { return disableIPV6; }
    public void setDisableIPV6(Boolean value) { disableIPV6 = value; }
    public Boolean getDisableIPV6OnWiFi() { return disableIPV6OnWiFi; }
    public void setDisableIPV6OnWiFi(Boolean value) { disableIPV6OnWiFi = value; }
    public Integer getMaxIPv6Networks() { return maxIPv6Networks; }
    public void setMaxIPv6Networks(Integer value) { maxIPv6Networks = value; }
    public Boolean getDisableLinkLocalNetworks() { return disableLinkLocalNetworks; }
    public void setDisableLinkLocalNetworks(Boolean value) { disableLinkLocalNetworks = value; }
    public Integer getSdpSemantics() { return sdpSemantics; }
    public void setSdpSemantics(Integer value) { sdpSemantics = value; }
    public Integer getRtcpAudioReportIntervalMs() { return rtcpAudioReportIntervalMs; }
    public void setRtcpAudioReportIntervalMs(Integer value) { rtcpAudioReportIntervalMs = value; }
    public Integer getRtcpVideoReportIntervalMs() { return rtcpVideoReportIntervalMs; }
    public void setRtcpVideoReportIntervalMs(Integer value) { rtcpVideoReportIntervalMs = value; }
    public Boolean getShouldPruneTurnPorts() { return shouldPruneTurnPorts; }
    public void setShouldPruneTurnPorts(Boolean value) { shouldPruneTurnPorts = value; }
    public Integer getIceCandidatePoolSize() { return iceCandidatePoolSize; }
    public void setIceCandidatePoolSize(Integer value) { iceCandidatePoolSize = value; }
    public Boolean getShouldPresumeWritableWhenFullyRelayed() { return shouldPresumeWritableWhenFullyRelayed; }
    public void setShouldPresumeWritableWhenFullyRelayed(Boolean value) { shouldPresumeWritableWhenFullyRelayed = value; }
    public Boolean getShouldSurfaceIceCandidatesOnIceTransportTypeChanged() { return shouldSurfaceIceCandidatesOnIceTransportTypeChanged; }
    public void setShouldSurfaceIceCandidatesOnIceTransportTypeChanged(Boolean value) { shouldSurfaceIceCandidatesOnIceTransportTypeChanged = value; }
    public Integer getIceConnectionReceivingTimeout() { return iceConnectionReceivingTimeout; }
    public void setIceConnectionReceivingTimeout(Integer value) { iceConnectionReceivingTimeout = value; }
    public Integer getIceBackupCandidatePairPingInterval() { return iceBackupCandidatePairPingInterval; }
    public void setIceBackupCandidatePairPingInterval(Integer value) { iceBackupCandidatePairPingInterval = value; }
    public Boolean getDisableIpv6() { return disableIPV6; }
    public void setDisableIpv6(Boolean value) { disableIPV6 = value; }
    public Boolean getDisableIpv6OnWiFi() { return disableIPV6OnWiFi; }
    public void setDisableIpv6OnWiFi(Boolean value) { disableIPV6OnWiFi = value; }
    public Boolean getDisableIPv6OnWifi() { return disableIPV6OnWiFi; }
    public Boolean getShouldSurfaceIceCandidates() { return shouldSurfaceIceCandidatesOnIceTransportTypeChanged; }
    public void setShouldSurfaceIceCandidates(Boolean value) { shouldSurfaceIceCandidatesOnIceTransportTypeChanged = value; }
    public Integer getIceTransportsType() { return iceTransportPolicy; }
    public Boolean getPruneTurnPorts() { return shouldPruneTurnPorts; }
    public Boolean getPresumeWritableWhenFullyRelayed() { return shouldPresumeWritableWhenFullyRelayed; }
}
