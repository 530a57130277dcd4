package io.zalrito.gataca.services.flow;

import io.zalrito.gataca.definitions.FActionDefinition;
import io.zalrito.gataca.definitions.FActivityDefinition;
import io.zalrito.gataca.definitions.FChipDefinition;
import io.zalrito.gataca.definitions.FFlowDefinition;
import io.zalrito.gataca.definitions.FTokenDefinition;
import io.zalrito.gataca.definitions.FWireDefinition;
import io.zalrito.gataca.services.backlog.ActionBacklogServices;
import io.zalrito.gataca.services.backlog.FAction;
import io.zalrito.gataca.token.Token;
import io.zalrito.gataca.token.TokenManager;
import io.vertigo.account.authorization.AuthorizationManager;
import io.vertigo.account.authorization.AuthorizationUtil;
import io.vertigo.account.authorization.definitions.OperationName;
import io.vertigo.commons.eventbus.EventBusManager;
import io.vertigo.commons.transaction.VTransactionManager;
import io.vertigo.core.daemon.DaemonScheduled;
import io.vertigo.core.lang.Assertion;
import io.vertigo.core.lang.VUserException;
import io.vertigo.core.node.Node;
import io.vertigo.core.node.component.Component;
import io.vertigo.datamodel.data.definitions.DataAccessor;
import io.vertigo.datamodel.data.model.DataObject;
import io.vertigo.datamodel.data.model.Entity;
import io.vertigo.datamodel.data.util.DataModelUtil;
import io.vertigo.datamodel.smarttype.SmartTypeManager;
import io.vertigo.vega.webservice.validation.UiMessageStack;
import io.vertigo.vega.webservice.validation.ValidationUserException;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.inject.Inject;

/**
 * This class manage the flow.<br>
 *
 */
public class FlowServices implements Component {
	/**
	 * Record de données UI d'une activité.
	 *
	 * @param name name de l'activité
	 * @param label Libellé de l'activité
	 */
	public record FlowActivityUi(String name, String label) implements Serializable {
	}

	/**
	 * Record de données UI d'un statut
	 *
	 * @param name name du statut
	 * @param label Libellé du statut
	 */
	public record FlowStatusUi(String name, String label) implements Serializable {
	}

	/**
	 * Receives the actions produced by provideActions during tickFlow; the run methods mark them
	 * done.
	 */
	private final ActionBacklogServices backlog;
	private final TokenManager tokenManager;

	private final FlowStorePlugin flowStorePlugin;
	private final AuthorizationManager authorizationManager;
	private final VTransactionManager transactionManager;
	private final EventBusManager eventBusManager;
	private final SmartTypeManager smartTypeManager;

	/**
	 * Constructeur.
	 *
	 * @param backlog              Service de backlog des actions.
	 * @param tokenManager         Service de gestion des tokens.
	 * @param flowStorePlugin      stockage des flows
	 * @param authorizationManager Authorization manager
	 * @param transactionManager   Transaction manager
	 */
	@Inject
	public FlowServices(final ActionBacklogServices backlog, final TokenManager tokenManager,
			final FlowStorePlugin flowStorePlugin, final AuthorizationManager authorizationManager,
			final VTransactionManager transactionManager, final EventBusManager eventBusManager,
			final SmartTypeManager smartTypeManager) {
		// All seven collaborators are required, so a missing one fails at construction rather than
		// on first use.
		Assertion.check()
				.isNotNull(backlog)
				.isNotNull(tokenManager)
				.isNotNull(flowStorePlugin)
				.isNotNull(authorizationManager)
				.isNotNull(transactionManager)
				.isNotNull(eventBusManager)
				.isNotNull(smartTypeManager);
		//---
		this.backlog = backlog;
		this.tokenManager = tokenManager;
		this.flowStorePlugin = flowStorePlugin;
		this.authorizationManager = authorizationManager;
		this.transactionManager = transactionManager;
		this.eventBusManager = eventBusManager;
		this.smartTypeManager = smartTypeManager;
	}

