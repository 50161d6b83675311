/*
 * Checks the settings screen and the values it stores. The first test opens Preference through the
 * SETTING menu item, starts it from the intent Main sent, and changes the sample rate and save
 * path to see the summaries follow. It then resumes Main, which must create the new save folder
 * under external storage. The second test writes and reads back the last boot version code through
 * Preference's static helpers.
 */
package com.brasaza.android.AndRoboiceLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class PreferenceTest extends AppTest {

	@Test
	public void summariesFollowTheSettingsAndMainUsesThemOnResume() throws Exception {
		start();
		select("SETTING");
		// Robolectric records the started activity instead of launching it, so the test builds
		// Preference itself from this intent.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Preference.class.getName(), intent.getComponent().getClassName());
		// Main is paused as it would be behind the settings screen, so the resume later takes the
		// path of a return from settings.
		app.pause();
		ActivityController<Preference> settings = Robolectric.buildActivity(Preference.class, intent).setup();
		Preference screen = settings.get();
		ListPreference rate = (ListPreference) screen.findPreference(screen.getString(R.string.pref_key_sample_freqency));
		EditTextPreference path = (EditTextPreference) screen.findPreference(screen.getString(R.string.pref_key_save_path));
		// The defaults: 8000Hz, and a path shown as [SDCARD] plus androboice.
		assertEquals("8000Hz", rate.getSummary());
		assertEquals("[SDCARD]/androboice", path.getSummary());

		rate.setValue("22050");
		path.setText("voices");
		// Idling the main looper runs anything posted by the changes before the summaries are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("22050Hz", rate.getSummary());
		assertEquals("[SDCARD]/voices", path.getSummary());

		settings.pause();
		app.resume();
		assertTrue(new File(Environment.getExternalStorageDirectory(), "voices").isDirectory());
	}

	@Test
	public void lastBootVersionCodeReadsBackAndIsZeroWhenNone() {
		Context context = RuntimeEnvironment.getApplication();
		// The value is zero when nothing has been stored yet.
		assertEquals(0, Preference.getLastBootVersionCode(context));
		Preference.setLastBootVersionCode(context, 7);
		assertEquals(7, Preference.getLastBootVersionCode(context));
	}
}
