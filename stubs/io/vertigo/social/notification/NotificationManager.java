/*
 * Stand-in for vertigo-social's NotificationManager: vertigo-social is not served for Vertigo 4.
 * It keeps each notification in memory for each receiving account and logs what it sent.
 * Written for this project.
 */
package io.vertigo.social.notification;

import io.vertigo.account.account.Account;
import io.vertigo.core.lang.Assertion;
import io.vertigo.core.node.component.Component;
import io.vertigo.datamodel.data.model.UID;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Sends notifications to accounts.
 */
public class NotificationManager implements Component {
	private static final Logger LOG = LogManager.getLogger(NotificationManager.class);

	private final Map<UID<Account>, List<Notification>> notificationsByAccount = new ConcurrentHashMap<>();

	/**
	 * Sends a notification to accounts.
	 *
	 * @param notification the notification
	 * @param accountUIDs the receiving accounts
	 */
	public void send(final Notification notification, final Set<UID<Account>> accountUIDs) {
		Assertion.check()
				.isNotNull(notification)
				.isNotNull(accountUIDs);
		//---
		for (final UID<Account> accountUID : accountUIDs) {
			notificationsByAccount.computeIfAbsent(accountUID, uid -> new ArrayList<>()).add(notification);
		}
		LOG.info("Notification {} sent to {}", notification, accountUIDs);
	}

	/**
	 * @param accountUID an account
	 * @return the notifications of this account that have not expired
	 */
	public List<Notification> getCurrentNotifications(final UID<Account> accountUID) {
		Assertion.check().isNotNull(accountUID);
		//---
		final Instant now = Instant.now();
		return notificationsByAccount.getOrDefault(accountUID, List.of()).stream()
				.filter(notification -> !notification.isExpired(now))
				.toList();
	}
}
