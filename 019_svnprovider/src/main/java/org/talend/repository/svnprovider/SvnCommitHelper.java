/*
 * Builds commit file groups from Subversion working-copy status and keeps commit log messages in
 * files under the project's .svnlog folder. Status arrays are filtered, wrapped as SvnCommitStatus
 * and grouped through the base class; the overridden grouping steps first narrow the remaining
 * statuses by Subversion text status. addLogtoFileGroup writes a message either to one group's log
 * file or to the project-wide one. getMessage and deleteMessage later read and remove those files
 * around a commit. The Subversion handler also supplies file contents when the base class cannot
 * open a stream.
 */
package org.talend.repository.svnprovider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.talend.commons.exception.PersistenceException;
import org.talend.repository.remoteprovider.commits.CommitFileGroup;
import org.talend.repository.remoteprovider.commits.CommitHelper;
import org.talend.repository.remoteprovider.commits.CommitStatus;
import org.talend.repository.remoteprovider.commits.FileGroupHolder;
import org.talend.repository.svnprovider.commits.SvnCommitStatus;
import org.tigris.subversion.javahl.Status;
import org.tigris.subversion.javahl.StatusKind;

public class SvnCommitHelper extends CommitHelper {

    /**
     * Source of status and repository contents, and also exposed to the commit strategies.
     */
    private SvnEclipseHandler svnHandler;

    public SvnCommitHelper(SvnEclipseHandler svnHandler, IProject eclipseProject) {
        super(eclipseProject);
        this.svnHandler = svnHandler;
    }

    /**
     * Writes to the group's own log file when exactly one group changed since timeBefore, to the
     * shared project log when several did, and does nothing when none did. The main group is
     * checked only when it is present.
     */
    public void addLogtoFileGroup(FileGroupHolder fileGroupHolder, String message, long timeBefore) {
        List<CommitFileGroup> modifiedFileGroups = new ArrayList<CommitFileGroup>();
        if ((fileGroupHolder.mainGroup != null) && isModifiedFileGroup(fileGroupHolder.mainGroup, timeBefore)) {
            modifiedFileGroups.add(fileGroupHolder.mainGroup);
        }
        for (CommitFileGroup fileGroup : fileGroupHolder.groups) {
            if (isModifiedFileGroup(fileGroup, timeBefore)) {
                modifiedFileGroups.add(fileGroup);
            }
        }
        if (modifiedFileGroups.size() == 0) {
            return;
        }
        if (modifiedFileGroups.size() == 1) {
            addMessage(modifiedFileGroups.get(0), message);
        } else {
            addMessage(null, message);
        }
    }

    private boolean isModifiedFileGroup(CommitFileGroup fileGroup, long timeBefore) {
        // A missing file gives 0 here, which triggers the fallback below.
        long lastModified = new Path(fileGroup.mainCommitStatus.getPath()).toFile().lastModified();
        if (lastModified == 0 && fileGroup.mainCommitStatus instanceof SvnCommitStatus) {
            SvnCommitStatus commitStatus = (SvnCommitStatus) fileGroup.mainCommitStatus;
            // Subversion reports the change date in microseconds, so dividing by 1000 gives
            // milliseconds, the unit of lastModified.
            lastModified = commitStatus.svnStatus.getLastChangedDateMicros() / 1000;
        }
        // only check the second
        if (lastModified / 1000 >= timeBefore / 1000) {
            return true;
        }
        return false;
    }

