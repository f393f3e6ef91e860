// Stand-in for the host's registry of repository type processors: the classes on the point
// org.talend.core.repository.type_processor (element processor, attributes repositoryType and class), each made
// with the repository type it serves.
package org.talend.repository.ui.processor;

import org.eclipse.core.runtime.IConfigurationElement;
import org.talend.commons.exception.ExceptionHandler;

public final class TypeProcessors {

    public static final String POINT = "org.talend.core.repository.type_processor"; //$NON-NLS-1$

    private TypeProcessors() {
    }

    /** The processor registered for that repository type (e.g. "METADATA_DATASERVICES_REST"), or null. */
    public static SingleTypeProcessor get(String repositoryType) {
        for (IConfigurationElement e : host.Registry.get().getConfigurationElementsFor(POINT)) {
            if (repositoryType != null && repositoryType.equals(e.getAttribute("repositoryType"))) { //$NON-NLS-1$
                try {
                    Class<?> clazz = Class.forName(e.getAttribute("class")); //$NON-NLS-1$
                    return (SingleTypeProcessor) clazz.getConstructor(String.class).newInstance(repositoryType);
                } catch (ReflectiveOperationException ex) {
                    ExceptionHandler.process(ex);
                }
            }
        }
        return null;
    }
}
