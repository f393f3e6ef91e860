/*
 * Adapts a javahl Status to the generic CommitStatus, answering path and managed queries directly
 * from the wrapped status, which is also exposed as a public field.
 */
package org.talend.repository.svnprovider.commits;

import org.talend.repository.remoteprovider.commits.CommitStatus;
import org.tigris.subversion.javahl.Status;

public class SvnCommitStatus extends CommitStatus {

    public Status svnStatus;


    public SvnCommitStatus(Status svnStatus) {
        this.svnStatus = svnStatus;
    }

    @Override
    public String getPath() {
        return svnStatus.getPath();
    }

    public boolean isManaged() {
        return svnStatus.isManaged();
    }
}
