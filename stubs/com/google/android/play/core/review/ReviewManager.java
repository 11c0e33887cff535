// Stand-in for the Play store's in-app review flow (the service is not rebuilt here): a request
// gives a ReviewInfo, and the launch completes showing nothing, as the store may do.
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    public static final String TAG = "Review";

    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<ReviewInfo>(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Log.i(TAG, "review flow launched for " + activity.getClass().getName());
        return new Task<Void>(null);
    }
}
