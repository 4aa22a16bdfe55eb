/*
 * Holds app-wide static settings: a notification title and message, plus a morning and an evening
 * time split into hour, minute, second and a flag.
 */
package tools.soft.softwareupdate.services;

import android.app.Application;

public class AppHelper extends Application
{
    public static String notification_title = "Apps update";
    public static String notification_message = "Apps update available.";

    public static int morning_hour = 10;
    public static int morning_minute = 30;
    public static int morning_second = 0;
    /**
     * The flag is 0 here and 1 for the evening time, the values of Calendar.AM and Calendar.PM.
     */
    public static int morning_am_pm = 0;

    public static int evening_hour = 7;
    public static int evening_minute = 10;
    public static int evening_second = 0;
    public static int evening_am_pm = 1;

}
