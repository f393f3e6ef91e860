// Stand-in for the host's context manager: the context groups of a job or of a repository context.
package org.talend.core.model.process;

import java.util.List;

public interface IContextManager {

    List<IContext> getListContext();

    IContext getDefaultContext();

    void setDefaultContext(IContext context);

    /** The context group of that name; the default group when none has that name. */
    IContext getContext(String name);
}
