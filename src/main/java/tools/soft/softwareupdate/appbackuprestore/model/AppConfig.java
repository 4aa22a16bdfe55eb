package tools.soft.softwareupdate.appbackuprestore.model;

/**
 * This class is used to configure your app related stuff
 */

public class AppConfig {

    /**
     * Enable this option if you want to show ads in the app
     * Disable this option if you don't want to show any ads in the app
     */
    public static final boolean ENABLE_ADSENSE = true;

}
