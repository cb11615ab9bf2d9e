/*
 * Opens BibleStudy.db at version 1 through SQLiteOpenHelper and creates the study table on first
 * use. Any version change, up or down, drops the table and rebuilds it empty, so stored studies
 * are lost.
 */
package mx.x10.ampers.inductivebiblestudy;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BibleStudyDbHelper extends SQLiteOpenHelper {

    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "BibleStudy.db";

    public BibleStudyDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(BibleStudyContract.SQL_CREATE_TABLE);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // discard the existing table and start over
        db.execSQL(BibleStudyContract.SQL_DELETE_ENTRIES);
        onCreate(db);
    }
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Routing downgrades through onUpgrade replaces SQLiteOpenHelper's default downgrade
        // behaviour, which throws.
        onUpgrade(db, oldVersion, newVersion);
    }

}
