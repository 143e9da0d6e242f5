/*
 * Works the joint list of a joint-category RFI. openJoints reaches it through the RFI's Items
 * action, and getWelds opens the add-joint screen and looks up an isometric. The tests check the
 * weld spinner, the rfiJoints rows in StandInServer and the list after returning. getWelds leaves
 * the lookup running, so each caller waits for the spinner or the toast itself.
 */
package com.dranelor.amoghprogress.rfi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;

import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

public class RfiJointsFragmentTest extends RfiCase {

    /** RFI 0003's joints (two on the stand-in), listed. */
    private static ActiveDeviceActivity openJoints() throws Exception {
        ActiveDeviceActivity activity = openRfis(JOINT_CATEGORY, GPC);
        // RFI 0003 is in the joint category, and its Items action opens RfiJointsFragment.
        tapAction(activity, "Refinery Piping-GPC-RFI-0003", R.id.btnItems);
        assertTrue(activity.getCurrentFragment(1) instanceof RfiJointsFragment);
        waitFor(() -> list(activity).getCount() == 2);
        return activity;
    }

    /** The joints list's FAB, then the isometric typed and its welds asked for. */
    private static void getWelds(ActiveDeviceActivity activity, String isoSpool) {
        activity.findViewById(R.id.fab).performClick();
        idle();
        assertTrue(activity.getCurrentFragment(1) instanceof RfiAddJointFragment);
        ((EditText) activity.findViewById(R.id.edtSpoolNo)).setText(isoSpool);
        activity.findViewById(R.id.btnNext).performClick();
    }

    @Test
    public void addsAWeldOfTheIsometricToTheRfi() throws Exception {
        ActiveDeviceActivity activity = openJoints();
        // Rows show the weld as a subtitle, "Weld No:" followed by the joint number.
        assertEquals("Weld No: J1", ((ImageAndTextItemModel) list(activity).getItemAtPosition(0)).getSubTitle());

        // Spaces around the slash still pick spool S2, whose welds are J3 and J4.
        getWelds(activity, "ISO-1001 / S2");
        Spinner welds = activity.findViewById(R.id.weldSpinner);
        waitFor(() -> welds.getCount() == 2);
        assertEquals("J3", welds.getItemAtPosition(0));
        assertEquals("J4", welds.getItemAtPosition(1));
        welds.setSelection(1);
        // Position 1 is J4, saved as joint_id 4 on rfi_id 3.
        activity.findViewById(R.id.btnSaveNDT).performClick();

        waitFor(() -> "Saved successfully!!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, StandInServer.rows("rfiJoints", "rfi_id", "3", "joint_id", "4").size());
        activity.onBackPressed();
        idle();
        // Going back reloads the list, where the new weld comes last.
        waitFor(() -> listed(activity, 3));
        assertEquals("Weld No: J4", ((ImageAndTextItemModel) list(activity).getItemAtPosition(2)).getSubTitle());
    }

    @Test
    public void deletesAJointFromTheRfi() throws Exception {
        ActiveDeviceActivity activity = openJoints();

        // Rows are found by title, here the isometric ISO-1002; delete asks for confirmation
        // first.
        tapInRow(list(activity), "ISO-1002", R.id.deleteImageView);
        confirm();

        waitFor(() -> "Item deleted!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, list(activity).getCount());
        // Joint 6 is the deleted row, leaving one of the two.
        assertEquals(0, StandInServer.rows("rfiJoints", "rfi_id", "3", "joint_id", "6").size());
        assertEquals(1, StandInServer.rows("rfiJoints", "rfi_id", "3").size());
    }

    @Test
    public void anUnknownIsometricGivesNoWelds() throws Exception {
        ActiveDeviceActivity activity = openJoints();

        getWelds(activity, "ISO-9999");

        waitFor(() -> "Isometric not found!".equals(ShadowToast.getTextOfLatestToast()));
        // An unknown isometric leaves the spinner with no welds.
        assertEquals(0, ((Spinner) activity.findViewById(R.id.weldSpinner)).getCount());
    }
}
