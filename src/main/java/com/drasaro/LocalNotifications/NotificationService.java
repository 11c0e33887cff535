/*
 * Shows a fired local notification and drops its id from the pending set. The receiver binds,
 * onBind hands back a binder pointing at this instance, and notify builds the notification through
 * AndroidUtils from the intent extras. From API 26 the service also starts itself in the
 * foreground with that notification, then leaves the foreground and stops; on earlier versions it
 * posts through NotificationManager.
 */
package com.drasaro.LocalNotifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.quadebex.otogi.AndroidUtils;

import java.util.HashSet;
import java.util.Set;

public class NotificationService extends Service {

    private static final String TAG = "Dragon";

    private final NotificationBinder notificationBinder = new NotificationBinder();

    @Override
    public IBinder onBind(Intent intent) {
        notificationBinder.onBind(this);
        return notificationBinder;
    }

    public void notify(Intent intent) {
        Log.d(TAG, "notify local notification");
        // An intent without extras is dropped, and its id stays in the stored set.
        if( intent == null || intent.getExtras() == null) {
            Log.e(TAG, "local notificatoin error : intent/Extras is null");
            return;
        }

        Bundle extras = intent.getExtras();
        // The same id is used to post the notification and to remove the stored entry, so removal
        // only takes effect when it equals the id LocalNotification stored.
        int notifId = AndroidUtils.getNotifId(extras);
        Notification notification = AndroidUtils.showNotification(this, extras);

        if (Build.VERSION.SDK_INT >= 26) {
            ContextCompat.startForegroundService(this, intent);
            // Service started via startForegroundService must call startForeground
            startForeground(notifId, notification);
        } else {
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notifId, notification);
        }

        // The fired id leaves the set that LocalNotification keeps in "<package>.LocalNotif".
        SharedPreferences localNotifPrefs = getSharedPreferences(getApplicationContext().getPackageName() + ".LocalNotif", Context.MODE_MULTI_PROCESS);
        if(localNotifPrefs != null)
        {
            // Copied because the set returned by getStringSet must not be modified in place.
            Set<String> idSet = new HashSet<String>(localNotifPrefs.getStringSet(LocalNotification.localNotifID, new HashSet<String>()));
            idSet.remove(String.valueOf(notifId));
            SharedPreferences.Editor editor = localNotifPrefs.edit();
            editor.putStringSet(LocalNotification.localNotifID, idSet);
            editor.commit();
        }

        if (Build.VERSION.SDK_INT >= 26) {
            // Passing false leaves the shown notification in place when foreground state ends;
            // the started service then stops, and ends once the receiver unbinds.
            stopForeground(false);
            stopSelf();
        }
    }
}
