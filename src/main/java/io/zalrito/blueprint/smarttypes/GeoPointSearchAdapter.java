/*
 * Converts a GeoPoint to and from comma-separated "lat,lon" text; null or blank text gives null,
 * and a null point gives null.
 */
package io.zalrito.blueprint.smarttypes;

import io.vertigo.core.lang.BasicType;
import io.vertigo.core.lang.BasicTypeAdapter;

/**
 * Search adapter of GeoPoint : "lat,lon", as the Elasticsearch geo_point type reads it.
 */
public class GeoPointSearchAdapter implements BasicTypeAdapter<GeoPoint, String> {
	@Override
	public GeoPoint toJava(final String geoPoint, final Class<GeoPoint> type) {
		if (geoPoint == null || geoPoint.isBlank()) {
			return null;
		}
		final String[] latLon = geoPoint.split(",");
		// Items 0 and 1 of the split are trimmed before parsing, so "48.85, 2.35" gives lat 48.85
		// and lon 2.35.
		return new GeoPoint(Double.parseDouble(latLon[0].trim()), Double.parseDouble(latLon[1].trim()));
	}

	@Override
	public String toBasic(final GeoPoint geoPoint) {
		if (geoPoint != null) {
			// Uses Java's default double formatting: lat 48.85 and lon 2.35 give "48.85,2.35".
			return geoPoint.getLat() + "," + geoPoint.getLon();
		}
		return null;
	}

	public BasicType getBasicType() {
		return BasicType.String;
	}
}
