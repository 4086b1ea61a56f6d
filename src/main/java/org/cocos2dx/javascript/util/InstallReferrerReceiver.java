package org.cocos2dx.javascript.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives Google Play's com.android.vending.INSTALL_REFERRER broadcast, declared in the manifest.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NativeUtil.setInstallReferrer(intent.getStringExtra("referrer"));
    }
}
