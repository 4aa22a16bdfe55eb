package tools.soft.softwareupdate.splashexit.modal;

/**
 * One app of the splash or exit list: its name, the link a tap opens and its icon's address.
 */
public class AppList {

    private String appName = "";
    private String appUrl = "";
    private String appImage = "";

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getAppImage() {
        return appImage;
    }

    public void setAppImage(String appImage) {
        this.appImage = appImage;
    }
}
