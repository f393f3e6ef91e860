// Stand-in for EMF Compare (not served): post-processors of a comparison (none run here).
package org.eclipse.emf.compare.postprocessor;

public interface IPostProcessor {

    interface Descriptor {

        interface Registry<K> {
        }
    }
}
