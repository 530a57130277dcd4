package io.zalrito.blueprint.users.services;

import io.zalrito.blueprint.users.dao.BpPersonDAO;
import io.zalrito.blueprint.users.domain.BpPerson;
import io.vertigo.commons.transaction.Transactional;
import io.vertigo.core.node.component.Component;
import io.vertigo.datamodel.criteria.Criterions;
import io.vertigo.datamodel.data.definitions.DataFieldName;
import io.vertigo.datamodel.data.model.DtListState;

import javax.inject.Inject;

/**
 * Services de connexion à l'application.
 *
 */
@Transactional
public class BpPersonLoginServices implements Component {

	@Inject
	private BpPersonDAO personDAO;

	/**
	 * Retourne un person à partir de son identifiant.
	 *
	 * @param perId Identifiant du person à charger
	 * @return Person
	 */
	public BpPerson getLoggedPerson(final Long perId) {
		return personDAO.get(perId);
	}

	/**
	 * Créé un nouveau person.
	 *
	 * @param person person
	 * @return Person
	 */
	public BpPerson createNewPerson(final BpPerson person) {
		return personDAO.create(person);
	}

	/**
	 * Sauvegarde les modifications d'un person.
	 *
	 * @param person person
	 * @return Person
	 */
	public BpPerson savePerson(final BpPerson person) {
		return personDAO.save(person);
	}

	/**
	 * Indique si le person connecté est le premier à l'avoir fait.
	 */
	public boolean isFirstUser() {
		// Fetches at most two persons other than the fake admin email. Exactly one means the
		// caller is the only real account. Zero or two or more both return false.
		return personDAO.findAll(Criterions.isNotEqualTo((DataFieldName<BpPerson>) () -> "email", "fake.super.admin@dev.example"), DtListState.of(2)).size() == 1;
	}

}
