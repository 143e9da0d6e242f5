/*
 * Shows the items of one material transfer in a list and lets the user add and delete them.
 * fetchItems downloads a JSON array with GetAsyncTask, parses it into MatTransferItem objects,
 * sorts them by mat_code1, and turns each into an ImageAndTextItemModel row for
 * ImageItemListAdapter. transferItems and listItems are kept parallel, and deleteRow depends on
 * that. The floating button opens MatTransferAddItemFragment. Any fragment result posted under
 * ADD_ITEM_REQUEST_CODE on the parent fragment manager triggers a fresh fetch.
 */
package com.dranelor.amoghprogress.mat_piping.transfer;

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
import com.dranelor.amoghapiandroid.mat_piping.transfer.MatTransferItem;
import com.dranelor.amoghapiandroid.mat_piping.transfer.MatTransferUrls;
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

public class MatTransferItemsFragment extends Fragment implements FragmentResultListener {

    /**
     * Request key registered in onCreate; a result posted under this key makes onFragmentResult
     * reload the list.
     */
    public static final String ADD_ITEM_REQUEST_CODE = "Add_new_item";
    ListView list;
    ImageItemListAdapter adapter;
    FloatingActionButton fab;
    TextView txtListTitle;
    private String wsToken = "";
    private int projectId = 0;
    private int transfId = 0;
    private String transfNo = "";
    private int subconId = 0;
    /**
     * Parallel to listItems: index i in both lists is the same item. fetchItems rebuilds both in
     * the same order, and deleteRow removes the same index from each.
     */
    ArrayList<MatTransferItem> transferItems = new ArrayList<>();
    ArrayList<ImageAndTextItemModel> listItems = new ArrayList<>();
    /**
     * Cached root view. Later onCreateView calls return it at once, so the views are not rebuilt
     * and fetchItems is not run again.
     */
    View fragmentView = null;

