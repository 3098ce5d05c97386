/*
 * Sets up process-wide state for the application: shared preferences, a main-thread handler,
 * display density, the opus native library, and an encrypted Realm database whose key is generated
 * once and stored base36-encoded in preferences. onCreate runs these steps in order, then creates
 * the app's singletons, watches screen state, and counts started activities to decide when the
 * passcode lock should arm. Most static helpers reach the object through instance and prefs, so
 * they expect onCreate to have run; prefs alone is already open after attachBaseContext. Logout,
 * password and preference resets, push-token registration and the initial server sync are also
 * kept here, all keyed by preference names.
 */
package tj.takom.salom.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import app.utils.protocols.AccountMethods;
import app.utils.protocols.ChannelMethods;
import app.utils.protocols.ContactMethods;
import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.SessionsMethods;
import app.utils.protocols.SystemMethods;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import io.realm.exceptions.RealmError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import tj.takom.salom.activities.StartScreenActivity;
import tj.takom.salom.data.contact.ContactsRepository;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.protocol.WebSocketService;
import tj.takom.salom.utils.ImageUtils;

import unnamed.ApiConstants;
import unnamed.AccountStore;
import unnamed.ChatManager;
import unnamed.CallManager;
import unnamed.Channel;
import unnamed.ChatMessage;
import unnamed.ChatRecord;
import unnamed.ChatRoom;
import unnamed.DatabaseMigration;
import unnamed.AppNotificationManager;
import unnamed.DispatchQueue;
import unnamed.FileTransferManager;
import unnamed.ForegroundTracker;
import unnamed.CallSession;
import unnamed.AccountProfile;
import unnamed.ScreenStateReceiver;
import unnamed.ThemeManager;
import unnamed.ViewUtils;
import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * Static helpers reach this object through instance, which is assigned in onCreate; any helper
 * called before that sees null.
 */
public class AppController extends MultiDexApplication {

    public final static String TAG = AppController.class.getSimpleName();

    /**
     * Built on the main looper in onCreate; postToMain, postToMainDelayed and removeFromMain all
     * go through it, so they fail while it is still null.
     */
    public volatile static Handler mainHandler;
    /**
     * Assigned right after super.onCreate; volatile so threads such as the dispatch queues see the
     * assignment.
     */
    public volatile static AppController instance;

    /**
     * Opened first in attachBaseContext, because the locale must be chosen before onCreate, and
     * opened again in onCreate with the same file name and private mode.
     */
    public static SharedPreferences prefs;

    /**
     * Named worker queues shared by the app; in this class stageQueue writes log files and
     * realmQueue clears the database.
     */
    public volatile static DispatchQueue stageQueue = new DispatchQueue("stageQueue");
    public volatile static DispatchQueue realmQueue = new DispatchQueue("realmQueue");
    public volatile static DispatchQueue globalQueue = new DispatchQueue("globalQueue");
    public volatile static DispatchQueue backgroundQueue = new DispatchQueue("backgroundQueue");

    public static FirebaseAnalytics analytics;

    /**
     * Set only after opus loads and AppMediaController.init returns; initNativeLibs returns at
     * once when it is true, so loading succeeds at most once per process.
     */
    public static volatile boolean nativeLoaded = false;
    /**
     * Screen-on state read from PowerManager at startup; stays false if that lookup throws.
     */
    public static volatile boolean interactive = false;
    /**
     * Starts true, so with the at_once setting a fresh process starts locked; the activity-stop
     * callback sets it true again when the last activity stops.
     */
    public static boolean lockPending = true;
    /**
     * Set in attachBaseContext when the stored language differs from the system one; applyLocale
     * returns the context untouched unless this is true.
     */
    public static boolean languageChanged = false;
    public static boolean debugFlag = false;

    /**
     * Started activities minus stopped ones, kept by the lifecycle callbacks through
     * incrementActivityCount and decrementActivityCount; 0 means no activity is started.
     */
    public int activityCount = 0;
    /**
     * Whether the last stopped activity was stopping for a configuration change, so a rotation
     * does not look like leaving the app.
     */
    public boolean configChanging = false;
    /**
     * Written by foregroundListener; stays true until ForegroundTracker reports the first
     * foreground.
     */
    public static boolean inBackground = true;

    /**
     * Added to ForegroundTracker in onCreate. Both callbacks touch WebSocketService only while
     * logged in, and the background callback also skips it while a call is active.
     */
    public ForegroundTracker.ForegroundDetectorListener foregroundListener = new ForegroundTracker.ForegroundDetectorListener() {
        @Override
        public void onBackground() {

            Log.i(TAG, "Background");
            inBackground = true;

            if (CallManager.getInstance().getActiveCall() == null) {
                if (isLoggedIn()) {
                    WebSocketService.getInstance(AppController.this);
                }
            }
        }

        @Override
        public void onForeground() {
            Log.i(TAG, "Foreground");
            inBackground = false;

            if (isLoggedIn()) {
                WebSocketService.getInstance(AppController.this);
            }
        }
    };

    /**
     * Reads ApplicationInfo.nativeLibraryDir by reflection and falls back to dataDir/lib when that
     * throws. Returns null unless the chosen path is an existing directory.
     */
    public static File getNativeLibDir(Context context) {
        File f = null;
        if (context != null) {
            try {
                Field field = ApplicationInfo.class.getField("nativeLibraryDir");
                f = new File((String)field.get(context.getApplicationInfo()));
            } catch (Throwable ignore) {
                ignore.printStackTrace();
            }
        }
        if (f == null) {
            f = new File(context.getApplicationInfo().dataDir, "lib");
        }
        // A path that is missing or not a directory gives null, which sends initNativeLibs
        // straight to the copy kept in the files directory.
        return (f != null && f.isDirectory()) ? f : null;
    }

