/*
 * Names one security key and the smart type of its values.
 */
package io.zalrito.blueprint.users.definitions;

import java.io.Serializable;

public record SecurityKeyDefinition(String name, String smartTypeName) implements Serializable {}
