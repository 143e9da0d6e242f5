/*
 * Lists the joints of one RFI, fetched as a JSON array from the RFI joints URL. Each joint is
 * shown as a row with its iso title and weld number. Two parallel lists are kept in the same
 * order: rfiItems holds the joint objects and listItems holds the rows the adapter displays, so
 * one position indexes both. Unless the screen is read-only, rows can be deleted after a
 * confirmation dialog, and a floating button opens RfiAddJointFragment with this fragment set as
 * its caller. setNeedsFetchData marks the list to be fetched again the next time the cached view
 * is returned.
 */
package com.dranelor.amoghprogress.rfi;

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
import com.dranelor.amoghapiandroid.common.MenuItemType;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.helper.TextHelper;
import com.dranelor.amoghapiandroid.rfi.RfiJoint;
import com.dranelor.amoghapiandroid.rfi.RfiUrls;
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

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link RfiJointsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RfiJointsFragment extends Fragment {

    ListView list;
    ImageItemListAdapter adapter;
    FloatingActionButton fab;
    TextView txtListTitle;

    private boolean isReadOnly = false;


    private String wsToken = "";
    private int projectId = 0;
    private int rfiId = 0;
    private String rfiNo = "";
    private int subconId = 0;

    ArrayList<RfiJoint> rfiItems = new ArrayList<>();
    ArrayList<ImageAndTextItemModel> listItems = new ArrayList<>();
    /**
     * Nothing in this class clears this flag, so once it is set every later return to the cached
     * view fetches again.
     */
    private boolean shouldReloadData = false;

    public void setNeedsFetchData(){
        shouldReloadData = true;
    }

    public RfiJointsFragment() {
        // Required empty public constructor
    }

    /**
     * The argument keys use the same strings as the key constants in RfiCatFragment.
     */
    public static RfiJointsFragment newInstance(
            int rfiId, String rfiNo, int subconId, boolean isReadOnly) {
        RfiJointsFragment fragment = new RfiJointsFragment();
        Bundle args = new Bundle();
        args.putInt("rfi_id", rfiId);
        args.putString("rfi_no", rfiNo);
        args.putInt("subcon_id", subconId);
        args.putBoolean("is_read_only", isReadOnly);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            rfiId = getArguments().getInt("rfi_id");
            rfiNo  = getArguments().getString("rfi_no");
            subconId = getArguments().getInt("subcon_id");
            isReadOnly = getArguments().getBoolean("is_read_only");
        }
    }

    View fragmentView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        FragmentActivity activity = getActivity();
        if(activity instanceof ActiveDeviceActivity) {
            ActiveDeviceActivity chkActivity = (ActiveDeviceActivity) activity;
            chkActivity.setActionBarTitle("Joints:" + rfiNo);
        }

        String title = TextHelper.shortenText(rfiNo, 20);
        getActivity().setTitle(title);


        // The view and its lists survive back-stack returns; they are fetched again only when
        // setNeedsFetchData was called.
        if(fragmentView != null) {
            if(shouldReloadData) {
                fetchItems();
            }
            return fragmentView;
        }
        fragmentView = inflater.inflate(R.layout.fragment_rfi_joints, container, false);

        // Project id and token are read only on the first inflate.
        projectId = SettingsUtility.getProject(getActivity()).projectId;
        wsToken = SettingsUtility.getWebServiceToken(getContext());

        txtListTitle = fragmentView.findViewById(R.id.txtListTitle);
        // Runs before any fetch, so it shows "No items added" until the first response arrives.
        setItemsCountTextView();

        // load list
        list = (ListView) fragmentView.findViewById(R.id.listview);
        adapter = new ImageItemListAdapter(getActivity(),listItems);
        list.setAdapter(adapter);

        fab = fragmentView.findViewById(R.id.fab);
        // In read-only mode the add button is hidden and no delete control or listener is attached
        // to the rows.
        if(isReadOnly){
            fab.setVisibility(View.GONE);
        } else {
            adapter.setShowDelete(true);
            adapter.setDeleteRowListener(v -> deleteRow(v));
            fab.setOnClickListener(v -> showAddItem());
        }

        fetchItems();

        return fragmentView;

    }


    private void setItemsCountTextView() {
        if(listItems.size() > 0) {
            // Locale.US keeps the count in ASCII digits whatever the device locale.
            txtListTitle.setText( String.format(Locale.US,
                    "Total (%d)", listItems.size()));
        } else {
            txtListTitle.setText("No items added");
        }
    }

    /**
     * v is the delete control inside a row. Its parent must be the row view itself, because that
     * parent's list position selects the entry in both rfiItems and listItems.
     */
    public void deleteRow(View v) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("Delete");
        alertDialog.setMessage("Delete item?");

        alertDialog.setPositiveButton("YES", (dialog, which) -> {
            dialog.dismiss();
            View view = (View) v.getParent();
            int position = list.getPositionForView(view);
            // Read before removal, because the request needs the joint id.
            RfiJoint rfiItem = rfiItems.get(position);
            // The rows are removed locally right after the request starts, without waiting for the
            // response; a failed delete only shows a toast.
            deleteFromServer(rfiItem);
            rfiItems.remove(position);
            listItems.remove(position);
            adapter.notifyDataSetChanged();
            setItemsCountTextView();
        });

        alertDialog.setNegativeButton("NO", (dialog, which) -> dialog.dismiss());
        alertDialog.create().show();

    }

    private void deleteFromServer(RfiJoint rfiItem) {
        DeleteAsyncTask asyncTask = new DeleteAsyncTask(getActivity(), result -> {
            try {
                // result is a status code and only 200 counts as success. A null result throws
                // inside the try and is only logged.
                String msg = result.intValue() == 200 ? "Item deleted!" : "Failed to delete Item!, Response: ";
                Toast.makeText(getActivity(),msg, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        String url = RfiUrls.deleteJoinUrl(getContext(),projectId,rfiId, rfiItem.getJoint_id());
        asyncTask.execute(url);
    }

    private void showAddItem() {
        ActiveDeviceActivity activity = (ActiveDeviceActivity) getActivity();
        RfiAddJointFragment addFragment = RfiAddJointFragment.newInstance(rfiId, rfiNo, subconId);
        // Gives the add screen a reference back to this list fragment.
        addFragment.setCallerFragment(this);
        activity.showFragment(addFragment, "RFI Joints");
    }

    private void fetchItems() {
        // A failed fetch leaves rfiItems, listItems and the count text as they were.
        GetAsyncTask task = new GetAsyncTask(getActivity(), result -> {
            // The whole body is parsed before both lists are replaced, so the list never shows
            // stale rows next to new ones. A parse failure keeps the rows already shown.
            try {
                JSONArray arry = new JSONArray(result);
                ArrayList<RfiJoint> parsed = new ArrayList<>();
                for (int i = 0; i < arry.length(); i++) {
                    JSONObject obj = arry.getJSONObject(i);
                    RfiJoint item = RfiJoint.fromJson(obj);
                    parsed.add(item);
                }
                rfiItems.clear();
                listItems.clear();
                for (RfiJoint item : parsed) {
                    addItem(item);
                }
                adapter.notifyDataSetChanged();
                setItemsCountTextView();
            }
            catch (Exception e) {
                e.printStackTrace();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Failed to load items!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        String url = RfiUrls.rfiJointsUrl(getContext(), projectId, rfiId);
        task.execute(url);
    }

    private void addItem(RfiJoint planItem) {
        // Appending to both lists together keeps position i pointing to the same joint in each.
        rfiItems.add(planItem);
        ImageAndTextItemModel item = new ImageAndTextItemModel(
                MenuItemType.BasicItem, planItem.getIso_title1(), 0);
        // The row id is the joint id, which is also what the delete URL uses.
        item.setId(planItem.getJoint_id());
        item.setSubTitle("Weld No: " + planItem.getJoint_no());
        listItems.add(item);
    }


}
