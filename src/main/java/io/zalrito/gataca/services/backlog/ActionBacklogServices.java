/*
 * Service facade over the action backlog: it checks arguments for null and hands each call
 * unchanged to the injected ActionBacklogStorePlugin. Callers add actions, read pending automatic
 * actions or one flow's human actions, and mark actions done. The service holds no state of its
 * own.
 */
package io.zalrito.gataca.services.backlog;

import io.vertigo.core.lang.Assertion;
import io.vertigo.core.node.component.Component;

import java.util.List;

import javax.inject.Inject;

public final class ActionBacklogServices implements Component {

	private final ActionBacklogStorePlugin actionBacklogStorePlugin;

	@Inject
	public ActionBacklogServices(ActionBacklogStorePlugin actionBacklogStorePlugin) {
		Assertion.check().isNotNull(actionBacklogStorePlugin);
		//-----
		this.actionBacklogStorePlugin = actionBacklogStorePlugin;
	}

	public void addAction(FAction action) {
		Assertion.check()
				.isNotNull(action);
		//---
		actionBacklogStorePlugin.addAction(action);
	}

	public List<FAction> getAutomaticActions() {
		return actionBacklogStorePlugin.getAutomaticActions();
	}

	public List<FAction> getHumanActions(String flowUid) {
		// Only null is rejected here; a blank flowUid reaches the store, where in the memory store
		// it matches no actions because FAction requires a non-blank flowUid.
		Assertion.check().isNotNull(flowUid);
		// ---
		return actionBacklogStorePlugin.getHumanActions(flowUid);
	}

	public void doneAction(FAction action) {
		Assertion.check().isNotNull(action);
		//---
		actionBacklogStorePlugin.doneAction(action);
	}

	public String getStats() {
		return actionBacklogStorePlugin.getStats();
	}
}
