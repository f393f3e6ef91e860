/*
 * Extends accept actions with a second diff. diffObject holds the root diff and subDiff the
 * selected property diff, and subclasses set both in initAction before run.
 */
package org.talend.repository.gitmerge.ui.edit.actions;

import org.talend.repository.gitmerge.ui.edit.configuration.GitCompareConfiguration;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;

public abstract class PropertiesAction extends AcceptAction {

    protected JobDiff subDiff;

    public PropertiesAction(GitCompareConfiguration compareConfiguration) {
        super(compareConfiguration);
    }

    public abstract void initAction(JobDiff rootDiff, JobDiff currentDiff);

}
