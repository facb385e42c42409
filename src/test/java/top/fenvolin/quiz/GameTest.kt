/*
 * Robolectric tests of the game and results screens. They cover answering and levelling up, the
 * done message, the results buttons, rewards credited once, and a results screen opened without
 * arguments. The asserted numbers follow from User's defaults and the questions in quiz.json.
 */
package top.fenvolin.quiz

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import top.fenvolin.quiz.ui.categories.sub.SubsFragmentDirections
import top.fenvolin.quiz.ui.game.ResultsFragment

@RunWith(RobolectricTestRunner::class)
class GameTest : Screens() {
    /**
     * Counts WIKI events that Tracker logs; Logger tags them with the simple class name, Tracker.
     */
    private val wikiReports get() = ShadowLog.getLogsForTag("Tracker").count { "WIKI" in it.msg }

    private fun game(category: Int) {
        // Going home first makes every call start from the categories screen.
        activity.goHome()
        activity.navigateTo(SubsFragmentDirections.actionSubsFragmentToGame(category))
        idle()
    }

    private fun answer(index: Int): View = screen.requireView().findViewById<LinearLayout>(R.id.answers)!!.getChildAt(index)

    private fun results(category: Int, id: Int, level: Int = 1) {
        game(category)
        // Opens the results screen directly, without answering.
        screen.findNavController().navigate(R.id.resultsFragment, bundleOf("category" to category, "id" to id, "level" to level))
        idle()
    }

    private fun question() = "${view(R.id.question_text).text}"

    private fun back() = activity.onBackPressed().also { idle() }

    @Test
    fun theRightAnswerOpensTheResultsAndThenTheNextLevel() {
        game(1)
        assertEquals("Which pharaoh had the Great Pyramid of Giza built?", question())
        click(answer(0))
        // A wrong answer only turns its button red, and the screen stays.
        assertEquals(Color.RED, (answer(0).background as ColorDrawable).color)
        click(answer(1))
        val args = screen.requireArguments()
        // The right answer in category 1 at level 1 belongs to question 1.
        assertEquals(listOf(1, 1, 1), listOf("category", "id", "level").map(args::getInt))
        dialog.cancel()
        back()
        // Back on the game, the level has reached 2 and that level's question shows.
        assertEquals("Which city did Alexander the Great found in Egypt?", question())
    }

    @Test
    fun pastTheLastQuestionTheGameSaysTheCategoryIsDone() {
        game(2)
        click(answer(1))
        back()
        // Category 2 has no question for the level reached after one right answer.
        assertEquals(app.getString(R.string.category_done), question())
    }

    @Test
    fun resultsShowTheQuestionWithFeedbackWikiAndHome() {
        results(2, 4)
        assertEquals("In which year was the Battle of Hastings?", question())
        // No reward dialog is shown for this question.
        assertNull(ShadowDialog.getLatestDialog())
        click(view(R.id.feedback_button))
        val mail = started.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The feedback intent wraps another whose text holds the question's id and text.
        assertTrue("4. In which year was the Battle of Hastings?" in mail.getStringExtra(Intent.EXTRA_TEXT)!!)
        click(view(R.id.wiki_button))
        assertEquals(Uri.parse("https://en.wikipedia.org/wiki/Battle_of_Hastings"), started.data)
        // Opening the wiki logs one WIKI report.
        assertEquals(1, wikiReports)
        click(view(R.id.home_button))
        assertEquals(R.id.subsFragment, destination)
    }

    @Test
    fun aRewardIsShownByKindAndCreditedOnce() {
        results(1, 1)
        assertEquals(listOf("Extra coins!", "You won 5 coins."), listOf(sheet("33").text, sheet("21").text).map { "$it" })
        click(sheet("8"))
        val shown = dialog
        results(1, 1)
        // The same dialog stays the latest, because an already claimed reward sends no new event;
        // the coins are 20 plus 5.
        assertSame(shown, dialog)
        assertEquals(25, user.coins)

        results(1, 2, 2)
        assertEquals("Extra lives!", sheet("33").text)
        dialog.cancel()
        shadowOf(activity).clearNextStartedActivities()
        click(view(R.id.wiki_button))
        // This question opens no wiki page, and the report count is still one.
        assertEquals(listOf(1, null), listOf(wikiReports, started))

        results(1, 3, 3)
        assertEquals("You won 1 lives and 10 coins.", sheet("21").text)
        click(sheet("1 5"))
        // The mixed reward brings 25 coins to 35, the lives stand at 5, and the screen goes home.
        assertEquals(listOf(35, 5), listOf(user.coins, user.lives))
        assertEquals(R.id.subsFragment, destination)
    }

    @Test
    fun resultsWithoutArgumentsGoHome() {
        game(1)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, ResultsFragment()).commitNow()
        // Without arguments, the results screen returns to the categories screen.
        assertEquals(R.id.subsFragment, destination)
    }
}
