/*
 * Checks MapActivity under Robolectric, with the GoogleMap stub as its map and
 * StubServer.useAsProxy turned on for each test and undone in tearDown. setUp gets the same
 * GoogleMap that the fragment hands out, so tests can push location fixes, read markers and tap
 * them. Results arrive off the main thread, so checks on them go through await.
 */
package com.obnelio.wifi.map.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.obnelio.stub.StubServer;
import com.swift.free.wifi.update.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    private MapActivity activity;
    private GoogleMap map;

    @Before
    public void setUp() throws Exception {
        StubServer.useAsProxy();
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
            }
        });
        // getMapAsync posts to the main looper, so map stays null until this idle; the stub
        // fragment hands every caller its one GoogleMap.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        StubServer.restoreProxy();
    }

    /**
     * The stub forwards the fix only while the my-location layer is on and a listener is set, so
     * the activity must have done both.
     */
    private void pushLocation(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        map.pushMyLocation(location);
    }

    /** Lets the main looper run until the condition holds (HTTP answers arrive on other threads). */
    private boolean await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    private void loadAroundCentre() throws Exception {
        pushLocation(52.5200, 13.4050);
        assertTrue(await(() -> !map.getMarkers().isEmpty()));
        // Three more simulated seconds let delayed work after the first marker finish, so callers
        // read the full set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void locationLoadsNearbyHotspotsAsMarkers() throws Exception {
        loadAroundCentre();
        Set<String> shown = new HashSet<>();
        for (Marker marker : map.getMarkers()) {
            // Double.toString drops trailing zeros, so 13.4060 prints as 13.406; the expected keys
            // use that form.
            shown.add(marker.getPosition().latitude + "," + marker.getPosition().longitude);
        }
        Set<String> near = new HashSet<>();
        near.add("52.5205,13.406");
        near.add("52.5181,13.401");
        near.add("52.525,13.369");
        // Exactly these three positions; two markers on one spot would count once.
        assertEquals(near, shown);
    }

    @Test
    public void tappingAMarkerShowsItsAddressAndDistance() throws Exception {
        loadAroundCentre();
        for (Marker marker : map.getMarkers()) {
            // Exact double match against the literal 52.5205.
            if (marker.getPosition().latitude == 52.5205) {
                map.clickMarker(marker);
            }
        }
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Cafe Linden", ((TextView) dialog.findViewById(R.id.tv_wifi_name)).getText().toString());
        // Address and distance fill in after the dialog opens, so read them only once the progress
        // bar is hidden.
        assertTrue(await(() -> !dialog.findViewById(R.id.progressBar).isShown()));
        assertEquals("Lindenplatz 3, 10178 Berlin", ((TextView) dialog.findViewById(R.id.tv_addr)).getText().toString());
        // From the fix at 52.5200,13.4050 the marker lies roughly 56 m north and 68 m east, close
        // to 88 m in a straight line.
        assertEquals("88m", ((TextView) dialog.findViewById(R.id.wifi_route_button)).getText().toString());
        TextView name = (TextView) dialog.findViewById(R.id.tv_wifi_name);
        View card = (View) name.getParent().getParent();
        // 300 dp in pixels: 300 at density 1.0, 600 at 2.0.
        assertEquals(Math.round(300 * card.getResources().getDisplayMetrics().density), card.getWidth());
        assertEquals(1, name.getLineCount());
    }

    @Test
    public void refreshWithNothingNearbySaysSo() throws Exception {
        pushLocation(0.5, -30.5);
        activity.findViewById(R.id.map_refresh).performClick();
        assertTrue(await(() -> {
            TextView text = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
            return text != null && text.getText().toString().equals("No Wi-Fi hotspots found here");
        }));
        assertTrue(map.getMarkers().isEmpty());
    }
}
