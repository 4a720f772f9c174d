/*
 * Plain holder for a command reply; result is null when the reply had none.
 */
package calvedex;

public class Response {

	public Result result;

	public static class Result {
		public String code;
		public String txid;
		public String receipt;
		public int count;
	}
}
