package io.zalrito.gataca.token;

import io.zalrito.gataca.definitions.FTokenDefinition;
import io.vertigo.core.node.component.Component;

import java.util.List;

/**
 * Keeps the tokens of each flow instance.
 */
public interface TokenManager extends Component {

	/**
	 * Adds tokens to a flow instance.
	 *
	 * @param flowUid Flow Uid
	 * @param tokens Tokens to add (may be empty)
	 */
	void addTokens(String flowUid, List<Token> tokens);

	/**
	 * @param flowUid Flow Uid
	 * @return the tokens of the flow instance
	 */
	List<Token> getTokens(String flowUid);

	/**
	 * Creates one token for each definition.
	 *
	 * @param tokenDefinitions Token definitions
	 * @return the new tokens
	 */
	List<Token> generateTokens(List<FTokenDefinition> tokenDefinitions);
}
