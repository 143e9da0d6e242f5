/*
 * Lists the ESD records of one subcontractor in the current project and lets the user search them,
 * open their items, start their approval or preview their report. fetchMIRs loads every record
 * into allTransmittals, sorted by report number. showTop100 and filterMIRs rebuild
 * filteredTransmittals and itemsList together, so a list position indexes the same record in both,
 * and row clicks use that position. The search menu drives those rebuilds, the floating button
 * opens the add screen when editing is enabled, and a fragment result under ADD_TRANS_REQUEST_CODE
 * triggers a full reload.
 */
package com.dranelor.amoghprogress.mat_piping.esd;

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
import com.dranelor.amoghapiandroid.esd.ESDMaster;
import com.dranelor.amoghapiandroid.esd.EsdUrls;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.helper.TextHelper;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.adapters.ImageItemListAdapter;
import com.dranelor.amoghprogress.e_approval.EApprovalActivity;
import com.dranelor.amoghprogress.helpers.UiHelper;
import com.dranelor.amoghprogress.mat_piping.WebReportUrl;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;
import com.dranelor.amoghprogress.web_view.WebViewActivity;
import com.dranelor.amoghprogress.common.AppActivityID;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class ESDFragment extends Fragment implements FragmentResultListener {

    /**
     * Request key this fragment listens on; a result is received only when the sender uses exactly
     * this string.
     */
    public static final String ADD_TRANS_REQUEST_CODE = "add_new_mrir";
    public static final String READ_ONLY_KEY = "is_read_only";
    public static final String ESD_SOURCE_KEY = "esd_source";
    private MenuProvider menuProvider;

    View fragmentView;
    ListView list;
    FloatingActionButton fab;
    ImageItemListAdapter adapter;
    private int projectId = 0;

    private int subconId = 0;
    private String subconName = "";
    private String subconShortName = "";

    /**
     * Full fetched list sorted by report number. filteredTransmittals and itemsList are rebuilt
     * from it and must keep the same length and order, because row clicks index
     * filteredTransmittals with the adapter position.
     */
    ArrayList<ESDMaster> allTransmittals = new ArrayList<>();
    List<ESDMaster> filteredTransmittals = new ArrayList<>();
    ArrayList<ImageAndTextItemModel> itemsList = new ArrayList<>();

    public static ESDFragment newInstance(int subconId, String subconName, String subconShortName) {
        ESDFragment fragment = new ESDFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("subcon_id", subconId);
        bundle.putString("subcon_name", subconName);
        bundle.putString("subcon_short_name", subconShortName);
        fragment.setArguments(bundle);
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

        // Registered against this fragment's lifecycle, so results are delivered only while it is
        // at least started; a result set earlier is held until then.
        getParentFragmentManager().setFragmentResultListener(ADD_TRANS_REQUEST_CODE, this, this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        FragmentActivity activity = getActivity();
        if (activity instanceof ActiveDeviceActivity) {
            ((ActiveDeviceActivity) activity).setActionBarTitle("ESD");
        }
        // The menu goes with each view, a reused one too (it is tied to the view's lifecycle).
        addMenuProvider();
        // A cached view skips inflation and the fetch.
        if (fragmentView != null) {
            return fragmentView;
        }
        fragmentView = inflater.inflate(R.layout.fragment_esd, container, false);

        // The project comes from stored settings, while the subcontractor comes from the
        // arguments; both go into the list URL.
        projectId = SettingsUtility.getProject(getActivity()).projectId;

        list = fragmentView.findViewById(R.id.listview);
        adapter = new ImageItemListAdapter(getActivity(), itemsList);
        list.setAdapter(adapter);
        // The position comes from itemsList through the adapter, so it is valid in
        // filteredTransmittals only while both lists are filled together.
        list.setOnItemClickListener((adapterView, view, position, id) -> {
            ESDMaster selectedTrans = filteredTransmittals.get(position);
            showSelectAction(selectedTrans);
        });


        fab = fragmentView.findViewById(R.id.fab);
        // The add button is wired only when the spool-move edit setting is on; otherwise it is
        // hidden and records cannot be added from this screen.
        if (SettingsUtility.getSpoolMoveEditEnabled(getActivity())) {
            fab.setOnClickListener(v -> showAddNewTrans());
        } else {
            fab.hide();
        }

        // Runs only on first inflation; later views reuse the cached list, and later reloads come
        // from onFragmentResult.
        fetchMIRs();
        return fragmentView;
    }

    private void addMenuProvider() {
        // Add menu items here
        MenuHost menuHost = requireActivity();
        LifecycleOwner lifecycleOwner = getViewLifecycleOwner();

        MenuProvider provider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                menuInflater.inflate(R.menu.search_menu, menu);
                MenuItem searchItem = menu.findItem(R.id.action_search);
                SearchView searchView = (SearchView) searchItem.getActionView();
                // Submit and every text change both run searchESD, so the list narrows as the user
                // types.
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        searchESD(query);
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        searchESD(newText);
                        return true;
                    }
                });
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                // Returning false leaves item selection to other providers or to the activity.
                return false;
            }
        };

        // Add the menu provider to the menu host and lifecycle owner
        menuHost.addMenuProvider(provider, lifecycleOwner, Lifecycle.State.RESUMED);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Remove the menu provider when the view is destroyed
        if (menuProvider != null) {
            requireActivity().removeMenuProvider(menuProvider);
        }
    }


    private ActiveDeviceActivity getMainActivity() {
        // Casts the host activity; the add and items screens are opened through its showFragment,
        // so a host of another type makes those calls throw ClassCastException.
        return (ActiveDeviceActivity) getActivity();
    }

    private void showAddNewTrans() {
        getMainActivity().showFragment(ESDAddFragment.newInstance(subconId, subconName, subconShortName), "ESD");
    }

    /**
     * Builds a three-button action dialog for one record, and each button dismisses the dialog
     * after acting. readOnly is true once the record has a non-blank approval completion date and
     * is passed on to the items screen. The approval and preview actions launch separate
     * activities keyed by the record id.
     */
    private void showSelectAction(ESDMaster selectedExcp) {
        int excpId = selectedExcp.getExcp_id();
        String repNo = selectedExcp.getRep_no();
        String esdSource = selectedExcp.getEsd_source();

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        View layoutView = getLayoutInflater().inflate(R.layout.mrv_actions_popup, null);
        dialogBuilder.setView(layoutView);

        dialogBuilder.setNegativeButton("Cancel", (dialogInterface, which) -> dialogInterface.cancel());

        AlertDialog alertDialog = dialogBuilder.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Modify width and height of dialog
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(alertDialog.getWindow().getAttributes());
        // The dialog is fixed at 250 by 200 dp, converted to pixels for the current screen
        // density.
        lp.width = UiHelper.dpsToPixel(getContext(), 250);
        lp.height = UiHelper.dpsToPixel(getContext(), 200);
        alertDialog.getWindow().setAttributes(lp);

        Button btnItems = (Button) layoutView.findViewById(R.id.btnItems);
        Button btnApproval = (Button) layoutView.findViewById(R.id.btnApproval);
        Button btnPreview = (Button) layoutView.findViewById(R.id.btnPreview);
        boolean readOnly = !TextHelper.isNullOrEmptyOrSpace(selectedExcp.getApprv_complt_date());
        btnItems.setOnClickListener(view -> {
            showItems(excpId, repNo, esdSource, readOnly);
            alertDialog.dismiss();
        });

        btnApproval.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), EApprovalActivity.class);
            intent.putExtra("activity_id", AppActivityID.TYPE_ESD);
            intent.putExtra("trans_id", excpId);
            intent.putExtra("trans_no", repNo);
            startActivity(intent);
            alertDialog.dismiss();
        });

        btnPreview.setOnClickListener(view -> {
            String reportUrl = WebReportUrl.getWebReportUrl(getContext(), projectId, 4, excpId);
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("url", reportUrl);
            startActivity(intent);
            alertDialog.dismiss();
        });
    }

    private void showItems(int excpId, String repNo, String esdSource, boolean readOnly) {
        getMainActivity().showFragment(ESDItemsFragment.newInstance(excpId, repNo, subconId, esdSource, readOnly), "ESD Items");
    }

    private void searchESD(String text) {
        // A blank or whitespace-only query restores the first 100 records; any other text filters
        // the whole list.
        if (text.trim().isEmpty()) {
            showTop100();
            return;
        }

        filterMIRs(text);
    }

    /**
     * Matches case-insensitively anywhere in the report number and is not capped at 100; e.g. 12
     * matches ESD-0012 and esd-120. The query is not trimmed here, so leading or trailing spaces
     * are part of the match.
     */
    private void filterMIRs(String text) {
        filteredTransmittals.clear();
        itemsList.clear();

        List<ESDMaster> filteredList = allTransmittals.stream().filter(m -> m.getRep_no().toLowerCase().contains(text.toLowerCase())).collect(Collectors.toList());
        // Loop
        for (ESDMaster item : filteredList) {

            addItemToFilteredItems(item);

        }

        adapter.notifyDataSetChanged();
    }

    private void showTop100() {
        filteredTransmittals.clear();
        itemsList.clear();

        // Shows min(100, size) records from the start of the sorted list: 250 records show the
        // first 100, 40 show all 40, and an empty list gives an empty view.
        int count = 100;
        if (allTransmittals.size() < 100) {
            count = allTransmittals.size();
        }
        List<ESDMaster> items = allTransmittals.subList(0, count);
        for (ESDMaster item : items) {
            addItemToFilteredItems(item);
        }
        adapter.notifyDataSetChanged();
    }

    private void fetchMIRs() {
        // Old rows are cleared and the adapter notified before parsing, so a failed or empty
        // response leaves the list empty. On success the records are sorted case-insensitively by
        // report number and the first 100 are shown. The toast is skipped once the fragment has no
        // context.
        GetAsyncTask getResult = new GetAsyncTask(getActivity(), webResponse -> {
            allTransmittals.clear();
            itemsList.clear();
            adapter.notifyDataSetChanged();

            try {
                JSONArray jsonArray = new JSONArray(webResponse);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ESDMaster record = ESDMaster.fromJson(jsonObject);
                    allTransmittals.add(record);
                }
                allTransmittals.sort((a, b) -> a.getRep_no().compareToIgnoreCase(b.getRep_no()));
                showTop100();

            } catch (Exception ex) {
                ex.printStackTrace();
                if (getContext() != null) {
                    Toast.makeText(getContext(), "Failed to load ESD list", Toast.LENGTH_LONG).show();
                }
            }
        });

        String url = EsdUrls.esdMasterUrl(getContext(), projectId, subconId);
        getResult.execute(url);
    }

    /**
     * This is the only place rows are added, which keeps filteredTransmittals and itemsList in
     * step; the row id is the record's excp_id and the subtitle is empty.
     */
    private void addItemToFilteredItems(ESDMaster item) {
        filteredTransmittals.add(item);
        ImageAndTextItemModel model = new ImageAndTextItemModel(MenuItemType.SpoolPiece, item.getRep_no(), R.drawable.nextgreen);
        model.setId(item.getExcp_id());
        model.setSubTitle("");
        itemsList.add(model);
    }

    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
        // Any result under the add key reloads the whole list from the server; the bundle's
        // contents are not read.
        if (requestKey.equals(ADD_TRANS_REQUEST_CODE)) {
            // Update the list here
            fetchMIRs();
        }
    }
}
