/*
 * Holds one activity of the state machine: its localized label and description, its chips indexed
 * by name, the wires that connect them, and an optional operation.
 */
package io.zalrito.gataca.definitions;

import io.vertigo.account.authorization.definitions.OperationName;
import io.vertigo.core.lang.Assertion;
import io.vertigo.core.locale.LocaleMessageText;
import io.vertigo.core.node.definition.AbstractDefinition;
import io.vertigo.core.node.definition.DefinitionPrefix;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Activité de la machine à états.
 *
 */
@DefinitionPrefix("FAcv")
public final class FActivityDefinition extends AbstractDefinition<FActivityDefinition> {

	private final LocaleMessageText label;
	private final LocaleMessageText description;
	private final Map<String, FChipDefinition> chipDefinitionsMap;
	private final List<FWireDefinition> wireDefinitions;
	/**
	 * Never null itself, as the constructor check enforces; empty means no operation is attached.
	 */
	private final Optional<OperationName> operationNameOpt;

	/**
	 * Constructeur.
	 *
	 * @param name             Nom de la définition
	 * @param label            Label de l'action
	 * @param description      Description de l'action
	 * @param chipDefinitions  Liste des puces de l'action
	 * @param wireDefinitions  Liaisons entre les puces
	 * @param operationNameOpt Droit requis (optionnel)
	 */
	public FActivityDefinition(
			final String name,
			final LocaleMessageText label,
			final LocaleMessageText description,
			final List<FChipDefinition> chipDefinitions,
			final List<FWireDefinition> wireDefinitions,
			final Optional<OperationName> operationNameOpt) {
		super(name);
		// Fails fast on any null argument, including a null Optional.
		Assertion.check()
				.isNotNull(label)
				.isNotNull(description)
				.isNotNull(chipDefinitions)
				.isNotNull(wireDefinitions)
				.isNotNull(operationNameOpt);

		this.label = label;
		this.description = description;
		// Indexes chips by name for lookup by wire endpoints; Collectors.toMap throws
		// IllegalStateException if two chips share a name.
		chipDefinitionsMap = chipDefinitions.stream()
				.collect(Collectors.toMap(FChipDefinition::getName, Function.identity()));
		// Copies the wires into an unmodifiable list, so later changes to the caller's list have
		// no effect; List.copyOf throws on a null element.
		this.wireDefinitions = List.copyOf(wireDefinitions);
		this.operationNameOpt = operationNameOpt;
	}

	public LocaleMessageText getLabel() {
		return label;
	}

	public LocaleMessageText getDescription() {
		return description;
	}

	public Map<String, FChipDefinition> getChipDefinitions() {
		return chipDefinitionsMap;
	}

	public List<FWireDefinition> getWireDefinitions() {
		return wireDefinitions;
	}

	public Optional<OperationName> getOperationNameOpt() {
		return operationNameOpt;
	}

}
