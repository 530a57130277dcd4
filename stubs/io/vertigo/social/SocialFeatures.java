/*
 * Stand-in for vertigo-social's features: vertigo-social is not served for Vertigo 4.
 * Registers the stand-in NotificationManager. Written for this project.
 */
package io.vertigo.social;

import io.vertigo.core.node.config.Feature;
import io.vertigo.core.node.config.Features;
import io.vertigo.social.notification.NotificationManager;

public final class SocialFeatures extends Features<SocialFeatures> {

	public SocialFeatures() {
		super("vertigo-social");
	}

	@Feature("notifications")
	public SocialFeatures withNotifications() {
		getModuleConfigBuilder().addComponent(NotificationManager.class);
		return this;
	}

	@Override
	protected void buildFeatures() {
		//nothing
	}
}
