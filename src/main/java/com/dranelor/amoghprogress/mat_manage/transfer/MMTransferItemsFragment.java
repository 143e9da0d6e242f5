/*
 * Shows the items of one transfer, with a delete control on each row and a button to add items.
 * fetchItems downloads the items, sorts them by the numeric value of mat_code1 and builds the rows
 * through addItem, so transferItems and listItems stay parallel. deleteRow asks for confirmation,
 * sends the delete request and removes the row from both lists at once, without waiting for the
 * server reply. A fragment result from the add-item screen reloads the list, and the title line
 * always shows the current row count.
 */
package com.dranelor.amoghprogress.mat_manage.transfer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentResultListener;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dranelor.amoghapiandroid.common.MenuItemType;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.helper.TextHelper;
import com.dranelor.amoghapiandroid.mat_mng_db.transfer.MMTransferItem;
import com.dranelor.amoghapiandroid.mat_mng_db.transfer.MM_TransferUrls;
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

public class MMTransferItemsFragment extends Fragment implements FragmentResultListener {
    /**
     * Result key registered in onCreate; the add-item screen posts under it to trigger a reload.
     */
    public static final String ADD_ITEM_REQUEST_CODE = "Add_new_item";
    ListView list;
    FloatingActionButton fab;
    TextView txtListTitle;
    private String wsToken = "";
    private int projectId = 0;
    private int transfId = 0;
    private String transfNo = "";
    private int subconId = 0;
    ImageItemListAdapter adapter;
    /**
     * Parallel to listItems: index i in each describes the same item.
     */
    ArrayList<MMTransferItem> transferItems = new ArrayList<>();

    ArrayList<ImageAndTextItemModel> listItems = new ArrayList<>();
    View fragmentView = null;

    /**
     * The transfer id and number go under the "mrv_id" and "mrv_no" keys, which onCreate must read
     * back unchanged.
     */
    public static MMTransferItemsFragment newInstance(int transfId, String transfNo, int subconId) {
        MMTransferItemsFragment fragment = new MMTransferItemsFragment();
        Bundle args = new Bundle();
        args.putInt("mrv_id", transfId);
        args.putString("mrv_no", transfNo);
        args.putInt("subcon_id", subconId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            transfId = getArguments().getInt("mrv_id");
            transfNo = getArguments().getString("mrv_no");
            subconId = getArguments().getInt("subcon_id");
        }
        getParentFragmentManager().setFragmentResultListener(
                MMTransferItemsFragment.ADD_ITEM_REQUEST_CODE, this, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        // Recomputed on every view request, including when the view is reused, so the action bar
        // always shows this transfer's number cut to 20 characters.
        String title = TextHelper.shortenText(transfNo, 20);
        if (activity instanceof ActiveDeviceActivity)
            ((ActiveDeviceActivity) activity).setActionBarTitle(title);
        // A reused view keeps its loaded items and does not fetch again.
        if (fragmentView != null) {
            return fragmentView;
        }
        fragmentView = inflater.inflate(R.layout.fragment_mm_transfer_items, container, false);
        projectId = SettingsUtility.getProject(getActivity()).projectId;
        wsToken = SettingsUtility.getWebServiceToken(getContext());
        txtListTitle = fragmentView.findViewById(R.id.txtListTitle);
        // Called before any data has loaded, so the title reads "No items added" until the fetch
        // completes.
        setItemsCountTextView();
        list = fragmentView.findViewById(R.id.listview);
        adapter = new ImageItemListAdapter(getActivity(), listItems);
        list.setAdapter(adapter);

        fab = fragmentView.findViewById(R.id.fab);
        adapter.setShowDelete(true);
        // The adapter calls deleteRow with the tapped delete control, whose parent is the row
        // view.
        adapter.setDeleteRowListener(this::deleteRow);
        fab.setOnClickListener(e -> showAddItem());
        fetchItems();
        return fragmentView;
    }

    /**
     * With 3 rows this reads "Total (3)". Locale.US keeps the digits in Western form on any
     * device.
     */
    private void setItemsCountTextView() {
        if(listItems.size() > 0)
        txtListTitle.setText(String.format(Locale.US, "Total (%d)", listItems.size()));
        else
            txtListTitle.setText("No items added");
    }

    public void deleteRow(View view) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Delete");
        builder.setMessage("Delete item?");
        builder.setPositiveButton("YES", (dialog, which) -> {
            dialog.dismiss();
            // The position comes from the row view, which is the delete control's parent. transferItems
            // and listItems are filled together, so one position removes the item from both.
            int position = list.getPositionForView((View) view.getParent());
            MMTransferItem item = transferItems.get(position);
            // Sent asynchronously; the row is removed locally at once, whatever status the server
            // returns.
            deleteFromServer(item);
            transferItems.remove(position);
            listItems.remove(position);
            adapter.notifyDataSetChanged();
            setItemsCountTextView();
        });
        builder.setNegativeButton("NO", (dialog, which) -> {
            dialog.dismiss();
        });
        builder.create().show();
    }

