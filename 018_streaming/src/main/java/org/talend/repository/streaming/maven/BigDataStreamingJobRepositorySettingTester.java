/*
 * Ties the inherited repository-node setting check to one repository type, PROCESS_STORM, so only
 * nodes of that type match.
 */
package org.talend.repository.streaming.maven;

import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.designer.maven.ui.setting.repository.tester.AbstractRepositoryNodeRepositorySettingTester;

public class BigDataStreamingJobRepositorySettingTester extends AbstractRepositoryNodeRepositorySettingTester {

    /*
     * (non-Javadoc)
     *
     * @see
     * org.talend.designer.maven.ui.setting.repository.tester.
     * AbstractRepositoryNodeRepositorySettingTester#getType()
     */
    @Override
    protected ERepositoryObjectType getType() {
        return ERepositoryObjectType.PROCESS_STORM;
    }

}
