/*
 * Shows the bundled help pages from the app's assets in a WebView. On view creation it clears the
 * container, refreshes the options menu, sets the action bar title and up indicator, and locks the
 * drawer. It then loads index.html. A floating button reloads index.html from any page.
 * MyWebViewClient hides that button when a page whose URL contains index.html finishes loading and
 * shows it after other pages. The options menu is replaced by the main menu.
 */
package mx.x10.ampers.inductivebiblestudy;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class InformationFragment extends Fragment
{
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // remove existing views
        if (container != null) container.removeAllViews();

        // initialize options menu
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.activity_information, container, false);
        ((AppCompatActivity) requireActivity()).getSupportActionBar().setTitle(R.string.menu_info);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.baseline_menu_white_18dp);
        ((MainActivity) getActivity()).lockDrawer();

        WebView webView = rootView.findViewById(R.id.infoContent);
        // Forced dark rendering is applied only when the system is in night mode and this WebView
        // supports FORCE_DARK; otherwise the pages keep their own colours.
        if (((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) && WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
        }
        webView.loadUrl("file:///android_asset/index.html");
        // A transparent background lets the fragment's layout show through around the page
        // content.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebViewClient(new MyWebViewClient());

        FloatingActionButton fabTOC = rootView.findViewById(R.id.tocFab);
        // The lambda captures the effectively final webView, so the button always returns this
        // view to the table of contents.
        fabTOC.setOnClickListener(v -> webView.loadUrl("file:///android_asset/index.html"));

        return rootView;

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        menu.clear(); // remove default activity options menu buttons
        inflater.inflate(R.menu.main, menu);
    }

    public class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Every finished page, including those reached through links, is shown from its top.
            view.scrollTo(0, 0);

            // the page's own screen holds the button, even once it has been left
            FloatingActionButton fabTOC = view.getRootView().findViewById(R.id.tocFab);
            if (url.contains("index.html")) {
                fabTOC.setVisibility(View.INVISIBLE);
            } else {
                fabTOC.setVisibility(View.VISIBLE);
            }
        }
    }

}
