/*
 * Manages tokens grouped by flow uid, delegating storage to an injected TokenStorePlugin and
 * stamping new tokens with the injected TimeManager. Adding and reading tokens only validate
 * arguments and pass straight through to the store. generateTokens builds tokens without storing
 * them, so callers must pass its result to addTokens to keep them.
 */
package io.zalrito.gataca.impl.token;

import io.zalrito.gataca.definitions.FTokenDefinition;
import io.zalrito.gataca.time.TimeManager;
import io.zalrito.gataca.token.Token;
import io.zalrito.gataca.token.TokenManager;
import io.vertigo.core.lang.Assertion;

import java.util.List;

import javax.inject.Inject;

public final class TokenManagerImpl implements TokenManager {

    private final TimeManager timeManager;
    private final TokenStorePlugin tokenStorePlugin;

    @Inject
    public TokenManagerImpl(TimeManager timeManager, TokenStorePlugin tokenStorePlugin) {
        Assertion.check()
                .isNotNull(timeManager)
                .isNotNull(tokenStorePlugin);
        //-----
        this.timeManager = timeManager;
        this.tokenStorePlugin = tokenStorePlugin;
    }

    @Override
    public void addTokens(String flowUid, List<Token> tokens) {
        Assertion.check()
                .isNotBlank(flowUid)
                .isNotNull(tokens);//warning: we accept empty lists of tokens
        //---
        tokenStorePlugin.addTokens(flowUid, tokens);
    }

    @Override
    public List<Token> getTokens(String flowUid) {
        Assertion.check()
                .isNotBlank(flowUid);
        //----
        return tokenStorePlugin.getTokens(flowUid);
    }

    /**
     * Builds one token per definition, in the same order, each stamped by its own
     * timeManager.now() call, so timestamps within one batch may differ; an empty definition list
     * yields an empty unmodifiable list.
     */
    @Override
    public List<Token> generateTokens(List<FTokenDefinition> tokenDefinitions) {
        Assertion.check()
                .isNotNull(tokenDefinitions);
        //----

        return tokenDefinitions
                .stream()
                .map(tokenDefinition ->
                        new Token(tokenDefinition, "payloadTOOOOOOOOOOOOOOOOODefine", this.timeManager.now()))
                .toList();
    }
}
