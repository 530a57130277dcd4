/*
 * Represents one activity instance of a flow, holding its definition, its owning flow uid and the
 * wires linking it to other elements. Identity fields are fixed at construction and checked for
 * presence. Only the state changes later, through setActivityState. The memory store saves the
 * object itself by uid, so such changes are seen through every reference to it.
 */
package io.zalrito.gataca.services.flow;

import io.zalrito.gataca.definitions.FActivityDefinition;
import io.vertigo.core.lang.Assertion;

import java.util.List;

public final class FActivity  {

    private final String uid;

    private final String flowUid;
    private final FActivityDefinition activityDefinition;
    /**
     * The only mutable field; it starts inactive, and setActivityState replaces it with whatever
     * value is given.
     */
    private FActivityState activityState;
    //TODO revoir la structure actuelle du lien !!!!
    private final List<FWire> wires;

    //TODO : mettre des actions etc

    public FActivity(String uid, FActivityDefinition activityDefinition, List<FWire> wires, String flowUid) {
        Assertion.check()
                .isNotBlank(uid)
                .isNotNull(activityDefinition)
                .isNotNull(wires)
                .isNotBlank(flowUid);
        //-----

        //apriori
        this.uid = uid;
        this.activityDefinition = activityDefinition;
        this.flowUid = flowUid;
        this.activityState = FActivityState.inactive;

        //posteriori
        this.wires = wires;
    }

    public String getUid() {
        return uid;
    }

    public FActivityDefinition getActivityDefinition() {
        return activityDefinition;
    }

    public String getFlowUid() {
        return flowUid;
    }

    /**
     * Returns the very list passed to the constructor, so changes the caller makes to that list
     * show here.
     */
    public List<FWire> getWires() {
        return wires;
    }

    public void setActivityState(FActivityState activityState) {
        this.activityState = activityState;
    }

    public FActivityState getActivityState() {
        return activityState;
    }
}
