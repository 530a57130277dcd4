/*
 * Storage contract behind TokenManagerImpl, keeping token lists keyed by flow uid.
 */
package io.zalrito.gataca.impl.token;

import io.zalrito.gataca.token.Token;
import io.vertigo.core.node.component.Plugin;

import java.util.List;

public interface TokenStorePlugin extends Plugin {

    void addTokens(String flowUid, List<Token> tokens);

    List<Token> getTokens(String flowUid);
}
