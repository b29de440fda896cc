/*
 * Shows the app name followed by the installed version name in a plain text view. It needs no
 * congress session.
 */
package pl.bramevex.myconf.activities;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import pl.bramevex.myconf.R;

/**
 * The app's name and version.
 */
public class AboutView extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView about = new TextView(this);
        try {
            about.setText(getString(R.string.app_name) + " " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to the name alone when the package info can't be read.
            about.setText(R.string.app_name);
        }
        setContentView(about);
    }
}
