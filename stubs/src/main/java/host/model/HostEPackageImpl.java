// Stand-in support for the host's EMF models: an EPackage whose classes and features are built in code,
// in the order that gives the feature ids of the model's package interface.
package host.model;

import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EEnumLiteral;
import org.eclipse.emf.ecore.EFactory;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.ETypedElement;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.impl.EPackageImpl;

public abstract class HostEPackageImpl extends EPackageImpl {

    protected HostEPackageImpl(String packageURI, EFactory factory) {
        super(packageURI, factory);
    }

    /** The end of a model's init(): names the package, builds its classes, freezes it and registers it under its URI. */
    protected void initialize(String name, String nsPrefix, String nsURI, Runnable build) {
        setName(name);
        setNsPrefix(nsPrefix);
        setNsURI(nsURI);
        build.run();
        freeze();
        EPackage.Registry.INSTANCE.put(nsURI, this);
    }

    protected EClass createClass(String name, Class<?> instanceClass, boolean isAbstract) {
        EClass c = EcoreFactory.eINSTANCE.createEClass();
        c.setName(name);
        c.setInstanceClass(instanceClass);
        c.setAbstract(isAbstract);
        getEClassifiers().add(c);
        return c;
    }

    protected EEnum createEnum(String name, Class<?> instanceClass, Enumerator[] values) {
        EEnum e = EcoreFactory.eINSTANCE.createEEnum();
        e.setName(name);
        e.setInstanceClass(instanceClass);
        for (Enumerator v : values) {
            EEnumLiteral l = EcoreFactory.eINSTANCE.createEEnumLiteral();
            l.setName(v.getName());
            l.setLiteral(v.getLiteral());
            l.setValue(v.getValue());
            l.setInstance(v);
            e.getELiterals().add(l);
        }
        getEClassifiers().add(e);
        return e;
    }

    protected EAttribute addAttribute(EClass owner, String name, EClassifier type, boolean many, String defaultValue) {
        EAttribute a = EcoreFactory.eINSTANCE.createEAttribute();
        a.setName(name);
        a.setEType(type);
        a.setUpperBound(many ? ETypedElement.UNBOUNDED_MULTIPLICITY : 1);
        if (defaultValue != null) {
            a.setDefaultValueLiteral(defaultValue);
        }
        owner.getEStructuralFeatures().add(a);
        return a;
    }

    protected EReference addReference(EClass owner, String name, EClass type, boolean containment, boolean many) {
        EReference r = EcoreFactory.eINSTANCE.createEReference();
        r.setName(name);
        r.setEType(type);
        r.setContainment(containment);
        r.setResolveProxies(!containment);
        r.setUpperBound(many ? ETypedElement.UNBOUNDED_MULTIPLICITY : 1);
        owner.getEStructuralFeatures().add(r);
        return r;
    }

    protected void opposite(EClass owner, String name, EClass other, String otherName) {
        EReference a = (EReference) owner.getEStructuralFeature(name);
        EReference b = (EReference) other.getEStructuralFeature(otherName);
        a.setEOpposite(b);
        b.setEOpposite(a);
    }
}
