package io.zalrito.blueprint.users.domain;

import io.vertigo.core.lang.Cardinality;
import io.vertigo.core.lang.Generated;
import io.vertigo.datamodel.data.model.KeyConcept;
import io.vertigo.datamodel.data.model.UID;
import io.vertigo.datamodel.data.stereotype.Association;
import io.vertigo.datamodel.data.stereotype.Field;
import io.vertigo.datamodel.data.stereotype.ForeignKey;
import io.vertigo.datamodel.data.util.DataModelUtil;
import io.vertigo.datastore.impl.entitystore.StoreListVAccessor;
import io.vertigo.datastore.impl.entitystore.StoreVAccessor;

import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

@Generated
public final class BpPerson implements KeyConcept {

	private static final long serialVersionUID = 1L;

	private Long perId;
	private String firstName;
	private String lastName;
	private String email;
	private String phone;
	private String functionalId;
	private String authToken;
	private String handle;
	private Boolean active;

	/** Association Groups. */
	@Association(name = "APersonGroups", fkFieldName = "grpId", primaryDtDefinitionName = "DtBpGroups", primaryIsNavigable = true, primaryRole = "Groups", primaryLabel = "Group", primaryMultiplicity = "0..1", foreignDtDefinitionName = "DtBpPerson", foreignIsNavigable = false, foreignRole = "Person", foreignLabel = "Person", foreignMultiplicity = "0..*")
	private final StoreVAccessor<BpGroups> grpIdAccessor = new StoreVAccessor<>(BpGroups.class, "Groups");

	/** Association Missions. */

	@Association(name = "APersonMission", fkFieldName = "perId", primaryDtDefinitionName = "DtBpPerson", primaryIsNavigable = false, primaryRole = "Person", primaryLabel = "User", primaryMultiplicity = "1..1", foreignDtDefinitionName = "DtBpMission", foreignIsNavigable = true, foreignRole = "missions", foreignLabel = "Missions", foreignMultiplicity = "0..*")
	private final StoreListVAccessor<BpMission> missionsAccessor = new StoreListVAccessor<>(this, "APersonMission",
			"missions");

	/** {@inheritDoc} */
	@Override
	public UID<BpPerson> getUID() {
		return UID.of(this);
	}

	@Field(smartType = "STyBpId", type = "ID", cardinality = Cardinality.ONE, label = "Id")
	public Long getPerId() {
		return perId;
	}

	public void setPerId(final Long perId) {
		this.perId = perId;
	}

	@Field(smartType = "STyBpLabel", label = "Prénom")
	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(final String firstName) {
		this.firstName = firstName;
	}

	@Field(smartType = "STyBpLabel", label = "Nom")
	public String getLastName() {
		return lastName;
	}

	public void setLastName(final String lastName) {
		this.lastName = lastName;
	}

	@Field(smartType = "STyBpLabel", label = "Functional ID")
	public String getFunctionalId() {
		return functionalId;
	}

	public void setFunctionalId(final String functionalId) {
		this.functionalId = functionalId;
	}

	@Field(smartType = "STyBpEmail", label = "Email")
	public String getEmail() {
		return email;
	}

	public void setEmail(final String email) {
		this.email = email;
	}

	@Field(smartType = "STyBpLabel", label = "Auth Token", cardinality = Cardinality.ONE)
	public String getAuthToken() {
		return authToken;
	}

	public void setAuthToken(final String authToken) {
		this.authToken = authToken;
	}

	@Field(smartType = "STyBpLabel", label = "Phone")
	public String getPhone() {
		return phone;
	}

	public void setPhone(final String phone) {
		this.phone = phone;
	}

	@Field(smartType = "STyBpHandle", label = "Handle")
	public String getHandle() {
		return handle;
	}

	public void setHandle(final String handle) {
		this.handle = handle;
	}

	@Field(smartType = "STyBpBooleen", label = "Actif")
	public Boolean getActive() {
		return active;
	}

	public void setActive(final Boolean active) {
		this.active = active;
	}

	@ForeignKey(smartType = "STyBpId", label = "Group", fkDefinition = "DtBpGroups")
	public java.lang.Long getGrpId() {
		return (java.lang.Long) grpIdAccessor.getId();
	}

	public void setGrpId(final java.lang.Long grpId) {
		grpIdAccessor.setId(grpId);
	}

	@Field(smartType = "STyBpLabel", type = "COMPUTED", persistent = false, label = "Nom complet")
	public String getFullName() {
		return Stream.of(getFirstName(), getLastName()).filter(Objects::nonNull).collect(Collectors.joining(" "));
	}

	@Field(smartType = "STyBpLabel", type = "COMPUTED", persistent = false, label = "Initials")
	public String getInitials() {
	    String firstInitial = getFirstName() != null && !getFirstName().trim().isEmpty() 
	        ? getFirstName().trim().substring(0, 1).toUpperCase() 
	        : "";
	    
	    String lastInitial = getLastName() != null && !getLastName().trim().isEmpty() 
	        ? getLastName().trim().substring(0, 1).toUpperCase() 
	        : "";
	    
	    return firstInitial + lastInitial;
	}
	
	public StoreVAccessor<BpGroups> groups() {
		return grpIdAccessor;
	}

	public StoreListVAccessor<BpMission> missions() {
		return missionsAccessor;
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		return DataModelUtil.toString(this);
	}
}
