/*
 * Runs one in-app purchase through the BillingProcessor library and credits it on the server.
 * onCreate reads the device serial and the intent extras, then initializes the library;
 * onBillingInitialized starts buying the chosen product, and onProductPurchased passes the receipt
 * to input_cash, which posts it on a WW thread. The server's reply drives retries or consume,
 * which uses up the purchase, stores the new point total and closes the screen. Billing errors go
 * to purchase_error, which shows them and reports them to the server.
 */
package telrozo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bnb.Time_alerts.R;
import bnb.time.alerts.APP_Information;
import bnb.time.alerts.Point_Shop;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseData;
import com.anjlab.android.iab.v3.PurchaseInfo;

import common.BB;
import common.Pog;
import common.Serial;
import common.WW;

public class InAppHeart extends Activity implements BillingProcessor.IBillingHandler {
	
	/**
	 * Indexed by the item extra, which must be a valid index here; its -1 default would throw when
	 * the purchase starts.
	 */
	String[] Pruduct_ID = new String[] { 
			"bnb_clock_alarm01", 
			"bnb_clock_alarm02",
			"bnb_clock_alarm03", 
			"bnb_clock_alarm09", 
			"bnb_clock_alarm08", 
			"right_row6",
			"right_now_event01"};
	
	private BillingProcessor bp;
	String serial;
	
	int item;
	int date;
	String value;
	
	/**
	 * One retry counter shared by both retry cases in input_cash and by purchase_error, and never
	 * reset, so retries spent in one path shorten the others.
	 */
	int retry_input_cash = 0;
	
