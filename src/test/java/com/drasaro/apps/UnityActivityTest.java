/*
 * Robolectric tests that drive UnityActivity through its lifecycle and check what reaches the game
 * side. Launch and new-intent extras are forwarded as messages and saved to shared preferences,
 * memory callbacks are counted, and the progress dialog and back key are exercised. Game messages
 * are read back by their "Object.Method" key through GameMessages, so each assertion depends on
 * the game-object name held in AndroidUtils.
 */
package com.drasaro.apps;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.quadebex.otogi.AndroidUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UnityActivityTest {
    /**
     * Shared-preferences file the activity writes launch data into; the tests open it with mode 0
     * to read LocalNotifData back.
     */
    private static final String PREFS = "com.drasaro.apps.v2.playerprefs";

    /**
     * Builds the package's own launch intent, so each activity starts as if opened from the
     * launcher, and each test adds its extras on top.
     */
    private static Intent launchIntent() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    @After
    public void tearDown() {
        // The game-object name is static in AndroidUtils, so without this reset the next test
        // would start with "Push" already set.
        AndroidUtils.unSetUnityGoName();
    }

    @Test
    public void startCreatesChannelAndHandsLaunchExtrasToGame() throws Exception {
        // Set before the activity is built, so the gcm extra read during startup has a target and
        // arrives as Push.ReceivePushNotification.
        AndroidUtils.setUnityGoName("Push");
        Intent launch = launchIntent().putExtra("gcm", "{\"push\":1}").putExtra("userInfo", "{\"a\":\"b\"}");
        UnityActivity activity = Robolectric.buildActivity(UnityActivity.class, launch).setup().get();

        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel(activity.getString(R.string.notification_channel_id)));
        assertEquals("{\"push\":1}", GameMessages.last("Push.ReceivePushNotification"));
        // The stored JSON holds the userInfo pair a=b plus a unix field added by the activity, so
        // the test checks only that unix is present, not its value.
        JSONObject stored = new JSONObject(activity.getSharedPreferences(PREFS, 0).getString("LocalNotifData", null));
        assertEquals("b", stored.getString("a"));
        assertTrue(stored.has("unix"));
    }

    @Test
    public void newIntentWithoutGameObjectDropsPushAndOnlyLogsBadUserInfo() {
        UnityActivity activity = Robolectric.buildActivity(UnityActivity.class, launchIntent()).setup().get();
        // With no game object set, the gcm payload has nowhere to go and the userInfo that is not
        // JSON is not stored, so there is no message under a null-named key and no LocalNotifData.
        activity.onNewIntent(new Intent().putExtra("gcm", "{}").putExtra("userInfo", "not json"));
        assertNull(GameMessages.last("null.ReceivePushNotification"));
        assertFalse(activity.getSharedPreferences(PREFS, 0).contains("LocalNotifData"));

        // Once a name is set, the same activity forwards the next intent and stores even an empty
        // userInfo object.
        AndroidUtils.setUnityGoName("Push");
        activity.onNewIntent(new Intent().putExtra("gcm", "{\"again\":2}").putExtra("userInfo", "{}"));
        assertEquals("{\"again\":2}", GameMessages.last("Push.ReceivePushNotification"));
        assertTrue(activity.getSharedPreferences(PREFS, 0).contains("LocalNotifData"));
    }

    @Test
    public void resumeAndPauseReachApplication() {
        ActivityController<UnityActivity> controller = Robolectric.buildActivity(UnityActivity.class, launchIntent()).setup();
        // Visibility is held statically in UnityApplication: the resume in setup turns it on and
        // pause turns it off.
        assertTrue(UnityApplication.isActivityVisible());
        controller.pause();
        assertFalse(UnityApplication.isActivityVisible());
    }

    @Test
    public void lowMemoryAndTrimMemoryWarnManagers() {
        UnityActivity activity = Robolectric.buildActivity(UnityActivity.class, launchIntent()).setup().get();
        activity.onLowMemory();
        // Each callback, including onTrimMemory at level 5, sends one memory warning, which gives
        // the count of 2.
        activity.onTrimMemory(5);
        assertEquals(2, GameMessages.count("Managers.appDidReceiveMemoryWarning"));
    }

    @Test
    public void progressDialogShowsLoadingUntilHiddenOrStopped() {
        ActivityController<UnityActivity> controller = Robolectric.buildActivity(UnityActivity.class, launchIntent()).setup();
        UnityActivity activity = controller.get();
        activity.showProgressDialog();
        // The dialog is found through Robolectric's latest-dialog record, and its text sits in the
        // standard android.R.id.message view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.loading), message.getText().toString());
        activity.hideProgressDialog();
        assertFalse(dialog.isShowing());

        // The assertion below checks the first dialog object again, so it relies on show reusing
        // one instance; pause and stop must dismiss it.
        activity.showProgressDialog();
        controller.pause().stop();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backButtonDoesNothing() {
        UnityActivity activity = Robolectric.buildActivity(UnityActivity.class, launchIntent()).setup().get();
        // Back press is expected to be swallowed, so the activity must not start finishing.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }
}
