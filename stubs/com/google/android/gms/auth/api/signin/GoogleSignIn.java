// Stand-in for Google Sign-In's entry point. No sign-in service here: the device's account chooser
// picks a "com.google" account and its name is taken as the email.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		return new GoogleSignInClient();
	}

	/** The chooser's answer: an account name gives a signed-in account, anything else a failed Task. */
	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
		if (name == null)
			return Tasks.forException(new ApiException(new Status(data == null ? CommonStatusCodes.CANCELED : CommonStatusCodes.ERROR)));
		return Tasks.forResult(new GoogleSignInAccount(name));
	}
}
