/*
 * Supplies a fixed set of commits, folders, files and a file type to code that handles conflicting
 * items when committing; each value comes from the constructor or a setter rather than being
 * computed. The constructor sets the file type and the three commits, and builds a strategy with
 * every system-conflict handler turned off and a commit strategy context. The folders and the file
 * set stay null until their setters are called, so a caller must set them before reading them. Git
 * access is resolved through the commit manager on each call.
 */
package org.talend.repository.gitmerge.ui.handler;

import java.util.Collection;
import java.util.Set;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jgit.lib.Repository;
import org.talend.repository.gitmerge.context.strategy.CommitStrategyContext;
import org.talend.repository.gitmerge.exceptions.CommitException;
import org.talend.repository.gitmerge.items.AbstractConflictUIItem;
import org.talend.repository.gitmerge.items.ITalendRevCommit;
import org.talend.repository.gitmerge.ui.managers.CommitManager;
import org.talend.repository.gitprovider.core.GitHandler;

public class CommitConflictItemsHandler implements IConflictItemsHandler {

    /**
     * Only source of git access: getGitHandler and getGitRepository go through it on every call,
     * so a null manager makes either call throw NullPointerException.
     */
    private CommitManager commitManager;

    /**
     * The four folders below have no constructor argument; each getter returns null until its
     * setter has run.
     */
    private IFolder workFolder;

    private IFolder ourFolder;

    private IFolder theirFolder;

    private IFolder ourParentFolder;

    private ITalendRevCommit ourRevCommit;

    private ITalendRevCommit theirRevCommit;

    private ITalendRevCommit ourParentRevCommit;

    private FilesType filesType;

    /**
     * Returned by getFiles exactly as set, with no copy, so changes the caller makes later show
     * through.
     */
    private Set<String> files;

    private ISystemConflictStrategy sysConflictStrategy;

    public CommitConflictItemsHandler(CommitManager commitManager, FilesType filesType, ITalendRevCommit ourRevCommit,
            ITalendRevCommit theirRevCommit, ITalendRevCommit ourParentRevCommit) {
        this.commitManager = commitManager;
        this.filesType = filesType;
        this.ourRevCommit = ourRevCommit;
        this.theirRevCommit = theirRevCommit;
        this.ourParentRevCommit = ourParentRevCommit;
        // A new strategy per handler, so changing one handler's flags never affects another.
        SystemConflictStrategy strategy = new SystemConflictStrategy();
        // disable all handlers by default
        strategy.setShouldManageAutoMerge(false);
        // Passing false stores a non-null Boolean, so shouldManageAutoMergeExtensions returns
        // false and the system-property default of true is never consulted.
        strategy.setShouldManageAutoMergeExtensions(false);
        strategy.setShouldManageBuiltInItem(false);
        strategy.setShouldManageContextLink(false);
        strategy.setShouldManageDotProject(false);
        strategy.setShouldManageMigrationTask(false);
        strategy.setShouldManageProcessPom(false);
        strategy.setShouldManageRecycleBin(false);
        strategy.setShouldManageRelationship(false);
        strategy.setShouldManageTalendProject(false);

        strategy.setStrategyContext(new CommitStrategyContext());

        this.sysConflictStrategy = strategy;
    }

    private CommitManager getCommitManager() {
        return this.commitManager;
    }

    @Override
    public GitHandler getGitHandler() {
        return getCommitManager().getGitHandler();
    }

    public Repository getGitRepository() {
        // Chained lookup manager to handler to JGit repository; nothing is cached, so a replaced
        // git handler is picked up on the next call.
        return getGitHandler().getGit().getRepository();
    }

    @Override
    public ITalendRevCommit getSelfRevCommit() throws CommitException {
        return this.ourRevCommit;
    }

    public void setSelfRevCommit(ITalendRevCommit revCommit) {
        this.ourRevCommit = revCommit;
    }

    @Override
    public ITalendRevCommit getSelfParentRevCommit() throws CommitException {
        return this.ourParentRevCommit;
    }

    public void setSelfParentRevCommit(ITalendRevCommit revCommit) {
        this.ourParentRevCommit = revCommit;
    }

    @Override
    public ITalendRevCommit getTheirRevCommit() throws CommitException {
        return this.theirRevCommit;
    }

    public void setTheirRevCommit(ITalendRevCommit revCommit) {
        this.theirRevCommit = revCommit;
    }

    @Override
    public void refreshConflictItemUI(AbstractConflictUIItem uiItem) {
        // do nothing
    }

    @Override
    public Collection<String> getFiles() throws CommitException {
        return this.files;
    }

    public void setFiles(Set<String> files) {
        this.files = files;
    }

    @Override
    public IFolder getWorkFolder(IProgressMonitor monitor, IProject project) throws CommitException {
        return this.workFolder;
    }

    public void setWorkFolder(IFolder workFolder) {
        this.workFolder = workFolder;
    }

    @Override
    public IFolder getOursFolder(IProgressMonitor monitor, IProject project) throws CommitException {
        return this.ourFolder;
    }

    public void setOursFolder(IFolder oursFolder) {
        this.ourFolder = oursFolder;
    }

    @Override
    public IFolder getOurParentFolder(IProgressMonitor monitor, IProject project) throws CommitException {
        return this.ourParentFolder;
    }

    public void setOurParentFolder(IFolder ourParentFolder) {
        this.ourParentFolder = ourParentFolder;
    }

    @Override
    public IFolder getTheirFolder(IProgressMonitor monitor, IProject project) throws CommitException {
        return this.theirFolder;
    }

    public void setTheirFolder(IFolder theirFolder) {
        this.theirFolder = theirFolder;
    }

    @Override
    public FilesType getFilesType() {
        return this.filesType;
    }

    @Override
    public ISystemConflictStrategy getSystemConflictStrategy() {
        // The same strategy instance built in the constructor is returned on every call; this
        // class has no setter to replace it.
        return this.sysConflictStrategy;
    }

}