    /**
     * Tries four sources in order: libopus.so in the native library dir through loadLibrary, a
     * saved copy libopusloc.so in filesDir/lib through System.load, a fresh extraction from the
     * APK, and finally a plain loadLibrary. Synchronized so two callers cannot extract into the
     * same file at once.
     */
    public static synchronized void initNativeLibs(Context context) {
        if (nativeLoaded) return;

        try {
            // Names the APK folder lib/<abi>/ used only by extraction; the first two attempts do
            // not depend on it.
            String lib = "armeabi-v7a";

            try {
                // CPU_ABI is the primary ABI; any value outside the four listed, such as
                // arm64-v8a, maps to armeabi.
                String abi = Build.CPU_ABI;
               if (abi.equalsIgnoreCase("armeabi-v7a")) {
                    lib = "armeabi-v7a";
                } else if (abi.equalsIgnoreCase("armeabi")) {
                    lib = "armeabi";
                } else if (abi.equalsIgnoreCase("x86")) {
                    lib = "x86";
                } else if (abi.equalsIgnoreCase("mips")) {
                    lib = "mips";
                } else {
                    Log.d(TAG, "initNativeLibs: Unsupported arch: " + abi);
                    lib = "armeabi";
                }
            } catch (Exception e) {
                Log.e(TAG, "initNativeLibs: ", e);
                lib = "armeabi";
            }

            // An os.arch containing 686, such as i686, forces x86 whatever CPU_ABI said.
            String libOsName = System.getProperty("os.arch");
            if (libOsName != null) {
                if (libOsName.contains("686")) {
                    lib = "x86";
                }
            }

            File libDir = getNativeLibDir(context);
            if(libDir != null) {
                File libFile = new File(libDir, "libopus.so");
                // Tried only when the file exists in the system dir; a load error is logged and
                // the local copy is tried next.
                if (libFile.exists()) {
                    Log.d(TAG, "initNativeLibs: load noraml lib");
                    try {
                        System.loadLibrary("opus");
                        AppMediaController.init("path", false);
                        nativeLoaded = true;
                        return;
                    } catch (Error e) {
                        Log.e(TAG, "initNativeLibs: ", e);
                    }
                }
            }

            File  libDirLocal = new File(context.getFilesDir(), "lib");
            libDirLocal.mkdirs();
            File  libFileLocal = new File(libDirLocal, "libopusloc.so");

            // A saved copy that fails to load is deleted, so the extraction below writes a new
            // one.
            if (libFileLocal.exists()) {
                try {
                    Log.d(TAG, "initNativeLibs: Load local lib");
                    System.load(libFileLocal.getAbsolutePath());
                    AppMediaController.init("path", false);
                    nativeLoaded = true;
                    return;
                } catch (Error e) {
                    Log.e(TAG, "initNativeLibs: ", e);
                    libFileLocal.delete();
                }
            }

            Log.d(TAG, "initNativeLibs: Library not found, arch = " + lib);

            // True means the copy was written; whether it loaded is in nativeLoaded. False, or a
            // Throwable caught below, leads to the final loadLibrary attempt.
            if (extractNativeLib(context, libDirLocal, libFileLocal, lib)) {
                return;
            }

        } catch (Throwable e) {
            Log.e(TAG, "initNativeLibs: ", e);
        }

        try {
            System.loadLibrary("opus");
            AppMediaController.init("path", false);
            nativeLoaded = true;
        } catch (Error e) {
            Log.e(TAG, "initNativeLibs: ", e);
        }
    }

