/*
 * Wraps BB's client_to_server and server_to_client conversions as static calls, and holds a regex
 * for splitting on a pipe.
 */
package common;

public class Trans_String {
	public static String key_split = "\\|";
	
	public static String client_to_server(String s) {
		return BB.client_to_server(s);
	}

	public static String server_to_client(String s) {
		return BB.server_to_client(s);
	}	
}
