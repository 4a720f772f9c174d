/*
 * Sends one form-encoded POST on its own thread and hands the reply to an Android Handler. Callers
 * queue name/value pairs with add, then start the thread; run calls request, which joins the pairs
 * into the body, posts it, and reads a two-line reply. run then sends the first line as
 * Message.what and the second as Message.obj. Any exception becomes NOT_CONNET.
 */
package common;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;

//Web Work  //네트워크를 담당할 클래스

public class WW extends Thread {
	//Define
	public static final int SUCCESE = 1;
	public static final int FAIL = 0;
	
	/**
	 * These three share -1, so a handler switch can hold only one case label for them and cannot
	 * tell them apart by what; DB_ERROR likewise equals FAIL.
	 */
	public static final int EXIST_NICKNAME = -1;
	public static final int EXIST_EMAIL = -1;
	public static final int NOT_FIND = -1;
	public static final int NOT_CONNET = -2;
	public static final int DB_ERROR = 0;
	
	//Variable
	Handler mainHandler;
	String sever_url;
	/**
	 * Second line of the reply; it stays empty when request fails before reading it, so run then
	 * sends an empty obj.
	 */
	String result = "";
	int  ConnectTimeout;
	int ReadTimeout;
	
	ArrayList<BB_Map> parameter = new ArrayList<BB_Map>();

	public WW(Handler mHandler,String url, int Connect_timeout, int Read_timeout) {
		mainHandler = mHandler;
		sever_url = url;
		ConnectTimeout = Connect_timeout;
		ReadTimeout = Read_timeout;
	}
	
	public WW(Handler mHandler,String url) {
		// Defaults are 4000 ms to connect and 10000 ms to read.
		this(mHandler,url,4000,10000);
	}
	
	/**
	 * Returns the index of the new pair; pairs are sent in insertion order and duplicate names are
	 * all kept.
	 */
	public int add(String key, String val) {
		parameter.add(new BB_Map(key, val));
		return parameter.size() - 1; 
	}
	
	public int add(String key, int val) {
		parameter.add(new BB_Map(key, "" + val));
		return parameter.size() - 1;
	}
	
	public int add(String key, long val) {
		parameter.add(new BB_Map(key, "" + val));
		return parameter.size() - 1;
	}

	public void run() {
		int value = request();
		// what carries the result code and obj the reply text, delivered on the handler's looper
		// thread.
		Message.obtain(mainHandler, value, result).sendToTarget();
	}

	public int request() {
		try {
			URL url = new URL(sever_url);
			
			//서버에 요청기능(POST방식)
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setConnectTimeout(ConnectTimeout);
			conn.setReadTimeout(ReadTimeout);
			conn.setRequestMethod("POST");
			
			String parameter_string = "";
			
			// The list is never null here, but an empty list makes get(0) throw, which the generic
			// catch turns into NOT_CONNET before anything is sent. For add("a","1") then
			// add("b",2) the body is a=1&b=2; a null value is concatenated as the text null.
			if (parameter != null) {
				int parameter_cnt = parameter.size();
				
				BB_Map data = parameter.get(0);
				parameter_string =  data.getName() + "=" + data.getValue();
				
				for (int i = 1; i < parameter_cnt; i++) {
					data = parameter.get(i);
					parameter_string += 
							"&" + data.getName()+ "=" + data.getValue();
				}
			}

			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			wr.write(parameter_string);
			wr.flush();
			
			BufferedReader rd = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), "UTF-8"));

			// The reply must carry an integer code on its first line; an empty body makes readLine
			// return null and a non-number fails parseInt, and both land in the catch as
			// NOT_CONNET.
			int resultCode = Integer.parseInt(rd.readLine());
			result = rd.readLine();
			
			rd.close();
			wr.close();
			
			//서버에서 받아온결과
			return resultCode;

		} catch (UnknownHostException aE) {
			aE.printStackTrace();
			return NOT_CONNET;
		} catch (Exception aE) {
			aE.printStackTrace();
			return NOT_CONNET;
		}
	}

	/**
	 * Name/value pair for the request body; the name must be non-null, and toString drops the
	 * equals sign when the value is null.
	 */
	public class BB_Map {
		private String name;
		private String value;

		public BB_Map(final String name, final String value) {
			if (name == null) {
				throw new IllegalArgumentException("Name may not be null");
			}
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return this.name;
		}

		public String getValue() {
			return this.value;
		}

		public String toString() {
			if (this.value == null) {
				return this.name;
			}

			return this.name + "=" + this.value;
		}
	}
}
