/*
 * Robolectric tests check that the receiver and the two workers post a notification with the
 * expected title, channel, colour and icon, and that stopping MainActivity schedules one unique
 * "reminder" work whose worker depends on the user's lives. The app, user and activity controller
 * come from Screens. The lazy WorkManager is a test instance on a SynchronousExecutor, so enqueued
 * work runs during the enqueue call.
 */
package top.fenvolin.quiz

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import androidx.work.Configuration
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import top.fenvolin.quiz.utils.NotificationLiveWorker
import top.fenvolin.quiz.utils.NotificationReceiver
import top.fenvolin.quiz.utils.NotificationRetWorker

@RunWith(RobolectricTestRunner::class)
class NotificationTest : Screens() {
    private val manager get() = app.getSystemService(NotificationManager::class.java)!!
    private val posted get() = shadowOf(manager).allNotifications
    /**
     * The order matches the lives/return pairing used in the zips below, so each action or worker
     * is paired with its title by position.
     */
    private val titles = listOf(R.string.lives_notification_title, R.string.return_notification_title).map { app.getString(it) }
    private val workManager by lazy {
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        WorkManager.getInstance(app)
    }

    /**
     * Fails unless exactly one notification is listed.
     */
    private fun title() = posted.single().extras.getString(Notification.EXTRA_TITLE)
    private fun reminder() = workManager.getWorkInfosForUniqueWork("reminder").get().single()

    @Test
    fun theReceiverPostsTheLivesAndTheReturnNotification() {
        // Throws if NotificationReceiver is not declared in the manifest.
        app.packageManager.getReceiverInfo(ComponentName(app, NotificationReceiver::class.java), 0)
        NotificationReceiver().onReceive(app, Intent("other"))
        assertEquals(0, posted.size)
        // Since title() takes the single notification, the return notification must replace the
        // lives one rather than sit beside it.
        for ((action, title) in listOf(NotificationReceiver.NOTIFICATION_LIFE, NotificationReceiver.NOTIFICATION_RET).zip(titles)) {
            NotificationReceiver().onReceive(app, Intent(action))
            assertEquals(title, title())
        }
    }

    @Test
    fun eachWorkerPostsItsNotificationOnlyWithThePermission() {
        for ((worker, title) in listOf(NotificationLiveWorker::class.java, NotificationRetWorker::class.java).zip(titles)) {
            for (granted in listOf(false, true)) {
                // Denied is tried first, so the count can only rise to 1 after the grant.
                if (granted) shadowOf(app).grantPermissions(POST_NOTIFICATIONS) else shadowOf(app).denyPermissions(POST_NOTIFICATIONS)
                val request = OneTimeWorkRequest.from(worker)
                workManager.enqueue(request).result.get()
                // The worker finishes as SUCCEEDED even when it posts nothing.
                assertEquals(WorkInfo.State.SUCCEEDED, workManager.getWorkInfoById(request.id).get()!!.state)
                assertEquals(if (granted) 1 else 0, posted.size)
            }
            assertEquals(title, title())
            with(posted.single()) { assertEquals(listOf("reminders", app.getColor(R.color.notification_color), R.drawable.notification_icon), listOf(channelId, color, smallIcon.resId)) }
            // Clears this worker's notification so the next worker's counts start from zero.
            manager.cancelAll()
        }
    }

    @Test
    fun stoppingMainActivitySchedulesOneReminderByLives() {
        // Reading the property installs the test WorkManager before the next line first builds the
        // activity.
        workManager
        assertEquals(POST_NOTIFICATIONS, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        assertNotNull(manager.getNotificationChannel("reminders"))
        // With 0 lives the lives worker is scheduled; with 1 the return worker replaces it under
        // the same unique name.
        user.lives = 0
        controller.pause().stop()
        assertTrue(NotificationLiveWorker::class.java.name in reminder().tags)
        user.lives = 1
        controller.restart().resume().pause().stop()
        idle()
        assertTrue(NotificationRetWorker::class.java.name in reminder().tags)
        // The work stays ENQUEUED because the RET_TIME delay never elapses here.
        assertEquals(WorkInfo.State.ENQUEUED to NotificationReceiver.RET_TIME, reminder().run { state to initialDelayMillis })
    }
}
