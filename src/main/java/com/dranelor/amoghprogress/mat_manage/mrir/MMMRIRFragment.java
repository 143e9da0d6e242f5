/*
 * Lists the MRIR records for one project and subcontractor. It fetches them all from the server,
 * sorts them by number and shows at most the first 100, while a search field filters them by a
 * substring of the number. allTransmittals holds the full sorted list; filteredTransmittals and
 * itemsList are rebuilt together, so a row position in the list view indexes filteredTransmittals.
 * Tapping a row opens a dialog whose buttons open the items, sticker or report views. A fragment
 * result under ADD_TRANS_REQUEST_CODE reloads the list.
 */
package com.dranelor.amoghprogress.mat_manage.mrir;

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
import com.dranelor.amoghapiandroid.mat_mng_db.mrir.MMMrirMaster;
import com.dranelor.amoghapiandroid.mat_mng_db.mrir.MMMrirUrls;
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

public class MMMRIRFragment extends Fragment implements FragmentResultListener{
    /**
     * This request key is registered in onCreate, and a result set under it by another fragment
     * makes onFragmentResult call fetchMIRs.
     */
    public static final String ADD_TRANS_REQUEST_CODE = "add_new_mrir";
    public static final String MRIR_TYPE_KEY = "mrir_type_id";
    public static final String NEW_MRIR_NO_KEY = "new_mrir_no";

    private View fragmentView;
    ListView list;
    ImageItemListAdapter adapter;
    FloatingActionButton fab;

    int mrirTypeId = 0, projectId = 0;

    int subconId = 0;
    String subconName = "";
    String subconShortName = "";

    /**
     * The full list, sorted by mir_no after each fetch; the search and the top-100 view are both
     * drawn from it.
     */
    ArrayList<MMMrirMaster> allTransmittals = new ArrayList<>();
    /**
     * Always has the same length and order as itemsList, because addItemToFilteredItems appends to
     * both.
     */
    List<MMMrirMaster> filteredTransmittals = new ArrayList<>();
    ArrayList<ImageAndTextItemModel> itemsList = new ArrayList<>();



    public MMMRIRFragment() {
        // Required empty public constructor
    }

    /**
     * The argument keys written here must match the ones read back in onCreate.
     */
    public static MMMRIRFragment newInstance(int mrirType, int subconId, String subconName, String subconShortName) {
        MMMRIRFragment fragment = new MMMRIRFragment();
        Bundle args = new Bundle();
        args.putInt(MRIR_TYPE_KEY, mrirType);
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
            mrirTypeId = getArguments().getInt(MRIR_TYPE_KEY);
            subconId = getArguments().getInt("subcon_id");
            subconName = getArguments().getString("subcon_name");
            subconShortName = getArguments().getString("subcon_short_name");
        }

        // Registered on the parent fragment manager with this fragment as lifecycle owner, so
        // results are only delivered while it is started.
        this.getParentFragmentManager().setFragmentResultListener(ADD_TRANS_REQUEST_CODE, this, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity mainActivity = getActivity();

        if (mainActivity instanceof ActiveDeviceActivity) {
            ((ActiveDeviceActivity) mainActivity).setActionBarTitle("MRIR");
        }

        // The view is reused when returning from the back stack, so the list is not fetched again.
        // The title is set before this check so it is restored each time, and the menu, removed
        // with the view, is added again.
        if (fragmentView != null) {
            addMenuProvider();
            return fragmentView;
        }
        fragmentView = inflater.inflate(R.layout.fragment_mrir_mm, container, false);

        projectId = SettingsUtility.getProject(mainActivity).projectId;

        list = fragmentView.findViewById(R.id.listview);
        adapter = new ImageItemListAdapter(mainActivity, itemsList);
        list.setAdapter(adapter);
        // The position indexes filteredTransmittals directly, which relies on it matching the
        // adapter's itemsList row for row. Passing "" leaves the Preview button with its layout
        // label.
        list.setOnItemClickListener(
                (parent, view, position, id) -> {
                    var item = filteredTransmittals.get(position);
                    showSelectAction(item, "");
                }
        );

        fab = fragmentView.findViewById(R.id.fab);
        // The add button works only when this setting is enabled; otherwise it is hidden and has
        // no listener.
        if(SettingsUtility.getSpoolMoveEditEnabled(mainActivity)){
            fab.setOnClickListener(view -> showAddNewTrans());
        }else{
            fab.hide();
        }

        fetchMIRs();
        addMenuProvider();

        return fragmentView;
    }

