package io.zalrito.app;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.vertigo.core.node.Node;
import io.vertigo.datafactory.search.SearchManager;
import io.vertigo.datafactory.search.definitions.SearchIndexDefinition;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Test helper: starts the application once (ZalritoApp, as the README command does) and calls its pages
 * as a browser does, with the session cookie and the page's view context (CTX).
 */
public final class WebClient {
	public static final int PORT = 18080;
	/**
	 * Captures the vueData object up to the first "componentStates". DOTALL and the lazy match let
	 * it span lines without running past that point.
	 */
	private static final Pattern VUE_DATA = Pattern.compile("\"vueData\" : (\\{.*?\\}),\\s*\"componentStates\"", Pattern.DOTALL);
	/**
	 * Shared by all test classes in the JVM; startApp is synchronized so the app starts once.
	 */
	private static boolean started;

	/**
	 * Each client has its own cookie store, hence its own session.
	 */
	private final HttpClient httpClient = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
	/** view data of the last page or ajax answer */
	public JsonObject vueData;
	public HttpResponse<String> response;

	public static synchronized void startApp() throws Exception {
		if (!started) {
			ZalritoApp.start(PORT, false);
			started = true;
			awaitPersonReindex();
		}
	}

	/**
	 * Waits until the full reindex of IdxBpPerson started with the node has ended: its last step removes the persons created meanwhile.
	 * A full reindex asked now runs after it, or fails at once while it is still in progress.
	 */
	private static void awaitPersonReindex() throws Exception {
		final SearchIndexDefinition personIndex = Node.getNode().getDefinitionSpace().resolve("IdxBpPerson", SearchIndexDefinition.class);
		// Up to 10 tries, 1 s apart; the last failure is rethrown.
		for (int tries = 1;; tries++) {
			try {
				Node.getNode().getComponentSpace().resolve(SearchManager.class).reindexAll(personIndex).get();
				return;
			} catch (final ExecutionException e) {
				if (tries == 10) {
					throw e;
				}
				Thread.sleep(1000);
			}
		}
	}

	public HttpResponse<String> get(final String path, final String... headers) throws Exception {
		// Absolute URLs, such as redirects to the sign-in server, are used as given; paths go to
		// the app port.
		final HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(path.startsWith("http") ? path : "http://localhost:" + PORT + path));
		if (headers.length > 0) {
			builder.headers(headers);
		}
		return read(httpClient.send(builder.build(), HttpResponse.BodyHandlers.ofString()));
	}

	/** Posts the fields with the view context of the last page, as a form or an ajax action of the page. */
	public HttpResponse<String> post(final String path, final String... fields) throws Exception {
		// Insertion order keeps CTX first and the fields in the order given; a repeated name keeps
		// its last value.
		final Map<String, String> form = new LinkedHashMap<>();
		// A page must have been read first, so that vueData holds CTX.
		form.put("CTX", vueData.get("CTX").getAsString());
		// Fields come as name, value pairs; an odd count throws on the last name.
		for (int i = 0; i < fields.length; i += 2) {
			form.put(fields[i], fields[i + 1]);
		}
		final String body = form.entrySet().stream()
				.map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
				.collect(Collectors.joining("&"));
		return read(httpClient.send(HttpRequest.newBuilder(URI.create("http://localhost:" + PORT + path))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString()));
	}

	private HttpResponse<String> read(final HttpResponse<String> httpResponse) {
		response = httpResponse;
		// Full pages carry vueData in the HTML. Ajax answers carry JSON whose model entries are
		// merged into the current vueData.
		final Matcher matcher = VUE_DATA.matcher(httpResponse.body());
		if (matcher.find()) {
			vueData = JsonParser.parseString(matcher.group(1)).getAsJsonObject();
		} else if (httpResponse.body().startsWith("{") && httpResponse.body().contains("\"model\"")) {
			final JsonObject model = JsonParser.parseString(httpResponse.body()).getAsJsonObject().getAsJsonObject("model");
			model.entrySet().forEach(entry -> vueData.add(entry.getKey(), entry.getValue()));
		}
		return httpResponse;
	}

	/** Follows the redirections of the last answer, through the application and the sign-in server. */
	public HttpResponse<String> followRedirects() throws Exception {
		// Follows 302 only. Each step goes through get, so cookies and vueData update along the
		// way.
		while (response.statusCode() == 302) {
			get(response.headers().firstValue("Location").orElseThrow());
		}
		return response;
	}

	/** Logs in with the dev login page as the seeded super administrator. */
	public HttpResponse<String> devLogin() throws Exception {
		get("/bp/login/");
		// Person 1 is the seeded super administrator.
		return post("/bp/login/_login", "vContext[person][perId]", "1");
	}
}
