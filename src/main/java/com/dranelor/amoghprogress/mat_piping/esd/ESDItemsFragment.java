/*
 * Shows the items of one ESD record in a list loaded from a web service, and lets the user delete
 * items or open an add-item screen unless the fragment is read-only. onCreate reads the arguments
 * set by newInstance, and onCreateView builds the list, binds the adapter to listItems and calls
 * fetchItems. fetchItems rebuilds esdItems and listItems from the JSON response so that each index
 * refers to the same item in both lists. Items are added in another fragment; when it posts a
 * result under ADD_ITEM_REQUEST_CODE to the parent fragment manager, onFragmentResult reloads the
 * list.
 */
package com.dranelor.amoghprogress.mat_piping.esd;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentResultListener;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dranelor.amoghapiandroid.common.MenuItemType;
import com.dranelor.amoghapiandroid.esd.ESDItem;
import com.dranelor.amoghapiandroid.esd.EsdUrls;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.helper.TextHelper;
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

public class ESDItemsFragment extends Fragment implements FragmentResultListener {
    /**
     * Result key shared with the add-item screen; any result posted under it makes this fragment
     * refetch its items.
     */
    public static final String ADD_ITEM_REQUEST_CODE = "Add_new_item";

    private boolean isReadOnly=false;

    private String wsToken="";
    private int projectId=0;

    private int esdId=0;
    private String esdNumber="";
    String esdSource="";
    private int subconId=0;

    /**
     * Index-aligned with listItems: position i in both lists is the same item, which deleteRow
     * relies on when removing a row.
     */
    ArrayList<ESDItem> esdItems=new ArrayList<>();
    ArrayList<ImageAndTextItemModel> listItems=new ArrayList<>();

    TextView txtListTitle;

    ListView list;
    ImageItemListAdapter adapter;
    FloatingActionButton fab;

    /**
     * The ESD id and number travel under the keys "mrv_id" and "mrv_no", and onCreate reads them
     * back under those same keys, so a key change must be made in both places.
     */
    public static ESDItemsFragment newInstance(int mrvId,String mrvNo,int subconId,String esdSource,boolean isReadOnly){
        ESDItemsFragment fragment=new ESDItemsFragment();
        Bundle args=new Bundle();
        args.putInt("mrv_id", mrvId);
        args.putString("mrv_no", mrvNo);
        args.putInt("subcon_id", subconId);
        args.putString("esd_source",esdSource);
        args.putBoolean("is_read_only",isReadOnly);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        if(getArguments()!=null){
            esdId=getArguments().getInt("mrv_id");
            esdNumber=getArguments().getString("mrv_no");
            subconId=getArguments().getInt("subcon_id");
            esdSource=getArguments().getString("esd_source");
            isReadOnly=getArguments().getBoolean("is_read_only");
        }
        getParentFragmentManager().setFragmentResultListener(ADD_ITEM_REQUEST_CODE,this,this);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parentViewGroup, Bundle savedInstanceState) {
        String title= TextHelper.shortenText(esdNumber,20);

        FragmentActivity activity=getActivity();
        // The title is set only when the host is ActiveDeviceActivity, and it is set before the
        // cached-view check so it is applied again each time the view is requested.
        if(activity instanceof ActiveDeviceActivity){
            ((ActiveDeviceActivity) activity).setActionBarTitle(title);
        }

        // On a later call, such as a return from the back stack, the view inflated earlier is
        // returned as is, so the adapter, listeners and initial fetch are set up only once.
        if(fragmentView!=null)
            return fragmentView;

        fragmentView = layoutInflater.inflate(R.layout.fragment_esd_items, parentViewGroup, false);

        projectId = SettingsUtility.getProject(getActivity()).projectId;
        wsToken= SettingsUtility.getWebServiceToken(getContext());

        txtListTitle=(TextView)fragmentView.findViewById(R.id.txtListTitle);

        // listItems is still empty at this point, so the title reads "No items added" until the
        // fetch completes.
        setItemsCountTextView();

        list=(ListView)fragmentView.findViewById(R.id.listview);
        adapter=new ImageItemListAdapter(getActivity(),listItems);
        list.setAdapter(adapter);
        fab=(FloatingActionButton)fragmentView.findViewById(R.id.fab);

        // In read-only mode the add button is hidden and the adapter's delete buttons are never
        // enabled.
        if(isReadOnly){
            fab.setVisibility(View.GONE);
        }
        else{
            adapter.setShowDelete(true);
            adapter.setDeleteRowListener((v)->deleteRow(v));

            fab.setOnClickListener((view)->{
                showAddItem();
            });
        }

        fetchItems();
        return fragmentView;
    }

    @Override
    public void onFragmentResult(String resultKey, Bundle result) {
        fetchItems();
    }

