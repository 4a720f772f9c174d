/*
 * Settings screen of the alert app, which opens only when a serial is stored and otherwise starts
 * Login and closes. onCreate loads the voice on/off choice from the "bnb" preferences and shows or
 * hides the li03 section to match. onPause writes that choice back and reschedules the next hourly
 * alarm through BB, and onResume refreshes the point total. Buttons start the sub-screens that
 * edit the other preferences. On the back key, get_pref_settings gathers those preferences into
 * fields, and save_setting hands them, with the serial and device details, to a background WW
 * thread.
 */
package bnb.time.alerts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import bnb.Time_alerts.R;

import common.BB;
import common.Call_Appstore;
import common.Dialog_Custom;
import common.Loading_Dialog;
import common.Pog;
import common.Serial;
import common.WW;

import java.text.NumberFormat;

public class Setting extends Activity
{
	

	/**
	 * radio0 means voice on and radio1 means voice off. Only these two are bound here, and
	 * radio0's checked state is what onPause stores as voice_enable.
	 */
	RadioButton radio0,radio1,radio2,radio3;
	String txt_week,serial,recommand_code;
	/**
	 * Only get_pref_settings fills ring_mode, volume, vib_time and vib_mute_option, along with
	 * txt_week, txt_times and voice_version. save_setting must therefore run after it, as
	 * onKeyDown does.
	 */
	int ring_mode,volume,vib_time,vib_mute_option;
	boolean pre_sound_setting;
	AudioManager am;
	int StreamType;
	int currVol;
	int star;
	ImageView img_star;
	boolean is_media;
	
	
	Dialog dialog=null;
	
	boolean voice_enable;

	Vibrator vibrator;
	
	/**
	 * Stays true below SDK 23, because onCreate queries the battery optimization exemption only
	 * from 23 up. In that case save_setting sends white_list as 1.
	 */
	boolean isWhiteListing=true;
	
	int []star_id={
			R.drawable.star0,
			R.drawable.star1,
			R.drawable.star2,
			R.drawable.star3,
			R.drawable.star4,
			R.drawable.star5
			};
	
	Loading_Dialog loading_dialog=new Loading_Dialog(this);
	
	LinearLayout li03;
	
