// Stand-in for the libwebrtc Android SDK (org.webrtc), which is not served: plain Java, no native code.
package org.webrtc;

import android.content.Context;

import org.webrtc.audio.AudioDeviceModule;

/** Makes peer connections, local streams, sources and tracks. */
public class PeerConnectionFactory {
    public static volatile boolean initialized;
    public static volatile String fieldTrials;
    public volatile boolean disposed;

    public static class Options {
    }

    public static class InitializationOptions {
        final String fieldTrials;

        InitializationOptions(String fieldTrials) {
            this.fieldTrials = fieldTrials;
        }

        public static Builder builder(Context applicationContext) {
            return new Builder();
        }

        public static class Builder {
            private String fieldTrials = "";

            public Builder setFieldTrials(String fieldTrials) {
                this.fieldTrials = fieldTrials;
                return this;
            }

            public Builder setEnableInternalTracer(boolean enableInternalTracer) {
                return this;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions(fieldTrials);
            }
        }
    }

    public static class Builder {
        public Builder setOptions(Options options) {
            return this;
        }

        public Builder setAudioDeviceModule(AudioDeviceModule audioDeviceModule) {
            return this;
        }

        public Builder setVideoEncoderFactory(VideoEncoderFactory videoEncoderFactory) {
            return this;
        }

        public Builder setVideoDecoderFactory(VideoDecoderFactory videoDecoderFactory) {
            return this;
        }

        /** Fails like the native library when initialize has not run. */
        public PeerConnectionFactory createPeerConnectionFactory() {
            if (!initialized) throw new IllegalStateException("PeerConnectionFactory.initialize was not called");
            return new PeerConnectionFactory();
        }
    }

    public static void initialize(InitializationOptions options) {
        fieldTrials = options.fieldTrials;
        initialized = true;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** There is no internal tracer in the stand-in. */
    public static void stopInternalTracingCapture() {
    }

    /** There is no internal tracer in the stand-in. */
    public static void shutdownInternalTracer() {
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }

    public VideoSource createVideoSource(boolean isScreencast) {
        return new VideoSource(isScreencast);
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack(id, source);
    }

    /** Gives null once the factory is disposed. */
    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig, PeerConnection.Observer observer) {
        return disposed ? null : new PeerConnection(rtcConfig, observer);
    }

    /** No AEC dump is ever recorded here. */
    public void stopAecDump() {
    }

    public void dispose() {
        disposed = true;
    }
}
