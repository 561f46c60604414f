/*
 * Listens for the device-storage-low broadcast and shows a one-button warning dialog, then clears
 * a flag so the same receiver object shows it no more than once.
 */
package com.brarelia.newsappcommon.application;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.brarelia.newsappcommon.instrumentation.NBCLog;

public class DeviceStorageLowReceiver extends BroadcastReceiver {

	/**
	 * Starts true; the first matching broadcast sets it false, and nothing here sets it back.
	 */
	private boolean showLowMemory = true;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_DEVICE_STORAGE_LOW) && showLowMemory) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
		    builder.setMessage("The internal storage is low, please fix this by clearing cache and/or uninstall apps.")
		           .setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
		               @Override
		               public void onClick(DialogInterface dialog, int id) {
		            	   // Any exception from dismissing is logged as a warning instead of
		            	   // escaping the click handler.
		            	   try {
		            		   dialog.dismiss();
		            	   } catch (Exception e) {
		            		   NBCLog.w("DEBUG", "", e);
		            	   }
		               }
		           });
		    AlertDialog alertDialog = builder.create();
		    alertDialog.show();
		    // Only warn once per receiver instance
		    showLowMemory = false;
		}
	}

}
