/*
 * Declares the feature set "zalrito-app", whose module registers BpRoleDefinitionProvider on
 * io/zalrito/app/app-roles.json, so the application's roles become definitions when the node
 * boots.
 */
package io.zalrito.app;

import io.zalrito.blueprint.users.definitions.BpRoleDefinitionProvider;
import io.vertigo.core.node.config.DefinitionProviderConfig;
import io.vertigo.core.node.config.Features;

/**
 * The application's own definitions : its roles.
 */
public final class ZalritoAppFeatures extends Features<ZalritoAppFeatures> {

	public ZalritoAppFeatures() {
		super("zalrito-app");
	}

	@Override
	protected void buildFeatures() {
		// The resource type must be "roles", because the provider rejects any other type.
		getModuleConfigBuilder()
				.addDefinitionProvider(DefinitionProviderConfig.builder(BpRoleDefinitionProvider.class)
						.addDefinitionResource("roles", "io/zalrito/app/app-roles.json")
						.build());
	}
}
