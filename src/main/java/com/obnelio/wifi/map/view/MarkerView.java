/*
 * Shows one map item's details: it inflates a single-item layout into itself, finds its child
 * views, then fills them from the cluster item. The constructor's order matters, because bindData
 * reads the view fields that bindViews sets, and bindViews can only find them once the layout has
 * been added. When the item has no address yet, loadAddress asks MapBizHandler for it and shows
 * the progress bar; the response and error callbacks both write the address text and hide the bar.
 * The route button shows the distance to the item when a position is given.
 */
package com.obnelio.wifi.map.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.swift.free.wifi.update.R;
import com.obnelio.common.util.AppContext;
import com.obnelio.common.util.Logger;
import com.obnelio.wifi.map.bizhandler.MapBizHandler;
import com.obnelio.wifi.map.bizhandler.ResponsePlaceListener;
import com.obnelio.wifi.map.control.MapUtils;
import com.obnelio.wifi.map.model.MapClusterItem;
import com.obnelio.wifi.map.model.Results;

public class MarkerView extends RelativeLayout {
    private final MapClusterItem clusterItem;
    private TextView wifiNameView;
    private TextView addrNameView;
    private TextView addrView;
    private ImageView categoryIcon;
    private RelativeLayout routeLayout;
    private TextView routeButton;
    private ProgressBar progressBar;
    /**
     * Point the distance is measured from; it may be null, and then the route button keeps the
     * text from its layout.
     */
    private final LatLng position;
    private String tag = "Map.MarkerView";
    /**
     * Created on the first loadAddress call and reused on later calls.
     */
    private MapBizHandler bizHandler;

    public MarkerView(Context context, MapClusterItem clusterItem, LatLng position) {
        super(context);
        this.clusterItem = clusterItem;
        this.position = position;
        // The root is inflated without attaching and then added as this view's child, so
        // findViewById in bindViews can reach the children.
        addView(LayoutInflater.from(context).inflate(R.layout.map_dialog_single, this, false));
        bindViews();
        bindData();
    }

    private void bindData() {
        // The route row is shown only when the type is nonzero and the address name is non-empty,
        // so an item of type 0 hides it even if it has a name.
        if (clusterItem.type != 0 && !TextUtils.isEmpty(clusterItem.addressName)) {
            routeLayout.setVisibility(VISIBLE);

        } else {
            routeLayout.setVisibility(GONE);

        }

        // The address is fetched on demand when the item does not carry one yet
        if(TextUtils.isEmpty(clusterItem.address)) {
            loadAddress();
            setLoading(true);
        } else {
            setLoading(false);
        }
        wifiNameView.setText(clusterItem.name);
        addrNameView.setText(clusterItem.addressName);
        // When the address is empty this writes empty text, which the loadAddress callback later
        // replaces.
        addrView.setText(clusterItem.address);

        if(position != null) {
            Logger.log("map", "item.getPosition()" + clusterItem.getPosition());
            // Distance from the given position to the item's own position, turned into text by
            // MapUtils.
            String distanceText = MapUtils.formatDistance(position, clusterItem.getPosition());

            routeButton.setText(distanceText);

        }
    }

    public void loadAddress() {
        // The language code of the app's current locale goes along with the place request.
        String language = AppContext.get().getResources().getConfiguration().locale.getLanguage();
        if(bizHandler == null) {
            bizHandler = new MapBizHandler();
        }
        // Requests page 0 for the item's position; whichever callback runs hides the progress bar.
        bizHandler.requestPlace(0, clusterItem.getPosition(), language, new ResponsePlaceListener() {
            @Override
            public void onResponse(final int pageNum,
                          final Results results) {
                final String address;
                address = results.getAddress();
                setLoading(false);
                if (address != null) {
                    addrView.setText(address);
                } else {
                    // A response without an address shows the loading-failed text, just as onError
                    // does.
                    addrView.setText(getResources().getString(R.string.loading_failed));
                }
            }

            @Override
            public void onError(final String errorMessage) {
                addrView.setText(getResources().getString(R.string.loading_failed));
                setLoading(false);
            }

        });
    }

    /**
     * Every id must exist in map_dialog_single; otherwise the field stays null and bindData fails
     * when it uses it.
     */
    private void bindViews() {
        categoryIcon = (ImageView) findViewById(R.id.im_category);
        wifiNameView = (TextView) findViewById(R.id.tv_wifi_name);
        addrNameView = (TextView) findViewById(R.id.tv_addr_name);
        addrView = (TextView) findViewById(R.id.tv_addr);
        routeButton = (TextView) findViewById(R.id.wifi_route_button);
        routeLayout = (RelativeLayout) findViewById(R.id.layout1);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

    }

    private void setLoading(boolean isLoading) {
        if (isLoading) {
            progressBar.setVisibility(VISIBLE);

        } else {
            progressBar.setVisibility(GONE);

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

}
