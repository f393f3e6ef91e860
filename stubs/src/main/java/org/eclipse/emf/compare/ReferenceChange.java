// Stand-in for EMF Compare (not served): an object added to or deleted from a reference.
package org.eclipse.emf.compare;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;

public interface ReferenceChange extends Diff {

    EReference getReference();

    void setReference(EReference reference);

    EObject getValue();

    void setValue(EObject value);
}
