/*
 * Lists apps in sections for an app-lock screen, where setApps supplies the unlocked and locked
 * lists. Every position maps either to a title row or to one app from those lists. With no locked
 * apps there is one title followed by the unlocked apps. Otherwise the order is a locked-apps
 * title, the locked apps, an others title, and then the unlocked apps. getCount, getItemViewType,
 * getItem and getView each repeat this same index arithmetic, so any change to the layout must be
 * made in all four.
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
import com.obnelio.common.util.Logger;
import com.obnelio.wifi.bean.AppModel;

import java.util.List;

public class LockedAppListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<AppModel> lockedApps;
    private List<AppModel> unlockedApps;
    private Context context;
    public LockedAppListAdapter(Context context) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context=context;
    }

    /**
     * Stores both lists without calling notifyDataSetChanged, so the list is not redrawn until the
     * caller does that; both lists must be non-null before getCount runs.
     */
    public void setApps(List<AppModel> unlockedApps,List<AppModel> lockedApps) {
        this.unlockedApps=unlockedApps;
        this.lockedApps=lockedApps;
    }

    @Override
    public int getCount() {
        // Adds one title row when nothing is locked and two otherwise: 2 locked and 3 unlocked
        // give 2+3+2 = 7 rows, while 0 locked and 3 unlocked give 4.
        return lockedApps.size()==0?unlockedApps.size()+1:lockedApps.size()+unlockedApps.size()+2;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a title, found at position 0 or, when apps are locked, at locked size + 1;
        // with 2 locked apps that is position 3. Every other position is type 1.
        return position==0||(lockedApps.size()!=0&&position==lockedApps.size()+1)?0:1;
    }

    @Override
    public Object getItem(int i) {
        // Returns a title String for title rows and an AppModel for app rows. With 2 locked apps,
        // position 4 lies past the others title and maps to unlockedApps index 4-2-2 = 0; with
        // none locked, position 4 maps to index 3.
        return i==0&&lockedApps.size()==0?context.getResources().getString(R.string.applisttitle):i==0&&lockedApps.size()!=0?context.getResources().getString(R.string.lockedappliction):lockedApps.size()!=0&&i==lockedApps.size()+1?context.getResources().getString(R.string.others):(i>0&&i<lockedApps.size()+1)?lockedApps.get(i-1):(i>lockedApps.size())?unlockedApps.get(lockedApps.size()==0?i-1:i-lockedApps.size()-2):null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Because getViewTypeCount returns 2, the framework offers only a convertView inflated for
        // the same type, so each branch's cast of the tag matches its holder.
        int type = getItemViewType(position);
        TitleViewHolder titleViewHolder;
        AppViewHolder holder;
        switch (type){
            case 0:
                if (convertView == null) {
                    titleViewHolder = new TitleViewHolder();
                    convertView = inflater.inflate(R.layout.layout_applock_title, null);
                    titleViewHolder.titleText = (TextView) convertView.findViewById(R.id.tv_title_name);
                    convertView.setTag(titleViewHolder);
                } else {
                    titleViewHolder = (TitleViewHolder) convertView.getTag();
                }
                // The first title's text depends on whether any apps are locked; any other title
                // row is the others heading.
                if (position==0&&lockedApps.size()==0){
                    titleViewHolder.titleText.setText(context.getResources().getString(R.string.applisttitle));
                }else if (position==0&&lockedApps.size()!=0){
                    titleViewHolder.titleText.setText(context.getResources().getString(R.string.lockedappliction));
                }else {
                    titleViewHolder.titleText.setText(context.getResources().getString(R.string.others));
                }
                break;
            case 1:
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
                // With nothing locked, every app row is unlocked and sits one past the single
                // title, so the index is position-1.
                if (lockedApps.size()==0){
                    AppModel appModel= unlockedApps.get(position-1);
                    holder.labelText.setText(appModel.getLabel());
                    Picasso.with(AppContext.getContext())
                            .load(Uri.parse("android.resource://" + appModel.getPackageName() + "/" + appModel.getIconId()))
                            .into(holder.iconView);
                    Logger.log("getIconId:"+appModel.getIconId());

                        holder.selectedIcon.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.unlock_ico));
                }else if (position>0&&position<lockedApps.size()+1){
                    AppModel appModel= lockedApps.get(position-1);
                    holder.labelText.setText(appModel.getLabel());
                    Logger.log("getIconId:"+appModel.getIconId());
                    Picasso.with(AppContext.getContext())
                            .load(Uri.parse("android.resource://"+ appModel.getPackageName()+"/"+ appModel.getIconId()))
                            .into(holder.iconView);

                        holder.selectedIcon.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.lock_ico));
                }else{
                    // These rows follow the others title: subtracting the first title, the locked
                    // apps and the second title gives the unlocked index.
                    AppModel appModel= unlockedApps.get(position-lockedApps.size()-2);
                    Logger.log("getIconId:"+appModel.getIconId());
                    holder.labelText.setText(appModel.getLabel());
                    Picasso.with(AppContext.getContext())
                            .load(Uri.parse("android.resource://" + appModel.getPackageName() + "/" + appModel.getIconId()))
                            .into(holder.iconView);
                    holder.selectedIcon.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.unlock_ico));
                }
                break;
        }
        return convertView;
    }

    public static class AppViewHolder {
        public TextView labelText;
        public ImageView iconView;
        public ImageView selectedIcon;
    }
    public static class TitleViewHolder {
        public TextView titleText;
    }
}
