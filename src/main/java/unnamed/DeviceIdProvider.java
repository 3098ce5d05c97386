package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;
import java.util.UUID;

/**
 * The id this install sends as X-Device-ID, and the country the device is in.
 */
public class DeviceIdProvider {

    public static final String TAG = "DeviceIdProvider";

    private static DeviceIdProvider instance;

    private final Context context;
    private String deviceId;

    private DeviceIdProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DeviceIdProvider getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceIdProvider(context);
        }
        return instance;
    }

    /** A random id made on first use and kept in the prefs "pref_device_id" for the install's life. */
    public synchronized String getDeviceId() {
        if (deviceId == null) {
            SharedPreferences prefs = context.getSharedPreferences("salom_pref", Context.MODE_PRIVATE);
            deviceId = prefs.getString("pref_device_id", null);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString();
                prefs.edit().putString("pref_device_id", deviceId).apply();
            }
        }
        return deviceId;
    }

    /**
     * Upper-case ISO country of the SIM, else of the mobile network, else of the device locale;
     * empty when none is known.
     */
    public String getCountryCode() {
        String code = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            code = tm.getSimCountryIso();
            if (TextUtils.isEmpty(code)) {
                code = tm.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(code)) {
            code = Locale.getDefault().getCountry();
        }
        return code == null ? "" : code.toUpperCase(Locale.ROOT);
    }
}
