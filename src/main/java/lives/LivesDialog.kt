/*
 * A video offer that adds one life, so 3 lives become 4; its tag and result key are both "lives".
 */
package lives

import androidx.fragment.app.FragmentManager
import base.VideoDialog
import top.fenvolin.quiz.R
import top.fenvolin.quiz.data.models.User

class LivesDialog : VideoDialog("lives", R.string.lives_dialog_message) {
    override fun credit(user: User) {
        user.lives++
    }

    companion object {
        fun show(fm: FragmentManager) = LivesDialog().show(fm, "lives")
    }
}
