/*
 * Turns a study's five section texts into list rows, each with a heading, the section text
 * rendered from HTML, and an icon looked up by drawable name. The texts, images and headings
 * arrays share indexes 0 to 4, where index 0 is the passage and has an empty heading. Each row is
 * tagged with the study id, which StudyFragment's click handler reads.
 */
package mx.x10.ampers.inductivebiblestudy.ui.study;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import mx.x10.ampers.inductivebiblestudy.R;

public class StudyItemArrayAdapter extends ArrayAdapter<String> {
    private final Context context;
    private final String[] texts;
    private final String[] headings;
    private final String[] images;
    /**
     * The same id goes on every row, because all rows belong to one study.
     */
    private final long id;

    public StudyItemArrayAdapter(Context context, String[] texts, String[] images, long id) {
        super(context, R.layout.row_study_item, texts);
        this.context = context;
        this.texts = texts;
        this.images = images;
        this.id = id;
        // An empty heading at index 0 hides the passage row's heading; the order must match texts
        // and images.
        this.headings = new String[] {
                "",
                context.getResources().getString(R.string.observations_heading),
                context.getResources().getString(R.string.questions_heading),
                context.getResources().getString(R.string.key_heading),
                context.getResources().getString(R.string.application_heading)};
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call.
        View rowView = inflater.inflate(R.layout.row_study_item, parent, false);
        TextView headingView = rowView.findViewById(R.id.studyItemHeading);
        TextView item = rowView.findViewById(R.id.itemText);
        ImageView imageView = rowView.findViewById(R.id.itemIcon);
        // Only an empty heading, which is the passage's, hides the heading view.
        if(headings[position].isEmpty()) {
            headingView.setVisibility(View.GONE);
        } else {
            headingView.setText(headings[position]);
        }

        // A section that has never been written shows the item_empty placeholder instead of text.
        if(texts[position] == null) {
            item.setText(context.getResources().getString(R.string.item_empty));
        } else {
            item.setText(Html.fromHtml(texts[position]));
        }

        // Looks up the drawable by name; for example, "a_john" resolves to that drawable if it
        // exists, and an unknown name yields 0.
        imageView.setImageResource(context.getResources().getIdentifier(images[position],"drawable", context.getPackageName()));

        // The long is boxed as a Long, which StudyFragment casts back when a row is clicked.
        rowView.setTag(id);

        return rowView;
    }
}
