/*
 * Lists the MTN receive records of the current project and lets the user search them and open one.
 * onCreateView reads the project, then fetchItems downloads the records into allTransmittals.
 * showTop100 or filterMRVs then copy a subset into filteredTransmittals and build the matching
 * rows in itemsList for the adapter. Tapping a row asks the server for a PDF link, then offers a
 * dialog to open the record's items or its document. Adding a record goes through
 * MMMtnRcvAddFragment, whose result returns to onActivityResult, which reloads the list and jumps
 * to the new record's items.
 */
package com.dranelor.amoghprogress.mat_manage.mtn_rcv;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dranelor.amoghapiandroid.common.MenuItemType;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.helper.TextHelper;
import com.dranelor.amoghapiandroid.mat_mng_db.mtn_rcv.MMMtnRcvMaster;
import com.dranelor.amoghapiandroid.mat_mng_db.mtn_rcv.MMMtnReceiveUrls;
import com.dranelor.amoghapiandroid.url_helper.EApprovalUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.adapters.ImageItemListAdapter;
import com.dranelor.amoghprogress.common.AppActivityID;
import com.dranelor.amoghprogress.helpers.UiHelper;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;

public class MMMtnRcvFragment extends Fragment {
    /**
     * Request code given to the add screen through setTargetFragment; onActivityResult only acts
     * on results carrying this code.
     */
    public static final int ADD_TRANS_REQUEST_CODE = 1000;
    ListView list;
    ImageItemListAdapter adapter;
    FloatingActionButton fab;
    /**
     * Subcontractor values come from the arguments set in newInstance and are only passed on to
     * the add and items screens.
     */
    private int subconId = 0;
    private String subconName = "";
    private String subconShortName = "";
    /**
     * Read from the saved project in onCreateView before the first fetch; both the list URL and
     * the PDF lookup URL are built from it.
     */
    private int projectId = 0;
    /**
     * Every record parsed from the last fetch; searching reads from it but never changes it.
     */
    ArrayList<MMMtnRcvMaster> allTransmittals = new ArrayList<>();
    /**
     * Records behind the visible rows, in the same order as itemsList, so a row's click position
     * indexes straight into this list. addItemToFilteredItems is the only place that adds to
     * either list.
     */
    List<MMMtnRcvMaster> filteredTransmittals = new ArrayList<>();
    ArrayList<ImageAndTextItemModel> itemsList = new ArrayList<>();
    /**
     * Id and number of a just-created record, kept in fields because fetchItems(true) reads them
     * later in its asynchronous callback to open that record's items.
     */
    private int newTransId = 0;
    private String newTransSerial = "";
    /**
     * Cached root view, kept after the view is destroyed so that coming back to this screen reuses
     * the loaded list instead of inflating and fetching again.
     */
    private View fragmentView;
    private MenuProvider menuProvider;

    /**
     * Packs the subcontractor values into the arguments bundle so onCreate can restore them, also
     * after the system recreates the fragment.
     */
    public static MMMtnRcvFragment newInstance(int subconId, String subconName, String subconShortName) {

        MMMtnRcvFragment fragment = new MMMtnRcvFragment();
        Bundle args = new Bundle();
        args.putInt("subcon_id", subconId);
        args.putString("subcon_name", subconName);
        args.putString("subcon_short_name", subconShortName);
        fragment.setArguments(args);
        return fragment;
    }

    public MMMtnRcvFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            subconId = getArguments().getInt("subcon_id");
            subconName = getArguments().getString("subcon_name");
            subconShortName = getArguments().getString("subcon_short_name");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        var activity = getActivity();
        if (activity instanceof ActiveDeviceActivity)
            ((ActiveDeviceActivity) activity).setActionBarTitle("MTN Receive");

        if (fragmentView != null) {
            // the menu provider was removed in onDestroyView
            createMenu();
            return fragmentView;
        }

        fragmentView = inflater.inflate(R.layout.fragment_mtn_rcv_mm, container, false);

        createMenu();

