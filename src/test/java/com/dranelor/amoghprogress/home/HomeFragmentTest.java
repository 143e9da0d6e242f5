/*
 * Checks the home screen's menu and project row. The menu's titles and the options menu's project
 * settings follow the signed-in user's roles and the scope of the chosen project. chooseProject
 * plays the full round trip: it taps the project row, builds SelectProjectActivity from the
 * recorded intent, clicks the named project and hands the result back to home. Menus rebuilt after
 * a project change appear only later, so those checks poll until they match. One test also
 * confirms that Cancel in the fit-up subcontractor dialog starts nothing.
 */
package com.dranelor.amoghprogress.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Menu;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dranelor.amoghapiandroid.common.ActivityScope;
import com.dranelor.amoghapiandroid.common.MenuItemType;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.SelectProjectActivity;
import com.dranelor.amoghprogress.StandInCase;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

public class HomeFragmentTest extends StandInCase {
    /**
     * A second account with fewer roles on project 1; signing in with it shrinks the menu and the
     * project list.
     */
    private static final String VIEWER = "site.viewer+rfi@example.com";

    /**
     * Section headings and items are listed together in display order. "NDT" appears twice, once
     * for workshop entries and once for site entries.
     */
    private static final List<String> PIPING_MENU = Arrays.asList("RFI", "RFI Activities",
            "Material", "Material Management", "View MRIR Using QR Code",
            "Spool Tracking", "Movement", "Painting", "Paint Request", "Paint Report",
            "Workshop Entries", "Fit-up Report", "Tack Weld Report", "Fitup & Welding", "NDT",
            "Site Entries", "Fit-up", "Fit-up & Welding", "NDT", "Flange Joint Status",
            "Documents", "Scan Documents");
    private static final List<String> STRUCTURE_MENU = Arrays.asList("Basic", "Structure List",
            "Assembly Status", "Entries", "Update Status", "Paint Request", "Paint Update", "Movement");
    private static final List<String> MATERIAL_MENU = Arrays.asList("Material",
            "Material Management", "View MRIR Using QR Code");

    private static ListView homeList(ActiveDeviceActivity activity) {
        // The fragment at index 1 holds both the project row and the menu list.
        return activity.getCurrentFragment(1).getView().findViewById(R.id.listview);
    }

    /** The menu's titles, from the list's adapter (the list view catches up on the next notify). */
    private static List<String> menuTitles(ActiveDeviceActivity activity) {
        ListAdapter adapter = homeList(activity).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            titles.add(((ImageAndTextItemModel) adapter.getItem(i)).getTitle());
        return titles;
    }

    private static String projectRow(ActiveDeviceActivity activity) {
        return ((TextView) activity.getCurrentFragment(1).getView().findViewById(R.id.txtProject)).getText().toString();
    }

    /** Taps the project row, picks the project by name in SelectProjectActivity, and hands its result back to home. */
    private static SelectProjectActivity chooseProject(ActiveDeviceActivity home, String projectName) throws InterruptedException {
        home.getCurrentFragment(1).getView().findViewById(R.id.llProject).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SelectProjectActivity.class.getName(), started.intent.getComponent().getClassName());

        SelectProjectActivity select = Robolectric.buildActivity(SelectProjectActivity.class, started.intent).setup().get();
        ListView list = select.findViewById(R.id.listview);
        // The signed-in engineer sees all three projects, and each list item is the project's name
        // string.
        waitFor(() -> list.getCount() == 3);
        for (int i = 0; i < list.getCount(); i++) {
            if (projectName.equals(list.getItemAtPosition(i))) {
                // Every matching row is clicked; the names are distinct, so exactly one click
                // happens.
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        // Picking a project finishes the screen with RESULT_OK. Its result intent is then handed
        // back to home, as Android would do.
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        return select;
    }

    private static boolean settingsEnabled(ActiveDeviceActivity activity) {
        Menu menu = shadowOf(activity).getOptionsMenu();
        boolean fitup = menu.findItem(MenuItemType.FitUpWeldPrefixTable.ordinal()).isEnabled();
        // The fit-up/welding prefix, NDT prefix and spool transaction settings must agree, so one
        // flag stands for all three.
        assertEquals(fitup, menu.findItem(MenuItemType.NdtPrefixTable.ordinal()).isEnabled());
        assertEquals(fitup, menu.findItem(MenuItemType.SpoolTransSettingTable.ordinal()).isEnabled());
        // Entry history and logout stay enabled whatever the project or role, and every call
        // asserts this.
        assertTrue(menu.findItem(MenuItemType.EntryHistory.ordinal()).isEnabled());
        assertTrue(menu.findItem(MenuItemType.Logout.ordinal()).isEnabled());
        return fitup;
    }

    @Test
    public void menuFollowsTheUsersRolesOnTheProject() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        signInTo(1, "Refinery Piping", ActivityScope.Piping);
        ActiveDeviceActivity engineer = openHome();
        assertEquals("Refinery Piping", projectRow(engineer));
        assertEquals(PIPING_MENU, menuTitles(engineer));
        // Signing in as the engineer turns the spool move edit setting on; the viewer's sign-in
        // turns it off.
        assertTrue(SettingsUtility.getSpoolMoveEditEnabled(context));

        SettingsUtility.saveCredentials(context, VIEWER, "View 2026");
        // Opening home again after changing credentials fetches the roles anew for the new user.
        ActiveDeviceActivity viewer = openHome();
        assertEquals(Arrays.asList("RFI", "RFI Activities", "Spool Tracking", "Movement",
                "Site Entries", "Flange Joint Status", "Documents", "Scan Documents"), menuTitles(viewer));
        assertFalse(SettingsUtility.getSpoolMoveEditEnabled(context));
        // The viewer has access to project 1 only.
        ListView projects = Robolectric.buildActivity(SelectProjectActivity.class).setup().get().findViewById(R.id.listview);
        waitFor(() -> projects.getCount() == 1);
        assertEquals("Refinery Piping", projects.getItemAtPosition(0));
    }

