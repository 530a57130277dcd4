/*
 * Configures Spring MVC for the application on top of VSpringWebConfig. It adds a Thymeleaf
 * resolver for the application's own views and a second one, at order 4, for the shared blueprint
 * views, and it serves static blueprint resources with two hours of public caching. When the
 * context is set, it registers ErrorsController and VersionControllerAdvice by hand as singletons.
 * A concrete subclass must supply getProjectPackageName, and isDevMode decides whether both
 * resolvers cache templates.
 */
package io.zalrito.blueprint.config;

import io.zalrito.blueprint.controllers.ErrorsController;
import io.zalrito.blueprint.controllers.VersionControllerAdvice;
import io.vertigo.core.util.StringUtil;
import io.vertigo.ui.impl.springmvc.config.VSpringWebConfig;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.http.CacheControl;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.thymeleaf.spring6.SpringTemplateEngine;
import org.thymeleaf.spring6.templateresolver.SpringResourceTemplateResolver;

@ComponentScan({
        "io.zalrito.blueprint.files.controllers",
        "io.zalrito.blueprint.users.controllers"
})
public abstract class AbstractZalritoVSpringWebConfig extends VSpringWebConfig {

    private static final String THYMELEAF_DEV_MODE = "THYMELEAF_DEV_MODE";

    // Injected by Spring and read by both resolvers, so they can load classpath resources through
    // the context.
    @Autowired
    private ApplicationContext applicationContext;

    /*
     * Thymeleaf
     */
    @Bean
    public SpringResourceTemplateResolver templateResolver() {
        // Résolution des vues du projet
        final SpringResourceTemplateResolver templateResolver = new SpringResourceTemplateResolver();
        templateResolver.setApplicationContext(applicationContext);
        templateResolver.setPrefix("classpath://" + getProjectPackageName().replace('.', '/') + "/webapp/WEB-INF/views/");
        templateResolver.setSuffix(".html");
        templateResolver.setCharacterEncoding("UTF-8");
        // With existence checking on, a view missing here is not claimed by this resolver, so the
        // engine can try its other resolvers.
        templateResolver.setCheckExistence(true);
        templateResolver.setCacheable(!isDevMode()); //Permet de désactiver le cache des templates
        return templateResolver;
    }

    @Override
    public void setApplicationContext(final ApplicationContext applicationContext)
            throws BeansException {
        // The base configuration runs first; the two registrations below depend on the context it
        // receives.
        super.setApplicationContext(applicationContext);

        //On  enregistre quelques controllers manquants
        //-----
        if (applicationContext instanceof ConfigurableApplicationContext) {
            registerSingleton(applicationContext, ErrorsController.class);
            registerSingleton(applicationContext, VersionControllerAdvice.class);
        }
    }

    // createBean builds and autowires the class through the bean factory, and the result is bound
    // under the simple class name passed through StringUtil.first2LowerCase.
    private static void registerSingleton(final ApplicationContext applicationContext, final Class controllerClass) {
        //Enregistre explicitement le controller comme singleton, nommé d'après sa classe
        ((ConfigurableApplicationContext) applicationContext).getBeanFactory().registerSingleton(
                StringUtil.first2LowerCase(controllerClass.getSimpleName()),
                ((ConfigurableApplicationContext) applicationContext).getBeanFactory().createBean(controllerClass));
    }

    @Override
    public void addResourceHandlers(final ResourceHandlerRegistry registry) {
        // Calling super first keeps the base handlers, and this one is added alongside them.
        super.addResourceHandlers(registry);
        //-----
        registry.addResourceHandler("/zalrito/static/**")
                .addResourceLocations("classpath:/io/zalrito/blueprint/static/")
                .setCacheControl(CacheControl.maxAge(2, TimeUnit.HOURS).cachePublic());
    }

    @Override
    public SpringTemplateEngine templateEngine() {
        // The base engine already holds its resolvers, and this method adds one more instead of
        // replacing them.
        final SpringTemplateEngine templateEngine = super.templateEngine();

        // On ajoute aux autres un resolver permettant de retrouver une vue des modules de base
        // -----
        final SpringResourceTemplateResolver blueprintTemplateResolver = new SpringResourceTemplateResolver();
        // Thymeleaf tries resolvers in ascending order, so this one is consulted after any
        // resolver with a lower order.
        blueprintTemplateResolver.setOrder(4);
        blueprintTemplateResolver.setApplicationContext(applicationContext);
        blueprintTemplateResolver.setPrefix("classpath://io/zalrito/blueprint/webapp/WEB-INF/views/");
        blueprintTemplateResolver.setSuffix(".html");
        blueprintTemplateResolver.setCharacterEncoding("UTF-8");
        blueprintTemplateResolver.setCheckExistence(true);
        blueprintTemplateResolver.setCacheable(!isDevMode());

        templateEngine.addTemplateResolver(blueprintTemplateResolver);

        return templateEngine;
    }

    // Set.of returns an immutable set and throws on duplicate entries, so an override that lists a
    // name twice fails when called.
    protected Set<String> getCustomComponentNames() {
        return Set.of(
                "buttons/button",
                "zalrito/blueprint/app-title",
                "zalrito/blueprint/custom-head",
                "zalrito/blueprint/connected-user",
                "zalrito/blueprint/stateflow",
                "zalrito/blueprint/subscription");
    }

    /**
     * Le nom du package à utiliser pour la création des resources
     * constante à surcharger par l'application
     *
     * @return Nom du package de base de l'application
     */
    protected abstract String getProjectPackageName();

    /**
     * DéActive le cache de Thymeleaf à des fins de développement
     *
     * @return true
     */
    protected boolean isDevMode() {
        // Returning true turns off caching in both resolvers, so edited templates are reread on
        // each render; an override returning false enables caching.
        return true;
    }

}
