package org.talend.repository.remoteprovider.commits;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.properties.PropertiesPackage;
import org.talend.core.model.properties.Property;
import org.talend.repository.remoteprovider.RemoteCommitAbstractStrategy;

/**
 * Sorts the changed files of a project in commit groups: one group an item, made of its .properties file (the main
 * file, whose property is read) and the files of the same name (.item, .screenshot, .png ...); one group for the
 * files of the pom folder; the main group for the project file and every other file.
 */
public abstract class CommitHelper {

    public static final String PROPERTIES_EXTENSION = ".properties"; //$NON-NLS-1$

    public static final String PNG_EXTENSION = ".png"; //$NON-NLS-1$

    public static final String PROJECT_FILE = "talend.project"; //$NON-NLS-1$

    public static final String POMS_FOLDER = "poms"; //$NON-NLS-1$

    protected IProject eclipseProject;

    public CommitHelper(IProject eclipseProject) {
        this.eclipseProject = eclipseProject;
    }

    public void setEclipseProject(IProject eclipseProject) {
        this.eclipseProject = eclipseProject;
    }

    /**
     * The changed files of the storage, less those of ignoreList (null keeps all), sorted in groups.
     */
    public abstract FileGroupHolder computeFileGroups(Collection<String> ignoreList) throws PersistenceException;

    /**
     * The groups of all the changed files, computed between the strategy's hooks before and after the computation.
     */
    public FileGroupHolder computeFileGroups(RemoteCommitAbstractStrategy strategy) throws PersistenceException {
        RemoteCommitAbstractStrategy.BeforeComputeResult beforeComputeResult = strategy.beforeComputeFileGroups();
        try {
            return computeFileGroups((Collection<String>) null);
        } finally {
            strategy.afterComputeFileGroups(beforeComputeResult);
        }
    }

    /**
     * Sorts the files left in fileGroupHolder.remainingStatusList in groups; remainingStatusList is empty after.
     */
    public FileGroupHolder computeFileGroups(FileGroupHolder fileGroupHolder) throws PersistenceException {
        computePropertiesFileGroup(fileGroupHolder, fileGroupHolder.remainingStatusList);
        computeDeletedPropertiesFileGroup(fileGroupHolder, fileGroupHolder.remainingStatusList);
        computePngFileGroup(fileGroupHolder, fileGroupHolder.remainingStatusList);
        computePomFileGroup(fileGroupHolder);
        computeMainFileGroup(fileGroupHolder);
        return fileGroupHolder;
    }

    public String getLocalPath(IProject project) {
        return project.getLocation().toPortableString();
    }

    /**
     * The content of the file of the status as it is on disk, or null when it is not there; a storage may find it
     * elsewhere.
     */
    protected InputStream getInputStream(CommitStatus status) throws Exception {
        File file = new File(status.getPath());
        if (file.isFile()) {
            return new FileInputStream(file);
        }
        return null;
    }

    /**
     * Whether the file of the status lies in the pom folder of the project.
     */
    protected abstract boolean isInPomFolder(IFolder pomFolder, CommitStatus statusWrapper);

    /**
     * A group for each .properties file of todoCollection, with the files of the same name left.
     */
    protected void computePropertiesFileGroup(FileGroupHolder fileGroupHolder, Collection<CommitStatus> todoCollection) {
        groupItems(fileGroupHolder, todoCollection);
    }

    /**
     * The same grouping for the .properties files that were deleted.
     */
    protected void computeDeletedPropertiesFileGroup(FileGroupHolder fileGroupHolder, Collection<CommitStatus> todoCollection) {
        groupItems(fileGroupHolder, todoCollection);
    }

    private void groupItems(FileGroupHolder fileGroupHolder, Collection<CommitStatus> todoCollection) {
        for (CommitStatus status : listStatusWrapper(todoCollection, new String[] { PROPERTIES_EXTENSION })) {
            if (!fileGroupHolder.remainingStatusList.contains(status)) {
                continue;
            }
            CommitFileGroup fileGroup = new CommitFileGroup();
            fileGroup.mainCommitStatus = status;
            fileGroup.property = readProperty(status);
            fileGroupHolder.remainingStatusList.remove(status);
            String itemPath = getPathWithoutExtension(status.getPath());
            for (Iterator<CommitStatus> it = fileGroupHolder.remainingStatusList.iterator(); it.hasNext();) {
                CommitStatus other = it.next();
                if (!other.getPath().endsWith(PROPERTIES_EXTENSION) && !other.getPath().endsWith(PNG_EXTENSION)
                        && itemPath.equals(getPathWithoutExtension(other.getPath()))) {
                    fileGroup.associatedCommitStatus.add(other);
                    it.remove();
                }
            }
            fileGroupHolder.groups.add(fileGroup);
        }
    }

