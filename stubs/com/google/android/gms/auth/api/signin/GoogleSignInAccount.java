// Stand-in for Google Sign-In's account: the account chosen on the device, its name as the email.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
	private final String email;

	GoogleSignInAccount(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}
}
