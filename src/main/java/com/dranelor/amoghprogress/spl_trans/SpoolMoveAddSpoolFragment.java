/*
 * Adds spools to a movement transaction. Spool numbers come from the text field, from the Zebra
 * scanner (looked up straight away) or from the camera scanner (which only fills the text field).
 * Each number is parsed and then looked up on the server, and a spool that is found, not already
 * listed and not already in the transaction is appended both to spools and to the list rows, with
 * its icon and enabled state taken from its HoldYN and SwnYN flags. Save-all sends one add request
 * for each listed spool and counts the replies in the shared fields savesDone and saveFailed.
 * After the last reply it asks the items screen to refetch, then either shows an error toast or
 * goes back.
 */
package com.dranelor.amoghprogress.spl_trans;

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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dranelor.amoghapiandroid.common.MenuItemType;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.helper.TextHelper;
import com.dranelor.amoghapiandroid.url_helper.IsometricServiceUrls;
import com.dranelor.amoghapiandroid.url_helper.SpoolServiceUrls;
import com.dranelor.amoghapiandroid.url_helper.SpoolTrackingServiceUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.BarcodeScannerZebraTcActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.adapters.ImageItemListAdapter;
import com.dranelor.amoghprogress.barcode.BarcodeScannerActivity;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;
import com.dranelor.amoghprogress.spool.SpoolNumber;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

public class SpoolMoveAddSpoolFragment extends Fragment implements View.OnClickListener {

    /**
     * These request codes tell onActivityResult which scanner activity returned.
     */
    private final int SPL_BC_REUQEST_CAMERA = 1000;
    private final int SPL_BC_REUQEST_ZEBRA = 1001;
    private WeakReference<SpoolMoveItemsFragment> spoolItemsFragment = null;


    public void setSpoolItemsFragment(SpoolMoveItemsFragment fragment) {
        spoolItemsFragment = new WeakReference<>(fragment);
    }


    int projectId = 0;
    private String wsToken = "";

    private int catId = 0;
    private int transId = 0;

    private String transNumber = "";

    /**
     * Ids of spools already in the transaction, passed in through newInstance; addSpoolItem skips
     * any spool whose id is in this list.
     */
    private ArrayList<Integer> transSpoolIds = new ArrayList<>();
    ArrayList<String> foundTags = new ArrayList<String>();

    /**
     * Spools waiting to be saved. addSpoolItem appends to this list and to itemsList together, so
     * the two stay in the same order.
     */
    ArrayList<SpoolNumber> spools = new ArrayList<SpoolNumber>();

