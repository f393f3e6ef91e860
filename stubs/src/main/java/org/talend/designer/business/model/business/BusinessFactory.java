// Stand-in for the host's business model (EMF package "business"): makes its contexts.
package org.talend.designer.business.model.business;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

import host.model.HostEObjectImpl;
import host.model.HostEPackageImpl;

public final class BusinessFactory {

    public static final BusinessFactory eINSTANCE = new BusinessFactory();

    public Context createContext() {
        return (Context) BusinessPackage.INSTANCE.getEFactoryInstance().create(BusinessPackage.INSTANCE.contextClass);
    }

    private static final class BusinessPackage extends HostEPackageImpl {

        static final String NS_URI = "http://www.talend.org/business"; //$NON-NLS-1$

        static final BusinessPackage INSTANCE = new BusinessPackage();

        private final EClass contextClass;

        private BusinessPackage() {
            super(NS_URI, new EFactoryImpl() {

                @Override
                public EObject create(EClass eClass) {
                    return new ContextImpl();
                }
            });
            setName("business"); //$NON-NLS-1$
            setNsPrefix("business"); //$NON-NLS-1$
            setNsURI(NS_URI);
            contextClass = createClass("Context", Context.class, false); //$NON-NLS-1$
            addAttribute(contextClass, "label", EcorePackage.Literals.ESTRING, false, null); //$NON-NLS-1$
            addAttribute(contextClass, "comment", EcorePackage.Literals.ESTRING, false, null); //$NON-NLS-1$
            freeze();
            EPackage.Registry.INSTANCE.put(NS_URI, this);
        }
    }

    private static final class ContextImpl extends HostEObjectImpl implements Context {

        @Override
        protected EClass eStaticClass() {
            return BusinessPackage.INSTANCE.contextClass;
        }

        @Override
        public String getLabel() {
            return (String) getByName("label"); //$NON-NLS-1$
        }

        @Override
        public void setLabel(String value) {
            setByName("label", value); //$NON-NLS-1$
        }

        @Override
        public String getComment() {
            return (String) getByName("comment"); //$NON-NLS-1$
        }

        @Override
        public void setComment(String value) {
            setByName("comment", value); //$NON-NLS-1$
        }
    }
}
