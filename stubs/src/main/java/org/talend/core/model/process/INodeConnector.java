// Stand-in for the host's connector of a node: a named kind of link a node accepts, with its schema.
package org.talend.core.model.process;

public interface INodeConnector {

    String getName();

    EConnectionType getDefaultConnectionType();

    /** True when a link of this connector may carry several schemas. */
    boolean isMultiSchema();

    /** The most links of this connector that may leave a node; -1 for no limit. */
    default int getMaxLinkOutput() {
        return -1;
    }

    /** The most links of this connector that may come into a node; -1 for no limit. */
    default int getMaxLinkInput() {
        return -1;
    }
}
