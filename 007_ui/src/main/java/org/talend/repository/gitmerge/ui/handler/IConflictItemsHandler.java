/*
 * Declares what a handler of conflicting items must supply to the compare and merge UI: git
 * access, our commit, its parent and their commit, the files involved, per-project folders for
 * each version, and a system-conflict strategy. The FilesType value drives four default methods
 * that derive behaviour from it, so an implementer usually only needs to report the type. For
 * CONFLICTING every flag is true; UNSTAGING keeps our version editable and uses the workspace but
 * does not write our version; INDEXED writes our version but makes it read-only and does not use
 * the workspace.
 */
package org.talend.repository.gitmerge.ui.handler;

import java.util.Collection;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jgit.lib.Repository;
import org.talend.repository.gitmerge.exceptions.CommitException;
import org.talend.repository.gitmerge.items.AbstractConflictUIItem;
import org.talend.repository.gitmerge.items.ITalendRevCommit;
import org.talend.repository.gitmerge.ui.i18n.Messages;
import org.talend.repository.gitprovider.core.GitHandler;

public interface IConflictItemsHandler {

    /**
     * Selects which files are shown and how the default methods below behave.
     */
    public enum FilesType {
        CONFLICTING,
        UNSTAGING,
        INDEXED
    }

    public GitHandler getGitHandler();

    public Repository getGitRepository();

    public ITalendRevCommit getSelfRevCommit() throws CommitException;

    public ITalendRevCommit getSelfParentRevCommit() throws CommitException;

    public ITalendRevCommit getTheirRevCommit() throws CommitException;

    public Collection<String> getFiles() throws CommitException;

    public void refreshConflictItemUI(AbstractConflictUIItem uiItem);

    public IFolder getWorkFolder(IProgressMonitor monitor, IProject project) throws CommitException;

    public IFolder getOursFolder(IProgressMonitor monitor, IProject project) throws CommitException;

    public IFolder getOurParentFolder(IProgressMonitor monitor, IProject project) throws CommitException;

    public IFolder getTheirFolder(IProgressMonitor monitor, IProject project) throws CommitException;

    public FilesType getFilesType();

    public ISystemConflictStrategy getSystemConflictStrategy();

    /**
     * @return whether our version has to be written, which is the case when conflicting or indexed
     */
    public default boolean needWriteOurVersion() {

        // A null type makes the switch throw NullPointerException instead of reaching the trailing
        // return.
        switch (getFilesType()) {
        case CONFLICTING:
            return true;
        case UNSTAGING:
            return false;
        case INDEXED:
            return true;
        }

        // Required by Java after a switch without default; every current enum value returns
        // earlier.
        return false;
    }

    /**
     * @return whether our version is editable, which is the case when conflicting or unstaging
     */
    public default boolean isSelfVersionEditable() {

        switch (getFilesType()) {
        case CONFLICTING:
            return true;
        case UNSTAGING:
            return true;
        case INDEXED:
            return false;
        }

        return false;
    }

    /**
     * @return their version content name on compare dialog
     */
    default public String getTheirVersionName() {
        switch (getFilesType()) {
        case CONFLICTING:
            // Labels the other side as the conflicting commit, the index or HEAD, matching where
            // that content comes from for each type.
            return Messages.getString("CompareEditor.editor.theirVersionName.conflict");
        case UNSTAGING:
            return Messages.getString("CompareEditor.editor.theirVersionName.index");
        case INDEXED:
            return Messages.getString("CompareEditor.editor.theirVersionName.head");
        }

        return ""; //$NON-NLS-1$
    }

    /**
     * @return whether the workspace version is used, which is the case when conflicting or unstaging
     */
    default boolean useWorkspaceVersion() {
        // Boxed, then unboxed on return; for every current type the result equals
        // isSelfVersionEditable.
        Boolean ret = false;
        switch (getFilesType()) {
        case INDEXED:
            ret = false;
            break;
        case CONFLICTING:
        case UNSTAGING:
            ret = true;
            break;
        }
        return ret;
    }

}
