/*
 * Declares the "zalrito-gataca" module: its build step always registers the time and token
 * managers, the backlog services and the flow services. The in-memory token, backlog and flow
 * stores are each added as a plugin only when their named feature is enabled.
 */
package io.zalrito.gataca;

import io.zalrito.gataca.impl.time.TimeManagerImpl;
import io.zalrito.gataca.impl.token.TokenManagerImpl;
import io.zalrito.gataca.plugins.backlog.memory.MemoryActionBacklogStorePlugin;
import io.zalrito.gataca.plugins.flow.memory.MemoryFlowStorePlugin;
import io.zalrito.gataca.plugins.token.memory.MemoryTokenStorePlugin;
import io.zalrito.gataca.services.backlog.ActionBacklogServices;
import io.zalrito.gataca.services.flow.FlowServices;
import io.zalrito.gataca.time.TimeManager;
import io.zalrito.gataca.token.TokenManager;
import io.vertigo.core.node.config.Feature;
import io.vertigo.core.node.config.Features;

public class GatacaFeatures extends Features<GatacaFeatures> {

	public GatacaFeatures() {
		super("zalrito-gataca");
	}

	/**
	 * The string is the name by which configuration turns this feature on.
	 */
	@Feature("tokenStore.memory")
	public GatacaFeatures withMemoryTokenStore() {
		getModuleConfigBuilder()
				// Plugin
				.addPlugin(MemoryTokenStorePlugin.class);
		return this;
	}

	@Feature("backlogStore.memory")
	public GatacaFeatures withMemoryBacklogStore() {
		getModuleConfigBuilder()
				// Plugin
				.addPlugin(MemoryActionBacklogStorePlugin.class);
		return this;
	}

	@Feature("flowStore.memory")
	public GatacaFeatures withMemoryFlowStore() {
		getModuleConfigBuilder()
				// Plugin
				.addPlugin(MemoryFlowStorePlugin.class);
		return this;
	}

	@Override
	protected void buildFeatures() {
		// Runs for every use of the module, whatever optional features were chosen.
		getModuleConfigBuilder()
				// Components
				.addComponent(TimeManager.class, TimeManagerImpl.class)
				.addComponent(TokenManager.class, TokenManagerImpl.class)
				.addComponent(ActionBacklogServices.class)
				.addComponent(FlowServices.class);
	}
}
