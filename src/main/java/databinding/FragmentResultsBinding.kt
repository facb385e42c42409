/*
 * Binds the results layout. A ResultsViewModel keeps question_text on the current question's text,
 * and any other value falls back to tag binding.
 */
package databinding

import android.view.View
import android.widget.TextView
import results.ResultsViewModel
import top.fenvolin.quiz.R

class FragmentResultsBinding(root: View) : ViewDataBinding(root) {
    val homeButton: View = root.findViewById(R.id.home_button)
    val feedbackButton: View = root.findViewById(R.id.feedback_button)
    val wikiButton: View = root.findViewById(R.id.wiki_button)
    private val questionText: TextView = root.findViewById(R.id.question_text)

    override fun setVariable(id: Int, value: Any?): Boolean {
        val viewModel = value as? ResultsViewModel ?: return super.setVariable(id, value)
        // Needs lifecycleOwner set beforehand; a null question clears the text.
        viewModel.question.observe(lifecycleOwner!!) { questionText.text = it?.question }
        return true
    }
}
