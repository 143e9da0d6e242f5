/*
 * Shows the items of one movement transaction in one category, loaded from a web service into a
 * list whose rows each have a delete button. onCreate reads the arguments set by newInstance.
 * onCreateView builds the view once, reads the project and token from settings, wires up the
 * adapter and button, and then loads the items. members and itemsList are parallel lists: index i
 * in one matches index i in the other, and addItem, deleteRow and fetchItems change both together.
 * Adding items and setting the GPS location open other fragments with this one as target, and
 * onActivityResult handles their results by request code.
 */
package com.dranelor.amoghprogress.structure;

import android.app.Activity;
import android.content.Intent;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dranelor.amoghapiandroid.common.MenuItemType;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.helper.TextHelper;
import com.dranelor.amoghapiandroid.structure.StrMovementItem;
import com.dranelor.amoghapiandroid.url_helper.StrLocationServiceUrls;
import com.dranelor.amoghapiandroid.url_helper.StrMoveServiceUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.adapters.ImageItemListAdapter;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;
import com.dranelor.amoghprogress.models.LatLongModel;
import com.dranelor.amoghprogress.spl_trans.SelectEditLocationFragment;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class StrMoveItemsFragment extends Fragment {
    /**
     * These codes let onActivityResult tell a result from the add-item screen apart from a result
     * from the map screen.
     */
    private final int ADD_SPL_REQUEST_CODE = 1000;
    private static final int MAP_REQUEST_CODE = 1100;
    private String wsToken = "";
    /**
     * Stays 0 until onCreateView reads it from settings, and every service URL built here uses it.
     */
    private int projectId = 0;
    private int catId = 0;
    private int transId = 0;
    private String transNumber = "";
    private int subconId = 0;

    FloatingActionButton fab;
    TextView txtListTitle;

    /**
     * Display rows, kept index-aligned with members so that a list position picks the matching
     * server record.
     */
    ArrayList<ImageAndTextItemModel> itemsList = new ArrayList<>();
    ListView list;
    ImageItemListAdapter adapter;

    private String catName;
    /**
     * Parsed server records; deleteRow uses a row position to find the member id to delete.
     */
    ArrayList<StrMovementItem> members = new ArrayList<>();

    /**
     * Cached view; once it is set, onCreateView returns it at once, so the list is not rebuilt or
     * refetched when the view is recreated.
     */
    View fragmentView = null;

    /**
     * The argument keys written here must match the ones onCreate reads back.
     */
    public static StrMoveItemsFragment newInstance(int transId, String transNumber, int categoryId, String category, int subconId) {
        StrMoveItemsFragment fragment = new StrMoveItemsFragment();
        Bundle args = new Bundle();
        args.putInt("trans_id", transId);
        args.putString("trans_no", transNumber);
        args.putInt("cat_id", categoryId);
        args.putString("cat_name", category);
        args.putInt("subcon_id", subconId);

        fragment.setArguments(args);
        return fragment;
    }

    public StrMoveItemsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Without arguments the ids stay 0, transNumber stays empty and catName stays null.
        if (getArguments() != null) {
            transId = getArguments().getInt("trans_id");
            transNumber = getArguments().getString("trans_no");
            catId = getArguments().getInt("cat_id");
            catName = getArguments().getString("cat_name");
            subconId = getArguments().getInt("subcon_id");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();

        // The title is set before the cached-view return, so it is set again each time the view is
        // recreated; 20 is passed as the length limit.
        String shortedTransNumber = TextHelper.shortenText(transNumber, 20);
        if (activity instanceof ActiveDeviceActivity) {
            ((ActiveDeviceActivity) activity).setActionBarTitle(shortedTransNumber);
        }

        // Returning here skips reading settings and fetching, so the rows already loaded are shown
        // as they are.
        if (fragmentView != null)
            return fragmentView;

        fragmentView = inflater.inflate(R.layout.fragment_str_move_items, container, false);

        // projectId and wsToken must be set before fetchItems runs below, because its URL and
        // later delete URLs use them.
        projectId = SettingsUtility.getProject(getActivity()).projectId;
        wsToken = SettingsUtility.getWebServiceToken(getContext());

        txtListTitle = (TextView) fragmentView.findViewById(R.id.txtListTitle);
        setItemsCountTextView();

        list = (ListView) fragmentView.findViewById(R.id.listview);
        adapter = new ImageItemListAdapter(getActivity(), itemsList);
        list.setAdapter(adapter);

        fab = fragmentView.findViewById(R.id.fab);

        adapter.setShowDelete(true);

        adapter.setDeleteRowListener(this::deleteRow);

        fab.setOnClickListener(v -> {
            showAddMember();
        });

        fetchItems();

        return fragmentView;
    }

    private void setItemsCountTextView() {
        // For example, three rows give "Total (3)"; Locale.US keeps the digits in plain ASCII
        // form.
        if (itemsList.size() > 0) {

            txtListTitle.setText(String.format(Locale.US, "Total (%d)", itemsList.size()));
        } else {
            txtListTitle.setText("No items added");
        }
    }

    /**
     * The view passed in is the row's delete control; its parent is taken as the row view, and the
     * list maps that view to a position.
     */
    public void deleteRow(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Delete");
        builder.setMessage("Delete item?");
        builder.setPositiveButton("YES", (dialog, which) -> {
            dialog.dismiss();

            View listItemView = (View) view.getParent();
            int pos = list.getPositionForView(listItemView);

            // The server delete is started without waiting for it, so the row is removed from both
            // lists at once; if the delete fails, fetchItems reloads and restores it.
            deleteFromServer(members.get(pos));

            members.remove(pos);
            itemsList.remove(pos);
            adapter.notifyDataSetChanged();

            setItemsCountTextView();
        });

        builder.setNegativeButton("NO", (dialog, which) -> dialog.dismiss());

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void deleteFromServer(StrMovementItem member) {
        // The response is only parsed to check that it is a JSON object, and nothing is read from
        // it; any parse error counts as a failed delete.
        GetAsyncTask deleteCurrentIssued = new GetAsyncTask(getActivity(), result -> {
            try {
                JSONObject response = new JSONObject(result);
            } catch (Exception e) {
                e.printStackTrace();
                // This skips the toast and the reload when the fragment is no longer attached to
                // an activity.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Could not delete item", Toast.LENGTH_SHORT).show();
                    fetchItems();
                }
            }
        });
        deleteCurrentIssued.execute(StrMoveServiceUrls.deleteStrTransItemUrl(getContext(), wsToken, projectId, transId, member.getMbrId()));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.str_move_items_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_set_gps_location) {
            showMapView();
        }
        // super is called even after the map action is handled, and its return value is passed on.
        return super.onOptionsItemSelected(item);
    }

    private void showMapView() {
        // The stored coordinates are fetched first so the map screen opens at them; if Id,
        // Latitude or Longitude is missing, the error is printed and no screen opens.
        GetAsyncTask getLocation = new GetAsyncTask(getActivity(), result -> {
            try {
                JSONObject response = new JSONObject(result);

                LatLongModel latLongModel = new LatLongModel();

                latLongModel.setId(response.getInt("Id"));
                latLongModel.setLatitude(response.getDouble("Latitude"));
                latLongModel.setLongitude(response.getDouble("Longitude"));

                SelectEditLocationFragment selectEditLocation = SelectEditLocationFragment.newInstance(transId, latLongModel.getLatitude(), latLongModel.getLongitude());
                selectEditLocation.setTargetFragment(StrMoveItemsFragment.this, MAP_REQUEST_CODE);

                ((ActiveDeviceActivity)getActivity()).showFragment(selectEditLocation, "Edit Location");
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        getLocation.execute(StrLocationServiceUrls.getTransLatLongUrl(getContext(), projectId, transId));
    }

    private void showAddMember() {
        // Collects the member id of every item already listed and passes the ids to the add-item
        // screen.
        ArrayList<Integer> mbrIds = new ArrayList<>();

        for (StrMovementItem sm : members)
            mbrIds.add(sm.getMbrId());

        StrMoveAddItemFragment addSpl = StrMoveAddItemFragment.newInstance(transId, catId, transNumber, mbrIds);
        // Setting this fragment as target sends the add screen's result back to onActivityResult
        // under ADD_SPL_REQUEST_CODE.
        addSpl.setTargetFragment(StrMoveItemsFragment.this, ADD_SPL_REQUEST_CODE);

        ((ActiveDeviceActivity) getActivity()).showFragment(addSpl, "Spool Movement");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results return early, so super.onActivityResult is not reached for
        // them.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == ADD_SPL_REQUEST_CODE) {
            // Adding items leads to a full reload instead of a local insert, so the list matches
            // the server.
            fetchItems();
        } else if (requestCode == MAP_REQUEST_CODE) {
            // Missing extras fall back to 0.0 for each coordinate.
            double latitude = data.getDoubleExtra("latitude", 0.0);
            double longitude = data.getDoubleExtra("longitude", 0.0);

            GetAsyncTask saveLocation = new GetAsyncTask(getActivity(), response -> {
                // The response is not used
            });

            // The token is read from settings again here instead of using the wsToken field.
            String token = SettingsUtility.getWebServiceToken(getActivity());

            saveLocation.execute(StrLocationServiceUrls.saveTransLocationUrl(getContext(), token, projectId, transId, latitude, longitude));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void fetchItems() {
        // The list is filtered by transaction and category through the URL below; the response is
        // expected to be a JSON array of item objects.
        GetAsyncTask fetchSpl = new GetAsyncTask(getActivity(), response -> {
            // Both lists are cleared together on every response, so a refetch replaces rows
            // instead of duplicating them. If parsing fails partway, the rows added before the
            // failure stay, the count label shows them and an error message is shown.
            members.clear();
            itemsList.clear();
            adapter.notifyDataSetChanged();

            try {
                JSONArray jsonArray = new JSONArray(response);

                // Each element is parsed into a StrMovementItem, and addItem then adds it to both
                // lists, so positions stay aligned.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);

                    StrMovementItem item = new StrMovementItem();

                    item.parseJSON(json);

                    addItem(item);
                }
                setItemsCountTextView();

                adapter.notifyDataSetChanged();

                setItemsCountTextView();
            } catch (Exception e) {
                e.printStackTrace();
                adapter.notifyDataSetChanged();
                setItemsCountTextView();
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Could not load items", Toast.LENGTH_SHORT).show();
            }
        });
        fetchSpl.execute(StrMoveServiceUrls.getStrTransItemsUrl(getContext(), projectId, transId, catId));
    }

    private void addItem(StrMovementItem item) {
        // members must be appended together with itemsList so that deleteRow's position indexes
        // the same item in both.
        members.add(item);

        // Each row shows the member number as its title and the drawing number as its subtitle,
        // with a fixed image; its id is the member id.
        final ImageAndTextItemModel categoryModel = new ImageAndTextItemModel(MenuItemType.BasicItem, item.getMemberNo(), R.drawable.hbeam);

        categoryModel.setId(item.getMbrId());
        categoryModel.setSubTitle(item.getDwgNo());

        itemsList.add(categoryModel);
    }

}
