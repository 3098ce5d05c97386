// Stand-in for io.realm.internal.OsList (Realm Java). Only the generated *RealmProxy classes and the list fragments use it, and the in-memory
// Realm never creates a proxy, so each member only fails; the names are those the proxies call.
package io.realm.internal;

import java.util.UUID;

public class OsList {
    private OsList() { throw Util.none(); }

    public void N() { throw Util.none(); }
    public long d0() { throw Util.none(); }
    public void a0(long index, long key) { throw Util.none(); }
    public void m(long key) { throw Util.none(); }
    public void j() { throw Util.none(); }
    public void n(String value) { throw Util.none(); }
    public Object getValue(long index) { throw Util.none(); }
    public void o(UUID value) { throw Util.none(); }
    public void c0(long index, UUID value) { throw Util.none(); }
    public void J(long index, UUID value) { throw Util.none(); }
    public void a(byte[] value) { throw Util.none(); }
    public void Q(long index, byte[] value) { throw Util.none(); }
    public void x(long index, byte[] value) { throw Util.none(); }
    public void addDouble(double value) { throw Util.none(); }
    public void insertDouble(long index, double value) { throw Util.none(); }
    public void setDouble(long index, double value) { throw Util.none(); }
}
