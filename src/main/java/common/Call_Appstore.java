package common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * This app's store page: call opens it, link gives its address for share texts.
 */
public class Call_Appstore
{
	public static void call(Context context)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
		if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try
		{
			context.startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			// No store app handles market://, so the web page opens instead.
			intent.setData(Uri.parse(link(context)));
			context.startActivity(intent);
		}
	}

	public static String link(Context context)
	{
		return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
	}
}
