/*
 * Hosts the navigation graph. On create it makes the notification channel and asks for
 * notification permission, and each stop schedules a reminder. navigateTo and goHome are how the
 * screens move through the navigation host, which is looked up lazily once the layout is set.
 */
package top.fenvolin.quiz.ui

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavDirections
import androidx.navigation.fragment.NavHostFragment
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit
import top.fenvolin.quiz.R
import top.fenvolin.quiz.data.models.User
import top.fenvolin.quiz.utils.NotificationLiveWorker
import top.fenvolin.quiz.utils.NotificationReceiver
import top.fenvolin.quiz.utils.NotificationRetWorker

class MainActivity : FragmentActivity(R.layout.activity_main) {
    private val navController by lazy {
        (supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment).navController
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Creating a channel whose id already exists only updates it, so this is harmless on every
        // launch.
        getSystemService(NotificationManager::class.java).createNotificationChannel(
            NotificationChannel(
                getString(R.string.notification_channel_id), getString(R.string.app_name),
                NotificationManager.IMPORTANCE_DEFAULT
            )
        )
        // POST_NOTIFICATIONS is a runtime permission only from API 33; the answer is not read
        // here.
        if (Build.VERSION.SDK_INT >= 33) requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 0)
    }

    /** Schedules one reminder, replacing an earlier one: lives when the user has none left, else return. */
    override fun onStop() {
        super.onStop()
        val user = User(this)
        // For example, 0 lives without unlimited lives picks the lives reminder, while 0 lives
        // with unlimited lives picks the other one.
        val worker = if (user.lives <= 0 && !user.hasUnlimitedLives) NotificationLiveWorker::class.java
        else NotificationRetWorker::class.java
        WorkManager.getInstance(this).enqueueUniqueWork(
            "reminder", ExistingWorkPolicy.REPLACE,
            OneTimeWorkRequest.Builder(worker).setInitialDelay(NotificationReceiver.RET_TIME, TimeUnit.MILLISECONDS).build()
        )
    }

    fun navigateTo(directions: NavDirections) = navController.navigate(directions)

    /**
     * Pops back to the categories screen and keeps it; returns false if it is not on the back
     * stack.
     */
    fun goHome() = navController.popBackStack(R.id.subsFragment, false)
}
