/*
 * Callback that receives three float values in a single call.
 */
package unnamed;

public interface FloatTripleCallback {
    public void onValues(float v, float v1, float v2);
}