    public MatTransferItemsFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the transfer id, number and subcontractor id into arguments under "mrv_id", "mrv_no"
     * and "subcon_id"; onCreate reads them back under the same keys.
     */
    public static MatTransferItemsFragment newInstance(int mrvId, String mrvNo, int subconId) {

        MatTransferItemsFragment fragment = new MatTransferItemsFragment();
        Bundle bundle = new Bundle();

        bundle.putInt("mrv_id", mrvId);
        bundle.putString("mrv_no", mrvNo);
        bundle.putInt("subcon_id", subconId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            transfId = getArguments().getInt("mrv_id");
            transfNo = getArguments().getString("mrv_no");
            subconId = getArguments().getInt("subcon_id");
        }

        // Uses this fragment as lifecycle owner, so results are delivered only while the fragment
        // is at least started.
        getParentFragmentManager().setFragmentResultListener(ADD_ITEM_REQUEST_CODE, this, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

        FragmentActivity context = getActivity();
        // The action bar title is set on every onCreateView call, before the cached-view return,
        // so it is restored when the user comes back to this screen.
        String shortTitle = TextHelper.shortenText(transfNo, 20);
        if (context instanceof ActiveDeviceActivity) {
            ((ActiveDeviceActivity) context).setActionBarTitle(shortTitle);
        }

        // Returning the cached view skips the fetch, so the list keeps its loaded contents; it is
        // refreshed only through onFragmentResult.
        if (fragmentView != null) {
            return fragmentView;
        }

        fragmentView = inflater.inflate(R.layout.fragment_mat_transfer_items, container, false);

        // projectId is needed by both the items URL and the delete URL, so it must be read before
        // fetchItems or deleteRow run.
        projectId = SettingsUtility.getProject(getActivity()).projectId;
        wsToken = SettingsUtility.getWebServiceToken(getContext());

        txtListTitle = (TextView) fragmentView.findViewById(R.id.txtListTitle);
        // The list is still empty here on first creation, so the title reads "No items added"
        // until the fetch callback updates it.
        setItemsCountTextView();

        list = (ListView) fragmentView.findViewById(R.id.listview);
        adapter = new ImageItemListAdapter(getActivity(), listItems);
        list.setAdapter(adapter);

        fab = (FloatingActionButton) fragmentView.findViewById(R.id.fab);

        adapter.setShowDelete(true);
        // The delete listener receives the clicked view inside a row; deleteRow uses that view's
        // parent to find the row position.
        adapter.setDeleteRowListener(this::deleteRow);

        fab.setOnClickListener((v) -> {
            showAddItem();
        });

        fetchItems();

        return fragmentView;
    }

    /**
     * Shows "Total (3)" when there are 3 rows and "No items added" when there are none; Locale.US
     * keeps the digits Western.
     */
    private void setItemsCountTextView() {
        if (listItems.size() > 0) {

            String shortTile = String.format(Locale.US, "Total (%d)", listItems.size());
            txtListTitle.setText(shortTile);
        } else {
            String shortTile = "No items added";
            txtListTitle.setText(shortTile);
        }
    }

    /**
     * Asks for confirmation first. On YES it finds the row position, starts the server delete for
     * that item, and immediately removes the row from both lists without waiting for the response.
     */
    public void deleteRow(View view) {
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setTitle("Delete");
        adb.setMessage("Delete item?");

        adb.setPositiveButton("YES", (dialogInterface, i) -> {
            dialogInterface.dismiss();

            //remove the row from listview
            View parent = (View) view.getParent();
            int index = list.getPositionForView(parent);

            //delete from server
            MatTransferItem item = transferItems.get(index);
            deleteFromServer(item);

            // Removal by the same index from both lists keeps them aligned. If the server delete
            // fails, the row stays gone from the screen until the next fetch.
            transferItems.remove(index);
            listItems.remove(index);
            adapter.notifyDataSetChanged();
            setItemsCountTextView();
        });


        adb.setNegativeButton("NO", (dialogInterface, i) -> {

            dialogInterface.dismiss();
        });

        adb.create().show();
    }

    /**
     * Builds the delete URL from the project, transfer and item ids. A status of 200 shows "Item
     * deleted!"; any other status, for example 500, shows "Failed to delete Item!, Response: 500".
     */
    private void deleteFromServer(MatTransferItem item) {

        String url = MatTransferUrls.deleteItemUrl(getContext(), projectId, transfId, item.getTransf_item_id());
        DeleteAsyncTask updateTask = new DeleteAsyncTask(getActivity(), status -> {
            try {
                String message;
                if (status == 200) {
                    message = "Item deleted!";
                } else {
                    message = "Failed to delete Item!, Response: " + status;

                }

                Toast relodToast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
                relodToast.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        updateTask.execute(url);
    }


    /**
     * Unchecked cast: the host activity must be an ActiveDeviceActivity, or this throws
     * ClassCastException.
     */
    private ActiveDeviceActivity getMainActivity() {
        FragmentActivity context = getActivity();
        ActiveDeviceActivity mainActivity = (ActiveDeviceActivity) context;

        return mainActivity;
    }

    /**
     * Opens the add-item screen for the same transfer id and number through the host activity.
     */
    private void showAddItem() {
        MatTransferAddItemFragment fragment = MatTransferAddItemFragment.newInstance(transfId, transfNo);
        ActiveDeviceActivity mainActivity = getMainActivity();
        mainActivity.showFragment(fragment, "Mat Transfer Items");
    }


    /**
     * Each response first clears both lists, then parses, sorts and rebuilds the rows. If parsing
     * throws, the lists are left empty, the count title is reset and a toast is shown.
     */
    private void fetchItems() {

        String url = MatTransferUrls.itemsUrl(getContext(), projectId, transfId);
        GetAsyncTask getTask = new GetAsyncTask(getActivity(), json -> {
            transferItems.clear();
            listItems.clear();
            adapter.notifyDataSetChanged();

            try {
                JSONArray arr = new JSONArray(json);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);

                    MatTransferItem esdItem = new MatTransferItem();
                    esdItem.updateFromJson(obj);
                    transferItems.add(esdItem);
                }

                // Sorts in ascending order by the integer value TextHelper.convertToInt gives for
                // mat_code1. If it reads "9" and "10" as 9 and 10, then "9" sorts before "10",
                // unlike plain string order.
                transferItems.sort((MatTransferItem a, MatTransferItem b) -> {

                    int iTestNo1 = TextHelper.convertToInt(a.getMat_code1());
                    int iTestNo2 = TextHelper.convertToInt(b.getMat_code1());

                    int result = 0;
                    if (iTestNo1 == iTestNo2) {
                        result = 0;

                    } else if (iTestNo1 > iTestNo2) {
                        result = 1;
                    } else {
                        result = -1;
                    }

                    return result;
                });

                // Rows are added after sorting, so listItems positions line up with transferItems for
                // deleteRow.
                for (MatTransferItem item : transferItems) {
                    addItem(item);
                }

                setItemsCountTextView();
                adapter.notifyDataSetChanged();
                setItemsCountTextView();


            } catch (Exception e) {
                e.printStackTrace();
                transferItems.clear();
                listItems.clear();
                adapter.notifyDataSetChanged();
                setItemsCountTextView();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Failed to load items!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        getTask.execute(url);
    }

    /**
     * Row title is mat_code1, image resource 0, and row id is the transfer item id. The subtitle
     * reads, for example, "Paint:P1 ,H#:H22 ,QTY:5"; setSubTitle stores blank text as "".
     */
    private void addItem(MatTransferItem item) {

        String name = item.getMat_code1();
        ImageAndTextItemModel model = new ImageAndTextItemModel(MenuItemType.BasicItem, name, 0);
        model.setId(item.getTransf_item_id());
        String subTitle = "Paint:" + item.getPaint_code() + " ,H#:" + item.getHeat_no() + " ,QTY:" + item.getTrans_qty();
        model.setSubTitle(subTitle);

        listItems.add(model);
    }

    /**
     * The request key and bundle contents are ignored; any delivered result simply reloads the
     * whole list from the server.
     */
    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
        fetchItems();
    }
}
