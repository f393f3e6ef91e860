// Stand-in for the host's context manager of a job, built from stored context groups.
package org.talend.core.model.context;

import java.util.ArrayList;
import java.util.List;

import org.talend.core.model.process.IContext;
import org.talend.core.model.process.IContextManager;
import org.talend.designer.core.model.utils.emf.talendfile.ContextParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.ContextType;

public class JobContextManager implements IContextManager {

    private final List<IContext> contexts = new ArrayList<IContext>();

    private IContext defaultContext;

    public JobContextManager() {
    }

    /**
     * Copies the stored groups (ContextType) into contexts; a parameter that names a repository context keeps
     * that item id as its source.
     */
    public JobContextManager(List<?> contextTypes, String defaultContextName) {
        for (Object o : contextTypes) {
            if (!(o instanceof ContextType)) {
                continue;
            }
            ContextType contextType = (ContextType) o;
            JobContext context = new JobContext(contextType.getName());
            for (ContextParameterType paramType : contextType.getContextParameter()) {
                JobContextParameter param = new JobContextParameter();
                param.setName(paramType.getName());
                param.setValue(paramType.getValue());
                param.setType(paramType.getType());
                if (paramType.getRepositoryContextId() != null) {
                    param.setSource(paramType.getRepositoryContextId());
                }
                context.getContextParameterList().add(param);
            }
            contexts.add(context);
            if (contextType.getName() != null && contextType.getName().equals(defaultContextName)) {
                defaultContext = context;
            }
        }
        if (defaultContext == null && !contexts.isEmpty()) {
            defaultContext = contexts.get(0);
        }
    }

    @Override
    public List<IContext> getListContext() {
        return contexts;
    }

    @Override
    public IContext getDefaultContext() {
        return defaultContext;
    }

    @Override
    public void setDefaultContext(IContext context) {
        this.defaultContext = context;
    }

    @Override
    public IContext getContext(String name) {
        for (IContext context : contexts) {
            if (context.getName().equals(name)) {
                return context;
            }
        }
        // as in the host, a name no group has gives the default group (callers check the name)
        return defaultContext;
    }
}
