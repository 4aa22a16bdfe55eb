/*
 * Adapter that turns a list of UpdateRequireAppsClass records into apklist_item rows showing the
 * icon, name, package, version, install time, last-modified time and update status. getView
 * inflates a row only when the list has none to recycle, caching its child views in a ViewHolder
 * stored as the row's tag. Recycled rows reuse that holder and are simply refilled from the record
 * at their position. The typeface is loaded once in the constructor and applied on every bind.
 */
package tools.soft.softwareupdate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import tools.soft.softwareupdate.classes.UpdateRequireAppsClass;

@SuppressLint("NewApi")
public class UpdateRequireAppsAdapter extends BaseAdapter {

    /**
     * The constructor replaces this with the caller's list itself, so later changes to that list
     * show up once the list view is told to refresh.
     */
    ArrayList<UpdateRequireAppsClass> array_all_apps = new ArrayList<>();
    Context mContext = null;
    public LayoutInflater mInflater = null;
    /**
     * Reassigned on every getView call to the record being bound.
     */
    UpdateRequireAppsClass all_apps_data;

    Typeface font_type;

    /**
     * viewResourceId is not read; rows always use apklist_item.
     */
    public UpdateRequireAppsAdapter(Activity context, int viewResourceId, ArrayList<UpdateRequireAppsClass> arrayData) {
        super();
        mContext = context;
        array_all_apps = arrayData;
        font_type=Typeface.createFromAsset(mContext.getAssets(), JVRHelper.roboto_font_path);
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() { return array_all_apps.size(); }

    @Override
    public UpdateRequireAppsClass getItem(int position) { return array_all_apps.get(position); }

    /**
     * Every position returns 0, so ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int position) { return 0; }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (view == null) {
            try {
                viewHolder = new ViewHolder();
                // With a null parent, the layout parameters on the row's root element are not
                // applied.
                view = mInflater.inflate(R.layout.apklist_item, null);

                viewHolder.img_app_icon = (ImageView) view.findViewById(R.id.icon_iv);
                viewHolder.txt_app_name=(TextView)view.findViewById(R.id.appname);
                viewHolder.txt_app_package=(TextView)view.findViewById(R.id.package_tv);
                viewHolder.txt_app_version=(TextView)view.findViewById(R.id.version_tv);
                viewHolder.txt_install_time=(TextView)view.findViewById(R.id.install_tv);
                viewHolder.txt_update_time=(TextView)view.findViewById(R.id.lastmodify);
                viewHolder.txt_check_update=(TextView)view.findViewById(R.id.update_tv);
                // Storing the holder lets recycled rows skip the findViewById lookups.
                view.setTag(viewHolder);
            } catch (Exception e) {e.printStackTrace();}
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        all_apps_data = getItem(position);
        // Every text field of the record must be non-null, because each one is trimmed here.
        String app_name=all_apps_data.app_name.trim();
        String app_package=all_apps_data.app_package.trim();
        String app_version=all_apps_data.app_version.trim();
        String install_time=all_apps_data.install_time.trim();
        String last_update_time=all_apps_data.last_update_time.trim();
        String check_update=all_apps_data.check_update.trim();
        Bitmap icon_bitmap=all_apps_data.icon_bitmap;

        // Applied on every bind, so recycled rows get the font as well.
        viewHolder.txt_app_name.setTypeface(font_type);
        viewHolder.txt_app_package.setTypeface(font_type);
        viewHolder.txt_app_version.setTypeface(font_type);
        viewHolder.txt_install_time.setTypeface(font_type);
        viewHolder.txt_update_time.setTypeface(font_type);
        viewHolder.txt_check_update.setTypeface(font_type);
        viewHolder.img_app_icon.setImageBitmap(icon_bitmap);
        viewHolder.txt_app_name.setText(app_name);
        viewHolder.txt_app_package.setText(app_package);
        viewHolder.txt_app_version.setText("Version:"+ app_version);
        viewHolder.txt_install_time.setText("Installed:"+install_time);
        viewHolder.txt_update_time.setText("Last Modified:"+last_update_time);
        viewHolder.txt_check_update.setText(check_update);

        return view;
    }

    /**
     * Caches one row's child views between binds.
     */
    private class ViewHolder {
        public ImageView img_app_icon;
        public TextView txt_app_name,txt_app_package,txt_app_version,txt_install_time,txt_update_time, txt_check_update;
    }

}
