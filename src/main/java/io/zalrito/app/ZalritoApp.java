package io.zalrito.app;

import io.vertigo.ui.boot.JettyBoot;
import io.vertigo.ui.boot.JettyBootParams;

import java.nio.file.Files;
import java.util.List;

/**
 * Starts the web application : a Vertigo node booted from io/zalrito/app/boot.yaml, Spring MVC, in an embedded Jetty.
 * Settings (system property, else environment variable):
 * port / PORT (default 8080), boot.activeFlags / VERTIGO_BOOT_ACTIVE_FLAGS.
 */
public final class ZalritoApp {

	private ZalritoApp() {
		//main
	}

	public static void main(final String[] args) throws Exception {
		start(Integer.parseInt(setting("port", "PORT", "8080")), true);
	}

	/**
	 * Starts the application.
	 * @param port http port
	 * @param join wait for the server to stop
	 */
	public static void start(final int port, final boolean join) throws Exception {
		final String esHome = Files.createTempDirectory("zalrito-es").toString();
		final String tmpFilesPath = Files.createTempDirectory("zalrito-files").toString() + "/";
		final var params = JettyBootParams.builder("io/zalrito/app/webapp/", AppWebApplicationInitializer.class)
				.withPort(port)
				.noSsl();
		if (!join) {
			params.noJoin();
		}
		JettyBoot.startServer(params.build(), context -> {
			context.setInitParameter("boot.applicationConfiguration", "/io/zalrito/app/boot.yaml");
			context.setInitParameter("boot.esHome", esHome);
			context.setInitParameter("boot.tmpFilesPath", tmpFilesPath);
			return List.of(context);
		});
	}

	public static void stop() throws Exception {
		JettyBoot.stop();
	}

	private static String setting(final String property, final String variable, final String defaultValue) {
		final String value = System.getProperty(property, System.getenv(variable));
		return value != null ? value : defaultValue;
	}
}
