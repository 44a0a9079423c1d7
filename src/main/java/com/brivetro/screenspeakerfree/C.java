/*
 * Holds the name of the shared preferences file that SettingsPage uses for its preferences.
 */
package com.brivetro.screenspeakerfree;

public class C {
	public final static String NAME_PREFERENCES = "com.brivetro.screenspeakerfree2";
}
