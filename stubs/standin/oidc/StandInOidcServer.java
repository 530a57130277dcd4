/*
 * Stand-in sign-in server: the smallest OpenID Connect provider that lets the application's SSO login run
 * (discovery, authorize without a form, token with an RS256-signed ID token, its keys, logout).
 * It is not a real identity provider: whoever calls it signs in as its current user.
 * The current user comes from the settings oidc.email, oidc.functional_id, oidc.given_name, oidc.family_name,
 * oidc.phone_number (system properties) and can be changed by the request GET /login-as?email=...&given_name=...
 * Written for this project.
 */
package standin.oidc;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jose.jwk.RSAKey;
import com.nimbusds.jose.jwk.gen.RSAKeyGenerator;
import com.nimbusds.jose.util.Base64URL;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs an OpenID Connect code flow from one generated 2048-bit RSA key and an in-memory user: the
 * constructor reads user claims from system properties and registers handlers, and start() must
 * follow; /auth files a one-use code holding the user map current at that moment, the redirect
 * uri, nonce and PKCE challenge, and /token removes it and returns an RS256 ID token with those
 * claims.
 */
public final class StandInOidcServer {
	private static final String[] USER_CLAIMS = { "email", "functional_id", "given_name", "family_name", "phone_number" };

	private record PendingCode(Map<String, String> user, String clientId, String redirectUri, String nonce, String codeChallenge) {}

	private final String issuer;
	private final RSAKey signingKey;
	private final HttpServer server;
	private final Map<String, PendingCode> codes = new ConcurrentHashMap<>();
	private volatile Map<String, String> currentUser = new HashMap<>();

