/*
 * Shows a list preference as a picture dialog for nine color choices. The constructor reads the
 * names and decodes one drawable per fixed index. When the dialog opens, the saved value is looked
 * up among the entry values. The resulting index, names and pictures go to
 * Subpage.ListItemAdapter, which draws the rows, checks the current one and saves a tapped row's
 * position.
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

public class SpectrumCapsColorSubpage extends ListPreference {
    String[] listItemNames = null;
    Bitmap[] listItemPicts = null;
    int listSize = 0;
    String key = null;
    SharedPreferences sharedPreferences = null;
    Resources resources = null;
    Context context = null;

    public SpectrumCapsColorSubpage(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);
        // DECLARE
        resources = mContext.getResources();
        context = mContext;
        listItemNames = resources.getStringArray(
                R.array.spectrum_capsColor_preference_names);
        listSize = listItemNames.length;
        key = getKey();
        // One slot per name; indexes 0 to 8 are written below, so the name array must hold at
        // least nine entries or the constructor throws. Any further slots stay null and show
        // without a picture.
        listItemPicts = new Bitmap[listSize];
        // WHITE
        listItemPicts[0] = BitmapFactory.decodeResource(
                resources, R.drawable.pict_spectrum_caps_color_white);
        // BLACK
        listItemPicts[1] = BitmapFactory.decodeResource(
                resources, R.drawable.pict_spectrum_caps_color_black);
        // RED
        listItemPicts[2] = BitmapFactory.decodeResource(
                resources, R.drawable.pict_spectrum_caps_color_red);
        // BLUE
        listItemPicts[3] = BitmapFactory.decodeResource(
                resources, R.drawable.pict_spectrum_caps_color_blue);
        // GREEN
        listItemPicts[4] = BitmapFactory.decodeResource(
                resources, R.drawable.pict_spectrum_caps_color_green);
        // GRADIENT
        listItemPicts[5] = BitmapFactory.decodeResource(
                resources, R.drawable.pict_spectrum_caps_color_gradient);
        // SPECTRUM
        listItemPicts[6] = BitmapFactory.decodeResource(
                resources, R.drawable.pict_spectrum_caps_color_spectrum);
        // ORANGE
        listItemPicts[7] = BitmapFactory.decodeResource(
                resources, R.drawable.pict_spectrum_caps_color_orange);
        // YELLOW
        listItemPicts[8] = BitmapFactory.decodeResource(
                resources, R.drawable.pict_spectrum_caps_color_yellow);
    }

    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        sharedPreferences =  getSharedPreferences();
        // The adapter saves positions as strings, so a stored "6" is found at index 6 when the
        // entry values run "0", "1" and so on in order, and the seventh row is checked.
        int index = findIndexOfValue(
                sharedPreferences.getString(key, "0"));
        builder.setAdapter(new Subpage.ListItemAdapter(index, context,
                listItemNames, listItemPicts, this), this);
        // Runs after the adapter is installed, so the base list preference setup still applies to
        // the same builder.
        super.onPrepareDialogBuilder(builder);
    }
}
