/*
 * A list preference that shows each speaker holder option with its picture in the choice dialog.
 * The constructor reads the names and decodes nine bitmaps, the last one for the recess option. On
 * each dialog opening the saved value is converted to a position and passed with the names and
 * pictures to Subpage.ListItemAdapter, and the parent then completes the builder.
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

public class SpeakerHolderSubpage extends ListPreference {
	String listItemNames[] = null;
	Bitmap listItemPicts[] = null;
	int listSize = 0;
	String key = null;
	SharedPreferences sharedPreferences = null;
	Resources resources = null;
	Context context = null;
	
	public SpeakerHolderSubpage(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		resources = ctx.getResources();
		context = ctx;
		this.listItemNames = resources.getStringArray(R.array.speaker_holder_preference_names);
		listSize = this.listItemNames.length;
		key = getKey();
		// Pictures go into slots 0..8, so the holder names array needs at least nine entries, and
		// the recess picture shows at position 8.
		listItemPicts = new Bitmap[listSize];
		listItemPicts[0] = BitmapFactory.decodeResource(resources, R.drawable.pict_speaker_holder_1);
		listItemPicts[1] = BitmapFactory.decodeResource(resources, R.drawable.pict_speaker_holder_2);
		listItemPicts[2] = BitmapFactory.decodeResource(resources, R.drawable.pict_speaker_holder_3);
		listItemPicts[3] = BitmapFactory.decodeResource(resources, R.drawable.pict_speaker_holder_4);
		listItemPicts[4] = BitmapFactory.decodeResource(resources, R.drawable.pict_speaker_holder_5);
		listItemPicts[5] = BitmapFactory.decodeResource(resources, R.drawable.pict_speaker_holder_6);
		listItemPicts[6] = BitmapFactory.decodeResource(resources, R.drawable.pict_speaker_holder_7);
		listItemPicts[7] = BitmapFactory.decodeResource(resources, R.drawable.pict_speaker_holder_8);
		listItemPicts[8] = BitmapFactory.decodeResource(resources, R.drawable.pict_speaker_holder_recess);
	}
	
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		sharedPreferences = getSharedPreferences();
		// The default "0" applies until a value is saved, and a saved string missing from the
		// entry values gives position -1.
		int i = findIndexOfValue(sharedPreferences.getString(key, "0"));
		builder.setAdapter(new Subpage.ListItemAdapter(i, context, listItemNames, listItemPicts, this), this);
		super.onPrepareDialogBuilder(builder);
	}
}
