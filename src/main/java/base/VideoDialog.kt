/*
 * Builds an alert whose positive button plays a rewarded video. The video's completion block lets
 * the subclass credit the user, then posts the result to the parent fragment manager.
 */
package base

import ads.RewardedVideo
import android.app.AlertDialog
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import top.fenvolin.quiz.R
import top.fenvolin.quiz.data.models.User

/** Offers a video that credits the user; when watched, the result [key] carries ok = true. */
abstract class VideoDialog(private val key: String, private val message: Int) : DialogFragment() {
    abstract fun credit(user: User)

    override fun onCreateDialog(savedInstanceState: Bundle?) = AlertDialog.Builder(requireContext())
        .setMessage(message)
        .setPositiveButton(R.string.watch_video) { _, _ ->
            val user = User(requireContext())
            // These are taken before the video starts, since the click dismisses the dialog and
            // the fragment may be detached when the block runs.
            val results = parentFragmentManager
            RewardedVideo.show(requireActivity()) {
                credit(user)
                results.setFragmentResult(key, bundleOf("ok" to true))
            }
        }
        .setNegativeButton(R.string.close, null)
        .create()
}
