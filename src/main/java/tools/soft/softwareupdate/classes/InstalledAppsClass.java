/*
 * Holds one installed app's display text and icons; its PackageInfo field has package access only,
 * unlike the one in AllAppsClass.
 */
package tools.soft.softwareupdate.classes;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class InstalledAppsClass {

    public String app_name;
    public String app_package;
    public String app_version;
    public String install_time;
    public String last_update_time;
    public Drawable icon_drawable;
    public Bitmap icon_bitmap;
    PackageInfo packageInfo;

    /**
     * Text defaults to empty strings and both icons and packageInfo to null, so unset text fields
     * are never null strings.
     */
    public InstalledAppsClass() {
        this.app_name = "";
        this.app_package = "";
        this.app_version = "";
        this.install_time = "";
        this.last_update_time = "";
        this.icon_drawable = null;
        this.icon_bitmap = null;
        this.packageInfo = null;
    }
}
