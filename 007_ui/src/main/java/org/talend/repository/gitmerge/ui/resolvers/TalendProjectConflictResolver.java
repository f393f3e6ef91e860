package org.talend.repository.gitmerge.ui.resolvers;

import org.talend.repository.gitmerge.ui.MergeUIConstants;

/**
 * Knows the project file of a project folder: a folder of the git tree is a project when it holds it.
 */
public class TalendProjectConflictResolver {

    public static String getTalendProjectFileName() {
        return MergeUIConstants.TALEND_PROJECT_FILE_NAME;
    }
}
