/*
 * A list preference whose choice dialog shows a picture beside each composition name. The
 * constructor loads the names and decodes one bitmap for each of the first three entries. Each
 * time the dialog opens, the stored value is turned into a position and handed to
 * Subpage.ListItemAdapter.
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
import android.util.Log;

public class CompositionSubpage extends ListPreference {
	String listItemNames[] = null;
	Bitmap listItemPicts[] = null;
	int listSize = 0;
	String key = null;
	SharedPreferences sharedPreferences = null;
	Resources resources = null;
	Context context = null;
	
	public CompositionSubpage(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		resources = ctx.getResources();
		context = ctx;
		this.listItemNames = resources.getStringArray(R.array.composition_preference_names);
		listSize = this.listItemNames.length;
		key = getKey();
		// The array is sized from the names, but only slots 0..2 are filled, so the names array
		// needs at least three entries and any further slots stay null.
		listItemPicts = new Bitmap[listSize];
		listItemPicts[0] = BitmapFactory.decodeResource(resources, R.drawable.pict_composition_speaker);
		listItemPicts[1] = BitmapFactory.decodeResource(resources, R.drawable.pict_composition_two_speakers);
		listItemPicts[2] = BitmapFactory.decodeResource(resources, R.drawable.pict_composition_speaker_and_tweeter);
	}
	
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		sharedPreferences = getSharedPreferences();
		// "0" is used when nothing is stored yet; findIndexOfValue returns -1 when the string is
		// not among the entry values.
		String s = sharedPreferences.getString(key, "0");
		Log.v("Speaker", "CompositionSubpage onPrepareDialogBuilder : value = " + s);
		int i = findIndexOfValue(s);
		Log.v("Speaker", "CompositionSubpage onPrepareDialogBuilder : index = " + i);
		builder.setAdapter(new Subpage.ListItemAdapter(i, context, listItemNames, listItemPicts, this), this);
		super.onPrepareDialogBuilder(builder);
	}
}
