/*
 * Robolectric tests drive the structure Update Status flow from the home screen to the stored
 * data. A signed-in project opens the option screen, choose picks a stage and a date and taps
 * Next, add types member numbers and taps the add icon, and Save All writes the stage date. Each
 * test reaches the items screen only through openUpdateStatus and then choose, because list and
 * the view ids resolve against whichever fragment is current. Results are checked in two places:
 * the current fragment's ListView rows, and the member rows StandInServer.rows reads back for
 * project 2.
 */
package com.dranelor.amoghprogress.structure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.dranelor.amoghapiandroid.common.ActivityScope;
import com.dranelor.amoghapiandroid.common.Constants;
import com.dranelor.amoghapiandroid.model.StrMemberTag;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.StandInCase;
import com.dranelor.amoghprogress.barcode.BarcodeScannerActivity;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

public class StrUpdateStatusTest extends StandInCase {

    /**
     * Signs in to project 2 in the Structure scope before opening home, so the home list offers
     * Update Status. The assertion fails at once if tapping it did not land on the option
     * fragment.
     */
    private ActiveDeviceActivity openUpdateStatus() throws Exception {
        signInTo(2, "Pipe Rack Steel", ActivityScope.Structure);
        ActiveDeviceActivity activity = openHome();
        tapHomeItem(activity, "Update Status");
        assertTrue(activity.getCurrentFragment(1) instanceof StrUpdateOptionFragment);
        return activity;
    }

    /** Picks the stage and the date on the option screen and taps Next. */
    private static void choose(ActiveDeviceActivity activity, int stageId, String date) {
        // A stageId of zero or below clicks nothing, which lets a test leave the stage unselected
        // to reach the missing-stage check.
        if (stageId > 0) {
            activity.findViewById(stageId).performClick();
        }
        ((EditText) activity.findViewById(R.id.edtReportDate)).setText(date);
        activity.findViewById(R.id.btnNext).performClick();
        // Idling the main looper runs the work posted by the Next click, so the next fragment or
        // the refusal toast exists before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Several member numbers can be passed in one string, separated by newlines. Rows arrive
     * asynchronously, so callers wait on the list count rather than asserting straight after this
     * call.
     */
    private static void add(ActiveDeviceActivity activity, String memberNos) {
        ((EditText) activity.findViewById(R.id.edtJointNo)).setText(memberNos);
        activity.findViewById(R.id.addItemImageView).performClick();
    }

    private static ListView list(ActiveDeviceActivity activity) {
        // Looks the list up in the fragment in slot 1 on every call, so after a fragment change
        // the same helper returns the new screen's list.
        return activity.getCurrentFragment(1).getView().findViewById(R.id.listview);
    }

    private static String title(ListView list, int position) {
        return ((ImageAndTextItemModel) list.getItemAtPosition(position)).getTitle();
    }

    /** Whether the row's icon is drawn enabled (not greyed out). */
    private static boolean shownEnabled(ListView list, int position) {
        // Builds a fresh row view from the adapter instead of reading a laid-out child, so it
        // works without measuring or laying out the ListView.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.imageView).isEnabled();
    }

    private static String memberDate(String memberNo, String key) {
        // Takes the first stored member row matching project 2 and the given number, then reads
        // the named column as a string. It throws if no row matches.
        return StandInServer.rows("strMembers", "projId", "2", "memberNo", memberNo).get(0).get(key).getAsString();
    }

    @Test
    public void savingStoresTheStageDateForTypedAndScannedMembers() throws Exception {
        ActiveDeviceActivity activity = openUpdateStatus();
        choose(activity, StrUpdateOptionFragment.ACTIVITY_WELDING, "03-Mar-2026");
        assertTrue(activity.getCurrentFragment(1) instanceof StrUpdateItemsFragment);
        assertEquals("Welding", activity.getSupportActionBar().getTitle());

        add(activity, "PR-101-B2");
        // The lookup answers off the main thread, so the row count is polled rather than asserted
        // at once.
        waitFor(() -> list(activity).getCount() == 1);

        // Tapping the camera only starts the barcode scanner; the test then feeds back the
        // scanner's result itself.
        activity.findViewById(R.id.cameraImageView).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(BarcodeScannerActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner's answer, as it returns a scanned code.
        Intent scanned = new Intent().putExtra(Constants.BARCODE_ID_KEY, "PR-101-B1");
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, scanned);
        shadowOf(Looper.getMainLooper()).idle();
        // The scanned code is only copied into the member field. The row is added by the separate
        // add tap that follows.
        assertEquals("PR-101-B1", ((EditText) activity.findViewById(R.id.edtJointNo)).getText().toString());
        activity.findViewById(R.id.addItemImageView).performClick();
        waitFor(() -> list(activity).getCount() == 2);
        assertEquals("PR-101-B1", title(list(activity), 1));
        // The row's subtitle carries the member type returned by the lookup.
        assertEquals("Beam", ((ImageAndTextItemModel) list(activity).getItemAtPosition(1)).getSubTitle());

        activity.findViewById(R.id.saveAllImageView).performClick();
        // Save All disabling itself, together with the first member's date being stored, marks the
        // end of the save. After that, the second member's date can be checked without waiting.
        waitFor(() -> !activity.findViewById(R.id.saveAllImageView).isEnabled()
                && "03-Mar-2026".equals(memberDate("PR-101-B2", "weldingDate")));
        assertEquals("03-Mar-2026", memberDate("PR-101-B1", "weldingDate"));
        // Only the chosen stage's column is written; the NDE column stays empty.
        assertEquals("", memberDate("PR-101-B1", "ndeDate"));

        StrMemberTag tag = new StrMemberTag();
        tag.setMbrId(2);
        tag.setMemberNo("PR-101-B1");
        // Opening the member detail directly reads the saved value back. Its list has 26 rows, and
        // position 9 is the welding date.
        activity.showFragment(StrMemberDetailFragment.newInstance(tag), "Structure Member");
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> list(activity).getCount() == 26);
        assertEquals("Welding Date", title(list(activity), 9));
        assertEquals("03-Mar-2026", ((ImageAndTextItemModel) list(activity).getItemAtPosition(9)).getSubTitle());
    }

