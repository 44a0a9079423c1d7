/*
 * A list preference that shows the model choices, each with its own picture, in its dialog. The
 * constructor decodes nine bitmaps, one per model position, next to the names from resources. When
 * the dialog is prepared, the saved value is turned into a position and passed with both arrays to
 * Subpage.ListItemAdapter before the parent finishes the builder.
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

public class ModelSubpage extends ListPreference {
	String listItemNames[] = null;
	Bitmap listItemPicts[] = null;
	int listSize = 0;
	String key = null;
	SharedPreferences sharedPreferences = null;
	Resources resources = null;
	Context context = null;
	
	public ModelSubpage(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		resources = ctx.getResources();
		context = ctx;
		this.listItemNames = resources.getStringArray(R.array.model_preference_names);
		listSize = this.listItemNames.length;
		key = getKey();
		// Nine pictures are stored at 0..8, so the model names array needs at least nine entries;
		// any entries past that get no picture.
		listItemPicts = new Bitmap[listSize];
		listItemPicts[0] = BitmapFactory.decodeResource(resources, R.drawable.pict_model_1);
		listItemPicts[1] = BitmapFactory.decodeResource(resources, R.drawable.pict_model_2);
		listItemPicts[2] = BitmapFactory.decodeResource(resources, R.drawable.pict_model_3);
		listItemPicts[3] = BitmapFactory.decodeResource(resources, R.drawable.pict_model_4);
		listItemPicts[4] = BitmapFactory.decodeResource(resources, R.drawable.pict_model_5);
		listItemPicts[5] = BitmapFactory.decodeResource(resources, R.drawable.pict_model_6);
		listItemPicts[6] = BitmapFactory.decodeResource(resources, R.drawable.pict_model_7);
		listItemPicts[7] = BitmapFactory.decodeResource(resources, R.drawable.pict_model_8);
		listItemPicts[8] = BitmapFactory.decodeResource(resources, R.drawable.pict_model_9);
	}
	
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		sharedPreferences = getSharedPreferences();
		// Uses "0" when nothing is saved, and the looked-up position is -1 when that string is not
		// an entry value.
		int i = findIndexOfValue(sharedPreferences.getString(key, "0"));
		builder.setAdapter(new Subpage.ListItemAdapter(i, context, listItemNames, listItemPicts, this), this);
		super.onPrepareDialogBuilder(builder);
	}
}
