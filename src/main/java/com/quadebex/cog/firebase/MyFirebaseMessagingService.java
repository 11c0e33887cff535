/*
 * Handles each incoming Firebase message. It reads the optional userInfo and localNotifID from the
 * data payload, builds a notification from the notification payload's title and body through
 * AndroidUtils.showNotification, posts it, and then forwards the body to the game through
 * AndroidUtils.onMessage. Any exception in the handler is logged by the outer catch, so a bad
 * message skips its remaining steps without stopping the service.
 */
package com.quadebex.cog.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.drasaro.apps.UnityApplication;
import com.quadebex.otogi.AndroidUtils;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            String from = remoteMessage.getFrom();
            Map<String, String> dataMap = remoteMessage.getData();
            String usrInfo = null;
            if (dataMap.containsKey("userInfo")) {
                usrInfo = dataMap.get("userInfo");
            }
            Integer local_push_id = null;
            if (dataMap.containsKey("localNotifID")) {
                // A non-numeric localNotifID throws here, and the outer catch then ends handling,
                // so no notification is built.
                local_push_id = Integer.parseInt(dataMap.get("localNotifID")); //本地推送id
            }
            String body = remoteMessage.getNotification().getBody();
            String title = remoteMessage.getNotification().getTitle();
            Log.d(TAG, "From: " + from);
            Log.d(TAG, "Message: " + body);
            Log.d(TAG, "App Active: " + UnityApplication.isActivityVisible());
                Notification notif = AndroidUtils.showNotification(this, usrInfo, null, title, body, local_push_id);
                try {
                    // 消除之前同id的通知
                    int push_id = 0;
                    // Without a localNotifID the id stays 0, so every such message posts under id
                    // 0 and replaces the previous one.
                    if (local_push_id != null) {
                        push_id = local_push_id.intValue();
                    }
                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    mNotificationManager.notify(push_id, notif);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This runs even when posting fails, because the inner catch covers only the
                // posting.
                sendNotificationToUnity(body);
        } catch (Throwable e) {
            Log.e(TAG, "onMessageReceived Error", e);
        }
    }

    private void sendNotificationToUnity(String message) {
        AndroidUtils.onMessage(message);
    }
}
