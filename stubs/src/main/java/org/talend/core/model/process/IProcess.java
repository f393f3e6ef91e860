// Stand-in for the host's job model.
package org.talend.core.model.process;

import java.util.List;

public interface IProcess extends IElement {

    String getName();

    /** The nodes of the job, as the kind of node the caller works with. */
    <T extends INode> List<T> getGraphicalNodes();

    /** The nodes code generation works on, built from the graphical ones. */
    List<? extends INode> getGeneratingNodes();

    String getId();

    /** Marks the nodes that start a subjob; the stand-in's nodes tell it from their connections when asked. */
    default void checkStartNodes() {
    }

    String getVersion();

    IContextManager getContextManager();

    boolean isReadOnly();

    void setReadOnly(boolean readOnly);
}
