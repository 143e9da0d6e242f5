/*
 * Exercises TackWeldEntryActivity under Robolectric against the data StandInServer serves.
 * openFromHome signs in, taps the home item, proceeds from the subcontractor dialog and builds the
 * activity from the intent the home screen started. loadJoints and pickJoint then block until the
 * joint spinner and both heat-number spinners hold exact lists, and save drains the main looper so
 * the toast can be read at once. One test checks that a saved weld is stored and its joint leaves
 * the list. The others check that a missing isometric or report number, a missing second heat
 * number and an SWN weld are each refused, with the tackWelds table left at two rows.
 */
package com.dranelor.amoghprogress.welding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.dranelor.amoghapiandroid.common.ActivityScope;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.StandInCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** Tack weld entry: an isometric's joints without a tack weld, their heat numbers, the date, save. */
public class TackWeldEntryActivityTest extends StandInCase {

    /** Taps the home menu's tack weld item, picks Gulf Piping in its dialog and opens the entry screen. */
    private static TackWeldEntryActivity openFromHome() throws Exception {
        signInTo(1, "Refinery Piping", ActivityScope.Piping);
        ActiveDeviceActivity home = openHome();
        tapHomeItem(home, "Tack Weld Report");
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner subcons = dialog.findViewById(R.id.subconSpinner);
        // The subcontractor entries arrive after the dialog shows, so Proceed is clicked only once
        // the spinner holds both of them.
        waitFor(() -> subcons.getCount() == 2);
        dialog.findViewById(R.id.btnProceed).performClick();
        // The started intent is read, not launched, and the activity is built from it so that it
        // gets the extras the home screen put in.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(TackWeldEntryActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TackWeldEntryActivity.class, intent).setup().get();
    }

    private static Spinner spinner(TackWeldEntryActivity activity, int id) {
        return activity.findViewById(id);
    }

    /** The spinner's entries (none when it has no adapter). */
    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        // The adapter check sits in the loop condition, so a spinner with no adapter yields an
        // empty list; a joint's missing heat number 2 compares equal to List.of().
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            items.add(spinner.getAdapter().getItem(i).toString());
        }
        return items;
    }

    private static void type(TackWeldEntryActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Types the isometric, taps Next and waits for the joints. */
    private static void loadJoints(TackWeldEntryActivity activity, String iso, List<String> joints) throws Exception {
        type(activity, R.id.edtSpoolNo, iso);
        activity.findViewById(R.id.btnNext).performClick();
        // The lists must match exactly in content and order, so the same call after a save also
        // waits for the saved joint to drop out.
        waitFor(() -> items(spinner(activity, R.id.weldSpinner)).equals(joints));
    }

    /** Picks the joint and waits for its heat numbers. */
    private static void pickJoint(TackWeldEntryActivity activity, int position, List<String> heatNos1, List<String> heatNos2) throws Exception {
        spinner(activity, R.id.weldSpinner).setSelection(position, false);
        // Both heat-number spinners fill only after the joint is picked, so they are polled
        // together until each holds its expected list.
        waitFor(() -> items(spinner(activity, R.id.heatNo1Spinner)).equals(heatNos1)
                && items(spinner(activity, R.id.heatNo2Spinner)).equals(heatNos2));
    }

    private static void save(TackWeldEntryActivity activity) {
        activity.findViewById(R.id.btnSaveWelding).performClick();
        // Running the pending main-thread work makes the toast from the click readable straight
        // after this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savedTackWeldIsStoredAndItsJointLeavesTheList() throws Exception {
        TackWeldEntryActivity activity = openFromHome();
        assertEquals("Tack Weld (Workshop)", activity.getTitle().toString());
        type(activity, R.id.txtReportNo, "TW-GPC-0002");
        loadJoints(activity, "ISO-1003", List.of("J1", "J2", "J3"));
        // Position 2 is J3, whose first heat number has one choice and whose second has two.
        pickJoint(activity, 2, List.of("HN-2001"), List.of("HN-3001", "HN-3002"));
        // Index 1 picks HN-3002, the value the stored row must carry; heat number 1 keeps its only
        // entry, HN-2001.
        spinner(activity, R.id.heatNo2Spinner).setSelection(1, false);
        // The date field is read before saving and matched as rep_date, so the check holds
        // whatever day the test runs.
        String today = ((EditText) activity.findViewById(R.id.edtWeldDate)).getText().toString();
        save(activity);
        waitFor(() -> "Report Saved!".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(1, StandInServer.rows("tackWelds", "projId", "1", "rep_no", "TW-GPC-0002", "joint_id", "10",
                "rep_date", today, "heat_no1", "HN-2001", "heat_no2", "HN-3002").size());
        // Loading the same isometric again now offers only J1 and J2, since J3 has a tack weld.
        loadJoints(activity, "ISO-1003", List.of("J1", "J2"));
    }

    @Test
    public void noReportNumberOrIsometricIsRefused() throws Exception {
        TackWeldEntryActivity activity = openFromHome();
        // With no isometric typed, Next is refused before any joints load.
        activity.findViewById(R.id.btnNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Enter isometric/spool no!", ShadowToast.getTextOfLatestToast());

        loadJoints(activity, "ISO-1003", List.of("J1", "J2", "J3"));
        pickJoint(activity, 0, List.of("HN-1001", "HN-1002"), List.of("HN-2001"));
        save(activity);
        assertEquals("Enter Report Number!", ShadowToast.getTextOfLatestToast());
        // The table still holds the two rows it started with, so the refused save wrote nothing.
        assertEquals(2, StandInServer.table("tackWelds").size());
    }

    @Test
    public void aSingleMaterialJointHasNoHeatNo2AndIsRefused() throws Exception {
        TackWeldEntryActivity activity = openFromHome();
        type(activity, R.id.txtReportNo, "TW-GPC-0002");
        loadJoints(activity, "ISO-1003", List.of("J1", "J2", "J3"));
        pickJoint(activity, 0, List.of("HN-1001", "HN-1002"), List.of("HN-2001"));
        // Picking J2 empties heat number 2, which saving then refuses.
        pickJoint(activity, 1, List.of("HN-3001", "HN-3002"), List.of());
        save(activity);

        assertEquals("Select Heat-No-2!", ShadowToast.getTextOfLatestToast());
        assertEquals(2, StandInServer.table("tackWelds").size());
    }

    @Test
    public void aJointUnderSwnIsRefused() throws Exception {
        TackWeldEntryActivity activity = openFromHome();
        type(activity, R.id.txtReportNo, "TW-GPC-0002");
        // J2 of ISO-1002 loads with heat numbers like any joint; the refusal comes only at save
        // time.
        loadJoints(activity, "ISO-1002", List.of("J1", "J2"));
        pickJoint(activity, 1, List.of("HN-2001"), List.of("HN-3001", "HN-3002"));
        save(activity);

        assertEquals("Weld is Under SWN!!", ShadowToast.getTextOfLatestToast());
        assertEquals(2, StandInServer.table("tackWelds").size());
    }
}
