/*
 * Shows each PackageInfo of the given list as one row with its icon, label, package name, version,
 * and install and update times, with all text set in one font loaded from the assets. getCount,
 * getItem and getView all read the same list by position, so a caller that keeps the list can map
 * a tapped row straight back to it, as AppBackupActivity does.
 */
package tools.soft.softwareupdate;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * ListView rows of installed packages; getItem returns the PackageInfo itself.
 */
public class ApkAdapter extends BaseAdapter {

    List<PackageInfo> package_list;
    Activity context;
    PackageManager package_manager;
    Typeface font_type;

    public ApkAdapter(Activity context, List<PackageInfo> package_list, PackageManager package_manager) {
        this.context = context;
        this.package_list = package_list;
        this.package_manager = package_manager;
        // The font is read from the assets once here and reused for every row's text views.
        font_type = Typeface.createFromAsset(context.getAssets(), JVRHelper.app_font_path);
    }

    @Override
    public int getCount() { return package_list.size(); }

    @Override
    public Object getItem(int position) { return package_list.get(position); }

    /**
     * The id is just the row position, so ids shift when the list changes.
     */
    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The update label is hidden only when a row is inflated; nothing here shows it again, so
        // recycled rows keep it hidden.
        if (view == null) {
            view = context.getLayoutInflater().inflate(R.layout.apklist_item, parent, false);
            view.findViewById(R.id.update_tv).setVisibility(View.GONE);
        }
        PackageInfo package_info = package_list.get(position);
        ((ImageView) view.findViewById(R.id.icon_iv)).setImageDrawable(package_manager.getApplicationIcon(package_info.applicationInfo));
        setText(view, R.id.appname, package_manager.getApplicationLabel(package_info.applicationInfo).toString());
        setText(view, R.id.package_tv, package_info.packageName);
        // The prefixes have no space after the colon, as in "Version:2.0".
        setText(view, R.id.version_tv, "Version:" + package_info.versionName);
        setText(view, R.id.install_tv, "Installed:" + JVRClass.setDateFormat(package_info.firstInstallTime));
        setText(view, R.id.lastmodify, "Last Modified:" + JVRClass.setDateFormat(package_info.lastUpdateTime));
        return view;
    }

    /**
     * Sets the typeface on every bind, since a recycled row is bound again each time it scrolls
     * into view.
     */
    private void setText(View row, int id, String text) {
        TextView text_view = (TextView) row.findViewById(id);
        text_view.setTypeface(font_type);
        text_view.setText(text);
    }
}
