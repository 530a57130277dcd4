/*
 * Feeds the search index with BpPerson entries. Each chunk of person UIDs is turned into numeric
 * ids, the persons are fetched together through BpPersonServices, and each one is wrapped as an
 * index entry keyed by its own id. The index definition is resolved in start() and cleared in
 * stop(), so loadData only works between those two calls.
 */
package io.zalrito.blueprint.users.search;

import io.zalrito.blueprint.users.domain.BpPerson;
import io.zalrito.blueprint.users.services.BpPersonServices;
import io.vertigo.commons.transaction.VTransactionManager;
import io.vertigo.core.node.component.Activeable;
import io.vertigo.datafactory.impl.search.loader.AbstractSqlSearchLoader;
import io.vertigo.datafactory.search.SearchManager;
import io.vertigo.datafactory.search.definitions.SearchChunk;
import io.vertigo.datafactory.search.definitions.SearchIndexDefinition;
import io.vertigo.datafactory.search.model.SearchIndex;
import io.vertigo.datamodel.data.model.DtList;
import io.vertigo.datamodel.data.model.UID;
import io.vertigo.datamodel.task.TaskManager;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Loader of persons for the search index.
 * This class is not automatically generated.
 */
public final class BpPersonSearchLoader extends AbstractSqlSearchLoader<BpPerson, BpPerson> implements Activeable {
	private final BpPersonServices personServices;
	private final SearchManager searchManager;
	/**
	 * Not final because start() sets it and stop() resets it to null.
	 */
	private SearchIndexDefinition indexDefinition;

	/**
	 * Constructor.
	 * @param taskManager Task manager
	 * @param searchManager search manager
	 * @param transactionManager transaction manager
	 * @param personServices persons services
	 */
	@Inject
	public BpPersonSearchLoader(
			final TaskManager taskManager,
			final SearchManager searchManager,
			final VTransactionManager transactionManager,
			final BpPersonServices personServices) {
		// The task and transaction managers are only handed to the inherited SQL loader.
		super(taskManager, transactionManager);
		this.searchManager = searchManager;
		this.personServices = personServices;
	}

	/** {@inheritDoc} */
	@Override
	public void start() {
		// Takes the first index definition whose key concept is BpPerson. loadData dereferences
		// it, so a call before start() fails on null.
		indexDefinition = searchManager.findFirstIndexDefinitionByKeyConcept(BpPerson.class);
	}

	/** {@inheritDoc} */
	@Override
	public void stop() {
		indexDefinition = null;
	}

	/** {@inheritDoc} */
	@Override
	public List<SearchIndex<BpPerson, BpPerson>> loadData(final SearchChunk<BpPerson> searchChunk) {
		final List<Long> usrIds = new ArrayList<>();
		for (final UID<BpPerson> uid : searchChunk.getAllUIDs()) {
			// The cast assumes every person id is a Long; any other id type throws
			// ClassCastException here.
			usrIds.add((Long) uid.getId());
		}
		final DtList<BpPerson> persons = personServices.getPersons(usrIds);
		// Sized to the chunk, but it ends up shorter when some ids return no person.
		final List<SearchIndex<BpPerson, BpPerson>> userSearchIndexes = new ArrayList<>(searchChunk.getAllUIDs().size());
		for (final BpPerson person : persons) {
			// Each UID is rebuilt from the definition's key concept and the fetched person's id,
			// so entries follow the order of the returned list rather than the chunk's order.
			userSearchIndexes.add(SearchIndex.createIndex(indexDefinition, UID.of(indexDefinition.getKeyConceptDtDefinition(), person.getPerId()), person));
		}
		return userSearchIndexes;
	}
}
