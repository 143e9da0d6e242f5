/*
 * Robolectric tests for the main screen after a sign-in to project 1 in the Piping scope. They
 * check five things: the options menu starts each settings activity, logout clears the stored
 * email and returns to a login screen with empty fields, and both system back and the fragment's
 * own back button pop one screen. They also check that the drawer's home entry clears the whole
 * back stack and that back at home asks before finishing. Fragment changes run through the main
 * looper, so the tests idle it before reading the shown fragment or title.
 */
package com.dranelor.amoghprogress.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.dranelor.amoghapiandroid.common.ActivityScope;
import com.dranelor.amoghapiandroid.common.MenuItemType;
import com.dranelor.amoghapiandroid.helper.DateUtility;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.StandInCase;
import com.dranelor.amoghprogress.SubconReportPrefixActivity;
import com.dranelor.amoghprogress.flange_joint.FlangeEntryHistoryActivity;
import com.dranelor.amoghprogress.login.LoginActivity;
import com.dranelor.amoghprogress.nde.NdeReportPrefixActivity;
import com.dranelor.amoghprogress.rfi.RfiCatFragment;
import com.dranelor.amoghprogress.spl_trans.SpoolMoveCatFragment;
import com.dranelor.amoghprogress.spl_trans.SpoolTransTypeSettingActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainScreenTest extends StandInCase {

    /**
     * Runs before every test, so each openHome call finds a signed-in session; the back test later
     * expects this same project name on the home fragment's project label.
     */
    @Before
    public void signIn() {
        signInTo(1, "Refinery Piping", ActivityScope.Piping);
    }

    /**
     * Reads the support action bar's title; each screen change below is checked through this text
     * as well as through the fragment type.
     */
    private static String title(ActiveDeviceActivity activity) {
        return activity.getSupportActionBar().getTitle().toString();
    }

    /**
     * getNextStartedActivity removes the recorded intent as it returns it, so each call sees only
     * the activity started by the click just before it; a second call with no new click would
     * return null and throw here.
     */
    private static String startedClass(ActiveDeviceActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void settingsMenuOpensEachSettingsScreen() throws Exception {
        ActiveDeviceActivity home = openHome();

        // clickMenuItem takes a menu item id, and the tests pass the MenuItemType ordinal, so the
        // activity's menu must use those ordinals as item ids.
        shadowOf(home).clickMenuItem(MenuItemType.FitUpWeldPrefixTable.ordinal());
        assertEquals(SubconReportPrefixActivity.class.getName(), startedClass(home));
        shadowOf(home).clickMenuItem(MenuItemType.NdtPrefixTable.ordinal());
        assertEquals(NdeReportPrefixActivity.class.getName(), startedClass(home));
        shadowOf(home).clickMenuItem(MenuItemType.SpoolTransSettingTable.ordinal());
        assertEquals(SpoolTransTypeSettingActivity.class.getName(), startedClass(home));

        // The history activity is built from the intent the click produced, so any extras it
        // carries apply; with no entries its title is today's formatted date followed by a zero
        // item count.
        shadowOf(home).clickMenuItem(MenuItemType.EntryHistory.ordinal());
        Intent history = shadowOf(home).getNextStartedActivity();
        FlangeEntryHistoryActivity activity = Robolectric.buildActivity(FlangeEntryHistoryActivity.class, history).setup().get();
        assertEquals(DateUtility.getTodayDateFormatted() + " | (0) Items", activity.getTitle().toString());
    }

    @Test
    public void logoutForgetsTheCredentialsAndReturnsToSignIn() throws Exception {
        ActiveDeviceActivity home = openHome();

        shadowOf(home).clickMenuItem(MenuItemType.Logout.ordinal());

        // One logout click must both finish the home activity and clear the stored email, which
        // then reads back as an empty string.
        assertTrue(home.isFinishing());
        assertEquals("", SettingsUtility.getEmailId(home));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        // Building the login screen from the started intent shows that neither field is prefilled
        // once the credentials are gone.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
        assertEquals("", ((EditText) login.findViewById(R.id.edtEmail)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.edtPassword)).getText().toString());
    }

    @Test
    public void backAndTheFragmentsBackButtonGoOneScreenBack() throws Exception {
        ActiveDeviceActivity home = openHome();
        tapHomeItem(home, "RFI Activities");
        assertTrue(home.getCurrentFragment(1) instanceof RfiCatFragment);
        assertEquals("RFI Category", title(home));

        home.onBackPressed();
        // The pop from onBackPressed is only applied after the main looper runs, so the fragment
        // type and the title would still show the RFI screen without this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getCurrentFragment(1) instanceof HomeFragment);
        assertEquals("Home", title(home));
        assertEquals("Refinery Piping", ((TextView) home.getCurrentFragment(1).getView().findViewById(R.id.txtProject)).getText().toString());
        // The home list must be filled again before the next tap, so that a row labelled Movement
        // is there to be tapped.
        waitFor(() -> ((ListView) home.getCurrentFragment(1).getView().findViewById(R.id.listview)).getCount() > 0);

        tapHomeItem(home, "Movement");
        assertTrue(home.getCurrentFragment(1) instanceof SpoolMoveCatFragment);
        // customFragmentGoBack is the fragment's own back button path; it must give the same
        // result as the system back above.
        home.getDeviceAdapter().customFragmentGoBack(home);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getCurrentFragment(1) instanceof HomeFragment);
    }

    @Test
    public void drawerHomeLeavesEveryOpenScreen() throws Exception {
        ActiveDeviceActivity home = openHome();
        tapHomeItem(home, "RFI Activities");
        // Two screens now sit above home, so the drawer's home action has to remove more than the
        // top entry.
        home.showFragment(SpoolMoveCatFragment.newInstance(), "Spool Movement");
        shadowOf(Looper.getMainLooper()).idle();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        NavigationView navigation = home.findViewById(R.id.nav_view);
        // Passing false opens the drawer without animation, so isDrawerOpen is already true on the
        // next line.
        drawer.openDrawer(navigation, false);
        assertTrue(drawer.isDrawerOpen(navigation));

        // performIdentifierAction triggers the home entry as if the user had chosen it in the
        // navigation menu.
        navigation.getMenu().performIdentifierAction(R.id.nav_amogh_home, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(home.getCurrentFragment(1) instanceof HomeFragment);
        // A back stack count of zero shows that every pushed screen was removed, not only the top
        // one.
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("Home", title(home));
    }

    @Test
    public void backAtHomeAsksBeforeClosingTheApp() throws Exception {
        ActiveDeviceActivity home = openHome();

        // At home there is nothing to pop, so back shows a confirmation dialog and the activity
        // keeps running until it is answered.
        home.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to close this application?", shadowOf(dialog).getMessage().toString());
        assertFalse(home.isFinishing());

        // The positive button's click handler runs only after the looper is idled, and only then
        // is the activity finishing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }
}
