// Stand-in for the host's properties of the create-job tracking event of streaming jobs: the job's framework.
package org.talend.core.pendo.properties;

public class PendoStructuredStreamingCreateJobProperties implements IPendoDataProperties {

    private String jobType;

    public String getJobType() {
        return jobType;
    }

    public void setJobType(String jobType) {
        this.jobType = jobType;
    }

    @Override
    public String toString() {
        return "{\"job_type\":\"" + jobType + "\"}"; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
