/*
 * Keeps the per-user state on top of the Vertigo session: the logged person, the missions they may
 * take and the active one. The three fields have plain setters with no checks and stay null until
 * something sets them.
 */
package io.zalrito.blueprint.users;

import io.zalrito.blueprint.users.domain.BpMissionDisplay;
import io.zalrito.blueprint.users.domain.BpPerson;
import io.vertigo.account.security.UserSession;
import io.vertigo.datamodel.data.model.DtList;

import java.util.Locale;

/**
 * User session of the application : the logged person, their missions and the active one.
 */
public class ZalritoAppUserSession extends UserSession {

	private static final long serialVersionUID = 1L;

	private BpPerson loggedPerson;
	private DtList<BpMissionDisplay> availableMissions;
	private BpMissionDisplay currentProfile;

	/** {@inheritDoc} */
	@Override
	public Locale getLocale() {
		// The locale is fixed to France for every session, whatever the request asks for.
		return Locale.FRANCE;
	}

	public BpPerson getLoggedPerson() {
		return loggedPerson;
	}

	public void setLoggedPerson(final BpPerson loggedPerson) {
		this.loggedPerson = loggedPerson;
	}

	public DtList<BpMissionDisplay> getAvailableMissions() {
		return availableMissions;
	}

	public void setAvailableMissions(final DtList<BpMissionDisplay> availableMissions) {
		this.availableMissions = availableMissions;
	}

	/**
	 * The active mission is stored under the name "profile"; it is null until setCurrentProfile is
	 * called.
	 */
	public BpMissionDisplay getCurrentProfile() {
		return currentProfile;
	}

	public void setCurrentProfile(final BpMissionDisplay currentProfile) {
		this.currentProfile = currentProfile;
	}
}
