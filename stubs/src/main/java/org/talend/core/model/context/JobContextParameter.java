// Stand-in for the host's context parameter of a job.
package org.talend.core.model.context;

import org.talend.core.model.process.IContextParameter;

public class JobContextParameter implements IContextParameter {

    private String name;

    private String value;

    private String type;

    private String source = "built-in"; //$NON-NLS-1$

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    public void setSource(String source) {
        this.source = source;
    }
}
