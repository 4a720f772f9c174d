// Stand-in for TedPermission (the with(...)...check() API): all granted -> onPermissionGranted(),
// else TedPermissionActivity shows the rationale, asks the system and tells the listener.
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class TedPermission {
	/** The listener of the request TedPermissionActivity is handling. */
	static PermissionListener pending;

	private final Context context;
	private PermissionListener listener;
	private CharSequence rationale;
	private String[] permissions;

	private TedPermission(Context context) {
		this.context = context;
	}

	public static TedPermission with(Context context) {
		return new TedPermission(context);
	}

	public TedPermission setPermissionListener(PermissionListener listener) {
		this.listener = listener;
		return this;
	}

	public TedPermission setRationaleMessage(CharSequence rationale) {
		this.rationale = rationale;
		return this;
	}

	public TedPermission setPermissions(String... permissions) {
		this.permissions = permissions;
		return this;
	}

	/**
	 * Unlike TedPermission, which throws IllegalArgumentException when no listener or no
	 * permissions were set, this stub does not check: an empty permission list reports granted.
	 */
	public void check() {
		boolean granted = true;
		for (String p : permissions)
			granted &= ContextCompat.checkSelfPermission(context, p) == PackageManager.PERMISSION_GRANTED;
		if (granted) {
			listener.onPermissionGranted();
			return;
		}
		pending = listener;
		Intent intent = new Intent(context, TedPermissionActivity.class);
		intent.putExtra("permissions", permissions);
		intent.putExtra("rationale", rationale);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
