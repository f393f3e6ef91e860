// Stand-in for the host's Maven settings of standalone jobs (the project's Maven preference page for a job type):
// the templates a job's build uses, by file name.
package org.talend.designer.maven.job.setting.repository.standalone;

import java.util.Arrays;
import java.util.List;

public class StandaloneJobRepositoryMavenSetting {

    /** The build templates of a standalone job. */
    public List<String> getTemplateFileNames() {
        return Arrays.asList("pom.xml", "assembly.xml"); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
