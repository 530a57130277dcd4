/*
 * Lifecycle states of an activity, which is created inactive.
 */
package io.zalrito.gataca.services.flow;

public enum FActivityState {

    inactive, started, done
}
