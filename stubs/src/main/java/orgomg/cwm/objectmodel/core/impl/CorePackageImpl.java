// Stand-in for the host's CWM model (EMF package "core"): tagged values and expressions.
package orgomg.cwm.objectmodel.core.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

import host.model.HostEObjectImpl;
import host.model.HostEPackageImpl;
import orgomg.cwm.objectmodel.core.Expression;
import orgomg.cwm.objectmodel.core.TaggedValue;

public class CorePackageImpl extends HostEPackageImpl {

    public static final String eNS_URI = "http:///orgomg/cwm/objectmodel/core.ecore"; //$NON-NLS-1$

    private static CorePackageImpl instance;

    private EClass taggedValueClass;

    private EClass expressionClass;

    private CorePackageImpl() {
        super(eNS_URI, new EFactoryImpl() {

            @Override
            public EObject create(EClass eClass) {
                // Only the class name is checked here, so any EClass not named TaggedValue gets an
                // ExpressionImpl, even one from another package; a generated EMF factory instead
                // throws IllegalArgumentException for a class it does not define.
                return eClass.getName().equals("TaggedValue") ? new TaggedValueImpl() : new ExpressionImpl(); //$NON-NLS-1$
            }
        });
    }

    public static synchronized CorePackageImpl init() {
        if (instance == null) {
            instance = new CorePackageImpl();
            instance.initialize("core", "orgomg.cwm.objectmodel.core", eNS_URI, () -> { //$NON-NLS-1$ //$NON-NLS-2$
                instance.taggedValueClass = instance.createClass("TaggedValue", TaggedValue.class, false); //$NON-NLS-1$
                instance.addAttribute(instance.taggedValueClass, "tag", EcorePackage.Literals.ESTRING, false, null); //$NON-NLS-1$
                instance.addAttribute(instance.taggedValueClass, "value", EcorePackage.Literals.ESTRING, false, null); //$NON-NLS-1$
                instance.expressionClass = instance.createClass("Expression", Expression.class, false); //$NON-NLS-1$
                instance.addAttribute(instance.expressionClass, "body", EcorePackage.Literals.ESTRING, false, null); //$NON-NLS-1$
                instance.addAttribute(instance.expressionClass, "language", EcorePackage.Literals.ESTRING, false, null); //$NON-NLS-1$
            });
        }
        return instance;
    }

    public TaggedValue createTaggedValue() {
        return (TaggedValue) getEFactoryInstance().create(taggedValueClass);
    }

    public Expression createExpression() {
        return (Expression) getEFactoryInstance().create(expressionClass);
    }

    static final class TaggedValueImpl extends HostEObjectImpl implements TaggedValue {

        @Override
        protected EClass eStaticClass() {
            return init().taggedValueClass;
        }

        @Override
        public String getTag() {
            return (String) getByName("tag"); //$NON-NLS-1$
        }

        @Override
        public void setTag(String value) {
            setByName("tag", value); //$NON-NLS-1$
        }

        @Override
        public String getValue() {
            return (String) getByName("value"); //$NON-NLS-1$
        }

        @Override
        public void setValue(String value) {
            setByName("value", value); //$NON-NLS-1$
        }
    }

    static final class ExpressionImpl extends HostEObjectImpl implements Expression {

        @Override
        protected EClass eStaticClass() {
            return init().expressionClass;
        }

        @Override
        public String getBody() {
            return (String) getByName("body"); //$NON-NLS-1$
        }

        @Override
        public void setBody(String value) {
            setByName("body", value); //$NON-NLS-1$
        }

        @Override
        public String getLanguage() {
            return (String) getByName("language"); //$NON-NLS-1$
        }

        @Override
        public void setLanguage(String value) {
            setByName("language", value); //$NON-NLS-1$
        }
    }
}
