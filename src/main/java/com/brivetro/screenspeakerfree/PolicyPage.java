/*
 * An activity that only displays the page_policy layout, opened from the privacy preference in
 * SettingsPage.
 */
package com.brivetro.screenspeakerfree;

import android.app.Activity;
import android.os.Bundle;

public class PolicyPage extends Activity {
	 @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.page_policy);
	 }
}
