/*
 * Robolectric tests for device helpers called from the game: the Firebase messaging and token
 * services, the clipboard, vibration, the Play Services check, PermissionGranter and its jar entry
 * hash. A UnityActivity is built before each test because several helpers need a live activity or
 * its system services. tearDown clears the static game-object name so message routing starts empty
 * each time.
 */
package com.quadebex.otogi;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Vibrator;

import com.drasaro.apps.GameMessages;
import com.drasaro.apps.UnityActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.quadebex.cog.firebase.InstanceIDListenerServiceImpl;
import com.quadebex.cog.firebase.MyFirebaseMessagingService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {
    private UnityActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(UnityActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        AndroidUtils.unSetUnityGoName();
    }

    @Test
    public void pushMessageIsShownAndSentToGame() {
        // Messages go to Go.<method> only after this name is set.
        AndroidUtils.setUnityGoName("Go");
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Map<String, String> data = new HashMap<String, String>();
        data.put("userInfo", "{u}");
        data.put("localNotifID", "12");
        // A message with data and a notification posts a notification under id 12, taken from
        // localNotifID and titled T, and sends the body B to the game.
        service.onMessageReceived(new RemoteMessage("sender", data, new RemoteMessage.Notification("T", "B")));
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        assertEquals("T", shadowOf(manager).getNotification(12).extras.getCharSequence("android.title").toString());
        assertEquals("B", GameMessages.last("Go.OnMessageReceived"));

        // Without a notification part nothing new is posted or sent, so both counts stay at one.
        service.onMessageReceived(new RemoteMessage("sender", data, null));
        assertEquals(1, shadowOf(manager).size());
        assertEquals(1, GameMessages.count("Go.OnMessageReceived"));
    }

    @Test
    public void pushTokenIsHeldUntilGameObjectIsSetThenSentAtOnce() throws Exception {
        // A token refreshed before any game object is named is held, not sent.
        new InstanceIDListenerServiceImpl().onTokenRefresh();
        assertEquals(0, GameMessages.count("Go.OnTokenUpdated"));
        AndroidUtils.setUnityGoName("Go");
        // Setting the name twice still sends the held token only once, because the second set
        // finds nothing pending.
        AndroidUtils.setUnityGoName("Go");
        JSONObject token = new JSONObject(GameMessages.last("Go.OnTokenUpdated"));
        assertEquals(1, GameMessages.count("Go.OnTokenUpdated"));
        // The payload carries clientType 1 and the current Firebase token.
        assertEquals(1, token.getInt("clientType"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), token.getString("token"));
        // getPnToken sends the token again on request, which raises the count to 2.
        AndroidUtils.getPnToken();
        assertEquals(2, GameMessages.count("Go.OnTokenUpdated"));
    }

    @Test
    public void clipboardVibrationAndPlayServices() throws Exception {
        // An empty clipboard reads as null.
        assertNull(AndroidUtils.getTextFromClipboard(activity));
        AndroidUtils.copyTextToClipboard(activity, "code-42");
        assertEquals("code-42", AndroidUtils.getTextFromClipboard(activity));

        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        AndroidUtils.vibratePhoneLight(activity);
        // Light and medium vibration are both expected to last 60 ms.
        assertEquals(60, shadowOf(vibrator).getMilliseconds());
        AndroidUtils.vibratePhoneMedium(activity);
        assertEquals(60, shadowOf(vibrator).getMilliseconds());

        // The check returns false under this test runner.
        assertFalse(AndroidUtils.checkPlayService(activity));
    }

    @Test
    public void permissionsAreReadAndRequestedThroughFragment() {
        // Permission code 1 reads denied, and with no rationale to show the helper falls through
        // to a real request.
        assertEquals("PERMISSION_DENIED", PermissionGranter.getCurrentPermission(activity, 1));
        assertFalse(PermissionGranter.shouldShowRequestPermission(activity, 1));
        PermissionGranter.grantPermission(activity, 1);
        // The request goes through a fragment, so the main looper is idled before the permission
        // activity appears.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Result -1 is RESULT_OK; the denied answer inside it is forwarded to the game as
        // PERMISSION_DENIED.
        shadowOf(activity).receiveResult(request.intent, -1, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] {Manifest.permission.READ_PHONE_STATE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {PackageManager.PERMISSION_DENIED}));
        assertEquals("PERMISSION_DENIED", GameMessages.last("PermissionGranter.permissionRequestCallback"));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        assertEquals("PERMISSION_GRANTED", PermissionGranter.getCurrentPermission(activity, 2));
        // For a permission already held, grantPermission answers PERMISSION_GRANTED at once,
        // without a request.
        PermissionGranter.grantPermission(activity, 2);
        assertEquals("PERMISSION_GRANTED", GameMessages.last("PermissionGranter.permissionRequestCallback"));
    }

    @Test
    public void entrySha1OfJarOrEmpty() throws Exception {
        // Writes a one-entry jar into the cache directory. The expected value is the SHA-1 of the
        // entry's bytes. A missing entry or a missing file gives an empty array rather than an
        // error.
        File jar = new File(activity.getCacheDir(), "app.apk");
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
        out.putNextEntry(new JarEntry("classes.dex"));
        out.write("dex".getBytes("UTF-8"));
        out.close();
        byte[] expected = MessageDigest.getInstance("SHA-1").digest("dex".getBytes("UTF-8"));
        assertArrayEquals(expected, PermissionGranter.getEntryContentSHA1(activity, jar.getPath(), "classes.dex"));
        assertEquals(0, PermissionGranter.getEntryContentSHA1(activity, jar.getPath(), "missing").length);
        assertEquals(0, PermissionGranter.getEntryContentSHA1(activity, "/no/such.apk", "classes.dex").length);
    }
}
