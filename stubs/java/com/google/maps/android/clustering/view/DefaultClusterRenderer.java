package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for android-maps-utils' DefaultClusterRenderer: replaces the markers of the last
 * grouping with one marker per cluster (when shouldRenderAsCluster) or per item, calling the
 * subclass hooks around each, and finds the cluster or item behind a marker.
 */
public class DefaultClusterRenderer<T extends ClusterItem> {
    private final GoogleMap map;
    private final Map<Marker, Cluster<T>> clusters = new HashMap<>();
    private final Map<Marker, T> items = new HashMap<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.map = map;
    }

    public void onClustersChanged(List<Cluster<T>> groups, MarkerManager.Collection markers, MarkerManager.Collection clusterMarkers) {
        // Every call removes all markers and adds new ones at once with no animation; the library
        // keeps markers of unchanged clusters and animates the rest.
        markers.clear();
        clusterMarkers.clear();
        clusters.clear();
        items.clear();
        for (Cluster<T> cluster : groups) {
            if (shouldRenderAsCluster(cluster)) {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                onBeforeClusterRendered(cluster, options);
                Marker marker = map.addMarker(options);
                clusterMarkers.add(marker);
                clusters.put(marker, cluster);
                onClusterRendered(cluster, marker);
            } else {
                for (T item : cluster.getItems()) {
                    MarkerOptions options = new MarkerOptions().position(item.getPosition());
                    onBeforeClusterItemRendered(item, options);
                    Marker marker = map.addMarker(options);
                    markers.add(marker);
                    items.put(marker, item);
                }
            }
        }
    }

    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() > 4;
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    /**
     * Empty here, so cluster markers get no icon; the library's default draws a bubble that shows
     * the cluster size.
     */
    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
    }

    protected void onClusterRendered(Cluster<T> cluster, Marker marker) {
    }

    public Cluster<T> getCluster(Marker marker) {
        return clusters.get(marker);
    }

    public T getClusterItem(Marker marker) {
        return items.get(marker);
    }
}
