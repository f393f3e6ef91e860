// Stand-in for the SAP connector library (over SAP JCo, not served): a search of BW objects by name, description,
// source system and type (patterns with '*'; no condition matches everything).
package org.talend.sap.impl.service;

import java.util.List;

import org.talend.sap.exception.SAPException;

public class SAPBWQuery<T> {

    /** What runs the search with the conditions set. */
    public interface Executor<T> {

        List<T> query(SAPBWQuery<T> conditions) throws SAPException;
    }

    private final Executor<T> executor;

    private String name;

    private String description;

    private String sourceSystemName;

    private Enum<?> type;

    public SAPBWQuery(Executor<T> executor) {
        this.executor = executor;
    }

    public SAPBWQuery<T> name(String condition) {
        this.name = condition;
        return this;
    }

    public SAPBWQuery<T> description(String condition) {
        this.description = condition;
        return this;
    }

    public SAPBWQuery<T> sourceSystemName(String condition) {
        this.sourceSystemName = condition;
        return this;
    }

    /** Only objects of that type; null for any type. */
    public SAPBWQuery<T> type(Enum<?> condition) {
        this.type = condition;
        return this;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getSourceSystemName() {
        return sourceSystemName;
    }

    public Enum<?> getType() {
        return type;
    }

    public List<T> query() throws SAPException {
        return executor.query(this);
    }
}
