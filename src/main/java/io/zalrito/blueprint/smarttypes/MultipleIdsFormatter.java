/*
 * Formats MultipleIds for display and parses it back through the semicolon form. A null value
 * formats as null, while a null or blank string parses as an empty MultipleIds rather than null.
 */
package io.zalrito.blueprint.smarttypes;

import io.vertigo.core.lang.Assertion;
import io.vertigo.core.lang.BasicType;
import io.vertigo.core.util.StringUtil;
import io.vertigo.datamodel.smarttype.definitions.Formatter;
import io.vertigo.datamodel.smarttype.definitions.FormatterException;

public class MultipleIdsFormatter implements Formatter {

	public MultipleIdsFormatter(final String arg) {
		// Not used but necessary for the Java class
	}

	public String valueToString(final Object objValue, final BasicType dataType) {
		if (objValue == null) {
			return null;
		}
		// Any other type fails the assertion instead of being formatted.
		Assertion.check().isTrue(objValue instanceof MultipleIds, "Formatter only works for MultipleIds");
		return ((MultipleIds) objValue).asString();
	}

	public Object stringToValue(final String strValue, final BasicType dataType) throws FormatterException {
		if (StringUtil.isBlank(strValue)) {
			return MultipleIds.ofEmpty();
		}
		return MultipleIds.ofString(strValue);
	}

}
