package com.drasaro.apps;

import android.content.Context;
import android.content.Intent;

import com.quadebex.otogi.AndroidStoreAliImpl;
import com.quadebex.otogi.AndroidUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start example (not part of the test run): launches UnityActivity from the launcher intent
 * with a push payload and a userInfo JSON, plays the game scripts' part for a few calls, and prints
 * what the game receives. Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        // Set before the activity is built, so calls made during launch already use this name.
        AndroidUtils.setUnityGoName("GameManager");
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent carries the "gcm" and "userInfo" extras the way a push tap would
        // deliver them.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                .putExtra("gcm", "{\"message\":\"Welcome back\"}")
                .putExtra("userInfo", "{\"reward\":\"daily\"}");
        UnityActivity activity = Robolectric.buildActivity(UnityActivity.class, launch).setup().get();

        AndroidStoreAliImpl store = AndroidStoreAliImpl.getInstance();
        store.initialize("StoreManager", "Alipay");
        store.startup("player-1");
        store.fetchItemInfo("gem_pack_small,gem_pack_large");

        // Prints every message logged under "Unity", the same tag GameMessages reads.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("game received: " + item.msg);
        }
        // The stored data is read from the "<package>.v2.playerprefs" file under the key
        // "LocalNotifData"; it prints null when nothing was stored.
        System.out.println("stored for the game: " + activity.getSharedPreferences(
                activity.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE).getString("LocalNotifData", null));
    }
}
