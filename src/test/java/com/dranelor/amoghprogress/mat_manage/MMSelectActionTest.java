/*
 * Covers the selection screen where a subcontractor and one material feature are chosen before a
 * feature list opens. One test goes through openFeature to MRIR for the second subcontractor and
 * checks that only that subcontractor's record is listed. The other signs in step by step to
 * inspect the spinner entries and the six radio options in order, and to see Next refused when no
 * feature is picked.
 */
package com.dranelor.amoghprogress.mat_manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.dranelor.amoghapiandroid.common.ActivityScope;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.mat_manage.mrir.MMMRIRFragment;

import org.junit.Test;

public class MMSelectActionTest extends MaterialManageCase {

    @Test
    public void nextOpensTheChosenFeatureForTheChosenSubcontractor() throws Exception {
        // Metro Mechanical's MRIR list holds one MMC-numbered record, which shows the list is
        // filtered by the chosen subcontractor.
        ActiveDeviceActivity activity = openFeature("MRIR", "Metro Mechanical");

        assertTrue(screen(activity) instanceof MMMRIRFragment);
        waitForRows(activity, 1);
        assertEquals("MY-MMC-MRIR-0001", row(list(activity), 0).getTitle());
    }

    @Test
    public void theProjectsSubcontractorsAndTheSixFeaturesAreOfferedAndNextWantsAFeature() throws Exception {
        signInTo(3, "Material Yard", ActivityScope.MaterialManage);
        ActiveDeviceActivity activity = openHome();
        tapHomeItem(activity, "Material Management");
        assertTrue(screen(activity) instanceof MMSelectActionFragment);
        Spinner subcons = view(activity, R.id.subconSpinner);
        // The spinner fills after loading, so the test polls until both subcontractors are present
        // before reading them by position.
        waitFor(() -> subcons.getCount() == 2);
        assertEquals("Yard Logistics", subcons.getItemAtPosition(0));
        assertEquals("Metro Mechanical", subcons.getItemAtPosition(1));
        RadioGroup features = view(activity, R.id.radioGroup);
        String[] names = {"Material Receive", "MRIR", "Excess/Shortage/Damage", "Material Request", "Material Transfer",
                "Material Transfer Receive"};
        assertEquals(names.length, features.getChildCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((RadioButton) features.getChildAt(i)).getText().toString());
        }

        // With no radio button checked, Next only shows a toast and the screen stays on the
        // selection fragment.
        tapAndWaitForToast(activity, R.id.btnNext, "Select an activity!");
        assertTrue(screen(activity) instanceof MMSelectActionFragment);
    }
}
