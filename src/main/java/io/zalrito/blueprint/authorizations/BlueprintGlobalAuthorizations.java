/*
 * Names the application's global authorizations and looks each one up by code in the running
 * node's definition space; getAuthorization resolves a constant's own name, such as AtzBpAdmin.
 */
package io.zalrito.blueprint.authorizations;

import io.vertigo.account.authorization.definitions.Authorization;
import io.vertigo.account.authorization.definitions.AuthorizationName;
import io.vertigo.core.node.Node;

/**
 * Les différentes autorisations globales de l'application
 */
public enum BlueprintGlobalAuthorizations implements AuthorizationName {

    /** Gestion de Blueprint. */
    AtzBpAdmin;

    public static Authorization of(final String code) {
        return Node.getNode().getDefinitionSpace().resolve(code, Authorization.class);
    }

    public Authorization getAuthorization() {
        return of(name());
    }
}
