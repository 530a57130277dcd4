/*
 * Drives the blueprint pages over HTTP against one shared running application, as a browser does.
 * Each client logs in through the dev login page and then posts actions along with the page's view
 * context. Helpers create a person through the save form and a group manager mission through the
 * modal. The tests then cover mission switching and logout, person search through the index,
 * editing and deleting a person, the mission modal and the error pages. Every test uses the same
 * data, so each one creates its own people with distinct names.
 */
package io.zalrito.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.stream.StreamSupport;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The blueprint pages, posting their actions as the pages do.
 */
public class PagesWebTest {

	@BeforeAll
	public static void start() throws Exception {
		// startApp starts the application once per JVM, so later calls from this class or another
		// test class return at once.
		WebClient.startApp();
	}

	private static String location(final WebClient client) {
		return client.response.headers().firstValue("Location").orElseThrow();
	}

	private static long createPerson(final WebClient client, final String firstName, final String lastName) throws Exception {
		client.get("/bp/person/new");
		// The authToken is derived from the names: Paul and Detail give "paul.detail".
		client.post("/bp/person/_save", "vContext[person][firstName]", firstName, "vContext[person][lastName]", lastName,
				"vContext[person][authToken]", firstName.toLowerCase() + "." + lastName.toLowerCase());
		assertEquals(302, client.response.statusCode());
		// The new id is the last path segment of the redirect, so a Location of ".../bp/person/42"
		// gives 42.
		return Long.parseLong(location(client).substring(location(client).lastIndexOf('/') + 1));
	}

	/** Creates a GroupManager mission on the group "Utilisateurs" for the person, through the mission modal. */
	private static void createGroupManagerMission(final WebClient client, final long perId) throws Exception {
		client.get("/bp/mission/modale/new?perId=" + perId);
		// Choosing the role first puts its security key definitions and the group list into the
		// view data, which are checked before saving.
		client.post("/bp/mission/modale/_roleSelected", "vContext[mission][rolCd]", "BpRGroupManager");
		assertEquals("grpId", client.vueData.getAsJsonArray("securityKeyDefinitions").get(0).getAsJsonObject().get("name").getAsString());
		final JsonArray groups = client.vueData.getAsJsonArray("grpIdList");
		// Two groups exist, "Administrateurs" and "Utilisateurs", and the mission is saved on the
		// latter.
		assertEquals(2, groups.size());
		// securityKeys maps each key name to the chosen values as JSON; here grpId is set to group
		// 2, labelled Utilisateurs.
		client.post("/bp/mission/modale/_save", "vContext[mission][rolCd]", "BpRGroupManager",
				"vContext[mission][securityKeys]", "{\"grpId\":[{\"value\":\"2\",\"label\":\"Utilisateurs\"}]}");
		assertEquals(200, client.response.statusCode());
	}

	private static JsonArray missions(final WebClient client, final long perId) throws Exception {
		client.get("/bp/person/" + perId);
		// The person page is reloaded, so the missions come from the stored data and not from the
		// modal.
		return client.vueData.getAsJsonArray("missions");
	}

	@Test
	public void testChangeMissionAndLogout() throws Exception {
		final WebClient client = new WebClient();
		client.devLogin();
		// the seeded super administrator gets a second mission, then logs again to see it
		createGroupManagerMission(client, 1);
		client.get("/connectedPerson/_logout");
		client.devLogin();
		client.get("/bp/persons/");
		final JsonArray availableMissions = client.vueData.getAsJsonArray("availableMissions");
		// The super administrator mission and the new group manager mission are both listed; index
		// 1 is taken as the new one, which relies on this order.
		assertEquals(2, availableMissions.size());
		final String groupMissionId = availableMissions.get(1).getAsJsonObject().get("misId").getAsString();

		client.get("/connectedPerson/_changeMission?misId=" + groupMissionId);
		// Changing the mission answers with a redirect, so the first-login page is fetched next to
		// read the active mission from its view data.
		assertEquals(302, client.response.statusCode());
		client.get("/bp/first-login/");
		assertEquals("Gestionnaire de groupe - Utilisateurs", client.vueData.getAsJsonObject("activeMission").get("roleAndPerimeter").getAsString());

		client.get("/connectedPerson/_logout");
		assertEquals(302, client.response.statusCode());
		client.get("/bp/persons/");
		// Once logged out, a protected page redirects to the dev login page.
		assertTrue(location(client).endsWith("/bp/login/"));
	}