	/**
	 * Start a flow.
	 */
	public FFlow startFlow(final FFlowDefinition flowDefinition, final List<Token> startTokens) {
		// Only the definition is checked; startTokens goes straight to the token manager.
		Assertion.check()
				.isNotNull(flowDefinition);
		//---
		final var flowUid = UUID.randomUUID().toString();
		//
		// Create flow
		final FFlow flow = new FFlow(flowUid, flowDefinition);
		// The flow is stored before its activities, and the start tokens come last. Nothing is
		// ticked here, so activities stay in their initial state until tickFlow runs.
		flowStorePlugin.createFlow(flow);
		//
		// On instancie les composants
		final List<FActivity> activities = flowDefinition
				.getActivityDefinitions()
				.stream()
				.map(fActivityDefinition -> createActivity(fActivityDefinition, flowUid))
				.toList();
		flowStorePlugin.createActivities(activities);
		//
		// On ajoute les tokens de départ.
		tokenManager.addTokens(flow.getUid(), startTokens);

		return flow;
	}

	/**
	 * An action chip becomes a new FAction with its own uid and the ids of this flow and activity.
	 * Any other chip component is kept as it is; isActiveable later reads such a component as a
	 * list of token definitions. Wires look up both ends in this map by name, so a name with no
	 * chip gives a null connector.
	 */
	private FActivity createActivity(final FActivityDefinition activityDefinition, final String flowUid) {
		final var activityUid = UUID.randomUUID().toString();
		//
		// Map des actions
		final Map<String, Object> chipMap = new HashMap<>();
		activityDefinition.getChipDefinitions().values().stream().forEach(componentDefinition -> {
			if (componentDefinition.getComponent() instanceof FActionDefinition) {
				// An action already stored under a name is kept, but a non-action chip with the
				// same name replaces whatever is there.
				if (!chipMap.containsKey(componentDefinition.getName())) {
					chipMap.put(
							componentDefinition.getName(),
							new FAction(
									UUID.randomUUID().toString(),
									(FActionDefinition) componentDefinition.getComponent(),
									flowUid,
									activityUid));
				}
			} else {
				chipMap.put(
						componentDefinition.getName(),
						componentDefinition.getComponent());
			}
		});
		//
		// Map des wires
		final List<FWire> wires = activityDefinition
				.getWireDefinitions()
				.stream()
				.map(wireDefinition -> new FWire(
						UUID.randomUUID().toString(),
						wireDefinition.getNameConnectorA(),
						chipMap.get(wireDefinition.getNameConnectorA()),
						wireDefinition.getNameConnectorB(),
						chipMap.get(wireDefinition.getNameConnectorB())))
				.toList();

		return new FActivity(activityUid, activityDefinition, wires, flowUid);
	}

	/**
	 * Méthode itérative sur le workflow.
	 */
	public void tickFlow(final FFlow flow) {
		// Precondition: the flow must be in the started state, otherwise the assertion fails.
		Assertion.check().isTrue(flow.getFlowState() == FFlowState.started, "Can only tick started flows ");
		//-----
		//
		// Start activities
		for (FActivity activity : flowStorePlugin.getActivities(flow.getUid())) {
			final Optional<FWire> startWireOpt = isActiveable(activity, tokenManager.getTokens(flow.getUid()));
			if (startWireOpt.isPresent()) {
				startActivity(activity, startWireOpt.get());
				flowStorePlugin.saveActivity(activity);
			}
		}
		// Active actions
		for (FActivity activity : flowStorePlugin.getActivities(flow.getUid())) {
			if (activity.getActivityState() == FActivityState.started) {
				// provideActions marks the wires it uses as done, so a later tick does not add the
				// same action to the backlog twice.
				provideActions(activity).forEach(backlog::addAction);
			}
		}
	}

	// =================== ACTION =======================
	/**
	 * Get human actions for an instance flow.
	 *
	 * @param flowUid Flow Uid
	 * @return Actions
	 */
	public List<FAction> getHumanActions(final String flowUid) {
		return backlog.getHumanActions(flowUid);
	}

	/**
	 * Run human action.
	 *
	 * @param action Action
	 */
	public void runHumanAction(final FAction action) {
		// The order matters: run first, then remove from the backlog, then let endAction advance
		// the activity and tick the flow.
		action.run();
		backlog.doneAction(action);
		endAction(action);
	}

