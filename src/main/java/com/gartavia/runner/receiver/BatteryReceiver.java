/*
 * Receives battery broadcasts and tests the intent's action against the battery okay, low and
 * changed actions in three separate checks, so at most one of them matches.
 */
package com.gartavia.runner.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BatteryReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (Intent.ACTION_BATTERY_OKAY.equals(intent.getAction())){
			
		}
		
		if (Intent.ACTION_BATTERY_LOW.equals(intent.getAction())){
			
		}
		
		if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())){
			
		}
		
		
	}
	
	
}
