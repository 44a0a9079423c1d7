/*
 * A list preference that shows each speaker diaphragm option with a matching picture in its choice
 * dialog. The constructor gets the option names from a string array and decodes eight bitmaps into
 * the first eight positions. When the dialog is built, the stored value is mapped to its position,
 * which goes with both arrays to Subpage.ListItemAdapter before the parent sets up the rest.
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

public class SpeakerDiaphragmSubpage extends ListPreference {
	String listItemNames[] = null;
	Bitmap listItemPicts[] = null;
	int listSize = 0;
	String key = null;
	SharedPreferences sharedPreferences = null;
	Resources resources = null;
	Context context = null;
	
	public SpeakerDiaphragmSubpage(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		resources = ctx.getResources();
		context = ctx;
		this.listItemNames = resources.getStringArray(R.array.speaker_diaphragm_preference_names);
		listSize = this.listItemNames.length;
		key = getKey();
		// Only slots 0..7 are filled, so the diaphragm names array must have at least eight
		// entries; slots past the eighth remain null.
		listItemPicts = new Bitmap[listSize];
		listItemPicts[0] = BitmapFactory.decodeResource(resources, R.drawable.pict_speaker_diaphragm_1);
		listItemPicts[1] = BitmapFactory.decodeResource(resources, R.drawable.pict_speaker_diaphragm_2);
		listItemPicts[2] = BitmapFactory.decodeResource(resources, R.drawable.pict_speaker_diaphragm_3);
		listItemPicts[3] = BitmapFactory.decodeResource(resources, R.drawable.pict_speaker_diaphragm_4);
		listItemPicts[4] = BitmapFactory.decodeResource(resources, R.drawable.pict_speaker_diaphragm_5);
		listItemPicts[5] = BitmapFactory.decodeResource(resources, R.drawable.pict_speaker_diaphragm_6);
		listItemPicts[6] = BitmapFactory.decodeResource(resources, R.drawable.pict_speaker_diaphragm_7);
		listItemPicts[7] = BitmapFactory.decodeResource(resources, R.drawable.pict_speaker_diaphragm_8);
	}
	
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		sharedPreferences = getSharedPreferences();
		// An unset key reads as "0"; findIndexOfValue gives -1 if that string matches no entry
		// value.
		int i = findIndexOfValue(sharedPreferences.getString(key, "0"));
		builder.setAdapter(new Subpage.ListItemAdapter(i, context, listItemNames, listItemPicts, this), this);
		super.onPrepareDialogBuilder(builder);
	}
}
