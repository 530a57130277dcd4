package io.zalrito.blueprint.users.dao;

import io.zalrito.blueprint.users.domain.BpGroups;
import io.vertigo.core.lang.Generated;
import io.vertigo.datamodel.smarttype.SmartTypeManager;
import io.vertigo.datamodel.task.TaskManager;
import io.vertigo.datastore.entitystore.EntityStoreManager;
import io.vertigo.datastore.impl.dao.DAO;
import io.vertigo.datastore.impl.dao.StoreServices;

import javax.inject.Inject;

@Generated
public final class BpGroupsDAO extends DAO<BpGroups, java.lang.Long> implements StoreServices  {

    @Inject
    public BpGroupsDAO(final EntityStoreManager entityStoreManager, final TaskManager taskManager, final SmartTypeManager smartTypeManager) {
        super(BpGroups.class, entityStoreManager, taskManager, smartTypeManager);
    }

}
