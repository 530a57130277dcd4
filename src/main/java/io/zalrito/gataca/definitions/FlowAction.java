package io.zalrito.gataca.definitions;

import io.vertigo.datamodel.data.model.DataObject;
import io.vertigo.datamodel.data.model.Entity;

import java.util.Optional;

/**
 * Action de la machine à états.
 *
 */
@FunctionalInterface
public interface FlowAction<E extends Entity, D extends DataObject, M> {

	/**
	 * Effectue une action.
	 *
	 * @param entity Entité actuelle
	 * @param paramsOpt Paramètres variables
	 * @param uiMessageStack Pile de messages dans l'UI
	 */
	void accept(E entity, Optional<D> paramsOpt, M uiMessageStack);

}
