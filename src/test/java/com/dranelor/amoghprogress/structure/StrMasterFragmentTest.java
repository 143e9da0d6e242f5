/*
 * Drives the structure list screen from the home menu. It checks that a search shows only the
 * matching structures of the signed-in project and that one typed character shows nothing. It also
 * checks that tapping a row opens a detail screen whose label rows carry that structure's values.
 * openStructureList signs in, opens home and taps the list item. The search, list and title
 * helpers read the fragment in the activity's first slot, so each call sees whichever fragment is
 * current at that moment.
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

public class StrMasterFragmentTest extends StandInCase {

    private ActiveDeviceActivity openStructureList() throws Exception {
        signInTo(2, "Pipe Rack Steel", ActivityScope.Structure);
        ActiveDeviceActivity activity = openHome();
        tapHomeItem(activity, "Structure List");
        assertTrue(activity.getCurrentFragment(1) instanceof StrMasterFragment);
        return activity;
    }

    private static void search(ActiveDeviceActivity activity, String text) {
        ((EditText) activity.getCurrentFragment(1).getView().findViewById(R.id.txtSearch)).setText(text);
    }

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
    public void searchListsTheProjectsStructuresAndOpensOnesDetails() throws Exception {
        ActiveDeviceActivity activity = openStructureList();

        search(activity, "pr-10");
        waitFor(() -> list(activity).getCount() == 2);
        assertEquals("PR-101", title(list(activity), 0));
        assertEquals("PR-102", title(list(activity), 1));

        // Clicks position 1, the second row (PR-102), passing 2 as its id. Idling the main looper
        // then runs the fragment change before the detail fragment is checked.
        list(activity).performItemClick(null, 1, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getCurrentFragment(1) instanceof StrDetailFragment);
        assertEquals("PR-102", activity.getSupportActionBar().getTitle());
        ListView details = list(activity);
        assertEquals("PR-102", value(details, "Tag No:"));
        assertEquals("Crude Unit", value(details, "Unit:"));
        assertEquals("9800.0", value(details, "Weight:"));
        assertEquals("180", value(details, "Bolts Count:"));
        assertEquals("20-Jan-2026", value(details, "DWG Avail. Date:"));
    }

    @Test
    public void oneCharacterSendsNoSearchAndAnotherProjectsTagListsNothing() throws Exception {
        ActiveDeviceActivity activity = openStructureList();

        search(activity, "P");
        // Sleeping and idling twice, about two seconds in all, gives any search the text change
        // might schedule time to finish. waitFor cannot serve here, because the list is expected
        // to stay empty rather than change.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list(activity).getCount());

        search(activity, "PR");
        waitFor(() -> list(activity).getCount() == 2);
        // PR-900 is project 1's rack.
        search(activity, "PR-9");
        // The count falls to zero because the only tag matching this longer prefix belongs to
        // another project.
        waitFor(() -> list(activity).getCount() == 0);
    }
}
