// Stand-in for EMF Compare (not served): gives a comparison builder the shared registries.
package org.eclipse.emf.compare.rcp.internal.extension.impl;

import org.eclipse.emf.compare.EMFCompare;
import org.eclipse.emf.compare.rcp.EMFCompareRCPPlugin;

public class EMFCompareBuilderConfigurator {

    public static EMFCompareBuilderConfigurator createDefault() {
        return new EMFCompareBuilderConfigurator();
    }

    public void configure(EMFCompare.Builder builder) {
        builder.setMatchEngineFactoryRegistry(EMFCompareRCPPlugin.getDefault().getMatchEngineFactoryRegistry());
        builder.setPostProcessorRegistry(EMFCompareRCPPlugin.getDefault().getPostProcessorRegistry());
    }
}
