/*
 * Shows the spool transmittals of one category and subcontractor, as passed in by
 * SpoolMoveCatFragment through the argument bundle. The whole list is fetched into
 * allTransmittals. The screen then shows either the first 100 entries or those whose serial number
 * matches the search text. Each shown entry is added to filteredTransmittals and, in step, to the
 * adapter's itemsList. Tapping a row opens a dialog with items, approval and preview actions. The
 * FAB opens SpoolMoveNewFragment, which reports a new transmittal through refreshItemsCallBack. On
 * the next view creation the list reloads and that transmittal's items open.
 */
package com.dranelor.amoghprogress.spl_trans;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dranelor.amoghapiandroid.common.MenuItemType;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.url_helper.SpoolTrackingServiceUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.adapters.ImageItemListAdapter;
import com.dranelor.amoghprogress.e_approval.EApprovalActivity;
import com.dranelor.amoghprogress.helpers.UiHelper;
import com.dranelor.amoghprogress.mat_piping.WebReportUrl;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;
import com.dranelor.amoghprogress.web_view.WebViewActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpoolMoveFragment extends Fragment {

    /**
     * Raised by refreshItemsCallBack and lowered only after a reload parses without error.
     */
    private boolean shouldReloadData = false;

    private int projectId = 0;
    private int catId = 0;
    private String catName = "";
    private String reportPrefix = "";
    private int subconId = 0;
    private String subconName = "";

    public static final String TRANS_ID_KEY = "trans_id";
    public static final String TRANS_NUMBER_KEY = "trans_no";
    public static final String TRANS_ITEMS_KEY = "trans_spool_ids";

    ListView list;
    /**
     * allTransmittals is the full response. filteredTransmittals and itemsList are filled together
     * by addItemToFilteredItems, so index i in one matches index i in the other.
     */
    ArrayList<SpoolTransNumber> allTransmittals = new ArrayList<SpoolTransNumber>();
    List<SpoolTransNumber> filteredTransmittals = new ArrayList<>();

    ArrayList<ImageAndTextItemModel> itemsList = new ArrayList<>();
    ImageItemListAdapter adapter;
    FloatingActionButton fab;

    public static final int ADD_TRANS_REQUEST_CODE = 1000;
    /**
     * Id and serial of the transmittal last reported through refreshItemsCallBack. They are used
     * to open its items after a reload.
     */
    private int newTransId = 0;
    private String newTransSerial = "";
    private int transTypeId = 0;
    private int returnCatId = 0;
    private int transferCatId = 0;

    private View fragmentView;

    public SpoolMoveFragment() {
    }

    /**
     * Writes every value under the SpoolMoveCatFragment keys that onCreate reads back.
     */
    public static SpoolMoveFragment newInstance(int catId, String catName, String reportPrefix, int subconId, String subconName, int transTypeId, int transferCatId, int returnCatId) {
        SpoolMoveFragment fragment = new SpoolMoveFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(SpoolMoveCatFragment.CAT_ID_KEY, catId);
        bundle.putString(SpoolMoveCatFragment.CAT_NAME_KEY, catName);
        bundle.putString(SpoolMoveCatFragment.PREFIX_KEY, reportPrefix);
        bundle.putInt(SpoolMoveCatFragment.SUBCON_ID_KEY, subconId);
        bundle.putString(SpoolMoveCatFragment.SUBCON_NAME_KEY, subconName);
        bundle.putInt(SpoolMoveCatFragment.TRANS_TYPE_ID_KEY, transTypeId);
        bundle.putInt(SpoolMoveCatFragment.TRANSFER_CAT_ID_KEY, transferCatId);
        bundle.putInt(SpoolMoveCatFragment.RETURN_TYPE_ID_KEY, returnCatId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which installs the search view.
        setHasOptionsMenu(true);
        Bundle bundle = getArguments();
        // With no arguments the fields keep their defaults of 0 and "".
        if (getArguments() != null) {
            this.catId = bundle.getInt(SpoolMoveCatFragment.CAT_ID_KEY);
            this.catName = bundle.getString(SpoolMoveCatFragment.CAT_NAME_KEY);
            this.reportPrefix = bundle.getString(SpoolMoveCatFragment.PREFIX_KEY);
            this.subconId = bundle.getInt(SpoolMoveCatFragment.SUBCON_ID_KEY);
            this.subconName = bundle.getString(SpoolMoveCatFragment.SUBCON_NAME_KEY);
            this.transTypeId = bundle.getInt(SpoolMoveCatFragment.TRANS_TYPE_ID_KEY);
            this.transferCatId = bundle.getInt(SpoolMoveCatFragment.TRANSFER_CAT_ID_KEY);
            this.returnCatId = bundle.getInt(SpoolMoveCatFragment.RETURN_TYPE_ID_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        if (activity instanceof ActiveDeviceActivity) {
            ((ActiveDeviceActivity) activity).setActionBarTitle(this.catName);
        }

        // A cached view is returned as is. It is only refetched when a new transmittal was
        // reported, and that refetch also opens the new transmittal's items.
        if (fragmentView != null) {
            if (shouldReloadData) {
                fetchTransmittals(true);
            }
            return fragmentView;
        }

        fragmentView = inflater.inflate(R.layout.fragment_spool_move, container, false);

        // Used both by the list request and by the preview report URL.
        projectId = SettingsUtility.getProject(getActivity()).projectId;

        list = (ListView) fragmentView.findViewById(R.id.listview);
        adapter = new ImageItemListAdapter(getActivity(), itemsList);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The position indexes filteredTransmittals, which is valid because itemsList is built
            // in step with it.
            SpoolTransNumber obj = filteredTransmittals.get(position);
            showSelectAction(obj.getTransId(), obj.getSerialNo());
        });

        fab = (FloatingActionButton) fragmentView.findViewById(R.id.fab);
        // When editing is disabled the FAB is hidden and gets no listener, so no new transmittal
        // can be started here.
        boolean isEnabled = SettingsUtility.getSpoolMoveEditEnabled(getActivity());
        if (isEnabled) {
            fab.setOnClickListener(arg -> showAddNewTrans());
        } else {
            fab.hide();
        }

        fetchTransmittals(false);
        return fragmentView;
    }

    private void showSelectAction(int transId, String serialNo) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        View customLayout = getLayoutInflater().inflate(R.layout.mrv_actions_popup, null);
        dialogBuilder.setView(customLayout);

        dialogBuilder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());

        final AlertDialog alertDialog = dialogBuilder.show();
        Window window = alertDialog.getWindow();
        // A transparent window lets the custom layout's own background show instead of the default
        // dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Copies the current window attributes and then overrides only the size, 250 by 200 dp
        // converted to pixels.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(alertDialog.getWindow().getAttributes());

        lp.width = UiHelper.dpsToPixel(getContext(), 250);
        lp.height = UiHelper.dpsToPixel(getContext(), 200);
        alertDialog.getWindow().setAttributes(lp);

        Button btnItem = (Button) customLayout.findViewById(R.id.btnItems);
        Button btnApprove = (Button) customLayout.findViewById(R.id.btnApproval);
        Button btnPreview = (Button) customLayout.findViewById(R.id.btnPreview);

        // Computed once from transTypeId and shared by the approval and preview buttons.
        int activityId = GetApp_ActivityId(transTypeId);
        btnItem.setOnClickListener(v -> {
                    showSpools(transId, serialNo);
                    alertDialog.dismiss();
                }
        );

        btnApprove.setOnClickListener(v -> {
                    Intent i = new Intent(getContext(), EApprovalActivity.class);
                    i.putExtra("activity_id", activityId);
                    i.putExtra("trans_id", transId);
                    i.putExtra("trans_no", serialNo);
                    startActivity(i);
                    alertDialog.dismiss();
                }
        );

        btnPreview.setOnClickListener(v -> {
                    String url = WebReportUrl.getWebReportUrl(getContext(), projectId, activityId, transId);
                    Intent i = new Intent(getContext(), WebViewActivity.class);
                    i.putExtra("url", url);
                    startActivity(i);
                    alertDialog.dismiss();
                }
        );
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_menu, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();

        // Both a submit and every text change re-filter, so the list follows each keystroke.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchTransmittal(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchTransmittal(newText);
                return true;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Only records the new transmittal and raises the flag. The reload happens in onCreateView the
     * next time this fragment's view is created.
     */
    public void refreshItemsCallBack(int transId, String serialNo) {
        this.newTransId = transId;
        this.newTransSerial = serialNo;
        shouldReloadData = true;
    }

    private void showAddNewTrans() {
        SpoolMoveNewFragment fragment = SpoolMoveNewFragment.newInstance(catId, catName, reportPrefix, subconId, subconName, transTypeId, transferCatId, returnCatId);
        fragment.setSpoolTransFragment(SpoolMoveFragment.this);
        ((ActiveDeviceActivity) getActivity()).showFragment(fragment, "Spool Movement");
    }

    private void showSpools(int transId, String serialNo) {
        SpoolMoveItemsFragment fragment = SpoolMoveItemsFragment.newInstance(transId, serialNo, catId, catName, subconId);
        ((ActiveDeviceActivity) getActivity()).showFragment(fragment, "Spool Movement");
    }

    private void searchTransmittal(String query) {
        // A blank or whitespace-only query restores the first 100 entries instead of matching
        // everything.
        if (query.trim().isEmpty()) {
            showTop100();
        } else {
            filterTransmittals(query);
        }
    }

    private void filterTransmittals(String query) {
        filteredTransmittals.clear();
        itemsList.clear();

        // Case-insensitive substring match on the serial number, searched over the full list
        // rather than only the shown 100. For example, "ab" matches "TR-AB-01".
        List<SpoolTransNumber> list = allTransmittals.stream()
                .filter(transmittal -> transmittal.getSerialNo().toLowerCase().contains(query.toLowerCase()))
                .collect(Collectors.toList());

        for (SpoolTransNumber item : list) {
            addItemToFilteredItems(item);
        }
        adapter.notifyDataSetChanged();
    }

    private void showTop100() {
        filteredTransmittals.clear();
        itemsList.clear();
        // count is the smaller of the list size and 100. For example, 250 transmittals show the
        // first 100, and 40 show all 40.
        int count = allTransmittals.size() < 100 ? allTransmittals.size() : 100;
        List<SpoolTransNumber> list = allTransmittals.subList(0, count);
        for (SpoolTransNumber item : list) {
            addItemToFilteredItems(item);
        }
        adapter.notifyDataSetChanged();
    }

    private void fetchTransmittals(boolean showIssueTransDetail) {
        String getTransUrl = SpoolTrackingServiceUrls.getSpoolTransByCatId(getContext(), projectId, catId, subconId);
        GetAsyncTask getPosTask = new GetAsyncTask(getActivity(), result -> {

            // Lists are emptied and the adapter notified before parsing, so a failed parse leaves
            // an empty screen.
            allTransmittals.clear();
            itemsList.clear();
            adapter.notifyDataSetChanged();

            try {
                JSONArray jArry = new JSONArray(result);
                for (int i = 0; i < jArry.length(); i++) {
                    JSONObject jObj = jArry.getJSONObject(i);

                    SpoolTransNumber obj = new SpoolTransNumber();
                    obj.updateFromJson(jObj);
                    allTransmittals.add(obj);
                }

                showTop100();
                // Set only on the reload after a new transmittal was reported. It opens that
                // transmittal's items using the stored id and serial.
                if (showIssueTransDetail) {
                    showSpools(newTransId, newTransSerial);
                }
                // Skipped when parsing throws, so the flag stays up and the next view creation
                // tries again.
                shouldReloadData = false;

            } catch (Exception e) {
                e.printStackTrace();
                // getContext is null once the fragment is detached, so the toast is skipped then.
                if (getContext() != null) {
                    Toast.makeText(getContext(), "Could not load transmittals", Toast.LENGTH_LONG).show();
                }
            }

        });
        getPosTask.execute(getTransUrl);
    }

    private void addItemToFilteredItems(SpoolTransNumber item) {
        filteredTransmittals.add(item);
        // Every row gets the same item type and icon. Only the title and id come from the
        // transmittal.
        ImageAndTextItemModel itemModel = new ImageAndTextItemModel(MenuItemType.SpoolPiece, item.getSerialNo(), R.drawable.nextgreen);
        itemModel.setId(item.getTransId());
        itemModel.setSubTitle("");
        itemsList.add(itemModel);
    }

    // Maps a transaction type to the activity id used for approval and report preview.
    private int GetApp_ActivityId(int transTypeId) {
        // Any type without a case, such as the 0 that SpoolMoveCatFragment passes when no settings
        // row matches, falls to the default.
        switch (transTypeId) {
            case SpoolMoveCatFragment.TYPE_IRN: return 32;
            case SpoolMoveCatFragment.TYPE_SRN: return 33;
            case SpoolMoveCatFragment.TYPE_TRANSFER: return 34;
            case SpoolMoveCatFragment.TYPE_RECEIVE: return 35;
            case SpoolMoveCatFragment.TYPE_SPOOL_REQ: return 36;
            case SpoolMoveCatFragment.TYPE_SPOOL_REL: return 39;
            case SpoolMoveCatFragment.TYPE_RETURN: return 37;
            default:   return 30;
        }
    }
}
