package com.dranelor.amoghprogress;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;
import com.dranelor.amoghapiandroid.common.ActivityScope;
import com.dranelor.amoghapiandroid.common.MenuItemType;
import com.dranelor.amoghapiandroid.common.ProjectInfo;
import com.dranelor.amoghapiandroid.helper.DateUtility;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghprogress.flange_joint.FlangeEntryHistoryActivity;
import com.dranelor.amoghprogress.home.HomeFragment;
import com.dranelor.amoghprogress.home.RFIDBaseActivity;
import com.dranelor.amoghprogress.login.LoginActivity;
import com.dranelor.amoghprogress.nde.NdeReportPrefixActivity;
import com.dranelor.amoghprogress.rfidreader.settings.BackPressedFragment;
import com.dranelor.amoghprogress.spl_trans.SpoolTransTypeSettingActivity;

/**
 * The main screen after login. It shows HomeFragment and every fragment screen opened from it in
 * content_frame, has a navigation drawer that RFIDBaseActivity handles, and a settings menu whose
 * items are MenuItemTypes.
 */
public class ActiveDeviceActivity extends AppCompatActivity {

    /**
     * The page number loadNextFragment takes for the home screen.
     */
    public static final int HOME_PAGE = 600;
    private static final String HOME_TITLE = "Home";
    /**
     * The settings menu entries that edit the project's tables; they need the EDIT_SETTING role.
     */
    private static final MenuItemType[] EDIT_SETTINGS = {MenuItemType.FitUpWeldPrefixTable,
            MenuItemType.NdtPrefixTable, MenuItemType.SpoolTransSettingTable};

    private final RFIDBaseActivity rfidBaseActivity = RFIDBaseActivity.getInstance();
    private final DeviceAdapter deviceAdapter = new DeviceAdapter();
    private ActionBarDrawerToggle drawerToggle;
    private ProjectInfo projectInfo;
    private ActivityScope activityScope;
    // HomeFragment sets it from the user's settings role on the project: without it the
    // EDIT_SETTINGS entries are disabled.
    private boolean projectSettingEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_device);

        projectInfo = SettingsUtility.getProject(this);
        activityScope = SettingsUtility.getActivityScope(this);

        rfidBaseActivity.onCreate(this);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(rfidBaseActivity);

        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // HomeFragment is the bottom of the back stack and gets its title back when the stack
        // empties.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0)
                setActionBarTitle(HOME_TITLE);
        });
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, HomeFragment.newInstance())
                    .commit();
            setActionBarTitle(HOME_TITLE);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * The settings menu. Each item's id is the ordinal of its MenuItemType.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        addMenuItem(menu, MenuItemType.FitUpWeldPrefixTable, "Fit-up/Welding Report Prefix");
        addMenuItem(menu, MenuItemType.NdtPrefixTable, "NDE Report Prefix");
        addMenuItem(menu, MenuItemType.SpoolTransSettingTable, "Spool Transfer Setting");
        addMenuItem(menu, MenuItemType.EntryHistory, "Flange Entry History");
        addMenuItem(menu, MenuItemType.Logout, "Logout");
        return super.onCreateOptionsMenu(menu);
    }

    private void addMenuItem(Menu menu, MenuItemType type, String title) {
        menu.add(Menu.NONE, type.ordinal(), Menu.NONE, title);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        for (MenuItemType type : EDIT_SETTINGS)
            menu.findItem(type.ordinal()).setEnabled(projectSettingEnabled);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle.onOptionsItemSelected(item))
            return true;

        int id = item.getItemId();
        if (id < 0 || id >= MenuItemType.values().length)
            return super.onOptionsItemSelected(item);
        Intent intent = null;
        switch (MenuItemType.values()[id]) {
            case FitUpWeldPrefixTable:
                intent = new Intent(this, SubconReportPrefixActivity.class);
                break;
            case NdtPrefixTable:
                intent = new Intent(this, NdeReportPrefixActivity.class);
                break;
            case SpoolTransSettingTable:
                intent = new Intent(this, SpoolTransTypeSettingActivity.class);
                break;
            case EntryHistory:
                // today's entries, with the date as the history stores it
                intent = new Intent(this, FlangeEntryHistoryActivity.class);
                intent.putExtra(FlangeEntryHistoryActivity.EXTRA_CREATE_DATE, DateUtility.getTodayDateFormatted("dd-MMM-yyyy"));
                break;
            case Logout:
                logout();
                return true;
        }
        if (intent == null)
            return super.onOptionsItemSelected(item);
        startActivity(intent);
        return true;
    }

    /**
     * Forgets the saved credentials and goes back to the sign-in screen, closing this one.
     */
    private void logout() {
        SettingsUtility.deleteSavedCredentials(this);
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * A shown fragment goes back one step. A fragment that handles the key itself, and the home
     * screen, are left to RFIDBaseActivity.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0
                && !(getCurrentFragment(1) instanceof BackPressedFragment))
            super.onBackPressed();
        else rfidBaseActivity.onBackPressed();
    }

    /**
     * Replaces the current screen with the fragment, on the back stack, and shows the title.
     */
    public void showFragment(Fragment fragment, String title) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(title)
                .commit();
        setActionBarTitle(title);
    }

    public void setActionBarTitle(String title) {
        rfidBaseActivity.setTitle(title);
    }

    /**
     * Only HOME_PAGE exists: it empties the back stack, which leaves HomeFragment.
     */
    public void loadNextFragment(int page) {
        if (page == HOME_PAGE)
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * The fragment shown in content_frame, or null. There is one container, so position is not
     * used.
     */
    public Fragment getCurrentFragment(int position) {
        return getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    public DeviceAdapter getDeviceAdapter() {
        return deviceAdapter;
    }

    public ProjectInfo getProjectInfo() {
        return projectInfo;
    }

    public void setProjectInfo(ProjectInfo projectInfo) {
        this.projectInfo = projectInfo;
    }

    public ActivityScope getActivityScope() {
        return activityScope;
    }

    public void setActivityScope(ActivityScope activityScope) {
        this.activityScope = activityScope;
    }

    public String getEmailId() {
        return SettingsUtility.getEmailId(this);
    }

    public void setProjectSettingEnabled(boolean enabled) {
        projectSettingEnabled = enabled;
        invalidateOptionsMenu();
    }

    /**
     * The fragments' "Back" buttons go back through this.
     */
    public static class DeviceAdapter {

        public void customFragmentGoBack(ActiveDeviceActivity activity) {
            activity.getSupportFragmentManager().popBackStack();
        }
    }
}
