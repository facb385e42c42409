/*
 * Holds a results screen's state. loadQuestion finds the question and, if its reward is unclaimed,
 * queues that reward in rewardEvents. Setting rewardClaimed to true, as navigateHome does, credits
 * the reward through the observer that bindActivity installs. Claims are stored in User, so a
 * reward is credited at most once, even across screens.
 */
package results

import analytics.EventType
import analytics.TrackEvent
import analytics.Tracker
import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import top.fenvolin.quiz.data.QuizData
import top.fenvolin.quiz.data.models.Question
import top.fenvolin.quiz.data.models.RewardType
import top.fenvolin.quiz.data.models.User
import top.fenvolin.quiz.ui.MainActivity

/** Events kept until they are collected. */
class Events<T> {
    /**
     * UNLIMITED capacity keeps every event until it is collected, so trySend never fails for lack
     * of space; receiveAsFlow hands each event to one collector only.
     */
    private val channel = Channel<T>(Channel.UNLIMITED)
    val flow = channel.receiveAsFlow()

    fun send(event: T) = channel.trySend(event)
}

class ResultsViewModel(application: Application) : AndroidViewModel(application) {
    val question = MutableLiveData<Question?>()
    val userState = MutableLiveData(User(application))
    val rewardClaimed = MutableLiveData(false)
    val rewardEvents = Events<RewardType>()

    /** Shows the question and offers its reward unless it was claimed already. */
    fun loadQuestion(category: Int, id: Int, level: Int) {
        // Reads the whole question list and matches all three keys; with no match the question
        // becomes null and nothing is sent.
        val loaded = QuizData.questions(getApplication())
            .firstOrNull { it.category == category && it.id == id && it.level == level }
        question.value = loaded
        if (loaded != null && !userState.value!!.hasClaimed(loaded.id)) rewardEvents.send(loaded.reward)
    }

    fun bindActivity(activity: FragmentActivity) {
        // LiveData delivers the current value when the observer becomes active, so the initial
        // false does nothing.
        rewardClaimed.observe(activity) { if (it) creditReward() }
    }

    fun navigateHome(activity: FragmentActivity) {
        rewardClaimed.value = true
        (activity as MainActivity).goHome()
    }

    fun reportWikiOpened(category: Int, id: Int) {
        // Logged under the tag Tracker as the event's text, with data such as 2/4.
        viewModelScope.launch { Tracker.track(TrackEvent(EventType.WIKI, "$category/$id")) }
    }

    /** Credits the question's reward once. */
    private fun creditReward() {
        val question = question.value ?: return
        val user = userState.value ?: return
        // Checking before claiming stops a second true from crediting again; for example,
        // Mixed(10, 1) turns 25 coins into 35 and adds one life.
        if (user.hasClaimed(question.id)) return
        user.claim(question.id)
        when (val reward = question.reward) {
            is RewardType.Coins -> user.coins += reward.coins
            is RewardType.Lives -> user.lives += reward.lives
            is RewardType.Mixed -> {
                user.coins += reward.coins
                user.lives += reward.lives
            }
            is RewardType.None -> {}
        }
    }
}
