package mx.x10.ampers.inductivebiblestudy.ui.item;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import mx.x10.ampers.inductivebiblestudy.BibleStudyDbHelper;
import mx.x10.ampers.inductivebiblestudy.MainActivity;
import mx.x10.ampers.inductivebiblestudy.R;
import mx.x10.ampers.inductivebiblestudy.ui.study.StudyFragment;

public class ItemViewFragment extends Fragment {

    /**
     * itemString is both the column name and the section key; itemContent and passageHeading are
     * set only when the row is found, and the share action reads them later.
     */
    String itemString, itemContent, passageHeading;
    /**
     * Stays -1 when the arguments carry no id; then nothing is queried and the view shows only its
     * layout and title.
     */
    long studyId;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Removes any child views still in the container before this layout is inflated into it.
        if (container != null) container.removeAllViews();

        // Invalidating first and then opting in makes onCreateOptionsMenu run again, and it clears
        // the previous fragment's items before inflating its own.
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
        View root = inflater.inflate(R.layout.fragment_item_view, container, false);

        ((AppCompatActivity)requireActivity()).getSupportActionBar().setTitle(R.string.item_view_title);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
        ((MainActivity)getActivity()).lockDrawer();

        // Arguments are required here: a null bundle would throw on the getLong below.
        Bundle bundle = this.getArguments();
        // Stays empty unless the study row is found.
        String copyright = "";
        studyId = bundle.getLong("studyId", -1);
        itemString = bundle.getString("item", "");
        // Registered with the view lifecycle owner, so the callback is dropped when this view is
        // destroyed; while it is active, back goes through goBack instead of the default handling.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                goBack();
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);

        if (studyId != -1) {
            BibleStudyDbHelper bibleStudyDbHelper = new BibleStudyDbHelper(getContext());
            SQLiteDatabase db = bibleStudyDbHelper.getReadableDatabase();
            Cursor row = db.rawQuery("SELECT " + itemString + ",heading, copyright FROM study WHERE id=" + studyId, null);
            // With no matching row, itemContent stays null and the editor branch below runs.
            if(row.moveToFirst()) {
                itemContent = row.getString(0);
                passageHeading = row.getString(1);
                copyright = row.getString(2);
            }
            // The cursor is closed before the database that produced it.
            row.close();
            db.close();

            // A null column means the section has never been written, so the view is skipped and
            // the editor opens directly.
            if(itemContent == null) {
                // Nothing to show yet, so open the editor
                String preference = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pref_defaultToolbar", getString(R.string.pref_defaultToolbar_default));
                preference.equals("none");
                // The editor gets the same two keys, studyId and item, that the edit button passes
                // below.
                Fragment fragment = new ItemEditFragment();
                Bundle dataBundle = new Bundle();
                dataBundle.putLong("studyId", studyId);
                dataBundle.putString("item", itemString);
                fragment.setArguments(dataBundle);
                // The transaction replaces the host content with the editor and records the step
                // on the back stack under "tag".
                getActivity().getSupportFragmentManager().beginTransaction().setReorderingAllowed(true)
                        .setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left)
                        .replace(R.id.nav_host_fragment, fragment).addToBackStack("tag").commit();
            } else {
                // Stays empty for an item that matches no case, so the heading view shows nothing.
                String heading = "";
                switch(itemString) {
                    case "passage":
                        heading = passageHeading;
                        TextView copyrightView = root.findViewById(R.id.itemCopyright);
                        copyrightView.setText(Html.fromHtml("<small>" + copyright + "</small>"));
                        copyrightView.setVisibility(View.VISIBLE);
                        break;
                    case "observations":
                        heading = getString(R.string.observations_heading);
                        break;
                    case "questions":
                        heading = getString(R.string.questions_heading);
                        break;
                    case "key":
                        heading = getString(R.string.key_heading);
                        break;
                    case "application":
                        heading = getString(R.string.application_heading);
                        break;
                    default:
                        break;
                }

                TextView headingView = root.findViewById(R.id.itemHeading);
                headingView.setText(heading);

                final WebView item = root.findViewById(R.id.itemContentView);

                // The mask keeps only the night bits of uiMode. Force dark is applied only when
                // the system reports night mode and the WebView supports the feature; otherwise
                // the HTML loads unchanged.
                int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                if ((nightModeFlags == Configuration.UI_MODE_NIGHT_YES)) {
                    if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                        WebSettingsCompat.setForceDark(item.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
                    }
                }

                // With a null base URL the stored HTML loads as a standalone document, decoded as
                // UTF-8.
                item.loadDataWithBaseURL(null, itemContent, "text/html; charset=utf-8", "utf8", null);
                Log.i("tag", itemContent);
                FloatingActionButton edit = root.findViewById(R.id.editFab);
                // Opens the editor with the same arguments even when content already exists.
                edit.setOnClickListener(v -> {
                    String preference;
                    preference = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pref_defaultToolbar", getString(R.string.pref_defaultToolbar_default));
                    if (!preference.equals("single")) {
                        preference.equals("double");
                    }
                    Fragment fragment = new ItemEditFragment();
                    Bundle dataBundle = new Bundle();
                    dataBundle.putLong("studyId", studyId);
                    dataBundle.putString("item", itemString);
                    fragment.setArguments(dataBundle);
                    getActivity().getSupportFragmentManager().beginTransaction().setReorderingAllowed(true)
                            .setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left)
                            .replace(R.id.nav_host_fragment, fragment).addToBackStack("tag").commit();
                });
            }
        }

        return root;
    }


    /**
     * Clearing first removes items left by an earlier fragment; the key section gets its own menu,
     * four sections share the view menu, and any other item leaves the menu empty.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();

        // Reads the argument again rather than relying on the field set in onCreateView.
        itemString = this.getArguments().getString("item", "");
        switch(itemString) {
            case "passage":
            case "observations":
            case "questions":
            case "application":
                inflater.inflate(R.menu.view, menu);
                break;
            case "key":
                inflater.inflate(R.menu.key, menu);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both information ids open the same dialog; which page loads depends only on the item
        // argument.
        switch (item.getItemId()) {
            case android.R.id.home:
                goBack();
                break;
            case R.id.action_information_view:
            case R.id.action_information_key:
                final Dialog dialog = new Dialog(getContext(), R.style.dialog);
                dialog.setContentView(R.layout.dialog_information);
                // The dialog is sized to 95% of the screen width and 85% of the height; for
                // example, a 1080x2400 screen gives 1026x2040 pixels.
                dialog.getWindow().setLayout((int) (0.95 * getResources().getDisplayMetrics().widthPixels), (int) (0.85 * getResources().getDisplayMetrics().heightPixels));
                // Dims the screen behind the dialog to 80%.
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                dialog.getWindow().setDimAmount(0.8f);
                dialog.setCanceledOnTouchOutside(true);

                WebView infoContent = dialog.findViewById(R.id.informationContent);

                int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                if ((nightModeFlags == Configuration.UI_MODE_NIGHT_YES)) {
                    if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                        WebSettingsCompat.setForceDark(infoContent.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
                    }
                }

                itemString = this.getArguments().getString("item", "");
                // Passage and observations share one help page; an unknown item leaves the WebView
                // blank.
                switch (itemString) {
                    case "questions":
                        infoContent.loadUrl("file:///android_asset/questions.html");
                        break;
                    case "key":
                        infoContent.loadUrl("file:///android_asset/key.html");
                        break;
                    case "application":
                        infoContent.loadUrl("file:///android_asset/application.html");
                        break;
                    case "observations":
                        infoContent.loadUrl("file:///android_asset/observation.html");
                        break;
                    case "passage":
                        infoContent.loadUrl("file:///android_asset/observation.html");
                        break;
                    default:
                        break;
                }
                // A transparent background lets the dialog style show behind the help page.
                infoContent.setBackgroundColor(Color.TRANSPARENT);

                FloatingActionButton fab = dialog.findViewById(R.id.closeFab);
                fab.setOnClickListener(v -> dialog.dismiss());
                dialog.show();
                break;

            // Lists every activity that handles plain-text ACTION_SEND and keeps one targeted
            // intent for each package whose name contains the searched substring.
            case R.id.action_tweet:
                List<Intent> intents = new ArrayList<>();

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(intent, 0);
                if (!resInfo.isEmpty()) {
                    for (ResolveInfo info : resInfo) {
                        if (info.activityInfo.packageName.contains("twitter")) {
                            Intent packageIntent = new Intent();
                            packageIntent.setAction(Intent.ACTION_SEND);
                            packageIntent.setType("text/plain");
                            // The shared text is the passage heading, the literal " #IBSkey: ",
                            // and the section content with its HTML markup stripped through
                            // Html.fromHtml; both values come from onCreateView.
                            packageIntent.putExtra(Intent.EXTRA_TEXT, passageHeading + " #IBSkey: " + Html.fromHtml(itemContent));
                            packageIntent.setPackage(info.activityInfo.packageName);
                            intents.add(packageIntent);
                        }
                    }
                }

                if (!intents.isEmpty()) {
                    // The first matching intent becomes the chooser's main target and the rest are
                    // offered as initial intents; for example, two matches give one target plus
                    // one extra. With no matches, nothing is started.
                    Intent chooserIntent = Intent.createChooser(intents.remove(0), getResources().getString(R.string.tweet_share));
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[]{}));
                    startActivity(chooserIntent);
                }

                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        // Handled cases still return the superclass result rather than true.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reopens StudyFragment with only studyId, using the reverse slide animations of the forward
     * navigation, and adds the step to the back stack.
     */
    public void goBack(){
        Fragment fragment = new StudyFragment();
        Bundle dataBundle = new Bundle();
        dataBundle.putLong("studyId", studyId);
        fragment.setArguments(dataBundle);
        getActivity().getSupportFragmentManager().beginTransaction().setReorderingAllowed(true)
                .setCustomAnimations(R.anim.pull_in_left, R.anim.push_out_right)
                .replace(R.id.nav_host_fragment, fragment).addToBackStack("tag").commit();
    }
}
