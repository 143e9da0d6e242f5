/*
 * Lists the project's material receipt vouchers (MRVs), with search, an add button and a per-row
 * action popup. On the first view creation it adds a search menu, binds the list adapter, sets up
 * the add button and fetches every voucher. The fetch fills allTransmittals. showTop100 and
 * filterMRVs then rebuild filteredTransmittals and itemsList side by side, so a row's position
 * indexes the voucher it shows. Tapping a row opens a popup that either opens the items screen or
 * loads a web report. A reload runs after setNeedsFetchData once the view is shown again, or when
 * an add activity returns RESULT_OK.
 */
package com.dranelor.amoghprogress.mat_manage.mrv;

import android.app.Activity;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dranelor.amoghapiandroid.common.MenuItemType;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.mat_mng_db.mrv.MMMrvMaster;
import com.dranelor.amoghapiandroid.mat_mng_db.mrv.MMMrvUrls;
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

public class MMMRVFragment extends Fragment {

    /**
     * onActivityResult reloads only for this request code.
     */
    public static final int ADD_TRANS_REQUEST_CODE = 1000;
    private View fragmentView;
    private MenuProvider menuProvider;

    /**
     * The subcontractor values come from the arguments and are passed on to the add and items
     * fragments.
     */
    private int subconId = 0;
    private String subconName = "";
    private String subconShortName = "";
    private int projectId = 0;
    
    /**
     * Holds every voucher from the last response in server order; filteredTransmittals holds the
     * ones currently shown.
     */
    ArrayList<MMMrvMaster> allTransmittals = new ArrayList<>();
    List<MMMrvMaster> filteredTransmittals = new ArrayList<>();

    /**
     * Kept in step with filteredTransmittals: the same index refers to the same voucher. The
     * adapter reads this list.
     */
    ArrayList<ImageAndTextItemModel> itemsList = new ArrayList<>();
    ListView list;
    ImageItemListAdapter adapter;
    FloatingActionButton fab;

    private int newTransId = 0;
    private String newTransSerial = "";

    /**
     * Set by setNeedsFetchData and read only when the cached view is returned. It is never cleared
     * here, so each later return fetches again.
     */
    private boolean shouldReloadData = false;

    public MMMRVFragment() {
        // Required empty public constructor
    }

    public static MMMRVFragment newInstance(int subconId, String subconName, String subconShortName) {
        MMMRVFragment fragment = new MMMRVFragment();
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
    }

    /**
     * Only sets the flag; the fetch itself runs the next time onCreateView returns the cached
     * view.
     */
    public void setNeedsFetchData() {
        shouldReloadData = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        if (activity instanceof ActiveDeviceActivity) {
            ((ActiveDeviceActivity)activity).setActionBarTitle("MRV");
        }

        // The inflated view is kept and returned again, so setup runs once per fragment instance;
        // only the menu, removed in onDestroyView, is added again.
        if (fragmentView != null) {
            // The menu must be added again because onDestroyView removed the provider.
            createMenu();
            if (shouldReloadData)
                fetchMRVs(true);
            return fragmentView;
        }

        fragmentView = inflater.inflate(R.layout.fragment_mrv_mm, container, false);

        createMenu();

        // Must be set before fetchMRVs, which builds its URL from the project id.
        projectId = SettingsUtility.getProject(getActivity()).projectId;

        list = (ListView) fragmentView.findViewById(R.id.listview);
        adapter = new ImageItemListAdapter(getActivity(), itemsList);
        list.setAdapter(adapter);
        // The position is used to index filteredTransmittals, which is valid because
        // addItemToFilteredItems appends to both lists together.
        list.setOnItemClickListener((parent, view, position, id) -> {
            MMMrvMaster mrvMaster = filteredTransmittals.get(position);
            showSelectAction(mrvMaster);
        });

        fab = (FloatingActionButton) fragmentView.findViewById(R.id.fab);
        // When the setting is off, the button is hidden and gets no listener.
        if (SettingsUtility.getSpoolMoveEditEnabled(getActivity())) {
            fab.setOnClickListener(view -> {
                showAddNewTrans();
            });
        }
        else fab.hide();

        fetchMRVs(false);
        return fragmentView;
    }

