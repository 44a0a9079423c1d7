/*
 * Lets the user pick a setting from a dialog list whose rows show a name, a preview bitmap and a
 * radio button. The constructor loads the names and decodes five previews into a parallel array.
 * Before showing the dialog it turns the saved value into the row index that should look selected.
 * The inner adapter builds each row from the preference's arrays, and a tap passes the row
 * position to setValue, which saves it and closes the dialog.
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

public class SFigurationListPreferences extends ListPreference {
	/**
	 * One preview per name, at the same index as entries.
	 */
	Bitmap[] b_items;
	String[] entries;
	public SFigurationListPreferences(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		Resources res = context.getResources();
			 
		entries = res.getStringArray(R.array.pref_speaker_figuration_array_names);
		
		b_items = new Bitmap[entries.length];
		
		// Five slots are set by position, so fewer than five names makes this throw and more than
		// five leaves the extra rows without an icon.
		b_items[0] = BitmapFactory.decodeResource(res, R.drawable.ic_p_o_1);		
		b_items[1] = BitmapFactory.decodeResource(res, R.drawable.ic_p_o_2);
		b_items[2] = BitmapFactory.decodeResource(res, R.drawable.ic_p_o_3);
		b_items[3] = BitmapFactory.decodeResource(res, R.drawable.ic_p_o_4);
		b_items[4] = BitmapFactory.decodeResource(res, R.drawable.ic_p_more);
		
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		
		// The saved value, or "0" if none, is found among the entry values; no match yields -1 and
		// no checked row.
		int index = findIndexOfValue(getSharedPreferences().
			     getString(getKey(), "0"));

		ListAdapter adapter = new SFigurationListAdapter(getContext(),this,index);
		
		builder.setAdapter(adapter, this);	
		
		super.onPrepareDialogBuilder(builder);
	}
	
	public void setValue(int which){
		
		// The stored value is the row position as text, e.g. the last of five rows stores "4",
		// written only if the change listener accepts it; the dialog closes regardless.
		if (callChangeListener(String.valueOf(which))) {
			SharedPreferences.Editor editor = getSharedPreferences().edit();
			editor.putString(getKey(), String.valueOf(which));
			editor.commit();
		}
		
		getDialog().dismiss();
	}
	
	
	public class SFigurationListAdapter extends BaseAdapter {

		Context mContext;
		SFigurationListPreferences tlp;
		int index;
		
		public SFigurationListAdapter(Context context, SFigurationListPreferences omlp, int id) {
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
		    // Requires an Activity context because of the cast.
		    LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			row = inflater.inflate(R.layout.my_list_item, parent, false);
			
			TextView tv = (TextView) row.findViewById(R.id.tvNamesValue);
			tv.setText(tlp.entries[position]);
			ImageView iv = (ImageView) row.findViewById(R.id.ivIcon);
			iv.setImageBitmap(tlp.b_items[position]);
			RadioButton rb = (RadioButton) row.findViewById(R.id.rbCheck);
			if (position==index) rb.setChecked(true);
			else rb.setChecked(false);
			
			// Keeps the position on the view so the shared click handler can read it back with
			// getId.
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