	/**
	 * Daemon to do the automatic actions
	 */
	@DaemonScheduled(name = "DmnBacklogExecutor", periodInSeconds = 2)
	public void tickBacklog() {
		// Runs every two seconds and handles automatic actions the same way runHumanAction handles
		// a human one.
		backlog.getAutomaticActions().forEach(action -> {
			action.run();
			backlog.doneAction(action);
			endAction(action);
		});
	}

	/**
	 * The owning activity and flow are loaded from the store by the uids the action carries.
	 */
	private void endAction(final FAction action) {
		final FActivity activity = flowStorePlugin.getActivity(action.getActivityUid());
		final FFlow flow = flowStorePlugin.getFlow(activity.getFlowUid());
		//
		// L'action est finie
		final List<FTokenDefinition> tokenDefinitions = tickActivity(activity, action);
		// A non-empty list means the action reached an end wire. That finishes the activity and
		// turns the end wire's token definitions into new tokens for the flow.
		if (!tokenDefinitions.isEmpty()) {
			// L'activité est finie
			doneActivity(activity);
			//
			// On ajoute les tokens.
			final List<Token> tokens = tokenManager.generateTokens(tokenDefinitions);
			tokenManager.addTokens(flow.getUid(), tokens);
		}
		// Saved in both cases, because tickActivity has changed wire states even when the activity
		// continues.
		flowStorePlugin.saveActivity(activity);
		//
		// on tick le tous.
		tickFlow(flow);
	}

	// ====================== ACTIVITE =========================

	/**
	 * Is the activity activable ?
	 *
	 * @return Le wire de départ dont les tokens sont présents, si l'activité est inactive.
	 */
	private Optional<FWire> isActiveable(final FActivity activity, final List<Token> tokens) {
		// Only inactive activities can start; started or done ones always give empty.
		if (activity.getActivityState() != FActivityState.inactive) {
			return Optional.empty();
		}
		final List<FTokenDefinition> tokensAsDefinition = tokens.stream()
				.map(Token::getDefinition)
				.toList();

		// A start wire's connector A is a list of token definitions, and every one of them must be
		// among the flow's tokens. An empty required list matches any token list.
		return activity.getWires()
				.stream()
				.filter(this::isStartWire)
				.filter(startWire -> tokensAsDefinition.containsAll((List<?>) startWire.getConnectorA()))
				.findAny();
	}

	/**
	 * Run start activity.
	 */
	public void startActivity(final FActivity activity, final FWire wire) {
		// Precondition: the activity must be inactive, so starting it twice fails.
		Assertion.check().isTrue(activity.getActivityState() == FActivityState.inactive, "Only waiting activities can be started");
		//---
		activity.setActivityState(FActivityState.started);
		wire.setState(FWireState.todo);
	}

	/**
	 * Run done activity.
	 */
	public void doneActivity(final FActivity activity) {
		// Precondition: only a started activity can become done.
		Assertion.check().isTrue(activity.getActivityState() == FActivityState.started, "Only started activities can be marked as done");
		//---
		activity.setActivityState(FActivityState.done);
	}

	/**
	 * Tick des actions
	 *
	 * - traversée des connecteurs - finalisation de l'action - si la fin d'action
	 * est à done et le dernier token -> retour des token de sorti.
	 */
	public synchronized List<FTokenDefinition> tickActivity(final FActivity activity, final FAction action) {
		if (activity.getActivityState() == FActivityState.started) {
			// traversée des connecteurs
			final List<FWire> wiresToActivate = activity.getWires()
					.stream().filter(wire -> wire.getConnectorA() instanceof FAction)
					.filter(wire -> ((FAction) wire.getConnectorA()).getUid().equals(action.getUid()))
					.toList();
			wiresToActivate.forEach(wire -> wire.setState(FWireState.todo));
			//
			// -- fin de l'action --
			final Optional<FWire> endConnectorOpt = wiresToActivate
					.stream()
					.filter(this::isEndWire)
					.findAny();
			// When no wire from this action leads to a non-action chip, an empty list comes back
			// and the activity stays started.
			if (endConnectorOpt.isPresent()) {
				endConnectorOpt.get().setState(FWireState.done);
				return (List<FTokenDefinition>) endConnectorOpt.get().getConnectorB();
			}
		}
		return Collections.emptyList();
	}

