// Stand-in for the host's joblet process: a stored job process of the joblet kind (it has the features of a job's
// process and no class of its own in the stand-in's model).
package org.talend.designer.joblet.model.impl;

import org.talend.designer.core.model.utils.emf.talendfile.impl.ProcessTypeImpl;
import org.talend.designer.joblet.model.JobletProcess;

public class JobletProcessImpl extends ProcessTypeImpl implements JobletProcess {

    public JobletProcessImpl() {
        super();
    }
}