    public static SpoolMoveAddSpoolFragment newInstance(int movTransId, int destCatId, String transNum, ArrayList<Integer> transSpools) {
        SpoolMoveAddSpoolFragment fragment = new SpoolMoveAddSpoolFragment();
        Bundle args = new Bundle();
        args.putInt("trans_id", movTransId);
        args.putInt("cat_id", destCatId);
        args.putString("trans_no", transNum);
        args.putIntegerArrayList("trans_spool_ids", transSpools);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            transId = bundle.getInt("trans_id");
            catId = bundle.getInt("cat_id");
            transNumber = bundle.getString("trans_no");
            transSpoolIds = bundle.getIntegerArrayList("trans_spool_ids");
        }
    }

    View fragmentView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        FragmentActivity activity = getActivity();
        if (activity instanceof ActiveDeviceActivity) {
            ActiveDeviceActivity adaActivity = (ActiveDeviceActivity) activity;
            adaActivity.setActionBarTitle("Add Spool");
        }

        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.fragment_spool_move_add_spool, container, false);
        } else {
            return fragmentView;
        }

        // The project and token are read once, on the first inflate, and are used in every request
        // URL built below.
        projectId = SettingsUtility.getProject(getActivity()).projectId;
        wsToken = SettingsUtility.getWebServiceToken(getActivity());

        txtTransNo = fragmentView.findViewById(R.id.txtTransNo);
        txtTransNo.setText(transNumber);

        edtSpoolNo = fragmentView.findViewById(R.id.edtSpoolNo);

        barcodeImageView = fragmentView.findViewById(R.id.barcodeImageView);
        cameraImageView = fragmentView.findViewById(R.id.cameraImageView);
        saveAllImageView = fragmentView.findViewById(R.id.saveAllImageView);
        addItemImageView = fragmentView.findViewById(R.id.addItemImageView);
        clearImageView = fragmentView.findViewById(R.id.clearImageView);

        barcodeImageView.setOnClickListener(this);
        cameraImageView.setOnClickListener(this);
        saveAllImageView.setOnClickListener(this);
        addItemImageView.setOnClickListener(this);
        clearImageView.setOnClickListener(this);

        list = (ListView) fragmentView.findViewById(R.id.listview);

        // The adapter shows itemsList directly; lookup callbacks add to that list and then call
        // notifyDataSetChanged.
        adapter = new ImageItemListAdapter(getActivity(), itemsList);

        list.setAdapter(adapter);

        return fragmentView;
    }

    TextView txtTransNo;
    EditText edtSpoolNo;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.barcodeImageView:
                startActivityForResult(new Intent(getActivity(), BarcodeScannerZebraTcActivity.class), SPL_BC_REUQEST_ZEBRA);
                break;

            case R.id.cameraImageView:
                startActivityForResult(new Intent(getActivity(), BarcodeScannerActivity.class), SPL_BC_REUQEST_CAMERA);
                break;

            case R.id.saveAllImageView:
                saveAllAndClose();
                break;

            case R.id.addItemImageView:
                // The field may hold several lines, and each line is looked up separately.
                addSpoolsToList(edtSpoolNo.getText().toString());
                break;

            case R.id.clearImageView:
                edtSpoolNo.setText("");
                break;
        }
    }

    ImageView barcodeImageView;
    ImageView cameraImageView;
    ImageView saveAllImageView;
    ImageView addItemImageView;
    ImageView clearImageView;

    ImageItemListAdapter adapter;
    ListView list;
    ArrayList<ImageAndTextItemModel> itemsList = new ArrayList<ImageAndTextItemModel>();

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed scan is ignored. On RESULT_OK, data is read without a null check.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == SPL_BC_REUQEST_CAMERA) {
            // A camera scan only fills the field; the user still presses add to look the spool up.
            String spool = data.getStringExtra("barcode_value");

            edtSpoolNo.setText(spool);

        } else if (requestCode == SPL_BC_REUQEST_ZEBRA) {
            String pipeCode = data.getStringExtra("barcode_value");
            // A Zebra scan skips the field and is looked up straight away, so multi-line scans add
            // several spools.
            addSpoolsToList(pipeCode);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Both fields are shared by every reply callback of one save-all and are reset when a new one
     * starts.
     */
    private int savesDone = 0;
    private boolean saveFailed = false;

    private void saveAllAndClose() {
        int totalSpools = spools.size();
        int counter = 0;
        savesDone = 0;
        saveFailed = false;
        // Requests are sent all at once and their replies can arrive in any order. With 3 spools,
        // whichever reply comes third raises savesDone to 3, which equals totalSpool and triggers
        // the completion step. With an empty list no request is sent and nothing happens.
        for(SpoolNumber sn: spools) {
            counter++;
            saveToServer(sn, counter, totalSpools);
        }
    }

    private void saveToServer(SpoolNumber spoolNumber, int counter, int totalSpool) {
        String spoolIso = spoolNumber.getIsoTitle();
        String spoolNo = spoolNumber.getSpool();

        GetAsyncTask task = new GetAsyncTask(getActivity(), result -> {
            try {
                JSONObject json = new JSONObject(result);

                // A SpoolId of 0 or less, or a reply that cannot be parsed, marks the batch as
                // failed; either way the reply still counts toward savesDone, so the completion
                // step is still reached.
                if (json.getInt("SpoolId") <= 0) {
                    saveFailed = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
                saveFailed = true;
            }

            // once every save has replied the list reloads; the screen closes only if all succeeded
            savesDone++;
            if (savesDone == totalSpool) {
                SpoolMoveItemsFragment itemsFragment = spoolItemsFragment != null ? spoolItemsFragment.get() : null;
                if(itemsFragment != null) {
                    itemsFragment.setNeedsFetchData();
                }
                if (saveFailed) {
                    Toast.makeText(getActivity(), "Some spools could not be saved!", Toast.LENGTH_SHORT).show();
                } else {
                    goBack();
                }
            }
        });

        // Each request carries the transaction, the destination category, and the spool's iso
        // title and spool number.
        task.execute(
                SpoolTrackingServiceUrls.getAddSpoolTransItemUrl(getContext(), wsToken,
                        projectId, transId, catId, spoolIso, "01/01", spoolNo));
    }

    private void goBack() {
        // The cast assumes the host activity is an ActiveDeviceActivity.
        ActiveDeviceActivity activity = (ActiveDeviceActivity) getActivity();
        activity.getDeviceAdapter().customFragmentGoBack(activity);
    }

    private void addSpoolsToList(String spool) {
        // Splits on \n with an optional \r before it, so "A\r\nB" gives "A" and "B". A blank
        // middle line, as in "A\n\nB", gives an empty piece that produces the "Enter spool
        // number!" toast, while trailing empty pieces are dropped by split.
        if (spool.contains("\n")) {
            String[] splSplitted = spool.split("\\r?\\n");
            for(String str: splSplitted) {
                getSpoolIdAndAddToList(str);
            }
        } else {
            getSpoolIdAndAddToList(spool);
        }
    }

    private void getSpoolIdAndAddToList(String spoolNo) {
        if(spoolNo.isEmpty()) {
            Toast.makeText(getActivity(), "Enter spool number!", Toast.LENGTH_SHORT).show();
            return;
        }

        // If parsing yields no spool part, the user gets a toast and no request is sent.
        SpoolNumber sn = new SpoolNumber();
        sn.parseFromString(spoolNo);
        if(TextHelper.isNullOrEmptyOrSpace(sn.getSpool())) {
            Toast.makeText(getActivity(), "Spool not found!!", Toast.LENGTH_SHORT).show();
            return;
        }

        String spoolIso = sn.getIsoTitle();
        String spoolNumber = sn.getSpool();

        GetAsyncTask task = new GetAsyncTask(getActivity(), result -> {
            try {
                JSONObject json = new JSONObject(result);
                int spoolId = json.getInt("SpoolId");

                // A spool id of 0 or less is dropped without any message, and so is a reply that
                // fails to parse.
                if (spoolId > 0) {
                    sn.setId(spoolId);
                    sn.setHoldYN(json.getString("HoldYN"));
                    sn.setSwnYN(json.getString("SwnYN"));

                    addSpoolItem(sn);

                    adapter.notifyDataSetChanged();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        });

        task.execute(IsometricServiceUrls.getSpoolInfoByIsoSpoolURL(getContext(), projectId, spoolIso, spoolNumber));
    }

    private void addSpoolItem(SpoolNumber spool) {
        // Each spool is listed once: a second lookup of the same spool id returns here without
        // adding a row.
        for(SpoolNumber sn: spools) {
            if(sn.getId() == spool.getId()) {
                return;
            }
        }

        // skip spools already in this transaction
        for(int spId: transSpoolIds) {
            if(spId == spool.getId()) {
                return;
            }
        }

        spools.add(spool);

        String swnYN = spool.getSwnYN();
        String hold = spool.getHoldYN();

        int icon = R.drawable.spoolpiece;
        boolean markAsDisabled = false;

        // Both flags together select the combined icon and either one alone selects its own icon;
        // any flag set to "Y" shows the row as disabled, although the spool is still in spools and
        // is still saved.
        if(swnYN.equals("Y") && hold.equals("Y")) {
            icon = R.drawable.spoolpiece_swn_hold;
            markAsDisabled = true;
        } else if(swnYN.equals("Y")) {
            icon = R.drawable.spoolpiece_swn;
            markAsDisabled = true;
        } else if(hold.equals("Y")) {
            icon = R.drawable.spoolpiece_hold;
            markAsDisabled = true;
        }

        ImageAndTextItemModel model = new ImageAndTextItemModel(MenuItemType.SpoolPiece,
                spool.getTitle(),
                icon);
        model.setId(spool.getId());
        model.setSubTitle("");
        model.setEnabled(!markAsDisabled);
        itemsList.add(model);
    }

    /**
     * Looks up a spool title by RFID tag, then passes that title through the same lookup-and-add
     * path as a typed spool number.
     */
    private void getSpoolTitle(String tag) {
        if (TextHelper.isNullOrEmptyOrSpace(tag)) {
            return;
        }

        GetAsyncTask task = new GetAsyncTask(getActivity(), result -> {
            try {
                JSONObject json = new JSONObject(result);
                int spltId = json.getInt("SpoolId");

                String title = json.getString("Title");

                if (!TextHelper.isNullOrEmptyOrSpace(title)) {
                    getSpoolIdAndAddToList(title);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        });

        task.execute(SpoolServiceUrls.getSpoolTitleByRfid(getContext(), projectId, tag));
    }


}
