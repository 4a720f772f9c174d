/*
 * Plain holder for a receipt check reply: status, detail and message.
 */
package calvedex;

public class VerifyReceipt {
	public int status;
	public String detail;
	public String message;
}
