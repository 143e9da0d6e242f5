/*
 * Shows the MRIR records of one project and subcontractor, loaded from the server, and lets the
 * user search them and open the items, approval or report of a record. fetchMIRs fills
 * allTransmittals sorted by number. showTop100 or filterMIRs then rebuild filteredTransmittals and
 * itemsList together, so a tapped row position picks the matching record. A tap goes through
 * findPdfUrlAndShowSelection, which fetches a PDF URL only for approved records, and then to the
 * action dialog in showSelectAction. A fragment result under ADD_TRANS_REQUEST_CODE makes the list
 * load again.
 */
package com.dranelor.amoghprogress.mat_piping.mrir;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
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
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuHost;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dranelor.amoghapiandroid.common.MenuItemType;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.helper.TextHelper;
import com.dranelor.amoghapiandroid.mat_piping.mrir.MRIRMaster;
import com.dranelor.amoghapiandroid.mat_piping.mrir.MrirUrls;
import com.dranelor.amoghapiandroid.url_helper.EApprovalUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.adapters.ImageItemListAdapter;
import com.dranelor.amoghprogress.common.AppActivityID;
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

public class MRIRFragment extends Fragment implements FragmentResultListener {

  public static final String MRIR_TYPE_KEY = "mrir_type_id";
  /**
   * Request key registered on the parent fragment manager; any result under it reloads the list.
   */
  public static final String ADD_TRANS_REQUEST_CODE = "add_new_mrir";
  public static final String NEW_MRIR_NO_KEY = "new_mrir_no";

  private View fragmentView;
  private MenuProvider menuProvider;
  int mrirTypeId = 0;
  int projectId = 0;
  int subconId = 0;
  String subconName = "";
  String subconShortName = "";
  /**
   * Full server list, sorted case-insensitively by MIR number; searches always filter this list,
   * never the shown subset.
   */
  ArrayList<MRIRMaster> allTransmittals = new ArrayList<>();
  /**
   * Kept index-for-index with itemsList, because both are filled only by addItemToFilteredItems,
   * so a ListView position is valid here.
   */
  List<MRIRMaster> filteredTransmittals = new ArrayList<>();
  ListView list;
  ImageItemListAdapter adapter;
  /**
   * Rows shown by the adapter; the code clears and refills this list in place, then calls
   * notifyDataSetChanged.
   */
  ArrayList<ImageAndTextItemModel> itemsList = new ArrayList<>();
  FloatingActionButton fab;

  public MRIRFragment() {
    // Required empty public constructor
  }

  /**
   * The argument keys must match the ones read back in onCreate.
   */
  public static MRIRFragment newInstance(int mrirTypeId, int subconId, String subconName, String subconShortName) {
    MRIRFragment fragment = new MRIRFragment();
    Bundle args = new Bundle();
    args.putInt(MRIR_TYPE_KEY, mrirTypeId);
    args.putInt("subcon_id", subconId);
    args.putString("subcon_name", subconName);
    args.putString("subcon_short_name", subconShortName);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without arguments the ids stay 0 and the names stay empty.
    if (getArguments() != null) {
      mrirTypeId = getArguments().getInt(MRIR_TYPE_KEY);
      subconId = getArguments().getInt("subcon_id");
      subconName = getArguments().getString("subcon_name");
      subconShortName = getArguments().getString("subcon_short_name");
    }
    // Uses this fragment as the lifecycle owner, so results are delivered only while it is at
    // least started.
    getParentFragmentManager().setFragmentResultListener(ADD_TRANS_REQUEST_CODE, this, this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    final FragmentActivity parentActivity = getActivity();
    if (parentActivity instanceof ActiveDeviceActivity) {
      ActiveDeviceActivity ada = (ActiveDeviceActivity) parentActivity;
      ada.setActionBarTitle("MRIR");
    }

    // The view is cached, so returning from the back stack reuses the existing list instead of
    // fetching again. The title and the menu are set before this return so they are reapplied
    // every time.
    addMenuProvider();
    if (this.fragmentView != null)
      return this.fragmentView;

    this.fragmentView = inflater.inflate(R.layout.fragment_mrir, container, false);
    // projectId is read only on the first view creation; every later fetch reuses it.
    projectId = SettingsUtility.getProject(parentActivity).projectId;
    list = this.fragmentView.findViewById(R.id.listview);
    this.adapter = new ImageItemListAdapter(parentActivity, itemsList);
    list.setAdapter(this.adapter);
    // The position indexes filteredTransmittals, which matches the adapter rows as long as both
    // lists are rebuilt together.
    list.setOnItemClickListener((parent, view, position, id) ->
      findPdfUrlAndShowSelection(filteredTransmittals.get(position))
    );

    fab = this.fragmentView.findViewById(R.id.fab);
    // Adding records is possible only when the spool-move edit setting is on; otherwise the button
    // is hidden.
    if (SettingsUtility.getSpoolMoveEditEnabled(parentActivity)) {
      fab.setOnClickListener(v -> showAddNewTrans());
    } else {
      fab.hide();
    }

    // Runs only on the first creation, because the cached view returns earlier.
    fetchMIRs();
    return this.fragmentView;
  }

  /**
   * Each call creates a new provider bound to the view lifecycle, shown only while RESUMED,
   * because onCreateView calls it even when the view is reused.
   */
  private void addMenuProvider() {
    MenuHost menuHost = requireActivity();
    LifecycleOwner owner = getViewLifecycleOwner();
    menuProvider = new MenuProvider() {
      @Override
      public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        // Add menu items here
        menuInflater.inflate(R.menu.search_menu, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) item.getActionView();
        // Both submit and every text change run the search, so the list filters as the user types.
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
        // Returning false leaves menu selections to other handlers.
        return false;
      }
    };
    menuHost.addMenuProvider(menuProvider, owner, Lifecycle.State.RESUMED);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Removes the provider from the last addMenuProvider call; the next onCreateView adds a fresh
    // one.
    if (menuProvider != null)
      requireActivity().removeMenuProvider(menuProvider);
  }

