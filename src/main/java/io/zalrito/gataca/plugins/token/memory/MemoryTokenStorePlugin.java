/*
 * Keeps each flow's tokens in memory as an immutable list rebuilt on every add, so a list handed
 * out never changes afterwards.
 */
package io.zalrito.gataca.plugins.token.memory;

import io.zalrito.gataca.impl.token.TokenStorePlugin;
import io.zalrito.gataca.token.Token;
import io.vertigo.core.lang.Assertion;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class MemoryTokenStorePlugin implements TokenStorePlugin {

    private final Map<String, List<Token>> tokensByFlowUid = new ConcurrentHashMap<>();


    @Override
    public synchronized void addTokens(String flowUid, List<Token> tokens) {

        Assertion.check().isNotNull(tokens);
        //----
        tokensByFlowUid.compute(flowUid, (k, tokensList) -> {
            if (tokensList == null) {
                return List.copyOf(tokens);
            }
            return Stream.concat(tokens.stream(), tokensList.stream()).collect(Collectors.toUnmodifiableList());
        });
    }

    @Override
    public synchronized List<Token> getTokens(String flowUid) {
        // Unknown flow uids yield an empty list.
        return List.copyOf(tokensByFlowUid.getOrDefault(flowUid, List.of()));
    }
}
