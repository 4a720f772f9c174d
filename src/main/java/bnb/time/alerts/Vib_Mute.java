/*
 * Lets the user pick one of four options, stored as 0 to 3 under vib_mute_option in the "bnb"
 * preferences. onCreate checks the stored option (default 1), and onPause writes the checked one
 * back. Setting reads this value on a back press and offers to open this screen when it is 0.
 */
package bnb.time.alerts;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;

import bnb.Time_alerts.R;

import common.Pog;

public class Vib_Mute extends Activity
{
	
	
	 Vibrator vibrator;
	 
	 public void onCreate (Bundle savedInstanceState)
	    {
	          super.onCreate(savedInstanceState);
	          requestWindowFeature(Window.FEATURE_NO_TITLE);
	          setContentView(R.layout.vib_mute);
	          
	          
	          radio0=(RadioButton)this.findViewById(R.id.radio0);
	          radio1=(RadioButton)this.findViewById(R.id.radio1);
	          radio2=(RadioButton)this.findViewById(R.id.radio2);
	          radio3=(RadioButton)this.findViewById(R.id.radio3);
	          
	    	  SharedPreferences pref=this.getSharedPreferences("bnb", MODE_PRIVATE);
	    	  
	    	  int vib_mute_option=pref.getInt("vib_mute_option", 1);
	    	  
	    	  // A stored value outside 0 to 3 leaves every radio unchecked.
	    	  switch(vib_mute_option)
	    	  {
	    	  case 0:radio0.setChecked(true);break;
	    	  case 1:radio1.setChecked(true);break;
	    	  case 2:radio2.setChecked(true);break;
	    	  case 3:radio3.setChecked(true);break;
	    	  }
	    	  
	    }
	 RadioButton radio0,radio1,radio2,radio3;
	 
	 public void onPause() {
			super.onPause();
			  
		    	  SharedPreferences pref=this.getSharedPreferences("bnb", MODE_PRIVATE);
		    	  SharedPreferences.Editor editor=pref.edit();
		    	  
		    	  // Each checked radio writes its number to the key. If none is checked, the key
		    	  // keeps its previous value. The log line reads the value back after commit.
		    	  if(radio0.isChecked()==true)editor.putInt("vib_mute_option", 0);
		    	  if(radio1.isChecked()==true)editor.putInt("vib_mute_option", 1);
		    	  if(radio2.isChecked()==true)editor.putInt("vib_mute_option", 2);
		    	  if(radio3.isChecked()==true)editor.putInt("vib_mute_option", 3);
		    	  
		    	  editor.commit();
		    	  
		    	  
		    	  Pog.Log("vib_mute_option:"+pref.getInt("vib_mute_option", 1));
			}

	 
	 public void btn_menu(View v)
		{
			this.finish();
			this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
			
		}
	
}
