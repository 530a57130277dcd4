/*
 * Describes one unit of work in a flow as an immutable record of its uid, its definition and the
 * uids of its flow and activity. The definition's automatic flag decides which backlog list holds
 * it, and the flow uid groups human actions. It can also be handed to anything that runs a
 * Runnable.
 */
package io.zalrito.gataca.services.backlog;

import io.zalrito.gataca.definitions.FActionDefinition;
import io.vertigo.core.lang.Assertion;

public final class FAction implements Runnable {

  private final String uid;
  private final String flowUid;
  private final String activityUid;

  private final FActionDefinition actionDefinition;

  public FAction(String uid, FActionDefinition actionDefinition, String flowUid, String activityUid) {
    Assertion.check()
            .isNotBlank(uid)
            .isNotNull(actionDefinition)
            .isNotBlank(flowUid)
            .isNotBlank(activityUid);
    //-----
    this.uid = uid;
    this.actionDefinition = actionDefinition;
    this.flowUid = flowUid;
    this.activityUid = activityUid;
  }

  public String getUid() {
    return uid;
  }

  public String getFlowUid() { return flowUid; }

  public String getActivityUid() { return activityUid; }

  @Override
  public void run() {
    System.out.println("coucou");
  }

  public FActionDefinition getActionDefinition() {
    return actionDefinition;
  }

}
