/*
 * Base for Robolectric screen tests: it builds MainActivity lazily and reads its current
 * destination, fragment, dialog and started intents.
 */
package top.fenvolin.quiz

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.navigation.Navigation
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import top.fenvolin.quiz.data.models.User
import top.fenvolin.quiz.ui.MainActivity

/** The app as MainActivity starts it, and what the tests read of it. */
open class Screens {
    val app get() = RuntimeEnvironment.getApplication()!!
    val user by lazy { User(app) }
    /**
     * setup() drives the activity through create, start and resume, and the lazy delegate builds
     * it once per test instance.
     */
    val controller by lazy { Robolectric.buildActivity(MainActivity::class.java).setup() }
    val activity get() = controller.get()!!
    /**
     * Each read takes the next started intent off the shadow's queue.
     */
    val started get() = shadowOf(activity).nextStartedActivity
    val destination get() = Navigation.findNavController(activity, R.id.nav_host).currentDestination!!.id
    /**
     * The fragment that the NavHost currently shows.
     */
    val screen get() = activity.supportFragmentManager.findFragmentById(R.id.nav_host)!!.childFragmentManager.primaryNavigationFragment!!
    val dialog get() = ShadowDialog.getLatestDialog()!!

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Idling runs the tasks that the click posts to the main looper before the test asserts.
     */
    fun click(view: View) = view.performClick().also { idle() }
    fun view(id: Int) = screen.requireView().findViewById<TextView>(id)!!
    fun sheet(tag: String) = dialog.window!!.decorView.findViewWithTag<TextView>(tag)!!
}
