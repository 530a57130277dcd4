/*
 * Storage contract for the action backlog, separating automatic actions from human actions looked
 * up per flow uid.
 */
package io.zalrito.gataca.services.backlog;

import io.vertigo.core.node.component.Plugin;

import java.util.List;

public interface ActionBacklogStorePlugin extends Plugin {

	void addAction(FAction action);

	List<FAction> getAutomaticActions();

	List<FAction> getHumanActions(String flowUid);

	void doneAction(FAction action);

	String getStats();
}
