/*
 * Opens the settings activity and drives its preference list as a user would: tap() finds an
 * entry's row by key and clicks it, and pick() then clicks a row in the dialog that opens. LISTS
 * pairs each picture-list key with the preference class the screen must build and its row count,
 * and BOXES pairs each check box with its default. The tests check the set of entries, what each
 * dialog row shows and stores, that a pick reaches a running WallpaperHost through the shared
 * preferences file, the policy page, and the ad request with and without a network.
 */
package com.brivetro.screenspeakerfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The settings screen as the wallpaper picker's Settings button opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsPageTest {
    /**
     * Each row holds key, expected preference class and expected number of entries; tap() looks
     * rows up by key, so the order here is not used for lookup.
     */
    private static final Object[][] LISTS = {
        {"pref_theme", ModelSubpage.class, 9}, {"pref_speaker_count", CompositionSubpage.class, 3},
        {"pref_background", MaterialSubpage.class, 8}, {"pref_speaker", SpeakerDiaphragmSubpage.class, 8},
        {"pref_speaker_figuration", SpeakerHolderSubpage.class, 9}, {"pref_tweeter", TweeterDiaphragmSubpage.class, 8},
        {"pref_tweeter_figuration", TweeterHolderSubpage.class, 9}, {"pref_wave_color", WaveColorSubpage.class, 5},
        {"pref_beq", SpectrumHarmonicsColorSubpage.class, 9}, {"pref_beq_opacity", SpectrumOpacitySubpage.class, 6},
        {"pref_beq_dash", SpectrumStyleSubpage.class, 2}, {"pref_beq_top", SpectrumCapsBehaviorSubpage.class, 2},
        {"pref_beq_top_speed", SpectrumCapsFallingSubpage.class, 4},
        {"pref_beq_top_color", SpectrumCapsColorSubpage.class, 9},
    };
    /**
     * Each row holds a key and the default it must show and store before anything else is written.
     */
    private static final Object[][] BOXES = {
        {"pref_speaker_wave", false}, {"pref_speaker_vibro", true}, {"pref_no_music_enable", true},
        {"pref_beq_enable", true}, {"pref_beq_no_music_enable", true},
    };

    /**
     * The named preferences file the screen and the wallpaper both read, so values written here
     * reach both.
     */
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences(C.NAME_PREFERENCES, 0);

    private static SettingsPage open() {
        return Robolectric.buildActivity(SettingsPage.class).setup().get();
    }

    /** Taps the entry in the screen's list, as a user does. */
    private static void tap(SettingsPage page, String key) {
        PreferenceScreen screen = page.getPreferenceScreen();
        ListView list = page.getListView();
        // Walks the top-level screen and uses the preference's index as the list position, which
        // holds only while entries sit directly in the list in adapter order; a key that is not
        // found fails with the key as the message.
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            if (screen.getPreference(i).getKey().equals(key)) {
                // Builds the row view from the adapter, because performItemClick needs a view for
                // the clicked position.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError(key);
    }

    private static View row(AlertDialog dialog, int position) {
        ListView rows = dialog.getListView();
        return rows.getAdapter().getView(position, null, rows);
    }

    private static AlertDialog pick(SettingsPage page, String key, int position) {
        tap(page, key);
        // The dialog the tap opened is the latest one Robolectric recorded.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        row(dialog, position).performClick();
        return dialog;
    }

    @Test
    public void theScreenListsEveryEntryInItsFile() {
        SettingsPage page = open();
        PreferenceScreen screen = page.getPreferenceScreen();
        // Every list and every box plus the privacy entry, with nothing else on the screen.
        assertEquals(LISTS.length + BOXES.length + 1, screen.getPreferenceCount());
        assertEquals(screen.getPreferenceCount(), page.getListView().getAdapter().getCount());
        for (Object[] list : LISTS) {
            Preference preference = page.findPreference((String) list[0]);
            assertEquals(list[1], preference.getClass());
            assertEquals(C.NAME_PREFERENCES, preference.getPreferenceManager().getSharedPreferencesName());
        }
        for (Object[] box : BOXES) {
            CheckBoxPreference preference = (CheckBoxPreference) page.findPreference((String) box[0]);
            assertEquals(box[0].toString(), box[1], preference.isChecked());
            // Reads the stored value with the opposite default, so the check passes only if the
            // default was written to the file: for pref_speaker_wave an absent key would read true
            // and fail.
            assertEquals(box[1], prefs.getBoolean((String) box[0], !(Boolean) box[1]));
        }
        assertNotNull(page.findPreference("pref_privacy"));
    }

    @Test
    public void eachPictureListShowsItsRowsAndStoresTheTappedPosition() {
        for (Object[] list : LISTS) {
            String key = (String) list[0];
            int size = (Integer) list[2];
            // Storing "1" first makes row 1 the one that must show as selected below.
            prefs.edit().putString(key, "1").commit();
            SettingsPage page = open();
            ListPreference preference = (ListPreference) page.findPreference(key);
            tap(page, key);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ListAdapter rows = dialog.getListView().getAdapter();
            assertEquals(key, size, rows.getCount());
            assertEquals(key, size, preference.getEntryValues().length);
            for (int i = 0; i < size; i++) {
                View row = row(dialog, i);
                assertEquals(key, preference.getEntries()[i], ((TextView) row.findViewById(R.id.tvListItemName)).getText());
                assertNotNull(key + i, ((ImageView) row.findViewById(R.id.ivListItemPict)).getDrawable());
                // Only the stored position's radio button is checked, and only its state label is
                // visible.
                assertEquals(key + i, i == 1, ((RadioButton) row.findViewById(R.id.rbListItemState)).isChecked());
                assertEquals(key + i, i == 1, row.findViewById(R.id.tvListItemState).getVisibility() == View.VISIBLE);
            }
            // Tapping the last row, row 8 of 9 for pref_theme, must store "8" and close the
            // dialog.
            row(dialog, size - 1).performClick();
            assertEquals(key, String.valueOf(size - 1), prefs.getString(key, null));
            assertFalse(key, dialog.isShowing());
        }
    }

    @Test
    public void aPickReachesTheRunningWallpaperAndAModelWritesItsPreset() {
        // The wallpaper runs first so the pick arrives while its engine is live and drawing.
        WallpaperHost wallpaper = new WallpaperHost();
        wallpaper.run(50);
        SettingsPage page = open();
        pick(page, "pref_speaker_count", 2);
        // A pick only flags the engine; the new composition takes effect on the next frame, which
        // also clears the flag.
        assertTrue(wallpaper.service.pref_engine_reinit);
        wallpaper.run(10);
        assertEquals(SpeakerService.COMPOSITION_TWEETER_AND_SPEAKER, wallpaper.service.composition);
        assertFalse(wallpaper.service.pref_engine_reinit);

        // Picking model row 7 writes its preset into other lists' keys, background "4" and
        // spectrum colour "1", which the service reads as numbers on its next frame.
        pick(page, "pref_theme", 7);
        assertEquals("4", prefs.getString("pref_background", null));
        assertEquals("1", prefs.getString("pref_beq", null));
        wallpaper.run(10);
        assertEquals(4, wallpaper.service.pref_background);
        assertEquals(1, wallpaper.service.pref_beq);
    }

    @Test
    public void thePrivacyEntryOpensThePolicyPage() {
        SettingsPage page = open();
        tap(page, "pref_privacy");
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(PolicyPage.class.getName(), intent.getComponent().getClassName());
        PolicyPage policy = Robolectric.buildActivity(PolicyPage.class, intent).setup().get();
        View content = ((ViewGroup) policy.findViewById(android.R.id.content)).getChildAt(0);
        // The policy text is expected as the first child of the layout's root view.
        TextView text = (TextView) ((ViewGroup) content).getChildAt(0);
        assertEquals(policy.getString(R.string.text_policy), text.getText().toString());
    }

    @Test
    public void theBannerAsksForNonPersonalisedAdsOnlyWithANetwork() {
        AdView banner = (AdView) open().findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Reads the request and its extras from the ad view's private fields; npa "1" in the AdMob
        // adapter's extras asks for non-personalised ads.
        Object request = ReflectionHelpers.getField(banner, "request");
        Map<Class<?>, Bundle> extras = ReflectionHelpers.getField(request, "extras");
        assertEquals("1", extras.get(AdMobAdapter.class).getString("npa"));

        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the banner must be hidden and no request made at all.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        banner = (AdView) open().findViewById(R.id.adView);
        assertEquals(View.GONE, banner.getVisibility());
        assertNull(ReflectionHelpers.getField(banner, "request"));
    }
}
