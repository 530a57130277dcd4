/*
 * Holds the inputs of a geographic search as one data object: a text criteria, two GeoPoint
 * corners, a GeoPoint location and a precision. Each getter's @Field smart type governs how the
 * framework formats and checks that value.
 */
package io.zalrito.blueprint.geo.domain;

import io.zalrito.blueprint.smarttypes.GeoPoint;
import io.vertigo.datamodel.data.model.DataObject;
import io.vertigo.datamodel.data.stereotype.Field;
import io.vertigo.datamodel.data.util.DataModelUtil;

public final class BpGeoSearchCriteria implements DataObject {

	private static final long serialVersionUID = 1L;
	/**
	 * Every field starts null and every setter accepts null.
	 */
	private String criteria;
	/**
	 * Nothing in this class checks that the two corners are both set or that they form a valid
	 * box.
	 */
	private GeoPoint geoUpperLeft;
	private GeoPoint geoLowerRight;
	private GeoPoint geoLocation;
	private Long geoPrecision;

	@Field(smartType = "STyBpLabel", label = "Criteria")
	public String getCriteria() {
		return criteria;
	}

	public void setCriteria(final String aCriteria) {
		criteria = aCriteria;
	}

	@Field(smartType = "STyBpGeoPoint", label = "geoUpperLeft")
	public GeoPoint getGeoUpperLeft() {
		return geoUpperLeft;
	}

	public void setGeoUpperLeft(final GeoPoint aGeoUpperLeft) {
		geoUpperLeft = aGeoUpperLeft;
	}

	@Field(smartType = "STyBpGeoPoint", label = "geoLowerRight")
	public GeoPoint getGeoLowerRight() {
		return geoLowerRight;
	}

	public void setGeoLowerRight(final GeoPoint aGeoLowerRight) {
		geoLowerRight = aGeoLowerRight;
	}

	@Field(smartType = "STyBpGeoPoint", label = "geoLocation")
	public GeoPoint getGeoLocation() {
		return geoLocation;
	}

	public void setGeoLocation(final GeoPoint aGeoLocation) {
		geoLocation = aGeoLocation;
	}

	@Field(smartType = "STyBpGeoPrecision", label = "geoPrecision")
	public Long getGeoPrecision() {
		return geoPrecision;
	}

	public void setGeoPrecision(final Long aGeoPrecision) {
		geoPrecision = aGeoPrecision;
	}

	@Override
	public String toString() {
		return DataModelUtil.toString(this);
	}

}
