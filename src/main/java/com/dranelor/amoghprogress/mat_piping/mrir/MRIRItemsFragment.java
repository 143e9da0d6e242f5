/*
 * Lists the items of one MRIR record and lets the user delete items or open the add-item screen.
 * fetchItems loads the items, sorts them by numeric item number and builds listItems. mrirItems
 * and listItems stay index-parallel, so the row position in deleteRow selects the matching server
 * item. The view is cached, so returning from the back stack does not reload, but any fragment
 * result delivered to onFragmentResult does.
 */
package com.dranelor.amoghprogress.mat_piping.mrir;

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
import com.dranelor.amoghapiandroid.mat_piping.mrir.MRIRItem;
import com.dranelor.amoghapiandroid.mat_piping.mrir.MrirUrls;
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

public class MRIRItemsFragment extends Fragment implements FragmentResultListener {

  public static final String ADD_ITEM_REQUEST_CODE = "Add_new_item";
  private String wsToken = "";
  private int projectId = 0;
  private int mrvId = 0;
  private String mrvNumber = "";
  private int subconId = 0;
  /**
   * Parallel to listItems; both are filled in the same order in fetchItems and trimmed at the same
   * index in deleteRow.
   */
  ArrayList<MRIRItem> mrirItems= new ArrayList<>();
  TextView txtListTitle;
  ListView list;
  ImageItemListAdapter adapter;
  ArrayList<ImageAndTextItemModel> listItems = new ArrayList<>();
  FloatingActionButton fab;
  public MRIRItemsFragment() {
    // Required empty public constructor
  }

  View fragmentView = null;

  /**
   * The argument keys must match the ones read in onCreate.
   */
  public static MRIRItemsFragment newInstance(int mrvId, String mrvNumber, int subconId) {
    MRIRItemsFragment fragment = new MRIRItemsFragment();
    Bundle args = new Bundle();
    args.putInt("mrv_id", mrvId);
    args.putString("mrv_no", mrvNumber);
    args.putInt("subcon_id", subconId);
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
    }
    // Registered with this fragment as the lifecycle owner on the parent fragment manager, so a
    // result from the add-item screen reaches onFragmentResult.
    getParentFragmentManager().setFragmentResultListener(ADD_ITEM_REQUEST_CODE, this, this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    final FragmentActivity parentActivity = getActivity();
    // The title is set on every onCreateView, before the cached view is returned, so it comes back
    // after back navigation.
    String title = TextHelper.shortenText(mrvNumber, 20);
    if(parentActivity instanceof ActiveDeviceActivity){
      ActiveDeviceActivity ada = (ActiveDeviceActivity)parentActivity;
      ada.setActionBarTitle(title);
    }

    if (this.fragmentView != null)
      return this.fragmentView;

    this.fragmentView =  inflater.inflate(R.layout.fragment_mrir_items, container, false);
    projectId = SettingsUtility.getProject(getActivity()).projectId;
    wsToken = SettingsUtility.getWebServiceToken(getContext());
    txtListTitle = this.fragmentView.findViewById(R.id.txtListTitle);
    // Called before the fetch, so the header reads "No items added" until the items arrive.
    setItemsCountTextView();
    list = this.fragmentView.findViewById(R.id.listview);
    this.adapter = new ImageItemListAdapter(getActivity(),listItems);
    list.setAdapter(this.adapter);
    fab = this.fragmentView.findViewById(R.id.fab);
    this.adapter.setShowDelete(true);
    // The adapter passes the tapped delete view, which deleteRow maps back to a row.
    this.adapter.setDeleteRowListener(this::deleteRow);

    fab.setOnClickListener(v -> showAddItem());

    fetchItems();
    return this.fragmentView;
  }

  /**
   * With three rows the header reads "Total (3)"; Locale.US keeps the digits in ASCII.
   */
  private void setItemsCountTextView(){
    if(listItems.size() > 0)
      txtListTitle.setText(String.format(Locale.US,"Total (%d)",listItems.size()));
    else
      txtListTitle.setText("No items added");
  }

