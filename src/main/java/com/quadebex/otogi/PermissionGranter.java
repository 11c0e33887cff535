/*
 * Checks and requests Android runtime permissions for Unity, and hashes single entries inside an
 * APK. Callers pass a small integer, which getPermissionStringFromEnum maps to a permission name.
 * grantPermission answers at once below API 23 or when the permission is already held. Otherwise
 * it adds a PermissionRequestFragment with no view, which asks on start, sends the outcome to the
 * "PermissionGranter" object's permissionRequestCallback, and removes itself.
 */
package com.quadebex.otogi;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class PermissionGranter {
    private static final String PERMISSION_DENIED = "PERMISSION_DENIED";
    private static final String PERMISSION_GRANTED = "PERMISSION_GRANTED";
    private static final String UNITY_CALLBACK_METHOD_NAME = "permissionRequestCallback";
    private static final String UNITY_CALLBACK_GO_NAME = "PermissionGranter";

    public static final String TAG = "PermissionGranter";

    /**
     * Reads and hashes only the first entry whose name matches exactly; a missing entry and any
     * failure both return an empty array, so callers cannot tell them apart.
     */
    public static byte[] getEntryContentSHA1(Activity activity, String apkPath, String entryKey) {
        // Closing the jar also closes the entry stream read from it.
        try (JarFile jarFile = new JarFile(new File(apkPath), false)) {
            Enumeration<? extends JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                if (entryKey.equals(entry.getName())) {
                    InputStream in = jarFile.getInputStream(entry);
                    byte[] all = readAll(in);
                    MessageDigest digest = MessageDigest.getInstance("SHA1");
                    return digest.digest(all);
                }
            }
            Log.d(TAG, "no entry " + entryKey);
        } catch (Throwable e) {
            Log.d(TAG, e.toString());
        }
        return new byte[0];
    }

    /**
     * Reads to the end of the stream in 4 KB chunks and keeps the whole entry in memory.
     */
    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();

        byte[] bytes = new byte[4096];
        int len;
        while ((len = in.read(bytes, 0, bytes.length)) != -1) {
            bout.write(bytes, 0, len);
        }

        return bout.toByteArray();
    }

    /**
     * Below API 23 permissions are granted at install, so it always reports granted there.
     */
    public static String getCurrentPermission(Activity activity, int permissionEnum) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return PERMISSION_GRANTED;

        String requestedPermission = getPermissionStringFromEnum(permissionEnum);

        if (activity.checkCallingOrSelfPermission(requestedPermission) == PackageManager.PERMISSION_GRANTED) {
            return PERMISSION_GRANTED;
        } else {
            return PERMISSION_DENIED;
        }
    }

    /**
     * False below API 23, where there is no runtime prompt to explain.
     */
    public static boolean shouldShowRequestPermission(Activity activity, int permissionEnum) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return false;

        String requestedPermission = getPermissionStringFromEnum(permissionEnum);

        return activity.shouldShowRequestPermissionRationale(requestedPermission);
    }

    /**
     * The answer reaches Unity only as a callback message, either straight away or later from the
     * fragment.
     */
    public static void grantPermission(Activity activity, int permissionEnum) {
        Log.i(TAG, "grant Permission " + permissionEnum);
        Log.i(TAG, "build sdk ver = " + Build.VERSION.SDK_INT);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            UnityPlayer.UnitySendMessage(UNITY_CALLBACK_GO_NAME, UNITY_CALLBACK_METHOD_NAME, PERMISSION_GRANTED);
            return;
        }

        // Any exception while checking or adding the fragment is reported to Unity as
        // PERMISSION_DENIED.
        try {
            final String requestedPermission = getPermissionStringFromEnum(permissionEnum);
            if (activity.checkCallingOrSelfPermission(requestedPermission) == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "already granted " + permissionEnum);
                UnityPlayer.UnitySendMessage(UNITY_CALLBACK_GO_NAME, UNITY_CALLBACK_METHOD_NAME, PERMISSION_GRANTED);
                return;
            }

            final FragmentManager fragamentManager = activity.getFragmentManager();
            final PermissionRequestFragment fragment = new PermissionRequestFragment();
            // The nested class's private fields are set directly; this must happen before the
            // commit, because onStart reads them.
            fragment.requestedPermission = requestedPermission;
            fragment.permissionEnum = permissionEnum;

            FragmentTransaction fragamentTransaction = fragamentManager.beginTransaction();
            // Container id 0 adds the fragment without a view; it exists only to run the
            // permission request.
            fragamentTransaction.add(0, fragment);
            fragamentTransaction.commit();
        } catch (Exception e) {
            Log.w(TAG, String.format("Unable to request permission: %s", e.getMessage()));
            UnityPlayer.UnitySendMessage(UNITY_CALLBACK_GO_NAME, UNITY_CALLBACK_METHOD_NAME, PERMISSION_DENIED);
        }
    }

    /**
     * Requests one permission when started and sends the user's choice to Unity. The framework
     * adds only fragments of public static classes.
     */
    public static class PermissionRequestFragment extends Fragment {
        private String requestedPermission;
        private int permissionEnum;

        @Override
        public void onStart() {
            super.onStart();

            String[] permissions = new String[]{requestedPermission};
            Log.i(TAG, "fragment start " + permissions);
            // permissionEnum doubles as the request code, and onRequestPermissionsResult checks
            // it.
            requestPermissions(permissions, permissionEnum);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            Log.i(TAG, "onRequestPermissionsResult " + requestCode);
            // A result with another request code is ignored and leaves the fragment attached.
            if (requestCode != permissionEnum) {
                return;
            }

            // An empty grantResults, which the framework gives when the request is interrupted,
            // counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, PERMISSION_GRANTED);
                UnityPlayer.UnitySendMessage(UNITY_CALLBACK_GO_NAME, UNITY_CALLBACK_METHOD_NAME, PERMISSION_GRANTED);
            } else {
                Log.i(TAG, PERMISSION_DENIED);
                UnityPlayer.UnitySendMessage(UNITY_CALLBACK_GO_NAME, UNITY_CALLBACK_METHOD_NAME, PERMISSION_DENIED);
            }

            // Removes itself once the answer is sent, so the next request adds a fresh fragment.
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.remove(this);
            fragmentTransaction.commit();
        }
    }

    /**
     * Codes 0, 1 and 2 map to write external storage, read phone state and get accounts; any other
     * code gives null.
     */
    public static String getPermissionStringFromEnum(int permissionEnum) {
        switch (permissionEnum) {
            case 0:
                return Manifest.permission.WRITE_EXTERNAL_STORAGE;
            case 1:
                return Manifest.permission.READ_PHONE_STATE;
            case 2:
                return Manifest.permission.GET_ACCOUNTS;
            default:
                return null;
        }
    }
}
