/*
 * Robolectric tests that drive one study through the screens of the activity set up by AppTest,
 * using its helpers to open a study, tap rows, press menu items and wait for the main looper.
 * openStudy takes the five items in row order (passage, observations, questions, key, application)
 * and returns the id that later fragments carry as "studyId". The two nested shadows replace
 * WebView loading and PrintManager.print for the print tests, and leave what they saw in static
 * fields that those tests read afterwards.
 */
package mx.x10.ampers.inductivebiblestudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import mx.x10.ampers.inductivebiblestudy.ui.home.HomeFragment;
import mx.x10.ampers.inductivebiblestudy.ui.item.ItemEditFragment;
import mx.x10.ampers.inductivebiblestudy.ui.item.ItemViewFragment;
import mx.x10.ampers.inductivebiblestudy.ui.study.StudyFragment;

public class StudyTest extends AppTest {

    @Test
    public void studyShowsHeadingAndFiveItems() {
        // Only three items are given, yet the count below is still 5; the null observations item
        // is shown as the item_empty text.
        long id = openStudy("<p>For God so loved the world</p>", null, "<p>Why <b>so</b>?</p>");

        assertEquals("John 3:16-21", text(current().getView(), R.id.passageHeading));
        assertEquals(5, items().getAdapter().getCount());
        assertEquals("For God so loved the world", text(row(items(), 0), R.id.itemText).trim());
        assertEquals(activity.getString(R.string.item_empty), text(row(items(), 1), R.id.itemText));
        assertEquals(activity.getString(R.string.questions_heading), text(row(items(), 2), R.id.studyItemHeading));

        // The questions row has content, so tapping it opens the viewer, not the editor, and
        // passes the study id and item key along.
        tapRow(items(), 2);
        assertTrue(current() instanceof ItemViewFragment);
        assertEquals(id, current().getArguments().getLong("studyId"));
        assertEquals("questions", current().getArguments().getString("item"));
    }

