/*
 * Robolectric tests of the local-notification plugin, driven through UnityActivity. Queuing JSON
 * schedules an RTC alarm and stores the id in the plugin's preferences. Firing the alarm binds
 * NotificationService, which posts the notification and removes the stored id. Other tests cover
 * id assignment, bad fire dates, cancelling, clearing, the badging preference and DefaultBadger's
 * stored count. setUp builds a fresh activity for each test, and alarms are inspected through the
 * shadow AlarmManager.
 */
package com.drasaro.LocalNotifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.drasaro.LocalNotifications.Badging.DefaultBadger;
import com.drasaro.apps.R;
import com.drasaro.apps.UnityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    private UnityActivity activity;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(UnityActivity.class).setup().get();
        alarms = shadowOf(activity.getSystemService(AlarmManager.class));
    }

    /**
     * Reads the id set the plugin keeps in its preferences file; an empty set means nothing is
     * pending.
     */
    private Set<String> storedIds() {
        return activity.getSharedPreferences("com.drasaro.apps.LocalNotif", 0)
                .getStringSet(LocalNotification.localNotifID, new HashSet<String>());
    }

    private void queue(String json) {
        LocalNotification._QueueLocalNotification(activity, json);
    }

    @Test
    public void queuedNotificationFiresThroughServiceAndOpensGame() throws Exception {
        queue("{\"alertTitle\":\"T\",\"alertBody\":\"B\",\"ticker\":\"K\",\"userInfo\":\"{u}\",\"alertLaunchImage\":"
                + "\"ic_stat_ic_notification\",\"firedateunixts\":\"2000000000\",\"soundName\":\"s\",\"id\":\"7\"}");
        // firedateunixts is in seconds: 2000000000 s becomes a trigger time of 2000000000000 ms.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        assertEquals(2000000000000L, alarm.triggerAtTime);
        assertEquals(Collections.singleton("7"), storedIds());

        NotificationService service = Robolectric.setupService(NotificationService.class);
        // Binding is routed to a service built here, so firing the alarm reaches the posting code
        // without a real bind.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, NotificationService.class), service.onBind(null));
        alarms.fireAlarm(alarm);
        // Idling the main looper runs the broadcast, bind and posting before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        // The notification is posted under the numeric id from the JSON, 7.
        Notification shown = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(7);
        assertEquals("T", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("B", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The small icon is the drawable named by alertLaunchImage with an _s suffix.
        assertEquals(R.drawable.ic_stat_ic_notification_s, shown.getSmallIcon().getResId());
        assertNotNull(shown.getLargeIcon());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("{u}", tap.getStringExtra("userInfo"));
        assertEquals(UnityActivity.class.getName(),
                activity.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
        // After posting, the id leaves the stored set and the service connection is released.
        assertTrue(storedIds().isEmpty());
        assertTrue(shadowOf(activity.getApplication()).getBoundServiceConnections().isEmpty());

        // A second notification with different userInfo checks that each tap intent keeps its own
        // extras. The first intent must not be overwritten.
        queue("{\"alertTitle\":\"G\",\"userInfo\":\"{g}\",\"firedateunixts\":\"2000000000\",\"id\":\"1\"}");
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        Notification second = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("{g}", shadowOf(second.contentIntent).getSavedIntent().getStringExtra("userInfo"));
        assertEquals("{u}", shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("userInfo"));
    }

    @Test
    public void idIsExplicitOrAutoIncreasedAndBadFireDateSchedulesNothing() {
        // An unparseable fire date schedules no alarm; the set check below shows id 3 is not
        // stored either.
        queue("{\"alertTitle\":\"T\",\"firedateunixts\":\"soon\",\"id\":\"3\"}");
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // Without an id, one is assigned. Without a fire date, the alarm falls due about 600000 ms
        // (ten minutes) from now, checked to within 5000 ms.
        queue("{\"alertTitle\":\"T\"}");
        int first = Integer.parseInt(storedIds().iterator().next());
        long now = System.currentTimeMillis();
        assertTrue(Math.abs(alarms.peekNextScheduledAlarm().triggerAtTime - (now + 600000)) < 5000);
        queue("{\"alertTitle\":\"T\",\"id\":\"" + (first + 100) + "\"}");
        // The explicit id first+100 does not move the counter: the next automatic id is first+1.
        queue("{\"alertTitle\":\"T\"}");
        assertEquals(new HashSet<String>(Arrays.asList("" + first, "" + (first + 100), "" + (first + 1))), storedIds());

        // With the counter set back to first, the next notification still gets an id not yet
        // stored, so both the set and the alarm count grow to 4.
        ReflectionHelpers.setStaticField(LocalNotification.class, "notificationID", first);
        queue("{\"alertTitle\":\"T\"}");
        assertEquals(4, storedIds().size());
        assertEquals(4, alarms.getScheduledAlarms().size());
    }

    @Test
    public void cancelClearAndBadgingSettings() {
        queue("{\"id\":\"3\"}");
        queue("{\"id\":\"7\"}");
        queue("{\"id\":\"9\"}");
        // Ids are comma-separated; cancelling 3 and 7 leaves only the alarm for 9.
        LocalNotification._CancelLocalNotifications(activity, "3,7");
        assertEquals(1, alarms.getScheduledAlarms().size());
        LocalNotification._CancelAllLocalNotifications(activity);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(storedIds().isEmpty());

        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        manager.notify(1, new Notification());
        // Clearing also removes a notification posted outside the plugin.
        LocalNotification._ClearNotifications(activity);
        assertEquals(0, shadowOf(manager).size());

        // The badging flag is persisted as a boolean in the same preferences file.
        LocalNotification._EnableBadging(activity, true);
        assertTrue(activity.getSharedPreferences("com.drasaro.apps.LocalNotif", 0)
                .getBoolean(LocalNotification.badgingEnabledPrefKey, false));
    }

    @Test
    public void badgeCountIsKeptInPreferences() {
        // The count lives in preferences, so a badger built on the application context sees the
        // two additions made through the activity.
        DefaultBadger badger = new DefaultBadger(activity);
        badger.addBadge();
        badger.addBadge();
        assertEquals(2, new DefaultBadger(activity.getApplicationContext()).getBadgeCount());
        // setBadgeCount overwrites the count rather than adding to it, and clearBadges resets it
        // to 0.
        badger.setBadgeCount(5);
        assertEquals(5, badger.getBadgeCount());
        badger.clearBadges();
        assertEquals(0, badger.getBadgeCount());
    }
}
