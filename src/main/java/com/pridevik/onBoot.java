/*
 * Applies the chosen minfree variant through a root shell whenever it receives a broadcast. It
 * reads variantVal, defaulting to "2", and appState, defaulting to true, from the same store the
 * settings screen uses. The "my.bc.bc" action from the settings button applies the values even
 * when appState is off, shows a confirmation and leaves the process running. Any other action
 * applies them only when appState is on and then kills the process.
 */
package com.pridevik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.OutputStream;

public class onBoot extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
    	SharedPreferences settings = context.getSharedPreferences(context.getPackageName()+"_preferences", Context.MODE_PRIVATE);
    	// The stored value is kept as a string, so a value that is not a number throws
    	// NumberFormatException here.
    	int variant = Integer.valueOf(settings.getString("variantVal", "2"));
    	Boolean appState = settings.getBoolean("appState", true);
    	Boolean isFromBroadcast = false;
    	
        Log.d("tag", "Receiving intent action: action is "+intent+"............");
        Log.d("tag", "Intent action is = "+intent.getAction()+"............");
        
        if (intent.getAction().equals("my.bc.bc")) {
        	Log.d("tag", "if(intent.getAction().equals(my.bc.bc))............");
        	appState = true;
        	isFromBroadcast = true;
        }
		if(appState){
			Log.d("tag", "appState is On. Try to get root..............");

	        // For variant 1 this builds echo "256,512,768,1024,1280,1536" >
	        // /sys/module/lowmemorykiller/parameters/minfree, with a newline so the shell runs it.
	        String echo = "echo \"" + new functions().getStringPages(variant) + "\" > /sys/module/lowmemorykiller/parameters/minfree\n\r";

	        
			OutputStream os;
			if (isFromBroadcast)
				Toast.makeText(context, R.string.set_success, 2000).show();
			try {
				Process p = Runtime.getRuntime().exec("su");
				os = p.getOutputStream();
				os.write(echo.getBytes());

				os.flush();
				os.close();
			} catch (IOException e) {
				// Reached for both boot and manual runs when su cannot be started or written to.
				Toast.makeText(context, R.string.no_root, 2000).show();
				e.printStackTrace();
			}
		}

		Log.d("tag", "Bytes wrote. Flush & exit..............");
		// Only non-manual runs end the process, so a manual apply from the settings screen keeps
		// the app alive.
		if (!isFromBroadcast)
			new functions().exitApp(null);
	}
}
