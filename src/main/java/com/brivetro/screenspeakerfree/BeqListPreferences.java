/*
 * Backs a preference dialog whose rows each show a name, a preview bitmap and a radio button. On
 * construction it reads the names from a string array and decodes nine previews into a same-length
 * array by slot. Preparing the dialog converts the stored value into a row index and gives it to
 * the inner adapter, which reads the preference's arrays to build each row. A row tap sends the
 * row position to setValue, which commits it to shared preferences and dismisses the dialog.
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

public class BeqListPreferences extends ListPreference {
	/**
	 * Indexed like entries, one preview per name.
	 */
	Bitmap[] b_items;
	String[] entries;
	public BeqListPreferences(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		Resources res = context.getResources();
			 
		entries = res.getStringArray(R.array.pref_beq_array_names);
		
		b_items = new Bitmap[entries.length];
		
		// Nine slots are assigned by fixed index; a names array shorter than nine makes the
		// constructor throw, and a longer one leaves the extra rows without an image.
		b_items[0] = BitmapFactory.decodeResource(res, R.drawable.ic_p_visual_1);		
		b_items[1] = BitmapFactory.decodeResource(res, R.drawable.ic_p_visual_2);
		b_items[2] = BitmapFactory.decodeResource(res, R.drawable.ic_p_visual_3);
		b_items[3] = BitmapFactory.decodeResource(res, R.drawable.ic_p_visual_4);
		b_items[4] = BitmapFactory.decodeResource(res, R.drawable.ic_p_visual_5);
		b_items[5] = BitmapFactory.decodeResource(res, R.drawable.ic_p_visual_6);
		b_items[6] = BitmapFactory.decodeResource(res, R.drawable.ic_p_visual_7);
		b_items[7] = BitmapFactory.decodeResource(res, R.drawable.ic_p_visual_8);
		b_items[8] = BitmapFactory.decodeResource(res, R.drawable.ic_p_visual_9);
		
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		
		// The stored string is matched against the entry values; with no stored value "0" is used,
		// and no match gives -1 so no row is marked.
		int index = findIndexOfValue(getSharedPreferences().
			     getString(getKey(), "0"));

		ListAdapter adapter = new BeqListAdapter(getContext(),this,index);
		
		builder.setAdapter(adapter, this);	
		
		super.onPrepareDialogBuilder(builder);
	}
	
	public void setValue(int which){
		
		// The row position becomes the stored value, e.g. row nine stores "8", and the change
		// listener can veto the write. The dialog is dismissed whether or not the value was saved.
		if (callChangeListener(String.valueOf(which))) {
			SharedPreferences.Editor editor = getSharedPreferences().edit();
			editor.putString(getKey(), String.valueOf(which));
			editor.commit();
		}
		
		getDialog().dismiss();
	}
	
	
	public class BeqListAdapter extends BaseAdapter {

		Context mContext;
		BeqListPreferences tlp;
		int index;
		
		public BeqListAdapter(Context context, BeqListPreferences omlp, int id) {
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
		    // The context is cast to Activity, so the preference must be shown from one.
		    LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			row = inflater.inflate(R.layout.my_list_item, parent, false);
			
			TextView tv = (TextView) row.findViewById(R.id.tvNamesValue);
			tv.setText(tlp.entries[position]);
			ImageView iv = (ImageView) row.findViewById(R.id.ivIcon);
			iv.setImageBitmap(tlp.b_items[position]);
			RadioButton rb = (RadioButton) row.findViewById(R.id.rbCheck);
			// Compares against the index taken from the stored value when the dialog was prepared.
			if (position==index) rb.setChecked(true);
			else rb.setChecked(false);
			
			// The position stored as the view id is what the click handler passes to setValue.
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