    /**
     * Each .png file of todoCollection joins the group of the item of the same name.
     */
    protected void computePngFileGroup(FileGroupHolder fileGroupHolder, Collection<CommitStatus> todoCollection) {
        for (CommitStatus status : listStatusWrapper(todoCollection, new String[] { PNG_EXTENSION })) {
            String itemPath = getPathWithoutExtension(status.getPath());
            for (CommitFileGroup fileGroup : fileGroupHolder.groups) {
                if (fileGroup.mainCommitStatus != null
                        && itemPath.equals(getPathWithoutExtension(fileGroup.mainCommitStatus.getPath()))) {
                    fileGroup.associatedCommitStatus.add(status);
                    fileGroupHolder.remainingStatusList.remove(status);
                    break;
                }
            }
        }
    }

    private void computePomFileGroup(FileGroupHolder fileGroupHolder) {
        IFolder pomFolder = eclipseProject.getFolder(POMS_FOLDER);
        CommitFileGroup pomGroup = null;
        for (Iterator<CommitStatus> it = fileGroupHolder.remainingStatusList.iterator(); it.hasNext();) {
            CommitStatus status = it.next();
            if (isInPomFolder(pomFolder, status)) {
                if (pomGroup == null) {
                    pomGroup = new CommitFileGroup();
                    pomGroup.mainCommitStatus = status;
                    fileGroupHolder.groups.add(pomGroup);
                } else {
                    pomGroup.associatedCommitStatus.add(status);
                }
                it.remove();
            }
        }
    }

    private void computeMainFileGroup(FileGroupHolder fileGroupHolder) {
        if (fileGroupHolder.remainingStatusList.isEmpty()) {
            return;
        }
        if (fileGroupHolder.mainGroup == null) {
            fileGroupHolder.mainGroup = new CommitFileGroup();
        }
        for (CommitStatus status : fileGroupHolder.remainingStatusList) {
            if (fileGroupHolder.mainGroup.mainCommitStatus == null && status.getPath().endsWith(PROJECT_FILE)) {
                fileGroupHolder.mainGroup.mainCommitStatus = status;
            } else {
                fileGroupHolder.mainGroup.associatedCommitStatus.add(status);
            }
        }
        // without a changed project file, the first other file is the main one: the group always has a main file
        if (fileGroupHolder.mainGroup.mainCommitStatus == null) {
            Iterator<CommitStatus> it = fileGroupHolder.mainGroup.associatedCommitStatus.iterator();
            fileGroupHolder.mainGroup.mainCommitStatus = it.next();
            it.remove();
        }
        fileGroupHolder.remainingStatusList.clear();
    }

    /**
     * The property kept in the .properties file of the status, or null when it cannot be read.
     */
    protected Property readProperty(CommitStatus status) {
        try (InputStream inputStream = getInputStream(status)) {
            if (inputStream == null) {
                return null;
            }
            Resource resource = new XMIResourceImpl(URI.createFileURI(status.getPath()));
            resource.load(inputStream, null);
            return (Property) EcoreUtil.getObjectByType(resource.getContents(), PropertiesPackage.eINSTANCE.getProperty());
        } catch (Exception e) {
            ExceptionHandler.process(e);
            return null;
        }
    }

    /**
     * The statuses whose path ends with one of the extensions.
     */
    protected Collection<CommitStatus> listStatusWrapper(Collection<CommitStatus> statusWrappers, String[] extensions) {
        Collection<CommitStatus> result = new ArrayList<CommitStatus>();
        for (CommitStatus statusWrapper : statusWrappers) {
            for (String extension : extensions) {
                if (statusWrapper.getPath().endsWith(extension)) {
                    result.add(statusWrapper);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * "a/b/job_0.1.item" gives "a/b/job_0.1"; a path without extension is kept.
     */
    protected String getPathWithoutExtension(String path) {
        int dot = path.lastIndexOf('.');
        int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return dot > slash ? path.substring(0, dot) : path;
    }
}
