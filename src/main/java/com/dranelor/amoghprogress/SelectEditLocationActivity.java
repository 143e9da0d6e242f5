/*
 * Shows a map where the user places or moves a single draggable marker to choose a location for an
 * item, then returns the coordinates to the calling screen. The item id and an optional starting
 * position come in as intent extras. The activity forwards its lifecycle calls to the MapView and
 * saves the map state in a nested bundle. Tapping the map or dragging the marker updates
 * lastMarkerOptions, which onBackPressed turns into the result.
 */
package com.dranelor.amoghprogress;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.view.WindowCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dranelor.amoghprogress.helpers.ApiKeyHelper;

public class SelectEditLocationActivity extends AppCompatActivity implements OnMapReadyCallback {

    public static final String ITEM_ID_KEY = "item_id";
    public static final String LATITUDE_KEY = "latitude";
    public static final String LONGITTUDE_KEY = "longitude";

    /**
     * Request code for the location permission, checked in onRequestPermissionsResult.
     */
    public static final int REQUEST_LOCATION_ACCESS = 1000;

    /**
     * Key for the map's nested state bundle in the saved instance state, set in onCreate from
     * ApiKeyHelper.GetMapsKey.
     */
    private String MAP_VIEW_BUNDLE_KEY;

    private GoogleMap mMap;
    private MapView mapView;

    RadioGroup rg_map_view_mode;

    private int itemId = 0;
    /**
     * -1000 lies outside every valid latitude (-90 to 90) and longitude (-180 to 180), so it marks
     * that no starting position was supplied.
     */
    private double latitude = -1000;
    private double longitude = -1000;

    /**
     * Stays null until a marker is placed; onBackPressed uses null to report a cancelled result.
     */
    MarkerOptions lastMarkerOptions = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);

        setContentView(R.layout.activity_select_edit_location);

        final Intent intent = getIntent();
        itemId = intent.getIntExtra(ITEM_ID_KEY, 0);
        latitude = intent.getDoubleExtra(LATITUDE_KEY, -1000);
        longitude = intent.getDoubleExtra(LONGITTUDE_KEY, -1000);

        MAP_VIEW_BUNDLE_KEY = ApiKeyHelper.GetMapsKey();
        Bundle mapViewBundle = null;
        // Reads back the nested bundle written by onSaveInstanceState so the MapView can restore
        // its state.
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(MAP_VIEW_BUNDLE_KEY);
        }

        mapView = findViewById(R.id.map_view);
        mapView.onCreate(mapViewBundle);
        mapView.getMapAsync(this);

        rg_map_view_mode = findViewById(R.id.rg_map_view_mode);
        rg_map_view_mode.setEnabled(false);
        rg_map_view_mode.setOnCheckedChangeListener((radioGroup, id) -> {
            // Map type changes made before onMapReady has run are ignored.
            if (mMap == null) {
                return;
            }
            if (id == R.id.rb_map_standard) {
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            } else {
                mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the map state in its own bundle under the same key that onCreate reads it from.
        Bundle mapViewBundle = outState.getBundle(MAP_VIEW_BUNDLE_KEY);
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(MAP_VIEW_BUNDLE_KEY, mapViewBundle);
        }

        mapView.onSaveInstanceState(mapViewBundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        mMap = googleMap;
        UiSettings uiSettings = mMap.getUiSettings();
        uiSettings.setMapToolbarEnabled(false);
        uiSettings.setCompassEnabled(true);
        uiSettings.setZoomControlsEnabled(true);

        // Each tap replaces any existing marker with a new one at the tapped point.
        mMap.setOnMapClickListener(latLng -> {
            setLastMarkerOptions(latLng.latitude, latLng.longitude);
        });

        mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(@NonNull Marker marker) {
            }

            @Override
            public void onMarkerDrag(@NonNull Marker marker) {
            }

            @Override
            public void onMarkerDragEnd(@NonNull Marker marker) {
                // A MarkerOptions is not linked to the Marker built from it, so the dragged
                // position is copied back here; without this, the result would hold the position
                // from before the drag.
                lastMarkerOptions.position(marker.getPosition());
            }
        });

        // If neither location permission is granted, the method requests fine location and returns
        // before the my-location layer is enabled. The starting marker is then placed from
        // onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            String[] PERMISSIONS_LOCATION = {
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
            ActivityCompat.requestPermissions(this, PERMISSIONS_LOCATION, REQUEST_LOCATION_ACCESS);
            return;
        }

        mMap.setMyLocationEnabled(true);
        initMapMarker();
    }

    private void initMapMarker(){
        if (latitude != -1000 && longitude != -1000) {
            setLastMarkerOptions(latitude, longitude);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != REQUEST_LOCATION_ACCESS) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // Only the initial marker is placed here. It is placed whether or not the request is
        // granted.
        initMapMarker();
    }

    /**
     * Clears everything on the map so only one marker is left, adds the new draggable marker and
     * centres the camera on it at zoom 10.
     */
    private void setLastMarkerOptions(double latitude, double longitude){
        LatLng location = new LatLng(latitude, longitude);

        lastMarkerOptions = new MarkerOptions()
                .position(location)
                .title("New Location");
        lastMarkerOptions.draggable(true);

        mMap.clear();
        mMap.addMarker(lastMarkerOptions);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 10));
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_OK with the item id and marker position when a marker exists, otherwise
        // RESULT_CANCELED. For example, a start position of 12.5, 77.6 places a marker in
        // initMapMarker, so leaving without touching the map still returns RESULT_OK with those
        // coordinates.
        Intent resIntent = new Intent();
        if (lastMarkerOptions != null) {
            resIntent.putExtra(ITEM_ID_KEY, itemId);
            resIntent.putExtra(LATITUDE_KEY, lastMarkerOptions.getPosition().latitude);
            resIntent.putExtra(LONGITTUDE_KEY, lastMarkerOptions.getPosition().longitude);
            setResult(RESULT_OK, resIntent);
        } else {
            setResult(RESULT_CANCELED, resIntent);
        }

        finish();

        super.onBackPressed();
    }
}
