/*
 * Lists a subcontractor's material transfers with search, an add button and a per-row action
 * dialog. onCreate reads the subcontractor arguments and listens for ADD_TRANS_REQUEST_CODE, and a
 * result under that key refetches the list. onCreateView builds the view once and calls
 * fetchItemsFromServer, which loads every transfer into allTransmittals, sorts them by number and
 * shows the first 100. The search menu replaces the shown rows with substring matches.
 * addToFilteredItems appends to filteredTransmittals and itemsList together, so a tapped row's
 * position finds its transfer record.
 */
package com.dranelor.amoghprogress.mat_piping.transfer;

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
import androidx.annotation.Nullable;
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
import com.dranelor.amoghapiandroid.mat_piping.transfer.MatTransferMaster;
import com.dranelor.amoghapiandroid.mat_piping.transfer.MatTransferUrls;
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

public class MatTransferFragment extends Fragment implements FragmentResultListener {

    /**
     * Kept so onDestroyView can remove the same provider instance.
     */
    private MenuProvider menuProvider;

    View fragmentView;
    ListView list;
    FloatingActionButton fab;
    private int projectId = 0;
    private int subconId = 0;
    private String subconName = "";
    private String subconShortName = "";

    /**
     * Complete sorted result of the last fetch; search and the top-100 view both read from it.
     */
    ArrayList<MatTransferMaster> allTransmittals = new ArrayList<>();
    ImageItemListAdapter adapter;
    /**
     * Transfers currently shown, in the same order as itemsList.
     */
    List<MatTransferMaster> filteredTransmittals = new ArrayList<>();
    ArrayList<ImageAndTextItemModel> itemsList = new ArrayList<ImageAndTextItemModel>();

    /**
     * Stores the subcontractor under "subcon_id", "subcon_name" and "subcon_short_name"; onCreate
     * reads these and passes them on to the add and items screens.
     */
    public static MatTransferFragment newInstance(int id, String name, String short_name) {
        MatTransferFragment fragment = new MatTransferFragment();
        Bundle args = new Bundle();
        args.putInt("subcon_id", id);
        args.putString("subcon_name", name);
        args.putString("subcon_short_name", short_name);
        fragment.setArguments(args);
        return fragment;
    }

