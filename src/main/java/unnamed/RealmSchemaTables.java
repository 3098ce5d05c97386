/*
 * Realm schema whose class lookups come from the tables present in the realm. getClassForName
 * returns null for a class with no table, and d builds an ordered set of schemas by looking up
 * each table name.
 */
package unnamed;

import io.realm.internal.Table;

import java.util.LinkedHashSet;
import java.util.Set;
import io.realm.BaseRealm;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class RealmSchemaTables extends RealmSchema {

    public RealmSchemaTables(BaseRealm realm) {
        super(realm, null);
    }


    // Schemas of all classes that have a table in this realm
    @Override
    public Set<RealmObjectSchema> d() {
        String[] tableNames = f.m0().getTablesNames();
        // The set keeps the order of the table names and is sized to their count.
        Set<RealmObjectSchema> classes = new LinkedHashSet<RealmObjectSchema>(tableNames.length);
        for (String tableName : tableNames) {
            RealmObjectSchema proxy = getClassForName(Table.i(tableName));
            // Tables whose lookup returns null are left out.
            if (null != proxy) {
                classes.add(proxy);
            }
        }
        return classes;
    }


    public RealmObjectSchema getClassForName(String className) {
        b(className, "Null or empty class names are not allowed");
        className = Table.r(className);
        if (!f.m0().hasTable(className)) {

            // No table for this class
            return null;
        }
        Table table = f.m0().getTable(className);
        return new qz(f, this, table);
    }
}
