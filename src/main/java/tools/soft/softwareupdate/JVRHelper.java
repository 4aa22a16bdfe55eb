/*
 * Holds process-wide static state shared by the screens: the selected package, font asset names,
 * ad layout constants, flags and a counter. Statics live as long as the process, so any value
 * written here stays visible to every activity until it is overwritten.
 */
package tools.soft.softwareupdate;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.support.v7.widget.CardView;

public class JVRHelper extends Application {

    /**
     * Set by the screen that picks a package and copied by InstalledApkInfoActivity in onCreate.
     */
    public static PackageInfo selected_package_info=null;
    public static Bitmap icon_bitmap;
    public static byte[] icon_byte;
    public static String app_name="",app_package="",app_version="",install_time="",
                                last_update_time="",target_sdk_version="",app_path="",check_update="";
    public static boolean is_come_from_home = true,is_come_from_notification=false;
    public static String[] require_permissions;
    public static String app_font_path="JosefinSans-Regular(1).ttf";
    public static String rate_url="https://play.google.com/store/apps/details?id=",
                            more_url="",admob_interstial_ad_id="",
                            font_path="Aller_Rg.ttf", roboto_font_path ="Roboto-Regular.ttf";
    public static CardView global_cardView=null;
    public static final int MENU_ITEM_VIEW_TYPE = 0,NATIVE_EXPRESS_AD_VIEW_TYPE = 1,ITEMS_PER_AD=5;
    public static final int NATIVE_EXPRESS_AD_HEIGHT = 150;
    public static int counter=0;



}
