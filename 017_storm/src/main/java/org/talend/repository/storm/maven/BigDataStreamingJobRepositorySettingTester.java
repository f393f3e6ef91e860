/*
 * Narrows the inherited repository-node setting tester to one type: its only override returns the
 * Storm process type from getType.
 */
package org.talend.repository.storm.maven;

import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.designer.maven.ui.setting.repository.tester.AbstractRepositoryNodeRepositorySettingTester;

public class BigDataStreamingJobRepositorySettingTester extends AbstractRepositoryNodeRepositorySettingTester {

    @Override
    protected ERepositoryObjectType getType() {
        return ERepositoryObjectType.PROCESS_STORM;
    }

}