	boolean have_item_check;
	TextView tv_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loading_dialog);
		
		// If the platform rejects a fixed orientation, the exception is ignored and the screen
		// keeps its current orientation.
		try{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}catch(IllegalStateException e){
		}
		
		tv_title = (TextView)findViewById(R.id.tv_title); 

		// 시리얼 획득
		serial = Serial.get_Serial(getApplicationContext());
		// Without a serial nothing can be credited, so it returns before bp is created; the null
		// check in onDestroy covers this path.
		if (serial == null) {
			BB.Toast(getApplicationContext(), getString(R.string.string01));
			startActivity(new Intent(this, Point_Shop.class));
			finish();
			return;
		}

		Intent intent = getIntent();
		item = intent.getIntExtra("item", -1);
		date= intent.getIntExtra("date", -1);
		value= intent.getStringExtra("value");
		have_item_check = intent.getBooleanExtra("have_item_check", false);

		RelativeLayout li_back = (RelativeLayout) findViewById(R.id.li_back);
		// Check mode shows a transparent background and its own title; a normal purchase gets a
		// black background.
		if (have_item_check) {
			li_back.setBackgroundColor(Color.TRANSPARENT);
			tv_title.setText(getString(R.string.string143));
		}else {
			li_back.setBackgroundColor(Color.BLACK);
			tv_title.setText(getString(R.string.string109));
		}

		bp = BillingProcessor.newBillingProcessor(this,
						"YOUR_LICENSE_KEY",
						this);

		// Initialization is asynchronous; the library calls onBillingInitialized when ready, and
		// the purchase begins there.
		bp.initialize();
	}

	@Override
	public void onDestroy() {
		if (bp != null) {
			bp.release();
		}
		super.onDestroy();
	}

	public void onBillingInitialized() {
		Pog.Log("onBillingInitialized");
		// In check mode nothing is bought: it logs one line per product ID, closes the screen and
		// shows a toast.
		if (have_item_check) {
			for (int i = 0; i < Pruduct_ID.length; i++) {
				Pog.Log("소비되지 않은 아이템이 있다");
			}
			finish();
			BB.Toast(getApplicationContext(), getString(R.string.string145));
		}else {
			tv_title.setText(getString(R.string.string110));
			Pog.Log("" + Pruduct_ID[item]);
			bp.purchase(this, Pruduct_ID[item]);
		}
	}
	
	// 구매에 성공 했을 경우
	public void onProductPurchased(String productId, PurchaseInfo details) {
		Pog.Log("onProductPurchased");
		// A purchase of any other product is ignored and the screen stays open.
		if (productId.equals(Pruduct_ID[item])) {
			tv_title.setText(getString(R.string.string111));
			input_cash(details);
		}
	}

	// 구매에 실패 했을 경우
	public void onBillingError(int errorCode, Throwable error) {
		purchase_error("errorcode:" + errorCode + " - "
				+ (error != null ? error.getMessage() : ""));
		finish();
	}
	
	// 구매한 아이템 소비 후 포인트 반영
	private void consume(final String productId, final String[] result) {
		// A null result means the server never confirmed the credit, so the purchase is consumed
		// and the screen closed without touching the stored points.
		final BillingProcessor.IPurchasesResponseListener listener = new BillingProcessor.IPurchasesResponseListener() {
			public void onPurchasesSuccess() {
				
				if (result != null) {
					String user = result[0];
					// Fields are read by position: index 1 is the points just added, shown in the
					// toast, and index 2 is the new total, saved under point in the bnb
					// preferences.
					int added_point = Integer.parseInt(result[1]);
					int point = Integer.parseInt(result[2]);

					SharedPreferences setting = getSharedPreferences("bnb", MODE_PRIVATE);
					SharedPreferences.Editor editor = setting.edit();
					
					editor.putInt("point", point);
					editor.commit();
					
					BB.Toast(InAppHeart.this, getString(R.string.string113, added_point + ""));
				}
				finish();
			}

			public void onPurchasesError() {
				purchase_error("Not consumed");
				finish();
			}
		};
		
		// Consumption runs only after a server reply or after the retries give up; once consumed,
		// the product can be bought again.
		bp.consumePurchaseAsync(productId, listener);
	}
	
	// 서버에 하트값 추가 요청
	public void input_cash(final PurchaseInfo details) {
		Pog.Log("input_cash");
		// Handler(Callback) binds to the calling thread's looper, so when input_cash runs on the
		// main thread the replies are handled there too and may touch views and call finish.
		Handler mHandler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				Pog.Log(msg.what + "");
				switch (msg.what) {
				case -99:
					break;
					
				case -3: 
					// Post-increment compares the old count: with a fresh counter, -3 replies
					// trigger six resends, and the seventh gives up by consuming with no result.
					if (retry_input_cash++ > 5) {
						consume(details.purchaseData.productId, null);
					}else {
						input_cash(details);	
					}
					break; 
					
				case WW.NOT_CONNET: 
					// With a fresh counter this allows four resends; the fifth failure shows a
					// network toast and closes without consuming the purchase.
					if (retry_input_cash++ > 3) {
						BB.Toast(InAppHeart.this, getString(R.string.connect_fail_network));
						finish();
					}else {
						input_cash(details);	
					}
					break; 
					
				default: {
					// Any other code, success included, is taken as a server reply; BB.db2app
					// turns msg.obj into the field array that consume reads.
					String[] result = BB.db2app(msg.obj);
					consume(details.purchaseData.productId, result);
				}
				 break;
				}
				return true;
			}
		});

		PurchaseData detail = details.purchaseData;
		
		Pog.Log(detail.developerPayload);
		Pog.Log(detail.packageName);
		Pog.Log(detail.productId);
		Pog.Log(detail.purchaseToken);
		Pog.Log(detail.purchaseTime.getTime());
		Pog.Log(detail.orderId);
		
		// Uses 45000 ms to connect and 60000 ms to read instead of the WW defaults.
		WW ww = new WW(mHandler, getString(R.string.point_add),45000,60000);
		ww.add("serial", serial);
		ww.add("item", item);
		ww.add("date", date);
		
		ww.add("market", APP_Information.GOOGLE_MARKET);
		ww.add("payload", detail.developerPayload);
		ww.add("mPackageName", detail.packageName);
		ww.add("mSku", detail.productId);
		ww.add("mToken", detail.purchaseToken);
		ww.add("mPurchaseTime", detail.purchaseTime.getTime());
		ww.add("orderId", detail.orderId);
		
		// Tells the server whether this run is the check mode set by the intent.
		if (have_item_check) {
			ww.add("have_item_check", "1");	
		}else {
			ww.add("have_item_check", "0");
		}
		
		ww.setDaemon(true);
		ww.start();
	}

	// 에러 보고 및 토스트
	public void purchase_error(final String error_msg) {
		// Each resend below calls this method again, so the toast is shown once per attempt.
		BB.Toast(this, error_msg, Toast.LENGTH_LONG);
		Pog.Log(error_msg);

		Handler mHandler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				// Only NOT_CONNET triggers a resend of the same message; every other code ends the
				// report with no further action.
				switch (msg.what) {
				case WW.SUCCESE: // 린트 제거용
					break;
					
				case WW.DB_ERROR: 
					break; 
					
				case WW.NOT_FIND: 
					break; 
					
				case WW.NOT_CONNET: 
					if (retry_input_cash++ > 3) {
						BB.Toast(InAppHeart.this, getString(R.string.connect_fail_network));
						finish();
					}else {
						purchase_error(error_msg);	
					}						
					break; 					
				}
				return true;
			}
		});

		// Sends the serial, the app name and the error text to the URL held in the purchase_error
		// string resource.
		WW ww = new WW(mHandler, getString(R.string.purchase_error),45000,60000);
		ww.add("serial", serial);
		ww.add("app", getString(R.string.app_name));
		ww.add("msg", error_msg);

		ww.setDaemon(true);
		ww.start();
	}


	// 필요없는 오버라이딩
	@Override
	public void onPurchaseHistoryRestored() {
	}	
}
