// Stand-in for the libwebrtc Android SDK (org.webrtc), which is not served: plain Java, no native code.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/** Key/value constraints for offers, answers and sources; the offer reads OfferToReceiveVideo. */
public class MediaConstraints {
    public static class KeyValuePair {
        public final String key, value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public final List<KeyValuePair> mandatory = new ArrayList<>();

    /** True when a mandatory pair with this key has the value "true". */
    boolean isTrue(String key) {
        for (KeyValuePair p : mandatory) {
            if (p.key.equals(key)) return "true".equals(p.value);
        }
        return false;
    }
}
