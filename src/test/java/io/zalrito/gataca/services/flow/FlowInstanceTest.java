package io.zalrito.gataca.services.flow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.zalrito.blueprint.users.ZalritoAppUserSession;
import io.zalrito.gataca.GatacaFeatures;
import io.zalrito.gataca.definitions.FActionDefinition;
import io.zalrito.gataca.definitions.FActivityDefinition;
import io.zalrito.gataca.definitions.FChipDefinition;
import io.zalrito.gataca.definitions.FFlowDefinition;
import io.zalrito.gataca.definitions.FTokenDefinition;
import io.zalrito.gataca.definitions.FWireDefinition;
import io.zalrito.gataca.definitions.StateFlowDefinitionBuilder;
import io.zalrito.gataca.services.backlog.FAction;
import io.zalrito.gataca.token.Token;
import io.zalrito.gataca.token.TokenManager;
import io.vertigo.account.AccountFeatures;
import io.vertigo.commons.CommonsFeatures;
import io.vertigo.core.locale.LocaleMessageText;
import io.vertigo.core.node.AutoCloseableNode;
import io.vertigo.core.node.Node;
import io.vertigo.core.node.config.BootConfig;
import io.vertigo.core.node.config.ModuleConfig;
import io.vertigo.core.node.config.NodeConfig;
import io.vertigo.core.node.definition.Definition;
import io.vertigo.core.node.definition.DefinitionSpace;
import io.vertigo.core.node.definition.SimpleDefinitionProvider;
import io.vertigo.core.param.Param;
import io.vertigo.datamodel.DataModelFeatures;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Flow instances in a real node with GatacaFeatures and its memory stores.
 */
public class FlowInstanceTest {

	/**
	 * Opened in startNode and closed in stopNode; Node.getNode() in the tests resolves to this
	 * node.
	 */
	private static AutoCloseableNode node;

	/** Two human activities draft -> review -> done, and an automatic activity todo -> ready. */
	public static final class TestFlowDefinitionProvider implements SimpleDefinitionProvider {
		@Override
		public List<? extends Definition> provideDefinitions(final DefinitionSpace definitionSpace) {
			// The builder names its definitions from the prefix "Abc", giving the flow FlwAbc and
			// tokens such as FTknAbc$draft, as the tests read them; its list is copied into an
			// ArrayList so the hand-built definitions can be appended.
			final List<Definition> definitions = new ArrayList<>(StateFlowDefinitionBuilder.of("Abc")
					.addStatus("draft", "Draft")
					.addStatus("review", "In review")
					.addStatus("done", "Done")
					.addActivity("submit", "Submit", "Submits the draft", "review", List.of("draft"), Optional.empty(), Optional.empty())
					.addActivity("approve", "Approve", "Approves the review", "done", List.of("review"), Optional.empty(), Optional.empty())
					.toDefinitions());
			// FlwAuto is assembled by hand: two tokens, one activity and a flow holding both.
			final FTokenDefinition tokenTodo = new FTokenDefinition("FTknAuto$todo", LocaleMessageText.of("todo"));
			final FTokenDefinition tokenReady = new FTokenDefinition("FTknAuto$ready", LocaleMessageText.of("ready"));
			final FActivityDefinition auto = new FActivityDefinition("FAcvAuto$prepare", LocaleMessageText.of("run"), LocaleMessageText.of("run"),
					List.of(new FChipDefinition("i1", List.of(tokenTodo)),
							new FChipDefinition("a1", new FActionDefinition<>("FAcnAuto$prepare", true, () -> (entity, paramsOpt, uiMessageStack) -> { })),
							new FChipDefinition("o1", List.of(tokenReady))),
					List.of(new FWireDefinition("i1", "a1"), new FWireDefinition("a1", "o1")),
					Optional.empty());
			// The tokens and the activity are returned alongside the flow that refers to them, so
			// all are registered in the definition space.
			definitions.addAll(List.of(tokenTodo, tokenReady, auto, new FFlowDefinition("FlwAuto", List.of(tokenTodo, tokenReady), List.of(auto))));
			return definitions;
		}
	}

