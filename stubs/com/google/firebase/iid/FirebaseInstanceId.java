// Stand-in for Firebase Instance ID. No messaging server here: the token is made on the device once
// and kept in SharedPreferences; FirebaseInitProvider hands over the application context at start.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
	private static Context context;
	private static FirebaseInstanceId instance;

	/** Called by FirebaseInitProvider when the process starts. */
	public static synchronized void init(Context appContext) {
		context = appContext;
	}

	public static synchronized FirebaseInstanceId getInstance() {
		if (context == null)
			throw new IllegalStateException("FirebaseInitProvider has not run in this process");
		if (instance == null)
			instance = new FirebaseInstanceId();
		return instance;
	}

	public Task<InstanceIdResult> getInstanceId() {
		SharedPreferences prefs = context.getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
		String token = prefs.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString();
			prefs.edit().putString("token", token).commit();
		}
		return Tasks.forResult(new InstanceIdResult(token));
	}
}
