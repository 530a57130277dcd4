/*
 * Stores MultipleIds as a JSON array string through Gson, for example [12,"abc"]. Reading maps
 * numeric elements to Long and other primitives to String; null or blank input reads as null.
 */
package io.zalrito.blueprint.smarttypes;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import io.vertigo.core.lang.BasicType;
import io.vertigo.core.lang.BasicTypeAdapter;

import java.io.Serializable;

public class MultipleIdsJsonAdapter implements BasicTypeAdapter<MultipleIds, String> {
	private static final Gson GSON = new Gson();

	@Override
	public MultipleIds toJava(final String multipleIds, final Class<MultipleIds> type) {
		if (multipleIds == null || multipleIds.isBlank()) {
			return null;
		}
		// Each element must be a JSON primitive; an object or array element makes
		// getAsJsonPrimitive throw.
		return MultipleIds.of(GSON.fromJson(multipleIds, JsonArray.class).asList().stream()
				.<Serializable> map(jsonElement -> jsonElement.getAsJsonPrimitive().isNumber() ? jsonElement.getAsLong() : jsonElement.getAsString())
				.toList());
	}

	@Override
	public String toBasic(final MultipleIds multipleIds) {
		if (multipleIds != null) {
			return GSON.toJson(multipleIds);
		}
		return null;
	}

	public BasicType getBasicType() {
		return BasicType.String;
	}
}
