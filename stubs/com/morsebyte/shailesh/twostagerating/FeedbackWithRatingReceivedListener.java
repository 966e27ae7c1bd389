// Stand-in for TwoStageRate's listener for a rating and the feedback text given after it.
package com.morsebyte.shailesh.twostagerating;

public interface FeedbackWithRatingReceivedListener {
    void onFeedbackReceived(float rating, String feedback);
}
