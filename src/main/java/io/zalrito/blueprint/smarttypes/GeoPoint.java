/*
 * Immutable pair of latitude and longitude in degrees; GeoPointAdapter writes it as JSON and
 * GeoPointSearchAdapter as "lat,lon" text.
 */
package io.zalrito.blueprint.smarttypes;

import java.io.Serializable;

/**
 * A geographic point (latitude and longitude in degrees).
 */
public class GeoPoint implements Serializable {
	private static final long serialVersionUID = 1L;

	private final double lat;
	private final double lon;

	public GeoPoint(final double lat, final double lon) {
		this.lat = lat;
		this.lon = lon;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}
}
