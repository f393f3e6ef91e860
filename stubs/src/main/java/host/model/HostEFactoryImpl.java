// Stand-in support for the host's EMF models: the factory of a model whose enumerations HostEPackageImpl.createEnum
// builds, reading an enumeration value from XMI as the Java enumeration constant of its literal.
package host.model;

import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EEnumLiteral;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

public abstract class HostEFactoryImpl extends EFactoryImpl {

    /** An enumeration value read from XMI is the Java enumeration constant of its literal. */
    @Override
    public Object createFromString(EDataType eDataType, String initialValue) {
        if (eDataType instanceof EEnum) {
            EEnumLiteral literal = ((EEnum) eDataType).getEEnumLiteralByLiteral(initialValue);
            return literal == null ? null : literal.getInstance();
        }
        return super.createFromString(eDataType, initialValue);
    }
}
