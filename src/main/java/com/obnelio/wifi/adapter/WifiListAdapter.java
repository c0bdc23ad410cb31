/*
 * Drives a RecyclerView of Wi-Fi access points with sticky section headers. Each WifiConnectInfo
 * item carries a viewType whose enum ordinal serves as the RecyclerView view type, and it selects
 * either an access-point row or an empty placeholder in both onCreateViewHolder and
 * onBindViewHolder. Item ids are stable and derived from SSID plus BSSID, header ids group the
 * items, and onBindHeaderViewHolder gives each group its title. Strings and drawables are read
 * once in the constructor. Only the row for the current network shows a connection-state icon,
 * chosen from its detailed state and its check result.
 */
package com.obnelio.wifi.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sticky.header.StickyHeaderAdapter;
import com.swift.free.wifi.update.R;
import com.obnelio.wifi.model.WifiConnectInfo;
import com.obnelio.wifi.utils.AppConstants;
import com.obnelio.wifilib.ZoomyWifiConstant;
import com.obnelio.wifilib.util.WifiStateUtil;

import java.util.List;

public class WifiListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaderAdapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<WifiConnectInfo> items;
    private Drawable loginDrawable;
    private Drawable refreshDrawable;
    private Drawable tickDrawable;
    private Drawable shareDrawable;
    private Drawable connectingDrawable;
    private String connectedText;
    private String checkingText;
    private String availableText;
    private String checkFailedText;
    private String loginText;
    private String timeoutText;
    private String connectingText;
    private String authenticatingText;
    private String gettingIpText;

    /**
     * Stable ids are turned on here, before any binding, so getItemId must return the same value
     * for an item across updates; the list is kept by reference.
     */
    public WifiListAdapter(Context context, List<WifiConnectInfo> items) {
        this.context = context;
        this.items = items;
        setHasStableIds(true);
        loadResources();
    }

    /**
     * Loads texts and drawables once so binding does not read resources for each row;
     * getIconDrawable hands out these same drawable fields.
     */
    private void loadResources() {
        connectingText = context.getResources().getString(R.string.hv_wifi_connecting_establishing_data_link);
        authenticatingText = context.getResources().getString(R.string.hv_wifi_connecting_authenticating);
        gettingIpText = context.getResources().getString(R.string.hv_wifi_connecting_getting_ip_address);
        connectedText = context.getString(R.string.wifi_connected);
        checkingText = context.getString(R.string.hv_wifi_checking);
        availableText = context.getString(R.string.network_available);
        checkFailedText = context.getString(R.string.hv_wifi_checked_fail);
        loginText = context.getString(R.string.hv_wifi_checked_login);
        timeoutText = context.getString(R.string.hv_wifi_checked_timeout);
        loginDrawable = context.getResources().getDrawable(R.drawable.weblogin_btn_o);
        refreshDrawable = context.getResources().getDrawable(R.drawable.refresh_btn);
        tickDrawable = context.getResources().getDrawable(R.drawable.tick_ico);
        shareDrawable = context.getResources().getDrawable(R.drawable.share_ico);
        connectingDrawable = context.getResources().getDrawable(R.drawable.connecting_ico_g);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Only the AP and EMPTY ordinals create a holder; any other view type leaves vh null.
        RecyclerView.ViewHolder vh = null;
        View view = null;
        if (viewType == AppConstants.WifiListViewType.AP.ordinal()) {
            // Inflated against the parent to get its layout params but not attached, because
            // RecyclerView attaches the row itself.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_wifi_list, parent, false);
            vh = new ApViewHolder(view, this);
        } else if (viewType == AppConstants.WifiListViewType.EMPTY.ordinal()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_no_zoomy_wifi, parent, false);
            vh = new EmptyViewHolder(view, this);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The type is recomputed from the item, and onCreateViewHolder built the matching holder
        // class for that same ordinal, so each cast holds.
        int viewType = getItemViewType(position);
        if (viewType == AppConstants.WifiListViewType.AP.ordinal()) {
            bindApViewHolder((ApViewHolder) holder, position);
        } else if (viewType == AppConstants.WifiListViewType.EMPTY.ordinal()) {
            bindEmptyViewHolder((EmptyViewHolder) holder, position);
        }
    }

    @Override
    public long getItemId(int position) {

        // An AP's id is the hash of SSID followed by BSSID, e.g. "Cafe" and "aa:bb:cc:dd:ee:ff"
        // hash "Cafeaa:bb:cc:dd:ee:ff". The empty row hashes the enum name "EMPTY", and
        // NO_POSITION or other types give 0.
        long id = 0;
        if (position != RecyclerView.NO_POSITION) {
            WifiConnectInfo wci = getItem(position);
            if (wci.viewType == AppConstants.WifiListViewType.AP) {
                String toHash = wci.ssid + wci.bssid;
                id = toHash.hashCode();
            } else if (wci.viewType == AppConstants.WifiListViewType.EMPTY) {
                id = AppConstants.WifiListViewType.EMPTY.name().hashCode();
            }
        }

        return id;
    }

    @Override
    public int getItemViewType(int position) {

        // Uses the enum ordinal, so reordering WifiListViewType changes the view type numbers that
        // onCreateViewHolder compares against.
        return getItem(position).viewType.ordinal();
    }

    public WifiConnectInfo getItem(int position) {

        return items.get(position);
    }

    @Override
    public long getHeaderId(int position) {

        // header group: 1 for zoomy, open and known password APs, 3 for other password APs, -1 for none
        long id = -1;
        // Positions past the list, and AP types other than the three listed, keep -1.
        if (position < items.size()) {
            WifiConnectInfo wci = getItem(position);
            switch (wci.viewType) {
                case AP:
                    switch (wci.apType) {
                        case ZOOMY:
                        case OPEN:
                            id = 1;
                            break;
                        case PASSWORD:
                            // Example: two PASSWORD APs, one with a saved password and one
                            // without, get ids 1 and 3.
                            if (wci.hasPassword()) {
                                id = 1;
                            } else {
                                id = 3;
                            }
                            break;
                    }
                    break;
                case EMPTY:
                    id = 1;
                    break;
            }
        }

        return id;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {

        // Every group uses the same header layout; only the title text differs.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_top_header, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

        HeaderViewHolder hvh = (HeaderViewHolder) holder;
        // Starts empty, so an AP type outside the listed cases sets a blank title; for a position
        // past the list the text is not touched at all.
        String headerText = "";
        if (position < items.size()) {
            WifiConnectInfo wci = getItem(position);
            switch (wci.viewType) {
                case AP:
                    switch (wci.apType) {
                        case ZOOMY:
                        case OPEN:
                            headerText = context.getResources().getString(R.string.zoomy_wifi_title);
                            break;
                        // A password AP with a known password heads group 1 (getHeaderId), so it
                        // takes that group's title.
                        case PASSWORD:
                            headerText = context.getResources().getString(getHeaderId(position) == 1
                                    ? R.string.zoomy_wifi_title : R.string.password_wifi_title);
                            break;
                    }
                    break;
                case EMPTY:
                    headerText = context.getResources().getString(R.string.zoomy_wifi_title);
                    break;
            }
            hvh.titleText.setText(headerText);
        }
    }


    @Override
    public int getItemCount() {
        // Counts every item, the empty placeholder included.
        return items.size();
    }

    /**
     * Binds name, type badge and signal. The state icon applies only to the current network.
     */
    public void bindApViewHolder(ApViewHolder authHolder, int position) {
        WifiConnectInfo wci = getItem(position);
        String wifiName =wci.ssid;
        NetworkInfo.DetailedState state = wci.detailedState;
        ZoomyWifiConstant.APCheckResult checkResult = wci.checkResult;
        int signalStrength = wci.rssi;
        authHolder.nameText.setText(wifiName);
        authHolder.nameText.setText(wifiName);
        // The badge checks run in order: a zoomy AP shows the zoomy label even if it is also open,
        // an open AP shows the unlock image, and an encrypted AP with a saved password shows the
        // lock image. Any other AP hides the badge, so a recycled row drops the old one.
        if (wci.isZoomyAp()) {
            authHolder.zoomyIcon.setVisibility(View.VISIBLE);
            authHolder.zoomyIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.zoomy_label));
        } else if (wci.isOpenAp()) {
            authHolder.zoomyIcon.setVisibility(View.VISIBLE);
            authHolder.zoomyIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.unlock_ico));
        } else if (wci.hasPassword() && wci.isEncrypted()) {
            authHolder.zoomyIcon.setVisibility(View.VISIBLE);
            authHolder.zoomyIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.lock_ico));
        } else {
            authHolder.zoomyIcon.setVisibility(View.GONE);
        }

        // Only the current network gets a state icon. getIconDrawable can return null, e.g. for a
        // connected AP whose check result is UNKNOWN, which leaves the icon visible but empty.
        if (wci.isCurrent()) {
            authHolder.stateIcon.setVisibility(View.VISIBLE);
            Drawable stateIconDrawable = getIconDrawable(state, checkResult, wci.isShareable());

            authHolder.stateIcon.setImageDrawable(stateIconDrawable);
            int level = WifiStateUtil.getSignalLevel(signalStrength);
            int realLevel = WifiStateUtil.getSignalPercent(signalStrength);

            // The percentage is capped for the current network: a computed 115 shows as "100%".
            if (realLevel > 100) realLevel = 100;
            authHolder.signalText.setText(realLevel + "%");

            // Bar counts 0 and 1 share the quarter icon; a count outside 0 to 4 leaves whatever
            // icon the recycled row had.
            switch (WifiStateUtil.getSignalBars(level)) {
                case 0:
                case 1:
                    authHolder.signalIcon.setImageResource(R.drawable.wifi_ico_25);
                    break;
                case 2:
                    authHolder.signalIcon.setImageResource(R.drawable.wifi_ico_50);
                    break;
                case 3:
                    authHolder.signalIcon.setImageResource(R.drawable.wifi_ico_75);
                    break;
                case 4:
                    authHolder.signalIcon.setImageResource(R.drawable.wifi_ico_100);
                    break;
            }
        } else {
            // For other networks both the state text and the state icon are hidden, so a recycled
            // row from the current network loses them.
            authHolder.stateText.setVisibility(View.GONE);
            int level = WifiStateUtil.getSignalLevel(signalStrength);
            int realLevel = WifiStateUtil.getSignalPercent(signalStrength);
            authHolder.signalText.setText(realLevel + "%");
            authHolder.stateIcon.setVisibility(View.GONE);
            switch (WifiStateUtil.getSignalBars(level)) {
                case 0:
                case 1:
                    authHolder.signalIcon.setImageResource(R.drawable.wifi_ico_25);
                    break;
                case 2:
                    authHolder.signalIcon.setImageResource(R.drawable.wifi_ico_50);
                    break;
                case 3:
                    authHolder.signalIcon.setImageResource(R.drawable.wifi_ico_75);
                    break;
                case 4:
                    authHolder.signalIcon.setImageResource(R.drawable.wifi_ico_100);
                    break;
            }
        }
    }

    /**
     * The placeholder layout carries no per-item data, so nothing is bound.
     */
    public void bindEmptyViewHolder(EmptyViewHolder authHolder, int position) {

    }

    /**
     * Maps the coarse state from WifiStateUtil.getState to an icon: connecting shows the
     * connecting image, connected picks an image by check result, and any other state returns
     * null.
     */
    private Drawable getIconDrawable(NetworkInfo.DetailedState state, ZoomyWifiConstant.APCheckResult result, boolean isShareWifi) {

        Drawable drawable = null;
        NetworkInfo.State connectState = WifiStateUtil.getState(state);
        if (connectState == NetworkInfo.State.CONNECTING) {
            drawable = connectingDrawable;
        }
        if (connectState == NetworkInfo.State.CONNECTED) {
            // SUCCESS shows the share image for shareable networks and the tick otherwise; FAIL
            // and TIMEOUT both show refresh; LOGIN shows the web-login image; UNKNOWN shows
            // nothing.
            switch (result) {
                case UNKNOWN:
                    drawable = null;
                    break;
                case SUCCESS:
                    if (isShareWifi) {
                        drawable = shareDrawable;
                    } else {
                        drawable = tickDrawable;
                    }
                    break;
                case FAIL:
                    drawable = refreshDrawable;
                    break;
                case LOGIN:
                    drawable = loginDrawable;
                    break;
                case TIMEOUT:
                    drawable = refreshDrawable;
                    break;
            }
        }
        return drawable;
    }

    /**
     * Holds the title view that onBindHeaderViewHolder fills for each group.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.title);
        }
    }


    /**
     * Caches the AP row's child views, looked up once when the row is created, for use by
     * bindApViewHolder.
     */
    public static class ApViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout lockLayout;

        public ImageView signalIcon;
        public TextView signalText;
        public ImageView zoomyIcon;

        public ImageView stateIcon;
        public TextView nameText;
        public TextView stateText;

        public ApViewHolder(View itemView, WifiListAdapter listAdapter) {
            super(itemView);
            lockLayout = (RelativeLayout) itemView.findViewById(R.id.rl_oklockwifi);

            signalIcon = (ImageView) itemView.findViewById(R.id.iv_wifi_signal);
            signalText = (TextView) itemView.findViewById(R.id.tv_wifi_sigal);
            zoomyIcon = (ImageView) itemView.findViewById(R.id.iv_zoomy_wifi);

            stateIcon = (ImageView) itemView.findViewById(R.id.iv_state);
            nameText = (TextView) itemView.findViewById(R.id.tv_wifi_name);
            stateText = (TextView) itemView.findViewById(R.id.tv_connectstate);
        }
    }

    /**
     * Holds no child views, since the empty row binds nothing.
     */
    public static class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView, WifiListAdapter listAdapter) {
            super(itemView);
        }
    }

}
