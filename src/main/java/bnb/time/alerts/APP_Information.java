/*
 * Holds build constants: test mode off, market set to the Google value, version number 56.
 */
package bnb.time.alerts;

public class APP_Information {

	public static boolean isTest = false;
	
	//1 : google market, 2 : tstore
	public final static int GOOGLE_MARKET = 1;
	public final static int TSTORE_MARKET = 2;
	public final static int MARKET = GOOGLE_MARKET;
	
	public final static int VERSION = 56;
}
