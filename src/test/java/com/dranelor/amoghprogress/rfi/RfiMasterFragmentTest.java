/*
 * Tests the RFI list fragment and the category screen before it. They cover listing a subcon's
 * RFIs of one category, searching them, the status and hold popup, the approval and preview
 * actions, and the refusals on Next. Every test starts through openRfis or openCategories, which
 * sign in and walk from the home menu. A StandInServer change made before that call, as in the
 * last test, therefore shapes what the screen loads. The menu depends on the fragment shown, so
 * searchView rebuilds it from the activity on each call.
 */
package com.dranelor.amoghprogress.rfi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;

import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.e_approval.EApprovalActivity;
import com.dranelor.amoghprogress.web_view.WebViewActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

public class RfiMasterFragmentTest extends RfiCase {

    /** The search field of the menu the activity shows now. */
    private static SearchView searchView(ActiveDeviceActivity activity) {
        // A fresh MenuBuilder filled through onCreatePanelMenu holds the menu of the fragment
        // shown now, so the search item read after a navigation belongs to the current list.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        assertNotNull("No search menu", item);
        return (SearchView) item.getActionView();
    }

    @Test
    public void listsTheRfisOfTheCategoryAndSubconAndSearchesThemAfterAReturn() throws Exception {
        ActiveDeviceActivity activity = openRfis(SPOOL_CATEGORY, GPC);

        ListView list = list(activity);
        assertEquals(2, list.getCount());
        assertEquals("Refinery Piping-GPC-RFI-0001", title(list, 0));
        assertEquals("Refinery Piping-GPC-RFI-0002", title(list, 1));
        // The header shows the chosen category name.
        assertEquals(SPOOL_CATEGORY, ((android.widget.TextView) activity.findViewById(R.id.txtRfiType)).getText().toString());

        activity.findViewById(R.id.fab).performClick();
        idle();
        assertTrue(activity.getCurrentFragment(1) instanceof RfiAddFragment);
        // Returning from the add form rebuilds the list; the search below checks that filtering
        // still works after that return.
        activity.onBackPressed();
        idle();
        waitFor(() -> listed(activity, 2));

        // Lower-case "rfi-0002" matches the upper-case title, so the filter ignores case.
        searchView(activity).setQuery("rfi-0002", false);
        assertEquals(1, list(activity).getCount());
        assertEquals("Refinery Piping-GPC-RFI-0002", title(list(activity), 0));
        // An empty query restores both rows.
        searchView(activity).setQuery("", false);
        assertEquals(2, list(activity).getCount());
    }

    @Test
    public void setsTheStatusAndHoldFlagOfAnRfi() throws Exception {
        ActiveDeviceActivity activity = openRfis(SPOOL_CATEGORY, GPC);

        tapInRow(list(activity), "Refinery Piping-GPC-RFI-0001", R.id.accesoryImageView);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertCancelShows(popup);
        Spinner statuses = popup.findViewById(R.id.statusSpinner);
        CheckBox hold = popup.findViewById(R.id.isHoldCheckBox);
        assertEquals(3, statuses.getCount());
        // RFI 0001 opens with Accepted selected and hold off, taken from its stored values.
        assertEquals("Accepted", statuses.getSelectedItem());
        assertFalse(hold.isChecked());

        statuses.setSelection(2);
        hold.setChecked(true);
        // Position 2 is stored as insp_status "R", and the ticked box as hold_flg "Y".
        popup.findViewById(R.id.btnSave).performClick();
        waitFor(() -> "Inspection status updated!".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject rfi = StandInServer.rows("rfis", "rfi_id", "1").get(0);
        assertEquals("R", rfi.get("insp_status").getAsString());
        assertEquals("Y", rfi.get("hold_flg").getAsString());
    }

    @Test
    public void statusPopupShowsAHeldRfiAndLocksAnApprovedOne() throws Exception {
        ActiveDeviceActivity activity = openRfis(SPOOL_CATEGORY, GPC);
        tapInRow(list(activity), "Refinery Piping-GPC-RFI-0002", R.id.accesoryImageView);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(((CheckBox) popup.findViewById(R.id.isHoldCheckBox)).isChecked());
        assertEquals("Rejected", ((Spinner) popup.findViewById(R.id.statusSpinner)).getSelectedItem());
        // RFI 0002 opens held and Rejected, with Save still enabled.
        assertTrue(popup.findViewById(R.id.btnSave).isEnabled());

        // openRfis signs in and walks from home again, so a second list can be opened in the same
        // test.
        activity = openRfis(JOINT_CATEGORY, GPC);
        tapInRow(list(activity), "Refinery Piping-GPC-RFI-0004", R.id.accesoryImageView);
        popup = ShadowDialog.getLatestDialog();
        assertFalse(popup.findViewById(R.id.statusSpinner).isEnabled());
        assertFalse(popup.findViewById(R.id.isHoldCheckBox).isEnabled());
        // For RFI 0004 of the joint category, all three controls are disabled, so its status
        // cannot be changed.
        assertFalse(popup.findViewById(R.id.btnSave).isEnabled());
    }

    @Test
    public void approvalOpensTheRfisEApprovalAsASpoolRfi() throws Exception {
        ActiveDeviceActivity activity = openRfis(SPOOL_CATEGORY, GPC);

        tapAction(activity, "Refinery Piping-GPC-RFI-0002", R.id.btnApproval);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EApprovalActivity.class.getName(), started.getComponent().getClassName());
        // activity_id 50 is sent here, against 22 for NDE reports; cat_id 1 goes with the spool
        // category.
        assertEquals(50, started.getIntExtra("activity_id", 0));
        assertEquals(2, started.getIntExtra("trans_id", 0));
        assertEquals("Refinery Piping-GPC-RFI-0002", started.getStringExtra("trans_no"));
        assertEquals(1, started.getIntExtra("cat_id", 0));
    }

    @Test
    public void previewOpensTheJointRfiReport() throws Exception {
        ActiveDeviceActivity activity = openRfis(JOINT_CATEGORY, GPC);

        tapAction(activity, "Refinery Piping-GPC-RFI-0003", R.id.btnPreview);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        // The URL is built on SettingsUtility's project base URL, and Arg1 is RFI 0003's id 3,
        // unlike the NDE preview, which passes the report number.
        assertEquals(SettingsUtility.getBaseUrlProj(activity) + "/AmoghReportsWeb/home/ReportViewer?ReportId=1016&Arg1=3",
                started.getStringExtra("url"));
    }

    @Test
    public void nextIsRefusedWithoutASubconOrACategory() throws Exception {
        // Removing every subcon of project 1 from the table before the screen opens leaves its
        // spinner empty.
        StandInServer.rows("subcons", "projId", "1").forEach(StandInServer.table("subcons")::remove);
        ActiveDeviceActivity activity = openCategories();
        View next = activity.findViewById(R.id.btnNext);
        next.performClick();
        idle();
        // With no subcon, Next is refused with this toast.
        assertEquals("Select subcon!", ShadowToast.getTextOfLatestToast());

        // reset restores the tables for the second half.
        StandInServer.reset();
        ActiveDeviceActivity withSubcons = openCategories();
        waitFor(() -> ((Spinner) withSubcons.findViewById(R.id.subconSpinner)).getCount() == 2);
        withSubcons.findViewById(R.id.btnNext).performClick();
        idle();
        // With subcons present but no category checked, Next gives the second refusal and the
        // screen stays on RfiCatFragment.
        assertEquals("Select an activity!", ShadowToast.getTextOfLatestToast());
        assertTrue(withSubcons.getCurrentFragment(1) instanceof RfiCatFragment);
    }
}
