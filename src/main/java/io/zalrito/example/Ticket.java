/*
 * A small entity for the example flow: an id, a title used as its display field, and a status code
 * holding the flow's status codes (draft, review or done). ModelDefinitionProvider reads its
 * fields from the @Field annotations on the getters when it scans the package.
 */
package io.zalrito.example;

import io.vertigo.core.lang.Cardinality;
import io.vertigo.datamodel.data.model.Entity;
import io.vertigo.datamodel.data.model.UID;
import io.vertigo.datamodel.data.stereotype.DisplayField;
import io.vertigo.datamodel.data.stereotype.Field;
import io.vertigo.datamodel.data.util.DataModelUtil;

/**
 * Example entity whose status follows the state flow "Ticket" (status field ticStCd).
 */
public final class Ticket implements Entity {
	private static final long serialVersionUID = 1L;

	private Long ticId;
	private String title;
	private String ticStCd;

	@Override
	public UID<Ticket> getUID() {
		// The UID is built from the ID field ticId, so it identifies the ticket only once setTicId
		// has been called; ExampleMain uses its URN as a subscription topic.
		return UID.of(this);
	}

	@Field(smartType = "STyBpId", type = "ID", cardinality = Cardinality.ONE, label = "Id")
	public Long getTicId() {
		return ticId;
	}

	public void setTicId(final Long ticId) {
		this.ticId = ticId;
	}

	@Field(smartType = "STyBpLabel", label = "Titre")
	@DisplayField
	public String getTitle() {
		return title;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	@Field(smartType = "STyBpCode", label = "Statut")
	public String getTicStCd() {
		return ticStCd;
	}

	public void setTicStCd(final String ticStCd) {
		this.ticStCd = ticStCd;
	}

	@Override
	public String toString() {
		return DataModelUtil.toString(this);
	}
}
