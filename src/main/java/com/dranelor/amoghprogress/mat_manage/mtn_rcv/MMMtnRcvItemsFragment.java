/*
 * Shows the items of one MTN receive record and lets the user delete them. onCreate reads the
 * record id and number from the arguments and registers for results under ADD_ITEM_REQUEST_CODE.
 * onCreateView builds the list and calls fetchItems, which downloads and sorts the items and turns
 * them into rows. mtnItems and listItems are kept in the same order, so one list position indexes
 * both when deleting. Any result posted under the key reaches onFragmentResult, which reloads the
 * list.
 */
package com.dranelor.amoghprogress.mat_manage.mtn_rcv;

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
import androidx.fragment.app.FragmentResultListener;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dranelor.amoghapiandroid.common.MenuItemType;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.helper.TextHelper;
import com.dranelor.amoghapiandroid.mat_mng_db.mtn_rcv.MMMtnRcvItem;
import com.dranelor.amoghapiandroid.mat_mng_db.mtn_rcv.MMMtnReceiveUrls;
import com.dranelor.amoghapiandroid.web_api.DeleteAsyncTask;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.adapters.ImageItemListAdapter;
import com.dranelor.amoghprogress.mat_manage.transfer.MMTransferAddItemFragment;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

public class MMMtnRcvItemsFragment extends Fragment
    implements FragmentResultListener {
  /**
   * A result key, not a numeric code: any result set under this key on the parent fragment manager
   * reloads the items.
   */
  public static final String ADD_ITEM_REQUEST_CODE = "Add_new_item";

  ListView list;
  ImageItemListAdapter adapter;
  FloatingActionButton fab;
  private String wsToken = "";
  private int projectId = 0;
  private int transfId = 0;
  private String transfNo = "";
  private int subconId = 0;
  /**
   * Items in display order; index i here matches row i of listItems and of the list view.
   */
  ArrayList<MMMtnRcvItem> mtnItems = new ArrayList<>();
  ArrayList<ImageAndTextItemModel> listItems = new ArrayList<>();
  View fragmentView = null;
  TextView txtListTitle;

  public MMMtnRcvItemsFragment() {
  }

  public static MMMtnRcvItemsFragment newInstance(int rcvId, String rcvNo, int subconId) {
    var fragment = new MMMtnRcvItemsFragment();
    var args = new Bundle();
    args.putInt("mrv_id", rcvId);
    args.putString("mrv_no", rcvNo);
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
    // Registered with this fragment as lifecycle owner, so results are delivered only while it is
    // at least started, and the listener is dropped when it is destroyed.
    getParentFragmentManager().setFragmentResultListener(ADD_ITEM_REQUEST_CODE
        , this, this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    var activity = getActivity();
    // The title is the record number cut by TextHelper.shortenText with a limit of 20 so it fits
    // the action bar.
    String title = TextHelper.shortenText(transfNo, 20);
    if (activity instanceof ActiveDeviceActivity)
      ((ActiveDeviceActivity) activity).setActionBarTitle(title);
    // A cached view is returned as is, without refetching; new items then appear only through
    // onFragmentResult.
    if (fragmentView != null) {
      return fragmentView;
    }
    fragmentView = inflater.inflate(R.layout.fragment_mtn_rcv_items_mm, container, false);
    var project = SettingsUtility.getProject(getActivity());
    projectId = project.projectId;
    wsToken = SettingsUtility.getWebServiceToken(getContext());

    txtListTitle = (TextView) fragmentView.findViewById(R.id.txtListTitle);
    setItemsCountTextView();
    list = (ListView) fragmentView.findViewById(R.id.listview);
    adapter = new ImageItemListAdapter(getActivity(), listItems);
    list.setAdapter(adapter);
    fab = (FloatingActionButton) fragmentView.findViewById(R.id.fab);
    fab.hide();
    // Each row gets a delete button whose clicks go to deleteRow with the clicked button.
    adapter.setShowDelete(true);
    adapter.setDeleteRowListener(this::deleteRow);
    fab.setOnClickListener(view -> showAddItem());
    fetchItems();
    return fragmentView;
  }

  /**
   * Shows the row count, for example Total (3), or No items added when the list is empty;
   * Locale.US keeps the digits in Western form.
   */
  private void setItemsCountTextView() {
    String txtListTitle1;
    if (listItems.size() > 0)
      txtListTitle1 = String.format(Locale.US, "Total (%d)", listItems.size());
    else
      txtListTitle1 = "No items added";
    txtListTitle.setText(txtListTitle1);
  }

  /**
   * Asks for confirmation and deletes the row of the clicked delete button
   *
   * @param v The button that was clicked
   */
  public void deleteRow(final View v) {
    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle("Delete");
    builder.setMessage("Delete item?");
    builder.setPositiveButton("YES", (dialog, which) -> {
      dialog.dismiss();
      // get the row the clicked button is in
      View vv = (View) v.getParent();
      int position = list.getPositionForView(vv);
      var item = mtnItems.get(position);
      // The row is removed locally right away, without waiting for the server; the server reply
      // only decides which toast appears.
      deleteFromServer(item);
      mtnItems.remove(position);
      listItems.remove(position);
      adapter.notifyDataSetChanged();
      setItemsCountTextView();
    });
    builder.setNegativeButton("NO", (dialog, which) -> {
      dialog.dismiss();
    });
    AlertDialog alert = builder.create();
    alert.show();

  }

  private void deleteFromServer(MMMtnRcvItem item) {
    var url = MMMtnReceiveUrls.deleteMatItemUrl(getContext(), projectId, transfId, item.rcv_item_id);
    var task = new DeleteAsyncTask(getActivity(), resp -> {
      try {
        // HTTP 200 counts as success; any other code, such as 404, shows Failed to delete Item!,
        // Response: 404.
        var msg = resp == HttpURLConnection.HTTP_OK ? "Item deleted!" : "Failed to delete Item!, Response: " + resp;
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    });
    task.execute(url);
  }

  private ActiveDeviceActivity getMainActivity() {
    return ((ActiveDeviceActivity) getActivity());
  }

  private void showAddItem() {
    var transferItemsFragment = MMTransferAddItemFragment.newInstance(transfId, transfNo);
    getMainActivity().showFragment(transferItemsFragment, "Mat Transfer Items");
  }

  /**
   * Parses into a separate list first, so bad JSON leaves the current items on screen and only
   * shows a toast.
   */
  private void fetchItems() {
    var getTask = new GetAsyncTask(getActivity(), result -> {
      try {
        // Once we have an instance of JSONArray, we can count the length of
        // the array using {@code length()} method.
        JSONArray jsonArray = new JSONArray(result);
        var fetchedItems = new ArrayList<MMMtnRcvItem>();
        for (int i = 0; i < jsonArray.length(); i++) {
          var transItem = MMMtnRcvItem.fromJson(jsonArray.getJSONObject(i));
          fetchedItems.add(transItem);
        }
        mtnItems.clear();
        listItems.clear();
        mtnItems.addAll(fetchedItems);
        // Sorts by mat_code1 as a number, ascending, so 12 comes before 100, which plain text
        // order would reverse. List.sort is stable, so items with equal numbers keep their server
        // order.
        mtnItems.sort((a, b) -> {
          var num1 = TextHelper.convertToInt(a.mat_code1);
          var num2 = TextHelper.convertToInt(b.mat_code1);
          if (num1 == num2) {
            return 0;
          }
          if (num1 > num2) {
            return 1;
          }
          return -1;
        });

        for (var transItem : mtnItems) {
          addItem(transItem);
        }
        setItemsCountTextView();
        adapter.notifyDataSetChanged();
        setItemsCountTextView();
      } catch (Exception e) {
        e.printStackTrace();
        if (getActivity() != null)
          Toast.makeText(getActivity(), "Failed to load items!", Toast.LENGTH_SHORT).show();
      }
    });
    var url = MMMtnReceiveUrls.getItemsUrl(getContext(), projectId, transfId);
    getTask.execute(url);
  }

  private void addItem(MMMtnRcvItem transItem) {
    // The row title is the material code, the row id is rcv_item_id, and the subtitle reads like
    // Paint:P1 ,H#:H7 ,QTY:5, built from the paint system, heat number and received quantity.
    var model = new ImageAndTextItemModel(MenuItemType.BasicItem, transItem.mat_code1, 0);
    model.setId(transItem.rcv_item_id);
    model.setSubTitle("Paint:" + transItem.paint_sys + " ,H#:" + transItem.heat_no +
        " ,QTY:" + transItem.rcv_qty
    );
    listItems.add(model);
  }

  @Override
  public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
    fetchItems();
  }
}
