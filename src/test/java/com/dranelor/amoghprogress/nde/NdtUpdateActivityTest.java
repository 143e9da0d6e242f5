/*
 * Exercises NdtUpdateActivity opened for one report. Typing an isometric loads the welds still
 * awaiting this NDT into weldSpinner. Saving writes the result onto that weld's ndeRequests row,
 * and upload hands the weld to the document-scan screen. The Before method builds the screen from
 * the same extras the report list's Update sends. loadWelds is the shared step that fetches and
 * reads the weld list, and it has to run before any save or upload that needs a selected weld.
 */
package com.dranelor.amoghprogress.nde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;

import com.dranelor.amoghapiandroid.common.ActivityScope;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.StandInCase;
import com.dranelor.amoghprogress.documents.DocScanAddFileActivity;
import com.dranelor.amoghprogress.documents.DocScanKeys;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import standin.StandInServer;

/** NDT entry for a report: an isometric's welds awaiting the NDT, the result saved, the document scan. */
public class NdtUpdateActivityTest extends StandInCase {

    /**
     * Rebuilt by openEntry before each test, so every test starts from a fresh entry screen.
     */
    private NdtUpdateActivity activity;

    /** The entry screen as the report list's Update opens it, for report RT1-GPC-0002 of subcon 1, RT-1. */
    @Before
    public void openEntry() {
        signInTo(1, "Refinery Piping", ActivityScope.Piping);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NdtUpdateActivity.class);
        intent.putExtra("subcon_id", 1);
        intent.putExtra("subcon_name", "Gulf Piping Contractors");
        intent.putExtra("activityLocation", 1);
        intent.putExtra("NDT_TYPE_ID", 1);
        intent.putExtra("NDT_TYPE_NAME", "RT-1");
        intent.putExtra("report_no", "RT1-GPC-0002");
        intent.putExtra("report_id", 2);
        intent.putExtra("report_date", "14-Feb-2026");
        activity = Robolectric.buildActivity(NdtUpdateActivity.class, intent).setup().get();
    }

    private Spinner welds() {
        return activity.findViewById(R.id.weldSpinner);
    }

    private List<String> loadWelds(String isoSpool, int count) throws Exception {
        ((EditText) activity.findViewById(R.id.edtSpoolNo)).setText(isoSpool);
        // The wait requires the adapter to be set as well as the count, so a still unfilled
        // spinner cannot pass for a loaded one.
        activity.findViewById(R.id.btnNext).performClick();
        waitFor(() -> welds().getAdapter() != null && welds().getCount() == count);
        List<String> joints = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // toString of each spinner item gives the weld number, such as J1.
            joints.add(welds().getItemAtPosition(i).toString());
        }
        return joints;
    }

    @Test
    public void savedResultIsStoredOnTheWeldWhichThenNoLongerAwaitsTheNdt() throws Exception {
        assertEquals(List.of("J1", "J2", "J3"), loadWelds("ISO-1001", 3));
        // Position 1 is J2, whose ndeRequests row has jointId 2.
        welds().setSelection(1);
        ((Spinner) activity.findViewById(R.id.passFlagSpinner)).setSelection(2);
        ((EditText) activity.findViewById(R.id.edtTotalFilms)).setText("3");
        ((EditText) activity.findViewById(R.id.edtAcceptedFilms)).setText("2");
        // Pass flag position 2 is saved as passFlagId 3, and the two film fields as totalFilms 3
        // and acptFilms 2.
        activity.findViewById(R.id.btnSaveNDT).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("NDT Report saved successfully!!", ShadowToast.getTextOfLatestToast());
        JsonObject weld = StandInServer.rows("ndeRequests", "ndeReqId", "1", "jointId", "2").get(0);
        assertEquals("RT1-GPC-0002", weld.get("repNo").getAsString());
        assertEquals(3, weld.get("passFlagId").getAsInt());
        assertEquals(3, weld.get("totalFilms").getAsInt());
        assertEquals(2, weld.get("acptFilms").getAsInt());
        // The NDE date is stamped with today's date in dd-MMM-yyyy with US month names, not with
        // the report date from the Intent.
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(new Date()), weld.get("ndeDate").getAsString());
        // J2 now carries repNo, so a second lookup of the same isometric returns only J1 and J3.
        assertEquals(List.of("J1", "J3"), loadWelds("ISO-1001", 2));
    }

    @Test
    public void isometricLookupKeepsTheSpoolAndRefusesUnknownOrEmpty() throws Exception {
        // The part after the slash narrows the lookup to that spool's welds: ISO-1001/S2 yields
        // only J3 of J1 to J3.
        assertEquals(List.of("J3"), loadWelds("ISO-1001/S2", 1));

        ((EditText) activity.findViewById(R.id.edtSpoolNo)).setText("ISO-9999");
        activity.findViewById(R.id.btnNext).performClick();
        waitFor(() -> "Isometric not found!".equals(ShadowToast.getTextOfLatestToast()));
        // The J3 loaded just before is gone, so an unknown isometric leaves no weld to select.
        assertNull(welds().getSelectedItem());

        ((EditText) activity.findViewById(R.id.edtSpoolNo)).setText("");
        activity.findViewById(R.id.btnNext).performClick();
        // An empty field is refused at once, with no wait, since no lookup is sent.
        assertEquals("Enter isometric/spool no!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadOpensTheDocumentScanOfTheNdtForTheWeld() throws Exception {
        loadWelds("ISO-1001", 3);
        // Position 2 is J3, sent as ARG_JOINT_ID 3.
        welds().setSelection(2);
        activity.findViewById(R.id.btnUploadImage).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DocScanAddFileActivity.class.getName(), intent.getComponent().getClassName());
        // RT1_CAT_ID goes with the RT-1 NDT type; the document number is the report number, and
        // the isometric title is the one typed without a spool.
        assertEquals(DocScanKeys.RT1_CAT_ID, intent.getIntExtra(DocScanKeys.ARG_CAT_ID, 0));
        assertEquals("RT1-GPC-0002", intent.getStringExtra(DocScanKeys.ARG_DOC_NO));
        assertEquals(3, intent.getIntExtra(DocScanKeys.ARG_JOINT_ID, 0));
        assertEquals("ISO-1001", intent.getStringExtra(DocScanKeys.ARG_ISO_TITLE));
    }

    @Test
    public void withoutAWeldNothingIsSavedOrUploaded() throws Exception {
        // No isometric has been looked up, so weldSpinner has nothing selected.
        activity.findViewById(R.id.btnSaveNDT).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Save without a weld shows no toast at all, unlike upload below.
        assertNull(ShadowToast.getTextOfLatestToast());
        // All 5 ndeRequests rows still have an empty repNo, so nothing was saved.
        assertEquals(5, StandInServer.rows("ndeRequests", "repNo", "").size());

        activity.findViewById(R.id.btnUploadImage).performClick();
        assertEquals("Select weld Number!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void filmFieldsTakeOnlyDigits() {
        for (int id : new int[]{R.id.edtTotalFilms, R.id.edtAcceptedFilms}) {
            EditText films = activity.findViewById(id);
            // The field must have focus for the dispatched key events to reach it.
            films.requestFocus();
            for (int key : new int[]{KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_X, KeyEvent.KEYCODE_MINUS, KeyEvent.KEYCODE_2}) {
                films.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
                films.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            }
            // Of 1, X, minus and 2, only the digits are kept, giving "12"; the minus is dropped as
            // well, so a negative count cannot be typed.
            assertEquals("12", films.getText().toString());
        }
    }
}
