// Stand-in for the host's recycle bin manager: keeps the recycle bin read of each project (by technical label)
// until its cache is cleared.
package org.talend.core.repository.recyclebin;

import java.util.HashMap;
import java.util.Map;

import java.io.IOException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.talend.core.model.general.Project;
import org.talend.core.repository.utils.URIHelper;
import org.talend.core.repository.utils.XmiResourceManager;
import org.talend.model.recyclebin.RecycleBin;
import org.talend.model.recyclebin.TalendItem;
import org.talend.model.recyclebin.impl.RecycleBinPackageImpl;

public class RecycleBinManager {

    private static final RecycleBinManager INSTANCE = new RecycleBinManager();

    private static final String RECYCLE_BIN_FILE = "recycle_bin.index"; //$NON-NLS-1$

    protected final Map<String, Object> recycleBins = new HashMap<>();

    public static RecycleBinManager getInstance() {
        return INSTANCE;
    }

    public void clearCache() {
        recycleBins.clear();
    }

    public void clearCache(Project project) {
        recycleBins.remove(project.getTechnicalLabel());
    }

    /**
     * The recycle bin of the project: read from its recycle_bin.index when there is one, else a new one; kept until
     * the cache is cleared.
     */
    public RecycleBin getRecycleBin(Project project) {
        Object bin = recycleBins.get(project.getTechnicalLabel());
        if (!(bin instanceof RecycleBin)) {
            bin = null;
            Resource resource = createRecycleBinResource(new Path(project.getTechnicalLabel()).append(RECYCLE_BIN_FILE));
            if (XmiResourceManager.toFile(resource.getURI()).isFile()) {
                try {
                    resource.load(null);
                    bin = EcoreUtil.getObjectByType(resource.getContents(), RecycleBinPackageImpl.init().getRecycleBin());
                } catch (IOException e) {
                    // an unreadable index counts as an empty recycle bin
                }
            }
            if (bin == null) {
                bin = RecycleBinPackageImpl.init().createRecycleBin();
            }
            recycleBins.put(project.getTechnicalLabel(), bin);
        }
        return (RecycleBin) bin;
    }

    /** The recycle bin saved at that workspace path (a new one when there is none). */
    public RecycleBin loadRecycleBin(IPath path) {
        Resource resource = createRecycleBinResource(path);
        if (XmiResourceManager.toFile(resource.getURI()).isFile()) {
            try {
                resource.load(null);
            } catch (IOException e) {
                // an unreadable index counts as an empty recycle bin
            }
        }
        return loadRecycleBin(resource);
    }

    /** The recycle bin of a loaded resource (a new one when it holds none). */
    public RecycleBin loadRecycleBin(Resource resource) {
        Object bin = EcoreUtil.getObjectByType(resource.getContents(), RecycleBinPackageImpl.init().getRecycleBin());
        return bin instanceof RecycleBin ? (RecycleBin) bin : RecycleBinPackageImpl.init().createRecycleBin();
    }

    /** Writes the recycle bin of the project to its recycle_bin.index. */
    public void saveRecycleBin(Project project) {
        RecycleBin bin = getRecycleBin(project);
        bin.setLastUpdate(new java.util.Date());
        Resource resource = bin.eResource();
        if (resource == null) {
            resource = createRecycleBinResource(new Path(project.getTechnicalLabel()).append(RECYCLE_BIN_FILE));
            resource.getContents().add(bin);
        }
        try {
            resource.save(null);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Puts the item (by id, type and folder) in the recycle bin of the project, and saves it when asked to. */
    public void addToRecycleBin(Project project, org.talend.core.model.properties.Item item, boolean save) {
        RecycleBin bin = getRecycleBin(project);
        String id = item.getProperty().getId();
        for (TalendItem deleted : bin.getDeletedItems()) {
            if (id.equals(deleted.getId())) {
                return;
            }
        }
        TalendItem deleted = RecycleBinPackageImpl.init().createTalendItem();
        deleted.setId(id);
        org.talend.core.model.repository.ERepositoryObjectType type = org.talend.core.model.repository.ERepositoryObjectType
                .getItemType(item);
        deleted.setType(type == null ? null : type.getKey());
        deleted.setPath(item.getState() == null ? "" : item.getState().getPath()); //$NON-NLS-1$
        bin.getDeletedItems().add(deleted);
        if (save) {
            saveRecycleBin(project);
        }
    }

    /** An XMI resource for the recycle bin at that workspace path. */
    public Resource createRecycleBinResource(IPath path) {
        RecycleBinPackageImpl.init();
        Resource resource = new XMIResourceImpl(URIHelper.convert(path));
        // read and written where the workspace has the project
        XmiResourceManager.newResourceSet().getResources().add(resource);
        return resource;
    }
}
