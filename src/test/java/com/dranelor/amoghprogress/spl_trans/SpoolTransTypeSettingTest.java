/*
 * Exercises SpoolTransTypeSettingActivity, which lists project 1's category-to-transfer-type
 * settings, opened from the home screen's settings menu. Each test opens with the five SEEDED rows
 * loaded, then adds, edits or deletes a row through the list's dialogs and compares the list with
 * stored(), so the screen and the splTransSettings rows held by StandInServer must agree in
 * content and order.
 */
package com.dranelor.amoghprogress.spl_trans;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dranelor.amoghapiandroid.common.ActivityScope;
import com.dranelor.amoghapiandroid.common.MenuItemType;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.StandInCase;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** The spool transfer-type settings, opened from the main screen's settings menu. */
public class SpoolTransTypeSettingTest extends StandInCase {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView list(SpoolTransTypeSettingActivity activity) {
        return activity.findViewById(R.id.listview);
    }

    /** Each row as "category: type". */
    private static List<String> rows(SpoolTransTypeSettingActivity activity) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list(activity).getCount(); i++) {
            ImageAndTextItemModel row = (ImageAndTextItemModel) list(activity).getItemAtPosition(i);
            rows.add(row.getTitle() + ": " + row.getSubTitle());
        }
        return rows;
    }

    private static List<String> stored() {
        List<String> rows = new ArrayList<>();
        StandInServer.rows("splTransSettings", "projectId", "1").forEach(row ->
                rows.add(row.get("transCatName").getAsString() + ": " + row.get("transTypeName").getAsString()));
        return rows;
    }

    private static List<String> entries(Spinner spinner) {
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            entries.add(spinner.getItemAtPosition(i).toString());
        }
        return entries;
    }

    /**
     * The five settings project 1 starts with, in the order the list shows them.
     */
    private static final List<String> SEEDED = List.of("Issue to Site: IRN", "Shop Receipt: SRN", "Transfer: Transfer",
            "Receive: Receive", "Return: Return");

    /** The settings menu's Spool Transfer Setting, with the project's rows loaded. */
    private static SpoolTransTypeSettingActivity openSettings() throws Exception {
        signInTo(1, "Refinery Piping", ActivityScope.Piping);
        ActiveDeviceActivity home = openHome();
        // The menu item is clicked by the ordinal of its MenuItemType, which serves as its menu
        // item id.
        shadowOf(home).clickMenuItem(MenuItemType.SpoolTransSettingTable.ordinal());
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SpoolTransTypeSettingActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the started intent, so the settings activity is built from it
        // here.
        SpoolTransTypeSettingActivity activity = Robolectric.buildActivity(SpoolTransTypeSettingActivity.class, started).setup().get();
        assertEquals("Spool Trans Setting", activity.getTitle().toString());
        waitFor(() -> rows(activity).equals(SEEDED));
        return activity;
    }

    @Test
    public void addsATypeForACategoryNotYetSet() throws Exception {
        SpoolTransTypeSettingActivity activity = openSettings();
        activity.findViewById(R.id.fab).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner categories = dialog.findViewById(R.id.categorySpinner);
        Spinner types = dialog.findViewById(R.id.transTypeSpinner);
        // The category spinner offers only categories that have no setting yet, two of them, while
        // the type spinner lists all seven types.
        waitFor(() -> categories.getCount() == 2 && types.getCount() == 7);
        assertEquals(List.of("Spool Request", "Spool Release"), entries(categories));
        categories.setSelection(1);
        // Type position 5 is "Spool Release", and the new row is appended as the sixth.
        types.setSelection(5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> rows(activity).size() == 6);
        assertEquals("Spool Release: Spool Release", rows(activity).get(5));
        assertEquals(rows(activity), stored());
    }

    @Test
    public void editsTheTypeOfACategory() throws Exception {
        SpoolTransTypeSettingActivity activity = openSettings();
        // Row 4 is "Return: Return". Its edit dialog shows the category as fixed text and
        // preselects its current type. Position 2 is "Transfer".
        list(activity).performItemClick(null, 4, 4);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Return", ((TextView) dialog.findViewById(R.id.txtTransCategory)).getText().toString());
        Spinner types = dialog.findViewById(R.id.transTypeSpinner);
        waitFor(() -> types.getCount() == 7);
        assertEquals("Return", types.getSelectedItem().toString());
        types.setSelection(2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> rows(activity).get(4).equals("Return: Transfer"));
        assertEquals(rows(activity), stored());
    }

    @Test
    public void deletesARow() throws Exception {
        SpoolTransTypeSettingActivity activity = openSettings();
        ListView list = list(activity);
        // Measuring and laying out creates the row views. Child 1, Shop Receipt, is the row
        // deleted.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        list.getChildAt(1).findViewById(R.id.deleteImageView).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The list drops the row as soon as the delete is confirmed, while the stored row is
        // removed asynchronously, hence the wait.
        assertEquals(4, rows(activity).size());
        waitFor(() -> stored().size() == 4);
        assertEquals(List.of("Issue to Site: IRN", "Transfer: Transfer", "Receive: Receive", "Return: Return"), stored());
    }
}
