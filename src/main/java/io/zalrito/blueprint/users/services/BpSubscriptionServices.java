package io.zalrito.blueprint.users.services;

import io.zalrito.blueprint.config.definitions.DataUiConfigDefinition;
import io.zalrito.blueprint.users.dao.BpSubscriptionDAO;
import io.zalrito.blueprint.users.domain.BpPerson;
import io.zalrito.blueprint.users.domain.BpSubscription;
import io.zalrito.gataca.services.flow.StateFlowEvent;
import io.vertigo.account.account.Account;
import io.vertigo.commons.eventbus.EventBusSubscribed;
import io.vertigo.commons.transaction.Transactional;
import io.vertigo.core.lang.Assertion;
import io.vertigo.core.node.Node;
import io.vertigo.core.node.component.Component;
import io.vertigo.datamodel.criteria.Criterions;
import io.vertigo.datamodel.data.definitions.DataDefinition;
import io.vertigo.datamodel.data.definitions.DataField;
import io.vertigo.datamodel.data.definitions.DataFieldName;
import io.vertigo.datamodel.data.model.DtListState;
import io.vertigo.datamodel.data.model.Entity;
import io.vertigo.datamodel.data.model.UID;
import io.vertigo.datamodel.data.util.DataModelUtil;
import io.vertigo.datamodel.smarttype.SmartTypeManager;
import io.vertigo.social.notification.Notification;
import io.vertigo.social.notification.NotificationManager;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

@Transactional
public class BpSubscriptionServices implements Component {
	@Inject
	private BpSubscriptionDAO subscriptionDAO;
	@Inject
	private BpLoginServices loginServices;
	@Inject
	private SmartTypeManager smartTypeManager;
	@Inject
	private NotificationManager notificationManager;

	/**
	 * Retourne la souscription du person actuel sur un topic.
	 *
	 * @param topic Sujet à vérifier
	 * @return La souscription si elle est retrouvée
	 */
	public Optional<BpSubscription> getCurrentUserSubscriptionOnTopic(final String topic) {
		final BpPerson loggedPerson = loginServices.getLoggedPerson();

		// Throws if the logged person cannot be resolved, because getUID() is called directly on
		// the result.
		return getSubscriptionOnTopic(loggedPerson.getUID(), topic);
	}

	/**
	 * Retourne la souscription d'un person sur un topic.
	 *
	 * @param perUid Identifiant du person à vérifier
	 * @param topic Sujet à vérifier
	 * @return La souscription si elle est retrouvée, empty sinon
	 */
	public Optional<BpSubscription> getSubscriptionOnTopic(final UID<BpPerson> perUid, final String topic) {
		Assertion.check()
				.isNotNull(perUid)
				.isNotBlank(topic);

		// The lookup matches on both person id and topic, so at most one subscription per pair is
		// expected.
		return subscriptionDAO.findOptional(Criterions.isEqualTo((DataFieldName<BpSubscription>) () -> "perId", perUid.getId())
				.and(Criterions.isEqualTo((DataFieldName<BpSubscription>) () -> "topic", topic)));
	}

	/**
	 * Souscription au sujet spécifié pour le person actuel.
	 *
	 * @param topic Sujet souscrit
	 * @return Souscription
	 */
	public BpSubscription subscribeCurrentUserOnTopic(final String topic) {
		final BpPerson loggedPerson = loginServices.getLoggedPerson();

		return subscribeOnTopic(loggedPerson.getUID(), topic);
	}

	/**
	 * Souscription au sujet spécifié pour l'identifiant de person donné en paramètre.
	 *
	 * @param perUid Identifiant du person
	 * @param topic Sujet souscrit
	 * @return Souscription
	 */
	public BpSubscription subscribeOnTopic(final UID<BpPerson> perUid, final String topic) {
		Assertion.check()
				.isNotNull(perUid)
				.isNotBlank(topic);

		// Each call inserts a new row. It does not look for an existing subscription on the same
		// topic.
		final BpSubscription subscription = new BpSubscription();
		subscription.person().setUID(perUid);
		subscription.setTopic(topic);
		// Only in-app notification is enabled. onStateFlowEvent selects on notif = true, so SMS
		// and mail flags are not read there.
		subscription.setNotif(true); // TODO gestion des préférences
		subscription.setSms(false);
		subscription.setMail(false);
		return subscriptionDAO.create(subscription);
	}

	/**
	 * Supprime la souscription donnée en paramètre.
	 *
	 * @param subscription Souscription
	 */
	public void unsubscribe(final BpSubscription subscription) {
		Assertion.check().isNotNull(subscription);
		subscriptionDAO.delete(subscription.getUID());
	}

	/**
	 * Traite l'événement de machine à état pour envoyer les notifications aux personnes ayant souscrit au topic.
	 *
	 * @param event Fin d'une transition de la machine à état
	 */
	@EventBusSubscribed
	public void onStateFlowEvent(final StateFlowEvent event) {
		final Entity entity = event.getEntity();
		final DataDefinition dataDefinition = DataModelUtil.findDataDefinition(entity);

		// Every entity that goes through a state flow needs a DataUiConfigDefinition named PREFIX
		// plus the entity's short definition name, or resolve fails.
		final DataUiConfigDefinition uiConfig = Node.getNode()
				.getDefinitionSpace()
				.resolve(DataUiConfigDefinition.PREFIX + dataDefinition.id().shortName(), DataUiConfigDefinition.class);

		// get() throws if the entity definition declares no display field.
		final DataField displayField = dataDefinition.getDisplayField().get();
		final Object fieldValue = displayField.getDataAccessor().getValue(entity);
		final String displayValue = smartTypeManager.valueToString(displayField.smartTypeDefinition(), fieldValue);

		final Notification notification = Notification.builder()
				.withSender("Application")
				.withType("stateflow")
				.withTitle(uiConfig.getLabel() + " : " + displayValue)
				.withContent(event.getActivityDefinition().getDescription().getDisplay())
				.withTargetUrl(uiConfig.getDetailUrlPrefix() + entity.getUID().getId())
				.withTTLInSeconds(24 * 60 * 60)
				.build();

		// The topic is the entity URN. At most 1000 subscriptions are read, and any beyond that
		// receive nothing. The Set drops duplicate persons.
		final Set<UID<Account>> receivers = subscriptionDAO.findAll(
				Criterions.isEqualTo((DataFieldName<BpSubscription>) () -> "topic", entity.getUID().urn())
						.and(Criterions.isEqualTo((DataFieldName<BpSubscription>) () -> "notif", true)), // TODO filtrage sur les préférences perso
				DtListState.of(1000)) // TODO constante magique 1k
				.stream()
				.map(BpSubscription::getPerId)
				.map(String::valueOf)
				.map(perId -> UID.of(Account.class, perId))
				.collect(Collectors.toSet());

		notificationManager.send(notification, receivers);
	}

}
