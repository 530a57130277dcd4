/*
 * Runs the H2 database console as a node component: the node's start() runs the console tool with
 * the configured arguments and its stop() shuts the console down.
 */
package io.zalrito.blueprint.boot;

import io.vertigo.core.lang.Assertion;
import io.vertigo.core.lang.WrappedException;
import io.vertigo.core.node.component.Activeable;
import io.vertigo.core.node.component.Component;
import io.vertigo.core.param.ParamValue;

import java.sql.SQLException;
import java.util.Optional;

import javax.inject.Inject;

import org.h2.tools.Console;

public final class H2ConsoleManager implements Component, Activeable {

    private final Console console;
    private final String[] args;

    @Inject
    public H2ConsoleManager(@ParamValue("args") final Optional<String> argsOpt) {
        Assertion.check().isNotNull(argsOpt);
        console = new Console();
        // The args param is split on "|", so "-web|-browser" gives two arguments; without the
        // param the console runs with -web alone.
        args = argsOpt.map(cmdArgs -> cmdArgs.split("\\|"))
                .orElseGet(() -> new String[]{ "-web" });
    }

    @Override
    public void start() {
        try {
            console.runTool(args);
        } catch (final SQLException e) {
            // SQLException is checked, so it is wrapped to leave start() unchecked.
            throw WrappedException.wrap(e);
        }
    }

    @Override
    public void stop() {
        console.shutdown();
    }
}
