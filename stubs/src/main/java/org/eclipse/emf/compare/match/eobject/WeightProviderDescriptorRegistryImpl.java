// Stand-in for EMF Compare (not served): an empty registry of weight providers.
package org.eclipse.emf.compare.match.eobject;

public class WeightProviderDescriptorRegistryImpl implements WeightProvider.Descriptor.Registry {

    public static WeightProviderDescriptorRegistryImpl createStandaloneInstance() {
        return new WeightProviderDescriptorRegistryImpl();
    }
}
