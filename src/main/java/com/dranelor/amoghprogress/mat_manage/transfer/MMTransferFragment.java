/*
 * Shows one subcontractor's material transfers as a searchable list and lets the user open,
 * preview or add them. On first view creation, fetchItems loads every transfer from the server and
 * sorts it by transfer number, ignoring case. showTop100 then shows the first 100, and typing in
 * the search menu switches to filterItems. Both paths rebuild filteredTransmittals and itemsList
 * together through addToFilteredItems, so a row position indexes both lists. Tapping a row opens a
 * small action dialog. The button opens the add screen, and any result posted under
 * ADD_TRANS_REQUEST_CODE reloads the whole list.
 */
package com.dranelor.amoghprogress.mat_manage.transfer;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import androidx.core.view.MenuHost;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dranelor.amoghapiandroid.common.MenuItemType;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.mat_mng_db.transfer.MMTransferMaster;
import com.dranelor.amoghapiandroid.mat_mng_db.transfer.MM_TransferUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.adapters.ImageItemListAdapter;
import com.dranelor.amoghprogress.helpers.UiHelper;
import com.dranelor.amoghprogress.mat_piping.WebReportUrl;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;
import com.dranelor.amoghprogress.web_view.WebViewActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class MMTransferFragment extends Fragment implements FragmentResultListener {
    /**
     * Result key this fragment listens on in onCreate; a screen that adds a transfer posts under
     * it to make this list reload.
     */
    public static final String ADD_TRANS_REQUEST_CODE = "add_new_mrir";
    public static final String NEW_ITEM_KEY = "new_mrir_no",
                               ESD_SOURCE_KEY = "esd_source";
    View fragmentView;
    ListView list;
    FloatingActionButton fab;
    ImageItemListAdapter adapter;
    private MenuProvider menuProvider;
    /**
     * projectId comes from settings in onCreateView, not from the arguments, so it stays 0 until
     * the view has been created once.
     */
    private int projectId = 0, subconId = 0;
    private String subconName = "", subconShortName = "";
    /**
     * Holds every fetched transfer in sorted order; searches and the top-100 view are both built
     * from it.
     */
    ArrayList<MMTransferMaster> allTransmittals = new ArrayList<>();
    /**
     * Parallel to itemsList: same length and order, so a clicked row position maps straight to its
     * transfer.
     */
    List<MMTransferMaster> filteredTransmittals = new ArrayList<>();
    ArrayList<ImageAndTextItemModel> itemsList = new ArrayList<>();

    /**
     * Values go through the arguments bundle so they survive fragment re-creation; onCreate reads
     * them back with the same keys.
     */
    public static MMTransferFragment newInstance
            (int subconId, String subconName,
             String subconShortName) {
        MMTransferFragment fragment = new MMTransferFragment();
        Bundle args = new Bundle();
        args.putInt("subcon_id", subconId);
        args.putString("subcon_name", subconName);
        args.putString("subcon_short_name", subconShortName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            subconId = getArguments().getInt("subcon_id");
            subconName = getArguments().getString("subcon_name");
            subconShortName = getArguments().getString("subcon_short_name");
        }
        // The listener is bound to this fragment's lifecycle, so a result posted by the add screen
        // arrives once this fragment is started again.
        getParentFragmentManager().setFragmentResultListener(
                MMTransferFragment.ADD_TRANS_REQUEST_CODE, this, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        if (activity instanceof ActiveDeviceActivity)
            ((ActiveDeviceActivity) activity).setActionBarTitle("Mat Transfer");
        // The view is kept between visits. Coming back reuses the existing list and does not fetch
        // again, but the action bar title is set every time, and the search menu, removed in
        // onDestroyView, is added again.
        if (fragmentView != null) {
            addMenuProvider();
            return fragmentView;
        }
        fragmentView = inflater.inflate(R.layout.fragment_mm_transfer, container, false);
        // Read once per created view; fetchItems and the preview URL both depend on it, so it must
        // be set before fetchItems runs.
        projectId = SettingsUtility.getProject(getActivity()).projectId;

        list = fragmentView.findViewById(R.id.listview);
        adapter = new ImageItemListAdapter(getActivity(), itemsList);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, clickedView, position, id) ->
        {
            // Safe to index because addToFilteredItems appends to filteredTransmittals and
            // itemsList at the same time.
            MMTransferMaster mrir = filteredTransmittals.get(position);
            showSelectAction(mrir.transf_id, mrir.transf_no);
        });
        fab = fragmentView.findViewById(R.id.fab);
        // When editing is off the add button is hidden rather than left without a handler.
        boolean enabled = SettingsUtility.getSpoolMoveEditEnabled(getActivity());
        if (enabled) {
            fab.setOnClickListener(e -> showAddNewTrans());
        } else {
            fab.hide();
        }
        // The fetch is asynchronous, so a search typed before it returns filters an empty list.
        fetchItems();
        addMenuProvider();
        return fragmentView;
    }

    /**
     * Builds a new provider on each call and keeps only the latest in the field, which
     * onDestroyView removes. Tying it to the view lifecycle with RESUMED shows the search item
     * only while this screen is resumed.
     */
    private void addMenuProvider() {

        MenuHost menuHost = requireActivity();
        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
        menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Add menu items here
                menuInflater.inflate(R.menu.search_menu, menu);
                MenuItem searchItem = menu.findItem(R.id.action_search);
                // The search_menu item must declare a SearchView action view, or this cast fails.
                SearchView searchView = (SearchView) searchItem.getActionView();
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String s) {
                        // Submit and every keystroke run the same search, so the list updates live
                        // as the user types.
                        MMTransferFragment.this.searchItem(s);
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String s) {
                        MMTransferFragment.this.searchItem(s);
                        return true;
                    }
                });
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                // Returning false leaves other menu items to other handlers.
                return false;
            }
        };
        menuHost.addMenuProvider(menuProvider, viewLifecycleOwner, Lifecycle.State.RESUMED);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null when no view was ever created, so there is nothing to remove.
        if (menuProvider != null) {
            requireActivity().removeMenuProvider(menuProvider);
        }
    }

    private ActiveDeviceActivity getMainActivity() {
        return (ActiveDeviceActivity) getActivity();
    }

    private void showAddNewTrans() {
        getMainActivity().showFragment(
                MMTransferAddFragment.newInstance(subconId, subconName, subconShortName), "Mat Transfer");
    }


    /**
     * Action popup for one transfer: "Items" opens its item list, and "Preview" opens its web
     * report.
     */
    private void showSelectAction(int transfId, String transfNo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View popupView = getLayoutInflater().inflate(R.layout.mrv_actions_popup_mm, null);
        builder.setView(popupView);
        builder.setNegativeButton("Cancel", (dialogInterface, i) ->
                dialogInterface.cancel());

        AlertDialog dialog = builder.show();
        //Transparent Background
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        // The size is applied to the already shown window, since builder.show() is what creates
        // it. dpsToPixel turns the dp values into pixels for this screen.
        layoutParams.width = UiHelper.dpsToPixel(getContext(), 250);
        layoutParams.height = UiHelper.dpsToPixel(getContext(), 200);
        dialog.getWindow().setAttributes(layoutParams);

        Button btnItems = popupView.findViewById(R.id.btnItems);
        Button btnPreview = popupView.findViewById(R.id.btnPreview);

        btnItems.setOnClickListener(view -> {
            showItems(transfId, transfNo);
            dialog.dismiss();
        });
        btnPreview.setOnClickListener(view -> {
            // The report URL is built from the project and transfer id and handed to
            // WebViewActivity under the "url" extra.
            String internalUrl = WebReportUrl.getWebReportUrl(getContext(), projectId, 5, transfId);
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("url", internalUrl);
            startActivity(intent);
            dialog.dismiss();
        });


    }

    private void showItems(int transfId, String transfNo) {
        getMainActivity().showFragment(MMTransferItemsFragment.newInstance(transfId, transfNo, subconId), "Mat Transfer Items");
    }
    /**
     * Blank or whitespace-only text, as when the search box is cleared, returns to the default
     * top-100 view. Any other text filters.
     */
    private void searchItem(String value) {
        if (value.trim().isEmpty()) {
            showTop100();
            return;
        }
        filterItems(value);

    }

    /**
     * Case-insensitive substring match on transf_no across all transfers, not capped at 100,
     * keeping the sorted order. For example, "ab" matches "TR-AB-01".
     */
    private void filterItems(String value) {
        filteredTransmittals.clear();
        itemsList.clear();
        List<MMTransferMaster> transmittals = allTransmittals.stream().
                filter(m -> m.transf_no.toLowerCase().contains(value.toLowerCase())).collect(Collectors.toList());
        for (MMTransferMaster mr : transmittals) {
            addToFilteredItems(mr);
        }
        adapter.notifyDataSetChanged();
    }

    private void showTop100() {
        filteredTransmittals.clear();
        itemsList.clear();
        // The lesser of the size and 100: 42 transfers show all 42, and 250 show the first 100.
        int listLength = allTransmittals.size() < 100 ? allTransmittals.size() : 100;
        // subList is a view of allTransmittals, read at once here before the list can change
        // again.
        List<MMTransferMaster> transmittals = allTransmittals.subList(0, listLength);
        for (MMTransferMaster mr : transmittals) {
            addToFilteredItems(mr);
        }
        adapter.notifyDataSetChanged();
    }

    private void fetchItems() {
        // The rows are cleared and the adapter told first, so stale rows vanish before parsing. If
        // parsing fails, the list stays empty and a toast is shown only while the fragment still
        // has a context.
        GetAsyncTask task = new GetAsyncTask(getActivity(), res -> {
            allTransmittals.clear();
            itemsList.clear();
            adapter.notifyDataSetChanged();
            try {
                JSONArray jsonArray = new JSONArray(res);
                for(int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo = jsonArray.getJSONObject(i);
                    MMTransferMaster mr = MMTransferMaster.fromJson(jo);
                    allTransmittals.add(mr);
                }
                allTransmittals.sort((m1, m2) -> m1.transf_no.compareToIgnoreCase(m2.transf_no));
                // After any reload, including one after an add, any earlier search text is not
                // applied again; the default top-100 view is shown.
                showTop100();
            } catch (Exception e) {
                e.printStackTrace();
                if (getContext() != null)
                    Toast.makeText(getContext(), "Could not load transfers", Toast.LENGTH_LONG).show();
            }
        });
        // The server list is scoped to the current project and subcontractor.
        task.execute(MM_TransferUrls.masterUrl(getContext(), projectId, subconId));
    }

    /**
     * Appends the transfer and its row at matching positions; the row id is the transfer id, and
     * the subtitle is left empty.
     */
    private void addToFilteredItems(MMTransferMaster master) {
        filteredTransmittals.add(master);
        ImageAndTextItemModel item = new ImageAndTextItemModel(MenuItemType.SpoolPiece,
                master.transf_no, R.drawable.nextgreen);
        item.setId(master.transf_id);
        item.setSubTitle("");
        itemsList.add(item);


    }

    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
        // Only the add-transfer key triggers a reload.
        if (requestKey.equals(MMTransferFragment.ADD_TRANS_REQUEST_CODE)) {
            fetchItems();
        }
    }

}