  /**
   * Finds the row as the parent of the tapped view, then removes it locally at once without
   * waiting for the server; the server reply only produces a toast.
   */
  public void deleteRow(View v) {

    AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());

    builder1.setTitle("Delete");
    builder1.setMessage("Delete item?");
    builder1.setPositiveButton("YES", (dialog, which) -> {
      dialog.dismiss();
      int position = list.getPositionForView((View) v.getParent());
      // The item is read before the removals, and both lists drop the same index so they stay
      // aligned.
      MRIRItem mrvItem = mrirItems.get(position);
      deleteFromServer(mrvItem);
      mrirItems.remove(position);
      listItems.remove(position);
      adapter.notifyDataSetChanged();
      setItemsCountTextView();
    });

    builder1.setNegativeButton("NO", (dialog, which) -> dialog.dismiss());
    AlertDialog alert11 = builder1.create();
    alert11.show();
  }

  /**
   * The callback receives an HTTP status code: 200 counts as success, and any other code is shown
   * in the toast.
   */
  private void deleteFromServer(MRIRItem mrirItem){
    String url = MrirUrls.deleteMrirItemUrl(getContext(), projectId, mrvId, mrirItem.getMir_item_id());
    DeleteAsyncTask createTask = new DeleteAsyncTask(getActivity(), result -> {
      try {

        String message;
        if (result == 200) {
          message = "MRIR Item deleted!";
        } else {
          message = "Failed to delete MRV Item!, Response: " + result;
        }
        Toast.makeText(getActivity(), message,Toast.LENGTH_SHORT).show();
      } catch (Exception e) {
        e.printStackTrace();
      }
    });
    createTask.execute(url);
  }

  private ActiveDeviceActivity getMainActivity(){
    return (ActiveDeviceActivity) getActivity();
  }

  private void showAddItem(){
    getMainActivity().showFragment(MRIRAddItemFragment.newInstance(mrvId, mrvNumber), "MRIR Items");
  }

  /**
   * Clears both lists first, so a failed load leaves an empty list, the "No items added" header
   * and a toast.
   */
  private void fetchItems(){
    GetAsyncTask getTransTask = new GetAsyncTask(getActivity(), result -> {
      mrirItems.clear();
      listItems.clear();
      adapter.notifyDataSetChanged();
      try {
        JSONArray arr = new JSONArray(result);
        for (int i = 0; i < arr.length(); i++) {
          JSONObject obj = arr.getJSONObject(i);
          MRIRItem transItem = new MRIRItem();
          transItem.updateFromJson(obj);
          mrirItems.add(transItem);
        }

        // Compares item numbers as integers, so "2" sorts before "10", which a string comparison
        // would reverse.
        mrirItems.sort((o1, o2) -> {
          int mir_item1 = TextHelper.convertToInt(o1.getMir_item());
          int mir_item2 = TextHelper.convertToInt(o2.getMir_item());
          if (mir_item1 == mir_item2) {
            return 0;
          } else if (mir_item1 > mir_item2) {
            return 1;
          }
          return -1;
        });
        for (MRIRItem transItem : mrirItems) {
          addItem(transItem);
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
          Toast.makeText(getActivity(), "Failed to load MRIR items", Toast.LENGTH_SHORT).show();
      }
    });
    String url = MrirUrls.mrirItemsUrl(getContext(), projectId, mrvId);
    getTransTask.execute(url);
  }

  private void addItem(MRIRItem transItem) {
    ImageAndTextItemModel item = new ImageAndTextItemModel(MenuItemType.BasicItem, transItem.getMat_code1(), 0);
    item.setId(transItem.getMir_item_id());
    String subTitle = "MRIR Item:" + transItem.getMir_item() + " ," + "PO Item:" + transItem.getPo_item();
    item.setSubTitle(subTitle);
    listItems.add(item);
  }

  /**
   * Reloads for any delivered result; only ADD_ITEM_REQUEST_CODE is registered, so only the
   * add-item screen triggers it.
   */
  @Override
  public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
    fetchItems();
  }
}
