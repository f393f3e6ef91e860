package org.talend.repository.svnprovider;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.talend.core.model.properties.Item;

/**
 * Tells which project files go into svn. Paths are project-relative: the generated "poms" folder,
 * the pending commit logs of ".svnlog" and svn's own ".svn" folders stay out.
 */
public class SvnAddFilter {

    public static final SvnAddFilter INSTANCE = new SvnAddFilter();

    private static final String POMS_FOLDER = "poms"; //$NON-NLS-1$

    private SvnAddFilter() {
    }

    public boolean accept(IPath path) {
        if (path == null || path.segmentCount() == 0) {
            return true;
        }
        String first = path.segment(0);
        if (POMS_FOLDER.equals(first) || SvnMessageHelper.SVNLOG_FOLDER.equals(first)) {
            return false;
        }
        for (String segment : path.segments()) {
            if (".svn".equals(segment)) { //$NON-NLS-1$
                return false;
            }
        }
        return true;
    }

    public boolean accept(IResource resource) {
        return accept(resource.getProjectRelativePath());
    }

    /**
     * An item is judged by the project-relative path of its property file; an item not yet saved
     * is accepted.
     */
    public boolean accept(Item item) {
        if (item == null || item.getProperty() == null) {
            return true;
        }
        Resource resource = item.getProperty().eResource();
        if (resource == null || resource.getURI() == null || !resource.getURI().isPlatformResource()) {
            return true;
        }
        URI uri = resource.getURI();
        // platform:/resource/<project>/<path>
        return accept(new Path(uri.toPlatformString(true)).removeFirstSegments(1));
    }
}
