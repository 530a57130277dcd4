/*
 * Keeps the action backlog in memory, splitting actions by the definition's isAutomatic flag into
 * one shared list of automatic actions and per-flow lists of human actions. Every public method is
 * synchronized on the plugin, which also guards the plain doneActions counter. Readers get
 * immutable snapshots, so later adds or removals do not change a list already returned.
 */
package io.zalrito.gataca.plugins.backlog.memory;

import io.zalrito.gataca.services.backlog.ActionBacklogStorePlugin;
import io.zalrito.gataca.services.backlog.FAction;
import io.vertigo.core.lang.Assertion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class MemoryActionBacklogStorePlugin implements ActionBacklogStorePlugin {

    private final List<FAction> automaticActions = Collections.synchronizedList(new ArrayList<>());
    /**
     * Counts only successful removals in doneAction, so marking the same action done twice adds
     * one.
     */
    private int doneActions = 0;
    private final ConcurrentHashMap<String, List<FAction>> humanActions = new ConcurrentHashMap<>();



    @Override
    public synchronized void addAction(FAction action) {
        Assertion.check().isNotNull(action);
        // ---
        if (action.getActionDefinition().isAutomatic()) {
            automaticActions.add(action);
        } else {
            // Creates the flow's list on the first human action for that flow.
            humanActions.computeIfAbsent(action.getFlowUid(), (k) -> Collections.synchronizedList(new ArrayList<>())).add(action);
        }

    }

    @Override
    public synchronized List<FAction> getAutomaticActions() {
        return List.copyOf(automaticActions);
    }

    @Override
    public synchronized List<FAction> getHumanActions(String flowUid) {
        return List.copyOf(humanActions.getOrDefault(flowUid, Collections.emptyList()));
    }

    @Override
    public synchronized void doneAction(FAction action) {
        Assertion.check().isNotNull(action);
        //---
        if (action.getActionDefinition().isAutomatic()) {
            // FAction defines no equals, so remove matches only the very instance that was added.
            if (automaticActions.remove(action))
                doneActions++;
        } else {
            if (humanActions.get(action.getFlowUid()).remove(action))
                doneActions++;
        }
    }

    @Override
    public synchronized String getStats() {
        return "backlog" + "\r\n - todo : " + automaticActions.size() + "\r\n - done : " + doneActions;
    }

}
