package io.zalrito.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.oidc.StandInOidcServer;

/**
 * SSO login through Vega's OIDC authentication and the stand-in sign-in server.
 */
public class OidcLoginTest {
	/**
	 * Must match the port given to the sign-in server below.
	 */
	private static final String SIGN_IN_SERVER = "http://localhost:18090";
	private static StandInOidcServer signInServer;

	@BeforeAll
	public static void start() throws Exception {
		signInServer = new StandInOidcServer(18090);
		signInServer.start();
		// Must be set before the app starts: the app reads oidc.url once, and startApp starts it
		// only once per JVM.
		System.setProperty("oidc.url", SIGN_IN_SERVER);
		WebClient.startApp();
	}

	@AfterAll
	public static void stop() {
		signInServer.stop();
	}

	private static WebClient signIn(final String email, final String givenName, final String requestedPage) throws Exception {
		final WebClient client = new WebClient();
		// Sets the identity the sign-in server hands out at this client's next authentication.
		client.get(SIGN_IN_SERVER + "/login-as?email=" + email + "&given_name=" + givenName + "&family_name=Sso&functional_id=" + givenName.toLowerCase());
		client.get(requestedPage);
		// Not yet signed in, the app redirects to the server's auth endpoint; following the
		// redirects comes back signed in on the requested page.
		assertTrue(client.response.headers().firstValue("Location").orElseThrow().startsWith(SIGN_IN_SERVER + "/auth?"));
		client.followRedirects();
		return client;
	}

	/**
	 * The steps depend on their order, since the first user must be the first SSO user the app
	 * sees, so the scenario stays in one test.
	 */
	@Test
	public void testFirstUserThenNewUserThenLogout() throws Exception {
		// the first real user becomes an active super administrator and lands on the requested page
		final WebClient first = signIn("first.user@example.org", "First", "/bp/persons/");
		assertEquals("/bp/persons/", first.response.uri().getPath());
		assertEquals(200, first.response.statusCode());
		assertEquals("First Sso", first.vueData.getAsJsonObject("connectedPerson").get("fullName").getAsString());
		assertEquals("Super administrateur", first.vueData.getAsJsonObject("activeMission").get("roleAndPerimeter").getAsString());

		// a later unknown user gets an inactive account and is sent to the first login page
		final WebClient second = signIn("second.user@example.org", "Second", "/bp/persons/");
		assertEquals("/bp/first-login/", second.response.uri().getPath());
		assertEquals(403, second.get("/bp/persons/").statusCode()); // no mission, no authorization

		// the first user signs in again, still administrator, on the requested page
		final WebClient again = signIn("first.user@example.org", "First", "/bp/person/1");
		assertEquals("/bp/person/1", again.response.uri().getPath());
		assertEquals(200, again.response.statusCode());

		// logout goes through /OIDC/logout to the sign-in server
		again.get("/connectedPerson/_logout");
		assertTrue(again.response.headers().firstValue("Location").orElseThrow().endsWith("/OIDC/logout"));
		again.followRedirects();
		assertTrue(again.response.uri().toString().startsWith(SIGN_IN_SERVER + "/logout"));
		assertTrue(again.response.body().contains("signed out"));
		// After logout the app session is gone, so pages again redirect to sign in.
		again.get("/bp/persons/");
		assertTrue(again.response.headers().firstValue("Location").orElseThrow().startsWith(SIGN_IN_SERVER + "/auth?"));
	}
}
