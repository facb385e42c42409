/*
 * Turns two broadcast actions into a notification that opens the main screen. onReceive maps the
 * action to a retention flag, and createNotification builds the notification on the channel whose
 * id is a string resource, then posts it. A null intent or context, or any other action, posts
 * nothing.
 */
package top.fenvolin.quiz.utils

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import top.fenvolin.quiz.R
import top.fenvolin.quiz.ui.MainActivity

class NotificationReceiver : BroadcastReceiver(){

    companion object{
        /**
         * 1000 × 60 × 60 × 24 × 3 = 259,200,000 milliseconds.
         */
        const val RET_TIME = 1000L * 60 * 60 * 24 * 3 //3days
        const val NOTIFICATION_LIFE = "NOTIFICATION_LIFE_enhistory"
        const val NOTIFICATION_RET = "NOTIFICATION_RET_enhistory"
    }

    /**
     * Receiving NOTIFICATION_RET gives retention = true; receiving NOTIFICATION_LIFE gives false.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        intent?.let {
            when (it.action) {
                NOTIFICATION_LIFE -> createNotification(context, retention = false)
                NOTIFICATION_RET -> createNotification(context, retention = true)
            }
        }
    }

    private fun createNotification(context: Context?, retention: Boolean){
        context?.let {ctx ->
            val intent = Intent(ctx, MainActivity::class.java).apply {
                // Clearing the task means a tap starts MainActivity in a new, empty task.
                this.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            // Since Android 12 a PendingIntent must state its mutability. Without FLAG_IMMUTABLE,
            // creating it would throw on that target.
            val pendingIntent: PendingIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_IMMUTABLE)

            val mBuilder = NotificationCompat
                .Builder(ctx, ctx.getString(R.string.notification_channel_id))
                .setSmallIcon(R.drawable.ic_lives)
                .setLargeIcon(BitmapFactory.decodeResource(ctx.resources, R.mipmap.ic_launcher_round))
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)

            // Only the title and text differ between the two kinds. The icons, tap action and
            // auto-cancel are shared.
            if(retention){
                mBuilder
                    .setContentTitle(ctx.getString(R.string.return_notification_title))
                    .setContentText(ctx.getString(R.string.return_notification_text))
            }else{
                mBuilder
                    .setContentTitle(ctx.getString(R.string.lives_notification_title))
                    .setContentText(ctx.getString(R.string.lives_notification_text))
            }

            // Both kinds are posted with the same id, so a new one replaces whichever is still
            // shown.
            with(NotificationManagerCompat.from(ctx)) {
                // notificationId is a unique int for each notification that you must define
                notify(0, mBuilder.build())
            }
        }
    }
}
