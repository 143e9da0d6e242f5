/*
 * Lets the user choose a location on a map. The creation arguments carry an item id and a starting
 * latitude and longitude, and -1000 in either coordinate means there is no starting point.
 * onCreateView inflates the layout once, sets up the MapView and a radio group that switches the
 * map type, and the start, resume, pause, stop, destroy, low-memory and save-state callbacks are
 * passed on to the MapView. Once the map is ready, taps and marker drags update lastMarkerOptions,
 * which describes the single marker shown. On back press the marker's position goes to a weakly
 * held SpoolMoveItemsFragment and to the target fragment, whichever are present, and then the back
 * stack is popped.
 */
package com.dranelor.amoghprogress.spl_trans;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.helpers.ApiKeyHelper;
import com.dranelor.amoghprogress.rfidreader.settings.BackPressedFragment;

import java.lang.ref.WeakReference;

/**
 * Lets the user pick a location on a map. On back, it hands the marker's position to the spool
 * items fragment through setShouldUpdateMap, or to its target fragment through onActivityResult.
 */
public class SelectEditLocationFragment extends BackPressedFragment implements OnMapReadyCallback {
    public static final String ITEM_ID_KEY = "item_id";
    public static final String LATITUDE_KEY = "latitude";
    public static final String LONGITTUDE_KEY = "longitude";

    /**
     * Held weakly so this screen does not stop the items screen from being garbage collected,
     * which means get() can return null; onBackPressed checks for that.
     */
    private WeakReference<SpoolMoveItemsFragment> spoolItemsFragment = null;
    public void setSpoolItemsFragment(SpoolMoveItemsFragment fragment) {
        spoolItemsFragment = new WeakReference<>(fragment);
    }

    private int itemId = 0;
    /**
     * -1000 is outside both valid ranges (latitude -90..90, longitude -180..180), so it works as
     * the "no starting point" value; initMapMarker places no marker while either coordinate still
     * holds it.
     */
    private double latitude = -1000;
    private double longitude = -1000;

