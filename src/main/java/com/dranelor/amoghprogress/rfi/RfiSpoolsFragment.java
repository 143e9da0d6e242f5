/*
 * Lists the spools attached to one RFI, with a header that shows the item count. When editable, it
 * lets the user delete spools or open the add-spool screen. fetchItems replaces rfiItems and
 * listItems together from the server, and a row's list position indexes both. The view is built
 * once and reused on return, and it is downloaded again only after setNeedsFetchData.
 */
package com.dranelor.amoghprogress.rfi;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dranelor.amoghapiandroid.common.MenuItemType;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.helper.TextHelper;
import com.dranelor.amoghapiandroid.rfi.RfiSpool;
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

public class RfiSpoolsFragment extends Fragment {

    FloatingActionButton fab;
    ListView list;
    TextView txtListTitle;
    ImageItemListAdapter adapter;

    /**
     * When true, there are no delete buttons and the add button is hidden, so the list can only be
     * viewed.
     */
    private boolean isReadOnly = false;

    private String wsToken = "";
    private int projectId = 0;
    private int rfiTypeId = 0;
    private int rfiId = 0;
    private String rfiNo = "";
    private int subconId = 0;

    /**
     * rfiItems and listItems are parallel: entry i of each describes list row i. Every add or
     * remove must touch both at the same index.
     */
    ArrayList<RfiSpool> rfiItems = new ArrayList<>();
    ArrayList<ImageAndTextItemModel> listItems = new ArrayList<>();

    /**
     * Checked only when the cached view is returned from onCreateView, to decide whether to
     * download again.
     */
    private boolean shouldReloadData = false;

    public void setNeedsFetchData() {
        this.shouldReloadData = true;
    }

    public static RfiSpoolsFragment newInstance(int rfiId, String rfiNo, int typeId, int subconId, boolean isReadOnly) {
        RfiSpoolsFragment fragment = new RfiSpoolsFragment();
        Bundle args = new Bundle();
        args.putInt("rfi_id", rfiId);
        args.putString("rfi_no", rfiNo);
        args.putInt("subcon_id", subconId);
        args.putInt("cat_id", typeId);
        args.putBoolean("is_read_only", isReadOnly);
        fragment.setArguments(args);
        return fragment;
    }

