// Stand-in for the host's connector of a node: a named kind of link a node accepts, with its schema.
package org.talend.core.model.process;

public interface INodeConnector {

    String getName();

    EConnectionType getDefaultConnectionType();

    /** True when a link of this connector may carry several schemas. */
    boolean isMultiSchema();
}
