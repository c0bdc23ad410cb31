/*
 * Customizes how the map's clustering library draws WiFi points. Single items get a fixed WiFi
 * icon, and a group becomes one cluster marker only when it holds more than five items. The
 * cluster icon is built by inflating a layout, writing a bucketed count into it, and drawing that
 * view into a bitmap. The first cluster marker rendered is handed once to the listener, if one is
 * set.
 */
package com.obnelio.wifi.map.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.swift.free.wifi.update.R;
import com.obnelio.wifi.map.model.MapClusterItem;

public class WifiAccessPointRenderer extends DefaultClusterRenderer<MapClusterItem> {
    private OnFindMarkerListener listener;
    private Context context;
    /**
     * Never reset, so each renderer sends at most one notification.
     */
    boolean hasNotified;

    public WifiAccessPointRenderer(Context context, GoogleMap map, ClusterManager clusterManager) {
        super(context, map, clusterManager);
        this.context = context;
    }

    @Override
    protected void onBeforeClusterItemRendered(MapClusterItem item, MarkerOptions markerOptions) {
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.wifi_point_icon));
    }

    @Override
    protected void onClusterRendered(Cluster<MapClusterItem> cluster, Marker marker) {
        super.onClusterRendered(cluster, marker);
        // Only the first rendered cluster marker is reported
        if(listener != null && !hasNotified) {
            hasNotified = true;
            listener.onMarkerCreated(marker);
        }
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<MapClusterItem> cluster, MarkerOptions markerOptions) {

        // The view is inflated without a parent and has not been measured yet, so viewToBitmap
        // takes its branch that measures the view first.
        View iconView = LayoutInflater.from(context).inflate(R.layout.layout_multi_accesspoint, null);
        TextView wifiNumTextView = (TextView) iconView.findViewById(R.id.wifi_num);
        wifiNumTextView.setText(formatCount(cluster.getSize()));

        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(iconView)));
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster cluster) {
        // Groups of 6 or more are drawn as one cluster; groups of 5 or fewer show their items one
        // by one.
        return cluster.getSize() > 5;
    }

    /**
     * Maps a count to a bucket label, for example 37 gives "30+", 120 gives "99+", 7 gives "  5+
     * ", and 3 gives "  3"; the spaces pad the short labels.
     */
    private String formatCount(int count) {
        String numText;
        if (count >= 100) {
            numText = "99+";
        } else if (count >= 50) {
            numText = "50+";
        } else if (count >= 40) {
            numText = "40+";
        } else if (count >= 30) {
            numText = "30+";
        } else if (count >= 20) {
            numText = "20+";
        } else if (count >= 10) {
            numText = "10+";
        } else if (count > 5) {
            numText = "  5+ ";
        } else {
            numText = "  "+count;
        }
        return numText;
    }

    /**
     * Draws a view into an ARGB_8888 bitmap. A view that has not been measured is measured and
     * laid out at the origin at its measured size. A view that already has a size uses its layout
     * params' width and height.
     */
    private Bitmap viewToBitmap(View view) {
        Bitmap returnedBitmap;
        if (view.getMeasuredHeight() <= 0) {
            view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(returnedBitmap);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.draw(canvas);
        } else {
            returnedBitmap = Bitmap.createBitmap(view.getLayoutParams().width, view.getLayoutParams().height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(returnedBitmap);
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            view.draw(canvas);
        }

        return returnedBitmap;

    }

    /**
     * Callback for the first cluster marker this renderer draws.
     */
    public interface OnFindMarkerListener {
        public void onMarkerCreated(Marker marker);
    }
}
