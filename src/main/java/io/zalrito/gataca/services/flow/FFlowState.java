package io.zalrito.gataca.services.flow;

//flow creation state
public enum FFlowState {

    /**
     * A flow begins in started, and done is final.
     */
    started, done
}
