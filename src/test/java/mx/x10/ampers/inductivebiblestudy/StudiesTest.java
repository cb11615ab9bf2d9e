/*
 * Tests the Studies screen against rows seeded through AppTest: startup chrome, creating a study
 * through its dialog, search, delete and opening a study. The list is ordered by modified time,
 * newest first, so seeded times decide which row each test touches. Row tags hold database ids,
 * which is how tests tell rows apart and check the database afterwards. Search results arrive from
 * a filter thread, so waitForCount polls until the list reaches the expected size.
 */
package mx.x10.ampers.inductivebiblestudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mx.x10.ampers.inductivebiblestudy.ui.home.HomeFragment;
import mx.x10.ampers.inductivebiblestudy.ui.study.StudyFragment;

public class StudiesTest extends AppTest {

    private ListView list() {
        return activity.findViewById(R.id.studyList);
    }

    @Test
    public void startShowsStudiesWithToolbarDrawerAndMenu() {
        // Two studies with modified times 1000 and 2000.
        insertStudy("John 3:16-21", 1000L);
        insertStudy("Romans 8:1-11", 2000L);
        start();

        assertTrue(current() instanceof HomeFragment);
        // the toolbar is the action bar: it shows the title and the options menu
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // HomeFragment sets the title, and the settings item comes from MainActivity's menu.
        assertEquals("Studies", toolbar.getTitle().toString());
        assertNotNull(toolbar.getMenu().findItem(R.id.action_settings));
        assertEquals(2, list().getAdapter().getCount());
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The drawer offers home, information and about.
        assertEquals(3, nav.getMenu().size());
    }

    /**
     * Opens the new-study dialog from the fab, fills both fields and presses OK.
     */
    private void newStudy(String heading, String copyright) {
        start();
        activity.findViewById(R.id.newStudyFab).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.newStudyHeading)).setText(heading);
        ((EditText) dialog.findViewById(R.id.newStudyCopyright)).setText(copyright);
        // Runs HomeFragment's positive listener, which validates, inserts and refreshes.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void newStudyIsSavedAndListed() {
        newStudy("John 3:16-21", "Public domain");
        assertEquals(1, list().getAdapter().getCount());
        assertEquals("John 3:16-21", text(row(list(), 0), R.id.passageHeading));
        // The tag holds the new row's id as text.
        long id = Long.parseLong((String) row(list(), 0).getTag());
        assertEquals("Public domain", column(id, "copyright"));
        // Both times come from one reading of the clock, so they are equal.
        assertTrue(column(id, "dateCreated") != null && column(id, "dateCreated").equals(column(id, "dateModified")));
    }

    @Test
    public void emptyReferenceSavesNothing() {
        // Spaces trim to an empty heading, so only the toast appears and the list stays empty.
        newStudy("  ", "Public domain");
        assertEquals(0, list().getAdapter().getCount());
        assertEquals(activity.getString(R.string.new_study_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchNarrowsAndWidensTheList() throws InterruptedException {
        insertStudy("John 3:16-21", 1000L);
        insertStudy("1 John 4:7-12", 2000L);
        insertStudy("Romans 8:1-11", 3000L);
        start();
        // newest first, with its date
        assertEquals(new SimpleDateFormat("d MMM yyyy h:mm:ss a").format(new Date(3000L)),
                text(row(list(), 0), R.id.passageDate));

        SearchView search = activity.findViewById(R.id.searchText);
        // Upper-case "JOHN" must match both John studies. The newer "1 John" (2000) stays ahead of
        // "John" (1000).
        search.setQuery("JOHN", false);
        waitForCount(2);
        assertEquals("1 John 4:7-12", text(row(list(), 0), R.id.passageHeading));
        // An empty query brings all three back.
        search.setQuery("", false);
        waitForCount(3);
    }

    private void waitForCount(int count) throws InterruptedException {
        // the adapter's filter works on a thread of its own
        for (int i = 0; i < 200 && list().getAdapter().getCount() != count; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(count, list().getAdapter().getCount());
    }

    @Test
    public void deleteAsksThenRemovesTheStudy() {
        long kept = insertStudy("John 3:16-21", 1000L);
        long deleted = insertStudy("Romans 8:1-11", 2000L);
        start();

        // Row 0 is Romans, the newer study.
        row(list(), 0).findViewById(R.id.deleteButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancel must leave the row in place.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("Romans 8:1-11", column(deleted, "heading"));

        row(list(), 0).findViewById(R.id.deleteButton).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.delete_prompt), text(dialog.getWindow().getDecorView(), android.R.id.message));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(column(deleted, "heading"));
        assertEquals(1, list().getAdapter().getCount());

        // the adapter restarts MainActivity, which shows the Studies screen again
        Intent restart = shadowOf(activity).getNextStartedActivity();
        activity = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        idle();
        assertTrue(current() instanceof HomeFragment);
        assertEquals(1, list().getAdapter().getCount());
        assertEquals("John 3:16-21", column(kept, "heading"));
    }

    @Test
    public void deleteOfASecondSameHeadingRemovesThatStudy() {
        long older = insertStudy("John 3:16-21", 1000L);
        long newer = insertStudy("John 3:16-21", 2000L);
        start();
        // The two headings are the same, so only the id tag tells them apart. The older study
        // sorts second.
        assertEquals(String.valueOf(older), row(list(), 1).getTag());

        row(list(), 1).findViewById(R.id.deleteButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(column(older, "heading"));
        assertEquals("John 3:16-21", column(newer, "heading"));
    }

    @Test
    public void tapOpensTheStudy() {
        insertStudy("John 3:16-21", 1000L);
        long id = insertStudy("Romans 8:1-11", 2000L);
        start();
        // Row 0 is Romans (2000), and its id must arrive as studyId.
        tapRow(list(), 0);

        assertTrue(current() instanceof StudyFragment);
        assertEquals(id, current().getArguments().getLong("studyId"));
        // StudyFragment shows the study's heading in passageHeading.
        assertEquals("Romans 8:1-11", text(current().getView(), R.id.passageHeading));
    }
}
