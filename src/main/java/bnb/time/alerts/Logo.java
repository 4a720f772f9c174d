/*
 * Runs the launch sequence. It asks for READ_PHONE_STATE on Android 6.0 and above, creates two
 * notification channels once, and sends the user to Login while no serial exists. Otherwise it
 * fetches an FCM token and fades the views in. After 1.5 s the timer starts a server version check
 * on a background WW thread and fades the views out. The check's handler routes by result code:
 * error toast, retry, close dialog, store update, consent screen, or success. Success stores the
 * account data, may first show a server notice via get_notice, and then opens Setting. isRun and
 * retry_count are shared by both server handlers.
 */
package bnb.time.alerts;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import bnb.Time_alerts.R;

import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import common.BB;
import common.Call_Appstore;
import common.Dialog_Custom;
import common.Serial;
import common.WW;

import java.util.List;

public class Logo extends Activity
{
	private static final int RC_SIGN_IN = 100;
	/**
	 * Set false in onDestroy; both server-response handlers ignore any message that arrives
	 * afterwards.
	 */
	boolean isRun = true;
	String serial;
	String uuid;
	String gcm_regId;

	ImageView img_logo;
	TextView tv_message;
	TextView tv_music;

	SignInButton Google_Login;
	private FirebaseAuth mAuth;
	private GoogleApiClient mGoogleApiClient;

