package org.talend.repository.storm.stormProperties.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.impl.EPackageImpl;
import org.talend.core.model.properties.PropertiesPackage;
import org.talend.repository.storm.stormProperties.StormProcessItem;
import org.talend.repository.storm.stormProperties.StormPropertiesFactory;
import org.talend.repository.storm.stormProperties.StormPropertiesPackage;

/**
 * The package of the streaming job item: one class, StormProcessItem, a ProcessItem with no feature of its own
 * (so its features are the seven of ProcessItem, in the same order).
 */
public class StormPropertiesPackageImpl extends EPackageImpl implements StormPropertiesPackage {

    private static StormPropertiesPackageImpl instance;

    private EClass stormProcessItemEClass;

    private StormPropertiesPackageImpl() {
        super(StormPropertiesFactory.eINSTANCE);
    }

    /**
     * Builds the package once and registers it under its namespace URI, unless another package already holds that
     * URI.
     */
    public static synchronized StormPropertiesPackage init() {
        if (instance != null) {
            return instance;
        }
        instance = new StormPropertiesPackageImpl();
        instance.setName(eNAME);
        instance.setNsPrefix(eNS_PREFIX);
        instance.setNsURI(eNS_URI);
        instance.stormProcessItemEClass = EcoreFactory.eINSTANCE.createEClass();
        instance.stormProcessItemEClass.setName("StormProcessItem"); //$NON-NLS-1$
        instance.stormProcessItemEClass.setInstanceClass(StormProcessItem.class);
        instance.stormProcessItemEClass.getESuperTypes().add(PropertiesPackage.eINSTANCE.getProcessItem());
        instance.getEClassifiers().add(instance.stormProcessItemEClass);
        instance.freeze();
        if (EPackage.Registry.INSTANCE.get(eNS_URI) == null) {
            EPackage.Registry.INSTANCE.put(eNS_URI, instance);
        }
        return instance;
    }

    @Override
    public EClass getStormProcessItem() {
        return stormProcessItemEClass;
    }

    @Override
    public StormPropertiesFactory getStormPropertiesFactory() {
        return (StormPropertiesFactory) getEFactoryInstance();
    }
}
