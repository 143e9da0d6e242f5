/*
 * Lists the spools recorded on one spool-movement transaction and category, loads them from the
 * spool tracking service and, when editing is on in settings, lets the user delete rows or open an
 * add screen. onCreate reads the transaction values from the arguments. onCreateView inflates the
 * layout only once and keeps it in fragmentView. On later returns it reuses that view and only
 * reloads the list or saves a location if flags set by other screens ask for it. The options menu
 * opens a location editor seeded with the transaction's stored coordinates, and the editor reports
 * back through setShouldUpdateMap.
 */
package com.dranelor.amoghprogress.spl_trans;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dranelor.amoghapiandroid.common.MenuItemType;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.helper.TextHelper;
import com.dranelor.amoghapiandroid.url_helper.SpoolLocationServiceUrls;
import com.dranelor.amoghapiandroid.url_helper.SpoolTrackingServiceUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.adapters.ImageItemListAdapter;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;
import com.dranelor.amoghprogress.models.LatLongModel;
import com.dranelor.amoghprogress.spool.SpoolNumber;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpoolMoveItemsFragment extends Fragment {

    /**
     * Transaction values come from the arguments bundle in onCreate, while projectId and wsToken
     * are read from settings in onCreateView because they need a context.
     */
    private int transId;
    private String transNumber;
    private int catId;
    private String catName;
    private int projectId;
    private String wsToken;
    private int subconId;

    TextView txtListTitle;
    FloatingActionButton fab;
    ListView list;
    ImageItemListAdapter adapter;
    /**
     * spools and itemsList are parallel by index, so every add and remove must touch both. The
     * adapter shows itemsList, and deletion finds the SpoolNumber at the same position in spools.
     */
    ArrayList<SpoolNumber> spools;
    ArrayList<ImageAndTextItemModel> itemsList;
    private final int ADD_SPL_REQUEST_CODE = 1000;
    /**
     * Set by setNeedsFetchData, acted on when onCreateView reuses the cached view, and cleared
     * only after a fetch that parses.
     */
    private boolean shouldReloadData;
    /**
     * Holds a location chosen on another screen until updateMapData sends it together with
     * latitude and longitude; it is cleared when that request's callback runs.
     */
    private boolean shouldSaveMap;
    private double latitude;
    private double longitude;
    private static final int MAP_REQUEST_CODE = 1100;

    /**
     * These defaults apply when no arguments bundle was set, so onCreateView gets "" instead of
     * null for the transaction number.
     */
    public SpoolMoveItemsFragment() {
        // Required empty public constructor
        wsToken = "";
        projectId = 0;
        catId = 0;
        transId = 0;
        transNumber = "";
        subconId = 0;
        spools = new ArrayList<>();
        itemsList = new ArrayList<>();
        shouldReloadData = false;
        shouldSaveMap = false;
    }

    /**
     * Values go into the arguments bundle under the keys onCreate reads back, so they survive the
     * framework recreating the fragment.
     */
    public static SpoolMoveItemsFragment newInstance(int transId, String transNumber, int catId, String catName, int subcon) {
        SpoolMoveItemsFragment fragment = new SpoolMoveItemsFragment();
        Bundle args = new Bundle();
        args.putInt("trans_id", transId);
        args.putString("trans_no", transNumber);
        args.putInt("cat_id", catId);
        args.putString("cat_name", catName);
        args.putInt("subcon_id", subcon);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Once this is non-null, onCreateView returns it instead of inflating again, keeping the list,
     * adapter and listeners from the first call.
     */
    View fragmentView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the GPS location item never appears.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            transId = getArguments().getInt("trans_id");
            transNumber = getArguments().getString("trans_no");
            catId = getArguments().getInt("cat_id");
            catName = getArguments().getString("cat_name");
            subconId = getArguments().getInt("subcon_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title is set on every call, including returns to the cached view, using the
        // transaction number passed through shortenText with a limit of 20.
        String shortTransNo = TextHelper.shortenText(transNumber, 20);
        FragmentActivity activity = getActivity();
        if (activity instanceof ActiveDeviceActivity)
            ((ActiveDeviceActivity)activity).setActionBarTitle(shortTransNo);
        // The cached view is reused when returning from a child screen, with a reload or location
        // save only if one was flagged meanwhile.
        if (fragmentView != null) {
            if (shouldReloadData)
                fetchSpools();
            if (shouldSaveMap)
                updateMapData();
            return fragmentView;
        }
        fragmentView = inflater.inflate(R.layout.fragment_spool_move_items, container, false);
        projectId = SettingsUtility.getProject(getActivity()).projectId;
        wsToken = SettingsUtility.getWebServiceToken(getContext());

        txtListTitle = fragmentView.findViewById(R.id.txtListTitle);
        setItemsCountTextView();

        list = fragmentView.findViewById(R.id.listview);
        adapter = new ImageItemListAdapter(getActivity(), itemsList);
        adapter.setShowAccessory(true);
        adapter.setAccessoryImageResId(R.drawable.rfid);
        list.setAdapter(adapter);
        fab = fragmentView.findViewById(R.id.fab);
        // When the setting is off, the list is read-only: there are no delete buttons and the add
        // button is hidden.
        boolean editEnabled = SettingsUtility.getSpoolMoveEditEnabled(getActivity());
        if (editEnabled) {
            adapter.setShowDelete(true);
            adapter.setDeleteRowListener(this::deleteSpoolRow);
            fab.setOnClickListener(view -> showAddSpool());
        } else {
            fab.hide();
        }
        fetchSpools();
        return fragmentView;
    }

    /**
     * For example, three items give "Total Spools (3)". Locale.US keeps the digits ASCII whatever
     * the device language.
     */
    private void setItemsCountTextView() {
        if (itemsList.size() > 0) {
            String title = String.format(Locale.US, "Total Spools (%d)", itemsList.size());
            txtListTitle.setText(title);
        } else {
            txtListTitle.setText("No spools added");
        }
    }

    /**
     * The list position is taken from the parent of the tapped view when YES is pressed. The row
     * is removed locally right after the request is sent, without waiting for the reply.
     */
    public void deleteSpoolRow(final View v) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("Delete");
        alert.setMessage("Delete spool?");
        alert.setPositiveButton("YES", (dialog, whichButton) -> {
            dialog.dismiss();
            final int position = list.getPositionForView((View) v.getParent());
            SpoolNumber spool = spools.get(position);
            // The request is built from the spool before it is removed, and both lists drop the
            // same index so they stay parallel.
            deleteFromServer(spool);
            spools.remove(position);
            itemsList.remove(position);
            adapter.notifyDataSetChanged();
            setItemsCountTextView();
        });
        alert.setNegativeButton("NO", (dialog, whichButton) -> {
            dialog.dismiss();
        });
        alert.create().show();
    }

    /**
     * Sends the delete for one spool of this transaction and category. A reply that cannot be
     * parsed shows a message and reloads the list, which puts the row back.
     */
    private void deleteFromServer(SpoolNumber spool) {
        GetAsyncTask task = new GetAsyncTask(getActivity(), result -> {
            try {
                // Success depends only on whether the reply parses as a JSON object; its contents
                // are not read.
                JSONObject obj = new JSONObject(result);
            } catch (Exception e) {
                e.printStackTrace();
                // If the fragment is no longer attached, the error is only printed, with no
                // message and no reload.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Could not delete item", Toast.LENGTH_SHORT).show();
                    fetchSpools();
                }
            }
        });
        String deleteUrl = SpoolTrackingServiceUrls.deleteSpoolTransItemUrl(getContext(),
                wsToken, projectId, transId, catId, spool.getId());
        task.execute(deleteUrl);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.spool_movement_items_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuId = item.getItemId();
        // Only the GPS item is handled here, but every selection is still passed to super.
        if (menuId == R.id.action_set_gps_location) {
            showMapView();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showMapView() {

        // The stored coordinates are fetched first and then used to seed the editor. Passing this
        // fragment lets the editor call back with a new location. A missing key or bad JSON is
        // only printed, and the editor is not shown.
        GetAsyncTask asyncTask = new GetAsyncTask(getActivity(), result -> {
            try {
                JSONObject jsonObject = new JSONObject(result);
                LatLongModel latLongModel = new LatLongModel();
                // The id is set on the model, but only latitude and longitude are passed on to the
                // editor.
                latLongModel.setId(jsonObject.getInt("Id"));
                latLongModel.setLatitude(jsonObject.getDouble("Latitude"));
                latLongModel.setLongitude(jsonObject.getDouble("Longitude"));
                SelectEditLocationFragment selectEditLocationFragment =
                        SelectEditLocationFragment.newInstance(transId, latLongModel.getLatitude(),
                                latLongModel.getLongitude());
                selectEditLocationFragment.setSpoolItemsFragment(SpoolMoveItemsFragment.this);
                ((ActiveDeviceActivity) getActivity()).showFragment(selectEditLocationFragment,
                        "Edit Location");
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        String locationUrl = SpoolLocationServiceUrls.getSpoolTransLatLongUrl(getContext(), projectId, transId);
        asyncTask.execute(locationUrl);
    }

    /**
     * The ids of spools already listed are passed on so the add screen knows which are on the
     * transaction, and this fragment is given to it for callbacks.
     */
    private void showAddSpool() {
        ArrayList<Integer> addedIds = new ArrayList<>();
        for (SpoolNumber spoolNumber : spools) {
            addedIds.add(spoolNumber.getId());
        }
        SpoolMoveAddSpoolFragment spoolItemsFragment = SpoolMoveAddSpoolFragment.newInstance(transId, catId, transNumber, addedIds);
        spoolItemsFragment.setSpoolItemsFragment(this);
        ((ActiveDeviceActivity)getActivity()).showFragment(spoolItemsFragment, "Spool Movement");
    }

    /**
     * This only records the location; the save runs in updateMapData when onCreateView next reuses
     * the cached view.
     */
    public void setShouldUpdateMap(double lat, double lng) {
        shouldSaveMap = true;
        latitude = lat;
        longitude = lng;
    }

    private void updateMapData() {
        if (!shouldSaveMap)
            return;
        // The flag is cleared in the callback whatever the reply says.
        GetAsyncTask asyncTask = new GetAsyncTask(getActivity(), result -> shouldSaveMap = false);
        // This local token shadows the field and is read fresh from settings.
        String wsToken = SettingsUtility.getWebServiceToken(getActivity());
        String postUrl = SpoolLocationServiceUrls.saveSpoolTransLocationUrl(getContext(), wsToken,
                projectId, transId, latitude, longitude);
        asyncTask.execute(postUrl);
    }

    /**
     * The reload itself happens on the next onCreateView that reuses the cached view.
     */
    public void setNeedsFetchData() {
        shouldReloadData = true;
    }

    public void fetchSpools() {
        // Both lists are cleared before parsing, so a reply that fails to parse leaves an empty
        // list titled "No spools added". shouldReloadData then stays set, so the next return tries
        // again.
        GetAsyncTask task = new GetAsyncTask(getActivity(), result -> {
            spools.clear();
            itemsList.clear();
            adapter.notifyDataSetChanged();
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    SpoolNumber spoolNumber = new SpoolNumber();
                    spoolNumber.updateFromJson(item);
                    // HoldYN and SwnYN are read here in addition to updateFromJson, and
                    // addSpoolItem uses them to pick the icon.
                    spoolNumber.setHoldYN(item.getString("HoldYN"));
                    spoolNumber.setSwnYN(item.getString("SwnYN"));
                    addSpoolItem(spoolNumber);
                }
                setItemsCountTextView();
                adapter.notifyDataSetChanged();
                setItemsCountTextView();
                shouldReloadData = false;
            } catch (Exception e) {
                e.printStackTrace();
                adapter.notifyDataSetChanged();
                setItemsCountTextView();
            }
        });
        String itemsUrl = SpoolTrackingServiceUrls.getSpoolTransItemsUrl(getContext(), projectId, transId, catId);
        task.execute(itemsUrl);
    }

    /**
     * The icon is picked by exact, case-sensitive comparison with "Y". Both "Y" gives
     * spoolpiece_swn_hold; SwnYN "Y" with HoldYN "N" gives spoolpiece_swn; HoldYN "Y" alone gives
     * spoolpiece_hold; otherwise it is plain spoolpiece.
     */
    private void addSpoolItem(SpoolNumber spool) {
        spools.add(spool);
        int imageId = R.drawable.spoolpiece;
        String swnYn = spool.getSwnYN();
        String holdYn = spool.getHoldYN();
        if (swnYn.equals("Y") && holdYn.equals("Y")) {
            imageId = R.drawable.spoolpiece_swn_hold;
        } else if (swnYn.equals("Y"))  {
            imageId = R.drawable.spoolpiece_swn;
        } else if (holdYn.equals("Y")) {
            imageId = R.drawable.spoolpiece_hold;
        }
        // The row shows the ISO title with the spool as subtitle, and it carries the spool's id.
        ImageAndTextItemModel model = new ImageAndTextItemModel(MenuItemType.SpoolPiece, spool.getIsoTitle(), imageId);
        model.setId(spool.getId());
        model.setSubTitle(spool.getSpool());
        itemsList.add(model);
    }

}
