/*
 * Checks that the Gson and plain JSON converters write the same request JSON and read replies the
 * same way. The request test fixes the key order, so any change to either writer must keep the two
 * outputs identical.
 */
package calvedex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ConverterTest {
	/**
	 * With no argument the factory gives the Gson converter; "json" gives the other one.
	 */
	private final Converter gson = ConverterFactory.getConverter(), json = ConverterFactory.getConverter("json");

	@Test
	public void requestsGiveTheSameJson() {
		assertTrue(gson instanceof GsonConverter);
		assertTrue(json instanceof JsonConverter);
		CommandRequest use = CommandRequest.makeRequest("change_product_properties",
				CommandRequest.Parameter.makeParam("APP1", "subtract_points", new String[] {"P1", "P2"}));
		// Keys come out as method then param, and inside param as product_id, action, appid.
		String expected = "{\"method\":\"change_product_properties\",\"param\":{\"product_id\":[\"P1\",\"P2\"],\"action\":\"subtract_points\",\"appid\":\"APP1\"}}";
		assertEquals(expected, gson.toJson(use));
		assertEquals(expected, json.toJson(use));

		CommandRequest history = CommandRequest.makeRequest("request_purchase_history", CommandRequest.Parameter.makeParam("APP1"));
		// The one-argument makeParam gives an empty product_id array and no action key.
		expected = "{\"method\":\"request_purchase_history\",\"param\":{\"product_id\":[],\"appid\":\"APP1\"}}";
		assertEquals(expected, gson.toJson(history));
		assertEquals(expected, json.toJson(history));
	}

	@Test
	public void repliesAreRead() {
		for (Converter c : new Converter[] {gson, json}) {
			Response r = c.fromJson("{\"result\":{\"code\":\"0000\",\"message\":\"ok\",\"txid\":\"TX9\",\"receipt\":\"RCPT\",\"count\":2}}");
			assertEquals("0000", r.result.code);
			assertEquals("TX9", r.result.txid);
			assertEquals("RCPT", r.result.receipt);
			assertEquals(2, r.result.count);
			// A reply without result reads as a Response whose result is null.
			assertNull(c.fromJson("{\"status\":1}").result);

			VerifyReceipt v = c.fromJson2VerifyReceipt("{\"status\":9,\"detail\":\"1000\",\"message\":\"bad\"}");
			assertEquals(9, v.status);
			assertEquals("1000", v.detail);
			assertEquals("bad", v.message);
		}
		// Only the plain JSON converter is checked on text that is not JSON, where it returns
		// null.
		assertNull(json.fromJson("<html>busy</html>"));
		assertNull(json.fromJson2VerifyReceipt("busy"));
	}
}
