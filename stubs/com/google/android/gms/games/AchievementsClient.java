// Stand-in for Play Games' AchievementsClient (not rebuilt here): the game's achievements, as a test defines them.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AchievementsClient {
    private static final Map<String, Integer> states = new LinkedHashMap<String, Integer>();

    AchievementsClient() {
    }

    /** The games console's part, for tests: makes these ids the game's achievements, all revealed. */
    public static void defineAchievements(String... ids) {
        states.clear();
        for (String id : ids) {
            states.put(id, Achievement.STATE_REVEALED);
        }
    }

    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        List<Achievement> achievements = new ArrayList<Achievement>();
        for (Map.Entry<String, Integer> e : states.entrySet()) {
            achievements.add(new Achievement(e.getKey(), e.getValue()));
        }
        return Tasks.forResult(new AnnotatedData<AchievementBuffer>(new AchievementBuffer(achievements)));
    }

    public void unlock(String id) {
        if (states.containsKey(id)) {
            states.put(id, Achievement.STATE_UNLOCKED);
        }
    }

    /** The achievements screen's intent. */
    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
    }
}
