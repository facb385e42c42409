/*
 * Shows a question's result screen and its follow-up actions. On view creation it posts a fragment
 * result, wires the buttons, loads the question named by the navigation arguments, and starts
 * collecting reward events. The question held in the view model feeds the support email and the
 * wiki link, so those actions do nothing until it has loaded. Any reward other than None opens a
 * SheetDialog whose bound variables carry a title, an emoji-processed message and two click
 * commands. Each click handler records a click event in its own coroutine, so navigation and
 * intents never wait for tracking.
 */
package top.fenvolin.quiz.ui.game

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.app.ShareCompat
import androidx.core.os.bundleOf
import androidx.emoji2.text.EmojiCompat
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import results.ResultsFragmentArgs
import results.ResultsViewModel
import top.fenvolin.quiz.R
import base.BaseFragment
import base.SheetDialog
import top.fenvolin.quiz.data.models.RewardType
import top.fenvolin.quiz.ui.MainActivity
import analytics.Tracker
import analytics.EventType
import analytics.TrackEvent
import actions.ClickCommand
import analytics.Logger
import databinding.FragmentResultsBinding

class ResultsFragment : BaseFragment<ResultsViewModel, FragmentResultsBinding>() {

    override val viewModelClass = ResultsViewModel::class.java
    override val layoutId = R.layout.fragment_results
    override val variableId = 37

    // Opens email client to send question support email
    private fun sendSupportEmail() {
        activity?.let {
            // If the question has not loaded yet, no chooser is shown. The body is the support
            // text followed by a line such as "12. What is…" for a question with id 12.
            viewModel.question.value?.let { question ->
                ShareCompat.IntentBuilder.from(it)
                    .setType("message/rfc822")
                    .addEmailTo("support@mail.example")
                    .setSubject("Question Support")
                    .setText(
                        getString(R.string.support_email_body) + "\n${question.id}. ${question.question}\n\n",
                    )
                    .setChooserTitle("Send email")
                    .startChooser()
            }
        }
    }

    // Navigates to home when home button clicked
    private fun onHomeClick(view: View) {
        // Tracking is launched rather than awaited, so goHome runs at once.
        lifecycleScope.launch { Tracker.track(TrackEvent(EventType.CLICK)) }
        (activity as MainActivity).goHome()
    }

    // Sends email for question feedback
    private fun onFeedbackClick(view: View) {
        lifecycleScope.launch { Tracker.track(TrackEvent(EventType.CLICK)) }
        sendSupportEmail()
    }

    // Reports the wiki visit and opens the wiki link when wiki button pressed
    private fun onWikiClick(view: View) {
        lifecycleScope.launch { Tracker.track(TrackEvent(EventType.CLICK)) }
        // Both the wiki report and the link need the loaded question. A question with a null wiki
        // is still reported but opens nothing.
        viewModel.question.value?.let {
            viewModel.reportWikiOpened(it.category, it.id)
            it.wiki?.let { wikiLink -> openUrl(wikiLink) }
        }
    }

    // Sends email for question feedback
    private fun onEmailClick(view: View) {
        lifecycleScope.launch { Tracker.track(TrackEvent(EventType.CLICK)) }
        sendSupportEmail()
    }

    // Opens URL in browser
    private fun openUrl(url: String) {
        // startActivity throws ActivityNotFoundException when no installed app handles the URI;
        // that case is only logged.
        try {
            val browserIntent = Intent(Intent.ACTION_VIEW)
            browserIntent.data = Uri.parse(url)
            startActivity(browserIntent)
        } catch (ex: Exception) {
            Logger.log(this, "Not supported!")
        }
    }

    // Displays reward dialog bound to reward data and actions
    private fun showRewardDialog(rewardType: RewardType) {
        val dialog = SheetDialog(context)
        val binding = dialog.bind(R.layout.dialog_reward) {
            // Whatever triggers this bind callback, it sets the same claimed flag as the cancel
            // command.
            viewModel.rewardClaimed.value = true
        }
        binding?.let {
            // Set cancel action for dialog
            it.setVariable(8, ClickCommand {
                dialog.dismiss()
                lifecycleScope.launch { Tracker.track(TrackEvent(EventType.CLICK)) }
                viewModel.rewardClaimed.value = true
            })
            // Set confirm action for dialog
            it.setVariable(1, ClickCommand {
                // Dismissing before navigating home ensures the dialog is not left attached to the
                // activity being navigated from.
                dialog.dismiss()
                lifecycleScope.launch { Tracker.track(TrackEvent(EventType.CLICK)) }
                viewModel.navigateHome(requireActivity())
            })
            // Determine reward title text
            when (rewardType) {
                is RewardType.Lives -> it.setVariable(33, getString(R.string.reward_lives_title))
                is RewardType.Coins -> it.setVariable(33, getString(R.string.reward_coins_title))
                is RewardType.Mixed -> it.setVariable(33, getString(R.string.reward_mixed_title))
                is RewardType.None -> {}
            }

            // Build formatted reward message
            val messageText = when (rewardType) {
                is RewardType.Lives -> getString(R.string.reward_lives_message, rewardType.lives)
                is RewardType.Coins -> getString(R.string.reward_coins_message, rewardType.coins)
                is RewardType.Mixed -> getString(
                    R.string.reward_mixed_message,
                    rewardType.lives,
                    rewardType.coins
                )
                is RewardType.None -> ""
            }
            // Process emojis in reward message for display
            try {
                // EmojiCompat.get() throws when EmojiCompat was not initialised, and process can
                // fail before its font loads. The catch then binds the unprocessed text.
                it.setVariable(21, EmojiCompat.get().process(messageText))
            } catch (e: Exception) {
                e.printStackTrace()
                it.setVariable(21, messageText)
            }

            // Set confirm button text
            it.setVariable(5, getString(R.string.reward_confirm))
        }
        // Show reward dialog
        dialog.present()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The result is posted before argument checks, so the listener under "result" gets ok =
        // true even when the screen then leaves for home.
        parentFragmentManager.setFragmentResult("result", bundleOf("ok" to true))

        binding?.apply {
            homeButton?.setOnClickListener(::onHomeClick)
            feedbackButton?.setOnClickListener(::onFeedbackClick)
        }

        // Without arguments, nothing is loaded and the activity returns home.
        arguments?.let { args ->
            val safeArgs = ResultsFragmentArgs.fromBundle(args)
            viewModel.loadQuestion(safeArgs.category, safeArgs.id, safeArgs.level)
        } ?: (activity as MainActivity).goHome()

        binding?.apply {
            wikiButton?.setOnClickListener(::onWikiClick)
            // setOnClickListener replaces the listener set earlier on the same button. Both
            // handlers track a click and send the support email.
            feedbackButton?.setOnClickListener(::onEmailClick)
        }

        // The user state is set before bindActivity, so anything bindActivity reads from userState
        // already sees the current user.
        viewModel.userState.value = appViewModel.user
        viewModel.bindActivity(requireActivity())

        // Observe reward flow and show reward dialog when needed
        viewLifecycleOwner.lifecycleScope.launch {
            // Collecting in the view lifecycle scope stops when the view is destroyed, so no
            // dialog is shown for a detached view.
            viewModel.rewardEvents.flow.collect { reward ->
                if (reward != RewardType.None.INSTANCE) {
                    showRewardDialog(reward)
                }
            }
        }
    }
}
