/*
 * Checks the member assembly-status screen reached from the home menu. A lowercase search lists
 * four members, and tapping the fourth opens a detail list of 26 label rows. The subtitles of
 * those rows hold the member's type, weight, stage dates and inspection report. The helpers read
 * the list of whichever fragment sits in the activity's first slot, so they follow the switch from
 * the member list to the detail list.
 */
package com.dranelor.amoghprogress.structure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.dranelor.amoghapiandroid.common.ActivityScope;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.StandInCase;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;

import org.junit.Test;

public class StrMemberFragmentTest extends StandInCase {

    private static ListView list(ActiveDeviceActivity activity) {
        return activity.getCurrentFragment(1).getView().findViewById(R.id.listview);
    }

    private static String title(ListView list, int position) {
        return ((ImageAndTextItemModel) list.getItemAtPosition(position)).getTitle();
    }

    /** The subtitle of the row with the label. */
    private static String value(ListView list, String label) {
        for (int i = 0; i < list.getCount(); i++) {
            if (label.equals(title(list, i))) {
                return ((ImageAndTextItemModel) list.getItemAtPosition(i)).getSubTitle();
            }
        }
        throw new AssertionError("No row " + label);
    }

    @Test
    public void searchListsMembersAndOpensOnesStageDates() throws Exception {
        signInTo(2, "Pipe Rack Steel", ActivityScope.Structure);
        ActiveDeviceActivity activity = openHome();
        tapHomeItem(activity, "Assembly Status");
        assertTrue(activity.getCurrentFragment(1) instanceof StrMemberFragment);

        ((EditText) activity.getCurrentFragment(1).getView().findViewById(R.id.txtSearch)).setText("pr-10");
        waitFor(() -> list(activity).getCount() == 4);
        assertEquals("PR-102-C1", title(list(activity), 3));

        // Position 3 is the fourth row, the one asserted above, and 4 is passed as its id. Idling
        // runs the change to the detail fragment.
        list(activity).performItemClick(null, 3, 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getCurrentFragment(1) instanceof StrMemberDetailFragment);
        assertEquals("PR-102-C1", activity.getSupportActionBar().getTitle());
        // The detail rows arrive after the screen opens, so the test waits for all 26 before
        // reading any label.
        waitFor(() -> list(activity).getCount() == 26);
        ListView details = list(activity);
        assertEquals("Column", value(details, "Type"));
        assertEquals("790.0", value(details, "Weight"));
        assertEquals("21-Jan-2026", value(details, "NDE Date"));
        assertEquals("05-Feb-2026", value(details, "Erection Date"));
        assertEquals("", value(details, "Align Date"));
        assertEquals("IR-STR-0007", value(details, "Insp. Report No"));
    }
}
