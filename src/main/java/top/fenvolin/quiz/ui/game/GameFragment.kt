/*
 * Draws one button per answer for the question that matches the argument category and the stored
 * level. A wrong answer turns its button red. An ok result under "result" raises the stored level
 * and redraws, so the next question follows on the same screen.
 */
package top.fenvolin.quiz.ui.game

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import top.fenvolin.quiz.R
import top.fenvolin.quiz.data.QuizData
import top.fenvolin.quiz.data.models.User

/** Asks the category's question for the user's level; the right answer opens the results. */
class GameFragment : Fragment(R.layout.fragment_game) {
    /**
     * The category arrives under "id", as SubsFragmentDirections sends it.
     */
    private val category get() = requireArguments().getInt("id")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A result left by a results screen that went home belongs to no game.
        parentFragmentManager.clearFragmentResult("result")
        // Tied to this fragment's lifecycle, so a result set while the results screen is shown
        // arrives when this fragment is started again.
        parentFragmentManager.setFragmentResultListener("result", this) { _, result ->
            if (result.getBoolean("ok")) {
                val user = User(requireContext())
                // For example, level 1 becomes 2; if no question has level 2, the next draw shows
                // category_done.
                user.setLevel(category, user.level(category) + 1)
                view?.let(::show)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = show(view)

    private fun show(view: View) {
        val level = User(requireContext()).level(category)
        val question = QuizData.questions(requireContext()).firstOrNull { it.category == category && it.level == level }
        view.findViewById<TextView>(R.id.question_text).text = question?.question ?: getString(R.string.category_done)
        val answers = view.findViewById<LinearLayout>(R.id.answers)
        // Needed because show runs again on the same view after a level-up.
        answers.removeAllViews()
        question?.answers?.forEachIndexed { index, answer ->
            answers.addView(Button(context).apply {
                text = answer
                setOnClickListener {
                    if (index != question.right) setBackgroundColor(Color.RED)
                    else findNavController().navigate(
                        R.id.resultsFragment, bundleOf("category" to category, "id" to question.id, "level" to level)
                    )
                }
            })
        }
    }
}
