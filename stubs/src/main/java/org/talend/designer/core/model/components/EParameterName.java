// Stand-in for the host's names of the standard parameters of nodes and jobs.
package org.talend.designer.core.model.components;

public enum EParameterName {
    STREAMING_BATCH_SIZE,
    DEFINE_DURATION,
    STREAMING_DURATION;

    public String getName() {
        return name();
    }
}
