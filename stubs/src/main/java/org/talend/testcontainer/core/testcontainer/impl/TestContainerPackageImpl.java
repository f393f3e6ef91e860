// Stand-in for the host's test-case model (EMF package "testcontainer"): TestContainer, a ProcessType with the id
// and version of the tested job, and TestContainerItem, a ProcessItem whose process is a TestContainer.
package org.talend.testcontainer.core.testcontainer.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.talend.core.model.properties.PropertiesPackage;
import org.talend.designer.core.model.utils.emf.talendfile.TalendFilePackage;
import org.talend.testcontainer.core.testConProperties.TestContainerItem;
import org.talend.testcontainer.core.testConProperties.impl.TestContainerItemImpl;
import org.talend.testcontainer.core.testcontainer.TestContainer;

import host.model.HostEPackageImpl;

public class TestContainerPackageImpl extends HostEPackageImpl {

    public static final String eNS_URI = "http://www.talend.org/testcontainer"; //$NON-NLS-1$

    private static TestContainerPackageImpl instance;

    /** The package, as the generated-package point reads it, so a new session knows the model of stored test cases. */
    public static final TestContainerPackageImpl eINSTANCE = init();

    private EClass testContainerClass;

    private EClass testContainerItemClass;

    private TestContainerPackageImpl() {
        super(eNS_URI, new EFactoryImpl() {

            @Override
            public EObject create(EClass eClass) {
                return eClass.getInstanceClass() == TestContainer.class ? new TestContainerImpl() : new TestContainerItemImpl();
            }
        });
    }

    public static synchronized TestContainerPackageImpl init() {
        if (instance == null) {
            instance = new TestContainerPackageImpl();
            instance.initialize("testcontainer", "testcontainer", eNS_URI, () -> { //$NON-NLS-1$ //$NON-NLS-2$
                instance.testContainerClass = instance.createClass("TestContainer", TestContainer.class, false); //$NON-NLS-1$
                instance.testContainerClass.getESuperTypes().add(TalendFilePackage.eINSTANCE.getProcessType());
                instance.addAttribute(instance.testContainerClass, "originalJobID", EcorePackage.Literals.ESTRING, false, null); //$NON-NLS-1$
                instance.addAttribute(instance.testContainerClass, "parentVersion", EcorePackage.Literals.ESTRING, false, null); //$NON-NLS-1$
                instance.testContainerItemClass = instance.createClass("TestContainerItem", TestContainerItem.class, false); //$NON-NLS-1$
                instance.testContainerItemClass.getESuperTypes().add(PropertiesPackage.eINSTANCE.getProcessItem());
            });
        }
        return instance;
    }

    public EClass getTestContainer() {
        return testContainerClass;
    }

    public EClass getTestContainerItem() {
        return testContainerItemClass;
    }
}
