/*
 * Posts a return reminder notification when WorkManager runs this worker; apart from its title and
 * text resources and log tags it follows the same steps as the lives reminder worker.
 * showRetNotification builds a pending intent that relaunches MainActivity through its back stack,
 * sets icon, text, color, sound and vibration, then posts under id 1 only when POST_NOTIFICATIONS
 * is granted. doWork returns success whether or not anything was shown, so WorkManager does not
 * retry after a denied check.
 */
package top.fenvolin.quiz.utils;

import android.Manifest;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import top.fenvolin.quiz.R;
import top.fenvolin.quiz.ui.MainActivity;

import analytics.Logger;

/**
 * کار ارسال نوتیفیکیشن یادآوری را انجام می‌دهد
 * @constructor Context کانتکست اپلیکیشن
 * @constructor WorkerParameters تنظیمات و پارامترهای کار
 */
public final class NotificationRetWorker extends Worker {
    private final Context context;
    private final WorkerParameters workerParameters;

    /**
     * Called by WorkManager; the stored context is used for the resource lookups and notification
     * calls that follow.
     */
    public NotificationRetWorker(Context context,
                                 WorkerParameters workerParameters
    ) {
        super(context, workerParameters);
        this.context = context;
        this.workerParameters = workerParameters;
    }

    /**
     * ارسال نوتیفیکیشن یادآوری
     */
    private void showRetNotification() {
        final Intent intent = new Intent(context, MainActivity.class);
        // The two flags make MainActivity the root of a new task and clear whatever that task
        // already held.
        intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
        final TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        taskStackBuilder.addNextIntentWithParentStack(intent);
        // Request code 1 and the same MainActivity intent are used by the lives worker too, so
        // both resolve to one pending intent that FLAG_UPDATE_CURRENT refreshes; FLAG_IMMUTABLE is
        // mandatory from Android 12.
        final PendingIntent pendingIntent =
                taskStackBuilder.getPendingIntent(1,
                        PendingIntent.FLAG_UPDATE_CURRENT
                                | PendingIntent.FLAG_IMMUTABLE
                );
        Logger.log(this, "check perm ret: showNotification");

        // The channel id comes from a string resource; on Android 8 and later nothing appears
        // unless that channel exists.
        final NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context,
                        context.getString(
                                R.string.notification_channel_id
                        )
                );
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setSmallIcon(R.drawable.notification_icon);
        notificationBuilder.setLargeIcon(
                BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.notification_icon
                ));
        notificationBuilder.setContentTitle(context.getString(
                R.string.return_notification_title
        ));
        notificationBuilder.setContentText(context.getString(R.string.return_notification_text));
        // High priority governs heads-up display only on Android 7.1 and lower; later versions
        // take the channel's importance instead.
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        notificationBuilder.setCategory(
                NotificationCompat.CATEGORY_REMINDER);
        notificationBuilder.setColor(context.getColor(R.color.notification_color));
        // Tapping the notification opens the pending intent and dismisses the notification.
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // Pattern: no delay, 100 ms on, 200 ms off, 300 ms on.
        notificationBuilder.setVibrate(
                new long[]{0, 100, 200, 300});
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Checked just before posting; when denied the method logs the result and returns with the
        // notification unposted.
        boolean permissionDenied =
                androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED;
        Logger.log(notificationManager, "check perm ret: " + permissionDenied);

        if (permissionDenied) {
            return;
        }
        // Shares id 1 with the lives reminder, so the newer of the two replaces the older one if
        // still visible.
        notificationManager.notify(1, notificationBuilder.build());
    }

    @Override
    public Result doWork() {
        showRetNotification();
        // Always success, so a skipped post counts as finished work.
        return Result.success();
    }

    public static final Companion companion = new Companion();

    public static final class Companion {
        private Companion() {
        }
    }
}
