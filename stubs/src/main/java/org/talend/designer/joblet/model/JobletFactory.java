// Stand-in for the host's factory of the joblet model.
package org.talend.designer.joblet.model;

import org.talend.designer.joblet.model.impl.JobletProcessImpl;

public final class JobletFactory {

    public static final JobletFactory eINSTANCE = new JobletFactory();

    private JobletFactory() {
    }

    public JobletProcess createJobletProcess() {
        return new JobletProcessImpl();
    }
}