    public MatTransferFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            subconId = getArguments().getInt("subcon_id");
            subconName = getArguments().getString("subcon_name");
            subconShortName = getArguments().getString("subcon_short_name");
        }

        // The listener is tied to this fragment's lifecycle and is called when a result is set
        // under ADD_TRANS_REQUEST_CODE on the parent fragment manager.
        getParentFragmentManager().setFragmentResultListener(ADD_TRANS_REQUEST_CODE, this, this);
    }

    public static final String ADD_TRANS_REQUEST_CODE = "add_new_mrir";
    public static final String NEW_ITEM_KEY = "new_mrir_no";
    public static final String ESD_SOURCE_KEY = "esd_source";

    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
        // Results under any other key are ignored.
        if (requestKey.equals(ADD_TRANS_REQUEST_CODE)) {
            fetchItemsFromServer();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();

        if (activity instanceof ActiveDeviceActivity) {
            ((ActiveDeviceActivity) activity).setActionBarTitle("Mat Transfer");
        }

        // The menu goes with each view, a reused one too.
        addMenuProvider();

        // A reused view keeps its lists and adapter and does not refetch. Fresh data comes through
        // onFragmentResult instead.
        if (fragmentView != null)
            return fragmentView;

        fragmentView = inflater.inflate(R.layout.fragment_mat_transfer, container, false);

        // Read before fetchItemsFromServer because the master URL uses projectId.
        this.projectId = SettingsUtility.getProject(getActivity()).projectId;

        list = fragmentView.findViewById(R.id.listview);
        adapter = new ImageItemListAdapter(getActivity(), itemsList);
        list.setAdapter(adapter);

        list.setOnItemClickListener((parent, v, position, id) -> {
            // The position indexes filteredTransmittals, which matches the adapter's itemsList row
            // for row.
            MatTransferMaster item = filteredTransmittals.get(position);
            showSelectAction(item.getTransf_id(), item.getTransf_no());
        });

        fab = fragmentView.findViewById(R.id.fab);
        // When the edit setting is off, the add button is hidden and no click handler is attached.
        if (SettingsUtility.getSpoolMoveEditEnabled(getActivity())) {
            fab.setOnClickListener(v -> showAddNewTrans());
        } else {
            fab.hide();
        }

        fetchItemsFromServer();

        return fragmentView;
    }

    /**
     * Registered against the view lifecycle with state RESUMED, so the search menu is shown only
     * while this view is resumed.
     */
    private void addMenuProvider() {
        MenuHost menuHost = requireActivity();
        LifecycleOwner lifecycleOwner = getViewLifecycleOwner();
        menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                menuInflater.inflate(R.menu.search_menu, menu);
                MenuItem searchItem = menu.findItem(R.id.action_search);
                SearchView searchView = (SearchView) searchItem.getActionView();

                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Submit and text change both filter, so the list updates on each
                        // keystroke as well as on submit.
                        searchItem(query);
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        searchItem(newText);
                        return true;
                    }
                });
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                // Returns false so that item selections pass on to other handlers.
                return false;
            }
        };

        menuHost.addMenuProvider(menuProvider, lifecycleOwner, Lifecycle.State.RESUMED);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (menuProvider != null) {
            requireActivity().removeMenuProvider(menuProvider);
        }
    }

    private ActiveDeviceActivity getMainActivity() {
        // Callers assume the host is an ActiveDeviceActivity, because they call showFragment on
        // the cast result.
        return (ActiveDeviceActivity) getActivity();
    }

    private void showAddNewTrans() {
        getMainActivity().showFragment(MatTransferAddFragment.newInstance(subconId, subconName, subconShortName), "Mat Transfer");
    }

    /**
     * Opens a dialog offering the transfer's Items, Approval and Preview actions; each button
     * closes the dialog after acting.
     */
    private void showSelectAction(int transfId, String transfNo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        LayoutInflater layoutInflaterAndroid = getLayoutInflater();
        View view = layoutInflaterAndroid.inflate(R.layout.mrv_actions_popup, null);
        builder.setView(view);
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());

        // The window is read after show(), and its size is then set to 250 by 200 dp converted to
        // pixels. The transparent background lets the popup layout's own background show.
        AlertDialog alertDialog = builder.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(alertDialog.getWindow().getAttributes());

        int w = UiHelper.dpsToPixel(getContext(), 250);
        int h = UiHelper.dpsToPixel(getContext(), 200);

        wmlp.width = w;
        wmlp.height = h;

        alertDialog.getWindow().setAttributes(wmlp);

        Button btnItems = view.findViewById(R.id.btnItems);
        Button btnApproval = view.findViewById(R.id.btnApproval);
        Button btnPreview = view.findViewById(R.id.btnPreview);

        btnItems.setOnClickListener(v -> {
            showItems(transfId, transfNo);
            alertDialog.dismiss();
        });

        btnApproval.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), EApprovalActivity.class);
            // The approval screen receives the activity type for material transfers plus the
            // transfer id and number.
            intent.putExtra("activity_id", AppActivityID.TYPE_MAT_TRANSFER);
            intent.putExtra("trans_id", transfId);
            intent.putExtra("trans_no", transfNo);
            startActivity(intent);
            alertDialog.dismiss();
        });

        btnPreview.setOnClickListener(v -> {
            // The report URL is built from the project and transfer ids and opened in the in-app
            // web view.
            String pdfUrl = WebReportUrl.getWebReportUrl(getContext(), projectId, 5, transfId);
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("url", pdfUrl);
            startActivity(intent);
            alertDialog.dismiss();
        });
    }

    private void showItems(int transfId, String transfNo) {
        getMainActivity().showFragment(MatTransferItemsFragment.newInstance(transfId, transfNo, subconId), "Mat Transfer Items");
    }

    private void searchItem(String query) {
        // A query that is empty or only whitespace restores the first 100 transfers instead of
        // filtering.
        if (query.trim().isEmpty()) {
            showTop100();
            return;
        }

        filterItems(query);
    }

    private void filterItems(String query) {
        filteredTransmittals.clear();
        itemsList.clear();
        // A case-insensitive substring match on the transfer number with no row limit; for
        // example, the query "tr-01" matches "TR-012" and "TR-0150".
        List<MatTransferMaster> itms = allTransmittals.stream().filter(r -> r.getTransf_no().toLowerCase().contains(query.toLowerCase())).collect(Collectors.toList());

        for (MatTransferMaster r : itms) {
            addToFilteredItems(r);
        }
        adapter.notifyDataSetChanged();
    }

    private void showTop100() {
        filteredTransmittals.clear();
        itemsList.clear();

        // The end index is the smaller of the list size and 100. With 250 transfers the first 100
        // in sorted order are shown; with 40, all 40 are shown.
        int endIndex = allTransmittals.size() < 100 ? allTransmittals.size() : 100;
        List<MatTransferMaster> top100 = allTransmittals.subList(0, endIndex);
        for (MatTransferMaster r : top100) {
            addToFilteredItems(r);
        }
        adapter.notifyDataSetChanged();
    }

    private void fetchItemsFromServer() {
        GetAsyncTask getAsyncTask = new GetAsyncTask(getActivity(), result -> {
            // The list is cleared and redrawn before parsing, so old rows disappear even if the
            // new response fails to parse.
            allTransmittals.clear();
            itemsList.clear();
            adapter.notifyDataSetChanged();
            try {
                JSONArray jsonArray = new JSONArray(result);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    MatTransferMaster item = new MatTransferMaster();
                    item.updateFromJson(jsonObject);

                    allTransmittals.add(item);
                }

                // Sorting by transfer number, ignoring case, sets the order used by both the
                // top-100 view and filtering.
                allTransmittals.sort((r1, r2) -> r1.getTransf_no().compareToIgnoreCase(r2.getTransf_no()));

                showTop100();

            } catch (Exception ex) {
                ex.printStackTrace();
                if (getContext() != null) {
                    Toast.makeText(getContext(), "Failed to load transfers!", Toast.LENGTH_LONG).show();
                }
            }
        });

        String url = MatTransferUrls.masterUrl(getContext(), projectId, subconId);
        getAsyncTask.execute(url);
    }

    private void addToFilteredItems(MatTransferMaster r) {
        filteredTransmittals.add(r);
        // Every row uses the same item type and icon, carries the transfer id, and has an empty
        // subtitle.
        ImageAndTextItemModel item = new ImageAndTextItemModel(MenuItemType.SpoolPiece, r.getTransf_no(), R.drawable.nextgreen);
        item.setId(r.getTransf_id());
        item.setSubTitle("");

        itemsList.add(item);
    }
}
