package unnamed;

import org.webrtc.EglBase;

/**
 * Makes the EGL context a call's codecs and renderers share.
 */
public class EglProvider {
    public static EglBase create() {
        return EglBase.create();
    }
}
