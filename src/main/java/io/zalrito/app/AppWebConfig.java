package io.zalrito.app;

import io.zalrito.blueprint.config.AbstractZalritoVSpringWebConfig;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.ViewControllerRegistry;

/**
 * Spring MVC configuration of the application.
 */
@Configuration
public class AppWebConfig extends AbstractZalritoVSpringWebConfig {

	@Override
	protected String getProjectPackageName() {
		return "io.zalrito.app";
	}

	/**
	 * Both the root and /home answer with a redirect and never render a page, so the person list's
	 * own access rules decide what follows.
	 */
	@Override
	public void addViewControllers(final ViewControllerRegistry registry) {
		// the application has no home page of its own : the blueprint's person list stands for it
		registry.addRedirectViewController("/home", "/bp/persons/");
		registry.addRedirectViewController("/", "/bp/persons/");
	}
}
