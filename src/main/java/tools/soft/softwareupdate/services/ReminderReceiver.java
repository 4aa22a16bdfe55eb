/*
 * Schedules two repeating daily broadcasts to itself and posts one update reminder notification on
 * each. Tapping the notification sends another broadcast to this receiver with ACTION_OPEN, which
 * marks the launch as coming from a notification and opens UpdateCheckerActivity. The three
 * pending intents use request codes 0, 1 and 2, so none overwrites another. The notification id is
 * fixed, so a new reminder replaces an unread one.
 */
package tools.soft.softwareupdate.services;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.util.Calendar;

import tools.soft.softwareupdate.JVRHelper;
import tools.soft.softwareupdate.R;
import tools.soft.softwareupdate.UpdateCheckerActivity;

/**
 * Posts AppHelper's update reminder at its morning and evening times; a tap on the reminder opens
 * the update checker as coming from a notification.
 */
public class ReminderReceiver extends BroadcastReceiver {

    /**
     * Tells a tap on the notification apart from an alarm, which carries no action.
     */
    static final String ACTION_OPEN = "tools.soft.softwareupdate.OPEN_UPDATE_CHECKER";
    /**
     * Creating a channel whose id already exists does not add a second one, so onReceive creates
     * it on every reminder.
     */
    static final String CHANNEL_ID = "app_updates";

    /**
     * Sets the two daily alarms, each at the next such time when today's has passed. Setting them
     * again replaces them.
     */
    public static void setDailyAlarms(Context context) {
        setDailyAlarm(context, 0, AppHelper.morning_hour, AppHelper.morning_minute, AppHelper.morning_second, AppHelper.morning_am_pm);
        setDailyAlarm(context, 1, AppHelper.evening_hour, AppHelper.evening_minute, AppHelper.evening_second, AppHelper.evening_am_pm);
    }

    /**
     * Builds today's time from the 12-hour fields. For example, hour 8, minute 30 and second 0
     * with AM_PM set to PM give 20:30:00 today; if it is now 21:00 that time has passed, so the
     * first alarm is at 20:30:00 tomorrow and then every day.
     */
    private static void setDailyAlarm(Context context, int request_code, int hour, int minute, int second, int am_pm) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.AM_PM, am_pm);
        // An equal time counts as passed, so an alarm is never set for the current instant.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        // FLAG_UPDATE_CURRENT with the same request code matches the earlier intent, and
        // setRepeating with a matching intent replaces that alarm.
        PendingIntent reminder = PendingIntent.getBroadcast(context, request_code,
                new Intent(context, ReminderReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm_manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device at the wall-clock time, and each repeat comes a day after
        // the last.
        alarm_manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, reminder);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_OPEN.equals(intent.getAction())) {
            JVRHelper.is_come_from_notification = true;
            // A receiver's context is not an activity, so the new task flag is needed to start
            // one.
            context.startActivity(new Intent(context, UpdateCheckerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        NotificationManager notification_manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification_manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    AppHelper.notification_title, NotificationManager.IMPORTANCE_DEFAULT));
        }
        PendingIntent open = PendingIntent.getBroadcast(context, 2,
                new Intent(context, ReminderReceiver.class).setAction(ACTION_OPEN), PendingIntent.FLAG_UPDATE_CURRENT);
        // Auto cancel removes the notification once it is tapped.
        notification_manager.notify(1, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(AppHelper.notification_title)
                .setContentText(AppHelper.notification_message)
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }
}
