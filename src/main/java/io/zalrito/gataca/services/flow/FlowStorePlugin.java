package io.zalrito.gataca.services.flow;

import io.vertigo.core.node.component.Plugin;

import java.util.List;

/**
 * Contract for flows storage.
 *
 */
public interface FlowStorePlugin extends Plugin {

	/**
	 * Create an instance flow.
	 */
	void createFlow(final FFlow flow);

	/**
	 * Create activities.
	 */
	void createActivities(final List<FActivity> activities);

	/**
	 * @param flowUid UID du flow.
	 * @return Get flow
	 */
	FFlow getFlow(String flowUid);

	/**
	 * @param flowUid UID du flow.
	 * @return Activities.
	 */
	List<FActivity> getActivities(String flowUid);

	/**
	 * Save activity.
	 */
	void saveActivity(final FActivity activity);

	/**
	 * Get activity.
	 */
	FActivity getActivity(final String activityUid);

	// ---------------------------------------------
	// Exploitation
	// ---------------------------------------------
	String getStats();
}
