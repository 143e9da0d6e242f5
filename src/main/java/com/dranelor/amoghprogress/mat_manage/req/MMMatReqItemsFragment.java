/*
 * Shows the line items of one material request, deletes an item after a confirmation, and opens a
 * screen to add items. onCreateView inflates once, and fetchItems loads the items, sorts them
 * numerically by mat_code1 and fills two parallel lists: reqItems for the data and listItems for
 * the rows. A result under ADD_ITEM_REQUEST_CODE reloads the list.
 */
package com.dranelor.amoghprogress.mat_manage.req;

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
import com.dranelor.amoghapiandroid.mat_mng_db.mat_req.MM_MatReqUrls;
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

public class MMMatReqItemsFragment extends Fragment implements FragmentResultListener {
    FloatingActionButton fab;
    TextView txtListTitle;

    ListView list;
    ImageItemListAdapter adapter;
    /**
     * Only this key is registered in onCreate, which is why onFragmentResult reloads without
     * checking the key.
     */
    public static final String ADD_ITEM_REQUEST_CODE = "Add_new_item";

    private String wsToken = "";
    private int projectId = 0;
    private int matReqId = 0;
    private String matReqNo = "";
    private int subconId = 0;
    /**
     * Index-aligned with listItems: fetchItems fills both in the same order and deleteRow removes
     * from both at the same position.
     */
    ArrayList<MatReqItem> reqItems = new ArrayList<>();
    ArrayList<ImageAndTextItemModel> listItems = new ArrayList<>();

    View fragmentView = null;

    public MMMatReqItemsFragment() { }

    /**
     * The argument keys here must match those onCreate reads; mrv_id and mrv_no become matReqId
     * and matReqNo.
     */
    public static MMMatReqItemsFragment newInstance(int mrv_id, String mrv_no, int subconId) {
        MMMatReqItemsFragment fragment = new MMMatReqItemsFragment();
        Bundle args = new Bundle();
        args.putInt("mrv_id", mrv_id);
        args.putString("mrv_no", mrv_no);
        args.putInt("subcon_id", subconId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            matReqId = getArguments().getInt("mrv_id");
            matReqNo = getArguments().getString("mrv_no");
            subconId = getArguments().getInt("subcon_id");
        }
        getParentFragmentManager().setFragmentResultListener(ADD_ITEM_REQUEST_CODE, this, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
       String finalPrfx = TextHelper.shortenText(matReqNo, 20);
        // The title is set before the cached-view return, so it is restored each time the fragment
        // is shown; the request number is passed through TextHelper.shortenText with a limit of
        // 20.
        if (activity instanceof ActiveDeviceActivity) ((ActiveDeviceActivity) activity).setActionBarTitle(finalPrfx);

        // Reusing the inflated view skips the fetch when coming back from the back stack; new
        // items arrive only through onFragmentResult.
        if (fragmentView != null) return fragmentView;

        fragmentView = inflater.inflate(R.layout.fragment_mm_mat_req_items, container, false);
        projectId = SettingsUtility.getProject(getActivity()).projectId;
        wsToken = SettingsUtility.getWebServiceToken(getContext());

        txtListTitle = (TextView) fragmentView.findViewById(R.id.txtListTitle);
        setItemsCountTextView();

        list = fragmentView.findViewById(R.id.listview);
        adapter = new ImageItemListAdapter(getActivity(), listItems);
        list.setAdapter(adapter);

        fab = fragmentView.findViewById(R.id.fab);

        adapter.setShowDelete(true);
        adapter.setDeleteRowListener(this::deleteRow);
        fab.setOnClickListener((view) -> showAddItem());

        fetchItems();
        return fragmentView;
    }

    /**
     * Shows "Total (n)" from the row count, or "No items added" when there are no rows; Locale.US
     * keeps the number in ASCII digits.
     */
    private void setItemsCountTextView() {
        if (listItems.size() > 0) txtListTitle.setText(String.format(Locale.US,"Total (%d)", listItems.size()));
        else txtListTitle.setText("No items added");
    }

    /**
     * Called by the adapter's delete control with the clicked view; its parent is passed to
     * getPositionForView, and that position indexes both reqItems and listItems.
     */
    public void deleteRow(View view) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
        alertbox.setTitle("Delete");
        alertbox.setMessage("Delete item?");
        alertbox.setPositiveButton("YES", (xx, xxxx) -> {
            xx.dismiss();
            int listPos = list.getPositionForView((View)view.getParent());
            //Get selected item from position....
            MatReqItem matReqItem = reqItems.get(listPos);
            // The server delete is started and the row is removed locally at once, without waiting
            // for the response; the toast from deleteFromServer reports the outcome later.
            deleteFromServer(matReqItem);
            reqItems.remove(listPos);
            listItems.remove(listPos);
            adapter.notifyDataSetChanged();
            setItemsCountTextView();
        });

        alertbox.setNegativeButton("NO", (xx, xxxx) -> xx.dismiss());

        AlertDialog alert = alertbox.create();
        alert.show();
    }

