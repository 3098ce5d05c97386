// Stand-in for Realm Java's holder of native memory (NativeObject), which NativeFinalizer registers for clean-up.
package unnamed;

public interface ReferenceHolder {
}
