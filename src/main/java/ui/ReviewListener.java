/*
 * Receives the ReviewInfo from a successful request and hands it, with the stored activity, to
 * ReviewManager.launchReviewFlow, so the rating sheet opens over that activity.
 */
package ui;

import com.belnono.tunnel.activities.MainActivity;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.gms.tasks.OnSuccessListener;

/** Launches the review flow with the ReviewInfo it gets. */
public class ReviewListener implements OnSuccessListener<ReviewInfo> {
    public final MainActivity activity;
    public final ReviewManager manager;

    public ReviewListener(MainActivity activity, ReviewManager manager) {
        this.activity = activity;
        this.manager = manager;
    }

    @Override
    public void onSuccess(ReviewInfo info) {
        // The Task returned here is dropped, so nothing observes when the flow ends.
        manager.launchReviewFlow(activity, info);
    }
}
