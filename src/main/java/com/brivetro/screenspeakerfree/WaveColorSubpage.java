/*
 * Shows the wave colour list preference as a dialog where each option has a name and a picture.
 * The constructor loads names and pictures once; each time the dialog opens, the stored value's
 * position is looked up and handed with them to Subpage.ListItemAdapter, with this preference as
 * click listener.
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

public class WaveColorSubpage extends ListPreference {
	
	String[] 		listItemNames	=	null;
	/**
	 * Pictures match listItemNames by index, so the names array order must follow the decode order
	 * below.
	 */
	Bitmap[]		listItemPicts	=	null;
	int				listSize		=	0;
	String			key				=	null;
	SharedPreferences sharedPreferences=null;
	Resources		resources		=	null;
	Context			context			=	null;

	public WaveColorSubpage(Context context, AttributeSet attrs) {
		super(context, attrs);
		resources = context.getResources();
		this.context = context;
		
		//create/store list of dialog options
		listItemNames = resources.getStringArray(R.array.wave_color_preference_names);
		listSize = listItemNames.length;
		// Read after super so the key from the layout attributes is already set.
		key = this.getKey();
		
		//associate images with dialog options (Bitmap)
		listItemPicts = new Bitmap[listSize];
		listItemPicts[0] = BitmapFactory.decodeResource(resources,R.drawable.pict_wave_color_white);
		listItemPicts[1] = BitmapFactory.decodeResource(resources,R.drawable.pict_wave_color_black);
		listItemPicts[2] = BitmapFactory.decodeResource(resources,R.drawable.pict_wave_color_red);
		listItemPicts[3] = BitmapFactory.decodeResource(resources,R.drawable.pict_wave_color_blue);
		listItemPicts[4] = BitmapFactory.decodeResource(resources,R.drawable.pict_wave_color_green);
		
	}
	
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		sharedPreferences = this.getSharedPreferences();
		// "0" is the fallback when nothing is stored yet; findIndexOfValue matches it against the
		// entry values and gives -1 if absent.
		String value = sharedPreferences.getString(key, "0");
		int location = findIndexOfValue(value);
		Subpage.ListItemAdapter	adapter	= new Subpage.ListItemAdapter(location,context,listItemNames,listItemPicts,this);
		builder.setAdapter(adapter, this);
		super.onPrepareDialogBuilder(builder);
	}
}