    private void deleteFromServer(MMTransferItem item) {
        String url = MM_TransferUrls.deleteItemUrl(getContext(), projectId, transfId, item.transf_item_id);
        DeleteAsyncTask task = new DeleteAsyncTask(getActivity(), response -> {
            try {
                // Only status 200 counts as success; for example, 404 shows "Failed to delete
                // Item!, Response: 404".
                String msg = response == 200 ? "Item deleted!" : "Failed to delete Item!, Response: " + response;
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        task.execute(url);
    }

    private ActiveDeviceActivity getMainActivity() {
        return (ActiveDeviceActivity) getActivity();
    }

    private void showAddItem() {
        getMainActivity().showFragment(MMTransferAddItemFragment.newInstance(transfId, transfNo), "Mat Transfer Items");
    }

    private void fetchItems() {
        GetAsyncTask task = new GetAsyncTask(getActivity(), response -> {
            transferItems.clear();
            listItems.clear();
            adapter.notifyDataSetChanged();
            try {
                JSONArray jsonArray = new JSONArray(response);
                for(int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo = jsonArray.getJSONObject(i);
                    MMTransferItem item = MMTransferItem.fromJson(jo);
                    transferItems.add(item);
                }
                // Ordered by the integer value of mat_code1, so "12" comes before "100", the
                // reverse of plain string order. List.sort is stable, so equal codes keep their
                // order from the server.
                transferItems.sort((s1, s2) -> {
                    int i1 =  TextHelper.convertToInt(s1.mat_code1);
                    int i2 =  TextHelper.convertToInt(s2.mat_code1);
                    if(i1 == i2) return 0;
                    else if(i1 > i2) return 1;
                    return -1;});
                // Rows are built after sorting, so row positions match transferItems for later
                // deletes.
                for (MMTransferItem item : transferItems) {
                    addItem(item);
                }
                setItemsCountTextView();
                adapter.notifyDataSetChanged();
                setItemsCountTextView();
            } catch (Exception e) {
                // Any parse failure empties both lists and resets the title. The toast is shown
                // only while the fragment is attached.
                e.printStackTrace();
                transferItems.clear();
                listItems.clear();
                adapter.notifyDataSetChanged();
                setItemsCountTextView();
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Failed to load items!", Toast.LENGTH_SHORT).show();
            }
        });
        // Fetches only the items of this transfer within the current project.
        task.execute(MM_TransferUrls.itemsUrl(getContext(), projectId, transfId));
    }

    /**
     * Builds the row without an icon, with mat_code1 as its title. Paint "P1", heat "H9" and
     * quantity 5 give the subtitle "Paint:P1 ,H#:H9 ,QTY:5".
     */
    private void addItem(MMTransferItem item) {
        ImageAndTextItemModel self = new ImageAndTextItemModel(MenuItemType.BasicItem,
                item.mat_code1, 0);
        self.setId(item.transf_item_id);
        String heatInfo = "Paint:" + item.paint_code + " ,H#:" + item.heat_no + " ,QTY:" + item.transf_qty;
        self.setSubTitle(heatInfo);
        listItems.add(self);
    }

    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
        // Registered only under ADD_ITEM_REQUEST_CODE, so the key is not checked again; each
        // result reloads the full list.
        fetchItems();
    }
}
