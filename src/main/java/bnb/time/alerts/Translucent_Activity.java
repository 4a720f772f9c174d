/*
 * Shows the translucent layout and calls finish in onCreate, so the screen closes as soon as it
 * starts. handle also calls finish for any message it receives.
 */
package bnb.time.alerts;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import bnb.Time_alerts.R;

public class Translucent_Activity extends Activity
{
       public void onCreate (Bundle savedInstanceState)
       {
              super.onCreate(savedInstanceState);
              requestWindowFeature(Window.FEATURE_NO_TITLE);
              setContentView(R.layout.translucent_activity);
              finish();
       }
       
       Handler handle = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				finish();
			}
		};
}
