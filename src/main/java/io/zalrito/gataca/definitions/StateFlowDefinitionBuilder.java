/*
 * Builds every definition of one state machine. addStatus turns each state into a token, and
 * addActivity turns each transition into an activity of chips and wires. toDefinitions returns the
 * tokens, then the activities, then the flow definition holding both. Every state an activity
 * names must have been added before that activity: a missing state makes tokenByStateMap return
 * null, and List.of then throws NullPointerException.
 */
package io.zalrito.gataca.definitions;

import io.vertigo.account.authorization.definitions.OperationName;
import io.vertigo.core.lang.Assertion;
import io.vertigo.core.lang.ListBuilder;
import io.vertigo.core.locale.LocaleMessageText;
import io.vertigo.core.node.definition.Definition;
import io.vertigo.datamodel.data.model.DataObject;
import io.vertigo.datamodel.data.model.Entity;
import io.vertigo.vega.webservice.validation.UiMessageStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.IntStream;

public class StateFlowDefinitionBuilder<E extends Entity> {

	/**
	 * Fallback action, used by every activity added without an action.
	 */
	private final FActionDefinition doNothingAction = new FActionDefinition<>("FAcnDoNothing",
			false,
			() -> (entity, paramsOpt, uiMessageStack) -> { });
	private final String flowName;
	private final List<FTokenDefinition> statesTokens;
	private final Map<String, FTokenDefinition> tokenByStateMap;
	private final List<FActivityDefinition> activities;

	private StateFlowDefinitionBuilder(final String flowName) {
		Assertion.check().isNotBlank(flowName);

		this.flowName = flowName;
		this.statesTokens = new ArrayList<>();
		this.tokenByStateMap = new HashMap<>();
		this.activities = new ArrayList<>();
	}

	public static <E extends Entity> StateFlowDefinitionBuilder<E> of(final String flowName) {
		return new StateFlowDefinitionBuilder<E>(flowName);
	}

	public StateFlowDefinitionBuilder<E> addStatus(final String name, final String label) {
		// Example: flow "Order" and state "Draft" give the name "FTknOrder$Draft" and the message
		// key "fTknOrder$Draft".
		final FTokenDefinition token = new FTokenDefinition("FTkn" + flowName + "$" + name,
				LocaleMessageText.ofDefaultMsg(label, () -> "fTkn" + flowName + "$" + name));
		statesTokens.add(token);
		// Adding the same state name twice replaces the map entry, but the list keeps both tokens.
		tokenByStateMap.put(name, token);
		return this;
	}

	public <D extends DataObject> StateFlowDefinitionBuilder<E> addActivity(
			final String name,
			final String label,
			final String description,
			final String toState,
			final List<String> fromStates,
			final Optional<FlowAction<E, D, UiMessageStack>> actionOpt,
			final Optional<OperationName> operationNameOpt) {

		// Chip "a1" is the action, "o1" holds the target state's token, and "i1".."iN" hold the
		// source states in order. Example: fromStates ["Draft","Review"] gives chips a1, o1, i1
		// (Draft) and i2 (Review).
		final ListBuilder<FChipDefinition> chipsBuilder = new ListBuilder<FChipDefinition>()
				// action
				.add(new FChipDefinition("a1", actionOpt
						.map(func -> new FActionDefinition<>("FAcn" + flowName + "$" + name,
								false,
								() -> func))
						.orElse(doNothingAction)))
				// sortie
				.add(new FChipDefinition("o1", List.of(tokenByStateMap.get(toState))));
		// entrées
		IntStream.range(1, fromStates.size() + 1)
				.mapToObj(idx -> new FChipDefinition("i" + idx, List.of(tokenByStateMap.get(fromStates.get(idx - 1)))))
				.forEach(chipsBuilder::add);

		// The wires run from each input to the action and from the action to the output. For the
		// example above they are i1→a1, i2→a1 and a1→o1.
		final ListBuilder<FWireDefinition> wiresBuilder = new ListBuilder<FWireDefinition>()
				// action -> sortie
				.add(new FWireDefinition("a1", "o1"));
		// entrées -> action
		IntStream.range(1, fromStates.size() + 1)
				.mapToObj(idx -> new FWireDefinition("i" + idx, "a1"))
				.forEach(wiresBuilder::add);

		activities.add(new FActivityDefinition(
				"FAcv" + flowName + "$" + name,
				LocaleMessageText.ofDefaultMsg(label, () -> "fAcv" + flowName + "$" + name),
				LocaleMessageText.ofDefaultMsg(description, () -> "fAcv" + flowName + "$" + name + "$desc"),
				chipsBuilder.build(),
				wiresBuilder.build(),
				operationNameOpt));
		return this;
	}

	/**
	 * The flow definition comes last, after the tokens and activities it refers to.
	 */
	public final List<Definition> toDefinitions() {
		return new ListBuilder<Definition>()
				.addAll(statesTokens)
				.addAll(activities)
				.add(new FFlowDefinition("Flw" + flowName, statesTokens, activities))
				.build();
	}
}
