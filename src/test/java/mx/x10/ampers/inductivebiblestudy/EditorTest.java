/*
 * Drives the item editor from the Studies screen and checks both the saved row and what each
 * screen then shows. Item rows map in order to passage, observations, questions, key and
 * application. An empty item opens straight in the editor, while a filled one opens in the viewer
 * and needs editFab. The tests cover formatting buttons, save and back, blank and cleared input,
 * the toolbar chosen in settings, the passage dialog and the help page.
 */
package mx.x10.ampers.inductivebiblestudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.onegravity.rteditor.RTEditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mx.x10.ampers.inductivebiblestudy.ui.item.ItemEditFragment;
import mx.x10.ampers.inductivebiblestudy.ui.item.ItemViewFragment;
import mx.x10.ampers.inductivebiblestudy.ui.study.StudyFragment;

public class EditorTest extends AppTest {

    private RTEditText editor() {
        // The editor view, found anew each time because every item screen builds its own.
        return activity.findViewById(R.id.rtEditText_1);
    }

    private void select(String word) {
        // Uses the first occurrence: in "God loves the world", "loves" selects 4 to 9. A missing
        // word gives -1 and a bad selection.
        int start = editor().getText().toString().indexOf(word);
        editor().setSelection(start, start + word.length());
    }

    private void press(String effect) {
        // Toolbar buttons are found by tag, such as "bold" or "bullet".
        activity.findViewById(R.id.relativeToolbarLayout).findViewWithTag(effect).performClick();
    }

    @Test
    public void editFormatAndSave() {
        long id = openStudy("<p>For God so loved</p>");
        // Observations is empty, so row 1 opens the editor directly.
        tapRow(items(), 1);
        assertTrue(current() instanceof ItemEditFragment);

        editor().setText("God loves the world");
        select("loves");
        press("bold");
        select("world");
        press("italic");
        // World gets both effects, and either nesting order of the tags is accepted below.
        press("underline");
        menu(R.id.action_save);

        String html = column(id, "observations");
        assertTrue(html, html.contains("<b>loves</b>"));
        assertTrue(html, html.contains("<u><i>world</i></u>") || html.contains("<i><u>world</u></i>"));
        // A save must raise dateModified above the seeded 1000.
        assertTrue(Long.parseLong(column(id, "dateModified")) > 1000L);
        assertEquals(activity.getString(R.string.save_alert), ShadowToast.getTextOfLatestToast());

        // the item reads back as it was saved
        menu(android.R.id.home);
        assertTrue(current() instanceof ItemViewFragment);
        assertEquals(html, shadowOf((WebView) activity.findViewById(R.id.itemContentView)).getLastLoadDataWithBaseURL().data);
        activity.findViewById(R.id.editFab).performClick();
        idle();
        // The editor reads the HTML back as plain text, without tags.
        assertEquals("God loves the world", editor().getText().toString());
    }

    /** Types into the questions' editor and presses back. */
    private long typeAndGoBack(String typed) {
        long id = openStudy("<p>For God so loved</p>");
        tapRow(items(), 2);
        editor().setText(typed);
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        return id;
    }

    @Test
    public void backSavesAndShowsTheItem() {
        long id = typeAndGoBack("Who is the world?");

        assertTrue(current() instanceof ItemViewFragment);
        // Back with text saves it and shows the viewer for the same item.
        assertEquals("questions", current().getArguments().getString("item"));
        assertTrue(column(id, "questions").contains("Who is the world?"));
    }

    @Test
    public void backWithNothingTypedSavesNothing() {
        // Whitespace only counts as nothing: the column stays null, dateModified stays "1000", and
        // back returns to the study.
        long id = typeAndGoBack("   ");

        assertTrue(current() instanceof StudyFragment);
        assertNull(column(id, "questions"));
        assertEquals("1000", column(id, "dateModified"));
    }

    @Test
    public void clearedItemIsSavedEmpty() {
        long id = openStudy("<p>For God so loved</p>", "<p>God gives</p>");
        // Observations has content, so the viewer opens first and editFab leads to the editor.
        tapRow(items(), 1);
        activity.findViewById(R.id.editFab).performClick();
        idle();
        editor().setText("");
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();

        assertTrue(current() instanceof StudyFragment);
        // Clearing a filled item stores null, not an empty string, and back returns to the study.
        assertNull(column(id, "observations"));
    }

