/*
 * Shows the material lines of one MIV as a list loaded from the server and, unless opened
 * read-only, lets the user delete lines or open an add screen. newInstance packs the MIV id,
 * number, subcontractor id and read-only flag into arguments, and onCreate unpacks them.
 * onCreateView builds the view once and starts fetchItems, whose callback fills two parallel
 * lists: mivItems holds the parsed records and listItems the rows the adapter draws. deleteRow
 * relies on both lists sharing the same index for each line.
 */
package com.dranelor.amoghprogress.mat_piping.JcMiv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dranelor.amoghapiandroid.JcMiv.JobcardMivMat;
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

public class JobcardMivMatsFragment extends Fragment {
    private boolean isReadOnly = false;
    /**
     * Request code checked in onActivityResult; only a RESULT_OK result carrying 1000 triggers a
     * refetch.
     */
    private final int ADD_ITEM_REQUEST_CODE = 1000;
    private String wsToken = "";
    private int projectId = 0;
    private int mivId = 0;
    private String mivNo = "";
    private int subconId = 0;
    FloatingActionButton fab;

    ListView list;
    TextView txtListTitle;
    ImageItemListAdapter adapter;
    /**
     * Parsed records kept in the same order as listItems, because addItem appends to both
     * together, so one row position indexes both lists.
     */
    ArrayList<JobcardMivMat> mivItems = new ArrayList<>();
    ArrayList<ImageAndTextItemModel> listItems = new ArrayList<>();
    /**
     * Checked only when onCreateView reuses the cached view, to decide whether to fetch again.
     */
    private boolean shouldReloadData = false;

    public JobcardMivMatsFragment() {
        // Required empty public constructor
    }

    /**
     * Public so another component holding this fragment can ask that the next onCreateView on the
     * cached view reload the list.
     */
    public void setNeedsFetchData() {
        shouldReloadData = true;
    }

    /**
     * The keys written here are the same strings onCreate reads, so renaming one side requires
     * renaming the other.
     */
    public static JobcardMivMatsFragment newInstance(int mrvId, String mrvNo, int subconId, boolean readOnly) {
        JobcardMivMatsFragment fragment = new JobcardMivMatsFragment();
        Bundle args = new Bundle();
        args.putInt("mrv_id", mrvId);
        args.putString("mrv_no", mrvNo);
        args.putInt("subcon_id", subconId);
        args.putBoolean("is_read_only", readOnly);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: id 0, empty number, editable mode.
        if (getArguments() != null) {
            mivId = getArguments().getInt("mrv_id");
            mivNo = getArguments().getString("mrv_no");
            subconId = getArguments().getInt("subcon_id");
            isReadOnly = getArguments().getBoolean("is_read_only");
        }
    }

    /**
     * Cached root view, kept across onCreateView calls so that returning to this fragment reuses
     * the existing list instead of inflating it again.
     */
    View fragmentView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        FragmentActivity activity = getActivity();
        // The title is the MIV number passed through TextHelper.shortenText with a limit of 20,
        // and it is set on every onCreateView, including the reuse path.
        String mTitle = TextHelper.shortenText(mivNo, 20);
        if (activity instanceof ActiveDeviceActivity) {
            ((ActiveDeviceActivity) activity).setActionBarTitle(mTitle);
        }

        // Reuse path: the view and adapter already exist, so the list reloads only after
        // setNeedsFetchData has been called.
        if (fragmentView != null)
        {
            if (shouldReloadData)
            {
                fetchItems();
            }
            return fragmentView;
        }

        fragmentView = inflater.inflate(R.layout.fragment_jobcard_miv_mats, container, false);

        // The project id is read once, on first inflation, and is used in both the fetch URL and
        // the delete URL.
        this.projectId = SettingsUtility.getProject(getActivity()).projectId;

        this.wsToken = SettingsUtility.getWebServiceToken(getContext());

        txtListTitle = (TextView) fragmentView.findViewById(R.id.txtListTitle);
        // Gives the title a value before the first fetch result arrives.
        setItemsCountTextView();

        list = (ListView) fragmentView.findViewById(R.id.listview);

        // The adapter draws listItems directly, so any change to that list appears after
        // notifyDataSetChanged.
        adapter = new ImageItemListAdapter(getActivity(), listItems);

        list.setAdapter(adapter);

        fab = (FloatingActionButton) fragmentView.findViewById(R.id.fab);

        // Read-only mode hides the add button and never turns on delete buttons, so neither edit
        // path is wired.
        if (this.isReadOnly) {
            fab.setVisibility(View.GONE);
        }
        else {
            adapter.setShowDelete(true);
            adapter.setDeleteRowListener(view -> deleteRow(view));
            fab.setOnClickListener(view -> showAddItem());
        }

