/*
 * Offers a choice among three models as a list preference dialog, and defines ListItemAdapter, the
 * row adapter that each subpage shown here passes its names, pictures and current index to. The
 * preference opens the dialog and works out which row is current. The adapter builds one row per
 * name, checks the row at that index, and on a tap saves the row's position as the preference
 * value and dismisses the dialog.
 */
package com.brivetro.screenspeakerfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

public class Subpage extends ListPreference {
    String[] listItemNames = null;
    Bitmap[] listItemPicts = null;
    int listSize = 0;
    String key = null;
    SharedPreferences sharedPreferences = null;
    Resources resources = null;
    Context context = null;

    public Subpage(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);
        // DECLARE
        resources = mContext.getResources();
        context = mContext;
        listItemNames = resources.getStringArray(R.array.preference_names);
        listSize = listItemNames.length;
        key = getKey();
        // Indexes 0 to 2 are written below, so the name array needs at least three entries; extra
        // slots stay null and their rows hide the picture.
        listItemPicts = new Bitmap[listSize];
        // MODEL 1
        listItemPicts[0] = BitmapFactory.decodeResource(
                resources, R.drawable.pict_model_1);
        // MODEL 2
        listItemPicts[1] = BitmapFactory.decodeResource(
                resources, R.drawable.pict_model_2);
        // MODEL 3
        listItemPicts[2] = BitmapFactory.decodeResource(
                resources, R.drawable.pict_model_3);
    }

    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        sharedPreferences =  getSharedPreferences();
        // Because the adapter saves positions, the index matches the row only when the entry
        // values are "0", "1", "2" in order; for example, a stored "1" checks the second row.
        int index = findIndexOfValue(
                sharedPreferences.getString(key, "0"));
        builder.setAdapter(new ListItemAdapter(index, context,
                listItemNames, listItemPicts, this), this);
        super.onPrepareDialogBuilder(builder);
    }

    /**
     * Holds the arrays by reference. The count comes from the names, so the picture array must be
     * at least as long as the names, or getView fails on the last rows.
     */
    public static class ListItemAdapter extends BaseAdapter {
        int index = 0;
        String[] listItemNames = null;
        Bitmap[] listItemPicts = null;
        int listSize = 0;
        String key = null;
        ListPreference listPreference = null;
        Context context = null;

        public ListItemAdapter(int i, Context c, String[] in, Bitmap[] ip, ListPreference l) {
            this.index = i;
            this.context = c;
            this.listItemNames = in;
            this.listItemPicts = ip;
            this.listPreference = l;
            this.key = listPreference.getKey();
            this.listSize = listItemNames.length;
        }

        public int getCount() {
            return listSize;
        }

        public Object getItem(int position) {
            return listItemNames[position];
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * One listener serves every row; it tells rows apart by the view id that getView sets to
         * the position.
         */
        View.OnClickListener triggerSetValue = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row id is the position, so tapping the third row stores "2".
                String value = String.valueOf(v.getId());
                listPreference.setValue(value);
                // The dialog is closed by hand, since the rows' own click handling replaces the
                // list's item selection.
                listPreference.getDialog().dismiss();
            }
        };

        public View getView(int position, View convertView, ViewGroup parent) {
            // DECLARE
            LayoutInflater layoutInflater =
                    ((Activity) context).getLayoutInflater();
            View vListItem = layoutInflater.inflate(
                    R.layout.item_list, parent, false);
            // Carries the position to triggerSetValue.
            vListItem.setId(position);
            vListItem.setOnClickListener(triggerSetValue);
            TextView textViewItemName = (TextView)
                    vListItem.findViewById(R.id.tvListItemName);
            TextView textViewItemState = (TextView)
                    vListItem.findViewById(R.id.tvListItemState);
            ImageView imageViewItem = (ImageView)
                    vListItem.findViewById(R.id.ivListItemPict);
            RadioButton radioButtonListItem = (RadioButton)
                    vListItem.findViewById(R.id.rbListItemState);
            // SELECTED SUBLIST ITEM
            radioButtonListItem.setChecked(index == position);
            textViewItemState.setVisibility(
                    index == position ? View.VISIBLE : View.GONE);
            textViewItemName.setText(listItemNames[position]);
            // A null picture hides the image view instead of showing an empty one.
            boolean ipHasValue = listItemPicts[position] != null;
            if (ipHasValue) {
                imageViewItem.setImageBitmap(listItemPicts[position]);
            } else {
                imageViewItem.setVisibility(View.GONE);
            }
            return vListItem;
        }
    }
}
