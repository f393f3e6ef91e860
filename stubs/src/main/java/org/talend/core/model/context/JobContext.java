// Stand-in for the host's context group of a job.
package org.talend.core.model.context;

import java.util.ArrayList;
import java.util.List;

import org.talend.core.model.process.IContext;
import org.talend.core.model.process.IContextParameter;

public class JobContext implements IContext {

    private String name;

    private final List<IContextParameter> parameters = new ArrayList<IContextParameter>();

    public JobContext(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public List<IContextParameter> getContextParameterList() {
        return parameters;
    }

    @Override
    public IContextParameter getContextParameter(String paramName) {
        for (IContextParameter param : parameters) {
            if (param.getName().equals(paramName)) {
                return param;
            }
        }
        return null;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public IContext clone() {
        JobContext copy = new JobContext(name);
        for (IContextParameter param : parameters) {
            copy.getContextParameterList().add(param.clone());
        }
        return copy;
    }
}
