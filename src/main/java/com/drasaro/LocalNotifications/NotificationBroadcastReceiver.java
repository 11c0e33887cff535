/*
 * Receives each alarm broadcast set by LocalNotification and readdresses the same intent to
 * NotificationService, so its extras carry over. It binds to that service from the application
 * context, hands the intent to notify and then unbinds. BIND_AUTO_CREATE creates the service if it
 * is not already running.
 */
package com.drasaro.LocalNotifications;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "Dragon";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Nothing is shown when either argument is null.
        if (context == null || intent == null) {
            Log.e(TAG, "local notificatoin error : context/intent is null");
            return;
        }
        final Context appContext = context.getApplicationContext();
        intent.setClass(context, NotificationService.class);
        Log.v(TAG, "onReceive (Context = " + context + ", intent = " + intent + ")");
        // The application context is used because a receiver's own context may not bind services;
        // the binding ends once the notification is shown.
        appContext.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A binder of any other type is skipped but still unbound.
                if (service instanceof NotificationBinder) {
                    NotificationService notificationService = ((NotificationBinder)service).getService();
                    notificationService.notify(intent);
                }
                appContext.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }
}
