/*
 * Loads the project's material codes into an autocomplete box, then resolves the entered code to a
 * material id, either by exact match or from a server lookup of a scanned QR sticker. Once an id
 * is known, it requests the PO list and the heat number list for that project and material, and
 * these fill the two spinners. Save checks the inputs and builds a string map from the fields and
 * the spinner picks. It posts that map, then signals the parent fragment manager on success. The
 * fields selectedMatId and selectedPoId carry state between these asynchronous callbacks, and
 * poNumbers and heatNos back the spinners so that spinner positions index them.
 */
package com.dranelor.amoghprogress.mat_manage.req;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dranelor.amoghapiandroid.ServiceUtility;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.helper.TextHelper;
import com.dranelor.amoghapiandroid.mat_mng_db.mat_req.MM_MatReqUrls;
import com.dranelor.amoghapiandroid.mat_mng_db.mrir.MMMrirUrls;
import com.dranelor.amoghapiandroid.mat_mng_db.mrir.MrirMM_QR_Result;
import com.dranelor.amoghapiandroid.mat_mng_db.po.POMasterMM;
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
import com.dranelor.amoghprogress.utility.MrvQRItem;
import com.dranelor.amoghprogress.utility.QRStickerGenerator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for adding one item to a material request. The item code is typed or filled from a
 * scanned QR sticker, and the PO and heat number lists are then loaded for the matched material.
 */
public class MMMatReqAddItemFragment extends Fragment implements View.OnClickListener {
    /**
     * Request codes that tell the two scanner activities apart in onActivityResult; both results
     * are handled the same way.
     */
    private final int SPL_BC_REUQEST_CAMERA = 1000;
    private final int SPL_BC_REUQEST_ZEBRA = 1001;
    /**
     * Set from settings in onCreateView and placed in every request URL.
     */
    int projectId = 0;
    /**
     * Taken from the "mrv_id" argument and posted as mat_req_id with the new item.
     */
    int mat_req_id = 0;
    private String wsToken = "";
    TextView txtTransNo;
    Spinner spnPO;
    EditText edtMrItem;
    AutoCompleteTextView edtItemCode;
    Spinner spnHeatNo;
    Spinner spnDrumNo;
    EditText edtRequiredQty, edtRequiredDate, edtRequiredLocation;
    ImageView barcodeImageView, cameraImageView;
    Button btnSave, btnBack;
    private String transfNo = "";
    /**
     * Set by the PO spinner or by a QR lookup, and used to preselect the same PO after the list is
     * reloaded.
     */
    private int selectedPoId = 0;
    /**
     * Zero means the code text matched no loaded material, so no PO or heat lists are fetched.
     */
    int selectedMatId = 0;

    /**
     * The PO spinner adapter wraps this same list, so a spinner position is also an index into it.
     */
    List<POMasterMM> poNumbers = new ArrayList<>();
    List<HeatNumber> heatNos = new ArrayList<>();
    /**
     * Sorted by code once loaded; materialCodes holds the matching display strings in the same
     * order.
     */
    List<MaterialCode> materialCodeItems = new ArrayList<>();
    List<String> materialCodes = new ArrayList<>();
    ArrayAdapter<String> itemCodesAdapter;
    /**
     * The keys written here are the ones onCreate reads back; if no arguments are set, the id
     * stays 0 and the number stays "".
     */
    public static MMMatReqAddItemFragment newInstance(int mrvId, String mrvNo) {
        MMMatReqAddItemFragment fragment = new MMMatReqAddItemFragment();
        Bundle args = new Bundle();
        args.putInt("mrv_id", mrvId);
        args.putString("mrv_no", mrvNo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            mat_req_id = bundle.getInt("mrv_id");
            transfNo = bundle.getString("mrv_no");
        }
    }

    View fragmentView = null;

