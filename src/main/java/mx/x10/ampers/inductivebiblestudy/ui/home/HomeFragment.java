/*
 * Shows every row of the study table, most recently modified first, and narrows the list as the
 * user types. It also creates studies through a dialog and opens a tapped row in StudyFragment by
 * its database id. showStudies re-queries the database and builds a fresh adapter each time, so
 * newStudy calls it after inserting. The search listener always filters whichever adapter is
 * current. onCreateView also titles the toolbar, sets the menu icon, locks the drawer and makes
 * back send the app to the background.
 */
package mx.x10.ampers.inductivebiblestudy.ui.home;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import mx.x10.ampers.inductivebiblestudy.BibleStudyContract;
import mx.x10.ampers.inductivebiblestudy.BibleStudyContract.BibleStudyEntry;
import mx.x10.ampers.inductivebiblestudy.BibleStudyDbHelper;
import mx.x10.ampers.inductivebiblestudy.MainActivity;
import mx.x10.ampers.inductivebiblestudy.MainStudyArrayAdapter;
import mx.x10.ampers.inductivebiblestudy.R;
import mx.x10.ampers.inductivebiblestudy.ui.study.StudyFragment;

/**
 * The Studies screen: lists, searches and creates studies, and opens one in StudyFragment.
 */
public class HomeFragment extends Fragment {

    /**
     * Replaced by each showStudies call. The search listener reads it at every keystroke, so it
     * must be set before the user can type, which onCreateView ensures by calling showStudies
     * first.
     */
    private MainStudyArrayAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Empties the container of any views already in it before this screen's view is built.
        if (container != null) container.removeAllViews();

        // MainActivity's own options menu (R.menu.main) serves this screen
        getActivity().invalidateOptionsMenu();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_home, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.menu_home);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.baseline_menu_white_18dp);
        ((MainActivity) getActivity()).lockDrawer();
        // While enabled, this takes the back press before the activity does, so back on Studies
        // leaves the app instead of finishing the activity.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // send the app to the background
                getActivity().moveTaskToBack(true);
            }
        };
        // Tied to the view's lifecycle, so the callback is removed when this view is destroyed and
        // cannot act on a later screen.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);

        ListView list = root.findViewById(R.id.studyList);
        showStudies(list);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // MainStudyArrayAdapter tags each row with its database id
            Fragment fragment = new StudyFragment();
            Bundle dataBundle = new Bundle();
            // The tag is the id as a String, e.g. "7" becomes 7L. StudyFragment receives it under
            // "studyId". A row without a numeric tag would throw here.
            dataBundle.putLong("studyId", Long.parseLong((String) view.getTag()));
            fragment.setArguments(dataBundle);
            getActivity().getSupportFragmentManager().beginTransaction().setReorderingAllowed(true)
                    .setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left)
                    .replace(R.id.nav_host_fragment, fragment).commit();
        });

        SearchView search = root.findViewById(R.id.searchText);
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default, since filtering already
                // happened on each change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The filter runs off the main thread and publishes its result later. An empty
                // text brings back the whole list.
                adapter.getFilter().filter(newText);
                return true;
            }
        });

        FloatingActionButton fab = root.findViewById(R.id.newStudyFab);
        // The list is passed on so newStudy can refresh it after saving.
        fab.setOnClickListener(v -> newStudy(list));

        return root;
    }

    /**
     * Fills the list with every study, the most recently modified first.
     */
    private void showStudies(ListView list) {
        // Parallel lists: index i of each describes the same row.
        List<String> ids = new ArrayList<>();
        List<String> headings = new ArrayList<>();
        List<String> dates = new ArrayList<>();
        // A new helper is opened per call and closed after reading, so the adapter holds only the
        // copied strings.
        SQLiteDatabase db = new BibleStudyDbHelper(getContext()).getReadableDatabase();
        // getString(0..2) below follows the order of this projection. DESC order puts dates 3000,
        // 2000, 1000 in that order, newest first.
        Cursor cursor = db.query(BibleStudyContract.TABLE_NAME, new String[]{BibleStudyEntry.COLUMN_NAME_ID,
                        BibleStudyEntry.COLUMN_NAME_HEADING, BibleStudyEntry.COLUMN_NAME_DATE_MODIFIED},
                null, null, null, null, BibleStudyEntry.COLUMN_NAME_DATE_MODIFIED + " DESC");
        while (cursor.moveToNext()) {
            ids.add(cursor.getString(0));
            headings.add(cursor.getString(1));
            // The date comes as the stored number in text form, e.g. "3000". Formatting it is left
            // to the adapter.
            dates.add(cursor.getString(2));
        }
        cursor.close();
        db.close();
        adapter = new MainStudyArrayAdapter(getActivity(), ids, headings, dates);
        list.setAdapter(adapter);
    }

    /**
     * Asks for the passage reference and its copyright line and saves them as a new study.
     */
    private void newStudy(ListView list) {
        // The parent is null because the dialog hosts the form.
        View form = getLayoutInflater().inflate(R.layout.dialog_new_study, null);
        new MaterialAlertDialogBuilder(getActivity(), R.style.MaterialAlertDialog)
                .setTitle(R.string.new_study)
                .setView(form)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String heading = ((EditText) form.findViewById(R.id.newStudyHeading)).getText().toString().trim();
                    // Trimming turns "  " into an empty string. The user gets a toast and nothing
                    // is inserted; the dialog still closes, as an AlertDialog button does.
                    if (heading.isEmpty()) {
                        Toast.makeText(getContext(), R.string.new_study_empty, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // One timestamp is used for both created and modified, so a new study always
                    // has equal values in the two columns.
                    long now = System.currentTimeMillis();
                    ContentValues values = new ContentValues();
                    values.put(BibleStudyEntry.COLUMN_NAME_HEADING, heading);
                    values.put(BibleStudyEntry.COLUMN_NAME_COPYRIGHT, ((EditText) form.findViewById(R.id.newStudyCopyright)).getText().toString().trim());
                    values.put(BibleStudyEntry.COLUMN_NAME_DATE_CREATED, now);
                    values.put(BibleStudyEntry.COLUMN_NAME_DATE_MODIFIED, now);
                    SQLiteDatabase db = new BibleStudyDbHelper(getContext()).getWritableDatabase();
                    // The row id comes from the database, and the return value of insert is not
                    // used.
                    db.insert(BibleStudyContract.TABLE_NAME, null, values);
                    db.close();
                    // Reloads from the database, so the new study takes its place by modified time
                    // like every other row.
                    showStudies(list);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
