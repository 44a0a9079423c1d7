/*
 * A preference screen that stores its values in the file named by C.NAME_PREFERENCES, shows a
 * banner ad at the bottom and opens PolicyPage from the privacy entry. The ad is requested only
 * when a network is active and is hidden otherwise. consentSendIsNeeded starts a consent update
 * and returns at once, so the consentInfoUpdated flag is set later by the callback.
 */
package com.brivetro.screenspeakerfree;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class SettingsPage extends PreferenceActivity {
	
	boolean consentInfoUpdated = false;
    AdView adView = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_settings);
		// The file name must be set before the preferences are inflated, so that they read and
		// write that file and not the default one.
		getPreferenceManager().setSharedPreferencesName(C.NAME_PREFERENCES);
		addPreferencesFromResource(R.xml.settings);		
		MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.id_ad_app));
		adView = (AdView)findViewById(R.id.adView);
		if(internetAccessed()) {
			// request non-personalized ads
    		Bundle extras = new Bundle();
    		// The "npa" extra set to "1" asks for non-personalized ads.
    		extras.putString("npa", "1");  
    		AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
		    adView.loadAd(adRequest);				
		}
		else {
	    	adView.setVisibility(View.GONE);
		}
		// The settings XML must declare a preference with key "pref_privacy", or findPreference
		// returns null here.
		findPreference("pref_privacy").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
		    @Override
		    public boolean onPreferenceClick(Preference preference) {
		        Intent viewIntent =  new Intent(getApplicationContext(), PolicyPage.class);
		        startActivity(viewIntent);
		        return true;
		    }

		});
	}
	
	@Override
	protected void onDestroy() {
		// Destroys the banner ad together with the activity.
		adView.destroy();
		super.onDestroy();
	}
	
	boolean internetAccessed() {
		boolean connected = false;
		ConnectivityManager conMgr = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNet = conMgr.getActiveNetworkInfo();
		// With no active network this stays false, and a network that is still connecting counts
		// as connected.
		if(activeNet != null) {
			connected = activeNet.isConnectedOrConnecting();
		}
		return connected;
	}
	
	boolean consentSendIsNeeded() {

		String[] publisherIds = {getResources().getString(R.string.id_publisher)};

		ConsentInformation consentInformation =	ConsentInformation.getInstance(this);
			consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
			@Override
			public void onConsentInfoUpdated(ConsentStatus consentStatus) {
	    		consentInfoUpdated = true;
			}
			@Override
			public void onFailedToUpdateConsentInfo(String errorDescription) {
	    		consentInfoUpdated = false;
			}
		});
		// Returns before the update callback runs, so the answer comes from the consent
		// information already held.
		return ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown();
	}
    
}