        // projectId must be set here, before fetchItems, because the list URL is built from it.
        var project = SettingsUtility.getProject(getActivity());
        projectId = project.projectId;
        list = (ListView) fragmentView.findViewById(R.id.listview);
        adapter = new ImageItemListAdapter(getActivity(), itemsList);
        list.setAdapter(adapter);
        // The position i indexes filteredTransmittals, which holds the records of the displayed
        // rows in the same order.
        list.setOnItemClickListener((adapterView, view, i, l) -> {
            var trans = filteredTransmittals.get(i);
            findPdfUrlAndShowSelection(trans);
        });

        fab = (FloatingActionButton) fragmentView.findViewById(R.id.fab);
        fab.hide();
        fab.setOnClickListener(view -> showAddNewTrans());
        fetchItems(false);
        return fragmentView;
    }

    /**
     * Builds a new menu provider that adds the search action and sends every query change and
     * submit to searchMRV, so the list filters while typing. The provider is registered on the
     * activity, so onDestroyView must remove it and each onCreateView adds a fresh one.
     */
    private void createMenu() {
        menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                menuInflater.inflate(R.menu.search_menu, menu);
                var searchItem = menu.findItem(R.id.action_search);
                var searchView = (SearchView) searchItem.getActionView();
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String s) {
                        searchMRV(s);
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String s) {
                        searchMRV(s);
                        return true;
                    }
                });
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                // Consumes only the search button item and leaves every other item to other
                // providers.
                return menuItem.getItemId() == R.id.search_button;
            }
        };
        requireActivity()
                .addMenuProvider(menuProvider);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (menuProvider != null) {
            requireActivity().removeMenuProvider(menuProvider);
        }
    }

    /**
     * Shows a small dialog with two actions for the chosen record: open its item list, or open
     * url. An empty url means no PDF link was found, and the preview button then keeps the text
     * from its layout.
     */
    private void showSelectAction(MMMtnRcvMaster sel, String url) {
        var transId = sel.rcv_id;
        var transSerial = sel.rcv_number;
        var builder = new AlertDialog.Builder(getContext());
        var inflater = getLayoutInflater();
        var dialogLayout = inflater.inflate(R.layout.mrv_actions_popup_mm, null);
        builder.setView(dialogLayout);
        builder.setNegativeButton("Cancel", (dialog1, which) -> dialog1.cancel());

        var dialog = builder.show();
        // A transparent window background leaves only the dialog layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The size is set after show(), once the dialog window and its attributes exist; 250 by
        // 200 are passed through UiHelper.dpsToPixel.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = UiHelper.dpsToPixel(getContext(), 250);
        lp.height = UiHelper.dpsToPixel(getContext(), 200);
        dialog.getWindow().setAttributes(lp);
        var btnViewItems = (Button) dialogLayout.findViewById(R.id.btnItems);
        var previewBtn = (Button) dialogLayout.findViewById(R.id.btnPreview);
        if (!url.isEmpty()) {
            previewBtn.setText("View PDF");
        }
        // Both buttons dismiss the dialog after acting, so going back returns to the list rather
        // than the dialog.
        btnViewItems.setOnClickListener(view -> {
            showItems(transId, transSerial);
            dialog.dismiss();
        });
        previewBtn.setOnClickListener(view -> {
            var i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Chrome is tried first. If it is not installed, the Intent is sent again with no
            // package so any viewer can open it. If nothing handles the URL, a message is shown.
            i.setPackage("com.android.chrome");
            try {
                startActivity(i);
            } catch (ActivityNotFoundException ex) {
                i.setPackage(null);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException ex2) {
                    Toast.makeText(getContext(), "No PDF available to view", Toast.LENGTH_LONG).show();
                }
            }
            dialog.dismiss();
        });
    }

    /**
     * Asks the server for the record's PDF link, then opens the action dialog. The dialog gets the
     * link if the reply looks like one and an empty string otherwise. A reply that is a quoted
     * string ending in a newline first has the quotes and newline removed. The http check ignores
     * case, so a link starting with HTTPS also passes.
     */
    private void findPdfUrlAndShowSelection(MMMtnRcvMaster sel) {
        var formatId = AppActivityID.getFormatId(AppActivityID.TYPE_MAT_TRANSFER_RECV);
        var getUrl = new GetAsyncTask(getContext(), response -> {
            try {
                if (!TextHelper.isNullOrEmptyOrSpace(response)) {
                    var url = response.replace("\"", "").replace("\n", "");
                    if (url.toLowerCase().startsWith("http")) {
                        showSelectAction(sel, url);
                        return;
                    }
                }
                showSelectAction(sel, "");
            } catch (Exception ex) {
                Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        var url = EApprovalUrls.getPdfUrl(getContext(), projectId, formatId, sel.rcv_id);
        getUrl.execute(url);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == ADD_TRANS_REQUEST_CODE) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                newTransId = data.getIntExtra("new_trans_id", 0);
                newTransSerial = data.getStringExtra("new_trans_no");
                fetchItems(true);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the add screen with this fragment as its target, so its result comes back to
     * onActivityResult under ADD_TRANS_REQUEST_CODE.
     */
    private void showAddNewTrans() {
        var fragment = MMMtnRcvAddFragment.newInstance(subconId, subconName, subconShortName);
        fragment.setTargetFragment(this, ADD_TRANS_REQUEST_CODE);
        var activity = (ActiveDeviceActivity) getActivity();
        activity.showFragment(fragment, "MTN Receive");
    }

    /**
     * Opens the items screen for one record, which loads its own items using id.
     */
    private void showItems(int id, String serial) {
        var mrvItemsFragment = MMMtnRcvItemsFragment.newInstance(id, serial, subconId);
        var activity = (ActiveDeviceActivity) getActivity();
        activity.showFragment(mrvItemsFragment, "MTN Receive");
    }


    /**
     * Blank or all-space text, as when the search box is cleared, brings back the first 100
     * records instead of filtering.
     */
    private void searchMRV(String searchText) {
        if (searchText.trim().isEmpty()) {
            showTop100();
            return;
        }
        filterMRVs(searchText);
    }

    /**
     * Keeps records whose rcv_number contains the text, ignoring case, with no 100-row limit, so
     * searching ab matches a number such as MTN-AB-7. Both display lists are rebuilt from
     * allTransmittals on each call.
     */
    private void filterMRVs(String searchText) {
        filteredTransmittals.clear();
        itemsList.clear();

        var filtered = allTransmittals
                .stream()
                .filter(trans -> trans.rcv_number.toLowerCase().contains(searchText.toLowerCase()))
                .collect(Collectors
                        .toList());
        for (var trans : filtered) {
            addItemToFilteredItems(trans);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows at most the first 100 records in server order: with 250 records rows 0 to 99 appear,
     * with 40 all 40 appear, and with none the list is empty.
     */
    private void showTop100() {
        filteredTransmittals.clear();
        itemsList.clear();

        var length = Math.min(allTransmittals.size(), 100);

        for (var trans : allTransmittals.subList(0, length)) {
            addItemToFilteredItems(trans);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Downloads all records of the project, replaces allTransmittals and shows the first 100. With
     * openTrans true, it then opens the items of the record saved by onActivityResult.
     */
    private void fetchItems(boolean openTrans) {
        var getTask = new GetAsyncTask(getActivity(), result -> {
            // The lists are cleared before parsing. If the JSON is bad, the list stays empty and
            // the error is shown to the user.
            allTransmittals.clear();
            itemsList.clear();
            adapter.notifyDataSetChanged();
            try {
                // Once we have an instance of JSONArray, we can count the length of
                // the array using {@code length()} method.
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    var transmittal = MMMtnRcvMaster.fromJson(jsonArray.getJSONObject(i));
                    allTransmittals.add(transmittal);
                }
                showTop100();
                if (openTrans) {
                    showItems(newTransId, newTransSerial);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The activity check skips the toast when the fragment is no longer attached by
                // the time the reply arrives.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Failed to load MTN receive list", Toast.LENGTH_LONG).show();
            }
        });
        var url = MMMtnReceiveUrls.getMasterUrl(getContext(), projectId);
        getTask.execute(url);
    }

    /**
     * Adds a record and its row together, keeping filteredTransmittals and itemsList the same
     * length and order. The row shows the record number with a fixed icon and an empty subtitle,
     * and carries rcv_id as its id.
     */
    private void addItemToFilteredItems(MMMtnRcvMaster trans) {
        filteredTransmittals.add(trans);
        var model = new ImageAndTextItemModel(MenuItemType.SpoolPiece, trans.rcv_number, R.drawable.nextgreen);
        model.setId(trans.rcv_id);
        model.setSubTitle("");
        itemsList.add(model);
    }
}
