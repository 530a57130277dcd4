/*
 * Admin-only (BpAdmin) faceted search over persons at /bp/persons. The criteria string and the
 * faceted result share the view context. The first GET runs an empty-text search with no facets
 * and the default list state; later POSTs rerun it with the criteria and facet selections sent
 * back by the client. Each result is published with perId as its row identifier and linked to the
 * criteria key.
 */
package io.zalrito.blueprint.users.controllers;

import io.zalrito.blueprint.users.domain.BpPerson;
import io.zalrito.blueprint.users.services.BpPersonServices;
import io.vertigo.account.authorization.annotations.Secured;
import io.vertigo.datafactory.collections.model.FacetedQueryResult;
import io.vertigo.datafactory.collections.model.SelectedFacetValues;
import io.vertigo.datafactory.search.model.SearchQuery;
import io.vertigo.datamodel.data.definitions.DataFieldName;
import io.vertigo.datamodel.data.model.DtListState;
import io.vertigo.ui.core.ViewContext;
import io.vertigo.ui.core.ViewContextKey;
import io.vertigo.ui.impl.springmvc.argumentresolvers.ViewAttribute;
import io.vertigo.ui.impl.springmvc.controller.AbstractVSpringMvcController;

import java.io.Serializable;

import javax.inject.Inject;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/bp/persons")
@Secured("BpAdmin")
public class BpPersonListController extends AbstractVSpringMvcController {

	/**
	 * Free-text search criteria, published as an empty string on first load.
	 */
	private static final ViewContextKey<String> criteriaKey = ViewContextKey.of("criteria");
	private static final ViewContextKey<FacetedQueryResult<BpPerson, SearchQuery>> personsKey =
			ViewContextKey.of("persons");

	@Inject private BpPersonServices personServices;


	@GetMapping("/")
	public void initContext(final ViewContext viewContext) {
		// Published before the search so the result published below can reference the criteria
		// key.
		viewContext.publishRef(criteriaKey, "");
		final FacetedQueryResult<BpPerson, SearchQuery> facetedQueryResult =
				personServices.searchPersons("", SelectedFacetValues.empty().build(), DtListState.defaultOf(BpPerson.class));
		// The intersection cast makes the lambda implement Serializable as well as DataFieldName;
		// it names perId as the field identifying each row.
		viewContext.publishFacetedQueryResult(personsKey, (DataFieldName & Serializable) () -> "perId", facetedQueryResult,
				criteriaKey);
	}


	@PostMapping("/_reload")
	public ViewContext reload(final ViewContext viewContext, @ViewAttribute("criteria") final String criteria,
			@ViewAttribute("persons") final SelectedFacetValues selectedFacetValues) {
		// Runs the same search as _search but with the default list state, so any sorting or
		// paging the client had is dropped.
		return doSearch(viewContext, criteria, selectedFacetValues, DtListState.defaultOf(BpPerson.class));
	}


	@PostMapping("/_search")
	public ViewContext doSearch(final ViewContext viewContext, @ViewAttribute("criteria") final String criteria,
			@ViewAttribute("persons") final SelectedFacetValues selectedFacetValues,
			final DtListState dtListState) {
		final FacetedQueryResult<BpPerson, SearchQuery> facetedQueryResult =
				personServices.searchPersons(criteria, selectedFacetValues, dtListState);
		return viewContext.publishFacetedQueryResult(personsKey, (DataFieldName & Serializable) () -> "perId",
				facetedQueryResult, criteriaKey);
	}
}
