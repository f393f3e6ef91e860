// Stand-in for EMF Compare (not served): extensions of the equality of values (none here).
package org.eclipse.emf.compare.match.eobject;

public interface EqualityHelperExtensionProvider {

    interface Descriptor {

        interface Registry {
        }
    }
}
