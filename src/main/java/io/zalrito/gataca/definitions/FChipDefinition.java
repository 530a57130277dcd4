package io.zalrito.gataca.definitions;

import io.vertigo.core.lang.Assertion;

/**
 * Puce de la machine à états.
 *
 */
public final class FChipDefinition {

	private final String name;
	/**
	 * Either an FActionDefinition or a List of FTokenDefinition, as built by
	 * StateFlowDefinitionBuilder. Callers must check the type.
	 */
	private final Object component;

	/**
	 * Constructeur.
	 *
	 * @param name      Nom de la puce
	 * @param component Action ou jetons
	 */
	public FChipDefinition(final String name, final Object component) {
		Assertion.check()
				.isNotBlank(name)
				.isNotNull(component);

		this.name = name;
		this.component = component;
	}

	public String getName() {
		return name;
	}

	public Object getComponent() {
		return component;
	}

}
