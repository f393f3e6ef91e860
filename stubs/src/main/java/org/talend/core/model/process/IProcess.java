// Stand-in for the host's job model.
package org.talend.core.model.process;

import java.util.List;

public interface IProcess extends IElement {

    String getName();

    List<? extends INode> getGraphicalNodes();

    /** The nodes code generation works on, built from the graphical ones. */
    List<? extends INode> getGeneratingNodes();

    String getId();

    String getVersion();

    IContextManager getContextManager();

    boolean isReadOnly();

    void setReadOnly(boolean readOnly);
}
