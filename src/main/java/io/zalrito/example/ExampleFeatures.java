/*
 * Registers the example's definitions in the module "zalrito-example". These are the Ticket data
 * model found by scanning its package, the security definitions of example-security.json, and
 * TicketFlowDefinitionProvider. That provider builds the "Ticket" state flow and its UI config. In
 * the flow, approve requires the APPROVE operation and reject runs the reject method, passed as a
 * method reference.
 */
package io.zalrito.example;

import io.zalrito.blueprint.config.definitions.DataUiConfigDefinition;
import io.zalrito.gataca.definitions.StateFlowDefinitionBuilder;
import io.vertigo.account.authorization.definitions.OperationName;
import io.vertigo.account.plugins.authorization.loaders.JsonSecurityDefinitionProvider;
import io.vertigo.core.node.config.DefinitionProviderConfig;
import io.vertigo.core.node.config.Features;
import io.vertigo.core.node.definition.Definition;
import io.vertigo.core.node.definition.DefinitionSpace;
import io.vertigo.core.node.definition.SimpleDefinitionProvider;
import io.vertigo.datamodel.impl.smarttype.ModelDefinitionProvider;
import io.vertigo.vega.webservice.validation.UiMessageStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Definitions of the example : the entity Ticket, its state flow, its UI config and its secured operation.
 */
public final class ExampleFeatures extends Features<ExampleFeatures> {

	/** The operation "approve" on a Ticket, granted by AtzTicket$approve. */
	public static final OperationName<Ticket> APPROVE = () -> "approve";

	public ExampleFeatures() {
		super("zalrito-example");
	}

	/** Flow "Ticket" : draft -(submit)-> review -(approve, needs the operation)-> done, review -(reject, checks the title)-> draft. */
	public static final class TicketFlowDefinitionProvider implements SimpleDefinitionProvider {
		@Override
		public List<? extends Definition> provideDefinitions(final DefinitionSpace definitionSpace) {
			// Each addActivity takes a code, a label, a description, the target status, the
			// statuses it starts from, an optional check on the entity, and an optional operation
			// the user must hold; the explicit <Ticket> fixes the entity type for
			// ExampleFeatures::reject.
			final List<Definition> definitions = new ArrayList<>(StateFlowDefinitionBuilder.<Ticket> of("Ticket")
					.addStatus("draft", "Brouillon")
					.addStatus("review", "En relecture")
					.addStatus("done", "Terminé")
					.addActivity("submit", "Soumettre", "Le ticket est soumis à relecture", "review", List.of("draft"),
							Optional.empty(), Optional.empty())
					.addActivity("approve", "Approuver", "Le ticket est approuvé", "done", List.of("review"),
							Optional.empty(), Optional.of(APPROVE))
					.<Ticket> addActivity("reject", "Rejeter", "Le ticket est rejeté", "draft", List.of("review"),
							Optional.of(ExampleFeatures::reject), Optional.empty())
					.toDefinitions());
			// The flow's definitions are copied into a mutable list so that the UI config, which
			// ties Ticket to the pages /example/ticket/ and /example/tickets/, can be appended.
			definitions.add(new DataUiConfigDefinition("Ticket", "Ticket", "/example/ticket/", "/example/tickets/"));
			return definitions;
		}
	}

	/** A ticket is rejected with a reason (the params' criteria) : its title must be set. */
	private static void reject(final Ticket ticket, final Optional<Ticket> paramsOpt, final UiMessageStack uiMessageStack) {
		// A null or blank title is reported as an error in the message stack rather than thrown,
		// so the method goes on to the next step.
		if (ticket.getTitle() == null || ticket.getTitle().isBlank()) {
			uiMessageStack.error("Un ticket sans titre ne peut pas être rejeté");
		}
		// With params present, their title is appended in parentheses: "Printer out of paper" with
		// params titled "duplicate" becomes "Printer out of paper (duplicate)".
		paramsOpt.ifPresent(params -> ticket.setTitle(ticket.getTitle() + " (" + params.getTitle() + ")"));
	}

	@Override
	protected void buildFeatures() {
		// The "dtobjects" pattern io.zalrito.example.* makes ModelDefinitionProvider read the
		// @Field getters of Ticket; the flow provider is registered by class and built by the
		// node.
		getModuleConfigBuilder()
				.addDefinitionProvider(DefinitionProviderConfig.builder(ModelDefinitionProvider.class)
						.addDefinitionResource("dtobjects", Ticket.class.getPackageName() + ".*")
						.build())
				.addDefinitionProvider(DefinitionProviderConfig.builder(JsonSecurityDefinitionProvider.class)
						.addDefinitionResource("security", "io/zalrito/example/example-security.json")
						.build())
				.addDefinitionProvider(TicketFlowDefinitionProvider.class);
	}
}