    @Test
    public void aMemberPastTheStageIsGreyedOutAndNotSaved() throws Exception {
        ActiveDeviceActivity activity = openUpdateStatus();
        choose(activity, StrUpdateOptionFragment.ACTIVITY_NDE, "04-Mar-2026");

        // SH-201-R1 has its NDE date but no welding date; PR-101-C1 is welded without NDE.
        add(activity, "SH-201-R1\nPR-101-C1");
        waitFor(() -> list(activity).getCount() == 2);
        assertEquals("SH-201-R1", title(list(activity), 0));
        // The member with an NDE date but no welding date is drawn disabled, while the welded
        // member without NDE is enabled.
        assertFalse(shownEnabled(list(activity), 0));
        assertTrue(shownEnabled(list(activity), 1));

        activity.findViewById(R.id.saveAllImageView).performClick();
        waitFor(() -> !activity.findViewById(R.id.saveAllImageView).isEnabled());
        assertEquals("04-Mar-2026", memberDate("PR-101-C1", "ndeDate"));
        // The greyed-out member keeps its earlier NDE date, so Save All skipped it.
        assertEquals("12-Feb-2026", memberDate("SH-201-R1", "ndeDate"));
    }

    @Test
    public void unknownBlankAndEmptyMemberNumbersAddNoRow() throws Exception {
        ActiveDeviceActivity activity = openUpdateStatus();
        choose(activity, StrUpdateOptionFragment.ACTIVITY_MARKING, "05-Mar-2026");

        // Looked up in turn: the unknown number (and project 1's member) answer first and add nothing.
        add(activity, "PR-999\nPR-900-C1\nPR-101-B2");
        waitFor(() -> list(activity).getCount() == 1);
        // After the count reaches one, idling again and asserting a second time catches any late
        // answer that would add a row.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list(activity).getCount());
        assertEquals("PR-101-B2", title(list(activity), 0));

        // Whitespace-only input still goes to lookup and reports the member missing. An empty
        // field is refused before any lookup, with a different toast.
        add(activity, "   ");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Member not found!!", ShadowToast.getTextOfLatestToast());
        add(activity, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Enter joint number!", ShadowToast.getTextOfLatestToast());
        // Neither refused add changes the list.
        assertEquals(1, list(activity).getCount());
    }

    @Test
    public void nextIsRefusedWithoutAStageOrADate() throws Exception {
        ActiveDeviceActivity activity = openUpdateStatus();

        // Passing 0 skips the stage click, so Next is refused for the missing stage. A stage with
        // an empty date is refused next, and the option fragment stays current throughout.
        choose(activity, 0, "05-Mar-2026");
        assertEquals("Select activity!", ShadowToast.getTextOfLatestToast());
        choose(activity, StrUpdateOptionFragment.ACTIVITY_GROUTING, "");
        assertEquals("Enter date!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getCurrentFragment(1) instanceof StrUpdateOptionFragment);
    }
}
