/*
 * Shows a list preference as a picture dialog for nine tweeter holder choices: eight numbered
 * holders and a recessed one at the last index. Names and pictures load once in the constructor.
 * Each opening maps the stored value to a row index, and Subpage.ListItemAdapter checks that row
 * and saves the position of a tapped row.
 */
package com.brivetro.screenspeakerfree;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class TweeterHolderSubpage extends ListPreference {
    String[] listItemNames = null;
    Bitmap[] listItemPicts = null;
    int listSize = 0;
    String key = null;
    SharedPreferences sharedPreferences = null;
    Resources resources = null;
    Context context = null;

    public TweeterHolderSubpage(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);
        // DECLARE
        resources = mContext.getResources();
        context = mContext;
        listItemNames = resources.getStringArray(
                R.array.tweeter_holder_preference_names);
        listSize = listItemNames.length;
        key = getKey();
        // Nine slots are written, up to index 8, so the name array needs at least nine entries;
        // extra slots stay null and their rows show no picture.
        listItemPicts = new Bitmap[listSize];
        listItemPicts[0] = BitmapFactory.decodeResource(
                resources, R.drawable.pict_tweeter_holder_1);
        listItemPicts[1] = BitmapFactory.decodeResource(
                resources, R.drawable.pict_tweeter_holder_2);
        listItemPicts[2] = BitmapFactory.decodeResource(
                resources, R.drawable.pict_tweeter_holder_3);
        listItemPicts[3] = BitmapFactory.decodeResource(
                resources, R.drawable.pict_tweeter_holder_4);
        listItemPicts[4] = BitmapFactory.decodeResource(
                resources, R.drawable.pict_tweeter_holder_5);
        listItemPicts[5] = BitmapFactory.decodeResource(
                resources, R.drawable.pict_tweeter_holder_6);
        listItemPicts[6] = BitmapFactory.decodeResource(
                resources, R.drawable.pict_tweeter_holder_7);
        listItemPicts[7] = BitmapFactory.decodeResource(
                resources, R.drawable.pict_tweeter_holder_8);
        // RECESSED HOLDER
        listItemPicts[8] = BitmapFactory.decodeResource(
                resources, R.drawable.pict_tweeter_holder_recess);
    }

    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        sharedPreferences =  getSharedPreferences();
        // For example, choosing the recessed holder saves "8", and the next opening finds it at
        // index 8 when the entry values are "0" to "8" in order.
        int index = findIndexOfValue(
                sharedPreferences.getString(key, "0"));
        builder.setAdapter(new Subpage.ListItemAdapter(index, context,
                listItemNames, listItemPicts, this), this);
        // Runs last, so the base list preference setup acts on a builder that already carries the
        // picture adapter.
        super.onPrepareDialogBuilder(builder);
    }
}