	/**
	 * Fabrique les actions libres
	 */
	public List<FAction> provideActions(final FActivity activity) {
		if (activity.getActivityState() == FActivityState.started) {
			final List<FWire> wiresTodo = activity.getWires().stream()
					.filter(wire -> wire.getState() == FWireState.todo)
					.filter(wire -> wire.getConnectorB() instanceof FAction)
					.toList();
			wiresTodo.forEach(wire -> wire.setState(FWireState.done));
			return wiresTodo.stream()
					.map(wire -> (FAction) wire.getConnectorB())
					.toList();
		} else {
			return Collections.emptyList();
		}
	}

	// ====================== FLOW: QUERY TOKENS =========================
	/**
	 * @param flowName
	 * @return La liste des statuts du flow
	 */
	public List<FlowStatusUi> getStatuses(final String flowName) {
		// The definition name is built as "Flw" plus flowName. The status name is the text after
		// the first '$': "A$B" gives "B", and a name with no '$' is kept whole because indexOf
		// returns -1.
		final FFlowDefinition flowDefinition = Node.getNode().getDefinitionSpace().resolve("Flw" + flowName, FFlowDefinition.class);
		return flowDefinition.getTokenDefinitions().stream()
				.map(token -> new FlowStatusUi(
						token.getName().substring(token.getName().indexOf('$') + 1),
						token.getLabel().getDisplay()))
				.toList();
	}

	/**
	 * @param flowName
	 * @param entity
	 * @return Les activités activable
	 */
	public List<FlowActivityUi> getActiveableActivities(final String flowName, final Entity entity) {
		// The status field name is the first three letters of flowName in lower case plus "StCd":
		// "Order" gives "ordStCd". A flowName shorter than three characters throws.
		final DataAccessor statusDataAccessor = DataModelUtil.findDataDefinition(entity.getClass())
				.getField(flowName.substring(0, 3).toLowerCase() + "StCd")
				.getDataAccessor();

		// The entity's current status value selects the token definition, and that single token is
		// the only one considered.
		final FTokenDefinition tokenStatus = Node.getNode().getDefinitionSpace().resolve(
				"FTkn" + flowName + "$" + statusDataAccessor.getValue(entity),
				FTokenDefinition.class);
		final List<FTokenDefinition> tokens = List.of(tokenStatus);

		final FFlowDefinition flowDefinition = Node.getNode().getDefinitionSpace().resolve("Flw" + flowName, FFlowDefinition.class);
		return flowDefinition.getActivityDefinitions()
				.stream()
				.filter(activity -> {
					final Map<String, FChipDefinition> chipMap = activity.getChipDefinitions();

					// An activity qualifies when any of its start wires needs only the current
					// status token, or no token at all.
					return activity.getWireDefinitions().stream().anyMatch(wire -> {
						final Object componentA = chipMap.get(wire.getNameConnectorA()).getComponent();
						final boolean isStart = !(componentA instanceof FActionDefinition);
						return isStart && tokens.containsAll((List<FTokenDefinition>) componentA);
					});
				})
				.filter(activity -> {
					// Activities with an operation are kept only if the user is authorized for it
					// on this entity.
					if (activity.getOperationNameOpt().isPresent()) {
						return authorizationManager.isAuthorized(entity, activity.getOperationNameOpt().get());
					} else { // Si pas d'opération n'est définit, on considère que l'activité est toujours accessible
						return true;
					}
				})
				.map(activity -> new FlowActivityUi(
						activity.getName().substring(activity.getName().indexOf('$') + 1),
						activity.getLabel().getDisplay()))
				.toList();
	}

	/**
	 * Entry point for activities that take no parameters.
	 */
	public Entity runActivity(final String flowName, final String activityName, final Entity entity, final UiMessageStack uiMessageStack) {
		return runActivity(flowName, activityName, entity, Optional.empty(), uiMessageStack);
	}

