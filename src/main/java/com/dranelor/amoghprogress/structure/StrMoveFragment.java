/*
 * Lists the transmittals for one category and subcontractor and opens the items of the one tapped.
 * fetchTransmittals loads every transmittal into allTransmittals. showTop100 or filterTransmittals
 * then rebuild filteredTransmittals and itemsList side by side, so a tapped row position maps back
 * to its transmittal. The floating button opens StrMoveNewFragment with this fragment as target.
 * Its RESULT_OK carries the new transmittal's id and number, which triggers a reload and then
 * opens that transmittal's items.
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
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dranelor.amoghapiandroid.common.MenuItemType;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.url_helper.StrMoveServiceUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.adapters.ImageItemListAdapter;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class StrMoveFragment extends Fragment {

    private View fragmentView;

    private int projectId = 0;
    private int catId = 0;
    private String catName = "";
    private String reportPrefix = "";

    private int subconId = 0;
    private String subconName = "";
    ListView list;
    /**
     * Every transmittal returned by the server; searches filter this list, and it is only replaced
     * by a fresh fetch.
     */
    ArrayList<StructureTransmittalNo> allTransmittals = new ArrayList<>();

    /**
     * The transmittals currently shown, in row order; it is always rebuilt together with itemsList
     * through addItemToFilteredItems.
     */
    List<StructureTransmittalNo> filteredTransmittals = new ArrayList<>();
    ArrayList<ImageAndTextItemModel> itemsList = new ArrayList<>();

    /**
     * Request code given to StrMoveNewFragment through setTargetFragment and checked in
     * onActivityResult.
     */
    public static final int ADD_TRANS_REQUEST_CODE = 1000;
    ImageItemListAdapter adapter;

    FloatingActionButton fab;
    public static final String TRANS_ID_KEY = "trans_id";
    /**
     * Holds the new transmittal from onActivityResult until the reload callback opens it.
     */
    private int newTransId = 0;
    public static final String TRANS_NUMBER_KEY = "trans_no";

    public static final String TRANS_ITEMS_KEY = "trans_mbr_ids";
    private String newTransSerial = "";

    /**
     * newInstance does not store this key, so Bundle.getInt leaves it 0 for fragments built that
     * way.
     */
    private int transTypeId = 0;


    public StrMoveFragment() {
        // Required empty public constructor
    }

    public static StrMoveFragment newInstance(int catId, String catName, String reportPrefix, int subconId, String subconName) {
        StrMoveFragment fragment = new StrMoveFragment();
        Bundle args = new Bundle();
        args.putInt(StrMoveCatFragment.CAT_ID_KEY, catId);
        args.putString(StrMoveCatFragment.CAT_NAME_KEY, catName);
        args.putString(StrMoveCatFragment.PREFIX_KEY, reportPrefix);

        args.putInt(StrMoveCatFragment.SUBCON_ID_KEY, subconId);
        args.putString(StrMoveCatFragment.SUBCON_NAME_KEY, subconName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    // This event fires 2nd, before views are created for the fragment
    // The onCreate method is called when the Fragment instance is being created, or re-created.
    // Use onCreate for any standard setup that does not require the activity to be fully created
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which adds the search field.
        setHasOptionsMenu(true);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            catId = bundle.getInt(StrMoveCatFragment.CAT_ID_KEY);
            catName = bundle.getString(StrMoveCatFragment.CAT_NAME_KEY);
            reportPrefix = bundle.getString(StrMoveCatFragment.PREFIX_KEY);

            subconId = bundle.getInt(StrMoveCatFragment.SUBCON_ID_KEY);
            subconName = bundle.getString(StrMoveCatFragment.SUBCON_NAME_KEY);
            transTypeId = bundle.getInt(StrMoveCatFragment.TRANS_TYPE_ID_KEY);
        }
    }

    @Override
    // InflateLayout: This event fires 3rd, the layout that user interface is created
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        FragmentActivity activity = getActivity();
        if (activity instanceof ActiveDeviceActivity) {
            ((ActiveDeviceActivity) getActivity()).setActionBarTitle(catName);
        }

        // A cached view returns before the fetch, so coming back to this screen does not reload
        // from the server.
        if (fragmentView != null) {
            return fragmentView;
        }

        fragmentView = inflater.inflate(R.layout.fragment_str_move, container, false);
        projectId = SettingsUtility.getProject(getActivity()).projectId;

        list = (ListView) fragmentView.findViewById(R.id.listview);

        adapter = new ImageItemListAdapter(getActivity(), itemsList);

        list.setAdapter(adapter);

        list.setOnItemClickListener((parent, view, position, id) -> {

            // The position indexes filteredTransmittals, which matches the rows because both lists
            // are filled in the same order.
            StructureTransmittalNo selTrans = filteredTransmittals.get(position);
            showItems(selTrans.getTransId(), selTrans.getSerialNo());
        });

        fab = (FloatingActionButton) fragmentView.findViewById(R.id.fab);
        fab.setOnClickListener((view) -> {
            showAddNewTrans();
        });

        fetchTransmittals(false);

        return fragmentView;
    }

    // A menu in the action bar can be implemented within a Fragment by overriding the callback methods in the fragment
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.search_menu, menu);
        MenuItem mSearchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) mSearchItem.getActionView();
        // Both submit and text change run the search, so the list updates on every keystroke.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                searchTransmittal(s);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                searchTransmittal(s);
                return true;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the new-transmittal screen triggers a reload; other codes
        // go straight to super.
        if (requestCode == ADD_TRANS_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            newTransId = data.getIntExtra(StrMoveCatFragment.NEW_TRANS_ID_KEY, 0);
            newTransSerial = data.getStringExtra(StrMoveCatFragment.NEW_TRANS_NO_KEY);
            //refresh the list
            fetchTransmittals(true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showAddNewTrans() {
        StrMoveNewFragment strMoveNewFragment = StrMoveNewFragment.newInstance(catId, catName, reportPrefix, subconId, subconName);
        // Setting this fragment as target lets the new screen report back through onActivityResult
        // with ADD_TRANS_REQUEST_CODE.
        strMoveNewFragment.setTargetFragment(StrMoveFragment.this, ADD_TRANS_REQUEST_CODE);

        ((ActiveDeviceActivity) getActivity()).showFragment(strMoveNewFragment, "Spool Movement");
    }

    private void showItems(int transId, String serialNo) {
        //open the items of the selected transmittal
        StrMoveItemsFragment strMoveItemsFragment = StrMoveItemsFragment.newInstance(transId, serialNo, catId, catName, subconId);

        ((ActiveDeviceActivity) getActivity()).showFragment(strMoveItemsFragment, "Spool Movement");
    }

    private void searchTransmittal(String query) {
        // A blank or whitespace-only query shows the first 100 transmittals again instead of
        // matching everything.
        if (query.trim().isEmpty()) {
            showTop100();
        } else {
            filterTransmittals(query);
        }

    }

    private void filterTransmittals(String query) {
        filteredTransmittals.clear();
        itemsList.clear();

        //filter from the total list
        Iterator<StructureTransmittalNo> iterator = allTransmittals.stream()
                .filter(item -> item.getSerialNo().toLowerCase().contains(query.toLowerCase()))
                .collect(Collectors.toList())
                .iterator();
        // Matching is a case-insensitive substring test on the serial number; for example "ab"
        // matches "TR-AB-01".
        while (iterator.hasNext()) {
            StructureTransmittalNo member = iterator.next();
            addItemToFilteredItems(member);
        }
        adapter.notifyDataSetChanged();
    }

    private void showTop100() {
        filteredTransmittals.clear();
        itemsList.clear();

        // Caps the rows at 100. For example, 250 transmittals show 100 and 40 show all 40; subList
        // is a view over allTransmittals, not a copy.
        int totalCount = allTransmittals.size() < 100 ? allTransmittals.size() : 100;
        List<StructureTransmittalNo> filteredItems = allTransmittals.subList(0, totalCount);

        Iterator iterator = filteredItems.iterator();
        while (iterator.hasNext()) {
            StructureTransmittalNo member = (StructureTransmittalNo) iterator.next();
            addItemToFilteredItems(member);
        }
        adapter.notifyDataSetChanged();
    }

    private void fetchTransmittals(boolean isEdited) {
        GetAsyncTask asyncTask = new GetAsyncTask(getActivity(), s -> {
            //complete
            allTransmittals.clear();
            itemsList.clear();
            adapter.notifyDataSetChanged();

            try {
                JSONArray jArray = new JSONArray(s);
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObj = jArray.getJSONObject(i);
                    StructureTransmittalNo trans = new StructureTransmittalNo();
                    trans.updateFromJson(jObj);
                    allTransmittals.add(trans);
                }

                // After a load the first 100 are shown regardless of any search text still in the
                // field.
                showTop100();

                // isEdited is true only for the reload started by onActivityResult, which then
                // opens the new transmittal's items directly.
                if (isEdited) {
                    showItems(newTransId, newTransSerial);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Could not load transmittals", Toast.LENGTH_LONG).show();
                }
            }
        });
        String baseUrl = StrMoveServiceUrls.getStrTransByCatId(getContext(), projectId, catId, subconId);
        asyncTask.execute(baseUrl);
    }

    private void addItemToFilteredItems(StructureTransmittalNo trans) {
        filteredTransmittals.add(trans);

        // The row id is set to the transmittal id, but the click handler looks up the transmittal
        // by position.
        ImageAndTextItemModel listModel = new ImageAndTextItemModel(MenuItemType.BasicItem, trans.getSerialNo(), R.drawable.nextgreen);
        listModel.setId(trans.getTransId());
        listModel.setSubTitle("");
        itemsList.add(listModel);

    }

}
