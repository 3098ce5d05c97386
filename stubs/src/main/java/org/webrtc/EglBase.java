// Stand-in for the libwebrtc Android SDK (org.webrtc), which is not served: plain Java, no native code.
package org.webrtc;

/** An EGL context holder; the stand-in renders nothing on the GPU, so the context is a token. */
public class EglBase {
    /** The shareable context handed to codecs, renderers and texture helpers. */
    public interface Context {
    }

    private final Context context = new Context() {
    };
    public volatile boolean released;

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void release() {
        released = true;
    }
}
