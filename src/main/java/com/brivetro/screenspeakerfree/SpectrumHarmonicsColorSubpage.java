/*
 * Shows a list preference as a picture dialog for nine harmonics color choices. It follows the
 * same path as the other subpages: the constructor loads names and decodes one drawable per index.
 * When the dialog is prepared, the stored value is mapped to an index, and Subpage.ListItemAdapter
 * renders the rows with that index checked and saves a tapped row's position.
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

public class SpectrumHarmonicsColorSubpage extends ListPreference {
    String[] listItemNames = null;
    Bitmap[] listItemPicts = null;
    int listSize = 0;
    String key = null;
    SharedPreferences sharedPreferences = null;
    Resources resources = null;
    Context context = null;

    public SpectrumHarmonicsColorSubpage(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);
        // DECLARE
        resources = mContext.getResources();
        context = mContext;
        listItemNames = resources.getStringArray(
                R.array.spectrum_harmonicsColor_preference_names);
        listSize = listItemNames.length;
        key = getKey();
        // Length follows the name array. Writes go up to index 8, so fewer than nine names make
        // the constructor fail; more than nine leave trailing null slots whose rows show no image.
        listItemPicts = new Bitmap[listSize];
        // WHITE
        listItemPicts[0] = BitmapFactory.decodeResource(
                resources, R.drawable.pict_spectrum_harmonics_color_white);
        // BLACK
        listItemPicts[1] = BitmapFactory.decodeResource(
                resources, R.drawable.pict_spectrum_harmonics_color_black);
        // RED
        listItemPicts[2] = BitmapFactory.decodeResource(
                resources, R.drawable.pict_spectrum_harmonics_color_red);
        // BLUE
        listItemPicts[3] = BitmapFactory.decodeResource(
                resources, R.drawable.pict_spectrum_harmonics_color_blue);
        // GREEN
        listItemPicts[4] = BitmapFactory.decodeResource(
                resources, R.drawable.pict_spectrum_harmonics_color_green);
        // GRADIENT
        listItemPicts[5] = BitmapFactory.decodeResource(
                resources, R.drawable.pict_spectrum_harmonics_color_gradient);
        // SPECTRUM
        listItemPicts[6] = BitmapFactory.decodeResource(
                resources, R.drawable.pict_spectrum_harmonics_color_spectrum);
        // ORANGE
        listItemPicts[7] = BitmapFactory.decodeResource(
                resources, R.drawable.pict_spectrum_harmonics_color_orange);
        // YELLOW
        listItemPicts[8] = BitmapFactory.decodeResource(
                resources, R.drawable.pict_spectrum_harmonics_color_yellow);
    }

    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        sharedPreferences =  getSharedPreferences();
        // findIndexOfValue searches the entry values. For example, a stored "4" lands on index 4
        // when those values are "0" through "8" in order, and the fifth row is checked. An unknown
        // value yields -1 and no check.
        int index = findIndexOfValue(
                sharedPreferences.getString(key, "0"));
        builder.setAdapter(new Subpage.ListItemAdapter(index, context,
                listItemNames, listItemPicts, this), this);
        // Called after setAdapter, so the base class prepares the same builder with the custom
        // adapter already set.
        super.onPrepareDialogBuilder(builder);
    }
}
