package io.zalrito.blueprint.users.domain;

import io.zalrito.blueprint.users.definitions.BpRoleDefinition;
import io.zalrito.blueprint.users.definitions.SecurityKeyValue;
import io.zalrito.blueprint.users.definitions.SecurityKeys;
import io.vertigo.core.lang.Cardinality;
import io.vertigo.core.lang.Generated;
import io.vertigo.core.node.Node;
import io.vertigo.datamodel.data.model.DataObject;
import io.vertigo.datamodel.data.stereotype.Association;
import io.vertigo.datamodel.data.stereotype.Field;
import io.vertigo.datamodel.data.stereotype.ForeignKey;
import io.vertigo.datamodel.data.util.DataModelUtil;
import io.vertigo.datastore.impl.entitystore.StoreVAccessor;

import java.util.stream.Collectors;

@Generated
public final class BpMissionDisplay implements DataObject {

	private static final long serialVersionUID = 1L;

	private String rolCd;
	private Boolean sourceSso;
	private SecurityKeys securityKeys;

	/** Association Mission. */
	@Association(name = "AMissionDisplay", fkFieldName = "misId", primaryDtDefinitionName = "DtBpMission", primaryIsNavigable = true, primaryRole = "Mission", primaryLabel = "Mission", primaryMultiplicity = "1..1", foreignDtDefinitionName = "DtBpMissionDisplay", foreignIsNavigable = false, foreignRole = "MissionDisplay", foreignLabel = "MissionDisplay", foreignMultiplicity = "0..*")
	private final StoreVAccessor<BpMission> misIdAccessor = new StoreVAccessor<>(BpMission.class, "Mission");

	@Field(smartType = "STyBpLabel", label = "Rôle", type = "COMPUTED")
	public String getRole() {
		if (Node.getNode().getDefinitionSpace().contains(rolCd)) {
			final BpRoleDefinition bpRoleDefinition = Node.getNode().getDefinitionSpace().resolve(rolCd,
					BpRoleDefinition.class);
			return bpRoleDefinition.getRoleLabel();
		}
		return "Unknown Role";
	}

	@Field(smartType = "STyBpLabel", label = "Rôle et périmètre", type = "COMPUTED")
	public String getRoleAndPerimeter() {
	    // The perimeter is only shown when exactly one security key is set
	    String perimeter = securityKeys != null && securityKeys.size() == 1 ?
				" - " + securityKeys.get(securityKeys.keySet().iterator().next()).stream()
				.map(SecurityKeyValue::label)
				.collect(Collectors.joining(", ")) : "";
	    
	    return getRole() + perimeter;
	}
	

	@Field(smartType = "STyBpCode", label = "Rôle")
	public String getRolCd() {
		return rolCd;
	}

	public void setRolCd(final String rolCd) {
		this.rolCd = rolCd;
	}
	
	@Field(smartType = "STyBpBooleen", label = "Mission fournie par le SSO")
	public Boolean getSourceSso() {
		return sourceSso;
	}

	public void setSourceSso(final Boolean sourceSso) {
		this.sourceSso = sourceSso;
	}

	@Field(smartType = "STyBpSecurityKeys", label = "Security Keys")
	public SecurityKeys getSecurityKeys() {
	    return securityKeys;
	}

	public void setSecurityKeys(final SecurityKeys securityKeys) {
	    this.securityKeys = securityKeys;
	}

	@ForeignKey(smartType = "STyBpId", label = "Mission", fkDefinition = "DtBpMission", cardinality = Cardinality.ONE)
	public java.lang.Long getMisId() {
		return (java.lang.Long) misIdAccessor.getId();
	}

	public void setMisId(final java.lang.Long misId) {
		misIdAccessor.setId(misId);
	}

	public StoreVAccessor<BpMission> mission() {
		return misIdAccessor;
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		return DataModelUtil.toString(this);
	}
}
