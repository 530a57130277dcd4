/*
 * Holds an immutable UI description of a data definition: its label, the URL prefix of its detail
 * page and its list URL. Each instance is named PREFIX plus the data definition name, and all four
 * values must be non-blank.
 */
package io.zalrito.blueprint.config.definitions;

import io.vertigo.core.lang.Assertion;
import io.vertigo.core.node.definition.AbstractDefinition;
import io.vertigo.core.node.definition.DefinitionPrefix;

@DefinitionPrefix(DataUiConfigDefinition.PREFIX)
public class DataUiConfigDefinition extends AbstractDefinition<DataUiConfigDefinition> {

    public static final String PREFIX = "DtUi";

    private final String dataDefinitionName;
    private final String label;
    private final String detailUrlPrefix;
    private final String listUrl;

    public DataUiConfigDefinition(final String dataDefinitionName, final String label, final String detailUrlPrefix, final String listUrl) {
        // The definition name is the prefix joined to the data name, so "Order" gives "DtUiOrder".
        super(PREFIX + dataDefinitionName);
        // Any blank or null argument fails here, and the constructor then throws before any field
        // is set.
        Assertion.check()
                .isNotBlank(dataDefinitionName)
                .isNotBlank(label)
                .isNotBlank(detailUrlPrefix)
                .isNotBlank(listUrl);
        //-------
        this.dataDefinitionName = dataDefinitionName;
        this.label = label;
        this.detailUrlPrefix = detailUrlPrefix;
        this.listUrl = listUrl;
    }

    public String getDataDefinitionName() {
        return dataDefinitionName;
    }

    public String getLabel() {
        return label;
    }

    public String getDetailUrlPrefix() {
        return detailUrlPrefix;
    }

    public String getListUrl() {
        return listUrl;
    }

}
