// Stand-in for io.realm.internal.OsList (Realm Java). Only the generated *RealmProxy classes use it, and the in-memory
// Realm never creates a proxy, so each member only fails; the names are those the proxies call.
package io.realm.internal;

public class OsList {
    private OsList() { throw Util.none(); }

    public void N() { throw Util.none(); }
    public long d0() { throw Util.none(); }
    public void a0(long index, long key) { throw Util.none(); }
    public void m(long key) { throw Util.none(); }
    public void j() { throw Util.none(); }
    public void n(String value) { throw Util.none(); }
}