    /**
     * The view is cached, so returning from the back stack reuses the inflated view with its
     * listeners and loaded lists, without fetching again.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (fragmentView != null)
            return fragmentView;

        Activity act = getActivity();
        fragmentView = inflater.inflate(R.layout.fragment_mm_mat_req_add_item, container, false);
        // projectId must be read before fetchMaterialCodes runs, because the codes URL is built
        // from it.
        projectId = SettingsUtility.getProject(getActivity()).projectId;
        wsToken = SettingsUtility.getWebServiceToken(getActivity());
        if (act instanceof ActiveDeviceActivity) {
            ActiveDeviceActivity f = (ActiveDeviceActivity) act;
            f.setActionBarTitle(transfNo);
        }

        txtTransNo = fragmentView.findViewById(R.id.txtTransNo);
        txtTransNo.setText(transfNo);
        spnPO = fragmentView.findViewById(R.id.spnPO);
        edtMrItem = fragmentView.findViewById(R.id.edtMrItem);
        edtItemCode = fragmentView.findViewById(R.id.edtItemCode);
        spnHeatNo = fragmentView.findViewById(R.id.spnHeatNo);
        spnDrumNo = fragmentView.findViewById(R.id.spnDrumNo);
        edtRequiredQty = fragmentView.findViewById(R.id.edtRequiredQty);
        edtRequiredDate = fragmentView.findViewById(R.id.edtRequiredDate);
        edtRequiredLocation = fragmentView.findViewById(R.id.edtRequiredLocation);
        barcodeImageView = fragmentView.findViewById(R.id.barcodeImageView);
        cameraImageView = fragmentView.findViewById(R.id.cameraImageView);
        // Runs asynchronously; the autocomplete adapter is attached only when the response
        // arrives.
        fetchMaterialCodes();
        btnSave = fragmentView.findViewById(R.id.btnSave);
        btnBack = fragmentView.findViewById(R.id.btnBack);
        btnSave.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        barcodeImageView.setOnClickListener(this);
        cameraImageView.setOnClickListener(this);
        initItemCodeTextBox();
        // Keeps selectedPoId in step with the spinner, including the selection made when a
        // reloaded list is applied.
        spnPO.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                final Object item = adapterView.getItemAtPosition(position);
                if (item != null) {
                    POMasterMM pos = (POMasterMM) item;
                    selectedPoId = pos.po_id;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        return fragmentView;
    }

    private void initItemCodeTextBox() {
        // Fires on the keyboard action; lists are fetched only when the text exactly matches a
        // loaded code, and returning true consumes the action either way.
        edtItemCode.setOnEditorActionListener((textView, i, keyEvent) -> {
            if (!TextHelper.isNullOrEmptyOrSpace(edtItemCode.getText().toString())) {
                setSelectedMatId();
                if (selectedMatId > 0) {
                    UpdatePoNumbers();
                }
            }
            return true;
        });

    }

    private void UpdatePoNumbers() {
        Context ctx = getContext();
        // Rebuilds poNumbers and notes where the previously chosen PO now sits, e.g. selectedPoId
        // 42 found at the third entry gives index 2.
        GetAsyncTask getAsyncTask = new GetAsyncTask(ctx, result -> {
            poNumbers.clear();
            try {
                JSONArray jsonArray = new JSONArray(result);
                int selectedIndex = -1;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    POMasterMM pos = POMasterMM.fromJson(jsonObject);
                    poNumbers.add(pos);
                    if (selectedPoId > 0 && selectedPoId == pos.po_id)
                        selectedIndex = i;
                }

                ArrayAdapter<POMasterMM> adapter = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_item, poNumbers);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnPO.setAdapter(adapter);
                spnPO.setSelection(selectedIndex);
                adapter.notifyDataSetChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        // The PO and heat requests are both sent here, using selectedMatId as it stands now; their
        // responses may arrive in either order.
        getAsyncTask.execute(new String[]{PoUrls.materialId_PosUrl_MM(ctx, projectId, selectedMatId)});
        UpdateHeatNumbers();
    }

    /**
     * Fills heatNos and spnHeatNo, in the same order, with the heat numbers the material is held
     * under, so the spinner position indexes heatNos.
     */
    private void UpdateHeatNumbers() {
        Context ctx = getContext();
        GetAsyncTask getAsyncTask = new GetAsyncTask(ctx, result -> {
            heatNos.clear();
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    HeatNumber heatNumber = new HeatNumber();
                    // Only heat_no is read from each entry; if parsing fails partway, the entries
                    // read so far are kept.
                    heatNumber.setHeatNo(jsonArray.getJSONObject(i).getString("heat_no"));
                    heatNos.add(heatNumber);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Set outside the try so the spinner is always rebuilt from heatNos, even after a
            // parse failure, keeping spinner positions aligned with the list.
            spnHeatNo.setAdapter(new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_item,
                    heatNos.stream().map(HeatNumber::getHeatNo).toArray(String[]::new)));
        });
        // Builds base + "MMHeatNo/{projectId}/{matId}", e.g. project 5 and material 17 give
        // ".../MMHeatNo/5/17"; Locale.US keeps the digits in ASCII.
        getAsyncTask.execute(String.format(Locale.US, ServiceUtility.getBaseUrlProjectApi(ctx) + "MMHeatNo/%d/%d", projectId, selectedMatId));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.barcodeImageView:
                Intent intentBarcodeActivity = new Intent(getActivity(), BarcodeScannerZebraTcActivity.class);
                startActivityForResult(intentBarcodeActivity, SPL_BC_REUQEST_ZEBRA);
                break;
            case R.id.cameraImageView:
                Intent intentBarcodeCameraActivity = new Intent(getActivity(), BarcodeScannerActivity.class);
                // The camera scanner also receives the fixBarcodeString flag set to false; the
                // Zebra scanner gets no extras.
                intentBarcodeCameraActivity.putExtra("fixBarcodeString", false);
                startActivityForResult(intentBarcodeCameraActivity, SPL_BC_REUQEST_CAMERA);
                break;
            case R.id.btnSave:
                saveToServer();
                break;
            case R.id.btnBack:
                // Back pops only when the parent manager has a back stack entry; otherwise the tap
                // does nothing.
                if (getParentFragmentManager().getBackStackEntryCount() > 0) {
                    getParentFragmentManager().popBackStackImmediate();
                }
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode != Activity.RESULT_OK) {
            // QR code was not captured
            return;
        } else {
            String barcodevalue = "";
            // Both scanners return the text in the "barcode_value" extra, and both go through
            // TryUpdateItem.
            if (requestCode == SPL_BC_REUQEST_CAMERA) {
                barcodevalue = intent.getStringExtra("barcode_value");
                TryUpdateItem(barcodevalue);
            } else if (requestCode == SPL_BC_REUQEST_ZEBRA) {
                barcodevalue = intent.getStringExtra("barcode_value");
                TryUpdateItem(barcodevalue);
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void TryUpdateItem(String barcodeValue) {
        // A null parse means the sticker text was not recognised, so the user sees a toast and no
        // lookup is sent.
        MrvQRItem mrvQRItem = QRStickerGenerator.ParseMirQR(barcodeValue);
        if (mrvQRItem == null) {
            Toast.makeText(getContext(), "Invalid QR Code", Toast.LENGTH_LONG).show();
            return;
        }

        // Fills the code, MR item and quantity from the server record and sets both ids directly.
        // selectedPoId is set before UpdatePoNumbers so the scanned PO is preselected when the
        // list returns.
        GetAsyncTask getAsyncTask = new GetAsyncTask(getActivity(), result -> {
            try {
                JSONObject jsonObject = new JSONObject(result);
                MrirMM_QR_Result item = MrirMM_QR_Result.fromJson(jsonObject);
                edtItemCode.setText(item.mat_code1);
                edtMrItem.setText(item.mir_item);
                edtRequiredQty.setText(item.acpt_qty + "");
                selectedPoId = item.po_id;
                selectedMatId = item.mat_id;
                UpdatePoNumbers();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        // The lookup is keyed by the project plus the MRIR number, MIR item and PO item read from
        // the sticker.
        String url = MMMrirUrls.Find_MrirQR_Item_Url(getContext(), projectId, mrvQRItem.mrirNo, mrvQRItem.mirItem, mrvQRItem.poItem);
        getAsyncTask.execute(new String[]{url});
    }

    /**
     * Checks run in order, and the first failure shows its toast and returns false. The material
     * id is resolved again from the current text, so editing the code after a scan is caught.
     */
    private Boolean checkInputs() {
        if (TextHelper.isNullOrEmptyOrSpace(edtItemCode.getText().toString())) {
            Toast.makeText(getContext(), "Item Code not found!", Toast.LENGTH_LONG).show();
            return false;
        }

        setSelectedMatId();

        if (selectedMatId <= 0) {
            Toast.makeText(getContext(), "Item Code not found!", Toast.LENGTH_LONG).show();
            return false;
        }
        if (spnPO.getSelectedItem() == null) {
            Toast.makeText(getContext(), "PO Number not found!", Toast.LENGTH_LONG).show();
            return false;
        }
        // The position must fall within heatNos because getNewItemHashMap indexes it directly; an
        // empty spinner reports -1.
        if (spnHeatNo.getSelectedItemPosition() < 0 || spnHeatNo.getSelectedItemPosition() >= heatNos.size()) {
            Toast.makeText(getContext(), "Heat Number not found!", Toast.LENGTH_LONG).show();
            return false;
        }
        if (TextHelper.isNullOrEmptyOrSpace(edtRequiredQty.getText().toString())) {
            Toast.makeText(getContext(), "Required Qty not found!", Toast.LENGTH_LONG).show();
            return false;
        }
        if (TextHelper.isNullOrEmptyOrSpace(edtRequiredDate.getText().toString())) {
            Toast.makeText(getContext(), "Required Date not found!", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Sends nothing unless checkInputs passes, which also guarantees the spinner positions used to
     * build the map are valid.
     */
    private void saveToServer() {
        if (!checkInputs())
            return;

        HashMap<String, String> newItem = getNewItemHashMap();
        PostAsyncTask saveItemTask = new PostAsyncTask(getActivity(), newItem, result -> {
            try {
                // The callback receives the HTTP status code; only 200 and 201 count as saved, and
                // any other status is shown in the toast.
                if (result != 200 && result != 201) {
                    Toast.makeText(getActivity(), "Failed to Save MRV Item!, Response: " + String.valueOf(result), Toast.LENGTH_SHORT).show();
                } else {
                    // The screen stays open after a save; only the Back button pops it.
                    Toast.makeText(getActivity(), "MR Item Saved!", Toast.LENGTH_SHORT).show();
                    // The items list fetches again when it is shown next.
                    getParentFragmentManager().setFragmentResult(MMMatReqItemsFragment.ADD_ITEM_REQUEST_CODE, new Bundle());
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        // Posts the item map to the add-item URL for the current project.
        saveItemTask.execute(new String[]{MM_MatReqUrls.addtemUrl(getContext(), projectId)});
    }

    /**
     * Scans the loaded codes for an exact, case-sensitive match with the text and takes the first
     * hit's id. If nothing matches, or the codes have not loaded yet, the id is 0; e.g. "abc" will
     * not match "ABC".
     */
    private void setSelectedMatId() {

        Predicate<MaterialCode> predicate = new Predicate<MaterialCode>() {
            @Override
            public boolean apply(MaterialCode mrvItem) {
                return mrvItem.getMatCode1().equals(edtItemCode.getText().toString());
            }
        };
        selectedMatId = filter(materialCodeItems, predicate).stream()
                .findFirst()
                .map(q -> q.getMatId())
                .orElse(0);
    }

    /**
     * The PO position indexes poNumbers because the spinner adapter wraps that list, and the heat
     * position indexes heatNos because both are filled in the same order.
     */
    private HashMap<String, String> getNewItemHashMap() {
        HashMap<String, String> data = new HashMap<>();
        POMasterMM poItem = poNumbers.get(spnPO.getSelectedItemPosition());
        HeatNumber heatItem = heatNos.get(spnHeatNo.getSelectedItemPosition());

        // Every value is sent as a string. Location is not validated and may be empty, and drum
        // number and remarks are always sent as empty strings.
        data.put("mat_req_id", mat_req_id + "");
        data.put("mr_item_no", edtMrItem.getText().toString());
        data.put("mat_id", selectedMatId + "");
        data.put("po_id", poItem.po_id + "");
        data.put("heat_no", heatItem.getHeatNo());
        data.put("req_qty", edtRequiredQty.getText().toString());
        data.put("rqrd_date", edtRequiredDate.getText().toString());
        data.put("rqrd_location", edtRequiredLocation.getText().toString());
        data.put("cable_drum_no", "");
        data.put("remarks", "");
        return data;

    }

    /**
     * Returns a new list of the elements that pass, in iteration order, and leaves the input
     * unchanged; an empty input gives an empty list.
     */
    public static <T> Collection<T> filter(Collection<T> target, Predicate<T> predicate) {
        Collection<T> result = new ArrayList<T>();
        for (T element : target) {
            if (predicate.apply(element)) {
                result.add(element);
            }
        }
        return result;
    }

    /**
     * Single-method test that filter applies to each element.
     */
    public interface Predicate<T> {
        boolean apply(T type);
    }

    private void fetchMaterialCodes() {
        Context ctx = getActivity();
        // Both lists are cleared before parsing, so a failed response leaves them empty and no
        // typed code can match.
        GetAsyncTask getAsyncTask = new GetAsyncTask(ctx, result -> {
            materialCodeItems.clear();
            materialCodes.clear();
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    MaterialCode matCode = new MaterialCode();
                    matCode.updateFromJson(jsonObject);
                    materialCodeItems.add(matCode);
                }
                // The case-insensitive sort puts the autocomplete suggestions in alphabetical
                // order.
                materialCodeItems.sort((item1, item2) -> item1.getMatCode1().compareToIgnoreCase(item2.getMatCode1()));
                for (MaterialCode item : materialCodeItems) {
                    materialCodes.add(item.getMatCode1());
                }
                itemCodesAdapter = new ArrayAdapter<>(getActivity(), R.layout.autocomplete_simple_blue, materialCodes);
                // Suggestions appear only after three characters have been typed.
                edtItemCode.setThreshold(3);
                edtItemCode.setAdapter(itemCodesAdapter);
                edtItemCode.setTextColor(Color.BLACK);
                itemCodesAdapter.notifyDataSetChanged();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        String url = MaterialCodeServiceUrls.getItemCodesAllUrl(getContext(), projectId);
        // The request is sent only for a non-empty URL; otherwise the code lists stay empty.
        if (!url.isEmpty())
            getAsyncTask.execute(new String[]{url});
    }
}
