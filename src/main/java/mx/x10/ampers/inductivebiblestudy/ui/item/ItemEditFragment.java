package mx.x10.ampers.inductivebiblestudy.ui.item;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.onegravity.rteditor.RTEditText;
import com.onegravity.rteditor.RTManager;
import com.onegravity.rteditor.RTToolbar;
import com.onegravity.rteditor.api.RTApi;
import com.onegravity.rteditor.api.RTMediaFactoryImpl;
import com.onegravity.rteditor.api.RTProxyImpl;
import com.onegravity.rteditor.api.format.RTFormat;

import mx.x10.ampers.inductivebiblestudy.BibleStudyDbHelper;
import mx.x10.ampers.inductivebiblestudy.MainActivity;
import mx.x10.ampers.inductivebiblestudy.R;
import mx.x10.ampers.inductivebiblestudy.ui.study.StudyFragment;

/**
 * Later callbacks use the editor and its manager, which are only built in onCreateView when the
 * arguments carry a study id.
 */
public class ItemEditFragment extends Fragment {

    /**
     * Row id of the study being edited; -1 when the arguments carry none, which skips loading and
     * all editor setup.
     */
    long studyId;
    /**
     * contentItem is both the argument value and the column name that is read and written; content
     * holds the value last loaded or saved, and stays null when the row has no text for that
     * column.
     */
    String contentItem, content, passageHeading, passageText, passageCopyright, passageTextHeading;
    private RTEditText mRTMessageField;
    private RTManager mRTManager;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Clears any views still in the container before this fragment's view is inflated into it.
        if (container != null) {
            container.removeAllViews();
        }
        // Rebuilding the menu and enabling the options menu lets onCreateOptionsMenu replace the
        // activity's items with the edit menu.
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        Bundle bundle = this.getArguments();
        studyId = bundle.getLong("studyId", -1);
        contentItem = bundle.getString("item", "");
        final View view = inflater.inflate(R.layout.fragment_item_edit, container, false);
        ((AppCompatActivity) requireActivity()).getSupportActionBar().setTitle(R.string.item_edit_title);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
        ((MainActivity) getActivity()).lockDrawer();
        // Routes system back presses through goBack, so back saves and navigates the same way as
        // the up arrow.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                goBack();
            }
        };
        // Tying the callback to the view lifecycle removes it when this view is destroyed, so it
        // never outlives the screen.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);
        if (studyId != -1) {
            SQLiteDatabase db = new BibleStudyDbHelper(getContext()).getReadableDatabase();
            // The column list starts with the column named by the item argument, and the heading
            // column is selected twice, at indexes 1 and 4, so passageHeading and
            // passageTextHeading always hold the same value.
            Cursor cursor = db.rawQuery("SELECT " + contentItem + ",heading,copyright,passage,heading FROM study WHERE id=" + studyId, null);
            // If no row matches the id, all five fields stay null.
            if (cursor.moveToFirst()) {
                content = cursor.getString(0);
                passageHeading = cursor.getString(1);
                passageCopyright = cursor.getString(2);
                passageText = cursor.getString(3);
                passageTextHeading = cursor.getString(4);
            }
            cursor.close();
            // The values are already copied into fields, so the database can be closed before the
            // editor is built.
            db.close();
            //RichTextEditor
            final RTApi rtApi = new RTApi(getContext(), new RTProxyImpl(getActivity()), new RTMediaFactoryImpl(getContext(), true));
            // The manager receives the saved state, and the editor is registered with rich text
            // enabled before its HTML is loaded.
            mRTManager = new RTManager(rtApi, savedInstanceState);
            mRTMessageField = view.findViewById(R.id.rtEditText_1);
            mRTManager.registerEditor(mRTMessageField, true);
            mRTMessageField.setRichTextEditing(true, content);
            mRTMessageField.setMovementMethod(new ScrollingMovementMethod());
            mRTMessageField.setTextIsSelectable(true);
            mRTMessageField.requestFocus();
            // Focuses the editor and puts the caret at the start, so editing begins at the top of
            // the stored text.
            mRTMessageField.setSelection(0);
            // The toolbar preference decides the layout: "none" skips every change below, while
            // "double", "single" and "basic" each add their toolbar layout pinned to the bottom of
            // the relative layout.
            final String toolbarselect = prefs.getString("pref_defaultToolbar", getString(R.string.pref_defaultToolbar_default));
            final FloatingActionButton fab = view.findViewById(R.id.viewFab);
            if (!toolbarselect.equals("none")) {
                RelativeLayout rl = view.findViewById(R.id.relativeToolbarLayout);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                NestedScrollView ns = view.findViewById(R.id.nestedScrollLayout);
                ViewGroup.MarginLayoutParams nsparams = (ViewGroup.MarginLayoutParams) ns.getLayoutParams();
                ViewGroup.MarginLayoutParams rteText1Params = (ViewGroup.MarginLayoutParams) mRTMessageField.getLayoutParams();
                CoordinatorLayout.LayoutParams fabParams = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
                int bottomMargin;
                // The hint is set only when a toolbar preference other than "none" is active.
                mRTMessageField.setHint(R.string.empty_content);
                switch (toolbarselect) {
                    case "double":
                        rl.addView(getLayoutInflater().inflate(R.layout.rte_toolbar_double, null), params);
                        RTToolbar rte_toolbar_character = view.findViewById(R.id.rte_toolbar_character);
                        mRTManager.registerToolbar(rl, rte_toolbar_character);
                        RTToolbar rte_toolbar_paragraph = view.findViewById(R.id.rte_toolbar_paragraph);
                        mRTManager.registerToolbar(rl, rte_toolbar_paragraph);
                        // The double toolbar reserves 100dp instead of 40dp. applyDimension
                        // converts dp to pixels and the cast truncates, e.g. 100dp at density
                        // 2.625 gives 262.5, stored as 262.
                        bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
                        break;
                    case "single":
                        rl.addView(getLayoutInflater().inflate(R.layout.rte_toolbar_full, null), params);
                        RTToolbar rte_toolbar_full = view.findViewById(R.id.rte_toolbar_full);
                        mRTManager.registerToolbar(rl, rte_toolbar_full);
                        bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
                        break;
                    case "basic":
                        rl.addView(getLayoutInflater().inflate(R.layout.rte_toolbar_basic, null), params);
                        RTToolbar rte_toolbar_basic = view.findViewById(R.id.rte_toolbar_basic);
                        mRTManager.registerToolbar(rl, rte_toolbar_basic);
                        bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
                        break;
                    // Any unrecognised preference value adds no toolbar but still reserves 40dp.
                    default:
                        bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
                        break;
                }
                // The scroll view and the floating button are lifted by the full margin and the
                // editor by half of it; with the double toolbar at density 2.0 that is 200 px and
                // 100 px.
                nsparams.bottomMargin = bottomMargin;
                ns.setLayoutParams(nsparams);
                rteText1Params.bottomMargin = bottomMargin / 2;
                mRTMessageField.setLayoutParams(rteText1Params);
                fabParams.bottomMargin = bottomMargin;
                fab.setLayoutParams(fabParams);
            }
            // Stays empty when the item argument matches none of the cases below.
            String heading_text = "";
            switch (contentItem) {
                case "passage":
                    heading_text = passageHeading;
                    TextView copy = view.findViewById(R.id.itemCopyright);
                    copy.setText(Html.fromHtml("<small>" + passageCopyright + "</small>"));
                    copy.setVisibility(View.VISIBLE);
                    break;
                case "observations":
                    heading_text = getString(R.string.observations_heading);
                    break;
                case "questions":
                    heading_text = getString(R.string.questions_heading);
                    break;
                case "key":
                    heading_text = getString(R.string.key_heading);
                    break;
                case "application":
                    heading_text = getString(R.string.application_heading);
                    break;
            }
            TextView heading = view.findViewById(R.id.itemHeading);
            heading.setText(heading_text);
            // The check compares heading text. Every item except the passage keeps the button,
            // which opens the passage for reference. Any item whose heading equals the passage
            // heading, including the passage itself, takes the else branch and hides the button.
            if (!heading_text.equals(passageHeading)) {
                fab.setOnClickListener(v -> {
                    final Dialog dialog = new Dialog(getContext(), R.style.dialog);
                    dialog.setContentView(R.layout.dialog_passage);
                    // The dialog takes 95% of the screen width and 80% of its height, e.g.
                    // 1080x2340 px gives 1026x1872.
                    dialog.getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.95), (int) (getResources().getDisplayMetrics().heightPixels * 0.80));
                    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    dialog.getWindow().setDimAmount(0.5f);
                    dialog.setCanceledOnTouchOutside(true);
                    TextView dialogHeading = dialog.findViewById(R.id.dialogHeading);
                    dialogHeading.setText(Html.fromHtml(passageTextHeading));
                    WebView dialogContent = dialog.findViewById(R.id.dialogContent);
                    // The passage is stored HTML, loaded with no base URL; the transparent
                    // background lets the dialog's own style show through.
                    dialogContent.loadDataWithBaseURL(null, passageText, "text/html; charset=utf-8", "utf8", null);
                    dialogContent.setBackgroundColor(Color.TRANSPARENT);
                    TextView dialogCopyright = dialog.findViewById(R.id.dialogCopyright);
                    dialogCopyright.setText(Html.fromHtml(passageCopyright));
                    FloatingActionButton closefab = dialog.findViewById(R.id.closefab);
                    // The button is hidden while the dialog is open and shown again both here,
                    // when the close button dismisses it, and on cancel when a touch outside
                    // closes it.
                    closefab.setOnClickListener(ve -> {
                        fab.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                    });
                    dialog.setOnCancelListener(dialogInterface -> fab.setVisibility(View.VISIBLE));
                    // Hidden just before showing, so the button never sits over the open dialog.
                    fab.setVisibility(View.INVISIBLE);
                    dialog.show();
                });
            } else {
                // Detaches the CoordinatorLayout behavior from the button before setting it GONE,
                // so the layout no longer drives that button through a behavior.
                CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
                p.setBehavior(null);
                fab.setLayoutParams(p);
                fab.setVisibility(View.GONE);
            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        // Clears items left by earlier screens so only the edit menu is shown.
        menu.clear();
        inflater.inflate(R.menu.edit, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Each handled item falls through to the superclass result instead of returning true.
        switch (item.getItemId()) {
            case android.R.id.home:
                goBack();
                break;
            case R.id.action_save:
                saveContent();
                break;
            case R.id.action_information_edit:
                final Dialog dialog = new Dialog(getContext(), R.style.dialog);
                dialog.setContentView(R.layout.dialog_information);
                // The help dialog is 95% wide and 85% tall with a darker dim than the passage
                // dialog.
                dialog.getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.95), (int) (getResources().getDisplayMetrics().heightPixels * 0.85));
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                dialog.getWindow().setDimAmount(0.8f);
                dialog.setCanceledOnTouchOutside(true);
                WebView informationContent = dialog.findViewById(R.id.informationContent);
                // Forced dark is turned on only in night mode and only where the WebView reports
                // support for it, so the bundled help page follows the theme.
                if ((this.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES && WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                    WebSettingsCompat.setForceDark(informationContent.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
                }
                // Re-reads the item from the arguments. The passage and observations items share
                // the observation page, and any other value loads no page.
                contentItem = getArguments().getString("item", "");
                switch (contentItem) {
                    case "questions":
                        informationContent.loadUrl("file:///android_asset/questions.html");
                        break;
                    case "observations":
                    case "passage":
                        informationContent.loadUrl("file:///android_asset/observation.html");
                        break;
                    case "key":
                        informationContent.loadUrl("file:///android_asset/key.html");
                        break;
                    case "application":
                        informationContent.loadUrl("file:///android_asset/application.html");
                        break;
                }
                informationContent.setBackgroundColor(Color.TRANSPARENT);
                FloatingActionButton closefab = dialog.findViewById(R.id.closeFab);
                closefab.setOnClickListener(v -> dialog.dismiss());
                dialog.show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        // Tells the rich text manager the view is going away before the superclass tears it down.
        mRTManager.onDestroy(true);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Saves on every pause, so leaving the app or replacing this fragment keeps the edit
        // without pressing save.
        saveContent();
        super.onPause();
    }

    public void goBack() {
        // Non-empty HTML means there is text to display, so the item view is opened with the same
        // study and item.
        if (!mRTMessageField.getText(RTFormat.HTML).isEmpty()) {
            // The replace below later pauses this fragment, and onPause then runs saveContent
            // again with the same text.
            saveContent();
            Fragment fragment = new ItemViewFragment();
            Bundle bundle = new Bundle();
            bundle.putLong("studyId", studyId);
            bundle.putString("item", contentItem);
            fragment.setArguments(bundle);
            getActivity().getSupportFragmentManager().beginTransaction()
                    .setReorderingAllowed(true).setCustomAnimations(R.anim.pull_in_left, R.anim.push_out_right)
                    .replace(R.id.nav_host_fragment, fragment)
                    .addToBackStack("tag").commit();
        } else {
            // With an empty editor, no save happens here. The pause that follows the replace calls
            // saveContent, which clears a previously stored item to null. The study screen needs
            // only the study id.
            Fragment fragment = new StudyFragment();
            Bundle bundle = new Bundle();
            bundle.putLong("studyId", studyId);
            fragment.setArguments(bundle);
            getActivity().getSupportFragmentManager().beginTransaction()
                    .setReorderingAllowed(true).setCustomAnimations(R.anim.pull_in_left, R.anim.push_out_right)
                    .replace(R.id.nav_host_fragment, fragment)
                    .addToBackStack("tag").commit();
        }
        // Hides the soft keyboard that the focused editor may have left open.
        InputMethodManager inputMethodManager = (InputMethodManager) getView().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    public void saveContent() {
        // The editor's content as HTML; an empty string means the user left no text.
        String html = mRTMessageField.getText(RTFormat.HTML);
        // Emptied text clears the stored item back to null, as in a new study
        if (!html.isEmpty() || content != null) {
            SQLiteDatabase db = new BibleStudyDbHelper(getContext()).getReadableDatabase();
            ContentValues values = new ContentValues();
            // The column name comes from the item argument, the same name used when loading.
            values.put(contentItem, html.isEmpty() ? null : html);
            values.put("dateModified", System.currentTimeMillis());
            // Updates only the row whose id is studyId; dateModified is set to the current time in
            // milliseconds on every write.
            db.update("study", values, "id=" + studyId, null);
            db.close();
            // Keeping content in step with what was written lets later saves see the stored state.
            // For example, clearing stored text writes null and sets content to null, so the next
            // pause with an empty editor writes nothing.
            content = values.getAsString(contentItem);
            Toast.makeText(getContext(), getString(R.string.save_alert), Toast.LENGTH_SHORT).show();
        }
    }
}
