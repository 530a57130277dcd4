/*
 * Converts MultipleIds to and from the semicolon form for the UI. A null or blank input reads as
 * an empty MultipleIds, unlike the JSON adapter which returns null; a null value writes as null.
 */
package io.zalrito.blueprint.smarttypes;

import io.vertigo.core.lang.BasicType;
import io.vertigo.core.lang.BasicTypeAdapter;

import java.util.ArrayList;

public class MultipleIdsUiAdapter implements BasicTypeAdapter<MultipleIds, String> {
	@Override
	public MultipleIds toJava(final String storedIds, final Class<MultipleIds> type) {
		if (storedIds == null || storedIds.isBlank()) {
			return MultipleIds.of(new ArrayList<>());
		}
		return MultipleIds.ofString(storedIds);
	}

	@Override
	public String toBasic(final MultipleIds multipleIds) {
		if (multipleIds != null) {
			return multipleIds.asString();
		}
		return null;
	}

	public BasicType getBasicType() {
		return BasicType.String;
	}
}
