/*
 * Holds flows and activities in memory, each map keyed by its object's uid, so storing an object
 * under an existing uid replaces the earlier one. Activities are kept flat rather than nested
 * under flows, and getActivities recovers one flow's activities by scanning and filtering on
 * flowUid. getFlow and getActivity return null for unknown uids.
 */
package io.zalrito.gataca.plugins.flow.memory;

import io.zalrito.gataca.services.flow.FActivity;
import io.zalrito.gataca.services.flow.FFlow;
import io.zalrito.gataca.services.flow.FlowStorePlugin;
import io.vertigo.core.lang.Assertion;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class MemoryFlowStorePlugin implements FlowStorePlugin {

  private final Map<String, FFlow> flowStore = new ConcurrentHashMap<>();

  private final Map<String, FActivity> activityStore = new ConcurrentHashMap<>();


  @Override
  public synchronized void createFlow(FFlow flow) {
    flowStore.put(flow.getUid(), flow);
  }

  @Override
  public synchronized FFlow getFlow(String flowUid) {
    return flowStore.get(flowUid);
  }


  @Override
  public synchronized void createActivities(List<FActivity> activities) {
    // The whole batch is stored under the plugin lock, so a concurrent getActivities never sees
    // only part of it.
    activities.forEach(activity -> activityStore.put(activity.getUid(), activity));
  }

  @Override
  public synchronized List<FActivity> getActivities(String flowUid) {
    // Scans every stored activity, so cost grows with the total across all flows; the result is
    // unmodifiable and may be empty.
    Assertion.check().isNotBlank(flowUid, "Provide a non blank flowUid");
    // ----
    return activityStore.values().stream()
        .filter(activity -> flowUid.equals(activity.getFlowUid()))
        .collect(Collectors.toUnmodifiableList());
  }

  @Override
  public synchronized void saveActivity(FActivity activity) {
    activityStore.put(activity.getUid(), activity);
  }

  @Override
  public synchronized FActivity getActivity(String activityUid) {
    return activityStore.get(activityUid);
  }

  @Override
  public synchronized String getStats() {
    // Reports the flow count only, not activities.
    return "flows" + "\r\n - size : " + flowStore.size();
  }


}
