// Stand-in for the host's joblet model: the process of a joblet item, a job model (ProcessType) of its own kind.
package org.talend.designer.joblet.model;

import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;

public interface JobletProcess extends ProcessType {
}
