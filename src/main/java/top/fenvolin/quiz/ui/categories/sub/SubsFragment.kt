/*
 * Shows a list of categories through the view model's adapter, with coin and lives counters in the
 * header, and routes each tap. An unlocked category opens the game when the player has lives or
 * unlimited lives. A locked one is stored as pending and a dialog is offered. The coins and lives
 * dialogs report back through child fragment results keyed "coins" and "lives", and an "ok" result
 * refreshes the view model and plays a reveal on the matching counter. Click analytics are
 * launched on the lifecycle scope, so handlers carry on without waiting for them.
 */
package top.fenvolin.quiz.ui.categories.sub

import actions.ClickCommand
import analytics.EventType
import analytics.TrackEvent
import analytics.Tracker
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseFragment
import base.SheetDialog
import coins.CoinsDialog
import databinding.SubsBinding
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import lives.LivesDialog
import subs.SubsFragmentArgs
import subs.SubsViewModel
import top.fenvolin.quiz.R
import top.fenvolin.quiz.data.models.Category
import top.fenvolin.quiz.ui.MainActivity

class SubsFragment : BaseFragment<SubsViewModel, SubsBinding>() {
    override val viewModelClass = SubsViewModel::class.java
    override val layoutId = R.layout.fragment_subs
    override val variableId = 37

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, so the data is reloaded after the game or a dialog
        // changes it.
        viewModel.load()
        viewModel.refresh()
        // Re-read from the shared user here because the category tap handler checks this flag when
        // it decides whether lives are needed.
        viewModel.unlimitedLives.set(appViewModel.user.hasUnlimitedLives)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.categoriesList?.layoutManager = LinearLayoutManager(context)
        binding?.categoriesList?.adapter = viewModel.adapter
        // Redraws whatever the adapter already holds, since the view model and adapter can outlive
        // a recreated view.
        viewModel.adapter.notifyDataSetChanged()

        // Observers are tied to the view lifecycle, so they stop when the view is destroyed rather
        // than when the fragment is.
        viewModel.coinsEvent.observe(viewLifecycleOwner) {
            onCoinsChanged(it)
        }
        viewModel.livesEvent.observe(viewLifecycleOwner) {
            onLivesChanged(it)
        }

        binding?.homeView?.setOnClickListener {
            onHomeClicked(it)
        }
        binding?.livesView?.setOnClickListener {
            onLivesClicked(it)
        }
        binding?.coinsView?.setOnClickListener {
            onCoinsClicked(it)
        }

        viewModel.adapter.setOnSelect {
            lifecycleScope.launch {
                Tracker.track(TrackEvent(EventType.CLICK))
            }

            if (viewModel.isCategoryUnlocked(it.id)) {
                // With lives 0 and unlimited false the lives dialog is shown. With lives 0 and
                // unlimited true the game opens anyway.
                if (viewModel.lives <= 0 && !viewModel.unlimitedLives.get())
                    showLivesDialog()
                else {
                    viewModel.onCategoryOpened(it.id)
                    val activity = this.activity as MainActivity
                    activity.navigateTo(SubsFragmentDirections.actionSubsFragmentToGame(it.id))
                }
            } else {
                // The pending category is recorded before the dialog opens, so it is set whatever
                // the user picks there.
                viewModel.setPendingCategory(it.id)
                showGetMoreDialog()
            }
        }
        viewModel.adapter.setOnInfo {
            lifecycleScope.launch {
                Tracker.track(TrackEvent(EventType.CLICK))
            }
            showCategoryDialog(it)
        }

