package bnb.time.alerts;

import android.content.Context;
import android.telephony.TelephonyManager;

public class Phone_Number_Util
{
	/**
	 * This phone's number, or null when it can't be read (no permission, or none stored).
	 */
	public static String getMyPhone(Context context)
	{
		try
		{
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String number = manager.getLine1Number();
			if (number == null || number.length() == 0) return null;
			return number;
		}
		catch (SecurityException e)
		{
			return null;
		}
	}
}