    public RfiSpoolsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            rfiId = getArguments().getInt("rfi_id");
            rfiNo = getArguments().getString("rfi_no");
            rfiTypeId = getArguments().getInt("cat_id");
            subconId = getArguments().getInt("subcon_id");
            isReadOnly = getArguments().getBoolean("is_read_only");
        }
    }

    View fragmentView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Activity activity = getActivity();
        if (activity instanceof ActiveDeviceActivity) {
            ((ActiveDeviceActivity) activity).setActionBarTitle("Spools:" + rfiNo);
        }
        // The title gets a version of the RFI number cut down by shortenText with a limit of 20.
        // The action bar title keeps the full number.
        String shortRfiNo = TextHelper.shortenText(rfiNo, 20);
        getActivity().setTitle(shortRfiNo);

        // The cached view keeps its adapter and listeners, so the rest of the setup runs only on
        // first inflate.
        if (fragmentView != null) {
            if (shouldReloadData) {
                fetchItems();
            }
            return fragmentView;
        }
        fragmentView = inflater.inflate(R.layout.fragment_rfi_spools, container, false);

        projectId = SettingsUtility.getProject(getActivity()).projectId;
        wsToken = SettingsUtility.getWebServiceToken(getContext());

        txtListTitle = fragmentView.findViewById(R.id.txtListTitle);
        setItemsCountTextView();

        list = fragmentView.findViewById(R.id.listview);
        adapter = new ImageItemListAdapter(getActivity(), listItems);
        list.setAdapter(adapter);

        fab = fragmentView.findViewById(R.id.fab);
        // The read-only choice is made once, on first inflate, from the argument passed in by the
        // caller.
        if (isReadOnly) {
            // disable/hide fab
            fab.setVisibility(View.GONE);
        } else {
            adapter.setShowDelete(true);
            adapter.setDeleteRowListener(this::deleteRow);

            fab.setOnClickListener(view -> {
                showAddItem();
            });
        }

        fetchItems();
        return fragmentView;
    }

    /**
     * Shows "Total (n)" for a non-empty list and a fixed message otherwise. Locale.US keeps the
     * digits ASCII whatever the device locale.
     */
    private void setItemsCountTextView() {
        if (listItems.size() > 0) {
            txtListTitle.setText(String.format(Locale.US, "Total (%d)", listItems.size()));
        } else {
            txtListTitle.setText("No items added");
        }
    }

    /**
     * Asks for confirmation. On YES, it sends the delete request and drops the row locally.
     */
    public void deleteRow(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Delete");
        builder.setMessage("Delete item?");
        builder.setPositiveButton("YES", (dialog, which) -> {
            dialog.dismiss();
            // The delete button's parent is the row, and the row's position gives the shared index
            // into rfiItems and listItems.
            final View row = (View) v.getParent();
            final int index = list.getPositionForView(row);

            RfiSpool item = rfiItems.get(index);
            deleteFromServer(item);

            // The row is removed right away, without waiting for the server. A failed delete only
            // shows a toast, and the row stays hidden until the next fetch.
            rfiItems.remove(index);
            listItems.remove(index);
            adapter.notifyDataSetChanged();
            setItemsCountTextView();
        });

        builder.setNegativeButton("NO", (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    /**
     * Only a 200 response counts as success here. Any other code shows the failure toast with that
     * code.
     */
    private void deleteFromServer(RfiSpool item) {
        String getUrl = RfiUrls.deleteSpoolUrl(getContext(), projectId, rfiId, item.getSpool_id());
        DeleteAsyncTask task = new DeleteAsyncTask(getActivity(), new DeleteAsyncTask.DeleteStatus() {
            @Override
            public void statusCallback(Integer statusCode) {
                try {
                    String msg = "Item deleted!";
                    if (statusCode == 200) {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    } else {
                        msg = "Failed to delete Item!, Response: " + statusCode;
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        task.execute(getUrl);
    }

    /**
     * Opens the add-spool screen for this RFI with an empty id filter list. It passes this
     * fragment via setRfiSpoolsFragment.
     */
    private void showAddItem() {
        ActiveDeviceActivity activity = (ActiveDeviceActivity) getActivity();
        ArrayList<Integer> filterIds = new ArrayList<>();
        RfiAddSpoolFragment fragment = RfiAddSpoolFragment.newInstance(
                rfiId, rfiTypeId,
                rfiNo, filterIds);

        fragment.setRfiSpoolsFragment(this);
        activity.showFragment(fragment, "RFI Spools");
    }

    /**
     * Downloads this RFI's spools and rebuilds both lists through addItem, then refreshes the
     * adapter and count header.
     */
    private void fetchItems() {
        String getUrl = RfiUrls.rfiSpoolsUrl(getContext(), projectId, rfiId);
        GetAsyncTask task = new GetAsyncTask(getActivity(), new GetAsyncTask.AsyncResponse() {
            @Override
            public void processResult(String output) {
                RfiSpool newRfi;
                // Clearing first means a bad response leaves an empty list and "No items added",
                // not stale rows.
                rfiItems.clear();
                listItems.clear();
                adapter.notifyDataSetChanged();
                try {
                    JSONArray typesArray = new JSONArray(output);
                    for (int i = 0; i < typesArray.length(); i++) {
                        JSONObject objData = typesArray.getJSONObject(i);
                        newRfi = RfiSpool.fromJson(objData);
                        addItem(newRfi);
                    }
                    setItemsCountTextView();
                    adapter.notifyDataSetChanged();
                    setItemsCountTextView();
                } catch (Exception e) {
                    e.printStackTrace();
                    setItemsCountTextView();
                }
            }
        });
        task.execute(getUrl);
    }

    /**
     * Adds the spool and its row model together to keep the lists aligned. Icon 0 is passed, so
     * the row gets no image resource. The title is the first ISO title and the subtitle is the
     * spool number.
     */
    private void addItem(RfiSpool rfiSpool) {
        rfiItems.add(rfiSpool);
        int icon = 0;
        MenuItemType type = MenuItemType.BasicItem;
        ImageAndTextItemModel item = new ImageAndTextItemModel(type, rfiSpool.getIso_title1(), icon);
        item.setId(rfiSpool.getSpool_id());
        item.setSubTitle("Spool No: " + rfiSpool.getSpool());
        listItems.add(item);
    }
}
