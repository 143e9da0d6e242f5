/*
 * Lists the job-card material issues of one subcontractor in the current project and lets the user
 * open an issue's revisions, materials or spools. fetchMIVs loads every issue from the server into
 * allTransmittals. The screen shows a slice of that list, either the first 100 issues or those
 * whose number matches the search text. The slice is built into filteredTransmittals and itemsList
 * side by side, so the position of a tapped row picks the right issue. The view is inflated once
 * and reused; setNeedsFetchData makes a later reuse refetch, and a RESULT_OK for
 * ADD_TRANS_REQUEST_CODE refetches at once.
 */
package com.dranelor.amoghprogress.mat_piping.JcMiv;

import static android.app.Activity.RESULT_OK;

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
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dranelor.amoghapiandroid.JcMiv.JobcardMiv;
import com.dranelor.amoghapiandroid.JcMiv.JobcardMivUrls;
import com.dranelor.amoghapiandroid.common.MenuItemType;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.adapters.ImageItemListAdapter;
import com.dranelor.amoghprogress.helpers.UiHelper;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;

public class JobcardMivFragment extends Fragment {
    /**
     * Request code checked in onActivityResult; a RESULT_OK answer with this code triggers a
     * refetch.
     */
    public static final int ADD_TRANS_REQUEST_CODE = 1000;

    ListView list;
    ImageItemListAdapter adapter;
    FloatingActionButton fab;

    private View fragmentView;

    private MenuProvider menuProvider;

    private int subconId = 0;
    private String subconName = "";
    private String subconShortName = "";

    private int projectId = 0;

    /**
     * The full server result. filteredTransmittals and itemsList are rebuilt from it and must keep
     * the same length and order.
     */
    ArrayList<JobcardMiv> allTransmittals = new ArrayList<>();
    List<JobcardMiv> filteredTransmittals = new ArrayList<>();
    ArrayList<ImageAndTextItemModel> itemsList = new ArrayList<>();
    /**
     * Id and number of a newly added issue, read from the result intent of the add screen.
     */
    private int newTransId = 0;
    private String newTransSerial = "";

    /**
     * Checked when a kept view is reused. This class does not reset it, so once set, every later
     * reuse of the view refetches.
     */
    private boolean shouldReloadData = false;

    public JobcardMivFragment() {
        // Required empty public constructor
    }

