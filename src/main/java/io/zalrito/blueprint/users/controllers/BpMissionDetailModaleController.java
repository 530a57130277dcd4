/*
 * Drives a modal detail view for one mission: loading it, creating one for a person, editing,
 * saving, deleting and impersonating it. The mission and a roleExists flag live in the view
 * context under fixed keys, and the role choices come from every BpRoleDefinition in the node's
 * definition space. Whenever the role may change (new, edit, role selection),
 * initSecurityKeySelectionList republishes the selected role's security-key definitions plus, for
 * data-typed keys, a selection list named after each key. Save picks create or update from the
 * current mode, which initContextNew or edit set beforehand.
 */
package io.zalrito.blueprint.users.controllers;

import io.zalrito.blueprint.controllers.AbstractDetailModaleController;
import io.zalrito.blueprint.users.definitions.BpRoleDefinition;
import io.zalrito.blueprint.users.definitions.SecurityKeys;
import io.zalrito.blueprint.users.domain.BpMission;
import io.zalrito.blueprint.users.services.BpLoginServices;
import io.zalrito.blueprint.users.services.BpMissionServices;
import io.vertigo.core.node.Node;
import io.vertigo.core.util.StringUtil;
import io.vertigo.datamodel.smarttype.definitions.SmartTypeDefinition;
import io.vertigo.ui.core.ViewContext;
import io.vertigo.ui.core.ViewContextKey;
import io.vertigo.ui.impl.springmvc.argumentresolvers.ViewAttribute;
import io.vertigo.vega.webservice.validation.UiMessageStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("/bp/mission/modale")
public class BpMissionDetailModaleController extends AbstractDetailModaleController {

	private static final ViewContextKey<BpMission> missionKey = ViewContextKey.of("mission");
	/**
	 * Tells the view whether the mission's role code still names an entry in the definition space.
	 */
	private static final ViewContextKey<Boolean> roleExistsKey = ViewContextKey.of("roleExists");

	@Inject private BpMissionServices missionServices;
	@Inject private BpLoginServices loginServices;

	/**
	 * Initialize the mission's detail page given its misId as parameter
	 * @param viewContext, {@link ViewContext}, the current page's context
	 * @param misId, {@link Long}, the mission's misId
	 * @param isEditOpt, {@link Optional}, boolean to activate mode edit
	 * @param uiMessageStack, {@link UiMessageStack}, listing all the errors/warnings that arise everytime
	 */
	@GetMapping("/{misId}")
	public void initContext(final ViewContext viewContext, @PathVariable("misId") final Long misId,
			@RequestParam("edit") final Optional<Boolean> isEditOpt, final UiMessageStack uiMessageStack) {
		final var mission = missionServices.get(misId);
		initSelectionLists(viewContext);

		viewContext.publishDto(missionKey, mission).publishRef(roleExistsKey, roleExists(mission.getRolCd()))
				.toModeReadOnly();
		// The page opens read-only and switches to edit mode only when the request carries
		// edit=true; an absent parameter counts as false.
		if (isEditOpt.orElse(false))
			edit(mission, viewContext);
	}


	/**
	 * Initialize a new mission's creation detail page, given the person for whom the mission is created
	 * @param viewContext, {@link ViewContext}, the current page's context
	 * @param perId, {@link Long}
	 */
	@GetMapping("/new")
	public void initContextNew(final ViewContext viewContext, @RequestParam("perId") final Long perId) {
		initSelectionLists(viewContext);

		final BpMission mission = new BpMission();
		// Security keys start as an empty holder so the form has an object to bind to before any
		// role is chosen.
		mission.setSecurityKeys(new SecurityKeys());
		mission.setPerId(perId);
		viewContext.publishDto(missionKey, mission);
		// A fresh mission has no role code yet, so this publishes an empty securityKeyDefinitions
		// list and no per-key lists.
		initSecurityKeySelectionList(mission.getRolCd(), viewContext);
		toModeCreate();
	}


