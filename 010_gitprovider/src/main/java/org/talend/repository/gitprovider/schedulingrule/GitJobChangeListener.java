package org.talend.repository.gitprovider.schedulingrule;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;

/**
 * This listener sets the thread of the running job to the scheduling rules of that job.
 *
 */
public class GitJobChangeListener implements IJobChangeListener {

    @Override
    public void aboutToRun(IJobChangeEvent event) {
        // Nothing to do here
    }

    @Override
    public void awake(IJobChangeEvent event) {
        // Nothing to do here
    }

    @Override
    public void done(IJobChangeEvent event) {
        // Nothing to do here
    }

    @Override
    public void running(IJobChangeEvent event) {
        if (event != null) {
            Job runningJob = event.getJob();
            if (runningJob != null) {
                ISchedulingRule schedulingRule = runningJob.getRule();
                // running thread is getting the job's thread
                Thread thread = runningJob.getThread();
                if (schedulingRule != null && thread != null) {
                    GitSchedulingRuleManager.getInstance().updateShedulingRuleThread(schedulingRule, thread);
                }
            }
        }
    }

    @Override
    public void scheduled(IJobChangeEvent event) {
        // Nothing to do here
    }

    @Override
    public void sleeping(IJobChangeEvent event) {
        // Nothing to do here
    }

}