    public static JobcardMivFragment newInstance(int subcon_id, String subcon_name, String subcon_short_name) {
        JobcardMivFragment fragment = new JobcardMivFragment();
        Bundle args = new Bundle();
        args.putInt("subcon_id", subcon_id);
        args.putString("subcon_name", subcon_name);
        args.putString("subcon_short_name", subcon_short_name);
        fragment.setArguments(args);
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.subconId = getArguments().getInt("subcon_id");
            this.subconName = getArguments().getString("subcon_name");
            this.subconShortName = getArguments().getString("subcon_short_name");
        }
    }

    /**
     * Lets another screen request fresh data. The fetch happens on the next onCreateView that
     * reuses the view, not immediately.
     */
    public void setNeedsFetchData() {
        this.shouldReloadData = true;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        FragmentActivity activity = getActivity();
        if(activity instanceof ActiveDeviceActivity){
            ActiveDeviceActivity adActivity = (ActiveDeviceActivity)activity;
            adActivity.setActionBarTitle("Job-Card MIV");
        }

        // The menu goes with each view, a reused one too (onDestroyView removes it).
        this.createMenu();
        if(this.fragmentView != null) {
            if(this.shouldReloadData){
                fetchMIVs(true);
            }
            return this.fragmentView;
        }

        this.fragmentView = inflater.inflate(R.layout.fragment_jobcard_miv, container, false);
        // projectId is read only on the first inflation and is then used in the list URL.
        this.projectId = SettingsUtility.getProject(getActivity()).projectId;
        this.list = (ListView) this.fragmentView.findViewById(R.id.listview);

        this.adapter = new ImageItemListAdapter(getActivity(), this.itemsList);
        this.list.setAdapter(this.adapter);

        // position indexes filteredTransmittals, which is valid because addItemToFilteredItems
        // appends to it and to the adapter's itemsList together.
        this.list.setOnItemClickListener((parent, view, position, id) -> {
            showSelectAction(filteredTransmittals.get(position));
        });

        this.fab = (FloatingActionButton) this.fragmentView.findViewById(R.id.fab);
        // Adding is offered only when spool move editing is enabled in settings; otherwise the
        // button is hidden and gets no listener.
        if(SettingsUtility.getSpoolMoveEditEnabled(getActivity())){
            this.fab.setOnClickListener((view)-> showAddNewTrans());
        }else{
            this.fab.hide();
        }

        this.fetchMIVs(false);

        return this.fragmentView;
    }

    /**
     * Registers a search menu on the activity. Every text change and every submit refilters the
     * list, so the results update as the user types.
     */
    private void createMenu(){
        menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                menuInflater.inflate(R.menu.search_menu, menu);
                MenuItem item = menu.findItem(R.id.action_search);
                SearchView searchView = (SearchView) item.getActionView();
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        searchMIV(query);
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        searchMIV(newText);
                        return true;
                    }
                });
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                // Returning false leaves menu item clicks to other handlers; the search view works
                // through its query listener instead.
                return false;
            }
        };
        requireActivity().addMenuProvider(menuProvider);
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        if(menuProvider != null){
            requireActivity().removeMenuProvider(menuProvider);
        }
    }


    /**
     * Shows a small action dialog for one issue. After show(), the dialog window gets a
     * transparent background and is resized to 250 by 200 dp.
     */
    private void showSelectAction(final JobcardMiv item){
        AlertDialog.Builder alert = new AlertDialog.Builder(this.getContext());
        View popUpView = getLayoutInflater().inflate(R.layout.jobcard_miv_actions, null);
        alert.setView(popUpView);

        alert.setNegativeButton("Cancel", (d, which) -> {
            d.cancel();
        });

        AlertDialog dialog = alert.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        int width = UiHelper.dpsToPixel(this.getContext(), 250);
        int height = UiHelper.dpsToPixel(this.getContext(), 200);
        lp.width = width;
        lp.height = height;
        dialog.getWindow().setAttributes(lp);

        Button btnRevisions = (Button)popUpView.findViewById(R.id.btnRevisions);
        Button btnMaterials = (Button)popUpView.findViewById(R.id.btnMaterials);
        Button btnSpools = (Button)popUpView.findViewById(R.id.btnSpools);

        // Each button opens its screen for the chosen issue and then dismisses the dialog.
        btnRevisions.setOnClickListener(v -> {
            showRevisions(item);
            dialog.dismiss();
        });

        btnMaterials.setOnClickListener(v -> {
            showMaterials(item);
            dialog.dismiss();
        });

        btnSpools.setOnClickListener(v -> {
            showSpools(item);
            dialog.dismiss();
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == ADD_TRANS_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // data is read only for this request code with RESULT_OK, and the new id defaults
                // to 0 when the extra is absent.
                this.newTransId = data.getIntExtra("new_trans_id", 0);
                this.newTransSerial = data.getStringExtra("new_trans_no");
                fetchMIVs(true);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showAddNewTrans(){
        // Opens the add screen for the same subcontractor inside the host activity and gives it
        // this fragment through setMasterFragment.
        JobcardMivAddFragment fragment = JobcardMivAddFragment.newInstance(this.subconId, this.subconName, this.subconShortName);
        fragment.setMasterFragment(this);
        ((ActiveDeviceActivity)getActivity()).showFragment(fragment, "Job-Card MIV");
    }

    private void showRevisions(JobcardMiv item){
        // Each detail screen is keyed by the issue's id and number plus the subcontractor id.
        // Revisions and materials are opened with the last flag false.
        JobcardMivRevFragment fragment = JobcardMivRevFragment.newInstance(item.getIssue_id(), item.getIssue_no(), this.subconId, false);
        ((ActiveDeviceActivity)getActivity()).showFragment(fragment, "MIV Revision");
    }
    private void showSpools(JobcardMiv item){
        JobcardMivSpoolFragment fragment = JobcardMivSpoolFragment.newInstance(item.getIssue_id(), item.getIssue_no(), this.subconId);
        ((ActiveDeviceActivity)getActivity()).showFragment(fragment, "MIV Spools");
    }

    private void showMaterials(JobcardMiv item){
        JobcardMivMatsFragment fragment = JobcardMivMatsFragment.newInstance(item.getIssue_id(), item.getIssue_no(), this.subconId, false);
        ((ActiveDeviceActivity)getActivity()).showFragment(fragment, "MIV Mats");
    }

    private void searchMIV(String value){
        // A blank or all-whitespace query returns to the default first-100 view instead of
        // matching every issue.
        if(value.trim().isEmpty()){
            showTop100();
        }
        else {
            filterMIVs(value);
        }
    }

    /**
     * Case-insensitive substring match on the issue number only; for example, the query ab matches
     * MIV-AB-07. The matches are not capped at 100 as the default view is.
     */
    private void filterMIVs(String value){

        this.filteredTransmittals.clear();
        this.itemsList.clear();

        List<JobcardMiv> filteredItems = this.allTransmittals.stream()
                .filter(item ->
                        item.getIssue_no().toLowerCase().contains(value.toLowerCase())
                )
                .collect(Collectors.toList());

        for (JobcardMiv matReq:
                filteredItems) {
            addItemToFilteredItems(matReq);
        }
        this.adapter.notifyDataSetChanged();
    }

    private void showTop100(){
        this.filteredTransmittals.clear();
        this.itemsList.clear();
        int limit = 100;
        // Shows at most the first 100 issues in server order: with 250 loaded Math.min gives 100,
        // and with 40 loaded all 40 are shown.
        int maxItems = Math.min(this.allTransmittals.size(), limit);
        List<JobcardMiv> subList = this.allTransmittals.subList(0, maxItems);
        for (JobcardMiv matReq: subList) {
            addItemToFilteredItems(matReq);
        }
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Clears the lists and refreshes the adapter before parsing, so a failed or malformed response
     * leaves an empty list. The error toast is skipped once the fragment has no context. On
     * success the first-100 view is rebuilt, which replaces any active search filter.
     */
    private void fetchMIVs(boolean isReload){
        String url = JobcardMivUrls.mivMasterUrl(this.getContext(), this.projectId, this.subconId);
        GetAsyncTask getAsyncTask = new GetAsyncTask(this.getActivity(), (result) ->{
            this.allTransmittals.clear();
            this.itemsList.clear();
            this.adapter.notifyDataSetChanged();
            try{
                JSONArray miveArray = new JSONArray(result);
                for(int i = 0; i < miveArray.length(); i++){
                    JobcardMiv matReq = JobcardMiv.fromJson(miveArray.getJSONObject(i));
                    this.allTransmittals.add(matReq);
                }

                showTop100();
            }catch (Exception e){
                e.printStackTrace();
                if(getContext() != null){
                    Toast.makeText(getContext(), "Failed to load MIVs!", Toast.LENGTH_LONG).show();
                }
            }
        });
        getAsyncTask.execute(url);
    }

    /**
     * The only place rows are added, so an issue and its row always go in together. The title is
     * the issue number, the subtitle comes from getWo_name and the id is the issue id.
     */
    private void addItemToFilteredItems(JobcardMiv item){
        this.filteredTransmittals.add(item);
        ImageAndTextItemModel itemModel = new ImageAndTextItemModel(MenuItemType.SpoolPiece, item.getIssue_no(), R.drawable.nextgreen);
        itemModel.setId(item.getIssue_id());
        itemModel.setSubTitle(item.getWo_name());
        this.itemsList.add(itemModel);
    }
}
