/*
 * Boots the example node once for the class and, around each test, starts a user session logged in
 * as the seeded super admin and stops it afterwards. Tests reach components through resolve, which
 * looks them up in the running node's component space. They check the Ticket flow's statuses and
 * which activities the user's authorizations allow, that subscribers are notified only when a
 * transaction commits, the smart types and the JSON storage of mission security keys, foreign-key
 * definitions, and the move of a temporary file to standard storage. Tickets are built in memory
 * by ticket, with ids taken from a static counter shared by all tests.
 */
package io.zalrito.example;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.zalrito.blueprint.BlueprintSmartTypes;
import io.zalrito.blueprint.files.services.BpFileServices;
import io.zalrito.blueprint.files.services.FileInfoStd;
import io.zalrito.blueprint.smarttypes.FileInfoURISqlAdapter;
import io.zalrito.blueprint.users.definitions.SecurityKeyValue;
import io.zalrito.blueprint.users.definitions.SecurityKeys;
import io.zalrito.blueprint.users.domain.BpMission;
import io.zalrito.blueprint.users.domain.BpMissionDisplay;
import io.zalrito.blueprint.users.domain.BpSubscription;
import io.zalrito.blueprint.users.services.BpMissionServices;
import io.zalrito.blueprint.users.ZalritoAppUserSession;
import io.zalrito.blueprint.users.domain.BpPerson;
import io.zalrito.blueprint.users.services.BpLoginServices;
import io.zalrito.blueprint.users.services.BpPersonServices;
import io.zalrito.blueprint.users.services.BpSubscriptionServices;
import io.zalrito.gataca.definitions.FFlowDefinition;
import io.zalrito.gataca.services.flow.FlowServices;
import io.zalrito.gataca.services.flow.FlowServices.FlowActivityUi;
import io.zalrito.gataca.services.flow.FlowServices.FlowStatusUi;
import io.vertigo.account.account.Account;
import io.vertigo.account.authorization.AuthorizationManager;
import io.vertigo.account.authorization.VSecurityException;
import io.vertigo.account.authorization.definitions.Authorization;
import io.vertigo.account.security.VSecurityManager;
import io.vertigo.commons.transaction.VTransactionManager;
import io.vertigo.commons.transaction.VTransactionWritable;
import io.vertigo.core.node.AutoCloseableNode;
import io.vertigo.core.node.Node;
import io.vertigo.datamodel.data.model.UID;
import io.vertigo.datamodel.data.util.DataModelUtil;
import io.vertigo.datastore.filestore.definitions.FileInfoDefinition;
import io.vertigo.datastore.filestore.model.FileInfoURI;
import io.vertigo.datastore.filestore.model.FileInfo;
import io.vertigo.datastore.impl.filestore.model.StreamFile;
import io.vertigo.social.notification.Notification;
import io.vertigo.social.notification.NotificationManager;
import io.vertigo.vega.webservice.validation.UiContextResolver;
import io.vertigo.vega.webservice.validation.ValidationUserException;
import io.vertigo.vega.webservice.validation.VegaUiMessageStack;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The services of the host application, in the node booted from the project's configuration with the example.
 */
public class HostServicesTest {
	/**
	 * Booted in boot and closed in shutdown; every resolve call goes through this node while it
	 * runs.
	 */
	private static AutoCloseableNode node;
	/**
	 * Shared by all tests, so each ticket built anywhere in the class gets an id no other ticket
	 * has.
	 */
	private static long ticketIds = 1;

	@BeforeAll
	public static void boot() throws Exception {
		node = ExampleMain.bootNode();
	}

	@AfterAll
	public static void shutdown() {
		node.close();
	}

	@BeforeEach
	public void login() {
		// The session must exist before loginWithLogin, which logs the admin into the current
		// session; logout stops it after each test, so each test starts from a fresh session.
		resolve(VSecurityManager.class).startCurrentUserSession(new ZalritoAppUserSession());
		resolve(BpLoginServices.class).loginWithLogin("fake.super.admin@dev.example");
	}

