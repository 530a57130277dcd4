package io.zalrito.app;

import io.vertigo.ui.impl.springmvc.config.AbstractVSpringMvcWebApplicationInitializer;

import jakarta.servlet.MultipartConfigElement;
import jakarta.servlet.ServletRegistration;

/**
 * Registers the Spring MVC configuration of the application.
 */
public final class AppWebApplicationInitializer extends AbstractVSpringMvcWebApplicationInitializer {

	/**
	 * AppWebConfig is the only servlet configuration; the application's controllers and pages are
	 * reached through it.
	 */
	@Override
	protected Class<?>[] getServletConfigClasses() {
		return new Class<?>[] { AppWebConfig.class };
	}

	/**
	 * Without a multipart config the container cannot parse the multipart posts. An empty location
	 * means the container's default temporary directory and no size limits.
	 */
	@Override
	protected void customizeRegistration(final ServletRegistration.Dynamic registration) {
		// the pages post their ajax actions as multipart forms
		registration.setMultipartConfig(new MultipartConfigElement(""));
	}
}
