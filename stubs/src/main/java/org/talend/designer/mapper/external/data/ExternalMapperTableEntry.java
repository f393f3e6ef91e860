// Stand-in for the host's entry of a tMap table as its node holds it: a column, its expression and type, and
// the operator of a lookup column.
package org.talend.designer.mapper.external.data;

import org.talend.core.model.process.node.IExternalMapEntry;

public class ExternalMapperTableEntry implements IExternalMapEntry, Cloneable {

    private String name;

    private String expression;

    private String type;

    private boolean nullable;

    private String operator;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isNullable() {
        return nullable;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    @Override
    public ExternalMapperTableEntry clone() {
        try {
            return (ExternalMapperTableEntry) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
