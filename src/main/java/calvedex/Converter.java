/*
 * Converts command requests to JSON and parses response and receipt text back.
 */
package calvedex;

public interface Converter {
	public String toJson(CommandRequest commandRequest);
	public Response fromJson(String responseText);
	public VerifyReceipt fromJson2VerifyReceipt(String responseText);
}
