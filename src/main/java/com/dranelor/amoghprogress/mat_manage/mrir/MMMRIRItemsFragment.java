/*
 * Shows the items of one MRIR as a list loaded from the web service. A tap on a row opens the QR
 * sticker screen for that item, the floating button opens the add-item screen, and a row's delete
 * control asks for confirmation before removing it. mrirItems holds the server records and
 * listItems holds the display models, kept in the same order so that one row position indexes
 * both. Both lists are rebuilt by fetchItems, which runs on first view creation and again whenever
 * a fragment result arrives for ADD_ITEM_REQUEST_CODE.
 */
package com.dranelor.amoghprogress.mat_manage.mrir;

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
import com.dranelor.amoghapiandroid.mat_mng_db.mrir.MMMrirItem;
import com.dranelor.amoghapiandroid.mat_mng_db.mrir.MMMrirUrls;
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

public class MMMRIRItemsFragment extends Fragment implements FragmentResultListener {

    ListView list;
    ImageItemListAdapter adapter;
    FloatingActionButton fab;
    TextView txtListTitle;

    private String wsToken = "";
    /**
     * Read from the selected project in onCreateView and used in every request URL, so both
     * requests need the view to have been created first.
     */
    private int projectId = 0;
    private int mrvId = 0;
    private String mrirNo = "";
    private String poNo = "";
    private int subconId = 0;

    /**
     * Parallel lists: index i in mrirItems and in listItems is the same item, and the adapter
     * shows listItems itself, so any change here must be followed by notifyDataSetChanged.
     */
    ArrayList<MMMrirItem> mrirItems = new ArrayList<>();
    ArrayList<ImageAndTextItemModel> listItems = new ArrayList<>();

    /**
     * Cached view: when onCreateView runs again it returns this view, and everything after that
     * check, including fetchItems, is skipped, so the lists already held stay shown.
     */
    View fragmentView = null;
    /**
     * Key this fragment listens for on the parent fragment manager; a result posted under it
     * reloads the items.
     */
    public static final String ADD_ITEM_REQUEST_CODE = "Add_new_item";

    public MMMRIRItemsFragment() {
    }

    /**
     * Argument keys must match the ones read in onCreate; the MRIR number is stored under
     * "mrv_no".
     */
    public static MMMRIRItemsFragment newInstance(int param1, String param2, String param3, int param4) {
        MMMRIRItemsFragment fragment = new MMMRIRItemsFragment();
        Bundle args = new Bundle();
        args.putInt("mrv_id", param1);
        args.putString("po_no", param2);
        args.putString("mrv_no", param3);
        args.putInt("subcon_id", param4);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mrvId = getArguments().getInt("mrv_id");
            poNo = getArguments().getString("po_no");
            mrirNo = getArguments().getString("mrv_no");
            subconId = getArguments().getInt("subcon_id");
        }
        // With this fragment as lifecycle owner, results are delivered only while it is at least
        // started, and the listener is dropped when it is destroyed.
        getParentFragmentManager().setFragmentResultListener(ADD_ITEM_REQUEST_CODE, this, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        // Set before the cached-view return, so the title is refreshed each time the view is
        // requested, limited to 20 by TextHelper.shortenText.
        String actionBarTitle = TextHelper.shortenText(mrirNo, 20);
        if (activity instanceof ActiveDeviceActivity) {
            ((ActiveDeviceActivity) activity).setActionBarTitle(actionBarTitle);
        }

        if (fragmentView != null) {
            return fragmentView;
        }
        fragmentView = inflater.inflate(R.layout.fragment_mrir_items_mm, container, false);
        projectId = SettingsUtility.getProject(this.getActivity()).projectId;
        wsToken = SettingsUtility.getWebServiceToken(this.getContext());
        txtListTitle = fragmentView.findViewById(R.id.txtListTitle);
        // The lists are still empty at this point, so this shows "No items added" until the fetch
        // completes.
        setItemsCountTextView();
        list = (ListView) fragmentView.findViewById(R.id.listview);
        adapter = new ImageItemListAdapter(getActivity(), listItems);
        list.setAdapter(adapter);
        // pos indexes mrirItems directly, which relies on both lists keeping the same order.
        list.setOnItemClickListener((parent, view, pos, id) -> {
            MMMrirItem mrirItem = mrirItems.get(pos);
            showQR_Generator(mrirItem);
        });
        fab = fragmentView.findViewById(R.id.fab);

        adapter.setShowDelete(true);
        // Each row's delete control calls deleteRow with the view that was clicked.
        adapter.setDeleteRowListener(this::deleteRow);

        fab.setOnClickListener(v -> showAddItem());

        fetchItems();

        return fragmentView;
    }

    private void showQR_Generator(MMMrirItem mrirItem) {
        ActiveDeviceActivity app = getMainActivity();
        app.showFragment(MRIRStickerFragment.newInstance(mrvId, poNo, mrirNo, mrirItem.mir_item), "MRIR QR Sticker");
    }

