package io.zalrito.gataca.definitions;

import io.vertigo.core.lang.Assertion;
import io.vertigo.core.node.definition.AbstractDefinition;
import io.vertigo.core.node.definition.DefinitionPrefix;

import java.util.List;

/**
 * Définition de la machine à états.
 *
 */
@DefinitionPrefix("Flw")
public final class FFlowDefinition extends AbstractDefinition<FFlowDefinition> {

	private final List<FTokenDefinition> tokenDefinitions;
	private final List<FActivityDefinition> activityDefinitions;

	/**
	 * Constructeur.
	 *
	 * @param name                Nom de la machine à états
	 * @param tokenDefinitions    Liste des jetons
	 * @param activityDefinitions Actions possibles sur la machine à états
	 */
	public FFlowDefinition(final String name, final List<FTokenDefinition> tokenDefinitions, final List<FActivityDefinition> activityDefinitions) {
		super(name);
		Assertion.check()
				.isNotNull(tokenDefinitions)
				.isNotNull(activityDefinitions);

		// Stored as given, not copied. StateFlowDefinitionBuilder passes its own list, so statuses
		// added later on that builder appear here. The activity list, by contrast, is snapshotted.
		this.tokenDefinitions = tokenDefinitions;
		this.activityDefinitions = List.copyOf(activityDefinitions);
	}

	public List<FTokenDefinition> getTokenDefinitions() {
		return tokenDefinitions;
	}

	public List<FActivityDefinition> getActivityDefinitions() {
		return activityDefinitions;
	}

}
