package io.zalrito.blueprint.users.controllers;

import io.zalrito.blueprint.users.domain.BpMissionDisplay;
import io.zalrito.blueprint.users.domain.BpPerson;
import io.zalrito.blueprint.users.services.BpLoginServices;
import io.vertigo.ui.core.ViewContext;
import io.vertigo.ui.core.ViewContextKey;
import io.vertigo.ui.impl.springmvc.controller.AbstractVSpringMvcController;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import javax.inject.Inject;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Also a controller advice, so its ModelAttribute method runs before the handlers of every
 * AbstractVSpringMvcController subclass, this one included.
 */
@Controller
@RequestMapping("/connectedPerson")
// Apply controller advice to every controller extending AbstractVSpringMvcController
@ControllerAdvice(assignableTypes = { AbstractVSpringMvcController.class })
public final class BpUserProfilController extends AbstractVSpringMvcController {
	private static final ViewContextKey<BpPerson> connectedUserKey = ViewContextKey.of("connectedPerson");
	private static final ViewContextKey<BpMissionDisplay> availableMissionsKey =
			ViewContextKey.of("availableMissions");
	private static final ViewContextKey<BpMissionDisplay> activeMissionKey = ViewContextKey.of("activeMission");

	@Inject private BpLoginServices loginServices;


	/**
	 * runs associated with every request handled by the controllers
	 * extending AbstractVSpringMvcController
	 * @param viewContext, viewContext to init if it is a new context and the user is authenticated
	 */
	@ModelAttribute
	public void initContext(final ViewContext viewContext) {
		// Runs only on a fresh context with a logged-in user. Later requests on the same context
		// reuse the profile already published.
		if (isNewContext() && loginServices.isAuthenticated()) {
			// initialize the user profil
			viewContext.publishDto(connectedUserKey, loginServices.getLoggedPerson())
					.publishDtList(availableMissionsKey, loginServices.getAvailableMissions())
					.publishDto(activeMissionKey, loginServices.getActiveMission());
		}
	}


	/**
	 * Change the active mission and redirect to the home page
	 * @return the redirection to the home page
	 */
	@GetMapping("/_changeMission")
	public String changeMission(@RequestParam("misId") final long misId) {
		// misId is a primitive long, so a request without it fails instead of passing null.
		loginServices.changeMission(misId);
		return "redirect:/";
	}



	@GetMapping("/_logout")
	public String logout(final HttpServletRequest request, final HttpSession httpSession) {
		// The logout service ends the session and returns the URL to redirect to.
		return "redirect:" + loginServices.logout(httpSession);
	}
}
