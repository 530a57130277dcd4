package io.zalrito.blueprint.users.domain;

import io.vertigo.core.lang.Cardinality;
import io.vertigo.core.lang.Generated;
import io.vertigo.datamodel.data.model.Entity;
import io.vertigo.datamodel.data.model.UID;
import io.vertigo.datamodel.data.stereotype.Field;
import io.vertigo.datamodel.data.util.DataModelUtil;

@Generated
public final class BpGroups implements Entity {

    private static final long serialVersionUID = 1L;

    private java.lang.Long grpId;

    private java.lang.String name;

    /** {@inheritDoc} */
    @Override
    public UID<BpGroups> getUID() {
        return UID.of(this);
    }

    @Field(smartType = "STyBpId", type = "ID", cardinality = Cardinality.ONE, label = "Id")
    public java.lang.Long getGrpId() {
        return grpId;
    }

    public void setGrpId(java.lang.Long grpId) {
        this.grpId = grpId;
    }


    @Field(smartType = "STyBpLabel", label = "Name")
    @io.vertigo.datamodel.data.stereotype.DisplayField
    public java.lang.String getName() {
        return name;
    }

    public void setName(java.lang.String name) {
        this.name = name;
    }


    /** {@inheritDoc} */
    @Override
    public java.lang.String toString() {
        return DataModelUtil.toString(this);
    }

}
