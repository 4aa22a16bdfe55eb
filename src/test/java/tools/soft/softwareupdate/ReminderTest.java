/*
 * Follows the daily reminder end to end. Building HomeActivity schedules two repeating RTC_WAKEUP
 * alarms at 10:30 and 19:10 local time; firing the first through ReminderReceiver posts a
 * notification with AppHelper's title and message. Firing that notification's content intent
 * through the receiver starts UpdateCheckerActivity with is_come_from_notification set. Back from
 * there finishes both the checker and the old home and starts a new HomeActivity.
 */
package tools.soft.softwareupdate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;
import java.util.TreeSet;

import tools.soft.softwareupdate.services.AppHelper;
import tools.soft.softwareupdate.services.ReminderReceiver;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    @Before
    public void setUp() {
        // Static state is reset so a home or notification flag from another test cannot leak in.
        HomeActivity.home_activity = null;
        JVRHelper.is_come_from_notification = false;
    }

    @Test
    public void dailyReminderOpensUpdateCheckerAndBackLandsOnFreshHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // before and after bracket the scheduling, bounding each trigger time.
        long before = System.currentTimeMillis();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        long after = System.currentTimeMillis();

        List<ScheduledAlarm> alarms = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
        assertEquals(2, alarms.size());
        TreeSet<String> times = new TreeSet<>();
        for (ScheduledAlarm alarm : alarms) {
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            // The next such time (tomorrow's once today's has passed); an hour's slack for DST days.
            assertTrue(alarm.getTriggerAtMs() > before && alarm.getTriggerAtMs() <= after + AlarmManager.INTERVAL_DAY + AlarmManager.INTERVAL_HOUR);
            // Formats the trigger as local hours:minutes:seconds.milliseconds; the sorted set
            // makes the check independent of alarm order.
            times.add(String.format("%tT.%<tL", alarm.getTriggerAtMs()));
        }
        assertEquals("[10:30:00.000, 19:10:00.000]", times.toString());

        fire(app, alarms.get(0).operation);
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        Notification reminder = posted.get(0);
        assertEquals(AppHelper.notification_title, reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(AppHelper.notification_message, reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        fire(app, reminder.contentIntent);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(UpdateCheckerActivity.class.getName(), open.getComponent().getClassName());
        // The notification path marks the checker as opened from a notification.
        assertTrue(JVRHelper.is_come_from_notification);

        UpdateCheckerActivity checker = Robolectric.buildActivity(UpdateCheckerActivity.class, open).setup().get();
        checker.onBackPressed();
        assertTrue(checker.isFinishing());
        // Back from a notification-opened checker also finishes the home built earlier and starts
        // a new one.
        assertTrue(home.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Takes the intent saved in the PendingIntent, checks that it targets ReminderReceiver and
     * calls onReceive directly instead of sending a broadcast.
     */
    private static void fire(Application app, PendingIntent pending) {
        Intent intent = shadowOf(pending).getSavedIntent();
        assertEquals(ReminderReceiver.class.getName(), intent.getComponent().getClassName());
        new ReminderReceiver().onReceive(app, intent);
    }
}