	@AfterEach
	public void logout() {
		resolve(VSecurityManager.class).stopCurrentUserSession();
	}

	private static <C> C resolve(final Class<C> componentClass) {
		// Node.getNode() returns the node booted in boot, so this works only between boot and
		// shutdown.
		return Node.getNode().getComponentSpace().resolve(componentClass);
	}

	private static Ticket ticket(final String status) {
		final Ticket ticket = new Ticket();
		// ticketIds++ sets the current value and then advances it: the first call gives id 1 and
		// title "Ticket 1", the next id 2 and "Ticket 2".
		ticket.setTicId(ticketIds++);
		ticket.setTitle("Ticket " + ticket.getTicId());
		ticket.setTicStCd(status);
		return ticket;
	}

	private static void runInTransaction(final Runnable runnable, final boolean commit) {
		// try-with-resources closes the transaction in every case; when commit is false it is
		// closed without a commit, which the subscription test treats as a rollback.
		try (VTransactionWritable transaction = resolve(VTransactionManager.class).createCurrentTransaction()) {
			runnable.run();
			if (commit) {
				transaction.commit();
			}
		}
	}

	private static List<Notification> notificationsOf(final long perId) {
		// Notifications are kept per Account UID whose id is the person id as text, so person 1 is
		// looked up as the Account UID "1".
		return resolve(NotificationManager.class).getCurrentNotifications(UID.of(Account.class, String.valueOf(perId)));
	}

	@Test
	public void testFlowDefinitionsAndStatuses() {
		final FFlowDefinition flowDefinition = Node.getNode().getDefinitionSpace().resolve("FlwTicket", FFlowDefinition.class);
		assertEquals(3, flowDefinition.getTokenDefinitions().size());
		assertEquals(3, flowDefinition.getActivityDefinitions().size());
		// getStatuses takes the entity name "Ticket", not the flow name, and returns code and
		// label pairs in the order draft, "review", done.
		assertEquals(List.of(new FlowStatusUi("draft", "Brouillon"), new FlowStatusUi("review", "En relecture"), new FlowStatusUi("done", "Terminé")),
				resolve(FlowServices.class).getStatuses("Ticket"));
	}

	@Test
	public void testActiveableActivitiesFollowAuthorizations() {
		final FlowServices flowServices = resolve(FlowServices.class);
		// Only activities that start from the ticket's status and that the logged user may run are
		// offered: for draft that is submit alone.
		assertEquals(List.of(new FlowActivityUi("submit", "Soumettre")), flowServices.getActiveableActivities("Ticket", ticket("draft")));
		final Ticket ticket = ticket("review");
		// At "review" only reject is offered, and running approve anyway throws
		// VSecurityException, so runActivity checks the authorization itself and does not rely on
		// the offered list.
		assertEquals(List.of("reject"), flowServices.getActiveableActivities("Ticket", ticket).stream().map(FlowActivityUi::name).toList());
		assertThrows(VSecurityException.class, () -> flowServices.runActivity("Ticket", "approve", ticket, new VegaUiMessageStack(new UiContextResolver())));

		// Adding AtzTicket$approve to the current user's authorizations makes approve appear; the
		// names are sorted before comparing so the check does not depend on the order returned.
		resolve(AuthorizationManager.class).obtainUserAuthorizations()
				.addAuthorization(Node.getNode().getDefinitionSpace().resolve("AtzTicket$approve", Authorization.class));
		assertEquals(List.of("approve", "reject"), flowServices.getActiveableActivities("Ticket", ticket).stream().map(FlowActivityUi::name).sorted().toList());
		// Approve moves the in-memory ticket to done; no transaction is opened around this call.
		flowServices.runActivity("Ticket", "approve", ticket, new VegaUiMessageStack(new UiContextResolver()));
		assertEquals("done", ticket.getTicStCd());
	}

