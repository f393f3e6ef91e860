// Stand-in for the host's route model (EMF package "camelProperties"): route and routelet items, process items of their own classes.
package org.talend.camel.core.model.camelProperties;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.talend.camel.core.model.camelProperties.impl.CamelPropertiesPackageImpl;

public interface CamelPropertiesPackage extends EPackage {

    String eNAME = "camelProperties"; //$NON-NLS-1$

    String eNS_URI = "http://www.talend.org/CamelProperties"; //$NON-NLS-1$

    String eNS_PREFIX = "CamelProperties"; //$NON-NLS-1$

    CamelPropertiesPackage eINSTANCE = CamelPropertiesPackageImpl.init();

    int CAMEL_PROCESS_ITEM = 0;

    int ROUTELET_PROCESS_ITEM = 1;

    EClass getCamelProcessItem();

    EClass getRouteletProcessItem();

    interface Literals {

        EClass CAMEL_PROCESS_ITEM = eINSTANCE.getCamelProcessItem();

        EClass ROUTELET_PROCESS_ITEM = eINSTANCE.getRouteletProcessItem();
    }
}
