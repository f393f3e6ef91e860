/*
 * Reuses the standalone job repository Maven setting unchanged and adds no members.
 */
package org.talend.repository.storm.maven;

import org.talend.designer.maven.job.setting.repository.standalone.StandaloneJobRepositoryMavenSetting;

public class BigDataStreamingJobRepositoryMavenSetting extends StandaloneJobRepositoryMavenSetting {

}
