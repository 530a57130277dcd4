/*
 * Spring MVC controller for a person's full-page detail view: it loads a person with their
 * missions, creates, edits, updates and deletes persons, reloads the mission list and impersonates
 * a mission. The person and the mission list sit in the view context under the person and missions
 * keys. Save and delete end in redirects rather than staying on the page, so the next view is
 * rebuilt by a GET handler.
 */
package io.zalrito.blueprint.users.controllers;

import io.zalrito.blueprint.users.domain.BpMissionDisplay;
import io.zalrito.blueprint.users.domain.BpPerson;
import io.zalrito.blueprint.users.services.BpLoginServices;
import io.zalrito.blueprint.users.services.BpMissionServices;
import io.zalrito.blueprint.users.services.BpPersonServices;
import io.vertigo.datamodel.data.model.DtList;
import io.vertigo.ui.core.ViewContext;
import io.vertigo.ui.core.ViewContextKey;
import io.vertigo.ui.impl.springmvc.argumentresolvers.ViewAttribute;
import io.vertigo.ui.impl.springmvc.controller.AbstractVSpringMvcController;
import io.vertigo.vega.webservice.validation.UiMessageStack;

import javax.inject.Inject;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("/bp/person")
public class BpPersonDetailController extends AbstractVSpringMvcController {

	private static final ViewContextKey<BpPerson> personKey = ViewContextKey.of("person");
	/**
	 * Typed with BpMissionDisplay but filled through publishDtList, so it holds a list of mission
	 * display rows.
	 */
	private static final ViewContextKey<BpMissionDisplay> missionsKey = ViewContextKey.of("missions");

	@Inject private BpPersonServices personServices;
	@Inject private BpMissionServices missionServices;
	@Inject private BpLoginServices loginServices;

	/**
	 * Initialize the person's detail page given its perId as parameter
	 * @param viewContext, {@link ViewContext}, the current page's context
	 * @param perId, id of the person
	 * @param uiMessageStack, listing all the errors/warnings that arise everytime
	 */
	@GetMapping("/{perId}")
	public void initContext(final ViewContext viewContext, @PathVariable("perId") final Long perId,
			final UiMessageStack uiMessageStack) {
		final var person = personServices.getPerson(perId);
		viewContext.publishDto(personKey, person).publishDtList(missionsKey, missionServices.getMissionsByPerId(perId))
				.toModeReadOnly();
	}


	/**
	 * Initialize a new person creation detail page
	 * @param viewContext, {@link ViewContext}, the current page's context
	 */
	@GetMapping("/new")
	public void initContextNew(final ViewContext viewContext) {
		viewContext.publishDto(personKey, personServices.initPerson())
				.publishDtList(missionsKey, new DtList(BpMissionDisplay.class));
		toModeCreate();
	}


	/**
	 * Controller to put the detail page in edit mode
	 */
	@PostMapping("/_edit")
	public void edit() {
		toModeEdit();
	}


	@PostMapping("/_save")
	public String save(@ViewAttribute("person") final BpPerson person, final UiMessageStack uiMessageStack) {
		// Create mode is set only by initContextNew; in any other mode the person is updated.
		if (isModeCreate()) {
			personServices.createPerson(person);
		} else {
			personServices.updatePerson(person);
		}
		// Redirects to the detail GET, which reloads the person and missions in read-only mode.
		return "redirect:/bp/person/" + person.getPerId();
	}


	@PostMapping("/_delete")
	public String delete(@ViewAttribute("person") final BpPerson person) {
		personServices.deletePerson(person);
		// After deletion the page has no subject left, so it returns to the persons list.
		return "redirect:/bp/persons/";
	}


	@PostMapping("/_reload")
	public ViewContext reload(final ViewContext viewContext, @ViewAttribute("person") final BpPerson person) {
		// Republishes only the missions list; the person's fields already in the context stay as
		// they are.
		return viewContext.publishDtList(missionsKey, missionServices.getMissionsByPerId(person.getPerId()));
	}


	@PostMapping("/_impersonate")
	public void impersonate(@RequestParam("misId") final Long misId) {
		// Takes the mission id from a request parameter, whereas the mission modal reads it from
		// its published mission.
		loginServices.impersonate(misId);
	}

}
