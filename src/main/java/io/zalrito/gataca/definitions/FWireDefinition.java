package io.zalrito.gataca.definitions;

import io.vertigo.core.lang.Assertion;

/**
 * Définition de liaison entre les puces.
 *
 */
public final class FWireDefinition {

	/**
	 * Chip names within one activity, such as "a1", "o1" or "iN". The builder always wires from an
	 * input to the action, and from the action to the output.
	 */
	private final String nameConnectorA;
	private final String nameConnectorB;

	/**
	 * Constructeur.
	 *
	 * @param nameConnectorA Nom du connecteur à relier
	 * @param nameConnectorB Nom du connecteur à relier
	 */
	public FWireDefinition(final String nameConnectorA, final String nameConnectorB) {
		Assertion.check()
				.isNotBlank(nameConnectorA)
				.isNotBlank(nameConnectorB);
		this.nameConnectorA = nameConnectorA;
		this.nameConnectorB = nameConnectorB;
	}

	public String getNameConnectorA() {
		return nameConnectorA;
	}

	public String getNameConnectorB() {
		return nameConnectorB;
	}

}
