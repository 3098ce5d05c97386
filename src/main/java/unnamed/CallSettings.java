package unnamed;

/**
 * The media settings of one call: capture size and rate, codecs and the audio processing
 * switches the peer connection factory and audio module are built with.
 */
public class CallSettings {
    public boolean videoEnabled;
    public final int width, height, fps;
    public final boolean hwCodecEnabled, flexFecEnabled;
    public final boolean audioProcessingDisabled, aecDumpEnabled, openSlEnabled, aecDisabled, nsDisabled,
            minimizeResampling, useWebRtcAudioModule;

    /**
     * The video bitrate, audio bitrate, audio codec and AGC switch are taken but nothing reads them.
     */
    public CallSettings(boolean videoEnabled, int width, int height, int fps, int videoMaxBitrate,
                        boolean hwCodecEnabled, boolean flexFecEnabled, int audioStartBitrate, String audioCodec,
                        boolean audioProcessingDisabled, boolean aecDumpEnabled, boolean openSlEnabled,
                        boolean aecDisabled, boolean agcDisabled, boolean nsDisabled, boolean minimizeResampling,
                        boolean useWebRtcAudioModule) {
        this.videoEnabled = videoEnabled;
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.hwCodecEnabled = hwCodecEnabled;
        this.flexFecEnabled = flexFecEnabled;
        this.audioProcessingDisabled = audioProcessingDisabled;
        this.aecDumpEnabled = aecDumpEnabled;
        this.openSlEnabled = openSlEnabled;
        this.aecDisabled = aecDisabled;
        this.nsDisabled = nsDisabled;
        this.minimizeResampling = minimizeResampling;
        this.useWebRtcAudioModule = useWebRtcAudioModule;
    }
}