	//API23 권한 선택 리스너
    PermissionListener permissionlistener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {

			// Restarting this activity runs onCreate again, where the permission check now passes
			// and the normal start path runs.
			Intent intent = new Intent(Logo.this, Logo.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
		}

        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {

			Dialog_Custom dialog = new Dialog_Custom(Logo.this);
			dialog.title = getString(R.string.string17);
			dialog.message = getString(R.string.string18);
			dialog.left = getString(R.string.ok);
			dialog.right = getString(R.string.no);
			dialog.show(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch(v.getId()){
						case R.id.btn_left :
							dialog.dismiss();
							Permisstion_Check();        // 권한 재요청
							break;
						case R.id.btn_right :
						// The exit button is treated the same as refusing: a toast is shown and
						// the activity closes.
						case R.id.btn_exit :
							BB.Toast(Logo.this, getString(R.string.string19));
							finish();
							break;
					}
				}
			});
        }
    };


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// FLAG_SECURE keeps this window out of screenshots and screen recordings.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(R.layout.a_logo);

		// Below API 23, permissions are granted at install time, so the runtime check only applies
		// from Android 6.0 (M).
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
			Permisstion_Check();
		}else {

			SharedPreferences prefs = getSharedPreferences("bnb", MODE_PRIVATE);


			// 알림 채널 최초 1회 생성
			if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && prefs.getBoolean("need_noti_channel", true)) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("need_noti_channel", false);
				editor.commit();

				//#region 유저정의 알림채널

				NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

				NotificationChannel channel = new NotificationChannel("Notice", getString(R.string.string14), NotificationManager.IMPORTANCE_HIGH);

				channel.setDescription(getString(R.string.string15));
				channel.enableLights(true);
				channel.setLightColor(Color.GREEN);
				channel.enableVibration(false);
				channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
				channel.setShowBadge(false);
				notificationManager.createNotificationChannel(channel);


				// IMPORTANCE_NONE means notifications on the "Alarm" channel are blocked unless
				// the user raises its importance in settings.
				NotificationChannel channel2 = new NotificationChannel("Alarm", getString(R.string.str99), NotificationManager.IMPORTANCE_NONE);

				channel2.setDescription(getString(R.string.str100));
				channel2.enableLights(true);
				channel2.setLightColor(Color.GREEN);
				channel2.enableVibration(false);
				channel2.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
				channel2.setShowBadge(false);
				notificationManager.createNotificationChannel(channel2);

				//#endregion

			}


			serial = Serial.get_Serial(getApplicationContext());
			uuid = BB.get_uuid(getApplicationContext());
			// Without a serial, the user goes to Login, which returns here after the Google
			// sign-in screen.
			if (serial == null) {

				startActivity(new Intent(this, Login.class));
				finish();

			} else {
				// 안드로이드 시작
				img_logo = findViewById(R.id.img_logo);
				tv_message = findViewById(R.id.tv_message);
				tv_music = findViewById(R.id.tv_music);

				// The token must exist before the version check, which sends it as "fcm". The
				// timer is started only on success, so on failure the screen stays on the error
				// text and goes no further.
				FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
					@Override
					public void onComplete(@NonNull Task<InstanceIdResult> task) {

						// FCM 정상적으로 발급된 경우
						if (task.isSuccessful()) {

							gcm_regId = task.getResult().getToken();
							tv_message.setVisibility(View.GONE);

							// After 1500 ms, the timer message calls getVersion and starts the
							// fade-out while the request runs.
							timer.sendEmptyMessageDelayed(0, 1500);
							Animation_Visible();
						}
						// FCM 발급 실패
						else {
							tv_message.setText("getInstanceId failed : " + task.getException());
						}
					}
				});

			}
		}
	}









	
    
	//region 메타 정보

	/**
	 * foreground 시작
	 */
	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences.Editor editor = getSharedPreferences("bnb", MODE_PRIVATE).edit();
		// Stores, for example, "Logo onResume": the local class name plus the method named by the
		// first stack frame.
		editor.putString("activity", this.getLocalClassName() + " " + new Exception().getStackTrace()[0].getMethodName());
		editor.commit();
	}

	/**
	 * foreground 종료
	 */
	@Override
	public void onPause() {
		super.onPause();
		SharedPreferences.Editor editor = getSharedPreferences("bnb", MODE_PRIVATE).edit();
		editor.putString("activity", this.getLocalClassName() + " " + new Exception().getStackTrace()[0].getMethodName());
		editor.commit();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isRun = false;
		// Removes a pending timer message so getVersion is not started after the activity is gone.
		timer.removeMessages(0);
	}
	//endregion 메타 정보






    // region //api23 권한체크 후 logo
    private void Permisstion_Check(){
    	// The rationale text is an HTML string resource, converted with Html.fromHtml before
    	// display.
    	TedPermission.with(this)
                .setPermissionListener(permissionlistener)
                .setRationaleMessage(Html.fromHtml(getString(R.string.string16)))
                .setPermissions(Manifest.permission.READ_PHONE_STATE)
                .check();
    }
    // endregion







    // region //에니메이션
    Handler timer = new Handler(new Handler.Callback() {
    	 // Reacts the same to any message: the server request starts first, then the fade-out
    	 // plays while the request is in flight.
    	 public boolean handleMessage(Message msg) {
    		 // 버전 확인
    		 getVersion();
    		 
    		 //버전체크가 완료되기 전에 미리 에니메이션을 실행
    		 Animation_Gone();
    		 
    	     return true;
    	   }
    	});
    
	// Animation 시작 Visible
	private void Animation_Visible() {
		Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha_in);
		img_logo.startAnimation(anim);
		tv_message.startAnimation(anim);
		tv_music.startAnimation(anim);
	}

	// Animation 끝내기
	private void Animation_Gone() {
		// 에니메이션 뷰 변경
		Animation anim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.alpha_out);
		// The listener sets the views to GONE once alpha_out ends, so they stay hidden after the
		// animation finishes.
		anim.setAnimationListener(anim_listener);

		img_logo.startAnimation(anim);
		tv_message.startAnimation(anim);
		tv_music.startAnimation(anim);
	}

	// 에니메이션 리스너
	Animation.AnimationListener anim_listener = new Animation.AnimationListener() {
        public void onAnimationEnd(Animation animation) 
        {
        	img_logo.setVisibility(View.GONE);
        	tv_message.setVisibility(View.GONE);
        	tv_music.setVisibility(View.GONE);
        }
        public void onAnimationRepeat(Animation animation) {}
        public void onAnimationStart(Animation animation) {}
	};
    // endregion
    
	
	

	
	/**
	 * 최신 버전 확인
	 */
	private void getVersion(){
		// Created on the main thread, because getVersion is called from the timer handler and from
		// this handler itself. Responses posted by the WW thread are therefore handled on the UI
		// thread.
		Handler mHandler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {

				// 종료되었다면 핸들러 스킵
				if(!isRun)
					return true;
				
				switch(msg.what){
				case -1 : 
					// Code -1 only shows the first returned token as a toast; the screen does not
					// move on.
					BB.Toast(getApplicationContext(), BB.db2app(msg.obj)[0]);
					break;
					
				case WW.NOT_CONNET :
					
					// 네트웍 연결 실패 시 일정 횟수 이상 재시도 안함
					if(retry_count++ > 3){
						Dialog_Custom dialog = new Dialog_Custom(Logo.this);
						dialog.title = getString(R.string.app_name);
						dialog.message = getString(R.string.connect_fail_network);
						dialog.left = getString(R.string.confirm);
						dialog.show(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								finish();
							}
						});
					}
					else
						getVersion();
					break;
					
				case -3 :
					String[] tokens = BB.db2app(msg.obj);
					Dialog_Custom dialog2 = new Dialog_Custom(Logo.this);
					dialog2.title = getString(R.string.app_name);
					// For code -3, the first token from the server is shown as the dialog message;
					// confirming closes the app.
					dialog2.message = tokens[0];
					dialog2.left = getString(R.string.confirm);
					dialog2.show(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
					break;

				case -4 :
					Dialog_Custom dialog3 = new Dialog_Custom(Logo.this);
					dialog3.title = getString(R.string.go_update);
					dialog3.message = getString(R.string.new_version_message);
					dialog3.left = getString(R.string.go_update);
					dialog3.show(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opens the store page for the update, then closes this screen.
							Call_Appstore.call(Logo.this);
							finish();
						}
					});
					break;
					
				// 동의서 확인
				case -5 :
					Intent intent = new Intent(Logo.this, Agree.class);
					// The FCM token is handed to Agree, because this activity finishes right after
					// starting it.
					intent.putExtra("gcm_regId", gcm_regId);
					startActivity(intent);
					
					finish();
					overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
					break;
					
				case WW.SUCCESE : 
					String[] tokens2 = BB.db2app(msg.obj);
					
					// 로컬 데이터 업데이트
					SharedPreferences.Editor editor = getSharedPreferences("bnb", MODE_PRIVATE).edit();
					// Token layout on success: [0] account, [1] point, which must be a numeric
					// string for parseInt, [2] r_code, and an optional [3] notice index.
					editor.putString("account", tokens2[0]);
					editor.putInt("point", Integer.parseInt(tokens2[1]));
					editor.putString("r_code", tokens2[2]);
					editor.commit();
					
					// The notice is fetched only when a fourth token exists, is set, and differs
					// from the stored "notice" value. For example, stored "12" with server "12"
					// goes straight to Setting, while server "13" fetches and shows the notice
					// first.
					if(tokens2.length > 3 && BB.isSet(tokens2[3]) && !tokens2[3].equals(getSharedPreferences("bnb", MODE_PRIVATE).getString("notice", null))) get_notice(tokens2[3]);
					else goto_next_activity();
					break;
				}
				return true;
			}
		});
    	
    	// 서버와의 통신쓰레드 생성, 실행
		WW ww = new WW(mHandler, getString(R.string.version));
		ww.add("serial", serial);
		ww.add("fcm", gcm_regId);
		ww.add("uuid", BB.encode(uuid));
		ww.add("market", APP_Information.MARKET);
		ww.add("version", APP_Information.VERSION);
		ww.setDaemon(true);
		ww.start();
    }
	/**
	 * Shared by getVersion and get_notice, so failures during the notice request keep counting
	 * from where the version check stopped.
	 */
	int retry_count = 0;
	
	
	/**
	 * 다음 액티비티로 이동
	 */
	private void goto_next_activity(){

		// 세팅화면으로 이동
		Intent intent = new Intent(this, Setting.class);
		startActivity(intent);
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}
	
	// 공지 데이터 반환
	private void get_notice(final String notice_idx){

		// Like getVersion's handler, it runs on the main thread and drops messages once isRun is
		// false.
		Handler mHandler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {

				if(!isRun)
					return true;
				
				switch(msg.what){
				case WW.NOT_CONNET :
					// When retries run out, the notice is skipped and the user moves on to Setting
					// without a dialog.
					if(retry_count++ > 3){
						goto_next_activity();
					}
					else
						get_notice(notice_idx);
					break;
					
				case WW.SUCCESE :
					String[] tokens = BB.db2app(msg.obj);
					
					Dialog_Custom dialog = new Dialog_Custom(Logo.this);
					// The notice title and body come from tokens 3 and 4. The body is HTML,
					// converted to plain text for the dialog.
					dialog.title = tokens[3];
					dialog.message = BB.fromHtml(tokens[4]).toString();
					dialog.left = getString(R.string.string27);
					dialog.right = getString(R.string.confirm);
					dialog.show(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							switch(v.getId()){
								case R.id.btn_left :
									// Only the left button stores notice_idx, so that notice is
									// not shown on later launches. The right button just
									// continues.
									SharedPreferences.Editor editor = getSharedPreferences("bnb", MODE_PRIVATE).edit();
									editor.putString("notice", notice_idx);
									editor.commit();
									break;
								case R.id.btn_right :
									break;
							}
							// Both buttons lead to Setting after the choice is handled.
							goto_next_activity();
							dialog.dismiss();
						}
					});
					
					break;
				}
				return true;
			}
		});
		
		WW ww = new WW(mHandler, getString(R.string.notice_get));
		ww.add("notice_idx", notice_idx);
		ww.setDaemon(true);
		ww.start();
	}
}



/*
버전 확인 로직

case 자료
-1 실패, -2 네트웍연결 실패
-3 db연결,자료반환 실패, -4 신규버전 알림
-5 동의서 표시 필요

1 로그인 성공


버전 로직

[-3 db연결,자료반환 실패]
- 닫기 버튼, 앱 종료


[-4 신규버전 알림]
- 업데이트, 스토어 페이지로 이동

[-5 동의서 표시 필요]
- 동의서 화면 표시

정상 버전 어플 (1 로그인 성공)
- 계정 정보 저장 후 세팅화면으로 이동

 */
