// Stand-in for the host's node whose settings are edited in an editor of their own (e.g. the tMap mapper).
package org.talend.core.model.process;

public interface IExternalNode {

    IExternalData getExternalData();

    /** True when a setting of the node uses the given code, e.g. "context.host". */
    boolean useData(String name);
}
