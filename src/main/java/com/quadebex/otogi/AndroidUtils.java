/*
 * Static helpers for the Unity side: push tokens, clipboard, vibration, local notifications, a
 * Play Services check and the in-app review prompt. Push tokens share state. updatePNToken stores
 * the latest token in data and sends it to the GameObject named by unityGoName if one is set.
 * Otherwise setUnityGoName sends the stored token once when a name arrives, and tokenUploaded
 * records that it did. Clipboard writes and vibration are posted to the UI thread. The
 * notification builders return a Notification for the caller to post.
 */
package com.quadebex.otogi;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.util.Strings;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.drasaro.apps.R;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AndroidUtils {
    public static final String TAG = "Dragon";

    /**
     * Set once setUnityGoName has delivered the cached token, and never reset, so later name
     * changes do not send it again.
     */
    private static boolean tokenUploaded = false;
    private static String unityGoName;
    /**
     * Latest clientType and token, kept so the token can be sent once a GameObject name is known.
     */
    private static Map<String, Object> data;

    private AndroidUtils() {

    }


    public static String getUnityGoName() {
        return unityGoName;
    }

    /**
     * A token that arrived before this call is sent here, at most once over the life of the class.
     */
    public static void setUnityGoName(String name) {
        unityGoName = name;
        if (data != null && !tokenUploaded) {
            UnityPlayer.UnitySendMessage(unityGoName, "OnTokenUpdated", new JSONObject(data).toString());
            tokenUploaded = true;
        }
    }

    /**
     * After this, updatePNToken still stores tokens but sends nothing, and onMessage payloads are
     * dropped.
     */
    public static void unSetUnityGoName(){
        unityGoName = null;
    }

    // GoogleFirebase

    public static void getPnToken(){
        // Always reports as an Android client (clientType 1).
        String token = FirebaseInstanceId.getInstance().getToken();
        updatePNToken(CallbackConstants.CLIENT_TYPE_ANDROID, token);
    }
    /**
     * Each call replaces data, so only the newest token is cached; this send ignores
     * tokenUploaded.
     */
    public static void updatePNToken(int clientType, String token) {
        data = new HashMap<String, Object>();
        data.put("clientType", clientType);
        data.put("token", token);
        if (unityGoName != null) {
            UnityPlayer.UnitySendMessage(unityGoName, "OnTokenUpdated", new JSONObject(data).toString());
        }
    }

    /**
     * Payloads are not queued: with no GameObject name set the message is lost, and a null payload
     * is sent as an empty string.
     */
    public static void onMessage(String payload) {
        if (payload == null)
            payload = "";
        if (unityGoName != null) {
            UnityPlayer.UnitySendMessage(unityGoName, "OnMessageReceived", payload);
        }
    }

    /**
     * activity must be a Context; only ConnectionResult.SUCCESS gives true, so every other status
     * counts as unavailable.
     */
    public static boolean checkPlayService(Object activity) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable((Context) activity) == ConnectionResult.SUCCESS;
    }

    /**
     * XORs each UTF-16 char with xpell, so applying it twice with the same value restores the
     * input; for example, 'A' (0x41) with xpell 1 gives '@' (0x40).
     */
    static String stringTransform(String s, int xpell) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= xpell;
        }
        return new String(chars);
    }
    static String escapeString(String string) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < string.length(); i++) {
            sb.append(String.format("\\u%x", Character.codePointAt(string, i)));
        }

        return sb.toString();
    }


    //clipboard

    public static void copyTextToClipboard(final Activity activity, final String str) throws Exception {
        // Returns before the copy happens, because the copy is posted to the UI thread.
        activity.runOnUiThread(new Runnable(){
            public void run() {
                ClipboardManager clipboard = (ClipboardManager)

                        activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("data", str);
                clipboard.setPrimaryClip(clip);
            }
        });

    }

    /**
     * Runs on the calling thread and reads only the first item of a plain-text clip; returns null
     * if the clipboard is empty, not plain text, or the item has no text.
     */
    public static  String getTextFromClipboard(Activity act) {
        ClipboardManager clipboard = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null
                && clipboard.hasPrimaryClip()
                && clipboard.getPrimaryClipDescription().hasMimeType(
                ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            ClipData.Item item = clipboard.getPrimaryClip()
                    .getItemAt(0);
            if (item.getText() != null) {
                return item.getText().toString();
            }
        }
        return null;
    }


    //phone vibrating

    public static void vibratePhone(final Activity activity, final int amplitude){
        activity.runOnUiThread(new Runnable(){
            public void run() {
                Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                // From API 26 the amplitude is used, and VibrationEffect accepts 1 to 255 or
                // DEFAULT_AMPLITUDE; older devices ignore it and still vibrate for 60 ms.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createOneShot(60, amplitude));
                } else {
                    v.vibrate(60);
                }
            }
        });
    }

    /**
     * 50 and 100 are amplitudes on that 1 to 255 scale, and both presets last 60 ms.
     */
    public static void vibratePhoneLight(Activity act){
        vibratePhone(act,50);
    }
    public static void vibratePhoneMedium(Activity act) {
        vibratePhone(act,100);
    }

    //notification

    public static int getNotifId(Bundle bundle){
        // A missing "id" key gives 0.
        Integer notifId = bundle.containsKey("id") ? bundle.getInt("id") : null;
        return notifId != null ? notifId : 0;
    }

    /**
     * Builds the notification but does not post it; null or blank text fields are skipped and
     * logged.
     */
    public static Notification showNotification(Context context, String userInfo, String ticker, String alertTitle, String alertBody, Integer notificationId) {

        // Use NotificationCompat.Builder to set up our notification.
        NotificationCompat.Builder builder;

        // The channel is created on every call from API 26; creating it again with an existing id
        // does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = context.getString(R.string.notification_channel_id);
            String CHANNEL_NAME = "Star Notification Channel";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            builder = new NotificationCompat.Builder(context, CHANNEL_ID);

        } else {
            builder = new NotificationCompat.Builder(context);
        }

        builder.setAutoCancel(true);

        //set intent, so it does something on tap
        Intent notificationIntent = new Intent(context.getPackageName() + ".NOTIFICATION");
        // The tap action is the package name plus ".NOTIFICATION", and setPackage keeps its
        // resolution inside this app.
        notificationIntent.setPackage(context.getPackageName());

        //userInfo
        if (!Strings.isEmptyOrWhitespace(userInfo)) {
            notificationIntent.putExtra("userInfo", userInfo);
        }

        // notificationId is the request code. Equal ids, including every call without an id (code
        // 0), share one PendingIntent, and FLAG_UPDATE_CURRENT gives it the newest userInfo.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId != null ? notificationId : 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        //ticker
        if (!Strings.isEmptyOrWhitespace(ticker)) {
            builder.setTicker(ticker);
        } else {
            Log.d(TAG, "ticker is not set in local notification");
        }

        //title
        if (!Strings.isEmptyOrWhitespace(alertTitle)) {
            builder.setContentTitle(alertTitle);
        } else {
            Log.e(TAG, "title is not set in local notification");
        }

        //body
        if (!Strings.isEmptyOrWhitespace(alertBody)) {
            builder.setContentText(alertBody);
            // The body takes the ticker's place when no ticker was given.
            if (Strings.isEmptyOrWhitespace(ticker)) {
                builder.setTicker(alertBody);
            }
            builder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(alertBody));
        } else {
            Log.e(TAG, "content is not set in local notification");
        }

        //icon
        Bitmap mLargeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_stat_ic_notification);
        builder.setLargeIcon(mLargeIcon);

        // The small icon is looked up by name at runtime; getIdentifier returns 0 if no such
        // drawable exists.
        int small_icon_id = context.getResources().getIdentifier("ic_stat_ic_notification_s", "drawable", context.getPackageName());
        Log.e(TAG, "small icon " + small_icon_id);
        builder.setSmallIcon(small_icon_id);

        //sound and vib
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // Pattern in milliseconds: wait 0, vibrate 150, pause 200, vibrate 150.
        builder.setVibrate(new long[]{0, 150, 200, 150});

        // All set, return the notification!
        return builder.build();
    }

    /**
     * Reads the same fields from a Bundle; absent keys become null, and an absent "id" leaves the
     * request code at 0.
     */
    public static Notification showNotification(Context context, Bundle bundle) {
        String userInfo = bundle.containsKey("userInfo") ? bundle.getString("userInfo") : null;
        String ticker = bundle.containsKey("ticker") ? bundle.getString("ticker") : null;
        String alertTitle = bundle.containsKey("alertTitle") ? bundle.getString("alertTitle") : null;
        String alertBody = bundle.containsKey("alertBody") ? bundle.getString("alertBody") : null;
        Integer notificationId = bundle.containsKey("id") ? bundle.getInt("id") : null;

        return showNotification(context, userInfo, ticker, alertTitle, alertBody, notificationId);
    }

    /**
     * Asks for review info without blocking, and starts the review flow only if that request
     * succeeds; a failed request is ignored.
     */
    public static void showInAppReview(final Activity activity) {
        final ReviewManager manager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(@NonNull Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    // We got the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@android.support.annotation.NonNull Task<Void> task) {
                            // Nothing to do once the flow has finished.
                        }
                    });
                }
            }
        });
    }
}