	public StandInOidcServer(final int port) throws IOException, JOSEException {
		issuer = "http://localhost:" + port;
		signingKey = new RSAKeyGenerator(2048).keyID(UUID.randomUUID().toString()).generate();
		for (final String claim : USER_CLAIMS) {
			final String value = System.getProperty("oidc." + claim);
			if (value != null) {
				currentUser.put(claim, value);
			}
		}
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/.well-known/openid-configuration", exchange -> send(exchange, 200, "application/json", json(Map.of(
				"issuer", issuer,
				"authorization_endpoint", issuer + "/auth",
				"token_endpoint", issuer + "/token",
				"jwks_uri", issuer + "/jwks",
				"end_session_endpoint", issuer + "/logout",
				"response_types_supported", new String[] { "code" },
				"subject_types_supported", new String[] { "public" },
				"id_token_signing_alg_values_supported", new String[] { "RS256" }))));
		server.createContext("/jwks", exchange -> send(exchange, 200, "application/json", new JWKSet(signingKey.toPublicJWK()).toString()));
		server.createContext("/login-as", this::loginAs);
		server.createContext("/auth", this::authorize);
		server.createContext("/token", this::token);
		server.createContext("/logout", this::logout);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** GET /login-as?email=...: the user who signs in from now on. */
	private void loginAs(final HttpExchange exchange) throws IOException {
		final Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
		final Map<String, String> user = new HashMap<>();
		for (final String claim : USER_CLAIMS) {
			if (params.containsKey(claim)) {
				user.put(claim, params.get(claim));
			}
		}
		currentUser = user;
		send(exchange, 200, "text/plain", "Signing in as " + user);
	}

	/** GET /auth: the current user is signed in at once, the client gets a code on its redirect uri. */
	private void authorize(final HttpExchange exchange) throws IOException {
		final Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
		if (currentUser.get("email") == null || !"code".equals(params.get("response_type")) || params.get("redirect_uri") == null) {
			send(exchange, 400, "text/plain", "No user to sign in (see /login-as), or not a code request");
			return;
		}
		final String code = UUID.randomUUID().toString();
		// No client_id or registered redirect uri is checked here, unlike an OpenID Connect
		// provider, which rejects an unknown client or redirect uri.
		codes.put(code, new PendingCode(currentUser, params.get("client_id"), params.get("redirect_uri"), params.get("nonce"), params.get("code_challenge")));
		exchange.getResponseHeaders().add("Location", params.get("redirect_uri") + "?code=" + code + "&state=" + encode(params.get("state")));
		send(exchange, 302, "text/plain", "");
	}

	/** POST /token: exchanges a code for the ID token of its user. */
	private void token(final HttpExchange exchange) throws IOException {
		final Map<String, String> params = params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		final PendingCode pendingCode = codes.remove(String.valueOf(params.get("code")));
		// The client is not authenticated and codes never expire, unlike an OpenID Connect
		// provider; the verifier is always hashed as S256 whatever code_challenge_method was sent.
		if (pendingCode == null || !pendingCode.redirectUri().equals(params.get("redirect_uri"))
				|| pendingCode.codeChallenge() != null && !pendingCode.codeChallenge().equals(s256(params.get("code_verifier")))) {
			send(exchange, 400, "application/json", json(Map.of("error", "invalid_grant")));
			return;
		}
		final JWTClaimsSet.Builder claims = new JWTClaimsSet.Builder()
				.issuer(issuer)
				.subject(pendingCode.user().get("email"))
				.audience(pendingCode.clientId())
				.issueTime(new Date())
				.expirationTime(new Date(System.currentTimeMillis() + 300_000))
				.claim("nonce", pendingCode.nonce());
		pendingCode.user().forEach(claims::claim);
		try {
			final SignedJWT idToken = new SignedJWT(new JWSHeader.Builder(JWSAlgorithm.RS256).keyID(signingKey.getKeyID()).build(), claims.build());
			idToken.sign(new RSASSASigner(signingKey));
			send(exchange, 200, "application/json", json(Map.of(
					"access_token", UUID.randomUUID().toString(),
					"token_type", "Bearer",
					"expires_in", 300,
					"id_token", idToken.serialize())));
		} catch (final JOSEException e) {
			send(exchange, 500, "application/json", json(Map.of("error", "server_error")));
		}
	}

	/** GET /logout: the user is signed out; a link leads back to the application. */
	private void logout(final HttpExchange exchange) throws IOException {
		// No session is ended and no redirect is sent, unlike an OpenID Connect provider, which
		// ends the session and can redirect to post_logout_redirect_uri.
		final String back = params(exchange.getRequestURI().getRawQuery()).get("post_logout_redirect_uri");
		send(exchange, 200, "text/html; charset=utf-8", "<html><body><p id=\"signedOut\">You are signed out.</p>"
				+ (back == null ? "" : "<a href=\"" + back.replace("\"", "&quot;") + "\">Back to the application</a>") + "</body></html>");
	}

	private static String s256(final String codeVerifier) {
		if (codeVerifier == null) {
			return null;
		}
		try {
			return Base64URL.encode(MessageDigest.getInstance("SHA-256").digest(codeVerifier.getBytes(StandardCharsets.US_ASCII))).toString();
		} catch (final NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> params(final String query) {
		final Map<String, String> params = new LinkedHashMap<>();
		if (query != null && !query.isEmpty()) {
			for (final String pair : query.split("&")) {
				final int eq = pair.indexOf('=');
				params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static String encode(final String value) {
		return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
	}

	private static String json(final Map<String, Object> map) {
		return new com.google.gson.Gson().toJson(map);
	}

	private static void send(final HttpExchange exchange, final int status, final String contentType, final String body) throws IOException {
		final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", contentType);
		exchange.sendResponseHeaders(status, status == 302 ? -1 : bytes.length);
		if (status != 302) {
			exchange.getResponseBody().write(bytes);
		}
		exchange.close();
	}

	/** Starts the stand-in on the port of the setting oidc.port (default 8090). */
	public static void main(final String[] args) throws Exception {
		final StandInOidcServer standIn = new StandInOidcServer(Integer.parseInt(System.getProperty("oidc.port", "8090")));
		standIn.start();
		System.out.println("Stand-in OIDC server on " + standIn.issuer);
	}
}