    /**
     * A new provider is built on each call and stored, so onDestroyView removes the same instance
     * it added. Both submitting and every text change run searchMRV, so the list filters as the
     * user types.
     */
    private void createMenu() {
        menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                menuInflater.inflate(R.menu.search_menu, menu);
                MenuItem searchItem = menu.findItem(R.id.action_search);
                SearchView searchView = (SearchView) searchItem.getActionView();
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        searchMRV(query);
                        return true;
                    }
                    @Override
                    public boolean onQueryTextChange(String query) {
                        searchMRV(query);
                        return true;
                    }
                });
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                // Returns false, so selecting a menu item is left for others to handle.
                return false;
            }
        };
        requireActivity().addMenuProvider(menuProvider);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (menuProvider != null) {
            requireActivity().removeMenuProvider(menuProvider);
        }
    }

    private void showSelectAction(MMMrvMaster mrvMaster) {
        int mrvId = mrvMaster.mat_rcv_id;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        View popupView =  getLayoutInflater().inflate(R.layout.mrv_actions_popup_mm, null);
        dialogBuilder.setView(popupView);
        dialogBuilder.setNegativeButton("Cancel", (dialog, which) -> {
            dialog.cancel();
        });

        AlertDialog alertDialog = dialogBuilder.show();
        // The transparent window lets the popup layout's own background show.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // The current attributes are copied first so only the width and height change; they are
        // applied after show().
        params.copyFrom(alertDialog.getWindow().getAttributes());
        params.width = UiHelper.dpsToPixel(getContext(), 250);
        params.height = UiHelper.dpsToPixel(getContext(), 200);
        alertDialog.getWindow().setAttributes(params);

        Button btnItems = popupView.findViewById(R.id.btnItems);
        Button btnPreview = popupView.findViewById(R.id.btnPreview);

        btnItems.setOnClickListener(view -> {
            showItems(mrvMaster);
            alertDialog.dismiss();
        });
        btnPreview.setOnClickListener(view -> {
            // The report URL is built from the project, a fixed 1 and the voucher id, then opened
            // in WebViewActivity through the "url" extra.
            String webReportUrl = WebReportUrl.getWebReportUrl(getContext(), projectId, 1, mrvId);
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("url", webReportUrl);
            startActivity(intent);
            alertDialog.dismiss();
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With RESULT_OK the result intent is expected to be non-null, since its extras are read
        // without a check.
        if (requestCode == ADD_TRANS_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            newTransId = data.getIntExtra("new_trans_id", 0);
            newTransSerial = data.getStringExtra("new_trans_no");
            fetchMRVs(true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showAddNewTrans() {
        // The add fragment gets this fragment as its master.
        MMMRVAddFragment mrvAddFragment = MMMRVAddFragment.newInstance(subconId, subconName, subconShortName);
        mrvAddFragment.setMasterFragment(this);
        ActiveDeviceActivity deviceActivity = (ActiveDeviceActivity) getActivity();
        deviceActivity.showFragment(mrvAddFragment, "MRV");
    }

    private void showItems(MMMrvMaster mrvMaster) {

        MMMRVItemsFragment fragment = MMMRVItemsFragment.newInstance(mrvMaster.mat_rcv_id, mrvMaster.mat_rcv_no, subconId, false);

        ActiveDeviceActivity deviceActivity = (ActiveDeviceActivity) getActivity();
        deviceActivity.showFragment(fragment, "MRV Items");
    }

    private void searchMRV(String text) {
        // A blank or whitespace-only query goes back to the first 100 vouchers.
        if (text.trim().isEmpty()) {
            showTop100();
        }
        else filterMRVs(text);
    }

    /**
     * Keeps vouchers whose mat_rcv_no contains the query, ignoring case. For example, "a12"
     * matches "MRV-A123". Unlike showTop100, the result has no 100-row cap.
     */
    private void filterMRVs(String text) {
        filteredTransmittals.clear();
        itemsList.clear();
        List<MMMrvMaster> filtered = allTransmittals.stream()
                .filter(x -> x.mat_rcv_no.toLowerCase().contains(text.toLowerCase()))
                .collect(Collectors.toList());
        for (MMMrvMaster piece: filtered) {
            addItemToFilteredItems(piece);
        }
        adapter.notifyDataSetChanged();
    }

    private void showTop100() {
        filteredTransmittals.clear();
        itemsList.clear();
        // With 250 vouchers, rows 0 to 99 are shown; with 40, all of them. The subList view is
        // copied out at once by the loop.
        int last = Math.min(allTransmittals.size(), 100);
        List<MMMrvMaster> filtered = allTransmittals.subList(0, last);
        for (MMMrvMaster piece: filtered) {
            addItemToFilteredItems(piece);
        }
        adapter.notifyDataSetChanged();
    }

    private void fetchMRVs(boolean isUpdateAfterNew) {
        // The lists are cleared and the adapter notified before parsing. If parsing fails,
        // allTransmittals keeps what was parsed, but the screen stays empty until a search runs.
        GetAsyncTask getAsyncTask= new GetAsyncTask(getActivity(), response -> {
            allTransmittals.clear();
            itemsList.clear();
            adapter.notifyDataSetChanged();
            try {
                JSONArray mainJsonArray = new JSONArray(response);
                for(int i = 0; i< mainJsonArray.length(); i++) {
                    JSONObject obj = mainJsonArray.getJSONObject(i);
                    MMMrvMaster transmittal = MMMrvMaster.fromJson(obj);
                    allTransmittals.add(transmittal);
                }

                // After a reload the list shows the first 100, and any search text still in the
                // box is not applied again.
                showTop100();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        String fetchUrl = MMMrvUrls.mrvMasterUrl(getContext(), projectId);
        getAsyncTask.execute(fetchUrl);
    }

    private void addItemToFilteredItems(MMMrvMaster piece) {
        filteredTransmittals.add(piece);
        // Every row uses the same item type and icon. The row id is the voucher id, and the
        // subtitle is left empty.
        ImageAndTextItemModel itemModel = new ImageAndTextItemModel(MenuItemType.SpoolPiece, piece.mat_rcv_no, R.drawable.nextgreen);
        itemModel.setId(piece.mat_rcv_id);
        itemModel.setSubTitle("");
        itemsList.add(itemModel);
    }
}
