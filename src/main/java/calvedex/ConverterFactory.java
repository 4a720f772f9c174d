/*
 * Keeps one converter per key in an unmodifiable map built once when the class loads; the
 * no-argument getConverter returns the Gson converter.
 */
package calvedex;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ConverterFactory {

	public final static String GSON = "gson";
	public final static String JSON_SIMPLE = "json";

	private static final Map<String, Converter> converterMap;

	static {
		Map<String, Converter> temMap = new HashMap<String, Converter>();
		temMap.put(GSON, new GsonConverter());
		temMap.put(JSON_SIMPLE, new JsonConverter());
		converterMap = Collections.unmodifiableMap(temMap);
	}

	public static Converter getConverter() {
		return getConverter(GSON);
	}

	public static Converter getConverter(String key) {
		// A key that is not in the map returns null.
		return converterMap.get(key);
	}

}
