/*
 * Runs before the handlers of controllers assignable to AbstractVSpringMvcController and stores
 * the app version, the boot time and the request URI as request attributes.
 */
package io.zalrito.blueprint.controllers;

import io.vertigo.ui.impl.springmvc.controller.AbstractVSpringMvcController;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ModelAttribute;

@ControllerAdvice(assignableTypes = AbstractVSpringMvcController.class)
public final class VersionControllerAdvice {

    private static final String APP_VERSION = "4.0.0-SNAPSHOT";

    // heure de démarrage (en heures depuis l'epoch)
    private static final String APP_BOOT_TIME = String.valueOf(System.currentTimeMillis() / (1_000 * 3_600));

    @ModelAttribute
    public void initContext(final HttpServletRequest request) {
        request.setAttribute("appVersion", APP_VERSION);
        request.setAttribute("appBuildTime", APP_BOOT_TIME);
        request.setAttribute("requestUri", request.getRequestURI());
    }
}
