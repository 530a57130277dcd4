package io.zalrito.gataca.services.flow;

import io.zalrito.gataca.definitions.FActivityDefinition;
import io.vertigo.commons.eventbus.Event;
import io.vertigo.core.lang.Assertion;
import io.vertigo.datamodel.data.model.Entity;

/**
 * Event posted when a flow activity has changed the status of an entity.
 *
 */
public final class StateFlowEvent implements Event {

	private final FActivityDefinition activityDefinition;
	private final Entity entity;

	/**
	 * Both arguments are required. The entity is held by reference, so listeners see the status
	 * the activity wrote to it.
	 */
	public StateFlowEvent(final FActivityDefinition activityDefinition, final Entity entity) {
		Assertion.check()
				.isNotNull(activityDefinition)
				.isNotNull(entity);
		//---
		this.activityDefinition = activityDefinition;
		this.entity = entity;
	}

	/**
	 * @return L'activité exécutée
	 */
	public FActivityDefinition getActivityDefinition() {
		return activityDefinition;
	}

	/**
	 * @return L'entité concernée.
	 */
	public Entity getEntity() {
		return entity;
	}
}
