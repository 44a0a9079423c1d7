/*
 * Shows a list preference as a picture dialog for eight tweeter diaphragm choices. The constructor
 * reads the names and decodes eight numbered drawables into matching slots. When the dialog opens,
 * the saved value is found among the entry values. Subpage.ListItemAdapter then draws the rows
 * with that index checked and stores the position of a tapped row.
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

public class TweeterDiaphragmSubpage extends ListPreference {
    String[] listItemNames = null;
    Bitmap[] listItemPicts = null;
    int listSize = 0;
    String key = null;
    SharedPreferences sharedPreferences = null;
    Resources resources = null;
    Context context = null;

    public TweeterDiaphragmSubpage(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);
        // DECLARE
        resources = mContext.getResources();
        context = mContext;
        listItemNames = resources.getStringArray(
                R.array.tweeter_diaphragm_preference_names);
        listSize = listItemNames.length;
        key = getKey();
        // Indexes 0 to 7 are set below, so the name array must hold at least eight entries or
        // construction throws; any slots past those stay null and show no picture.
        listItemPicts = new Bitmap[listSize];
        listItemPicts[0] = BitmapFactory.decodeResource(
                resources, R.drawable.pict_tweeter_diaphragm_1);
        listItemPicts[1] = BitmapFactory.decodeResource(
                resources, R.drawable.pict_tweeter_diaphragm_2);
        listItemPicts[2] = BitmapFactory.decodeResource(
                resources, R.drawable.pict_tweeter_diaphragm_3);
        listItemPicts[3] = BitmapFactory.decodeResource(
                resources, R.drawable.pict_tweeter_diaphragm_4);
        listItemPicts[4] = BitmapFactory.decodeResource(
                resources, R.drawable.pict_tweeter_diaphragm_5);
        listItemPicts[5] = BitmapFactory.decodeResource(
                resources, R.drawable.pict_tweeter_diaphragm_6);
        listItemPicts[6] = BitmapFactory.decodeResource(
                resources, R.drawable.pict_tweeter_diaphragm_7);
        listItemPicts[7] = BitmapFactory.decodeResource(
                resources, R.drawable.pict_tweeter_diaphragm_8);
    }

    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        sharedPreferences =  getSharedPreferences();
        // A stored "7" gives index 7 when the entry values run "0" to "7" in order, checking the
        // last row; "0" is used when nothing is stored.
        int index = findIndexOfValue(
                sharedPreferences.getString(key, "0"));
        // The preference is passed both to the adapter, which calls setValue on it, and as the
        // dialog's listener.
        builder.setAdapter(new Subpage.ListItemAdapter(index, context,
                listItemNames, listItemPicts, this), this);
        super.onPrepareDialogBuilder(builder);
    }
}
