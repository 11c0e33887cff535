/*
 * Keeps an app badge count as one integer in private SharedPreferences, under the badgeCount key
 * in a file named after the package; increment, set, read and clear all go through that single
 * stored value.
 */
package com.drasaro.LocalNotifications.Badging;

import android.content.Context;
import android.content.SharedPreferences;

public class DefaultBadger {
    protected static final String TAG = "Badging";
    protected static final String BADGE_COUNT_PREF_KEY = "badgeCount";

    protected Context _context;

    public DefaultBadger(Context context) {
        _context = context;
    }

    public void addBadge()
    {
        // Read-then-write: a stored 3 becomes 4, and with nothing stored the read gives 0, so the
        // first call stores 1.
        setBadgeCount(getBadgeCount()+1);
    }

    public void setBadgeCount(int count)
    {
        storeBadgeCountInSharedPreferences(count);
    }

    public int getBadgeCount()
    {
        return getBadgeCountFromSharedPreferences();
    }

    public void clearBadges()
    {
        setBadgeCount(0);
    }


    final protected void storeBadgeCountInSharedPreferences(int count)
    {
        SharedPreferences store = _context.getSharedPreferences(_context.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        // If no store is returned, the count is not saved and nothing signals it.
        if(store != null) {
            SharedPreferences.Editor edit = store.edit();
            edit.putInt(BADGE_COUNT_PREF_KEY, count);
            // commit writes synchronously, so a following getBadgeCount already sees the new
            // value.
            edit.commit();
        }
    }

    final protected int getBadgeCountFromSharedPreferences()
    {
        int result = 0;
        String packageName = _context.getPackageName();
        SharedPreferences store = _context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
        if(store != null) {
            result = store.getInt(BADGE_COUNT_PREF_KEY, 0);
        }
        return result;
    }
}
