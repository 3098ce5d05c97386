/*
 * Maps a WebRtcSettings model onto one row of the "WebRTCSettings" table: each accessor checks the
 * realm, then reads or writes a column whose index comes from WebRTCSettingsColumnInfo. The schema
 * built by createExpectedObjectSchemaInfo and the column info built from a live schema must agree
 * on the same 22 properties, with id as the primary key and iceServers as a list of IceServer
 * rows. copyOrUpdate is the entry point for storing an object. It returns a proxy from the same
 * realm path unchanged and reuses results already in the cache map. Otherwise it either rewrites
 * the row matched by id through update, or inserts a new row through copy, which recurses into
 * IceServerRealmProxy for the list. Proxies are created only while the thread-local
 * BaseRealm.objectContext holds a realm, row and column info, which realm$injectObjectContext
 * copies into proxyState and columnInfo.
 */
package unnamed;

import io.realm.ImportFlag;
import io.realm.RealmFieldType;
import io.realm.exceptions.RealmException;
import io.realm.internal.OsList;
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
import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;

/**
 * Every getter and setter goes through proxyState's row and columnInfo's indexes, so an instance
 * is usable only once realm$injectObjectContext has filled both. Each scalar property is a boxed
 * Integer or Boolean whose column may hold null, and each setter picks its branch from
 * proxyState.isUnderConstruction.
 */
