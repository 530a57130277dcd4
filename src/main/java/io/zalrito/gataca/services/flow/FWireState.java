/*
 * Progress states of a wire, which is created in the waiting state.
 */
package io.zalrito.gataca.services.flow;

public enum FWireState {

    waiting, todo, done
}
