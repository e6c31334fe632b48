/*
 * Keeps the push library's settings in one SharedPreferences file named after the package plus
 * ".PUSH_CONFIG". String entries have both key and value passed through PushAESUtil, while int,
 * long and boolean entries are stored under plain keys. Device identity, phone number and app id
 * are derived on the first call and cached in that file, so later calls return the stored value.
 * Static fields hold STB identifiers and an encrypted in-memory map for the life of the process.
 * migration moves older plain-text string entries to encrypted form once, since the string readers
 * look up the encrypted key first.
 */
package m.client.push.library.utils;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import m.client.push.library.PushHandler;
import m.client.push.library.common.Logger;
import m.client.push.library.common.PushConstants;
import m.client.push.library.common.PushLog;
import m.client.push.library.network.PushConnectivityManager;
import m.client.push.library.service.UPNSService;

import org.json.JSONObject;

public class PushUtils {

    /**
     * STB id set by setExtraInfoToStarage through setStbId and read first by createStbDeviceUUID;
     * it is lost when the process ends, so that method falls back to the stored "STB_ID".
     */
    public static String mStdId = null;
    /**
     * Returned by getDeviceId for device type "stb" when no "DEVICE_ID" is stored yet; filled by
     * setExtraInfoToStarage.
     */
    public static String mStbDeviceId = null;
    /**
     * Process-local map used by setVariable and getVariable; both its keys and its values are in
     * the form PushAESUtil.encrypt returns, and it is not shared between processes.
     */
    public static HashMap<String,String> mHashMap=new  HashMap<String,String >();
    private static boolean usePhoneNumber = true;

    /**
     * Missing keys read as "", which callers such as getPhoneNumber and getAppId treat as not yet
     * cached.
     */
    public static String getStringFromStorage(String key, Context ctx) {
        return getStringFromStorage(key, ctx, "");
    }

    /**
     * Lookup finds an entry only if encrypt(key) returns the same string it returned when
     * setStringToStorage wrote it.
     */
    public static String getStringFromStorage(String key, Context ctx, String defaultVal) {
        SharedPreferences prefs = ctx.getApplicationContext()
                .getSharedPreferences(ctx.getPackageName() + ".PUSH_CONFIG", Context.MODE_MULTI_PROCESS);

        String val;

        try {
            String element = PushAESUtil.getInstance(ctx).encrypt(key);

            // A stored empty value gives defaultVal without decrypting. If the key is absent and
            // defaultVal is not empty, getString hands back defaultVal itself, which then goes to
            // decrypt.
            if (!TextUtils.isEmpty(prefs.getString(element, defaultVal))) {
                val = PushAESUtil.getInstance(ctx).decrypt(prefs.getString(element, defaultVal));
            } else {
                val = defaultVal;
            }
        } catch (Exception ex) {
            // Any failure in encrypt or decrypt lands here, and the plain key is read instead,
            // which is how entries written without encryption are still found.
            PushLog.d("getStringFromStorage","getStringFromStorage" + " packge: " + ctx.getPackageName() + " - key: " + key + " - value: " + defaultVal);
            val = prefs.getString(key, defaultVal);
        }

        return val;
    }

    /**
     * commit writes synchronously before returning, and the file is opened with
     * MODE_MULTI_PROCESS, so another process that reopens the preferences later reads the new
     * value.
     */
    public static void setStringToStorage(String key, String val, Context ctx) {
        SharedPreferences prefs = ctx.getApplicationContext()
                .getSharedPreferences(ctx.getPackageName() + ".PUSH_CONFIG", Context.MODE_MULTI_PROCESS);

        SharedPreferences.Editor editor = prefs.edit();
        try {
            key = PushAESUtil.getInstance(ctx).encrypt(key);
            val = PushAESUtil.getInstance(ctx).encrypt(val);

        } catch (Exception e) {
            PushLog.d("setStringToStorage","setStringToStorage" + " packge: " + ctx.getPackageName() + " - key: " + key + " - value: " + val);
        }

        editor.putString(key, val);
        editor.commit();
    }

    /**
     * Numeric and boolean entries are stored and read under the plain key with no encryption, so
     * they need no migration.
     */
    public static int getIntFromStorage(String key, Context ctx) {
        return getIntFromStorage(key, ctx, 0);
    }

