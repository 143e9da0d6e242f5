/*
 * Adds one material line to an existing transfer: the screen collects a material code, PO, MR
 * item, heat and drum numbers, piece count and quantity, then posts them to the transfer-item
 * service. Four web lookups feed it: the full material-code list for the autocomplete, the POs and
 * the heat and drum numbers for the current selectedMatId, and a QR lookup after a scan. A scan
 * fills the text fields, sets selectedPoId and selectedMatId, and runs the PO and heat lookups
 * again so the spinners match the scanned material. On save, the typed item code is matched
 * against the loaded list, so that list must have arrived before a save can pass.
 */
package com.dranelor.amoghprogress.mat_manage.transfer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dranelor.amoghapiandroid.ServiceUtility;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.helper.TextHelper;
import com.dranelor.amoghapiandroid.mat_mng_db.mrir.MMMrirUrls;
import com.dranelor.amoghapiandroid.mat_mng_db.mrir.MrirMM_QR_Result;
import com.dranelor.amoghapiandroid.mat_mng_db.po.POMasterMM;
import com.dranelor.amoghapiandroid.mat_mng_db.transfer.MM_TransferUrls;
import com.dranelor.amoghapiandroid.mat_piping.transfer.MatTransferUrls;
import com.dranelor.amoghapiandroid.url_helper.MaterialCodeServiceUrls;
import com.dranelor.amoghapiandroid.url_helper.PoUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghapiandroid.web_api.PostAsyncTask;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.BarcodeScannerZebraTcActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.barcode.BarcodeScannerActivity;
import com.dranelor.amoghprogress.mat_piping.HeatNumber;
import com.dranelor.amoghprogress.mat_piping.MaterialCode;
import com.dranelor.amoghprogress.mat_piping.mrv.MRVAddItemFragment;
import com.dranelor.amoghprogress.utility.MrvQRItem;
import com.dranelor.amoghprogress.utility.QRStickerGenerator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MMTransferAddItemFragment extends Fragment implements View.OnClickListener {

    //region variables

    private final int SPL_BC_REUQEST_CAMERA = 1000;
    /**
     * This code and the camera one above let onActivityResult tell which scanner activity
     * returned, though both are handled the same way.
     */
    private final int SPL_BC_REUQEST_ZEBRA = 1001;

    /**
     * Read from settings in onCreateView before any request is built; every service URL here
     * includes it.
     */
    int projectId = 0;
    /**
     * Set from the "mrv_id" argument and sent as transf_id with each new item.
     */
    int transfId = 0;
    private String wsToken = "";
    private String transfNo = "";

    /**
     * Changed by the PO spinner listener and by a scan; sent as po_id, and used by UpdatePoNumbers
     * to find which row to preselect.
     */
    private int selectedPoId = 0;
    /**
     * Zero until a scan or a save check sets it; the PO and heat lookups send whatever value it
     * holds, so the first lookups go out with 0.
     */
    int selectedMatId = 0;

    /**
     * Filled by fetchMaterialCodes and searched by setSelectedMatId; while it is still empty every
     * save fails the item-code check.
     */
    List<MaterialCode> materialCodeItems = new ArrayList<>();
    List<POMasterMM> poNumbers = new ArrayList<>();
    List<HeatNumber> heatNos = new ArrayList<>();

    //endregion

    TextView txtTransNo;
    ImageView cameraImageView;
    ImageView barcodeImageView;

    AutoCompleteTextView edtItemCode;
    ArrayAdapter<MaterialCode> itemCodesAdapter;

    Spinner spnPO;
    EditText edtMrItem;
    Spinner spnHeatNo;
    Spinner spnDrumNo;
    EditText edtNoOfPcs;
    EditText edtTransfQty;
    EditText edtPaintCode;
    EditText edtBoxNo;


    Button btnSave;
    Button btnBack;


    /**
     * The id and number are stored under the "mrv_id" and "mrv_no" keys, which onCreate reads back
     * as the transfer id and number.
     */
    public static MMTransferAddItemFragment newInstance(int mrvId, String mrvNo)
    {
        MMTransferAddItemFragment fragment = new MMTransferAddItemFragment();
        Bundle args = new Bundle();
        args.putInt("mrv_id", mrvId);
        args.putString("mrv_no", mrvNo);
        fragment.setArguments(args);
        return  fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null)
        {
            transfId = bundle.getInt("mrv_id");
            transfNo = bundle.getString("mrv_no");
        }
    }

    /**
     * Kept across onCreateView calls so that returning to this fragment reuses the filled-in form
     * instead of inflating and fetching again.
     */
    View fragmentView = null; //"cached" view

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A reused view keeps its field values and skips every lookup below.
        if (fragmentView != null) return fragmentView;

        final FragmentActivity activity = getActivity();

        fragmentView = inflater.inflate(R.layout.fragment_mm_transfer_add_item, container, false);

        // Must run before fetchMaterialCodes and UpdatePoNumbers, because both build their URLs
        // from projectId.
        projectId = SettingsUtility.getProject(getActivity()).projectId;
        wsToken = SettingsUtility.getWebServiceToken(getActivity());

        // The title is set only when the host is an ActiveDeviceActivity; other hosts keep their
        // own title.
        if (activity instanceof ActiveDeviceActivity) {
            ActiveDeviceActivity ia = (ActiveDeviceActivity) activity;
            ia.setActionBarTitle(transfNo);
        }


        txtTransNo = (TextView) fragmentView.findViewById(R.id.txtTransNo);
        txtTransNo.setText(this.transfNo);

        edtItemCode = (AutoCompleteTextView) fragmentView.findViewById(R.id.edtItemCode);
        fetchMaterialCodes();
        spnPO = (Spinner) fragmentView.findViewById(R.id.spnPO);
        edtMrItem = (EditText) fragmentView.findViewById(R.id.edtMrItem);
        spnHeatNo = (Spinner) fragmentView.findViewById(R.id.spnHeatNo);
        spnDrumNo = (Spinner) fragmentView.findViewById(R.id.spnDrumNo);

        edtBoxNo = (EditText) fragmentView.findViewById(R.id.edtBoxNo);
        edtNoOfPcs = (EditText) fragmentView.findViewById(R.id.edtNoOfPcs);
        edtTransfQty = (EditText) fragmentView.findViewById(R.id.edtTransfQty);
        edtPaintCode = (EditText) fragmentView.findViewById(R.id.edtPaintCode);

        edtTransfQty = (EditText) fragmentView.findViewById(R.id.edtTransfQty);

        cameraImageView = (ImageView) fragmentView.findViewById(R.id.cameraImageView);
        barcodeImageView = (ImageView) fragmentView.findViewById(R.id.barcodeImageView);


        btnSave = (Button) fragmentView.findViewById(R.id.btnSave);
        btnBack = (Button) fragmentView.findViewById(R.id.btnBack);


        btnSave.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        barcodeImageView.setOnClickListener(this);
        cameraImageView.setOnClickListener(this);


        // Keeps selectedPoId in step with the row the spinner shows, so a manual PO choice
        // replaces a scanned one.
        spnPO.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Object obj = adapterView.getItemAtPosition(i);
                if (obj != null) {
                    POMasterMM selectedItem = (POMasterMM) obj;
                    selectedPoId  = selectedItem.po_id;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // On first creation selectedMatId is still 0, so this loads the lists for material 0.
        UpdatePoNumbers();

        return fragmentView;
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnBack:
                // Pops only when something is on the back stack; with an empty stack the Back
                // button does nothing.
                if (getParentFragmentManager().getBackStackEntryCount() > 0) {
                    getParentFragmentManager().popBackStackImmediate();
                }
                break;
            case R.id.barcodeImageView:
                startActivityForResult(
                        new Intent(getActivity(), BarcodeScannerZebraTcActivity.class),
                        SPL_BC_REUQEST_ZEBRA);
                break;
            case R.id.cameraImageView:
                startActivityForResult(
                        new Intent(getActivity(), BarcodeScannerActivity.class)
                                .putExtra("fixBarcodeString", false),
                        SPL_BC_REUQEST_CAMERA);
                break;
            case R.id.btnSave:
                saveToServer();
                break;
        }
    }

    private void UpdatePoNumbers() {
        final Context context = this.getContext();
        // Runs when the PO list arrives; the list is cleared first so a second lookup replaces
        // rather than appends.
        GetAsyncTask task = new GetAsyncTask(this.getContext(), result -> {
            poNumbers.clear();
            try {
                JSONArray jArray = new JSONArray(result);

                // Stays -1 unless selectedPoId is positive and appears in the reply; for example,
                // po_id 45 as the third row gives index 2.
                int selectedIndx = -1;
                int i = 0;
                for (i = 0; i < jArray.length(); i++) {
                    JSONObject json_data = jArray.getJSONObject(i);

                    POMasterMM poMaster = POMasterMM.fromJson(json_data);
                    poNumbers.add(poMaster);
                    if ((selectedPoId > 0)
                            && (selectedPoId == poMaster.po_id))
                        selectedIndx = i;

                }
                ArrayAdapter<POMasterMM> poAdapter = new ArrayAdapter<POMasterMM>
                        (getContext(), android.R.layout.simple_spinner_item, poNumbers);

                poAdapter.setDropDownViewResource(
                        android.R.layout.simple_spinner_dropdown_item);

                spnPO.setAdapter(poAdapter);
                spnPO.setSelection(selectedIndx);
                poAdapter.notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // The heat lookup starts right after this one without waiting for it, since its URL needs
        // only projectId and selectedMatId.
        task.execute(PoUrls.materialId_PosUrl_MM(context, projectId, selectedMatId));
        UpdateHeatNumbers();
    }

    /**
     * Fills spnHeatNo and spnDrumNo with the heat and drum numbers the material is held under
     * (every material's while selectedMatId is 0).
     */
    private void UpdateHeatNumbers() {
        final Context context = this.getContext();
        // Builds the two spinner lists in step, so position i in each comes from the same reply
        // row.
        GetAsyncTask task = new GetAsyncTask(context, result -> {
            List<String> heatNumbers = new ArrayList<>();
            List<String> drumNumbers = new ArrayList<>();
            try {
                JSONArray jArray = new JSONArray(result);
                for (int i = 0; i < jArray.length(); i++) {
                    // getString throws when a key is missing, and the adapters are still set after
                    // the catch with the rows read so far; a row with heat_no but no drum_no
                    // leaves the heat list one entry longer.
                    heatNumbers.add(jArray.getJSONObject(i).getString("heat_no"));
                    drumNumbers.add(jArray.getJSONObject(i).getString("drum_no"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            spnHeatNo.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, heatNumbers));
            spnDrumNo.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, drumNumbers));
        });
        // For project 12 and material 0 the path ends in "MMHeatNo/12/0".
        task.execute(String.format(Locale.US, ServiceUtility.getBaseUrlProjectApi(context) + "MMHeatNo/%d/%d", projectId, selectedMatId));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed scan returns here and leaves the form unchanged.
        if (resultCode != Activity.RESULT_OK)
            return;

        if (requestCode == SPL_BC_REUQEST_CAMERA)
        {
            String qr_barcode = data.getStringExtra("barcode_value");
            TryUpdateItem(qr_barcode);
        }
        else if (requestCode == SPL_BC_REUQEST_ZEBRA)
        {
            String qr_barcode = data.getStringExtra("barcode_value");
            TryUpdateItem(qr_barcode);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void TryUpdateItem(String qr_barcode) {

        // The QR text is parsed locally first; when it cannot be parsed, no request is made and
        // only a toast is shown.
        MrvQRItem qrItem = QRStickerGenerator.ParseMirQR(qr_barcode);
        if (qrItem == null)
        {
            Toast.makeText(getContext(), "Invalid QR Code" , Toast.LENGTH_LONG).show();
            return;
        }

        // Fills the form from the server's record for the scanned sticker: item code, MR item and
        // the acpt_qty value as transfer quantity.
        GetAsyncTask getTcTask = new GetAsyncTask(this.getActivity(), result -> {
            try {
                JSONObject json_data = new JSONObject(result);
                MrirMM_QR_Result qr_result = MrirMM_QR_Result.fromJson(json_data);
                edtItemCode.setText(qr_result.mat_code1);
                edtMrItem.setText(qr_result.mir_item);
                edtTransfQty.setText("" + qr_result.acpt_qty);
                // Both ids are set before UpdatePoNumbers so the PO lookup uses the scanned
                // material and can preselect the scanned PO.
                selectedPoId = qr_result.po_id;
                selectedMatId = qr_result.mat_id;
                UpdatePoNumbers();

            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // The sticker's mrirNo, mirItem and poItem together identify the record to fetch.
        String url = com.dranelor.amoghapiandroid.
                mat_mng_db.mrir.MMMrirUrls.Find_MrirQR_Item_Url(getContext(),
                projectId, qrItem.mrirNo, qrItem.mirItem, qrItem.poItem);
        getTcTask.execute(url);

    }

    private Boolean checkInputs() {

        // Blank text is rejected first, before any lookup in the material list.
        if (TextHelper.isNullOrEmptyOrSpace(edtItemCode.getText().toString())) {
            Toast.makeText(this.getContext(), "Item Code not found!", Toast.LENGTH_LONG).show();
            return false;
        }

        // Overwrites selectedMatId with the material matching the typed code, so the text in the
        // box decides what is saved, even after a scan.
        setSelectedMatId();

        // Zero means no loaded code matched, for example a code typed in other letter case or a
        // list that has not arrived yet.
        if (selectedMatId <= 0) {
            Toast.makeText(this.getContext(), "Item Code not found!", Toast.LENGTH_LONG).show();
            return false;
        }

        // Only the PO, MR item, quantity and piece count are required; paint code, box number,
        // heat and drum may be empty.
        if (spnPO.getSelectedItem() == null) {
            Toast.makeText(this.getContext(), "PO Number not found!", Toast.LENGTH_LONG).show();
            return false;
        }


        if ((TextHelper.isNullOrEmptyOrSpace(edtMrItem.getText().toString()))) {
            Toast.makeText(this.getContext(), "MR Item not found!", Toast.LENGTH_LONG).show();
            return false;
        }

        if ((TextHelper.isNullOrEmptyOrSpace(edtTransfQty.getText().toString()))) {
            Toast.makeText(this.getContext(), "Transfer Qty not found!", Toast.LENGTH_LONG).show();
            return false;
        }
        if ((TextHelper.isNullOrEmptyOrSpace(edtNoOfPcs.getText().toString()))) {
            Toast.makeText(this.getContext(), "Number of Pieces not found!", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    private  void saveToServer() {
        // A failed check has already shown its own toast, so nothing is posted.
        if (checkInputs() != true)
            return;

        HashMap<String, String> postParams = getNewItemHashMap();

        PostAsyncTask postAsyncTask = new PostAsyncTask(this.getActivity(),
                postParams, result -> {
            try {
                // The callback receives the HTTP status; only 200 and 201 count as saved, and any
                // other value is shown in the failure toast.
                if ((result == 200) || (result == 201)) {
                    Toast.makeText(this.getActivity(),
                            "MR Item Saved!", Toast.LENGTH_SHORT).show();
                    // The items list fetches again when it is shown next.
                    getParentFragmentManager().setFragmentResult(MMTransferItemsFragment.ADD_ITEM_REQUEST_CODE, new Bundle());

                } else {
                    Toast.makeText(this.getActivity(),
                            "Failed to Save MRV Item!, Response: " + result, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        // The fragment stays on screen after posting, so several items can be added in a row.
        postAsyncTask.execute(MM_TransferUrls.addtemUrl(getContext(), projectId));
    }

    private void setSelectedMatId() {
        MRVAddItemFragment.Predicate<MaterialCode> matchPredicate = new
                MRVAddItemFragment.Predicate<MaterialCode>() {
                    public boolean apply(MaterialCode mc) {
                        // The match is exact and case-sensitive, although the list is sorted
                        // ignoring case.
                        return mc.getMatCode1().equals(edtItemCode.getText().toString());
                    }
                };

        // The first match wins when codes repeat; with no match the id falls back to 0.
        selectedMatId = filter(materialCodeItems, matchPredicate)
                .stream()
                .findFirst()
                .map(MaterialCode::getMatId)
                .orElse(0);
    }

    /**
     * Numbers are turned into decimal text by string concatenation; remarks are always sent empty.
     */
    private HashMap<String, String> getNewItemHashMap() {
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("transf_id", "" + this.transfId);
        postParams.put("mat_id", "" + this.selectedMatId);
        // An empty spinner sends an empty string instead of failing on the null selection.
        postParams.put("heat_no", this.spnHeatNo.getSelectedItem() == null ? "" : this.spnHeatNo.getSelectedItem().toString());
        postParams.put("paint_code", this.edtPaintCode.getText().toString());
        postParams.put("box_no", this.edtBoxNo.getText().toString());
        postParams.put("no_of_piece", this.edtNoOfPcs.getText().toString());
        postParams.put("transf_qty", this.edtTransfQty.getText().toString());
        postParams.put("cable_drum_no", this.spnDrumNo.getSelectedItem() == null ? "" : this.spnDrumNo.getSelectedItem().toString());
        // Taken from the field rather than the spinner, so it holds the last PO chosen or scanned.
        postParams.put("po_id", "" + this.selectedPoId);
        postParams.put("mr_item_no", this.edtMrItem.getText().toString());
        postParams.put("remarks", "");

        return postParams;
    }

    public interface Predicate<T> {
        boolean apply(T type);
    }

    /**
     * Returns a new list with the matching elements in the source's order; an empty source gives
     * an empty list.
     */
    public static <T> Collection<T> filter(Collection<T> target, MRVAddItemFragment.Predicate<T> predicate) {
        Collection<T> result = new ArrayList<T>();
        for (T element : target) {
            if (predicate.apply(element)) {
                result.add(element);
            }
        }
        return result;
    }

    //region AutoComplete items

    private void fetchMaterialCodes() {

        Context context = this.getActivity();
        GetAsyncTask getTask = new GetAsyncTask(context, result -> {
            // Cleared inside the callback, so the old list stays usable until the new reply
            // arrives.
            materialCodeItems.clear();

            try {
                JSONArray jArray = new JSONArray(result);
                int i = 0;
                for (i = 0; i < jArray.length(); i++) {
                    JSONObject json_data = jArray.getJSONObject(i);

                    MaterialCode item = new MaterialCode();
                    item.updateFromJson(json_data);
                    materialCodeItems.add(item);
                }

                // Sorting ignores case, so "abc" and "ABD" sort next to each other in the
                // suggestions.
                materialCodeItems.sort((o1, o2) -> o1.getMatCode1()
                        .compareToIgnoreCase(o2.getMatCode1()));

                itemCodesAdapter = new ArrayAdapter<MaterialCode>(
                        getActivity(),
                        R.layout.autocomplete_simple_blue,
                        materialCodeItems);
                // Suggestions appear only after three characters are typed.
                edtItemCode.setThreshold(3);
                edtItemCode.setAdapter(itemCodesAdapter);
                edtItemCode.setTextColor(Color.BLACK);
                itemCodesAdapter.notifyDataSetChanged();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });

        String serviceUrl = MaterialCodeServiceUrls.getItemCodesAllUrl(context, projectId);
        // An empty URL means no request, leaving the list empty, so every save fails the item-code
        // check.
        if (!serviceUrl.isEmpty()) getTask.execute(serviceUrl);
    }
    //endregion



}
