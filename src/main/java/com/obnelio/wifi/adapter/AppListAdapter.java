/*
 * Feeds a list of installed-app entries into an AdapterView. setApps hands over the list and
 * triggers a redraw. getView fills each recycled row with the app's label, an icon that Picasso
 * loads from an android.resource URI, and a lock or unlock image chosen by the entry's selected
 * flag. Rows are reused through a view holder kept in each row's tag, and the view type reported
 * for a row depends on whether its position is in selectedPositions.
 */
package com.obnelio.wifi.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.swift.free.wifi.update.R;
import com.obnelio.common.util.AppContext;
import com.obnelio.wifi.bean.AppModel;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class AppListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<AppModel> apps;
    private List<AppModel> lockedApps;
    private List<AppModel> unlockedApps;
    private ArrayList<String> names = new ArrayList<String>();
    /**
     * Positions held here report view type 1 and all others report type 0, which matches the two
     * types declared by getViewTypeCount.
     */
    private TreeSet<Integer> selectedPositions = new TreeSet<Integer>();
    public AppListAdapter(Context context) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        lockedApps=new ArrayList<AppModel>();
        unlockedApps=new ArrayList<AppModel>();
    }

    /**
     * Keeps the given list by reference and asks the view to rebuild; passing null makes getCount
     * report 0 instead of failing.
     */
    public void setApps(List<AppModel> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (selectedPositions.contains(position)) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    };

    @Override
    public int getCount() {
        return apps != null ? apps.size() : 0;
    }

    /**
     * Returns the app name String rather than the AppModel, so callers of getItem get only the
     * name.
     */
    @Override
    public Object getItem(int i) {
        return getAppName(i);
    }

    public String getAppName(int position) {
        return apps.get(position).getAppName();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppViewHolder holder;
        getItemViewType(position);
        // Inflates and looks up the child views only for a fresh row; a recycled row gets its
        // holder back from the tag, which avoids repeated findViewById calls.
        if (convertView == null) {
            holder = new AppViewHolder();
            convertView = inflater.inflate(R.layout.applock_item_app, null);
            holder.labelText = (TextView) convertView.findViewById(R.id.item_app_text);
            holder.iconView = (ImageView) convertView.findViewById(R.id.item_app_icon);
            holder.selectedIcon = (ImageView) convertView.findViewById(R.id.item_app_selected);
            convertView.setTag(holder);
        } else {
            holder = (AppViewHolder) convertView.getTag();
        }
        holder.labelText.setText(apps.get(position).getLabel());
        Picasso.with(AppContext.getContext())
                .load(Uri.parse("android.resource://" +apps.get(position).getPackageName()+"/"+apps.get(position).getIconId()))
                .into(holder.iconView);

        // Both branches set an image, so a recycled row never keeps the previous app's lock state.
        if(apps.get(position).isSelected()){
            holder.selectedIcon.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.lock_ico));
        }else{
            holder.selectedIcon.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.unlock_ico));
        }

        return convertView;
    }

    public static class AppViewHolder {
        public TextView labelText;
        public ImageView iconView;
        public ImageView selectedIcon;
    }
}
