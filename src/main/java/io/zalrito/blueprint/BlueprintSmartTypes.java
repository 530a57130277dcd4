/*
 * Defines the smart types of the application, one per enum constant. Each constant's annotations
 * declare its Java value class, the formatter used to display it, the constraints that validate
 * it, and any adapters that convert it to a basic String. Properties such as the search index type
 * are also declared there. BlueprintFeatures passes this enum's class name to the model definition
 * provider as its smarttypes resource, and that provider reads these annotations.
 */
package io.zalrito.blueprint;

import io.zalrito.blueprint.smarttypes.FileInfoURISqlAdapter;
import io.zalrito.blueprint.smarttypes.GeoPoint;
import io.zalrito.blueprint.smarttypes.GeoPointAdapter;
import io.zalrito.blueprint.smarttypes.GeoPointSearchAdapter;
import io.zalrito.blueprint.smarttypes.MultipleIds;
import io.zalrito.blueprint.smarttypes.MultipleIdsFormatter;
import io.zalrito.blueprint.smarttypes.MultipleIdsJsonAdapter;
import io.zalrito.blueprint.smarttypes.MultipleIdsUiAdapter;
import io.zalrito.blueprint.users.definitions.SecurityKeys;
import io.zalrito.blueprint.users.definitions.SecurityKeysBasicTypeAdapter;
import io.vertigo.basics.constraint.ConstraintRegex;
import io.vertigo.basics.constraint.ConstraintStringLength;
import io.vertigo.basics.formatter.FormatterDate;
import io.vertigo.basics.formatter.FormatterDefault;
import io.vertigo.basics.formatter.FormatterId;
import io.vertigo.basics.formatter.FormatterString;
import io.vertigo.core.lang.BasicType;
import io.vertigo.core.lang.DataStream;
import io.vertigo.datamodel.smarttype.annotations.Adapter;
import io.vertigo.datamodel.smarttype.annotations.Adapters;
import io.vertigo.datamodel.smarttype.annotations.Constraint;
import io.vertigo.datamodel.smarttype.annotations.Constraints;
import io.vertigo.datamodel.smarttype.annotations.Formatter;
import io.vertigo.datamodel.smarttype.annotations.SmartTypeDefinition;
import io.vertigo.datamodel.smarttype.annotations.SmartTypeProperty;
import io.vertigo.datastore.filestore.model.FileInfoURI;
import io.vertigo.ui.core.FileInfoURIAdapter;

import java.time.Instant;

/**
 * Initialisation des sémantiques.
 */
public enum BlueprintSmartTypes {

    /** Identifiant technique. */
    @SmartTypeDefinition(Long.class)
    @Formatter(clazz = FormatterId.class, arg = "")
    BpId,

    /** IDCode. */
    @SmartTypeDefinition(String.class)
    @Formatter(clazz = FormatterDefault.class)
    @Constraints({
            // Both constraints apply. The regex accepts one or more letters, digits, underscores
            // or hyphens, so "ab_1-2" passes and "a b" fails on the space. The length check caps
            // the value at 50 characters.
            @Constraint(clazz = ConstraintRegex.class, arg = "^[_a-zA-Z0-9-]+$", msg = "Le code n'est pas valide, seuls les lettres, chiffres, _ et - sont autorisés."),
            @Constraint(clazz = ConstraintStringLength.class, arg = "50", msg = "")
            })
    @SmartTypeProperty(property = "indexType", value = "code:keyword")
    BpIdCode,

    /** MetaDataLabel. */
    @SmartTypeDefinition(String.class)
    @Formatter(clazz = FormatterDefault.class)
    @Constraint(clazz = ConstraintStringLength.class, arg = "150", msg = "")
    @SmartTypeProperty(property = "indexType", value = "code:keyword")
    BpMdLabel,

    /** Handle. */
    @SmartTypeDefinition(String.class)
    @Formatter(clazz = FormatterDefault.class)
    @Constraint(clazz = ConstraintStringLength.class, arg = "50", msg = "")
    @SmartTypeProperty(property = "indexType", value = "code:keyword")
    BpHandle,

    /** Code. */
    @SmartTypeDefinition(String.class)
    @Formatter(clazz = FormatterDefault.class)
    @Constraints({
            // This uses the same character rule as BpIdCode but allows up to 100 characters. It is
            // indexed as French text rather than as a keyword, so searches match analysed words
            // instead of the exact code.
            @Constraint(clazz = ConstraintRegex.class, arg = "^[_a-zA-Z0-9-]+$", msg = "Le code n'est pas valide, seuls les lettres, chiffres, _ et - sont autorisés."),
            @Constraint(clazz = ConstraintStringLength.class, arg = "100", msg = "")
    })
    @SmartTypeProperty(property = "indexType", value = "text_fr")
    BpCode,

