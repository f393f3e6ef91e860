package org.talend.repository.remoteprovider;

/**
 * Opens the logon of the tests to the tests of other packages.
 */
public final class RemoteLockTestAccess {

    private RemoteLockTestAccess() {
    }

    /** Logs on to the project Demo and makes the jobs. */
    public static void logonWithJobs(String... labels) throws Exception {
        RemoteServerFixture.logon();
        for (String label : labels) {
            RemoteLockTest.createJob(label);
        }
    }
}
