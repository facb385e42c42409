/*
 * Binds the categories layout, keeping the coins and lives texts on a SubsViewModel's observable
 * counts; any other value goes to tag binding.
 */
package databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.Observable
import androidx.recyclerview.widget.RecyclerView
import subs.SubsViewModel
import top.fenvolin.quiz.R

class SubsBinding(root: View) : ViewDataBinding(root) {
    val categoriesList: RecyclerView = root.findViewById(R.id.categories_list)
    val homeView: View = root.findViewById(R.id.home_view)
    val livesView: TextView = root.findViewById(R.id.lives_view)
    val coinsView: TextView = root.findViewById(R.id.coins_view)

    override fun setVariable(id: Int, value: Any?): Boolean {
        val viewModel = value as? SubsViewModel ?: return super.setVariable(id, value)
        // One callback serves all three observables, so any change redraws both texts; when lives
        // are unlimited, ∞ is shown instead of the count.
        val show = object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                coinsView.text = viewModel.coinsCount.get().toString()
                livesView.text = if (viewModel.unlimitedLives.get()) "∞" else viewModel.livesCount.get().toString()
            }
        }
        listOf<Observable>(viewModel.coinsCount, viewModel.livesCount, viewModel.unlimitedLives).forEach {
            it.addOnPropertyChangedCallback(show)
        }
        // Called once by hand so the texts show the current values before the first change.
        show.onPropertyChanged(null, 0)
        return true
    }
}
