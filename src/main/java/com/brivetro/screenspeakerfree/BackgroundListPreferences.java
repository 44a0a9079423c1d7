/*
 * Presents a list preference as a dialog of rows, each with a name, a preview image and a radio
 * button. Names come from a string array and the images are decoded into an array of the same
 * length when the preference is built. When the dialog is prepared, the saved value is turned into
 * the index of the row to mark. The inner adapter builds rows from the preference's arrays. A
 * tapped row reports its position to setValue, which stores it and dismisses the dialog.
 */
package com.brivetro.screenspeakerfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

public class BackgroundListPreferences extends ListPreference {
	/**
	 * b_items[i] is the preview shown next to entries[i].
	 */
	Bitmap[] b_items;
	String[] entries;
	
	public BackgroundListPreferences(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		Resources res = context.getResources();
			 
		entries = res.getStringArray(R.array.pref_background_array_names);
		
		b_items = new Bitmap[entries.length];
		
		// Six icons are set by fixed index, so the names array needs at least six items or this
		// throws; further names would show no icon.
		b_items[0] = BitmapFactory.decodeResource(res, R.drawable.ic_p_b_6);		
		b_items[1] = BitmapFactory.decodeResource(res, R.drawable.ic_p_b_5);
		b_items[2] = BitmapFactory.decodeResource(res, R.drawable.ic_p_b_3);
		b_items[3] = BitmapFactory.decodeResource(res, R.drawable.ic_p_b_10);
		b_items[4] = BitmapFactory.decodeResource(res, R.drawable.ic_p_b_2);
		b_items[5] = BitmapFactory.decodeResource(res, R.drawable.ic_p_more);
		
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		
		// findIndexOfValue compares the saved string with the entry values and returns -1 when
		// nothing matches, so no row gets its radio button checked.
		int index = findIndexOfValue(getSharedPreferences().
			     getString(getKey(), "0"));

		ListAdapter adapter = new BackgroundListAdapter(getContext(),this,index);
		
		builder.setAdapter(adapter, this);	
		
		super.onPrepareDialogBuilder(builder);
	}
	
	public void setValue(int which){
		
		// The position is saved as text, e.g. the fifth row stores "4". It is written only when
		// callChangeListener allows it, but the dialog closes in both cases.
		if (callChangeListener(String.valueOf(which))) {
			SharedPreferences.Editor editor = getSharedPreferences().edit();
			editor.putString(getKey(), String.valueOf(which));
			editor.commit();
		}
		
		getDialog().dismiss();
	}
	
	
	public class BackgroundListAdapter extends BaseAdapter {

		Context mContext;
		BackgroundListPreferences tlp;
		int index;
		
		public BackgroundListAdapter(Context context, BackgroundListPreferences omlp, int id) {
			mContext = context;
			tlp = omlp;	
			index = id;
		}
		public int getCount() {
			return tlp.entries.length;
		}
		public Object getItem(int position) {
			
			return tlp.entries[position];
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
		    View row = convertView;
		    // The cast works only when the context passed in is an Activity.
		    LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			row = inflater.inflate(R.layout.my_list_item, parent, false);
			
			TextView tv = (TextView) row.findViewById(R.id.tvNamesValue);
			tv.setText(tlp.entries[position]);
			ImageView iv = (ImageView) row.findViewById(R.id.ivIcon);
			iv.setImageBitmap(tlp.b_items[position]);
			RadioButton rb = (RadioButton) row.findViewById(R.id.rbCheck);
			// index is fixed when the adapter is created, so only the row saved at that time is
			// marked while the dialog stays open.
			if (position==index) rb.setChecked(true);
			else rb.setChecked(false);
			
			// getId later returns this position for setValue.
			row.setId(position);
			row.setOnClickListener(new View.OnClickListener() {
			     public void onClick(View v) {     
			    	 tlp.setValue(v.getId());
			     }
			 });
				
			return row;
		}
	}
	
	
}
