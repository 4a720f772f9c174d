/*
 * A point shop screen that shows the stored point balance, lets the user share a referral code or
 * send a feedback mail, and starts a purchase for one of several point packages. Each package
 * button first asks for confirmation in a dialog. Init_InApp then hands the device serial and an
 * item index to a WW object, and the reply comes back through a Handler. On success,
 * Call_Purchase_Activity opens InAppHeart with the reply values. Persistent state lives in the
 * "bnb" SharedPreferences: point, sex, r_code and nickname are read there, and the resume and
 * pause callbacks write the "activity" key there.
 */
package bnb.time.alerts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import bnb.Time_alerts.R;

import common.BB;
import common.Call_Appstore;
import common.Dialog_Custom;
import common.Loading_Dialog;
import common.Serial;
import common.WW;

import java.text.NumberFormat;
import java.util.Locale;

import telrozo.InAppHeart;

public class Point_Shop extends Activity {

	/**
	 * Bound in onCreate and refreshed from the stored point value on every onResume, so a balance
	 * changed while another screen was in front shows on return.
	 */
	TextView tv_point;

	String serial ;
	/**
	 * Read once in onCreate with "0" as the default. The 5000, 10000, 20000 and event dialogs add
	 * an extra line only when it equals "0".
	 */
	String sex;
	/**
	 * One dialog shared by every purchase attempt: it is shown at the start of each Init_InApp
	 * call, including each retry, and dismissed in the handler on final failure or on success.
	 */
	Loading_Dialog loading_dialog = new Loading_Dialog(Point_Shop.this);
	
