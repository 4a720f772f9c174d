// Stand-in for TedPermission's transparent activity: shows the rationale (if any), asks the system
// for the permissions and reports the answer to the pending listener.
package com.gun0912.tedpermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class TedPermissionActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String[] permissions = getIntent().getStringArrayExtra("permissions");
		CharSequence rationale = getIntent().getCharSequenceExtra("rationale");
		if (rationale == null) {
			requestPermissions(permissions, 1);
			return;
		}
		new AlertDialog.Builder(this)
				.setMessage(rationale)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						requestPermissions(permissions, 1);
					}
				})
				.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An interrupted request comes back with no results: then every permission counts as denied.
		String[] asked = getIntent().getStringArrayExtra("permissions");
		List<String> denied = new ArrayList<String>();
		for (int i = 0; i < asked.length; i++)
			if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED)
				denied.add(asked[i]);
		PermissionListener listener = TedPermission.pending;
		TedPermission.pending = null;
		if (denied.isEmpty())
			listener.onPermissionGranted();
		else
			listener.onPermissionDenied(denied);
		finish();
	}
}
