/*
 * Shows a searchable list of app records in a RecyclerView, one app_row_ads row per AllAppsClass
 * item. Rows are bound from filtered_items, which starts as the caller's list and is replaced by
 * ItemFilter with a name-matched subset, so mRecyclerViewItems stays the full source for every
 * search. A row tap either starts the system uninstall flow or, through the shared static
 * JVRHelper.selected_package_info, opens the detail screen and asks the hosting activity to show
 * an interstitial.
 */
package tools.soft.softwareupdate.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tools.soft.softwareupdate.HomeActivity;
import tools.soft.softwareupdate.InstallAppAdsActivity;
import tools.soft.softwareupdate.InstalledApkInfoActivity;
import tools.soft.softwareupdate.JVRHelper;
import tools.soft.softwareupdate.R;
import tools.soft.softwareupdate.classes.AllAppsClass;

public class APKAdsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Full, unfiltered source list; every search scans this list, never the previous result.
     */
    private List<Object> mRecyclerViewItems;
    private Context mContext = null;
    /**
     * Items actually shown; this is the same list as mRecyclerViewItems until the first filter
     * result replaces it with a new list. Elements must be AllAppsClass, since binding and
     * filtering cast each one.
     */
    private List<Object> filtered_items;
    Typeface font_type;
    Animation push_animation;

    private ItemFilter mFilter = new ItemFilter();

    public APKAdsAdapter(Context context, List<Object> recyclerViewItems) {
        mContext = context;
        this.mRecyclerViewItems = recyclerViewItems;
        this.filtered_items = recyclerViewItems;
        // Font and animation are loaded once here and reused for every bound row and every click.
        font_type = Typeface.createFromAsset(mContext.getAssets(), JVRHelper.app_font_path);
        push_animation = AnimationUtils.loadAnimation(mContext, R.anim.buttonpush);
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, so after a search only matching rows exist as positions.
        return filtered_items.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type; onCreateViewHolder ignores the type, so all rows
        // still inflate the same layout.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        return new MenuItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.app_row_ads, viewGroup, false));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) holder;

        // The position indexes filtered_items, matching the count from getItemCount.
        final AllAppsClass menu_item_data = (AllAppsClass) filtered_items.get(position);

        // trim() needs non-null fields; AllAppsClass defaults them to empty strings, so only
        // fields a caller sets to null would fail here.
        String app_name = menu_item_data.app_name.trim();
        String app_package = menu_item_data.app_package.trim();
        String app_version = menu_item_data.app_version.trim();
        String app_install_time = menu_item_data.install_time.trim();
        String app_last_update_time = menu_item_data.last_update_time.trim();


        menuItemHolder.img_icon.setImageDrawable(menu_item_data.icon_drawable);
        menuItemHolder.txt_appName.setTypeface(font_type);
        menuItemHolder.txt_appPackage.setTypeface(font_type);
        menuItemHolder.txt_appVersion.setTypeface(font_type);
        menuItemHolder.txt_installTime.setTypeface(font_type);
        menuItemHolder.txt_lastUpdateTime.setTypeface(font_type);

        menuItemHolder.txt_appName.setText(app_name);
        menuItemHolder.txt_appPackage.setText(app_package);
        menuItemHolder.txt_appVersion.setText(app_version);
        menuItemHolder.txt_installTime.setText(app_install_time);
        menuItemHolder.txt_lastUpdateTime.setText(app_last_update_time);

        // menu_item_data is final so the listener keeps the item from this bind.
        menuItemHolder.rel_main_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The push animation starts before either branch, so it plays even when the tap
                // leaves the screen.
                submit_btn_click(v);
                // Mode 3 on the shared HomeActivity.click uninstalls; for a package
                // com.example.app the intent data becomes package:com.example.app. The name comes
                // from packageInfo, not app_package, so packageInfo must be set.
                if(HomeActivity.click==3){
                    String packageName = "package:" + menu_item_data.packageInfo.applicationInfo.packageName;
                    Intent intent = new Intent(Intent.ACTION_DELETE);
                    intent.setData(Uri.parse(packageName));
                    mContext.startActivity(intent);
                }else {
                    // The detail screen gets the app only through this static field, so it must be
                    // set before ApkInfoScreen starts the activity.
                    JVRHelper.selected_package_info = menu_item_data.packageInfo;
                    ApkInfoScreen();
                }
            }
        });

    }
    private void submit_btn_click(View v) {
        v.startAnimation(push_animation);
    }

    /**
     * Requires mContext to be an InstallAppAdsActivity: it is cast to Activity for the slide
     * transition, then to InstallAppAdsActivity to show the interstitial; any other context throws
     * ClassCastException.
     */
    private void ApkInfoScreen() {

        mContext.startActivity(new Intent(mContext, InstalledApkInfoActivity.class));
        ((Activity)mContext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        ((InstallAppAdsActivity) mContext).showAdmobIntrestitial();
    }


    public Filter getFilter() {
        return mFilter;
    }

    /**
     * Filter runs performFiltering on a worker thread and publishResults on the UI thread, so only
     * publishResults changes adapter state.
     */
    private class ItemFilter extends Filter {
        @SuppressLint("DefaultLocale")
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // constraint must be non-null. Matching is a case-insensitive substring test on
            // app_name: "ma" keeps "Google Maps". An empty constraint matches every name and gives
            // back the full list as a new copy.
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            final List<Object> list = mRecyclerViewItems;

            int count = list.size();
            // Sized to the full count as an upper bound; a fresh list on each run leaves the
            // source list untouched.
            final ArrayList<Object> nlist = new ArrayList<Object>(count);

            String filterableString;

            for (int i = 0; i < count; i++) {
                filterableString = ((AllAppsClass) list.get(i)).app_name;
                if (filterableString.toLowerCase().contains(filterString.toLowerCase())) {
                    nlist.add(list.get(i));
                    Log.e("list", "" + ((AllAppsClass) list.get(i)).app_name.toLowerCase());
                }
            }

            results.values = nlist;
            results.count = nlist.size();
            Log.e("count", " " + results.count);

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Replaces the visible list as a whole and redraws every row; the source list is not
            // changed.
            filtered_items = (List<Object>) results.values;
            notifyDataSetChanged();
        }

    }

    /**
     * Looks up the row views once per holder so binding only sets values; these ids must exist in
     * app_row_ads.
     */
    public class MenuItemViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rel_main_layout;
        ImageView img_icon;
        TextView txt_appName;
        TextView txt_appPackage;
        TextView txt_appVersion;
        TextView txt_installTime;
        TextView txt_lastUpdateTime;

        MenuItemViewHolder(View convertView) {
            super(convertView);
            rel_main_layout = (RelativeLayout) convertView.findViewById(R.id.app_row_main_layout);
            img_icon = (ImageView) convertView.findViewById(R.id.icon_iv);
            txt_appName = (TextView) convertView.findViewById(R.id.appname);
            txt_appPackage = (TextView) convertView.findViewById(R.id.package_tv);
            txt_appVersion = (TextView) convertView.findViewById(R.id.version_tv);
            txt_installTime = (TextView) convertView.findViewById(R.id.install_tv);
            txt_lastUpdateTime = (TextView) convertView.findViewById(R.id.lastmodify);
        }

    }


}
