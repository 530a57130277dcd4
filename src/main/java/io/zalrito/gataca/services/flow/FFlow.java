package io.zalrito.gataca.services.flow;

import io.zalrito.gataca.definitions.FFlowDefinition;
import io.vertigo.core.lang.Assertion;

/**
 * Running instance of a flow definition, built only inside this package. It starts as started and
 * can move once, to done.
 */
public final class FFlow  {

  private final String uid;

  private final FFlowDefinition flowDefinition;

  private FFlowState flowState;

  //todo : TokenGroup() une liste dont je ne connais pas encore la structure

  //todo il faut stocker les activites et les actions

  FFlow(String uid, FFlowDefinition flowDefinition) {
    Assertion.check().isNotBlank(uid).isNotNull(flowDefinition);
    //---
    this.uid = uid;
    this.flowDefinition = flowDefinition;
    this.flowState = FFlowState.started;

  }

  public String getUid() {
    return uid;
  }

  /**
   * Reads and done() share the instance lock, so a state change is seen by other threads.
   */
  public synchronized FFlowState getFlowState() {
    return flowState;
  }

  // No public API to mark a flow as done
  synchronized void done() {
    // A second call to done() fails this assertion.
    Assertion.check().isTrue(flowState == FFlowState.started, "Only started flow can be marked as done");
    // ---
    flowState = FFlowState.done;
  }
  
  public FFlowDefinition getDefinition() {
	  return flowDefinition;
  }

}
