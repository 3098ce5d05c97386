// Stand-in for the libwebrtc Android SDK (org.webrtc), which is not served: plain Java, no native code.
package org.webrtc.audio;

/**
 * The audio module that takes its settings and error callbacks from the static voiceengine
 * classes. The stand-in moves no audio.
 */
public class LegacyAudioDeviceModule implements AudioDeviceModule {
    @Override
    public void release() {
    }
}
