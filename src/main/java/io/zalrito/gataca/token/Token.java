/*
 * Immutable token handed to a flow instance. It holds its definition and its creation instant,
 * which must not be null, and a payload that may be null. TokenManager creates tokens from
 * definitions and keeps them per flow.
 */
package io.zalrito.gataca.token;

import io.zalrito.gataca.definitions.FTokenDefinition;
import io.vertigo.core.lang.Assertion;

import java.time.Instant;

/**
 * Token held by a flow instance.
 */
public final class Token {

	private final FTokenDefinition definition;
	private final String payload;
	private final Instant creationInstant;

	public Token(final FTokenDefinition definition, final String payload, final Instant creationInstant) {
		Assertion.check()
				.isNotNull(definition)
				.isNotNull(creationInstant);
		//---
		this.definition = definition;
		this.payload = payload;
		this.creationInstant = creationInstant;
	}

	public FTokenDefinition getDefinition() {
		return definition;
	}
}
