package io.zalrito.gataca.definitions;

import io.vertigo.core.node.definition.AbstractDefinition;
import io.vertigo.core.node.definition.DefinitionPrefix;
import io.vertigo.datamodel.data.model.DataObject;
import io.vertigo.datamodel.data.model.Entity;
import io.vertigo.vega.webservice.validation.UiMessageStack;

import java.util.function.Supplier;

/**
 * Action de transition vers un nouveau statut.
 *
 */
@DefinitionPrefix("FAcn")
public final class FActionDefinition<E extends Entity, D extends DataObject> extends AbstractDefinition<FActionDefinition> {

	/**
	 * Tells whether the action is flagged automatic. This class only stores the flag and never
	 * reads it.
	 */
	private final boolean automatic;
	/**
	 * The supplier runs on every getFunction() call, so each call may return a different
	 * FlowAction instance.
	 */
	private final Supplier<FlowAction<E, D, UiMessageStack>> functionSupplier;

	/**
	 * Constructeur.
	 *
	 * @param name             Nom de la définition
	 * @param automatic        Action est-elle automatique
	 * @param functionSupplier Fonction Action
	 */
	public FActionDefinition(final String name, final boolean automatic, final Supplier<FlowAction<E, D, UiMessageStack>> functionSupplier) {
		super(name);
		this.automatic = automatic;
		this.functionSupplier = functionSupplier;
	}

	public boolean isAutomatic() {
		return automatic;
	}

	public FlowAction<E, D, UiMessageStack> getFunction() {
		return functionSupplier.get();
	}

}
