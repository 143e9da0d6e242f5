package com.dranelor.amoghprogress;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.dranelor.amoghapiandroid.common.ActivityScope;
import com.dranelor.amoghapiandroid.common.ProjectInfo;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Runs each test against the stand-in service, seeded afresh, with INTERNET granted as a phone does at install. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInCase {

    @Before
    public void startService() throws Exception {
        StandInServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    /** Lets the web tasks a test leaves running answer within it, so that nothing reaches the next test. */
    @After
    public void finishWebTasks() throws InterruptedException {
        waitForWebTasks();
    }

    /** Waits until the web tasks started so far have answered on the main looper. */
    protected static void waitForWebTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(30, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @AfterClass
    public static void stopService() {
        StandInServer.stop();
    }

    public static final String EMAIL = "site.engineer@example.com";

    /**
     * Leaves the stand-in's user signed in on a seeded project (1 piping, 2 structure, 3 material
     * management), saved as LoginActivity and SelectProjectActivity save them.
     */
    protected static void signInTo(int projectId, String projectName, ActivityScope scope) {
        Context context = RuntimeEnvironment.getApplication();
        SettingsUtility.saveCredentials(context, EMAIL, "Weld&Fit 2026");
        SettingsUtility.saveWebServiceToken(context, "YOUR_WEB_SERVICE_TOKEN");
        SettingsUtility.saveProject(context, new ProjectInfo(projectId, projectName));
        String central = StandInServer.centralUrl().toString();
        SettingsUtility.saveBaseUrlProj(context, central.substring(0, central.indexOf('/', 8)) + StandInServer.PROJECT);
        SettingsUtility.saveActivityScope(context, scope);
    }

    /** Opens the main screen, as sign-in does, and waits for its menu. */
    protected static ActiveDeviceActivity openHome() throws InterruptedException {
        ActiveDeviceActivity activity = Robolectric.buildActivity(ActiveDeviceActivity.class).setup().get();
        waitFor(() -> homeList(activity).getCount() > 0);
        return activity;
    }

    /** Taps the home menu's item with the title, as the user does. */
    protected static void tapHomeItem(ActiveDeviceActivity activity, String title) {
        ListView list = homeList(activity);
        for (int i = 0; i < list.getCount(); i++) {
            if (title.equals(((ImageAndTextItemModel) list.getItemAtPosition(i)).getTitle())) {
                list.performItemClick(list.getChildAt(i), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("No home item " + title);
    }

    private static ListView homeList(ActiveDeviceActivity activity) {
        return activity.getCurrentFragment(1).getView().findViewById(R.id.listview);
    }

    /** Runs the main looper until the condition holds (the web tasks answer on it), or fails after 10 s. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** A row's action popup shows its Cancel button (the builder must have it before show()). */
    protected static void assertCancelShows(Dialog popup) {
        Button cancel = ((AlertDialog) popup).getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        assertEquals("Cancel", cancel.getText().toString());
    }
}
