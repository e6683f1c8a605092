/*
 * Shows the settings screen built from R.xml.prefs and wires up its share entry. Tapping that
 * entry opens a chooser that sends a fixed promotional text, with a subject taken from resources.
 * The activity listens for shared preference changes from onCreate until onDestroy, but its change
 * and dismiss callbacks do nothing. onActivityResult handles a text-to-speech data check: on a
 * pass it shows a toast, and otherwise it tries to launch the data installer.
 */
package com.dravilix.phonenamelockscreen;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

/**
 * Class used to provide a Preference Activity for globally and programmatically
 * changing the applications settings.
 *
 */
public class PreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, DialogInterface.OnDismissListener {

	public static final String PREF_SETTINGS_KEY = "settings_key";
	/**
	 * Request code matched in onActivityResult; it must equal the code used by whatever request
	 * starts the TTS check.
	 */
	private static final int CHECK_TTS_AVAILABILITY = 100;
	
	private String NO_TTS_AVAILABLE = "'SpeechSynthesis Data Installer' is not available on your system, you may have to install it manually yourself. You may also be able to install it my going to the 'Home Screen' then (Menu -> Settings -> Voice Input & output -> Text-to-speech settings)";
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		this.addPreferencesFromResource(R.xml.prefs);

		final Preference sharePref;
		// Unregistered in onDestroy, so keep the two calls paired.
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		// The share key must exist in R.xml.prefs, because the result is used below without a null
		// check.
		sharePref = findPreference(getString(R.string.share));
		sharePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				String shareMsg = "Hey there Im using Photo Name Lock Screen! download it from play store and enjoy https://play.google.com/store/apps/details?id="+"com.dravilix.phonenamelockscreen";
				String shareSub = getString(R.string.sharesub_text);
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/html");
				// This flag keeps the chosen share app out of this task when the task is reset
				// from the launcher.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSub);
				intent.putExtra(Intent.EXTRA_TEXT, shareMsg);
				// Wrapping the intent in a chooser asks the user each time instead of going
				// straight to a default app.
				PreferencesActivity.this.startActivity(Intent.createChooser(intent, "How do you want to share?"));
				return true;
			}
		});
		
		findPreference(getString(R.string.enable));
		// Returning false rejects any value change, so the share entry never stores a value.
		sharePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return false;
			}
		});
	}

	/**
	 * Handles the result of the TTS data check.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results for other request codes are ignored.
		if (requestCode == CHECK_TTS_AVAILABILITY) {
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				Toast.makeText(this, "Text-To-Speach Available on you device", Toast.LENGTH_LONG).show();
			} else {
				// missing data, install it
				try
				{
					final Intent installIntent = new Intent();
					installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
					startActivity(installIntent);
				}
				catch (final Exception ex)
				{
					ex.printStackTrace();
				}

			}
		}
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see android.content.SharedPreferences.OnSharedPreferenceChangeListener#onSharedPreferenceChanged(android.content.SharedPreferences, java.lang.String)
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}

	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnDismissListener#onDismiss(android.content.DialogInterface)
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
	}



}
