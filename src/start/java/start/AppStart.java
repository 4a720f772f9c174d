package start;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host (README): starts the stub server when none runs, launches the app from
 * its launcher entry as the manifest declares it, answers the system's permission request as a user
 * who grants it, lets the screen settle, prints the texts of the screen it reached and writes
 * target/screen.png (drawn by Robolectric's native graphics where it has them, x86-64 Linux; on Arm
 * its legacy graphics draw only the images).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		server.AppServer.startIfNone();
		Application app = RuntimeEnvironment.getApplication();
		// A device creates the manifest's content providers when the app starts; Robolectric does not.
		Robolectric.setupContentProvider(FirebaseInitProvider.class, "bnb.Time_alerts.firebaseinitprovider");
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity top = start(launch);
		ShadowActivity.PermissionsRequest answered = null;
		for (int quiet = 0; quiet < 15; quiet++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(100);
			ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (request != null && request != answered) {
				answered = request;
				int[] granted = new int[request.requestedPermissions.length];
				Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
				shadowOf(app).grantPermissions(request.requestedPermissions);
				top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
			} else if (alert != null && alert.isShowing()) {
				alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			} else if (next != null) {
				top = start(next);
			} else continue;
			quiet = 0;
		}
		System.out.println("Screen: " + top.getClass().getName());
		View screen = top.getWindow().getDecorView();
		print(screen);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog:");
			print(dialog.getWindow().getDecorView());
		}
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote target/screen.png");
	}

	private static Activity start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void print(View view) {
		if (!view.isShown()) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}
}
