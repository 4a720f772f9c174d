/*
 * Shows a fullscreen sign-in screen whose Google button starts the Google sign-in flow with
 * request code 999. A tooltip appears over that button one second after creation and is removed
 * five seconds later. When the sign-in screen returns, a successful result stores the account
 * email and a new random UUID in the "bnb" preferences. Success or failure, the screen then opens
 * Logo and finishes. The resume and pause callbacks record which screen and callback ran last
 * under the "activity" key.
 */
package bnb.time.alerts;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import bnb.Time_alerts.R;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.tomergoldst.tooltips.ToolTip;
import com.tomergoldst.tooltips.ToolTipsManager;

import common.Pog;
import common.Serial;

import java.util.UUID;

public class Login extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener{
	boolean isRun = true;
	String serial;
	String gcm_regId;

	ImageView img_logo;
	TextView tv_message;

	// Tooltip 출력하기
	View tootip = null;
	/**
	 * Drives the tooltip from the main thread by message code. Any non-zero code builds the
	 * tooltip, anchored to the Google_Login button inside root_layout, and queues code 0 for 5000
	 * ms later. Code 0 dismisses the tooltip, hides it and clears tootip. onCreate sends code 1
	 * after 1000 ms, so the tooltip shows at about 1 s and goes away at about 6 s.
	 */
	Handler tooltip_timer = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {

			ToolTipsManager mToolTipsManager = new ToolTipsManager();

			switch (msg.what) {
			case 0:
				mToolTipsManager.findAndDismiss(tootip);
				tootip.setVisibility(View.GONE);
				tootip.invalidate();
				tootip = null;
				break;

			default:
				RelativeLayout root_layout = findViewById(R.id.root_layout);
				View view = findViewById(R.id.Google_Login);

				ToolTip.Builder builder = new ToolTip.Builder(Login.this, view, root_layout, getString(R.string.str103), 0);
				builder.setAlign(1);
				builder.setGravity(0);
				tootip = mToolTipsManager.show(builder.build());

				tooltip_timer.sendEmptyMessageDelayed(0, 5000);

				break;
			}
			return true;
		}
	});


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.login);

		// 디바이스 고유번호 발급
		serial = Serial.get_Serial(this);

		// 타이틀 이미지, 아래 메시지
		img_logo = (ImageView)findViewById(R.id.img_logo);
		tv_message = (TextView)findViewById(R.id.tv_message);

		// 구글 로그인 설정
		google_login_setting();

		// 1초 후 툴팁 메시지 생성
		tooltip_timer.sendEmptyMessageDelayed(1, 1000);
	}







	// region 구글 로그인 관련

	private GoogleSignInClient mSignInClient;
	FirebaseAuth googleAuth;
	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// 결과 처리 (구글 로그인 화면에서 되돌아온 결과)
		if(requestCode == 999){

			Pog.Log("333");

			// 성공 실패가 반환됩니다.
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

			// 로그인 성공
			if(task.isSuccessful()){

				Pog.Log("444");
				// GoogleSignInAcount 객체에 구글 계정 정보가 담깁니다.
				GoogleSignInAccount account = task.getResult();

				Pog.Log("email " + account.getEmail());
				// A fresh UUID is made on every successful sign-in and replaces any UUID stored
				// earlier under "uuid".
				String uuid = UUID.randomUUID().toString();

				// 이메일, uuid 저장
				SharedPreferences.Editor editor = getSharedPreferences("bnb", MODE_PRIVATE).edit();
				editor.putString("email", account.getEmail());
				editor.putString("uuid", uuid);
				// commit writes synchronously, so the email and uuid are on disk before Logo
				// starts below.
				editor.commit();

			}

			// 로그인 실패 또는 취소
			else{
				Pog.Log("555");
				Pog.Log(task.getException() + "---");
			}

			// 다음 액티비티로 이동
			startActivity(new Intent(this, Logo.class));
			overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
			finish();
		}
	}


	// endregion








	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences.Editor editor = getSharedPreferences("bnb", MODE_PRIVATE).edit();
		// The first stack frame of a new Exception is the method that creates it. With
		// getLocalClassName this stores a value such as "Login onResume".
		editor.putString("activity", this.getLocalClassName() + " " + new Exception().getStackTrace()[0].getMethodName());
		editor.commit();
	}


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
		// Clears both pending tooltip codes so the handler does not call findViewById or touch
		// tootip after the activity is destroyed.
		tooltip_timer.removeMessages(0);
		tooltip_timer.removeMessages(1);
	}



	// region 구글 로그인 구현

	// 로그인 설정
	private void google_login_setting(){

		// 로그인 인증에 필요한 옵션 설정
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestIdToken(getString(R.string.default_web_client_id))
				.requestEmail()
				.build();

		// 위에서 옵션을 파라미터로 보내 로그인 인증 관리시켜주는 클래스 변수에 담습니다.
		mSignInClient = GoogleSignIn.getClient(this,gso);

		// 구글 로그인 인증을 진행 시켜주는 firebase의 클래스 변수를 선언합니다.
		googleAuth = FirebaseAuth.getInstance();

		// 구글 로그인 버튼 눌렀을 때의 설정
		SignInButton loginButton = (SignInButton) findViewById(R.id.Google_Login);
		// Each click asks the sign-in client for a new sign-in Intent; the result comes back
		// through onActivityResult with code 999.
		loginButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Pog.Log("222");

				// 구글 로그인 화면
				Intent signInIntent = mSignInClient.getSignInIntent();
				startActivityForResult(signInIntent, 999);

			}
		});

	}

	// endregion



	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

	}



	// 다음페이지 이동
	private void goto_next_activity(){

		// 세팅화면으로 이동
		Intent intent = new Intent(this, Setting.class);
		startActivity(intent);
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
		finish();
	}
}
