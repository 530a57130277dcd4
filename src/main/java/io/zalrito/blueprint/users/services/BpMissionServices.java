/*
 * Groups mission persistence and lookups in one transactional component. Get, save, create and
 * delete pass straight to the mission DAO, and a person's missions are returned as display rows.
 * It also builds a value/label selection list for any entity used as a security key. Only that
 * list uses the entity store, authorization and smart-type managers.
 */
package io.zalrito.blueprint.users.services;

import io.zalrito.blueprint.users.dao.BpMissionDAO;
import io.zalrito.blueprint.users.domain.BpMission;
import io.zalrito.blueprint.users.domain.BpMissionDisplay;
import io.vertigo.account.authorization.AuthorizationManager;
import io.vertigo.account.authorization.definitions.OperationName;
import io.vertigo.commons.transaction.Transactional;
import io.vertigo.core.lang.Assertion;
import io.vertigo.core.node.Node;
import io.vertigo.core.node.component.Component;
import io.vertigo.datamodel.criteria.Criterions;
import io.vertigo.datamodel.data.definitions.DataDefinition;
import io.vertigo.datamodel.data.definitions.DataField;
import io.vertigo.datamodel.data.model.DtList;
import io.vertigo.datamodel.data.model.DtListState;
import io.vertigo.datamodel.data.model.Entity;
import io.vertigo.datamodel.data.util.DataModelUtil;
import io.vertigo.datamodel.smarttype.SmartTypeManager;
import io.vertigo.datastore.entitystore.EntityStoreManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.stream.Collectors;

import javax.inject.Inject;

@Transactional
public class BpMissionServices implements Component {

    @Inject
    private BpMissionDAO missionDAO;
    @Inject
    private EntityStoreManager entityStoreManager;
    @Inject
    private AuthorizationManager authorizationManager;
    @Inject
    private SmartTypeManager smartTypeManager;

    /**
     * Get mission by id
     * @param missionId mission id
     * @return mission
     */
    public BpMission get(Long missionId) {
        return missionDAO.get(missionId);
    }

    /**
     * Save mission
     * @param mission mission
     */
    public void save(BpMission mission) {
        missionDAO.save(mission);
    }

    /**
     * Create mission
     * @param mission mission
     */
    public void createMission(BpMission mission) {
        // Creation refuses a mission whose id is already set, leaving updates to save(), which
        // does no such check.
        Assertion.check().isNull(mission.getMisId(), "No id should be provided for a new mission");
        missionDAO.save(mission);
    }

    /**
     * Delete mission
     * @param mission mission
     */
    public void deleteMission(BpMission mission) {
        // A null mission or a null id fails here, before the DAO delete runs.
        Assertion.check().isNotNull(mission)
                .isNotNull(mission.getMisId());
        missionDAO.delete(mission.getUID());
    }

    /**
     * Find person's missions
     * @param perId person id
     * @return list of missions
     */
    public DtList<BpMissionDisplay> getMissionsByPerId(Long perId) {
        Assertion.check().isNotNull(perId);
        return missionDAO.getMissionsDisplayByPerId(perId);
    }

    /**
     * Return a select list of security keys used in a mission
     * @param entityClass the concerned entity type
     * @return value= id of corresponding entity, label = display field
     */
    public <E extends Entity> ArrayList<HashMap<String, String>> getSecurityKeySelectionList(Class<E> entityClass) {
        Assertion.check().isNotNull(entityClass);
        DataDefinition dtDefinition = DataModelUtil.findDataDefinition(entityClass);
        // Both get() calls throw NoSuchElementException when the entity has no id field or no
        // display field.
        DataField idField = dtDefinition.getIdField().get();
        DataField displayField = dtDefinition.getDisplayField().get();
        // An entity counts as secured when the definition space holds a definition named "Sec"
        // plus the data definition name. For a definition named Foo, that is SecFoo.
        boolean isSecuredEntity = Node.getNode().getDefinitionSpace().contains("Sec" + dtDefinition.getName());

        // Secured entities are filtered by the current user's security criteria for the "read"
        // operation, and other entities are not filtered at all. The cast makes the lambda a
        // serializable OperationName. Passing a null limit asks for every matching row rather than
        // a page.
        DtList<E> dtList = entityStoreManager.find(
                dtDefinition,
                isSecuredEntity ?
                        authorizationManager.getCriteriaSecurity(entityClass, (OperationName & Serializable) () -> "read")
                        : Criterions.alwaysTrue(),
                DtListState.defaultOf(entityClass)
                        .withLimit(null));

        // Each row becomes a map with the keys "value" and "label". The id and display field are
        // formatted to strings by their own smart types, and rows stay in list order.
        return dtList.stream()
                .map(dto -> {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("value", smartTypeManager.valueToString(idField.smartTypeDefinition(), idField.getDataAccessor().getValue(dto)));
                    map.put("label", smartTypeManager.valueToString(displayField.smartTypeDefinition(), displayField.getDataAccessor().getValue(dto)));
                    return map;
                })
                .collect(Collectors.toCollection(ArrayList::new));
    }
}
