// Stand-in for the host's entry of an ELT map table: a column, its expression, and the operator and join flag
// of an input column.
package org.talend.designer.dbmap.external.data;

import org.talend.core.model.process.node.IExternalMapEntry;

public class ExternalDbMapEntry implements IExternalMapEntry, Cloneable {

    private String name;

    private String expression;

    private String operator;

    private boolean join;

    public ExternalDbMapEntry() {
    }

    public ExternalDbMapEntry(String name, String expression) {
        this.name = name;
        this.expression = expression;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public boolean isJoin() {
        return join;
    }

    public void setJoin(boolean join) {
        this.join = join;
    }

    @Override
    public ExternalDbMapEntry clone() {
        try {
            return (ExternalDbMapEntry) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