    @Test
    public void choosingEachProjectSavesItAndRebuildsTheMenuForItsScope() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SettingsUtility.saveCredentials(context, EMAIL, "Weld&Fit 2026");
        ActiveDeviceActivity home = Robolectric.buildActivity(ActiveDeviceActivity.class).setup().get();
        // With no project chosen, the row shows its placeholder and the menu is empty.
        assertEquals("Tap here to select project..", projectRow(home));
        assertEquals(0, homeList(home).getCount());

        chooseProject(home, "Refinery Piping");
        waitFor(() -> menuTitles(home).equals(PIPING_MENU));
        assertEquals("Refinery Piping", projectRow(home));

        SelectProjectActivity select = chooseProject(home, "Pipe Rack Steel");
        assertEquals(2, shadowOf(select).getResultIntent().getIntExtra("project_id", 0));
        // Project 2 is flagged as a structure project, which gives the Structure scope and its
        // shorter menu.
        assertEquals("Y", shadowOf(select).getResultIntent().getStringExtra("is_structure"));
        waitFor(() -> menuTitles(home).equals(STRUCTURE_MENU));
        assertEquals("Pipe Rack Steel", projectRow(home));
        assertEquals(2, SettingsUtility.getProject(context).projectId);
        assertEquals("piperack", SettingsUtility.getProject(context).site_dir);
        String central = StandInServer.centralUrl().toString();
        assertEquals(central.substring(0, central.indexOf('/', 8)) + StandInServer.PROJECT,
                SettingsUtility.getBaseUrlProj(context));
        assertEquals(ActivityScope.Structure, SettingsUtility.getActivityScope(context));

        chooseProject(home, "Material Yard");
        waitFor(() -> menuTitles(home).equals(MATERIAL_MENU));
        // Home's own project info follows the choice as well, not only the saved settings.
        assertEquals(3, home.getProjectInfo().projectId);
        assertEquals(ActivityScope.MaterialManage, SettingsUtility.getActivityScope(context));
    }

    @Test
    public void fitUpAsksForTheSubcontractorAndCancelClosesTheQuestion() throws Exception {
        signInTo(1, "Refinery Piping", ActivityScope.Piping);
        ActiveDeviceActivity home = openHome();

        tapHomeItem(home, "Fit-up Report");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner subcons = dialog.findViewById(R.id.subconSpinner);
        waitFor(() -> subcons.getCount() == 2);
        // Cancel is the dialog's negative button.
        Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Cancel", cancel.getText().toString());

        cancel.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Closing the dialog starts no report list.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void projectSettingsFollowTheEditSettingRoleOfTheChosenProject() throws Exception {
        // A new phone: signed in, no project chosen yet.
        SettingsUtility.saveCredentials(RuntimeEnvironment.getApplication(), EMAIL, "Weld&Fit 2026");
        ActiveDeviceActivity home = Robolectric.buildActivity(ActiveDeviceActivity.class).setup().get();
        // Without a chosen project the project settings are disabled.
        assertFalse(settingsEnabled(home));

        chooseProject(home, "Refinery Piping");
        // The engineer has the edit setting role on the first project but not on the second, so
        // the settings turn on and then off again.
        waitFor(() -> settingsEnabled(home));

        chooseProject(home, "Pipe Rack Steel");
        waitFor(() -> !settingsEnabled(home));
    }
}
