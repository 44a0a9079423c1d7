/*
 * Shows a list preference as a picture dialog for four falling-speed choices. Names come from a
 * string array and pictures are decoded once in the constructor. On each dialog opening, the saved
 * value becomes a row index that Subpage.ListItemAdapter uses to check a row; a tap there stores
 * the row position and closes the dialog.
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

public class SpectrumCapsFallingSubpage extends ListPreference {
    String[] listItemNames = null;
    Bitmap[] listItemPicts = null;
    int listSize = 0;
    String key = null;
    SharedPreferences sharedPreferences = null;
    Resources resources = null;
    Context context = null;

    public SpectrumCapsFallingSubpage(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);
        // DECLARE
        resources = mContext.getResources();
        context = mContext;
        listItemNames = resources.getStringArray(
                R.array.spectrum_capsFalling_preference_names);
        listSize = listItemNames.length;
        key = getKey();
        // Indexes 0 to 3 are filled below, so the name array needs at least four entries; slots
        // past those stay null, and their rows hide the picture.
        listItemPicts = new Bitmap[listSize];
        // VERY SLOW
        listItemPicts[0] = BitmapFactory.decodeResource(
                resources, R.drawable.pict_spectrum_caps_falling_veryslow);
        // SLOW
        listItemPicts[1] = BitmapFactory.decodeResource(
                resources, R.drawable.pict_spectrum_caps_falling_slow);
        // FAST
        listItemPicts[2] = BitmapFactory.decodeResource(
                resources, R.drawable.pict_spectrum_caps_falling_fast);
        // VERY FAST
        listItemPicts[3] = BitmapFactory.decodeResource(
                resources, R.drawable.pict_spectrum_caps_falling_veryfast);
    }

    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        sharedPreferences =  getSharedPreferences();
        // Read fresh on every opening, so a value saved by an earlier tap is reflected; the
        // default "0" covers a first run with nothing stored.
        int index = findIndexOfValue(
                sharedPreferences.getString(key, "0"));
        builder.setAdapter(new Subpage.ListItemAdapter(index, context,
                listItemNames, listItemPicts, this), this);
        super.onPrepareDialogBuilder(builder);
    }
}