    public static SelectEditLocationFragment newInstance(int itemId, double lati, double longi) {
        SelectEditLocationFragment fragment = new SelectEditLocationFragment();
        Bundle args = new Bundle();
        args.putInt(ITEM_ID_KEY, itemId);
        args.putDouble(LATITUDE_KEY, lati);
        args.putDouble(LONGITTUDE_KEY, longi);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            itemId = getArguments().getInt(ITEM_ID_KEY);
            latitude = getArguments().getDouble(LATITUDE_KEY);
            longitude = getArguments().getDouble(LONGITTUDE_KEY);
        }
    }


    /**
     * Kept across view recreation, so the inflated view, its MapView and its listeners are built
     * once per fragment instance.
     */
    View fragmentView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        FragmentActivity activity = getActivity();
        if (activity instanceof ActiveDeviceActivity) {
            ActiveDeviceActivity adaActivity = (ActiveDeviceActivity) activity;
            adaActivity.setActionBarTitle("Edit Location");
        }

        // On a later call the existing view is returned right away, so the map and radio group
        // setup below runs only the first time.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.fragment_select_edit_location, container, false);
        } else {
            return fragmentView;
        }

        // This string is also the key that onSaveInstanceState stores the MapView state under, so
        // saving and restoring use the same nested bundle.
        MAP_VIEW_BUNDLE_KEY = ApiKeyHelper.GetMapsKey();
        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(MAP_VIEW_BUNDLE_KEY);
        }

        mapView = (MapView) fragmentView.findViewById(R.id.map_view);
        mapView.onCreate(mapViewBundle);
        // onMapReady is called later; until then mMap is null, which is why the radio listener
        // checks for it.
        mapView.getMapAsync(this::onMapReady);

        rg_map_view_mode = (RadioGroup) fragmentView.findViewById(R.id.rg_map_view_mode);
        rg_map_view_mode.setEnabled(false);

        rg_map_view_mode.setOnCheckedChangeListener((radioGroup, i) -> {

            if (mMap == null) {
                return;
            }
            // The standard button selects the normal map, and any other checked id selects
            // satellite.
            switch (i) {
                case R.id.rb_map_standard:
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    break;

                default:
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    break;
            }

        });


        return fragmentView;
    }

    private String MAP_VIEW_BUNDLE_KEY;

    RadioGroup rg_map_view_mode;

    private MapView mapView;

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Reuses the nested bundle if one is already stored under the key, or creates and attaches
        // a new one, so that the MapView's state ends up where onCreateView reads it back on
        // recreation.
        Bundle mapViewBundle = outState.getBundle(MAP_VIEW_BUNDLE_KEY);
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(MAP_VIEW_BUNDLE_KEY, mapViewBundle);
        }

        mapView.onSaveInstanceState(mapViewBundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onPause() {
        // Pause and destroy reach the MapView before super, the reverse of the order used for
        // start and resume.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    private GoogleMap mMap;
    public static final int REQUEST_LOCATION_ACCESS = 1000;

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.mMap = googleMap;

        UiSettings uiSettings = mMap.getUiSettings();
        uiSettings.setMapToolbarEnabled(false);
        uiSettings.setCompassEnabled(true);
        uiSettings.setZoomControlsEnabled(true);

        // A tap replaces any existing marker with a new one at the tapped point and centres the
        // camera there.
        mMap.setOnMapClickListener(lng -> {
            setLastMarkerOptions(lng.latitude, lng.longitude);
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
                // Updates the stored options in place, so back press reports where the marker was
                // dropped rather than where it was first placed.
                lastMarkerOptions.position(marker.getPosition());
            }
        });

        // If neither fine nor coarse location is granted, fine location is requested and this
        // returns early; the starting marker is then placed from onRequestPermissionsResult
        // instead.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_ACCESS);
            return;
        }
        mMap.setMyLocationEnabled(true);

        initMapMarker();
    }

    private void initMapMarker() {
        if (latitude != -1000 && longitude != -1000) {
            setLastMarkerOptions(latitude, longitude);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_LOCATION_ACCESS) {
            // initMapMarker runs whether or not the permission was granted, so the starting marker
            // still appears after a denial; only the my-location layer depends on the grant.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mMap.setMyLocationEnabled(true);
            }
            initMapMarker();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }



    /**
     * Null until the first marker is placed; while it is null, back press hands no position to
     * anyone.
     */
    MarkerOptions lastMarkerOptions = null;

    private void setLastMarkerOptions(double lat, double lng) {
        LatLng loc = new LatLng(lat, lng);

        this.lastMarkerOptions = new MarkerOptions()
                .position(loc)
                .title("New Location");

        this.lastMarkerOptions.draggable(true);

        // Clearing first keeps the map to a single marker; the camera moves to that point at zoom
        // level 10.
        mMap.clear();
        mMap.addMarker(this.lastMarkerOptions);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, 10));
    }


    @Override
    public void onBackPressed() {
        // The two deliveries are independent, and when both receivers are present both get the
        // same position.
        SpoolMoveItemsFragment itemsFragment = spoolItemsFragment != null ? spoolItemsFragment.get() : null;
        if (lastMarkerOptions != null && itemsFragment != null) {
            double lat = lastMarkerOptions.getPosition().latitude;
            double lng = lastMarkerOptions.getPosition().longitude;
            itemsFragment.setShouldUpdateMap(lat, lng);
        }
        // Structure movement's items screen sets itself as the target and saves what it is handed.
        if (lastMarkerOptions != null && getTargetFragment() != null) {
            LatLng position = lastMarkerOptions.getPosition();
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK,
                    new Intent().putExtra(LATITUDE_KEY, position.latitude).putExtra(LONGITTUDE_KEY, position.longitude));
        }

        // The screen is popped whether or not a position was handed over.
        getParentFragmentManager().popBackStack();
    }
}
