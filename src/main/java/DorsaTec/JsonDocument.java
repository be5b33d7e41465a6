/*
 * Builds one JSON object by setting typed values at slash paths and creating the nested objects on
 * the way; toString gives the JSON text of everything set so far.
 */
package DorsaTec;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.math.BigDecimal;

/** A JSON object built from values set at paths such as /json/a/b. */
public class JsonDocument {
	private final JsonObject root = new JsonObject();

	/** Sets the value at xpath (below /json), making the objects on the way. */
	public void setValue(String xpath, String value, int jsonType) throws ProcessingException {
		// Only a leading "/json/" is stripped, so "/json/a/b" gives the steps a, b and "/a/b" just
		// loses its slash.
		String path = xpath.startsWith("/json/") ? xpath.substring(6) : xpath.replaceFirst("^/", "");
		String[] steps = path.split("/");
		JsonObject at = root;
		for (int i = 0; i < steps.length - 1; i++) {
			// A step that already holds a value other than an object is replaced by an empty
			// object, and that value is lost.
			if (!at.has(steps[i]) || !at.get(steps[i]).isJsonObject())
				at.add(steps[i], new JsonObject());
			at = at.getAsJsonObject(steps[i]);
		}
		at.add(steps[steps.length - 1], toJson(value, jsonType));
	}

	private static JsonElement toJson(String value, int jsonType) throws ProcessingException {
		try {
			switch (jsonType) {
			case JsonType.NUMBER:
				// Text such as "12abc" throws here and is reported by the error below.
				return new JsonPrimitive(new BigDecimal(value.trim()));
			case JsonType.BOOLEAN:
				// parseBoolean reads any text but "true" (in any case) as false, so it never
				// fails.
				return new JsonPrimitive(Boolean.parseBoolean(value.trim()));
			case JsonType.RAW:
				return JsonParser.parseString(value);
			default:
				return new JsonPrimitive(value);
			}
		} catch (NumberFormatException | JsonParseException e) {
			throw ErrorFactory.create("JsonDocument", "The value {0} does not fit its JSON type.", new Object[] { value });
		}
	}

	@Override
	public String toString() {
		return root.toString();
	}
}
