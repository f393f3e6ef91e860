// Stand-in for the host's names of the standard parameters of nodes and jobs.
package org.talend.designer.core.model.components;

public enum EParameterName {
    STREAMING_BATCH_SIZE,
    DEFINE_DURATION,
    STREAMING_DURATION,
    UNIQUE_NAME,
    LABEL,
    PROPERTY_TYPE,
    REPOSITORY_PROPERTY_TYPE,
    SCHEMA_TYPE,
    REPOSITORY_SCHEMA_TYPE,
    QUERYSTORE_TYPE,
    REPOSITORY_QUERYSTORE_TYPE,
    VALIDATION_RULE_TYPE,
    REPOSITORY_VALIDATION_RULE_TYPE,
    PROCESS_TYPE_PROCESS,
    SAP_FUNCTION,
    SQLPATTERN_VALUE,
    AUTHOR,
    UPDATE_COMPONENTS,
    LOG4J_RUN_LEVEL,
    ACTIVATE;

    public String getName() {
        return name();
    }
}