        // Applied after the adapter and callbacks are wired, and skipped entirely when the
        // fragment has no arguments.
        arguments?.let {
            val args = SubsFragmentArgs.fromBundle(it)
            viewModel.setCategory(args.categoryId)
        }
    }

    private fun onCoinsChanged(coins: Int) {
        // The value is passed to the view model and also to the observable field that the layout
        // shows.
        viewModel.setCoins(coins)
        viewModel.coinsCount.set(coins)
    }

    private fun onLivesChanged(lives: Int) {
        viewModel.livesCount.set(lives)
    }

    private fun onHomeClicked(v: View) {
        lifecycleScope.launch {
            Tracker.track(TrackEvent(EventType.CLICK))
        }

        val activity = this.activity as MainActivity
        activity.goHome()
    }

    private fun onLivesClicked(v: View) {
        lifecycleScope.launch {
            Tracker.track(TrackEvent(EventType.CLICK))
        }

        showLivesDialog()
    }

    private fun onCoinsClicked(v: View) {
        lifecycleScope.launch {
            Tracker.track(TrackEvent(EventType.CLICK))
        }

        showCoinsDialog()
    }

    private fun showCategoryDialog(category: Category) {
        val dialog = SheetDialog(context)
        dialog.bind(R.layout.dialog_buy_category)?.apply {
            // Only this command closes the sheet without further effect. The second command also
            // buys the category.
            setVariable(8, ClickCommand {
                dialog.dismiss()
                lifecycleScope.launch {
                    Tracker.track(TrackEvent(EventType.CLICK))
                }
            })
            setVariable(1, ClickCommand {
                dialog.dismiss()
                lifecycleScope.launch {
                    Tracker.track(TrackEvent(EventType.CLICK))
                }

                // The purchase is requested after the dialog is dismissed.
                viewModel.buyCategory(category)
            })
            setVariable(33, getString(R.string.buy_category_button))
            setVariable(21, getString(R.string.buy_category_title, category.title))
            setVariable(5, getString(R.string.buy_category_description))
        }
        dialog.present()
    }

    private fun showGetMoreDialog() {
        val dialog = SheetDialog(context)
        dialog.bind(R.layout.dialog_more_apps)?.apply {
            setVariable(23, ClickCommand {
                dialog.dismiss()

                lifecycleScope.launch {
                    Tracker.track(TrackEvent(EventType.CLICK))
                }
            })
            setVariable(22, ClickCommand {
                dialog.dismiss()

                lifecycleScope.launch {
                    Tracker.track(TrackEvent(EventType.CLICK))
                }

                // The qualified receiver is needed because inside apply, this refers to the bound
                // dialog layout.
                val activity = this@SubsFragment.activity as MainActivity
                activity.navigateTo(SubsFragmentDirections.actionSubsFragmentToMoreAppsFragment())
            })
        }
        dialog.present()
    }

    private fun showCoinsDialog() {
        // The listener is registered before the dialog is shown, with this fragment as lifecycle
        // owner, so the result is delivered only while the fragment is started.
        childFragmentManager.setFragmentResultListener("coins", this) { k, b ->
            onCoinsResult(k, b)
        }
        CoinsDialog.show(childFragmentManager)
    }

    private fun onCoinsResult(k: String, b: Bundle) {
        // Clearing both the listener and any stored result makes each dialog a one-shot exchange,
        // and the next showCoinsDialog registers again.
        childFragmentManager.clearFragmentResultListener("coins")
        childFragmentManager.clearFragmentResult("coins")

        // getBoolean returns false when "ok" is absent, so a missing flag counts as cancelled.
        if (k == "coins" && b.getBoolean("ok")) {
            viewModel.refresh()
            lifecycleScope.launch {
                // The reveal waits 200 ms. By then the view may be gone, hence the null-safe
                // binding access and the caught exception.
                delay(200)
                try {
                    binding?.coinsView?.let { revealLayout(it, R.color.reveal_color, false) }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun showLivesDialog() {
        childFragmentManager.setFragmentResultListener("lives", this) { k, b ->
            onLivesResult(k, b)
        }
        LivesDialog.show(childFragmentManager)
    }

    private fun onLivesResult(k: String, b: Bundle) {
        // Same one-shot handling as onCoinsResult, but for the lives dialog and counter.
        childFragmentManager.clearFragmentResultListener("lives")
        childFragmentManager.clearFragmentResult("lives")

        if (k == "lives" && b.getBoolean("ok")) {
            viewModel.refresh()
            lifecycleScope.launch {
                delay(200)
                try {
                    binding?.livesView?.let { revealLayout(it, R.color.reveal_color, false) }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
