// Stand-in for the Play store's review token (the review service is not rebuilt here).
package com.google.android.play.core.review;

public class ReviewInfo {
}
