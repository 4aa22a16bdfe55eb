package tools.soft.softwareupdate.appbackuprestore.model;

import android.Manifest;
import android.os.Environment;

import java.io.File;

/**
 * This is a configuration class which stores all the information needed by the application.
 */

public class Constant {

    /**
     * Resolved once, when the class loads.
     */
    private static final String BASE_PATH = Environment.getExternalStorageDirectory().toString() + File.separator;

    /**
     * The backup folder is named "ABR" and sits directly under the external storage root.
     */
    public static final String BACKUP_FOLDER = BASE_PATH + "ABR" + File.separator;

    /**
     * List of permission array which are used to get services from the device
     */
    public static String[] ALL_REQUIRED_PERMISSION = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
}
