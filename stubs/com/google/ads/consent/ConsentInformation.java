// Stand-in for the Google consent SDK, which no registry here serves: with no consent server to ask,
// every update fails and the user's location stays unknown.
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
    private static ConsentInformation instance;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        listener.onFailedToUpdateConsentInfo("no consent server in this stand-in");
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
