/*
 * Collects structure members for one transmittal and posts them to the server. A member number
 * that is typed, pasted or scanned is turned into member numbers by StrBarcodeUtility, and each
 * number is looked up on the server. A member that is found is appended to `items` and to the rows
 * in `itemsList`, unless it is already listed or already among the transmittal's ids passed in
 * through newInstance. Saving sends one request per unsaved item and records each success in
 * savedItemIds. When the last response is in and every item is saved, the target fragment gets
 * RESULT_OK and the back stack is popped.
 */
package com.dranelor.amoghprogress.structure;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dranelor.amoghapiandroid.common.MenuItemType;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.model.StrMemberDetail;
import com.dranelor.amoghapiandroid.structure.StrBarcodeUtility;
import com.dranelor.amoghapiandroid.url_helper.StrMoveServiceUrls;
import com.dranelor.amoghapiandroid.url_helper.StructureServiceUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.adapters.ImageItemListAdapter;
import com.dranelor.amoghprogress.barcode.BarcodeScannerActivity;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;

import java.util.ArrayList;

import org.json.JSONObject;

public class StrMoveAddItemFragment extends Fragment implements View.OnClickListener {

    /**
     * Renders itemsList, so rows added to that list appear only after notifyDataSetChanged.
     */
    ImageItemListAdapter adapter;

    /**
     * Request code for BarcodeScannerActivity; its result is only written into the member field,
     * so the user still has to press add.
     */
    private final int SPL_BC_REUQEST_CAMERA = 1000;
    /**
     * A result arriving under this code is added to the list straight away instead of going
     * through the member field.
     */
    private final int SPL_BC_REUQEST_ZEBRA = 1001;
    EditText edtMemberNo;
    ImageView cameraImageView;
    ImageView saveAllImageView;
    ImageView addItemImageView;

    ImageView clearImageView;

    /**
     * Read from settings in onCreateView; projectId is used in both lookup and save URLs, and
     * wsToken only in the save URL.
     */
    int projectId = 0;
    private String wsToken = "";

    private int catId = 0;
    private int transId = 0;
    private String transNumber = "";

    /**
     * Member ids already on the transmittal; addNewItem refuses these so a member is never added
     * twice to the same transmittal.
     */
    private ArrayList<Integer> transItemIds = new ArrayList<>();

    /**
     * Member ids the server accepted (itemId > 0). It filters later save attempts, and its size is
     * compared with items.size() to decide whether the screen may close.
     */
    private final ArrayList<Integer> savedItemIds = new ArrayList<>();

    TextView txtTransNo;

    ListView list;

    /**
     * items and itemsList grow together in addNewItem, so index i in both lists refers to the same
     * member.
     */
    ArrayList<StrMemberDetail> items = new ArrayList<>();
    ArrayList<ImageAndTextItemModel> itemsList = new ArrayList<>();

    /**
     * Cached so that when the view is recreated, the same view and list are returned instead of
     * being inflated again.
     */
    View fragmentView = null;

    public StrMoveAddItemFragment() {
        // Required empty public constructor
    }

