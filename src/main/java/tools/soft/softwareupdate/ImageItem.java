/*
 * Holds an app's package name, display name, version name and icon behind plain getters and
 * setters.
 */
package tools.soft.softwareupdate;

import android.graphics.Bitmap;

public class ImageItem {

	/**
	 * The strings start as "" and the icon as null, so a getter called before its setter returns
	 * "" rather than null, except for the icon.
	 */
	public ImageItem() {
		packageName="";
		app_name = "";
		iconbmp=null;
		versionName = "";
	}

	public String getpackageName() {
		return packageName;
	}

	public void setpackageName(String catName) {
		this.packageName = catName;
	}

	public String packageName;

	public String getapp_name() {
		return app_name;
	}

	public void setapp_name(String catName) {
		this.app_name = catName;
	}

	public String app_name;

	public String getversionName() {
		return versionName;
	}

	public void setversionName(String catName) {
		this.versionName = catName;
	}
	public String versionName;

	public Bitmap geticonbmp() {
		return iconbmp;
	}

	public void seticonbmp(Bitmap catName) {
		this.iconbmp = catName;
	}

	public Bitmap iconbmp;

	
}
