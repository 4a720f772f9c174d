/*
 * Derives a serial from the "email" value in the "bnb" preferences as a lowercase MD5 hex string
 * of 32 characters, or null when no email is stored.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;

public class Serial 
{
	public static String get_Serial(Context context)
	{
		final SharedPreferences pref = context.getSharedPreferences("bnb", Context.MODE_PRIVATE);
		String account = pref.getString("email", null);
		return incoding(account);
	}
	
	public static String incoding(String plain)
	{
		if(plain == null) return null;
			
		MessageDigest md = null;
		
		try
		{
			md = MessageDigest.getInstance("MD5");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		md.update(plain.getBytes());
		byte[] mb = md.digest();
		String out = "";
		
		for (int i = 0; i < mb.length; i++) 
		{
			// Negative bytes come back sign-extended (for example, -1 gives "ffffffff"), so the
			// substring keeps the last two digits; small values such as 10 give "a" and are padded
			// to "0a".
			String s = Integer.toHexString(mb[i]);
			 while (s.length() < 2) 
			 {
				s = "0" + s;
			 }
			 
			 s = s.substring(s.length() - 2);
			 out += s;
		}
		
		return out;
	}
}
