package io.zalrito.gataca.time;

import io.vertigo.core.node.component.Component;

import java.time.Instant;

/**
 * Gives the current time to the flow engine.
 */
public interface TimeManager extends Component {

	/**
	 * @return the current instant
	 */
	Instant now();
}
