/*
 * Guides the user to a system screen: btn_battery opens the main settings screen, then hands
 * BB.noti a Clock_Broadcast intent plus text built from four string resources. btn_menu closes
 * with a fade.
 */
package bnb.time.alerts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import bnb.Time_alerts.R;

import common.BB;

public class Battery_Savemode extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.battery_savemode);
	}



	@Override
	public void onPause() {
		super.onPause();
	}

	public void btn_battery(View v)
	{
		Intent intent = new Intent("android.settings.SETTINGS");
		startActivityForResult(intent, 0);

		// reminder notification describing the setting to change
		intent = new Intent(Battery_Savemode.this, Clock_Broadcast.class);
		// The action is a fixed string; message and title each join two resources with two spaces.
		intent.setAction("no data");
		String msg = getString(R.string.str197) + "  " +getString(R.string.str198);
		String title = getString(R.string.str199) + "  " +getString(R.string.str200);
		BB.noti(getApplicationContext(), intent, null, "Notice" , msg , title ,  0, 88);
	}

	public void btn_menu(View v) {
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}
}
