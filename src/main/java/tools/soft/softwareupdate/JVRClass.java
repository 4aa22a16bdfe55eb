package tools.soft.softwareupdate;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class JVRClass {

    /**
     * Formats a time in milliseconds as a readable date and time, e.g. "05 Mar 2024 02:30 PM".
     */
    public static String setDateFormat(long time) {
        return new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.getDefault()).format(new Date(time));
    }
}
