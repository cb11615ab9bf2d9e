/*
 * Lists saved studies by heading, with a date, a book image and a delete button on each row, plus
 * a case-insensitive substring filter. The constructor keeps ids, headings and dates as
 * index-aligned arrays in the order given. getCount, getItem and getView read filteredData, which
 * ItemFilter replaces on each filter pass. getView maps a filtered position back to the arrays by
 * heading and occurrence to get the row's id and date. Confirming a delete removes the database
 * row and the adapter item, then starts MainActivity again.
 */
package mx.x10.ampers.inductivebiblestudy;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Assert;

public class MainStudyArrayAdapter extends ArrayAdapter<String> implements Filterable {
    /**
     * Both fields start as the same list passed to the super constructor. Filtering reads
     * originalData and only reassigns filteredData.
     */
    private List<String> originalData = null;
    private List<String> filteredData = null;
    private ItemFilter mFilter = new ItemFilter();

    final Context context;
    /**
     * These copies are taken once at construction, so the three lists must be the same length and
     * in the same order for an index to describe one study.
     */
    final String[] ids;
    private final String[] headings;
    private final String[] dates;


    public MainStudyArrayAdapter(Context context, List<String> ids, List<String> items, List<String> dates) {
        super(context, R.layout.row_study, items);
        this.context = context;
        this.ids = ids.toArray(new String[ids.size()]);
        this.headings = items.toArray(new String[items.size()]);
        this.dates = dates.toArray(new String[dates.size()]);
        this.originalData = items;
        this.filteredData = items;
    }

    @Override
    public int getCount() {
        return filteredData.size();
    }

    @Override
    public String getItem(int position) {
        return filteredData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is returned, not the database id; the id travels in each row's tag instead.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call; convertView is not reused.
        final View rowView = inflater.inflate(R.layout.row_study, parent, false);
        TextView titleView = rowView.findViewById(R.id.passageHeading);
        ImageView imgView = rowView.findViewById(R.id.icon);
        TextView descView = rowView.findViewById(R.id.passageDate);
        ImageButton btnDelete = rowView.findViewById(R.id.deleteButton);

        // find the database id that corresponds to this view position; equal headings keep
        // their order, so the n-th of them here is the n-th in headings
        int index = -1;
        // For example, with filteredData [A, B, A] at position 2, same becomes 1. The scan below
        // then skips the first A in headings and takes the second, because same-- is compared
        // before it is decremented.
        int same = 0;
        for (int p = 0; p < position; p++) {
            if (filteredData.get(p).equals(filteredData.get(position))) same++;
        }
        for (int i = 0; i < headings.length; i++) {
            if (headings[i].equals(filteredData.get(position)) && same-- == 0) {
                index = i;
                break;
            }
        }

        // assign database id
        rowView.setTag(ids[index]);
        // assign heading text
        titleView.setText(filteredData.get(position));

        // assign date text
        Date date = new Date(Long.parseLong(dates[index]));
        // The pattern gives the day, short month name, year and 12-hour time with seconds and an
        // AM/PM marker, formatted in the default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy h:mm:ss a");
        String formattedDate = dateFormat.format(date);
        descView.setText(formattedDate);

        // assign icon
        String heading = filteredData.get(position);

        // Group 1 captures the book part of a reference. For example, "2 Kings 3:4" gives group 1
        // "2 Kings ", which the next steps turn into "b_kings": trim, spaces to underscores,
        // digits 1/2/3 to a/b/c, then lower case.
        Pattern pattern = Pattern.compile("([1|2|3]?([i|I]+)?(\\s?)\\w+(\\s+?))((\\d+)?(,?)(\\s?)(\\d+))+(:?)((\\d+)?([\\-–]\\d+)?(,(\\s?)\\d+[\\-–]\\d+)?)?");
        Matcher m = pattern.matcher(heading);

        String photoName = "";
        if (m.find()) {
            photoName = m.group(1).trim().replace(" ", "_").replace("1", "a").replace("2", "b").replace("3", "c").toLowerCase();
        }

        // A heading that does not match keeps the layout's default icon. A name with no drawable
        // makes getIdentifier return 0.
        if(!photoName.isEmpty()){
            Assert.assertNotNull(context);
            Assert.assertNotNull(photoName);
            int idResDrawable = context.getResources().getIdentifier(photoName, "drawable", context.getPackageName());
            imgView.setImageResource(idResDrawable);
        }

        // onClick listener for the delete button
        btnDelete.setOnClickListener(view -> new MaterialAlertDialogBuilder(context, R.style.MaterialAlertDialog)
                .setMessage(R.string.delete_prompt)
                .setCancelable(false)
                .setPositiveButton(R.string.delete_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // delete study
                        BibleStudyDbHelper dbHelper = new BibleStudyDbHelper(context);
                        SQLiteDatabase db = dbHelper.getReadableDatabase();
                        // The delete uses the id from the row's tag rather than the position, so
                        // the right record is removed even while the list is filtered.
                        db.delete(BibleStudyContract.TABLE_NAME, BibleStudyContract.BibleStudyEntry.COLUMN_NAME_ID + " = ?", new String[]{(String) rowView.getTag()});
                        db.close();

                        // remove and reload the current study
                        remove(getItem(position));
                        notifyDataSetChanged();

                        // restart the main activity with a fade animation
                        Activity activity = ((Activity) context);
                        activity.startActivity(new Intent(rowView.getContext(), MainActivity.class));
                        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                })
                .setNegativeButton(R.string.delete_cancel, null).show());

        return rowView;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // A non-null constraint is expected. An empty constraint keeps every heading, since
            // every string contains "". For example, "john" matches both "1 John 1:1" and "John
            // 3:16".
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            final List<String> list = originalData;

            int count = list.size();
            final ArrayList<String> nlist = new ArrayList<String>(count);

            String filterableString ;

            for (int i = 0; i < count; i++) {
                filterableString = list.get(i);
                if (filterableString.toLowerCase().contains(filterString)) {
                    nlist.add(filterableString);
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter runs publishResults on the UI thread after performFiltering finishes on a
            // worker thread, so filteredData is only swapped here, where the list view reads it.
            filteredData = (ArrayList<String>) results.values;
            notifyDataSetChanged();
        }
    }

}
