package com.galnonia.lovequotesmessages.util;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;

/**
 * Shows the Play in-app review once its request has been granted (AppUtils.reviewManager, the
 * ReviewManager that asked); a refused request is only logged.
 */
public class ReviewCompleteListener implements OnCompleteListener<ReviewInfo> {
    private final Activity activity;

    public ReviewCompleteListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(@NonNull Task<ReviewInfo> task) {
        try {
            // The review flow is launched on this activity, so a finishing one is skipped;
            // reviewManager is a static field and may still be null.
            if (task.isSuccessful() && AppUtils.reviewManager != null && !activity.isFinishing()) {
                AppUtils.reviewManager.launchReviewFlow(activity, task.getResult());
            } else if (task.getException() != null) {
                AppUtils.logException(task.getException());
            }
        } catch (Exception e) {
            // Anything thrown while asking or launching is only logged, so a review problem never
            // ends the caller.
            AppUtils.logException(e);
        }
    }
}
