/*
 * Reads connectivity from ConnectivityManager and reports it as small integer codes through two
 * private enums. It also owns the NetworkStateReceiver that turns connectivity broadcasts into
 * network_state_changed commands. getNetworkState maps connected to 1 and anything else to 0;
 * getNetworkType maps Wi-Fi to 1, mobile to 2 and anything else to 0. A failure while querying,
 * such as a null context, is caught and reported as the zero code. register and unregister share
 * the static receiver field, so they must be called in pairs.
 */
package org.cocos2dx.javascript.util;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public class NetworkUtil {

    /**
     * Holds the receiver from the latest register; a second register replaces it, and unregister
     * then removes only the newer one.
     */
    private static NetworkStateReceiver networkStateReceiver = null;

    private enum ConnectionState {
        DISCONNECTED(0), CONNECTED(1);

        private final int code;

        ConnectionState(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    private enum NetworkType {
        NONE(0), WIFI(1), GPRS(2);

        private int code;

        NetworkType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public static int getNetworkState(Context context) {
        ConnectionState state = isNetworkConnected(context) ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
        return state.getCode();
    }

    public static int getNetworkType(Context context) {
        NetworkType networkType = NetworkType.NONE;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo == null) {
                return networkType.getCode();
            }
            int type = activeNetworkInfo.getType();
            // Other transport types, such as Ethernet, match neither check and stay NONE (0).
            if (type == ConnectivityManager.TYPE_MOBILE) {
                networkType = NetworkType.GPRS;
            }
            if (type == ConnectivityManager.TYPE_WIFI) {
                networkType = NetworkType.WIFI;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return networkType.getCode();
    }

    public static boolean isNetworkConnected(Context context) {
        boolean connected = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // No active network counts as disconnected (false), and so does the exception path.
            if (activeNetworkInfo == null) {
                return connected;
            }
            connected = activeNetworkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return connected;
    }

    public static void register(Context context) {
        networkStateReceiver = new NetworkStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // From API 33 the overload that takes flags is used, so the receiver is marked not
        // exported; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(networkStateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(networkStateReceiver, intentFilter);
        }
    }

    public static void unregister(Context context) {
        // Does nothing if register was never called or unregister already ran, because the field
        // is cleared after removal.
        if (null != networkStateReceiver) {
            context.unregisterReceiver(networkStateReceiver);
            networkStateReceiver = null;
        }
    }
}
