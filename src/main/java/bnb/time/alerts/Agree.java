/*
 * Shows the terms text and, in registration mode, collects agreement plus an optional id before
 * sending account data. onCreate gathers into fields the email from the "bnb" preferences, the
 * current and old serials and the locale country, then picks the viewing or the registration
 * layout and calls get_Terms. Each WW thread reports back as a message to a Handler built on the
 * UI thread, which closes the loading dialog and branches on msg.what. Both request paths share
 * retry_count, so btn_ok resets it before create_account.
 */
package bnb.time.alerts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bnb.Time_alerts.R;

import com.tomergoldst.tooltips.ToolTip;
import com.tomergoldst.tooltips.ToolTipsManager;

import common.BB;
import common.Loading_Dialog;
import common.Pog;
import common.Serial;
import common.WW;

public class Agree  extends Activity {
	Dialog dialog = null;
	Loading_Dialog loading_dialog = new Loading_Dialog(this);
	String serial, old_serial, email, nation;
	View tootip = null;
	/**
	 * Two-step tooltip cycle: message 1 shows the tip anchored to check_agree inside root_layout
	 * and queues message 0 five seconds later; message 0 dismisses and hides it, then clears
	 * tootip.
	 */
	Handler tooltip_timer = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			ToolTipsManager tooltip_Manager = new ToolTipsManager();
			if(msg.what == 0) {
				tooltip_Manager.findAndDismiss(tootip);
				tootip.setVisibility(View.GONE);
				tootip.invalidate();
				tootip = null;
			}
			else {
				RelativeLayout root_layout = (RelativeLayout)findViewById(R.id.root_layout);
				CheckBox check_agree = (CheckBox)findViewById(R.id.check_agree);
				ToolTip.Builder tooltip_builder = new ToolTip.Builder(Agree.this, check_agree, root_layout, getString(R.string.str103), 1);
				tooltip_builder.setAlign(1);
				tooltip_builder.setGravity(0);
				tootip = tooltip_Manager.show(tooltip_builder.build());
				tooltip_timer.sendEmptyMessageDelayed(0, 5000);
			}
			return true;
		}
	});
	boolean is_regist;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// FLAG_SECURE blocks screenshots and display on non-secure outputs for this window.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(R.layout.agree);

		SharedPreferences prefs = getSharedPreferences("bnb", android.content.Context.MODE_PRIVATE);
		email = prefs.getString("email", null);

		serial = Serial.get_Serial(getApplicationContext());
		old_serial = test.get(Phone_Number_Util.getMyPhone(this));
		Pog.Log("old_serial:"+old_serial);
		nation = getApplicationContext().getResources().getConfiguration().locale.getCountry();

		Intent intent = getIntent();
		// A missing extra counts as registration mode, so only callers passing false get the
		// read-only view with a single confirm button and no tooltip.
		is_regist = intent.getBooleanExtra("is_regist", true);

		//약관을 보는 부분일 경우
		if(is_regist == false)
		{
			LinearLayout li_agree = (LinearLayout)findViewById(R.id.li_agree);
			Button btn_ok = (Button)findViewById(R.id.btn_ok);
			Button btn_no = (Button)findViewById(R.id.btn_no);
			TextView tv_title = (TextView)findViewById(R.id.tv_title);
			btn_ok.setText(getString(R.string.confirm));
			btn_no.setVisibility(View.GONE);
			li_agree.setVisibility(View.GONE);

			tv_title.setText(getString(R.string.str74));
			LinearLayout li_scroll = (LinearLayout)findViewById(R.id.li_scroll);
			// Weight 1 lets the scroll area fill the height freed by the hidden agreement row.
			li_scroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		else tooltip_timer.sendEmptyMessageDelayed(1, 1000);

		get_Terms();
	}
	
	int retry_count = 0;
	public void get_Terms()
	{
		Handler h = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				loading_dialog.closeDialog();
				switch(msg.what) {
                    case WW.SUCCESE:
                        // Only the first element of BB.db2app(msg.obj) becomes the terms body.
                        String content = BB.db2app(msg.obj)[0];
                        TextView body = (TextView)findViewById(R.id.tv_body);
                        body.setText(content);
                        break;
                    case WW.NOT_CONNET:	//통신문제
                        // Post-increment compares the old value: counts 0, 1 and 2 retry, so three
                        // retries follow the first failure and the fourth failure shows the toast.
                        if(retry_count++ < 3)
                            get_Terms();
                        else
                            Toast.makeText(getApplicationContext(), getString(R.string.connect_fail_network), Toast.LENGTH_SHORT).show();
                        break;
                    case -1:
                        loading_dialog.closeDialog();
                        BB.Toast(getApplicationContext(), BB.db2app(msg.obj)[0]);
                        break;
                }
				return true;
			}
		});
		// The dialog opens before the thread starts, and every message reaching the handler closes
		// it first.
		loading_dialog.showDialog();
		WW ww = new WW(h, getString(R.string.terms_get));
		ww .add("idx", "1");	
		// setDaemon must come before start, since Thread rejects it once running.
		ww.setDaemon(true);
		ww.start();

	}

	public void btn_ok(View v)
	{
		if(is_regist)
		{
			CheckBox check_agree = (CheckBox)findViewById(R.id.check_agree);
			// Without the tick the checkbox shakes, str214 is shown and no request is sent.
			if(check_agree.isChecked() == false)
			{
				Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake_once);
				check_agree.startAnimation(anim);
				BB.Toast(getApplicationContext(), getString(R.string.str214));
				return;
			}

			// Reset because failures in get_Terms may already have raised the shared counter.
			retry_count = 0;
			create_account();
		}
		else
		{
			finish();
		}
	}

	public void btn_cancel(View v)
	{
		finish();
	}

	public void create_account()
	{
		Handler h = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				loading_dialog.closeDialog();
				switch(msg.what) {
					case WW.SUCCESE:
						// Success moves on to Logo and finishes, so Back does not return to this
						// screen.
						Intent intent = new Intent(Agree.this, bnb.time.alerts.Logo.class);
						startActivity(intent);
						finish();
						break;

					case WW.NOT_CONNET:	//통신문제
						// Uses > 3, unlike get_Terms: failures at counts 0 to 3 retry, giving four
						// retries, and the fifth failure toasts and closes the screen.
						if(retry_count++ > 3) {
							BB.Toast(getApplicationContext(), getString(R.string.connect_fail_network));
							finish();
						}
						else
							create_account();
						break;

					case -3:	//미등록ID
						// The entered code is echoed in the toast, then the field is shaken and
						// cleared so it can be retyped.
						Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake_once);
						EditText et = (EditText) findViewById(R.id.et_id);
						String id = et.getText().toString();

						et.startAnimation(anim);
						et.setText("");
						BB.Toast(getApplicationContext(), id + "\n"+ getString(R.string.str215), Toast.LENGTH_LONG);

						break;

					case -1:
						BB.Toast(getApplicationContext(), BB.db2app(msg.obj)[0]);
						break;
				}
				return true;
			}
		});
		loading_dialog.showDialog();
		EditText et_id = (EditText)findViewById(R.id.et_id);
		String code = et_id.getText().toString();
		// Whatever BB.isEmpty treats as empty is sent as an empty string.
		if(BB.isEmpty(code)) code = "";

		WW ww = new WW(h, getString(R.string.create_account));
		ww.add("serial", serial);
		ww.add("old_serial", old_serial);
		// email is still null here when the preference was never saved; it passes through
		// BB.encode before being added.
		ww.add("email", BB.encode(email));
		ww.add("nation", nation);
		ww.add("r_code", code);
		ww.setDaemon(true);
		ww.start();
	}
}
