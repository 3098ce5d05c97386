/*
 * Binds an "Application" object to one row of a Realm table. Each getter and setter reads or
 * writes one column of the row held in proxyState, using column keys from ApplicationColumnInfo.
 * newProxy and copyOrUpdate fill the thread's BaseRealm.objectContext before constructing a proxy,
 * so realm$injectObjectContext can take the realm, row, column info and flags from it, and they
 * clear it afterwards. copyOrUpdate returns an object this Realm already manages, overwrites the
 * row whose id matches through update, or inserts a new row through copy, recording each source
 * object's proxy in the shared cache map.
 */
package unnamed;

import io.realm.ImportFlag;
import io.realm.RealmFieldType;
import io.realm.exceptions.RealmException;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Table;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import io.realm.BaseRealm;
import io.realm.ProxyState;
import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;

/**
 * Managed proxy of the "Application" Realm object.
 */
public class ApplicationRealmProxy extends Application2
    implements RealmObjectProxy, ApplicationRealmInterface {

  /**
   * Built once when the class loads, so getExpectedObjectSchemaInfo hands every caller the same
   * description of the eleven columns.
   */
  public static final OsObjectSchemaInfo EXPECTED_OBJECT_SCHEMA_INFO = createExpectedObjectSchemaInfo();

  /**
   * Exposes the shared proxyState; copyOrUpdate reads proxy.realmGet$proxyState().f() to tell which Realm an object
   * belongs to.
   */
  @Override
  public ProxyState<?> realmGet$proxyState() {
    return proxyState;
  }

  /**
   * checkIfValid runs before every read so an unusable Realm fails before the row is touched; then
   * the id column of the bound row is read.
   */
  @Override
  public String getId() {
    proxyState.getRealm$realm().checkIfValid();
    return proxyState.getRow$realm().getString(columnInfo.idIndex);
  }

  @Override
  public void setId(String value) {
    // The primary key can only be written while the object is under construction.
    if (!proxyState.isUnderConstruction()) {
      proxyState.getRealm$realm().checkIfValid();
      throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
    }
  }

  /**
   * Same pattern as getId: validate the Realm first, then read the string column of the bound row.
   */
  @Override
  public String getApplicationId() {
    proxyState.getRealm$realm().checkIfValid();
    return proxyState.getRow$realm().getString(columnInfo.applicationIdIndex);
  }

  /**
   * Two write paths. While the proxy is under construction, the value goes straight into the table
   * by object key, and it is dropped unless the context allowed default values. Once construction
   * has finished, the Realm is validated and the bound row is written. Null takes the setNull
   * branch, e.g. setApplicationId(null) on a finished proxy calls setNull on applicationIdIndex.
   */
  @Override
  public void setApplicationId(String value) {
    if (proxyState.isUnderConstruction()) {
      // newProxy and copyOrUpdate pass false for this flag, so a setter run during construction
      // leaves the existing row as it is.
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      Row row = proxyState.getRow$realm();
      if (value == null) {
        row.getTable().setNull(columnInfo.applicationIdIndex, row.getObjectKey(), true);
      } else {
        row.getTable().setString(columnInfo.applicationIdIndex, row.getObjectKey(), value, true);
      }
    } else {
      proxyState.getRealm$realm().checkIfValid();
      if (value == null) {
        proxyState.getRow$realm().setNull(columnInfo.applicationIdIndex);
      } else {
        proxyState.getRow$realm().setString(columnInfo.applicationIdIndex, value);
      }
    }
  }

  @Override
  public String getAccountId() {
    // Validates the Realm, then reads the accountId string column.
    proxyState.getRealm$realm().checkIfValid();
    return proxyState.getRow$realm().getString(columnInfo.accountIdIndex);
  }

  /**
   * Same two-path write as setApplicationId, for the accountId column.
   */
  @Override
  public void setAccountId(String value) {
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      Row row = proxyState.getRow$realm();
      if (value == null) {
        row.getTable().setNull(columnInfo.accountIdIndex, row.getObjectKey(), true);
      } else {
        row.getTable().setString(columnInfo.accountIdIndex, row.getObjectKey(), value, true);
      }
    } else {
      proxyState.getRealm$realm().checkIfValid();
      if (value == null) {
        proxyState.getRow$realm().setNull(columnInfo.accountIdIndex);
      } else {
        proxyState.getRow$realm().setString(columnInfo.accountIdIndex, value);
      }
    }
  }

  @Override
  public String getStatus() {
    proxyState.getRealm$realm().checkIfValid();
    return proxyState.getRow$realm().getString(columnInfo.statusIndex);
  }

  /**
   * Same two-path write as setApplicationId, for the status column.
   */
  @Override
  public void setStatus(String value) {
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      Row row = proxyState.getRow$realm();
      if (value == null) {
        row.getTable().setNull(columnInfo.statusIndex, row.getObjectKey(), true);
      } else {
        row.getTable().setString(columnInfo.statusIndex, row.getObjectKey(), value, true);
      }
    } else {
      proxyState.getRealm$realm().checkIfValid();
      if (value == null) {
        proxyState.getRow$realm().setNull(columnInfo.statusIndex);
      } else {
        proxyState.getRow$realm().setString(columnInfo.statusIndex, value);
      }
    }
  }

  @Override
  public String getFirstName() {
    proxyState.getRealm$realm().checkIfValid();
    return proxyState.getRow$realm().getString(columnInfo.firstNameIndex);
  }

  /**
   * Same two-path write as setApplicationId, for the firstName column.
   */
  @Override
  public void setFirstName(String value) {
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      Row row = proxyState.getRow$realm();
      if (value == null) {
        row.getTable().setNull(columnInfo.firstNameIndex, row.getObjectKey(), true);
      } else {
        row.getTable().setString(columnInfo.firstNameIndex, row.getObjectKey(), value, true);
      }
    } else {
      proxyState.getRealm$realm().checkIfValid();
      if (value == null) {
        proxyState.getRow$realm().setNull(columnInfo.firstNameIndex);
      } else {
        proxyState.getRow$realm().setString(columnInfo.firstNameIndex, value);
      }
    }
  }

  @Override
  public String getLastName() {
    proxyState.getRealm$realm().checkIfValid();
    return proxyState.getRow$realm().getString(columnInfo.lastNameIndex);
  }

  /**
   * Same two-path write as setApplicationId, for the lastName column.
   */
  @Override
  public void setLastName(String value) {
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      Row row = proxyState.getRow$realm();
      if (value == null) {
        row.getTable().setNull(columnInfo.lastNameIndex, row.getObjectKey(), true);
      } else {
        row.getTable().setString(columnInfo.lastNameIndex, row.getObjectKey(), value, true);
      }
    } else {
      proxyState.getRealm$realm().checkIfValid();
      if (value == null) {
        proxyState.getRow$realm().setNull(columnInfo.lastNameIndex);
      } else {
        proxyState.getRow$realm().setString(columnInfo.lastNameIndex, value);
      }
    }
  }

  @Override
  public String getCountryName() {
    proxyState.getRealm$realm().checkIfValid();
    return proxyState.getRow$realm().getString(columnInfo.countryNameIndex);
  }

  /**
   * Same two-path write as setApplicationId, for the countryName column.
   */
  @Override
  public void setCountryName(String value) {
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      Row row = proxyState.getRow$realm();
      if (value == null) {
        row.getTable().setNull(columnInfo.countryNameIndex, row.getObjectKey(), true);
      } else {
        row.getTable().setString(columnInfo.countryNameIndex, row.getObjectKey(), value, true);
      }
    } else {
      proxyState.getRealm$realm().checkIfValid();
      if (value == null) {
        proxyState.getRow$realm().setNull(columnInfo.countryNameIndex);
      } else {
        proxyState.getRow$realm().setString(columnInfo.countryNameIndex, value);
      }
    }
  }

  @Override
  public String getCountryISOCode() {
    proxyState.getRealm$realm().checkIfValid();
    return proxyState.getRow$realm().getString(columnInfo.countryISOCodeIndex);
  }

  /**
   * Same two-path write as setApplicationId, for the countryISOCode column.
   */
  @Override
  public void setCountryISOCode(String value) {
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      Row row = proxyState.getRow$realm();
      if (value == null) {
        row.getTable().setNull(columnInfo.countryISOCodeIndex, row.getObjectKey(), true);
      } else {
        row.getTable().setString(columnInfo.countryISOCodeIndex, row.getObjectKey(), value, true);
      }
    } else {
      proxyState.getRealm$realm().checkIfValid();
      if (value == null) {
        proxyState.getRow$realm().setNull(columnInfo.countryISOCodeIndex);
      } else {
        proxyState.getRow$realm().setString(columnInfo.countryISOCodeIndex, value);
      }
    }
  }

  /**
   * The null check must come first because Row.getLong returns a primitive long, which cannot
   * report an empty column; without the check a null createdAt would be returned as a number.
   */
  @Override
  public Long getCreatedAt() {
    proxyState.getRealm$realm().checkIfValid();
    if (proxyState.getRow$realm().isNull(columnInfo.createdAtIndex)) {
      return null;
    }
    return proxyState.getRow$realm().getLong(columnInfo.createdAtIndex);
  }

  /**
   * Same two-path write as setApplicationId, storing the Long in an integer column, or null when
   * the value is null.
   */
  @Override
  public void setCreatedAt(Long value) {
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      Row row = proxyState.getRow$realm();
      if (value == null) {
        row.getTable().setNull(columnInfo.createdAtIndex, row.getObjectKey(), true);
      } else {
        row.getTable().setLong(columnInfo.createdAtIndex, row.getObjectKey(), value, true);
      }
    } else {
      proxyState.getRealm$realm().checkIfValid();
      if (value == null) {
        proxyState.getRow$realm().setNull(columnInfo.createdAtIndex);
      } else {
        proxyState.getRow$realm().setLong(columnInfo.createdAtIndex, value);
      }
    }
  }

  /**
   * Same null-first read as getCreatedAt, for the updatedAt column.
   */
  @Override
  public Long getUpdatedAt() {
    proxyState.getRealm$realm().checkIfValid();
    if (proxyState.getRow$realm().isNull(columnInfo.updatedAtIndex)) {
      return null;
    }
    return proxyState.getRow$realm().getLong(columnInfo.updatedAtIndex);
  }

  /**
   * Same two-path write as setCreatedAt, for the updatedAt column.
   */
  @Override
  public void setUpdatedAt(Long value) {
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      Row row = proxyState.getRow$realm();
      if (value == null) {
        row.getTable().setNull(columnInfo.updatedAtIndex, row.getObjectKey(), true);
      } else {
        row.getTable().setLong(columnInfo.updatedAtIndex, row.getObjectKey(), value, true);
      }
    } else {
      proxyState.getRealm$realm().checkIfValid();
      if (value == null) {
        proxyState.getRow$realm().setNull(columnInfo.updatedAtIndex);
      } else {
        proxyState.getRow$realm().setLong(columnInfo.updatedAtIndex, value);
      }
    }
  }

  /**
   * Same null-first read as getCreatedAt, for the submittedAt column.
   */
  @Override
  public Long getSubmittedAt() {
    proxyState.getRealm$realm().checkIfValid();
    if (proxyState.getRow$realm().isNull(columnInfo.submittedAtIndex)) {
      return null;
    }
    return proxyState.getRow$realm().getLong(columnInfo.submittedAtIndex);
  }

  /**
   * Same two-path write as setCreatedAt, for the submittedAt column.
   */
  @Override
  public void setSubmittedAt(Long value) {
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      Row row = proxyState.getRow$realm();
      if (value == null) {
        row.getTable().setNull(columnInfo.submittedAtIndex, row.getObjectKey(), true);
      } else {
        row.getTable().setLong(columnInfo.submittedAtIndex, row.getObjectKey(), value, true);
      }
    } else {
      proxyState.getRealm$realm().checkIfValid();
      if (value == null) {
        proxyState.getRow$realm().setNull(columnInfo.submittedAtIndex);
      } else {
        proxyState.getRow$realm().setLong(columnInfo.submittedAtIndex, value);
      }
    }
  }

  /**
   * Returns early when proxyState is already set, so a second call cannot rebind the proxy to
   * another row. Otherwise it copies the column info, realm, row, default-value flag and excluded
   * fields from the thread's objectContext. The caller must have filled that context just before
   * construction.
   */
  @Override
  public void realm$injectObjectContext() {
    if (this.proxyState != null) {
      return;
    }
    final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
    this.columnInfo = (ApplicationColumnInfo) context.getColumnInfo();
    this.proxyState = new ProxyState<Application2>(this);
    proxyState.setRealm$realm(context.getRealm());
    proxyState.setRow$realm(context.getRow());
    proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
    proxyState.setExcludeFields$realm(context.getExcludeFields());
  }

  /**
   * Describes the table this code expects: eleven persisted properties, matching the 11 passed to
   * the builder. Only id sets the primary-key flag. No property is marked required, so every
   * column can hold null, which the setters' setNull branches depend on.
   */
  public static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
    OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "Application", false, 11, 0);
    builder.addPersistedProperty("", "id", RealmFieldType.STRING, true, false, false);
    builder.addPersistedProperty("", "applicationId", RealmFieldType.STRING, false, false, false);
    builder.addPersistedProperty("", "accountId", RealmFieldType.STRING, false, false, false);
    builder.addPersistedProperty("", "status", RealmFieldType.STRING, false, false, false);
    builder.addPersistedProperty("", "firstName", RealmFieldType.STRING, false, false, false);
    builder.addPersistedProperty("", "lastName", RealmFieldType.STRING, false, false, false);
    builder.addPersistedProperty("", "countryName", RealmFieldType.STRING, false, false, false);
    builder.addPersistedProperty("", "countryISOCode", RealmFieldType.STRING, false, false, false);
    builder.addPersistedProperty("", "createdAt", RealmFieldType.INTEGER, false, false, false);
    builder.addPersistedProperty("", "updatedAt", RealmFieldType.INTEGER, false, false, false);
    builder.addPersistedProperty("", "submittedAt", RealmFieldType.INTEGER, false, false, false);
    return builder.build();
  }

  public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
    return EXPECTED_OBJECT_SCHEMA_INFO;
  }

  /**
   * Column keys used by every accessor; assigned by realm$injectObjectContext from the object
   * context.
   */
  public ApplicationColumnInfo columnInfo;
  /**
   * Null until realm$injectObjectContext runs; every accessor and the constructor dereference it.
   */
  public ProxyState<Application2> proxyState;

  /**
   * Holds the column key of each property, looked up by name in the open Realm's schema when
   * constructed.
   */
  public static final class ApplicationColumnInfo extends ColumnInfo {
    public long idIndex;
    public long applicationIdIndex;
    public long accountIdIndex;
    public long statusIndex;
    public long firstNameIndex;
    public long lastNameIndex;
    public long countryNameIndex;
    public long countryISOCodeIndex;
    public long createdAtIndex;
    public long updatedAtIndex;
    public long submittedAtIndex;

    public ApplicationColumnInfo(OsSchemaInfo schemaInfo) {
      // 11 is the number of columns registered below.
      super(11);
      OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("Application");
      this.idIndex = addColumnDetails("id", "id", objectSchemaInfo);
      this.applicationIdIndex = addColumnDetails("applicationId", "applicationId", objectSchemaInfo);
      this.accountIdIndex = addColumnDetails("accountId", "accountId", objectSchemaInfo);
      this.statusIndex = addColumnDetails("status", "status", objectSchemaInfo);
      this.firstNameIndex = addColumnDetails("firstName", "firstName", objectSchemaInfo);
      this.lastNameIndex = addColumnDetails("lastName", "lastName", objectSchemaInfo);
      this.countryNameIndex = addColumnDetails("countryName", "countryName", objectSchemaInfo);
      this.countryISOCodeIndex = addColumnDetails("countryISOCode", "countryISOCode", objectSchemaInfo);
      this.createdAtIndex = addColumnDetails("createdAt", "createdAt", objectSchemaInfo);
      this.updatedAtIndex = addColumnDetails("updatedAt", "updatedAt", objectSchemaInfo);
      this.submittedAtIndex = addColumnDetails("submittedAt", "submittedAt", objectSchemaInfo);
    }

    /**
     * Overwrites every key in dst with the one from src, so an existing ColumnInfo takes new keys
     * in place; both arguments must be ApplicationColumnInfo or the casts throw
     * ClassCastException.
     */
    @Override
    public final void copy(ColumnInfo src, ColumnInfo dst) {
      final ApplicationColumnInfo src1 = (ApplicationColumnInfo) src;
      final ApplicationColumnInfo dst1 = (ApplicationColumnInfo) dst;
      dst1.idIndex = src1.idIndex;
      dst1.applicationIdIndex = src1.applicationIdIndex;
      dst1.accountIdIndex = src1.accountIdIndex;
      dst1.statusIndex = src1.statusIndex;
      dst1.firstNameIndex = src1.firstNameIndex;
      dst1.lastNameIndex = src1.lastNameIndex;
      dst1.countryNameIndex = src1.countryNameIndex;
      dst1.countryISOCodeIndex = src1.countryISOCodeIndex;
      dst1.createdAtIndex = src1.createdAtIndex;
      dst1.updatedAtIndex = src1.updatedAtIndex;
      dst1.submittedAtIndex = src1.submittedAtIndex;
    }
  }

  /**
   * Relies on proxyState being non-null when this body runs, which needs the thread's
   * objectContext to be set as newProxy and copyOrUpdate do. Marking construction finished
   * switches the setters to their validated row-write path.
   */
  public ApplicationRealmProxy() {
    proxyState.setConstructionFinished();
  }

  /**
   * Wraps an existing row. It fills the context with default values disabled and no excluded
   * fields, constructs the proxy, then clears the context so the next proxy built on this thread
   * does not pick up this row.
   */
  public static ApplicationRealmProxy newProxy(BaseRealm realm, Row row) {
    final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
    context.set(realm, row, realm.getSchema().getColumnInfo(Application2.class), false, Collections.emptyList());
    ApplicationRealmProxy proxy = new ApplicationRealmProxy();
    context.clear();
    return proxy;
  }

  /**
   * Returns object unchanged when it is an unfrozen proxy of a Realm with the same path, and
   * throws for a proxy owned by another thread. A source object already in cache returns its
   * earlier proxy. With update true, the id is looked up; no match turns the call into an insert,
   * while a match binds a proxy to that row and caches it before update overwrites the fields.
   */
  public static Application2 copyOrUpdate(Realm realm, ApplicationColumnInfo columnInfo, Application2 object,
      boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
    // Frozen proxies skip this check and go through the cache, lookup and write steps like
    // unmanaged objects.
    if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
      RealmObjectProxy proxy = (RealmObjectProxy) object;
      if (proxy.realmGet$proxyState().getRealm$realm() != null) {
        final BaseRealm otherRealm = proxy.realmGet$proxyState().getRealm$realm();
        if (otherRealm.threadId != realm.threadId) {
          throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        // Already managed by this Realm.
        if (otherRealm.getPath().equals(realm.getPath())) {
          return object;
        }
      }
    }
    final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
    // Checked after the managed test, so a source object seen earlier in the same operation yields
    // its existing proxy instead of a second row.
    RealmObjectProxy cachedProxy = cache.get(object);
    if (cachedProxy != null) {
      return (Application2) cachedProxy;
    }
    ApplicationRealmProxy realmObject = null;
    if (update) {
      Table table = realm.getTable(Application2.class);
      long idIndex = columnInfo.idIndex;
      String id = object.getId();
      // A null id searches for a row with a null key. The result is the matching row index, or -1
      // when none exists, e.g. an absent id "a1" gives -1 and update becomes false.
      long pkColumnIndex = id == null ? table.findFirstNull(idIndex) : table.findFirstString(idIndex, id);
      if (pkColumnIndex == -1L) {
        update = false;
      } else {
        try {
          // Constructing the proxy reads this context; the finally clears it even if construction
          // throws, so a stale row never reaches later proxies on this thread.
          objectContext.set(realm, table.getUncheckedRow(pkColumnIndex), columnInfo, false, Collections.emptyList());
          realmObject = new ApplicationRealmProxy();
          // Cached before update runs, so a second reference to the same source object maps to
          // this proxy.
          cache.put(object, realmObject);
        } finally {
          objectContext.clear();
        }
      }
    }

    // Update overwrites the bound row; otherwise copy inserts a new one.
    return (update) ? update(realm, columnInfo, realmObject, object, cache, flags) : copy(realm, columnInfo, object, update, cache, flags);
  }

  /**
   * Inserts a new row. Every field of newObject is read through its getters into an
   * OsObjectBuilder with the given import flags, createNewObject writes the row, and newProxy
   * wraps it.
   */
  public static Application2 copy(Realm realm, ApplicationColumnInfo columnInfo, Application2 newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
    RealmObjectProxy cachedRealmObject = cache.get(newObject);
    // A source object already copied in this operation returns the same proxy, so it is not
    // inserted twice.
    if (cachedRealmObject != null) {
      return (Application2) cachedRealmObject;
    }
    Table table = realm.getTable(Application2.class);
    OsObjectBuilder builder = new OsObjectBuilder(table, flags);

    // Add all fields
    builder.addString(columnInfo.idIndex, newObject.getId());
    builder.addString(columnInfo.applicationIdIndex, newObject.getApplicationId());
    builder.addString(columnInfo.accountIdIndex, newObject.getAccountId());
    builder.addString(columnInfo.statusIndex, newObject.getStatus());
    builder.addString(columnInfo.firstNameIndex, newObject.getFirstName());
    builder.addString(columnInfo.lastNameIndex, newObject.getLastName());
    builder.addString(columnInfo.countryNameIndex, newObject.getCountryName());
    builder.addString(columnInfo.countryISOCodeIndex, newObject.getCountryISOCode());
    builder.addInteger(columnInfo.createdAtIndex, newObject.getCreatedAt());
    builder.addInteger(columnInfo.updatedAtIndex, newObject.getUpdatedAt());
    builder.addInteger(columnInfo.submittedAtIndex, newObject.getSubmittedAt());

    // Create the underlying object and cache its proxy
    ApplicationRealmProxy realmObjectCopy = newProxy(realm, builder.createNewObject());
    // Keyed by the unmanaged source, so later references to it in the same operation resolve to
    // this proxy.
    cache.put(newObject, realmObjectCopy);
    return realmObjectCopy;
  }

  /**
   * Overwrites the row already bound to realmObject with every field of newObject, including id,
   * which equals the key used to find that row. Returns realmObject, the managed proxy, not
   * newObject.
   */
  public static Application2 update(Realm realm, ApplicationColumnInfo columnInfo, Application2 realmObject, Application2 newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
    Table table = realm.getTable(Application2.class);
    OsObjectBuilder builder = new OsObjectBuilder(table, flags);

    // Add all fields
    builder.addString(columnInfo.idIndex, newObject.getId());
    builder.addString(columnInfo.applicationIdIndex, newObject.getApplicationId());
    builder.addString(columnInfo.accountIdIndex, newObject.getAccountId());
    builder.addString(columnInfo.statusIndex, newObject.getStatus());
    builder.addString(columnInfo.firstNameIndex, newObject.getFirstName());
    builder.addString(columnInfo.lastNameIndex, newObject.getLastName());
    builder.addString(columnInfo.countryNameIndex, newObject.getCountryName());
    builder.addString(columnInfo.countryISOCodeIndex, newObject.getCountryISOCode());
    builder.addInteger(columnInfo.createdAtIndex, newObject.getCreatedAt());
    builder.addInteger(columnInfo.updatedAtIndex, newObject.getUpdatedAt());
    builder.addInteger(columnInfo.submittedAtIndex, newObject.getSubmittedAt());
    // Writes the collected values into the existing object with the matching primary key instead
    // of creating one.
    builder.updateExistingTopLevelObject();
    return realmObject;
  }

  /**
   * Two proxies are equal only when they point at the same object key in the same table of the
   * same Realm file, with the same frozen state and read version; e.g. a live proxy and a frozen
   * proxy of one row are unequal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || ApplicationRealmProxy.class != o.getClass()) {
      return false;
    }
    ApplicationRealmProxy other = (ApplicationRealmProxy) o;
    BaseRealm thisRealm = proxyState.getRealm$realm();
    BaseRealm otherRealm = other.proxyState.getRealm$realm();
    String path = thisRealm.getPath();
    String otherPath = otherRealm.getPath();
    if (path != null ? !path.equals(otherPath) : otherPath != null) {
      return false;
    }
    if (thisRealm.isFrozen() != otherRealm.isFrozen()) {
      return false;
    }
    // Proxies read at different versions are unequal even when they refer to the same row.
    if (!thisRealm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) {
      return false;
    }
    String tableName = proxyState.getRow$realm().getTable().getName();
    String otherTableName = other.proxyState.getRow$realm().getTable().getName();
    if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) {
      return false;
    }
    return proxyState.getRow$realm().getObjectKey() == other.proxyState.getRow$realm().getObjectKey();
  }

  /**
   * Combines path, table name and object key in the 17/31 scheme. Frozen state and version are
   * left out, which keeps equal proxies at equal hashes. For object key 5 the last step adds
   * (int)(5 ^ 0) = 5.
   */
  @Override
  public int hashCode() {
    String path = proxyState.getRealm$realm().getPath();
    String tableName = proxyState.getRow$realm().getTable().getName();
    long objectKey = proxyState.getRow$realm().getObjectKey();
    int result = 17;
    result = 31 * result + (path != null ? path.hashCode() : 0);
    result = 31 * result + (tableName != null ? tableName.hashCode() : 0);
    // Folds the 64-bit key into an int by XOR-ing its high and low halves.
    result = 31 * result + (int) (objectKey ^ (objectKey >>> 32));
    return result;
  }

  @Override
  public String toString() {
    // When RealmObject.y4(this) is false no getter runs and a fixed text is returned.
    if (!RealmObject.isValid(this)) {
      return "Invalid object";
    }
    // Produces text such as Application =
    // proxy[{id:a1},{applicationId:null},...,{submittedAt:1700}]. Null fields print as null, and
    // each getter runs twice: once for the test and once for the value.
    StringBuilder stringBuilder = new StringBuilder("Application = proxy[");
    stringBuilder.append("{id:");
    stringBuilder.append(getId() != null ? getId() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{applicationId:");
    stringBuilder.append(getApplicationId() != null ? getApplicationId() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{accountId:");
    stringBuilder.append(getAccountId() != null ? getAccountId() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{status:");
    stringBuilder.append(getStatus() != null ? getStatus() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{firstName:");
    stringBuilder.append(getFirstName() != null ? getFirstName() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{lastName:");
    stringBuilder.append(getLastName() != null ? getLastName() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{countryName:");
    stringBuilder.append(getCountryName() != null ? getCountryName() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{countryISOCode:");
    stringBuilder.append(getCountryISOCode() != null ? getCountryISOCode() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{createdAt:");
    stringBuilder.append(getCreatedAt() != null ? (Object) getCreatedAt() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{updatedAt:");
    stringBuilder.append(getUpdatedAt() != null ? (Object) getUpdatedAt() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{submittedAt:");
    stringBuilder.append(getSubmittedAt() != null ? (Object) getSubmittedAt() : "null");
    stringBuilder.append("}");
    stringBuilder.append("]");
    return stringBuilder.toString();
  }

  /**
   * Builds fresh column keys for the given schema through the ApplicationColumnInfo constructor.
   */
  public static ApplicationColumnInfo createColumnInfo(OsSchemaInfo osSchemaInfo) {
    return new ApplicationColumnInfo(osSchemaInfo);
  }
}
