/*
 * Converts each smart type value to its stored or displayed form and back, in plain code without
 * booting a node, and checks how null or blank input is handled. MultipleIds is tested through its
 * formatter, JSON adapter and UI adapter, GeoPoint through its search adapter and its general
 * adapter, then SecurityKeys and FileInfoURI through their adapters.
 */
package io.zalrito.blueprint.smarttypes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.zalrito.blueprint.users.definitions.SecurityKeyValue;
import io.zalrito.blueprint.users.definitions.SecurityKeys;
import io.zalrito.blueprint.users.definitions.SecurityKeysBasicTypeAdapter;
import io.vertigo.core.lang.BasicType;
import io.vertigo.datastore.filestore.definitions.FileInfoDefinition;
import io.vertigo.datastore.filestore.model.FileInfoURI;

import java.io.Serializable;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The smart types' adapters and formatter convert both ways.
 */
public class SmartTypeAdaptersTest {

	@Test
	public void testAdaptersBothWays() throws Exception {
		final MultipleIds ids = MultipleIds.of(List.<Serializable> of(12L, "abc"));
		final MultipleIdsFormatter formatter = new MultipleIdsFormatter(null);
		assertEquals("12;abc", formatter.valueToString(ids, BasicType.String));
		assertEquals(ids, formatter.stringToValue("12;abc", BasicType.String));
		// A blank string parses to an empty MultipleIds rather than to null, while a null value
		// formats to null.
		assertTrue(((MultipleIds) formatter.stringToValue(" ", BasicType.String)).isEmpty());
		assertNull(formatter.valueToString(null, BasicType.String));

		final MultipleIdsJsonAdapter jsonAdapter = new MultipleIdsJsonAdapter();
		// The JSON form keeps each id's type, the Long 12 as a number and "abc" as a quoted
		// string, and the next check expects the same ids back from it.
		assertEquals("[12,\"abc\"]", jsonAdapter.toBasic(ids));
		assertEquals(ids, jsonAdapter.toJava("[12,\"abc\"]", MultipleIds.class));
		assertNull(jsonAdapter.toBasic(null));
		assertNull(jsonAdapter.toJava(null, MultipleIds.class));

		final MultipleIdsUiAdapter uiAdapter = new MultipleIdsUiAdapter();
		// The UI form is the same ";"-separated text as the formatter's, and an empty string gives
		// an empty value rather than null.
		assertEquals("12;abc", uiAdapter.toBasic(ids));
		assertEquals(ids, uiAdapter.toJava("12;abc", MultipleIds.class));
		assertTrue(uiAdapter.toJava("", MultipleIds.class).isEmpty());

		final GeoPoint point = new GeoPoint(48.85, 2.35);
		final GeoPointSearchAdapter searchAdapter = new GeoPointSearchAdapter();
		// The search form is "lat,lon" with no space, yet parsing accepts "48.85, 2.35" with a
		// space after the comma.
		assertEquals("48.85,2.35", searchAdapter.toBasic(point));
		assertEquals(2.35, searchAdapter.toJava("48.85, 2.35", GeoPoint.class).getLon());
		final GeoPointAdapter geoPointAdapter = new GeoPointAdapter();
		// The general GeoPoint adapter is checked only by round trip, so this test fixes no
		// particular stored form for it.
		final GeoPoint read = geoPointAdapter.toJava(geoPointAdapter.toBasic(point), GeoPoint.class);
		assertEquals(48.85, read.getLat());
		assertNull(geoPointAdapter.toJava(null, GeoPoint.class));

		final SecurityKeys securityKeys = new SecurityKeys();
		securityKeys.put("grpId", List.of(new SecurityKeyValue("2", "Utilisateurs")));
		final SecurityKeysBasicTypeAdapter securityKeysAdapter = new SecurityKeysBasicTypeAdapter();
		// SecurityKeys become a JSON object mapping each key name to a list of value/label
		// objects; the expected string also fixes the field order, value before label.
		assertEquals("{\"grpId\":[{\"value\":\"2\",\"label\":\"Utilisateurs\"}]}", securityKeysAdapter.toBasic(securityKeys));
		assertEquals(securityKeys, securityKeysAdapter.toJava(securityKeysAdapter.toBasic(securityKeys), SecurityKeys.class));

		final FileInfoURISqlAdapter fileInfoURISqlAdapter = new FileInfoURISqlAdapter();
		final FileInfoURI uri = new FileInfoURI(new FileInfoDefinition("FiFileInfoStd", "std"), 3L);
		// A FileInfoURI is stored as its URN; blank text reads back as null, and a null URI gives
		// null.
		assertEquals(uri.toURN(), fileInfoURISqlAdapter.toBasic(uri));
		assertNull(fileInfoURISqlAdapter.toJava(" ", FileInfoURI.class));
		assertNull(fileInfoURISqlAdapter.toBasic(null));
	}
}
