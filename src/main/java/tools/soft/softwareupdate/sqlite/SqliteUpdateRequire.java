/*
 * Keeps one table of app records in a local SQLite file and reads them back as
 * UpdateRequireAppsClass objects. A caller first runs open, openToRead or openToWrite. Each of
 * these builds the inner SQLiteHelper and keeps its database in a shared field, which the insert,
 * list and delete methods all use; close releases it through the helper. On insert, permission
 * arrays are flattened into one text column using a fixed separator, and on read they are split
 * back apart. Stored icon bytes are decoded to bitmaps, with a drawable used when decoding fails.
 */
package tools.soft.softwareupdate.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import tools.soft.softwareupdate.R;
import tools.soft.softwareupdate.classes.UpdateRequireAppsClass;

public class SqliteUpdateRequire {

    /**
     * Schema for the only table. app_icon is NOT NULL, so an insert with a null icon array is
     * rejected, and AUTOINCREMENT keeps row ids from being reused after deletes.
     */
    private static final String CREATE_REQUIRE_UPDATE_TABLE = "create table require_update_data (row_id integer primary key autoincrement, app_name varchar(200), app_package varchar(200),app_version varchar(200), install_time varchar(200),last_update_time varchar(200), check_update varchar(200),target_version varchar(200), app_path varchar(200),require_permissions varchar(1000),app_icon BLOB NOT NULL);";
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "appupdates.db";
    public static final String APPS_TABLE = "require_update_data";

    public static final String KEY_ROW_ID = "row_id";
    public static final String KEY_APP_NAME = "app_name";
    public static final String KEY_APP_PACKAGE = "app_package";
    public static final String KEY_APP_VERSION = "app_version";
    public static final String KEY_INSTALL_TIME = "install_time";
    public static final String KEY_LAST_UPDATE_TIME = "last_update_time";
    public static final String KEY_CHECK_UPDATE = "check_update";
    public static final String KEY_TARGET_VERSION = "target_version";
    public static final String KEY_APP_PATH = "app_path";
    public static final String KEY_REQUIRED_PERMISSIONS = "require_permissions";
    public static final String KEY_APP_ICON = "app_icon";

    UpdateRequireAppsClass apps_data;
    private SQLiteHelper sqLiteHelper;
    private SQLiteDatabase sqLiteDatabase;
    private Context context;

    /**
     * Joins permission names in the require_permissions column. String.split treats it as a regex,
     * but it contains no metacharacters, so it matches literally.
     */
    private static String strSeparator = "__,__";

    public SqliteUpdateRequire(Context _context) {
        this.context = _context;

    }

    /**
     * On the first open of a new database file, the table is created through
     * SQLiteHelper.onCreate. Returning this lets the call be chained after the constructor.
     */
    public SqliteUpdateRequire open() throws SQLException {
        sqLiteHelper = new SQLiteHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
        sqLiteDatabase = sqLiteHelper.getWritableDatabase();
        return this;
    }

    public SqliteUpdateRequire openToRead() throws SQLException {
        sqLiteHelper = new SQLiteHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
        sqLiteDatabase = sqLiteHelper.getReadableDatabase();
        return this;
    }

