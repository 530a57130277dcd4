/*
 * Builds SecurityKeys from a JSON object in which each member is an array of objects with string
 * fields "value" and "label".
 */
package io.zalrito.blueprint.users.definitions;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SecurityKeysDeserializer implements JsonDeserializer<SecurityKeys> {

	@Override
	public SecurityKeys deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
			throws JsonParseException {
		final SecurityKeys securityKeys = new SecurityKeys();

		// For example, {"site":[{"value":"1","label":"North"}]} yields key "site" with one
		// SecurityKeyValue("1", "North").
		json.getAsJsonObject().entrySet().stream().forEach(entry -> {

			final List<SecurityKeyValue> keyValues = new ArrayList<>();
			
			entry.getValue().getAsJsonArray().forEach(element -> {
				final JsonObject securityKeyValue = element.getAsJsonObject();
				// If an element lacks "value" or "label", get returns null and the getAsString
				// call fails.
				keyValues.add(new SecurityKeyValue(securityKeyValue.get("value").getAsString(), securityKeyValue.get("label").getAsString()));
			});

			securityKeys.put(entry.getKey(), keyValues);
		});

		return securityKeys;
	}

}
