/*
 * Fills a RecyclerView with promoted apps, one card per item, showing each name and an icon loaded
 * by Glide. A tap on a card opens that app's link through an ACTION_VIEW intent, and a toast
 * appears when no app can handle it. The list can be replaced in place through resetAppList, which
 * refreshes every row.
 */
package tools.soft.softwareupdate.splashexit.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import tools.soft.softwareupdate.R;
import tools.soft.softwareupdate.splashexit.modal.AppList;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ViewHolder> {

    /**
     * The initializer is replaced by the constructor, so the adapter works on the caller's list
     * object itself.
     */
    ArrayList<AppList> appLists = new ArrayList<>();
    Context context;
    LayoutInflater layoutInflater;
    /**
     * Holds the most recently inflated row; each new holder gets its own view.
     */
    View view;

    public AppListAdapter(Context context, ArrayList<AppList> appLists) {
        this.context = context;
        this.appLists = appLists;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public AppListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // attachToRoot is false because the RecyclerView adds the row itself.
        view = layoutInflater.inflate(R.layout.splash_list_item, viewGroup, false);

        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(AppListAdapter.ViewHolder viewHolder, int position) {
        viewHolder.txtAppName.setText(appLists.get(position).getAppName());
        // While the icon URL loads, or if it fails, the launcher icon stands in.
        Glide.with(context).load(appLists.get(position).getAppImage()).centerCrop()
                .placeholder(R.mipmap.ic_launcher).into(viewHolder.ivApp);
    }

    @Override
    public int getItemCount() {
        return appLists.size();
    }

    /**
     * Empties the held list and then copies the given items into it, and notifyDataSetChanged
     * rebinds every visible row.
     */
    public void resetAppList(ArrayList<AppList> appLists) {
        this.appLists.clear();
        this.appLists.addAll(appLists);
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtAppName;
        ImageView ivApp;
        CardView card_view;

        public ViewHolder(View itemView) {
            super(itemView);
            txtAppName = (TextView) itemView.findViewById(R.id.txtName);
            // The selected state lets a marquee-ellipsized TextView scroll, so long names can move
            // if the layout asks for it.
            txtAppName.setSelected(true);

            ivApp = (ImageView) itemView.findViewById(R.id.ivApp);


            card_view = (CardView) itemView.findViewById(R.id.card_view);
            card_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A card whose item was just removed has no position, and no link to open.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;

                    // The position is read at tap time rather than bind time, so it follows items
                    // that have moved since binding.
                    try {
                        context.startActivity(new Intent(
                                Intent.ACTION_VIEW, Uri.parse(appLists.get(getAdapterPosition()).getAppUrl())));
                    } catch (ActivityNotFoundException anfe) {
                        Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }


                }
            });

        }
    }


}
