/*
 * Checks the provider's svn rules without a workbench: how a chosen branch name becomes a
 * repository path, which working copy URLs match a project, the common parent of committed paths,
 * which paths the add filter rejects, and how handlers decorate or refuse a commit. The first four
 * tests call the factory, URL, handler and filter code directly. The last two start the shared svn
 * fixture, write a file into a fresh checkout of trunk and go through add and commit on a handler.
 * Each handler is disposed in a finally block, so a failed assertion still releases its client.
 */
package org.talend.repository.svnprovider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;
import org.talend.repository.remoteprovider.ProjectUrl;
import org.talend.repository.remoteprovider.ProjectUrl.ProjectStorage;
import org.talend.repository.svnprovider.utils.SvnUrlUtil;
import org.tigris.subversion.javahl.LogMessage;
import org.tigris.subversion.javahl.SVNClientInterface;

/**
 * The rules the svn jobs rest on: branch names, working copy URLs, the files kept out of svn, the commit message
 * pattern of the project.
 */
public class SvnRulesTest {

    @Test
    void branchSelectionIsPutUnderBranchesUnlessItNamesTrunkBranchesOrTags() {
        // A bare name such as "dev" gets the "/branches/" prefix; a name that already starts with
        // trunk or tags only gains a leading slash, so "tags/v1" becomes "/tags/v1", and
        // "/branches/dev" is returned unchanged.
        SvnRepositoryFactory factory = new SvnRepositoryFactory();
        assertEquals("/branches/dev", factory.checkAndGetCurrentBranch("dev")); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("/trunk", factory.checkAndGetCurrentBranch("trunk")); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("/tags/v1", factory.checkAndGetCurrentBranch("tags/v1")); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("/branches/dev", factory.checkAndGetCurrentBranch("/branches/dev")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    void workingCopyUrlIsMatchedAgainstTheProjectAndItsBranch() {
        ProjectUrl project = new ProjectUrl(ProjectStorage.SVN, null, null, "file:///repo/Demo", null); //$NON-NLS-1$
        // A URL matches when it is the project root itself or the root plus a branch path; another
        // project's trunk or a folder below the branch, such as ".../branches/dev/process", does
        // not.
        assertTrue(SvnUrlUtil.isLocalUrlSameAsProjectUrl("file:///repo/Demo/branches/dev", project)); //$NON-NLS-1$
        assertTrue(SvnUrlUtil.isLocalUrlSameAsProjectUrl("file:///repo/Demo", project)); //$NON-NLS-1$
        assertFalse(SvnUrlUtil.isLocalUrlSameAsProjectUrl("file:///repo/Other/trunk", project)); //$NON-NLS-1$
        assertFalse(SvnUrlUtil.isLocalUrlSameAsProjectUrl("file:///repo/Demo/branches/dev/process", project)); //$NON-NLS-1$
        // A bare project root with no trunk or branches segment counts as having no branch layout
        // yet.
        assertFalse(SvnUrlUtil.hasBranchesSystemInitialized("file:///repo/Demo")); //$NON-NLS-1$
        // the branch is read from the decoded URL
        assertEquals("/branches/my dev", SvnUrlUtil.getCurrentBranch("file:///repo/Demo/branches/my%20dev", project)); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    void commonParentOfCommittedPathsEndsOnASeparator() {
        SvnHandler handler = new SvnHandler(SvnHandlerFactory.createSvnClient());
        try {
            // The shared prefix of "a/bc/x" and "a/bd/y" is "a/b", which is cut back to the last
            // separator, giving "a/"; a single path comes back whole.
            assertEquals("a/", handler.getCommonFileOrFolder(new String[] { "a/bc/x", "a/bd/y" })); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            assertEquals("a/b.item", handler.getCommonFileOrFolder(new String[] { "a/b.item" })); //$NON-NLS-1$ //$NON-NLS-2$
        } finally {
            handler.dispose();
        }
    }

    @Test
    void generatedAndLocalFoldersStayOutOfSvn() {
        // Paths under the generated poms folder, the .svnlog folder or a .svn folder at any depth
        // are rejected, while an ordinary item file is accepted.
        assertFalse(SvnAddFilter.INSTANCE.accept(new Path("poms/jobs/job/pom.xml"))); //$NON-NLS-1$
        assertFalse(SvnAddFilter.INSTANCE.accept(new Path(".svnlog/talend.project"))); //$NON-NLS-1$
        assertFalse(SvnAddFilter.INSTANCE.accept(new Path("process/.svn/entries"))); //$NON-NLS-1$
        assertTrue(SvnAddFilter.INSTANCE.accept(new Path("process/job_0.1.item"))); //$NON-NLS-1$
    }

    @Test
    void commitMessageFollowsTheProjectsPattern() throws Exception {
        SvnFixture.start();
        // A fresh checkout of trunk, so the new file stays unversioned until the handler adds it.
        File copy = SvnFixture.otherWorkingCopy("trunk"); //$NON-NLS-1$
        File file = new File(copy, "pattern.txt"); //$NON-NLS-1$
        Files.writeString(file.toPath(), "text"); //$NON-NLS-1$
        SVNClientInterface client = SvnHandlerFactory.createSvnClient();
        // The pattern's {0} is replaced by the message given to commit, so "add a file" is stored
        // with the pattern's prefix in front of it.
        SvnHandler handler = new DecoratedMessageSvnHandler(client, SvnHandler.NORMAL_MODE, "[TICKET-1] {0}"); //$NON-NLS-1$
        try {
            handler.add(file.getPath());
            handler.commit(new String[] { file.getPath() }, "add a file", null); //$NON-NLS-1$
            // The last entry of the file's log is taken as the commit just made.
            LogMessage[] log = handler.logMessages(SvnFixture.url + "/trunk/pattern.txt"); //$NON-NLS-1$
            assertEquals("[TICKET-1] add a file", log[log.length - 1].getMessage()); //$NON-NLS-1$
        } finally {
            handler.dispose();
        }
    }

    @Test
    void readOnlyHandlerCommitsNothing() throws Exception {
        SvnFixture.start();
        File copy = SvnFixture.otherWorkingCopy("trunk"); //$NON-NLS-1$
        File file = new File(copy, "readonly.txt"); //$NON-NLS-1$
        Files.writeString(file.toPath(), "text"); //$NON-NLS-1$
        // In READONLY_MODE the add still runs in the working copy, but commit returns -1 in place
        // of a revision number, and the remote listing of trunk confirms that nothing was sent.
        SvnHandler handler = new SvnHandler(SvnHandlerFactory.createSvnClient(), SvnHandler.READONLY_MODE);
        try {
            handler.add(file.getPath());
            assertEquals(-1, handler.commit(new String[] { file.getPath() }, "nothing", null)); //$NON-NLS-1$
            assertFalse(SvnFixture.remoteFiles("trunk").contains("readonly.txt")); //$NON-NLS-1$ //$NON-NLS-2$
        } finally {
            handler.dispose();
        }
    }
}
