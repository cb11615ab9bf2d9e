/*
 * Builds the preference screen from R.xml.preferences and titles the action bar. MainActivity
 * opens it on the back stack, and the editor reads the toolbar choice stored here.
 */
package mx.x10.ampers.inductivebiblestudy;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

/**
 * Lets the user choose the editor toolbar, stored as pref_defaultToolbar.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
        ((AppCompatActivity) requireActivity()).getSupportActionBar().setTitle(R.string.menu_settings);
    }
}