    public SqliteUpdateRequire openToWrite() throws SQLException {
        sqLiteHelper = new SQLiteHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
        sqLiteDatabase = sqLiteHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes through the helper, so one of the open methods must have run first, or sqLiteHelper
     * is still null.
     */
    public void close() {
        sqLiteHelper.close();
    }

    /**
     * Inserts one row and returns its new row id. Unlike insert, insertOrThrow throws an
     * SQLException instead of returning -1 when a constraint fails, for example when app_icon is
     * null.
     */
    public long InsertAppsData(String app_name, String app_package, String app_version, String install_time, String lst_update_time
            , String cheak_update, String target_version, String app_path, String[] requried_permissions, byte[] app_icon) {

        String require_permission = convertArrayToString(requried_permissions);

        ContentValues initialvalues = new ContentValues();
        initialvalues.put(KEY_APP_NAME, app_name);
        initialvalues.put(KEY_APP_PACKAGE, app_package);
        initialvalues.put(KEY_APP_VERSION, app_version);
        initialvalues.put(KEY_INSTALL_TIME, install_time);
        initialvalues.put(KEY_LAST_UPDATE_TIME, lst_update_time);
        initialvalues.put(KEY_CHECK_UPDATE, cheak_update);
        initialvalues.put(KEY_TARGET_VERSION, target_version);
        initialvalues.put(KEY_APP_PATH, app_path);
        initialvalues.put(KEY_REQUIRED_PERMISSIONS, require_permission);
        initialvalues.put(KEY_APP_ICON, app_icon);

        return sqLiteDatabase.insertOrThrow(APPS_TABLE, null, initialvalues);
    }

    public List getAppsList() {
        List apps_List = new ArrayList();

        // Takes a readable database from the helper, so one of the open methods must have run
        // before this call.
        sqLiteDatabase = sqLiteHelper.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + APPS_TABLE;

        // Create Cursor object with rawQuery()
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);

        if (cursor != null) {
            // An empty table only logs a message and falls through, so an empty list is returned.
            if (cursor.getCount() <= 0) {
                Log.e("Cursor ::", "Cursor null...");
            } else {
                if (cursor.moveToFirst()) {
                    do {
                        int row_id = cursor.getInt(cursor.getColumnIndex(KEY_ROW_ID));

                        String app_name = cursor.getString(cursor.getColumnIndex(KEY_APP_NAME));
                        String app_package = cursor.getString(cursor.getColumnIndex(KEY_APP_PACKAGE));
                        String app_version = cursor.getString(cursor.getColumnIndex(KEY_APP_VERSION));
                        String install_time = cursor.getString(cursor.getColumnIndex(KEY_INSTALL_TIME));
                        String last_update_time = cursor.getString(cursor.getColumnIndex(KEY_LAST_UPDATE_TIME));
                        String check_update = cursor.getString(cursor.getColumnIndex(KEY_CHECK_UPDATE));
                        String target_version = cursor.getString(cursor.getColumnIndex(KEY_TARGET_VERSION));
                        String app_path = cursor.getString(cursor.getColumnIndex(KEY_APP_PATH));
                        String require_permissions = cursor.getString(cursor.getColumnIndex(KEY_REQUIRED_PERMISSIONS));
                        byte[] icon = cursor.getBlob(cursor.getColumnIndex(KEY_APP_ICON));
                        // decodeByteArray yields null when the bytes are not a decodable image,
                        // and in that case the bundled ic_commen drawable is used instead.
                        Bitmap bitmap_icon = BitmapFactory.decodeByteArray(icon, 0, icon.length);
                        if (bitmap_icon == null) {
                            bitmap_icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_commen);
                        }

                        // Null text columns become "-" so that the trim calls below have a string
                        // to work on for these fields.
                        if (app_name == null) {
                            app_name = "-";
                        }
                        if (app_package == null) {
                            app_package = "-";
                        }
                        if (app_version == null) {
                            app_version = "-";
                        }
                        if (install_time == null) {
                            install_time = "-";
                        }
                        if (last_update_time == null) {
                            last_update_time = "-";
                        }
                        if (target_version == null) {
                            target_version = "-";
                        }
                        if (app_path == null) {
                            app_path = "-";
                        }
                        // Reverses convertArrayToString. "A__,__B" gives {"A", "B"}, and a row
                        // saved from a null array, stored as "-", gives {"-"}.
                        String[] str_array = convertStringToArray(require_permissions);
                        if (str_array == null) {
                            str_array = new String[]{"-"};
                        }
                        // A new object is made for each row, so every list entry is distinct,
                        // while the reused apps_data field ends up pointing at the last row.
                        apps_data = new UpdateRequireAppsClass();
                        apps_data.row_id = row_id;
                        apps_data.app_name = app_name.trim();
                        apps_data.app_package = app_package.trim();
                        apps_data.app_version = app_version.trim();
                        apps_data.install_time = install_time.trim();
                        apps_data.last_update_time = last_update_time.trim();
                        apps_data.check_update = check_update.trim();
                        apps_data.target_sdk_version = target_version.trim();
                        apps_data.app_path = app_path.trim();
                        apps_data.require_permissions = str_array;
                        apps_data.icon_byte = icon;
                        apps_data.icon_bitmap = bitmap_icon;

                        apps_List.add(apps_data);

                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        return apps_List;
    }

    /**
     * Removes at most one row, since row_id is the primary key; an id with no matching row deletes
     * nothing.
     */
    public void deleteAppsData_byID(int app_id) {
        sqLiteDatabase.delete(APPS_TABLE, KEY_ROW_ID + "=" + app_id, null);
    }

    /**
     * Empties the table but keeps it. Because of AUTOINCREMENT, later inserts continue numbering
     * after the highest id ever used.
     */
    public void deleteAllAppsData() {
        sqLiteDatabase.execSQL("delete from " + APPS_TABLE);
    }


    public class SQLiteHelper extends SQLiteOpenHelper {
        public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            // The name, factory and version arguments are ignored; the helper always opens
            // DATABASE_NAME at DATABASE_VERSION with no cursor factory.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            sqLiteDatabase.execSQL(CREATE_REQUIRE_UPDATE_TABLE);
        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }


    /**
     * Puts the separator between elements only. For example, {"A", "B"} becomes "A__,__B", an
     * empty array becomes an empty string, and null becomes "-".
     */
    public static String convertArrayToString(String[] array) {
        String str = "";
        if (array == null) {
            str = "-";
        } else {
            for (int i = 0; i < array.length; i++) {
                str = str + array[i];
                if (i < array.length - 1) {
                    str = str + strSeparator;
                }
            }
        }
        return str;
    }

    public static String[] convertStringToArray(String str) {
        // split drops trailing empty strings, so {"A", ""}, stored as "A__,__", reads back as
        // {"A"}. The input must not be null.
        String[] arr = str.split(strSeparator);
        return arr;
    }

}
