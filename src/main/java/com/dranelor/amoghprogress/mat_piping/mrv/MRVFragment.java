/*
 * Lists the MRVs of one subcontractor in the current project. fetchMRVs loads every MRV into
 * allTransmittals, and the screen shows either the first 100 or those whose number contains the
 * search text. filteredTransmittals and itemsList are always appended together, so a list row
 * position also indexes its MRV. Tapping a row opens a dialog that leads to the MRV's items, its
 * approval or a preview. The view is cached and reused, refetching when setNeedsFetchData was
 * called or after a successful add result; the search menu is added each time a view is created
 * and removed in onDestroyView.
 */
package com.dranelor.amoghprogress.mat_piping.mrv;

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
import com.dranelor.amoghapiandroid.mat_piping.mrv.MRVMaster;
import com.dranelor.amoghapiandroid.mat_piping.mrv.MrvUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.PdfViewerActivity2;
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

public class MRVFragment extends Fragment {
    public MRVFragment() {
        // Required empty public constructor
    }

    /**
     * Matched against requestCode in onActivityResult to recognise a finished add.
     */
    public static final int ADD_TRANS_REQUEST_CODE = 1000;
    FloatingActionButton fab;
    ImageItemListAdapter adapter;
    ListView list;

    private int subconId = 0;
    private String subconName = "";
    private String subconShortName = "";
    private int projectId = 0;

    /**
     * The full server result; filteredTransmittals holds the rows on screen and itemsList holds
     * their display models, which back the adapter.
     */
    ArrayList<MRVMaster> allTransmittals = new ArrayList<>();
    List<MRVMaster> filteredTransmittals = new ArrayList<>();
    ArrayList<ImageAndTextItemModel> itemsList = new ArrayList<>();

    private int newTransId = 0;
    private String newTransSerial = "";

    /**
     * Set by setNeedsFetchData and read only when a cached view is reused; once set it stays true,
     * so each later reuse refetches.
     */
    private boolean shouldReloadData = false;

    private View fragmentView = null;
    private MenuProvider menuProvider;

