/*
 * Holds a weak reference to the NotificationService that bound it, so getService returns null
 * before onBind is called or once the service has been collected.
 */
package com.drasaro.LocalNotifications;

import android.os.Binder;

import java.lang.ref.WeakReference;

public class NotificationBinder extends Binder {
    private WeakReference<NotificationService> weakService;

    public void onBind(NotificationService service) {
        weakService = new WeakReference<NotificationService>(service);
    }

    public NotificationService getService() {
        if (null == weakService) {
            return null;
        }
        return weakService.get();
    }
}
