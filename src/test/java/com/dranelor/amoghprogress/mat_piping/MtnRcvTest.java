package com.dranelor.amoghprogress.mat_piping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.e_approval.EApprovalActivity;
import com.dranelor.amoghprogress.mat_piping.mrv.MRVItemsFragment;
import com.dranelor.amoghprogress.mat_piping.mtn_rcv.MtnRcvAddFragment;
import com.dranelor.amoghprogress.mat_piping.mtn_rcv.MtnRcvFragment;
import com.dranelor.amoghprogress.web_view.WebViewActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServer;

/** The MTN receive jobs: list, add a receive against a transfer, and its items as the code opens them. */
public class MtnRcvTest extends MaterialCase {
    private static final String RECEIVE = "Refinery Piping-GPC-MTN-RCV-0001";

    private static ActiveDeviceActivity openReceives() throws InterruptedException {
        ActiveDeviceActivity activity = openFeature(0, "Material Transfer Receive");
        assertTrue(current(activity) instanceof MtnRcvFragment);
        waitForTitles(activity, List.of(RECEIVE));
        return activity;
    }

    @Test
    public void listShowsTheSubcontractorsReceivesAndSearchesAfterGoingBack() throws Exception {
        ActiveDeviceActivity activity = openReceives();

        searchAfterGoingBack(activity, "DSE");

        // The only receive listed carries "GPC", so searching "DSE" leaves the list empty.
        assertEquals(List.of(), titles(activity));
    }

    @Test
    public void addStoresTheReceiveAgainstTheTransferAndOpensItsItems() throws Exception {
        ActiveDeviceActivity activity = openReceives();
        click(activity, R.id.fab);
        assertTrue(current(activity) instanceof MtnRcvAddFragment);
        // Transfer and store position 1 map to transf_id 2 and store_id 2 in the stored row.
        pick(activity, R.id.spnPO, 1);
        pick(activity, R.id.spnStore, 1);
        String newReceive = "Refinery Piping-GPC-MTN-RCV-0002";
        type(activity, R.id.edtTransNo, newReceive);
        type(activity, R.id.edtIssueDate, "22-Mar-2024");
        type(activity, R.id.edtCreateBy, "Site Engineer");
        // The SRN field's text is stored as the container number.
        type(activity, R.id.edtSrnNo, "CN-9");
        click(activity, R.id.btnNext);

        waitFor(() -> "Saved Successfully!".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject row = StandInServer.rows("mtnReceives", "rcv_number", newReceive).get(0);
        assertEquals("1", row.get("project_id").getAsString());
        assertEquals("2", row.get("transf_id").getAsString());
        assertEquals("2", row.get("store_id").getAsString());
        assertEquals("CN-9", row.get("container_no").getAsString());

        // After saving, the screen moves on to the items screen by itself, so the test waits for
        // that switch.
        waitFor(() -> current(activity) instanceof MRVItemsFragment);
        // The receive's new id is handed to the items screen under the `mrv_id` argument.
        assertEquals(row.get("rcv_id").getAsInt(), current(activity).getArguments().getInt("mrv_id"));
        back(activity);
        // Going back reaches the list, which now holds the new receive after the seeded one.
        waitForTitles(activity, List.of(RECEIVE, newReceive));
    }

    @Test
    public void addIsRefusedWithoutAStore() throws Exception {
        // Removes every store of subcontractor 1, so no store can be chosen.
        StandInServer.rows("stores", "subconId", "1").forEach(StandInServer.table("stores")::remove);
        ActiveDeviceActivity activity = openReceives();
        click(activity, R.id.fab);
        type(activity, R.id.edtTransNo, "Refinery Piping-GPC-MTN-RCV-0002");
        type(activity, R.id.edtIssueDate, "22-Mar-2024");

        click(activity, R.id.btnNext);

        assertEquals("Store not found!", ShadowToast.getTextOfLatestToast());
        // The receive count stays at the two seeded, so the refused add stored nothing.
        assertEquals(2, StandInServer.rows("mtnReceives").size());
    }

    @Test
    public void itemsOpenTheReceivesItemsOnTheMrvItemsScreen() throws Exception {
        ActiveDeviceActivity activity = openReceives();
        tapRow(activity, RECEIVE);
        dialogButton(R.id.btnItems);

        // Receive items reuse the MRV items screen rather than a screen of their own.
        assertTrue(current(activity) instanceof MRVItemsFragment);
        waitForTitles(activity, List.of("PIPE-CS-6-S40"));
    }

    @Test
    public void approvalAndPreviewOpenForTheReceive() throws Exception {
        ActiveDeviceActivity activity = openReceives();
        tapRow(activity, RECEIVE);
        dialogButton(R.id.btnApproval);
        Intent approval = shadowOf(activity).getNextStartedActivity();
        assertEquals(EApprovalActivity.class.getName(), approval.getComponent().getClassName());
        // activity_id 6 is the receive approval activity, and trans_id 101 is the seeded receive's
        // id.
        assertEquals(6, approval.getIntExtra("activity_id", 0));
        assertEquals(101, approval.getIntExtra("trans_id", 0));
        // The seeded receive is not yet approved, so preview still opens the web report.
        assertFalse(approval.getBooleanExtra("approval_completed", true));

        tapRow(activity, RECEIVE);
        dialogButton(R.id.btnPreview);
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), report.getComponent().getClassName());
        // The report's Arg1 carries the receive id, 101.
        assertTrue(report.getStringExtra("url").endsWith("&Arg1=101"));
    }
}
