/*
 * Serves the login page and its login action. On GET, an unauthenticated user gets a view context
 * holding up to 500 persons, the first one preselected, plus a flag telling whether the
 * DEV_LOGIN_PASSWORD parameter exists; an authenticated user is sent to the home page. The POST
 * action reads the chosen person and that flag back from the view context, checks the typed
 * password against the parameter only when the flag is true, then logs in with the stored person's
 * auth token.
 */
package io.zalrito.blueprint.dev.controllers.login;

import io.zalrito.blueprint.users.domain.BpPerson;
import io.zalrito.blueprint.users.services.BpLoginServices;
import io.zalrito.blueprint.users.services.BpPersonServices;
import io.vertigo.core.param.Param;
import io.vertigo.core.param.ParamManager;
import io.vertigo.datamodel.data.model.DtList;
import io.vertigo.datamodel.data.model.DtListState;
import io.vertigo.ui.core.ViewContext;
import io.vertigo.ui.core.ViewContextKey;
import io.vertigo.ui.impl.springmvc.argumentresolvers.ViewAttribute;
import io.vertigo.ui.impl.springmvc.controller.AbstractVSpringMvcController;
import io.vertigo.vega.webservice.validation.UiMessageStack;
import io.vertigo.vega.webservice.validation.ValidationUserException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Controller of Login page for Zalrito Blueprint Web application.
 * The role of this controller is simply to set up the context for the page, and present it.
 */
@Controller
@RequestMapping("/bp/login")
public class BpLoginController extends AbstractVSpringMvcController {

	private static final ViewContextKey<BpPerson> personsKey = ViewContextKey.of("persons");
	private static final ViewContextKey<BpPerson> personKey = ViewContextKey.of("person");
	private static final ViewContextKey<Boolean> passwordRequiredKey = ViewContextKey.of("passwordRequired");
	private static final ViewContextKey<String> passwordKey = ViewContextKey.of("password");

	@Inject
	private BpLoginServices loginServices;
	@Inject
	private BpPersonServices personServices;
	@Inject
	private ParamManager paramManager;

	@GetMapping(path = "/")
	public String initContext(final HttpServletRequest httpRequest, final ViewContext viewContext, final UiMessageStack uiMessageStack, @RequestParam(name = "code", required = false) final Integer code) {
		// A code of 401 or 400 only adds a warning and redirects to this page without the code, so
		// the next request builds the context; any other code is ignored.
		if (!loginServices.isAuthenticated()) {
			// Handle forced logouts
			if (code != null && code.equals(HttpServletResponse.SC_UNAUTHORIZED)) {
				uiMessageStack.warning("You have been disconnected");
				return "redirect:/bp/login/";

			} else if (code != null && code.equals(HttpServletResponse.SC_BAD_REQUEST)) {
				uiMessageStack.warning("You have been inactive for too long, your login has expired");
				return "redirect:/bp/login/";
			}

			// Init context
			final DtList<BpPerson> somePersons = personServices.getPersons(DtListState.of(500));
			viewContext.publishDtList(personsKey, somePersons);
			viewContext.publishDto(personKey, somePersons.get(0));

			// The password is required whenever the parameter exists, whatever its value; storing
			// the flag in the view context makes doLogin apply the same decision.
			final Optional<Param> devLoginPasswordOpt = paramManager.getOptionalParam("DEV_LOGIN_PASSWORD");
			viewContext.publishRef(passwordRequiredKey, devLoginPasswordOpt.isPresent());
			viewContext.publishRef(passwordKey, "");

			// Returning null instead of a redirect renders the login page with the context just
			// published.
			return null;
		}
		// else, redirect to home page
		return "redirect:/home";
	}

	/**
	 * Service to perform login.
	 *
	 * @param person the selected person
	 * @param passwordRequired is password required
	 * @param passwordOpt optional password filled
	 * @param uiMessageStack error handling
	 * @return next page url
	 */
	@PostMapping(path = "/_login")
	public String doLogin(
		@ViewAttribute("person") final BpPerson person,
		@ViewAttribute("passwordRequired") final Boolean passwordRequired,
		@RequestParam("password") final Optional<String> passwordOpt,
		final UiMessageStack uiMessageStack) {

		// Both checks add to the message stack before a single throw: an empty or blank password
		// gives "Password is required", a wrong one "Invalid password", and the exception stops
		// the request before any login.
		if (passwordRequired) {
			final String devLoginPassword = paramManager.getOptionalParam("DEV_LOGIN_PASSWORD").get().getValueAsString();
			if (passwordOpt.isEmpty() || passwordOpt.get().isBlank()) {
				uiMessageStack.addGlobalMessage(UiMessageStack.Level.ERROR, "Password is required");
			} else if (!passwordOpt.get().equals(devLoginPassword)) {
				uiMessageStack.addGlobalMessage(UiMessageStack.Level.ERROR, "Invalid password");
			}
			if (uiMessageStack.hasErrors()) {
				throw new ValidationUserException();
			}
		}

		// Do login and redirect to home page
		loginServices.loginWithLogin(personServices.getPerson(person.getPerId()).getAuthToken());
		return "redirect:/home";
	}

}
