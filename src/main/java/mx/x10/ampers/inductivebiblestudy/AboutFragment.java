/*
 * Shows the About screen. On view creation it clears the container, asks for a fresh options menu,
 * inflates the about layout, sets the action bar title and up indicator, and locks the host's
 * drawer. A back-press callback sends the whole task to the background instead of leaving this
 * screen. Two text views render HTML string resources with working links. onCreateOptionsMenu
 * swaps the activity's menu for the main menu.
 */
package mx.x10.ampers.inductivebiblestudy;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public class AboutFragment extends Fragment
{
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // remove existing views
        if (container != null) container.removeAllViews();

        // initialize options menu
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.activity_about, container, false);
        ((AppCompatActivity) requireActivity()).getSupportActionBar().setTitle(R.string.menu_about);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.baseline_menu_white_18dp);
        ((MainActivity) getActivity()).lockDrawer();

        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                // send the app to the background
                getActivity().moveTaskToBack(true);
            }
        };
        // Tying the callback to the view lifecycle owner removes it when this view is destroyed,
        // so other screens get normal back handling again.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);

        TextView textView = rootView.findViewById(R.id.textContact);
        textView.setText(Html.fromHtml(getString(R.string.contact_text)));
        // LinkMovementMethod is what makes the links from Html.fromHtml respond to taps; without
        // it they only render as styled text.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        textView = rootView.findViewById(R.id.textAbout);
        textView.setText(Html.fromHtml(getString(R.string.about_text)));
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        return rootView;

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        menu.clear(); // remove default activity options menu buttons
        inflater.inflate(R.menu.main, menu);
    }

}