	@Test
	public void testRunActivityWithParamsAndErrors() {
		final FlowServices flowServices = resolve(FlowServices.class);
		final Ticket ticket = ticket("review");
		final Ticket reason = new Ticket();
		reason.setTitle("incomplete");
		// The second Ticket is passed as the activity's parameters: reject sends the ticket back
		// to draft and appends the reason's title in parentheses, giving "Ticket N (incomplete)".
		flowServices.runActivity("Ticket", "reject", ticket, reason, new VegaUiMessageStack(new UiContextResolver()));
		assertEquals("draft", ticket.getTicStCd());
		assertEquals("Ticket " + ticket.getTicId() + " (incomplete)", ticket.getTitle());

		final Ticket untitled = ticket("review");
		// A blank title makes reject fail validation: it throws ValidationUserException, leaves
		// the status unchanged and records errors on the message stack passed in, which is why the
		// stack is kept in a variable.
		untitled.setTitle(" ");
		final VegaUiMessageStack uiMessageStack = new VegaUiMessageStack(new UiContextResolver());
		assertThrows(ValidationUserException.class, () -> flowServices.runActivity("Ticket", "reject", untitled, uiMessageStack));
		assertEquals("review", untitled.getTicStCd());
		assertTrue(uiMessageStack.hasErrors());
	}

	@Test
	public void testSubscribersNotifiedAfterCommit() {
		final BpSubscriptionServices subscriptionServices = resolve(BpSubscriptionServices.class);
		// A second person with no subscription shows that notifications reach only subscribers.
		final BpPerson other = new BpPerson();
		other.setFirstName("Other");
		other.setLastName("Person");
		other.setAuthToken("other.person");
		final long otherId = resolve(BpPersonServices.class).createPerson(other).getPerId();
		final Ticket ticket = ticket("draft");
		// The topic is the ticket's UID URN; the subscription is made for the current user, and
		// the notification checks read person 1, the logged-in admin.
		final String topic = ticket.getUID().urn();
		subscriptionServices.subscribeCurrentUserOnTopic(topic);
		assertTrue(subscriptionServices.getSubscriptionOnTopic(UID.of(BpPerson.class, otherId), topic).isEmpty());
		// Counting first lets the test pass whatever notifications earlier tests left in the
		// shared in-memory manager.
		final int before = notificationsOf(1).size();

		// rolled back: no event, no notification
		runInTransaction(() -> resolve(FlowServices.class).runActivity("Ticket", "submit", ticket, new VegaUiMessageStack(new UiContextResolver())), false);
		assertEquals(before, notificationsOf(1).size());

		// The uncommitted run may already have moved the in-memory ticket on, so its status is set
		// back to draft before submitting again.
		ticket.setTicStCd("draft");
		runInTransaction(() -> resolve(FlowServices.class).runActivity("Ticket", "submit", ticket, new VegaUiMessageStack(new UiContextResolver())), true);
		final List<Notification> notifications = notificationsOf(1);
		assertEquals(before + 1, notifications.size());
		// NotificationManager appends each notification to the account's list, so the newest is
		// the last one.
		final Notification notification = notifications.get(notifications.size() - 1);
		// Title, target URL and content come from the ticket: "Ticket : " plus its title, a path
		// ending in its id, and a fixed submit message.
		assertEquals("Ticket : " + ticket.getTitle(), notification.getTitle());
		assertEquals("/example/ticket/" + ticket.getTicId(), notification.getTargetUrl());
		assertEquals("Le ticket est soumis à relecture", notification.getContent());
		assertTrue(notificationsOf(otherId).isEmpty());

		// orElseThrow fails the test if no subscription was recorded for the current user on this
		// topic.
		subscriptionServices.unsubscribe(subscriptionServices.getCurrentUserSubscriptionOnTopic(topic).orElseThrow());
		assertTrue(subscriptionServices.getCurrentUserSubscriptionOnTopic(topic).isEmpty());
	}

