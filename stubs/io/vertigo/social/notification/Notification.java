/*
 * Stand-in for vertigo-social's Notification: vertigo-social is not served for Vertigo 4.
 * Only the members this project calls. Written for this project.
 */
package io.vertigo.social.notification;

import io.vertigo.core.lang.Assertion;

import java.io.Serializable;
import java.time.Instant;

/**
 * A notification sent to accounts.
 */
public final class Notification implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String sender;
	private final String type;
	private final String title;
	private final String content;
	private final String targetUrl;
	private final Instant expiration;

	private Notification(final Builder builder) {
		sender = builder.sender;
		type = builder.type;
		title = builder.title;
		content = builder.content;
		targetUrl = builder.targetUrl;
		expiration = Instant.now().plusSeconds(builder.ttlInSeconds);
	}

	public static Builder builder() {
		return new Builder();
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	boolean isExpired(final Instant now) {
		return now.isAfter(expiration);
	}

	@Override
	public String toString() {
		return "[" + type + "] " + title + " : " + content + " -> " + targetUrl + " (from " + sender + ")";
	}

	/**
	 * Builder of Notification.
	 */
	public static final class Builder {
		private String sender;
		private String type;
		private String title;
		private String content;
		private String targetUrl;
		private long ttlInSeconds = -1;

		public Builder withSender(final String sender) {
			this.sender = sender;
			return this;
		}

		public Builder withType(final String type) {
			this.type = type;
			return this;
		}

		public Builder withTitle(final String title) {
			this.title = title;
			return this;
		}

		public Builder withContent(final String content) {
			this.content = content;
			return this;
		}

		public Builder withTargetUrl(final String targetUrl) {
			this.targetUrl = targetUrl;
			return this;
		}

		public Builder withTTLInSeconds(final long ttlInSeconds) {
			this.ttlInSeconds = ttlInSeconds;
			return this;
		}

		public Notification build() {
			Assertion.check()
					.isNotBlank(sender)
					.isNotBlank(title)
					.isNotBlank(content)
					.isTrue(ttlInSeconds > 0, "a positive TTL is required");
			return new Notification(this);
		}
	}
}
