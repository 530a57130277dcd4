/*
 * Declares the configuration of this module for the Vertigo node. The base class supplies one
 * shared module config builder, and both methods add to it. buildFeatures always registers the
 * health-check web services, the model, security and role definition providers, and the DAO,
 * search and service components. withDevLogin is marked as the feature named devLogin and adds a
 * Spring MVC controller package and the H2 console component to that same builder.
 */
package io.zalrito.blueprint;

import io.zalrito.blueprint.boot.H2ConsoleManager;
import io.zalrito.blueprint.files.domain.BpMediaFileInfo;
import io.zalrito.blueprint.files.services.BpFileServices;
import io.zalrito.blueprint.geo.domain.BpGeoSearchCriteria;
import io.zalrito.blueprint.users.dao.BpGroupsDAO;
import io.zalrito.blueprint.users.dao.BpMissionDAO;
import io.zalrito.blueprint.users.dao.BpPersonDAO;
import io.zalrito.blueprint.users.dao.BpSubscriptionDAO;
import io.zalrito.blueprint.users.definitions.BpRoleDefinitionProvider;
import io.zalrito.blueprint.users.domain.BpPerson;
import io.zalrito.blueprint.users.search.BpPersonSearchClient;
import io.zalrito.blueprint.users.search.BpPersonSearchLoader;
import io.zalrito.blueprint.users.services.BpLoginServices;
import io.zalrito.blueprint.users.services.BpMissionServices;
import io.zalrito.blueprint.users.services.BpPersonLoginServices;
import io.zalrito.blueprint.users.services.BpPersonServices;
import io.zalrito.blueprint.users.services.BpSubscriptionServices;
import io.vertigo.account.plugins.authorization.loaders.JsonSecurityDefinitionProvider;
import io.vertigo.core.node.config.DefinitionProviderConfig;
import io.vertigo.core.node.config.Feature;
import io.vertigo.core.node.config.Features;
import io.vertigo.core.param.Param;
import io.vertigo.datamodel.impl.smarttype.ModelDefinitionProvider;
import io.vertigo.ui.impl.springmvc.config.VSpringMvcConfigDefinitionProvider;
import io.vertigo.vega.impl.webservice.healthcheck.HealthcheckWebServices;

public class BlueprintFeatures extends Features<BlueprintFeatures> {

    /**
     * Constructor.
     */
    public BlueprintFeatures() {
        // The name passed to the base class is the name this feature set is registered under in
        // the node configuration.
        super("zalrito-blueprint");
    }

    /** Adds the development login controllers and the H2 console. */
    @Feature("devLogin")
    public BlueprintFeatures withDevLogin() {
        // The scanned package is built from this class's own package, so io.zalrito.blueprint plus
        // ".dev.controllers.login" gives io.zalrito.blueprint.dev.controllers.login. Moving this
        // class therefore changes which package is scanned. H2ConsoleManager is added here without
        // params, so its optional args param is empty and it falls back to -web.
        getModuleConfigBuilder()
                .addDefinitionProvider(VSpringMvcConfigDefinitionProvider.class,
                        Param.of("name", "BpDevLogin"),
                        Param.of("packages", BlueprintFeatures.class.getPackageName() + ".dev.controllers.login"))
                .addComponent(H2ConsoleManager.class);
        // Returns the same instance so that feature calls can be chained on it.
        return this;
    }

    /** {@inheritDoc} **/
    @Override
    protected void buildFeatures() {

        // Model definitions come from the smart-type enum, named by its class name, and from every
        // class in the packages of three domain classes, selected by the ".*" suffix.
        // Authorizations and roles are then read from JSON classpath resources whose paths must
        // match the resource layout. Adding a new domain package means adding another dtobjects
        // resource here.
        getModuleConfigBuilder()
                .addComponent(HealthcheckWebServices.class)
                .addDefinitionProvider(DefinitionProviderConfig.builder(ModelDefinitionProvider.class)
                        .addDefinitionResource("smarttypes", BlueprintSmartTypes.class.getName())
                        .addDefinitionResource("dtobjects", BpGeoSearchCriteria.class.getPackageName() + ".*")
                        .addDefinitionResource("dtobjects", BpPerson.class.getPackageName() + ".*")
                        .addDefinitionResource("dtobjects", BpMediaFileInfo.class.getPackageName() + ".*")
                        .build())
                .addDefinitionProvider(DefinitionProviderConfig.builder(JsonSecurityDefinitionProvider.class)
                        .addDefinitionResource("security", "io/zalrito/blueprint/authorizations/blueprint-auth-config.json")
                        .build())
                .addDefinitionProvider(DefinitionProviderConfig.builder(BpRoleDefinitionProvider.class)
                        .addDefinitionResource("roles", "io/zalrito/blueprint/users/blueprint-roles.json")
                        .build())
                .addComponent(BpFileServices.class)
                .addComponent(BpGroupsDAO.class)
                .addComponent(BpMissionDAO.class)
                .addComponent(BpPersonDAO.class)
                .addComponent(BpSubscriptionDAO.class)
                .addComponent(BpPersonSearchLoader.class)
                .addComponent(BpPersonSearchClient.class)
                .addComponent(BpLoginServices.class)
                .addComponent(BpMissionServices.class)
                .addComponent(BpPersonLoginServices.class)
                .addComponent(BpPersonServices.class)
                .addComponent(BpSubscriptionServices.class)
        ;

    }

}
