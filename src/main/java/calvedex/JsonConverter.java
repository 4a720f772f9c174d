/*
 * Builds the command request JSON and reads command and receipt replies with org.json. Each method
 * returns null when org.json throws, so callers get null instead of an exception.
 */
package calvedex;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GsonConverter's work done on org.json: the same JSON out (null fields left out), and null for a
 * reply that is not JSON.
 */
public class JsonConverter implements Converter {

	@Override
	public String toJson(CommandRequest cmdRequest) {
		try {
			// putOpt skips a null value, so a request without a method has no "method" key.
			JSONObject json = new JSONObject().putOpt("method", cmdRequest.method);
			if (cmdRequest.param != null) {
				json.put("param", new JSONObject()
						.put("product_id", new JSONArray(cmdRequest.param.product_id))
						.putOpt("action", cmdRequest.param.action)
						.putOpt("appid", cmdRequest.param.appid));
			}
			return json.toString();
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	public Response fromJson(String responseText) {
		try {
			// A reply without a "result" object still gives a Response, with result left null;
			// only text that is not a JSON object gives null.
			JSONObject json = new JSONObject(responseText).optJSONObject("result");
			Response response = new Response();
			if (json != null) {
				response.result = new Response.Result();
				// isNull is true both for a missing key and for a JSON null, so either one becomes
				// Java null rather than text.
				response.result.code = json.isNull("code") ? null : json.getString("code");
				response.result.txid = json.isNull("txid") ? null : json.getString("txid");
				response.result.receipt = json.isNull("receipt") ? null : json.getString("receipt");
				// optInt gives 0 when count is missing.
				response.result.count = json.optInt("count");
			}
			return response;
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	public VerifyReceipt fromJson2VerifyReceipt(String responseText) {
		try {
			JSONObject json = new JSONObject(responseText);
			VerifyReceipt receipt = new VerifyReceipt();
			// status is 0 when the key is missing.
			receipt.status = json.optInt("status");
			receipt.detail = json.isNull("detail") ? null : json.getString("detail");
			receipt.message = json.isNull("message") ? null : json.getString("message");
			return receipt;
		} catch (JSONException e) {
			return null;
		}
	}
}
