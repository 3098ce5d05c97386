// Stand-in for io.realm.internal.NativeObjectReference (Realm Java): a phantom reference to an object holding
// native memory, queued for clean-up once the object is collected.
package io.realm.internal;

import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;

public final class NativeObjectReference<T> extends PhantomReference<T> {
    public NativeObjectReference(Object finalizer, T referent, ReferenceQueue<? super T> queue) {
        super(referent, queue);
    }
}
