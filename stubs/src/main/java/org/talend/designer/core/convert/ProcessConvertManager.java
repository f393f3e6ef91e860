// Stand-in for the host's register of job converters: the parts declare them on the point
// org.talend.designer.core.processConvert (element "converter", attribute "class"); a converter is found by its
// type.
package org.talend.designer.core.convert;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.talend.commons.exception.ExceptionHandler;

public final class ProcessConvertManager {

    public static final String EXTENSION_POINT_ID = "org.talend.designer.core.processConvert"; //$NON-NLS-1$

    private static final ProcessConvertManager INSTANCE = new ProcessConvertManager();

    private ProcessConvertManager() {
    }

    public static ProcessConvertManager getInstance() {
        return INSTANCE;
    }

    /** A new converter of that type, or null when no part declares one. */
    public IProcessConvertService extractConvertService(ProcessConverterType type) {
        for (IConfigurationElement element : host.Registry.get().getConfigurationElementsFor(EXTENSION_POINT_ID)) {
            try {
                Object converter = element.createExecutableExtension("class"); //$NON-NLS-1$
                if (converter instanceof IProcessConvertService
                        && ((IProcessConvertService) converter).getConverterType() == type) {
                    return (IProcessConvertService) converter;
                }
            } catch (CoreException e) {
                ExceptionHandler.process(e);
            }
        }
        return null;
    }
}
