/*
 * Static helpers that report device properties (identifiers, locale, brand, model, memory,
 * sensors) as strings. The methods that read system services or preferences use the Context stored
 * by init, so init must run before them. Two identifiers are cached in static fields: the device
 * ID, which is also persisted to preferences so it stays the same across launches, and the Google
 * advertising ID, filled by an Adjust callback. Most lookups log failures and return empty strings
 * or fixed defaults instead of throwing.
 */
package org.cocos2dx.javascript.util;

import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.OnDeviceIdsRead;

import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class DeviceUtil {
    private static final String TAG = "DeviceUtil";
    private static final long BYTES_PER_MB = 1024 * 1024; // 1MB
    private static final String DEFAULT_MAC_ADDRESS = "02:00:00:00:00:00";
    private static final String PREF_KEY_AID = "aid";

    private static Context mContext;
    private static String mDeviceId;
    private static String mGoogleAdId;

    private DeviceUtil() {
        // 私有构造函数，防止实例化
    }

    /**
     * Returns megabytes with two decimals, e.g. 1572864 bytes gives 1.50; anything under 1 MB,
     * including zero, gives an empty string rather than 0.00.
     */
    private static String byteToMBString(long bytes) {
        if(bytes < BYTES_PER_MB) {
            return "";
        }
        final NumberFormat format = new DecimalFormat("0.00");
        final double mb = (bytes * 1.0) / BYTES_PER_MB;
        return format.format(mb);
    }

    /**
     * Logging getGoogleAdId here also starts its fetch when that ID is not yet cached; the
     * returned value is only Adjust's adid, with null or empty turned into an empty string.
     */
    public static String getAdjustId() {
        Log.i(TAG, "getGoogleAdId: " + getGoogleAdId());
        String adjustAdid = Adjust.getAdid();
        return TextUtils.isEmpty(adjustAdid) ? "" : adjustAdid;
    }

    /**
     * An empty ID or the sixteen-zero string is reported as empty, so getDeviceId falls through to
     * its next source.
     */
    public static String getAndroidId() {
        String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)
                || TextUtils.equals("0000000000000000", androidId)) {
            androidId = "";
        }
        return androidId;
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * 获取aid
     * 1.获取缓存的值，如果有，则直接返回，相当于aid保持单例
     * 2.获取mac地址，如果mac地址为空，尝试获取androidId，如果androidId为空，尝试获取uuid值
     * 3.缓存aid
     */
    public static String getDeviceId() {
        // Sources are tried in order: in-memory cache, persisted preference, MAC address, Android
        // ID, then a generated value prefixed with a-. The first non-empty one wins and is saved,
        // so later calls and launches return the same ID even if the MAC or Android ID changes.
        if (!TextUtils.isEmpty(mDeviceId)) {
            return mDeviceId;
        }
        String deviceId = AppConfigUtils.getStringFromPreference(mContext, PREF_KEY_AID);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getMacAddress();

            if (TextUtils.isEmpty(deviceId)) {
                deviceId = DeviceUtil.getAndroidId();
            }

            if (TextUtils.isEmpty(deviceId)) {
                deviceId = "a-" + GameIDUtil.createUUIDString(36);
            }

            AppConfigUtils.saveStringToPreference(mContext, PREF_KEY_AID, deviceId);
        }
        Log.i(TAG, "getDeviceId, deviceId: " + deviceId);
        mDeviceId = deviceId;
        return deviceId;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * 获取googleAdId
     * 1.获取缓存的值，如果有，则直接返回，相当于googleAdId保持单例
     * 2.通过Adjust.getGoogleAdId方法获取到最新的值，缓存起来
     *
     * @see Adjust#getGoogleAdId(Context, OnDeviceIdsRead)
     */
    public static String getGoogleAdId() {
        // Only requests the ID while none is cached. The return reads mGoogleAdId right after the
        // request, so it holds the new ID only if the callback has already run; otherwise this
        // call returns an empty string and a later call sees the stored value.
        if (TextUtils.isEmpty(mGoogleAdId)) {
            Adjust.getGoogleAdId(mContext, new OnDeviceIdsRead() {
                @Override
                public void onGoogleAdIdRead(String adId) {
                    Log.i(TAG, "getGoogleAdId, adId: " + adId);
                    mGoogleAdId = adId;
                }
            });
        }
        return TextUtils.isEmpty(mGoogleAdId) ? "" : mGoogleAdId;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getMacAddress() {
        try {
            // Method 1: Get the MAC address via WifiManager
            WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String macAddress = wifiInfo.getMacAddress();

            // If a valid MAC address is obtained, return it
            if (!TextUtils.isEmpty(macAddress) && !DEFAULT_MAC_ADDRESS.equals(macAddress)) {
                return macAddress;
            }

            // Method 2: Iterate over all network interfaces to find the MAC address
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                String interfaceName = networkInterface.getName().toLowerCase();
                // Check for common wireless and wired interfaces
                if (interfaceName.equals("wlan0") || interfaceName.equals("eth0")) {
                    byte[] macBytes = networkInterface.getHardwareAddress();
                    if (macBytes == null) {
                        continue;
                    }

                    StringBuilder macBuilder = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte becomes two upper-case hex digits plus a colon, e.g. bytes
                        // 0x1A and 0x2B build "1A:2B:", and the trailing colon is trimmed below to
                        // give "1A:2B".
                        macBuilder.append(String.format("%02X:", b));
                    }

                    if (macBuilder.length() > 0) {
                        macBuilder.deleteCharAt(macBuilder.length() - 1);
                    }

                    String macFromInterface = macBuilder.toString();
                    if (!TextUtils.isEmpty(macFromInterface) && !DEFAULT_MAC_ADDRESS.equals(macFromInterface)) {
                        return macFromInterface;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the search and falls through to the empty result.
            Log.e(TAG, "Error getting MAC address", e);
        }

        // If no valid MAC address is found, return an empty string
        return "";
    }

    /**
     * An empty type means total; "total" picks totalMem and every other value picks availMem.
     * Example: 4294967296 total bytes give 4096.00. A missing ActivityManager or any error gives
     * 0.00, while a value under 1 MB gives an empty string.
     */
    public static String getMemory(String type) {
        if(TextUtils.isEmpty(type)) {
            type = "total";
        }
        try {
            final ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) {
                return "0.00";
            }
            final ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            long memory = 0;
            if (type.equals("total")) {
                memory = mi.totalMem;
            } else {
                memory = mi.availMem;
            }
            return byteToMBString(memory);
        } catch (Exception e) {
            Log.e(TAG, "Error getting memory info", e);
            return "0.00";
        }
    }

    /**
     * Joins each sensor's numeric type with colons, e.g. types 1, 4 and 2 give 1:4:2; no sensors
     * gives an empty string, as does any error.
     */
    public static String getSensorType() {
        try {
            final SensorManager sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
            final List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
            StringBuilder sensorTypes = new StringBuilder();
            for (Sensor sensor : sensors) {
                sensorTypes.append(sensor.getType());
                sensorTypes.append(":");
            }
            if (sensorTypes.length() > 0) {
                sensorTypes.deleteCharAt(sensorTypes.length() - 1);
            }
            return sensorTypes.toString();
        } catch (Exception e) {
            Log.e(TAG, "Error getting sensor types", e);
            return "";
        }
    }

    // 初始化方法
    public static void init(Context context) {
        // Stores the context that the other lookups read and starts the advertising ID request
        // early, so it can be cached before it is first needed.
        mContext = context;
        getGoogleAdId();
    }
}
