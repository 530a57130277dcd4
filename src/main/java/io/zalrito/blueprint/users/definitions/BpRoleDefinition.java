/*
 * Defines a role as a named definition that carries a display label and the list of security keys
 * it uses. The constructor prefixes the given name, checks its inputs and stores them as given.
 */
package io.zalrito.blueprint.users.definitions;

import io.vertigo.core.lang.Assertion;
import io.vertigo.core.node.definition.AbstractDefinition;
import io.vertigo.core.node.definition.DefinitionPrefix;

import java.util.List;

@DefinitionPrefix(BpRoleDefinition.PREFIX)
public final class BpRoleDefinition extends AbstractDefinition<BpRoleDefinition> {

	public final static String PREFIX = "BpR";

	private final String roleLabel;
	private final List<SecurityKeyDefinition> securityKeys;

	/**
	 * Constructor.
	 *
	 * @param name
	 *            Name of the Definition
	 * @param roleLabel
	 *            Role label
	 * @param securityKeys
	 *            securities Keys
	 */
	public BpRoleDefinition(final String name, final String roleLabel,
			final List<SecurityKeyDefinition> securityKeys) {
		// The registered name always starts with PREFIX, so the name "Admin" becomes "BpRAdmin".
		super(PREFIX + name);
		Assertion.check().isNotBlank(name).isNotBlank(roleLabel).isNotNull(securityKeys);

		this.roleLabel = roleLabel;
		this.securityKeys = securityKeys;
	}

	public String getRoleLabel() {
		return roleLabel;
	}

	public List<SecurityKeyDefinition> getSecurityKeys() {
		return securityKeys;
	}
}
