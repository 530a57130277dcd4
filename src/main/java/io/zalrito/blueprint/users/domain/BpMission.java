package io.zalrito.blueprint.users.domain;

import io.zalrito.blueprint.users.definitions.BpRoleDefinition;
import io.zalrito.blueprint.users.definitions.SecurityKeys;
import io.vertigo.core.lang.Cardinality;
import io.vertigo.core.lang.Generated;
import io.vertigo.core.node.Node;
import io.vertigo.datamodel.data.model.Entity;
import io.vertigo.datamodel.data.model.UID;
import io.vertigo.datamodel.data.stereotype.Association;
import io.vertigo.datamodel.data.stereotype.Field;
import io.vertigo.datamodel.data.stereotype.ForeignKey;
import io.vertigo.datamodel.data.util.DataModelUtil;
import io.vertigo.datastore.impl.entitystore.StoreVAccessor;

@Generated
public final class BpMission implements Entity {

	private static final long serialVersionUID = 1L;

	private Long misId;
	private String rolCd;
	private Boolean sourceSso;
	private SecurityKeys securityKeys;

	/** Association Person. */

	@Association(name = "APersonMission", fkFieldName = "perId", primaryDtDefinitionName = "DtBpPerson", primaryIsNavigable = false, primaryRole = "Person", primaryLabel = "User", primaryMultiplicity = "1..1", foreignDtDefinitionName = "DtBpMission", foreignIsNavigable = true, foreignRole = "missions", foreignLabel = "Missions", foreignMultiplicity = "0..*")
	private final StoreVAccessor<BpPerson> perIdAccessor = new StoreVAccessor<>(BpPerson.class, "Person");

	/** {@inheritDoc} */
	@Override
	public UID<BpMission> getUID() {
		return UID.of(this);
	}

	@Field(smartType = "STyBpId", type = "ID", cardinality = Cardinality.ONE, label = "Id")
	public Long getMisId() {
		return misId;
	}

	public void setMisId(final Long misId) {
		this.misId = misId;
	}

	@Field(smartType = "STyBpBooleen", label = "Mission provided by SSO")
	public Boolean getSourceSso() {
		return sourceSso;
	}

	public void setSourceSso(final Boolean sourceSso) {
		this.sourceSso = sourceSso;
	}
	

	@ForeignKey(smartType = "STyBpId", label = "User", fkDefinition = "DtBpPerson", cardinality = Cardinality.ONE)
	public java.lang.Long getPerId() {
		return (java.lang.Long) perIdAccessor.getId();
	}

	public void setPerId(final java.lang.Long perId) {
		perIdAccessor.setId(perId);
	}

	@Field(smartType = "STyBpCode", label = "Rôle")
	public String getRolCd() {
		return rolCd;
	}

	public void setRolCd(final String rolCd) {
		this.rolCd = rolCd;
	}

	@Field(smartType = "STyBpLabel", label = "Rôle", type = "COMPUTED")
	public String getRole() {

		if (Node.getNode().getDefinitionSpace().contains(rolCd)) {
			final BpRoleDefinition bpRoleDefinition = Node.getNode().getDefinitionSpace().resolve(rolCd,
					BpRoleDefinition.class);
			return bpRoleDefinition.getRoleLabel();
		}

		return "Unknown Role";
	}

	@Field(smartType = "STyBpSecurityKeys", label = "Security Keys")
	public SecurityKeys getSecurityKeys() {
	    return securityKeys;
	}

	public void setSecurityKeys(final SecurityKeys securityKeys) {
	    this.securityKeys = securityKeys;
	}

	public StoreVAccessor<BpPerson> person() {
		return perIdAccessor;
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		return DataModelUtil.toString(this);
	}
}