    /**
     * Holds the most recently added provider so that onDestroyView can remove it.
     */
    private MenuProvider menuProvider;

    private void addMenuProvider(){
        MenuHost menuHost = requireActivity();
        LifecycleOwner lifecycleOwner = getViewLifecycleOwner();

        // Bound to the view lifecycle at RESUMED, so the search menu shows only while the view is
        // resumed and is dropped with the view; each new view adds a fresh provider.
        menuHost.addMenuProvider(menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Inflate the menu; this adds items to the action bar if it is present.
                menuInflater.inflate(R.menu.search_menu, menu);

                MenuItem searchItem = menu.findItem(R.id.action_search);
                SearchView searchView = (SearchView) searchItem.getActionView();
                // Both submit and every text change run the search, so the list updates as the
                // user types; returning true marks the query as handled.
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String s) {
                        MMMRIRFragment.this.searchMRV(s);
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String s) {
                        MMMRIRFragment.this.searchMRV(s);
                        return true;
                    }
                });
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                // Returning false leaves every menu selection to other handlers.
                return false;
            }
        }, lifecycleOwner, Lifecycle.State.RESUMED);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if(menuProvider != null)
        {requireActivity().removeMenuProvider(menuProvider);}
    }

    private ActiveDeviceActivity getMainActivity(){
        return (ActiveDeviceActivity) getActivity();
    }

    /**
     * webUrl only changes the Preview button label; the preview action builds its own report URL.
     */
    private void showSelectAction(MMMrirMaster item, String webUrl) {
        int mirId = item.mir_id;
        String mrirNo = item.mir_no;
        String poNo = item.po_no;

        // Create the dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // Get the layout inflater
        LayoutInflater inflater = getLayoutInflater();

        View dialogLayout = inflater.inflate(R.layout.mrir_actions_popup_mm, null);
        builder.setView(dialogLayout);
        builder.setNegativeButton(
                "Cancel",
                (dialog, id) -> dialog.cancel());

        // show() creates and displays the dialog, and its window is then made transparent and
        // resized to 250 by 200 dp, converted to pixels through UiHelper.
        AlertDialog alertDialog = builder.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(alertDialog.getWindow().getAttributes());
        layoutParams.width = UiHelper.dpsToPixel(getContext(), 250);
        layoutParams.height = UiHelper.dpsToPixel(getContext(), 200);
        alertDialog.getWindow().setAttributes(layoutParams);

        Button btnItems = (Button) dialogLayout.findViewById(R.id.btnItems);
        Button btnPreview = (Button) dialogLayout.findViewById(R.id.btnPreview);
        Button btnQrSticker = (Button) dialogLayout.findViewById(R.id.btnQRSticker);

        if (!webUrl.isEmpty()) {
            btnPreview.setText("View PDF");
        }

        // Each action navigates first and then dismisses the dialog.
        btnItems.setOnClickListener(view -> {
            showItems(mirId, poNo, mrirNo);
            alertDialog.dismiss();
        });

        btnQrSticker.setOnClickListener(view -> {
            showCreateStickers(mirId, poNo, mrirNo);
            alertDialog.dismiss();
        });

        btnPreview.setOnClickListener(view -> {
            showPreviewReport(item, webUrl, mirId);
            alertDialog.dismiss();
        });
    }

    private void showPreviewReport(MMMrirMaster item, String webUrl, int mirId) {
        // The URL is built from the project, the fixed value 2 and the record id, and is handed to
        // WebViewActivity under the extra "url".
        String reportUrl = WebReportUrl.getWebReportUrl(getContext(), projectId, 2, mirId);
        Intent newIntent = new Intent(getContext(), WebViewActivity.class);
        newIntent.putExtra("url", reportUrl);
        startActivity(newIntent);
    }

    private void showAddNewTrans() {
        ActiveDeviceActivity mainActivity = this.getMainActivity();
        mainActivity.showFragment(
                MMMRIRAddFragment.newInstance(subconId, subconName, subconShortName),
                "MRIR");
    }

    private void showCreateStickers(int mirId, String poNo, String mirNo) {
        ActiveDeviceActivity mainActivity = this.getMainActivity();
        mainActivity.showFragment(
                MRIRStickerFragment.newInstance(mirId, poNo, mirNo, ""),
                "MRIR Items");
    }

    private void showItems(int mirId, String poNo, String mirNo) {
        ActiveDeviceActivity mainActivity = this.getMainActivity();
        mainActivity.showFragment(
                MMMRIRItemsFragment.newInstance(mirId, poNo, mirNo, subconId),
                "MRIR Items");
    }

    /**
     * A blank or whitespace-only query restores the top-100 view; any other text filters.
     */
    private void searchMRV(String s) {
        if (s.trim().isEmpty()) {
            showTop100();
        } else {
            filterMIRs(s);
        }
    }

    private void filterMIRs(String searchString) {
        filteredTransmittals.clear();
        itemsList.clear();

        // Matches a case-insensitive substring of mir_no across the full list, with no 100-row
        // cap. For example, "07" matches both "MRIR-007" and "mrir-070", and the results keep
        // their sorted order.
        List<MMMrirMaster> mrirs = this.allTransmittals.stream()
                .filter(i -> i.mir_no.toLowerCase().contains(searchString.toLowerCase()))
                .collect(Collectors.toList());

        for (var mrir : mrirs) {
            addItemToFilteredItems(mrir);
        }

        adapter.notifyDataSetChanged();
    }

    private void showTop100() {
        filteredTransmittals.clear();
        itemsList.clear();

        // take is the smaller of the size and 100: 250 records show 100, 40 show 40, and none
        // shows an empty list.
        int take = this.allTransmittals.size() < 100 ? this.allTransmittals.size() : 100;
        List<MMMrirMaster> mrirs = this.allTransmittals.subList(0, take);

        for (var mrir : mrirs) {
            addItemToFilteredItems(mrir);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Reloads the whole list. Rows are cleared and the adapter notified before parsing, so stale
     * rows disappear at once. On success the records are sorted and the top 100 shown, which
     * discards any active search text. On failure the list is emptied and a toast is shown only
     * while the fragment still has a context.
     */
    private void fetchMIRs() {
        GetAsyncTask getAsyncTask = new GetAsyncTask(
                getActivity(),
                result -> {
                    allTransmittals.clear();
                    itemsList.clear();
                    adapter.notifyDataSetChanged();
                    try {
                        JSONArray jsonArray = new JSONArray(result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jObj = jsonArray.getJSONObject(i);
                            MMMrirMaster mir = MMMrirMaster.fromJson(jObj);
                            allTransmittals.add(mir);
                        }
                        // Sorting ignores case, so "mrir-2" and "MRIR-2" sit together; showTop100
                        // depends on this order.
                        allTransmittals.sort((x, y) -> x.mir_no.compareToIgnoreCase(y.mir_no));
                        showTop100();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        allTransmittals.clear();
                        showTop100();
                        if (getContext() != null) {
                            Toast.makeText(getContext(), "Could not load MRIR list", Toast.LENGTH_LONG).show();
                        }
                    }
                });

        String mirUrl = MMMrirUrls.mrirMasterUrl(getContext(), projectId, subconId);
        getAsyncTask.execute(mirUrl);
    }

    private void addItemToFilteredItems(MMMrirMaster transmittal) {

        filteredTransmittals.add(transmittal);
        // Every row uses the same item type and drawable, shows mir_no as its title with an empty
        // subtitle, and stores mir_id as its id.
        ImageAndTextItemModel model = new ImageAndTextItemModel(MenuItemType.SpoolPiece, transmittal.mir_no,
                R.drawable.nextgreen);
        model.setId(transmittal.mir_id);
        model.setSubTitle("");

        itemsList.add(model);
    }

    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
        // Only this key is registered in onCreate, so any result received here triggers a full
        // reload.
        if (requestKey.equals(ADD_TRANS_REQUEST_CODE)) {
            fetchMIRs();
        }
    }
}
