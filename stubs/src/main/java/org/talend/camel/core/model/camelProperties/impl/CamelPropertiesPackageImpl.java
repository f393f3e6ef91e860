// Stand-in for the host's route model (EMF package "camelProperties"): route and routelet items, process items of their own classes.
package org.talend.camel.core.model.camelProperties.impl;

import org.eclipse.emf.ecore.EClass;
import org.talend.camel.core.model.camelProperties.CamelProcessItem;
import org.talend.camel.core.model.camelProperties.CamelPropertiesFactory;
import org.talend.camel.core.model.camelProperties.CamelPropertiesPackage;
import org.talend.camel.core.model.camelProperties.RouteletProcessItem;
import org.talend.core.model.properties.PropertiesPackage;

import host.model.HostEPackageImpl;

public class CamelPropertiesPackageImpl extends HostEPackageImpl implements CamelPropertiesPackage {

    private static CamelPropertiesPackageImpl instance;

    private EClass camelProcessItemEClass;

    private EClass routeletProcessItemEClass;

    private CamelPropertiesPackageImpl() {
        super(eNS_URI, CamelPropertiesFactory.eINSTANCE);
    }

    /** Builds the package once: two classes with no feature of their own, whose super class is ProcessItem. */
    public static synchronized CamelPropertiesPackage init() {
        if (instance != null) {
            return instance;
        }
        instance = new CamelPropertiesPackageImpl();
        instance.initialize(eNAME, eNS_PREFIX, eNS_URI, () -> {
            instance.camelProcessItemEClass = instance.createClass("CamelProcessItem", CamelProcessItem.class, false); //$NON-NLS-1$
            instance.camelProcessItemEClass.getESuperTypes().add(PropertiesPackage.eINSTANCE.getProcessItem());
            instance.routeletProcessItemEClass = instance.createClass("RouteletProcessItem", RouteletProcessItem.class, false); //$NON-NLS-1$
            instance.routeletProcessItemEClass.getESuperTypes().add(PropertiesPackage.eINSTANCE.getProcessItem());
        });
        return instance;
    }

    @Override
    public EClass getCamelProcessItem() {
        return camelProcessItemEClass;
    }

    @Override
    public EClass getRouteletProcessItem() {
        return routeletProcessItemEClass;
    }
}
