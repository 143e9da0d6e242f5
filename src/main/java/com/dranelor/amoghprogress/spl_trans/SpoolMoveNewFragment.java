/*
 * Drives a form that creates a new spool-move transmittal and sends it to the spool tracking web
 * service. newInstance packs the category, prefix, subcontractor and type ids into the arguments,
 * which onCreate reads back. onCreateView inflates the layout once, wires the date pickers and
 * report-number pickers, starts the fetch of existing transmittal numbers and calls initTransType
 * to choose which rows are shown. saveTransmittal reads those same row visibilities to decide
 * which values to send. On success, closeWindow tells the list fragment held through a weak
 * reference and navigates back. reportItems and reportNumbers are shared by the autocomplete
 * adapter, the pick dialog and the new-number suggestion.
 */
package com.dranelor.amoghprogress.spl_trans;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.url_helper.SpoolTrackingServiceUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.helpers.SpinnerHelper;
import com.dranelor.amoghprogress.helpers.SpinnerHelperSpool;
import com.dranelor.amoghprogress.models.CommonIdNameItem;
import com.dranelor.amoghprogress.models.subcon.SubconStore;
import com.dranelor.amoghprogress.models.subcon.Subcontractor;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpoolMoveNewFragment extends Fragment implements View.OnClickListener {
    /**
     * projectId is not an argument; onCreateView reads it from the saved project settings before
     * any fetch uses it.
     */
    private int projectId = 0, catId = 0;
    private String catName = "";
    /**
     * Held weakly so this form does not keep the list fragment from being garbage collected;
     * closeWindow checks for both an unset reference and a cleared one.
     */
    private WeakReference<SpoolMoveFragment> spoolItemsFragment = null;
    /**
     * Prepended to the zero-padded sequence number that showNewReportNo suggests.
     */
    private String reportPrefix = "";
    private int subconId = 0;
    private String subconName = "";
    /**
     * transTypeId picks the rows shown in initTransType and the reason handling in
     * saveTransmittal; 0 when no arguments were given, which leaves only the from-subcontractor
     * row visible.
     */
    private int transTypeId = 0, returnCatId = 0, transferCatId = 0;
    /**
     * saveTransmittal indexes these lists by the matching spinner's selected position, so each is
     * expected to hold items in the same order as its spinner.
     */
    ArrayList<Subcontractor> fromSubconList = new ArrayList<>();
    ArrayList<SubconStore> fromStoreList = new ArrayList<>();
    ArrayList<Subcontractor> toSubconList = new ArrayList<>();
    ArrayList<CommonIdNameItem> transferReasons = new ArrayList<>();

    TextView txtSubcon;
    EditText edtIssueDate, edtShipNo, edtShipmentDate, edtEtaDate, edtReceiveDate;
    EditText edtRemarks, edtDocumentRefNo;
    LinearLayout llShipNo, llEtaDate, llReceiveDate;
    LinearLayout llSubconFrom, llStoreFrom, llSubconTo;
    LinearLayout llDocumentRefNo, llTransferNo, llContainerNo;

    Spinner spnFromSubcon, spnFromStore, spnToSubcon;
    Spinner spnReason;
    RadioGroup rbgFromTransType;

    LinearLayout llReason; EditText edtReason;
    EditText edtContainerNo;

    Button btnNext, btnBack;
    /**
     * Each calendar starts at the current time, seeds its date picker and keeps the last date
     * picked for that field.
     */
    final Calendar createDateCalendar = Calendar.getInstance();
    final Calendar shipmentDateCalendar = Calendar.getInstance();
    final Calendar etaDateCalendar = Calendar.getInstance();
    final Calendar receiveDateCalendar = Calendar.getInstance();

    // Transmittals no items
    List<SpoolTransNumber> reportItems = new ArrayList<>();
    /**
     * The autocomplete adapter is built on this list, so fetchTranNumbers clears and refills it in
     * place rather than replacing it, then notifies the adapter.
     */
    private List<String> reportNumbers = new ArrayList<>();

    // Transmittal numbers
    ImageView addImageView, pickItemImageView;
    AutoCompleteTextView autoCompleteTextView;
    ArrayAdapter<String> autoCompleteAdapter;

    // Transfer or Return
    ArrayList<SpoolTransNumber> transferTransNumbers = new ArrayList<>();

    /**
     * Must be called before a save succeeds, or closeWindow has no list fragment to refresh.
     */
    public void setSpoolTransFragment(SpoolMoveFragment spoolTransFragment) {
        this.spoolItemsFragment = new WeakReference<SpoolMoveFragment>(spoolTransFragment);
    }

    /**
     * The keys written here are the ones onCreate reads; keeping them in the argument bundle lets
     * the values survive the fragment being recreated.
     */
    public static SpoolMoveNewFragment newInstance(int catId, String catName, String prefix, int subconId, String subconName,
                                              int transTypeId, int transferCatId, int returnCatId) {
        SpoolMoveNewFragment fragment = new SpoolMoveNewFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("cat_id", catId);
        bundle.putString("cat_name", catName);
        bundle.putString("prefix", prefix);
        bundle.putInt("subcon_id", subconId);
        bundle.putString("subcon_name", subconName);
        bundle.putInt("trans_type_id", transTypeId);
        bundle.putInt("transfer_cat_id", transferCatId);
        bundle.putInt("return_cat_id", returnCatId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments every field keeps its default of 0 or an empty string.
        if (bundle != null) {
            catId = bundle.getInt("cat_id");
            catName = bundle.getString("cat_name");
            reportPrefix = bundle.getString("prefix");
            subconId = bundle.getInt("subcon_id");
            subconName = bundle.getString("subcon_name");
            transTypeId = bundle.getInt("trans_type_id");
            transferCatId = bundle.getInt("transfer_cat_id");
            returnCatId = bundle.getInt("return_cat_id");
        }
    }

    /**
     * Cached so that returning to this fragment, for example from the back stack, reuses the
     * filled-in form and fetched lists instead of inflating and fetching again.
     */
    View fragmentView = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        if (activity instanceof ActiveDeviceActivity) {
            ((ActiveDeviceActivity)activity).setActionBarTitle("Spool Move | New");
        }
        // The title is set before this early return so it is restored each time the view is
        // requested.
        if (fragmentView != null) {
            return fragmentView;
        }
        fragmentView = inflater.inflate(R.layout.fragment_spool_move_new, container, false);

        projectId = SettingsUtility.getProject(getActivity()).projectId;

        txtSubcon = (TextView) fragmentView.findViewById(R.id.txtSubcon);
        edtIssueDate = (EditText) fragmentView.findViewById(R.id.edtIssueDate);

        llShipNo = (LinearLayout) fragmentView.findViewById(R.id.llShipNo);
        edtShipNo = (EditText) fragmentView.findViewById(R.id.edtShipNo);
        edtShipmentDate = (EditText) fragmentView.findViewById(R.id.edtShipmentDate);

        llEtaDate = (LinearLayout) fragmentView.findViewById(R.id.llEtaDate);
        edtEtaDate = (EditText) fragmentView.findViewById(R.id.edtEtaDate);

        llReceiveDate = (LinearLayout) fragmentView.findViewById(R.id.llReceiveDate);
        edtReceiveDate = (EditText) fragmentView.findViewById(R.id.edtReceiveDate);
        edtRemarks = (EditText) fragmentView.findViewById(R.id.edtRemarks);

        llSubconFrom = (LinearLayout) fragmentView.findViewById(R.id.llSubconFrom);
        llStoreFrom = (LinearLayout) fragmentView.findViewById(R.id.llStoreFrom);
        llSubconTo= (LinearLayout) fragmentView.findViewById(R.id.llSubconTo);

        spnFromSubcon = (Spinner) fragmentView.findViewById(R.id.spnFromSubcon);
        spnFromStore = (Spinner) fragmentView.findViewById(R.id.spnFromStore);
        spnToSubcon = (Spinner) fragmentView.findViewById(R.id.spnToSubcon);
        llReason = (LinearLayout) fragmentView.findViewById(R.id.llReason);
        spnReason = (Spinner) fragmentView.findViewById(R.id.spnReason);
        edtReason = (EditText)fragmentView.findViewById(R.id.edtReason);

        llDocumentRefNo= (LinearLayout)fragmentView.findViewById(R.id.llDocumentRefNo);
        edtDocumentRefNo= (EditText)fragmentView.findViewById(R.id.edtDocumentRefNo);

        llTransferNo = (LinearLayout)fragmentView.findViewById(R.id.llTransferNo);
        llContainerNo= (LinearLayout) fragmentView.findViewById(R.id.llContainerNo);
        edtContainerNo = (EditText) fragmentView.findViewById(R.id.edtContainerNo);
        txtSubcon.setText(subconName);

        updateCalendars();

        autoCompleteTextView = (AutoCompleteTextView) fragmentView.findViewById(R.id.autoCompleteTextView);
        // With a threshold of 1, suggestions appear after the first typed character; the list
        // stays empty until fetchTranNumbers returns.
        autoCompleteAdapter = new ArrayAdapter<String>(getActivity(), R.layout.autocomplete_simple_blue, reportNumbers);
        autoCompleteTextView.setThreshold(1);
        autoCompleteTextView.setAdapter(autoCompleteAdapter);
        autoCompleteTextView.setTextColor(Color.BLACK);

        fetchTranNumbers();

        // These two fields are declared at the end of the class and are read only in
        // saveTransmittal.
        edtAreaName = fragmentView.findViewById(R.id.edtAreaName);
        edtDeliveryLocation = fragmentView.findViewById(R.id.edtDeliveryLocation);

        addImageView =(ImageView) fragmentView.findViewById(R.id.addImageView);
        addImageView.setOnClickListener(view -> showNewReportNo());

        pickItemImageView = (ImageView) fragmentView.findViewById(R.id.pickItemImageView);
        pickItemImageView.setOnClickListener(view -> showReportNumbersDialog());

        btnNext = fragmentView.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
        btnBack = fragmentView.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        rbgFromTransType = (RadioGroup)fragmentView.findViewById(R.id.rbgFromTransType);
        // Runs last because it changes the visibility of rows found above and starts spinner
        // fetches that need projectId.
        initTransType();

        return fragmentView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnNext:
                saveTransmittal();
                break;

            case R.id.btnBack:
                // Pops only when there is an entry, so Back does nothing if this fragment was not
                // added to the back stack.
                if (getParentFragmentManager().getBackStackEntryCount() > 0) {
                    getParentFragmentManager().popBackStackImmediate();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Each of the four date fields opens a DatePickerDialog seeded from its own calendar; picking
     * a date stores it in that calendar and writes the formatted text back to the field. Months
     * are zero-based in both Calendar and the picker, so no conversion is needed.
     */
    private void updateCalendars() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        DatePickerDialog.OnDateSetListener createDateListener = (datePicker, year, month, day) -> {
            createDateCalendar.set(Calendar.YEAR, year);
            createDateCalendar.set(Calendar.MONTH, month);
            createDateCalendar.set(Calendar.DAY_OF_MONTH, day);
            updateEditTextDate(createDateCalendar, edtIssueDate);
        };
        edtIssueDate.setOnClickListener(v -> {
            new DatePickerDialog(getActivity(), createDateListener, createDateCalendar
                    .get(Calendar.YEAR), createDateCalendar.get(Calendar.MONTH),
                    createDateCalendar.get(Calendar.DAY_OF_MONTH)).show();
        });

        DatePickerDialog.OnDateSetListener shipmentDateListener = (datePicker, year, month, day) -> {
            shipmentDateCalendar.set(Calendar.YEAR, year);
            shipmentDateCalendar.set(Calendar.MONTH, month);
            shipmentDateCalendar.set(Calendar.DAY_OF_MONTH, day);
            updateEditTextDate(shipmentDateCalendar, edtShipmentDate);
        };
        edtShipmentDate.setOnClickListener(v -> {
            new DatePickerDialog(getActivity(), shipmentDateListener, shipmentDateCalendar
                    .get(Calendar.YEAR), shipmentDateCalendar.get(Calendar.MONTH),
                    shipmentDateCalendar.get(Calendar.DAY_OF_MONTH)).show();
        });

        DatePickerDialog.OnDateSetListener etaDateListener = (datePicker, year, month, day) -> {
            etaDateCalendar.set(Calendar.YEAR, year);
            etaDateCalendar.set(Calendar.MONTH, month);
            etaDateCalendar.set(Calendar.DAY_OF_MONTH, day);
            updateEditTextDate(etaDateCalendar, edtEtaDate);
        };
        edtEtaDate.setOnClickListener(v -> {
            new DatePickerDialog(getActivity(), etaDateListener, etaDateCalendar
                    .get(Calendar.YEAR), etaDateCalendar.get(Calendar.MONTH),
                    etaDateCalendar.get(Calendar.DAY_OF_MONTH)).show();
        });

        DatePickerDialog.OnDateSetListener receiveDateListener = (datePicker, year, month, day) -> {
            receiveDateCalendar.set(Calendar.YEAR, year);
            receiveDateCalendar.set(Calendar.MONTH, month);
            receiveDateCalendar.set(Calendar.DAY_OF_MONTH, day);
            updateEditTextDate(receiveDateCalendar, edtReceiveDate);
        };
        edtReceiveDate.setOnClickListener(v -> {
            new DatePickerDialog(getActivity(), receiveDateListener, receiveDateCalendar
                    .get(Calendar.YEAR), receiveDateCalendar.get(Calendar.MONTH),
                    receiveDateCalendar.get(Calendar.DAY_OF_MONTH)).show();
        });
    }

    /**
     * Every optional row is hidden first, then the type adds rows back: 1, 5 and 6 add ship number
     * and store; 2 also adds ETA date; 3 adds ship number, destination, document reference,
     * container and reason list; 4 swaps the source rows for destination, ship, container, receive
     * date and transfer number; 7 adds ship, store, destination and a free-text reason. Any other
     * type shows only the source subcontractor.
     */
    private void initTransType() {
        llShipNo.setVisibility(View.GONE);
        llEtaDate.setVisibility(View.GONE);
        llSubconFrom.setVisibility(View.VISIBLE);
        llStoreFrom.setVisibility(View.GONE);
        llSubconTo.setVisibility(View.GONE);
        llReason.setVisibility(View.GONE);
        llDocumentRefNo.setVisibility(View.GONE);
        llTransferNo.setVisibility(View.GONE);
        llContainerNo.setVisibility(View.GONE);
        llReceiveDate.setVisibility(View.GONE);

        switch (transTypeId) {
            case 1:
            case 5:
            case 6:
                llShipNo.setVisibility(View.VISIBLE);
                llStoreFrom.setVisibility(View.VISIBLE);
                break;
            case 2:
                llShipNo.setVisibility(View.VISIBLE);
                llEtaDate.setVisibility(View.VISIBLE);
                llStoreFrom.setVisibility(View.VISIBLE);
                break;
            case 3:
                llShipNo.setVisibility(View.VISIBLE);
                llSubconTo.setVisibility(View.VISIBLE);
                llDocumentRefNo.setVisibility(View.VISIBLE);
                llContainerNo.setVisibility(View.VISIBLE);
                this.enableReasonLinearLayout(this.transTypeId);
                break;
            case 4:
                // Type 4 is the only case that hides the source subcontractor row, so no source
                // lists are fetched for it.
                llStoreFrom.setVisibility(View.GONE);
                llSubconFrom.setVisibility(View.GONE);
                llSubconTo.setVisibility(View.VISIBLE);
                llShipNo.setVisibility(View.VISIBLE);
                llContainerNo.setVisibility(View.VISIBLE);
                llReceiveDate.setVisibility(View.VISIBLE);
                this.enableFromTransferReturnSpinner();
                this.enableReasonLinearLayout(this.transTypeId);
                break;
            case 7:
                llShipNo.setVisibility(View.VISIBLE);
                llStoreFrom.setVisibility(View.VISIBLE);
                llSubconTo.setVisibility(View.VISIBLE);
                this.enableReasonLinearLayout(this.transTypeId);
                break;

        }
        // Must follow the switch because it decides what to fetch from the row visibilities set
        // there; the reason list is fetched for every type, even where its row stays hidden.
        initSubConSpinners();
        // fetch and show transfer reasons list/edit texts
        SpinnerHelperSpool.fetchTransferReasons(getActivity(), projectId, spnReason, transferReasons,0);
    }

    private void enableFromTransferReturnSpinner() {
        llTransferNo.setVisibility(View.VISIBLE);
    }


    // Types 3 and 4 pick a reason from the list, others enter it as text
    private void enableReasonLinearLayout(int transTypeId) {
        llReason.setVisibility(View.VISIBLE);
        // Only types 3, 4 and 7 call this, so type 7 is the one that gets the text field.
        if (transTypeId == 3 || transTypeId == 4) {
            spnReason.setVisibility(View.VISIBLE);
            edtReason.setVisibility(View.GONE);
        }
        else {
            spnReason.setVisibility(View.GONE);
            edtReason.setVisibility(View.VISIBLE);
        }
    }

    private void initSubConSpinners() {
        // The from lists are fetched with subconId and the from-subcontractor spinner is locked.
        // The to list is fetched with 0. Each is fetched only when initTransType shows its row.
        if (llSubconFrom.getVisibility() == View.VISIBLE) {
            SpinnerHelper.fetchSubConsAll(getActivity(), projectId, spnFromSubcon, fromSubconList, subconId);
            // Disabled so the source stays the subcontractor passed in the arguments.
            spnFromSubcon.setEnabled(false);
            // The store check is nested inside the source-subcontractor check, so stores load only
            // when both rows are visible.
            if (llStoreFrom.getVisibility() == View.VISIBLE) {
                SpinnerHelper.fetchStores(getActivity(), projectId, spnFromStore, fromStoreList, subconId);
            }
        }
        if (llSubconTo.getVisibility() == View.VISIBLE) {
            SpinnerHelper.fetchSubConsAll(getActivity(), projectId, spnToSubcon, toSubconList, 0);
        }
    }

    /**
     * Only the sequence number and the issue date are required. The issue date text is sent as
     * the issue date, and the ETA date field's text as the ETA date.
     */
    private void saveTransmittal() {
        // The number is trimmed, but the issue date text is checked and sent as it is.
        String transNo = autoCompleteTextView.getText().toString().trim();
        if (transNo.isEmpty()) {
            Toast.makeText(getActivity(), "Enter sequence number!", Toast.LENGTH_SHORT).show();
            return;
        }
        String createDate = edtIssueDate.getText().toString();
        if (createDate.isEmpty()) {
            Toast.makeText(getActivity(), "Enter issue date!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The callback is built first but runs only after the response arrives; it needs "success"
        // true and an integer "rowId", and any parse error or missing key shows the error toast
        // instead.
        GetAsyncTask addAsyncTask = new GetAsyncTask(getActivity(), result -> {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(result);
                Boolean success = jsonObject.getBoolean("success");
                if (success) {
                    int spoolTransId = jsonObject.getInt("rowId");
                    closeWindow(spoolTransId, transNo, createDate);
                }
                else {
                    Toast.makeText(getActivity(), "Failed to save!", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "Error while saving!", Toast.LENGTH_SHORT).show();
            }
        });

        String shipNo = edtShipNo.getText().toString();
        String etaDate = edtEtaDate.getText().toString();
        String shipmentDate = edtShipmentDate.getText().toString();
        String receiveDate = edtReceiveDate.getText().toString();
        String areaName = edtAreaName.getText().toString().trim();
        String deliveryLoc = edtDeliveryLocation.getText().toString().trim();
        String subConDate = "";

        String webServiceToken = SettingsUtility.getWebServiceToken(getActivity());

        CommonIdNameItem commonIdNameItem;
        String reasonName = "";
        int reasonId = 0;
        int fromTransType = 0;
        if (this.transTypeId == 3 || this.transTypeId == 4) {
            // While the reason list is empty or still loading, no reason is sent, as for the
            // spinners below.
            if (spnReason.getSelectedItem() != null) {
                // The selected position indexes transferReasons directly, which relies on that
                // list matching the spinner's items.
                commonIdNameItem = transferReasons.get(spnReason.getSelectedItemPosition());
                reasonName = commonIdNameItem.getItemName();
                reasonId = commonIdNameItem.getItemId();
            }

            // fromTransType is the 1-based position of the checked button: the second button gives
            // index 1 and sends 2. With none checked the id is -1, the lookup yields null,
            // indexOfChild returns -1 and 0 is sent.
            int selectedId = rbgFromTransType.getCheckedRadioButtonId();
            RadioButton radioButton = (RadioButton) rbgFromTransType.findViewById(selectedId);
            fromTransType = rbgFromTransType.indexOfChild(radioButton) + 1;
        } else {
            // For the other types the reason is free text and reasonId stays 0.
            reasonName = edtReason.getText().toString();
        }

        String containerNo = "";
        int toSubconId = 0;
        // Sent as 0 when the row is hidden or nothing is selected yet, as for the source store
        // below.
        if (llSubconTo.getVisibility() == View.VISIBLE && spnToSubcon.getSelectedItem() != null) {
            toSubconId = toSubconList.get(spnToSubcon.getSelectedItemPosition()).getSubconId();
        }

        int fromStoreId = 0;
        if (llStoreFrom.getVisibility() == View.VISIBLE && spnFromStore.getSelectedItem() != null) {
            fromStoreId = fromStoreList.get(spnFromStore.getSelectedItemPosition()).getStoreId();
        }

        // The container number is sent only when its row is shown; otherwise it is an empty
        // string.
        if (llContainerNo.getVisibility() == View.VISIBLE) {
            containerNo = edtContainerNo.getText().toString();
        }

        // The request is a GET, so every value goes into the URL that the helper builds.
        String url = SpoolTrackingServiceUrls.addSpoolTransmittal(getContext(), webServiceToken, projectId, transNo, shipNo, createDate,
                etaDate, catId, subconId, fromStoreId, areaName, deliveryLoc,
                shipmentDate, receiveDate, subConDate, toSubconId, reasonName, 0, reasonId, fromTransType,
                containerNo, edtRemarks.getText().toString());

        // When the helper returns an empty URL nothing is sent and no message is shown.
        if (!url.isEmpty()) {
            addAsyncTask.execute(url);
        }
    }

    /**
     * Hands the new row id and number to the list fragment, then asks the host's device adapter to
     * leave this form; createDate is passed in but not read here.
     */
    private void closeWindow(int id, String transNo, String createDate) {
        SpoolMoveFragment listFragment = spoolItemsFragment != null ? spoolItemsFragment.get() : null;
        if (listFragment != null) {
            listFragment.refreshItemsCallBack(id, transNo);
        }
        ActiveDeviceActivity activity = (ActiveDeviceActivity) getActivity();
        if (activity != null) {
            activity.getDeviceAdapter().customFragmentGoBack(activity);
        }
    }

    // Utility functions
    private void fetchTranNumbers() {
        // Perform Http GET
        GetAsyncTask getAsyncTask = new GetAsyncTask(getActivity(), result -> {
            // Both lists are cleared first so a repeated fetch does not duplicate entries; if
            // parsing fails partway, reportItems keeps the elements read before the error,
            // reportNumbers stays empty and the adapter is not notified.
            reportItems.clear();
            reportNumbers.clear();
            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(result);
                for (int i =0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    SpoolTransNumber spoolTrans = new SpoolTransNumber();
                    spoolTrans.updateFromJson(jsonObject);
                    reportItems.add(spoolTrans);
                }
                // Sorts by sequence number, largest first, so both the suggestions and the pick
                // dialog list the newest numbers at the top; seqNo values 3, 10 and 7 end up as
                // 10, 7, 3.
                reportItems.sort((o1, o2) -> {
                    if (o1.getSeqNo() == o2.getSeqNo()) {
                        return 0;
                    }
                    if (o1.getSeqNo() > o2.getSeqNo()) {
                        return -1;
                    }
                    if (o1.getSeqNo() < o2.getSeqNo()) {
                        return 1;
                    }
                    return 0;
                });
                // Maintain a local copy which could be used for populating autocomplete item
                for (SpoolTransNumber item: this.reportItems) {
                    // The string shown to the user is the serial number, not the numeric seqNo the
                    // list was sorted by.
                    reportNumbers.add(item.getSerialNo());
                }
                autoCompleteAdapter.notifyDataSetChanged(); // Update or refill the autocomplete adapter
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // The server filters the list by project, category and the argument subcontractor.
        String url = SpoolTrackingServiceUrls.getSpoolTransByCatId(getContext(), projectId, catId, subconId);

        if (!url.isEmpty()) {
            getAsyncTask.execute(url);
        }
    }

    /**
     * Rebuilds a dialog's radio group from reportNumbers. doInBackground only publishes indices
     * and onProgressUpdate creates each button on the UI thread, so the group fills while the
     * progress bar advances. The checkbox is disabled for the whole run and restored with its old
     * title at the end.
     */
    private class UpdateRadioGroupTask extends AsyncTask<String, Integer, String> {
        CheckBox checkBox;
        RadioGroup radioGroup;
        ProgressBar progressBar;
        String oldTitle = "";
        int itemsCount;

        private UpdateRadioGroupTask(CheckBox checkBox, RadioGroup radioGroup, ProgressBar progressBar) {
            this.checkBox = checkBox;
            this.radioGroup = radioGroup;
            this.progressBar = progressBar;
            oldTitle = checkBox.getText().toString();
        }

        protected void onPreExecute() {
            super.onPreExecute();
            radioGroup.removeAllViews();
            // When the checkbox is checked, at most the first 20 numbers are added, which are the
            // highest after the descending sort.
            itemsCount = reportNumbers.size();
            if (checkBox.isChecked()) {
                // insert only 20
                if (reportNumbers.size() > 20) {
                    itemsCount = 20;
                }
            }
            checkBox.setText("Updating...");
            checkBox.setEnabled(false);
            progressBar.setMax(itemsCount);
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
        }

        // This will automatically run on UI Thread
        protected void onProgressUpdate(Integer... progress) {
            int index = progress[0];
            // Adds one so the bar reaches its maximum on the last item: with 20 items, index 19
            // sets progress 20.
            progressBar.setProgress(index + 1);
            RadioButton rb = new RadioButton(getContext());
            rb.setText(reportNumbers.get(index));
            // Ids start at 1, leaving -1 for no selection, which the OK handler tests for.
            rb.setId(index + 1);
            radioGroup.addView(rb);
        }

        protected String doInBackground(String... params) {
            for (int index = 0; index < itemsCount; index++) {
                publishProgress(index);
            }
            return "";

        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.INVISIBLE);
            checkBox.setEnabled(true);
            checkBox.setText(oldTitle);
        }
    }

    /**
     * The first fill runs right after the dialog is shown, and each checkbox toggle starts a fresh
     * fill that clears the group before adding buttons again.
     */
    private void showReportNumbersDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        final View dialogLayout = getLayoutInflater().inflate(R.layout.radiogroup_dialog, null);
        alertDialogBuilder.setView(dialogLayout);
        final RadioGroup radioGroup = (RadioGroup)dialogLayout.findViewById(R.id.radio_group);
        CheckBox checkBox = (CheckBox)dialogLayout.findViewById(R.id.checkBox);
        final ProgressBar topProgressBar = (ProgressBar)dialogLayout.findViewById(R.id.topProgressBar);
        topProgressBar.setVisibility(View.INVISIBLE);
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Perform it asynchronously using AsyncTask
            UpdateRadioGroupTask updateRadioGroupTask = new UpdateRadioGroupTask(checkBox, radioGroup, topProgressBar);
            updateRadioGroupTask.execute();
        });
        alertDialogBuilder.setPositiveButton("OK", (dialog, which) -> {
            int selectedId = radioGroup.getCheckedRadioButtonId();
            // Closing with OK and no selection leaves the number field unchanged.
            if (selectedId < 0) return;
            RadioButton radioButton = (RadioButton) dialogLayout.findViewById(selectedId);
            autoCompleteTextView.setText(radioButton.getText().toString());
        });
        alertDialogBuilder.setNegativeButton("Cancel", (dialog, which) -> {
            dialog.cancel();
        });
        alertDialogBuilder.show();
        UpdateRadioGroupTask updateRadioGroupTask = new UpdateRadioGroupTask(checkBox, radioGroup, topProgressBar);
        updateRadioGroupTask.execute();
    }

    /**
     * Suggests the prefix followed by the highest seqNo plus one, padded to four digits: a highest
     * seqNo of 41 gives "0042", no items give "0001", and 10000 keeps all five digits. The user
     * can edit it, and OK only copies it into the number field; nothing is sent.
     */
    private void showNewReportNo() {
        int reportNumber = 0;
        if (reportItems.size() > 0) {
            reportNumber = findMaxReportNumber();
        }
        reportNumber += 1;
        String newReportNo = this.reportPrefix + String.format(Locale.US,"%04d", reportNumber);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Report Number:");

        LinearLayout dialogLayout = new LinearLayout(getActivity());
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(30, 20, 20, 20);

        final EditText textView = new EditText(getActivity());
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.TOP | Gravity.LEFT);
        textView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        textView.setLines(1);
        textView.setMaxLines(1);

        textView.setText(newReportNo);
        dialogLayout.addView(textView);
        builder.setView(dialogLayout);

        builder.setPositiveButton("OK", (dialog, which) -> {
            autoCompleteTextView.setText(textView.getText().toString());
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> {
            dialog.cancel();
        });
        builder.show();
    }

    /**
     * The comparator is ascending, so max returns the largest seqNo. Collections.max throws on an
     * empty collection, which is why showNewReportNo checks the size first.
     */
    private int findMaxReportNumber() {
        SpoolTransNumber maxItem = Collections.max(reportItems, (o1, o2) -> {
            if (o1.getSeqNo() == o2.getSeqNo()) {
                return 0;
            }
            if (o1.getSeqNo() < o2.getSeqNo()) {
                return -1;
            }
            if (o1.getSeqNo() > o2.getSeqNo()) {
                return 1;
            }
            return 0;
        });
        return maxItem.getSeqNo();
    }

    /**
     * In SimpleDateFormat a year field of any length other than two is printed in full, so three
     * letters give the same text as the four used in updateCalendars; this text is what
     * saveTransmittal sends.
     */
    private void updateEditTextDate(Calendar calendar, EditText editText) {
        String myFormat = "dd-MMM-yyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        editText.setText(sdf.format(calendar.getTime()));
    }

    /**
     * Assigned in onCreateView and read in saveTransmittal, so the layout must contain both ids.
     */
    EditText edtAreaName;
    EditText edtDeliveryLocation;

}
