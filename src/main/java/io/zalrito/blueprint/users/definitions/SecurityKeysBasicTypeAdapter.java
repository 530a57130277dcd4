package io.zalrito.blueprint.users.definitions;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.vertigo.core.lang.BasicType;
import io.vertigo.core.lang.BasicTypeAdapter;

/**
 * Converts SecurityKeys to and from a JSON string with a plain Gson instance, so the map is stored
 * as a String basic type.
 */
public class SecurityKeysBasicTypeAdapter implements BasicTypeAdapter<SecurityKeys, String> {
    private static final Gson GSON = new GsonBuilder().create();

    @Override
    public SecurityKeys toJava(final String basicValue, final Class<SecurityKeys> javaType) {
        // Gson fills the map from the String and List type arguments that SecurityKeys inherits
        // from HashMap.
        return GSON.fromJson(basicValue, SecurityKeys.class);
    }

    @Override
    public String toBasic(final SecurityKeys securityKeys) {
        return GSON.toJson(securityKeys);
    }

    public BasicType getBasicType() {
        return BasicType.String;
    }
}
