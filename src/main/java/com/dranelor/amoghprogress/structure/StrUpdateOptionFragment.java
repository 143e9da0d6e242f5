/*
 * Lets the user pick one of ten progress activities and a report date, then opens
 * StrUpdateItemsFragment with them. onCreateView binds the buttons, fills the date box with
 * today's date and wires a date picker that writes back into that box. It also builds one radio
 * button per entry of itemsList, and the checked-change listener copies the selected entry's id
 * and name into activityId and activityName. Next checks those values before navigating, and Back
 * pops the parent back stack.
 */
package com.dranelor.amoghprogress.structure;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.helper.TextHelper;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.models.CommonIdNameItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link StrUpdateOptionFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class StrUpdateOptionFragment extends Fragment implements View.OnClickListener {

    public static final String ACTIVITY_NAME_EXTRA = "activity_name";
    public static final String REPORT_NO_EXTRA = "report_no";
    public static final String REPORT_DATE_EXTRA = "report_date";
    public static final String ACTIVITY_CODE_EXTRA = "activity_id";

    /**
     * Each code selects, in StrUpdateItemsFragment, which member date must be blank for a member
     * to be enabled; for example 2 checks the welding date.
     */
    public static final int ACTIVITY_MARKING = 1;
    public static final int ACTIVITY_WELDING = 2;
    public static final int ACTIVITY_NDE = 3;
    public static final int ACTIVITY_SENT_TO_SITE = 4;
    public static final int ACTIVITY_RECVD_AT_SITE = 5;
    public static final int ACTIVITY_ERECTION = 6;
    public static final int ACTIVITY_ALIGN = 7;
    public static final int ACTIVITY_BOLTING = 8;
    public static final int ACTIVITY_GROUTING = 9;
    public static final int ACTIVITY_TOUCHUP = 10;

    RadioGroup rgActivity;
    Button btnBack, btnNext;
    EditText edtReportDate;
    ArrayList<CommonIdNameItem> itemsList = new ArrayList<>();
    /**
     * activityId stays 0 until a radio button is checked, and Next treats 0 as nothing selected.
     */
    int projectId = 0, activityId = 0;
    String activityName = "";


    public StrUpdateOptionFragment() {
        // Required empty public constructor
    }

    public static StrUpdateOptionFragment newInstance() {
        StrUpdateOptionFragment fragment = new StrUpdateOptionFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * calendar1 keeps the last picked date so the picker reopens on it; it starts at the current
     * date and time.
     */
    final Calendar calendar1 = Calendar.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_str_update_option, container, false);
        Context context = getActivity();
        if(context instanceof ActiveDeviceActivity) {
            ((ActiveDeviceActivity) context).setActionBarTitle("Update Status");
        }

        rgActivity = view.findViewById(R.id.rgActivity);

        btnBack =   view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        btnNext = view.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);

        // get project id
        projectId = SettingsUtility.getProject(getActivity()).projectId;

        rgActivity.setOnCheckedChangeListener((radioGroup, i) -> {
            // This will get the radiobutton that has changed in its check state
            RadioButton checkedRadioButton = radioGroup.findViewById(i);
            // The position among the group's children is used to index itemsList. This matches
            // only while the children are exactly the buttons added in updateActivityRadioGroup,
            // in itemsList order.
            int indexChecked = rgActivity.indexOfChild(checkedRadioButton);
            activityId = itemsList.get(indexChecked).getItemId();
            activityName = itemsList.get(indexChecked).getItemName();
        });

        edtReportDate = view.findViewById(R.id.edtReportDate);
        // set current date
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        String currentDate = sdf.format(new Date());
        edtReportDate.setText(currentDate);

        DatePickerDialog.OnDateSetListener date = (view1, year, monthOfYear, dayOfMonth) -> {
            // The picker's month is zero-based like Calendar.MONTH, so it is stored without
            // adjustment.
            calendar1.set(Calendar.YEAR, year);
            calendar1.set(Calendar.MONTH, monthOfYear);
            calendar1.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            Date reportDate = calendar1.getTime();
            edtReportDate.setText(sdf.format(reportDate));
        };

        // The picker opens on calendar1, which holds today until the user picks a day; its
        // listener reformats the chosen day into the box.
        edtReportDate.setOnClickListener(view1 -> new DatePickerDialog(context, date,
                calendar1.get(Calendar.YEAR), calendar1.get(Calendar.MONTH),
                calendar1.get(Calendar.DAY_OF_MONTH)).show());

        updateActivityRadioGroup();
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnNext:
                Activity context = getActivity();
                // The checks run in order, so only the first missing value is reported. The date
                // is passed on exactly as the text shown in the box.
                if (activityId <= 0) {
                    Toast.makeText(context, "Select activity!", Toast.LENGTH_LONG).show();
                } else if (TextHelper.isNullOrEmptyOrSpace(edtReportDate.getText().toString())) {
                    Toast.makeText(context, "Enter date!", Toast.LENGTH_LONG).show();
                } else {
                    ((ActiveDeviceActivity) getActivity()).showFragment(StrUpdateItemsFragment.newInstance(activityId
                            , activityName, edtReportDate.getText().toString()), "Structure Update");
                }
                break;
            case R.id.btnBack:
                // When the back stack is empty, Back does nothing.
                if (getParentFragmentManager().getBackStackEntryCount() > 0)
                    getParentFragmentManager().popBackStackImmediate();
                break;
            default:
                break;
        }
    }

    /**
     * itemsList is filled only when empty, so a recreated view reuses the same ten entries, while
     * radio buttons are added afresh to the new group on every call.
     */
    private void updateActivityRadioGroup() {
        // Add items into activity list

        if (itemsList.size() == 0) {
            itemsList.add(new CommonIdNameItem(ACTIVITY_MARKING, "Marking"));
            itemsList.add(new CommonIdNameItem(ACTIVITY_WELDING, "Welding"));
            itemsList.add(new CommonIdNameItem(ACTIVITY_NDE, "NDE"));
            itemsList.add(new CommonIdNameItem(ACTIVITY_SENT_TO_SITE, "Send to Site"));
            itemsList.add(new CommonIdNameItem(ACTIVITY_RECVD_AT_SITE, "Received at Site"));
            itemsList.add(new CommonIdNameItem(ACTIVITY_ERECTION, "Erection"));
            itemsList.add(new CommonIdNameItem(ACTIVITY_ALIGN, "Alignment"));
            itemsList.add(new CommonIdNameItem(ACTIVITY_BOLTING, "Bolting"));
            itemsList.add(new CommonIdNameItem(ACTIVITY_GROUTING, "Grouting"));
            itemsList.add(new CommonIdNameItem(ACTIVITY_TOUCHUP, "Touch-up"));
        }

        // Add all radio buttons to assign
        for (CommonIdNameItem common_item : itemsList) {
            RadioButton radioButton = new RadioButton(getActivity());
            radioButton.setText(common_item.getItemName());
            // Each button's view id is its activity code, so Welding gets id 2; the listener
            // receives this id but maps back to itemsList by position.
            radioButton.setId(common_item.getItemId());
            rgActivity.addView(radioButton);
        }
    }
}