	@Test
	public void testSearchPersons() throws Exception {
		final WebClient client = new WebClient();
		client.devLogin();
		createPerson(client, "Zoe", "Searchable");
		client.get("/bp/persons/");
		boolean found = false;
		for (int i = 0; i < 50 && !found; i++) { // the index is updated shortly after the commit
			// Up to 50 tries 200 ms apart gives the index about 10 seconds; an empty facet
			// selection "{}" means no facet filter.
			client.post("/bp/persons/_search", "vContext[criteria]", "searchable", "persons_selectedFacets", "{}");
			found = client.vueData.getAsJsonArray("persons_list").size() == 1;
			Thread.sleep(200);
		}
		assertTrue(found);
		assertEquals("Zoe Searchable", client.vueData.getAsJsonArray("persons_list").get(0).getAsJsonObject().get("fullName").getAsString());
		client.post("/bp/persons/_search", "vContext[criteria]", "nobodyhasthisname", "persons_selectedFacets", "{}");
		assertEquals(0, client.vueData.getAsJsonArray("persons_list").size());
		client.post("/bp/persons/_reload", "vContext[criteria]", "zoe", "persons_selectedFacets", "{}");
		// The reload answers with a total count, and only one person here is named Zoe.
		assertEquals(1, client.vueData.get("persons_totalcount").getAsInt());
	}

	@Test
	public void testPersonCreateUpdateDelete() throws Exception {
		final WebClient client = new WebClient();
		client.devLogin();
		final long perId = createPerson(client, "Paul", "Detail");
		client.get("/bp/person/" + perId);
		assertTrue(client.response.body().contains("Paul"));
		client.post("/bp/person/_edit");
		// Only the first name is posted; the other fields of the person travel in the view context
		// that post sends as CTX.
		client.post("/bp/person/_save", "vContext[person][firstName]", "Pierre");
		// The host and port are stripped, because the Location may be an absolute URL.
		assertEquals("/bp/person/" + perId, location(client).replaceFirst("http://localhost:\\d+", ""));
		client.get("/bp/person/" + perId);
		assertTrue(client.response.body().contains("Pierre"));
		client.post("/bp/person/_delete");
		assertTrue(location(client).endsWith("/bp/persons/"));
		client.get("/bp/person/" + perId);
		// Opening a deleted person gives a server error rather than a not-found status.
		assertEquals(500, client.response.statusCode()); // no more person
	}

	@Test
	public void testMissionModal() throws Exception {
		final WebClient client = new WebClient();
		client.devLogin();
		final long perId = createPerson(client, "Maud", "Modal");
		createGroupManagerMission(client, perId);
		final JsonArray missions = missions(client, perId);
		assertEquals(1, missions.size());
		assertEquals("Gestionnaire de groupe - Utilisateurs", missions.get(0).getAsJsonObject().get("roleAndPerimeter").getAsString());
		final String misId = missions.get(0).getAsJsonObject().get("misId").getAsString();

		// In edit mode, the group list includes "Administrateurs" besides the group already
		// chosen.
		client.get("/bp/mission/modale/" + misId + "?edit=true");
		assertTrue(StreamSupport.stream(client.vueData.getAsJsonArray("grpIdList").spliterator(), false)
				.map(JsonElement::getAsJsonObject).anyMatch(group -> "Administrateurs".equals(group.get("label").getAsString())));
		client.post("/bp/mission/modale/_impersonate");
		assertEquals(200, client.response.statusCode());
		client.post("/bp/mission/modale/_delete");
		// After the delete, the person's page lists no mission.
		assertEquals(0, missions(client, perId).size());
	}

	@Test
	public void testFirstLoginAndErrorPages() throws Exception {
		final WebClient client = new WebClient();
		client.devLogin();
		assertEquals(200, client.get("/bp/first-login/").statusCode());
		client.get("/bp/no-such-page");
		assertEquals(404, client.response.statusCode());
		assertTrue(client.response.body().contains("Page non trouvée"));
		// With an Accept header of application/json, the same 404 is answered as JSON with no HTML
		// page.
		client.get("/bp/no-such-page", "Accept", "application/json");
		assertTrue(client.response.body().contains("\"404 Page non trouvée\""));
		assertFalse(client.response.body().contains("<html"));
		// Error pages can also be opened directly by code, and they render an element with id
		// errorCode.
		assertTrue(client.get("/error/403").body().contains("id=\"errorCode\""));
	}
}
