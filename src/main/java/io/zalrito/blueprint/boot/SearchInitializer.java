/*
 * At init only a callback is registered. The reindexing runs later through the injected
 * SearchManager, with one reindexAll call per SearchIndexDefinition in the definition space.
 */
package io.zalrito.blueprint.boot;

import io.vertigo.core.node.Node;
import io.vertigo.core.node.component.ComponentInitializer;
import io.vertigo.datafactory.search.SearchManager;
import io.vertigo.datafactory.search.definitions.SearchIndexDefinition;

import javax.inject.Inject;

/**
 * Reindexes all search indexes before the node is activated.
 */
public class SearchInitializer implements ComponentInitializer {

    @Inject
    private SearchManager searchManager;

    /** {@inheritDoc} */
    @Override
    public void init() {
        // Node.getNode() is called again inside the callback, so the definitions are read when it
        // runs, not at init.
        Node.getNode().registerPreActivateFunction(() ->
        Node.getNode().getDefinitionSpace().getAll(SearchIndexDefinition.class)
                .stream()
                .forEach(indexDefinition -> searchManager.reindexAll(indexDefinition))
        );
    }
}
