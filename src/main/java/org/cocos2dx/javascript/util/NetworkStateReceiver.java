package org.cocos2dx.javascript.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.cocos2dx.javascript.observable.CommandObservable;
import org.cocos2dx.javascript.observable.ObservableManager;

/**
 * Reacts to connectivity broadcasts by telling the observers of the shared CommandObservable
 * network_state_changed. Nothing happens when none is registered.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // network state changed
        CommandObservable observable = (CommandObservable) ObservableManager.getInstance().getObservable(CommandObservable.class);
        if (null != observable) {
            String command = "message://network_state_changed";
            observable.setCommand(command);
            observable.notifyChanged();
        }
    }
}
