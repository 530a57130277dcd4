/*
 * Links two named connectors of any type and tracks the wire's progress through FWireState,
 * starting at waiting. The uid, the names and the connectors must all be present and are fixed at
 * construction. Only the state changes afterwards, through setState.
 */
package io.zalrito.gataca.services.flow;

import io.vertigo.core.lang.Assertion;

public final class FWire {

    private final String uid;

    private final String nameConnectorA;

    /**
     * Typed as Object, so callers must cast back to whatever they stored; the wire itself does not
     * check the type.
     */
    private final Object connectorA;

    private final String nameConnectorB;

    private final Object connectorB;

    // par defaut on initialisera toutes les connections en waiting
    private FWireState state;

    public FWire(String uid, String nameConnectorA, Object connectorA, String nameConnectorB, Object connectorB) {
        Assertion.check()
            .isNotBlank(uid)
                .isNotBlank(nameConnectorA)
                .isNotNull(connectorA)
                .isNotBlank(nameConnectorB)
                .isNotNull(connectorB);


        //---
        this.uid = uid;
        this.nameConnectorA = nameConnectorA;
        this.connectorA= connectorA;
        this.nameConnectorB = nameConnectorB;
        this.connectorB= connectorB;
        this.state=FWireState.waiting;
    }

    public String getNameConnectorA() {
        return nameConnectorA;
    }

    public Object getConnectorA() {
        return connectorA;
    }

    public String getNameConnectorB() {
        return nameConnectorB;
    }

    public Object getConnectorB() {
        return connectorB;
    }

    public FWireState getState() {
        return state;
    }

    /**
     * Accepts any state in any order, with no check on the current one.
     */
    public void setState(FWireState state) {
        this.state = state;
    }

    public String getUid() {
        return uid;
    }
}
