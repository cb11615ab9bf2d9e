/*
 * Covers the drawer screens: Information's WebView pages, About's text, and moving between
 * screens. drawerTo opens the drawer with the home button and chooses an item through the
 * NavigationView menu. It runs the drawer's animation by hand between steps, because the checks
 * only hold once the slide has ended. The tests also check that a page loading after its screen
 * has gone changes nothing, and that back on a drawer screen leaves the app.
 */
package mx.x10.ampers.inductivebiblestudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.io.InputStream;
import java.time.Duration;
import java.util.Scanner;

import org.junit.Test;

import mx.x10.ampers.inductivebiblestudy.ui.home.HomeFragment;

public class InformationTest extends AppTest {

    /** Opens the drawer with the menu button and chooses an item. */
    private void drawerTo(int item) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Home opens the drawer because the screens reached here are not study or item screens.
        menu(android.R.id.home);
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        slide(drawer);
        // isDrawerVisible turns false only once the closing slide has finished, hence the second
        // slide.
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));
    }

    /** The drawer moves as it is drawn; nothing draws here, so its frames are run by hand. */
    private static void slide(DrawerLayout drawer) {
        // 50 steps of 20 ms give one second of animation time. computeScroll moves the drawer on
        // by each step.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    @Test
    public void informationShowsContentsAndReturnsToThem() throws Exception {
        start();
        drawerTo(R.id.nav_info);
        assertTrue(current() instanceof InformationFragment);
        WebView web = activity.findViewById(R.id.infoContent);
        assertEquals("file:///android_asset/index.html", shadowOf(web).getLastLoadedUrl());
        try (InputStream index = activity.getAssets().open("index.html")) {
            // The \A delimiter makes the whole stream a single token.
            String contents = new Scanner(index, "UTF-8").useDelimiter("\\A").next();
            for (String page : new String[]{"study", "observation", "questions", "key", "application"}) {
                assertTrue(page, contents.contains("href=\"" + page + ".html\""));
                // open throws if a linked page is absent from the assets, so each link must lead
                // to a real page.
                activity.getAssets().open(page + ".html").close();
            }
        }

        // a link to another page shows the contents button, which leads back
        View tocFab = activity.findViewById(R.id.tocFab);
        // The shadow WebView then calls the fragment's client callbacks on each load, which is
        // what shows tocFab.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        web.loadUrl("file:///android_asset/key.html");
        idle();
        assertEquals(View.VISIBLE, tocFab.getVisibility());
        tocFab.performClick();
        idle();
        assertEquals("file:///android_asset/index.html", shadowOf(web).getLastLoadedUrl());
        // Back on the contents page, the button hides again.
        assertEquals(View.INVISIBLE, tocFab.getVisibility());
    }

    @Test
    public void pageThatFinishesAfterLeavingIsHarmless() {
        start();
        drawerTo(R.id.nav_info);
        WebView web = activity.findViewById(R.id.infoContent);
        drawerTo(R.id.nav_about);
        // The WebView belongs to the replaced Information screen, so these callbacks arrive after
        // it has left. About must stay current.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        web.loadUrl("file:///android_asset/key.html");
        idle();
        assertTrue(current() instanceof AboutFragment);
    }

    @Test
    public void aboutShowsClickableText() {
        start();
        drawerTo(R.id.nav_about);
        assertTrue(current() instanceof AboutFragment);
        TextView about = activity.findViewById(R.id.textAbout);
        TextView contact = activity.findViewById(R.id.textContact);
        assertTrue(about.getText().toString().startsWith("Inductive Bible Study"));
        assertTrue(contact.getMovementMethod() instanceof LinkMovementMethod);
        // Exactly one link span, made clickable by LinkMovementMethod.
        assertEquals(1, ((Spanned) contact.getText()).getSpans(0, contact.length(), URLSpan.class).length);
    }

    @Test
    public void drawerLeadsToEachScreenAndBackLeavesTheApp() {
        start();
        drawerTo(R.id.nav_info);
        drawerTo(R.id.nav_about);
        // Back on About sends the task to the background instead of returning to Information.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        // The activity is still alive afterwards, so the drawer works again.
        drawerTo(R.id.nav_home);
        assertTrue(current() instanceof HomeFragment);
    }
}
