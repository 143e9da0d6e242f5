/*
 * Helper that an ActiveDeviceActivity hands itself to through onCreate; it then drives the
 * action-bar title, navigation-drawer selection and back-press handling on that activity. A single
 * shared instance comes from getInstance, and a static flag records whether the activity is
 * visible. onCreate must run before setTitle, onNavigationItemSelected or onBackPressed, since
 * each of them calls into the stored activity. onBackPressed either delegates to a fragment that
 * handles back itself or asks before finishing the app.
 */
package com.dranelor.amoghprogress.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.common.CustomProgressDialog;
import com.dranelor.amoghprogress.rfidreader.settings.BackPressedFragment;

public class RFIDBaseActivity  implements NavigationView.OnNavigationItemSelectedListener {
    private CharSequence mTitle;
    private ActiveDeviceActivity mActivity;
    private String TAG = "123RFIDMobile";
    private NavigationView navigationView;
    /**
     * Static, so any caller can set it; onBackPressed cancels it, interrupting it if running,
     * before showing the close prompt.
     */
    public static AsyncTask<Void, Void, Boolean> DisconnectTask;
    protected CustomProgressDialog progressDialog;
    private static RFIDBaseActivity mRfidBaseActivity;
    protected Menu menu;
    private Context mContext = mActivity;
    /**
     * Static and shared by all instances; onResume sets it and onPause clears it.
     */
    private static boolean activityVisible = true;
    private boolean m_ScreenOn = true;
    public Uri uri;

    public NavigationView getNavigationView() {
        return navigationView;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    /**
     * Lazily creates the shared instance and returns that same object on every later call.
     */
    public static RFIDBaseActivity getInstance()
    {
        if (mRfidBaseActivity == null)
        {
            mRfidBaseActivity = new RFIDBaseActivity();
        }
        return mRfidBaseActivity;
    }

    /**
     * Stores the activity that later calls use for the action bar, views, fragments and dialogs,
     * and sets uri to the primary Download folder document.
     */
    public void onCreate(ActiveDeviceActivity activeDeviceActivity) {
        mActivity = activeDeviceActivity;
        IntentFilter screenStateFilter = new IntentFilter();
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenStateFilter.addCategory(Intent.CATEGORY_DEFAULT);
        uri = Uri.parse("content://com.android.externalstorage.documents/document/primary:Download");

    }

    public void setTitle(CharSequence mTitle) {
        this.mTitle = mTitle;
        // Assumes the activity has a support action bar.
        mActivity.getSupportActionBar().setTitle(mTitle);
    }

    protected  void onPostCreate(Bundle savedInstanceState)
    {

    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // Only the home item loads a fragment, passing page code 600; every selection closes the
        // drawer and returns true so the item shows as selected.
        if (id == R.id.nav_amogh_home)
        {
            int currentPage = 600;
            mActivity.loadNextFragment(currentPage);
        }

        DrawerLayout drawerLayout = mActivity.findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    public void callBackPressed() {

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    public void onResume() {
        activityResumed();
    }

    public void onPause() {
        activityPaused();
    }

    public void onDestroy() {

    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    /**
     * Uses the fragment at index 1: if it implements BackPressedFragment it handles back itself
     * and nothing else runs; otherwise a present fragment leads to cancelling DisconnectTask and a
     * close prompt, and a null fragment makes the press do nothing.
     */
    public void onBackPressed() {
        final Fragment currentfragment = mActivity.getCurrentFragment(1);
        if (currentfragment != null && currentfragment instanceof BackPressedFragment) {
            BackPressedFragment backfragment = (BackPressedFragment) currentfragment;
            backfragment.onBackPressed();
            return;
        }
        if (currentfragment != null) {
            if (DisconnectTask != null) {
                DisconnectTask.cancel(true);
            }
            showMessageOKCancel("Do you want to close this application?",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // finishAffinity ends this activity and those below it in the same
                            // task.
                            mActivity.finishAffinity();
                        }
                    });
        }
    }

    /**
     * Cancel has no listener, so it only dismisses the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(mActivity)

                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }
    /**
     * Skipped while no navigation view is held; itemIndex must be within the menu's item count.
     */
    public void selectNavigationMenuItem(int itemIndex)
    {
        if (navigationView != null) {
            navigationView.getMenu().getItem(itemIndex).setChecked(true);
        }
    }
}