    public static MRVFragment newInstance(int subconId, String subconName, String subconShortName) {
        MRVFragment fragment = new MRVFragment();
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
            this.subconId = getArguments().getInt("subcon_id");
            this.subconName = getArguments().getString("subcon_name");
            this.subconShortName = getArguments().getString("subcon_short_name");
        }
    }

    /**
     * Only raises the flag; the fetch happens the next time onCreateView returns the cached view.
     */
    public void setNeedsFetchData() {
        this.shouldReloadData = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        if (activity instanceof ActiveDeviceActivity) {
            ((ActiveDeviceActivity) activity).setActionBarTitle("MRV");
        }
        // The menu goes with each view, a reused one too (onDestroyView removes it).
        createMenu();
        // Reusing the view skips inflation and keeps the current list unless a reload was
        // requested.
        if (fragmentView != null) {
            if (shouldReloadData) {
                fetchMRVs(true);
            }
            return fragmentView;
        }

        // Inflate the layout for this fragment
        fragmentView = inflater.inflate(R.layout.fragment_mrv, container, false);

        projectId = SettingsUtility.getProject(getActivity()).projectId;
        list = (ListView) fragmentView.findViewById(R.id.listview);
        // The adapter wraps itemsList itself, so the list is changed in place and
        // notifyDataSetChanged is called instead of setting a new adapter.
        this.adapter = new ImageItemListAdapter(getActivity(), this.itemsList);
        list.setAdapter(this.adapter);
        // The position indexes filteredTransmittals, which is valid because each row model was
        // added together with its MRV.
        list.setOnItemClickListener((parent, view, position, id) -> showSelectAction(filteredTransmittals.get(position)));

        fab = (FloatingActionButton) fragmentView.findViewById(R.id.fab);
        // Adding MRVs is offered only when this setting is on; otherwise the button is hidden.
        if (SettingsUtility.getSpoolMoveEditEnabled(getActivity())) {
            fab.setOnClickListener(view -> showAddNewTrans());
        } else {
            fab.hide();
        }

        fetchMRVs(false);

        return fragmentView;
    }

    private void createMenu() {
        // A new provider is made for each view and the field keeps the latest one, which is the
        // one onDestroyView removes.
        menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                menuInflater.inflate(R.menu.search_menu, menu);
                SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String s) {
                        // Search runs both on submit and on every text change, so the list filters
                        // as the user types.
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
                // Returns false, so no menu selection is consumed here.
                return false;
            }
        };

        requireActivity().addMenuProvider(menuProvider);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removing the provider here keeps the search menu from staying on the activity after this
        // view is gone.
        if (menuProvider != null) {
            requireActivity().removeMenuProvider(menuProvider);
        }
    }

    private void showSelectAction(MRVMaster clickedItem) {
        final int mat_rcv_id = clickedItem.getMat_rcv_id();
        final String mat_rcv_no = clickedItem.getMat_rcv_no();
        final String approval_pdf_url = clickedItem.getPdf_url();

        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        View alertView = getLayoutInflater().inflate(R.layout.mrv_actions_popup, null);
        alert.setView(alertView);

        alert.setNegativeButton("Cancel",
                (dialogInterface, which) -> {
                    dialogInterface.cancel();
                });

        final AlertDialog dialog = alert.show();
        // Transparent window background lets the popup layout's own background show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        // Size is given in dp and turned into pixels for this device: 250 by 200 dp.
        layoutParams.width = UiHelper.dpsToPixel(getContext(), 250);
        layoutParams.height = UiHelper.dpsToPixel(getContext(), 200);
        dialog.getWindow().setAttributes(layoutParams);

        Button btnItems = (Button) alertView.findViewById(R.id.btnItems);
        Button btnApproval = (Button) alertView.findViewById(R.id.btnApproval);
        Button btnPreview = (Button) alertView.findViewById(R.id.btnPreview);

        // A non-empty PDF URL only relabels the Preview button; the click handler below chooses
        // what it opens.
        if (!approval_pdf_url.isEmpty()) {
            btnPreview.setText("View PDF");
        }

        btnItems.setOnClickListener(view -> {
            showItems(clickedItem);
            dialog.dismiss();
        });
        btnApproval.setOnClickListener(view -> {
            Intent i = new Intent(getContext(), EApprovalActivity.class);
            i.putExtra("activity_id", AppActivityID.TYPE_MRV);
            i.putExtra("trans_id", mat_rcv_id);
            i.putExtra("trans_no", mat_rcv_no);
            // An MRV counts as approved when its approval completion date is non-empty.
            i.putExtra("approval_completed", !clickedItem.getApprv_complt_date().isEmpty());
            i.putExtra("approval_pdf_url", approval_pdf_url);
            startActivity(i);
            dialog.dismiss();
        });
        btnPreview.setOnClickListener(view -> {
            // Unapproved MRVs open the web report in a WebView; approved ones with a PDF open the
            // PDF viewer; approved ones without a PDF only close the dialog.
            if (clickedItem.getApprv_complt_date().isEmpty()) {
                String url = WebReportUrl.getWebReportUrl(getContext(), projectId, 1, mat_rcv_id);
                Intent i = new Intent(getContext(), WebViewActivity.class);
                i.putExtra("url", url);
                startActivity(i);
            } else if (!approval_pdf_url.isEmpty()) {
                Intent intent = new Intent(getContext(), PdfViewerActivity2.class);
                intent.putExtra("pdf_url", approval_pdf_url);
                intent.putExtra("title", mat_rcv_no);
                startActivity(intent);
            }
            dialog.dismiss();
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the add request reloads the list; the new id and number
        // are stored from the result extras.
        if (requestCode == ADD_TRANS_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            this.newTransId = data.getIntExtra("new_trans_id", 0);
            this.newTransSerial = data.getStringExtra("new_trans_no");
            fetchMRVs(true);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showAddNewTrans() {
        MRVAddFragment mrvAddFrag = MRVAddFragment.newInstance(subconId, subconName, subconShortName);
        // Passes itself to the add fragment so that fragment can refer back to this list.
        mrvAddFrag.setMasterFragment(this);
        ((ActiveDeviceActivity) getActivity()).showFragment(mrvAddFrag, "MRV");
    }

    private void showItems(MRVMaster mrvMaster) {
        // The approved flag is passed to the items screen together with the MRV id, number and
        // subcontractor.
        boolean isApproved = !mrvMaster.getApprv_complt_date().isEmpty();
        MRVItemsFragment mrvItemsFragment = MRVItemsFragment.newInstance(mrvMaster.getMat_rcv_id(), mrvMaster.getMat_rcv_no(), subconId, isApproved);

        ActiveDeviceActivity activityObj = (ActiveDeviceActivity) getActivity();
        activityObj.showFragment(mrvItemsFragment, "MRV Items");
    }

    private void searchMRV(String s) {
        // Blank or whitespace-only text restores the first 100 instead of filtering.
        if (s.trim().isEmpty()) {
            showTop100();
            return;
        }

        filterMRVs(s);
    }

    private void filterMRVs(String searchTxt) {
        this.filteredTransmittals.clear();
        this.itemsList.clear();

        // Case-insensitive substring match on the MRV number that keeps server order, so "ab"
        // matches a number containing "AB".
        List<MRVMaster> filteredList = allTransmittals.stream().filter(p -> p.getMat_rcv_no().toLowerCase().contains(searchTxt.toLowerCase())).collect(Collectors.toList());
        for (MRVMaster item : filteredList) {
            addItemToFilteredItems(item);
        }
        this.adapter.notifyDataSetChanged();
    }

    private void showTop100() {
        this.filteredTransmittals.clear();
        this.itemsList.clear();
        // Caps the rows at 100: with 42 MRVs all 42 show, with 250 only the first 100 show.
        int endIndex = Math.min(allTransmittals.size(), 100);
        List<MRVMaster> filteredList = allTransmittals.subList(0, endIndex);
        for (MRVMaster item : filteredList) {
            addItemToFilteredItems(item);
        }
        this.adapter.notifyDataSetChanged();
    }

    private void fetchMRVs(boolean showAlert) {
        GetAsyncTask getTransmittalsAsyncTask = new GetAsyncTask(getActivity(), (result) -> {
            // Clearing and notifying before parsing means a failed load leaves an empty list.
            // After a successful load the first 100 are shown, whatever search text is entered.
            allTransmittals.clear();
            itemsList.clear();
            adapter.notifyDataSetChanged();
            try {
                final JSONArray jsonArray = new JSONArray(result);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    MRVMaster mrvItem = new MRVMaster();
                    mrvItem.updateFromJson(json);
                    allTransmittals.add(mrvItem);
                }

                showTop100();
            } catch (Exception e) {
                e.printStackTrace();
                // The alert is shown only while a context is still available.
                if (getContext() != null) {
                    new AlertDialog.Builder(getContext())
                            .setMessage("Could not load the MRVs.")
                            .setPositiveButton("OK", null)
                            .show();
                }
            }
        });
        String url = MrvUrls.mrvMasterUrl(getContext(), projectId, subconId);
        getTransmittalsAsyncTask.execute(url);
    }

    private void addItemToFilteredItems(MRVMaster item) {
        this.filteredTransmittals.add(item);

        // Approved MRVs get the PDF icon and the rest get the next icon.
        int imgId = !item.getApprv_complt_date().isEmpty() ? R.drawable.pdf_icon : R.drawable.nextgreen;
        ImageAndTextItemModel itemItem = new ImageAndTextItemModel(MenuItemType.SpoolPiece, item.getMat_rcv_no(), imgId);
        // The row id is the MRV's mat_rcv_id and the subtitle is left empty.
        itemItem.setId(item.getMat_rcv_id());
        itemItem.setSubTitle("");

        itemsList.add(itemItem);
    }
}
