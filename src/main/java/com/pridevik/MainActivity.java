/*
 * Shows the settings screen built from the settings XML resource and listens for changes in the
 * package-named preferences store, so that the appState checkbox summary always shows on or off.
 * At creation it starts su once to see whether a root shell can be launched. The sendbc button
 * broadcasts the action that onBoot treats as a manual request to apply the chosen values, and the
 * exitapp button ends the process.
 */
package com.pridevik;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.io.OutputStream;

public class MainActivity extends PreferenceActivity implements OnSharedPreferenceChangeListener {
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	addPreferencesFromResource(R.xml.settings);  
    	Context context = getApplicationContext();

    	// Same store name that onBoot reads, so the receiver sees what this screen saves.
    	SharedPreferences settings = getSharedPreferences(context.getPackageName()+"_preferences", MODE_PRIVATE);
    	settings.registerOnSharedPreferenceChangeListener(this);
    	
    	Log.d("tag", "Try to get root..............");
		Process p;
		try {
			// Nothing is written to the shell; the launch only shows whether su can be started,
			// and an IOException means it could not.
			p = Runtime.getRuntime().exec("su");
			OutputStream os = p.getOutputStream();
			os.flush();
			os.close();
		} catch (IOException e) {
			Log.d("tag", "NOT ROOTED..........................");
			e.printStackTrace();
		}
    }
    
    public void sendbc(View v){
    	Intent i = new Intent("my.bc.bc");
		sendBroadcast(i);
    }
    
    public void exitapp(View v){
    	new functions().exitApp(v);
    }

	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
        Log.d("tag", "onsharedchange..............");
        // Only appState updates the screen; other keys such as variantVal are just logged, and the
        // cast expects a checkbox under that key.
        if (key.equals("appState")) {
            CheckBoxPreference checkBox = (CheckBoxPreference) getPreferenceScreen().findPreference(key);
            if (checkBox.isChecked()) {
            	checkBox.setSummary(R.string.app_state_on);
            } else {
            	checkBox.setSummary(R.string.app_state_off);
            }
        }		
	}
}