public class WebRTCSettingsRealmProxy extends WebRtcSettings
    implements RealmObjectProxy, WebRTCSettingsRealmInterface {

    /**
     * Holds one column index per persisted property, looked up by property name in the
     * "WebRTCSettings" object schema. The accessors read these fields on every call, so they must
     * describe the same table that the proxy's row belongs to.
     */
    public static final class WebRTCSettingsColumnInfo extends ColumnInfo {
        /**
         * Serves getId and also the primary key search in copyOrUpdate, where a row is found by
         * matching this column against the source object's id.
         */
        public long idColumnIndex;
        /**
         * Index of the list column; getIceServers reads it with getModelList instead of getLong or
         * getBoolean.
         */
        public long iceServersColumnIndex;
        public long continualGatheringPolicyColumnIndex;
        public long activeResetSrtpParamsColumnIndex;
        public long iceTransportPolicyColumnIndex;
        public long bundlePolicyColumnIndex;
        public long rtcpMuxPolicyColumnIndex;
        public long tcpCandidatePolicyColumnIndex;
        public long candidateNetworkPolicyColumnIndex;
        public long disableIPV6ColumnIndex;
        public long disableIPV6OnWiFiColumnIndex;
        public long maxIPv6NetworksColumnIndex;
        public long disableLinkLocalNetworksColumnIndex;
        public long sdpSemanticsColumnIndex;
        public long rtcpAudioReportIntervalMsColumnIndex;
        public long rtcpVideoReportIntervalMsColumnIndex;
        public long shouldPruneTurnPortsColumnIndex;
        public long iceCandidatePoolSizeColumnIndex;
        public long shouldPresumeWritableWhenFullyRelayedColumnIndex;
        public long shouldSurfaceIceCandidatesOnIceTransportTypeChangedColumnIndex;
        public long iceConnectionReceivingTimeoutColumnIndex;
        public long iceBackupCandidatePairPingIntervalColumnIndex;

        /**
         * Fills every index field from the given schema, passing each property name twice to
         * addColumnDetails and keeping the index it returns.
         */
        public WebRTCSettingsColumnInfo(OsSchemaInfo schemaInfo) {
            // The 22 given to the superclass equals the number of addColumnDetails calls below; a
            // new property needs both a new call and a higher count.
            super(22);
            // Uses the same table name that createExpectedObjectSchemaInfo declares, so both
            // describe one table.
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("WebRTCSettings");
            this.idColumnIndex = addColumnDetails("id", "id", objectSchemaInfo);
            this.iceServersColumnIndex = addColumnDetails("iceServers", "iceServers", objectSchemaInfo);
            this.continualGatheringPolicyColumnIndex = addColumnDetails("continualGatheringPolicy", "continualGatheringPolicy", objectSchemaInfo);
            this.activeResetSrtpParamsColumnIndex = addColumnDetails("activeResetSrtpParams", "activeResetSrtpParams", objectSchemaInfo);
            this.iceTransportPolicyColumnIndex = addColumnDetails("iceTransportPolicy", "iceTransportPolicy", objectSchemaInfo);
            this.bundlePolicyColumnIndex = addColumnDetails("bundlePolicy", "bundlePolicy", objectSchemaInfo);
            this.rtcpMuxPolicyColumnIndex = addColumnDetails("rtcpMuxPolicy", "rtcpMuxPolicy", objectSchemaInfo);
            this.tcpCandidatePolicyColumnIndex = addColumnDetails("tcpCandidatePolicy", "tcpCandidatePolicy", objectSchemaInfo);
            this.candidateNetworkPolicyColumnIndex = addColumnDetails("candidateNetworkPolicy", "candidateNetworkPolicy", objectSchemaInfo);
            this.disableIPV6ColumnIndex = addColumnDetails("disableIPV6", "disableIPV6", objectSchemaInfo);
            this.disableIPV6OnWiFiColumnIndex = addColumnDetails("disableIPV6OnWiFi", "disableIPV6OnWiFi", objectSchemaInfo);
            this.maxIPv6NetworksColumnIndex = addColumnDetails("maxIPv6Networks", "maxIPv6Networks", objectSchemaInfo);
            this.disableLinkLocalNetworksColumnIndex = addColumnDetails("disableLinkLocalNetworks", "disableLinkLocalNetworks", objectSchemaInfo);
            this.sdpSemanticsColumnIndex = addColumnDetails("sdpSemantics", "sdpSemantics", objectSchemaInfo);
            this.rtcpAudioReportIntervalMsColumnIndex = addColumnDetails("rtcpAudioReportIntervalMs", "rtcpAudioReportIntervalMs", objectSchemaInfo);
            this.rtcpVideoReportIntervalMsColumnIndex = addColumnDetails("rtcpVideoReportIntervalMs", "rtcpVideoReportIntervalMs", objectSchemaInfo);
            this.shouldPruneTurnPortsColumnIndex = addColumnDetails("shouldPruneTurnPorts", "shouldPruneTurnPorts", objectSchemaInfo);
            this.iceCandidatePoolSizeColumnIndex = addColumnDetails("iceCandidatePoolSize", "iceCandidatePoolSize", objectSchemaInfo);
            this.shouldPresumeWritableWhenFullyRelayedColumnIndex = addColumnDetails("shouldPresumeWritableWhenFullyRelayed", "shouldPresumeWritableWhenFullyRelayed", objectSchemaInfo);
            this.shouldSurfaceIceCandidatesOnIceTransportTypeChangedColumnIndex = addColumnDetails("shouldSurfaceIceCandidatesOnIceTransportTypeChanged", "shouldSurfaceIceCandidatesOnIceTransportTypeChanged", objectSchemaInfo);
            this.iceConnectionReceivingTimeoutColumnIndex = addColumnDetails("iceConnectionReceivingTimeout", "iceConnectionReceivingTimeout", objectSchemaInfo);
            this.iceBackupCandidatePairPingIntervalColumnIndex = addColumnDetails("iceBackupCandidatePairPingInterval", "iceBackupCandidatePairPingInterval", objectSchemaInfo);
        }

        @Override
        public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final WebRTCSettingsColumnInfo src = (WebRTCSettingsColumnInfo) rawSrc;
            final WebRTCSettingsColumnInfo dst = (WebRTCSettingsColumnInfo) rawDst;
            dst.idColumnIndex = src.idColumnIndex;
            dst.iceServersColumnIndex = src.iceServersColumnIndex;
            dst.continualGatheringPolicyColumnIndex = src.continualGatheringPolicyColumnIndex;
            dst.activeResetSrtpParamsColumnIndex = src.activeResetSrtpParamsColumnIndex;
            dst.iceTransportPolicyColumnIndex = src.iceTransportPolicyColumnIndex;
            dst.bundlePolicyColumnIndex = src.bundlePolicyColumnIndex;
            dst.rtcpMuxPolicyColumnIndex = src.rtcpMuxPolicyColumnIndex;
            dst.tcpCandidatePolicyColumnIndex = src.tcpCandidatePolicyColumnIndex;
            dst.candidateNetworkPolicyColumnIndex = src.candidateNetworkPolicyColumnIndex;
            dst.disableIPV6ColumnIndex = src.disableIPV6ColumnIndex;
            dst.disableIPV6OnWiFiColumnIndex = src.disableIPV6OnWiFiColumnIndex;
            dst.maxIPv6NetworksColumnIndex = src.maxIPv6NetworksColumnIndex;
            dst.disableLinkLocalNetworksColumnIndex = src.disableLinkLocalNetworksColumnIndex;
            dst.sdpSemanticsColumnIndex = src.sdpSemanticsColumnIndex;
            dst.rtcpAudioReportIntervalMsColumnIndex = src.rtcpAudioReportIntervalMsColumnIndex;
            dst.rtcpVideoReportIntervalMsColumnIndex = src.rtcpVideoReportIntervalMsColumnIndex;
            dst.shouldPruneTurnPortsColumnIndex = src.shouldPruneTurnPortsColumnIndex;
            dst.iceCandidatePoolSizeColumnIndex = src.iceCandidatePoolSizeColumnIndex;
            dst.shouldPresumeWritableWhenFullyRelayedColumnIndex = src.shouldPresumeWritableWhenFullyRelayedColumnIndex;
            dst.shouldSurfaceIceCandidatesOnIceTransportTypeChangedColumnIndex = src.shouldSurfaceIceCandidatesOnIceTransportTypeChangedColumnIndex;
            dst.iceConnectionReceivingTimeoutColumnIndex = src.iceConnectionReceivingTimeoutColumnIndex;
            dst.iceBackupCandidatePairPingIntervalColumnIndex = src.iceBackupCandidatePairPingIntervalColumnIndex;
        }
    }

    /**
     * Built once, when the class is initialised, and shared by every caller of
     * getExpectedObjectSchemaInfo.
     */
    public static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Taken from the thread-local context in realm$injectObjectContext; each accessor reads its
     * column index from here.
     */
    public WebRTCSettingsColumnInfo columnInfo;
    /**
     * Stays null until realm$injectObjectContext runs. That method tests for null before doing
     * anything, so it fills this field at most once.
     */
    public ProxyState<WebRtcSettings> proxyState;
    /**
     * Filled on the first getIceServers call and returned by every later call; no shown code sets
     * it back to null.
     */
    public RealmList<IceServer> iceServersCache;

    /**
     * Dereferences proxyState, so proxyState must already be set when this body runs. The setters
     * then consult isUnderConstruction to choose between writing during construction and the
     * checked branch for a finished object.
     */
    public WebRTCSettingsRealmProxy() {
        proxyState.setConstructionFinished();
    }

    /**
     * Sets up columnInfo and proxyState from the thread-local context in BaseRealm.objectContext. The method
     * does nothing if proxyState is already set, so repeated calls never replace the state.
     */
    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }
        // Reads the per-thread context, so a caller on this thread must have called set on it
        // first, as newProxyInstance and copyOrUpdate do right before creating a proxy.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        // The cast fails if the context carries column info for a different model class.
        this.columnInfo = (WebRTCSettingsColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<WebRtcSettings>(this);
        // Realm, row, default-value flag and exclude list are copied from the context into the new
        // ProxyState; later changes to the context do not affect this proxy.
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    /**
     * Returns null when the id column holds null; otherwise it returns the stored long narrowed to
     * int.
     */
    @Override
    public Integer getId() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.idColumnIndex)) {
            return null;
        }
        // The narrowing cast keeps only the low 32 bits. For example, a stored 4294967301 (2^32 +
        // 5) comes back as 5.
        return (int) proxyState.getRow$realm().getLong(columnInfo.idColumnIndex);
    }

    /**
     * Never writes the id. During construction the call returns without effect, and on a finished
     * object it checks the realm and then throws RealmException, so the id stored in the row
     * cannot be changed through this proxy.
     */
    @Override
    public void setId(Integer value) {
        if (!proxyState.isUnderConstruction()) {
            proxyState.getRealm$realm().checkIfValid();
            throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
        }
    }

    /**
     * Wraps the row's list column in a RealmList of IceServer bound to this proxy's realm, and
     * keeps it in iceServersCache for later calls.
     */
    @Override
    public RealmList<IceServer> getIceServers() {
        // Runs on every call, before the cache is consulted, so an invalid realm is caught even
        // when a cached list exists.
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (iceServersCache != null) {
            return iceServersCache;
        }
        // The list is built from the OsList for this row's column only once; later calls skip this
        // line.
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.iceServersColumnIndex);
        iceServersCache = new RealmList<IceServer>(IceServer.class, osList, proxyState.getRealm$realm());
        return iceServersCache;
    }

    /**
     * Null column gives null; any other value is read as a long and cast to int, with the same
     * 32-bit truncation as getId.
     */
    @Override
    public Integer getContinualGatheringPolicy() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.continualGatheringPolicyColumnIndex)) {
            return null;
        }
        return (int) proxyState.getRow$realm().getLong(columnInfo.continualGatheringPolicyColumnIndex);
    }

    /**
     * Has two paths. While under construction, it writes through the row's Table by object key,
     * and only when the context allowed default values. On a finished object, it checks the realm
     * and writes through the Row.
     */
    @Override
    public void setContinualGatheringPolicy(Integer value) {
        if (proxyState.isUnderConstruction()) {
            // newProxyInstance and copyOrUpdate create proxies with acceptDefaultValue false. For
            // such a proxy, setContinualGatheringPolicy(3) during construction returns here and
            // leaves the column as the row already holds it.
            if (!proxyState.getAcceptDefaultValue$realm()) return;
            Row row = proxyState.getRow$realm();
            // Null is stored as a null column, not as 0, so getContinualGatheringPolicy returns
            // null afterwards.
            if (value == null) {
                row.getTable().setNull(columnInfo.continualGatheringPolicyColumnIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setLong(columnInfo.continualGatheringPolicyColumnIndex, row.getObjectKey(), value, true);
            }
        } else {
            // A finished object checks its realm before any write, so a write on an invalid realm
            // fails before the row is touched.
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.continualGatheringPolicyColumnIndex);
            } else {
                // The Integer is unboxed to int and widened to long here; the null test above
                // keeps unboxing from throwing NullPointerException.
                proxyState.getRow$realm().setLong(columnInfo.continualGatheringPolicyColumnIndex, value);
            }
        }
    }

    /**
     * Null column gives null; otherwise it returns the stored boolean, boxed.
     */
    @Override
    public Boolean getActiveResetSrtpParams() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.activeResetSrtpParamsColumnIndex)) {
            return null;
        }
        return proxyState.getRow$realm().getBoolean(columnInfo.activeResetSrtpParamsColumnIndex);
    }

    /**
     * Follows the same construction and default-value gate as the Integer setters. The
     * finished-object branch stores the value with setBoolean, and null clears the column in both
     * branches.
     */
    @Override
    public void setActiveResetSrtpParams(Boolean value) {
        if (proxyState.isUnderConstruction()) {
            // With acceptDefaultValue false the value is dropped, as in every other setter here.
            if (!proxyState.getAcceptDefaultValue$realm()) return;
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.activeResetSrtpParamsColumnIndex, row.getObjectKey(), true);
            } else {
                row.getTable().z(columnInfo.activeResetSrtpParamsColumnIndex, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.activeResetSrtpParamsColumnIndex);
            } else {
                // The null test above keeps Boolean unboxing from throwing.
                proxyState.getRow$realm().setBoolean(columnInfo.activeResetSrtpParamsColumnIndex, value);
            }
        }
    }

    /**
     * Same nullable read as the other Integer getters: isNull first, then a long narrowed to int.
     */
    @Override
    public Integer getIceTransportPolicy() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.iceTransportPolicyColumnIndex)) {
            return null;
        }
        return (int) proxyState.getRow$realm().getLong(columnInfo.iceTransportPolicyColumnIndex);
    }

    /**
     * Setter with the construction gate, null clearing and long widening shared by all Integer
     * properties here.
     */
    @Override
    public void setIceTransportPolicy(Integer value) {
        if (proxyState.isUnderConstruction()) {
            // Returns without writing when default values are not accepted during construction.
            if (!proxyState.getAcceptDefaultValue$realm()) return;
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.iceTransportPolicyColumnIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setLong(columnInfo.iceTransportPolicyColumnIndex, row.getObjectKey(), value, true);
            }
        } else {
            // On a finished object, the realm is checked before the Row write.
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.iceTransportPolicyColumnIndex);
            } else {
                proxyState.getRow$realm().setLong(columnInfo.iceTransportPolicyColumnIndex, value);
            }
        }
    }

    /**
     * Nullable Integer read through bundlePolicyColumnIndex.
     */
    @Override
    public Integer getBundlePolicy() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.bundlePolicyColumnIndex)) {
            return null;
        }
        return (int) proxyState.getRow$realm().getLong(columnInfo.bundlePolicyColumnIndex);
    }

    /**
     * Writes bundlePolicy with the same branch rules as setContinualGatheringPolicy; a null
     * argument stores a null column.
     */
    @Override
    public void setBundlePolicy(Integer value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) return;
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.bundlePolicyColumnIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setLong(columnInfo.bundlePolicyColumnIndex, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.bundlePolicyColumnIndex);
            } else {
                proxyState.getRow$realm().setLong(columnInfo.bundlePolicyColumnIndex, value);
            }
        }
    }

    /**
     * Nullable Integer read; values beyond the int range lose their high bits in the cast.
     */
    @Override
    public Integer getRtcpMuxPolicy() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.rtcpMuxPolicyColumnIndex)) {
            return null;
        }
        return (int) proxyState.getRow$realm().getLong(columnInfo.rtcpMuxPolicyColumnIndex);
    }

    /**
     * Writes rtcpMuxPolicy. During construction nothing is stored unless
     * getAcceptDefaultValue$realm returns true.
     */
    @Override
    public void setRtcpMuxPolicy(Integer value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) return;
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.rtcpMuxPolicyColumnIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setLong(columnInfo.rtcpMuxPolicyColumnIndex, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.rtcpMuxPolicyColumnIndex);
            } else {
                proxyState.getRow$realm().setLong(columnInfo.rtcpMuxPolicyColumnIndex, value);
            }
        }
    }

    /**
     * Nullable Integer read through tcpCandidatePolicyColumnIndex.
     */
    @Override
    public Integer getTcpCandidatePolicy() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.tcpCandidatePolicyColumnIndex)) {
            return null;
        }
        return (int) proxyState.getRow$realm().getLong(columnInfo.tcpCandidatePolicyColumnIndex);
    }

    /**
     * Writes tcpCandidatePolicy with the shared two-branch pattern, checking the realm only on the
     * finished-object path.
     */
    @Override
    public void setTcpCandidatePolicy(Integer value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) return;
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.tcpCandidatePolicyColumnIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setLong(columnInfo.tcpCandidatePolicyColumnIndex, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.tcpCandidatePolicyColumnIndex);
            } else {
                proxyState.getRow$realm().setLong(columnInfo.tcpCandidatePolicyColumnIndex, value);
            }
        }
    }

    /**
     * Nullable Integer read through candidateNetworkPolicyColumnIndex.
     */
    @Override
    public Integer getCandidateNetworkPolicy() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.candidateNetworkPolicyColumnIndex)) {
            return null;
        }
        return (int) proxyState.getRow$realm().getLong(columnInfo.candidateNetworkPolicyColumnIndex);
    }

    /**
     * Writes candidateNetworkPolicy. Null becomes a null column, and any other value is widened to
     * long.
     */
    @Override
    public void setCandidateNetworkPolicy(Integer value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) return;
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.candidateNetworkPolicyColumnIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setLong(columnInfo.candidateNetworkPolicyColumnIndex, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.candidateNetworkPolicyColumnIndex);
            } else {
                proxyState.getRow$realm().setLong(columnInfo.candidateNetworkPolicyColumnIndex, value);
            }
        }
    }

    /**
     * Null column gives null, so callers must tell "not set" apart from false.
     */
    @Override
    public Boolean getDisableIPV6() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.disableIPV6ColumnIndex)) {
            return null;
        }
        return proxyState.getRow$realm().getBoolean(columnInfo.disableIPV6ColumnIndex);
    }

    /**
     * Boolean setter with the same gate as setActiveResetSrtpParams; null clears the column.
     */
    @Override
    public void setDisableIPV6(Boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) return;
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.disableIPV6ColumnIndex, row.getObjectKey(), true);
            } else {
                row.getTable().z(columnInfo.disableIPV6ColumnIndex, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.disableIPV6ColumnIndex);
            } else {
                proxyState.getRow$realm().setBoolean(columnInfo.disableIPV6ColumnIndex, value);
            }
        }
    }

    /**
     * Nullable Boolean read through disableIPV6OnWiFiColumnIndex.
     */
    @Override
    public Boolean getDisableIPV6OnWiFi() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.disableIPV6OnWiFiColumnIndex)) {
            return null;
        }
        return proxyState.getRow$realm().getBoolean(columnInfo.disableIPV6OnWiFiColumnIndex);
    }

    /**
     * Writes disableIPV6OnWiFi. During construction it is ignored unless default values are
     * accepted; afterwards it uses setBoolean or setNull.
     */
    @Override
    public void setDisableIPV6OnWiFi(Boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) return;
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.disableIPV6OnWiFiColumnIndex, row.getObjectKey(), true);
            } else {
                row.getTable().z(columnInfo.disableIPV6OnWiFiColumnIndex, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.disableIPV6OnWiFiColumnIndex);
            } else {
                proxyState.getRow$realm().setBoolean(columnInfo.disableIPV6OnWiFiColumnIndex, value);
            }
        }
    }

    /**
     * Nullable Integer read; the realm check runs before the row is touched.
     */
    @Override
    public Integer getMaxIPv6Networks() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.maxIPv6NetworksColumnIndex)) {
            return null;
        }
        return (int) proxyState.getRow$realm().getLong(columnInfo.maxIPv6NetworksColumnIndex);
    }

    /**
     * Writes maxIPv6Networks with the shared Integer branch rules.
     */
    @Override
    public void setMaxIPv6Networks(Integer value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) return;
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.maxIPv6NetworksColumnIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setLong(columnInfo.maxIPv6NetworksColumnIndex, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.maxIPv6NetworksColumnIndex);
            } else {
                proxyState.getRow$realm().setLong(columnInfo.maxIPv6NetworksColumnIndex, value);
            }
        }
    }

    /**
     * Nullable Boolean read through disableLinkLocalNetworksColumnIndex.
     */
    @Override
    public Boolean getDisableLinkLocalNetworks() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.disableLinkLocalNetworksColumnIndex)) {
            return null;
        }
        return proxyState.getRow$realm().getBoolean(columnInfo.disableLinkLocalNetworksColumnIndex);
    }

    /**
     * Boolean setter. After construction it checks the realm, then clears or sets the column.
     */
    @Override
    public void setDisableLinkLocalNetworks(Boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) return;
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.disableLinkLocalNetworksColumnIndex, row.getObjectKey(), true);
            } else {
                row.getTable().z(columnInfo.disableLinkLocalNetworksColumnIndex, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.disableLinkLocalNetworksColumnIndex);
            } else {
                proxyState.getRow$realm().setBoolean(columnInfo.disableLinkLocalNetworksColumnIndex, value);
            }
        }
    }

    /**
     * Nullable Integer read through sdpSemanticsColumnIndex.
     */
    @Override
    public Integer getSdpSemantics() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.sdpSemanticsColumnIndex)) {
            return null;
        }
        return (int) proxyState.getRow$realm().getLong(columnInfo.sdpSemanticsColumnIndex);
    }

    /**
     * Writes sdpSemantics; a null argument stores null rather than a number.
     */
    @Override
    public void setSdpSemantics(Integer value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) return;
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.sdpSemanticsColumnIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setLong(columnInfo.sdpSemanticsColumnIndex, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.sdpSemanticsColumnIndex);
            } else {
                proxyState.getRow$realm().setLong(columnInfo.sdpSemanticsColumnIndex, value);
            }
        }
    }

    /**
     * Nullable Integer read through rtcpAudioReportIntervalMsColumnIndex.
     */
    @Override
    public Integer getRtcpAudioReportIntervalMs() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.rtcpAudioReportIntervalMsColumnIndex)) {
            return null;
        }
        return (int) proxyState.getRow$realm().getLong(columnInfo.rtcpAudioReportIntervalMsColumnIndex);
    }

    /**
     * Writes rtcpAudioReportIntervalMs. The value is stored exactly as given, with no range check
     * on this path.
     */
    @Override
    public void setRtcpAudioReportIntervalMs(Integer value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) return;
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.rtcpAudioReportIntervalMsColumnIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setLong(columnInfo.rtcpAudioReportIntervalMsColumnIndex, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.rtcpAudioReportIntervalMsColumnIndex);
            } else {
                proxyState.getRow$realm().setLong(columnInfo.rtcpAudioReportIntervalMsColumnIndex, value);
            }
        }
    }

    /**
     * Nullable Integer read through rtcpVideoReportIntervalMsColumnIndex.
     */
    @Override
    public Integer getRtcpVideoReportIntervalMs() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.rtcpVideoReportIntervalMsColumnIndex)) {
            return null;
        }
        return (int) proxyState.getRow$realm().getLong(columnInfo.rtcpVideoReportIntervalMsColumnIndex);
    }

    /**
     * Writes rtcpVideoReportIntervalMs with the shared Integer branch rules.
     */
    @Override
    public void setRtcpVideoReportIntervalMs(Integer value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) return;
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.rtcpVideoReportIntervalMsColumnIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setLong(columnInfo.rtcpVideoReportIntervalMsColumnIndex, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.rtcpVideoReportIntervalMsColumnIndex);
            } else {
                proxyState.getRow$realm().setLong(columnInfo.rtcpVideoReportIntervalMsColumnIndex, value);
            }
        }
    }

    /**
     * Nullable Boolean read through shouldPruneTurnPortsColumnIndex.
     */
    @Override
    public Boolean getShouldPruneTurnPorts() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.shouldPruneTurnPortsColumnIndex)) {
            return null;
        }
        return proxyState.getRow$realm().getBoolean(columnInfo.shouldPruneTurnPortsColumnIndex);
    }

    /**
     * Boolean setter following the same construction gate and null handling as the other Boolean
     * properties.
     */
    @Override
    public void setShouldPruneTurnPorts(Boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) return;
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.shouldPruneTurnPortsColumnIndex, row.getObjectKey(), true);
            } else {
                row.getTable().z(columnInfo.shouldPruneTurnPortsColumnIndex, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.shouldPruneTurnPortsColumnIndex);
            } else {
                proxyState.getRow$realm().setBoolean(columnInfo.shouldPruneTurnPortsColumnIndex, value);
            }
        }
    }

    /**
     * Nullable Integer read through iceCandidatePoolSizeColumnIndex.
     */
    @Override
    public Integer getIceCandidatePoolSize() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.iceCandidatePoolSizeColumnIndex)) {
            return null;
        }
        return (int) proxyState.getRow$realm().getLong(columnInfo.iceCandidatePoolSizeColumnIndex);
    }

    /**
     * Writes iceCandidatePoolSize. Negative or zero values are stored as given, since no range
     * check exists here.
     */
    @Override
    public void setIceCandidatePoolSize(Integer value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) return;
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.iceCandidatePoolSizeColumnIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setLong(columnInfo.iceCandidatePoolSizeColumnIndex, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.iceCandidatePoolSizeColumnIndex);
            } else {
                proxyState.getRow$realm().setLong(columnInfo.iceCandidatePoolSizeColumnIndex, value);
            }
        }
    }

    /**
     * Nullable Boolean read through shouldPresumeWritableWhenFullyRelayedColumnIndex.
     */
    @Override
    public Boolean getShouldPresumeWritableWhenFullyRelayed() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.shouldPresumeWritableWhenFullyRelayedColumnIndex)) {
            return null;
        }
        return proxyState.getRow$realm().getBoolean(columnInfo.shouldPresumeWritableWhenFullyRelayedColumnIndex);
    }

    /**
     * Boolean setter with the shared two-branch pattern.
     */
    @Override
    public void setShouldPresumeWritableWhenFullyRelayed(Boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) return;
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.shouldPresumeWritableWhenFullyRelayedColumnIndex, row.getObjectKey(), true);
            } else {
                row.getTable().z(columnInfo.shouldPresumeWritableWhenFullyRelayedColumnIndex, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.shouldPresumeWritableWhenFullyRelayedColumnIndex);
            } else {
                proxyState.getRow$realm().setBoolean(columnInfo.shouldPresumeWritableWhenFullyRelayedColumnIndex, value);
            }
        }
    }

    /**
     * Nullable Boolean read for the longest property name; its column index field shares the same
     * name stem.
     */
    @Override
    public Boolean getShouldSurfaceIceCandidatesOnIceTransportTypeChanged() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.shouldSurfaceIceCandidatesOnIceTransportTypeChangedColumnIndex)) {
            return null;
        }
        return proxyState.getRow$realm().getBoolean(columnInfo.shouldSurfaceIceCandidatesOnIceTransportTypeChangedColumnIndex);
    }

    /**
     * Boolean setter; during construction it returns early unless default values are accepted.
     */
    @Override
    public void setShouldSurfaceIceCandidatesOnIceTransportTypeChanged(Boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) return;
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.shouldSurfaceIceCandidatesOnIceTransportTypeChangedColumnIndex, row.getObjectKey(), true);
            } else {
                row.getTable().z(columnInfo.shouldSurfaceIceCandidatesOnIceTransportTypeChangedColumnIndex, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.shouldSurfaceIceCandidatesOnIceTransportTypeChangedColumnIndex);
            } else {
                proxyState.getRow$realm().setBoolean(columnInfo.shouldSurfaceIceCandidatesOnIceTransportTypeChangedColumnIndex, value);
            }
        }
    }

    /**
     * Nullable Integer read through iceConnectionReceivingTimeoutColumnIndex.
     */
    @Override
    public Integer getIceConnectionReceivingTimeout() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.iceConnectionReceivingTimeoutColumnIndex)) {
            return null;
        }
        return (int) proxyState.getRow$realm().getLong(columnInfo.iceConnectionReceivingTimeoutColumnIndex);
    }

    /**
     * Writes iceConnectionReceivingTimeout. Null clears the column in either branch.
     */
    @Override
    public void setIceConnectionReceivingTimeout(Integer value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) return;
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.iceConnectionReceivingTimeoutColumnIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setLong(columnInfo.iceConnectionReceivingTimeoutColumnIndex, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.iceConnectionReceivingTimeoutColumnIndex);
            } else {
                proxyState.getRow$realm().setLong(columnInfo.iceConnectionReceivingTimeoutColumnIndex, value);
            }
        }
    }

    /**
     * Nullable Integer read through iceBackupCandidatePairPingIntervalColumnIndex.
     */
    @Override
    public Integer getIceBackupCandidatePairPingInterval() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.iceBackupCandidatePairPingIntervalColumnIndex)) {
            return null;
        }
        return (int) proxyState.getRow$realm().getLong(columnInfo.iceBackupCandidatePairPingIntervalColumnIndex);
    }

    /**
     * Integer setter for the last property; it follows the same rules as
     * setContinualGatheringPolicy.
     */
    @Override
    public void setIceBackupCandidatePairPingInterval(Integer value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) return;
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.iceBackupCandidatePairPingIntervalColumnIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setLong(columnInfo.iceBackupCandidatePairPingIntervalColumnIndex, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.iceBackupCandidatePairPingIntervalColumnIndex);
            } else {
                proxyState.getRow$realm().setLong(columnInfo.iceBackupCandidatePairPingIntervalColumnIndex, value);
            }
        }
    }

    /**
     * Declares the table shape that the column info is later read from. The property names here
     * must match those passed to addColumnDetails.
     */
    public static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        // The 22 matches the number of properties added below.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "WebRTCSettings", false, 22, 0);
        // id is the only property whose first flag is true, which matches its use as the key that
        // copyOrUpdate searches and that setId refuses to change.
        builder.addPersistedProperty("", "id", RealmFieldType.INTEGER, true, false, false);
        // iceServers is the one list property, and IceServer is named as the class of its items.
        builder.b("", "iceServers", RealmFieldType.LIST, "IceServer");
        // This and every later scalar property pass three false flags, in line with accessors that
        // read and write null for each of them.
        builder.addPersistedProperty("", "continualGatheringPolicy", RealmFieldType.INTEGER, false, false, false);
        builder.addPersistedProperty("", "activeResetSrtpParams", RealmFieldType.BOOLEAN, false, false, false);
        builder.addPersistedProperty("", "iceTransportPolicy", RealmFieldType.INTEGER, false, false, false);
        builder.addPersistedProperty("", "bundlePolicy", RealmFieldType.INTEGER, false, false, false);
        builder.addPersistedProperty("", "rtcpMuxPolicy", RealmFieldType.INTEGER, false, false, false);
        builder.addPersistedProperty("", "tcpCandidatePolicy", RealmFieldType.INTEGER, false, false, false);
        builder.addPersistedProperty("", "candidateNetworkPolicy", RealmFieldType.INTEGER, false, false, false);
        builder.addPersistedProperty("", "disableIPV6", RealmFieldType.BOOLEAN, false, false, false);
        builder.addPersistedProperty("", "disableIPV6OnWiFi", RealmFieldType.BOOLEAN, false, false, false);
        builder.addPersistedProperty("", "maxIPv6Networks", RealmFieldType.INTEGER, false, false, false);
        builder.addPersistedProperty("", "disableLinkLocalNetworks", RealmFieldType.BOOLEAN, false, false, false);
        builder.addPersistedProperty("", "sdpSemantics", RealmFieldType.INTEGER, false, false, false);
        builder.addPersistedProperty("", "rtcpAudioReportIntervalMs", RealmFieldType.INTEGER, false, false, false);
        builder.addPersistedProperty("", "rtcpVideoReportIntervalMs", RealmFieldType.INTEGER, false, false, false);
        builder.addPersistedProperty("", "shouldPruneTurnPorts", RealmFieldType.BOOLEAN, false, false, false);
        builder.addPersistedProperty("", "iceCandidatePoolSize", RealmFieldType.INTEGER, false, false, false);
        builder.addPersistedProperty("", "shouldPresumeWritableWhenFullyRelayed", RealmFieldType.BOOLEAN, false, false, false);
        builder.addPersistedProperty("", "shouldSurfaceIceCandidatesOnIceTransportTypeChanged", RealmFieldType.BOOLEAN, false, false, false);
        builder.addPersistedProperty("", "iceConnectionReceivingTimeout", RealmFieldType.INTEGER, false, false, false);
        builder.addPersistedProperty("", "iceBackupCandidatePairPingInterval", RealmFieldType.INTEGER, false, false, false);
        return builder.build();
    }

    /**
     * Returns the instance built during class initialisation rather than a new one.
     */
    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Builds a fresh column info from the given live schema on each call; nothing is cached here.
     */
    public static WebRTCSettingsColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new WebRTCSettingsColumnInfo(schemaInfo);
    }

    /**
     * Creates a proxy over an existing row. The thread-local context is filled first so that
     * realm$injectObjectContext, which reads the same thread-local, can take the realm and row
     * from it.
     */
    public static WebRTCSettingsRealmProxy newProxyInstance(BaseRealm realm, Row row) {
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // Passes acceptDefaultValue false and no excluded fields, so any setter that runs while
        // the object is under construction returns without writing.
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(WebRtcSettings.class), false, Collections.<String>emptyList());
        WebRTCSettingsRealmProxy proxyObject = new WebRTCSettingsRealmProxy();
        // Clearing afterwards stops a later proxy on this thread from picking up this realm and
        // row.
        objectContext.clear();
        return proxyObject;
    }

    /**
     * Returns a managed object for the given source. Valid same-path proxies come back as they
     * are, and cached sources return their earlier result. With update set and a row already
     * holding the source's id, that row is overwritten; otherwise a new row is inserted.
     */
    public static WebRtcSettings copyOrUpdate(Realm realm, WebRTCSettingsColumnInfo columnInfo, WebRtcSettings object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            // This early exit applies only to a proxy that passes the t4 check and has a non-null
            // realm from realmGet$proxyState().f(). A proxy of the same path is returned unchanged rather than
            // copied.
            if (!RealmObject.isFrozen(object) && proxy.realmGet$proxyState().getRealm$realm() != null) {
                final BaseRealm otherRealm = proxy.realmGet$proxyState().getRealm$realm();
                // Only a non-frozen proxy with a realm reaches this check. A proxy from another
                // thread is rejected with IllegalArgumentException instead of being read.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other" +
                            " threads cannot be copied into this Realm instance.");
                }
                // A proxy on another path of the same thread falls through and is copied into this
                // realm as a new or updated row.
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The map is keyed by source object, so a source met earlier in the same operation returns
        // the same managed object. Shared and cyclic references therefore end up as one row.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (WebRtcSettings) cachedRealmObject;
        }

        WebRtcSettings realmObject = null;
        // Starts as the caller's flag and is turned off when no row has the source id, which sends
        // the object to copy instead.
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(WebRtcSettings.class);
            long pkColumnIndex = columnInfo.idColumnIndex;
            long rowIndex;
            // For a proxy source this reads the id through getId; for a plain object it uses the
            // model's own getter.
            Number value = object.getId();
            if (value == null) {
                // A null id is looked up with findFirstNull, so a row whose id is null counts as a
                // match.
                rowIndex = table.findFirstNull(pkColumnIndex);
            } else {
                rowIndex = table.c(pkColumnIndex, value.longValue());
            }
            // Example: with update true and id 7 but no row holding 7, rowIndex is -1, canUpdate
            // becomes false, and copy inserts a new row while still receiving update as true for
            // nested items.
            if (rowIndex == -1L) {
                canUpdate = false;
            } else {
                try {
                    // Sets the context before the proxy is created so it binds to the found row.
                    // The finally block clears it even if construction throws.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.<String>emptyList());
                    realmObject = new WebRTCSettingsRealmProxy();
                    // The proxy is cached before update runs, so any nested reference to the same
                    // source inside the list resolves to this row.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    objectContext.clear();
                }
            }
        }

        // update receives the proxy over the matched row; copy gets the raw update flag to pass on
        // to IceServer items.
        return (canUpdate) ? update(realm, columnInfo, realmObject, object, cache, flags) : copy(realm, columnInfo, object, update, cache, flags);
    }

    /**
     * Inserts a new row holding the source's values and returns a proxy for it. iceServers is
     * filled only after the row exists.
     */
    public static WebRtcSettings copy(Realm realm, WebRTCSettingsColumnInfo columnInfo, WebRtcSettings newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // Checked again because copy can be called directly, not only through copyOrUpdate.
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (WebRtcSettings) cachedRealmObject;
        }

        Table table = realm.getTable(WebRtcSettings.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
        // The builder receives the id and every scalar column before the row is created. The list
        // column is left out here and handled after createNewObject.
        builder.X0(columnInfo.idColumnIndex, newObject.getId());
        builder.X0(columnInfo.continualGatheringPolicyColumnIndex, newObject.getContinualGatheringPolicy());
        builder.S0(columnInfo.activeResetSrtpParamsColumnIndex, newObject.getActiveResetSrtpParams());
        builder.X0(columnInfo.iceTransportPolicyColumnIndex, newObject.getIceTransportPolicy());
        builder.X0(columnInfo.bundlePolicyColumnIndex, newObject.getBundlePolicy());
        builder.X0(columnInfo.rtcpMuxPolicyColumnIndex, newObject.getRtcpMuxPolicy());
        builder.X0(columnInfo.tcpCandidatePolicyColumnIndex, newObject.getTcpCandidatePolicy());
        builder.X0(columnInfo.candidateNetworkPolicyColumnIndex, newObject.getCandidateNetworkPolicy());
        builder.S0(columnInfo.disableIPV6ColumnIndex, newObject.getDisableIPV6());
        builder.S0(columnInfo.disableIPV6OnWiFiColumnIndex, newObject.getDisableIPV6OnWiFi());
        builder.X0(columnInfo.maxIPv6NetworksColumnIndex, newObject.getMaxIPv6Networks());
        builder.S0(columnInfo.disableLinkLocalNetworksColumnIndex, newObject.getDisableLinkLocalNetworks());
        builder.X0(columnInfo.sdpSemanticsColumnIndex, newObject.getSdpSemantics());
        builder.X0(columnInfo.rtcpAudioReportIntervalMsColumnIndex, newObject.getRtcpAudioReportIntervalMs());
        builder.X0(columnInfo.rtcpVideoReportIntervalMsColumnIndex, newObject.getRtcpVideoReportIntervalMs());
        builder.S0(columnInfo.shouldPruneTurnPortsColumnIndex, newObject.getShouldPruneTurnPorts());
        builder.X0(columnInfo.iceCandidatePoolSizeColumnIndex, newObject.getIceCandidatePoolSize());
        builder.S0(columnInfo.shouldPresumeWritableWhenFullyRelayedColumnIndex, newObject.getShouldPresumeWritableWhenFullyRelayed());
        builder.S0(columnInfo.shouldSurfaceIceCandidatesOnIceTransportTypeChangedColumnIndex, newObject.getShouldSurfaceIceCandidatesOnIceTransportTypeChanged());
        builder.X0(columnInfo.iceConnectionReceivingTimeoutColumnIndex, newObject.getIceConnectionReceivingTimeout());
        builder.X0(columnInfo.iceBackupCandidatePairPingIntervalColumnIndex, newObject.getIceBackupCandidatePairPingInterval());

        // createNewObject yields the row that newProxyInstance wraps; the proxy is created with
        // defaults not accepted, as newProxyInstance sets up.
        WebRTCSettingsRealmProxy realmObject = newProxyInstance(realm, builder.createNewObject());

        // Add the object to cache to prevent infinite recursion in case of circular references.
        cache.put(newObject, realmObject);

        // A null source list skips this block, so the new row keeps the list it was created with.
        RealmList<IceServer> iceServersNewList = newObject.getIceServers();
        if (iceServersNewList != null) {
            RealmList<IceServer> iceServersList = realmObject.getIceServers();
            // Clearing first means the result holds exactly the copied items, in source order.
            iceServersList.clear();
            for (int i = 0; i < iceServersNewList.size(); i++) {
                IceServer iceServersItem = iceServersNewList.get(i);
                // Items already handled in this operation come from the cache, so the same source
                // item added twice points at one managed row.
                IceServer cacheiceServers = (IceServer) cache.get(iceServersItem);
                if (cacheiceServers != null) {
                    iceServersList.add(cacheiceServers);
                } else {
                    // Uncached items go through IceServerRealmProxy.copyOrUpdate, with the
                    // caller's update flag and the same cache and flags.
                    iceServersList.add(IceServerRealmProxy.copyOrUpdate(realm, (IceServerRealmProxy.IceServerColumnInfo) realm.getSchema().getColumnInfo(IceServer.class), iceServersItem, update, cache, flags));
                }
            }
        }

        // Returns the new proxy, not the source object.
        return realmObject;
    }

    /**
     * Gives every column of the matched row the source's values, including null ones, and rebuilds
     * the list from the source.
     */
    public static WebRtcSettings update(Realm realm, WebRTCSettingsColumnInfo columnInfo, WebRtcSettings realmObject, WebRtcSettings newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        Table table = realm.getTable(WebRtcSettings.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
        // The id is passed first, along with the column index used for the primary key lookup in
        // copyOrUpdate.
        builder.X0(columnInfo.idColumnIndex, newObject.getId());

        RealmList<IceServer> iceServersList = newObject.getIceServers();
        if (iceServersList != null) {
            // An unmanaged RealmList gathers the managed items before one builder call hands it
            // over for the list column.
            RealmList<IceServer> iceServersManagedCopy = new RealmList<IceServer>();
            for (int i = 0; i < iceServersList.size(); i++) {
                IceServer iceServersItem = iceServersList.get(i);
                IceServer cacheiceServers = (IceServer) cache.get(iceServersItem);
                if (cacheiceServers != null) {
                    iceServersManagedCopy.add(cacheiceServers);
                } else {
                    // Nested items are always passed update true here, while copy passes the
                    // caller's flag on.
                    iceServersManagedCopy.add(IceServerRealmProxy.copyOrUpdate(realm, (IceServerRealmProxy.IceServerColumnInfo) realm.getSchema().getColumnInfo(IceServer.class), iceServersItem, true, cache, flags));
                }
            }
            // The gathered list keeps source order, including repeated items.
            builder.d1(columnInfo.iceServersColumnIndex, iceServersManagedCopy);
        } else {
            // A null source list is passed as an empty RealmList rather than skipped, unlike copy,
            // where a null list leaves the column alone.
            builder.d1(columnInfo.iceServersColumnIndex, new RealmList<IceServer>());
        }
        // The scalar columns follow, in the same order as in copy; a null getter result is handed
        // to the builder as null.
        builder.X0(columnInfo.continualGatheringPolicyColumnIndex, newObject.getContinualGatheringPolicy());
        builder.S0(columnInfo.activeResetSrtpParamsColumnIndex, newObject.getActiveResetSrtpParams());
        builder.X0(columnInfo.iceTransportPolicyColumnIndex, newObject.getIceTransportPolicy());
        builder.X0(columnInfo.bundlePolicyColumnIndex, newObject.getBundlePolicy());
        builder.X0(columnInfo.rtcpMuxPolicyColumnIndex, newObject.getRtcpMuxPolicy());
        builder.X0(columnInfo.tcpCandidatePolicyColumnIndex, newObject.getTcpCandidatePolicy());
        builder.X0(columnInfo.candidateNetworkPolicyColumnIndex, newObject.getCandidateNetworkPolicy());
        builder.S0(columnInfo.disableIPV6ColumnIndex, newObject.getDisableIPV6());
        builder.S0(columnInfo.disableIPV6OnWiFiColumnIndex, newObject.getDisableIPV6OnWiFi());
        builder.X0(columnInfo.maxIPv6NetworksColumnIndex, newObject.getMaxIPv6Networks());
        builder.S0(columnInfo.disableLinkLocalNetworksColumnIndex, newObject.getDisableLinkLocalNetworks());
        builder.X0(columnInfo.sdpSemanticsColumnIndex, newObject.getSdpSemantics());
        builder.X0(columnInfo.rtcpAudioReportIntervalMsColumnIndex, newObject.getRtcpAudioReportIntervalMs());
        builder.X0(columnInfo.rtcpVideoReportIntervalMsColumnIndex, newObject.getRtcpVideoReportIntervalMs());
        builder.S0(columnInfo.shouldPruneTurnPortsColumnIndex, newObject.getShouldPruneTurnPorts());
        builder.X0(columnInfo.iceCandidatePoolSizeColumnIndex, newObject.getIceCandidatePoolSize());
        builder.S0(columnInfo.shouldPresumeWritableWhenFullyRelayedColumnIndex, newObject.getShouldPresumeWritableWhenFullyRelayed());
        builder.S0(columnInfo.shouldSurfaceIceCandidatesOnIceTransportTypeChangedColumnIndex, newObject.getShouldSurfaceIceCandidatesOnIceTransportTypeChanged());
        builder.X0(columnInfo.iceConnectionReceivingTimeoutColumnIndex, newObject.getIceConnectionReceivingTimeout());
        builder.X0(columnInfo.iceBackupCandidatePairPingIntervalColumnIndex, newObject.getIceBackupCandidatePairPingInterval());

        // No column is handed to the table before this call; all values collected above go to the
        // builder first.
        builder.updateExistingTopLevelObject();
        // Returns the proxy that copyOrUpdate built over the matched row, not newObject.
        return realmObject;
    }

    /**
     * When RealmObject.y4(this) is false, the fixed text is returned and no column is read.
     */
    @Override
    public String toString() {
        // This check runs before any getter, so an invalid object never reaches the checkIfValid
        // calls inside them.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // Produces text such as "WebRTCSettings =
        // proxy[{id:5},{iceServers:RealmList<IceServer>[2]},...]", with each property in its own
        // braces and separated by commas.
        StringBuilder stringBuilder = new StringBuilder("WebRTCSettings = proxy[");
        stringBuilder.append("{id:");
        // Non-null values are read twice, once for the test and once for the append, and each read
        // checks the realm again.
        stringBuilder.append(getId() != null ? getId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{iceServers:");
        // The list is shown only by its size, so the IceServer items themselves are not printed.
        stringBuilder.append("RealmList<IceServer>[").append(getIceServers().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{continualGatheringPolicy:");
        stringBuilder.append(getContinualGatheringPolicy() != null ? getContinualGatheringPolicy() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{activeResetSrtpParams:");
        stringBuilder.append(getActiveResetSrtpParams() != null ? getActiveResetSrtpParams() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{iceTransportPolicy:");
        stringBuilder.append(getIceTransportPolicy() != null ? getIceTransportPolicy() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{bundlePolicy:");
        stringBuilder.append(getBundlePolicy() != null ? getBundlePolicy() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{rtcpMuxPolicy:");
        stringBuilder.append(getRtcpMuxPolicy() != null ? getRtcpMuxPolicy() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{tcpCandidatePolicy:");
        stringBuilder.append(getTcpCandidatePolicy() != null ? getTcpCandidatePolicy() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{candidateNetworkPolicy:");
        stringBuilder.append(getCandidateNetworkPolicy() != null ? getCandidateNetworkPolicy() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{disableIPV6:");
        stringBuilder.append(getDisableIPV6() != null ? getDisableIPV6() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{disableIPV6OnWiFi:");
        stringBuilder.append(getDisableIPV6OnWiFi() != null ? getDisableIPV6OnWiFi() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{maxIPv6Networks:");
        stringBuilder.append(getMaxIPv6Networks() != null ? getMaxIPv6Networks() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{disableLinkLocalNetworks:");
        stringBuilder.append(getDisableLinkLocalNetworks() != null ? getDisableLinkLocalNetworks() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sdpSemantics:");
        stringBuilder.append(getSdpSemantics() != null ? getSdpSemantics() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{rtcpAudioReportIntervalMs:");
        stringBuilder.append(getRtcpAudioReportIntervalMs() != null ? getRtcpAudioReportIntervalMs() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{rtcpVideoReportIntervalMs:");
        stringBuilder.append(getRtcpVideoReportIntervalMs() != null ? getRtcpVideoReportIntervalMs() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{shouldPruneTurnPorts:");
        stringBuilder.append(getShouldPruneTurnPorts() != null ? getShouldPruneTurnPorts() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{iceCandidatePoolSize:");
        stringBuilder.append(getIceCandidatePoolSize() != null ? getIceCandidatePoolSize() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{shouldPresumeWritableWhenFullyRelayed:");
        stringBuilder.append(getShouldPresumeWritableWhenFullyRelayed() != null ? getShouldPresumeWritableWhenFullyRelayed() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{shouldSurfaceIceCandidatesOnIceTransportTypeChanged:");
        stringBuilder.append(getShouldSurfaceIceCandidatesOnIceTransportTypeChanged() != null ? getShouldSurfaceIceCandidatesOnIceTransportTypeChanged() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{iceConnectionReceivingTimeout:");
        stringBuilder.append(getIceConnectionReceivingTimeout() != null ? getIceConnectionReceivingTimeout() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{iceBackupCandidatePairPingInterval:");
        stringBuilder.append(getIceBackupCandidatePairPingInterval() != null ? getIceBackupCandidatePairPingInterval() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * copyOrUpdate calls this on a source proxy to find its realm for the thread and path checks.
     */
    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Two proxies are equal when they share realm path, frozen state, realm version, table name
     * and object key. The same row read at two versions, or once frozen and once live, is not
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class comparison, so a plain WebRtcSettings is never equal to a proxy even with
        // identical values.
        if (o == null || WebRTCSettingsRealmProxy.class != o.getClass()) {
            return false;
        }

        WebRTCSettingsRealmProxy rhs = (WebRTCSettingsRealmProxy) o;

        BaseRealm thisRealm = proxyState.getRealm$realm();
        BaseRealm otherRealm = rhs.proxyState.getRealm$realm();
        String thisPath = thisRealm.getPath();
        String otherPath = otherRealm.getPath();
        // Null-safe comparison: two null paths count as equal, and a null path never equals a
        // non-null one.
        if (thisPath == null ? otherPath != null : !thisPath.equals(otherPath)) {
            return false;
        }
        if (thisRealm.isFrozen() != otherRealm.isFrozen()) {
            return false;
        }
        // Compares the version IDs of the two shared realms, so equality can change after either
        // realm moves to a new version.
        if (!thisRealm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) {
            return false;
        }

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = rhs.proxyState.getRow$realm().getTable().getName();
        if (tableName == null ? otherTableName != null : !tableName.equals(otherTableName)) {
            return false;
        }

        // Object keys are compared with != on longs, so the values, not boxed objects, are
        // compared.
        if (proxyState.getRow$realm().getObjectKey() != rhs.proxyState.getRow$realm().getObjectKey()) {
            return false;
        }

        return true;
    }

    /**
     * Hashes realm path, table name and object key, all of which equals also requires to match, so
     * equal proxies always get equal hashes. Frozen state and version are left out, so a frozen
     * and a live proxy of one row share a hash but are not equal.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long objKey = proxyState.getRow$realm().getObjectKey();

        // Standard 17/31 accumulation; a null path or table name contributes 0 at its step.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit key into 32 bits. For example, key 0x100000002 gives 0x100000002 ^ 0x1
        // = 0x100000003, which the cast turns into 3.
        result = 31 * result + (int) (objKey ^ (objKey >>> 32));
        return result;
    }
}
