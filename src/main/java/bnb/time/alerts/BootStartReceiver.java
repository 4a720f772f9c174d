/*
 * Logs every received broadcast action and, on boot completion, calls BB.set_next_hour_alarm.
 */
package bnb.time.alerts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import common.BB;
import common.Pog;

public class BootStartReceiver extends BroadcastReceiver {

	Context context;
	Intent intent;

	@Override
	public void onReceive(Context context, Intent intent) {

		Pog.Log("BootStartReceiver"+ " : "+ intent.getAction());
		this.context = context;
		this.intent = intent;

		// The constant-first equals tolerates a null action; other actions are only logged.
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			BB.set_next_hour_alarm(context);			
		}
	}
}