	/** Méthode générique d'exécution d'une activité de flow. */
	public Entity runActivity(final String flowName, final String activityName, final Entity entity, final DataObject params, final UiMessageStack uiMessageStack) {
		return runActivity(flowName, activityName, entity, Optional.of(params), uiMessageStack);
	}

	/** Méthode générique d'exécution d'une activité de flow. */
	private Entity runActivity(final String flowName, final String activityName, final Entity entity, final Optional<DataObject> paramsOpt, final UiMessageStack uiMessageStack) {
		// The activity is resolved by its name under the flow. If it has an operation, that
		// operation is checked against the entity before anything runs.
		final FActivityDefinition activityDefinition = Node.getNode().getDefinitionSpace().resolve("FAcv" + flowName + "$" + activityName, FActivityDefinition.class);
		activityDefinition.getOperationNameOpt().ifPresent(operationName -> AuthorizationUtil.assertOperations(entity, operationName));
		//
		final DataAccessor statusDataAccessor = DataModelUtil.findDataDefinition(entity.getClass())
				.getField(flowName.substring(0, 3).toLowerCase() + "StCd")
				.getDataAccessor();
		final FTokenDefinition tokenStatus = Node.getNode().getDefinitionSpace().resolve(
				"FTkn" + flowName + "$" + statusDataAccessor.getValue(entity),
				FTokenDefinition.class);
		final List<FTokenDefinition> tokens = List.of(tokenStatus);
		final Map<String, FChipDefinition> chipMap = activityDefinition.getChipDefinitions();
		// The first start wire matching the current status is used; if none matches, a user
		// exception names the activity and the status.
		final FWireDefinition startWire = activityDefinition.getWireDefinitions()
				.stream().filter(wire -> {
					final Object componentA = chipMap.get(wire.getNameConnectorA()).getComponent();
					final boolean isStart = !(componentA instanceof FActionDefinition);
					return isStart && tokens.containsAll((List<FTokenDefinition>) componentA);
				}).findFirst().orElseThrow(() -> new VUserException("Activity {0} cannot run from status {1}", activityName, (Serializable) statusDataAccessor.getValue(entity)));

		// The start wire's connector B is cast to an action definition; only this one action runs.
		final FActionDefinition action = (FActionDefinition) chipMap.get(startWire.getNameConnectorB()).getComponent();
		action.getFunction().accept(entity, paramsOpt, uiMessageStack);
		// Errors the action left on the stack abort the call before the status changes.
		if (uiMessageStack.hasErrors()) {
			throw new ValidationUserException();
		}
		// The end wire is the first wire leaving the executed action. The first token on its far
		// side gives the new status.
		final FWireDefinition endWire = activityDefinition.getWireDefinitions()
				.stream()
				.filter(wire -> wire.getNameConnectorA().equals(startWire.getNameConnectorB())).findFirst().get();
		final FTokenDefinition tokenEnd = ((List<FTokenDefinition>) chipMap.get(endWire.getNameConnectorB()).getComponent()).get(0);
		final String statusEnd = tokenEnd.getName().substring(tokenEnd.getName().indexOf('$') + 1);
		// Only the in-memory entity is updated; nothing here saves it.
		statusDataAccessor.setValue(entity, statusEnd);

		// The event is posted only after the current transaction commits. With no transaction, or
		// after a rollback, no event is sent.
		if (transactionManager.hasCurrentTransaction()) {
			transactionManager.getCurrentTransaction()
					.addAfterCompletion(committed -> {
						if (committed) {
							eventBusManager.post(new StateFlowEvent(activityDefinition, entity));
						}
					});

		}
		return entity;
	}

	/**
	 * A wire whose A side is not an action starts the activity from tokens.
	 */
	private boolean isStartWire(final FWire wire) {
		return !(wire.getConnectorA() instanceof FAction);
	}

	/**
	 * A wire whose B side is not an action ends the activity with output tokens.
	 */
	public boolean isEndWire(final FWire wire) {
		return !(wire.getConnectorB() instanceof FAction);
	}

	/**
	 * Delegates to the store, which builds the text.
	 */
	public String getStats() {
		return flowStorePlugin.getStats();
	}

}
