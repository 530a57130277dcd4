/*
 * Runs person CRUD through the DAO and posts a BpPersonEvent on the event bus after each create,
 * update and delete, so listeners learn of changes once the DAO call has returned without
 * throwing. Reads either page through the DAO, sorting the fetched rows in memory on request, or
 * go through the search client with keywords and facets. The class is marked @Transactional, so
 * each public method runs inside a transaction.
 */
package io.zalrito.blueprint.users.services;

import io.zalrito.blueprint.users.dao.BpPersonDAO;
import io.zalrito.blueprint.users.domain.BpPerson;
import io.zalrito.blueprint.users.search.BpPersonSearchClient;
import io.vertigo.account.account.Account;
import io.vertigo.commons.eventbus.EventBusManager;
import io.vertigo.commons.transaction.Transactional;
import io.vertigo.core.node.component.Component;
import io.vertigo.datafactory.collections.model.FacetedQueryResult;
import io.vertigo.datafactory.collections.model.SelectedFacetValues;
import io.vertigo.datafactory.search.model.SearchQuery;
import io.vertigo.datamodel.criteria.Criterions;
import io.vertigo.datamodel.data.definitions.DataFieldName;
import io.vertigo.datamodel.data.model.DtList;
import io.vertigo.datamodel.data.model.DtListState;
import io.vertigo.datamodel.data.model.UID;
import io.vertigo.datastore.entitystore.EntityStoreManager;

import java.io.Serializable;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

@Transactional
public class BpPersonServices implements Component {
	@Inject
	private BpPersonDAO personDAO;
	@Inject
	private BpPersonSearchClient personSearchClient;
	@Inject
	private EntityStoreManager entityStoreManager;
	@Inject
	private EventBusManager eventBusManager;

	public BpPerson getPerson(final Long perId) {
		return personDAO.get(perId);
	}

	public void updatePerson(final BpPerson person) {
		personDAO.update(person);
		// The event carries the argument object, posted only after the update has returned without
		// throwing.
		eventBusManager.post(new BpPersonEvent(BpPersonEvent.Type.UPDATE, person));
	}

	public BpPerson createPerson(final BpPerson person) {
		final BpPerson newPerson = personDAO.create(person);
		// The event carries the object returned by create, not the argument.
		eventBusManager.post(new BpPersonEvent(BpPersonEvent.Type.CREATE, newPerson));
		return newPerson;
	}

	public void deletePerson(final BpPerson person) {
		personDAO.delete(person.getUID());
		// The delete needs only the UID; the event still carries the whole object as it was passed
		// in.
		eventBusManager.post(new BpPersonEvent(BpPersonEvent.Type.DELETE, person));
	}

	/**
	 * Builds an empty, unsaved instance; nothing is written until createPerson is called.
	 */
	public BpPerson initPerson() {
		return new BpPerson();
	}

	public DtList<BpPerson> getPersons(final DtListState dtListState) {
		final DtList<BpPerson> persons = personDAO.findAll(Criterions.alwaysTrue(), dtListState);

		// Trié en mémoire si l'utilisateur l'a souhaité
		if (dtListState.getSortFieldName().isPresent()) {
			// Sorting runs on the list already fetched, so it orders only the rows that came back
			// under the state's limit; isSortDesc is read with get() on the assumption that it is
			// present whenever a sort field is.
			return entityStoreManager.sort(persons, dtListState.getSortFieldName().get(), dtListState.isSortDesc().get());
		}
		return persons;
	}

	public Set<UID<Account>> getAllPersonsUID() {
		final DtListState dtListState = DtListState.of(null); // sans limite

		final DtList<BpPerson> persons = personDAO.findAll(Criterions.alwaysTrue(), dtListState);

		// Each perId becomes an Account UID with the id as text, e.g. perId 42 gives UID of
		// Account "42"; the Set drops duplicates.
		return persons.stream().map(person -> UID.of(Account.class, String.valueOf(person.getPerId()))).collect(Collectors.toSet());
	}

	public DtList<BpPerson> getPersons(final List<Long> perIds) {

		// Matches every perId in the list with an IN criterion and no row limit.
		return personDAO.findAll(Criterions.in((DataFieldName<BpPerson>) () -> "perId", perIds.toArray(new Serializable[perIds.size()])), DtListState.of(null));
	}

	public FacetedQueryResult<BpPerson, SearchQuery> searchPersons(final String keywords, final SelectedFacetValues selectedFacetValues, final DtListState dtListState) {
		// Builds the query from keywords and selected facets, then lets the state apply paging and
		// sorting to the results.
		return personSearchClient.loadList(personSearchClient.createSearchQueryBuilderUser(keywords, selectedFacetValues).build(), dtListState);
	}
}
