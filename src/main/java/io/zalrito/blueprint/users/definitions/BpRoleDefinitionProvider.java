/*
 * Turns JSON role files into definitions: each call of addDefinitionResourceConfig parses one
 * "roles" resource and queues two suppliers per role, a BpRoleDefinition carrying its security
 * keys and a Vertigo Role carrying its authorizations. get hands back that same list, so every
 * resource must be added before the definition space runs the suppliers.
 */
package io.zalrito.blueprint.users.definitions;

import com.google.gson.Gson;

import io.vertigo.account.authorization.definitions.Authorization;
import io.vertigo.account.authorization.definitions.Role;
import io.vertigo.core.lang.Assertion;
import io.vertigo.core.node.config.DefinitionResourceConfig;
import io.vertigo.core.node.definition.DefinitionProvider;
import io.vertigo.core.node.definition.DefinitionSpace;
import io.vertigo.core.node.definition.DefinitionSupplier;
import io.vertigo.core.resource.ResourceManager;
import io.vertigo.core.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Reads the roles of a JSON resource (type "roles") and creates, for each role, its BpRoleDefinition
 * (BpR + name) and the Vertigo Role (R + name) holding its authorizations.
 */
public final class BpRoleDefinitionProvider implements DefinitionProvider {

	/**
	 * The record components match the JSON keys that Gson reads, so renaming one changes the
	 * expected file format.
	 */
	private record RoleConfig(String name, String label, List<String> authorizations, List<SecurityKeyDefinition> securityKeys) {}

	private record RolesConfig(List<RoleConfig> roles) {}

	private final ResourceManager resourceManager;
	private final List<DefinitionSupplier> definitionSuppliers = new ArrayList<>();

	@Inject
	public BpRoleDefinitionProvider(final ResourceManager resourceManager) {
		Assertion.check().isNotNull(resourceManager);
		//---
		this.resourceManager = resourceManager;
	}

	@Override
	public List<DefinitionSupplier> get(final DefinitionSpace definitionSpace) {
		return definitionSuppliers;
	}

	@Override
	public void addDefinitionResourceConfig(final DefinitionResourceConfig definitionResourceConfig) {
		Assertion.check().isTrue("roles".equals(definitionResourceConfig.type()), "Type {0} not supported", definitionResourceConfig.type());
		//---
		final String json = FileUtil.read(resourceManager.resolve(definitionResourceConfig.path()));
		for (final RoleConfig role : new Gson().fromJson(json, RolesConfig.class).roles()) {
			// The security keys are copied into an unmodifiable list when the definition is built.
			definitionSuppliers.add(ds -> new BpRoleDefinition(role.name(), role.label(), List.copyOf(role.securityKeys())));
			// Each authorization name is resolved in the definition space when this supplier runs,
			// not when the file is read.
			definitionSuppliers.add(ds -> new Role(Role.PREFIX + role.name(), role.label(), role.authorizations().stream()
					.map(authorization -> ds.resolve(authorization, Authorization.class))
					.toList()));
		}
	}
}
