/*
 * Shows a searchable list of RFIs for one RFI type and subcontractor, and lets the user change an
 * RFI's inspection status, open its spools or joints, start an e-approval, preview a web report,
 * or add a new RFI. fetchRfis downloads every RFI into allRfis, then requests the
 * inspection-status list and shows at most the first 100 rows. Search text narrows the display by
 * RFI number. The view is built once and reused when the fragment comes back, so data is
 * downloaded again only when something has called setNeedsFetchData. A row's list position is used
 * as its index into filteredRfis.
 */
package com.dranelor.amoghprogress.rfi;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dranelor.amoghapiandroid.common.MenuItemType;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.helper.TextHelper;
import com.dranelor.amoghapiandroid.rfi.RfiInspectionStatus;
import com.dranelor.amoghapiandroid.rfi.RfiMaster;
import com.dranelor.amoghapiandroid.rfi.RfiUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghapiandroid.web_api.PostAsyncTask;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.adapters.ImageItemListAdapter;
import com.dranelor.amoghprogress.e_approval.EApprovalActivity;
import com.dranelor.amoghprogress.helpers.UiHelper;
import com.dranelor.amoghprogress.mat_piping.WebReportUrl;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;
import com.dranelor.amoghprogress.web_view.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class RfiMasterFragment extends Fragment {

    FloatingActionButton fab;
    ListView list;
    ImageItemListAdapter adapter;
    private MenuProvider menuProvider;

    private View fragmentView;

    private int subconId = 0;
    private String subconName = "";
    private String subconShortName = "";
    private int rfiTypeId = 0;
    private String rfiTypeName = "";
    private String spool_YN = "";
    private String joint_YN = "";

    private int projectId = 0;

    /**
     * allRfis holds the whole server result. filteredRfis and _itemsList are parallel lists: entry
     * i of each describes list row i, so they must always be cleared and filled together.
     */
    ArrayList<RfiMaster> allRfis = new ArrayList<>();
    List<RfiMaster> filteredRfis = new ArrayList<>();
    List<RfiInspectionStatus> inspStatusItems = new ArrayList<>();
    /**
     * Backing list of the adapter. It is changed in place and the adapter is then notified, so the
     * adapter keeps seeing the same list object.
     */
    ArrayList<ImageAndTextItemModel> _itemsList = new ArrayList<>();

    private int newTransId = 0;
    private String newTransSerial = "";
    /**
     * An activity result with this code and RESULT_OK triggers a reload in onActivityResult.
     */
    public static final int ADD_TRANS_REQUEST_CODE = 1000;

    public RfiMasterFragment() {
        // Required empty public constructor
    }

    /**
     * Read only in onCreateView. When the cached view is returned, this flag decides whether the
     * RFIs are downloaded again.
     */
    private boolean shouldReloadData = false;

    public void setNeedsFetchData() {
        this.shouldReloadData = true;
    }

    /**
     * The keys written here must match the ones read back in onCreate. The spool flag later
     * chooses between spool and joint screens and the approval activity id.
     */
    public static RfiMasterFragment newInstance(
            int typeId, String typeName,
            int subconId, String subconName,
            String subconShortName,
            String spoolYN, String jointYN) {
        RfiMasterFragment fragment = new RfiMasterFragment();
        Bundle args = new Bundle();
        args.putInt("cat_id", typeId);
        args.putString("cat_name", typeName);
        args.putInt("subcon_id", subconId);
        args.putString("subcon_name", subconName);
        args.putString("subcon_short_name", subconShortName);
        args.putString("rfi_spool_yn", spoolYN);
        args.putString("rfi_joint_yn", jointYN);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fields keep their defaults only when no arguments bundle was set. Any missing key
        // reads as 0 or null.
        if (getArguments() != null) {
            Bundle args = getArguments();
            this.rfiTypeId = args.getInt("cat_id");
            this.rfiTypeName = args.getString("cat_name");
            this.subconId = args.getInt("subcon_id");
            this.subconName = args.getString("subcon_name");
            this.subconShortName = args.getString("subcon_short_name");
            this.spool_YN = args.getString("rfi_spool_yn");
            this.joint_YN = args.getString("rfi_joint_yn");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Activity activity = getActivity();
        if (activity instanceof ActiveDeviceActivity) {
            ((ActiveDeviceActivity) activity).setActionBarTitle("RFI");
        }
        // onDestroyView removed the menu provider, so it is added again on every return.
        createMenu();
        // The view survives onDestroyView when the fragment sits on the back stack. Returning it
        // keeps the list, adapter and listeners instead of rebuilding them.
        if (fragmentView != null) {
            if (shouldReloadData) {
                fetchRfis();
            }
            return fragmentView;
        }
        fragmentView = inflater.inflate(R.layout.fragment_rfi_master, container, false);

        TextView lbl = fragmentView.findViewById(R.id.txtRfiType);
        lbl.setText(rfiTypeName);

        // Read once, on first inflate. Every URL built later in this fragment uses this project
        // id.
        projectId = SettingsUtility.getProject(getActivity()).projectId;

        list = fragmentView.findViewById(R.id.listview);
        adapter = new ImageItemListAdapter(getActivity(), _itemsList);
        adapter.setAccessoryImageResId(R.drawable.checked);
        adapter.setShowAccessory(true);
        adapter.setAccessoryClickListener(new ImageItemListAdapter.AccessoryClickListener() {
            @Override
            public void accessoryClicked(View v) {
                // The accessory is a child of the row view, so its parent's position in the
                // ListView gives the index into filteredRfis.
                final View row = (View) v.getParent();
                final int index = list.getPositionForView(row);
                RfiMaster trans = filteredRfis.get(index);
                showStatusEdit(trans);

            }
        });
        list.setAdapter(adapter);
        // The position indexes filteredRfis, not allRfis, because a search or the 100-row cap can
        // make the two differ.
        list.setOnItemClickListener((adapter, v, position, id) -> {
            final RfiMaster item = filteredRfis.get(position);
            showSelectAction(item);
        });

        fab = fragmentView.findViewById(R.id.fab);
        fab.setOnClickListener(view -> {
            showAddNewTrans();
        });

        fetchRfis();

        return fragmentView;
    }

    /**
     * Called on every onCreateView. A new provider object replaces the field each time, and
     * onDestroyView removes whichever one was added last.
     */
    private void createMenu() {
        menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                menuInflater.inflate(R.menu.search_menu, menu);
                MenuItem searchItem = menu.findItem(R.id.action_search);
                SearchView searchView = (SearchView) searchItem.getActionView();
                // Both submit and each keystroke go through searchRows, so the list filters live
                // while the user types.
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String s) {
                        searchRows(s);
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String s) {
                        searchRows(s);
                        return true;
                    }
                });
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                int itemId = menuItem.getItemId();
                // Reports the event as handled only for the search button. Any other item is left
                // for other handlers.
                return itemId == R.id.search_button;
            }
        };
        requireActivity().addMenuProvider(menuProvider);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // remove the provider
        if (menuProvider != null) {
            requireActivity().removeMenuProvider(menuProvider);
        }
    }

    /**
     * Opens a small dialog to pick an inspection status and hold flag for one RFI. On Save, the
     * chosen status code is sent to the server. The spinner's choices come from inspStatusItems as
     * it was when the dialog opened.
     */
    private void showStatusEdit(RfiMaster rfi) {
        int rfiId = rfi.getRfi_id();
        String rfiNo = rfi.getRfi_no();

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getContext());

        final View view = getLayoutInflater().inflate(R.layout.rfi_status_popup, null);
        builder.setView(view);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        // The window attributes are changed after show(), because that call creates the dialog's
        // window. The size is fixed at 250 by 200 dp.
        final AlertDialog alert = builder.show();
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(alert.getWindow().getAttributes());
        lp.width = UiHelper.dpsToPixel(getContext(), 250);
        lp.height = UiHelper.dpsToPixel(getContext(), 200);
        alert.getWindow().setAttributes(lp);

        Spinner spinner = view.findViewById(R.id.statusSpinner);
        CheckBox chkIsHold = view.findViewById(R.id.isHoldCheckBox);
        Button btnSave = view.findViewById(R.id.btnSave);
        Button btnCancel = view.findViewById(R.id.btnCancel);

        String isHold = rfi.getHold_flg();
        // Only an exact "Y" checks the box. A null, blank or any other value leaves it unchecked.
        if (!TextHelper.isNullOrEmptyOrSpace(isHold)) {
            if (isHold.equals("Y")) {
                chkIsHold.setChecked(true);
            }
        }

        String status = rfi.getInsp_status();
        String[] items = new String[inspStatusItems.size()];
        int index = 0;
        int selIndex = -1;
        // The spinner shows the status names, and the RFI's status is matched against the short
        // codes. For example, with codes P and A and an RFI status of "A", selIndex ends at 1.
        for (RfiInspectionStatus s : inspStatusItems) {
            items[index] = s.getRfi_insp_type();
            String code = s.getRfi_insp_short_code();
            if (code.equals(status)) {
                selIndex = index;
            }
            index += 1;
        }
        ArrayAdapter<String> itemsAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, items);
        itemsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(itemsAdapter);
        // When no code matches, selIndex stays at -1, and the spinner keeps its default first
        // entry, if there is one.
        if (selIndex >= 0) {
            spinner.setSelection(selIndex);
        }
        itemsAdapter.notifyDataSetChanged();

        // check if approved
        String chklistCompleteDate = rfi.getApprv_complt_date();
        // A non-blank approval completion date makes the status read-only: the spinner, checkbox
        // and Save are all disabled. Cancel stays usable.
        if (!TextHelper.isNullOrEmptyOrSpace(chklistCompleteDate)) {
            // disable edit
            spinner.setEnabled(false);
            chkIsHold.setEnabled(false);
            btnSave.setEnabled(false);
        }

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner has no selection when inspStatusItems was empty, for example if the
                // status list has not loaded or failed to parse. Save then does nothing.
                if (spinner.getSelectedItem() == null) {
                    return;
                }
                // The spinner position maps straight back to inspStatusItems because the items
                // array was built from that list in the same order.
                int index = spinner.getSelectedItemPosition();
                RfiInspectionStatus textPassed = inspStatusItems.get(index);
                String code = textPassed.getRfi_insp_short_code();
                updateInspStatusOnServer(rfiId, code, chkIsHold.isChecked());
                alert.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
    }

    /**
     * Posts the new status for one RFI. On a 200 or 201 response, it reloads the whole RFI list so
     * the rows reflect the change.
     */
    private void updateInspStatusOnServer(int rfiId, String code, boolean isHold) {
        String url = RfiUrls.updateInspStatusUrl(getContext(), projectId);

        HashMap<String, String> data = new HashMap<>();
        data.put("rfi_id", "" + rfiId);
        data.put("insp_status", code);
        // String concatenation turns the boolean into "true" or "false".
        data.put("hold_flg", "" + isHold);

        PostAsyncTask task = new PostAsyncTask(getActivity(), data, new PostAsyncTask.PostStatus() {
            @Override
            public void statusCallback(Integer statusCode) {
                String msg = "Inspection status updated!";
                if (statusCode == 200 || statusCode == 201) {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    fetchRfis();
                } else {
                    msg = "Failed to update inspection status!, Response: " + statusCode;
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.execute(url);
    }


    /**
     * Offers three actions for a tapped RFI: open its items, open e-approval, or preview the web
     * report. The first one opens read-only when the RFI is already approved.
     */
    private void showSelectAction(RfiMaster rfi) {
        int rfiId = rfi.getRfi_id();
        String rfiNo = rfi.getRfi_no();
        int typeId = rfi.getType_id();

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getContext());

        final View view = getLayoutInflater().inflate(R.layout.rfi_actions_popup, null);
        builder.setView(view);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        final AlertDialog alert = builder.show();
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(alert.getWindow().getAttributes());
        lp.width = UiHelper.dpsToPixel(getContext(), 250);
        lp.height = UiHelper.dpsToPixel(getContext(), 200);
        alert.getWindow().setAttributes(lp);

        Button btnItems = view.findViewById(R.id.btnItems);
        Button btnApproval = view.findViewById(R.id.btnApproval);
        Button btnPreview = view.findViewById(R.id.btnPreview);

        // check if approved
        boolean readOnly = false;
        String chklistCompleteDate = rfi.getApprv_complt_date();
        // Same approval test as in showStatusEdit. It is copied into an effectively final local so
        // the click listener can capture it.
        if (!TextHelper.isNullOrEmptyOrSpace(chklistCompleteDate)) {
            // disable edit
            readOnly = true;
        }

        boolean finalReadOnly = readOnly;
        btnItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showItems(rfiId, rfiNo, finalReadOnly);
                alert.dismiss();
            }
        });

        int activityId = 51; // Joint Rfi
        // The spool flag switches the activity id to 50. The chosen id goes into both the
        // e-approval intent and the preview report URL.
        if (spool_YN.equals("Y")) {
            activityId = 50;
        }
        int finalActivityId = activityId;
        btnApproval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newIntent = new Intent(getContext(), EApprovalActivity.class);
                newIntent.putExtra("activity_id", finalActivityId);
                newIntent.putExtra("trans_id", rfiId);
                newIntent.putExtra("trans_no", rfiNo);
                newIntent.putExtra("cat_id", typeId); // pass type id as category
                startActivity(newIntent);
                alert.dismiss();
            }
        });

        btnPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = WebReportUrl.getWebReportUrl(getContext(), projectId, finalActivityId, rfiId);
                Intent newActivity = new Intent(getContext(), WebViewActivity.class);
                newActivity.putExtra("url", url);
                startActivity(newActivity);
                alert.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the add-transaction request code with RESULT_OK reloads. Any other result just goes
        // to the superclass.
        if (requestCode == ADD_TRANS_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            fetchRfis();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Pushes the add-RFI screen with this fragment's type and subcontractor. It passes itself via
     * setRfiMasterFragment. It casts the host without checking, so it needs an
     * ActiveDeviceActivity host.
     */
    private void showAddNewTrans() {
        ActiveDeviceActivity activity = (ActiveDeviceActivity) getActivity();
        RfiAddFragment fragment = RfiAddFragment.newInstance(rfiTypeId, rfiTypeName,
                subconId, subconName, subconShortName);
        fragment.setRfiMasterFragment(this);
        activity.showFragment(fragment, "RFI");
    }

    /**
     * Spool RFIs open the spools screen, which also receives the RFI type id. All others open the
     * joints screen without it. Both receive the read-only flag.
     */
    private void showItems(int transId, String transNo, boolean isReadOnly) {
        ActiveDeviceActivity activity = (ActiveDeviceActivity) getActivity();
        if (spool_YN.equals("Y")) {
            RfiSpoolsFragment fragment = RfiSpoolsFragment.newInstance(
                    transId, transNo,
                    rfiTypeId, subconId,
                    isReadOnly);
            activity.showFragment(fragment, "RFI Spools");
        } else {
            RfiJointsFragment fragment = RfiJointsFragment.newInstance(transId, transNo, subconId, isReadOnly);
            activity.showFragment(fragment, "RFI Joints");
        }
    }

    /**
     * Blank or whitespace-only text brings back the capped default view. Anything else filters
     * allRfis.
     */
    private void searchRows(String text) {
        if (text.trim().isEmpty()) {
            showTop100();
            return; // nothing to filter
        }
        filterRows(text);
    }

    private void filterRows(String text) {
        filteredRfis.clear();
        _itemsList.clear();

        // This is a case-insensitive substring match over all RFIs, with no 100-row cap. For
        // example, the query "ab" matches "RFI-AB-07".
        List<RfiMaster> filteredList = allRfis.stream()
                .filter(t -> t.getRfi_no().toLowerCase().contains(text.toLowerCase()))
                .collect(Collectors.toList());

        for (RfiMaster trans : filteredList) {
            addItemToFilteredItems(trans);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the display from the first 100 RFIs. With 250 loaded, rows 0 to 99 are shown. With
     * 40, all 40 are shown.
     */
    private void showTop100() {
        filteredRfis.clear();
        _itemsList.clear();

        int size = allRfis.size();
        size = Math.min(size, 100);
        // subList is a view backed by allRfis. It is safe here only because it is fully read
        // before allRfis can change.
        List<RfiMaster> filteredList = allRfis.subList(0, size);

        for (RfiMaster trans : filteredList) {
            addItemToFilteredItems(trans);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Downloads the RFIs for the current project, subcontractor and type, and replaces all three
     * lists. On success, it then chains the status-list download and shows the default rows.
     */
    private void fetchRfis() {
        String getUrl = RfiUrls.rfiMasterUrl(getContext(), projectId, subconId, rfiTypeId);

        GetAsyncTask task = new GetAsyncTask(getActivity(), new GetAsyncTask.AsyncResponse() {
            @Override
            public void processResult(String output) {
                RfiMaster newRfi;
                // The lists are emptied and the adapter notified before parsing. This way, a bad
                // response leaves an empty list instead of stale rows.
                allRfis.clear();
                filteredRfis.clear();
                _itemsList.clear();
                adapter.notifyDataSetChanged();
                try {
                    JSONArray typesArray = new JSONArray(output);
                    for (int i = 0; i < typesArray.length(); i++) {
                        JSONObject objData = typesArray.getJSONObject(i);
                        newRfi = RfiMaster.fromJson(objData);
                        allRfis.add(newRfi);
                    }
                    // The status list is requested only after the RFIs parse without error, so a
                    // failed RFI load also leaves the status choices as they were.
                    fetchInspStatusList();
                    showTop100();

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Failed to load RFIs!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.execute(getUrl);
    }

    /**
     * Replaces inspStatusItems from the server. The list is cleared first, so a parse failure
     * leaves it empty or partly filled, and the status spinner shows only what was parsed.
     */
    private void fetchInspStatusList() {
        String getUrl = RfiUrls.getInspStatusListUrl(getContext(), projectId);
        GetAsyncTask task = new GetAsyncTask(getActivity(), new GetAsyncTask.AsyncResponse() {
            @Override
            public void processResult(String output) {
                RfiInspectionStatus newItem;
                inspStatusItems.clear();
                try {
                    JSONArray typesArray = new JSONArray(output);
                    for (int i = 0; i < typesArray.length(); i++) {
                        JSONObject objData = typesArray.getJSONObject(i);
                        newItem = RfiInspectionStatus.fromJson(objData);
                        inspStatusItems.add(newItem);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        task.execute(getUrl);
    }

    /**
     * Adds the RFI to filteredRfis and a matching row model to _itemsList in the same call, which
     * keeps the two lists index-aligned. The row shows the RFI number, with the creation date as
     * subtitle.
     */
    private void addItemToFilteredItems(RfiMaster rfi) {
        filteredRfis.add(rfi);
        int icon = R.drawable.nextgreen;
        MenuItemType type = MenuItemType.SpoolPiece;
        ImageAndTextItemModel item = new ImageAndTextItemModel(type,
                rfi.getRfi_no(),
                icon);
        item.setId(rfi.getRfi_id());
        item.setSubTitle(rfi.getCreate_date());
        _itemsList.add(item);
    }
}
