/*
 * Holds the table name, the column names and the SQL that creates and drops the single study table
 * used by the database helper. The CREATE statement is built from the column constants, so
 * renaming a constant changes the schema itself. dateCreated and dateModified are INTEGER columns,
 * and the adapter later reads the date values as epoch milliseconds.
 */
package mx.x10.ampers.inductivebiblestudy;

import android.provider.BaseColumns;

public final class BibleStudyContract {
    public static final String TABLE_NAME = "study";

    /* Inner class that defines the table contents */
    public static abstract class BibleStudyEntry implements BaseColumns {
        /**
         * BaseColumns is implemented, but its _id column is not in the created table. This id
         * column is the AUTOINCREMENT primary key, and the adapter deletes rows by it.
         */
        public static final String COLUMN_NAME_ID = "id";
        public static final String COLUMN_NAME_DATE_CREATED = "dateCreated";
        public static final String COLUMN_NAME_DATE_MODIFIED = "dateModified";
        public static final String COLUMN_NAME_HEADING = "heading";
        public static final String COLUMN_NAME_PASSAGE = "passage";
        public static final String COLUMN_NAME_COPYRIGHT = "copyright";
        public static final String COLUMN_NAME_OBSERVATIONS = "observations";
        public static final String COLUMN_NAME_QUESTIONS = "questions";
        public static final String COLUMN_NAME_KEY = "key";
        public static final String COLUMN_NAME_APPLICATION = "application";
    }

    public static final String SQL_CREATE_TABLE =
            "CREATE TABLE " + BibleStudyContract.TABLE_NAME + " (" +
                    BibleStudyEntry.COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    BibleStudyEntry.COLUMN_NAME_DATE_CREATED + " INTEGER," +
                    BibleStudyEntry.COLUMN_NAME_DATE_MODIFIED + " INTEGER," +
                    BibleStudyEntry.COLUMN_NAME_HEADING + " TEXT," +
                    BibleStudyEntry.COLUMN_NAME_PASSAGE + " TEXT," +
                    BibleStudyEntry.COLUMN_NAME_COPYRIGHT + " TEXT," +
                    BibleStudyEntry.COLUMN_NAME_OBSERVATIONS + " TEXT," +
                    BibleStudyEntry.COLUMN_NAME_QUESTIONS + " TEXT," +
                    BibleStudyEntry.COLUMN_NAME_KEY + " TEXT," +
                    BibleStudyEntry.COLUMN_NAME_APPLICATION + " TEXT )";

    /**
     * IF EXISTS lets the drop succeed even when the table was never created.
     */
    public static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS " + BibleStudyContract.TABLE_NAME;

}
