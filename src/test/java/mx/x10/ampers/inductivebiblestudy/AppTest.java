/*
 * Base for Robolectric tests that drive the real MainActivity and its real SQLite database. Tests
 * seed rows with insertStudy before start(), act through the UI, then read back with column() to
 * see what the app wrote. Every UI step is followed by idle(), because fragment commits and
 * dialogs run only when the main looper is drained. openStudy chains these steps: insert, start,
 * tap the first row of the Studies list.
 */
package mx.x10.ampers.inductivebiblestudy;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts MainActivity as the app does and makes studies in its real database.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Set by start(). Subclasses use it afterwards, and a subclass may swap in a new activity.
     */
    protected MainActivity activity;

    protected MainActivity start() {
        // setup() takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // commit() only schedules the first HomeFragment transaction, so the looper must run
        // before the list exists.
        idle();
        return activity;
    }

    protected static void idle() {
        // Runs every task already due on the paused main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Inserts a study; items are passage, observations, questions, key, application. */
    protected static long insertStudy(String heading, long modified, String... items) {
        ContentValues values = new ContentValues();
        values.put("heading", heading);
        values.put("copyright", "Public domain");
        values.put("dateCreated", modified);
        values.put("dateModified", modified);
        String[] columns = {"passage", "observations", "questions", "key", "application"};
        // Items fill columns in order. Fewer than five leave the later columns null; more than
        // five throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < items.length; i++) values.put(columns[i], items[i]);
        SQLiteDatabase db = new BibleStudyDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // insert returns the new row id, or -1 when the insert fails.
        long id = db.insert("study", null, values);
        db.close();
        return id;
    }

    /** One column of a study, or null when the row is gone. */
    protected static String column(long id, String name) {
        SQLiteDatabase db = new BibleStudyDbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor cursor = db.query("study", new String[]{name}, "id = ?", new String[]{String.valueOf(id)}, null, null, null);
        // moveToFirst is false when no row has that id, giving null. A stored null also gives
        // null.
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        db.close();
        return value;
    }

    /** Makes a study and opens it from the Studies screen. */
    protected long openStudy(String... items) {
        // The modified time is 1000, so tests can check that a save raised it above that.
        long id = insertStudy("John 3:16-21", 1000L, items);
        start();
        // Row 0 is the most recently modified study, which is this one unless a newer row exists.
        tapRow(activity.findViewById(R.id.studyList), 0);
        return id;
    }

    protected ListView items() {
        return activity.findViewById(R.id.studyItemList);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    protected void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    protected static View row(ListView list, int n) {
        // Nothing lays the list out in a test, so populateItems builds the child views that
        // getChildAt needs.
        shadowOf(list).populateItems();
        return list.getChildAt(n);
    }

    /** Taps row n of a list as a user would. */
    protected static void tapRow(ListView list, int n) {
        // Calls the list's item click listener with the row view, whose tag HomeFragment reads.
        list.performItemClick(row(list, n), n, list.getItemIdAtPosition(n));
        idle();
    }
}
