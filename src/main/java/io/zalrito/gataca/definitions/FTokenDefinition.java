/*
 * Holds one state token of a state machine: its definition name plus a localized label, which must
 * not be null.
 */
package io.zalrito.gataca.definitions;

import io.vertigo.core.lang.Assertion;
import io.vertigo.core.locale.LocaleMessageText;
import io.vertigo.core.node.definition.AbstractDefinition;
import io.vertigo.core.node.definition.DefinitionPrefix;

/**
 * Jeton de la machine à états.
 *
 */
@DefinitionPrefix("FTkn")
public final class FTokenDefinition extends AbstractDefinition<FTokenDefinition> {

	private final LocaleMessageText label;

	/**
	 * Constructeur.
	 */
	public FTokenDefinition(final String name, final LocaleMessageText label) {
		super(name);
		Assertion.check().isNotNull(label);

		this.label = label;
	}

	public LocaleMessageText getLabel() {
		return label;
	}

}
