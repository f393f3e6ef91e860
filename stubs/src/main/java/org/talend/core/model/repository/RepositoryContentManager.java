// Stand-in for the host's register of repository content handlers: the parts declare them on the point
// org.talend.core.repository.repository_content (element "handler", attribute "class").
package org.talend.core.model.repository;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.talend.commons.exception.ExceptionHandler;

/**
 * Caches, on first call and under the class lock, the objects the content point declares:
 * getHandlers builds one from each element's "class" attribute, while the other two getters build
 * only from elements of their own name. A creation that fails is passed to ExceptionHandler and
 * skipped.
 */
public final class RepositoryContentManager {

    public static final String EXTENSION_POINT_ID = "org.talend.core.repository.repository_content"; //$NON-NLS-1$

    private static List<AbstractRepositoryContentHandler> handlers;

    private RepositoryContentManager() {
    }

    public static synchronized List<AbstractRepositoryContentHandler> getHandlers() {
        if (handlers == null) {
            handlers = new ArrayList<AbstractRepositoryContentHandler>();
            for (IConfigurationElement element : host.Registry.get().getConfigurationElementsFor(EXTENSION_POINT_ID)) {
                try {
                    handlers.add((AbstractRepositoryContentHandler) element.createExecutableExtension("class")); //$NON-NLS-1$
                } catch (CoreException e) {
                    ExceptionHandler.process(e);
                }
            }
        }
        return handlers;
    }

    private static List<IExtendedRepositoryNodeHandler> extendedNodeHandlers;

    private static List<IRepositoryReviewFilter> reviewFilters;

    /** The handlers declared as "extendedNodeHandler" elements on the content point. */
    public static synchronized List<IExtendedRepositoryNodeHandler> getExtendedNodeHandler() {
        if (extendedNodeHandlers == null) {
            extendedNodeHandlers = createAll("extendedNodeHandler", IExtendedRepositoryNodeHandler.class); //$NON-NLS-1$
        }
        return extendedNodeHandlers;
    }

    /** The filters declared as "reviewFilter" elements on the content point. */
    public static synchronized List<IRepositoryReviewFilter> getRepositoryReviewFilters() {
        if (reviewFilters == null) {
            reviewFilters = createAll("reviewFilter", IRepositoryReviewFilter.class); //$NON-NLS-1$
        }
        return reviewFilters;
    }

    private static <T> List<T> createAll(String elementName, Class<T> type) {
        List<T> result = new ArrayList<T>();
        for (IConfigurationElement element : host.Registry.get().getConfigurationElementsFor(EXTENSION_POINT_ID)) {
            if (elementName.equals(element.getName())) {
                try {
                    result.add(type.cast(element.createExecutableExtension("class"))); //$NON-NLS-1$
                } catch (CoreException e) {
                    ExceptionHandler.process(e);
                }
            }
        }
        return result;
    }
}
