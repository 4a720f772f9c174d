// Stand-in for Firebase Auth: the app only takes the instance (a process-wide singleton).
package com.google.firebase.auth;

public class FirebaseAuth {
	private static final FirebaseAuth INSTANCE = new FirebaseAuth();

	private FirebaseAuth() {}

	public static FirebaseAuth getInstance() {
		return INSTANCE;
	}
}
