/*
 * Shows a whole study as a list of its five sections and lets the user open one section or print
 * the full study. onCreateView loads the study row by studyId into fields and fills a ListView
 * through StudyItemArrayAdapter with the section texts and icon names. Tapping a row opens
 * ItemViewFragment, with the section name taken from the row's heading. On API 21 and later, the
 * share button builds one HTML document from the same fields, loads it into an off-screen WebView
 * and starts a print job once the page has finished loading. Back and the toolbar home arrow both
 * reach HomeFragment through goBack, which onCreateView also calls directly when there are no
 * arguments.
 */
package mx.x10.ampers.inductivebiblestudy.ui.study;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mx.x10.ampers.inductivebiblestudy.BibleStudyDbHelper;
import mx.x10.ampers.inductivebiblestudy.MainActivity;
import mx.x10.ampers.inductivebiblestudy.R;
import mx.x10.ampers.inductivebiblestudy.ui.home.HomeFragment;
import mx.x10.ampers.inductivebiblestudy.ui.item.ItemViewFragment;

public class StudyFragment extends Fragment {

    /**
     * These are set only when the row is found; the share button treats a null dateModified as
     * meaning there is no study.
     */
    String dateCreated, dateModified, studyHeading, copyright;
    /**
     * Section texts in a fixed order: passage, observations, questions, key, application. This
     * matches query columns 4 to 8 and the adapter's headings and images.
     */
    String[] items = new String[5];
    // The off-screen WebView that prints, kept until it has loaded
    WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(container != null) container.removeAllViews();

        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
        View root = inflater.inflate(R.layout.fragment_study, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.study_title);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
        ((MainActivity) getActivity()).lockDrawer();
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                goBack();
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);

        Bundle bundle = this.getArguments();
        if(bundle != null) {
            // A missing id gives -1, and the query then looks for id -1.
            long studyId = bundle.getLong("studyId", -1);
            BibleStudyDbHelper bibleStudyDbHelper = new BibleStudyDbHelper(getContext());
            SQLiteDatabase db = bibleStudyDbHelper.getReadableDatabase();

            Cursor row = db.rawQuery("SELECT dateCreated, dateModified, heading, copyright, passage, observations, questions, key, application FROM study WHERE id = '"+studyId+"'", null);
            // The column indexes follow the order of the SELECT list.
            if (row.moveToFirst() == true) {
                dateCreated = row.getString(0);
                dateModified = row.getString(1);
                studyHeading = row.getString(2);
                copyright = row.getString(3);
                items[0] = row.getString(4);
                items[1] = row.getString(5);
                items[2] = row.getString(6);
                items[3] = row.getString(7);
                items[4] = row.getString(8);

                // The passage icon is named after the book in the heading
                String regex = "([1|2|3]?([i|I]+)?(\\s?)\\w+(\\s+?))((\\d+)?(,?)(\\s?)(\\d+))+(:?)((\\d+)?([\\-–]\\d+)?(,(\\s?)\\d+[\\-–]\\d+)?)?";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(studyHeading);
                // Stays empty when the heading does not match, so the passage row gets no named
                // icon.
                String image = "";
                if (matcher.find() == true) {
                    // Trimming, underscores for spaces, a/b/c for 1/2/3 and lower case turn "1
                    // John " into "a_john", which the adapter looks up as a drawable name.
                    image  = matcher.group(1).trim().replace(" ", "_").replace("1", "a").replace("2", "b").replace("3", "c").toLowerCase();
                }
                // Indexes line up with items: position 0 is the passage icon and the other four
                // names are fixed.
                String[] images = {image, "light", "question", "key", "application"};

                TextView headingView = root.findViewById(R.id.passageHeading);
                headingView.setText(studyHeading);

                ListView list = root.findViewById(R.id.studyItemList);
                list.setAdapter(new StudyItemArrayAdapter(getContext(), items, images, studyId));
                // The section name is the first word of the row heading in lower case; for
                // example, "Observations" gives "observations". The passage row's heading is never
                // set by the adapter, so an empty first word maps to "passage". This only works
                // while each heading's first word equals its column name.
                list.setOnItemClickListener((parent, view, position, id) -> {
                    TextView item = view.findViewById(R.id.studyItemHeading);
                    String[] itemHeading = item.getText().toString().split(" ");
                    // Every row carries the same studyId, tagged as a Long by the adapter.
                    long clickedStudyId = (Long) view.getTag();

                    // ListView Clicked item value
                    String itemClicked  = "";
                    if(itemHeading[0].isEmpty())
                        itemClicked = "passage";
                    else
                        itemClicked = itemHeading[0].toLowerCase();

                    Fragment fragment = new ItemViewFragment();
                    Bundle dataBundle = new Bundle();
                    dataBundle.putLong("studyId", clickedStudyId);
                    dataBundle.putString("item", itemClicked);
                    fragment.setArguments(dataBundle);
                    getActivity().getSupportFragmentManager().beginTransaction().setReorderingAllowed(true)
                            .setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left)
                            .replace(R.id.nav_host_fragment, fragment).addToBackStack("tag").commit();
                });
            }
            // The cursor and database are closed whether or not a row was found.
            row.close();
            db.close();

            FloatingActionButton shareFab = root.findViewById(R.id.shareFab);
            // Printing is offered only from Lollipop on; on older versions the button is hidden
            // and loses its behavior.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                shareFab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // No row was found, so there is no study to print
                        if (dateModified == null) return;
                        // dateModified holds epoch milliseconds as text; a non-numeric value would
                        // throw NumberFormatException here.
                        Date modifiedDate = new Date(Long.parseLong(dateModified));
                        // Day, short month, year and 12-hour time with seconds and an AM/PM
                        // marker, in the default locale.
                        String formattedDate = new SimpleDateFormat("d MMM yyyy h:mm:ss a").format(modifiedDate);


                        String content = "<small><p style='text-align:right'>Last modified: "+formattedDate+"</p></small><h1>"+studyHeading+"</h1>"+
                                checkNull(items[0])+
                                "<small>"+copyright+"</small>" +
                                "<h2>"+getString(R.string.observations_heading)+"</h2>" +
                                "<table><tr><td valign='top'><img src='file:///android_res/drawable/light.png' width='100px' height='100px' align='left' style='margin-right:20px;'></td><td>"+checkNull(items[1])+"</td></tr></table>" +
                                "<h2>"+getString(R.string.questions_heading)+"</h2>" +
                                "<table><tr><td valign='top'><img src='file:///android_res/drawable/question.png' width='100px' height='100px' align='left' style='margin-right:20px'>"+checkNull(items[2])+"</td></tr></table>"+
                                "<h2>"+getString(R.string.key_heading)+"</h2>" +
                                "<table><tr><td valign='top'><img src='file:///android_res/drawable/key.png' width='100px' height='100px' align='left' style='margin-right:20px'>"+checkNull(items[3])+"</td></tr></table>" +
                                "<h2>"+getString(R.string.application_heading)+"</h2>" +
                                "<table><tr><td valign='top'><img src='file:///android_res/drawable/application.png' width='100px' height='100px' align='left' style='margin-right:20px'>"+checkNull(items[4])+"</td></tr></table>" +
                                "<center><br><hr width='80%'><small><i>"+getString(R.string.email_footer)+"</i></small></center>";

                        // Each tap creates a new WebView, which replaces the one kept from any
                        // earlier tap.
                        mWebView = new WebView(getContext());

                        int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                        if ((nightModeFlags == Configuration.UI_MODE_NIGHT_YES)) {
                            if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                                WebSettingsCompat.setForceDark(mWebView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
                            }
                        }

                        // Printing waits for onPageFinished, because the print adapter needs the
                        // page to be loaded.
                        mWebView.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                String jobName = "Inductive Bible Study: " + studyHeading + ".pdf";
                                // Colons become underscores; for example, heading "John 3:16"
                                // gives the job name "Inductive Bible Study_ John 3_16.pdf".
                                jobName = jobName.replace(":", "_");

                                // Get a PrintManager instance
                                PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);

                                // Get a print adapter instance
                                PrintDocumentAdapter printAdapter = view.createPrintDocumentAdapter(jobName);

                                // Default attributes leave paper size and the other settings to
                                // the system print dialog.
                                PrintAttributes attributes = new PrintAttributes.Builder()
                                        .build();

                                // Create a print job with name and adapter instance
                                printManager.print(jobName, printAdapter, attributes);
                            }

                            // Returning false lets the WebView handle any navigation itself.
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {return false;
                            }
                        });
                        mWebView.loadDataWithBaseURL(null,content, "text/HTML", "UTF-8", null);
                    }
                });
            } else {
                // The behavior is removed before the button is hidden.
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) shareFab.getLayoutParams();
                params.setBehavior(null); //should disable default animations
                shareFab.setLayoutParams(params);
                shareFab.setVisibility(View.GONE);
            }
        } else {
            // Without arguments there is no study to show, so the fragment leaves at once and
            // returns an empty layout.
            goBack();
        }

        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the items left by the previous fragment before inflating this menu.
        menu.clear();
        inflater.inflate(R.menu.study, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                goBack();
                break;

            case R.id.action_information_study:
                final Dialog dialog = new Dialog(getContext(),R.style.dialog);
                dialog.setContentView(R.layout.dialog_information);
                // Same sizing as the item help dialog: 95% of the width and 85% of the height.
                dialog.getWindow().setLayout((int) (0.95d * getResources().getDisplayMetrics().widthPixels), (int) (0.85d * getResources().getDisplayMetrics().heightPixels));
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

                infoContent.loadUrl("file:///android_asset/study.html");
                infoContent.setBackgroundColor(Color.TRANSPARENT);

                FloatingActionButton fab = dialog.findViewById(R.id.closeFab);
                fab.setOnClickListener(v -> dialog.dismiss());

                dialog.show();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Unlike ItemViewFragment.goBack, this adds no back-stack entry and passes no arguments.
     */
    public void goBack(){
        Fragment fragment = new HomeFragment();
        getActivity().getSupportFragmentManager().beginTransaction().setReorderingAllowed(true)
                .setCustomAnimations(R.anim.pull_in_left, R.anim.push_out_right)
                .replace(R.id.nav_host_fragment, fragment).commit();
    }

    /**
     * Turns a missing section into an empty string so the printed HTML never contains "null".
     */
    public String checkNull(String item){
        if(item==null) item="";
        return item;
    }
}
