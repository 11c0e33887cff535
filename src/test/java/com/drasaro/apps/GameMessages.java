package com.drasaro.apps;

import android.os.Looper;

import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/** Reads back the messages that the game received through the Unity stand-in's log. */
public final class GameMessages {
    private GameMessages() {
    }

    /** The payload of the last message sent to object.method, or null when none was sent. */
    public static String last(String objectAndMethod) {
        // Idles first so that messages posted to the main looper are logged before reading.
        shadowOf(Looper.getMainLooper()).idle();
        String found = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // Log lines read "object.method payload". The trailing space keeps "A.b" from matching
            // "A.bc", and the last match wins.
            if (item.msg.startsWith(objectAndMethod + " ")) {
                found = item.msg.substring(objectAndMethod.length() + 1);
            }
        }
        return found;
    }

    /** How many messages were sent to object.method. */
    public static int count(String objectAndMethod) {
        shadowOf(Looper.getMainLooper()).idle();
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith(objectAndMethod + " ")) {
                count++;
            }
        }
        return count;
    }
}
