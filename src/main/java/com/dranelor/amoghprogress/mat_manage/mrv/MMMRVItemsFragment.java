/*
 * Shows the items of one material receipt in a list loaded from the web service, and unless
 * read-only lets the user delete rows or open an add-item screen. newInstance packs the receipt
 * id, number, subcontractor id and read-only flag into arguments that onCreate unpacks.
 * onCreateView inflates and wires the view once and caches it, so a later return reuses it and
 * refetches only when setNeedsFetchData has set the reload flag. mrvItems and listItems are
 * parallel lists kept index-aligned by addItem and deleteRow, and the adapter renders listItems.
 * fetchItems replaces both lists from a GET response, while deleteRow removes a row locally and
 * sends a DELETE.
 */
package com.dranelor.amoghprogress.mat_manage.mrv;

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
import com.dranelor.amoghapiandroid.common.MenuItemType;
import com.dranelor.amoghapiandroid.common.ProjectInfo;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.helper.TextHelper;
import com.dranelor.amoghapiandroid.mat_mng_db.mrv.MMMrvItem;
import com.dranelor.amoghapiandroid.mat_mng_db.mrv.MMMrvUrls;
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

public class MMMRVItemsFragment extends Fragment {
    /**
     * When true the add button is hidden and rows get no delete button or listener.
     */
    private boolean isReadOnly = false;
    /**
     * Compared in onActivityResult so that only a RESULT_OK from this request triggers a requery.
     */
    private final int ADD_ITEM_REQUEST_CODE = 1000;

    private String wsToken = "";
    private int projectId = 0;
    private int mrvId = 0;
    private String mrvNumber = "";
    private int subconId = 0;

    ListView list;
    FloatingActionButton fab;
    TextView txtListTitle;
    ImageItemListAdapter adapter;

    /**
     * Parsed server records; entry i always matches display row i in listItems, which deleteRow
     * relies on to turn a list position into the record to delete.
     */
    ArrayList<MMMrvItem> mrvItems = new ArrayList<>();
    ArrayList<ImageAndTextItemModel> listItems = new ArrayList<>();
    /**
     * Checked only when the cached view is reused, so the list is refetched on return instead of
     * on first creation.
     */
    private boolean shouldReloadData = false;
    public void setNeedsFetchData(){shouldReloadData = true;}
    /**
     * Cached root view; non-null means the views, adapter and listeners are already set up and
     * must not be created again.
     */
    View fragmentView = null;

    public MMMRVItemsFragment() {
    }

    public static MMMRVItemsFragment newInstance(int mrvId, String mrvNo, int subconId, boolean isReadOnly) {
        MMMRVItemsFragment fragment = new MMMRVItemsFragment();
        Bundle args = new Bundle();
            args.putInt("mrv_id",mrvId);
            args.putString("mrv_no",mrvNo);
            args.putInt("subcon_id",subconId);
            args.putBoolean("is_read_only",isReadOnly);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mrvId = getArguments().getInt("mrv_id");
            mrvNumber = getArguments().getString("mrv_no");
            subconId = getArguments().getInt("subcon_id");
            isReadOnly = getArguments().getBoolean("is_read_only");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        FragmentActivity activity = getActivity();
        // The action bar title is the receipt number cut to at most 20 characters by
        // TextHelper.shortenText.
        String shortMRVNo = TextHelper.shortenText(mrvNumber,20);
        if(activity instanceof  ActiveDeviceActivity) {
            ActiveDeviceActivity devActivity = (ActiveDeviceActivity) activity;
            devActivity.setActionBarTitle(shortMRVNo);
        }

        // Returning to the fragment keeps the existing view and adapter, so rows already loaded
        // stay visible without another request unless reload was requested.
        if(fragmentView != null){
            if (shouldReloadData) {
                fetchItems();
            }

            return fragmentView;
        }

        fragmentView = inflater.inflate(R.layout.fragment_mrv_items_mm, container, false);

        // projectId and the token must be read before fetchItems, because the items URL is built
        // from projectId.
        ProjectInfo project = SettingsUtility.getProject(getActivity());
        projectId = project.projectId;
        wsToken = SettingsUtility.getWebServiceToken(getContext());

        txtListTitle = fragmentView.findViewById(R.id.txtListTitle);
        setItemsCountTextView();
        list = (ListView)fragmentView.findViewById(R.id.listview);
        adapter = new ImageItemListAdapter(getActivity(), listItems);
        list.setAdapter(adapter);

        fab = fragmentView.findViewById(R.id.fab);
        if(isReadOnly){
            fab.setVisibility(View.GONE);
        } else {
            adapter.setShowDelete(true);
            adapter.setDeleteRowListener(this::deleteRow);
            fab.setOnClickListener(view -> showAddItem());
        }

        fetchItems();
        return fragmentView;
    }

