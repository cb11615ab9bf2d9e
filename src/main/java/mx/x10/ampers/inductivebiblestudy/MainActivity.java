/*
 * Sets the toolbar up as the action bar, wires the navigation drawer so each choice swaps a
 * fragment into nav_host_fragment, and serves the options menu for every screen. On first creation
 * the Studies screen is put in the container, and drawer choices replace whatever is shown there
 * without a back stack. The drawer field is shared by the drawer listener, lockDrawer and the home
 * button, so it must be set in onCreate before any of them run. The home button opens the drawer
 * on every screen except the study and item screens.
 */
package mx.x10.ampers.inductivebiblestudy;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import mx.x10.ampers.inductivebiblestudy.ui.home.HomeFragment;
import mx.x10.ampers.inductivebiblestudy.ui.item.ItemEditFragment;
import mx.x10.ampers.inductivebiblestudy.ui.item.ItemViewFragment;
import mx.x10.ampers.inductivebiblestudy.ui.study.StudyFragment;

/**
 * Holds the toolbar, the navigation drawer and the container that the fragments replace.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Set in onCreate. lockDrawer and onOptionsItemSelected both use it, so neither may be called
     * before onCreate.
     */
    private DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Turns on the home button. Fragments set its icon, and a press arrives in
        // onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawer = findViewById(R.id.drawer_layout);

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(item -> {
            Fragment fragment;
            // Any id that is neither info nor about, including nav_home, falls through to a new
            // HomeFragment.
            if (item.getItemId() == R.id.nav_info) {
                fragment = new InformationFragment();
            } else if (item.getItemId() == R.id.nav_about) {
                fragment = new AboutFragment();
            } else {
                fragment = new HomeFragment();
            }
            // Nothing is added to the back stack here, so back from a drawer screen never returns
            // to the previous drawer choice.
            getSupportFragmentManager().beginTransaction().setReorderingAllowed(true)
                    .replace(R.id.nav_host_fragment, fragment).commit();
            drawer.closeDrawer(GravityCompat.START);
            return true;
        });

        // Only on first creation. After recreation the fragment manager restores the fragment that
        // was showing, and a replace here would discard it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.nav_host_fragment, new HomeFragment()).commit();
        }
    }

    /**
     * The drawer opens only from the menu button, not by a swipe.
     */
    public void lockDrawer() {
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        if (item.getItemId() == R.id.action_settings) {
            // Settings goes on the back stack, so back pops it and shows the screen that was there
            // before.
            getSupportFragmentManager().beginTransaction().setReorderingAllowed(true)
                    .replace(R.id.nav_host_fragment, new SettingsFragment()).addToBackStack("tag").commit();
            return true;
        }
        // the study and item screens go back through their own goBack()
        if (item.getItemId() == android.R.id.home && !(current instanceof StudyFragment
                || current instanceof ItemViewFragment || current instanceof ItemEditFragment)) {
            drawer.openDrawer(GravityCompat.START);
            return true;
        }
        // Unhandled items reach the superclass. These include home on the study and item screens,
        // which the drawer code above skips.
        return super.onOptionsItemSelected(item);
    }
}