    @Test
    public void editorShowsTheToolbarThatSettingsChose() {
        insertStudy("John 3:16-21", 1000L, "<p>For God so loved</p>");
        start();
        menu(R.id.action_settings);
        assertTrue(current() instanceof SettingsFragment);
        RecyclerView preferences = current().getView().findViewById(R.id.recycler_view);
        // The first preference row is the toolbar choice, which opens a list dialog.
        preferences.getChildAt(0).performClick();
        idle();
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing entry 3 must store "double".
        choices.getListView().performItemClick(null, 3, 3);
        idle();
        assertEquals("double", PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_defaultToolbar", null));
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        tapRow(activity.findViewById(R.id.studyList), 0);

        // Parallel arrays. For settings[i], the toolbars in toolbars[i] hold buttons[i] buttons
        // between them. E.g. "double" has character plus paragraph toolbars totalling 4, and
        // "none" has 0 buttons and a bar with only 1 child.
        String[] settings = {"double", "none", "basic", "single"};
        int[][] toolbars = {{R.id.rte_toolbar_character, R.id.rte_toolbar_paragraph}, {}, {R.id.rte_toolbar_basic}, {R.id.rte_toolbar_full}};
        int[] buttons = {4, 0, 3, 4};
        for (int i = 0; i < settings.length; i++) {
            // commit() writes at once, so the editor opened next sees the new choice.
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("pref_defaultToolbar", settings[i]).commit();
            tapRow(items(), 1);
            ViewGroup bar = activity.findViewById(R.id.relativeToolbarLayout);
            int count = 0;
            for (int toolbar : toolbars[i]) count += ((ViewGroup) bar.findViewById(toolbar)).getChildCount();
            assertEquals(settings[i], buttons[i], count);
            assertEquals(settings[i], buttons[i] > 0 ? 2 : 1, bar.getChildCount());
            // Leaves the editor each time so the next tap builds it again with the new setting.
            menu(android.R.id.home);
        }
    }

    @Test
    public void bulletListOnTheParagraphToolbar() {
        // "bullet" is on the paragraph toolbar, which only the "double" choice shows.
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
                .putString("pref_defaultToolbar", "double").commit();
        long id = openStudy("<p>For God so loved</p>");
        tapRow(items(), 4);
        editor().setText("Believe\nTell others");
        // "Believe\n" is 8 characters, so 10 sits inside "Tell others" and only that paragraph
        // becomes a bullet.
        editor().setSelection(10);
        press("bullet");
        menu(R.id.action_save);
        String html = column(id, "application");
        // (?s) lets \s match newlines. The expected HTML is one paragraph followed by a list of
        // one item.
        assertTrue(html, html.matches("(?s)<p[^>]*>Believe</p>\\s*<ul[^>]*>\\s*<li[^>]*>Tell others</li>\\s*</ul>\\s*"));
    }

    @Test
    public void passageBesideTheEditor() {
        openStudy("<p>For God so loved</p>");
        // Row 3 is key, which is empty, so the editor opens directly.
        tapRow(items(), 3);
        View viewFab = activity.findViewById(R.id.viewFab);
        viewFab.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("John 3:16-21", text(dialog.getWindow().getDecorView(), R.id.dialogHeading));
        assertEquals("Public domain", text(dialog.getWindow().getDecorView(), R.id.dialogCopyright));
        assertEquals("<p>For God so loved</p>",
                shadowOf((WebView) dialog.findViewById(R.id.dialogContent)).getLastLoadDataWithBaseURL().data);
        // The button hides while the dialog is open and returns when it closes.
        assertEquals(View.INVISIBLE, viewFab.getVisibility());
        dialog.findViewById(R.id.closefab).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, viewFab.getVisibility());

        // the passage's own editor has no such button
        menu(android.R.id.home);
        tapRow(items(), 0);
        activity.findViewById(R.id.editFab).performClick();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.viewFab).getVisibility());
    }

    @Test
    public void editorHelpShowsThePageOfTheItem() {
        openStudy("<p>For God so loved</p>");
        tapRow(items(), 3);
        // Help loads the page named for the open item, here key.html for row 3.
        menu(R.id.action_information_edit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("file:///android_asset/key.html",
                shadowOf((WebView) dialog.findViewById(R.id.informationContent)).getLastLoadedUrl());
    }
}
