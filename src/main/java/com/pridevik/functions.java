/*
 * Helpers shared by the activity and receiver: ending the app's own process by pid, and mapping a
 * variant number to a six-value minfree string.
 */
package com.pridevik;

import android.view.View;

public class functions {
	
	public void exitApp(View v){
    	android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	// lowmemorykiller minfree thresholds for the chosen variant
	public String getStringPages(int var){
		String result; 
		// Cases 0, 4 and any other value, negatives included, give the same string; cases 1 to 3
		// give larger values as the number rises.
		switch(var){
		case 0:
			result="1536,2048,4096,5120,13312,13312";
			break;
		case 1:
			result="256,512,768,1024,1280,1536";
			break;
		case 2:
			result="512,1024,1536,2048,2560,3072";
			break;
		case 3:
			result="1024,1536,2048,2560,3072,3584";
			break;
		case 4:
			result="1536,2048,4096,5120,13312,13312";
			break;

		default:
			result="1536,2048,4096,5120,13312,13312";
		}
			return result;		
	}

}