    public static int getIntFromStorage(String key, Context ctx, int defaultVal) {
        SharedPreferences prefs = ctx.getApplicationContext()
                .getSharedPreferences(ctx.getPackageName() + ".PUSH_CONFIG", Context.MODE_MULTI_PROCESS);

        int val = prefs.getInt(key, defaultVal);
        return val;
    }

    public static void setIntToStorage(String key, int val, Context ctx) {
        SharedPreferences prefs = ctx.getApplicationContext()
                .getSharedPreferences(ctx.getPackageName() + ".PUSH_CONFIG", Context.MODE_MULTI_PROCESS);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, val);
        editor.commit();
    }

    public static long getLongFromStorage(String key, Context ctx) {
        return getLongFromStorage(key, ctx, 0);
    }

    public static long getLongFromStorage(String key, Context ctx, long defaultVal) {
        SharedPreferences prefs = ctx.getApplicationContext()
                .getSharedPreferences(ctx.getPackageName() + ".PUSH_CONFIG", Context.MODE_MULTI_PROCESS);

        long val = prefs.getLong(key, defaultVal);
        return val;
    }

    public static void setLongToStorage(String key, long val, Context ctx) {
        SharedPreferences prefs = ctx.getApplicationContext()
                .getSharedPreferences(ctx.getPackageName() + ".PUSH_CONFIG", Context.MODE_MULTI_PROCESS);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, val);
        editor.commit();
    }

    /**
     * Unlike the other getters, the default here is true rather than false.
     */
    public static boolean getBoolFromStorage(String key, Context ctx) {
        return getBoolFromStorage(key, ctx, true);
    }

    public static boolean getBoolFromStorage(String key, Context ctx, boolean defaultVal) {
        SharedPreferences prefs = ctx.getApplicationContext()
                .getSharedPreferences(ctx.getPackageName() + ".PUSH_CONFIG", Context.MODE_MULTI_PROCESS);

        boolean val = prefs.getBoolean(key, defaultVal);

        return val;
    }

    public static void setBoolToStorage(String key, boolean val, Context ctx) {
        SharedPreferences prefs = ctx.getApplicationContext()
                .getSharedPreferences(ctx.getPackageName() + ".PUSH_CONFIG", Context.MODE_MULTI_PROCESS);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, val);
        editor.commit();
    }

    /**
     * The number is cached under "PHONENUM"; an empty cached value counts as not cached, so
     * devices without a number query TelephonyManager again on each call.
     */
    public static String getPhoneNumber(Context ctx) {
        String phone_num = getStringFromStorage("PHONENUM", ctx.getApplicationContext());
        if (phone_num.equals("")) {
            try {
                TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm.getLine1Number() != null) {
                    phone_num = tm.getLine1Number();
                } else {
                    phone_num = "";
                }
                setStringToStorage("PHONENUM", phone_num, ctx.getApplicationContext());
            } catch (Exception e) {
                phone_num = "";
            }
        }

        return phone_num;
    }

    /**
     * The first call derives an id by device type and caches it under "DEVICE_ID"; later calls
     * return the cached id whatever the type. getPushConfigInfo must already return a config here,
     * because unlike isDoneRegisterService this method does not initialize it.
     */
    public static String getDeviceId(Context context) {
        String deviceId = getStringFromStorage("DEVICE_ID", context);
        String deviceType = PushHandler.getInstance().getPushConfigInfo(context).getDeviceType();
        if (TextUtils.isEmpty(deviceId)) {
            if (deviceType.equals("mobile")) {
                deviceId = createMobileDeviceUUID(context);
            }
            else if (deviceType.equals("mobile_old")) {
                deviceId = createMobileDeviceUUID_OLD(context);
            }
            else if (deviceType.equals("stb")) {
                // For "stb" the id comes from the static field set by setExtraInfoToStarage, so
                // that method must run first for a non-empty value.
                deviceId = getStbDeviceId();
            }
            else {
                deviceId = createMobileDeviceUUID(context);
            }
            setStringToStorage("DEVICE_ID",deviceId,context);
        }
        return deviceId;
    }

    public static String createMobileDeviceUUID_OLD(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
        Logger.i("createMobileDeviceUUID_OLD: " + deviceId);
        return deviceId;
    }

    /**
     * Builds a UUID from hash codes: the ANDROID_ID hash forms the high 64 bits, and the low 64
     * bits come from the IMEI hash shifted up 32 bits ORed with the SIM serial hash.
     */
    public static String createMobileDeviceUUID(Context context) {
        String deviceId = "";
        String uniqueId = "";
        try {
            deviceId = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);

            // Create TELEPHONY ID.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Prefixing "" turns a null result into the text "null", so a device without SIM data
            // still hashes to a fixed value.
            final String tmDevice = "" + tm.getDeviceId();
            final String tmSerial = "" + tm.getSimSerialNumber();

            // Create unique ID.
            UUID deviceUuid = new UUID(deviceId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
            uniqueId = deviceUuid.toString();
        } catch (Exception e) {
            // Reached when the telephony calls throw, for example without phone permission; a
            // name-based UUID from the ANDROID_ID bytes keeps the id stable per device.
            try {
                uniqueId = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")).toString();
            } catch (UnsupportedEncodingException e1) {
                uniqueId = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
                e1.printStackTrace();
            }
        }
        Logger.i("createMobileDeviceUUID: " + uniqueId);
        return uniqueId;
    }

    /**
     * Returns "" when no STB id is known either in memory or in storage. Otherwise it joins 8 hex
     * digits from the device UUID with characters 1 to 13 of the STB id.
     */
    public static String createStbDeviceUUID(Context context) {
        String stbId = PushUtils.getStdId();
        if (TextUtils.isEmpty(stbId)) {
            stbId = PushUtils.getStringFromStorage("STB_ID", context);
        }
        if (TextUtils.isEmpty(stbId)) {
            return "";
        }

        // Create android ID.
        String uniqueId = "";
        String deviceId = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
        try {
            // Create TELEPHONY ID.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String tmDevice = "" + tm.getDeviceId();
            final String tmSerial = "" + tm.getSimSerialNumber();

            // Create unique ID.
            UUID deviceUuid = new UUID((deviceId).hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
            uniqueId = deviceUuid.toString();

            if (!TextUtils.isEmpty(stbId)) {

                // Chars 9 to 17 of the canonical UUID text cover the second and third groups:
                // "12345678-abcd-ef01-..." gives "abcd-ef01", then "abcdef01" once dashes are
                // removed.
                String deviceUUID = uniqueId.substring(9, 18);
                deviceUUID = deviceUUID.replace("-","");
                // The STB id must be at least 14 characters long, or substring throws and the
                // catch returns "". For example, "S0123456789ABCDEF" gives "0123456789ABC", and
                // the result is "abcdef010123456789ABC".
                stbId = stbId.substring(1, 14);
                stbId = stbId.replace("-","");

                // Combine part of the device UUID with part of the STB ID.
                uniqueId = deviceUUID + stbId;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        Logger.i("createStbDeviceUUID: deviceUuid+stbId:: " + uniqueId);
        Logger.i("#######################################################");

        return uniqueId;
    }


    /**
     * The push app id is read from FileUtils once and cached under "PACKAGE_NAME"; an empty result
     * is stored too and is fetched again on the next call.
     */
    public static String getAppId(Context ctx) {
        String appId = PushUtils.getStringFromStorage("PACKAGE_NAME", ctx);
        if (appId.equals("")) {
            appId = FileUtils.getPushAppId(ctx);
            PushUtils.setStringToStorage("PACKAGE_NAME", appId, ctx);
        }
        return appId;
    }

    public static void setLastConnInterval(long msec ,Context context) {
        PushUtils.setLongToStorage("CBS_LASTCONNECTION_INTERVAL", msec, context);
    }

    public static void setMqttKeepAliveTime(long secs, Context context) {
        PushUtils.setLongToStorage("KEY_MQTT_KEEPALIVE_INTERVAL", secs, context);
    }

    /**
     * A stored 0 counts as unset and yields PushConstants.MQTT_KEEP_ALIVE_INTERVAL, so 0 cannot be
     * used as a real interval. The same rule applies to the wait time and the keep-alive time
     * below.
     */
    public static long getMqttKeepAliveTime(Context context) {
        long secs = PushUtils.getLongFromStorage("KEY_MQTT_KEEPALIVE_INTERVAL", context);

        if (secs == 0) {
            secs = PushConstants.MQTT_KEEP_ALIVE_INTERVAL;
        }

        return secs;
    }

    public static void setMqttKeepAliveWaitSecs(long secs, Context context) {
        PushUtils.setLongToStorage("KEY_MQTT_KEEPALIVE_WAITSECS", secs, context);
    }

    public static long getMqttKeepAliveWaitTime(Context context) {
        long secs = PushUtils.getLongFromStorage("KEY_MQTT_KEEPALIVE_WAITSECS", context);

        if (secs == 0) {
            secs = PushConstants.MQTT_KEEP_ALIVE_WAIT;
        }

        return secs;
    }

    public static void setKeepAliveTime(long millisecs, Context context) {
        PushUtils.setLongToStorage("KEEPALIVE_INTERVAL",millisecs,context);
    }

    public static long getKeepAliveTime(Context context) {
        long keep_alive_time = PushUtils.getLongFromStorage("KEEPALIVE_INTERVAL",context);
        if (keep_alive_time == 0) {
            keep_alive_time = PushConstants.KEEP_ALIVE_INTERVAL;
        }
        return keep_alive_time;
    }

    /**
     * Scans at most 100 running services and matches only this app's package with the class
     * UPNSService.
     */
    public static boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = manager.getRunningServices(100);
        for (int i = 0; i < runningServiceInfos.size(); i++) {
            ActivityManager.RunningServiceInfo rsInfo = runningServiceInfos.get(i);
            // Both package and class must match, so a UPNSService from another app that embeds
            // this library does not count.
            if (rsInfo.service.getPackageName().equals(context.getPackageName()) && rsInfo.service.getClassName().equals(UPNSService.class.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the top task's activity belongs to this app's own package.
     */
    public static boolean isRunningPushApps(Context context) {
        boolean isRunning = false;
        String packageName = getForegroundActivityPackageName(context);
        if (packageName.equals(context.getPackageName())) {
            isRunning = true;
        }
        return isRunning;
    }

    /**
     * Release strings of five or more characters are cut to three: "4.0.3" becomes 4.0, which
     * gives true. Shorter strings are parsed whole: "2.3" gives false, "10" gives true. An empty
     * string gives false. Text that is not a float throws NumberFormatException to the caller.
     */
    public static boolean higherVersion3dot1() {
        String strVersion = Build.VERSION.RELEASE;
        float fVersion = 0;

        if (strVersion != null && strVersion.length() >= 5) {
            strVersion = strVersion.substring(0, 3);
            fVersion = Float.parseFloat(strVersion);
            if (fVersion >= 3.1f) {
                return true;
            }
            else {
                return false;
            }
        }
        else if (strVersion != null && strVersion.length() >= 1) {
            fVersion = Float.parseFloat(strVersion);
            if (fVersion >= 3.1f) {
                return true;
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }

    /**
     * am.list("") lists only the top level of the assets folder, so a name inside a subfolder is
     * not found. An IOException leaves the list null and gives false.
     */
    public static boolean checkIfInAssets(Context context, String fileName) {
        List<String> mapList = null;
        boolean isContain = false;

        AssetManager am = context.getAssets();
        try {
            mapList = Arrays.asList(am.list(""));
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (mapList != null && mapList.contains(fileName)) {
            isContain =  true;
        } else {
            isContain =  false;
        }
        return isContain;

    }

    public static String getForegroundActivityPackageName(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Only the top task is requested; if the list comes back empty, get(0) throws
        // IndexOutOfBoundsException to the caller.
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(1);

        ComponentName systemTopActivity = runningTaskInfo.get(0).topActivity;
        String systemTopActivityPackageName = systemTopActivity.getPackageName();
        return systemTopActivityPackageName;
    }

    /**
     * A new PushConnectivityManager is built on every call, so nothing about connectivity is
     * cached here.
     */
    public static boolean checkNetwork(Context context) {
        PushConnectivityManager connectManager = new PushConnectivityManager(context);
        if (!connectManager.isConnected()) {
            //Network Error
            PushLog.d("checkNetwork", "Network Error: Not connected.");
            return false;
        }
        return true;
    }

    public static String getStdId() {
        return mStdId;
    }

    public static void setStbId(String stbId) {
        PushUtils.mStdId = stbId;
    }

    public static String getStbDeviceId () { return mStbDeviceId; }

    public static void setStbDeviceId(String stdDeviceId) { PushUtils.mStbDeviceId = stdDeviceId; }

    /**
     * Returns "" for any device type other than "stb" and whenever the eth0 address file cannot be
     * read.
     */
    public static String getStbDeviceMacAddress(Context context) {
        String deviceType = PushHandler.getInstance().getPushConfigInfo(context).getDeviceType();
        if (deviceType.equals("stb")) {
            try {
                // The first 17 characters are the colon-separated MAC, as in "aa:bb:cc:dd:ee:ff",
                // which drops any trailing newline; a shorter file makes substring throw, and the
                // result is "".
                return loadFileAsString("/sys/class/net/eth0/address").toLowerCase().substring(0, 17);
            } catch (Exception e) {
                PushLog.d("getStbDeviceMacAddress", "/sys/class/net/eth0/address not found.");
                return "";
            }
        }
        return "";
    }

    /**
     * Reads the whole file in 1024-char chunks until read returns -1, appending each chunk, and
     * returns the text unchanged.
     */
    private static String loadFileAsString(String filePath) throws java.io.IOException{
        StringBuffer fileData = new StringBuffer(1000);
        BufferedReader reader = new BufferedReader(new FileReader(filePath));
        char[] buf = new char[1024];
        int numRead = 0;
        while((numRead = reader.read(buf)) != -1){
            String readData = String.valueOf(buf, 0, numRead);
            fileData.append(readData);
        }
        reader.close();
        return fileData.toString();
    }

    /**
     * Acts only for device type "stb" and a non-null JSON object. Each non-empty "STB_ID" or
     * "DEVICE_ID" is written both to storage and to its static field, so the values hold after a
     * restart and take effect at once in this process.
     */
    public static void setExtraInfoToStarage(Context context, JSONObject jsonData) {
        try {
            // Push config information.
            String deviceType = PushHandler.getInstance().getPushConfigInfo(context).getDeviceType();

            if (jsonData != null && deviceType.equals("stb")) {
                String stbId = jsonData.has("STB_ID") ? jsonData.getString("STB_ID"):"";
                if (!TextUtils.isEmpty(stbId)) {
                    PushUtils.setStringToStorage("STB_ID", stbId, context);
                    PushUtils.setStbId(stbId);
                    PushLog.e("PushUtils","(setExtraInfoToStarage) stbId is not null.");
                }

                // Check & Save DEVICE_ID.
                String deviceId = jsonData.has("DEVICE_ID") ? jsonData.getString("DEVICE_ID"):"";
                if (!TextUtils.isEmpty(deviceId)) {
                    PushUtils.setStringToStorage("DEVICE_ID", deviceId, context);
                    PushUtils.setStbDeviceId(deviceId);
                    PushLog.e("PushUtils","(setExtraInfoToStarage) deviceId is not null.");
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs only while the stored ENCRYPT_VERSION is below 1 and the file holds at least one entry;
     * an empty file is checked again on every call because the marker is not written.
     */
    public static void migration(Context context) {
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG", Context.MODE_MULTI_PROCESS);
        Map<String, ?> data_origin = prefs.getAll();
        try {
            int migrationVersion = prefs.getInt("ENCRYPT_VERSION", 0);
            if (migrationVersion < 1 && data_origin != null && data_origin.size() > 0) {
                SharedPreferences.Editor editor_origin = prefs.edit();
                // Each of the eight keys gets the same steps: read the plain value, store it under
                // the encrypted key as an encrypted value, and remove the plain key. Empty values
                // are left as they are.
                String cuid = prefs.getString("CUID","");
                if (!TextUtils.isEmpty(cuid)) {
                    String cuid_encrypt_key = PushAESUtil.getInstance(context).encrypt("CUID");
                    editor_origin.putString(cuid_encrypt_key, PushAESUtil.getInstance(context).encrypt(cuid));
                    editor_origin.remove("CUID");
                }

                String cname = prefs.getString("CNAME","");
                if (!TextUtils.isEmpty(cname)) {
                    String cname_encrypt_key = PushAESUtil.getInstance(context).encrypt("CNAME");
                    editor_origin.putString(cname_encrypt_key, PushAESUtil.getInstance(context).encrypt(cname));
                    editor_origin.remove("CNAME");
                }

                String upns_psid = prefs.getString("UPNS_PSID","");
                if (!TextUtils.isEmpty(upns_psid)) {
                    String upns_psid_encrypt_key = PushAESUtil.getInstance(context).encrypt("UPNS_PSID");
                    editor_origin.putString(upns_psid_encrypt_key, PushAESUtil.getInstance(context).encrypt(upns_psid));
                    editor_origin.remove("UPNS_PSID");
                }

                String gcm_psid = prefs.getString("GCM_PSID","");
                if (!TextUtils.isEmpty(gcm_psid)) {
                    String gcm_psid_encrypt_key = PushAESUtil.getInstance(context).encrypt("GCM_PSID");
                    editor_origin.putString(gcm_psid_encrypt_key, PushAESUtil.getInstance(context).encrypt(gcm_psid));
                    editor_origin.remove("GCM_PSID");
                }

                String device_id = prefs.getString("DEVICE_ID","");
                if (!TextUtils.isEmpty(device_id)) {
                    String device_id_encrypt_key = PushAESUtil.getInstance(context).encrypt("DEVICE_ID");
                    editor_origin.putString(device_id_encrypt_key, PushAESUtil.getInstance(context).encrypt(device_id));
                    editor_origin.remove("DEVICE_ID");
                }

                String phone_num = prefs.getString("PHONENUM","");
                if (!TextUtils.isEmpty(phone_num)) {
                    String phone_num_encrypt_key = PushAESUtil.getInstance(context).encrypt("PHONENUM");
                    editor_origin.putString(phone_num_encrypt_key, PushAESUtil.getInstance(context).encrypt(phone_num));
                    editor_origin.remove("PHONENUM");
                }

                String receiver_url = prefs.getString("RECEIVER_SERVER_URL","");
                if (!TextUtils.isEmpty(receiver_url)) {
                    String receiver_url_encrypt_key = PushAESUtil.getInstance(context).encrypt("RECEIVER_SERVER_URL");
                    editor_origin.putString(receiver_url_encrypt_key, PushAESUtil.getInstance(context).encrypt(receiver_url));
                    editor_origin.remove("RECEIVER_SERVER_URL");
                }

                String upns_url = prefs.getString("UPNS_SERVER_URL","");
                if (!TextUtils.isEmpty(upns_url)) {
                    String upns_url_encrypt_key = PushAESUtil.getInstance(context).encrypt("UPNS_SERVER_URL");
                    editor_origin.putString(upns_url_encrypt_key, PushAESUtil.getInstance(context).encrypt(upns_url));
                    editor_origin.remove("UPNS_SERVER_URL");
                }
                // The version marker goes into the same editor as the rewrites, so one commit
                // applies all of them. Any exception before this point drops the whole batch, and
                // the migration is tried again on the next call.
                editor_origin.putInt("ENCRYPT_VERSION", 1);
                editor_origin.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "UNKNOWN" only when the package is not found; otherwise it returns whatever
     * versionName holds.
     */
    public static String  getApplictionVersion(Context context) {
        String versionName = "UNKNOWN";

        try {
            PackageInfo i = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = i.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * "ALL" needs CUID, UPNS_PSID and GCM_PSID; "GCM" needs CUID and GCM_PSID; any other type
     * needs CUID and UPNS_PSID. For example, type "UPNS" with only CUID and GCM_PSID stored gives
     * false.
     */
    public static boolean isDoneRegisterService(Context context, String type) {
        String cuid = PushUtils.getStringFromStorage("CUID", context, "");
        String upns_psid = PushUtils.getStringFromStorage("UPNS_PSID", context, "");
        String gcm_psid = PushUtils.getStringFromStorage("GCM_PSID", context, "");

        if (type.equals("ALL")) {
            if (cuid.equals("") || upns_psid.equals("") || gcm_psid.equals("")) {
                return false;
            }
        } else if (type.equals("GCM")) {
            if (cuid.equals("") || gcm_psid.equals("")) {
                return false;
            }
        } else {
            if (cuid.equals("") || upns_psid.equals("")) {
                return false;
            }
        }

        return true;
    }
    /**
     * Initializes the push config when it is missing, then checks against the configured push
     * type.
     */
    public static boolean isDoneRegisterService(Context context) {
        if (PushHandler.getInstance().getPushConfigInfo(context) == null) {
            PushHandler.getInstance().initPushConfigInfo(context);
        }
        String type = PushHandler.getInstance().getPushConfigInfo(context).getPushType();
        return isDoneRegisterService(context, type);
    }

    /**
     * Stores into the in-memory map only, using the same key and value transformation as
     * setStringToStorage. A failure in encryption stores the plain key, which getVariable never
     * looks up.
     */
    public static void setVariable(Context ctx, String key, String val){

        try {
            key = PushAESUtil.getInstance(ctx).encrypt(key);
            val = PushAESUtil.getInstance(ctx).encrypt(val);

        } catch (Exception e) {
            PushLog.d("setStringToStorage","setStringToStorage" + " packge: " + ctx.getPackageName() + " - key: " + key + " - value: " + val);
        }

        if (mHashMap == null) {
            mHashMap = new HashMap<String, String>();
        }
        mHashMap.put(key,val);
    }

    /**
     * Looks up the encrypted form of the key and returns defaultVal when it is absent or when
     * encryption or decryption fails.
     */
    public static String getVariable(Context ctx, String key,String defaultVal){
        String val = defaultVal;

        try {
            String element = PushAESUtil.getInstance(ctx).encrypt(key);
            if (mHashMap != null && mHashMap.containsKey(element)) {
                val = PushAESUtil.getInstance(ctx).decrypt(mHashMap.get(element));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return val;
    }


    /**
     * Records the current time in milliseconds under the caller's key; getIsAppAliveUpdateTime
     * compares against it.
     */
    public static void setAppAliveUpdate(Context context , String key) {
        setLongToStorage(key, System.currentTimeMillis(), context);
    }
    public static boolean getIsAppAliveUpdateTime(Context context , String key) {

        long oldTime = getLongFromStorage(key, context,0);
        long currentTime = System.currentTimeMillis();

        // True once more than AlarmManager.INTERVAL_DAY, which is 86,400,000 ms, has passed. A key
        // never set reads as 0, so the first check is always true.
        if (currentTime > (oldTime +  AlarmManager.INTERVAL_DAY)) {
            return true;
        }
        return false;
    }

    public static void setUsePhoneNumber(Context context ,boolean isUsePhoneNumber) {
        PushUtils.setBoolToStorage("USE_PHONE_NUMBER", isUsePhoneNumber, context);
    }
    public static boolean getUsePhoneNumber(Context context) {
        // When the value has never been set, the phone number counts as in use.
        return PushUtils.getBoolFromStorage("USE_PHONE_NUMBER", context , true);
    }

    /**
     * Turns nested objects that were sent as escaped strings into plain objects. For example,
     * {"a":"{\"b\":1}"} becomes {"a":{"b":1}}. Escaped \n and \r are kept by swapping them for
     * placeholders, while every other backslash is removed, including one before a quote inside a
     * string value.
     */
    public static String convertStandardJSONString(String data_json) {
        data_json = data_json.replace("\\n", "^$n^!");
        data_json = data_json.replace("\\r", "^$r^!");
        data_json = data_json.replace("\\", "");
        // The quote before an opening brace, and the quote after a closing brace (with or without
        // a following comma), are dropped so each object is no longer wrapped in quotes.
        data_json = data_json.replace("\"{", "{");
        data_json = data_json.replace("}\",", "},");
        data_json = data_json.replace("}\"", "}");
        data_json = data_json.replace("^$n^!", "\\n");
        data_json = data_json.replace("^$r^!", "\\r");
        return data_json;
    }
}
