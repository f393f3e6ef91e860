// Stand-in for the host's set-up of the EMF resource factories: item, property and screenshot files of a project
// read and write as XMI in every resource set.
package org.talend.repository.localprovider.model;

import java.util.Map;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.talend.core.model.properties.PropertiesPackage;

public final class ResourcesFactoryInitializer {

    private ResourcesFactoryInitializer() {
    }

    public static void initResourceFactories() {
        PropertiesPackage.eINSTANCE.eClass();
        Map<String, Object> map = Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap();
        XMIResourceFactoryImpl xmi = new XMIResourceFactoryImpl();
        for (String extension : new String[] { "properties", "item", "screenshot", "project" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            map.putIfAbsent(extension, xmi);
        }
    }
}
