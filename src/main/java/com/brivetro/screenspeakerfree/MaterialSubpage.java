/*
 * A list preference that pairs each material name with a picture in its choice dialog. The
 * constructor reads the names from resources and decodes eight bitmaps into matching positions.
 * When the dialog is built, the saved value is looked up among the entry values, and that index,
 * the names and the pictures go to Subpage.ListItemAdapter.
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

public class MaterialSubpage extends ListPreference {
	String listItemNames[] = null;
	Bitmap listItemPicts[] = null;
	int listSize = 0;
	String key = null;
	SharedPreferences sharedPreferences = null;
	Resources resources = null;
	Context context = null;
	
	public MaterialSubpage(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		resources = ctx.getResources();
		context = ctx;
		this.listItemNames = resources.getStringArray(R.array.material_preference_names);
		listSize = this.listItemNames.length;
		key = getKey();
		// Slots 0..7 are filled below, so the material names array must hold at least eight
		// entries or the constructor throws, and longer arrays leave null pictures.
		listItemPicts = new Bitmap[listSize];
		listItemPicts[0] = BitmapFactory.decodeResource(resources, R.drawable.pict_material_wood_black);
		listItemPicts[1] = BitmapFactory.decodeResource(resources, R.drawable.pict_material_wood_brown_light);
		listItemPicts[2] = BitmapFactory.decodeResource(resources, R.drawable.pict_material_red);
		listItemPicts[3] = BitmapFactory.decodeResource(resources, R.drawable.pict_material_carbon);
		listItemPicts[4] = BitmapFactory.decodeResource(resources, R.drawable.pict_material_plastic_gray);
		listItemPicts[5] = BitmapFactory.decodeResource(resources, R.drawable.pict_material_plastic_white);
		listItemPicts[6] = BitmapFactory.decodeResource(resources, R.drawable.pict_material_wood_yellow);
		listItemPicts[7] = BitmapFactory.decodeResource(resources, R.drawable.pict_material_wood_red);
	}
	
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		sharedPreferences = getSharedPreferences();
		// Falls back to "0" for a key that was never saved; a value missing from the entry values
		// yields index -1.
		String s = sharedPreferences.getString(key, "0");
		int i = findIndexOfValue(s);
		builder.setAdapter(new Subpage.ListItemAdapter(i, context, listItemNames, listItemPicts, this), this);
		super.onPrepareDialogBuilder(builder);
	}
}
