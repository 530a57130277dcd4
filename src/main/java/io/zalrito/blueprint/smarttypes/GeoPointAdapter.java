/*
 * Converts a GeoPoint to and from a JSON string through one shared Gson instance; null or blank
 * text gives null, and a null point gives null.
 */
package io.zalrito.blueprint.smarttypes;

import com.google.gson.Gson;

import io.vertigo.core.lang.BasicType;
import io.vertigo.core.lang.BasicTypeAdapter;

/**
 * Default adapter of GeoPoint : JSON {"lat":..,"lon":..}.
 */
public class GeoPointAdapter implements BasicTypeAdapter<GeoPoint, String> {
	private static final Gson GSON = new Gson();

	@Override
	public GeoPoint toJava(final String geoPoint, final Class<GeoPoint> type) {
		if (geoPoint == null || geoPoint.isBlank()) {
			return null;
		}
		// Gson fills the fields lat and lon by name, so {"lat":48.85,"lon":2.35} gives lat 48.85
		// and lon 2.35.
		return GSON.fromJson(geoPoint, GeoPoint.class);
	}

	@Override
	public String toBasic(final GeoPoint geoPoint) {
		if (geoPoint != null) {
			return GSON.toJson(geoPoint);
		}
		return null;
	}

	public BasicType getBasicType() {
		return BasicType.String;
	}
}