	@Test
	public void testSmartTypesInNode() {
		for (final BlueprintSmartTypes smartType : BlueprintSmartTypes.values()) {
			// Every BlueprintSmartTypes constant must be registered as a definition named "STy"
			// plus the constant's name; the name is also the failure message.
			assertTrue(Node.getNode().getDefinitionSpace().contains("STy" + smartType.name()), smartType.name());
		}
		final FileInfoURI uri = new FileInfoURI(FileInfoDefinition.findFileInfoDefinition(FileInfoStd.class), 7L);
		// A URI for the FileInfoStd definition with key 7 must come back equal after the SQL
		// adapter writes it and reads it back.
		assertEquals(uri, new FileInfoURISqlAdapter().toJava(new FileInfoURISqlAdapter().toBasic(uri), FileInfoURI.class));

		// security keys are stored as JSON in bp_mission.security_keys
		final BpMissionServices missionServices = resolve(BpMissionServices.class);
		final BpMission mission = new BpMission();
		// The mission is fetched back by mission.getMisId(), so createMission has to set the
		// generated id on the object given; it is deleted at the end so no mission is left behind.
		mission.setPerId(1L);
		mission.setRolCd("BpRGroupManager");
		final SecurityKeys securityKeys = new SecurityKeys();
		securityKeys.put("grpId", List.of(new SecurityKeyValue("1", "Administrateurs")));
		mission.setSecurityKeys(securityKeys);
		missionServices.createMission(mission);
		assertEquals(securityKeys, missionServices.get(mission.getMisId()).getSecurityKeys());
		missionServices.deleteMission(mission);
	}

	@Test
	public void testForeignKeysResolveTheirEntities() {
		// Each check names a foreign-key field and the data definition it must point to, e.g.
		// BpMission.perId to DtBpPerson.
		assertEquals("DtBpPerson", DataModelUtil.findDataDefinition(BpMission.class).getField("perId").getFkDtDefinition().getName());
		assertEquals("DtBpGroups", DataModelUtil.findDataDefinition(BpPerson.class).getField("grpId").getFkDtDefinition().getName());
		assertEquals("DtBpMission", DataModelUtil.findDataDefinition(BpMissionDisplay.class).getField("misId").getFkDtDefinition().getName());
		assertEquals("DtBpPerson", DataModelUtil.findDataDefinition(BpSubscription.class).getField("perId").getFkDtDefinition().getName());
	}

	@Test
	public void testTemporaryFileBecomesStandard() throws Exception {
		final BpFileServices fileServices = resolve(BpFileServices.class);
		final byte[] content = "some content".getBytes(StandardCharsets.UTF_8);
		// The size is given up front and the supplier opens a new stream over the bytes on each
		// call.
		final FileInfo tmpFile = fileServices.saveFileTmp(StreamFile.of("note.txt", "text/plain", Instant.now(), content.length, () -> new ByteArrayInputStream(content)));
		assertEquals("FiFileInfoTmp", tmpFile.getURI().getDefinition().getName());
		// saveFile gives a temporary URI a new one under the standard definition; given a URI
		// already standard it returns it unchanged, as the next check shows.
		final var stdUri = fileServices.saveFile(tmpFile.getURI());
		assertEquals("FiFileInfoStd", stdUri.getDefinition().getName());
		assertEquals(stdUri, fileServices.saveFile(stdUri)); // already standard
		// getStdFile takes the numeric key, so the URI's key is cast to Long; the stream is closed
		// by try-with-resources.
		try (InputStream inputStream = fileServices.getStdFile((Long) stdUri.getKey()).getVFile().createInputStream()) {
			assertArrayEquals(content, inputStream.readAllBytes());
		}
		// The file name given at upload is kept after the move from temporary to standard storage.
		assertEquals("note.txt", fileServices.getFile(stdUri).getVFile().getFileName());
	}
}