  private ActiveDeviceActivity getMainActivity() {
    return (ActiveDeviceActivity) getActivity();
  }

  /**
   * pdfUrl is empty unless an approved PDF URL was found; a non-empty value renames Preview to
   * "View PDF" and is passed on to approval and preview.
   */
  private void showSelectAction(MRIRMaster mrir, String pdfUrl) {
    final int mirId = mrir.getMir_id();
    final String mirNo = mrir.getMir_no();

    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
    final View popupInputDialogView = getLayoutInflater()
            .inflate(R.layout.mrir_actions_popup, null);
    alertDialogBuilder.setView(popupInputDialogView);
    alertDialogBuilder
            .setNegativeButton("Cancel",
                    (dialog, id) -> dialog.cancel());
    final AlertDialog alertDialog = alertDialogBuilder.show();
    // The transparent window background lets the popup layout draw its own background; the window
    // is then fixed at 250 by 200 dp, converted to pixels.
    alertDialog.getWindow()
            .setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
    lp.copyFrom(alertDialog.getWindow()
            .getAttributes());
    int dialogWidth = UiHelper.dpsToPixel(getContext(), 250);
    int dialogHeight = UiHelper.dpsToPixel(getContext(), 200);
    lp.width = dialogWidth;
    lp.height = dialogHeight;
    alertDialog.getWindow().setAttributes(lp);

    Button btnItems = popupInputDialogView.findViewById(R.id.btnItems);
    Button btnApproval = popupInputDialogView.findViewById(R.id.btnApproval);
    Button btnPreview = popupInputDialogView.findViewById(R.id.btnPreview);

    if (!pdfUrl.isEmpty()) {
      btnPreview.setText("View PDF");
    }

    btnItems.setOnClickListener(v ->
    {
      showItems(mirId, mirNo);
      alertDialog.dismiss();
    });

    // Approval is available only for MRIR type 2; for other types the button is disabled and
    // dimmed.
    if (mrirTypeId == 2) {
      btnApproval.setOnClickListener(v ->
      {
        Intent intent = new Intent(getContext(), EApprovalActivity.class);
        intent.putExtra("activity_id", AppActivityID.TYPE_MRIR_INSP);
        intent.putExtra("trans_id", mirId);
        intent.putExtra("trans_no", mirNo);
        // Approval counts as completed when the record has a non-empty completion date.
        intent.putExtra("approval_completed", !mrir.getApprv_complt_date().isEmpty());
        intent.putExtra("approval_pdf_url", pdfUrl);
        startActivity(intent);
        alertDialog.dismiss();
      });
    } else {
      btnApproval.setEnabled(false);
      UiHelper.disableView(btnApproval);
    }

    btnPreview.setOnClickListener(v ->
    {
      showPreviewReport(mrir, pdfUrl, mirId);
      alertDialog.dismiss();
    });
  }

