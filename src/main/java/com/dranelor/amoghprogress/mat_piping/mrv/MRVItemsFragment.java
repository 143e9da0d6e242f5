/*
 * Shows the items of one MRV in a list, loads them from the web service and, unless the screen is
 * read-only, lets the user delete rows or open an add-item screen. newInstance packs the MRV id,
 * number, subcontractor id and read-only flag into arguments, and onCreate unpacks them.
 * onCreateView reads the project id and token from settings, builds the list once and starts
 * fetchItems. The two lists mrvItems and listItems hold the server records and their display rows
 * at matching indices, so a row position also indexes its record. The root view is kept, so
 * returning to the screen reuses it and reloads only after setNeedsFetchData.
 */
package com.dranelor.amoghprogress.mat_piping.mrv;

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
import com.dranelor.amoghapiandroid.mat_piping.mrv.MRVItem;
import com.dranelor.amoghapiandroid.mat_piping.mrv.MrvUrls;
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

public class MRVItemsFragment extends Fragment {

    /**
     * When true, the add button is hidden and the adapter's delete control is left off. It is set
     * only from the arguments.
     */
    private boolean isReadOnly = false;

    /**
     * onActivityResult compares against this code before refetching.
     */
    private final int ADD_ITEM_REQUEST_CODE = 1000;

    private String wsToken = "";
    /**
     * Read from the saved project in onCreateView. Every URL built here includes it, so fetchItems
     * and deleteFromServer depend on onCreateView having run first.
     */
    private int projectId = 0;

    private int mrvId = 0;
    private String mrvNumber = "";
    private int subconId = 0;

    /**
     * Index i here always matches row i in listItems, because addItem, the delete handler and
     * fetchItems each change both lists together.
     */
    ArrayList<MRVItem> mrvItems = new ArrayList<>();
    ArrayList<ImageAndTextItemModel> listItems = new ArrayList<>();

    ListView list;
    FloatingActionButton fab;
    TextView txtListTitle;

    /**
     * Checked only when onCreateView reuses the cached view. Nothing here resets it, so once set,
     * every later return to this screen refetches.
     */
    private boolean shouldReloadData = false;
    public void setNeedsFetchData(){
        shouldReloadData = true;
    }

    ImageItemListAdapter adapter;

    public MRVItemsFragment() {
        // Required empty public constructor
    }

    /**
     * These argument keys must match the ones read in onCreate.
     */
    public static MRVItemsFragment newInstance(int mrvId, String mrvNo, int subconId, boolean isReadOnly) {
        MRVItemsFragment fragment = new MRVItemsFragment();
        Bundle args = new Bundle();
        args.putInt("mrv_id", mrvId);
        args.putString("mrv_no", mrvNo);
        args.putInt("subcon_id", subconId);
        args.putBoolean("is_read_only", isReadOnly);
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

    /**
     * Once set, onCreateView returns this view instead of inflating again, so the setup below runs
     * once per fragment instance.
     */
    View fragmentView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        FragmentActivity act = getActivity();
        String shortenedTitle = TextHelper.shortenText(mrvNumber, 20);
        if(act instanceof ActiveDeviceActivity)
            ((ActiveDeviceActivity)act).setActionBarTitle(shortenedTitle);
        // Reuse path: it skips all wiring and only refetches when a reload was requested.
        if(fragmentView != null){
            if(shouldReloadData) fetchItems();
            return fragmentView;
        }

        fragmentView = inflater.inflate(R.layout.fragment_mrv_items, container, false);
        ProjectInfo project = SettingsUtility.getProject(getActivity());
        projectId = project.projectId;
        wsToken = SettingsUtility.getWebServiceToken(getContext());
        txtListTitle = fragmentView.findViewById(R.id.txtListTitle);
        // The list is still empty here, so the title reads "No items added" until the fetch
        // callback updates it.
        setItemsCountTextView();
        list = (ListView)fragmentView.findViewById(R.id.listview);
        adapter = new ImageItemListAdapter(getActivity(), listItems);
        list.setAdapter(adapter);
        fab = fragmentView.findViewById(R.id.fab);
        if (isReadOnly) {
            fab.setVisibility(View.GONE);
        } else {
            // Delete is enabled only in editable mode; the adapter calls deleteRow with the
            // clicked view.
            adapter.setShowDelete(true);
            adapter.setDeleteRowListener(this::deleteRow);
            fab.setOnClickListener(view -> showAddItem());
        }

        // Get items from server
        fetchItems();

        return fragmentView;
    }