    /** Label. */
    @SmartTypeDefinition(String.class)
    @Formatter(clazz = FormatterDefault.class)
    @Constraint(clazz = ConstraintStringLength.class, arg = "100", msg = "")
    @SmartTypeProperty(property = "indexType", value = "text_fr:facetable")
    BpLabel,

    /** All text. */
    @SmartTypeDefinition(String.class)
    @Formatter(clazz = FormatterDefault.class)
    @SmartTypeProperty(property = "indexType", value = "text_fr:sortable")
    BpAllText,

    /** Email. */
    @SmartTypeDefinition(String.class)
    @Formatter(clazz = FormatterString.class, arg = "LOWER")
    @Constraints({
            @Constraint(clazz = ConstraintRegex.class, arg = "^[_a-zA-Z0-9-]+(\\.[_a-zA-Z0-9-]+)*@[a-zA-Z0-9-]+(\\.[_a-zA-Z0-9-]+)*(\\.[a-zA-Z0-9-]{2,})+$", msg = "L'email n'est pas valide"),
            @Constraint(clazz = ConstraintStringLength.class, arg = "150", msg = "")
    })
    @SmartTypeProperty(property = "indexType", value = "code:keyword")
    BpEmail,

    /** Boolean. */
    @SmartTypeDefinition(Boolean.class)
    @Formatter(clazz = FormatterDefault.class)
    BpBooleen,

    /** Date et heure. */
    @SmartTypeDefinition(Instant.class)
    @Formatter(clazz = FormatterDate.class, arg = "dd/MM/yyyy ' ' HH'h'mm")
    @SmartTypeProperty(property = "uiDatetimeFormat", value = "DD/MM/YYYY HH:mm")
    BpInstant,

    /** Clés de sécurité. */
    @Adapter(targetBasicType = BasicType.String, clazz = SecurityKeysBasicTypeAdapter.class)
    @SmartTypeDefinition(SecurityKeys.class)
    @Formatter(clazz = FormatterDefault.class)
    BpSecurityKeys,

    /** Data stream. */
    @SmartTypeDefinition(DataStream.class)
    @Formatter(clazz = FormatterDefault.class)
    BpFileData,

    /**
     * File paths use the BASIC string formatter and are indexed as sortable French text.
     */
    @SmartTypeDefinition(String.class)
    @Formatter(clazz = FormatterString.class, arg = "BASIC")
    @SmartTypeProperty(property = "indexType", value = "text_fr:sortable")
    BpFilePath,

    /** Size. */
    @SmartTypeDefinition(Long.class)
    @Formatter(clazz = FormatterDefault.class)
    BpFileSize,

    /**
     * Geo points are adapted to String in two ways: GeoPointAdapter is the default, and
     * GeoPointSearchAdapter applies only where the "search" adapter type is requested. The index
     * type marks the field as a geo_point.
     */
    @SmartTypeDefinition(GeoPoint.class)
    @Formatter(clazz = FormatterDefault.class)
    @Adapters({
            @Adapter(clazz = GeoPointAdapter.class, targetBasicType = BasicType.String),
            @Adapter(clazz = GeoPointSearchAdapter.class, targetBasicType = BasicType.String, type = "search"),
    })
    @SmartTypeProperty(property = "indexType", value = ":geo_point")
    BpGeoPoint,


    /**
     * The precision is a plain Long with no constraint, so any value, including zero or negative
     * ones, passes validation.
     */
    @SmartTypeDefinition(Long.class)
    @Formatter(clazz = FormatterDefault.class)
    BpGeoPrecision,

    /**
     * File URIs are converted to String by the UI core adapter by default and by
     * FileInfoURISqlAdapter where the "sql" adapter type is used. This lets the database and the
     * web layer use different string forms.
     */
    @SmartTypeDefinition(FileInfoURI.class)
    @Formatter(clazz = FormatterDefault.class)
    @Adapters({
            @Adapter(clazz = FileInfoURIAdapter.class, targetBasicType = BasicType.String),
            @Adapter(clazz = FileInfoURISqlAdapter.class, targetBasicType = BasicType.String, type = "sql"),
    })
    @SmartTypeProperty(property = "indexType", value = "code:keyword")
    BpFileUri,

    /**
     * MultipleIds has its own formatter. The JSON adapter is its default String conversion, and
     * the ui adapter is chosen only for the "ui" adapter type.
     */
    @SmartTypeDefinition(MultipleIds.class)
    @Formatter(clazz = MultipleIdsFormatter.class)
    @Adapters({
            @Adapter(clazz = MultipleIdsJsonAdapter.class, targetBasicType = BasicType.String),
            @Adapter(clazz = MultipleIdsUiAdapter.class, targetBasicType = BasicType.String, type = "ui"),
    })
    @SmartTypeProperty(property = "indexType", value = "code:keyword")
    MultipleIds

}