        // Runs after the adapter and list are assigned, because the fetch callback uses both.
        fetchItems();

        return fragmentView;
    }

    private void setItemsCountTextView() {
        // Example: three rows give "Total (3)" and an empty list gives "No items added"; Locale.US
        // keeps the count in ASCII digits.
        if (listItems.size() > 0) {
            txtListTitle.setText(String.format(Locale.US, "Total (%d)", listItems.size()));
        } else {
            txtListTitle.setText("No items added");
        }
    }

    public void deleteRow(View view) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("Delete");
        alertDialog.setMessage("Delete item?");
        alertDialog.setPositiveButton("YES", (dialog, which) -> {
            dialog.dismiss();

            // The delete button's parent is the row view, and its position in the ListView also
            // indexes mivItems and listItems.
            int pos = list.getPositionForView((View) view.getParent());
            // The record is read before removal, and the local rows are removed at once without
            // waiting for the server reply; the outcome is only reported later by the toast.
            deleteFromServer(mivItems.get(pos));

            mivItems.remove(pos);
            listItems.remove(pos);
            adapter.notifyDataSetChanged();
            setItemsCountTextView();
        });

        alertDialog.setNegativeButton("NO", (dialog, which) -> dialog.dismiss());

        alertDialog.create().show();
    }

    private void deleteFromServer(JobcardMivMat issueToDelete) {
        String url = JobcardMivUrls.deleteMatUrl(getContext(), projectId, mivId, issueToDelete.getIssue_item_id());

        DeleteAsyncTask deleteAsyncTask = new DeleteAsyncTask(getActivity(), (statusCode) -> {
            try {
                // Example: status 200 shows "MIV Item deleted!", and status 404 shows "Failed to
                // delete MIV Item!, Response: 404".
                String text = (statusCode == 200) ? "MIV Item deleted!" : "Failed to delete MIV Item!, Response: " + statusCode;
                Toast toast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
                toast.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        deleteAsyncTask.execute(url);
    }

    private void showAddItem() {
        FragmentActivity activity = getActivity();
        // Opens the add screen through the host activity and hands it this fragment through
        // setMasterFragment.
        JobcardMivAddMatFragment mrvAddIFragment = JobcardMivAddMatFragment.newInstance(mivId, mivNo);
        mrvAddIFragment.setMasterFragment(this);
        ((ActiveDeviceActivity) activity).showFragment(mrvAddIFragment, "MRV Items");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results return early, so super is not called for them.
        if(resultCode != Activity.RESULT_OK){
            return;
        }

        switch(requestCode) {
            case ADD_ITEM_REQUEST_CODE:
                fetchItems();

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Replaces both lists with the server response. If parsing throws, both lists are left empty,
     * the title is refreshed and an error toast is shown.
     */
    private void fetchItems() {
        // Clearing before parsing means an empty JSON array leaves the title at "No items added"
        // with no error toast.
        GetAsyncTask getAsyncTask = new GetAsyncTask(getActivity(), (response) -> {
            mivItems.clear();
            listItems.clear();
            adapter.notifyDataSetChanged();
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonItem = jsonArray.getJSONObject(i);
                    JobcardMivMat item = JobcardMivMat.fromJson(jsonItem);
                    addItem(item);
                }
                setItemsCountTextView();
                adapter.notifyDataSetChanged();
                setItemsCountTextView();
            } catch (Exception e) {
                e.printStackTrace();
                mivItems.clear();
                listItems.clear();
                adapter.notifyDataSetChanged();
                setItemsCountTextView();
                Toast.makeText(list.getContext(), "Failed to load MIV materials!", Toast.LENGTH_SHORT).show();
            }
        });

        // The URL is built from projectId and mivId, so projectId must already be set;
        // onCreateView assigns it before the first call.
        String url = JobcardMivUrls.mrvMatsUrl(getContext(), projectId, mivId);

        getAsyncTask.execute(url);
    }

    private void addItem(JobcardMivMat item) {
        mivItems.add(item);
        // The row title is the material code, and the row id is the issue item id, which the
        // delete URL also uses.
        ImageAndTextItemModel imageAndTextItemModel = new ImageAndTextItemModel(MenuItemType.BasicItem, item.getMat_code1(), 0);
        imageAndTextItemModel.setId(item.getIssue_item_id());

        // Example: a quantity of 5 gives the subtitle "Qty: 5".
        imageAndTextItemModel.setSubTitle("Qty: "+item.getQty());

        listItems.add(imageAndTextItemModel);
    }

}
