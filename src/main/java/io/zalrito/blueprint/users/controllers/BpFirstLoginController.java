/*
 * Spring MVC controller serving the first-login page at /bp/first-login/; its GET handler puts
 * nothing into the view context and only lets the page render.
 */
package io.zalrito.blueprint.users.controllers;

import io.vertigo.ui.impl.springmvc.controller.AbstractVSpringMvcController;
import io.vertigo.vega.webservice.validation.UiMessageStack;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/bp/first-login")
public class BpFirstLoginController extends AbstractVSpringMvcController {
    @GetMapping("/")
    public void initContext(final UiMessageStack uiMessageStack) {}
}
