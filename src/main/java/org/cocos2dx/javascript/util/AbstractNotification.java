/*
 * Abstract contract for subclasses that post a push notification built from the given fields and
 * close it.
 */
package org.cocos2dx.javascript.util;

public abstract class AbstractNotification {
    public abstract void sendPushNewsWithValue(String title, String message, String bigImgUrl, String fcmState, String notificationTapState);
    public abstract void closePush();
}
