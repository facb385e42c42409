// Stand-in for the rewarded-video ad service, which can't be had here: it shows no video and
// reports it as watched at once.
package ads

import android.app.Activity

object RewardedVideo {
    fun show(activity: Activity, onRewarded: () -> Unit) = onRewarded()
}
