/*
 * Supplies the current moment by reading the system clock through Instant.now on each call.
 */
package io.zalrito.gataca.impl.time;

import io.zalrito.gataca.time.TimeManager;

import java.time.Instant;

public class TimeManagerImpl implements TimeManager  {

    @Override
    public Instant now() {

        return Instant.now();
    }
}
