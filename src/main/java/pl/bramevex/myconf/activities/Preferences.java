/*
 * Builds the settings screen from the preferences XML resource, which includes the server_url
 * entry the network calls read.
 */
package pl.bramevex.myconf.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import pl.bramevex.myconf.R;

/**
 * The app's settings: the server address.
 */
public class Preferences extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
