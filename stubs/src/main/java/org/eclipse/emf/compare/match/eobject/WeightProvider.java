// Stand-in for EMF Compare (not served): weights of features when objects are matched by content (not done here).
package org.eclipse.emf.compare.match.eobject;

public interface WeightProvider {

    interface Descriptor {

        interface Registry {
        }
    }
}
