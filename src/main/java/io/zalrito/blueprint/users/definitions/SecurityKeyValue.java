/*
 * Pairs one security key value with the label used to display it.
 */
package io.zalrito.blueprint.users.definitions;

import java.io.Serializable;

public record SecurityKeyValue(String value, String label) implements Serializable {}