	@BeforeAll
	public static void startNode() {
		// AccountFeatures gets ZalritoAppUserSession as its session class plus authorization, and
		// GatacaFeatures keeps tokens, backlog and flows in memory.
		node = new AutoCloseableNode(NodeConfig.builder()
				.withBoot(BootConfig.builder().withLocales("fr_FR").build())
				.addModule(new CommonsFeatures().build())
				.addModule(new DataModelFeatures().build())
				.addModule(new AccountFeatures().withSecurity(Param.of("userSessionClassName", ZalritoAppUserSession.class.getName())).withAuthorization().build())
				.addModule(new GatacaFeatures().withMemoryTokenStore().withMemoryBacklogStore().withMemoryFlowStore().build())
				.addModule(ModuleConfig.builder("test").addDefinitionProvider(TestFlowDefinitionProvider.class).build())
				.build());
	}

	@AfterAll
	public static void stopNode() {
		node.close();
	}

	private static List<String> tokenNames(final String flowUid) {
		return Node.getNode().getComponentSpace().resolve(TokenManager.class).getTokens(flowUid).stream()
				.map(token -> token.getDefinition().getName()).sorted().toList();
	}

	@Test
	public void testHumanActionOpensNextActivity() {
		final FlowServices flowServices = Node.getNode().getComponentSpace().resolve(FlowServices.class);
		final TokenManager tokenManager = Node.getNode().getComponentSpace().resolve(TokenManager.class);
		final FFlowDefinition flowDefinition = Node.getNode().getDefinitionSpace().resolve("FlwAbc", FFlowDefinition.class);
		// Only the first token definition starts the flow, which in FlwAbc is draft, as the later
		// token names show.
		final List<Token> startTokens = tokenManager.generateTokens(List.of(flowDefinition.getTokenDefinitions().get(0)));

		final FFlow flow = flowServices.startFlow(flowDefinition, startTokens);
		// No human action exists before the first tick, so tickFlow is what opens the activity for
		// the draft token.
		assertTrue(flowServices.getHumanActions(flow.getUid()).isEmpty());
		flowServices.tickFlow(flow);

		final List<FAction> actions = flowServices.getHumanActions(flow.getUid());
		assertEquals(1, actions.size());

		// Running the action keeps the draft token and adds the "review" one, so the flow then
		// holds both.
		flowServices.runHumanAction(actions.get(0));
		assertEquals(List.of("FTknAbc$draft", "FTknAbc$review"), tokenNames(flow.getUid()));
		final List<FAction> nextActions = flowServices.getHumanActions(flow.getUid());
		assertEquals(1, nextActions.size());
		// the action offered now is the one of the next activity
		assertTrue(!nextActions.get(0).getActivityUid().equals(actions.get(0).getActivityUid()));
	}

	@Test
	public void testAutomaticActionRunByBacklogDaemon() throws InterruptedException {
		final FlowServices flowServices = Node.getNode().getComponentSpace().resolve(FlowServices.class);
		final TokenManager tokenManager = Node.getNode().getComponentSpace().resolve(TokenManager.class);
		final FFlowDefinition flowDefinition = Node.getNode().getDefinitionSpace().resolve("FlwAuto", FFlowDefinition.class);

		final FFlow flow = flowServices.startFlow(flowDefinition, tokenManager.generateTokens(List.of(flowDefinition.getTokenDefinitions().get(0))));
		// After one tick no human action is offered, because the flow's only activity is
		// automatic.
		flowServices.tickFlow(flow);
		assertTrue(flowServices.getHumanActions(flow.getUid()).isEmpty());
		// the DmnBacklogExecutor daemon ticks every 2 seconds
		for (int i = 0; i < 50 && tokenNames(flow.getUid()).size() < 2; i++) {
			// Polls at most 50 times every 200 ms, about 10 seconds in all, stopping as soon as
			// the flow holds two tokens, which leaves the daemon several runs.
			Thread.sleep(200);
		}
		assertEquals(List.of("FTknAuto$ready", "FTknAuto$todo"), tokenNames(flow.getUid()));
		// getStats is expected to return text that mentions "flows".
		assertTrue(flowServices.getStats().contains("flows"));
	}
}
