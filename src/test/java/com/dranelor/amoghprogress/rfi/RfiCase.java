package com.dranelor.amoghprogress.rfi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.dranelor.amoghapiandroid.common.ActivityScope;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.StandInCase;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;

import org.robolectric.shadows.ShadowDialog;

/** Opens the RFI screens from the home menu, as the user does, and reads their lists. */
abstract class RfiCase extends StandInCase {
    static final String SPOOL_CATEGORY = "Spool Dimensional Inspection";
    static final String JOINT_CATEGORY = "Weld Visual Inspection";
    static final String GPC = "Gulf Piping Contractors";

    /** Home menu "RFI Activities": the category screen with its categories and subcontractors loaded. */
    static ActiveDeviceActivity openCategories() throws Exception {
        signInTo(1, "Refinery Piping", ActivityScope.Piping);
        ActiveDeviceActivity activity = openHome();
        tapHomeItem(activity, "RFI Activities");
        View view = activity.getCurrentFragment(1).getView();
        RadioGroup group = view.findViewById(R.id.radioGroup);
        Spinner subcons = view.findViewById(R.id.subconSpinner);
        waitFor(() -> group.getChildCount() > 0 && subcons.getAdapter() != null);
        return activity;
    }

    /** The RFIs of the category and subcontractor, listed. */
    static ActiveDeviceActivity openRfis(String category, String subcon) throws Exception {
        ActiveDeviceActivity activity = openCategories();
        View view = activity.getCurrentFragment(1).getView();
        RadioGroup group = view.findViewById(R.id.radioGroup);
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            if (category.equals(button.getText().toString())) {
                button.setChecked(true);
            }
        }
        Spinner subcons = view.findViewById(R.id.subconSpinner);
        for (int i = 0; i < subcons.getCount(); i++) {
            if (subcon.equals(subcons.getItemAtPosition(i))) {
                subcons.setSelection(i);
            }
        }
        view.findViewById(R.id.btnNext).performClick();
        idle();
        RfiMasterFragment rfis = (RfiMasterFragment) activity.getCurrentFragment(1);
        // The statuses are fetched after the RFIs: the status popup offers them once they are in.
        waitFor(() -> list(activity).getCount() > 0 && !rfis.inspStatusItems.isEmpty());
        return activity;
    }

    /** Row tap on the RFI, then the action popup's button (btnItems, btnApproval or btnPreview). */
    static void tapAction(ActiveDeviceActivity activity, String rfiNo, int buttonId) {
        ListView list = list(activity);
        int position = position(list, rfiNo);
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
        assertCancelShows(ShadowDialog.getLatestDialog());
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ListView list(ActiveDeviceActivity activity) {
        return activity.getCurrentFragment(1).getView().findViewById(R.id.listview);
    }

    /** Whether the screen shown now lists that many rows. */
    static boolean listed(ActiveDeviceActivity activity, int count) {
        View view = activity.getCurrentFragment(1).getView();
        ListView list = view == null ? null : view.findViewById(R.id.listview);
        return list != null && list.getCount() == count;
    }

    static String title(ListView list, int position) {
        return ((ImageAndTextItemModel) list.getItemAtPosition(position)).getTitle();
    }

    static int position(ListView list, String title) {
        for (int i = 0; i < list.getCount(); i++) {
            if (title.equals(title(list, i))) {
                return i;
            }
        }
        throw new AssertionError("No row " + title);
    }

    /** Taps the view with the id in the row with the title (the accessory or delete icon). */
    static void tapInRow(ListView list, String title, int viewId) {
        list.getChildAt(position(list, title)).findViewById(viewId).performClick();
        idle();
    }

    /** Taps the positive button of the latest AlertDialog. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }
}
