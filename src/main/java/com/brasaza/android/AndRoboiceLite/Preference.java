/*
 * Shows the settings screen from an XML resource and keeps the sample-rate and save-path summaries
 * in step with stored values. It also offers static getters and setters that read and write the
 * same default shared preferences, needing only a Context. onCreate looks up the two entries.
 * onResume registers this activity as change listener and fills both summaries, and onPause
 * unregisters it, so summaries update live only while the screen is visible.
 */
package com.brasaza.android.AndRoboiceLite;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class Preference extends PreferenceActivity
                        implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * The summary shows the stored path after this prefix, e.g. a stored "rec" shows as
     * "[SDCARD]/rec".
     */
    private static final String SUMMARY_SAVEPATH_SDCARD = "[SDCARD]/";

    private ListPreference mSampleRate;
    private EditTextPreference mSavePath;
	
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    	addPreferencesFromResource(R.xml.preference);

        mSampleRate = (ListPreference)findPreference(getString(R.string.pref_key_sample_freqency));
        mSavePath = (EditTextPreference)findPreference(getString(R.string.pref_key_save_path));
    }
    
    @Override
    protected void onResume() {
        super.onResume();
       	getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // Summaries are refreshed on every resume because values may have changed while no
        // listener was registered.
        mSampleRate.setSummary(getRecSampleRate(getApplicationContext())+"Hz");
        mSavePath.setSummary(SUMMARY_SAVEPATH_SDCARD + getSavePath(getApplicationContext()));
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                    String key) {
        // Only the two keys with summaries are handled and other keys are ignored; e.g. a new
        // value "22050" shows as "22050Hz".
        if(key.equals(getString(R.string.pref_key_sample_freqency))) {
        	mSampleRate.setSummary( sharedPreferences.getString(key,
        			                    getString(R.string.pref_sample_freqency_default)) + "Hz");
        }

        if(key.equals(getString(R.string.pref_key_save_path))) {
            mSavePath.setSummary(SUMMARY_SAVEPATH_SDCARD + getSavePath(getApplicationContext()));
        }
    }

	public static int getLastBootVersionCode(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns 0 when nothing has been stored yet, so callers can treat 0 as no earlier start
		// recorded.
		return sp.getInt(context.getString(R.string.pref_key_last_boot_version_code),0);
	}

	public static void setLastBootVersionCode(Context context, int versionCode){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(context.getString(R.string.pref_key_last_boot_version_code),versionCode);
        // commit writes synchronously, so the value is saved before this method returns.
        editor.commit();
	}

	public static int getRecSampleRate(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String s = sp.getString(
				context.getString(R.string.pref_key_sample_freqency),
				context.getString(R.string.pref_sample_freqency_default));
		// Integer.valueOf throws NumberFormatException if the stored string, or the default
		// resource, is not a decimal integer.
		return Integer.valueOf(s);
	}

	public static void setRecSampleRate(Context context, int sampleRate){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // stored as a string, as getRecSampleRate and the ListPreference read it
        editor.putString(context.getString(R.string.pref_key_sample_freqency),String.valueOf(sampleRate));
        editor.commit();
	}
	
	
	public static String getSavePath(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String s = sp.getString(
				context.getString(R.string.pref_key_save_path),
				context.getString(R.string.pref_save_path_default));
		// The raw stored string, or the default resource, is returned without any check of its
		// form.
		return s;
	}
	
}
