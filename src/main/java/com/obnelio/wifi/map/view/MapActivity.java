/*
 * Shows nearby Wi-Fi access points on a Google map as clustered markers. Access points are
 * requested through MapDataHelper around a camera target in three cases: on the first location
 * fix, when a button recentres or refreshes, and when the camera settles at least 3 km from the
 * last request. Results arrive in onAccessPointsLoaded and pass through MyHandler as message 1,
 * which replaces the cluster items. Loads marked for zoom adjustment are followed 300 ms later by
 * message 3, which zooms out one level per camera change until 10 access points are visible or the
 * next level would reach the minimum zoom. Camera changes are debounced, so onCameraChanged runs
 * only once the camera has been still for one second.
 */
package com.obnelio.wifi.map.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.swift.free.wifi.update.R;
import com.zm.locationlib.location.check.LocationChecker;
import com.obnelio.common.util.AppContext;
import com.obnelio.common.util.Logger;
import com.obnelio.wifi.base.BaseActivity;
import com.obnelio.wifi.map.control.MapDataHelper;
import com.obnelio.wifi.map.control.MapUtils;
import com.obnelio.wifi.map.inter.IMapFragment;
import com.obnelio.wifi.map.model.MapAccessPoint;
import com.obnelio.wifi.map.model.MapClusterItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MapActivity extends BaseActivity implements
        OnMapReadyCallback,
        ClusterManager.OnClusterClickListener<MapClusterItem>,
        ClusterManager.OnClusterInfoWindowClickListener<MapClusterItem>,
        ClusterManager.OnClusterItemClickListener<MapClusterItem>,
        ClusterManager.OnClusterItemInfoWindowClickListener<MapClusterItem>,
        IMapFragment {

    private ClusterManager<MapClusterItem> clusterManager;
    private GoogleMap googleMap;
    private WifiAccessPointRenderer renderer;
    private MapDataHelper dataHelper;
    /**
     * Zoom used when centring on a location; onCreate sets it to 16.
     */
    private float defaultZoom;
    /**
     * onCreate sets it to 12. No fetch happens below it, and zoomOutIfSparse never zooms to it or
     * lower.
     */
    private int minZoom; // 最小缩放限制
    /**
     * Also the point from which the 3 km distance in onCameraChanged is measured.
     */
    private LatLng lastFetchPosition;  //上次请求数据的cameraPoint
    private LatLng lastCameraPosition; //上一个cameraPoint
    /**
     * The items currently given to the cluster manager; refreshMarkers recycles them before it
     * swaps in a new list.
     */
    private volatile List<MapClusterItem> clusterItems; // 缓存的Map数据
    /**
     * Set when message 3 actually zoomed out. While it is set, each camera change checks again,
     * and it clears the first time a check does not zoom.
     */
    private boolean zoomAdjustPending = false;  //缩放操作异步的标记
    /**
     * Cleared by the first non-empty load, which always adjusts the zoom whatever the request
     * asked for.
     */
    private boolean firstRefresh = true;   //首次刷新的标记
    private Location lastLocation;
    private RelativeLayout finishButton;
    private ImageView refreshButton;
    private ImageView locationButton;
    private LinearLayout toolsLayout;
    /**
     * Map 监听
     */
    GoogleMap.OnMyLocationChangeListener myLocationListener = new GoogleMap.OnMyLocationChangeListener() {
        @Override
        public void onMyLocationChange(Location location) {
            if (lastLocation == null) {
                moveCameraToLocation(location);
            }

            lastLocation = location;
        }
    };
    /**
     * Created in onCreate on the main thread, so its messages and the debounced camera runnable
     * run on the main looper.
     */
    private MyHandler handler;
    private Context appContext;
    /**
     * CameraChangeEvent 使用handler delay后处理
     */
    CameraChangeRunnable cameraChangeRunnable = new CameraChangeRunnable();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dataHelper = new MapDataHelper(this, this);
        handler = new MyHandler(this);
        appContext = AppContext.getContext();
        setContentView(R.layout.layout_map_fragment);
        initViews();
        defaultZoom = 16;
        this.minZoom = 12;
        clusterItems = new ArrayList<>();

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message, so no debounced camera change
        // or queued update runs after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setLocationEnabled(true);

    }

    @Override
    protected void onPause() {
        super.onPause();
        setLocationEnabled(false);
    }

    private void setLocationEnabled(boolean enabled) {
        // googleMap is null until the asynchronous onMapReady runs, so calls made before then do
        // nothing; onMapReady turns on the location layer itself.
        if (this.googleMap != null) {
            this.googleMap.setMyLocationEnabled(enabled);
            if (enabled) {
                this.googleMap.getMyLocation();
            }
        }
    }

    public void initViews() {
        toolsLayout = (LinearLayout) findViewById(R.id.tools_layout);
        finishButton = (RelativeLayout) findViewById(R.id.tv_finish);
        refreshButton = (ImageView) findViewById(R.id.map_refresh);
        locationButton = (ImageView) findViewById(R.id.map_location);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only when location services are on, a refresh fetches around the current camera
                // target with zoom adjustment requested, so its result can zoom out and its
                // failures can show a snackbar.
                if (LocationChecker.getInstance(MapActivity.this).isLocationEnabled()) {
                    LatLng curPosition = googleMap.getCameraPosition().target;
                    if (curPosition != null) {
                        // Recording the fetch point restarts the 3 km distance check from here.
                        lastFetchPosition = curPosition;
                        dataHelper.requestAccessPoints(curPosition, true);
                    }
                }
            }
        });
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LocationChecker.getInstance(MapActivity.this).isLocationEnabled()) {
                    // moveCameraToLocation does nothing while the map has no location fix.
                    lastLocation = googleMap.getMyLocation();
                    moveCameraToLocation(lastLocation);
                }
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap map) {
        Logger.log("map", "onMapReady");
        map.clear();
        map.setMyLocationEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setAllGesturesEnabled(true);
        map.setTrafficEnabled(false);
        map.setOnMyLocationChangeListener(this.myLocationListener);
        this.googleMap = map;
        toolsLayout.setVisibility(View.VISIBLE);
        // Subclassed so that each camera change reclusters in super and also feeds the one-second
        // debounce and the pending zoom-out check.
        this.clusterManager = new ClusterManager<MapClusterItem>(this, map) {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                super.onCameraChange(cameraPosition);
                cameraChangeRunnable.setPosition(cameraPosition);
                // Removing and then reposting means a stream of changes, such as a drag, delays
                // onCameraChanged until one second after the last change.
                handler.removeCallbacks(cameraChangeRunnable);
                handler.postDelayed(cameraChangeRunnable, 1000L);
                // A zoom-out causes another camera change, which lands here and may zoom out
                // again; the flag stays set while zoomOutIfSparse keeps zooming. For example, at
                // zoom 15 with 3 points visible it goes to 14, then 13, then stops, because 12
                // would reach the minimum.
                if (zoomAdjustPending && !zoomOutIfSparse(10)) {
                    zoomAdjustPending = false;
                }
            }
        };
        this.renderer = new WifiAccessPointRenderer(this, map, this.clusterManager);
        this.clusterManager.setRenderer(this.renderer);
        // The map's camera, marker and info-window events all go to the cluster manager, which
        // passes cluster and item clicks on to the four listeners set below.
        map.setOnCameraChangeListener(this.clusterManager);
        map.setOnMarkerClickListener(this.clusterManager);
        map.setOnInfoWindowClickListener(this.clusterManager);
        this.clusterManager.setOnClusterClickListener(this);
        this.clusterManager.setOnClusterInfoWindowClickListener(this);
        this.clusterManager.setOnClusterItemClickListener(this);
        this.clusterManager.setOnClusterItemInfoWindowClickListener(this);

    }

    @Override
    public void onAccessPointsLoaded(boolean requestNetworkSuccess, boolean isAdjustZoom, List<MapAccessPoint> wifis) {
        // Every outcome becomes message 1, with arg1 as the outcome code and arg2 carrying the
        // zoom-adjust flag as 1 or 0, so marker and snackbar work runs on the handler's thread.
        if (!requestNetworkSuccess) {
            Message message = new Message();
            message.what = 1; // 更新UI
            message.arg1 = 1; // 网络请求失败
            message.arg2 = isAdjustZoom ? 1 : 0;
            handler.sendMessage(message);
        } else if (wifis == null || wifis.isEmpty()) {
            Message message = new Message();
            message.what = 1;
            message.arg1 = 2; // 没有数据
            message.arg2 = isAdjustZoom ? 1 : 0;
            handler.sendMessage(message);
        } else {
            List<MapClusterItem> mapClusterItems = toClusterItems(wifis);
            Message message = new Message();
            message.what = 1;
            message.arg1 = 0; // 刷新地图标记
            message.arg2 = isAdjustZoom ? 1 : 0;
            message.obj = mapClusterItems;
            handler.sendMessage(message);
        }
    }

    private List<MapClusterItem> toClusterItems(List<MapAccessPoint> wifis) {
        List<MapClusterItem> mapClusterItems = new ArrayList<>();
        for (MapAccessPoint wifi : wifis) {
            // One cluster item per access point, in list order, each filled from its access point.
            MapClusterItem mapClusterItem = MapClusterItem.obtain();
            mapClusterItem.setAccessPoint(wifi);
            mapClusterItems.add(mapClusterItem);
        }

        Logger.log("map", "items size" + mapClusterItems.size());
        return mapClusterItems;
    }

    public void updateZoomOutState() {

        // True only when a zoom-out was made; that arms the re-check in onCameraChange.
        zoomAdjustPending = zoomOutIfSparse(10);

    }

    /**
     * 可视范围内的wifi少于指定个数时 地图缩小一级
     */
    private boolean zoomOutIfSparse(int targetVisibleMarkerCount) {

        float curZoom = this.googleMap.getCameraPosition().zoom;
        LatLngBounds curScreen = this.googleMap.getProjection().getVisibleRegion().latLngBounds;
        // The visible region's corners are copied into a new LatLngBounds, which is used for every
        // containment test below.
        LatLng southwest = new LatLng(curScreen.southwest.latitude, curScreen.southwest.longitude);
        LatLng northeast = new LatLng(curScreen.northeast.latitude, curScreen.northeast.longitude);
        LatLngBounds curLatLngBounds = new LatLngBounds(southwest, northeast);
        int items = 0;


        // 查询这个 Bounds 中的Wifi总个数
        for (Marker itemMarker : this.clusterManager.getMarkerCollection().getMarkers()) {
            if (isInBounds(itemMarker.getPosition(), curLatLngBounds)) {
                items++;
            }
        }

        // A cluster marker stands for several access points, so each item of the cluster behind
        // the marker is tested at its own position and counted.
        for (Marker cluster : this.clusterManager.getClusterMarkerCollection().getMarkers()) {
            for (MapClusterItem item : this.renderer.getCluster(cluster).getItems()) {
                if (isInBounds(item.getPosition(), curLatLngBounds)) {
                    items++;
                }
            }
        }
        Logger.log("map", "进行缩放操作 当前 ZOOM " + curZoom + " 可视wifi数量 " + items);


        // For example, 7 visible at zoom 14.5 gives a target of 13.5, which is above 12, so the
        // camera jumps there and true is returned. At zoom 13 the target of 12 is not above the
        // minimum, so nothing moves.
        if (items < targetVisibleMarkerCount) {
            float targetZoom = curZoom - 1;
            if (targetZoom <= this.minZoom) {
                return false;
            }

            CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo(targetZoom);
            // moveCamera applies at once without animation, and the camera change it causes runs
            // the re-check in onCameraChange.
            this.googleMap.moveCamera(cameraUpdate);
            return true;
        } else {
            return false;
        }


    }

    /**
     * Treats latitude and longitude as plain ranges, with the edges counted as inside: a point is
     * inside when it is at or below the northeast corner and at or above the southwest corner on
     * both axes. For example, with southwest (10, 20) and northeast (11, 21), (10.5, 20.5) is
     * inside and (11.2, 20.5) is not.
     */
    public boolean isInBounds(LatLng latLng, LatLngBounds bounds) {
        LatLng northeast = bounds.northeast;
        LatLng southwest = bounds.southwest;
        boolean lngInBounds = false;
        boolean latInBounds = false;
        if (latLng.longitude <= northeast.longitude && latLng.latitude <= northeast.latitude) {
            lngInBounds = true;
        }
        if (latLng.longitude >= southwest.longitude && latLng.latitude >= southwest.latitude) {
            latInBounds = true;
        }
        return lngInBounds && latInBounds;
    }

    @Override
    public boolean onClusterClick(Cluster<MapClusterItem> cluster) {
        Logger.log("map", "onClusterClick");
        // A null adapter puts info windows back to the map's default look.
        this.googleMap.setInfoWindowAdapter(null);
        if (MapUtils.isSameLocation(cluster)) {
            if (this.lastLocation != null) {

            }
        } else {
            // Zooms in on the cluster by three levels, rounded down, over 300 ms; zoom 14.6
            // becomes floor(17.6) = 17. Returning true consumes the click.
            this.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cluster.getPosition(), (float) Math.floor(this.googleMap.getCameraPosition().zoom + 3.0F)), 300, null);
        }

        return true;
    }

    @Override
    public void onClusterInfoWindowClick(Cluster<MapClusterItem> cluster) {

    }

    /**
     * Item 的监听
     */
    @Override
    public boolean onClusterItemClick(MapClusterItem mapClusterItem) {
        Logger.log("map", "onClusterItemClick");
        // Looks the item up again by SSID and BSSID, so the dialog shows the data dataHelper now
        // holds; if nothing is found, the item keeps what it had. lastLocation may still be null
        // here.
        MapAccessPoint wifiBean = dataHelper.findAccessPoint(mapClusterItem.ssid, mapClusterItem.bssid);
        if (wifiBean != null) {
            mapClusterItem.setAccessPoint(wifiBean);
        }
        DialogSigWifi dialogSigWifi = new DialogSigWifi(this, mapClusterItem, lastLocation);
        dialogSigWifi.show();
        return true;
    }

    @Override
    public void onClusterItemInfoWindowClick(MapClusterItem mapClusterItem) {

    }

    /**
     * 每次CameraChange 的事件处理方法
     */
    private void onCameraChanged(CameraPosition cameraPosition) {
        Logger.log("map", "onCameraChange ");

        LatLng latLng = cameraPosition.target;

        if (!firstRefresh) {
            double meter = 0.0;
            if (lastCameraPosition != null) {
                meter = MapUtils.distanceKm(latLng, lastCameraPosition) * 1000;
            }
            lastCameraPosition = latLng;
        }


        // The first settled position only becomes the fetch point; later positions fetch once the
        // target is at least 3000 m from it. For example, 3.2 km away at zoom 13 fetches, while at
        // zoom 11 it only logs, yet the fetch point still moves here in both cases.
        if (this.lastFetchPosition != null) {
            double meter = MapUtils.distanceKm(latLng, lastFetchPosition) * 1000;
            if (meter >= 3000.0) { // 如果拖动距离大于设定值 则重新刷新区域
                lastFetchPosition = latLng;
                if (this.googleMap.getCameraPosition().zoom >= this.minZoom) {
                    this.dataHelper.requestAccessPoints(latLng, false);
                } else { // 摄像头的距离已经小于限制Zoom了
                    Logger.log("map", "由于摄像头的距离已经小于 " + minZoom + "所以不进行拉取数据");
                }
            }

        } else {
            this.lastFetchPosition = latLng;
        }

    }

    public void moveCameraToLocation(Location location) {
        Logger.log("map", "moveCameraToLocation");
        if (location != null) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, this.defaultZoom);
            // Gestures are turned off during the animation and turned back on in both onFinish and
            // onCancel, so they return whether the move completes or is interrupted.
            this.googleMap.getUiSettings().setAllGesturesEnabled(false);
            this.googleMap.animateCamera(cameraUpdate, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    Logger.log("map", "Camera移动到当前位置");
                    googleMap.getUiSettings().setAllGesturesEnabled(true);
                }

                @Override
                public void onCancel() {

                    Logger.log("map", "Camera移动过程被取消");
                    googleMap.getUiSettings().setAllGesturesEnabled(true);
                }
            });
            // 立刻更新上一次拉取数据的cameraPoint
            this.lastFetchPosition = latLng;
            // Fetches at once for the destination, with no zoom adjustment unless this turns out
            // to be the first non-empty load.
            this.dataHelper.requestAccessPoints(latLng, false);

        }

    }

    /**
     * 用新的数据替换地图上的锚点
     */
    private void refreshMarkers(List<MapClusterItem> mapClusterItems, boolean isAdjustZoom, boolean isFirstRefresh) {
        Logger.log("map", "refreshGoogleMap size" + mapClusterItems.size() + "update parm isadjustzoom " + isAdjustZoom + " isfristrefresh " + isFirstRefresh);

        // An empty result keeps the current markers instead of clearing the map.
        if (mapClusterItems == null || mapClusterItems.isEmpty()) {
            return;
        }
        // Each old item's recycle is called before the list is replaced.
        for (MapClusterItem wifi : clusterItems) {
            wifi.recycle();
        }

        clusterItems = mapClusterItems;

        if (this.clusterManager != null) {
            // The items are replaced as a whole, and cluster() redraws the markers from the new
            // set.
            this.clusterManager.clearItems();
            for (MapClusterItem wifiBean : mapClusterItems) {
                this.clusterManager.addItem(wifiBean);
            }
            this.clusterManager.cluster();
        }
        if (isAdjustZoom) {
            Message message = new Message();
            message.what = 3; // 更新缩放状态
            message.obj = isFirstRefresh;
            handler.sendMessageDelayed(message, 300);
        }

    }

    private void showSnackbar(String message) {
        if (getRootView() != null) {
            Snackbar.make(getRootView(), message, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Holds the latest camera position between the change and the delayed run.
     */
    private class CameraChangeRunnable implements Runnable {

        private CameraPosition position;

        public void setPosition(CameraPosition position) {
            this.position = position;
        }

        @Override
        public void run() {
            onCameraChanged(this.position);
        }
    }

    private class MyHandler extends Handler {
        /**
         * Messages act on the activity only while this reference still resolves.
         */
        WeakReference<MapActivity> activityRef;

        MyHandler(MapActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            MapActivity activity = activityRef.get();
            if (activity != null) {
                switch (message.what) {
                    case 1: {
                        boolean isAdjustZoom = message.arg2 == 1 ? true : false;
                        if (message.arg1 == 0) {
                            @SuppressWarnings("unchecked")
                            List<MapClusterItem> mapClusterItems = (List<MapClusterItem>) message.obj;

                            if (mapClusterItems == null || mapClusterItems.size() == 0) {
                                if (isAdjustZoom) {
                                    showSnackbar(appContext.getString(R.string.map_update_wifi_points_nothing));
                                }
                            } else {
                                String networkResponseStr = String.format(AppContext.getContext().getString(R.string.free_wifi_found), mapClusterItems.size());
                                if (mapClusterItems.size() > 100) {
                                    networkResponseStr = String.format(AppContext.getContext().getString(R.string.free_wifi_found), 100);
                                }

                                // The first non-empty result always re-clusters with zoom
                                // adjustment, so the opening view zooms out until enough points
                                // show; later results adjust only when the request asked for it.
                                if (activity.firstRefresh) {
                                    activity.firstRefresh = false;
                                    activity.refreshMarkers(mapClusterItems, true, true);
                                } else {
                                    activity.refreshMarkers(mapClusterItems, isAdjustZoom, false);
                                }

                            }
                        } else if (1 == message.arg1) {
                            // Failure and no-data snackbars appear only for zoom-adjusting
                            // requests, so the fetches made after a pan stay silent.
                            if (isAdjustZoom) {
                                showSnackbar(appContext.getString(R.string.map_update_wifi_points_fail_network));
                            }
                        } else if (2 == message.arg1) {
                            if (isAdjustZoom) {
                                showSnackbar(appContext.getString(R.string.map_update_wifi_points_nothing));
                            }
                        }
                        break;
                    }

                    case 3: {
                        // Runs the sparse-view zoom-out and arms the follow-up checks in
                        // onCameraChange.
                        updateZoomOutState();
                        break;
                    }

                    default:
                        break;
                }
            }

        }
    }
}
