/*
 * Navigation actions from the categories screen.
 */
package top.fenvolin.quiz.ui.categories.sub

import androidx.core.os.bundleOf
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import top.fenvolin.quiz.R

object SubsFragmentDirections {
    fun actionSubsFragmentToGame(id: Int): NavDirections = object : NavDirections {
        override fun getActionId() = R.id.action_subsFragment_to_game
        // The category travels under "id", the key GameFragment reads as its category.
        override fun getArguments() = bundleOf("id" to id)
    }

    fun actionSubsFragmentToMoreAppsFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_subsFragment_to_moreAppsFragment)
}
