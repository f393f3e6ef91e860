/*
 * Streaming job Maven settings reuse the standalone job settings unchanged.
 */
package org.talend.repository.streaming.maven;

import org.talend.designer.maven.job.setting.repository.standalone.StandaloneJobRepositoryMavenSetting;

public class BigDataStreamingJobRepositoryMavenSetting extends StandaloneJobRepositoryMavenSetting {

}
