/*
 * Shows a list preference dialog in which each choice has a name, a preview bitmap and a radio
 * button. The constructor loads the names from a string array and decodes one bitmap per slot into
 * a parallel array. Before the dialog opens, the stored value is matched to a row index for the
 * adapter. The inner adapter reads both arrays through its reference to the preference. Tapping a
 * row passes its position to setValue, which saves it, commits and closes the dialog.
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

public class BOpacityListPreferences extends ListPreference {
	/**
	 * Parallel to entries: b_items[i] is the icon drawn beside entries[i].
	 */
	Bitmap[] b_items;
	String[] entries;
	public BOpacityListPreferences(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		Resources res = context.getResources();
			 
		entries = res.getStringArray(R.array.pref_beq_opacity_names);
		
		b_items = new Bitmap[entries.length];
		
		// Six slots are filled by fixed index, so the names array must hold at least six items or
		// the constructor throws; any extra names would get a null icon.
		b_items[0] = BitmapFactory.decodeResource(res, R.drawable.ic_p_tr_255);		
		b_items[1] = BitmapFactory.decodeResource(res, R.drawable.ic_p_tr_200);
		b_items[2] = BitmapFactory.decodeResource(res, R.drawable.ic_p_tr_150);
		b_items[3] = BitmapFactory.decodeResource(res, R.drawable.ic_p_tr_100);
		b_items[4] = BitmapFactory.decodeResource(res, R.drawable.ic_p_tr_50);
		b_items[5] = BitmapFactory.decodeResource(res, R.drawable.ic_p_tr_0);
			
		
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		
		// The saved string is looked up among the entry values; "0" is used when the key is unset,
		// and a miss gives -1, which leaves every radio button unchecked.
		int index = findIndexOfValue(getSharedPreferences().
			     getString(getKey(), "0"));

		ListAdapter adapter = new BOpacityListAdapter(getContext(),this,index);
		
		builder.setAdapter(adapter, this);	
		
		super.onPrepareDialogBuilder(builder);
	}
	
	public void setValue(int which){
		
		// Saves the row position, not an entry value: the third row stores "2". The mark on
		// reopening matches only if the entry value at that position is the same string. The
		// dialog is dismissed even when the listener rejects the change.
		if (callChangeListener(String.valueOf(which))) {
			SharedPreferences.Editor editor = getSharedPreferences().edit();
			editor.putString(getKey(), String.valueOf(which));
			editor.commit();
		}
		
		getDialog().dismiss();
	}
	
	
	public class BOpacityListAdapter extends BaseAdapter {

		Context mContext;
		BOpacityListPreferences tlp;
		int index;
		
		public BOpacityListAdapter(Context context, BOpacityListPreferences omlp, int id) {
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
		    // The cast requires the preference's context to be an Activity.
		    LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			row = inflater.inflate(R.layout.my_list_item, parent, false);
			
			TextView tv = (TextView) row.findViewById(R.id.tvNamesValue);
			tv.setText(tlp.entries[position]);
			ImageView iv = (ImageView) row.findViewById(R.id.ivIcon);
			iv.setImageBitmap(tlp.b_items[position]);
			RadioButton rb = (RadioButton) row.findViewById(R.id.rbCheck);
			if (position==index) rb.setChecked(true);
			else rb.setChecked(false);
			
			// The row id carries the position, so the click handler can hand it to setValue.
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
