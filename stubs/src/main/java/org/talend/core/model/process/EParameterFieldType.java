// Stand-in for the host's kinds of element parameter fields (how a parameter is edited and what it holds).
package org.talend.core.model.process;

public enum EParameterFieldType {
    TEXT,
    MEMO,
    MEMO_SQL,
    MEMO_JAVA,
    CHECK,
    CLOSED_LIST,
    TABLE,
    SCHEMA_TYPE,
    SCHEMA_REFERENCE,
    SCHEMA_XPATH_QUERYS,
    PROPERTY_TYPE,
    VALIDATION_RULE_TYPE,
    QUERYSTORE_TYPE,
    PROCESS_TYPE,
    COMPONENT_LIST,
    EXTERNAL,
    FILE,
    DIRECTORY,
    IMAGE,
    RADIO;

    public String getName() {
        return name();
    }

    /** The field type of that name, or null. */
    public static EParameterFieldType getFieldTypeByName(String name) {
        for (EParameterFieldType type : values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return null;
    }
}