    private void addMessage(CommitFileGroup fileGroup, String message) {
        // A null or empty message writes nothing and creates no log file.
        if (message == null || message.length() == 0) {
            return;
        }
        FileWriter fileWriter = null;
        try {
            File file = getSvnLogFile(fileGroup);
            // Opens in append mode so repeated messages for the same group pile up, one per line.
            fileWriter = new FileWriter(file, true);
            fileWriter.append(message);
            fileWriter.append("\n"); //$NON-NLS-1$
        } catch (Exception e1) {
        } finally {
            try {
                if (fileWriter != null) {
                    fileWriter.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Concatenates each group's stored log, skipping empty ones and ending each with a newline. A
     * file that already ends with a newline therefore adds a blank line, so "fix\n" becomes
     * "fix\n\n". Groups without a .properties main path all read the shared project log.
     */
    public String getMessage(List<CommitFileGroup> fileGroups) {
        List<String> lines = new ArrayList<String>();
        for (CommitFileGroup svnFileGroup : fileGroups) {
            lines.add(getMessage(svnFileGroup));
        }
        StringBuffer buffer = new StringBuffer();
        for (String string : lines) {
            if (!"".equals(string)) { //$NON-NLS-1$
                buffer.append(string);
                buffer.append("\n"); //$NON-NLS-1$
            }
        }
        return buffer.toString();
    }

    private String getMessage(CommitFileGroup fileGroup) {
        try {
            // Any read failure, including a missing log file, yields "" and the group is left out
            // of the message.
            return FileUtils.readFileToString(getSvnLogFile(fileGroup));
        } catch (Exception e) {
        }
        return ""; //$NON-NLS-1$
    }

    public void deleteMessage(List<CommitFileGroup> filegroups) {
        for (CommitFileGroup fileGroup : filegroups) {
            deleteMessage(fileGroup);
        }
    }

    /**
     * Errors are ignored, so a missing log file is not an error.
     */
    private void deleteMessage(CommitFileGroup fileGroup) {
        try {
            getSvnLogFile(fileGroup).delete();
        } catch (Exception e) {
        }
    }

    /**
     * Creates the .svnlog folder on first use. A null group or a main path not ending in
     * .properties maps to the shared talend.project log; otherwise the file is named after the
     * group's property id, giving one log per item.
     */
    private File getSvnLogFile(CommitFileGroup fileGroup) {
        IPath logFolderPath = eclipseProject.getLocation().append(".svnlog"); //$NON-NLS-1$
        if (!logFolderPath.toFile().exists()) {
            logFolderPath.toFile().mkdir();
        }
        if (fileGroup == null || !fileGroup.mainCommitStatus.getPath().endsWith(".properties")) { //$NON-NLS-1$
            return logFolderPath.append("talend.project").toFile(); //$NON-NLS-1$
        } else {
            return logFolderPath.append(fileGroup.property.getId()).toFile();
        }
    }

    @Override
    protected InputStream getInputStream(CommitStatus status) throws Exception {
        InputStream inputStream = super.getInputStream(status);
        if (inputStream == null) {
            // When the base class yields no stream, for instance because the file is no longer on
            // disk, the contents come from the Subversion repository.
            byte[] fileContents = svnHandler.delegate.fileContents(status.getPath());
            inputStream = new ByteArrayInputStream(fileContents);
        }
        return inputStream;
    }

    public FileGroupHolder computeFileGroups(Collection<String> ignoreList) throws PersistenceException {
        Status[] allStatus = svnHandler.status(eclipseProject);
        // Filtering runs only for a non-null, non-empty ignore list and a non-null status array;
        // paths must match exactly.
        if (!(ignoreList == null) && !ignoreList.isEmpty() && !(allStatus == null)) {
            Collection<Status> filteredStatus = new ArrayList<Status>(allStatus.length);
            for (Status status : allStatus) {
                if (!ignoreList.contains(status.getPath())) {
                    filteredStatus.add(status);
                }
            }
            allStatus = filteredStatus.toArray(new Status[0]);
        }
        return computeFileGroups(allStatus);
    }

    public FileGroupHolder computeFileGroups(Status[] allStatus) throws PersistenceException {
        String basePath = getLocalPath(eclipseProject);
        FileGroupHolder fileGroupHolder = new FileGroupHolder(basePath);
        if (allStatus != null) {
            for (Status status : allStatus) {
                // Null and unversioned entries never reach the grouping.
                if (status == null || !status.isManaged()) {
                    continue;
                }
                SvnCommitStatus statusWrapper = new SvnCommitStatus(status);
                fileGroupHolder.remainingStatusList.add(statusWrapper);
            }
        }
        return computeFileGroups(fileGroupHolder);
    }

    protected boolean isInPomFolder(IFolder pomFolder, CommitStatus statusWrapper) {
        String path = statusWrapper.getPath();
        // Plain prefix match on the folder's portable location string.
        return path.startsWith(pomFolder.getLocation().toPortableString());
    }

    /**
     * Keeps entries whose Subversion text status equals any of the given kinds. An empty kinds
     * array keeps every entry, including ones that are not SvnCommitStatus; otherwise such entries
     * are dropped.
     */
    protected Collection<CommitStatus> listStatusWrapper(Collection<CommitStatus> statusWrappers, int[] allowedStatusKinds) {
        Collection<CommitStatus> result = new ArrayList<CommitStatus>();
        for (CommitStatus statusWrapper : statusWrappers) {
            if (allowedStatusKinds.length == 0) {
                result.add(statusWrapper);
            }
            for (int allowedStatusKind : allowedStatusKinds) {
                if (statusWrapper instanceof SvnCommitStatus) {
                    if (((SvnCommitStatus) statusWrapper).svnStatus.getTextStatus() == allowedStatusKind) {
                        result.add(statusWrapper);
                    }
                }
            }
        }
        return result;
    }

    @Override
    protected void computePropertiesFileGroup(FileGroupHolder fileGroupHolder, Collection<CommitStatus> todoCollection) {
        Collection<CommitStatus> copyStatusList = listStatusWrapper(fileGroupHolder.remainingStatusList, new int[] {
                StatusKind.added, StatusKind.modified, StatusKind.replaced });
        super.computePropertiesFileGroup(fileGroupHolder, copyStatusList);
    }

    /**
     * Moves deleted .properties, .item and .xml entries from the remaining list into groups whose
     * main status has a copied-from URL equal, without extension, to the deleted entry's URL.
     */
    protected void computeDeletedPropertiesItemsFileGroup(FileGroupHolder fileGroupHolder, Collection<CommitStatus> todoCollection) {
        Collection<CommitStatus> copyStatusList = listStatusWrapper(fileGroupHolder.remainingStatusList, new int[] { StatusKind.deleted });
        copyStatusList = listStatusWrapper(copyStatusList, new String[] { ".properties", ".item", ".xml" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        for (CommitStatus statusWrapper : copyStatusList) {
            for (CommitFileGroup fileGroup : fileGroupHolder.groups) {
                if (fileGroup.mainCommitStatus instanceof SvnCommitStatus) {
                    SvnCommitStatus commitStatus = (SvnCommitStatus) fileGroup.mainCommitStatus;
                    Status svnStatus = commitStatus.svnStatus;
                    if (svnStatus.getUrlCopiedFrom() != null) {
                        // Extensions are stripped from both URLs, so a deleted .item or .xml entry
                        // pairs with a copied .properties main file of the same base name.
                        String mainCopiedFromUrl = getPathWithoutExtension(svnStatus.getUrlCopiedFrom());
                        String statusUrl = getPathWithoutExtension(((SvnCommitStatus) statusWrapper).svnStatus.getUrl());
                        if (statusUrl.equals(mainCopiedFromUrl)) {
                            fileGroup.associatedCommitStatus.add(statusWrapper);
                            fileGroupHolder.remainingStatusList.remove(statusWrapper);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void computeDeletedPropertiesFileGroup(FileGroupHolder fileGroupHolder, Collection<CommitStatus> todoCollection) {
        // The base step for deleted properties only receives remaining entries with deleted text
        // status.
        Collection<CommitStatus> copyStatusList = listStatusWrapper(fileGroupHolder.remainingStatusList, new int[] { StatusKind.deleted });
        super.computeDeletedPropertiesFileGroup(fileGroupHolder, copyStatusList);
    }

    @Override
    protected void computePngFileGroup(FileGroupHolder fileGroupHolder, Collection<CommitStatus> todoCollection) {
        // As for properties files, only added, modified or replaced entries reach the base PNG
        // grouping.
        Collection<CommitStatus> copyStatusList = listStatusWrapper(fileGroupHolder.remainingStatusList, new int[] {
                StatusKind.added, StatusKind.modified, StatusKind.replaced });
        super.computePngFileGroup(fileGroupHolder, copyStatusList);
    }

    public SvnEclipseHandler getSvnEclipseHandler() {
        return this.svnHandler;
    }
}
