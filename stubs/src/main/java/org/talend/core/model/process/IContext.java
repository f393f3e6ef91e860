// Stand-in for the host's context group: a named list of context parameters.
package org.talend.core.model.process;

import java.util.List;

public interface IContext {

    String getName();

    List<IContextParameter> getContextParameterList();

    /** The parameter of that name, or null. */
    IContextParameter getContextParameter(String name);

    void setName(String name);

    /** A copy of the group with copies of its parameters. */
    IContext clone();
}
