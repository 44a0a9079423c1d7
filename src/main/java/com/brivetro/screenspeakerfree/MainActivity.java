/*
 * Start screen for a live wallpaper. Each onCreate raises a launch count kept in shared
 * preferences. From the fourth launch on it shows one of eight random promo backgrounds, each tied
 * to a store-page intent that opens when the image is tapped. The background always fades in. The
 * open button asks the system to set or choose the wallpaper, with fallbacks and a toast when
 * nothing can handle it, and then finishes the activity. Two more views open a store developer
 * page and a social web page.
 */
package com.brivetro.screenspeakerfree;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

public class MainActivity extends Activity{

	private RelativeLayout rlOpenButton, rlSeeMoreButton;
	private TextView tvCompanyName;
	private ImageView ivBackground, ivCell;
	/**
	 * Key and threshold for the launch counter in the C.NAME_PREFERENCES file.
	 */
	final String PREF_COUNT_LAUNCH = "pref_sa_count_launch";
	final int COUNT_LAUNCH = 3;
	
	private int countLaunch;
	private Intent i;
	
	protected void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_activity);
		
		rlOpenButton= (RelativeLayout) findViewById(R.id.btnOpen);
		rlSeeMoreButton = (RelativeLayout) findViewById(R.id.btnGet);
		tvCompanyName = (TextView) findViewById(R.id.tvCompanyName);
		ivBackground = (ImageView) findViewById(R.id.ivBackground);
		ivCell = (ImageView) findViewById(R.id.ivCell);
		
		// The count rises on every onCreate, so recreating the activity, for example on rotation,
		// counts as a launch too.
		SharedPreferences prefs = getSharedPreferences(C.NAME_PREFERENCES, MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		countLaunch = prefs.getInt(PREF_COUNT_LAUNCH, 0);
				
		editor.putInt(PREF_COUNT_LAUNCH, ++countLaunch);
		editor.commit();
				
		// after the first few launches, show a random promo background linking to another app
		if(countLaunch > COUNT_LAUNCH){
			Random rand = new Random();
			// The result is always 0..7: even Math.abs(Integer.MIN_VALUE), which stays negative,
			// is divisible by 8 and gives 0.
			int number = (Math.abs(rand.nextInt()) % 8);
			
			Intent intent1;	
			
			// Cases 0 to 6 are explicit and 7 falls to default, so each of the eight values sets
			// both an image and a store intent, and several images share one target.
			switch(number){
			   case 0:
				   ivBackground.setImageResource(R.drawable.sa_b_cssl_1);
				   intent1 = new Intent(Intent.ACTION_VIEW, 
		       	            Uri.parse("http://play.google.com/store/apps/details?id=com.brivetro.watchsquarelite"));
				   break;
			   case 1:
				   ivBackground.setImageResource(R.drawable.sa_b_cssl_2);	
				   intent1= new Intent(Intent.ACTION_VIEW,
				    			Uri.parse("http://play.google.com/store/apps/details?id=com.brivetro.watchsquarelite"));
				   break;
			   case 2:
				   ivBackground.setImageResource(R.drawable.sa_b_csl_1);	
				   intent1 = new Intent(Intent.ACTION_VIEW,
				    		Uri.parse("http://play.google.com/store/apps/details?id=com.brivetro.clockscreenfree"));
				   break;
			   case 3:
				   ivBackground.setImageResource(R.drawable.sa_b_ss_1);
				   intent1 = new Intent(Intent.ACTION_VIEW, 
	       	            Uri.parse("http://play.google.com/store/apps/details?id=com.brivetro.screenspeaker"));
				   break;
			   case 4:
				   ivBackground.setImageResource(R.drawable.sa_b_ssl_2);
				   intent1 = new Intent(Intent.ACTION_VIEW, 
		       	            Uri.parse("http://play.google.com/store/apps/details?id=com.brivetro.screenspeaker"));
				   break;
			   case 5:
				   ivBackground.setImageResource(R.drawable.sa_b_co_1);
				   intent1 = new Intent(Intent.ACTION_VIEW, 
		       	            Uri.parse("http://play.google.com/store/apps/details?id=com.brivetro.compasswallpaper"));
				   break;
			   case 6:
				   ivBackground.setImageResource(R.drawable.sa_b_co_2);
				   intent1 = new Intent(Intent.ACTION_VIEW, 
		       	            Uri.parse("http://play.google.com/store/apps/details?id=com.brivetro.compasswallpaper"));
				   break;
			   default:
				   ivBackground.setImageResource(R.drawable.sa_b_ss_3);
				   intent1 = new Intent(Intent.ACTION_VIEW, 
		       	            Uri.parse("http://play.google.com/store/apps/details?id=com.brivetro.screenspeaker"));
				   break;
			 }	
			
			// The anonymous listener captures this final copy of the chosen intent.
			final Intent iF = intent1;
			OnClickListener oclBack = new OnClickListener(){
				public void onClick(View v) {	
					startActivity(iF);						
				}
			};
		
			ivCell.setOnClickListener(oclBack);
			
			// This text changes only when a promo image is shown.
			TextView tvTapFor = (TextView) findViewById(R.id.tvTapFor);
			tvTapFor.setText(R.string.text_ortap);
			
		}
		
		
		// Only the animation resource differs between the branches.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein);
		    ivBackground.startAnimation(fadeInAnimation);
		}
		else{
			Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeinslow);
		    ivBackground.startAnimation(fadeInAnimation);
		}
		
	    OnClickListener oclOpen = new OnClickListener(){
			public void onClick(View v) {
				// On API 16 and up the intent names this package's SpeakerService so the system
				// can open that wallpaper directly; older versions use the generic chooser, then a
				// vendor-specific action.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
					i = new Intent();
		    		i.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
		    		String p = SpeakerService.class.getPackage().getName();
		    		// ComponentName needs the binary class name, and the canonical name equals it
		    		// only while SpeakerService stays a top-level class.
		    		String c = SpeakerService.class.getCanonicalName();
		    		i.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(p,c));
		    		try{
		    			// The request code is 0 and no result is handled here.
		    			startActivityForResult(i, 0);
		    		}
		    		catch (ActivityNotFoundException e){
		    			Toast.makeText(getApplicationContext(), R.string.wallpaper_cant_load, Toast.LENGTH_LONG).show();
		    		}
				}
				else{
					try{
						i = new Intent();
						i.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
						startActivityForResult(i, 0);
			    	}
			    	catch (ActivityNotFoundException e){
			    		try{		    			
			    			i = new Intent();
							// Last fallback, started without a result; if it is also missing, a
							// toast reports that the wallpaper can't be loaded.
							i.setAction("com.bn.nook.CHANGE_WALLPAPER");
							startActivity(i);
				    	}
				    	catch (ActivityNotFoundException ex){
				    		Toast.makeText(getApplicationContext(), R.string.wallpaper_cant_load, Toast.LENGTH_LONG).show();
				    	}
			    	}    
				}
				// Runs after every branch, including after the toast, so the start screen always
				// closes once Open is tapped.
				finish();
			}
		};
		
		OnClickListener oclSeeMore = new OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, 
	       	            Uri.parse("http://play.google.com/store/apps/developer?id=ExampleStudio"));
				startActivity(intent);
	       	    
			}
		};
		
		OnClickListener oclTwitter = new OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, 
	       	            Uri.parse("https://twitter.com/ExampleStudio"));
				startActivity(intent);
	       	    
			}
		};
		
		// Open, the developer page and the social page are each bound to their views; the promo
		// image was bound above only when shown.
		rlOpenButton.setOnClickListener(oclOpen);
		rlSeeMoreButton.setOnClickListener(oclSeeMore);
		tvCompanyName.setOnClickListener(oclTwitter);
	}
		
}