	/**
	 * Shared by both voice radios. Choosing voice on shows li03 and choosing off hides it, which
	 * keeps the section in step with the choice the same way onCreate does at start.
	 */
	View.OnClickListener voice_radio_listener=new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v) {
			switch (v.getId()){
			case R.id.radio0: li03.setVisibility(View.VISIBLE);break;
			case R.id.radio1: li03.setVisibility(View.GONE);break;
			}
		}
	};
	
	/**
	 * One flag per weekday and one per hour of the day. get_pref_settings refills both arrays from
	 * preferences and turns each into a comma-separated string of 1s and 0s.
	 */
	boolean []week=new boolean[7];
	boolean []times=new boolean[24];
	String txt_times;
	
	
	//고급음 버전 저장
	int []advenced_voice_version=new int [24];
	/**
	 * Holds either the single stored voice_version number or, when that number is 999, the 24
	 * per-hour values joined by commas. Built in get_pref_settings.
	 */
	String voice_version;
	
	
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);
		BB.save_time_log(getApplicationContext(),"sett");		
		
		
	
		// Without a stored serial, Login is started and this screen closes. The return skips all
		// view and preference setup below.
		serial=Serial.get_Serial(getApplicationContext());
		if(serial==null)
		{
			
			Intent intent=new Intent(this,Login.class);
			startActivity(intent);
			this.finish();
			return;
		}

		
	
		//check 
		radio0=(RadioButton)this.findViewById(R.id.radio0);
		radio1=(RadioButton)this.findViewById(R.id.radio1);
		
		// li03 is the section whose visibility follows the voice choice, both here at start and in
		// voice_radio_listener.
		li03=(LinearLayout)this.findViewById(R.id.li03);
		
	
		img_star=(ImageView)this.findViewById(R.id.img_star);
		
		radio0.setOnClickListener(voice_radio_listener);
		radio1.setOnClickListener(voice_radio_listener);
		
		
		
		//sharedpreferences
		SharedPreferences pref=this.getSharedPreferences("bnb", MODE_PRIVATE);
		// Voice defaults to enabled when never saved. Both radios are set explicitly, and li03 is
		// shown or hidden to match, just as a click would do.
		voice_enable=pref.getBoolean("voice_enable", true);
		
		if(voice_enable)
		{
			radio0.setChecked(true);
			radio1.setChecked(false);
			li03.setVisibility(View.VISIBLE);
		}else
		{
			radio0.setChecked(false);
			radio1.setChecked(true);
			li03.setVisibility(View.GONE);
		}
		
		
		//play_sound
		am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		StreamType = AudioManager.STREAM_NOTIFICATION;
	    // currVol records the notification stream's volume at the moment the screen opens.
	    currVol=am.getStreamVolume(StreamType);
	    
	    //안드로이드 6.0이상의 경우 배터리 최적화 예외 여부 확인
      	if (Build.VERSION.SDK_INT >= 23) 
    	{
    		String packageName = getPackageName();
    	    PowerManager pw=(PowerManager) getSystemService(Context.POWER_SERVICE);
    	    // Asks whether the app is exempt from battery optimizations. The result reaches the
    	    // server as white_list in save_setting.
    	    isWhiteListing=pw.isIgnoringBatteryOptimizations(packageName);
    	    
    		Pog.Log("isWhiteListing = "+isWhiteListing);
    	}
    	
    	
    	
    	// Loads the stored recommendation code, or null if none has been saved.
    	recommand_code=pref.getString("r_code", null);
		
	}

	/**
	 * Shows the stored "point" value (0 if absent) in tv_point with the default locale's digit
	 * grouping. For example, 12345 becomes "12,345" in an English locale. It is called from
	 * onResume, so the total updates after the user returns from the shop.
	 */
	private void draw_point()
	{
		SharedPreferences pref=this.getSharedPreferences("bnb", MODE_PRIVATE);
		int temp_point=pref.getInt("point", 0);
		
		 NumberFormat nf = NumberFormat.getInstance();
		 
		 TextView tv_point=(TextView)this.findViewById(R.id.tv_point);
		 
		 tv_point.setText(nf.format(temp_point));
	}
	

	//포인트 상점
	public void btn_shop(View v)
	{
		// Like the other sub-screen buttons, this starts its screen with a fade and keeps Setting
		// on the stack. Returning therefore lands here again, and onResume redraws the points.
		Intent intent=new Intent(this,Point_Shop.class);
		startActivity(intent);
		this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
		
	}
	
	//시간설정
	public void btn_time_setting(View v)
	{
		Intent intent = new Intent(this, Time_Select.class);
		startActivity(intent);
		this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}
	
	//배태리
	public void btn_battery(View v)
	{
		Intent intent = new Intent(this, Battery_Optimizition.class);
		startActivity(intent);
		this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}
	
    //세이버 배터리
	public void btn_battery_savemode(View v)
	{
		Intent intent = new Intent(this, Battery_Savemode.class);
		startActivity(intent);
		this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}
   
	
	public void btn_sound_select(View v)
	{
		Intent intent=new Intent(this, Sound_Select.class);
		startActivity(intent);
		this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}
	
	//무음모드 설정
	public void btn_vib_mute(View v)		
	{
		Intent intent=new Intent(this, Vib_Mute.class);
		startActivity(intent);
		this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}
	
	public void btn_volume(View v)
	{
		Intent intent = new Intent(this, Sound_Vib_Volume.class);
		startActivity(intent);
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}
	
	

	//추천하기
	public void btn_recommander(View v)
	{
		// Builds a plain-text share: the app name is the subject, and the body is str93 plus the
		// store link from Call_Appstore.link. createChooser lets the user pick the target app.
		Intent it = new Intent(Intent.ACTION_SEND);
		
		it.setType("text/plain");
		it.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.app_name));
		it.putExtra(Intent.EXTRA_TEXT, "\n\n"+getString(R.string.str93)
				+"\n\n"+getString(R.string.str105) + ": " +Call_Appstore.link(this));
		startActivity(Intent.createChooser(it, getString(R.string.recommander01)));
	}
	
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Pog.Log("onDestroy");
	}

	public void onPause() {
		super.onPause();
		Pog.Log("onPause");

		// Runs each time the screen leaves the foreground. It reschedules the next hourly alarm
		// and saves the voice choice, so changes take effect without a save button. commit writes
		// synchronously before onPause returns.
		BB.set_next_hour_alarm(getApplicationContext());
		
		  SharedPreferences pref=this.getSharedPreferences("bnb", MODE_PRIVATE);
		   SharedPreferences.Editor editor=pref.edit();
		  
		 editor.putBoolean("voice_enable", this.radio0.isChecked());
		 editor.commit();

	}
	
	public void btn_menu(View v)
	{
		// Unlike the sub-screen buttons, this finishes Setting after starting Menu, so going back
		// from Menu does not return here.
		Intent intent=new Intent(this,Menu.class);
		startActivity(intent);
		this.finish();
	}
	
	

    public void onResume() {
		super.onResume();
		draw_point();
	}
    
    
    private void update()
    {
    	// Shows a non-cancelable dialog. Its Update button opens the store through Call_Appstore
    	// and then closes this screen.
    	android.content.DialogInterface.OnClickListener  listener=new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				if(which==DialogInterface.BUTTON_POSITIVE)
				{
					Call_Appstore.call(Setting.this);
					
					 finish();
				}
				 
			}
		};
		
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name))
		.setMessage("New Version")
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton("Update", listener)	
		.setCancelable(false).show();
    }
    
    private void notice(String notice_txt)
    {
    	
    	// Shows the given text in a non-cancelable dialog whose only button closes this screen.
    	android.content.DialogInterface.OnClickListener  listener=new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				if(which==DialogInterface.BUTTON_POSITIVE)
				{
					
					 finish();
				}
				 
			}
		};
		
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name) )
		.setMessage(notice_txt)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton("확인(ok)", listener)	
		.setCancelable(false).show();
    }
    

	
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Handles only the back key on press. Every other key, and the back key after handling,
		// returns false.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK: 

                	// Preferences are reloaded first, so ring_mode and vib_mute_option reflect
                	// what the sub-screens last saved.
                	get_pref_settings();
                	
                	// In normal ringer mode the screen just closes. Otherwise, with
                	// vib_mute_option 0, a dialog asks the user: its left button opens Vib_Mute
                	// and its right button closes this screen. Any other option closes the screen
                	// at once.
                	if(ring_mode==AudioManager.RINGER_MODE_NORMAL)
                	{
                		this.finish();
                	}else{
                		
                		
                		if(vib_mute_option==0)
                		{
                			
                			//dialog ..
                			 final Dialog_Custom dialog_custom = new Dialog_Custom(Setting.this);
             				
             				dialog_custom.title = getString(R.string.app_name);
             				dialog_custom.message = getString(R.string.str144);
             				dialog_custom.left = getString(R.string.ok);
             				dialog_custom.right = getString(R.string.no);
             				dialog_custom.cancel_able = true;
             				
             				dialog_custom.show(new View.OnClickListener() {

             					@Override
             					public void onClick(View v) {
             						if (v.getId() == R.id.btn_left) {
             							Intent it = new Intent(Setting.this, Vib_Mute.class);
             							startActivity(it);
             						} else {
             							Setting.this.finish();
             						}
             						dialog_custom.dismiss();
             					}
             					
             				});
                			
                			
                		}else
                		{
                			this.finish();
                		}
                	}
                	
                	
                	// Runs on every back press in every branch, before the dialog is answered, so
                	// the values sent are the ones read above.
                	save_setting();
                	return false;
                    
            }

        }
		return false;
		    	
	}
	
	
	/**
	 * Packs the fields filled by get_pref_settings into a WW, built with the save_setting string
	 * resource and the handler below. WW is started as a daemon thread, so it does not keep the
	 * process alive. Note that pre_sound_setting goes as the text "true" or "false", while weeks
	 * and times use 1 and 0.
	 */
	public void save_setting()
	{
		
		Handler handle = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {

				switch (msg.what) {
					case 0:

						break;

				}

				return true;
			}
		});

		int white_list=isWhiteListing?1:0;
		
		// Produces a value such as "Model:brand model / SDK:33" from the device's build fields.
		String device="Model:"+Build.BRAND+" "+Build.MODEL+" / SDK:"+Build.VERSION.SDK_INT;
		WW ww=new WW(handle,getString(R.string.save_setting));
		ww.add("serial",serial);
		ww.add("ring_mode",ring_mode);
		ww.add("white_list",white_list);
		ww.add("voice_version",""+voice_version);
		ww.add("volume",""+volume);
		ww.add("vib_time",""+vib_time);
		ww.add("vib_mute_option",""+vib_mute_option);
		ww.add("pre_sound_setting",""+pre_sound_setting);
		ww.add("weeks",txt_week);
		ww.add("times",txt_times);
		ww.add("device",device);
		ww.setDaemon(true);
		ww.start();
	}
	
	
	/**
	 * Reads the ringer mode from AudioManager and everything else from the "bnb" preferences. The
	 * defaults are the same ones the sub-screens use: volume 3, vib_time 0, vib_mute_option 1 and
	 * pre_sound_setting true.
	 */
	private void get_pref_settings()
	{
		AudioManager am = (AudioManager)this.getSystemService(AUDIO_SERVICE);
		ring_mode=am.getRingerMode();
		
		SharedPreferences pref=this.getSharedPreferences("bnb", MODE_PRIVATE);
	
		volume=pref.getInt("volume", 3);
		vib_time=pref.getInt("vib_time", 0);
		vib_mute_option=pref.getInt("vib_mute_option", 1);
		pre_sound_setting=pref.getBoolean("pre_sound_setting", true);
		
		week[0]=pref.getBoolean("week1", true);
		week[1]=pref.getBoolean("week2", true);
		week[2]=pref.getBoolean("week3", true);
		week[3]=pref.getBoolean("week4", true);
		week[4]=pref.getBoolean("week5", true);
		week[5]=pref.getBoolean("week6", true);
		week[6]=pref.getBoolean("week7", true);
		
		// Joins the seven flags with commas, then replaces true with 1 and false with 0. With all
		// days at their default this gives "1,1,1,1,1,1,1".
		txt_week=""+week[0];
		
		for(int a=1 ; a<week.length  ; a++)
		{
			txt_week+=	(","+week[a]);
		}
		txt_week=txt_week.replace("true", "1");
		txt_week=txt_week.replace("false", "0");
		
		
		// By default the 8th through 23rd entries (am08 to pm11) are on. An unsaved txt_times
		// therefore becomes seven 0s, sixteen 1s, then one 0.
		times[0]=pref.getBoolean("am01", false);
		times[1]=pref.getBoolean("am02", false);
		times[2]=pref.getBoolean("am03", false);
		times[3]=pref.getBoolean("am04", false);
		times[4]=pref.getBoolean("am05", false);
		times[5]=pref.getBoolean("am06", false);
		times[6]=pref.getBoolean("am07", false);
		times[7]=pref.getBoolean("am08", true);
		times[8]=pref.getBoolean("am09", true);
		times[9]=pref.getBoolean("am10", true);
		times[10]=pref.getBoolean("am11", true);
		times[11]=pref.getBoolean("am12", true);
		
		times[12]=pref.getBoolean("pm01",true);
		times[13]=pref.getBoolean("pm02",true);
		times[14]=pref.getBoolean("pm03",true);
		times[15]=pref.getBoolean("pm04",true);
		times[16]=pref.getBoolean("pm05",true);
		times[17]=pref.getBoolean("pm06",true);
		times[18]=pref.getBoolean("pm07",true);
		times[19]=pref.getBoolean("pm08",true);
		times[20]=pref.getBoolean("pm09",true);
		times[21]=pref.getBoolean("pm10",true);
		times[22]=pref.getBoolean("pm11",true);
		times[23]=pref.getBoolean("pm12",false);
	
		
		txt_times=""+times[0];
		
		for(int a=1 ; a<times.length  ; a++)
		{
			txt_times+=	(","+times[a]);
		}
		txt_times=txt_times.replace("true", "1");
		txt_times=txt_times.replace("false", "0");
		
	
		//고급 음성 설정
		
		int voice_version_temp=pref.getInt("voice_version",0);
		
		advenced_voice_version[0]=pref.getInt("advenced_voice_version1",0);
		advenced_voice_version[1]=pref.getInt("advenced_voice_version2",0);
		advenced_voice_version[2]=pref.getInt("advenced_voice_version3",0);
		advenced_voice_version[3]=pref.getInt("advenced_voice_version4",0);
		advenced_voice_version[4]=pref.getInt("advenced_voice_version5",0);
		advenced_voice_version[5]=pref.getInt("advenced_voice_version6",0);
		advenced_voice_version[6]=pref.getInt("advenced_voice_version7",0);
		advenced_voice_version[7]=pref.getInt("advenced_voice_version8",0);
		advenced_voice_version[8]=pref.getInt("advenced_voice_version9",0);
		advenced_voice_version[9]=pref.getInt("advenced_voice_version10",0);
		advenced_voice_version[10]=pref.getInt("advenced_voice_version11",0);
		advenced_voice_version[11]=pref.getInt("advenced_voice_version12",0);
		advenced_voice_version[12]=pref.getInt("advenced_voice_version13",0);
		advenced_voice_version[13]=pref.getInt("advenced_voice_version14",0);
		advenced_voice_version[14]=pref.getInt("advenced_voice_version15",0);
		advenced_voice_version[15]=pref.getInt("advenced_voice_version16",0);
		advenced_voice_version[16]=pref.getInt("advenced_voice_version17",0);
		advenced_voice_version[17]=pref.getInt("advenced_voice_version18",0);
		advenced_voice_version[18]=pref.getInt("advenced_voice_version19",0);
		advenced_voice_version[19]=pref.getInt("advenced_voice_version20",0);
		advenced_voice_version[20]=pref.getInt("advenced_voice_version21",0);
		advenced_voice_version[21]=pref.getInt("advenced_voice_version22",0);
		advenced_voice_version[22]=pref.getInt("advenced_voice_version23",0);
		advenced_voice_version[23]=pref.getInt("advenced_voice_version24",0);
		
		// A stored value of 999 selects the per-hour list: the 24 advanced values joined by
		// commas, such as "0,0,...,0" when none were saved. Any other number is sent unchanged.
		if (voice_version_temp==999)
		{
			
			voice_version=""+advenced_voice_version[0];
			
			for(int a=1 ; a<advenced_voice_version.length  ; a++)
			{
				voice_version+=	(","+advenced_voice_version[a]);
			}	
			
		}else{
			
			voice_version=""+voice_version_temp;
		}
		
	}
	
}
