// Stand-in for the host's recycle bin manager: keeps the recycle bin read of each project (by technical label)
// until its cache is cleared.
package org.talend.core.repository.recyclebin;

import java.util.HashMap;
import java.util.Map;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.talend.core.model.general.Project;
import org.talend.core.repository.utils.URIHelper;
import org.talend.model.recyclebin.RecycleBin;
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
            if (new File(resource.getURI().toFileString()).isFile()) {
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

    /** An XMI resource for the recycle bin at that workspace path. */
    public Resource createRecycleBinResource(IPath path) {
        RecycleBinPackageImpl.init();
        return new XMIResourceImpl(URIHelper.convert(path));
    }
}