    /**
     * With 3 rows the title reads "Total (3)"; with none it shows the empty message. Locale.US
     * keeps the count in Western digits.
     */
    private void setItemsCountTextView() {
        if(listItems.size() > 0){
            txtListTitle.setText(String.format(Locale.US,"Total (%d)", listItems.size()));
        }else{
            txtListTitle.setText("No items added");
        }
    }

    /**
     * Asks for confirmation; on YES the row index drives both the server call and the removal from
     * the two lists.
     */
    public void deleteRow(View view){
            // 0. initialize the alert builder.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // 1. set dialog title
            builder.setTitle("Delete");
            // 2. set dialog message
            builder.setMessage("Delete item?");
            // 3. add the "yes" button that performs deleting an item
            builder.setPositiveButton("YES", (dialog, which) -> {
                dialog.dismiss();
                // The clicked view sits inside the row, so its parent is the row view whose list
                // position is looked up.
                int rowPosition=list.getPositionForView((View) view.getParent());
                deleteFromServer(mrvItems.get(rowPosition));
                // The local row is removed right after the request starts, without waiting for the
                // server's status.
                mrvItems.remove(rowPosition);
                listItems.remove(rowPosition);
                adapter.notifyDataSetChanged();
                setItemsCountTextView();
            });
            // 4. add the "No" button that will cancel the operation
            builder.setNegativeButton("NO", (dialog, which) -> {
                dialog.dismiss();
            });
            // 5. show the built alert dialog instance
            builder.create().show();
    }

    /**
     * Sends a delete for the item's rcv_item_id. The callback only reports the status code in a
     * toast: 200 counts as deleted, and any other code is shown in the failure message. The list
     * is not restored on failure.
     */
    private void deleteFromServer(MRVItem item) {
        new DeleteAsyncTask(getActivity(), resultCode -> {
                    try {
                        String message;
                        if (resultCode != 200) {
                            message = "Failed to delete MRV Item!, Response: " + resultCode;
                        }else{
                            message = "MR Item deleted!";
                        }
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
        ).execute(MrvUrls.deleteMrvItemUrl(getContext(), projectId, mrvId, item.getRcv_item_id()));
    }

    private void showAddItem() {
        FragmentActivity act = getActivity();
        MRVAddItemFragment fragment = MRVAddItemFragment.newInstance(this.mrvId, this.mrvNumber);
        // The add screen is given this fragment so it can reach it directly.
        fragment.setMrvItemsFragment(this);
        ((ActiveDeviceActivity)act).showFragment(fragment, "MRV Items");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result returns early, before the super call.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == ADD_ITEM_REQUEST_CODE) {
            fetchItems();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Replaces both lists with the server's current items. Clearing and notifying before parsing
     * empties the visible list first, so on a parse error the list stays empty and a toast appears
     * if the fragment is still attached.
     */
    private void fetchItems() {
        new GetAsyncTask(getActivity(), result -> {
            mrvItems.clear();
            listItems.clear();
            adapter.notifyDataSetChanged();
            try {
                // The response must be a JSON array of item objects; anything else goes to the
                // catch block.
                JSONArray jArray = new JSONArray(result);
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject rcvJson = jArray.getJSONObject(i);
                    MRVItem rcv = new MRVItem();
                    rcv.updateFromJson(rcvJson);
                    addItem(rcv);
                }
                setItemsCountTextView();
                adapter.notifyDataSetChanged();
                setItemsCountTextView();
            } catch (Exception e) {
                e.printStackTrace();
                adapter.notifyDataSetChanged();
                setItemsCountTextView();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Failed to load MRV items!", Toast.LENGTH_SHORT).show();
                }
            }
        }).execute(MrvUrls.mrvItemsUrl(getContext(), projectId, mrvId));
    }

    /**
     * Each row shows mat_code1 as title and mr_item as subtitle, with image 0. The row id is
     * rcv_item_id, the same id deleteFromServer sends.
     */
    private void addItem(MRVItem mrvItem) {
        mrvItems.add(mrvItem);
        ImageAndTextItemModel item = new ImageAndTextItemModel(MenuItemType.BasicItem, mrvItem.getMat_code1(), 0);
        item.setId(mrvItem.getRcv_item_id());
        item.setSubTitle(mrvItem.getMr_item());
        listItems.add(item);
    }

}