    /**
     * Empties libDirLocal, copies lib/<lib>/libopus.so out of the installed APK (read as a zip
     * from sourceDir) into libFileLocal in 4 KB chunks, makes it world-readable and executable,
     * then loads it. Returns true once the copy is written, false when the entry is absent or any
     * I/O step throws.
     */
    public static boolean extractNativeLib(Context context, File libDirLocal, File libFileLocal, String lib) {
        try {
            // listFiles returns null for a missing directory; the resulting exception is caught
            // and extraction goes on.
            File files[] = libDirLocal.listFiles();
            for (File file : files) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        InputStream is = null;
        OutputStream os = null;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(context.getApplicationInfo().sourceDir);
            ZipEntry zipEntry = zipFile.getEntry("lib/" + lib + "/libopus.so");
            if (zipEntry == null) {
                // A missing entry, for example no lib/mips/libopus.so in the APK, lands in the
                // catch below and the method returns false.
                throw new Exception("Unable to find file in apk:" + "lib/" + lib + "/opus");
            }
            is = zipFile.getInputStream(zipEntry);
            os = new FileOutputStream(libFileLocal);
            byte[] data = new byte[4096];
            int read;
            while ((read = is.read(data)) > 0) {
                // Lets other threads run between chunks of a long copy.
                Thread.yield();
                os.write(data, 0, read);
            }

            // Closed before changing permissions and loading, so the whole file is on disk; the
            // second close in finally has no further effect on a closed FileOutputStream.
            os.close();

            libFileLocal.setReadable(true, false);
            libFileLocal.setExecutable(true, false);
            libFileLocal.setWritable(true);

            try {
                System.load(libFileLocal.getAbsolutePath());
                AppMediaController.init("path", false);
                nativeLoaded = true;
            } catch (Error e) {
                e.printStackTrace();
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    static {
        // Runs when the class loads, enabling AppCompat vector drawables from resources before any
        // activity inflates layouts.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Sends an error to up to three outputs: the rotating log file when pref_log_file is on, a LOG
     * system report when the debug-server flag is set and the socket is connected, and always
     * logcat. Needs instance to be set.
     */
    public static void logError(String title, String desc) {

        if (getInstance().getBooleanPref("pref_log_file", false)) {
            getInstance().writeLogFile(title, desc);
        }

        if (ApiConstants.useDebugServer) {
            if (WebSocketClient.connected) {
                getInstance().sendSystemReport(desc, "LOG", title);
            }
        }

        Log.e(title, "ERROR: " + desc);
    }

    /**
     * Forwards only ex.getMessage() to logError under tag; a null message is written as the text
     * null.
     */
    public static void logException(Throwable ex, String tag, String method) {
        logError(tag, ex.getMessage());
    }

    /**
     * Runs before onCreate, so prefs is opened here from the base context. When the stored
     * pref_lang differs from the system language, for example ru on an English device,
     * languageChanged is set and a context carrying the stored locale is attached; with no stored
     * value the default is the system language and the base context is used as is.
     */
    @Override
    public void attachBaseContext(Context base) {
        prefs = base.getSharedPreferences("salom_pref", Context.MODE_PRIVATE);

        String loc = prefs.getString("pref_lang", Locale.getDefault().getLanguage());

        Locale def = Locale.getDefault();

        if (!loc.equals(def.getLanguage())) {
            languageChanged = true;

            super.attachBaseContext(applyLocale(base, prefs.getString("pref_lang", Locale.getDefault().getLanguage())));
        }
        else {
            super.attachBaseContext(base);
        }
    }

    /**
     * Opens and at once closes Realm with the same key, name and schema version as onCreate, which
     * makes Realm run DatabaseMigration on an older file. Realm.init must have run, and the key
     * must match the stored one or the encrypted file cannot be opened.
     */
    public void applyRealmConfig() {
        Realm.getInstance(new RealmConfiguration.Builder()
                .encryptionKey(getRealmKey())
                .name("salom.realm")
                .schemaVersion(2L)
                .migration(new DatabaseMigration())
                .build()).close();
    }

    /**
     * Display metrics are refreshed first; a failure is only logged and the superclass still gets
     * the new configuration.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        try {
            ImageUtils.updateDisplayMetrics(getInstance(), newConfig);
        } catch (Exception e) {
            logException(e, TAG, "onConfigurationChanged");
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Order matters: instance and prefs come first because almost every later step reads them, and
     * Realm.init and the default configuration come before the managers that may open Realm.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        prefs = getSharedPreferences("salom_pref", MODE_PRIVATE);

        mainHandler = new Handler(getApplicationContext().getMainLooper());

        // Used by scaleCeil, scaleFloor and dp; for example 2.0 on an xhdpi screen.
        density = getResources().getDisplayMetrics().density;

        WindowManager manager = (WindowManager)getSystemService(Activity.WINDOW_SERVICE);
        if (manager != null) {
            Display display = manager.getDefaultDisplay();
            if (display != null) {
                // Fills the shared displayMetrics in place; it keeps its defaults when there is no
                // window manager or display.
                display.getMetrics(displayMetrics);
            }
        }

        analytics = FirebaseAnalytics.getInstance(this);

        try {
            // initNativeLibs handles its own failures; this catch covers any exception that still
            // escapes.
            AppController.initNativeLibs(getApplicationContext());
        } catch (Exception e) {
            logException(e, TAG, "onCreate");
        }

        Realm.init(this);

        // getRealmKey creates and stores the key on first run; apply() updates the in-memory
        // preferences at once, so every later call here and in the fallback config decodes the
        // same key.
        RealmConfiguration config = new RealmConfiguration.Builder()
                .encryptionKey(getRealmKey())
                .name("salom.realm")
                .schemaVersion(2L)
                .migration(new DatabaseMigration())
                .build();

        Realm.setDefaultConfiguration(config);

        try {
            // Opening and closing the default instance forces the migration check now. If it
            // throws, the default config is replaced by one that deletes the file when migration
            // is needed, and pref_sync is set so requestInitialData reloads everything from the
            // server.
            Realm.getDefaultInstance().close();
        } catch (Exception e) {
            Log.d(TAG, "REALM_UPDATED:" + e.getMessage());

            RealmConfiguration config1 = new RealmConfiguration.Builder()
                    .encryptionKey(getRealmKey())
                    .name("salom.realm")
                    .schemaVersion(2L)
                    .deleteRealmIfMigrationNeeded()
                    .build();

            Realm.removeDefaultConfiguration();
            Realm.setDefaultConfiguration(config1);

            putBooleanPref("pref_sync", true);
        }

        // getAccount falls back to AccountStore's id and caches it in preferences when none is
        // stored.
        ChatManager.setAccountId(getAccount());

        ContactsRepository.getInstance();

        ForegroundTracker.getInstance(this).addListener(foregroundListener);

        // Screen on and off broadcasts reach only receivers registered at runtime, so this
        // registration is the way ScreenStateReceiver hears them.
        try {
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            BroadcastReceiver mReceiver = new ScreenStateReceiver();
            registerReceiver(mReceiver, filter);
        } catch (Exception e) {
            Log.e(TAG, "onCreate: ", e);
        } catch (RealmError e) {
            Log.d(TAG, "REALM_Error:" + e.getMessage());
        }

        try {
            PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
            // Gives the state at startup; the receiver above only reports changes after this
            // point.
            interactive = powerManager.isInteractive();
        } catch (Exception ignore) {

        }

        AccountStore.getInstance().loadSettings();

        FileTransferManager.getInstance();
        AppMediaController.getInstance();
        AppNotificationManager.getInstance();
        ViewUtils.preloadMessageViews(false);

        ChatManager.getInstance();

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {

            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                // A count of 1 means the first started activity; a restart caused by a
                // configuration change also reaches 1 but is excluded by the flag.
                if (incrementActivityCount(AppController.this) == 1 && !isConfigChanging(AppController.this)) {
                    Log.d(TAG, "onActivityStarted: FOREGROUND");
                }
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {

            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {

            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                // Recorded before the decrement, so a stop caused by rotation is not treated as
                // leaving the app.
                setConfigChanging(AppController.this, activity.isChangingConfigurations());

                // On a real move to background with the passcode on and the at_once setting, the
                // lock is re-armed and pref_auto_lock_time is zeroed. Timed settings are judged by
                // isAppLocked from pref_auto_lock_time, which this callback does not set for them.
                if (decrementActivityCount(AppController.this) == 0 && !isConfigChanging(AppController.this)) {

                    if (isPassEnabled()) {
                        String lockTime = getStringPref("pref_auto_lock", "at_once");
                        if ("at_once".equals(lockTime)) {
                            lockPending = true;
                            getInstance().putLongPref("pref_auto_lock_time", 0);
                        }
                    }

                    Log.d(TAG, "onActivityStopped: BACKGROUND");
                }
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {

            }
        });

        // Counts process starts; logout resets it to 0.
        putIntPref("pref_app_open_count", getIntPref("pref_app_open_count", 0) + 1);

        Log.d(TAG, "onCreate()");
    }

    /**
     * Shorthand for an event with every optional field null.
     */
    public void sendExportEvent(String event) {
        sendExporterEvent(event, null, null, null, null);
    }

    /**
     * Sends only while the socket is connected; otherwise the event is dropped, not queued. Note
     * that Event takes num before str, the reverse of this method's parameters.
     */
    public final void sendExporterEvent(String event, Boolean bool, Integer count, String str, Double num) {
        if (WebSocketClient.connected) {
            WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestExporterWrite,
                    new SystemMethods.Request.ExporterWrite(new SystemMethods.Event(event, bool, count, num, str)));
        }
    }

    /**
     * Cancels pending posts of this same Runnable object only.
     */
    public static void removeFromMain(Runnable event) {
        mainHandler.removeCallbacks(event);
    }

    public static void postToMain(Runnable event) {
        postToMainDelayed(event, 0L);
    }

    /**
     * A delay of 0 uses post; any other value is passed to postDelayed in milliseconds.
     */
    public static void postToMainDelayed(Runnable event, long delay) {
        if (delay == 0) {
            mainHandler.post(event);
        }
        else {
            mainHandler.postDelayed(event, delay);
        }
    }

    /**
     * Converts dp to pixels rounding up: at density 1.5, h = 3 gives 4.5 and returns 5; 0 returns
     * 0 without touching density.
     */
    public static int scaleCeil(float h) {
        if (h == 0) return 0;
        return (int) java.lang.Math.ceil(density * h);
    }

    /**
     * scaleCeil for sizes; negative values are LayoutParams constants (MATCH_PARENT, WRAP_CONTENT)
     * and are returned unchanged.
     */
    public static int dp(float h) {
        // For example -1 (MATCH_PARENT) stays -1, while 10 at density 2.0 becomes 20.
        return h < 0 ? (int) h : scaleCeil(h);
    }

    /**
     * Same conversion rounding down: at density 1.5, h = 3 gives 4.5 and returns 4.
     */
    public static int scaleFloor(float h) {
        if (h == 0) return 0;
        return (int) java.lang.Math.floor(density * h);
    }

    /**
     * Sends the bundle under the fixed event name add_payment_info; analytics must have been set
     * in onCreate.
     */
    public static void logPaymentInfo(String title, Bundle bundle) {
        analytics.logEvent("add_payment_info", bundle);
    }

    /**
     * Realm needs a 64-byte encryption key. The first call draws 64 random bytes, stores them
     * base36-encoded under pref_realm and returns the raw bytes; later calls decode the stored
     * text, so the key stays the same for the life of the install.
     */
    public byte[] getRealmKey() {
        String key = prefs.getString("pref_realm", "");
        if (key.equals("")) {
            byte[] data = new byte[64];
            new SecureRandom().nextBytes(data);
            key = encodeBase36(data);
            prefs.edit().putString("pref_realm", key).apply();
            return data;
        }
        else {
            return decodeBase36(key);
        }
    }

    /**
     * Undoes encodeBase36: toByteArray gives the marker byte 1 followed by the data, and dropping
     * index 0 restores the original length. For example 1ekl is 65541 = 0x010005, giving {1, 0,
     * 5}, then {0, 5}.
     */
    public static byte[] decodeBase36(String str) {
        BigInteger big = new BigInteger(str, 36);
        byte[] encoded = big.toByteArray();
        return Arrays.copyOfRange(encoded, 1, encoded.length);
    }

    public static String encodeBase36(byte[] str) {
        // A leading 1 byte keeps the number positive and preserves leading zero bytes
        byte[] encoded = new byte[str.length + 1];
        encoded[0] = 1;
        System.arraycopy(str, 0, encoded, 1, str.length);
        BigInteger big = new BigInteger(encoded);

        // For example the bytes {0x00, 0x05} become 0x010005 = 65541, written as 1ekl; without the
        // marker the leading zero byte would be lost.
        return big.toString(36);
    }

    /**
     * Prefers the external cache when storage is mounted or its state is unknown, then the
     * internal cache, then a File with an empty path. startsWith also accepts mounted_ro, so
     * read-only external storage is still tried first.
     */
    public static File getCacheDirectory() {
        File file = null;
        String path = null;
        try {
            path = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (path == null || path.startsWith(Environment.MEDIA_MOUNTED)) {
            try {
                file = getInstance().getExternalCacheDir();
                if (file != null) {
                    return file;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (file == null) {
            try {
                file = getInstance().getCacheDir();
                if (file != null) {
                    return file;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (file == null) {
            file = new File("");
        }
        return file;
    }

    public static AppController getInstance() {
        return instance;
    }

    /**
     * These wrappers resolve resources through the application context, so values come from its
     * configuration, not from an activity theme.
     */
    public static int getColorRes(int res) {
        return getInstance().getResources().getColor(res);
    }

    public static String getStringRes(int res) {
        return getInstance().getResources().getString(res);
    }

    public static int getDimensionPixelSizeRes(int res) {
        return getInstance().getResources().getDimensionPixelSize(res);
    }

    public static Drawable getDrawableRes(int res) {
        return getInstance().getResources().getDrawable(res);
    }

    /**
     * getFilesDir is retried up to ten times while it returns null; after that the path is built
     * from dataDir and created, with a fixed path as last resort.
     */
    public static File getFilesDirFixed() {
        for (int a = 0; a < 10; a++) {
            File path = getInstance().getFilesDir();
            if (path != null) {
                return path;
            }
        }

        try {
            ApplicationInfo info = getInstance().getApplicationInfo();
            File path = new File(info.dataDir, "files");
            path.mkdirs();
            return path;
        } catch (Exception e) {
            Log.e(TAG, "getFilesDirFixed: ", e);
        }
        return new File("/data/data/tj.takom.salom/files");
    }

    /**
     * Acts only while logged in, so a repeated call does nothing. Account data, preferences,
     * server URLs, identity, push token, passcode, socket service and notifications are cleared
     * first; resetPreferences runs last and its setLoggedIn(false) opens the start screen, so
     * isLoggedIn stays true through the earlier steps.
     */
    public void logout(String reason) {
        Log.w(TAG, "logout: " + reason);

        if (isLoggedIn()) {

            AccountStore.getInstance().deleteAll();

            putStringPref("pref_last_dialed_num", "");
            putStringPref("pref_last_contacts_version", "");
            putIntPref("pref_chat_bg_color", 0);

            putIntPref("pref_app_open_count", 0);
            putIntPref("pref_seq_id", -1);

            putLongPref("pref_notification_last", 0);

            putStringPref("pref_chat_bg", null);

            putStringPref("pref_theme", null);
            putStringPref("pref_selected_country", null);

            ThemeManager.currentTheme = null;

            putStringPref("pref_api_url1", null);
            putStringPref("pref_ws_url1", null);
            putStringPref("pref_files_url1", null);
            putStringPref("pref_http_url1", null);

            putStringPref("pref_log_url", null);
            putStringPref("pref_log_email", null);

            putStringPref("pref_lock_type", null);
            putStringPref("pref_auto_lock", null);
            putLongPref("pref_auto_lock_time", 0);

            AccountStore.apiUrl = null;
            AccountStore.baseUrl = null;
            AccountStore.wsUrl = null;
            AccountStore.filesUrl = null;
            AccountStore.contentServerUrl = null;
            AccountStore.privacyPolicyUrl = null;
            AccountStore.accountId = null;

            setSystemIdPref(null);
            setJwt(null);
            setAccount(null);
            setSession(null);

            // Marks the token deleted so the next initFcmToken fetches a new one.
            deleteFcmToken();

            resetPassword();

            WebSocketService.stopService(this, true);

            AppNotificationManager.getInstance().cancelNotification(0, true);

            ViewUtils.generateMsgSizes();

            resetPreferences();
        }
    }

    /**
     * These static accessors take the object explicitly; the lifecycle callbacks use them to read
     * and update the foreground counters.
     */
    public static boolean isConfigChanging(AppController instance) {
        return instance.configChanging;
    }

    public static boolean setConfigChanging(AppController instance, boolean arg) {
        instance.configChanging = arg;
        return arg;
    }

    /**
     * Pre-increment returns the new count, so the first started activity sees 1.
     */
    public static int incrementActivityCount(AppController instance) {
        return ++instance.activityCount;
    }

    public static int decrementActivityCount(AppController instance) {
        return --instance.activityCount;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Null when no session is stored.
     */
    public String getSessionToken() {
        return getStringPref("pref_session", null);
    }


    public boolean getBooleanPref(String pref, boolean defaultValue) {
        return prefs.getBoolean(pref, defaultValue);
    }

    /** Same as getBooleanPref. */
    public boolean getPrefBoolean(String pref, boolean defaultValue) {
        return getBooleanPref(pref, defaultValue);
    }

    /** Same as putBooleanPref. */
    public void putPrefBoolean(String pref, boolean value) {
        putBooleanPref(pref, value);
    }


    /**
     * Filled in onCreate from the default display; until then it holds default values.
     */
    public static DisplayMetrics displayMetrics = new DisplayMetrics();


    /**
     * Stays 1 until onCreate, so conversions made earlier return sizes unscaled, only rounded.
     */
    public static float density = 1;

    /**
     * Returns ru or en only; any other stored or system language, for example de, becomes en.
     */
    public String getLanguage2() {
        String loc = getStringPref("pref_lang", Locale.getDefault().getLanguage());
        if (!(loc.equals("ru") || loc.equals("en"))) {
            loc = "en";
        }
        return loc;
    }
    /**
     * Empty when unset; logout writes null, which removes the key, so this returns empty
     * afterwards.
     */
    public String getSystemId() {
        String value = getStringPref("pref_system_id", "");
        return value;
    }

    public long getLongPref(String pref, long defaultValue) {
        return prefs.getLong(pref, defaultValue);
    }

    public int getIntPref(String pref, int defaultValue) {
        return prefs.getInt(pref, defaultValue);
    }

    public String getStringPref(String pref, String defaultValue) {
        return prefs.getString(pref, defaultValue);
    }

    public boolean isPassEnabled() {
        return getBooleanPref("pref_use_pass", false);
    }

    /**
     * Only the app_wallet lock type, which is also the default, with the passcode on can report
     * locked. disable never locks, at_once returns lockPending, and timed settings lock once the
     * time since pref_auto_lock_time exceeds the period; an unknown setting gives a period of 0,
     * so any elapsed time locks.
     */
    public boolean isAppLocked() {
        if (getInstance().getStringPref("pref_lock_type", "app_wallet").equals("app_wallet")) {
            if (isPassEnabled()) {
                String lockTime = getStringPref("pref_auto_lock", "at_once");
                if ("disable".equals(lockTime)) {
                    return false;
                } else if ("at_once".equals(lockTime)) {
                    return lockPending;
                } else {
                    int lockInSeconds;
                    if ("1min".equals(lockTime)) {
                        lockInSeconds = 60;
                    }
                    else if ("5min".equals(lockTime)) {
                        lockInSeconds = 60 * 5;
                    }
                    else if ("1hour".equals(lockTime)) {
                        lockInSeconds = 60 * 60;
                    }
                    else if ("5hour".equals(lockTime)) {
                        lockInSeconds = 60 * 60 * 5;
                    }
                    else {
                        lockInSeconds = 0;
                    }

                    // For example with 1min, a stored time of 100000 and a current time of 161000,
                    // 61000 > 60000 is locked. A stored 0 makes the elapsed time huge, so it
                    // locks. The largest period, 5hour, is 18,000,000 ms and fits in an int.
                    return System.currentTimeMillis() - getLongPref("pref_auto_lock_time", 0)  > lockInSeconds * 1000;
                }
            }
        }
        return false;
    }

    /**
     * Reads pref_logined; writing it false through setLoggedIn also opens the start screen.
     */
    public boolean isLoggedIn() {
        return getBooleanPref("pref_logined", false);
    }

    /**
     * Runs only when pref_sync is set and the socket is connected. The flag is cleared before
     * posting, so the five requests go once; if not connected the flag stays set and a later call
     * retries.
     */
    public void requestInitialData() {
        if (getBooleanPref("pref_sync", false)) {
            if (WebSocketClient.connected) {
                AppController.getInstance().putBooleanPref("pref_sync", false);
                postToMain(() -> {
                    WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestGetAllChannels, new ChannelMethods.Request.GetAllChannels());
                    WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestGetProfile, new AccountMethods.Request.GetProfile(null));
                    WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestGetSettings, new AccountMethods.Request.GetSettings());
                    WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestGetSystemInfo, new SystemMethods.Request.GetSystemInfo());
                    WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestContactGet, new ContactMethods.Request.Get());
                });
            }
        }
    }

    /**
     * Posted to the main thread with no connection check; logError checks the connection before
     * calling this.
     */
    public void sendSystemReport(String action, String status, String tag) {
        postToMain(() -> WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestSystemReport, new SystemMethods.Request.Report(action, null, status, tag)));
    }

    /**
     * Turns off the passcode and fingerprint and removes the stored passcode values; isPassEnabled
     * returns false afterwards.
     */
    public void resetPassword() {
        putBooleanPref("pref_use_pass", false);
        putBooleanPref("pref_finger", false);
        putStringPref("pref_pass", null);
        putStringPref("pref_pass_type", null);
        putIntPref("pref_pass_time", 0);
    }

    /**
     * setLoggedIn(false) comes first and launches the start screen; the defaults below are then
     * restored in the in-memory preferences at once.
     */
    public void resetPreferences() {

        setLoggedIn(false);

        putStringPref("pref_gif_content", null);

        putBooleanPref("pref_auto_download_media", true);
        putBooleanPref("pref_down_mobile_photo", true);
        putBooleanPref("pref_down_mobile_audio", true);
        putBooleanPref("pref_down_mobile_video", true);
        putBooleanPref("pref_down_mobile_files", false);
        putBooleanPref("pref_down_mobile_gifs", true);
        putBooleanPref("pref_down_wifi_photo", true);
        putBooleanPref("pref_down_wifi_audio", true);
        putBooleanPref("pref_down_wifi_video", true);
        putBooleanPref("pref_down_wifi_files", false);
        putBooleanPref("pref_down_wifi_gifs", true);

        putBooleanPref("pref_save_to_gallery", false);

        putBooleanPref("pref_sync_contacts", true);
        putBooleanPref("pref_contacts_synced", false);
        putBooleanPref("pref_contact_need_sync", true);

        putBooleanPref("pref_format_number", false);

        putBooleanPref("pref_auto_play", true);
        putBooleanPref("pref_log_file", false);

        putBooleanPref("pref_location_ask", false);
        putBooleanPref("pref_wake_up", false);

        putIntPref("pref_msg_text_size", 16);

        resetNotificationPrefs();
    }

    /**
     * Null sounds remove their keys, so whoever reads them falls back to their own default.
     */
    public void resetNotificationPrefs() {
        putStringPref("pref_chat_sound", null);
        putBooleanPref("pref_chat_alert", true);
        putBooleanPref("pref_chat_preview", true);
        putBooleanPref("pref_chat_vibrate", true);

        putStringPref("pref_group_chat_sound", null);
        putBooleanPref("pref_group_chat_alert", true);
        putBooleanPref("pref_group_chat_preview", true);
        putBooleanPref("pref_group_chat_vibrate", true);

        putStringPref("pref_chan_chat_sound", null);
        putBooleanPref("pref_chan_chat_alert", true);
        putBooleanPref("pref_chan_chat_preview", true);
        putBooleanPref("pref_chan_chat_vibrate", true);

        putBooleanPref("pref_in_app_alert", true);
        putBooleanPref("pref_in_app_preview", true);
        putBooleanPref("pref_in_app_vibrate", false);

        putBooleanPref("pref_call_vibrate", true);
        putBooleanPref("pref_contact_joined", true);
    }

    /**
     * Does nothing unless languageChanged is set; a null language is read from preferences, and
     * the value is stored lowercased. Called from attachBaseContext before instance exists, which
     * works because putStringPref needs only prefs. On Android N and later a new configuration
     * context is returned; older versions change the given resources in place and return the same
     * context.
     */
    public Context applyLocale(Context context, String language) {
        if (!languageChanged) {
            return context;
        }

        if (language == null) {
            language = getStringPref("pref_lang", Locale.getDefault().getLanguage());
        }

        putStringPref("pref_lang", language.toLowerCase());

        Locale locale = new Locale(language);
        // Sets the default locale for the whole process, not only for this context.
        Locale.setDefault(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Configuration configuration = new Configuration(context.getResources().getConfiguration());
            Locale.setDefault(locale);
            configuration.setLocale(locale);
            return context.createConfigurationContext(configuration);
        }
        else {
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            configuration.locale = locale;
            // Layout direction exists from API 17, so right-to-left locales flip layouts only
            // there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.setLayoutDirection(locale);
            }
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }

        return context;
    }

    public void setJwt(String jwt) {
        putStringPref("pref_jwt", jwt);
    }

    public void setSession(String session) {
        putStringPref("pref_session", session);
    }

    public void setAccount(String account) {
        putStringPref("pref_account", account);
    }

    /**
     * Goes through putBooleanPref, so false also launches the start screen.
     */
    public void setLoggedIn(Boolean isLogin) {
        putBooleanPref("pref_logined", isLogin);
    }

    public void setRefreshToken(String refeshToken) {
        putStringPref("pref_refresh_t", refeshToken);
    }

    public void setSystemIdPref(String systemId) {
        putStringPref("pref_system_id", systemId);
    }

    /**
     * When no account is stored, takes AccountStore's id and saves it; a null id is saved as well,
     * which removes the key.
     */
    public String getAccount() {
        String account = getStringPref("pref_account", null);
        if (TextUtils.isEmpty(account)) {
            account = AccountStore.getAccountId();
            setAccount(account);
        }
        return account;
    }

    /**
     * Empty when no token is stored.
     */
    public String getJwt() {
        return getStringPref("pref_jwt", "");
    }

    /**
     * Failed tasks and empty tokens are ignored; status becomes updated before registerPushToken,
     * which may move it on to sent.
     */
    private void onFcmTokenComplete(@NonNull Task<String> task) {
        if (!task.isSuccessful()) {
            return;
        }

        String token = task.getResult();
        if (TextUtils.isEmpty(token)) {
            return;
        }

        putStringPref("pref_fcm_status", "updated");
        registerPushToken(token);
    }

    /**
     * Status decides the step: empty or deleted fetches a token from Firebase, updated re-sends
     * the stored token, and sent or any other value does nothing.
     */
    public void initFcmToken() {
        String status = getStringPref("pref_fcm_status", "");
        String token = getStringPref("pref_fcm", "");

        if (status.equals("updated")) {
            registerPushToken(token);
        }
        else if (TextUtils.isEmpty(status) || status.equals("deleted")){
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> onFcmTokenComplete(task));
        }
    }

    /**
     * Saves the token, and only while connected marks it sent and posts AddPushToken; when offline
     * the status stays as it was, so the next initFcmToken sends it again.
     */
    public void registerPushToken(String token) {
        if (!TextUtils.isEmpty(token)) {
            AppController.getInstance().putStringPref("pref_fcm", token);

            if (WebSocketClient.connected) {
                AppController.getInstance().putStringPref("pref_fcm_status", "sent");
                postToMain(() -> {
                    SessionsMethods.Request.AddPushToken params =
                            new SessionsMethods.Request.AddPushToken(false, 3, token);

                    WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestAddPushToken, params);
                });
            }
        }
    }

    /**
     * Status and stored token are cleared first; Firebase is asked to delete only when a token had
     * been stored, and the result is only logged.
     */
    public void deleteFcmToken() {

        putStringPref("pref_fcm_status", "deleted");
        String token = getStringPref("pref_fcm", "");
        AppController.getInstance().putStringPref("pref_fcm", "");

        if (!TextUtils.isEmpty(token)) {
            FirebaseMessaging.getInstance().deleteToken()
                    .addOnCompleteListener(task -> Log.d(TAG, "deleteFcmToken: onComplete = " + task.isSuccessful()));
        }
    }

    /**
     * Realm instances belong to the thread that opened them, so the whole clear runs on
     * realmQueue.
     */
    public void clearDatabaseAsync() {
        realmQueue.post(this::clearDatabase);
    }

    /**
     * Deletes every row of the listed model classes in one transaction, then posts a full resync
     * to the main thread.
     */
    private void clearDatabase() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        realm.where(Channel.class).findAll().deleteAllFromRealm();
        realm.where(ChatMessage.class).findAll().deleteAllFromRealm();
        realm.where(CallSession.class).findAll().deleteAllFromRealm();
        realm.where(ChatRecord.class).findAll().deleteAllFromRealm();
        realm.where(AccountProfile.class).findAll().deleteAllFromRealm();
        realm.where(ChatRoom.class).findAll().deleteAllFromRealm();
        realm.where(ChatRecord.class).findAll().deleteAllFromRealm();

        realm.commitTransaction();
        realm.close();

        AppController.postToMain(this::scheduleSync);
    }

    /**
     * If the socket is not connected, pref_sync stays set and the next requestInitialData call
     * sends the batch.
     */
    private void scheduleSync() {
        putBooleanPref("pref_sync", true);
        requestInitialData();
    }

    /**
     * Writing pref_logined as false opens StartScreenActivity; NEW_TASK is needed to start it from
     * the application context and CLEAR_TASK removes the activities already in that task. Uses
     * instance, so it needs onCreate to have run.
     */
    public void putBooleanPref(String pref, boolean value) {
        prefs.edit().putBoolean(pref, value).apply();

        if (pref.equals("pref_logined")) {
            if (!value) {
                Intent intent = new Intent(instance, StartScreenActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                instance.startActivity(intent);
            }
        }
    }

    public void putIntPref(String pref, int value) {
        prefs.edit().putInt(pref, value).apply();
    }

    public void putLongPref(String pref, long value) {
        prefs.edit().putLong(pref, value).apply();
    }

    /**
     * A null value removes the key instead of storing null.
     */
    public void putStringPref(String pref, String value) {
        prefs.edit().putString(pref, value).apply();
    }

    /**
     * Runs on stageQueue and appends to one of four files named logFile1 to logFile4 under a .logs
     * folder inside the cache directory.
     */
    public final void writeLogFile(String title, String desc) {
        stageQueue.post(() -> {
            try {
                File cachDir = new File(getCacheDirectory(), "Salom");
                cachDir.mkdirs();
                File dir = null;
                if (cachDir.isDirectory()) {
                    try {
                        dir = new File(cachDir, ".logs");
                        dir.mkdir();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                File savedFile = null;

                // Use the first of four log files that is still under 2 MB
                for (int a = 1; a <= 4; a++) {
                    File file = new File(dir, "logFile" + a + ".txt");

                    if (file.exists()) {
                        // 0x200000 is 2,097,152 bytes; a file at or over that size is skipped.
                        if (file.length() < 0x200000) {
                            savedFile = file;
                            break;
                        }
                        else {
                            continue;
                        }
                    }
                    // The first missing file is created and used; for example with logFile1 and
                    // logFile2 full and logFile3 absent, logFile3 is used.
                    file.createNewFile();
                    savedFile = file;
                    break;
                }

                // When all four are full, logFile1 is deleted, logFile4 is renamed to logFile1 and
                // a new empty logFile4 is written; logFile2 and logFile3 are kept.
                if (savedFile == null) {
                    File file = new File(dir, "logFile1.txt");
                    if (file.exists()) {
                        file.delete();
                    }
                    file = new File(dir, "logFile4.txt");
                    if (file.exists()) {
                        file.renameTo(new File(dir, "logFile1.txt"));
                    }
                    savedFile = new File(dir, "logFile4.txt");
                    savedFile.createNewFile();
                }

                Log.d(TAG, "saveLog: " + savedFile.getName());

                // Each entry is the title followed by #, the description, then a *** separator
                // line.
                if (savedFile.canWrite()) {
                    FileWriter writer = new FileWriter(savedFile, true);
                    try {
                        writer.write(title + "#\n");
                        writer.write(desc + "\n");
                        writer.write("***\n");
                    } finally {
                        writer.close();
                    }
                }

                Log.d(TAG, "saveLog: Log saved");
            } catch (IOException e) {
                Log.e(TAG, "saveLog: ", e);
            }
        });
    }

    /**
     * True only on SUCCESS; otherwise it asks GoogleApiAvailability to start the install or update
     * flow and returns false without waiting for it.
     */
    public boolean checkPlayServices(Activity activity) {
        try {
            int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
            if (resultCode == ConnectionResult.SUCCESS) {
                return true;
            } else {
                GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(activity);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
