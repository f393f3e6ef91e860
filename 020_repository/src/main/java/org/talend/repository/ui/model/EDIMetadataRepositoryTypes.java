/*
 * Lists metadata repository types, each tying an ERepositoryObjectType to two strings: a
 * display-name key and an action id. The constructor stores the three values and the getters
 * return them unchanged. Nothing in the enum writes the fields afterwards, so each constant
 * carries a fixed triple that callers read together.
 */
package org.talend.repository.ui.model;

import org.talend.core.model.repository.ERepositoryObjectType;

public enum EDIMetadataRepositoryTypes {
    /**
     * Each constant passes its arguments in constructor order: repository type, display-name key,
     * then action id. Both strings are plain String, so swapping them would compile but silently
     * mismatch.
     */
    METADATA_SAPCONNECTIONS(ERepositoryObjectType.METADATA_SAPCONNECTIONS, "repository.metadataSAPConnections",
            "org.talend.repository.sap.ui.actions.CreateSAPConnectionAction"),
    METADATA_FILE_DELIMITED(ERepositoryObjectType.METADATA_FILE_DELIMITED, "repository.metadataFileDelimited",
            "org.talend.repository.actions.createfiledelimited"),
    METADATA_FILE_POSITIONAL(ERepositoryObjectType.METADATA_FILE_POSITIONAL, "repository.metadataFilePositional",
            "org.talend.repository.actions.createfilepositional"),
    METADATA_FILE_REGEXP(ERepositoryObjectType.METADATA_FILE_REGEXP, "repository.metadataFileRegexp",
            "org.talend.repository.actions.createfileregexp"),
    METADATA_FILE_XML(ERepositoryObjectType.METADATA_FILE_XML, "repository.metadataFileXml",
            "org.talend.repository.actions.createfilexml"),
    METADATA_FILE_EXCEL(ERepositoryObjectType.METADATA_FILE_EXCEL, "repository.metadataFileExcel",
            "org.talend.repository.actions.createfileexcel"),
    METADATA_FILE_LDIF(ERepositoryObjectType.METADATA_FILE_LDIF, "repository.metadataFileLdif",
            "org.talend.repository.actions.createfileldif"),
    /**
     * Unlike the other entries, this type is looked up by the name JSON through
     * ERepositoryObjectType.valueOf when the enum initialises, not read from a constant field.
     */
    JSON(ERepositoryObjectType.valueOf(ERepositoryObjectType.class, "JSON"), "repository.metadataJSON",
            "org.talend.repository.json.action.CreateJSONAction"),
    METADATA_LDAP_SCHEMA(ERepositoryObjectType.METADATA_LDAP_SCHEMA, "repository.metadataLDAPSchema",
            "org.talend.repository.actions.createLDAPSchema"),
    METADATA_WSDL_SCHEMA(ERepositoryObjectType.METADATA_WSDL_SCHEMA, "repository.metadataWSDLSchema",
            "org.talend.repository.actions.createWSDLSchema"),
    METADATA_GENERIC_SCHEMA(ERepositoryObjectType.METADATA_GENERIC_SCHEMA, "repository.metadataGenericSchema",
            "org.talend.repository.actions.createGenericSchemas");


    private ERepositoryObjectType type;

    private String displayNameKey;

    private String actionId;

    private EDIMetadataRepositoryTypes(ERepositoryObjectType type, String displayNameKey, String actionId) {
        this.type = type;
        this.displayNameKey = displayNameKey;
        this.actionId = actionId;
    }

    public ERepositoryObjectType getType() {
        return this.type;
    }

    public String getDisplayNameKey() {
        return this.displayNameKey;
    }

    public String getActionId() {
        return this.actionId;
    }

}
