/*
 * Runs one in-app purchase. onCreate checks the extras and serial, picks a product id and opens
 * the payment plugin. A successful payment response leads through Confirm_Txid to sendItemUse,
 * which subtracts the product's points, and that reply triggers input_cash. input_cash passes
 * serial, item, date and market to a WW worker thread whose result lands in ww_handler. Plugin
 * callbacks reach the UI only by posting to the Handler fields, and every failure goes to
 * fail_handle, which shows a toast and closes the activity.
 */
package calvedex;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.Toast;

import bnb.Time_alerts.R;

import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.skplanet.dodo.helper.PaymentParams;

import common.BB;
import common.Serial;
import common.WW;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Heart_Store extends Activity {
	String serial = "";
	/**
	 * item selects the product id in onCreate, and both item and date are copied into the
	 * input_cash request; -1 means the extra was missing.
	 */
	int item;
	int date;
	String APP_ID = "YOUR_APP_ID";
	/**
	 * Created only after the extra and serial checks, so it stays null if onCreate finishes early;
	 * onDestroy relies on that.
	 */
	private IapPlugin mPlugin;
	String PID = "";
	String Txid_Url = "";

	/**
	 * Built with the activity on the main thread, so its toast and finish run there even when a
	 * plugin callback posts from another thread; msg.obj holds the error title from onError.
	 */
	Handler fail_handle = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(getApplicationContext(),
					"결제 실패\n" + msg.obj, Toast.LENGTH_SHORT).show();
			finish();
		}
	};
	/**
	 * Runs input_cash on the main thread once the subtract_points command has answered.
	 */
	Handler succese_handle = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			input_cash();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 타이틀바 삭제
		setContentView(R.layout.loading_dialog);
		item = getIntent().getIntExtra("item", -1);
		date = getIntent().getIntExtra("date", -1);
		// getIntExtra returns the -1 default when an extra is absent, so a launch without both
		// item and date closes at once.
		if (item == -1 || date == -1) {
			finish();
			return;
		}
		serial = Serial.get_Serial(getApplicationContext());
		if (serial == null) {
			BB.Toast(getApplicationContext(), getString(R.string.string01));
			finish();
			return;
		}

		// Values outside 0 to 5 leave PID as the empty string, and the payment request is still
		// sent with it.
		switch (item) {
		case 0:
			PID = "0910177194";
			break;
		case 1:
			PID = "0910177195";
			break;
		case 2:
			PID = "0910177196";
			break;
		case 3:
			PID = "0910194538";
			break;
		case 4:
			PID = "0910194539";
			break;
		case 5:
			PID = "0910037394";
			break;
		default:
			break;
		}
		mPlugin = IapPlugin.getPlugin(this, "release");
		Txid_Url = "https://iap.tstore.co.kr/digitalsignconfirm.iap";

		sendPaymentRequest("appid=" + APP_ID + "&product_id=" + PID
				+ "&api_version=4");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 초기화 전에 종료된 경우 플러그인이 없다
		if (mPlugin != null) {
			mPlugin.exit();
		}
	}

	public void sendPaymentRequest(String txidData) {

		PaymentParams param = new PaymentParams.Builder(APP_ID, PID).build();
		mPlugin.sendPaymentRequest(new IapPlugin.RequestCallback() {
			@Override
			public void onResponse(IapResponse response) {
				// An empty body fails like a null response; otherwise the body is parsed with the
				// default Gson converter and only result code "0000" continues.
				if (response != null && response.getContentLength() > 0) {
					Converter converter = ConverterFactory.getConverter();
					Response result = converter.fromJson(response
							.getContentToString());
					if (result == null) {
						fail_handle.sendEmptyMessage(0);
						return;
					}
					if (!result.result.code.equals("0000")) {
						fail_handle.sendEmptyMessage(0);
						return;
					}
					// The counter is reset for each response so Confirm_Txid's limit counts only
					// the tries made for this payment.
					retry_Confirm_Txid = 0;
					Confirm_Response = result;
					Confirm_Txid();
				} else {
					fail_handle.sendEmptyMessage(0);
				}
			}

			@Override
			public void onError(String errorCode, String errorMsg,
					String errorTitle) {
				Message msg = Message.obtain(fail_handle, 0, errorTitle);
				msg.sendToTarget();
			}
		}, param);
	}

	Response Confirm_Response = null;
	int retry_Confirm_Txid;

	public void Confirm_Txid() {
		// The post-increment compares the old value, so calls that see 0 through 5 proceed and the
		// seventh call in a row, seeing 6, reports failure.
		if (retry_Confirm_Txid++ > 5) {
			fail_handle.sendEmptyMessage(0);
			return;
		}
		JSONObject jsonobj = new JSONObject();
		try {
			jsonobj.put("appid", APP_ID.toUpperCase());
			jsonobj.put("txid", Confirm_Response.result.txid);
			jsonobj.put("signdata", Confirm_Response.result.receipt);
		} catch (JSONException e) {
			e.printStackTrace();
			Confirm_Txid();
			return;
		}
		sendItemUse();
	}

	final String convertStreamToString(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Reads one byte at a time until read returns -1; toString then decodes with the platform
		// default charset.
		int i = is.read();
		while (i != -1) {
			baos.write(i);
			i = is.read();
		}

		return baos.toString();
	}

	public void sendCommandRequest() {
		String json = "{\"method\":\"request_purchase_history\","
				+ "\"param\":" + "{\"appid\":\"" + APP_ID + "\"}}";
		mPlugin.sendCommandRequest(json, new IapPlugin.RequestCallback() {
			@Override
			public void onResponse(IapResponse response) {
				String responseText = response.getContentToString();
				Converter converter = ConverterFactory.getConverter();
				Response result = converter.fromJson(responseText);
				// Item use is requested only when the history reports at least one purchase.
				if (result.result.count > 0) {
					sendItemUse();
				}
			}

			@Override
			public void onError(String code, String description,
					String errorTitle) {
				Message msg = Message.obtain(fail_handle, 0, errorTitle);
				msg.sendToTarget();
			}
		});

	}

	int retry_input_cash = 0;
	Handler ww_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// This code and -4 only show a toast and leave the activity open.
			case -3:
				Toast.makeText(getApplicationContext(),
						"통신이 불안정합니다. 재접속하여주세요.",
						Toast.LENGTH_SHORT).show();
				break;
			case WW.NOT_CONNET:
				// Same post-increment pattern: the first four NOT_CONNET replies each call
				// input_cash again and the fifth closes the activity, for up to five sends.
				if (retry_input_cash++ > 3) {
					finish();
				} else {
					input_cash();
				}
				break;
			case WW.SUCCESE:
				// db2app yields name, cash and point in that order; cash and point must parse as
				// integers or parseInt throws.
				String[] who = BB.db2app(msg.obj);
				String name = who[0];
				int cash = Integer.parseInt(who[1]);
				int point = Integer.parseInt(who[2]);
				// 새로운 포인트를 저장한다
				SharedPreferences pref = getSharedPreferences("bnb",
						Activity.MODE_PRIVATE);
				SharedPreferences.Editor prefEdit = pref.edit();
				// commit writes the new point synchronously before the toast and finish.
				prefEdit.putInt("point", point);
				prefEdit.commit();
				// 결과를 출력
				BB.Toast(Heart_Store.this, getString(R.string.string113, ""
						+ cash));
				finish();
				break;
			case -4:
				Toast.makeText(getApplicationContext(), "정상적인 경로가 아닙니다.",
						Toast.LENGTH_SHORT).show();
				break;
			}
			return true;
		}
	});

	public void input_cash() {
		// Each call starts a new daemon thread, and its results come back as messages to
		// ww_handler.
		WW ww = new WW(ww_handler, getString(R.string.point_add), 45000, 60000);
		ww.add("serial", serial);
		ww.add("item", item);
		ww.add("date", date);
		ww.add("market", 1);
		ww.setDaemon(true);
		ww.start();
	}

	public void sendItemUse() {
		// The JSON has the shape a CommandRequest would serialize to: method, then param with
		// appid, a one-element product_id array and the subtract_points action.
		String json = "{\"method\":\"change_product_properties\","
				+ "\"param\":" + "{\"appid\":\"" + APP_ID
				+ "\",\"product_id\":" + "[\"" + PID + "\"],"
				+ "\"action\":\"subtract_points\"}}";

		mPlugin.sendCommandRequest(json, new IapPlugin.RequestCallback() {
			@Override
			public void onResponse(IapResponse response) {
				// Any response counts as success here, whatever its content.
				succese_handle.sendEmptyMessage(0);
			}

			@Override
			public void onError(String code, String description,
					String errorTitle) {
				Message msg = Message.obtain(fail_handle, 0, errorTitle);
				msg.sendToTarget();
			}
		});
	}
}
