/*
 * A read-only list of ids, each a Long or a String, with a semicolon text form. Parsing turns
 * every part that reads as a long into a Long and keeps the rest as strings.
 */
package io.zalrito.blueprint.smarttypes;

import io.vertigo.core.lang.Assertion;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class MultipleIds extends AbstractList<Serializable> implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Kept as given by of(), not copied.
	 */
	private final List<Serializable> ids;

	private MultipleIds(final List<Serializable> ids) {
		Assertion.check().isNotNull(ids);
		this.ids = ids;
	}

	public List<Serializable> getIds() {
		return ids;
	}

	public static MultipleIds of(final List<Serializable> ids) {
		return new MultipleIds(ids);
	}

	public static MultipleIds ofEmpty() {
		return new MultipleIds(Collections.emptyList());
	}

	public static MultipleIds ofString(final String ids) {
		Assertion.check().isNotBlank(ids);
		// Example: "12;abc;007" becomes [12L, "abc", 7L], and asString then gives "12;abc;7";
		// split drops trailing empty parts, but "1;;2" keeps an empty string.
		return new MultipleIds(Stream.of(ids.split(";")).map(MultipleIds::getTypedValue).toList());
	}

	public String asString() {
		return ids.stream().map(Serializable::toString).collect(Collectors.joining(";"));
	}

	@Override
	public int size() {
		return ids.size();
	}

	@Override
	public Serializable get(final int index) {
		return ids.get(index);
	}

	private static Serializable getTypedValue(final String stringValue) {
		try {
			return Long.parseLong(stringValue);
		} catch (final NumberFormatException e) {
			return stringValue;
		}
	}
}
