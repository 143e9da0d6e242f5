/*
 * Keeps a local SQLite history of flange joint reports in one table. addOne writes a record with
 * its create and report dates as dd-MMM-yyyy text. getCreateDates returns the stored create-date
 * strings, and getHistoryByDate reads the rows whose create date equals a given string, so lookups
 * must use that same format. Errors while creating or upgrading the schema are shown as toasts
 * through Message.
 */
package com.dranelor.amoghprogress.localdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dranelor.amoghapiandroid.helper.DateUtility;

import java.util.ArrayList;
import java.util.List;

public class FlangeEntryHistoryDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "history_database.db";
    /**
     * Raising this version triggers onUpgrade, which drops and recreates the table and so discards
     * all stored history.
     */
    private static final int DATABASE_Version = 1;
    private Context context;
    private static final String TABLE_NAME = "FLANGE_ENTRY_HISTORY";
    private static final String COL_ID = "ID";
    private static final String COL_ACT_ID = "ACT_ID";
    private static final String COL_ACT_NAME = "ACT_NAME";
    private static final String COL_CREATE_DATE = "CREATE_DATE";
    private static final String COL_JOINT_ID = "JOINT_ID";
    private static final String COL_JOINT_TITLE = "JOINT_TITLE";
    private static final String COL_REPORT_NO = "REPORT_NO";
    private static final String COL_REPORT_DATE = "REPORT_DATE";
    private static final String COL_TORQUE_VALUE = "TORQUE_VALUE";
    private static final String COL_UPLOAD_DATE = "UPLOAD_DATE";
    /**
     * The date columns are declared DATE, but addOne stores formatted text, so comparisons and
     * sorting on them are by string; addOne never sets UPLOAD_DATE, leaving it null.
     */
    private static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + COL_ACT_ID + " INTEGER, " + COL_ACT_NAME + " VARCHAR(100)," + COL_CREATE_DATE + " DATE, " + COL_JOINT_ID + " INTEGER, "
            + COL_JOINT_TITLE + " VARCHAR(150), " + COL_REPORT_NO + " VARCHAR(150), " + COL_REPORT_DATE + " DATE, "
            + COL_TORQUE_VALUE + " VARCHAR(50), " + COL_UPLOAD_DATE + " DATE)";
    private static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    public FlangeEntryHistoryDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_Version);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        try {
            sqLiteDatabase.execSQL(CREATE_TABLE);

        } catch (Exception e) {
            // A failure is only shown to the user; the table may then not exist and later queries
            // would fail.
            Message.message(context, "" + e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        try {
            Message.message(context, "OnUpgrade");
            sqLiteDatabase.execSQL(DROP_TABLE);
            onCreate(sqLiteDatabase);
        } catch (Exception e) {
            Message.message(context, "" + e);
        }
    }

    public boolean addOne(FlangeJointReportHistory joint){
        boolean result = false;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(COL_ACT_ID,joint.getActId());
        cv.put(COL_ACT_NAME,joint.getActName());
        // The pattern gives a two-digit day, an abbreviated month name and a four-digit year, the
        // form getHistoryByDate must be called with.
        cv.put(COL_CREATE_DATE, DateUtility.getDateFormatted(joint.getCreateDate(),"dd-MMM-yyyy"));
        cv.put(COL_JOINT_ID, joint.getJointId());
        cv.put(COL_JOINT_TITLE, joint.getJointTitle());
        cv.put(COL_REPORT_NO, joint.getReportNo());
        cv.put(COL_REPORT_DATE, DateUtility.getDateFormatted(joint.getReportDate(),"dd-MMM-yyyy"));
        cv.put(COL_TORQUE_VALUE, joint.getTorqueValue());
        // insert returns -1 on failure and otherwise the new row id, which starts at 1 under
        // AUTOINCREMENT, so a positive value means success.
        long insert = db.insert(TABLE_NAME, null, cv);
        if (insert > 0) result = true;
        return result;
    }

    public List<FlangeJointReportHistory> getHistoryByDate(String currentDate) {
        List<FlangeJointReportHistory> jointReportHistories = new ArrayList<FlangeJointReportHistory>();
        // currentDate must equal the stored text exactly; because every returned row shares that
        // date, the effective order is newest ID first. The cursor indices 0 to 5 follow this
        // SELECT list, and torque value is not read.
        String queryResult = "SELECT ID,ACT_ID,ACT_NAME,JOINT_TITLE,REPORT_NO,REPORT_DATE FROM " + TABLE_NAME + " WHERE " + COL_CREATE_DATE + "=? ORDER BY CREATE_DATE,ID DESC";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(queryResult, new String[]{String.valueOf(currentDate)});
        // moveToFirst is false for an empty result, so no match yields an empty list.
        if (cursor.moveToFirst()) {
            do {
                FlangeJointReportHistory jointReportHistory = new FlangeJointReportHistory();
                jointReportHistory.setId(cursor.getInt(0));
                jointReportHistory.setActId(cursor.getInt(1));
                jointReportHistory.setActName(cursor.getString(2));
                jointReportHistory.setJointTitle(cursor.getString(3));
                jointReportHistory.setReportNo(cursor.getString(4));
                // Turns the stored text back into a date via DateUtility.
                jointReportHistory.setReportDate(DateUtility.getDateFromString(cursor.getString(5)));
                jointReportHistories.add(jointReportHistory);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // The database is closed after each read and reopened by the next get call.
        db.close();
        return jointReportHistories;
    }


    public List<String> getCreateDates() {
        List<String> createDates = new ArrayList<String>();
        // One entry per row, so a date repeats once for each record on it; sorting is on the text,
        // so the day digits order the result before the month name does.
        String queryResult = "SELECT " + COL_CREATE_DATE + " FROM " + TABLE_NAME + " WHERE " + COL_CREATE_DATE + " IS NOT NULL ORDER BY " + COL_CREATE_DATE;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(queryResult, null);
        if (cursor.moveToFirst()) {
            do {
                createDates.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return createDates;
    }



}
