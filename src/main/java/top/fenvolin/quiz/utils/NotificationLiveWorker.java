/*
 * Builds and posts a lives reminder notification when WorkManager runs this worker. doWork calls
 * showLivesNotification, which makes a tap action that reopens MainActivity, fills a notification
 * builder from string, drawable and color resources, then checks the notification permission and
 * posts only when it is granted. The worker reports success in every case, so a skipped
 * notification is not retried.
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
 * کار ارسال نوتیفیکیشن یادآوری مربوط به لایوز (قلب) را انجام می‌دهد
 * @constructor Context کانتکست اپلیکیشن
 * @constructor WorkerParameters تنظیمات و پارامترهای کار
 */
public final class NotificationLiveWorker extends Worker {
    private final Context context;
    private final WorkerParameters workerParameters;

    /**
     * WorkManager creates the worker with these arguments; the kept context serves every resource
     * lookup and notification call below.
     */
    public NotificationLiveWorker(
            Context context,
            WorkerParameters workerParameters
    ) {
        super(context, workerParameters);
        this.context = context;
        this.workerParameters = workerParameters;
    }

    /**
     * ارسال نوتیفیکیشن یادآوری مربوط به لایوز (قلب)
     */
    private void showLivesNotification() {
        final Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK starts MainActivity as the root of a fresh task,
        // dropping any activities already in that task.
        intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);

        Logger.log(this, "check perm lives: showNotification");
        final TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        // Puts any parent activities declared for MainActivity ahead of it, so Back from the
        // opened screen walks that hierarchy.
        taskStackBuilder.addNextIntentWithParentStack(intent);
        // FLAG_IMMUTABLE is required for pending intents on Android 12 and later;
        // FLAG_UPDATE_CURRENT refreshes an existing pending intent with request code 1 instead of
        // making another.
        final PendingIntent pendingIntent =
                taskStackBuilder.getPendingIntent(1,
                        PendingIntent.FLAG_UPDATE_CURRENT
                                | PendingIntent.FLAG_IMMUTABLE
                );
        // On Android 8 and later the notification shows only if a channel with this resource id
        // has been created.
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
        notificationBuilder.setContentTitle(
                context.getString(R.string.lives_notification_title
                )
        );
        notificationBuilder.setContentText(context.getString(R.string.lives_notification_text));
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        notificationBuilder.setCategory(
                NotificationCompat.CATEGORY_REMINDER);
        notificationBuilder.setColor(context.getColor(R.color.notification_color));
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // Read as wait 0 ms, vibrate 100 ms, pause 200 ms, vibrate 300 ms.
        notificationBuilder.setVibrate(
                new long[]{0, 100, 200, 300});
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        boolean permissionDenied =
                androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED;
        // The result is logged before the early return, so a denied check still leaves a log
        // entry.
        Logger.log(notificationManager, "check perm lives: " + permissionDenied);

        if (permissionDenied) {
            return;
        }
        // Id 1 is also used by the return reminder, so posting either one replaces the other if it
        // is still shown.
        notificationManager.notify(1, notificationBuilder.build());
    }

    @Override
    public Result doWork() {
        showLivesNotification();
        // Success is reported even when the permission check stopped the notification.
        return Result.success();
    }
}
