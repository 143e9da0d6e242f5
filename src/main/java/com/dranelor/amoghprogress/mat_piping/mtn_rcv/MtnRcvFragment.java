/*
 * Shows one subcontractor's MTN receive records for the current project as a searchable list, and
 * opens actions for the one the user taps. fetchItems loads every record from the web API into
 * allTransmittals. showTop100 or filterMRVs then rebuild filteredTransmittals and itemsList
 * together, and the adapter draws itemsList. A tap looks up the approval PDF address when the
 * record is approved, then opens a popup that offers items, e-approval and preview. The add button
 * opens a form whose result comes back through onActivityResult, which reloads the list and opens
 * the new record's items.
 */
package com.dranelor.amoghprogress.mat_piping.mtn_rcv;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dranelor.amoghapiandroid.common.MenuItemType;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.helper.TextHelper;
import com.dranelor.amoghapiandroid.mat_piping.mtn_rcv.MTNRcvMaster;
import com.dranelor.amoghapiandroid.mat_piping.mtn_rcv.MTNReceiveUrls;
import com.dranelor.amoghapiandroid.url_helper.EApprovalUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.adapters.ImageItemListAdapter;
import com.dranelor.amoghprogress.common.AppActivityID;
import com.dranelor.amoghprogress.e_approval.EApprovalActivity;
import com.dranelor.amoghprogress.helpers.UiHelper;
import com.dranelor.amoghprogress.mat_piping.WebReportUrl;
import com.dranelor.amoghprogress.mat_piping.mrv.MRVItemsFragment;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;
import com.dranelor.amoghprogress.web_view.WebViewActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class MtnRcvFragment extends Fragment {
    private int subconId = 0;
    private String subconName = "";
    private String subconShortName = "";
    private int projectId = 0;
    /**
     * Holds every record from the last successful fetch, and is the source for both the top-100
     * view and search.
     */
    ArrayList<MTNRcvMaster> allTransmittals = new ArrayList<MTNRcvMaster>();
    /**
     * Kept index-for-index with itemsList, so a row position in the ListView picks the matching
     * record here.
     */
    List<MTNRcvMaster> filteredTransmittals = new ArrayList<MTNRcvMaster>();
    ArrayList<ImageAndTextItemModel> itemsList = new ArrayList<>();
    ListView list;
    ImageItemListAdapter adapter;
    FloatingActionButton fab;
    /**
     * Cached so that a view recreated from the back stack returns the same inflated layout,
     * keeping the rows and skipping another fetch.
     */
    private View fragmentView;
    private MenuProvider menuProvider;

    public MtnRcvFragment() {
        // Required empty public constructor
    }

    /**
     * The values travel in the arguments bundle so they survive fragment recreation; onCreate
     * reads them back under the same keys.
     */
    public static MtnRcvFragment newInstance(int subconId, String subconName, String shortName) {
        MtnRcvFragment fragment = new MtnRcvFragment();
        Bundle args = new Bundle();
        args.putInt("subcon_id", subconId);
        args.putString("subcon_name", subconName);
        args.putString("subcon_short_name", shortName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, subconId stays 0 and the names keep their empty defaults; a missing
        // string key yields null instead.
        if (getArguments() != null) {
            this.subconId = getArguments().getInt("subcon_id");
            this.subconName = getArguments().getString("subcon_name");
            this.subconShortName = getArguments().getString("subcon_short_name");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        if (activity instanceof ActiveDeviceActivity) {
            ((ActiveDeviceActivity) activity).setActionBarTitle("MTN Receive");
        }

        // The menu goes with each view, a reused one too (onDestroyView removes it).
        createMenu();
        // A reused view returns here, so inflation, the projectId lookup and fetchItems run only
        // on the first call.
        if (fragmentView != null) {
            return fragmentView;
        }
        fragmentView = inflater.inflate(R.layout.fragment_mtn_rcv, container, false);
        // Read once per inflated view; both the list URL and the PDF lookup URL use it.
        this.projectId = SettingsUtility.getProject(getActivity()).projectId;

        list = fragmentView.findViewById(R.id.listview);
        adapter = new ImageItemListAdapter(getActivity(), itemsList);
        list.setAdapter(adapter);

        // The position indexes filteredTransmittals, which is valid only because
        // addItemToFilteredItems appends to it and to itemsList in the same step.
        list.setOnItemClickListener((parent, itemView, position, id) -> {
            findPdfUrlAndShowSelection(filteredTransmittals.get(position));
        });

        fab = fragmentView.findViewById(R.id.fab);
        fab.setOnClickListener(view -> {
            showAddNewTrans();
        });

        // false means a plain load that does not open any record's items afterwards.
        fetchItems(false);

        return fragmentView;
    }

    private void createMenu() {
        // A new provider is built on every call; onDestroyView removes the previous one, so each
        // view has only one provider attached.
        menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                menuInflater.inflate(R.menu.search_menu, menu);

                MenuItem searchItem = menu.findItem(R.id.action_search);
                SearchView searchView = (SearchView) searchItem.getActionView();

                // Handle search query submission
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        searchMRV(query);
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        searchMRV(newText);
                        return true;
                    }
                });
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                // Reports as handled only the item with id search_button; every other item returns
                // false.
                return menuItem.getItemId() == R.id.search_button;
            }
        };

        requireActivity().addMenuProvider(menuProvider);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Remove the MenuProvider when the fragment's view is destroyed
        if (menuProvider != null) {
            requireActivity().removeMenuProvider(menuProvider);
        }
    }

    /**
     * An empty pdfUrl means no approval PDF is known; the preview button keeps its layout text
     * unless an address is present.
     */
    private void showSelectAction(final MTNRcvMaster mat, final String pdfUrl) {
        final int rcvId = mat.getRcv_id();
        final String transSerial = mat.getRcv_number();
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext());
        final View mtnPopupView = getLayoutInflater().inflate(R.layout.mrv_actions_popup, null);
        mBuilder.setView(mtnPopupView);
        mBuilder.setNegativeButton("Cancel", (dialogInterface, i) -> dialogInterface.cancel());

        final AlertDialog dialog = mBuilder.show();

        // Set the AlertDialog's width and height
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        // The size goes on the dialog's window after show(), copying the current attributes first
        // so only width and height change.
        layoutParams.width = UiHelper.dpsToPixel(getContext(), 250); // width in dp, converted to pixels
        layoutParams.height = UiHelper.dpsToPixel(getContext(), 200); // height in dp, converted to pixels
        dialog.getWindow().setAttributes(layoutParams);

        // Buttons of the custom dialog layout
        Button btnItems = mtnPopupView.findViewById(R.id.btnItems);
        Button btnApproval = mtnPopupView.findViewById(R.id.btnApproval);
        Button btnPreview = mtnPopupView.findViewById(R.id.btnPreview);
        if (!pdfUrl.isEmpty()) {
            btnPreview.setText("View PDF");
        }

        btnItems.setOnClickListener(view -> {
            showItems(rcvId, transSerial);
            dialog.dismiss();
        });

        btnApproval.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), EApprovalActivity.class);
            intent.putExtra("activity_id", AppActivityID.TYPE_MAT_TRANSFER_RECV);

            intent.putExtra("trans_id", rcvId);
            intent.putExtra("trans_no", transSerial);

            // A non-empty apprv_complt_date counts as approval done: "" gives false, and any date
            // text gives true.
            int pdfGen = mat.getApprv_complt_date().isEmpty() ? 0 : 1;
            intent.putExtra("approval_completed", pdfGen == 1);
            intent.putExtra("approval_pdf_url", pdfUrl);
            startActivity(intent);
            dialog.dismiss();
        });

        btnPreview.setOnClickListener((view -> {
            // Without a completed approval or a PDF address, the preview falls back to the web
            // report for this record, passing report type 6 unchanged.
            if (mat.getApprv_complt_date().isEmpty() || pdfUrl.isEmpty()) {
                String reportUrl = WebReportUrl.getWebReportUrl(getContext(), projectId, 6, rcvId);
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("url", reportUrl);
                startActivity(intent);

            } else if (!pdfUrl.isEmpty()) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pdfUrl));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Chrome is tried first; if it is missing, the ActivityNotFoundException handler
                // clears the package so any app that views the address can take it.
                intent.setPackage("com.android.chrome");  // Open in Chrome if available
                try {
                    startActivity(intent);

                } catch (ActivityNotFoundException e) {
                    // Chrome isn't installed, so open in any available browser
                    intent.setPackage(null);
                    startActivity(intent);
                }
            }
            dialog.dismiss();
        }));
    }

    /**
     * Only approved records cost a network call; the popup is built inside the callback, so it
     * appears once the response arrives.
     */
    private void findPdfUrlAndShowSelection(final MTNRcvMaster mat) {

        if (mat.getApprv_complt_date().isEmpty()) {
            // not approved, so just show the popup options and don't fetch any PDF
            showSelectAction(mat, "");
            return;
        }

        int activityFormatId = AppActivityID.getFormatId(AppActivityID.TYPE_MAT_TRANSFER_RECV);
        GetAsyncTask getTask = new GetAsyncTask(getContext(), result -> {
            try {
                // Quotes and newlines are stripped, and the result counts as a PDF address only if
                // it then starts with http, in any case; a quoted string with a trailing newline
                // becomes its bare text.
                if (!TextHelper.isNullOrEmptyOrSpace(result) && result.replace("\"", "")
                        .replace("\n", "")
                        .toLowerCase()
                        .startsWith("http")) {

                    String approvalPdfUrl = result.replace("\"", "")
                            .replace("\n", "");
                    showSelectAction(mat, approvalPdfUrl);  // got pdf url, so pass this to popup
                } else {
                    // we dont have the pdf url, so pass blank
                    showSelectAction(mat, "");
                }
            } catch (Exception ex) {
                // If building the popup throws, the message is shown as a toast and no popup
                // appears.
                Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        String url = EApprovalUrls.getPdfUrl(getContext(), this.projectId, activityFormatId, mat.getRcv_id());
        getTask.execute(url);
    }

    /**
     * Set by onActivityResult and read by fetchItems(true) to open the new record once the list
     * reloads.
     */
    private int newTransId = 0;
    private String newTransSerial = "";
    public static final int ADD_TRANS_REQUEST_CODE = 1000;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the add form's request code with RESULT_OK reloads; a missing id extra leaves
        // newTransId at 0.
        if (requestCode == ADD_TRANS_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // callback for creation of new transmittal
            this.newTransId = data.getIntExtra("new_trans_id", 0);
            this.newTransSerial = data.getStringExtra("new_trans_no");

            this.fetchItems(true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showAddNewTrans() {
        MtnRcvAddFragment mtAddFormFragment = MtnRcvAddFragment.newInstance(this.subconId, this.subconName, this.subconShortName);
        // Links the form to this fragment under ADD_TRANS_REQUEST_CODE, so the form can return its
        // result to onActivityResult.
        mtAddFormFragment.setTargetFragment(this, ADD_TRANS_REQUEST_CODE);
        ((ActiveDeviceActivity) getActivity()).showFragment(mtAddFormFragment, "MTN Receive");
    }

    private void showItems(int rcvId, String rcvSerial) {
        // The last argument is passed as false here.
        MRVItemsFragment mrvItemsFragment = MRVItemsFragment.newInstance(rcvId, rcvSerial, this.subconId, false);
        ((ActiveDeviceActivity) getActivity()).showFragment(mrvItemsFragment, "MTN Receive");
    }

    /**
     * A blank or whitespace-only keyword restores the first 100 records; anything else searches
     * all of them.
     */
    private void searchMRV(String keyword) {
        if (keyword.trim().isEmpty()) {
            this.showTop100();
        } else {
            this.filterMRVs(keyword);
        }
    }

    private void filterMRVs(String keyword) {
        filteredTransmittals.clear();
        itemsList.clear();

        // Case-insensitive substring match on the receive number across every loaded record, with
        // no 100 limit; for example "12" matches "MR-0123".
        List<MTNRcvMaster> matching = allTransmittals.stream()
                .filter(item -> item.getRcv_number().toLowerCase().contains(keyword.toLowerCase()))
                .collect(Collectors.toList());
        for (final MTNRcvMaster mat : matching) {
            addItemToFilteredItems(mat);
        }

        adapter.notifyDataSetChanged();
    }

    private void showTop100() {
        filteredTransmittals.clear();
        itemsList.clear();
        // With 250 records only the first 100 show; with 40, all 40; with none, subList(0, 0)
        // gives an empty list.
        int maxCount = Math.min(allTransmittals.size(), 100);
        for (final MTNRcvMaster mat : allTransmittals.subList(0, maxCount)) {
            addItemToFilteredItems(mat);
        }
        adapter.notifyDataSetChanged();
    }

    private void fetchItems(final boolean showAddedItem) {
        // The callback runs when the response arrives, so everything below sees the freshly loaded
        // list.
        GetAsyncTask getTask = new GetAsyncTask(getActivity(), result -> {
            // Clearing and notifying before parsing means a failed parse leaves an empty list
            // rather than stale rows. The error is printed and shown to the user.
            allTransmittals.clear();
            itemsList.clear();
            adapter.notifyDataSetChanged();
            try {
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);

                    MTNRcvMaster mat = new MTNRcvMaster();
                    mat.updateFromJson(obj);
                    allTransmittals.add(mat);
                }

                // Any search text still in the SearchView is not applied again; the view resets to
                // the first 100.
                showTop100();

                // After a new transmittal is saved, its items open once the reload finishes, using
                // the number stored in onActivityResult and the id of the row with that number.
                if (showAddedItem) {
                    // The loop does not stop at a match, so the last record with that number
                    // supplies the id; with no match, the id from onActivityResult stays.
                    for (MTNRcvMaster mat : allTransmittals) {
                        if (mat.getRcv_number().equals(newTransSerial)) {
                            newTransId = mat.getRcv_id();
                        }
                    }
                    // Runs even if the number was not found, using whatever newTransId then holds.
                    showItems(newTransId, newTransSerial);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                if (getContext() != null) {
                    Toast.makeText(getContext(), "Could not load the MTN Receive list: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Both the project and the subcontractor scope the request, so records from another
        // subcontractor never enter allTransmittals.
        String url = MTNReceiveUrls.getMasterUrl(getContext(), this.projectId, this.subconId);
        getTask.execute(url);
    }

    private void addItemToFilteredItems(final MTNRcvMaster mat) {
        // add entry to list to display
        filteredTransmittals.add(mat);

        // The icon marks approval state: records with a completion date get the PDF icon, and the
        // rest get the green arrow.
        int iconId = mat.getApprv_complt_date().isEmpty() ? R.drawable.nextgreen : R.drawable.pdf_icon;

        ImageAndTextItemModel item = new ImageAndTextItemModel(MenuItemType.SpoolPiece, mat.getRcv_number(), iconId);
        // The row id is set to the record's receive id, and the subtitle is left blank.
        item.setId(mat.getRcv_id());
        item.setSubTitle("");
        itemsList.add(item);
    }
}
