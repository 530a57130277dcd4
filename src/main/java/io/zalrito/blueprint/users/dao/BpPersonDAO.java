package io.zalrito.blueprint.users.dao;

import io.zalrito.blueprint.users.domain.BpPerson;
import io.vertigo.core.lang.Generated;
import io.vertigo.datamodel.smarttype.SmartTypeManager;
import io.vertigo.datamodel.task.TaskManager;
import io.vertigo.datastore.entitystore.EntityStoreManager;
import io.vertigo.datastore.impl.dao.DAO;
import io.vertigo.datastore.impl.dao.StoreServices;

import javax.inject.Inject;

@Generated
public final class BpPersonDAO extends DAO<BpPerson, java.lang.Long> implements StoreServices  {

    @Inject
    public BpPersonDAO(final EntityStoreManager entityStoreManager, final TaskManager taskManager, final SmartTypeManager smartTypeManager) {
        super(BpPerson.class, entityStoreManager, taskManager, smartTypeManager);
    }

}