    /**
     * For example, three rows give "Total (3)".
     */
    private void setItemsCountTextView() {
        if (listItems.size() > 0)
            txtListTitle.setText(String.format(Locale.US, "Total (%d)", listItems.size()));
        else
            txtListTitle.setText("No items added");
    }

    /**
     * The row position is taken from the parent of the clicked control when YES is tapped. The
     * item is removed from both lists right after the request starts, without waiting for the
     * response, so a failed delete only shows a toast and the row stays gone until the next fetch.
     */
    public void deleteRow(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Delete");
        builder.setMessage("Delete item?");
        builder.setPositiveButton("YES", (dialog, which) -> {
            dialog.dismiss();
            int rowPosition = list.getPositionForView((View) view.getParent());
            MMMrirItem mrirItem = mrirItems.get(rowPosition);
            deleteFromServer(mrirItem);
            mrirItems.remove(rowPosition);
            listItems.remove(rowPosition);
            adapter.notifyDataSetChanged();
            setItemsCountTextView();
        });
        builder.setNegativeButton("NO", (dialog, which) -> dialog.dismiss());
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void deleteFromServer(final MMMrirItem mrirItem) {
        String url = MMMrirUrls.deleteMrirItemUrl(getContext(), projectId, mrvId, mrirItem.mir_item_id);
        // Only code 200 counts as success; for example, a response of 404 shows "Failed to delete
        // MRV Item!, Response: 404".
        DeleteAsyncTask asyncTask = new DeleteAsyncTask(this.getActivity(), responseCode -> {
            try {
                String deleteSuccessful = "Failed to delete MRV Item!, Response: " + responseCode;
                if (responseCode == 200) {
                    deleteSuccessful = "MRIR Item deleted!";
                }
                Toast.makeText(getActivity(), deleteSuccessful, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        asyncTask.execute(url);
    }


    // Get an instance of the ActiveDeviceActivity
    private ActiveDeviceActivity getMainActivity() {
        return (ActiveDeviceActivity) getActivity();
    }

    private void showAddItem() {
        ActiveDeviceActivity app = getMainActivity();
        app.showFragment(MMMRIRAddItemFragment.newInstance(mrvId, mrirNo), "MRIR Items");
    }

    /**
     * Both lists are cleared and the adapter is notified before parsing, so old rows disappear
     * even when the new response cannot be parsed.
     */
    private void fetchItems() {
        GetAsyncTask asyncTask = new GetAsyncTask(getActivity(), response -> {
            mrirItems.clear();
            listItems.clear();
            adapter.notifyDataSetChanged();
            try {
                JSONArray mmMrirItemsJsonArray = new JSONArray(response);
                for (int i = 0; i < mmMrirItemsJsonArray.length(); i++) {
                    JSONObject json = mmMrirItemsJsonArray.getJSONObject(i);
                    // Each element of the JSON array is converted with MMMrirItem.fromJson; a
                    // parse error on any element sends control to the catch block.
                    MMMrirItem mrirItem = MMMrirItem.fromJson(json);
                    mrirItems.add(mrirItem);
                }
                // Sorts ascending by the item number read as an int, so "10", "2", "1" become 1,
                // 2, 10 rather than the string order 1, 10, 2. List.sort is stable, so equal
                // numbers keep server order.
                mrirItems.sort((o1, o2) -> {
                    int int1 = TextHelper.convertToInt(o1.mir_item);
                    int int2 = TextHelper.convertToInt(o2.mir_item);
                    if (int1 == int2)
                        return 0;

                    return (int1 > int2 ? 1 : -1);
                });
                // Display models are built only after sorting, which keeps the two lists aligned.
                for (MMMrirItem mrirItem : mrirItems) {
                    addItem(mrirItem);
                }
                setItemsCountTextView();
                adapter.notifyDataSetChanged();
                setItemsCountTextView();
            } catch (Exception e) {
                e.printStackTrace();
                mrirItems.clear();
                listItems.clear();
                adapter.notifyDataSetChanged();
                setItemsCountTextView();
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Failed to load MRIR items!", Toast.LENGTH_SHORT).show();
            }
        });
        asyncTask.execute(MMMrirUrls.mrirItemsUrl(getContext(), projectId, mrvId));

    }

    private void addItem(MMMrirItem mrirItem) {
        // The row title is mat_code1 with image resource 0, and the row id is the item's
        // mir_item_id.
        ImageAndTextItemModel item = new ImageAndTextItemModel(MenuItemType.BasicItem, mrirItem.mat_code1, 0);
        item.setId(mrirItem.mir_item_id);
        // For example, mir_item "3" and po_item "20" give "MRIR Item:3 ,PO Item:20".
        item.setSubTitle("MRIR Item:" + mrirItem.mir_item + " ,PO Item:" + mrirItem.po_item);
        listItems.add(item);
    }

    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
        // The key and bundle are ignored; any delivered result reloads the whole list from the
        // server.
        fetchItems();
    }
}
