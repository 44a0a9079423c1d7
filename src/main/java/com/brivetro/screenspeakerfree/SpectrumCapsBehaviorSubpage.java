/*
 * Shows a list preference as a dialog of named rows, each with a picture, for two choices. The
 * constructor loads the names and decodes the two drawables once. Each time the dialog opens, the
 * stored value is turned into a row index and passed with the names and pictures to
 * Subpage.ListItemAdapter, whose row clicks save the choice.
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

public class SpectrumCapsBehaviorSubpage extends ListPreference {
    String[] listItemNames = null;
    Bitmap[] listItemPicts = null;
    int listSize = 0;
    String key = null;
    SharedPreferences sharedPreferences = null;
    Resources resources = null;
    Context context = null;

    public SpectrumCapsBehaviorSubpage(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);
        // DECLARE
        resources = mContext.getResources();
        context = mContext;
        listItemNames = resources.getStringArray(
                R.array.spectrum_capsBehavior_preference_names);
        listSize = listItemNames.length;
        key = getKey();
        // Sized from the name array, so that array needs at least two entries for the two writes
        // below; any extra entries stay null, and their rows show no picture.
        listItemPicts = new Bitmap[listSize];
        // FREE
        listItemPicts[0] = BitmapFactory.decodeResource(
                resources, R.drawable.pict_spectrum_caps_behavior_free);
        // ANCHORED
        listItemPicts[1] = BitmapFactory.decodeResource(
                resources, R.drawable.pict_spectrum_caps_behavior_anchored);
    }

    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        sharedPreferences =  getSharedPreferences();
        // The default "0" matches the first row when nothing is stored yet; a value missing from
        // the entry values gives -1, and then no row is checked.
        int index = findIndexOfValue(
                sharedPreferences.getString(key, "0"));
        builder.setAdapter(new Subpage.ListItemAdapter(index, context,
                listItemNames, listItemPicts, this), this);
        super.onPrepareDialogBuilder(builder);
    }
}
