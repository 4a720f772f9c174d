/*
 * Checks two things. Serial.get_Serial gives null until an email is stored in preferences and then
 * gives its MD5 hex. The get and put methods of the two test classes give the same codes for known
 * pairs and undo each other.
 */
package common;

import org.junit.Test;

import bnb.time.alerts.AppTest;

import static org.junit.Assert.*;

public class SerialTest extends AppTest {

	@Test
	public void serialIsMd5OfStoredEmail() {
		assertNull(Serial.get_Serial(app));
		prefs().edit().putString("email", "user@example.com").commit();
		assertEquals("b58996c504c5638798eb6b511e6f49af", Serial.get_Serial(app));
	}

	@Test
	public void bothPhoneCodecsMatchAndRoundTrip() {
		assertNull(bnb.time.alerts.test.get(null));
		// Each pair holds a ten-character input and its expected code; both classes must agree in
		// both directions.
		for (String[] pair : new String[][] {{"abcdefghij", "jhgdeacfib"}, {"0123456789", "Islwpkrqz3"}}) {
			assertEquals(pair[1], bnb.time.alerts.test.get(pair[0]));
			assertEquals(pair[1], common.test.get(pair[0]));
			assertEquals(pair[0], bnb.time.alerts.test.put(pair[1]));
			assertEquals(pair[0], common.test.put(pair[1]));
		}
		// A full phone number with a leading + must round-trip unchanged through each class.
		String phone = "+821012345678";
		assertEquals(phone, bnb.time.alerts.test.put(bnb.time.alerts.test.get(phone)));
		assertEquals(phone, common.test.put(common.test.get(phone)));
	}
}
