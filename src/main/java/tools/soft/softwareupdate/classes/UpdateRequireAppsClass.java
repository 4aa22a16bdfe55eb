/*
 * Holds one app's details for update checking: text fields, target SDK, app path, required
 * permissions and the icon both as raw bytes and as a Bitmap.
 */
package tools.soft.softwareupdate.classes;

import android.graphics.Bitmap;

public class UpdateRequireAppsClass {

    public String app_name;
    public String app_package;
    public String app_version;
    public String install_time;
    public String last_update_time;
    public String check_update;
    public String target_sdk_version;
    public String app_path;
    public String[] require_permissions;
    /**
     * Icon bytes and bitmap are separate fields; setting one does not fill the other.
     */
    public byte icon_byte[];
    public Bitmap icon_bitmap;
    public int row_id;

    /**
     * row_id starts at 0 and the arrays and bitmap at null, so callers must check them before use.
     */
    public UpdateRequireAppsClass() {
        this.app_name = "";
        this.app_package = "";
        this.app_version = "";
        this.install_time = "";
        this.last_update_time = "";
        this.check_update = "";
        this.target_sdk_version = "";
        this.app_path = "";
        this.row_id = 0;
        this.require_permissions = null;
        this.icon_byte = null;
        this.icon_bitmap = null;
    }
}
