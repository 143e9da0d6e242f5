/*
 * Form for entering a new MRV record for one subcontractor and posting it to the server.
 * onCreateView reads the current project, wires the views and starts three downloads: existing MRV
 * numbers, stores and PO numbers. The MRV numbers fill reportItems and mrvNumbers, which the
 * autocomplete field, the picker dialog and the next-number suggestion all read. Choosing a PO
 * copies its discipline, supplier and delivery point into the form. Next validates the inputs,
 * builds a field map and posts it; on a 200 or 201 reply the owning MMMRVFragment is told to
 * reload its data.
 */
package com.dranelor.amoghprogress.mat_manage.mrv;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

import com.dranelor.amoghapiandroid.common.ProjectInfo;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.mat_mng_db.mrv.MMMrvUrls;
import com.dranelor.amoghapiandroid.mat_mng_db.po.POMasterMM;
import com.dranelor.amoghapiandroid.mat_piping.mrv.MRVMaster;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghapiandroid.web_api.PostAsyncTask;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.helpers.SpinnerHelper;
import com.dranelor.amoghprogress.models.subcon.SubconStore;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MMMRVAddFragment extends Fragment implements View.OnClickListener
{
    private int projectId = 0;
    private String projectName = "";
    private int subconId = 0;
    private String subconName = "";
    private String subconShortName = "";
    private int discipline_id = 0;
    /**
     * Filled by SpinnerHelper for spnStore; the save map indexes it by the spinner's selected
     * position, so it must stay in the spinner's item order.
     */
    ArrayList<SubconStore> storeList = new ArrayList<>();
    /**
     * Backing list for spnPO, indexed by the selected spinner position when the PO id is saved.
     */
    ArrayList<POMasterMM> poNumberItems = new ArrayList<>();
    /**
     * Existing MRV records from the server, sorted by mat_rcv_no; mrvNumbers holds their numbers
     * in the same order.
     */
    List<MRVMaster> reportItems = new ArrayList<>();
    /**
     * Shared with autoCompleteAdapter, so edits to this list show in the suggestions once the
     * adapter is notified.
     */
    List<String> mrvNumbers = new ArrayList<>();


    EditText edtIssueDate;
    /**
     * Holds the chosen issue date and starts at the current date; the date picker opens on
     * whatever date it holds.
     */
    final Calendar createDateCalendar = Calendar.getInstance();
    TextView txtDiscipline;
    EditText edtShipmentNo;
    EditText edtSupplier;
    EditText edtDeliveryPoint;
    EditText edtCreateBy;
    Spinner spnStore;
    Spinner spnIrnNo;
    Spinner spnPO;

    /**
     * Held weakly so this form does not keep the master list alive; it may read back null once
     * that fragment is gone.
     */
    private WeakReference<MMMRVFragment> masterFragment = null;

    public void setMasterFragment(MMMRVFragment masterFragment)
    {
        this.masterFragment = new WeakReference<>(masterFragment);
    }


    public MMMRVAddFragment() {}

    /**
     * Packs the subcontractor into arguments under the same keys that onCreate reads back.
     */
    public static MMMRVAddFragment newInstance(int subconId, String subconName, String subconShortName)
    {
        MMMRVAddFragment fragment = new MMMRVAddFragment();
        Bundle args = new Bundle();
        args.putInt("subcon_id", subconId);
        args.putString("subcon_name", subconName);
        args.putString("subcon_short_name", subconShortName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the subcontractor id stays 0 and the names stay empty, so a suggested
        // number would have an empty subcontractor part.
        if (args != null)
        {
            subconId = args.getInt("subcon_id");
            subconName = args.getString("subcon_name");
            subconShortName = args.getString("subcon_short_name");
        }
    }

    Button btnNext;
    Button btnBack;
    View fragmentView = null;
    ImageView addImageView;
    ImageView pickItemImageView;
    AutoCompleteTextView autoCompleteTextView;
    ArrayAdapter<String> autoCompleteAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (getActivity() instanceof ActiveDeviceActivity)
        {
            ActiveDeviceActivity activity = (ActiveDeviceActivity)getActivity();
            activity.setActionBarTitle("Add MRV");
        }

        // Returning the cached view when coming back from the back stack keeps the entered values
        // and skips re-fetching lists and re-adding listeners.
        if (fragmentView != null)
        {
            return fragmentView;
        }

        fragmentView = inflater.inflate(R.layout.fragment_mrv_add_mm, container, false);
        ProjectInfo projectInfo = SettingsUtility.getProject(getActivity());
        projectId = projectInfo.projectId;
        projectName = projectInfo.projectName;

        edtIssueDate = fragmentView.findViewById(R.id.edtIssueDate);
        spnStore = fragmentView.findViewById(R.id.spnStore);
        spnPO = fragmentView.findViewById(R.id.spnPO);
        edtCreateBy = fragmentView.findViewById(R.id.edtCreateBy);
        txtDiscipline = fragmentView.findViewById(R.id.txtDiscipline);
        edtShipmentNo = fragmentView.findViewById(R.id.edtShipmentNo);
        edtSupplier = fragmentView.findViewById(R.id.edtSupplier);
        spnIrnNo = fragmentView.findViewById(R.id.spnIrnNo);
        edtDeliveryPoint = fragmentView.findViewById(R.id.edtDeliveryPoint);

        autoCompleteTextView = fragmentView.findViewById(R.id.autoCompleteTextView);
        // The adapter wraps mrvNumbers itself, which is still empty here; fetchMrvNumbers fills it
        // later and notifies the adapter.
        autoCompleteAdapter =new ArrayAdapter<>(getActivity(), R.layout.autocomplete_simple_blue, mrvNumbers);
        // A threshold of 1 shows suggestions after the first typed character.
        autoCompleteTextView.setThreshold(1);
        autoCompleteTextView.setAdapter(autoCompleteAdapter);
        autoCompleteTextView.setTextColor(Color.BLACK);
        fetchMrvNumbers();

        updateCalendars();

        addImageView = fragmentView.findViewById(R.id.addImageView);
        addImageView.setOnClickListener(v -> showNewReportNo());

        pickItemImageView = fragmentView.findViewById(R.id.pickItemImageView);
        pickItemImageView.setOnClickListener(v -> showReportNumbersDialog());

        btnNext = fragmentView.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
        btnBack = fragmentView.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        initSpinners();
        return fragmentView;
    }

    private void initSpinners()
    {
        FragmentActivity activity = getActivity();
        if (activity == null)
        {
            return;
        }

        // Store list and PO list download independently; nothing here waits for the store fetch.
        SpinnerHelper.fetchStores(activity, projectId, spnStore, storeList, subconId);

        // Runs once the PO numbers have loaded, so the selection listener is attached only after
        // the spinner has items.
        SpinnerHelper.FetchCompleteListener onFetchCompleted = () ->
        {
            spnPO.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    POMasterMM po = (POMasterMM) parent.getItemAtPosition(position);
                    // discipline_id is not shown directly but goes into the save map; the text
                    // fields stay editable after being filled.
                    discipline_id = po.discipline_id;
                    txtDiscipline.setText(po.discipline);
                    edtSupplier.setText(po.po_vend_name);
                    edtDeliveryPoint.setText(po.po_delivery_point);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView)
                {
                    discipline_id = 0;
                    txtDiscipline.setText("");
                    edtSupplier.setText("");
                    edtDeliveryPoint.setText("");
                }
            });
        };

        SpinnerHelper.fetchPoNumbers_MM(activity, projectId, spnPO, poNumberItems, onFetchCompleted);
    }

    @Override
    public void onClick(View v)
    {
        // Both buttons share this fragment as listener and are told apart by view id.
        switch (v.getId())
        {
            case R.id.btnNext:
                saveMRV();
                break;
            case R.id.btnBack:
                goBack();
                break;
        }
    }

    private void goBack()
    {
        ActiveDeviceActivity activity = (ActiveDeviceActivity) getActivity();
        activity.getDeviceAdapter().customFragmentGoBack(activity);
    }

    private void updateCalendars()
    {
        final SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        // Stores the picked day in createDateCalendar, so reopening the picker starts from the
        // last chosen date, and then writes it into the field.
        DatePickerDialog.OnDateSetListener dateSetListener = (view, year, monthOfYear, dayOfMonth) ->
        {
            createDateCalendar.set(Calendar.YEAR, year);
            createDateCalendar.set(Calendar.MONTH, monthOfYear);
            createDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateEditTextDate(createDateCalendar, edtIssueDate);
        };
        edtIssueDate.setOnClickListener(v -> new DatePickerDialog(getActivity(), dateSetListener,
                createDateCalendar.get(Calendar.YEAR), createDateCalendar.get(Calendar.MONTH),
                createDateCalendar.get(Calendar.DAY_OF_MONTH)).show());
    }

    private void saveMRV()
    {
        // The number is trimmed only for this emptiness check; getNewMrvHashMap reads the field
        // again untrimmed.
        String mrvNumber = autoCompleteTextView.getText().toString().trim();
        if (mrvNumber.isEmpty())
        {
            Toast.makeText(getActivity(), "Enter sequence number!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (edtIssueDate.getText().toString().isEmpty())
        {
            Toast.makeText(getActivity(), "Enter date!", Toast.LENGTH_SHORT).show();
            return;
        }

        // getSelectedItemPosition is negative when the spinner has no selection, for example while
        // its list is still empty; stopping here keeps getNewMrvHashMap from indexing the lists
        // with -1.
        if (spnPO.getSelectedItemPosition() < 0)
        {
            showToast("PO Number not found!");
            return;
        }
        else if (spnStore.getSelectedItemPosition() < 0)
        {
            showToast("Store not found!");
            return;
        }

        PostAsyncTask.PostEventListener listener = ( response) -> {
            // Both 200 and 201 count as success; any other code, including failures reported by
            // the task, shows the code in the toast.
            if (response == 200 || response == 201)
            {
                MMMRVFragment master = masterFragment != null ? masterFragment.get() : null;
                // Only marks the master for a refetch; the master reloads its list later rather
                // than this form adding the row.
                if (master != null)
                    master.setNeedsFetchData();

                Toast.makeText(getActivity(), "MRV Saved!", Toast.LENGTH_SHORT).show();
            }
            else
                Toast.makeText(getActivity(), "Failed to Save MRV!, Response: " + response,
                        Toast.LENGTH_SHORT).show();
        };

        String saveUrl = MMMrvUrls.mrvAddUrl(getContext(), projectId);
        // The map is built after validation, so both spinners have a selection when their lists
        // are indexed.
        HashMap<String, String> map = getNewMrvHashMap();
        PostAsyncTask postTask = new PostAsyncTask(getActivity(), map, listener);
        postTask.execute(saveUrl);
    }

    private HashMap<String, String> getNewMrvHashMap()
    {
        HashMap<String, String> retVal = new HashMap<>();
        // Numeric ids are turned into strings by concatenating with an empty string, because the
        // post body holds only strings.
        retVal.put("po_id", "" + poNumberItems.get(spnPO.getSelectedItemPosition()).po_id);
        retVal.put("mat_rcv_no", autoCompleteTextView.getText().toString());
        retVal.put("recv_date", edtIssueDate.getText().toString());
        retVal.put("recv_by", edtCreateBy.getText().toString());
        retVal.put("discipline_id", "" + discipline_id);
        retVal.put("store_id", "" + storeList.get(spnStore.getSelectedItemPosition()).getStoreId());
        retVal.put("ship_no", edtShipmentNo.getText().toString());
        retVal.put("delivery_point", edtDeliveryPoint.getText().toString());
        // ship_mode and remarks have no input field on this form and are always sent empty.
        retVal.put("ship_mode", "");
        retVal.put("supplier", edtSupplier.getText().toString());
        retVal.put("remarks", "");

        return retVal;
    }

    private void closeWindow(int lastInsertedId, String lastInsertedNo, String recvDate)
    {
        Intent intent = new Intent();
        intent.putExtra("new_trans_id", lastInsertedId);
        intent.putExtra("new_trans_no", lastInsertedNo);
        intent.putExtra("mrv_date", recvDate);

        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);

        if (getParentFragmentManager().getBackStackEntryCount() > 0)
        {
            getParentFragmentManager().popBackStackImmediate();
        }
    }

    private void fetchMrvNumbers()
    {
        // Runs with the raw response text; both lists are cleared first so a repeated fetch does
        // not add duplicates.
        GetAsyncTask.GetEventListener listener = (response) ->
        {
            reportItems.clear();
            mrvNumbers.clear();
            try
            {
                JSONArray items = new JSONArray(response);
                for( int i = 0; i < items.length(); i++)
                {
                    JSONObject item = items.getJSONObject(i);
                    MRVMaster report = new MRVMaster();
                    report.updateFromJson(item);
                    reportItems.add(report);
                }

                // Sorted case-insensitively by number, so "abc-0002" and "ABC-0001" end up as
                // ABC-0001 then abc-0002 in both the suggestions and the picker.
                Collections.sort(reportItems,
                        (e1, e2) -> e1.getMat_rcv_no().compareToIgnoreCase(e2.getMat_rcv_no()));

                for ( MRVMaster report : reportItems)
                {
                    mrvNumbers.add(report.getMat_rcv_no());
                }

                autoCompleteAdapter.notifyDataSetChanged();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                showToast("Failed to load MRV numbers!");
            }
        };

        GetAsyncTask getTask = new GetAsyncTask(getActivity(), listener);
        String requestUrl = MMMrvUrls.mrvMasterUrl(getContext(), projectId);
        // An empty URL means no request is sent, so the lists stay empty and the suggested number
        // starts at 0001.
        if (!requestUrl.isEmpty())
            getTask.execute(requestUrl);
    }

    private void showReportNumbersDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getLayoutInflater().inflate(R.layout.radiogroup_dialog, null);
        builder.setView(view);

        RadioGroup radioGroup = view.findViewById(R.id.radio_group);
        CheckBox checkBox = view.findViewById(R.id.checkBox);
        ProgressBar progressBar = view.findViewById(R.id.topProgressBar);
        progressBar.setVisibility(View.INVISIBLE);

        // Toggling the checkbox rebuilds the radio list with or without the 20-item limit.
        checkBox.setOnCheckedChangeListener((compoundButton, b) ->
        {
            UpdateRadioGroupTask updateTask = new UpdateRadioGroupTask(checkBox,
                    radioGroup, progressBar);
            updateTask.execute();
        });

        builder.setPositiveButton("OK", (dialog, which) ->
        {
            int selectedId = radioGroup.getCheckedRadioButtonId();
            // Radio ids are index+1 and so positive, while getCheckedRadioButtonId returns -1 when
            // nothing is picked, so this check skips an empty choice.
            if (selectedId >= 0)
            {
                RadioButton rb = view.findViewById(selectedId);
                autoCompleteTextView.setText(rb.getText().toString());
            }
        });

        builder.setNegativeButton("Cancel", (dialog, which) ->
        {
            dialog.cancel();
        });
        builder.show();

        // Builds the first list as soon as the dialog is shown, using the checkbox's starting
        // state.
        UpdateRadioGroupTask updateTask = new UpdateRadioGroupTask(checkBox,
                radioGroup, progressBar);
        updateTask.execute();
    }

    /**
     * Fills the picker dialog's RadioGroup with MRV numbers while a progress bar shows how far it
     * has got.
     */
    private class UpdateRadioGroupTask extends AsyncTask<String, Integer, String>
    {
        String oldTitle = "";
        CheckBox checkBox;
        RadioGroup rg;
        ProgressBar pb;
        /**
         * Number of buttons to add, fixed in onPreExecute so the background loop and the progress
         * maximum agree.
         */
        int itemsCount;

        private UpdateRadioGroupTask(CheckBox checkBox, RadioGroup rg, ProgressBar pb)
        {
            this.checkBox = checkBox;
            this.rg = rg;
            this.pb = pb;
            this.oldTitle = checkBox.getText().toString();
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Old buttons are removed first so a rebuild after a checkbox toggle does not append
            // to the previous list.
            rg.removeAllViews();
            itemsCount = mrvNumbers.size();
            // With the box checked only the first 20 numbers of the sorted list are shown; with 35
            // numbers and the box checked itemsCount is 20, otherwise 35.
            if (checkBox.isChecked() && mrvNumbers.size() > 20)
                itemsCount = 20;

            checkBox.setText("Updating...");
            // Disabling the checkbox stops a second rebuild from starting while this one is still
            // adding buttons.
            checkBox.setEnabled(false);
            pb.setMax(itemsCount);  // max value
            pb.setProgress(0);
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... args)
        {
            // The loop only publishes indexes; views may be built only on the UI thread, so
            // onProgressUpdate creates each button.
            for (int i=0; i < itemsCount;  i++)
            {
                publishProgress(i);
            }

            return "";
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            int index = values[0];
            // Progress is index+1, so the last index, itemsCount-1, brings the bar to its maximum
            // itemsCount.
            pb.setProgress(index+1);
            RadioButton rb = new RadioButton(getContext());
            rb.setText(mrvNumbers.get(index));
            // Ids start at 1 and match the button's position plus one, so they stay positive and
            // unique within the group.
            rb.setId(index+1);
            rg.addView(rb);
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            pb.setVisibility(View.INVISIBLE);
            checkBox.setEnabled(true);
            // Restores the label saved in the constructor before it was replaced with
            // "Updating...".
            checkBox.setText(oldTitle);
        }
    }

    private void showNewReportNo()
    {
        // Stays 0 when no MRV records have loaded, so the first suggested number ends in 0001.
        int nextSequenceNo = 0;

        if (reportItems.size() > 0)
        {
            nextSequenceNo = findMaxReportNumber();
        }

        String newSequenceNo = projectName + "-" + subconShortName + "-MRV-ST-";
        // The number is zero-padded to four digits: if the highest seq_no is 12 the suggestion
        // ends in -MRV-ST-0013; from 10000 upward it simply grows wider.
        newSequenceNo += String.format(Locale.US, "%04d", (nextSequenceNo + 1));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Report Number:");

        LinearLayout linearLayout= new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Margins are plain pixel values, so the visible spacing depends on screen density.
        params.setMargins(30, 20, 20, 20);

        EditText edTxtPeriod = new EditText(getActivity());
        edTxtPeriod.setLayoutParams(params);
        edTxtPeriod.setGravity(Gravity.LEFT | Gravity.TOP);
        edTxtPeriod.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        edTxtPeriod.setLines(1);
        edTxtPeriod.setMaxLines(1);
        edTxtPeriod.setText(newSequenceNo);

        linearLayout.addView(edTxtPeriod);

        builder.setView(linearLayout);

        // The suggestion can be edited in the dialog; only OK copies it into the MRV number field,
        // which Next then saves.
        builder.setPositiveButton("OK", (dialog, which) ->
        {
            autoCompleteTextView.setText(edTxtPeriod.getText().toString());
        });

        builder.setNegativeButton("Cancel", (dialog, which) ->
        {
            dialog.cancel();
        });

        builder.show();
    }

    private int findMaxReportNumber()
    {
        // Compares seq_no numerically, so the largest sequence number wins even when the text
        // ordering of mat_rcv_no differs; Collections.max throws on an empty list, which is why
        // showNewReportNo checks size first.
        MRVMaster maxReport = Collections.max(reportItems, (o1, o2) ->
        {
            if(o1.getSeq_no() == o2.getSeq_no())
                return 0;
            return o1.getSeq_no() < o2.getSeq_no() ? -1 : 1;
        });

        return maxReport.getSeq_no();
    }

    private void updateEditTextDate(Calendar calendar, EditText editText)
    {
        String dateFormat = "dd-MMM-yyy";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
        editText.setText(sdf.format(calendar.getTime()));
    }

    private void showToast(String msg)
    {
        // Callbacks can arrive after the fragment has been detached, when getActivity returns
        // null; the toast is skipped then.
        FragmentActivity activity = getActivity();
        if (activity == null)
            return;

        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }
}
