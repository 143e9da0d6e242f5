/*
 * Checks the Material Transfer Receive screens, which only list, search, preview and delete, with
 * no way to add. openReceives opens the list for Yard Logistics and waits for its two receives,
 * and every test starts from there. The popup's preview button behaves differently per row: it
 * either offers an in-app preview or opens a PDF in a browser. Deletions are checked on both
 * sides, the row being gone from StandInServer and from the shown list.
 */
package com.dranelor.amoghprogress.mat_manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.mat_manage.mtn_rcv.MMMtnRcvFragment;
import com.dranelor.amoghprogress.mat_manage.mtn_rcv.MMMtnRcvItemsFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

public class MMMtnRcvTest extends MaterialManageCase {

    private static ActiveDeviceActivity openReceives() throws Exception {
        ActiveDeviceActivity activity = openFeature("Material Transfer Receive", "Yard Logistics");
        assertTrue(screen(activity) instanceof MMMtnRcvFragment);
        waitForRows(activity, 2);
        return activity;
    }

    @Test
    public void theListShowsTheProjectsReceivesWithoutAnAddButtonAndSearchesThem() throws Exception {
        ActiveDeviceActivity activity = openReceives();
        assertEquals("MY-YLG-MTN-RCV-0001", row(list(activity), 0).getTitle());
        assertEquals("MY-MMC-MTN-RCV-0001", row(list(activity), 1).getTitle());
        // isOrWillBeHidden also passes while the hide animation is still running, so the check
        // does not depend on animation timing.
        assertTrue(((FloatingActionButton) view(activity, R.id.fab)).isOrWillBeHidden());

        searchView(activity).setQuery("mmc", false);
        waitFor(() -> list(activity).getCount() == 1 && "MY-MMC-MTN-RCV-0001".equals(row(list(activity), 0).getTitle()));
    }

    @Test
    public void anApprovedReceiveOpensItsPdfAndAnotherOffersThePreview() throws Exception {
        ActiveDeviceActivity activity = openReceives();
        tapRow(activity, "MY-MMC-MTN-RCV-0001");
        // The same popup button reads Preview for the MMC receive and View PDF for the YLG one.
        // The first dialog is dismissed so the second tap is read from a fresh popup.
        assertEquals("Preview", popupButtonText(R.id.btnPreview));
        ShadowDialog.getLatestDialog().dismiss();

        tapRow(activity, "MY-YLG-MTN-RCV-0001");
        assertEquals("View PDF", popupButtonText(R.id.btnPreview));
        tapPopupButton(R.id.btnPreview);
        // View PDF fires an ACTION_VIEW intent whose data is the PDF path resolved against the
        // central server URL, pinned to one browser package rather than an in-app activity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(StandInServer.centralUrl().resolve("/AmoghProject/ApprovalPdf/3/19/1.pdf").toString(),
                started.getDataString());
        assertEquals("com.android.chrome", started.getPackage());
    }

    @Test
    public void itemsOfAReceiveAreListedAndADeletedOneLeavesIt() throws Exception {
        ActiveDeviceActivity activity = openReceives();
        tapRow(activity, "MY-YLG-MTN-RCV-0001");
        tapPopupButton(R.id.btnItems);
        assertTrue(screen(activity) instanceof MMMtnRcvItemsFragment);
        waitForRows(activity, 2);
        assertEquals("Total (2)", ((TextView) view(activity, R.id.txtListTitle)).getText().toString());
        assertEquals("30010001", row(list(activity), 0).getTitle());
        // The subtitle joins paint code, heat number and quantity, with the quantity printed as a
        // double, 24.0.
        assertEquals("Paint:P-EPX ,H#:H-7781 ,QTY:24.0", row(list(activity), 0).getSubTitle());

        // After the delete toast, server row rcv_item_id 2 is gone and only 30010001 remains
        // listed.
        deleteRow(activity, "30010002");
        waitFor(() -> "Item deleted!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(StandInServer.rows("mmMtnReceiveItems", "rcv_item_id", "2").isEmpty());
        assertEquals(1, list(activity).getCount());
        assertEquals("30010001", row(list(activity), 0).getTitle());
    }
}
