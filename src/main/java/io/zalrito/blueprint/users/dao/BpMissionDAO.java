package io.zalrito.blueprint.users.dao;

import io.zalrito.blueprint.users.domain.BpMission;
import io.zalrito.blueprint.users.domain.BpMissionDisplay;
import io.vertigo.basics.task.TaskEngineSelect;
import io.vertigo.core.lang.Generated;
import io.vertigo.core.node.Node;
import io.vertigo.datamodel.data.model.DtList;
import io.vertigo.datamodel.smarttype.SmartTypeManager;
import io.vertigo.datamodel.task.TaskManager;
import io.vertigo.datamodel.task.definitions.TaskDefinition;
import io.vertigo.datamodel.task.model.Task;
import io.vertigo.datamodel.task.model.TaskBuilder;
import io.vertigo.datamodel.task.proxy.TaskAnnotation;
import io.vertigo.datamodel.task.proxy.TaskInput;
import io.vertigo.datamodel.task.proxy.TaskOutput;
import io.vertigo.datastore.entitystore.EntityStoreManager;
import io.vertigo.datastore.impl.dao.DAO;
import io.vertigo.datastore.impl.dao.StoreServices;

import javax.inject.Inject;

@Generated
public final class BpMissionDAO extends DAO<BpMission, java.lang.Long> implements StoreServices  {

	@Inject
	public BpMissionDAO(final EntityStoreManager entityStoreManager, final TaskManager taskManager,
			final SmartTypeManager smartTypeManager) {
		super(BpMission.class, entityStoreManager, taskManager, smartTypeManager);
	}

	private static TaskBuilder createTaskBuilder(final String name) {
		final TaskDefinition taskDefinition = Node.getNode().getDefinitionSpace().resolve(name, TaskDefinition.class);
		return Task.builder(taskDefinition);
	}

	@TaskAnnotation(name = "TkGetMissionsDisplayByPerId", request = """
			select
				mis.mis_id as mis_id,
				mis.rol_cd as rol_cd,
				mis.security_keys as security_keys
			from bp_mission mis
			where mis.per_id = #perId#;""", taskEngineClass = TaskEngineSelect.class)
	@TaskOutput(smartType = "STyDtBpMissionDisplay", name = "missions")
	public DtList<BpMissionDisplay> getMissionsDisplayByPerId(
			@TaskInput(name = "perId", smartType = "STyBpId") final java.lang.Long perId) {
		final Task task = createTaskBuilder("TkGetMissionsDisplayByPerId").addValue("perId", perId).build();
		return getTaskManager().execute(task).getResult();
	}
}
