// Stand-in for the host's repository work unit: one unit of repository work that the repository factory runs
// (and the git/svn providers commit), with the options that tell the factory how to run it.
package org.talend.repository;

import java.util.Set;

import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.general.Project;

public abstract class RepositoryWorkUnit<T> {

    private String name;

    private Project project;

    private Object startingPoint;

    protected T result;

    private boolean avoidUnloadResources;

    private boolean avoidUpdate;

    private boolean avoidUpdateLocks;

    private boolean avoidSvnUpdate;

    private boolean forceTransaction;

    private boolean refreshRepository = true;

    private boolean unloadResourcesAfterRun;

    private boolean filesModifiedOutsideOfRWU;

    private Set<String> specifiedCommitFiles;

    private PersistenceException persistenceException;

    private LoginException loginException;

    public RepositoryWorkUnit(String name) {
        this.name = name;
    }

    public RepositoryWorkUnit(String name, Object startingPoint) {
        this.name = name;
        this.startingPoint = startingPoint;
    }

    public RepositoryWorkUnit(Project project, String name) {
        this.project = project;
        this.name = name;
    }

    public RepositoryWorkUnit(Project project, String name, Object startingPoint) {
        this(project, name);
        this.startingPoint = startingPoint;
    }

    protected abstract void run() throws LoginException, PersistenceException;

    /** Runs the work, keeping an exception for the caller's throw...IfAny. */
    public void executeRun() {
        try {
            run();
        } catch (PersistenceException e) {
            persistenceException = e;
        } catch (LoginException e) {
            loginException = e;
        }
    }

    public void throwPersistenceExceptionIfAny() throws PersistenceException {
        if (persistenceException != null) {
            PersistenceException e = persistenceException;
            persistenceException = null;
            throw e;
        }
    }

    public void throwLoginExceptionIfAny() throws LoginException {
        if (loginException != null) {
            LoginException e = loginException;
            loginException = null;
            throw e;
        }
    }

    public void setPersistenceException(PersistenceException persistenceException) {
        this.persistenceException = persistenceException;
    }

    public void setLoginException(LoginException loginException) {
        this.loginException = loginException;
    }

    public String getName() {
        return name;
    }

    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
    }

    public Object getStartingPoint() {
        return startingPoint;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public boolean isAvoidUnloadResources() {
        return avoidUnloadResources;
    }

    public void setAvoidUnloadResources(boolean avoidUnloadResources) {
        this.avoidUnloadResources = avoidUnloadResources;
    }

    public boolean isAvoidUpdate() {
        return avoidUpdate;
    }

    public void setAvoidUpdate(boolean avoidUpdate) {
        this.avoidUpdate = avoidUpdate;
    }

    public boolean isAvoidUpdateLocks() {
        return avoidUpdateLocks;
    }

    public void setAvoidUpdateLocks(boolean avoidUpdateLocks) {
        this.avoidUpdateLocks = avoidUpdateLocks;
    }

    public boolean isAvoidSvnUpdate() {
        return avoidSvnUpdate;
    }

    public void setAvoidSvnUpdate(boolean avoidSvnUpdate) {
        this.avoidSvnUpdate = avoidSvnUpdate;
    }

    public boolean isForceTransaction() {
        return forceTransaction;
    }

    public void setForceTransaction(boolean forceTransaction) {
        this.forceTransaction = forceTransaction;
    }

    public boolean isRefreshRepository() {
        return refreshRepository;
    }

    public void setRefreshRepository(boolean refreshRepository) {
        this.refreshRepository = refreshRepository;
    }

    public boolean isUnloadResourcesAfterRun() {
        return unloadResourcesAfterRun;
    }

    public void setUnloadResourcesAfterRun(boolean unloadResourcesAfterRun) {
        this.unloadResourcesAfterRun = unloadResourcesAfterRun;
    }

    public boolean isFilesModifiedOutsideOfRWU() {
        return filesModifiedOutsideOfRWU;
    }

    public void setFilesModifiedOutsideOfRWU(boolean filesModifiedOutsideOfRWU) {
        this.filesModifiedOutsideOfRWU = filesModifiedOutsideOfRWU;
    }

    public Set<String> getSpecifiedCommitFiles() {
        return specifiedCommitFiles;
    }

    public void setSpecifiedCommitFiles(Set<String> specifiedCommitFiles) {
        this.specifiedCommitFiles = specifiedCommitFiles;
    }
}
