/*
 * Drives the started application over HTTP through WebClient: each test opens its own client,
 * requests pages or posts forms, and checks status codes, redirect targets and the data the pages
 * hand to Vue in vueData. startApp runs once before all tests, so every test shares one running
 * application and its seeded data. The password test sets a system property for its own duration
 * and clears it in finally, so the property does not reach tests that run after it.
 */
package io.zalrito.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Start, healthcheck, H2 console and dev login, through the started application.
 */
public class WebStartTest {

	@BeforeAll
	public static void start() throws Exception {
		WebClient.startApp();
	}

	@Test
	public void testLoginPageListsSeededPerson() throws Exception {
		final WebClient client = new WebClient();
		assertEquals(200, client.get("/bp/login/").statusCode());
		// Both checks rely on the seeded data: the first listed person must be "Fake Super Admin",
		// and the person preselected on the page must have perId 1.
		assertEquals("Fake Super Admin", client.vueData.getAsJsonArray("persons").get(0).getAsJsonObject().get("fullName").getAsString());
		assertEquals(1, client.vueData.getAsJsonObject("person").get("perId").getAsInt());
	}

	@Test
	public void testHealthcheckAndH2Console() throws Exception {
		final WebClient client = new WebClient();
		assertEquals("OK", client.get("/api/healthcheck/ping").body());
		assertEquals(200, client.get("/api/healthcheck/complete").statusCode());
		// The H2 console is reached on port 8082 with a plain HttpClient, outside WebClient and
		// its session, so only the status code is checked.
		final HttpResponse<String> console = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:8082/")).build(),
				HttpResponse.BodyHandlers.ofString());
		assertEquals(200, console.statusCode());
	}

	@Test
	public void testDevLoginOpensAdminPages() throws Exception {
		final WebClient client = new WebClient();
		assertEquals(302, client.get("/bp/persons/").statusCode()); // not logged: sent to the login page
		// client.response holds the last response, here the 302 itself, so the redirect was not
		// followed and its Location header can be read.
		assertTrue(client.response.headers().firstValue("Location").orElseThrow().endsWith("/bp/login/"));
		client.devLogin();
		// devLogin leaves its own response in client.response; a 302 to /home means the login
		// succeeded, and the client's session then opens the page that redirected before.
		assertEquals(302, client.response.statusCode());
		assertTrue(client.response.headers().firstValue("Location").orElseThrow().endsWith("/home"));
		assertEquals(200, client.get("/bp/persons/").statusCode());
		assertEquals("Fake Super Admin", client.vueData.getAsJsonObject("connectedPerson").get("fullName").getAsString());
	}

	@Test
	public void testDevLoginPassword() throws Exception {
		// Set before any request of this test, so the login page already reports that a password
		// is required.
		System.setProperty("DEV_LOGIN_PASSWORD", "secret");
		try {
			final WebClient client = new WebClient();
			client.get("/bp/login/");
			assertTrue(client.vueData.get("passwordRequired").getAsBoolean());
			// The three posts show the order of checks: an empty password gives 422 with "Password
			// is required", a wrong one gives "Invalid password", and the right one redirects with
			// 302.
			client.post("/bp/login/_login", "vContext[person][perId]", "1", "password", "");
			assertEquals(422, client.response.statusCode());
			assertTrue(client.response.body().contains("Password is required"));
			client.post("/bp/login/_login", "vContext[person][perId]", "1", "password", "wrong");
			assertTrue(client.response.body().contains("Invalid password"));
			client.post("/bp/login/_login", "vContext[person][perId]", "1", "password", "secret");
			assertEquals(302, client.response.statusCode());
		} finally {
			// Cleared in finally so a failed assertion does not leave the password demand on for
			// later tests.
			System.clearProperty("DEV_LOGIN_PASSWORD");
		}
	}
}