 	boolean is_pause=false;
	
 	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.point_shop);

		// Without a serial no request can carry it, so the user gets a toast and is sent to Logo.
		// The return stops the rest of onCreate, leaving tv_point and sex unset.
		serial = Serial.get_Serial(getApplicationContext()); 
		if(serial==null)
		{
			BB.Toast(getApplicationContext(), getString(R.string.string01));
			startActivity(new Intent(Point_Shop.this,Logo.class));
			finish();
			return;
		}
		
		tv_point = (TextView)  findViewById(R.id.tv_point);
		SharedPreferences settings = getSharedPreferences("bnb", MODE_PRIVATE);  
		sex = settings.getString("sex", "0"); 
	

		TextView tv_origin_price2  = (TextView)  findViewById(R.id.tv_origin_price2);  
		TextView tv_origin_price3  = (TextView)  findViewById(R.id.tv_origin_price3);  
		TextView tv_origin_price4  = (TextView)  findViewById(R.id.tv_origin_price4);  
		TextView tv_origin_price5  = (TextView)  findViewById(R.id.tv_origin_price5);  
		TextView tv_origin_price6  = (TextView)  findViewById(R.id.tv_origin_price6);  

		TextView tv_origin_price_2000  = (TextView)  findViewById(R.id.tv_origin_price_2000);  
		TextView tv_origin_price_4000  = (TextView)  findViewById(R.id.tv_origin_price_4000);  
		
		// OR-ing the flag keeps the view's existing paint flags and adds strike-through, so the
		// original prices render crossed out.
		tv_origin_price2.setPaintFlags(tv_origin_price2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		tv_origin_price3.setPaintFlags(tv_origin_price3.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		tv_origin_price4.setPaintFlags(tv_origin_price4.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		tv_origin_price5.setPaintFlags(tv_origin_price5.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		tv_origin_price6.setPaintFlags(tv_origin_price6.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	
		tv_origin_price_2000.setPaintFlags(tv_origin_price6.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); 
		tv_origin_price_4000.setPaintFlags(tv_origin_price6.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); 
	}


	/**
	 * Reads the point count from preferences, with 0 if it was never stored. It is formatted with
	 * the default locale's grouping; for example 12345 becomes "12,345" in a US locale.
	 */
	private void draw_point()
	{
		SharedPreferences settings = getSharedPreferences("bnb", MODE_PRIVATE);  
        int point = settings.getInt("point", 0); 

		
		NumberFormat nf = NumberFormat.getInstance();
		tv_point.setText(""+ nf.format(point));
	}
	 
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Redrawn here rather than only in onCreate, so the balance is current whenever the screen
		// comes back to the front.
		draw_point(); 

		is_pause=false;                    
		// remember the current activity and lifecycle method
		SharedPreferences settings = getSharedPreferences("bnb", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Element 0 of a fresh exception's stack trace is the method that created it, so the
		// stored value is the local class name, a space and "onResume". commit writes
		// synchronously before returning.
		editor.putString("activity", this.getLocalClassName()+" "+ new Exception().getStackTrace()[0].getMethodName());
		editor.commit();
		
	}
	 
	
	@Override
    public void onPause()
    {
        super.onPause();
        is_pause=true;
        // remember the current activity and lifecycle method
        SharedPreferences settings = getSharedPreferences("bnb", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Same record as in onResume, here ending in "onPause", so the last stored value tells
        // which of the two callbacks ran last.
        editor.putString("activity", this.getLocalClassName()+" "+ new Exception().getStackTrace()[0].getMethodName());
        editor.commit();
        
    }
	@Override
    public void onDestroy()
    {
        super.onDestroy();
       
    }
 	
 
	/**
	 * Shows the referral code in a dialog. The left button opens a share chooser with a plain-text
	 * message holding the code and the store link from Call_Appstore.link, and either button
	 * dismisses the dialog. A missing code reads as the literal string "null".
	 */
	public void btn_recommander(View v)
	{
		SharedPreferences settings = getSharedPreferences("bnb", MODE_PRIVATE);  
		final String r_code = settings.getString("r_code", "null");
		
		final Dialog_Custom dialog = new Dialog_Custom(this);
		dialog.title = getString(R.string.app_name);
		dialog.sub_title = getString(R.string.str209,r_code);
		dialog.message = getString(R.string.str210);
		dialog.left = getString(R.string.str207);
		dialog.right = getString(R.string.cancel);
		
		dialog.show(new OnClickListener() 
		{
			@Override
			public void onClick(View view)
			{
				if (view.getId() == R.id.btn_left)
				{
					Intent intent = new Intent(Intent.ACTION_SEND);
				    intent.setType("text/plain");
				    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
				    intent.putExtra(Intent.EXTRA_TEXT, 
				    		getString(R.string.str93)+"\n\n"+
				    		getString(R.string.str211,r_code)+"\n\n"+
				    		getString(R.string.str105)+": "+Call_Appstore.link(Point_Shop.this));
				    startActivity(Intent.createChooser(intent, getString(R.string.recommander01)));
				}
				
				dialog.dismiss();
			}
		});
		
		
	}
	/**
	 * Opens an email chooser addressed to the support address. The body lists locale, network
	 * operator, brand and model, version numbers and nickname, followed by a divider and blank
	 * lines.
	 */
	public void btn_email(View v)
	{
		
		SharedPreferences settings = getSharedPreferences("bnb", MODE_PRIVATE);  
		String nickname = settings.getString("nickname", ""); 
		
		// Stays 0 if the package lookup throws, so the body then reports Apk Version:0.
		int versionCode=0;
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		Locale locale    = getResources().getConfiguration().locale;
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

		String Country_Language = "\nLocation:"+locale.getCountry()+"-"+locale.getLanguage();
		String Network_Operator = "\nNetwork Operator:" + telephonyManager.getNetworkOperatorName();
		String Model = "\nModel:"+android.os.Build.BRAND+" "+android.os.Build.MODEL;
		String App_Version = "\nApp Version:56";
		String Apk_Version = "\nApk Version:"+versionCode;
		String Build_Version = "\nBuild Version:"+android.os.Build.VERSION.RELEASE;
		String DOWN_MARKET = "\nDown Market: Play Store";
		Build_Version += "\nSDK Version:"+android.os.Build.VERSION.SDK_INT;
		String Nickname = "\nNickname:"+nickname;

		
		String[] TO_EMAIL = {"support@mail.example"};
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_EMAIL, TO_EMAIL);
		intent.putExtra(Intent.EXTRA_TEXT,
							Country_Language
							+Network_Operator
							+Model
							+App_Version
							+Apk_Version
							+Build_Version
							+DOWN_MARKET
							+Nickname
							+"\n------------------------------\n"
							+"\n\n\n\n\n\n"
				);
		
		intent.putExtra(Intent.EXTRA_SUBJECT,   getString(R.string.app_name)+" feedback"         );
		// The message/rfc822 type narrows the chooser to apps that declare they handle mail
		// messages.
		intent.setType("message/rfc822");
		startActivity(Intent.createChooser(intent, "Email"));
		overridePendingTransition(R.anim.alpha_in,R.anim.alpha_out);
	}
	/**
	 * Opens Setting with the extra "menu" set to 4 and finishes this screen, so going back from
	 * Setting does not return here.
	 */
	public void btn_setting(View v)
	{
		Intent intent = new Intent(Point_Shop.this,Setting.class);
		intent.putExtra("menu", 4);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.alpha_in,R.anim.alpha_out);
	}
	
	
	/**
	 * Every package button follows the same pattern: a confirm dialog built from string106 with a
	 * hard-coded display amount and a label, then, on the left button, Init_InApp with the
	 * package's item index, here 0. The amount shown is only text; the item index is what the
	 * request carries.
	 */
	public void btn_500(View v)        
	{
		final Dialog_Custom dialog = new Dialog_Custom(this);
		dialog.title = getString(R.string.app_name);
		dialog.message =   ""+
				getString(R.string.string106,
							"130",
							getString(R.string.string102)
						)
				;
		dialog.left = getString(R.string.ok);
		dialog.right = getString(R.string.no);
		dialog.show(new OnClickListener() 
		{ 
			@Override
			public void onClick(View view)
			{
				if (view.getId() == R.id.btn_left)
				{
					Init_InApp(0);
				}
				
				dialog.dismiss();
			}
		});
	}
	
	
	/**
	 * Shows 525 and requests item 1 on confirm.
	 */
	public void btn_1000(View v)  
	{
		final Dialog_Custom dialog = new Dialog_Custom(this);
		dialog.title = getString(R.string.app_name);
		dialog.message =    ""+
				getString(R.string.string106,
								"525",
								getString(R.string.string100)
						)
			;
		dialog.left = getString(R.string.ok);
		dialog.right = getString(R.string.no);
		dialog.show(new OnClickListener() 
		{ 
			@Override
			public void onClick(View view)
			{
				if (view.getId() == R.id.btn_left)
				{
					Init_InApp(1);
				}
				
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Shows 2,300 and requests item 3 on confirm.
	 */
	public void btn_2000(View v)  
	{
		final Dialog_Custom dialog = new Dialog_Custom(this);
		dialog.title = getString(R.string.app_name);
		dialog.message =  ""+  
				getString(R.string.string106,
						"2,300",
						getString(R.string.str138)
						)
			;
		dialog.left = getString(R.string.ok);
		dialog.right = getString(R.string.no);
		dialog.show(new OnClickListener() 
		{ 
			@Override
			public void onClick(View view)
			{
				if (view.getId() == R.id.btn_left)
				{
					Init_InApp(3);
				}
				
				dialog.dismiss();
			}
		});
	}
	/**
	 * Shows 4,800 and requests item 4 on confirm.
	 */
	public void btn_4000(View v)  
	{
		final Dialog_Custom dialog = new Dialog_Custom(this);
		dialog.title = getString(R.string.app_name);
		dialog.message =    ""+
				getString(R.string.string106,
						"4,800" ,
						getString(R.string.str142)
						)
			;
		dialog.left = getString(R.string.ok);
		dialog.right = getString(R.string.no);
		dialog.show(new OnClickListener() 
		{ 
			@Override
			public void onClick(View view)
			{
				if (view.getId() == R.id.btn_left)
				{
					Init_InApp(4);
				}
				
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Shows 1,100 and requests item 2 on confirm.
	 */
	public void btn_3000(View v)  
	{
		final Dialog_Custom dialog = new Dialog_Custom(this);
		dialog.title = getString(R.string.app_name);
		dialog.message = ""+  getString(R.string.string106,
					"1,100",  
					getString(R.string.string96)
					)
		 ;
		dialog.left = getString(R.string.ok);
		dialog.right = getString(R.string.no);
		dialog.show(new OnClickListener() 
		{
			@Override
			public void onClick(View view)
			{ 
				if (view.getId() == R.id.btn_left)
				{
					Init_InApp(2);         
				}
				
				dialog.dismiss();
			} 
		});
	}
	
	
	
	/**
	 * Shows 5,750 and requests item 3 on confirm. When sex is "0", a further line from string107
	 * is appended to the message.
	 */
	public void btn_5000(View v)
	{
		String point_info = "";
		if("0".equals(sex)) point_info = "\n"+getString(R.string.string107);
		
		final Dialog_Custom dialog = new Dialog_Custom(this);
		dialog.title = getString(R.string.app_name);
		dialog.message = 
					getString(R.string.string106,
							"5,750",
							getString(R.string.string92)  
							)
					+point_info
			; 
		dialog.left = getString(R.string.ok);
		dialog.right = getString(R.string.no);
		dialog.show(new OnClickListener() 
		{
			@Override
			public void onClick(View view)
			{
				if (view.getId() == R.id.btn_left)
				{
					Init_InApp(3);
				}
				
				dialog.dismiss();
			}
		});
	}
	
	
	/**
	 * Shows 13,000 and requests item 4, with the string108 line appended when sex is "0".
	 */
	public void btn_10000(View v)
	{
		String point_info = "";
		if("0".equals(sex)) point_info = "\n"+getString(R.string.string108);
		
		final Dialog_Custom dialog = new Dialog_Custom(this);
		dialog.title = getString(R.string.app_name);
		dialog.message = 
	  getString(R.string.string106,
			  "13,000", 
			  getString(R.string.string88)
            )
            +point_info
			;
		dialog.left = getString(R.string.ok);
		dialog.right = getString(R.string.no);
		dialog.show(new OnClickListener() 
		{
			@Override
			public void onClick(View view)
			{
				if (view.getId() == R.id.btn_left)
				{
					Init_InApp(4);
				}
				
				dialog.dismiss();
			}
		});
	}
	
	
	/**
	 * Shows 30,000 and requests item 5, with the same string108 line appended when sex is "0".
	 */
	public void btn_20000(View v)
	{
		String point_info = "";
		if("0".equals(sex)) point_info = "\n"+getString(R.string.string108);
		
		final Dialog_Custom dialog = new Dialog_Custom(this);
		dialog.title = getString(R.string.app_name);
		dialog.message =  
	 getString(R.string.string106,
			    "30,000",
			    getString(R.string.string84)
            )
            +point_info
            ;  
		dialog.left = getString(R.string.ok);
		dialog.right = getString(R.string.no);
		dialog.show(new OnClickListener() 
		{
			@Override
			public void onClick(View view)
			{
				if (view.getId() == R.id.btn_left)
				{
					Init_InApp(5);
					 
				}
				
				dialog.dismiss();
			}
		});
	}
	 
	/**
	 * Event package: a heading from string159 sits above the usual confirm text showing 400. The
	 * string105 line is added when sex is "0", and item 6 is requested on confirm.
	 */
	public void btn_event01(View v)
	{
		String point_info = "";
		if("0".equals(sex)) point_info = "\n"+getString(R.string.string105);

		final Dialog_Custom dialog = new Dialog_Custom(this);
		dialog.title = getString(R.string.app_name);
		dialog.message = 
				getString(R.string.string159)
				+"\n\n"
				+getString(R.string.string106,
						"400",
						getString(R.string.string158)
						)
						+ point_info
					;
		dialog.left = getString(R.string.ok);
		dialog.right = getString(R.string.no);
		dialog.show(new OnClickListener() 
		{
			@Override
			public void onClick(View view)
			{
				if (view.getId() == R.id.btn_left)
				{
					Init_InApp(6);
				}
				
				dialog.dismiss();
			} 
		});
	}
	
	
	/**
	 * Counts failed replies over the life of this activity instance, across all items.
	 */
	int retry_Init_InApp=0; 


	/**
	 * Shows the loading dialog, then hands the serial and item index to a WW object together with
	 * a Handler, whose callback processes the reply. The Handler is built without a Looper
	 * argument, so it uses the calling thread's looper. When called from a button, its callback
	 * therefore runs on the UI thread.
	 */
	private void Init_InApp(int item)
    {
		Handler handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				
				// -2 means the request failed; retry a few times before giving up
				if(msg.what==WW.NOT_CONNET)
				{
					// Post-increment compares the old count. Failures seen with counts 0 to 3 each
					// retry, and the fifth failure in a row (count 4) shows the toast and stops. A
					// retry calls Init_InApp again, which builds a new Handler and shows the
					// loading dialog again.
					if(retry_Init_InApp++ > 3) 
					{
						Toast.makeText(Point_Shop.this, getString(R.string.connect_fail_network), Toast.LENGTH_SHORT).show();
 						loading_dialog.dismiss();
					}
					else Init_InApp(item);
					
				}
				else
				{
					// Any other what value is treated as success. It is passed on as the purchase
					// option and msg.obj as the key, so the reply must carry a String in obj or
					// the cast throws.
					Call_Purchase_Activity(item,msg.what, (String)msg.obj);
					loading_dialog.dismiss();
				}
				
				return true;
			}
		});
		

		loading_dialog.showDialog();
		
		
		// Request parameters are the serial read in onCreate and the chosen item index; the target
		// URL comes from a string resource.
		WW ww = new WW( handler,  getString(R.string.init_inapp_url));
    	ww.add("serial", serial);
    	ww.add("item", item);
    	ww.setDaemon(true);
    	ww.start();
		
    }
    /**
     * Starts InAppHeart with the item index under "item", the handler's what value under "date"
     * and its string under "value". These extra names must match what InAppHeart reads.
     */
    private void Call_Purchase_Activity(int item,int pay_list_bnb_option, String pay_list_bnb_inapp_key)
    {
		Intent intent = new Intent(Point_Shop.this,InAppHeart.class);	
		intent.putExtra("item", item);
		intent.putExtra("date",  pay_list_bnb_option);
		intent.putExtra("value",  pay_list_bnb_inapp_key);
		startActivity(intent);
		overridePendingTransition(R.anim.alpha_in,R.anim.alpha_out);
    }
     
 
	/**
	 * Finishes with a fade transition, returning to whichever screen started this one.
	 */
	public void btn_menu(View v)
	{
		finish();
		overridePendingTransition(R.anim.alpha_in,R.anim.alpha_out);
	}
	
	public void btn_heart(View v)
	{
	}
	
}