  /**
   * The PDF is opened only when the record is approved and a URL is known; otherwise the server
   * web report for this MIR is shown in WebViewActivity.
   */
  private void showPreviewReport(MRIRMaster mrir, String approvalPdfUrl, int mirId) {
    if (!mrir.getApprv_complt_date().isEmpty() && !approvalPdfUrl.isEmpty()) {
      Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(approvalPdfUrl));
      urlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // Chrome is tried first; if it is not installed, the catch clears the package so any app
      // that can view the URL may open it.
      urlIntent.setPackage("com.android.chrome");
      try {
        startActivity(urlIntent);
      } catch (ActivityNotFoundException ex) {
        urlIntent.setPackage(null);
        startActivity(urlIntent);
      }
    } else {
      String url = WebReportUrl.getWebReportUrl(getContext(), projectId, 2, mirId);
      Intent intent = new Intent(getContext(), WebViewActivity.class);
      intent.putExtra("url", url);
      startActivity(intent);
    }
  }

  /**
   * Unapproved records open the dialog at once. Approved ones wait for an asynchronous URL lookup,
   * and the dialog appears from its callback.
   */
  private void findPdfUrlAndShowSelection(MRIRMaster mrir) {
    if (mrir.getApprv_complt_date().isEmpty()) {
      showSelectAction(mrir, "");
      return;
    }

    final int formatId = AppActivityID.getFormatId(AppActivityID.TYPE_MRIR_INSP);
    GetAsyncTask getPdfUrlTask = new GetAsyncTask(getContext(), result -> {
      String pdfUrl;
      try {
        if (TextHelper.isNullOrEmptyOrSpace(result)) {
          showSelectAction(mrir, "");
          return;
        }

        // Quotes and line breaks are removed, so a JSON-quoted string body becomes the bare URL.
        // Blank results and text not starting with "http" in any case give an empty URL.
        pdfUrl = result.replace("\"", "").replace("\n", "");
        if (!pdfUrl.toLowerCase().startsWith("http")) {
          showSelectAction(mrir, "");
          return;
        }
        showSelectAction(mrir, pdfUrl);
      } catch (Exception e) {
        // Any error while building the dialog is shown as a toast.
        Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
      }
    });

    String getPdfUrl;
    getPdfUrl = EApprovalUrls.getPdfUrl(getContext(), projectId, formatId, mrir.getMir_id());
    getPdfUrlTask.execute(getPdfUrl);
  }

  private void showAddNewTrans() {
    getMainActivity().showFragment(MRIRAddFragment.newInstance(subconId, subconName, subconShortName), "MRIR");
  }

  private void showItems(int mirId, String mirNo) {
    getMainActivity().showFragment(MRIRItemsFragment.newInstance(mirId, mirNo, subconId), "MRIR Items");
  }

  /**
   * A blank or whitespace-only query restores the default first-100 view instead of matching every
   * record.
   */
  private void searchMRV(String query) {
    if (query.trim().isEmpty())
      showTop100();
    else
      filterMIRs(query);
  }

  /**
   * Case-insensitive substring match on the MIR number over all records, with no 100 limit; for
   * example "a1" matches "MIR-A10".
   */
  private void filterMIRs(String query) {
    filteredTransmittals.clear();
    itemsList.clear();

    List<MRIRMaster> filteredTrans = allTransmittals.stream()
            .filter(trans -> trans.getMir_no().toLowerCase().contains(query.toLowerCase()))
            .collect(Collectors.toList());

    for (MRIRMaster trans : filteredTrans) {
      addItemToFilteredItems(trans);
    }

    adapter.notifyDataSetChanged();
  }

  private void showTop100() {
    filteredTransmittals.clear();
    itemsList.clear();

    // Caps the view at 100 rows: 40 records show all 40, and 250 records show the first 100 in
    // sorted order.
    int _100th = allTransmittals.size() < 100 ? allTransmittals.size() : 100;
    List<MRIRMaster> top100Trans = allTransmittals.subList(0, _100th);
    for (MRIRMaster trans : top100Trans) {
      addItemToFilteredItems(trans);
    }

    adapter.notifyDataSetChanged();
  }

  /**
   * Clears the old data before parsing, so a failed parse leaves an empty list and a toast. After
   * success it shows the top 100 and drops any active search filter.
   */
  private void fetchMIRs() {
    GetAsyncTask asyncTask = new GetAsyncTask(getActivity(), result -> {
      allTransmittals.clear();
      itemsList.clear();
      adapter.notifyDataSetChanged();

      try {
        JSONArray arr = new JSONArray(result);
        for (int i = 0; i < arr.length(); i++) {
          JSONObject obj = arr.getJSONObject(i);
          MRIRMaster trans = new MRIRMaster();
          trans.updateFromJson(obj);
          allTransmittals.add(trans);
        }
        // Sorting here makes both the top-100 view and the filtered results appear in MIR-number
        // order.
        allTransmittals.sort((o1, o2) -> o1.getMir_no().compareToIgnoreCase(o2.getMir_no()));
        showTop100();
      } catch (Exception e) {
        e.printStackTrace();
        // The callback may arrive after the fragment is detached, when no context is left for a
        // toast.
        if (getContext() != null)
          Toast.makeText(getContext(), "Could not load MRIR list", Toast.LENGTH_LONG).show();
      }
    });

    String url = MrirUrls.mrirMasterUrl(getContext(), projectId, subconId);
    asyncTask.execute(url);
  }

  /**
   * The only place rows are added, so both parallel lists grow together. Approved records get the
   * PDF icon, the others the green arrow.
   */
  private void addItemToFilteredItems(MRIRMaster trans) {

    filteredTransmittals.add(trans);

    int approvedIconId = R.drawable.nextgreen;
    if (!trans.getApprv_complt_date().isEmpty()) {
      approvedIconId = R.drawable.pdf_icon;
    }

    ImageAndTextItemModel item = new ImageAndTextItemModel(MenuItemType.SpoolPiece,
            trans.getMir_no(), approvedIconId);
    item.setId(trans.getMir_id());
    item.setSubTitle("");
    itemsList.add(item);
  }

  @Override
  public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
    // The new record number is read but not used; the list is rebuilt by a full reload.
    if (requestKey.equals(ADD_TRANS_REQUEST_CODE)) {
      // new transaction created
      result.getString(NEW_MRIR_NO_KEY);
      fetchMIRs();
    }
  }
}
