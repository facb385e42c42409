/*
 * Robolectric tests of the categories screen. They cover the counts and root list shown at start,
 * spending lives and the lives dialog, locked categories, buying, video rewards and the more-apps
 * page. The asserted numbers follow from User's defaults of 20 coins and 3 lives and from the
 * categories in quiz.json.
 */
package top.fenvolin.quiz

import android.app.AlertDialog
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import java.time.Duration
import lives.LivesDialog
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import top.fenvolin.quiz.ui.categories.sub.SubsFragment
import top.fenvolin.quiz.ui.categories.sub.SubsFragmentDirections

@RunWith(RobolectricTestRunner::class)
class CategoriesTest : Screens() {
    private val binding get() = (screen as SubsFragment).binding!!
    /**
     * Only rows already laid out are children of the list, so the index is a visible position.
     */
    private fun row(index: Int): View = binding.categoriesList.getChildAt(index)

    /** Watches or closes the video that [view] offers; true when [view] then plays the reveal. */
    private fun video(view: View, watch: Boolean): Boolean {
        click(view)
        click((dialog as AlertDialog).getButton(if (watch) BUTTON_POSITIVE else BUTTON_NEGATIVE))
        // Cleared after the dialog closes, so only an invalidation during the next 300 ms counts,
        // as the reveal redraws the view.
        shadowOf(view).clearWasInvalidated()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        return shadowOf(view).wasInvalidated()
    }

    @Test
    fun startShowsTheRootCategoriesAndTheCounts() {
        assertEquals(R.id.subsFragment, destination)
        // Four root categories, those whose parent is 0.
        assertEquals(4, binding.categoriesList.adapter!!.itemCount)
        assertEquals("Ancient world", row(0).findViewById<android.widget.TextView>(R.id.category_title)!!.text)
        assertEquals(listOf("20", "3"), listOf(binding.coinsView.text, binding.livesView.text).map { "$it" })
    }

    @Test
    fun openingAnUnlockedCategorySpendsALife() {
        click(row(0))
        assertEquals(R.id.gameFragment, destination)
        // One life spent from the default 3.
        assertEquals(2, user.lives)
    }

    @Test
    fun withNoLivesTheLivesDialogOpensUnlessLivesAreUnlimited() {
        user.lives = 0
        click(row(0))
        assertTrue(screen.childFragmentManager.findFragmentByTag("lives") is LivesDialog)
        dialog.dismiss()
        user.hasUnlimitedLives = true
        controller.pause().resume()
        assertEquals("∞", binding.livesView.text)
        click(row(0))
        assertEquals(R.id.gameFragment, destination)
        // Unlimited lives skip the decrement, so the count stays 0.
        assertEquals(0, user.lives)
    }

    @Test
    fun aLockedCategoryBecomesPendingAndOffersMoreApps() {
        click(row(2))
        // Row 2 holds category 3, which becomes pending when clicked.
        assertEquals(3, user.pendingCategory)
        click(sheet("23"))
        assertFalse(dialog.isShowing)
        click(row(2))
        click(sheet("22"))
        assertEquals(R.id.moreAppsFragment, destination)
    }

    @Test
    fun buyingACategorySpendsItsPriceWhenTheCoinsAreEnough() {
        for (coins in listOf(20, 50)) {
            user.coins = coins
            click(row(2).findViewById(R.id.category_info)!!)
            assertEquals("Buy Modern times?", sheet("21").text)
            // The price is 30: at 20 coins nothing changes, and at 50 coins 20 are left and
            // category 3 unlocks.
            click(sheet("1 33"))
            assertEquals(20, user.coins)
            assertEquals(coins == 50, user.isUnlocked(3))
        }
        assertEquals("20", binding.coinsView.text)
    }

    @Test
    fun watchingAVideoCreditsCoinsAndPlaysTheReveal() {
        // Closing without watching plays no reveal; watching adds CoinsDialog.VIDEO_COINS, so 20
        // becomes 30, and the text follows.
        assertFalse(video(binding.coinsView, watch = false))
        assertTrue(video(binding.coinsView, watch = true))
        assertEquals(listOf(30, "30"), listOf(user.coins, "${binding.coinsView.text}"))
    }

    @Test
    fun watchingAVideoCreditsALifeAndPlaysTheReveal() {
        assertFalse(video(binding.livesView, watch = false))
        assertTrue(video(binding.livesView, watch = true))
        // LivesDialog adds one life: 3 becomes 4.
        assertEquals(listOf(4, "4"), listOf(user.lives, "${binding.livesView.text}"))
    }

    @Test
    fun moreAppsOpensAStoreLinkAndUnlocksThePendingCategory() {
        // Category 4 is made pending beforehand, so the click must unlock it.
        user.pendingCategory = 4
        activity.navigateTo(SubsFragmentDirections.actionSubsFragmentToMoreAppsFragment())
        idle()
        click((screen.requireView() as ViewGroup).getChildAt(0))
        // The first button opens the first app's link from quiz.json.
        assertEquals(Uri.parse("market://details?id=com.example.words"), started.data)
        assertTrue(user.isUnlocked(4))
    }
}