    /**
     * The URL names the item by project, request id and mr_item_no; a result of 200 shows "Item
     * deleted!", and any other value shows the failure message.
     */
    private void deleteFromServer(MatReqItem matReqItem) {
        String ResUrl = MM_MatReqUrls.deleteItemUrl(getContext(), projectId, matReqId, matReqItem.mr_item_no);

        DeleteAsyncTask asyncReq = new DeleteAsyncTask(getActivity(), result -> {
            try {
                String msg = "Failed to delete Item!, Response: ";
                if (result == 200) msg = "Item deleted!";
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        asyncReq.execute(ResUrl);
    }


    private ActiveDeviceActivity getMainActivity() {
        return (ActiveDeviceActivity) getActivity();
    }

    private void showAddItem() {
        getMainActivity().showFragment(MMMatReqAddItemFragment.newInstance(matReqId, matReqNo), "Mat Req Items");
    }

    private void fetchItems() {
        String reqURL = MM_MatReqUrls.itemsUrl(getContext(), projectId, matReqId);

        GetAsyncTask asyncTask = new GetAsyncTask(getActivity(), result  -> {
            reqItems.clear();
            listItems.clear();
            adapter.notifyDataSetChanged();

            try {
                JSONArray jArray = new JSONArray(result);
                for(int i=0; i<jArray.length(); i++) {
                    JSONObject jObj = jArray.getJSONObject(i);
                    MatReqItem item = MatReqItem.fromJson(jObj);
                    reqItems.add(item);
                }
                // Orders items by mat_code1 read as an integer, so "9" sorts before "10", unlike a
                // string sort; the comparator returns -1, 0 or 1, like Integer.compare.
                reqItems.sort((r1, r2) -> {
                    int r1n = TextHelper.convertToInt(r1.mat_code1);
                    int r2n = TextHelper.convertToInt(r2.mat_code1);

                    if (r1n == r2n) return 0;
                    if (r1n > r2n) return 1;
                    return -1;
                });
                for(MatReqItem m : reqItems) {
                    addItem(m);
                }
                setItemsCountTextView();
                adapter.notifyDataSetChanged();
                setItemsCountTextView();
            } catch (Exception e) {
                e.printStackTrace();
                reqItems.clear();
                listItems.clear();
                adapter.notifyDataSetChanged();
                setItemsCountTextView();
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Failed to load items!", Toast.LENGTH_SHORT).show();
            }
        });
        asyncTask.execute( reqURL);
    }

    private void addItem(MatReqItem item) {
        // Each row's title is mat_code1 and its id is mr_item_no, so the id matches what
        // deleteFromServer sends; the subtitle joins heat and PO numbers, for example "H#:A12
        // ,PO:P-7".
        ImageAndTextItemModel   newItem = new ImageAndTextItemModel(MenuItemType.BasicItem, item.mat_code1, 0);
        newItem.setId(item.mr_item_no);
        newItem.setSubTitle("H#:" + item.heat_no + " ,PO:" + item.po_no );
        listItems.add(newItem);
    }

    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
        // Any delivered result reloads every item from the server.
        fetchItems();
    }
}