    /**
     * Three rows give "Total (3)"; an empty list gives "No items added".
     */
    private void setItemsCountTextView(){
        if (listItems.size() > 0 ) {
            String title = String.format(Locale.US, "Total (%d)", listItems.size());
            txtListTitle.setText(title);
        } else {
            txtListTitle.setText("No items added");
        }
    }

    /**
     * view is the delete button inside a row, so its parent is the row view whose list position
     * indexes both parallel lists.
     */
    public void deleteRow(View view){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("Delete");
        alertDialog.setMessage("Delete item?");

        alertDialog.setPositiveButton("YES", (dialog, which) -> {
            dialog.dismiss();

            View parentView = (View) view.getParent();
            int i = list.getPositionForView(parentView);

            MMMrvItem itemToDelete = mrvItems.get(i);
            // The DELETE runs asynchronously and the row is removed locally at once, so the list
            // does not wait for or depend on the response code; the toast alone reports it.
            deleteFromServer(itemToDelete);

            mrvItems.remove(i);
            listItems.remove(i);
            adapter.notifyDataSetChanged();
            setItemsCountTextView();
        });
        alertDialog.setNegativeButton("NO", (dialog, which) -> dialog.dismiss());

        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    private void deleteFromServer(MMMrvItem itemToDelete) {
        // The URL targets the item by project, receipt and the item's rcv_item_id; only response
        // 200 counts as deleted.
        String requestUrl = MMMrvUrls.deleteMrvItemUrl(getContext(), projectId, mrvId, itemToDelete.rcv_item_id);
        DeleteAsyncTask delTask = new DeleteAsyncTask(getActivity(),responseCode -> {
            try {
                boolean success = responseCode == 200;
                String message = success ? "MR Item deleted!" : "Failed to delete MRV Item!, Response: " + responseCode;
                Toast.makeText(getActivity(), message  , Toast.LENGTH_SHORT).show();
            } catch (Exception e) {e.printStackTrace();}
        });
        delTask.execute(requestUrl);
    }

    private void showAddItem(){
        FragmentActivity activity = getActivity();
        ActiveDeviceActivity devActivity = (ActiveDeviceActivity)activity;
        MMMRVAddItemFragment addFragment = MMMRVAddItemFragment.newInstance(mrvId, mrvNumber);
        addFragment.setMrvItemsFragment(this);
        devActivity.showFragment(addFragment,"MRV Items");
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results return early, before the super call.
        if (resultCode != Activity.RESULT_OK)
            return;

        if (requestCode == ADD_ITEM_REQUEST_CODE) {
            // requery
            fetchItems();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void fetchItems(){
        String requestURL = MMMrvUrls.mrvItemsUrl(getContext(),projectId,mrvId);
        // The callback receives the response body and expects a JSON array with one object per
        // item.
        GetAsyncTask getAsyncTask = new GetAsyncTask(getActivity(), result -> {
            // Both lists are cleared before parsing. If parsing throws partway, the rows added
            // before the failure are cleared again and the count label is refreshed.
            mrvItems.clear();
            listItems.clear();
            adapter.notifyDataSetChanged();

            try {
                JSONArray list = new JSONArray(result);
                for (int i = 0; i < list.length(); i++) {
                    JSONObject jsonObject = list.getJSONObject(i);
                    MMMrvItem mrvItem = MMMrvItem.fromJson(jsonObject);
                    addItem(mrvItem);
                }

                setItemsCountTextView();
                adapter.notifyDataSetChanged();
                setItemsCountTextView();
            } catch (Exception e) {
                // failed to fetch items
                e.printStackTrace();
                mrvItems.clear();
                listItems.clear();
                adapter.notifyDataSetChanged();
                setItemsCountTextView();
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Failed to load MRV Items!", Toast.LENGTH_SHORT).show();
            }
        });
        getAsyncTask.execute(requestURL);
    }

    private void addItem(MMMrvItem mrvItem){
        mrvItems.add(mrvItem);

        // The row's title is mat_code1, its subtitle mr_item, and its id rcv_item_id, matching the
        // record stored at the same index.
        ImageAndTextItemModel item = new ImageAndTextItemModel(MenuItemType.BasicItem, mrvItem.mat_code1, 0);
        item.setId(mrvItem.rcv_item_id);
        item.setSubTitle(mrvItem.mr_item);
        listItems.add(item);
    }
}
