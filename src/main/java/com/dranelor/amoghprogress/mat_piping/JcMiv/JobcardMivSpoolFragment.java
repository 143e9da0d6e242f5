/*
 * Lists the spools attached to one MIV, loads them from the server and, when the spool-move edit
 * setting is on, lets the user delete spools or open an add screen. newInstance stores the MIV id,
 * number and subcontractor id, which onCreate copies into issueId, mivNo and subConId.
 * onCreateView inflates the view once and calls fetchSpools, which fills spools with parsed
 * records and itemsList with adapter rows in the same order. deleteSpoolRow uses that shared
 * order, and showAddSpool passes the current spool ids to the add screen.
 */
package com.dranelor.amoghprogress.mat_piping.JcMiv;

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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dranelor.amoghapiandroid.JcMiv.JobcardMivSpool;
import com.dranelor.amoghapiandroid.JcMiv.JobcardMivUrls;
import com.dranelor.amoghapiandroid.common.MenuItemType;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.helper.TextHelper;
import com.dranelor.amoghapiandroid.web_api.DeleteAsyncTask;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.adapters.ImageItemListAdapter;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobcardMivSpoolFragment extends Fragment {

    private static final int MAP_REQUEST_CODE = 1100;
    /**
     * Request code held by this class; no method shown here reads it.
     */
    private final int ADD_SPL_REQUEST_CODE = 1000;
    private String wsToken = "";
    private int projectId = 0;
    /**
     * Filled from the "subcon_id" argument and passed on to the add screen by showAddSpool.
     */
    private int subConId = 0;
    /**
     * Filled from the "mrv_id" argument; used in the list and delete URLs and passed to the add
     * screen.
     */
    private int issueId = 0;
    private String mivNo = "";
    private int subconId = 0;
    FloatingActionButton fab;

    ListView list;
    TextView txtListTitle;
    ImageItemListAdapter adapter;
    /**
     * Parsed spools in the same order as itemsList, so a row position indexes both.
     */
    ArrayList<JobcardMivSpool> spools = new ArrayList<>();
    ArrayList<ImageAndTextItemModel> itemsList = new ArrayList<>();
    /**
     * Set by setNeedsFetchData and cleared only after a successful parse in fetchSpools, so a
     * failed load is retried the next time the cached view is shown.
     */
    private boolean shouldReloadData = false;

    public JobcardMivSpoolFragment() {
        // Required empty public constructor
    }

    /**
     * The keys written here must match those read in onCreate; this factory takes no read-only
     * flag.
     */
    public static JobcardMivSpoolFragment newInstance(int mrvId, String mrvNo, int subconId) {
        JobcardMivSpoolFragment fragment = new JobcardMivSpoolFragment();
        Bundle args = new Bundle();
        args.putInt("mrv_id", mrvId);
        args.putString("mrv_no", mrvNo);
        args.putInt("subcon_id", subconId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            issueId = getArguments().getInt("mrv_id");
            mivNo = getArguments().getString("mrv_no");
            subConId = getArguments().getInt("subcon_id");
        }
    }

    /**
     * Cached root view; returning to this fragment reuses it instead of inflating and fetching
     * again.
     */
    View fragmentView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Sets the action bar title to the MIV number shortened with a limit of 20 on every call,
        // including reuse.
        String mTitle = TextHelper.shortenText(mivNo, 20);
        FragmentActivity activity = getActivity();
        if (activity instanceof ActiveDeviceActivity) {
            ((ActiveDeviceActivity) activity).setActionBarTitle(mTitle);
        }

        // Reuse path: fetches again only when a reload has been requested and not yet completed.
        if (fragmentView != null)
        {
            if (shouldReloadData)
            {
                fetchSpools();
            }
            return fragmentView;
        }

        fragmentView = inflater.inflate(R.layout.fragment_jobcard_miv_spool, container, false);

        // The project id is read once, on first inflation, for both the list and delete URLs.
        this.projectId = SettingsUtility.getProject(getActivity()).projectId;

        this.wsToken = SettingsUtility.getWebServiceToken(getContext());

        txtListTitle = (TextView) fragmentView.findViewById(R.id.txtListTitle);
        setItemsCountTextView();

        list = (ListView) fragmentView.findViewById(R.id.listview);

        adapter = new ImageItemListAdapter(getActivity(), itemsList);
        // Each row shows an accessory image drawn from the rfid drawable.
        adapter.setShowAccessory(true);
        adapter.setAccessoryImageResId(R.drawable.rfid);

        list.setAdapter(adapter);

        fab = (FloatingActionButton) fragmentView.findViewById(R.id.fab);

        // Editing depends on the app setting rather than on an argument: when it is off, the add
        // button is hidden and rows get no delete button.
        if(SettingsUtility.getSpoolMoveEditEnabled(getActivity())) {
            adapter.setShowDelete(true);
            adapter.setDeleteRowListener(view -> deleteSpoolRow(view));
            fab.setOnClickListener(view -> showAddSpool());
        }
        else {
            fab.hide();
        }


        // Comes after the adapter and list are set up, because the callback uses both.
        fetchSpools();


        return fragmentView;
    }

    private void setItemsCountTextView() {
        // Example: four spools give "Total Spools (4)" and none gives "No spools added".
        if (itemsList.size() > 0) {
            txtListTitle.setText(String.format(Locale.US, "Total Spools (%d)", itemsList.size()));
        } else {
            txtListTitle.setText("No spools added");
        }
    }


    public void deleteSpoolRow(View view) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("Delete");
        alertDialog.setMessage("Delete spool?");
        alertDialog.setPositiveButton("YES", (dialog, which) -> {
            dialog.dismiss();

            // The delete button's parent is the row view, and its ListView position indexes both
            // spools and itemsList.
            int pos = list.getPositionForView((View) view.getParent());
            // The spool is taken before removal, and the local rows are removed immediately
            // without waiting for the server.
            deleteFromServer(spools.get(pos));

            spools.remove(pos);
            itemsList.remove(pos);
            adapter.notifyDataSetChanged();
            setItemsCountTextView();
        });

        alertDialog.setNegativeButton("NO", (dialog, which) -> dialog.dismiss());

        alertDialog.create().show();
    }

    /**
     * The delete is sent as a DeleteAsyncTask call to the delete URL. Nothing is shown to the user
     * either way.
     */
    private void deleteFromServer(JobcardMivSpool spoolToDelete) {
        String url = JobcardMivUrls.deleteSpoolUrl(getContext(), projectId, issueId, spoolToDelete.getSpl_id());

        DeleteAsyncTask deleteAsyncTask = new DeleteAsyncTask(getActivity(), (statusCode) -> {
        });

        deleteAsyncTask.execute(url);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the spool movement menu items to the host's options menu.
        inflater.inflate(R.menu.spool_movement_items_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item id is handled here, so every selection falls through to the default handling.
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    private void showAddSpool() {
        // Collects the id of every spool currently listed, in list order, for the add screen.
        ArrayList<Integer> spoolIDs = new ArrayList<Integer>();
        for(JobcardMivSpool spool : this.spools) {
            spoolIDs.add(spool.getSpl_id());
        }

        // Passes false as the fourth argument, and the add screen receives this fragment via
        // setSpoolItemsFragment.
        JobcardMivAddSpoolFragment fragment = JobcardMivAddSpoolFragment.newInstance(this.issueId, this.mivNo, this.subConId, false, spoolIDs);
        fragment.setSpoolItemsFragment(this);
        ((ActiveDeviceActivity) getActivity()).showFragment(fragment, "Add Spool");
    }

    public void setNeedsFetchData() {
        this.shouldReloadData = true;
    }

    /**
     * Public, so other components can trigger a reload directly instead of waiting for the next
     * onCreateView.
     */
    public void fetchSpools() {
        GetAsyncTask getAsyncTask = new GetAsyncTask(getActivity(), (response) -> {
            // Clearing first makes each response replace the list; an empty array ends with "No
            // spools added".
            spools.clear();
            itemsList.clear();
            adapter.notifyDataSetChanged();
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonItem = jsonArray.getJSONObject(i);
                    JobcardMivSpool spl = JobcardMivSpool.fromJson(jsonItem);
                    addSpoolItem(spl);
                }

                setItemsCountTextView();
                adapter.notifyDataSetChanged();
                setItemsCountTextView();

                this.shouldReloadData = false;
            } catch (Exception e) {
                // On any parse failure both lists are emptied, the title is reset and a toast is
                // shown, while shouldReloadData stays unchanged.
                e.printStackTrace();
                spools.clear();
                itemsList.clear();
                adapter.notifyDataSetChanged();
                setItemsCountTextView();
                Toast.makeText(list.getContext(), "Failed to load MIV spools!", Toast.LENGTH_SHORT).show();
            }
        });

        String url = JobcardMivUrls.mrvSpoolsUrl(getContext(), projectId, this.issueId);

        getAsyncTask.execute(url);
    }

    private void addSpoolItem(JobcardMivSpool item) {
        spools.add(item);

        // The row type is SpoolPiece, the title is the first ISO title, and the row uses the
        // spoolpiece icon.
        ImageAndTextItemModel imageAndTextItemModel = new ImageAndTextItemModel(MenuItemType.SpoolPiece, item.getIso_title1(), R.drawable.spoolpiece);
        imageAndTextItemModel.setSubTitle(item.getSpool());

        // The row id is the spool id, the same value showAddSpool collects and deleteFromServer
        // sends.
        imageAndTextItemModel.setId(item.getSpl_id());

        itemsList.add(imageAndTextItemModel);
    }
}
