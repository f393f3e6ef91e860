/*
 * String keys naming the kinds of analysed elements (process, property, schema, schema flow, query
 * store, query and validation rule type), each key identical to its field name.
 */
package org.talend.repository.datalineage.analysis;

public class AnalysisConstant {

    public static final String PROCESS = "PROCESS"; //$NON-NLS-1$

    public static final String PROPERTY = "PROPERTY"; //$NON-NLS-1$

    public static final String SCHEMA = "SCHEMA"; //$NON-NLS-1$

    public static final String SCHEMA_FLOW = "SCHEMA_FLOW"; //$NON-NLS-1$

    public static final String QUERYSTORE = "QUERYSTORE"; //$NON-NLS-1$

    public static final String QUERY = "QUERY"; //$NON-NLS-1$

    public static final String VALIDATION_RULE_TYPE = "VALIDATION_RULE_TYPE"; //$NON-NLS-1$

}
