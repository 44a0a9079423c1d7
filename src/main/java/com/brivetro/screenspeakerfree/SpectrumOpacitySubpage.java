/*
 * Shows a list preference as a picture dialog for six opacity steps, from fully opaque to fully
 * transparent. The constructor reads the names and decodes the six pictures. Opening the dialog
 * maps the stored value to a row index and hands everything to Subpage.ListItemAdapter, which
 * checks that row and saves a tapped row's position as the new value.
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

public class SpectrumOpacitySubpage extends ListPreference {
    String[] listItemNames = null;
    Bitmap[] listItemPicts = null;
    int listSize = 0;
    String key = null;
    SharedPreferences sharedPreferences = null;
    Resources resources = null;
    Context context = null;

    public SpectrumOpacitySubpage(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);
        // DECLARE
        resources = mContext.getResources();
        context = mContext;
        listItemNames = resources.getStringArray(
                R.array.spectrum_opacity_preference_names);
        listSize = listItemNames.length;
        key = getKey();
        // Indexes 0 to 5 are assigned below, so the name array must have six or more entries;
        // unused extra slots remain null and show no picture.
        listItemPicts = new Bitmap[listSize];
        // OPAQUE
        listItemPicts[0] = BitmapFactory.decodeResource(
                resources, R.drawable.pict_spectrum_opacity_100);
        // 80%
        listItemPicts[1] = BitmapFactory.decodeResource(
                resources, R.drawable.pict_spectrum_opacity_80);
        // 60%
        listItemPicts[2] = BitmapFactory.decodeResource(
                resources, R.drawable.pict_spectrum_opacity_60);
        // 40%
        listItemPicts[3] = BitmapFactory.decodeResource(
                resources, R.drawable.pict_spectrum_opacity_40);
        // 20%
        listItemPicts[4] = BitmapFactory.decodeResource(
                resources, R.drawable.pict_spectrum_opacity_20);
        // TRANSPARENT
        listItemPicts[5] = BitmapFactory.decodeResource(
                resources, R.drawable.pict_spectrum_opacity_0);
    }

    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        sharedPreferences =  getSharedPreferences();
        // The adapter stores positions as strings. If the entry values are "0" to "5" in order, a
        // saved "5" gives index 5 and checks the last, transparent row; a missing value gives -1.
        int index = findIndexOfValue(
                sharedPreferences.getString(key, "0"));
        builder.setAdapter(new Subpage.ListItemAdapter(index, context,
                listItemNames, listItemPicts, this), this);
        super.onPrepareDialogBuilder(builder);
    }
}
