package org.talend.repository.gitmerge.ui.managers;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.talend.core.repository.utils.XmiResourceManager;
import org.talend.repository.gitmerge.advisers.AbstractConflictItemResolveAdviser;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.talend.repository.gitmerge.ui.managers.projects.ProjectConflictManager;
import org.talend.repository.items.importexport.manager.ResourcesManager;

/**
 * The import source of one version (ours, theirs, the base) of conflicting files: the files are added one by one
 * under their full path, and those of a known conflict path are filed by item (the path without its extension) and,
 * for the .properties file that makes the item, as its essential file.
 */
public class ConflictsFileManager extends ResourcesManager {

    private final ProjectConflictManager projectConflictManager;

    private final AbstractConflictItemResolveAdviser adviser;

    private final Map<String, List<ConflictFile>> conflictsForOneItemMap;

    private final Map<String, ConflictFile> essentialConflictsMap;

    private final String versionLabel;

    public ConflictsFileManager(ProjectConflictManager projectConflictManager, AbstractConflictItemResolveAdviser adviser,
            Map<String, List<ConflictFile>> conflictsForOneItemMap, Map<String, ConflictFile> essentialConflictsMap,
            String versionLabel) {
        super(null);
        this.projectConflictManager = projectConflictManager;
        this.adviser = adviser;
        this.conflictsForOneItemMap = conflictsForOneItemMap;
        this.essentialConflictsMap = essentialConflictsMap;
        this.versionLabel = versionLabel;
    }

    @Override
    public boolean add(String path, File file) {
        super.add(path, file);
        ConflictFile conflictFile = findConflictFile(path);
        if (conflictFile == null) {
            return true;
        }
        IPath conflictPath = new Path(conflictFile.getConflictPath());
        String key = conflictPath.removeFileExtension().toPortableString();
        conflictsForOneItemMap.computeIfAbsent(key, k -> new LinkedList<>()).add(conflictFile);
        if (XmiResourceManager.PROPERTIES_EXTENSION.equals(conflictPath.getFileExtension())) {
            essentialConflictsMap.put(key, conflictFile);
        }
        return true;
    }

    /** The conflict file whose version (of any side) is the file at the path. */
    private ConflictFile findConflictFile(String path) {
        String portable = new Path(path).toPortableString();
        try {
            for (String root : new String[] { projectConflictManager.getSelfVersionFilePathRootStr(null),
                    projectConflictManager.getOthersVerisonFilePathRootStr(null),
                    projectConflictManager.getSelfParentVersionRootPathStr(null) }) {
                if (portable.startsWith(root)) {
                    return projectConflictManager.getConflictFileFor(portable.substring(root.length()));
                }
            }
        } catch (Exception e) {
            // the version folders are not known: the file is only added
        }
        return null;
    }

    public AbstractConflictItemResolveAdviser getAdviser() {
        return adviser;
    }

    public String getVersionLabel() {
        return versionLabel;
    }
}
