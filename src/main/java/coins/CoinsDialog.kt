/*
 * A video offer that adds VIDEO_COINS coins, so 20 coins become 30; its tag and result key are
 * both "coins".
 */
package coins

import androidx.fragment.app.FragmentManager
import base.VideoDialog
import top.fenvolin.quiz.R
import top.fenvolin.quiz.data.models.User

class CoinsDialog : VideoDialog("coins", R.string.coins_dialog_message) {
    override fun credit(user: User) {
        user.coins += VIDEO_COINS
    }

    companion object {
        const val VIDEO_COINS = 10

        fun show(fm: FragmentManager) = CoinsDialog().show(fm, "coins")
    }
}