    @Test
    public void studyHelpShowsItsPageAndCloses() {
        openStudy();
        menu(R.id.action_information_study);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each help action loads a page from the app's bundled assets into the dialog's WebView.
        assertEquals("file:///android_asset/study.html",
                shadowOf((WebView) dialog.findViewById(R.id.informationContent)).getLastLoadedUrl());
        dialog.findViewById(R.id.closeFab).performClick();
        assertFalse(dialog.isShowing());

        // Going home must also restore the home menu, which is why the settings item is checked.
        menu(android.R.id.home);
        assertTrue(current() instanceof HomeFragment);
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_settings));
    }

    @Test
    @Config(shadows = {LoadingWebView.class, RecordingPrintManager.class})
    public void printHandsTheWholeStudyToPrintManager() {
        openStudy("<p>For God so loved</p>", "<p>God gives</p>", "<p>To whom?</p>", "<p>Love</p>", "<p>Believe</p>");
        activity.findViewById(R.id.shareFab).performClick();
        // idle() runs the work posted to the main looper, so the print request has been made
        // before jobName is read.
        idle();

        // The expected name has an underscore wherever the heading has a colon, so "John 3:16-21"
        // appears as "John 3_16-21".
        assertEquals("Inductive Bible Study_ John 3_16-21.pdf", RecordingPrintManager.jobName);
        for (String part : new String[]{"<h1>John 3:16-21</h1>", "For God so loved", "Public domain", "God gives",
                "To whom?", "Love", "Believe", "drawable/key.png"}) {
            assertTrue(part, LoadingWebView.html.contains(part));
        }
    }

    @Test
    @Config(shadows = {LoadingWebView.class, RecordingPrintManager.class})
    public void printOfAStudyThatIsGoneStartsNoJob() {
        start();
        // Id 99 is never created by openStudy, so this fragment refers to a study that does not
        // exist.
        StudyFragment gone = new StudyFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("studyId", 99);
        gone.setArguments(arguments);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, gone).commitNow();
        // jobName is static and can keep a value from an earlier test, so it is cleared before the
        // tap.
        RecordingPrintManager.jobName = null;
        activity.findViewById(R.id.shareFab).performClick();
        idle();
        assertNull(RecordingPrintManager.jobName);
    }

    /** Lets a WebView finish loading as a device would, and keeps what it loaded. */
    @Implements(WebView.class)
    public static class LoadingWebView extends ShadowWebView {
        /**
         * Holds the HTML of the most recent load from any WebView; each load overwrites it.
         */
        static String html;

        @Implementation
        @Override
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            html = data;
            // Fires the page-load client callbacks, which the base shadow does not fire when data
            // is loaded.
            performSuccessfulPageLoadClientCallbacks();
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        /**
         * Holds the name of the last print job; print returns null and starts no job.
         */
        static String jobName;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            jobName = printJobName;
            return null;
        }
    }

    @Test
    public void readItemShowsItsHtmlAndEditFabOpensTheEditor() {
        openStudy("<p>For God so <b>loved</b></p>");
        tapRow(items(), 0);

        assertTrue(current() instanceof ItemViewFragment);
        View root = current().getView();
        // The viewer receives the item's stored HTML unchanged, tags included.
        assertEquals("<p>For God so <b>loved</b></p>",
                shadowOf((WebView) root.findViewById(R.id.itemContentView)).getLastLoadDataWithBaseURL().data);
        assertEquals("John 3:16-21", text(root, R.id.itemHeading));
        assertEquals("Public domain", text(root, R.id.itemCopyright));

        root.findViewById(R.id.editFab).performClick();
        // Waits for the navigation to the editor before current() is checked.
        idle();
        assertTrue(current() instanceof ItemEditFragment);
        assertEquals("passage", current().getArguments().getString("item"));
    }

    @Test
    public void emptyItemOpensTheEditorAtOnce() {
        openStudy("<p>For God so loved</p>");
        tapRow(items(), 1);
        assertTrue(current() instanceof ItemEditFragment);
        assertEquals("observations", current().getArguments().getString("item"));
    }

    @Test
    public void itemHelpShowsThePageOfEachItem() {
        // Every item is non-empty, so each tap opens the viewer rather than the editor.
        openStudy("p", "o", "q", "k", "a");
        // Rows 0 and 1 share the observation page; the page names are matched to the rows by
        // index.
        String[] pages = {"observation", "observation", "questions", "key", "application"};
        for (int i = 0; i < pages.length; i++) {
            tapRow(items(), i);
            // Only the key row (index 3) offers its own help action; the other rows use
            // action_information_view.
            int help = i == 3 ? R.id.action_information_key : R.id.action_information_view;
            assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(help));
            menu(help);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("file:///android_asset/" + pages[i] + ".html",
                    shadowOf((WebView) dialog.findViewById(R.id.informationContent)).getLastLoadedUrl());
            dialog.dismiss();

            menu(android.R.id.home);
            assertTrue(current() instanceof StudyFragment);
        }
    }

    @Test
    public void shareKeyOffersOnlyTwitterApps() throws Exception {
        openStudy("p", "o", "q", "<p>God <b>loves</b></p>");
        tapRow(items(), 3);
        menu(R.id.action_tweet);
        // With no app that handles a plain-text send installed, the tweet action starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        installSharer("com.twitter.android");
        installSharer("org.example.mail");
        menu(R.id.action_tweet);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The mail app also matches a plain-text send, but the send is limited to the Twitter
        // package.
        assertEquals("com.twitter.android", send.getPackage());
        // The shared text is the heading, then " #IBSkey: ", then the key item with its tags
        // removed.
        assertEquals("John 3:16-21 #IBSkey: God loves", send.getStringExtra(Intent.EXTRA_TEXT).trim());
        // No extra choices are added beside the targeted send.
        assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
    }

    /**
     * Registers an activity in the package named by the argument and gives it a filter for
     * ACTION_SEND with text/plain data.
     */
    private void installSharer(String packageName) throws Exception {
        ComponentName component = new ComponentName(packageName, packageName + ".Share");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    @Test
    public void backGoesFromItemToStudyToStudies() {
        long id = openStudy("<p>For God so loved</p>");
        tapRow(items(), 0);
        // Sends back through the dispatcher, as the system back button would, and then waits for
        // the fragment change.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertTrue(current() instanceof StudyFragment);
        // The study screen comes back with the same study it was opened with.
        assertEquals(id, current().getArguments().getLong("studyId"));

        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertTrue(current() instanceof HomeFragment);
    }
}