    /**
     * The existing ids go under "trans_spool_ids", the literal key onCreate reads back.
     */
    public static StrMoveAddItemFragment newInstance(int transId, int catId, String transNo, ArrayList<Integer> transIds) {

        StrMoveAddItemFragment fragment = new StrMoveAddItemFragment();
        Bundle args = new Bundle();
        args.putInt(StrMoveFragment.TRANS_ID_KEY, transId);
        args.putInt(StrMoveCatFragment.CAT_ID_KEY, catId);
        args.putString(StrMoveFragment.TRANS_NUMBER_KEY, transNo);
        args.putIntegerArrayList("trans_spool_ids", transIds);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are present only when the fragment was built through newInstance; otherwise
        // the ids stay 0 and the lists stay empty.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            transId = bundle.getInt(StrMoveFragment.TRANS_ID_KEY);
            catId = bundle.getInt(StrMoveCatFragment.CAT_ID_KEY);
            transNumber = bundle.getString(StrMoveFragment.TRANS_NUMBER_KEY);
            transItemIds = bundle.getIntegerArrayList("trans_spool_ids");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The title is set before the cached-view return, so it is refreshed each time this screen
        // is shown again.
        FragmentActivity activity = getActivity();
        if (activity instanceof ActiveDeviceActivity) {
            ((ActiveDeviceActivity) getActivity()).setActionBarTitle("Add:" + transNumber);
        }

        if (fragmentView != null) {
            return fragmentView;
        }

        fragmentView = inflater.inflate(R.layout.fragment_str_move_add_item, container, false);


        // These settings are read only on first inflation, because later calls return the cached
        // view before reaching here.
        projectId = SettingsUtility.getProject(getActivity()).projectId;
        wsToken = SettingsUtility.getWebServiceToken(getActivity());

        txtTransNo = fragmentView.findViewById(R.id.txtTransNo);
        txtTransNo.setText(transNumber);

        edtMemberNo = fragmentView.findViewById(R.id.edtMemberNo);

        cameraImageView = (ImageView) fragmentView.findViewById(R.id.cameraImageView);
        saveAllImageView = (ImageView) fragmentView.findViewById(R.id.saveAllImageView);
        addItemImageView = (ImageView) fragmentView.findViewById(R.id.addItemImageView);
        clearImageView = (ImageView) fragmentView.findViewById(R.id.clearImageView);

        // All four buttons share onClick, which dispatches on the view id.
        cameraImageView.setOnClickListener(StrMoveAddItemFragment.this);
        saveAllImageView.setOnClickListener(StrMoveAddItemFragment.this);
        addItemImageView.setOnClickListener(StrMoveAddItemFragment.this);
        clearImageView.setOnClickListener(StrMoveAddItemFragment.this);

        list = (ListView) fragmentView.findViewById(R.id.listview);

        adapter = new ImageItemListAdapter(getActivity(), itemsList);
        list.setAdapter(adapter);

        return fragmentView;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        switch (id) {
            case R.id.cameraImageView:
                Intent barcodeIntent = new Intent(getActivity(), BarcodeScannerActivity.class);
                startActivityForResult(barcodeIntent, SPL_BC_REUQEST_CAMERA);
                break;
            case R.id.saveAllImageView:
                saveAllAndClose();
                break;
            case R.id.addItemImageView:
                // The field text may hold several lines, for example a pasted list, and
                // addItemToList splits it.
                addItemToList(edtMemberNo.getText().toString());
                break;
            case R.id.clearImageView:
                edtMemberNo.setText("");
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed scan returns here and leaves the field as it was.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == SPL_BC_REUQEST_CAMERA) {
            String barcode = data.getStringExtra("barcode_value");
            edtMemberNo.setText(barcode);
        } else if (requestCode == SPL_BC_REUQEST_ZEBRA) {
            String barcode = data.getStringExtra("barcode_value");
            addItemToList(barcode);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

//end events

    private void saveAllAndClose() {

        // Each item is posted as its own request. count is the 1-based position, so only the
        // response to the item sent last may close the screen. For example, 3 items get counts 1,
        // 2 and 3, and only the callback with 3 closes it. With no items nothing is sent and the
        // screen stays open. Items already saved by an earlier attempt are not sent again.
        ArrayList<StrMemberDetail> unsaved = new ArrayList<>();
        for (StrMemberDetail item : items) {
            if (!savedItemIds.contains(item.getMbrId())) {
                unsaved.add(item);
            }
        }
        int totalItems = unsaved.size();
        int count = 0;

        for (StrMemberDetail item : unsaved) {
            count++;
            saveToServer(item, count, totalItems);
        }

    }

    private void saveToServer(StrMemberDetail item, int count, int total) {

        // Each callback captures its own item, count and total, so the closing check uses the
        // position of that item within the batch.
        GetAsyncTask asyncTask = new GetAsyncTask(getActivity(), s -> {
            //complete
            try {
                JSONObject jObj = new JSONObject(s);
                // A response without itemId throws and is reported by the catch below with the
                // same "Failed to save" message.
                if (jObj.getInt("itemId") > 0) {
                    // Example: with 3 items where the third fails, savedItemIds holds 2 and 2 !=
                    // 3, so the screen stays open. A retry sends only the third item with count 1
                    // and total 1, and if it succeeds 3 == 3 and the screen closes.
                    savedItemIds.add(item.getMbrId());
                } else {
                    Toast.makeText(getActivity(), "Failed to save " + item.getMemberNo(), Toast.LENGTH_SHORT).show();
                }
                // The screen closes once the last item's response is in and every item is saved.
                if (count == total && savedItemIds.size() == items.size()) {
                    //send ok result
                    Intent returnIntent = new Intent();
                    // The target and request code are the ones set by the fragment that opened
                    // this screen; the returned intent carries no extras.
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, returnIntent);
                    // The pop only happens when there is an entry to pop, so an empty back stack
                    // leaves the screen in place.
                    if (getParentFragmentManager().getBackStackEntryCount() > 0) {
                        getParentFragmentManager().popBackStackImmediate();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Failed to save " + item.getMemberNo(), Toast.LENGTH_SHORT).show();
            }
        });

        // The save URL carries the member number, not the member id.
        String url = StrMoveServiceUrls.getAddStrTransItemUrl(getContext(), wsToken, projectId, transId, catId, item.getMemberNo());
        asyncTask.execute(url);
    }

    private void addItemToList(String data) {
        // Example: "A\r\nB" takes the multi-line branch and splits into "A" and "B", and each one
        // gets its own server lookup.
        if (!data.contains("\n")) {
            //single item data to be added
            String memberNo = StrBarcodeUtility.getMemberNoFromQrCode(data);
            getSpoolIdAndAddToList(memberNo);
        } else {
            //multiple items to be added
            String[] mbrData = data.split("\\r?\\n");
            for (String mbr : mbrData) {
                String memberNo = StrBarcodeUtility.getMemberNoFromQrCode(mbr);
                getSpoolIdAndAddToList(memberNo);
            }
        }


    }

    private void getSpoolIdAndAddToList(String memberNo) {


        // An empty member number, whether from an empty field or a line that yields nothing, stops
        // here with a prompt. In multi-line input this happens once per such line.
        if (memberNo.isEmpty()) {
            Toast.makeText(getActivity(), "Enter member number!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The lookup is asynchronous, so members are appended in the order their responses arrive,
        // not in the order of the input.
        GetAsyncTask asyncTask = new GetAsyncTask(getActivity(), s -> {
            //complete
            try {
                JSONObject jObj = new JSONObject(s);
                StrMemberDetail model = new StrMemberDetail();
                model.parseJSON(jObj);
                // Only a positive member id counts as found; any other response adds nothing and
                // shows no message.
                if (model.getMbrId() > 0) {
                    addNewItem(model);
                    adapter.notifyDataSetChanged();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        String url = StructureServiceUrls.getMemberDetailByTagUrl(getContext(), projectId, memberNo);
        asyncTask.execute(url);
    }

    /**
     * Rejects a member whose id is already in items or in transItemIds. Example: if id 42 was
     * scanned before, a second scan of 42 returns at the first loop and no row is added.
     */
    private void addNewItem(StrMemberDetail model) {
        //check if exists on current list
        for (StrMemberDetail item : items) {
            if (item.getMbrId() == model.getMbrId()) {
                return;//item found on the current list
            }
        }

        //check if the item id already added to the transmittal
        for (int spoolId : transItemIds) {
            if (spoolId == model.getMbrId()) {
                return;
            }
        }

        //member is not found trans list. add to the list
        items.add(model);

        // The row shows the member number and carries the member id as its id.
        ImageAndTextItemModel listModel = new ImageAndTextItemModel(MenuItemType.SpoolPiece, model.getMemberNo(), R.drawable.hbeam);
        listModel.setId(model.getMbrId());
        listModel.setSubTitle("");
        listModel.setEnabled(true);
        itemsList.add(listModel);
    }

}
