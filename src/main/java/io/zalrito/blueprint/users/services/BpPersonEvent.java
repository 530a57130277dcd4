package io.zalrito.blueprint.users.services;

import io.zalrito.blueprint.users.domain.BpPerson;
import io.vertigo.commons.eventbus.Event;
import io.vertigo.core.lang.Assertion;

/**
 * Event for BpPerson
 *
 */
public final class BpPersonEvent implements Event {

	/**
	 * Type of event
	 *
	 */
	public enum Type {
		CREATE, UPDATE, DELETE;
	}

	private final Type type;
	private final BpPerson bpPerson;

	/**
	 * Constructor
	 * @param type type of event
	 * @param bpPerson person
	 */
	public BpPersonEvent(final Type type, final BpPerson bpPerson) {
		// Type and person are both required, so listeners can rely on non-null getters.
		Assertion.check().isNotNull(type)
				.isNotNull(bpPerson);
		//---
		this.type = type;
		// The person is kept by reference, so listeners see any later change made to the same
		// object.
		this.bpPerson = bpPerson;
	}

	/**
	 * @return bp person
	 */
	public BpPerson getBpPerson() {
		return bpPerson;
	}

	/**
	 * @return type of event
	 */
	public Type getType() {
		return type;
	}
}