    /**
     * Three items give "Total (3)"; Locale.US fixes the digit format regardless of device locale.
     */
    private void setItemsCountTextView() {
        if(listItems.size()>0)
            txtListTitle.setText(String.format(Locale.US,"Total (%d)", listItems.size()));
        else
            txtListTitle.setText("No items added");
    }

    View fragmentView=null;

    public void deleteRow(final View view){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle("Delete");
        alertDialogBuilder.setMessage("Delete item?");
        alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The delete listener gets a view inside the row, and its parent is the row
                // itself, whose list position indexes both esdItems and listItems.
                int position = list.getPositionForView((View)view.getParent());
                // The server delete runs asynchronously, while the local rows are removed at once.
                // A failed delete only shows a toast, and the item reappears on the next fetch.
                deleteFromServer(esdItems.get(position));
                esdItems.remove(position);
                listItems.remove(position);
                adapter.notifyDataSetChanged();
                setItemsCountTextView();
            }
        });

        alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog unitsDialog =alertDialogBuilder.create();
        unitsDialog.show();
    }

    private void deleteFromServer(ESDItem esdItem) {
        // The delete URL is built from the project, the ESD id and the item's excp_item_id.
        String url= EsdUrls.deleteEsdItemUrl(getContext(),projectId,esdId,esdItem.getExcp_item_id());

        DeleteAsyncTask task=new DeleteAsyncTask(getActivity(), new DeleteAsyncTask.AsyncResponse() {
            @Override
            public void processFinish(Integer response) {
                try {
                    String message;
                    // Only status 200 counts as success; any other code, for example 404, shows
                    // "Failed to delete ESD Item!, Response: 404".
                    if (response == 200){
                        message = "ESD Item deleted!" ;
                    }
                    else {
                        message = "Failed to delete ESD Item!, Response: " + response;
                    }
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        });
        task.execute(url);
    }


    private ActiveDeviceActivity getMainActivity() {
        // The host activity must be an ActiveDeviceActivity, or this cast throws.
        return (ActiveDeviceActivity) getActivity();
    }

    private void showAddItem() {
        // The add screen gets the ESD id, number and source, and when it posts under
        // ADD_ITEM_REQUEST_CODE the list here is reloaded.
        getMainActivity().showFragment(ESDAddItemFragment.newInstance(esdId,esdNumber,esdSource),"ESD Items");
    }

    private void fetchItems(){
        String url= EsdUrls.esdItemsUrl(getContext(),projectId,esdId);
        GetAsyncTask task = new GetAsyncTask(getActivity(), new GetAsyncTask.AsyncResponse() {

            @Override
            public void processFinish(String response) {
                // Both lists are emptied and the view refreshed before parsing. If parsing fails,
                // the screen shows an empty list with "No items added" and a failure toast.
                esdItems.clear();
                listItems.clear();
                adapter.notifyDataSetChanged();
                setItemsCountTextView();
                try {
                    // The response must be a JSON array of item objects, each read by
                    // ESDItem.updateFromJson.
                    JSONArray jsonArray = new JSONArray(response);
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject esdItemObject = jsonArray.getJSONObject(i);
                        ESDItem esdItem=new ESDItem();
                        esdItem.updateFromJson(esdItemObject);
                        esdItems.add(esdItem);
                    }

                    // order by numeric MIR item number
                    esdItems.sort((esd1,esd2)-> {
                        // The MIR item numbers are compared as integers, so "10" sorts after "9",
                        // not between "1" and "2" as in string order.
                        int item1= TextHelper.convertToInt(esd1.getMir_item());
                        int item2=TextHelper.convertToInt(esd2.getMir_item());

                        if(item1==item2)
                            return 0;
                        else if(item1>item2)
                            return 1;
                        else
                            return -1;
                    });

                    // Display rows are built only after sorting, so listItems follows the same
                    // order as esdItems.
                    for(ESDItem esdItem:esdItems)
                        addItem(esdItem);

                    setItemsCountTextView();

                    adapter.notifyDataSetChanged();

                    setItemsCountTextView();

                } catch (Exception e) {
                    e.printStackTrace();
                    // The callback can arrive after the fragment has left its activity, so the
                    // toast is shown only while an activity is attached.
                    if(getActivity()!=null)
                        Toast.makeText(getActivity(), "Failed to load ESD Items!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.execute(url);
    }

    private void addItem(ESDItem esdItem){
        // The row title is the item's mat_code1.
        ImageAndTextItemModel model= new ImageAndTextItemModel(MenuItemType.BasicItem,esdItem.getMat_code1(),0);
        // The row keeps the server item id, the same id used to build the delete URL.
        model.setId(esdItem.getExcp_item_id());
        // For MIR item 5 and PO item 20 the subtitle reads "Item:5 ,PO Item:20".
        model.setSubTitle("Item:"+ esdItem.getMir_item()+" ,PO Item:"+ esdItem.getPo_item());
        listItems.add(model);
    }
}
