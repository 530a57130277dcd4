package io.zalrito.app;

import io.vertigo.ui.boot.JettyBoot;
import io.vertigo.ui.boot.JettyBootParams;

import java.nio.file.Files;
import java.util.List;

/**
 * Starts the web application : a Vertigo node booted from io/zalrito/app/boot.yaml, Spring MVC, in an embedded Jetty.
 * Settings (system property, else environment variable):
 * port / PORT (default 8080);
 * oidc.url / OIDC_URL : when set, the users sign in through this OpenID Connect server (boot-sso.yaml) instead of the dev login (boot-dev.yaml).
 */
public final class ZalritoApp {

	private ZalritoApp() {
		//main
	}

	public static void main(final String[] args) throws Exception {
		// A non-numeric port fails here with NumberFormatException, before anything starts.
		start(Integer.parseInt(setting("port", "PORT", "8080")), true);
	}

	/**
	 * Starts the application.
	 * @param port http port
	 * @param join wait for the server to stop
	 */
	public static void start(final int port, final boolean join) throws Exception {
		// New temporary directories on each start: the search index and the temporary files do not
		// survive a restart, and nothing here deletes them.
		final String esHome = Files.createTempDirectory("zalrito-es").toString();
		// The trailing slash is part of the value passed on, as in ExampleMain; keep it if the
		// path building changes.
		final String tmpFilesPath = Files.createTempDirectory("zalrito-files").toString() + "/";
		final var params = JettyBootParams.builder("io/zalrito/app/webapp/", AppWebApplicationInitializer.class)
				.withPort(port)
				.noSsl();
		// With join false the call returns once Jetty is up, which is what the tests rely on.
		if (!join) {
			params.noJoin();
		}
		final String oidcUrl = setting("oidc.url", "OIDC_URL", null);
		JettyBoot.startServer(params.build(), context -> {
			// boot.yaml is always loaded. The second file picks SSO or dev login, decided once at
			// start from oidc.url.
			context.setInitParameter("boot.applicationConfiguration",
					"/io/zalrito/app/boot.yaml;/io/zalrito/app/" + (oidcUrl == null ? "boot-dev.yaml" : "boot-sso.yaml"));
			if (oidcUrl != null) {
				context.setInitParameter("boot.oidcUrl", oidcUrl);
			}
			context.setInitParameter("boot.esHome", esHome);
			context.setInitParameter("boot.tmpFilesPath", tmpFilesPath);
			return List.of(context);
		});
	}

	private static String setting(final String property, final String variable, final String defaultValue) {
		// The system property wins over the environment variable. A blank value counts as set;
		// only null falls back to the default.
		final String value = System.getProperty(property, System.getenv(variable));
		return value != null ? value : defaultValue;
	}
}
