/*
 * Shows a list preference as a picture dialog for two line styles. Names and pictures load once in
 * the constructor. Each dialog opening turns the saved value into a row index for
 * Subpage.ListItemAdapter, which marks that row and stores a tapped row's position.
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

public class SpectrumStyleSubpage extends ListPreference {
    String[] listItemNames = null;
    Bitmap[] listItemPicts = null;
    int listSize = 0;
    String key = null;
    SharedPreferences sharedPreferences = null;
    Resources resources = null;
    Context context = null;

    public SpectrumStyleSubpage(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);
        // DECLARE
        resources = mContext.getResources();
        context = mContext;
        listItemNames = resources.getStringArray(
                R.array.spectrum_style_preference_names);
        listSize = listItemNames.length;
        key = getKey();
        // Two slots are filled below, so the name array needs at least two entries; extra slots
        // stay null and show no picture.
        listItemPicts = new Bitmap[listSize];
        // SOLID
        listItemPicts[0] = BitmapFactory.decodeResource(
                resources, R.drawable.pict_spectrum_style_solid);
        // DASH
        listItemPicts[1] = BitmapFactory.decodeResource(
                resources, R.drawable.pict_spectrum_style_dash);
    }

    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        sharedPreferences =  getSharedPreferences();
        int index = findIndexOfValue(
                sharedPreferences.getString(key, "0"));
        // The preference itself is the dialog's click listener and the adapter's target for
        // setValue.
        builder.setAdapter(new Subpage.ListItemAdapter(index, context,
                listItemNames, listItemPicts, this), this);
        super.onPrepareDialogBuilder(builder);
    }
}
