// Stand-in for io.realm.ProxyState (Realm Java). Only the generated *RealmProxy classes use it, and the in-memory
// Realm never creates a proxy, so each member only fails; the names are those the proxies call.
package io.realm;

import io.realm.internal.Row;
import io.realm.internal.Util;

import java.util.List;

public final class ProxyState<E extends RealmModel> {
    public ProxyState(E model) { throw Util.none(); }

    public Realm getRealm() { throw Util.none(); }
    public Realm getRealm$realm() { throw Util.none(); }
    public Row getRow() { throw Util.none(); }
    public Row getRow$realm() { throw Util.none(); }
    public void setRealm(Object realm) { throw Util.none(); }
    public void setRealm$realm(Object realm) { throw Util.none(); }
    public void setRow(Object row) { throw Util.none(); }
    public void setRow$realm(Object row) { throw Util.none(); }
    public void setAcceptDefaultValue(Object accept) { throw Util.none(); }
    public void setAcceptDefaultValue$realm(Object accept) { throw Util.none(); }
    public void setExcludeFields(Object excluded) { throw Util.none(); }
    public void setExcludeFields$realm(Object excluded) { throw Util.none(); }
    public boolean getAcceptDefaultValue() { throw Util.none(); }
    public boolean getAcceptDefaultValue$realm() { throw Util.none(); }
    public List<String> getExcludeFields() { throw Util.none(); }
    public boolean isUnderConstruction() { throw Util.none(); }
    public void setConstructionFinished() { throw Util.none(); }
    public void checkValidObject(RealmModel value) { throw Util.none(); }
}
