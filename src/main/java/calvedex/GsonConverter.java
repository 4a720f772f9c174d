/*
 * Implements Converter with one shared Gson instance, serializing requests field by field and
 * mapping response text onto Response or VerifyReceipt.
 */
package calvedex;

import com.google.gson.Gson;

public class GsonConverter implements Converter {

	private final Gson mGson = new Gson();

	@Override
	public String toJson(CommandRequest cmdRequest) {
		return mGson.toJson(cmdRequest);
	}

	@Override
	public Response fromJson(String responseText) {
		return mGson.fromJson(responseText, Response.class);
	}

	@Override
	public VerifyReceipt fromJson2VerifyReceipt(String responseText) {
        return mGson.fromJson(responseText, VerifyReceipt.class);
	}
}
