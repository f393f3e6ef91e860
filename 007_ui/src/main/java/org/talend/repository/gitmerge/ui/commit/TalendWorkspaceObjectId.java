/*
 * Identifies a conflicting file by its current content on disk in the Git working tree rather than
 * by a stored object. The repository root string is resolved once at construction, and the File is
 * built lazily by appending the relative path to it. Content is a plain file stream, and the cache
 * version comes from the file's timestamp.
 */
package org.talend.repository.gitmerge.ui.commit;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.repository.gitmerge.items.ITalendObjectId;
import org.talend.repository.gitmerge.items.ITalendRevCommit;
import org.talend.repository.gitmerge.items.cache.FileTimestampCacheVersion;
import org.talend.repository.gitmerge.items.cache.ICacheVersion;
import org.talend.repository.gitmerge.ui.utils.GitMergeUtils;
import org.talend.repository.gitprovider.core.GitHandler;

public class TalendWorkspaceObjectId implements ITalendObjectId {

    private ITalendRevCommit revCommit;

    private GitHandler gitHandler;

    private String path;

    private File file;

    private String repoPath;

    public TalendWorkspaceObjectId(ITalendRevCommit revCommit, GitHandler gitHandler, String path) throws Exception {
        this.revCommit = revCommit;
        this.gitHandler = gitHandler;
        this.path = path;
        // Resolved eagerly, so the constructor throws if the repository or its root cannot be
        // obtained.
        repoPath = GitMergeUtils.getGitRootDirectoryStr(getGitHandler().getRepository());
    }

    @Override
    public InputStream getContentStream(IProgressMonitor monitor) throws Exception {
        // Throws FileNotFoundException if the file is missing from the working tree. The caller
        // must close the stream.
        return new FileInputStream(getFile());
    }

    private File getFile() {
        if (file == null) {
            // Plain string concatenation with no separator added. For example, root /repo/ and
            // path a/b.item give /repo/a/b.item. The File is cached after the first call.
            file = new File(getRepoPath() + path);
        }
        return file;
    }

    private GitHandler getGitHandler() {
        return gitHandler;
    }

    private String getRepoPath() {
        return repoPath;
    }

    @Override
    public ICacheVersion getCacheVersion(IProgressMonitor monitor) throws Exception {
        // The version is tied to the file's timestamp rather than its content, so an edit that
        // changes the timestamp gives a new version.
        return new FileTimestampCacheVersion(getFile());
    }

}
