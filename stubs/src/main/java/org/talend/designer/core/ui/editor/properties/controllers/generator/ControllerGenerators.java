// Stand-in for the host's registry of parameter field controllers: the generators on the point
// org.talend.designer.core.controller_generator (element generator, attributes fieldType and class); the settings
// view asks the one of a parameter's field type for its controller.
package org.talend.designer.core.ui.editor.properties.controllers.generator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.ui.properties.tab.IDynamicProperty;
import org.talend.designer.core.ui.editor.properties.controllers.AbstractElementPropertySectionController;

public final class ControllerGenerators {

    public static final String POINT = "org.talend.designer.core.controller_generator"; //$NON-NLS-1$

    private ControllerGenerators() {
    }

    /** The controller of that field type for the tab, or null when no generator is registered for it. */
    public static AbstractElementPropertySectionController create(String fieldType, IDynamicProperty dp) {
        for (IConfigurationElement e : host.Registry.get().getConfigurationElementsFor(POINT)) {
            if (fieldType != null && fieldType.equals(e.getAttribute("fieldType"))) { //$NON-NLS-1$
                try {
                    IControllerGenerator generator = (IControllerGenerator) e.createExecutableExtension("class"); //$NON-NLS-1$
                    generator.setDynamicProperty(dp);
                    return generator.generate();
                } catch (CoreException ex) {
                    ExceptionHandler.process(ex);
                }
            }
        }
        return null;
    }
}
