/*
 * Runs the example without a web server. It boots the node from the project's YAML files plus
 * example.yaml and opens a session as person 1 through the dev login service. It then moves a
 * Ticket through the flow, subscribes person 1 to it and prints their notifications. Finally it
 * saves a small text file as temporary, moves it to the standard store and reads it back. The
 * whole run sits in one try-with-resources, so the node is closed when main ends, even on an
 * exception.
 */
package io.zalrito.example;

import io.zalrito.blueprint.files.services.BpFileServices;
import io.zalrito.blueprint.users.ZalritoAppUserSession;
import io.zalrito.blueprint.users.domain.BpPerson;
import io.zalrito.blueprint.users.services.BpLoginServices;
import io.zalrito.blueprint.users.services.BpSubscriptionServices;
import io.zalrito.gataca.services.flow.FlowServices;
import io.vertigo.account.account.Account;
import io.vertigo.account.security.VSecurityManager;
import io.vertigo.commons.transaction.VTransactionManager;
import io.vertigo.commons.transaction.VTransactionWritable;
import io.vertigo.core.lang.DataStream;
import io.vertigo.core.node.AutoCloseableNode;
import io.vertigo.core.node.Node;
import io.vertigo.core.node.config.yaml.YamlNodeConfigBuilder;
import io.vertigo.datamodel.data.model.UID;
import io.vertigo.datastore.filestore.model.FileInfo;
import io.vertigo.datastore.filestore.model.FileInfoURI;
import io.vertigo.datastore.impl.filestore.model.StreamFile;
import io.vertigo.social.notification.NotificationManager;
import io.vertigo.vega.webservice.validation.UiContextResolver;
import io.vertigo.vega.webservice.validation.VegaUiMessageStack;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.Properties;

/**
 * Example of the services that a host application calls : state flow on an entity, subscriptions and notifications, files.
 * It boots the node from the project's configuration (io/zalrito/app/boot.yaml) and the example's definitions.
 */
public final class ExampleMain {

	private ExampleMain() {
		//main
	}

	/**
	 * Boots the node of the application with the example's definitions.
	 * @return the node
	 */
	public static AutoCloseableNode bootNode() throws Exception {
		final Properties params = new Properties();
		params.put("boot.activeFlags", "example"); // no servlet container
		// read by the node's SystemPropertyParamPlugin (the web start gives them as servlet context params)
		System.setProperty("boot.esHome", Files.createTempDirectory("zalrito-es").toString());
		// Each run gets new temp directories; the trailing slash lets the value serve as a
		// directory prefix, as in ZalritoApp's web start.
		System.setProperty("boot.tmpFilesPath", Files.createTempDirectory("zalrito-files").toString() + "/");
		// The files load in this order: the base config, the dev login config and then the
		// example's definitions; the web start puts boot-sso.yaml in place of boot-dev.yaml when
		// an OIDC URL is set.
		return new AutoCloseableNode(new YamlNodeConfigBuilder(params)
				.withFiles(ExampleMain.class, "/io/zalrito/app/boot.yaml", "/io/zalrito/app/boot-dev.yaml", "/io/zalrito/example/example.yaml")
				.build());
	}

	public static void main(final String[] args) throws Exception {
		try (AutoCloseableNode node = bootNode()) {
			final FlowServices flowServices = Node.getNode().getComponentSpace().resolve(FlowServices.class);
			final VTransactionManager transactionManager = Node.getNode().getComponentSpace().resolve(VTransactionManager.class);
			final VSecurityManager securityManager = Node.getNode().getComponentSpace().resolve(VSecurityManager.class);
			// acts as the seeded super administrator (person 1)
			securityManager.startCurrentUserSession(new ZalritoAppUserSession());
			// The user session is started just above, so that the login call has a current session
			// to act on.
			Node.getNode().getComponentSpace().resolve(BpLoginServices.class).loginWithLogin("fake.super.admin@dev.example");

			System.out.println("Statuses of the flow Ticket : " + flowServices.getStatuses("Ticket"));
			// The ticket exists only in memory here and is never saved; the flow reads its status
			// from ticStCd.
			final Ticket ticket = new Ticket();
			ticket.setTicId(1L);
			ticket.setTitle("Printer out of paper");
			ticket.setTicStCd("draft");
			// In the declared flow, submit is the only activity whose start statuses include
			// draft.
			System.out.println("Activities of the ticket in status draft : " + flowServices.getActiveableActivities("Ticket", ticket));

			// The subscription is made before the submit, so that the notifications printed below
			// can include what the submit produces on the ticket's URN topic.
			Node.getNode().getComponentSpace().resolve(BpSubscriptionServices.class).subscribeOnTopic(UID.of(BpPerson.class, 1L), ticket.getUID().urn());
			System.out.println("Person 1 subscribed to " + ticket.getUID().urn());

			// The activity runs inside a writable transaction that is committed explicitly before
			// the block closes it.
			try (VTransactionWritable transaction = transactionManager.createCurrentTransaction()) {
				// There is no web request, so the message stack is built by hand; errors from a
				// flow check would be added to it.
				flowServices.runActivity("Ticket", "submit", ticket, new VegaUiMessageStack(new UiContextResolver()));
				transaction.commit();
			}
			// runActivity changes the ticket in place, so after submit its ticStCd reads "review",
			// the target status of submit.
			System.out.println("Status after submit : " + ticket.getTicStCd());
			System.out.println("Activities now : " + flowServices.getActiveableActivities("Ticket", ticket));
			// Notifications are looked up under the Account key "1", which stands for person 1 in
			// this run.
			System.out.println("Notifications of person 1 : " + Node.getNode().getComponentSpace().resolve(NotificationManager.class)
					.getCurrentNotifications(UID.of(Account.class, "1")));

			final BpFileServices fileServices = Node.getNode().getComponentSpace().resolve(BpFileServices.class);
			final byte[] content = "Hello Zalrito".getBytes(StandardCharsets.UTF_8);
			// Each call of the DataStream opens a new stream over the same bytes, so the content
			// can be read more than once.
			final DataStream dataStream = () -> new ByteArrayInputStream(content);
			// "Hello Zalrito" is 13 UTF-8 bytes, which is the length given; saveFile then moves
			// the temp file to the standard store under a new URI.
			final FileInfo tmpFile = fileServices.saveFileTmp(StreamFile.of("hello.txt", "text/plain", Instant.now(), content.length, dataStream));
			final FileInfoURI stdFileUri = fileServices.saveFile(tmpFile.getURI());
			// Reading back from the new URI shows that the content came through the move;
			// try-with-resources closes the stream.
			try (var inputStream = fileServices.getFile(stdFileUri).getVFile().createInputStream()) {
				System.out.println("File " + tmpFile.getURI().toURN() + " saved as " + stdFileUri.toURN() + " : "
						+ new String(inputStream.readAllBytes(), StandardCharsets.UTF_8));
			}
		}
	}
}
