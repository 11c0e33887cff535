/*
 * Schedules, cancels and clears local notifications through AlarmManager, keeping the ids of
 * pending alarms as a string set in private shared preferences. _QueueLocalNotification parses a
 * JSON object, copies its fields into extras of an intent aimed at NotificationBroadcastReceiver,
 * records the id and sets a one-shot alarm whose request code is that id. The cancel methods
 * rebuild an intent for the same receiver with the same request codes, which is what lets
 * AlarmManager match the earlier alarms. _QueueLocalNotification, _ClearNotifications and both
 * cancel methods post their work to the activity's UI thread, so the static id counter is only
 * changed from there.
 */
package com.drasaro.LocalNotifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalNotification {
    /**
     * Preference key that _EnableBadging writes; nothing in this class reads it back.
     */
    public static final String badgingEnabledPrefKey = "localNotifBadgingEnabled";
    /**
     * Key of the string set of pending ids, shared with NotificationService, which removes an id
     * once its notification has been shown.
     */
    public static final String localNotifID = "localNotifID";

    private static final String TAG = "Dragon";
    /**
     * Next auto-assigned id; starts at 1 in each process and is only changed inside runnables
     * posted to the UI thread.
     */
    private static int notificationID = 1;

    /**
     * These keys serve both as JSON field names in the input and as extra names on the alarm
     * intent; ICON_NAME is only read from the JSON and ICON_ID is only written as an extra.
     */
    public static final String TITLE = "alertTitle";
    public static final String CONTENT = "alertBody";
    public static final String TICKER = "ticker";

    public static final String USER_INFO = "userInfo";
    public static final String ICON_NAME = "alertLaunchImage";
    public static final String ICON_ID = "iconId";
    public static final String FIREDATEUNIXTS = "firedateunixts";
    public static final String SOUND = "soundName";
    public static final String ID = "id";

    /**
     * Missing fields are only logged, so an empty JSON object still schedules an alarm ten minutes
     * out under an auto-assigned id. Malformed JSON or a non-numeric id or timestamp throws before
     * the id is stored or the alarm is set, and the exception is only printed.
     */
    public static void _QueueLocalNotification(final Activity activity, final String localNotificationString) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, localNotificationString);

                    Context context = activity.getApplicationContext();

                    final JSONObject localNotification = new JSONObject(localNotificationString);
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    Intent intent = new Intent(context, NotificationBroadcastReceiver.class);

                    if (localNotification.has(TITLE)) {
                        String title = localNotification.getString(TITLE);
                        intent.putExtra(TITLE, title);
                    } else {
                        Log.e(TAG, TITLE + " is not set in local notification");
                    }
                    if (localNotification.has(CONTENT)) {
                        String content = localNotification.getString(CONTENT);
                        intent.putExtra(CONTENT, content);
                    } else {
                        Log.e(TAG, CONTENT + " is not set in local notification");
                    }
                    if (localNotification.has(TICKER)) {
                        String ticker = localNotification.getString(TICKER);
                        intent.putExtra(TICKER, ticker);
                    } else {
                        Log.d(TAG, TICKER + " is not set in local notification");
                    }
                    if (localNotification.has(USER_INFO)) {
                        String userInfo = localNotification.getString(USER_INFO);
                        intent.putExtra(USER_INFO, userInfo);
                    } else {
                        Log.d(TAG, USER_INFO + " is not set in local notification");
                    }

                    if (localNotification.has(ICON_NAME)) {
                        String icon = localNotification.getString(ICON_NAME);
                        // getIdentifier returns 0 when no drawable of that name exists in the app
                        // package, and that 0 is still put as ICON_ID.
                        intent.putExtra(ICON_ID, context.getResources().getIdentifier(icon, "drawable", context.getPackageName()));
                    } else {
                        Log.e(TAG, ICON_NAME + " is not set in local notification, NotificationManager will ignore this notification");
                    }

                    // The default trigger is now plus 600000 ms (10 × 60 × 1000).
                    long triggerTimeMs = System.currentTimeMillis() + 10 * 60 * 1000;
                    if (localNotification.has(FIREDATEUNIXTS)) {
                        intent.putExtra(FIREDATEUNIXTS, localNotification.getString(FIREDATEUNIXTS));
                        // The JSON value is Unix seconds and is scaled to milliseconds, so "90"
                        // yields 90000; the raw string is also kept as an extra.
                        triggerTimeMs = Long.parseLong(localNotification.getString(FIREDATEUNIXTS)) * 1000;
                    } else {
                        Log.d(TAG, FIREDATEUNIXTS + " is not set in local notification, will set default 10 mins");
                    }

                    if (localNotification.has(SOUND)) {
                        intent.putExtra(SOUND, localNotification.getString(SOUND));
                    } else {
                        Log.d(TAG, SOUND + " is not set in local notification, will set the default sound");
                    }
                    // The counter only advances when no explicit id is given, so a caller-supplied
                    // id can later collide with an auto-assigned one. It restarts with the process,
                    // so ids still in the stored set are skipped.
                    int id = notificationID;
                    if (localNotification.has(ID)) {
                        id = Integer.parseInt(localNotification.getString(ID));
                    } else {
                        // With 1 and 2 stored and the counter at 1, the loop moves the counter to
                        // 3, the id becomes 3 and the counter is left at 4.
                        Set<String> pendingIds = getLocalNotifSharePreference(activity).getStringSet(localNotifID, new HashSet<String>());
                        while (pendingIds.contains(String.valueOf(notificationID))) {
                            notificationID++;
                        }
                        id = notificationID++;
                        Log.d(TAG, ID + " is not set in local notification, will set auto-increased id : " + id);
                    }
                    // The id travels as an int extra, while the stored set and the cancel methods
                    // handle it as its decimal string.
                    intent.putExtra(ID, id);

                    // add new id to saving set
                    SharedPreferences localNotifPrefs = getLocalNotifSharePreference(activity);
                    Set<String> preSet;
                    Log.d(TAG, "add id to set " + id);
                    if(localNotifPrefs != null)
                    {
                        preSet = localNotifPrefs.getStringSet(localNotifID, new HashSet<String>());
                        // A new set is written rather than the one read, and commit writes
                        // synchronously, so the id is saved before the alarm is set.
                        Set<String> newSet = new HashSet<String>(preSet);
                        newSet.add(String.valueOf(id));
                        SharedPreferences.Editor editor = localNotifPrefs.edit();
                        editor.putStringSet(localNotifID, newSet);
                        editor.commit();
                        Log.d(TAG, preSet.toString());
                    }

                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // The id is the request code, so a later getBroadcast with the same id and an
                    // intent for the same receiver yields a matching PendingIntent; extras take no
                    // part in that match.
                    PendingIntent sender = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_ONE_SHOT);
                    // RTC uses wall-clock time and does not wake a sleeping device, and a trigger
                    // time already in the past fires promptly. Setting an alarm for a
                    // PendingIntent that already has one replaces the earlier alarm.
                    alarmManager.set(AlarmManager.RTC, triggerTimeMs, sender);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }


    // Cancel (clear) all displayed notification from OS level.
    public static void _ClearNotifications(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NotificationManager notificationManager = (NotificationManager) activity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                // Only notifications already posted by this app are removed; alarms still pending
                // will post new ones later.
                notificationManager.cancelAll();
                Log.d(TAG, "_ClearNotifications");
            }
        });
    }

    // Cancel (delete) existing local push notification at OS level.
    public static void _CancelAllLocalNotifications(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "_CancelAllLocalNotifications");
                Context context = activity.getApplicationContext();
                // No extras are needed here, since matching the scheduled alarms uses only the
                // receiver class and the request code.
                Intent intent = new Intent(context, NotificationBroadcastReceiver.class);
                SharedPreferences localNotifPrefs = getLocalNotifSharePreference(activity);
                if(localNotifPrefs != null)
                {
                    Set<String> idSet = localNotifPrefs.getStringSet(localNotifID, new HashSet<String>());
                    Log.d(TAG, "_CancelAllLocalNotifications "+idSet.toString());
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    for(String id:idSet){
                        // Each stored string is parsed back into the request code used when the
                        // alarm was scheduled.
                        PendingIntent sender = PendingIntent.getBroadcast(context, Integer.parseInt(id), intent, PendingIntent.FLAG_ONE_SHOT);
                        alarmManager.cancel(sender);
                    }
                    idSet.clear();
                    Set<String> newSet = new HashSet<String>();
                    SharedPreferences.Editor editor = localNotifPrefs.edit();
                    // The stored set is replaced by an empty one, so afterwards no id counts as
                    // pending for the auto-id skip.
                    editor.putStringSet(localNotifID, newSet);
                    editor.commit();
                }
                else {
                    Log.d(TAG, "_CancelAllLocalNotifications null");
                }

            }
        });
    }

    //Cancel (delete) existing local push notifications at OS level.
    public static void _CancelLocalNotifications(final Activity activity, final String notificationIdsString) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Context context = activity.getApplicationContext();
                try {
                    Intent intent = new Intent(context, NotificationBroadcastReceiver.class);
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    // Ids are comma separated with no trimming: "3,7" cancels 3 and 7, while "3,
                    // 7" cancels 3 and then fails to parse " 7", skipping the rest. The stored id
                    // set is left unchanged.
                    String[] notificationIDs = notificationIdsString.split(",");
                    for(int i = 0; i < notificationIDs.length; ++i) {
                        PendingIntent sender = PendingIntent.getBroadcast(context, Integer.parseInt(notificationIDs[i]), intent, PendingIntent.FLAG_ONE_SHOT);
                        alarmManager.cancel(sender);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stores whether badging is enabled in the local notification preferences.
     * @param enabled value saved under the badging preference key
     **/
    public static void _EnableBadging(Activity activity, boolean enabled) {
        // Runs on the caller's thread, unlike the other methods here that touch these preferences.
        SharedPreferences localNotifPrefs = getLocalNotifSharePreference(activity);
        if(localNotifPrefs != null)
        {
            SharedPreferences.Editor editor = localNotifPrefs.edit();
            editor.putBoolean(LocalNotification.badgingEnabledPrefKey, enabled);
            editor.commit();
        }
    }

    /**
     * Opens the private preference file "<package>.LocalNotif", the same file NotificationService
     * opens to remove fired ids.
     */
    private static SharedPreferences getLocalNotifSharePreference(Activity activity)
    {
        String packageName = activity.getApplicationContext().getPackageName();
        return activity.getSharedPreferences(packageName + ".LocalNotif", Context.MODE_PRIVATE);
    }

    // Not implemented on Android.
    public static void _DonotDisturb(final Activity activity, final String startTime, final String endTime) {
        return;
    }

    // Not implemented on Android.
    public static void _ScheduleNotifications(final Activity activity) {
        return;
    }
}
