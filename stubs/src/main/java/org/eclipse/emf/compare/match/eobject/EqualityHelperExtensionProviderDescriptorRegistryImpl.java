// Stand-in for EMF Compare (not served): an empty registry of equality extensions.
package org.eclipse.emf.compare.match.eobject;

public class EqualityHelperExtensionProviderDescriptorRegistryImpl implements EqualityHelperExtensionProvider.Descriptor.Registry {

    public static EqualityHelperExtensionProviderDescriptorRegistryImpl createStandaloneInstance() {
        return new EqualityHelperExtensionProviderDescriptorRegistryImpl();
    }
}