	/**
	 * Controller to put the detail page in edit mode,
	 * @param mission, {@link BpMission}, the specific mission in edit mode
	 * @param viewContext, {@link ViewContext}
	 */
	@PostMapping("/_edit")
	public void edit(@ViewAttribute("mission") final BpMission mission, final ViewContext viewContext) {
		// A stored mission may come without security keys; an empty holder is set and republished
		// so the edit form can bind its fields.
		if (mission.getSecurityKeys() == null) {
			mission.setSecurityKeys(new SecurityKeys());
			viewContext.publishDto(missionKey, mission);
		}
		// A role code with no matching definition is cleared along with its keys, so the key lists
		// below fall back to empty and the user must pick a role again.
		if (!roleExists(mission.getRolCd())) {
			mission.setRolCd(null);
			mission.setSecurityKeys(new SecurityKeys());
		}
		initSecurityKeySelectionList(mission.getRolCd(), viewContext);

		toModeEdit();
	}


	@PostMapping("/_roleSelected")
	public ViewContext roleSelected(final ViewContext viewContext, @ViewAttribute("mission") final BpMission mission) {
		// Key lists for the newly chosen role are published first, then the old role's key values
		// are reset because they do not apply to the new role; the context is returned for the
		// client to refresh.
		initSecurityKeySelectionList(mission.getRolCd(), viewContext);
		mission.setSecurityKeys(new SecurityKeys());
		viewContext.publishDto(missionKey, mission);
		return viewContext;
	}


	@PostMapping("/_impersonate")
	public void impersonate(@ViewAttribute("mission") final BpMission mission) {
		loginServices.impersonate(mission.getMisId());
	}


	@PostMapping("/_save")
	public void save(final ViewContext viewContext, @ViewAttribute("mission") final BpMission mission,
			final UiMessageStack uiMessageStack) {
		// Create mode comes only from initContextNew; any other mode saves the existing mission.
		if (isModeCreate()) {
			missionServices.createMission(mission);
		} else {
			missionServices.save(mission);
		}
		refreshParent(viewContext);
		// The flag is set to true directly, without looking the role up again.
		viewContext.publishRef(roleExistsKey, true);
		toModeReadOnly();
	}


	@PostMapping("/_delete")
	public void delete(final ViewContext viewContext, @ViewAttribute("mission") final BpMission mission) {
		missionServices.deleteMission(mission);
		// The parent view is refreshed and the modal closed before the mode is reset.
		refreshParentAndCloseModale(viewContext);
		toModeReadOnly();
	}

	/***************************************
	 ******************* PRIVATE METHODS ****
	 ***************************************/

	private void initSelectionLists(final ViewContext viewContext) {
		// roles
		final ArrayList<Map<String, String>> rolesSelectionList = Node.getNode().getDefinitionSpace()
				.getAll(BpRoleDefinition.class).stream().map(role -> {
					// Each role becomes a map with value set to the definition name and label set
					// to the role label, the shape the select component reads.
					final Map<String, String> map = new HashMap<>();
					map.put("value", role.getName());
					map.put("label", role.getRoleLabel());
					return map;
				}).collect(Collectors.toCollection(ArrayList::new));
		viewContext.publishRef(() -> "roles", rolesSelectionList);
	}

	private boolean roleExists(final String roleName) {
		// The name is checked against the whole definition space, not only among BpRoleDefinition
		// entries.
		return Node.getNode().getDefinitionSpace().contains(roleName);
	}

	private void initSecurityKeySelectionList(final String roleName, final ViewContext viewContext) {
		// A blank or null role code takes the else branch and publishes an empty definitions list.
		if (!StringUtil.isBlank(roleName)) {
			final var bpRole = Node.getNode().getDefinitionSpace().resolve(roleName, BpRoleDefinition.class);
			viewContext.publishRef(() -> "securityKeyDefinitions", new ArrayList<>(bpRole.getSecurityKeys()));

			// security keys
			bpRole.getSecurityKeys().stream().forEach(securityKeyDef -> {
				final SmartTypeDefinition smartType = Node.getNode().getDefinitionSpace()
						.resolve(securityKeyDef.smartTypeName(), SmartTypeDefinition.class);
				// Only keys whose smart type is a data type get a selection list, published as the
				// key name plus "List" (a key named site would give siteList); other keys get
				// none.
				if (smartType.getScope().isDataType()) {
					viewContext.publishRef(() -> securityKeyDef.name() + "List",
							missionServices.getSecurityKeySelectionList(smartType.getJavaClass()));
					// Exposes that list key to the client side, passing "*" as the field argument.
					viewContext.asMap().addKeyForClient(securityKeyDef.name() + "List", "*", null, false);
				}
			});

		} else {
			viewContext.publishRef(() -> "securityKeyDefinitions", new ArrayList<>());
		}
	}

}
